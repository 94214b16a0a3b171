/*
 * Request-body base: each instance gets its own random, possibly negative, integer key string.
 */
package com.belvitro.assistant.model;

import java.util.Random;

/**
 * 每一个提交的协议之父
 */
public class SubmitBase
{
	public String key = new Random().nextInt() + "";
}
