/*
 * Plain holder for one shared picture and its author. nickName, daren and head have setters but no
 * getters, so other code can fill them but cannot read them back through this class. size keeps
 * width and height together in one string.
 */
package com.belvitro.assistant.model;

/**
 * 论坛热图：一张分享的图片及其作者
 */
public class HeatMapInfo {
	private String id;
	private String title;
	private String nickName;
	private String daren;// 达人值
	private String userId;
	private String img;// 图片地址
	private String head;// 作者头像
	private String size;// 图片宽,高

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setDaren(String daren) {
		this.daren = daren;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
