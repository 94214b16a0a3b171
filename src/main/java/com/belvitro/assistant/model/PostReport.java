package com.belvitro.assistant.model;

/**
 * 举报提交协议
 */
public class PostReport extends SubmitBase
{
	public long postId;//贴子id
	public int type;//收藏操作标记(举报：1 取消：0)
	public String content;//举报内容
}
