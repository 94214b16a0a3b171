/*
 * Plain holder for one chat-screen message, filled through setters and read through getters with
 * no checks. nickName is the only field without a getter, so it cannot be read back through this
 * class. createTime is a string whose format is not fixed here.
 */
package com.belvitro.assistant.model;

/**
 * 聊天界面的一条消息：发送者id、接收者id、发送者昵称与头像、内容、时间
 */
public class MessageInfo {
	private String id;// 发送者id
	private String receId;// 接收者id
	private String nickName;
	private String head;// 头像地址
	private String content;
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceId() {
		return receId;
	}

	public void setReceId(String receId) {
		this.receId = receId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
