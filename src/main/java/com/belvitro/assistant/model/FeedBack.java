/*
 * Request data carrying the text of a feedback message.
 */
package com.belvitro.assistant.model;

public class FeedBack extends SubmitBase {
    public String content;// 内容
}
