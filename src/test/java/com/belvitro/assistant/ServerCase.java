package com.belvitro.assistant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.stubserver.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run the app's code against the stub server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		JSONUtil.setJSONConfig(null);
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
