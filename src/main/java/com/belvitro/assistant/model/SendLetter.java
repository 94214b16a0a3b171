package com.belvitro.assistant.model;

/**
 * 内容 发送一条私信协议
 */
public class SendLetter extends SubmitBase
{
	public long toUserId;//接收人的id
	public String content;//私信内容 
}
