/*
 * Plain holder for one topic: integer id and game count, name, creation time as a string, and a
 * list of icon addresses. setImgs keeps the list it is given, so later changes to that list show
 * through getImgs.
 */
package com.belvitro.assistant.model;

import java.util.List;

/**
 * 专题：一个专题的名称、创建时间、游戏数量和游戏图标
 */
public class Subject {
	private int id;
	private int num;
	private String name;
	private String createTime;
	private List<String> imgs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}
}
