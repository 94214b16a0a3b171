package com.belvitro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.belvitro.stubserver.StubServer.*;

/**
 * Stand-in for the app's backend, letters area: myLetter, userSendLetter and userLetterGetSuccess (SubmitPost
 * bodies), and the MAP_URLS calls qqsxjk (fetch), fssxjk (send, form "content" to "tui") and jssxcgjk
 * (acknowledge, form "ids"), with ui/p in the query. Letters are the store's "letters": {id, fromUserId,
 * toUserId, content, createTime (ms), read}; a letter stays unread (read 0) and is fetched again until its
 * receiver acknowledges it. A fetch returns all unread letters, so qqsxjk's page "pn" selects nothing more.
 */
class LetterApi {

	static void register() {
		API.put("myLetter", r -> fetch(r, false));
		API.put("qqsxjk", r -> fetch(r, true));
		API.put("userSendLetter", r -> send(r, str(r.data, "toUserId"), str(r.data, "content")));
		API.put("fssxjk", r -> send(r, r.q("tui"), r.q("content")));
		API.put("userLetterGetSuccess", r -> acknowledge(r, str(r.data, "ids")));
		API.put("jssxcgjk", r -> acknowledge(r, r.q("ids")));
	}

	static Object send(Req r, String to, String content) {
		JsonObject u = r.user(), receiver = find(list("users"), "id", to);
		if (u == null || receiver == null)
			return reply(u, 0, u == null ? "请先登录" : "收信人不存在", null);
		JsonArray letters = list("letters");
		JsonObject l = new JsonObject();
		l.addProperty("id", nextId(letters));
		l.add("fromUserId", u.get("id"));
		l.add("toUserId", receiver.get("id"));
		l.addProperty("content", content);
		l.addProperty("createTime", System.currentTimeMillis());
		l.addProperty("read", 0);
		letters.add(l);
		return reply(u, 1, "发送成功", u);
	}

	/** Marks the caller's letters of these ids ("1,2,3") read. */
	static Object acknowledge(Req r, String ids) {
		JsonObject u = r.user();
		if (u == null)
			return reply(null, 0, "请先登录", null);
		for (String id : ids.split(",")) {
			JsonObject l = find(list("letters"), "id", id);
			if (l != null && str(l, "toUserId").equals(str(u, "id")))
				l.addProperty("read", 1);
		}
		return reply(u, 1, "", u);
	}

	/**
	 * The caller's unread letters, one entry per sender in the order they came: MyLetterInfo for myLetter,
	 * {"datas":[GsonChatListInfo]} for qqsxjk (no datas when the caller is unknown).
	 */
	static Object fetch(Req r, boolean gson) {
		JsonObject u = r.user(), o = new JsonObject();
		if (u == null)
			return gson ? o : reply(null, 0, "请先登录", null);
		Map<String, List<JsonObject>> bySender = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonElement e : list("letters")) {
			JsonObject l = e.getAsJsonObject();
			if (str(l, "toUserId").equals(str(u, "id")) && str(l, "read").matches("0?"))
				bySender.computeIfAbsent(str(l, "fromUserId"), k -> new ArrayList<JsonObject>()).add(l);
		}
		JsonArray data = new JsonArray();
		for (List<JsonObject> letters : bySender.values()) {
			JsonObject from = find(list("users"), "id", str(letters.get(0), "fromUserId")), last = letters.get(letters.size() - 1),
					d = new JsonObject(), user = new JsonObject();
			JsonArray chats = new JsonArray();
			for (JsonObject l : letters) {
				JsonObject c = new JsonObject();
				c.add(gson ? "id" : "chatId", l.get("id"));
				c.add("content", l.get("content"));
				if (gson)
					c.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(l.get("createTime").getAsLong())));
				else
					c.add("createTime", l.get("createTime"));
				chats.add(c);
			}
			if (gson) {
				user.add("fromUserId", from.get("id"));
				user.add("fromNickName", from.get("nickname"));
				user.addProperty("fromHead", "http://127.0.0.1:" + port + "/sources/" + str(from, "ico"));
				d.add("user", user);
			} else {
				d.add("fromUserId", from.get("id"));
				d.add("fromUserName", from.get("nickname"));
				d.add("fromUserIco", from.get("ico"));
				d.add("lastChat", last.get("content"));
				d.add("lastTime", last.get("createTime"));
			}
			d.add("chats", chats);
			data.add(d);
		}
		if (!gson)
			return reply(u, 1, "", data);
		o.add("datas", data);
		return o;
	}
}
