/*
 * Request body holding the old and new password strings.
 */
package com.belvitro.assistant.model;

/**
 * 修改密码时候提交的协议信息
 */
public class UserChangePwd extends SubmitBase
{
	public String oldPwd;//旧密码
	public String newPwd;//新密码
}
