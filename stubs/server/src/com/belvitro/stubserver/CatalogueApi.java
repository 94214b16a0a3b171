package com.belvitro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.belvitro.stubserver.StubServer.*;

/**
 * Stand-in for the app's backend, catalogue area: appReviews (kept in "appReviews", one per post, for
 * the app's comments), the older interface's app lists (xyyr/xyyrlb games to come by date, jpbw
 * boutique pages, sjfx/sjfxlb random sets) and the hot images (fxtpckjk). Apps are the store's "apps"
 * (seed/catalogue.json) in the fields of AppDetail.data, plus isFree and, for a game still to come,
 * newTime; each app's file is sources/&lt;packet&gt;. Hot images are "heatMaps".
 */
class CatalogueApi {

	static final int PAGE = 5, HEAT_PAGE = 4, RANDOM_SET = 4;

	static void register() {
		API.put("appReviews", CatalogueApi::appReviews);
		API.put("xyyr", CatalogueApi::newGameDays);
		API.put("xyyrlb", CatalogueApi::newGames);
		API.put("jpbw", CatalogueApi::boutique);
		API.put("sjfx", CatalogueApi::randomRange);
		API.put("sjfxlb", CatalogueApi::randomSet);
		API.put("fxtpckjk", CatalogueApi::heatMaps);
	}

	/** The calling user's review of an app with its four scores; refused without a user or for an unknown app. */
	static Object appReviews(Req r) {
		JsonObject user = r.user();
		if (user == null)
			return reply(null, 0, "请先登录", null);
		if (find(list("apps"), "id", str(r.data, "appId")) == null)
			return reply(user, 0, "应用不存在", null);
		JsonArray reviews = list("appReviews");
		JsonObject review = new JsonObject();
		review.addProperty("id", nextId(reviews));
		review.add("appId", r.data.get("appId"));
		review.add("userId", user.get("id"));
		review.add("nickname", user.get("nickname"));
		review.add("ico", user.get("ico"));
		for (String field : new String[] { "content", "screen", "play", "operation", "sound" })
			review.add(field, r.data.get(field));
		review.addProperty("createTime", System.currentTimeMillis());
		reviews.add(review);
		return reply(user, 1, "评价成功", null);
	}

	/** [{count,time}]: the games still to come, counted by day, earliest first. */
	static Object newGameDays(Req r) {
		Map<String, Integer> days = new TreeMap<String, Integer>();
		for (JsonElement e : list("apps"))
			if (!str(e.getAsJsonObject(), "newTime").isEmpty())
				days.merge(str(e.getAsJsonObject(), "newTime"), 1, Integer::sum);
		JsonArray out = new JsonArray();
		for (Map.Entry<String, Integer> day : days.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("count", day.getValue());
			o.addProperty("time", day.getKey());
			out.add(o);
		}
		return out;
	}

	/** The games to come on day "time". */
	static Object newGames(Req r) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list("apps"))
			if (str(e.getAsJsonObject(), "newTime").equals(r.q("time")))
				out.add(topApp(e.getAsJsonObject()));
		return out;
	}

	/** Page "p" (from 0) of the apps, best scored first. */
	static Object boutique(Req r) {
		List<JsonObject> apps = new ArrayList<JsonObject>();
		for (JsonElement e : list("apps"))
			apps.add(e.getAsJsonObject());
		apps.sort(Comparator.comparingDouble((JsonObject a) -> -a.get("score").getAsDouble()));
		int from = Math.min(Integer.parseInt(r.q("p")) * PAGE, apps.size());
		JsonArray out = new JsonArray();
		for (JsonObject app : apps.subList(from, Math.min(from + PAGE, apps.size())))
			out.add(topApp(app));
		return out;
	}

	/** The numbers a random pick may take: one per app. */
	static Object randomRange(Req r) {
		JsonObject o = new JsonObject();
		o.addProperty("start", 1);
		o.addProperty("end", list("apps").size());
		return o;
	}

	/** The set for pick "r": RANDOM_SET apps from the r-th on, so each pick starts with another app. */
	static Object randomSet(Req r) {
		JsonArray apps = list("apps"), out = new JsonArray();
		int pick = Integer.parseInt(r.q("r"));
		for (int i = 0; i < RANDOM_SET; i++)
			out.add(topApp(apps.get((pick - 1 + i) % apps.size()).getAsJsonObject()));
		return out;
	}

	/** An app in the older interface's fields (TopAppInfo), its icon relative to root. */
	static JsonObject topApp(JsonObject app) {
		JsonObject o = new JsonObject();
		o.add("id", app.get("id"));
		o.addProperty("appIco", "../sources/" + str(app, "ico"));
		o.add("gameType", app.get("typeId"));
		o.addProperty("appLanguage", str(app, "languageChina").equals("1") ? "中文" : "非中文");
		o.add("title", app.get("title"));
		o.add("isFree", app.get("isFree"));
		o.addProperty("packetSize", str(app, "packetSize"));
		return o;
	}

	/** {datas}: page "p" (from 0, none for the first) of the hot images, of user "ui" when given; img and head as URLs. */
	static Object heatMaps(Req r) {
		List<JsonObject> images = new ArrayList<JsonObject>();
		for (JsonElement e : list("heatMaps"))
			if (r.q("ui") == null || str(e.getAsJsonObject(), "userId").equals(r.q("ui")))
				images.add(e.getAsJsonObject());
		int from = Math.min((r.q("p") == null ? 0 : Integer.parseInt(r.q("p"))) * HEAT_PAGE, images.size());
		JsonArray datas = new JsonArray();
		for (JsonObject image : images.subList(from, Math.min(from + HEAT_PAGE, images.size()))) {
			JsonObject o = image.deepCopy();
			o.addProperty("img", "http://127.0.0.1:" + port + "/sources/" + str(image, "img"));
			o.addProperty("head", "http://127.0.0.1:" + port + "/sources/" + str(image, "head"));
			datas.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("datas", datas);
		return o;
	}
}
