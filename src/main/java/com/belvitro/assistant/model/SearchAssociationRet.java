/*
 * Server reply for search suggestions; data holds the suggestion strings.
 */
package com.belvitro.assistant.model;

/**
 * 请求搜索联想 返回协议
 */
public class SearchAssociationRet extends ProtocolBase
{	
	public String[] data;
}
