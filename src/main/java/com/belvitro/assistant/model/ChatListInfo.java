/*
 * Plain holder for one conversation row: the other party's id, nickname and avatar, plus the time
 * and text of the last message. Every field is a string set and read through its accessors, with
 * no checks or conversion.
 */
package com.belvitro.assistant.model;

/**
 * 私信会话列表的一行（本地 chatlist 表）：对方id、昵称、头像与最后一条消息
 */
public class ChatListInfo {
	private String sendId;// 对方id
	private String nameNick;// 对方昵称
	private String headUrl;// 对方头像
	private String time;// 最后消息时间
	private String content;// 最后消息内容

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getNameNick() {
		return nameNick;
	}

	public void setNameNick(String nameNick) {
		this.nameNick = nameNick;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
