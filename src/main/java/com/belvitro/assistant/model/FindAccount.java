/*
 * Request data carrying an email and an account name.
 */
package com.belvitro.assistant.model;

public class FindAccount extends SubmitBase {
    public String email;// Email
    public String account;//账号
}
