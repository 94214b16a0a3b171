/*
 * Shows the video player layout; onCreate only inflates it and adds no behaviour of its own.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.os.Bundle;

import com.belvitro.assistant.R;

public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplayer);

	}
}
