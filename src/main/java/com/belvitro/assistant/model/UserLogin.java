package com.belvitro.assistant.model;

/**
 * 点击登陆时候提交的协议信息
 */
public class UserLogin extends SubmitBase
{
	public String account;//账号
	public String pwd;//账号密码
}
