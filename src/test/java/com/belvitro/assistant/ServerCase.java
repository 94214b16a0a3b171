package com.belvitro.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserLogin;
import com.belvitro.assistant.model.UserReg;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.MD5;
import com.belvitro.stubserver.StubServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the tests that run the app's code against the stub server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

	protected final Context ctx = RuntimeEnvironment.getApplication();

	/** The server, the config and the image loader, as InitActivity has them when a screen opens. */
	@Before
	public void startServer() throws Exception {
		StubServer.start();
		JSONUtil.setJSONConfig(null);
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx));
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

	/** A SubmitPost call of the current user to a server path, as the screens make it, its reply parsed. */
	protected MyUserInfo call(Object model, String path) {
		MyUserInfo reply = new MyUserInfo();
		JSONUtil.JsonToObject(HttpUtil.submitData(SubmitPost.GetPostString(ctx, model), JSONConfig._instance.root + path), reply);
		return reply;
	}

	/** Saves the user as the current one, as the app's login saves it. */
	protected MyUserInfo becomeCurrent(MyUserInfo user) {
		SharedPreferences.Editor ed = ctx.getSharedPreferences("userInfo", 0).edit();
		user.SaveToPerference(ed);
		ed.commit();
		return user;
	}

	/** Logs a seeded account in (password 123456) and makes it current. */
	protected MyUserInfo login(String account) {
		UserLogin login = new UserLogin();
		login.account = account;
		login.pwd = MD5.Md5("123456");
		return becomeCurrent(call(login, JSONConfig._instance.userLogin));
	}

	/** A new guest of the server, made current. */
	protected MyUserInfo newUser() {
		return becomeCurrent(call(new UserReg(), JSONConfig._instance.userReg));
	}

	/** Runs the main looper until the latest toast says this. */
	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void clickAndToast(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		awaitToast(toast);
	}

	/** Which screen the last tap started, with its extras. */
	protected static Intent started(Activity from, Class<?> screen) {
		Intent open = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return open;
	}
}
