package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK (not served by any registry): the start screen asks it to
 * check for updates; it checks nothing and sends nothing (the app's own version check, against its
 * server, does that work).
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
