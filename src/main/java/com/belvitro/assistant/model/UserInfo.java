/*
 * Server reply carrying one user's profile (id, nickname, counts, level and icon) alongside the
 * ProtocolBase status fields.
 */
package com.belvitro.assistant.model;

public class UserInfo extends ProtocolBase {
	public DATA data;
	public static class DATA
	{
		public int id;
		public String nickname;
		public int fans;//粉丝数
		public int focus;
		public int life;//生命值
		public int lv;//等级
		public String ico;//头像
	}
}
