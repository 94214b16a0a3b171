package com.belvitro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static com.belvitro.stubserver.StubServer.*;

/**
 * Stand-in for the app's backend, main window area: what its tabs list, and the version. ad and adBar
 * are the "ads" ({type 0 app / 1 album, img under sources, typeId}) and "adBars" texts of
 * seed/start.json. Lists come a page at a time (page from 1, PAGE rows), posts as ContentApi serves
 * them: circleHot the posts, most commented first; goodPosts the essence posts (type 1, not
 * strategies); raiders the strategies: type "0" all, "1" evaluations (type 1), "2" news (type 3);
 * circlePart the circles, most active first; appDownTop, appEvaluateTop and appDarkHorseTop the apps by
 * downloads, by score, and by score for their downloads (good little known ones first). version is
 * the "versions" entry of the highest versionCode, its url a file under sources.
 */
class StartApi {

	static final int PAGE = 4;

	static void register() {
		API.put("ad", r -> reply(null, 1, "", list("ads")));
		API.put("adBar", r -> reply(null, 1, "", list("adBars")));
		API.put("circleHot", r -> page(r, ContentApi.posts(p -> true), desc("commentsCount")));
		API.put("goodPosts", r -> page(r, ContentApi.posts(p -> str(p, "type").equals("1") && !ContentApi.strategy(p)), null));
		API.put("raiders", r -> page(r, ContentApi.posts(p -> ContentApi.strategy(p)
				&& (r.q("type").equals("0") || str(p, "type").equals(r.q("type").equals("1") ? "1" : "3"))), null));
		API.put("circlePart", r -> page(r, all("circles"), desc("lifeCount").thenComparing(desc("noteCount"))));
		API.put("appDownTop", r -> page(r, all("apps"), desc("downCount")));
		API.put("appEvaluateTop", r -> page(r, all("apps"), desc("score")));
		API.put("appDarkHorseTop", r -> page(r, all("apps"),
				Comparator.comparingDouble(a -> -a.get("score").getAsDouble() / a.get("downCount").getAsDouble())));
		API.put("version", StartApi::version);
	}

	static List<JsonObject> all(String collection) {
		return ContentApi.items(list(collection), o -> true);
	}

	static Comparator<JsonObject> desc(String field) {
		return Comparator.comparingDouble(o -> -o.get(field).getAsDouble());
	}

	/** Page "page" of the rows, in that order (when given; the sort keeps the order of equal rows). */
	static Object page(Req r, List<JsonObject> rows, Comparator<JsonObject> order) {
		if (order != null)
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
