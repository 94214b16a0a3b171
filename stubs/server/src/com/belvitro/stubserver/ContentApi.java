package com.belvitro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.NoSuchFileException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.belvitro.stubserver.StubServer.*;

/**
 * Stand-in for the app's backend, content area: appDetail, guessYouLike, the searches and their
 * suggestions, the circle pages (circleEnter, getPosts), circleJoin, circleUsers, userAttention,
 * userInfo, userPosts, myFans, myAttention, myCollect, collect, good and bad. Strategies are the "posts" whose forType is 1
 * or 2. Follows are the store's "follows" {userId, focusId}, and a user's fans is the count of those
 * that focus on it; collected posts are "collects" {userId, type 3, itemId}; a user's one good and one bad vote
 * per post are "votes" {userId, postId, kind}. The readers' pages are computed under sources/page/:
 * app&lt;id&gt;.json and post&lt;id&gt;.json are the comment configs (PostEvaluate), app&lt;id&gt;_&lt;n&gt;.html
 * page n of the app's reviews ("appReviews"), post&lt;id&gt;_&lt;n&gt;.html page n of the post (its body on
 * page 1) with its comments and the actionform links the readers act on; raider&lt;id&gt; and heatMap&lt;id&gt;
 * the same for the comments (hfjk's) of a strategy and a picture of the older interface. A post's pictures are
 * numbered from 0 in their file names (dir/name_&lt;n&gt;.ext) and linked as targetimg:&lt;path&gt;@&lt;count&gt;.
 */
class ContentApi {

	static final int PAGE = 10, COMMENTS = 10, GUESS = 8;
	static final String GET_IMGS = "function getImgs(a){var l=[],e=document.getElementsByTagName('a');"
			+ "for(var i=0;i<e.length;i++){var u=e[i].getAttribute('href');if(u.indexOf('targetimg:')==0){u=u.split('@')[0];"
			+ "l.push({name:u.substring(u.lastIndexOf('/')+1,u.lastIndexOf('.')),index:l.length,url:u});}}"
			+ "if(window.zfkj)zfkj.getInfo(JSON.stringify(l));}";

	static void register() {
		API.put("appDetail", ContentApi::appDetail);
		API.put("guessYouLike", ContentApi::guessYouLike);
		API.put("searchApp", ContentApi::searchApp);
		API.put("searchPost", ContentApi::searchPost);
		API.put("searchAssociation", ContentApi::searchAssociation);
		API.put("circleEnter", ContentApi::circle);
		API.put("getPosts", ContentApi::circle);
		API.put("circleJoin", ContentApi::circleJoin);
		API.put("circleUsers", ContentApi::circleUsers);
		API.put("userAttention", ContentApi::userAttention);
		API.put("userInfo", ContentApi::userInfo);
		API.put("userPosts", r -> reply(null, 1, "", page(posts(p -> str(p, "userId").equals(r.q("id"))), r.q("page"))));
		API.put("myFans", r -> follows(r, "focusId", "userId"));
		API.put("myAttention", r -> follows(r, "userId", "focusId"));
		API.put("myCollect", ContentApi::myCollect);
		API.put("collect", ContentApi::collect);
		API.put("good", r -> vote(r, "good", "点赞成功", "已经赞过了"));
		API.put("bad", r -> vote(r, "bad", "差评成功", "已经踩过了"));
	}

	/** The app in AppDetail.data's fields; html is the config of its comment page. */
	static Object appDetail(Req r) {
		JsonObject app = find(list("apps"), "id", r.q("id"));
		if (app == null)
			return reply(null, 0, "应用不存在", null);
		JsonObject data = app.deepCopy();
		data.addProperty("html", "page/app" + r.q("id") + ".json");
		return reply(null, 1, "", data);
	}

	/** GUESS apps picked at random, so that each call may bring another set. */
	static Object guessYouLike(Req r) {
		List<JsonObject> apps = items(list("apps"), a -> true);
		Collections.shuffle(apps);
		return reply(null, 1, "", apps.subList(0, Math.min(GUESS, apps.size())));
	}

