package com.belvitro.assistant.util;

import android.annotation.SuppressLint;
import android.os.Build;

public class CompatibleVersion {

    @SuppressLint("NewApi")
	public static void checkCompatibleVersion() {
		// Reads at most the first three characters of the release, so "4.4.2" parses as 4.4 and "15" as 15.
		float versionNumber = Float.valueOf(Build.VERSION.RELEASE.substring(0, Math.min(3, Build.VERSION.RELEASE.length())).trim());
	}
}
