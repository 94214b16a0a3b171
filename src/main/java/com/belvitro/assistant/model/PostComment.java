package com.belvitro.assistant.model;

/**
 * 回复贴子提交协议
 */
public class PostComment extends SubmitBase
{
	public long postId;//贴子id
	public long replyId;//被回复人Id
	public String content;//内容
}