	static Object searchApp(Req r) {
		return reply(null, 1, "", page(items(list("apps"), a -> str(a, "title").contains(r.q("key"))), r.q("page")));
	}

	/** type 1 finds strategies, any other type the other posts. */
	static Object searchPost(Req r) {
		return reply(null, 1, "", page(posts(p -> str(p, "title").contains(r.q("key")) && strategy(p) == "1".equals(r.q("type"))), r.q("page")));
	}

	/** Up to PAGE titles holding searchKey: of the apps for type 0, else as searchPost finds. */
	static Object searchAssociation(Req r) {
		String key = str(r.data, "searchKey"), type = str(r.data, "type");
		JsonArray titles = new JsonArray();
		for (JsonObject o : "0".equals(type) ? items(list("apps"), a -> true) : posts(p -> strategy(p) == "1".equals(type)))
			if (str(o, "title").contains(key) && titles.size() < PAGE)
				titles.add(str(o, "title"));
		return reply(r.user(), 1, "", titles);
	}

	/** circleEnter and getPosts: circle id's name, members (users, lifeCount), its app if one has it, and page of its posts. */
	static Object circle(Req r) {
		JsonObject circle = find(list("circles"), "id", r.q("id"));
		if (circle == null)
			return reply(null, 0, "圈子不存在", null);
		JsonObject data = new JsonObject();
		JsonArray users = new JsonArray();
		for (JsonObject m : members(r.q("id"))) {
			JsonObject u = find(list("users"), "id", str(m, "userId")), o = new JsonObject();
			o.add("id", u.get("id"));
			o.add("ico", u.get("ico"));
			o.add("life", u.get("life"));
			users.add(o);
		}
		List<JsonObject> posts = posts(p -> str(p, "circleId").equals(r.q("id")));
		data.add("circleId", circle.get("id"));
		data.add("circleName", circle.get("title"));
		data.addProperty("lifeCount", users.size());
		data.addProperty("postCount", posts.size());
		data.addProperty("inCircle", member(r.q("id"), r.q("uid")) == null ? 0 : 1);
		data.add("maxLife", circle.get("maxLife"));
		data.add("users", users);
		data.add("posts", GSON.toJsonTree(page(posts, r.q("page"))));
		JsonObject app = find(list("apps"), "circleId", r.q("id"));
		if (app != null) {
			JsonObject o = new JsonObject();
			for (String field : new String[] { "id", "title", "ico", "packet" })
				o.add(field, app.get(field));
			data.add("app", o);
		}
		return reply(null, 1, "", data);
	}

	/** CircleJoin: out 0 joins the calling user to the circle, out 1 takes it out. */
	static Object circleJoin(Req r) {
		JsonObject user = r.user();
		if (user == null)
			return reply(null, 0, "请先登录", null);
		String circleId = str(r.data, "circleId");
		if (find(list("circles"), "id", circleId) == null)
			return reply(user, 0, "圈子不存在", null);
		JsonObject m = member(circleId, str(user, "id"));
		if ("0".equals(str(r.data, "out"))) {
			if (m != null)
				return reply(user, 0, "已经在圈子中", null);
			m = new JsonObject();
			m.addProperty("circleId", Long.parseLong(circleId));
			m.add("userId", user.get("id"));
			list("members").add(m);
		} else if (!list("members").remove(m))
			return reply(user, 0, "不在圈子中", null);
		return reply(user, 1, "", null);
	}

