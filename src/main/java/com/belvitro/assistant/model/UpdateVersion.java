/*
 * Server reply for update checks: the ProtocolBase status fields plus a data block with the latest
 * version and download info.
 */
package com.belvitro.assistant.model;

/**
 * 升级信息
 */
public class UpdateVersion extends ProtocolBase
{

	public DATA data;
	public static class DATA
	{
		public String version;/* 软件当前最新版本 */
		public int versionCode;/* 版本标记 */
		public String desc;/* 当前版本描述 */
		public String url;/* 最新版本下载地址 */
		public int forced;/* 是否强制更新 */
	}
	 
}
