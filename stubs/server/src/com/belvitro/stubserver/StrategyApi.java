package com.belvitro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.belvitro.stubserver.StubServer.*;

/**
 * Stand-in for the app's backend, the older interface's strategies and pictures: gljk (strategy lists),
 * glxxjk and tpxxjk (a strategy's and a picture's details), scjk (collect, uncollect), wdglsc (uncollect a
 * strategy), dzjk (praise) and wdscjk (the user's collections). Strategies are the store's "raiders"
 * (seed/strategy.json: GoodPostsInfo.DATA fields with userId, selectCount, praise; content marks the
 * pictures of img in order as [image01], [image02]...), pictures are "heatMaps", apps "apps". "collects"
 * rows {userId, type, itemId} hold what each user collected, type 0 app, 1 picture, 2 strategy (3, a post of the newer interface, is ContentApi's). Times are
 * sent as text, icons relative to root, pictures as URLs.
 */
class StrategyApi {

	static final int PAGE = 10;
	static final String[] KINDS = { "apps", "heatMaps", "raiders" };

	static void register() {
		API.put("gljk", StrategyApi::strategies);
		API.put("glxxjk", StrategyApi::strategy);
		API.put("tpxxjk", StrategyApi::picture);
		API.put("scjk", StrategyApi::collect);
		API.put("wdglsc", StrategyApi::uncollectStrategy);
		API.put("dzjk", StrategyApi::praise);
		API.put("wdscjk", StrategyApi::collections);
	}

