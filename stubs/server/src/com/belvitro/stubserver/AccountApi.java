package com.belvitro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

import static com.belvitro.stubserver.StubServer.*;

/**
 * Stand-in for the app's backend, account area: userReg and userLogin. Users are the store's "users"
 * (seed/users.json), in the fields of MyUserInfo.data; password is the MD5 hex that the app sends.
 */
class AccountApi {

	static void register() {
		API.put("userReg", AccountApi::userReg);
		API.put("userLogin", AccountApi::userLogin);
	}

	/** type 0: a guest with a generated account and password; else an account of its own. */
	static Object userReg(Req r) throws Exception {
		JsonArray users = list("users");
		long id = nextId(users);
		String account = str(r.data, "account"), pwd = str(r.data, "pwd"), clearPwd = "";
		if (r.data.get("type").getAsInt() == 0) {
			account = "guest" + id;
			clearPwd = String.valueOf(100000 + new Random().nextInt(900000));
			pwd = AccountInfoApi.md5(clearPwd);
		} else if (!account.matches("[a-zA-Z0-9][0-9a-zA-Z@.\\-_]{5,31}"))
			return reply(null, 0, "账号格式不正确", null);
		else if (find(users, "account", account) != null)
			return reply(null, 0, "该账号已被注册", null);
		JsonObject u = GSON.fromJson("{lv:1,life:100,ico:'head.png',bigIco:'head.png',sex:0,fans:0,state:0,redName:0}",
				JsonObject.class);
		u.addProperty("id", id);
		u.addProperty("account", account);
		u.addProperty("password", pwd);
		u.addProperty("nickname", clearPwd.isEmpty() ? account : "游客" + id);
		u.addProperty("clearPwd", clearPwd);
		u.addProperty("pwdState", clearPwd.isEmpty() ? 1 : 0);
		u.addProperty("email", str(r.data, "email"));
		u.addProperty("phone", r.data.has("phone") ? r.data.get("phone").getAsLong() : 0);
		users.add(u);
		return reply(u, 1, "注册成功", u);
	}

	static Object userLogin(Req r) {
		JsonObject u = find(list("users"), "account", str(r.data, "account"));
		if (u == null)
			return reply(null, 0, "账号不存在", null);
		if (!str(u, "password").equals(str(r.data, "pwd")))
			return reply(null, 0, "密码错误", null);
		return reply(u, 1, "登录成功", u);
	}
}
