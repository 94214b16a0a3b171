package com.belvitro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.belvitro.stubserver.StubServer.*;

/**
 * Stand-in for the app's backend, albums and features: appAlbum and appAlbumDetail (the albums and
 * their apps), ztzj (the same albums as the older interface's subjects, so that a subject opens its
 * album), appFeaturesTop (the features, each with its first apps) and appFetauresApps (a feature's
 * apps). Albums and features are the store's "albums" {id, title, createTime, content, ico, img, apps}
 * and "features" {id, title, apps} (seed/albums.json), apps holding ids of the store's "apps".
 */
class AlbumApi {

	static final int PAGE = 3, SUBJECT_ICONS = 6;

	static void register() {
		API.put("appAlbum", AlbumApi::albums);
		API.put("appAlbumDetail", AlbumApi::album);
		API.put("ztzj", AlbumApi::subjects);
		API.put("appFeaturesTop", AlbumApi::features);
		API.put("appFetauresApps", r -> {
			JsonObject feature = find(list("features"), "id", r.q("id"));
			return feature == null ? reply(null, 0, "分类不存在", null) : reply(null, 1, "", page(apps(feature), r.q("page")));
		});
	}

	/** Page "page" (from 1) of the albums in AlbumInfo's fields. */
	static Object albums(Req r) {
		List<JsonObject> albums = new ArrayList<JsonObject>();
		for (JsonObject album : page(StartApi.all("albums"), r.q("page"))) {
			JsonObject o = album.deepCopy();
			o.remove("apps");
			albums.add(o);
		}
		return reply(null, 1, "", albums);
	}

	/** Album "id" with page "page" of its apps (AlbumDetailInfo). */
	static Object album(Req r) {
		JsonObject album = find(list("albums"), "id", r.q("id"));
		if (album == null)
			return reply(null, 0, "合集不存在", null);
		JsonObject data = new JsonObject();
		data.add("albumId", album.get("id"));
		for (String field : new String[] { "title", "content", "ico" })
			data.add(field, album.get(field));
		data.add("data", GSON.toJsonTree(page(apps(album), r.q("page"))));
		return reply(null, 1, "", data);
	}

	/** Page "p" (from 0) of the albums as subjects: [{id, num, name, createTime, imgs:[{index, ico}]}], icons relative to root. */
	static Object subjects(Req r) {
		JsonArray out = new JsonArray();
		for (JsonObject album : page(StartApi.all("albums"), String.valueOf(Integer.parseInt(r.q("p")) + 1))) {
			List<JsonObject> apps = apps(album);
			JsonArray imgs = new JsonArray();
			for (JsonObject app : apps.subList(0, Math.min(SUBJECT_ICONS, apps.size()))) {
				JsonObject img = new JsonObject();
				img.addProperty("index", imgs.size());
				img.addProperty("ico", "../sources/" + str(app, "ico"));
				imgs.add(img);
			}
			JsonObject o = new JsonObject();
			o.add("id", album.get("id"));
			o.addProperty("num", apps.size());
			o.add("name", album.get("title"));
			o.add("createTime", album.get("createTime"));
			o.add("imgs", imgs);
			out.add(o);
		}
		return out;
	}

	/** Page "page" (from 1) of the features (AppFeature), each with its first PAGE apps. */
	static Object features(Req r) {
		List<JsonObject> features = new ArrayList<JsonObject>();
		for (JsonObject feature : page(StartApi.all("features"), r.q("page"))) {
			JsonObject o = new JsonObject();
			o.add("id", feature.get("id"));
			o.add("title", feature.get("title"));
			o.add("apps", GSON.toJsonTree(page(apps(feature), "1")));
			features.add(o);
		}
		return reply(null, 1, "", features);
	}

	/** The apps whose ids the album or feature lists, in its order. */
	static List<JsonObject> apps(JsonObject holder) {
		List<JsonObject> apps = new ArrayList<JsonObject>();
		for (JsonElement id : holder.getAsJsonArray("apps"))
			apps.add(find(list("apps"), "id", id.getAsString()));
		return apps;
	}

	/** Page n (from 1) of PAGE items. */
	static List<JsonObject> page(List<JsonObject> items, String n) {
		return ContentApi.page(items, n, PAGE);
	}
}
