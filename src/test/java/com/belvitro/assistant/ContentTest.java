/*
 * Exercises the app's content screens under Robolectric against the stub server: app details,
 * search, the post and strategy readers, circle pages, member lists and player profiles. Each test
 * opens a screen through start, then uses await to wait for its asynchronous loads before checking
 * views, toasts and dialogs. Reader pages are checked by fetching the WebView's last loaded URL
 * again, and link taps are replayed by first asserting the link is in that page and then handing
 * it to the WebView client. The store changes made by likes, collects, joins and follows are read
 * back from StubServer through postCollects, count and member.
 */
package com.belvitro.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitro.assistant.activity.AppLargeImgNewActivity;
import com.belvitro.assistant.activity.BbsDetailGameActivity;
import com.belvitro.assistant.activity.BbsDetailGameLargeActivity;
import com.belvitro.assistant.activity.CircleUserActivity;
import com.belvitro.assistant.activity.DetailsActivity;
import com.belvitro.assistant.activity.LetterDetailActivity;
import com.belvitro.assistant.activity.PlayerInfoActivity;
import com.belvitro.assistant.activity.PostCommentActivity;
import com.belvitro.assistant.activity.PostLargeImgActivity;
import com.belvitro.assistant.activity.PostReportActivity;
import com.belvitro.assistant.activity.PostsDetailActivity;
import com.belvitro.assistant.activity.SearchActivity;
import com.belvitro.assistant.activity.StrategyDetailActivity;
import com.belvitro.assistant.activity.ToEvaluatingActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.fragment.CommentFragment;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContentTest extends ServerCase {

	/**
	 * Wraps the extras in an intent aimed at the screen and runs Robolectric's setup, which takes
	 * the activity through create, start and resume. It returns the live instance, so tests can
	 * read its fields and views at once.
	 */
	private <T extends Activity> T start(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, new Intent(ctx, screen).putExtras(extras)).setup().get();
	}

	/**
	 * Casts the view, so it throws ClassCastException for any view that is not a TextView.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The page the reader's WebView shows, once it has loaded one. */
	private static String page(WebView web) {
		// The WebView loads asynchronously, so this waits for a URL first. It then fetches that
		// URL's body through HttpUtil.getResponse, so assertions see what the server now returns
		// for it.
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		return HttpUtil.getResponse(shadowOf(web).getLastLoadedUrl(), null);
	}

	/** A tap on a link of the page, as the WebView hands it to the reader. */
	private static void tap(WebView web, String link) {
		// The link itself is the failure message. A tap is replayed only when the page really
		// holds the link as href="link".
		assertTrue(link, page(web).contains("href=\"" + link + "\""));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	private Intent post(int id) {
		// Looks up the post by id in the store's posts list and copies the extras the reader
		// screens read. For example, post(4) sets html to page/post4.json. The title, circleId,
		// circleName and type fields must all be present, or the getAs calls fail.
		JsonObject post = StubServer.find(StubServer.list("posts"), "id", id);
		return new Intent().putExtra("id", id).putExtra("title", post.get("title").getAsString()).putExtra("circleid", post.get("circleId").getAsInt())
				.putExtra("circle", post.get("circleName").getAsString()).putExtra("html", "page/post" + id + ".json").putExtra("type", post.get("type").getAsInt());
	}

	@Test
	public void appDetailsShowTheAppAndItsCommentsWhichARatingRefreshes() {
		login("player02");
		DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("id", 1).putExtra("name", "星海"));
		// appDetail is set only once the details request has answered, so view checks before this
		// would see an empty screen.
		await(() -> details.appDetail != null);
		assertEquals("星海远征", text(details.findViewById(R.id.title)));
		assertEquals("星海远征", text(details.findViewById(R.id.app_name)));
		assertEquals("角色扮演", text(details.findViewById(R.id.detail_kind)));
		assertEquals("9.77K", text(details.findViewById(R.id.app_size)));
		assertTrue(text(details.findViewById(R.id.app_introduce)).endsWith("星海远征：一款角色扮演游戏。"));
		assertEquals(3, ((ViewPager) details.findViewById(R.id.vp_details_pic)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) details.findViewById(R.id.vp_guess)).getAdapter().getCount());
		// With activity checking on, starting an intent that nothing resolves throws as it would
		// on a device. The video tap below must therefore leave the screen open.
		shadowOf(details.getApplication()).checkActivities(true);
		details.findViewById(R.id.video_img).performClick(); // no app here plays the video
		assertFalse(details.isFinishing());

		details.findViewById(R.id.bt_comments).performClick();
		// The comments WebView exists only after the comments tab has been opened.
		await(() -> details.findViewById(R.id.wv_comment) != null);
		WebView comments = details.findViewById(R.id.wv_comment);
		assertTrue(page(comments).contains("画面很漂亮"));
		details.findViewById(R.id.btn_comment).performClick();
		// The rating screen is built from the very intent the details screen sent.
		Intent rate = started(details, ToEvaluatingActivity.class);
		ToEvaluatingActivity rating = Robolectric.buildActivity(ToEvaluatingActivity.class, rate).setup().get();
		((TextView) rating.findViewById(R.id.edComment)).setText("越玩越上瘾");
		rating.findViewById(R.id.lay_submit).performClick();
		await(rating::isFinishing);
		// The wait below treats a new WebViewClient as the sign that the comment page was loaded
		// again after the rating result.
		WebViewClient shown = shadowOf(comments).getWebViewClient();
		// Robolectric does not return results on its own. This feeds the rating screen's result
		// code, with no data, back to the details screen.
		shadowOf(details).receiveResult(rate, shadowOf(rating).getResultCode(), null);
		await(() -> shadowOf(comments).getWebViewClient() != shown);
		assertTrue(page(comments).contains("越玩越上瘾"));
	}

	@Test
	public void searchSuggestsAndListsAppsAndPostsWhichOpenTheirScreens() throws Exception {
		SearchActivity apps = start(SearchActivity.class, new Intent().putExtra("type", 0));
		ListAdapter guess = ((GridView) apps.findViewById(R.id.grd_guess)).getAdapter();
		// The guess grid fills from the server, so the wait holds until all eight entries have
		// arrived.
		await(() -> guess.getCount() == 8);
		apps.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) apps.findViewById(R.id.ed_search)).setText("龙城");
		ListView suggestions = apps.findViewById(R.id.lst_lenovo);
		// Typing alone brings up suggestions, with no press of the search button.
		await(() -> suggestions.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, apps.findViewById(R.id.lay_lenovo).getVisibility());
		// Picking the suggestion puts its full name in the field and runs the search, as the
		// checks below show.
		suggestions.performItemClick(null, 0, 0);
		ListView results = apps.findViewById(R.id.lv_search_result);
		await(() -> results.getAdapter().getCount() == 1);
		assertEquals("龙城传说", text(apps.findViewById(R.id.ed_search)));
		// Result rows carry their position, starting at 1, before the name.
		assertEquals("1.龙城传说", text(results.getAdapter().getView(0, null, results).findViewById(R.id.tv_game_name)));
		results.performItemClick(null, 0, 0);
		assertEquals(2, started(apps, DetailsActivity.class).getIntExtra("id", 0));

		// Type 2 searches posts, not apps.
		SearchActivity posts = start(SearchActivity.class, new Intent().putExtra("type", 2));
		((EditText) posts.findViewById(R.id.ed_search)).setText("新手攻略"); // a strategy's title only
		posts.findViewById(R.id.btnSearch).performClick();
		View none = posts.findViewById(R.id.lay_noresult);
		await(() -> none.getVisibility() == View.VISIBLE);
		// Tapping the no-result layout hides it again.
		none.performClick();
		assertEquals(View.GONE, none.getVisibility());
		((EditText) posts.findViewById(R.id.ed_search)).setText("截图");
		posts.findViewById(R.id.btnSearch).performClick(); // within the second that a suggestion waits
		ListView found = posts.findViewById(R.id.lv_search_result);
		await(() -> found.getAdapter().getCount() == 1);
		// This sleeps past the suggestion delay and drains the main looper, so any pending
		// suggestion task runs. The result list must still be visible afterwards.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, found.getVisibility());
		posts.findViewById(R.id.btnSearch).performClick();
		found.layout(0, 0, 100, 100); // a layout pass while the search runs again
		await(() -> found.getAdapter().getCount() == 1);
		assertEquals("地图全开截图", text(found.getAdapter().getView(0, null, found).findViewById(R.id.app_name)));
		found.performItemClick(null, 0, 0);
		// The opened post carries the same html path that post(4) would build.
		assertEquals("page/post4.json", started(posts, PostsDetailActivity.class).getStringExtra("html"));
	}

	@Test
	public void postReaderActsOnThePageLinksAndShares() {
		PostsDetailActivity reader = start(PostsDetailActivity.class, post(4));
		WebView web = reader.findViewById(R.id.wv_content);
		assertTrue(page(web).contains("两张截图看地图") && page(web).contains("终于看到全图了"));
		tap(web, "actionform:collect@4");
		// Without a login, collecting only shows this toast.
		assertEquals("还未登录，请先登录", ShadowToast.getTextOfLatestToast());

		login("player02");
		tap(web, "actionform:collect@4");
		awaitToast("收藏成功");
		// Exactly one type 3 collect record now exists for item 4.
		assertEquals(1, postCollects("itemId", 4));
		tap(web, "actionform:good@4");
		awaitToast("点赞成功");
		tap(web, "actionform:bad@4");
		awaitToast("差评成功");
		// The page is fetched again here, so the like count comes from the server.
		assertTrue(page(web).contains("赞 1</a>"));
		// A reply link names the comment: the reply screen gets post 4 as id and comment 1 as
		// replyId.
		tap(web, "actionform:reply@1");
		Intent reply = started(reader, PostCommentActivity.class);
		assertEquals(4, reply.getIntExtra("id", 0));
		assertEquals(1, reply.getIntExtra("replyId", 0));
		tap(web, "actionform:report@4");
		assertEquals(4, started(reader, PostReportActivity.class).getIntExtra("id", 0));
		tap(web, "actionform:user@1");
		assertEquals(1, started(reader, PlayerInfoActivity.class).getIntExtra("id", 0));
		// The text after @ is the picture count. For example, post/4_1.png@2 yields the format
		// sources + post/4_%d.png, a pager of 2 pictures, and position 1 taken from the _1.
		tap(web, "targetimg:post/4_1.png@2");
		Intent large = started(reader, PostLargeImgActivity.class);
		assertEquals(JSONConfig._instance.sources + "post/4_%d.png", large.getStringExtra("format"));
		ViewPager pictures = Robolectric.buildActivity(PostLargeImgActivity.class, large).setup().get().findViewById(R.id.vPager);
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals(1, pictures.getCurrentItem());

		// The post has a single page, so loading more only shows the last-page toast.
		reader.onFooterRefresh(null);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.btn_share).performClick();
		// The share dialog's title starts with a fixed prefix, then the post title and a comma.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("来自游戏鲸鱼 地图全开截图,"));
	}

	@Test
	public void commentPageLinksActOnThePostTheyName() throws Exception {
		// Comment links act for a logged-in user, so a fresh one is made first.
		newUser();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is given the full URL of the page, with the configured sources prefix.
		CommentFragment comments = new CommentFragment(JSONConfig._instance.sources + "page/post4.json");
		// commitNow attaches the fragment at once, so getView is not null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, comments).commitNow();
		ListView rows = comments.getView().findViewById(R.id.lst_content);
		// The adapter's row 1 holds the comment WebView.
		WebView web = rows.getAdapter().getView(1, null, rows).findViewById(R.id.wv_comment);
		assertTrue(shadowOf(web).getJavascriptInterface("zfkj").getClass().getMethod("getInfo", String.class).isAnnotationPresent(JavascriptInterface.class)); // what the page's script may call
		tap(web, "actionform:bad@4");
		awaitToast("差评成功");
		tap(web, "actionform:report@4");
		assertEquals(4, started(host, PostReportActivity.class).getIntExtra("id", 0));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "targetimg:post/4_1.png"); // no count after it
		Intent large = started(host, PostLargeImgActivity.class);
		assertEquals(JSONConfig._instance.sources + "post/4_%d.png", large.getStringExtra("format"));
		// With no count after the path, the index still comes from the _1 in the name.
		assertEquals(1, large.getIntExtra("index", -1));
	}

	@Test
	public void postReaderOpensThePicturesItsPageLinks() throws Exception {
		PostsDetailActivity reader = start(PostsDetailActivity.class, post(4));
		WebView web = reader.findViewById(R.id.wv_content);
		page(web);
		// The page is fetched first, so the reader has loaded before the link is handed over.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "targetimg:post/4_1.png"); // without its count
		assertEquals(1, started(reader, PostLargeImgActivity.class).getIntExtra("index", -1));
		// A path that is not of the form id_n opens no picture screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "targetimg:post_old/cover.png@1"); // not numbered
		assertNull(shadowOf(reader).getNextStartedActivity());

		PostsDetailActivity rated = start(PostsDetailActivity.class, post(4).putExtra("html", "page/app1.json")); // comments of type 1
		WebView page = rated.findViewById(R.id.wv_content);
		page(page);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "targetimg:post/4_1.png@2"); // before the page listed them
		assertNull(shadowOf(rated).getNextStartedActivity());
		Object zfkj = shadowOf(page).getJavascriptInterface("zfkj");
		Method getInfo = zfkj.getClass().getMethod("getInfo", String.class);
		assertTrue(getInfo.isAnnotationPresent(JavascriptInterface.class)); // what the page's script may call
		// setAccessible lets reflection call the method even when the interface's class is not
		// public. The JSON passed in lists the page's pictures, with name, index and url.
		getInfo.setAccessible(true);
		getInfo.invoke(zfkj, "[{\"name\":\"4_0\",\"index\":0,\"url\":\"targetimg:post/4_0.png\"},"
				+ "{\"name\":\"4_1\",\"index\":1,\"url\":\"targetimg:post/4_1.png\"}]");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "targetimg:post/4_1.png@2");
		// Once the pictures are listed, the same link opens the other large-image screen at index
		// 1.
		assertEquals(1, started(rated, AppLargeImgNewActivity.class).getIntExtra("current", -1));
	}

	@Test
	public void strategyReaderActsOnThePageLinksAndShowsTheLastPageAfterAComment() throws Exception {
		StrategyDetailActivity reader = start(StrategyDetailActivity.class, post(5));
		WebView web = reader.findViewById(R.id.wv_content);
		assertTrue(shadowOf(web).getJavascriptInterface("zfkj").getClass().getMethod("getInfo", String.class).isAnnotationPresent(JavascriptInterface.class)); // what the page's script may call
		assertTrue(page(web).contains("先升级主舰") && page(web).contains("很实用"));
		// The comment button also needs a login first.
		reader.findViewById(R.id.btn_comment).performClick();
		assertEquals("还未登录，请先登录", ShadowToast.getTextOfLatestToast());
		tap(web, "actionform:user@2");
		assertEquals(2, started(reader, PlayerInfoActivity.class).getIntExtra("id", 0));

		login("player01");
		tap(web, "actionform:good@5");
		awaitToast("点赞成功");
		tap(web, "actionform:good@5");
		// A second like on the same post is refused.
		awaitToast("已经赞过了");
		reader.findViewById(R.id.btn_comment).performClick();
		Intent comment = started(reader, PostCommentActivity.class);
		assertEquals(5, comment.getIntExtra("id", 0));
		PostCommentActivity write = Robolectric.buildActivity(PostCommentActivity.class, comment).setup().get();
		((EditText) write.findViewById(R.id.ed_comment)).setText("收藏了，谢谢");
		write.findViewById(R.id.btn_send).performClick();
		await(write::isFinishing);
		// Blanking the WebView lets the wait below tell a reload after the result apart from the
		// URL already shown.
		web.loadUrl("about:blank");
		shadowOf(reader).receiveResult(comment, shadowOf(write).getResultCode(), null);
		await(() -> !"about:blank".equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(page(web).contains("收藏了，谢谢"));

		reader.findViewById(R.id.btn_share).performClick();
		// The share title follows the same pattern as the post reader's, with this strategy's
		// title.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("来自游戏鲸鱼 星海远征新手攻略,"));
	}

	/** How many items of the store's collection have the field at value. */
	/** Collected posts of the newer interface (type 3) whose field has the value. */
	private static int postCollects(String field, int value) {
		int n = 0;
		for (JsonElement e : StubServer.list("collects"))
			if (e.getAsJsonObject().get("type").getAsInt() == 3 && e.getAsJsonObject().get(field).getAsInt() == value)
				n++;
		return n;
	}

	/**
	 * Like postCollects, but with no type filter and over any collection of the store.
	 */
	private static int count(String collection, String field, int value) {
		int n = 0;
		for (JsonElement e : StubServer.list(collection))
			if (e.getAsJsonObject().get(field).getAsInt() == value)
				n++;
		return n;
	}

	/**
	 * Stops at the first row that matches both ids, so duplicate rows still give true.
	 */
	private static boolean member(int circleId, long userId) {
		for (JsonElement m : StubServer.list("members"))
			if (m.getAsJsonObject().get("circleId").getAsInt() == circleId && m.getAsJsonObject().get("userId").getAsLong() == userId)
				return true;
		return false;
	}

	@Test
	public void circlePagesListPostsAndMembersAndJoinLeaveAndFollowChangeTheStore() {
		// login returns the user record, and its data.id is the id that member rows use.
		long me = login("player02").data.id;
		BbsDetailGameActivity circle = start(BbsDetailGameActivity.class, new Intent().putExtra("id", 3).putExtra("title", "赛车"));
		ListView rows = circle.findViewById(R.id.lv_rank_list);
		await(() -> rows.getAdapter().getCount() == 3); // its app, its members, its post
		assertEquals("赛车俱乐部", text(circle.findViewById(R.id.title)));
		assertEquals("疾风赛车", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.app_name)));
		assertEquals("疾风赛车新版本资讯", text(rows.getAdapter().getView(2, null, rows).findViewById(R.id.app_name)));
		View bar = circle.findViewById(R.id.lay_comment_post);
		// Leaving the circle swaps the bar's button, so the add button must show before the join
		// below.
		bar.findViewById(R.id.btn_del).performClick();
		awaitToast("退出成功");
		assertFalse(member(3, me));
		assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_add).getVisibility());
		bar.findViewById(R.id.btn_add).performClick();
		awaitToast("加入成功");
		assertTrue(member(3, me));

		BbsDetailGameLargeActivity large = start(BbsDetailGameLargeActivity.class, new Intent().putExtra("id", 1).putExtra("title", "王者之路"));
		ListView posts = large.findViewById(R.id.lv_rank_list);
		// One row for the members, plus one row for each post of circle 1 in the store.
		await(() -> posts.getAdapter().getCount() == 1 + count("posts", "circleId", 1)); // the members, the posts
		// The members row opens the member list, which is then built from that intent.
		posts.getAdapter().getView(0, null, posts).findViewById(R.id.rl).performClick();
		CircleUserActivity members = Robolectric.buildActivity(CircleUserActivity.class, started(large, CircleUserActivity.class)).setup().get();
		ListView users = members.findViewById(R.id.lv_rank_list);
		await(() -> users.getAdapter().getCount() == 2);
		View user = users.getAdapter().getView(0, null, users);
		assertEquals("小明", text(user.findViewById(R.id.txt_name)));
		assertEquals("粉丝 1", text(user.findViewById(R.id.txt_fanscount)));
		// The fans button toggles. Here it unfollows, taking the count to 0 on screen and in the
		// store, and the second tap restores 1.
		user.findViewById(R.id.btn_fans).performClick();
		awaitToast("已取消关注");
		assertEquals("粉丝 0", text(user.findViewById(R.id.txt_fanscount)));
		assertEquals(0, StubServer.find(StubServer.list("users"), "id", 1).get("fans").getAsInt());
		user.findViewById(R.id.btn_fans).performClick();
		awaitToast("关注成功");
		assertEquals("粉丝 1", text(user.findViewById(R.id.txt_fanscount)));
	}

	@Test
	public void circleScreensSurviveAFailedLoadAndRecycledMemberRowsDropOldGames() {
		long me = login("player01").data.id;
		BbsDetailGameActivity circle = start(BbsDetailGameActivity.class, new Intent().putExtra("id", 3).putExtra("title", "赛车"));
		ListView rows = circle.findViewById(R.id.lv_rank_list);
		await(() -> rows.getAdapter().getCount() == 3);
		// With the circleEnter entry pointed at none, the next header refresh fails. The list must
		// then empty while joining still works.
		JSONConfig._instance.circleEnter = "none";
		((PullToRefreshView) circle.findViewById(R.id.rank)).headerRefreshing();
		await(() -> rows.getAdapter().getCount() == 0);
		circle.findViewById(R.id.btn_add).performClick();
		awaitToast("加入成功");
		assertTrue(member(3, me));

		JSONConfig._instance.getPosts = "none";
		BbsDetailGameLargeActivity large = start(BbsDetailGameLargeActivity.class, new Intent().putExtra("id", 1).putExtra("title", "王者之路"));
		PullToRefreshView pull = large.findViewById(R.id.rank);
		pull.headerRefreshing();
		// After the failed posts load, the pull view's first child, its tip, is hidden.
		await(() -> pull.getChildAt(0).getVisibility() == View.GONE); // its tip

		CircleUserActivity members = start(CircleUserActivity.class, new Intent().putExtra("circleId", 1).putExtra("title", "王者之路"));
		ListView users = members.findViewById(R.id.lv_rank_list);
		await(() -> users.getAdapter().getCount() == 2);
		View row = users.getAdapter().getView(0, null, users); // 小明, in three circles now
		ImageView third = row.findViewById(R.id.img_game4);
		// Waits until the row's image has been replaced by a loaded game picture in place of the
		// player_game placeholder.
		await(() -> shadowOf(third.getDrawable()).getCreatedFromResId() != R.drawable.player_game);
		// Reusing the row for a member with fewer circles must put the placeholder back in that
		// slot.
		users.getAdapter().getView(1, row, users); // 小红, in two
		assertEquals(R.drawable.player_game, shadowOf(third.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void playerProfileListsAnotherUsersCirclesPostsAndCollectionsAndOpensTheConversation() {
		login("player02");
		PlayerInfoActivity player = start(PlayerInfoActivity.class, new Intent().putExtra("id", 1));
		ListView list = player.findViewById(R.id.lv_rank_list);
		// The list first shows user 1's circles, one row per member record, and the wait also
		// holds until the busy layout is gone.
		await(() -> list.getAdapter().getCount() == count("members", "userId", 1) && player.findViewById(R.id.lay_busy).getVisibility() == View.GONE);
		assertEquals("小明", text(player.findViewById(R.id.txt_name)));
		assertEquals("粉丝数 1", text(player.findViewById(R.id.txt_fanscount)));
		assertEquals("王者之路", text(list.getAdapter().getView(0, null, list).findViewById(R.id.app_name)));
		player.findViewById(R.id.bt_post).performClick();
		// The posts tab lists user 1's posts from the store.
		assertEquals(count("posts", "userId", 1), list.getAdapter().getCount());
		player.findViewById(R.id.bt_collect).performClick();
		// The collect tab counts only type 3 collects of user 1.
		assertEquals(postCollects("userId", 1), list.getAdapter().getCount());
		assertEquals("龙城传说评测", text(list.getAdapter().getView(0, null, list).findViewById(R.id.app_name)));
		list.performItemClick(null, 0, 0);
		// The first collected item opens the strategy reader for post 6.
		assertEquals(6, started(player, StrategyDetailActivity.class).getIntExtra("id", 0));

		player.findViewById(R.id.send_letter).performClick();
		LetterDetailActivity letters = Robolectric.buildActivity(LetterDetailActivity.class, started(player, LetterDetailActivity.class)).setup().get();
		assertEquals("与小明 聊天中", text(letters.findViewById(R.id.title)));
	}
}
