package android.test;

import android.content.Context;

import junit.framework.TestCase;

/**
 * Stand-in for the Android SDK's android.test.AndroidTestCase, which no registry serves in a working
 * form: a JUnit 3 TestCase that holds the Context that its tests use (set by the runner, here by the
 * caller through setContext).
 */
public class AndroidTestCase extends TestCase {

	protected Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
