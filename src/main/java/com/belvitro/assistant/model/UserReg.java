package com.belvitro.assistant.model;

/**
 * 点击注册时候提交的协议信息
 */
public class UserReg extends SubmitBase
{
	public String account;//账号
	public String pwd;//账号密码
	public int type;//1、邮箱注册 2、手机注册
	public String email;//邮件地址 无则空
	public long phone; //手机号
}