	/**
	 * {datas}: page p (from 0, none for the first) of the strategies user ui collected, or without ui of all that have the other
	 * given fields; each row also as a GoodPostsInfo (data: the strategy), which BbsRaidersFragment reads.
	 */
	static Object strategies(Req r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : list("raiders")) {
			JsonObject s = e.getAsJsonObject();
			boolean match = r.q("ui") == null || collectRow(r.q("ui"), 2, str(s, "id")) != null;
			for (Map.Entry<String, String> q : r.query.entrySet())
				match &= !s.has(q.getKey()) || str(s, q.getKey()).equals(q.getValue());
			if (match) {
				JsonObject row = strategyRow(s);
				row.add("data", GSON.toJsonTree(new JsonObject[] { s }));
				rows.add(row);
			}
		}
		return datas(rows, r.q("p"));
	}

	/** A strategy id viewed by user ui: one more view; its text, pictures "url,,,image0N" and whether ui collected it. */
	static Object strategy(Req r) {
		JsonObject s = find(list("raiders"), "id", r.q("id")), o = new JsonObject();
		if (s == null)
			return mark(o, 0);
		s.addProperty("selectCount", s.get("selectCount").getAsLong() + 1);
		JsonObject author = find(list("users"), "id", str(s, "userId"));
		for (String field : new String[] { "title", "selectCount", "praise", "content" })
			o.add(field, s.get(field));
		o.addProperty("createTime", ContentApi.time(s));
		o.addProperty("nickName", author == null ? "" : str(author, "nickname"));
		o.addProperty("favorite", collectRow(r.q("ui"), 2, r.q("id")) == null ? "0" : "1");
		List<String> img = new ArrayList<String>();
		for (JsonElement path : s.getAsJsonArray("img"))
			img.add(url(path.getAsString()) + ",,,image0" + (img.size() + 1));
		o.addProperty("img", String.join(" ", img));
		return mark(o, 1);
	}

	/** A picture id seen by user ui: its fields, img4x "url,width,height", and whether ui collected it. */
	static Object picture(Req r) {
		JsonObject h = find(list("heatMaps"), "id", r.q("id"));
		if (h == null)
			return mark(new JsonObject(), 0);
		JsonObject o = pictureRow(h);
		o.addProperty("img", url(str(h, "img")));
		o.addProperty("img4x", url(str(h, "img")) + "," + str(h, "size"));
		o.addProperty("createTime", ContentApi.time(h));
		o.addProperty("favorite", collectRow(r.q("ui"), 1, r.q("id")) == null ? "0" : "1");
		return mark(o, 1);
	}

	/** m 1 collects, m 0 uncollects item ci of type t for the user ui/p: {mark, favorite "1" when it is collected now}. */
	static Object collect(Req r) {
		JsonObject user = r.user(), o = new JsonObject();
		int type = Integer.parseInt(r.q("t"));
		if (user == null || find(list(KINDS[type]), "id", r.q("ci")) == null)
			return mark(o, 0);
		list("collects").remove(collectRow(str(user, "id"), type, r.q("ci")));
		if ("1".equals(r.q("m"))) {
			JsonObject row = new JsonObject();
			row.add("userId", user.get("id"));
			row.addProperty("type", type);
			row.addProperty("itemId", Long.parseLong(r.q("ci")));
			list("collects").add(row);
		}
		o.addProperty("favorite", "1".equals(r.q("m")) ? "1" : "0");
		return mark(o, 1);
	}

	/** Uncollects strategy si for the user ui/p; mark 0 when it was not collected. */
	static Object uncollectStrategy(Req r) {
		JsonObject user = r.user();
		return mark(new JsonObject(), user != null && list("collects").remove(collectRow(str(user, "id"), 2, r.q("si"))) ? 1 : 0);
	}

	/** One more praise for item id of type t: {mark, praise}. */
	static Object praise(Req r) {
		JsonObject item = find(list(KINDS[Integer.parseInt(r.q("t"))]), "id", r.q("id")), o = new JsonObject();
		if (item == null)
			return mark(o, 0);
		item.addProperty("praise", item.get("praise").getAsLong() + 1);
		o.add("praise", item.get("praise"));
		return mark(o, 1);
	}

	/** {datas}: page pn (from 0, none for the first) of what the user ui/p collected of type t; nothing for another user. */
	static Object collections(Req r) {
		JsonObject user = r.user(), o = new JsonObject();
		if (user == null)
			return o;
		int type = Integer.parseInt(r.q("t"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : list("collects")) {
			JsonObject c = e.getAsJsonObject(), item = find(list(KINDS[type]), "id", str(c, "itemId"));
			if (str(c, "userId").equals(str(user, "id")) && str(c, "type").equals(r.q("t")) && item != null)
				rows.add(type == 2 ? strategyRow(item) : type == 1 ? pictureRow(item) : appRow(item));
		}
		return datas(rows, r.q("pn"));
	}

	static JsonObject strategyRow(JsonObject s) {
		JsonObject o = new JsonObject();
		o.add("id", s.get("id"));
		o.add("title", s.get("title"));
		o.addProperty("createTime", ContentApi.time(s));
		JsonArray img = s.getAsJsonArray("img");
		o.addProperty("ico", img.size() == 0 ? "" : "../sources/" + img.get(0).getAsString());
		o.add("ico2x", o.get("ico"));
		return o;
	}

	static JsonObject pictureRow(JsonObject h) {
		JsonObject o = h.deepCopy();
		o.addProperty("head", url(str(h, "head")));
		return o;
	}

	static JsonObject appRow(JsonObject app) {
		JsonObject o = CatalogueApi.topApp(app);
		o.add("appIco2x", o.get("appIco"));
		o.add("size", o.get("packetSize"));
		return o;
	}

	static JsonObject collectRow(String userId, int type, String itemId) {
		for (JsonElement e : list("collects")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "userId").equals(userId) && str(c, "type").equals(type + "") && str(c, "itemId").equals(itemId))
				return c;
		}
		return null;
	}

	static JsonObject datas(List<JsonObject> rows, String page) {
		int from = Math.min((page == null ? 0 : Integer.parseInt(page)) * PAGE, rows.size());
		JsonArray datas = new JsonArray();
		for (JsonObject row : rows.subList(from, Math.min(from + PAGE, rows.size())))
			datas.add(row);
		JsonObject o = new JsonObject();
		o.add("datas", datas);
		return o;
	}

	static JsonObject mark(JsonObject o, int mark) {
		o.addProperty("mark", mark + "");
		return o;
	}

	static String url(String path) {
		return "http://127.0.0.1:" + port + "/sources/" + path;
	}
}
