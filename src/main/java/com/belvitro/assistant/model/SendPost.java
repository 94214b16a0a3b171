package com.belvitro.assistant.model;

/**
 * 发帖 提交协议
 */
public class SendPost extends SubmitBase
{
	public long circleId;//贴子id
	public String title;//贴子名称
	public String content;//贴子内容
	public String imgs;//图片，格式：顺序值:路径|顺序值:路径--　例如：0:/aaa/abc1.jpg|1:/aaa/abc2.jpg 
}
