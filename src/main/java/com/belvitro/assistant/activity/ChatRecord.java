package com.belvitro.assistant.activity;

/**
 * 聊天记录详情
 */
class ChatRecord implements Comparable {

	public long userId; //用户ID
	public int type;  	//0 系统消息  1用户
	public long id;  //信息表的信息ID
	public String content; 
    public long createTime;
    public int timeVisiable; //0:不显示时间    1：显示时间
    public int hassend;//0:消息发送成功    1：消息状态正在发  2：发送失败    
    
	@Override
	public int compareTo(Object another) {
		ChatRecord ch1 =(ChatRecord)another;
		return Long.valueOf(ch1.createTime).compareTo(createTime);
	}
}
