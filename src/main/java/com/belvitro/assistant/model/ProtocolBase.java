package com.belvitro.assistant.model;

/**
 * 取得推荐贴子的协议之父
 */
public class ProtocolBase {

	public String description;//描述
	public int mark;//状态标记值 -1请重新登录
	public long letter;//未读的私信条数
	public long life;//用户总生命值，为 -1 表示该用户被屏蔽，不可登录
}
