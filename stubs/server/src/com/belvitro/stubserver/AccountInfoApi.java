package com.belvitro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;

import static com.belvitro.stubserver.StubServer.*;

/**
 * Stand-in for the app's backend, account information: userForgotPwd, userChangePwd, userFeedback,
 * realVerify and saveRealInfo. The sent mails, feedbacks and real-name records are the store's
 * "mails", "feedbacks" and "realInfos"; each answers for the calling user (SubmitPost's userId/userPwd).
 */
class AccountInfoApi {

	static void register() {
		API.put("userForgotPwd", AccountInfoApi::userForgotPwd);
		API.put("userChangePwd", AccountInfoApi::userChangePwd);
		API.put("userFeedback", AccountInfoApi::userFeedback);
		API.put("realVerify", AccountInfoApi::realVerify);
		API.put("saveRealInfo", AccountInfoApi::saveRealInfo);
	}

	/** A known account with its own e-mail (or none given) gets a mail to that address to reset its password. */
	static Object userForgotPwd(Req r) {
		JsonObject u = find(list("users"), "account", str(r.data, "account"));
		String email = str(r.data, "email");
		if (u == null || str(u, "email").isEmpty() || !email.isEmpty() && !email.equals(str(u, "email")))
			return reply(r.user(), 0, "账号或邮箱不正确", null);
		JsonObject mail = new JsonObject();
		mail.addProperty("to", str(u, "email"));
		mail.addProperty("account", str(u, "account"));
		list("mails").add(mail);
		return reply(r.user(), 1, "密码已发至邮箱", null);
	}

	/** The app sends both passwords in plain text; the store keeps the MD5 hex that login sends. */
	static Object userChangePwd(Req r) throws Exception {
		JsonObject u = r.user();
		if (u == null)
			return reply(null, 0, "请先登录", null);
		if (!md5(str(r.data, "oldPwd")).equals(str(u, "password")))
			return reply(u, 0, "原密码错误", null);
		u.addProperty("password", md5(str(r.data, "newPwd")));
		u.addProperty("clearPwd", "");
		u.addProperty("pwdState", 1);
		return reply(u, 1, "密码修改成功", u);
	}

	static Object userFeedback(Req r) {
		JsonObject u = r.user();
		if (u == null)
			return reply(null, 0, "请先登录", null);
		if (str(r.data, "content").isEmpty())
			return reply(u, 0, "内容不能为空", null);
		JsonArray feedbacks = list("feedbacks");
		JsonObject f = new JsonObject();
		f.addProperty("id", nextId(feedbacks));
		f.addProperty("userId", u.get("id").getAsLong());
		f.addProperty("content", str(r.data, "content"));
		f.addProperty("time", System.currentTimeMillis());
		feedbacks.add(f);
		return reply(u, 1, "发送成功", null);
	}

	/** data "1" once the user's real-name information is saved, else "0". */
	static Object realVerify(Req r) {
		JsonObject u = r.user();
		if (u == null)
			return reply(null, 0, "请先登录", null);
		return reply(u, 1, "", find(list("realInfos"), "userId", str(u, "id")) != null ? "1" : "0");
	}

	/** One record per user, replaced on a new save. */
	static Object saveRealInfo(Req r) {
		JsonObject u = r.user();
		if (u == null)
			return reply(null, 0, "请先登录", null);
		if (str(r.data, "sid").isEmpty())
			return reply(u, 0, "证件号码不能为空", null);
		JsonArray infos = list("realInfos");
		infos.remove(find(infos, "userId", str(u, "id")));
		JsonObject info = r.data.deepCopy();
		info.remove("key");
		info.addProperty("userId", u.get("id").getAsLong());
		infos.add(info);
		return reply(u, 1, "提交成功", null);
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}
}
