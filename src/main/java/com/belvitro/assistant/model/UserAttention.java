package com.belvitro.assistant.model;

/**
 * 用户 关注和取消关注 提交协议
 */
public class UserAttention extends SubmitBase
{
	public long userId;//关注者
	public int state;//动作 关注:1 取消：0
}
