/*
 * Mutable holder letting a post row's touch listener and handler share one Timer.
 */
package com.belvitro.assistant.util;

import java.util.Timer;

class ItemPostTimer {
	public Timer timer = null;
}
