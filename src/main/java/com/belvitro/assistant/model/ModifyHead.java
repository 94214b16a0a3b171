/*
 * Request data carrying a new avatar image value.
 */
package com.belvitro.assistant.model;

public class ModifyHead extends SubmitBase{

    public String head;//头像图片

}
