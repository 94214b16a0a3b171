/*
 * Holds one conversation summary row, passed serialized to LetterDetailActivity as extras.
 */
package com.belvitro.assistant.activity;

import java.io.Serializable;

class MyLetterLastList implements Serializable{
	public long fromUserId;
	public String fromUserName;
	public String fromUserIco;
	public String lastChat;
	public long lastTime;
	public long chatsLeng;
}
