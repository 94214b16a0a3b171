/*
 * Request body for liking or unliking one post, chosen by postId.
 */
package com.belvitro.assistant.model;

/**
 * 赞(取消)一个贴子协议
 */
public class PostGood extends SubmitBase
{
 
	public long postId;//贴子id
	
}
