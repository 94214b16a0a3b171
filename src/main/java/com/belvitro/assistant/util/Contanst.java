/*
 * Shared integer codes and string action names, declared as interface constants so that any class
 * can refer to them without an instance.
 */
package com.belvitro.assistant.util;

public interface Contanst {

	int TO_MYPOST = 17;
	
	int TO_MYCOLLECT = 18;
	
	int TO_ATTENTION = 20;
	
	String ACTION_LIGHT = "actionlight";
	
	String ACTION_LIFE = "actionlife";
	
	String ACTION_CHANGEHEAD = "actionchangehead";
	
	String ACTION_LOGIN = "actionlogin";
	
	String ACTION_LETTER = "actionletternum";
	
	int REGIST_OK =21;
	
	int SETTING_TO_LOGIN = 12;
	
	int SETTING_TO_SELECTLOGIN = 22;
	
	int ACCOUT_TO_SETTING=11;
	
	int TO_CHANGE_PWD = 13;
	
	int TO_REGIST = 20;
	
	int TO_MYFAN = 14;
	
	int TO_MYLETTER = 15;
	
	int TO_MYLETTER_DETAIL = 16;
	
	int TO_MYDRAFT = 19;
	
	int PAY = 23;
}
