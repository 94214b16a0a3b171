/*
 * Plain holder for one private message: sender and receiver ids, the text and the time as a
 * formatted string. Every field is a string set and read through its accessors, with no checks or
 * conversion.
 */
package com.belvitro.assistant.model;

/**
 * 一条私信（本地聊天表 chats&lt;用户id&gt; 的一行）
 */
public class ChatInfo {
	private String sendId;// 发送者id
	private String receId;// 接收者id
	private String content;// 内容
	private String time;// 时间 yyyy-MM-dd HH:mm:ss

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getReceId() {
		return receId;
	}

	public void setReceId(String receId) {
		this.receId = receId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
