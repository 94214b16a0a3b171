package com.belvitro.assistant.model;

/**
 * 返回的贴子信息
 */
public class PostsInfo extends ProtocolBase
{
	
	public DATA data;
	public static class DATA
	{
		public GoodPostsInfo.DATA[] posts;
		public CircleInfo.DATA.USERS[] users;//圈子主要用到了 id nickname ico其它可以不管
	}
}
