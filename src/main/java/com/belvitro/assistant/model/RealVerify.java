/*
 * Request body carrying only a top-up amount plus SubmitBase's random key.
 */
package com.belvitro.assistant.model;

/**
 * 请求好玩的玩点卡充值协议
 */
public class RealVerify extends SubmitBase
{
	 public int totalFee;//充值面额（活动充值1元，非活动必须是10的倍数）
}