	/** CircleUser: page pageNo of the members of circle circleId (or parkId when circleId is 0), as the caller sees them. */
	static Object circleUsers(Req r) {
		JsonObject caller = r.user();
		String circleId = "0".equals(str(r.data, "circleId")) ? str(r.data, "parkId") : str(r.data, "circleId");
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonObject m : members(circleId))
			users.add(userRow(find(list("users"), "id", str(m, "userId")), caller == null ? null : str(caller, "id")));
		return reply(caller, 1, "", page(users, str(r.data, "pageNo")));
	}

	/** myFans, myAttention: page of the users that follow user id, or that it follows, as user uid sees them; the newest first. */
	static Object follows(Req r, String side, String other) {
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonObject f : items(list("follows"), f -> str(f, side).equals(r.q("id"))))
			users.add(0, userRow(find(list("users"), "id", str(f, other)), r.q("uid")));
		return reply(null, 1, "", page(users, r.q("page")));
	}

	/** A user as CircleUserRet.DATA: focus 1 when user viewer follows it, games the icons of its circles' apps. */
	static JsonObject userRow(JsonObject u, String viewer) {
		JsonObject o = new JsonObject();
		for (String field : new String[] { "id", "lv", "life", "nickname", "ico", "fans" })
			o.add(field, u.get(field));
		o.addProperty("focus", follow(viewer, str(u, "id")) == null ? 0 : 1);
		JsonArray games = new JsonArray();
		for (JsonObject mine : items(list("members"), x -> str(x, "userId").equals(str(u, "id"))))
			for (JsonObject app : items(list("apps"), a -> str(a, "circleId").equals(str(mine, "circleId"))))
				games.add(app.get("ico"));
		o.add("games", games);
		return o;
	}

	/** UserAttention: state 1 follows user userId, 0 stops following; the user's fans follow. */
	static Object userAttention(Req r) {
		JsonObject user = r.user(), target = find(list("users"), "id", str(r.data, "userId"));
		if (user == null)
			return reply(null, 0, "请先登录", null);
		if (target == null)
			return reply(user, 0, "用户不存在", null);
		if (target == user)
			return reply(user, 0, "不能关注自己", null);
		JsonObject f = follow(str(user, "id"), str(target, "id"));
		boolean on = "1".equals(str(r.data, "state"));
		if (on == (f != null))
			return reply(user, 0, on ? "已经关注了" : "还未关注", null);
		if (on) {
			f = new JsonObject();
			f.add("userId", user.get("id"));
			f.add("focusId", target.get("id"));
			list("follows").add(f);
		} else
			list("follows").remove(f);
		target.addProperty("fans", items(list("follows"), x -> str(x, "focusId").equals(str(target, "id"))).size());
		return reply(user, 1, on ? "关注成功" : "已取消关注", null);
	}

	/** User id as user uid sees it: focus 1 when uid follows it. */
	static Object userInfo(Req r) {
		JsonObject u = find(list("users"), "id", r.q("id"));
		if (u == null)
			return reply(null, 0, "用户不存在", null);
		JsonObject data = new JsonObject();
		for (String field : new String[] { "id", "nickname", "fans", "life", "lv", "ico" })
			data.add(field, u.get(field));
		data.addProperty("focus", follow(r.q("uid"), r.q("id")) == null ? 0 : 1);
		return reply(null, 1, "", data);
	}

	/** The posts user id collected, last collected first. */
	static Object myCollect(Req r) {
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject c : items(list("collects"), c -> str(c, "userId").equals(r.q("id")) && str(c, "type").equals("3")))
			posts.add(0, post(find(list("posts"), "id", str(c, "itemId"))));
		return reply(null, 1, "", page(posts, r.q("page")));
	}

	/** PostCollect: type 1 collects the post for the calling user, 0 gives it up. */
	static Object collect(Req r) {
		JsonObject user = r.user();
		if (user == null)
			return reply(null, 0, "请先登录", null);
		if (find(list("posts"), "id", str(r.data, "postId")) == null)
			return reply(user, 0, "帖子不存在", null);
		JsonObject c = null;
		for (JsonObject x : items(list("collects"), x -> str(x, "userId").equals(str(user, "id")) && str(x, "type").equals("3") && str(x, "itemId").equals(str(r.data, "postId"))))
			c = x;
		boolean on = "1".equals(str(r.data, "type"));
		if (on == (c != null))
			return reply(user, 0, on ? "已经收藏过了" : "还未收藏", null);
		if (on) {
			c = new JsonObject();
			c.add("userId", user.get("id"));
			c.addProperty("type", 3);
			c.addProperty("itemId", r.data.get("postId").getAsLong());
			list("collects").add(c);
		} else
			list("collects").remove(c);
		return reply(user, 1, on ? "收藏成功" : "已取消收藏", null);
	}

	/** PostGood: the calling user's one vote of this kind on the post. */
	static Object vote(Req r, String kind, String done, String again) {
		JsonObject user = r.user();
		if (user == null)
			return reply(null, 0, "请先登录", null);
		if (find(list("posts"), "id", str(r.data, "postId")) == null)
			return reply(user, 0, "帖子不存在", null);
		if (!votes(str(r.data, "postId"), kind, str(user, "id")).isEmpty())
			return reply(user, 0, again, null);
		JsonObject v = new JsonObject();
		v.add("userId", user.get("id"));
		v.addProperty("postId", r.data.get("postId").getAsLong());
		v.addProperty("kind", kind);
		list("votes").add(v);
		return reply(user, 1, done, null);
	}

	/** sources/page/&lt;name&gt;: a reader's comment config or one of its pages, from the store. */
	static String page(String name) throws NoSuchFileException {
		Matcher m = Pattern.compile("(app|post|raider|heatMap)(\\d+)(?:_(\\d+))?\\.(json|html)").matcher(name);
		JsonObject item = m.matches() ? find(list(m.group(1) + "s"), "id", m.group(2)) : null;
		if (item == null || m.group(4).equals("json") == (m.group(3) != null))
			throw new NoSuchFileException(name);
		boolean app = m.group(1).equals("app"), post = m.group(1).equals("post");
		String typeId = m.group(1).equals("raider") ? "2" : "1"; // the older interface's comments (hfjk)
		List<JsonObject> comments = app ? items(list("appReviews"), c -> str(c, "appId").equals(m.group(2)))
				: post ? items(item.has("comments") ? item.getAsJsonArray("comments") : new JsonArray(), c -> true)
				: items(list("comments"), c -> str(c, "typeId").equals(typeId) && str(c, "itemId").equals(m.group(2)));
		if (app) // the newest review first
			Collections.reverse(comments);
		int pages = Math.max(1, (comments.size() + COMMENTS - 1) / COMMENTS);
		if (m.group(3) == null) {
			JsonObject o = new JsonObject();
			o.addProperty("url", "page/" + m.group(1) + m.group(2) + "_$pageNo.html");
			o.addProperty("type", app ? 1 : 2); // 星评 / 直选
			o.addProperty("commentsCount", comments.size());
			o.addProperty("pageCount", pages);
			return o.toString();
		}
		int n = Integer.parseInt(m.group(3));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>" + GET_IMGS + "</script></head><body>");
		if (post) {
			String id = m.group(2);
			if (n == 1) {
				html.append("<h3>").append(esc(str(item, "title"))).append("</h3><p>").append(user(str(item, "userId")))
						.append(' ').append(time(item)).append("</p>");
				JsonElement content = JsonParser.parseString(str(item, "content"));
				JsonObject imgs = JsonParser.parseString(str(item, "imgs").isEmpty() ? "{}" : str(item, "imgs")).getAsJsonObject();
				for (JsonElement part : content.isJsonArray() ? content.getAsJsonArray() : new JsonArray()) {
					Matcher img = Pattern.compile("&(img\\d+)&").matcher(part.getAsString());
					if (img.matches() && imgs.has(img.group(1))) {
						String path = imgs.get(img.group(1)).getAsString();
						html.append("<p><a href=\"targetimg:").append(path).append('@').append(imgs.size()).append("\"><img src=\"../")
								.append(path).append("\" width=\"100%\"></a></p>");
					} else if (!part.getAsString().isEmpty())
						html.append("<p>").append(esc(part.getAsString())).append("</p>");
				}
			}
			html.append("<p><a href=\"actionform:good@").append(id).append("\">赞 ").append(votes(id, "good", null).size())
					.append("</a> <a href=\"actionform:bad@").append(id).append("\">踩 ").append(votes(id, "bad", null).size())
					.append("</a> <a href=\"actionform:collect@").append(id).append("\">收藏</a> <a href=\"actionform:report@").append(id)
					.append("\">举报</a></p><hr>");
		}
		for (JsonObject c : comments.subList(Math.min((n - 1) * COMMENTS, comments.size()), Math.min(n * COMMENTS, comments.size()))) {
			html.append("<p>").append(user(str(c, "userId"))).append(' ').append(time(c));
			if (app)
				html.append(" 画面 ").append(str(c, "screen")).append(" 玩法 ").append(str(c, "play")).append(" 操作 ")
						.append(str(c, "operation")).append(" 音效 ").append(str(c, "sound"));
			else if (post)
				html.append(" <a href=\"actionform:reply@").append(str(c, "id")).append("\">回复</a>");
			html.append("<br>").append(esc(str(c, "content"))).append("</p>");
		}
		return html.append("</body></html>").toString();
	}

	/** A post as the lists read it (GoodPostsInfo.DATA), with its count of comments and the config of its reader. */
	static JsonObject post(JsonObject p) {
		JsonObject o = p.deepCopy();
		o.addProperty("commentsCount", p.has("comments") ? p.getAsJsonArray("comments").size() : 0);
		o.remove("comments");
		o.addProperty("html", "page/post" + str(p, "id") + ".json");
		return o;
	}

	static boolean strategy(JsonObject p) {
		return str(p, "forType").matches("[12]");
	}

	/** The posts that pass, newest first, as the lists read them. */
	static List<JsonObject> posts(Predicate<JsonObject> pass) {
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject p : items(list("posts"), pass))
			posts.add(0, post(p));
		return posts;
	}

	static List<JsonObject> items(JsonArray a, Predicate<JsonObject> pass) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : a)
			if (pass.test(e.getAsJsonObject()))
				out.add(e.getAsJsonObject());
		return out;
	}

	/** Page n (from 1) of PAGE items. */
	static List<JsonObject> page(List<JsonObject> items, String n) {
		return page(items, n, PAGE);
	}

	/** Page n (from 1) of size items. */
	static List<JsonObject> page(List<JsonObject> items, String n, int size) {
		int from = Math.min((Integer.parseInt(n) - 1) * size, items.size());
		return items.subList(from, Math.min(from + size, items.size()));
	}

	static List<JsonObject> members(String circleId) {
		return items(list("members"), m -> str(m, "circleId").equals(circleId));
	}

	static JsonObject member(String circleId, String userId) {
		List<JsonObject> m = items(list("members"), x -> str(x, "circleId").equals(circleId) && str(x, "userId").equals(userId));
		return m.isEmpty() ? null : m.get(0);
	}

	static JsonObject follow(String userId, String focusId) {
		List<JsonObject> f = items(list("follows"), x -> str(x, "userId").equals(userId) && str(x, "focusId").equals(focusId));
		return f.isEmpty() ? null : f.get(0);
	}

	/** The votes of this kind on the post, of user userId only when it is not null. */
	static List<JsonObject> votes(String postId, String kind, String userId) {
		return items(list("votes"), v -> str(v, "postId").equals(postId) && str(v, "kind").equals(kind)
				&& (userId == null || str(v, "userId").equals(userId)));
	}

	/** A user's name as the link that opens the profile. */
	static String user(String id) {
		JsonObject u = find(list("users"), "id", id);
		return "<a href=\"actionform:user@" + id + "\">" + esc(u == null ? id : str(u, "nickname")) + "</a>";
	}

	static String time(JsonObject o) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.get("createTime").getAsLong()));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
