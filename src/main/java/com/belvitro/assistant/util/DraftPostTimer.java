/*
 * Mutable holder letting a draft row's touch listener and handler share one Timer.
 */
package com.belvitro.assistant.util;

import java.util.Timer;

class DraftPostTimer {
	public Timer timer = null;
}
