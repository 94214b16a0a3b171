/*
 * Request body listing letter ids as one comma-separated string.
 */
package com.belvitro.assistant.model;

/**
 * 用户已读了我的私信列表
 */
public class UserLetterGetSuccess extends SubmitBase {

	public String ids;//id1,id2,id3这样
}
