package com.belvitro.assistant.model;

/**
 * 发表一个评论
 */
public class PostEvaluate
{
	public String url;//id
	public int type;//评论类型(星评:1 直选:2)
	public int commentsCount;//评论条数
	public int pageCount;//页数
}
