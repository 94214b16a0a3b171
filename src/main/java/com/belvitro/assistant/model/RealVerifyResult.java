/*
 * Server reply whose data field is a single string id.
 */
package com.belvitro.assistant.model;

/**
 * 充值验证码返回
 */
public class RealVerifyResult extends ProtocolBase
{
	public String data;//验证所需要的id
}
