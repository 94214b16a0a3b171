/*
 * Checks the app's groundwork against the stub server: loading the remote config into JSONConfig,
 * registration and login with the local user list, JSON round trips of object arrays, and that the
 * version check and a code-made marquee run here. loadConfig runs JSONUtil.setJSONConfig with a
 * main-looper Handler and returns the first non-zero message code, which is 1 after a good load
 * and 2 once the server is stopped. Users are saved through listed before the list checks.
 */
package com.belvitro.assistant;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.CircleUserRet;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.UserLogin;
import com.belvitro.assistant.model.UserReg;
import com.belvitro.assistant.util.CompatibleVersion;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.MD5;
import com.belvitro.assistant.view.MarqueTextView;
import com.belvitro.stubserver.StubServer;

import java.util.List;

import org.junit.Test;

public class FoundationTest extends ServerCase {

	private int loadConfig() {
		// The array gives the anonymous handler a slot it can write. The await below polls it
		// until a code other than 0 arrives.
		final int[] what = { 0 };
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		};
		// The context argument is null. Mode 0 is MODE_PRIVATE for the userInfo preferences.
		JSONUtil.setJSONConfig(null, ctx.getSharedPreferences("userInfo", 0), handler);
		await(() -> what[0] != 0);
		return what[0];
	}

	@Test
	public void configFillsInstanceAndMapOrFailsWithServerDown() throws Exception {
		// Clearing the map first means its entries below come from this load alone.
		JSONConfig.MAP_URLS.clear();
		StubServer.store.getAsJsonObject("config").addProperty("verifyState", 1); // a number, not a string
		assertEquals(1, loadConfig());
		assertEquals(1, JSONConfig._instance.verifyState);
		assertTrue(JSONConfig._instance.userLogin.length() > 0);
		// Each config entry is also kept in MAP_URLS under its name, as root shows.
		assertEquals(JSONConfig._instance.root, JSONConfig.MAP_URLS.get("root"));
		// The fssxjk entry keeps its query part with & intact.
		assertTrue(JSONConfig.MAP_URLS.get("fssxjk").contains("&"));
		// With the server down, the same load reports 2.
		StubServer.stop();
		assertEquals(2, loadConfig());
	}

	/** The app's login and register save the user, then list it in USERLIST. */
	private void listed(MyUserInfo user) {
		MyUserInfo.insertUserToDB(ctx, becomeCurrent(user));
	}

	@Test
	public void guestRegistersAccountLogsInAndUserListKeepsFiveNewest() {
		UserReg guest = new UserReg();
		// Type 0 registers a guest with no account or password, and mark 1 means success.
		guest.type = 0;
		MyUserInfo g = call(guest, JSONConfig._instance.userReg);
		assertEquals(1, g.mark);
		assertTrue(g.data.id > 0);
		listed(g);
		assertEquals(g.data.id, MyUserInfo.GetMyUserInfo(ctx).data.id);

		UserReg reg = new UserReg();
		reg.type = 1;
		reg.account = "newplayer1";
		reg.pwd = MD5.Md5("secret");
		assertEquals(1, call(reg, JSONConfig._instance.userReg).mark);
		// Registering an account that already exists returns mark 0 with a description.
		MyUserInfo again = call(reg, JSONConfig._instance.userReg);
		assertEquals(0, again.mark);
		assertNotNull(again.description);

		UserLogin login = new UserLogin();
		login.account = "newplayer1";
		login.pwd = MD5.Md5("wrong");
		MyUserInfo refused = call(login, JSONConfig._instance.userLogin);
		assertEquals(0, refused.mark);
		assertNotNull(refused.description);
		login.pwd = MD5.Md5("secret");
		MyUserInfo user = call(login, JSONConfig._instance.userLogin);
		assertEquals(1, user.mark);
		assertEquals("newplayer1", user.data.account);
		listed(user);
		assertEquals("newplayer1", MyUserInfo.GetMyUserInfo(ctx).data.account);

		// That makes seven users listed so far. The list keeps only the five newest, newest first,
		// and the count agrees.
		for (int i = 0; i < 5; i++) {
			listed(call(guest, JSONConfig._instance.userReg));
		}
		long newest = MyUserInfo.GetMyUserInfo(ctx).data.id;
		List<MyUserInfo.DATA> users = MyUserInfo.selectUser(ctx);
		assertEquals(5, users.size());
		assertEquals(newest, users.get(0).id);
		assertEquals(5, MyUserInfo.getUserNum(ctx));
	}

	@Test
	public void objectArraysAreWrittenWithTheirFieldsAndReadBack() {
		CircleUserRet users = new CircleUserRet();
		users.data = new CircleUserRet.DATA[] { new CircleUserRet.DATA(), new CircleUserRet.DATA() };
		users.data[0].nickname = "王者之路";
		users.data[0].games = new String[] { "星海远征" };
		CircleUserRet back = new CircleUserRet();
		assertTrue(JSONUtil.JsonToObject(JSONUtil.ObjectToJson(users), back));
		assertEquals("王者之路", back.data[0].nickname);
		assertEquals("星海远征", back.data[0].games[0]);
		// The second element had no games set, yet it reads back as an empty array, not null.
		assertEquals(0, back.data[1].games.length);
	}

	/** This platform's release is "15"; a marquee made in code draws. */
	@Test
	public void versionCheckAndMarqueeMadeInCodeRunHere() {
		CompatibleVersion.checkCompatibleVersion();
		// The marquee is built with only a context and drawn on a bitmap canvas of 100 by 20
		// pixels.
		MarqueTextView marquee = new MarqueTextView(ctx);
		marquee.setText("公告");
		marquee.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
	}
}
