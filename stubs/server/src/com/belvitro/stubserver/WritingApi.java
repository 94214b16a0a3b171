package com.belvitro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import static com.belvitro.stubserver.StubServer.*;

/**
 * Stand-in for the app's backend, writing area: circleSendPost, reply, report, userCircle and the form
 * post hfjk. Circles are the store's "circles" (fields of CirclePartInfo.DATA), "members" rows
 * {circleId, userId} say who is in which circle, and "posts" hold GoodPostsInfo.DATA fields with
 * userId and their "comments" (seed/community.json). A post's pictures are written under
 * sources/upload/ as post&lt;id&gt;_&lt;n&gt;.jpg, numbered from 0 as the readers' picture links need,
 * and listed in its img as paths under sources.
 */
class WritingApi {

	static void register() {
		API.put("circleSendPost", WritingApi::circleSendPost);
		API.put("reply", WritingApi::comment);
		API.put("report", WritingApi::report);
		API.put("userCircle", WritingApi::userCircle);
		API.put("hfjk", WritingApi::hfjk);
	}

	/** SendPost: content is the app's JSON array of picture marks, descriptions and body; imgs maps img&lt;i&gt; to Base64 JPEG. */
	static Object circleSendPost(Req r) throws Exception {
		JsonObject user = r.user(), circle = find(list("circles"), "id", str(r.data, "circleId"));
		if (user == null)
			return reply(null, 0, "请先登录", null);
		if (circle == null)
			return reply(user, 0, "圈子不存在", null);
		JsonArray posts = list("posts"), img = new JsonArray();
		long id = nextId(posts);
		JsonObject paths = new JsonObject();
		Files.createDirectories(Paths.get(DIR + "sources/upload"));
		for (Map.Entry<String, JsonElement> e : JsonParser.parseString(str(r.data, "imgs")).getAsJsonObject().entrySet()) {
			String path = "upload/post" + id + "_" + e.getKey().substring(3) + ".jpg";
			Files.write(Paths.get(DIR + "sources/" + path), Base64.getMimeDecoder().decode(e.getValue().getAsString()));
			paths.addProperty(e.getKey(), path);
			img.add(path);
		}
		JsonObject post = new JsonObject();
		post.addProperty("id", id);
		post.addProperty("circleId", circle.get("id").getAsLong());
		post.addProperty("circleName", str(circle, "title"));
		post.add("userId", user.get("id"));
		post.addProperty("title", str(r.data, "title"));
		post.addProperty("content", str(r.data, "content"));
		post.addProperty("imgs", paths.toString());
		post.add("img", img);
		post.addProperty("createTime", System.currentTimeMillis());
		post.addProperty("commentsCount", 0);
		post.addProperty("type", 0);
		post.addProperty("forType", 0);
		post.add("comments", new JsonArray());
		posts.add(post);
		return reply(user, 1, "发帖成功", user);
	}

	/** PostComment: kept in its post's comments; replyId 0 is a comment on the post itself. */
	static Object comment(Req r) {
		JsonObject user = r.user(), post = find(list("posts"), "id", str(r.data, "postId"));
		if (user == null)
			return reply(null, 0, "请先登录", null);
		if (post == null)
			return reply(user, 0, "帖子不存在", null);
		if (!post.has("comments"))
			post.add("comments", new JsonArray());
		JsonArray comments = post.getAsJsonArray("comments");
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId(comments));
		c.add("userId", user.get("id"));
		c.addProperty("nickname", str(user, "nickname"));
		c.addProperty("replyId", r.data.get("replyId").getAsLong());
		c.addProperty("content", str(r.data, "content"));
		c.addProperty("createTime", System.currentTimeMillis());
		comments.add(c);
		post.addProperty("commentsCount", comments.size());
		return reply(user, 1, "", user);
	}

	/** PostReport: kept in "reports". */
	static Object report(Req r) {
		JsonObject user = r.user();
		if (user == null)
			return reply(null, 0, "请先登录", null);
		if (find(list("posts"), "id", str(r.data, "postId")) == null)
			return reply(user, 0, "帖子不存在", null);
		JsonArray reports = list("reports");
		JsonObject report = new JsonObject();
		report.addProperty("id", nextId(reports));
		report.add("postId", r.data.get("postId"));
		report.add("userId", user.get("id"));
		report.add("type", r.data.get("type"));
		report.addProperty("content", str(r.data, "content"));
		report.addProperty("createTime", System.currentTimeMillis());
		reports.add(report);
		return reply(user, 1, "举报成功", user);
	}

	/** GET page (from 1, ten a page) of the circles that user id is in. */
	static Object userCircle(Req r) {
		JsonArray mine = new JsonArray(), page = new JsonArray();
		for (JsonElement m : list("members"))
			if (str(m.getAsJsonObject(), "userId").equals(r.q("id")))
				mine.add(find(list("circles"), "id", str(m.getAsJsonObject(), "circleId")));
		int first = (Integer.parseInt(r.q("page")) - 1) * 10;
		for (int i = first; i >= 0 && i < mine.size() && i < first + 10; i++)
			page.add(mine.get(i));
		return reply(null, 1, "", page);
	}

	/**
	 * Form post: a comment (content) of the user ui/p on item ci of type t (1 picture, 2 strategy), kept in "comments".
	 * Without content: the config of the item's comment pages (PostEvaluate, ContentApi.page).
	 */
	static Object hfjk(Req r) throws Exception {
		if (r.q("content") == null)
			return JsonParser.parseString(ContentApi.page(("2".equals(r.q("t")) ? "raider" : "heatMap") + r.q("ci") + ".json"));
		JsonObject user = r.user();
		if (user == null)
			return reply(null, 0, "请先登录", null);
		JsonArray comments = list("comments");
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId(comments));
		c.addProperty("typeId", r.q("t"));
		c.addProperty("itemId", r.q("ci"));
		c.add("userId", user.get("id"));
		c.addProperty("nickname", str(user, "nickname"));
		c.addProperty("content", r.q("content"));
		c.addProperty("createTime", System.currentTimeMillis());
		comments.add(c);
		return reply(user, 1, "评论成功", null);
	}
}
