package com.belvitro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.belvitro.stubserver.StubServer.*;

/**
 * Stand-in for the app's backend, main window area: what its tabs list, and the version. ad and adBar
 * are the "ads" ({type 0 app / 1 album, img under sources, typeId}) and "adBars" texts of
 * seed/start.json. Lists come a page at a time (page from 1, PAGE rows): circleHot the posts, most
 * commented first; goodPosts the essence posts (type 1); circlePart the circles, most active first;
 * raiders the "raiders" (strategies, newest first): type "0" all, "1" evaluations (type 1), "2" news
 * (type 3); appDownTop, appEvaluateTop and appDarkHorseTop the apps by downloads, by score, and by
 * score for their downloads (good little known ones first). version is the "versions" entry of the
 * highest versionCode, its url a file under sources.
 */
class StartApi {

	static final int PAGE = 4;

	static void register() {
		API.put("ad", r -> reply(null, 1, "", list("ads")));
		API.put("adBar", r -> reply(null, 1, "", list("adBars")));
		API.put("circleHot", r -> page(r, "posts", p -> true, desc("commentsCount").thenComparing(desc("createTime"))));
		API.put("goodPosts", r -> page(r, "posts", p -> str(p, "type").equals("1"), desc("createTime")));
		API.put("circlePart", r -> page(r, "circles", c -> true, desc("lifeCount").thenComparing(desc("noteCount"))));
		API.put("raiders", r -> page(r, "raiders", s -> r.q("type").equals("0")
				|| str(s, "type").equals(r.q("type").equals("1") ? "1" : "3"), desc("createTime")));
		API.put("appDownTop", r -> page(r, "apps", a -> true, desc("downCount")));
		API.put("appEvaluateTop", r -> page(r, "apps", a -> true, desc("score")));
		API.put("appDarkHorseTop", r -> page(r, "apps", a -> true,
				Comparator.comparingDouble(a -> -a.get("score").getAsDouble() / a.get("downCount").getAsDouble())));
		API.put("version", StartApi::version);
	}

	static Comparator<JsonObject> desc(String field) {
		return Comparator.comparingDouble(o -> -o.get(field).getAsDouble());
	}

	/** Page "page" of the collection's rows that pass, in that order. */
	static Object page(Req r, String collection, Predicate<JsonObject> pass, Comparator<JsonObject> order) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : list(collection))
			if (pass.test(e.getAsJsonObject()))
				rows.add(e.getAsJsonObject());
		rows.sort(order);
		int from = Math.min((Integer.parseInt(r.q("page")) - 1) * PAGE, rows.size());
		return reply(null, 1, "", rows.subList(from, Math.min(from + PAGE, rows.size())));
	}

	static Object version(Req r) {
		JsonObject newest = null;
		for (JsonElement e : list("versions"))
			if (newest == null || e.getAsJsonObject().get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())
				newest = e.getAsJsonObject();
		JsonObject data = newest.deepCopy();
		data.addProperty("url", "http://127.0.0.1:" + port + "/sources/" + str(newest, "url"));
		return reply(null, 1, "", data);
	}
}
