package com.belvitro.assistant.model;

/**
 * 实名验证结果
 */
public class RealInfo extends SubmitBase
{
	public long phone;//手机号码
	public String email;//邮箱
	public String sid;//身份证或单位代码
	public int sidType;//1、身份证 2、单位组织结构代码证 非1且非2即为身份证
	
}
