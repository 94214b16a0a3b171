package com.belvitro.assistant;

public final class BuildConfig
{

	public final static boolean	DEBUG	= true;
}
