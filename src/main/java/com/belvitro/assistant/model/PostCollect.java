package com.belvitro.assistant.model;

/**
 * 收藏贴子协议
 */
public class PostCollect extends SubmitBase
{
	public long postId;//贴子id
	public int type;//收藏操作标记(收藏：1 取消：0)
}
