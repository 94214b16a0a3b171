package com.belvitro.assistant.model;

import java.io.Serializable;

/**
 * 贴子里面的截图的数据结构
 */
public class PostImgs implements Serializable
{
	public int index;//顺序（默认从0开始）
	public String name;//路径	/20140507/24/6479afbd56e5b8d34f982727c5f2685b.jpg 
	public String url;//完整路径
}
