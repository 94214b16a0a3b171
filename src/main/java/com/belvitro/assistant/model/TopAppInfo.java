/*
 * Holds one app entry's id, title, language, game type, free flag, icon and package size as
 * private fields. Each field has a plain getter and setter, with no validation and no defaults
 * beyond Java's zero and null. Nothing here reads or writes the fields except those accessors, so
 * any checks must be added in the setters.
 */
package com.belvitro.assistant.model;

public class TopAppInfo {
	private int id;
	private String title;//app名称
	private String appLanguage;//语言
	private String gameType;//游戏类型
	private int isFree;
	private String appIco;
	private String packetSize;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAppLanguage() {
		return appLanguage;
	}
	public void setAppLanguage(String appLanguage) {
		this.appLanguage = appLanguage;
	}
	public String getGameType() {
		return gameType;
	}
	public void setGameType(String gameType) {
		this.gameType = gameType;
	}
	public int getIsFree() {
		return isFree;
	}
	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}
	public String getAppIco() {
		return appIco;
	}
	public void setAppIco(String appIco) {
		this.appIco = appIco;
	}
	public String getPacketSize() {
		return packetSize;
	}
	public void setPacketSize(String packetSize) {
		this.packetSize = packetSize;
	}
	
	
	
}
