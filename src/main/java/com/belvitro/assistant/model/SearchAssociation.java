package com.belvitro.assistant.model;

/**
 * 请求搜索联想 提交协议
 */
public class SearchAssociation extends SubmitBase
{	
	public String searchKey;//关键字
	public int type;
}
