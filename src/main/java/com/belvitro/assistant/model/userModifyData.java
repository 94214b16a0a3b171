package com.belvitro.assistant.model;

/**
 * 用户更改资料提交的协议
 */
public class userModifyData extends SubmitBase
{
	public String account;//账号
	public int sex;//1：男，2：女
	public String email;//邮箱地址
	public long phone;//手机号
	public String nickname;//昵称
}
