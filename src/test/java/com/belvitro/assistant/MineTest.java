/*
 * Checks the screens that list the current user's own posts, collections, fans and follows,
 * drafts, letters, comments and collected apps against the stub server. Data is put in place
 * either through submit, which posts as whichever user becomeCurrent saved last, or by adding JSON
 * straight to StubServer's lists. Screens open through start, and rows waits until a list holds an
 * exact count before row and text read one of its rows. Failures are produced by swapping
 * JSONConfig paths or clearing its URL map, and each test that swaps a path puts it back before
 * going on.
 */
package com.belvitro.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitro.assistant.activity.CommentActivity;
import com.belvitro.assistant.activity.LetterDetailActivity;
import com.belvitro.assistant.activity.MyCellectActivity;
import com.belvitro.assistant.activity.MyDraftActivity;
import com.belvitro.assistant.activity.MyFansAttentionActivity;
import com.belvitro.assistant.activity.MyLetterActivity;
import com.belvitro.assistant.activity.MyPostActivity;
import com.belvitro.assistant.activity.PostPostActivity;
import com.belvitro.assistant.activity.SendCommonActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.db.LetterSqLite;
import com.belvitro.assistant.fragment.MyCollectAPPFragment;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.PostCollect;
import com.belvitro.assistant.model.SendLetter;
import com.belvitro.assistant.model.SendPost;
import com.belvitro.assistant.model.SubmitBase;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserAttention;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The user's own lists: posts, collections, fans and follows, drafts, letters, and the comments of the older interface. */
public class MineTest extends ServerCase {

	/** A SubmitPost call of the current user, as the app's screens make it. */
	private String submit(SubmitBase model, String path) {
		return HttpUtil.submitData(SubmitPost.GetPostString(ctx, model), JSONConfig._instance.root + path);
	}

	private <T extends Activity> T start(Class<T> screen, Intent extras) {
		// The given intent serves only as a carrier of extras, which are copied onto one addressed
		// to the screen; setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(screen, new Intent(ctx, screen).putExtras(extras)).setup().get();
	}

	/** The screen's list once it holds this many rows. */
	private static ListView rows(Activity screen, int count) {
		ListView list = screen.findViewById(R.id.lv_rank_list);
		// The adapter may be set only once the first fetch returns, so a null adapter counts as
		// not ready.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static View row(ListView list, int position) {
		// Builds a new row view with nothing to reuse; it is not the list's on-screen child, so it
		// shows what the adapter produces for that position.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A pull up on the screen's list, as the finger makes it, until the footer's tip is gone again. */
	private static void pullUp(Activity screen) {
		PullToRefreshView pull = screen.findViewById(R.id.rank);
		// The finger goes down at y 500 and up at y 300, a 200-pixel move upward; the footer whose
		// tip is awaited is the view's last child.
		pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 300, 0));
		View tip = pull.getChildAt(pull.getChildCount() - 1);
		await(() -> tip.getVisibility() == View.GONE);
	}

	private static boolean follows(long userId, long focusId) {
		// Scans the server's follows for a record of userId following focusId.
		for (JsonElement f : StubServer.list("follows"))
			if (f.getAsJsonObject().get("userId").getAsLong() == userId && f.getAsJsonObject().get("focusId").getAsLong() == focusId)
				return true;
		return false;
	}

	@Test
	public void myPostsCollectionsFansAndFollowsListWhatTheUserDidAndChange() throws Exception {
		// me is created last, so the post below is made by me.
		MyUserInfo fan = newUser(), me = newUser();
		SendPost post = new SendPost();
		post.circleId = 1;
		post.title = "我的第一帖";
		post.content = "[\"大家好\"]";
		post.imgs = "{}";
		submit(post, JSONConfig._instance.circleSendPost);
		assertEquals("我的第一帖", text(row(rows(start(MyPostActivity.class, new Intent()), 1), 0), R.id.app_name));

		PostCollect collect = new PostCollect(); // as a reader collects it
		// The test takes one less than the id the server would hand out next as the id of the post
		// just made.
		collect.postId = StubServer.nextId(StubServer.list("posts")) - 1;
		collect.type = 1;
		submit(collect, JSONConfig._instance.collect);
		MyCellectActivity collected = start(MyCellectActivity.class, new Intent());
		View mine = row(rows(collected, 1), 0);
		assertEquals("我的第一帖", text(mine, R.id.app_name));
		PullToRefreshView pull = collected.findViewById(R.id.rank);
		// Holding HttpUtil's class monitor makes any synchronized static HttpUtil call from the
		// two refreshes wait until this block ends.
		synchronized (HttpUtil.class) { // two pull-downs while the server is slow
			pull.headerRefreshing();
			pull.headerRefreshing();
			Thread.sleep(300);
		}
		// After the block the refreshes get a second, then their queued results are run on the
		// main looper.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) collected.findViewById(R.id.lv_rank_list)).getAdapter().getCount()); // once, not once per pull
		mine.findViewById(R.id.btn_del).performClick();
		rows(collected, 0);
		// With an empty config, the refresh and the pull-up must still end by hiding the header,
		// child 0, and the footer, child 2.
		JSONConfig._instance = new JSONConfig(); // a start that could not reach the server goes on without the config
		pull.headerRefreshing();
		await(() -> pull.getChildAt(0).getVisibility() == View.GONE);
		pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 200, 0)); // a pull-up
		await(() -> pull.getChildAt(2).getVisibility() == View.GONE);
		JSONUtil.setJSONConfig(null);

		// fan follows me on the server, so me's fans list shows fan.
		becomeCurrent(fan);
		UserAttention follow = new UserAttention();
		follow.userId = me.data.id;
		follow.state = 1;
		submit(follow, JSONConfig._instance.userAttention);
		becomeCurrent(me);
		MyFansAttentionActivity people = start(MyFansAttentionActivity.class, new Intent().putExtra("from", "fan"));
		View user = row(rows(people, 1), 0);
		assertEquals(fan.data.nickname, text(user, R.id.txt_name));
		// Following back shows a toast, raises the row's fan count to 1 and adds a server record
		// of me following fan.
		user.findViewById(R.id.btn_fans).performClick();
		await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("粉丝 1", text(user, R.id.txt_fanscount));
		assertTrue(follows(me.data.id, fan.data.id));
		// Switches the screen to the follows list, where unfollowing fan empties the list and
		// removes the server record.
		people.findViewById(R.id.bt_attention).performClick();
		user = row(rows(people, 1), 0);
		user.findViewById(R.id.btn_fans).performClick();
		await(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		rows(people, 0);
		assertFalse(follows(me.data.id, fan.data.id));
	}

	@Test
	public void aFailedPullUpOfMyPostsOrFansIsAskedForAgainAndARecycledRowDropsTheGamesItShowed() {
		MyUserInfo me = newUser();
		// Post 1 is copied eleven times as me's posts, and eleven follow records are added for me,
		// so each list needs a second page after its first ten rows.
		JsonObject first = StubServer.find(StubServer.list("posts"), "id", 1);
		for (int i = 0; i < 11; i++) {
			JsonObject post = first.deepCopy();
			post.addProperty("id", StubServer.nextId(StubServer.list("posts")));
			post.addProperty("userId", me.data.id);
			StubServer.list("posts").add(post);
			JsonObject fan = new JsonObject(); // 小明 (in two circles) first, then ten guests (in none)
			// newUser makes each guest current, which is why me is made current again below.
			fan.addProperty("userId", i == 0 ? 1 : newUser().data.id);
			fan.addProperty("focusId", me.data.id);
			StubServer.list("follows").add(fan);
		}
		becomeCurrent(me);
		MyPostActivity posts = start(MyPostActivity.class, new Intent());
		rows(posts, 10);
		String userPosts = JSONConfig._instance.userPosts, myFans = JSONConfig._instance.myFans;
		// With an invalid path the first pull-up fails; with the path restored, the second one
		// must fetch the eleventh post instead of skipping that page.
		JSONConfig._instance.userPosts = "none";
		pullUp(posts);
		JSONConfig._instance.userPosts = userPosts;
		pullUp(posts);
		rows(posts, 11);

		MyFansAttentionActivity fans = start(MyFansAttentionActivity.class, new Intent().putExtra("from", "fan"));
		ListView list = rows(fans, 10); // the newest first
		JSONConfig._instance.myFans = "none";
		pullUp(fans);
		JSONConfig._instance.myFans = myFans;
		pullUp(fans);
		// The list is newest first, so user 1, followed first, lands at position 10 on the second
		// page.
		View row = row(rows(fans, 11), 10);
		assertEquals("小明", text(row, R.id.txt_name));
		ImageView second = row.findViewById(R.id.img_game3);
		// Waits until img_game3 shows some image other than the player_game placeholder.
		await(() -> shadowOf(second.getDrawable()).getCreatedFromResId() != R.drawable.player_game);
		// The same row view is reused for position 0, a guest, and must return to the placeholder.
		list.getAdapter().getView(0, row, list); // a guest
		assertEquals(R.drawable.player_game, shadowOf(second.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void savedDraftIsListedOpensInTheComposerAndDeletes() {
		MyUserInfo me = newUser();
		PostPostActivity composer = start(PostPostActivity.class, new Intent().putExtra("id", 1).putExtra("circle", "王者之路"));
		((EditText) composer.findViewById(R.id.ed_title)).setText("写了一半");
		((EditText) composer.findViewById(R.id.ed_content)).setText("明天接着写");
		composer.addDraft(null);
		MyDraftActivity drafts = start(MyDraftActivity.class, new Intent());
		View draft = row(rows(drafts, 1), 0);
		assertEquals("写了一半", text(draft, R.id.app_name));
		// Tapping the draft starts PostPostActivity; started checks the target and returns its
		// intent, from which the composer is rebuilt.
		draft.performClick();
		PostPostActivity again = Robolectric.buildActivity(PostPostActivity.class, started(drafts, PostPostActivity.class)).setup().get();
		assertEquals("明天接着写", ((EditText) again.findViewById(R.id.ed_content)).getText().toString());
		draft.findViewById(R.id.btn_del).performClick();
		rows(drafts, 0);
		// The delete must remove the draft from the local MYDRAFT table too, not only from the
		// list.
		assertEquals(0, new LetterSqLite(ctx, 1).getReadableDatabase()
				.rawQuery("SELECT * FROM MYDRAFT WHERE myUserId = ?", new String[] { "" + me.data.id }).getCount());
	}

	@Test
	public void lettersListShowsConversationsWithUnreadCountsAndOpeningOneClearsItsCount() {
		// me is created last; friend is made current to send, then me again to read.
		MyUserInfo friend = newUser(), me = newUser();
		becomeCurrent(friend);
		for (String content : new String[] { "在吗", "周末一起玩" }) {
			SendLetter letter = new SendLetter();
			letter.toUserId = me.data.id;
			letter.content = content;
			submit(letter, JSONConfig._instance.userSendLetter);
		}
		becomeCurrent(me);
		ActivityController<MyLetterActivity> screen = Robolectric.buildActivity(MyLetterActivity.class).setup();
		ListView talks = rows(screen.get(), 1);
		// The child is awaited as well, since the test reads the laid-out row rather than one
		// built by the adapter.
		await(() -> talks.getChildCount() == 1);
		View talk = talks.getChildAt(0);
		assertEquals(friend.data.nickname, text(talk, R.id.playername));
		assertEquals("周末一起玩", text(talk, R.id.lastts));
		assertEquals("2", text(talk, R.id.tv_unread));
		talk.performClick();
		Robolectric.buildActivity(LetterDetailActivity.class, started(screen.get(), LetterDetailActivity.class)).setup();
		// Opening the conversation and coming back through pause and resume makes the list reload
		// and clear that row's unread marker and count.
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, talks.getChildAt(0).findViewById(R.id.img_unread).getVisibility());
		assertEquals("", text(talks.getChildAt(0), R.id.tv_unread));
	}

	@Test
	public void commentsOfAStrategyShowAndOneSentThroughTheCommentScreenIsShownOnReturn() {
		MyUserInfo me = newUser();
		boolean[] faces = { false };
		// This call also passes the user's preferences; the test waits until the handler has
		// received a message.
		JSONUtil.setJSONConfig(null, ctx.getSharedPreferences("userInfo", 0), new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				faces[0] = true;
			}
		});
		await(() -> faces[0]);
		CommentActivity comments = start(CommentActivity.class, new Intent().putExtra("typeId", "2").putExtra("id", "1"));
		await(() -> comments.findViewById(R.id.wv_comment) != null);
		WebView page = comments.findViewById(R.id.wv_comment);
		await(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The shadow WebView only records the URL, so the page is fetched with HttpUtil to check
		// its text.
		assertTrue(HttpUtil.getResponse(shadowOf(page).getLastLoadedUrl(), null).contains("写得很详细"));

		comments.findViewById(R.id.comment).performClick();
		Intent write = started(comments, SendCommonActivity.class);
		// The comment URL carries me's id and password and the typeId and id extras, 2 and 1.
		assertTrue(write.getStringExtra("sendCommontURL").endsWith("&ui=" + me.data.id + "&p=" + me.data.password + "&t=2&ci=1"));
		SendCommonActivity send = Robolectric.buildActivity(SendCommonActivity.class, write).setup().get();
		((EditText) send.findViewById(R.id.et_edit)).setText("学到了");
		send.findViewById(R.id.send).performClick();
		await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Loads a blank URL first, so a reload after returning can be told apart.
		page.loadUrl("about:blank");
		// Even a cancelled result makes the screen reload the comments, which now include the new
		// one.
		shadowOf(comments).receiveResult(write, Activity.RESULT_CANCELED, null);
		await(() -> !"about:blank".equals(shadowOf(page).getLastLoadedUrl()));
		assertTrue(HttpUtil.getResponse(shadowOf(page).getLastLoadedUrl(), null).contains("学到了"));
		comments.findViewById(R.id.close).performClick();
		assertTrue(comments.isFinishing());
	}

	@Test
	public void collectedAppsFragmentListsTheAppsAndSwipeDeleteRemovesOne() {
		MyUserInfo me = newUser();
		// Collect records of type 0 for items 2 and 5 are written straight to the server.
		for (int app : new int[] { 2, 5 }) {
			JsonObject c = new JsonObject();
			c.addProperty("userId", me.data.id);
			c.addProperty("type", 0);
			c.addProperty("itemId", app);
			StubServer.list("collects").add(c);
		}
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MyCollectAPPFragment apps = new MyCollectAPPFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, apps).commitNow();
		ListView list = apps.getView().findViewById(R.id.lv_show);
		await(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("龙城传说", text(list.getChildAt(0), R.id.tv_title));
		list.getChildAt(0).findViewById(R.id.item_right).performClick();
		await(() -> list.getAdapter().getCount() == 1);
		// The delete removed item 2, leaving only item 5 for me.
		assertEquals(5, StubServer.find(StubServer.list("collects"), "userId", me.data.id).get("itemId").getAsInt());
		JSONConfig.MAP_URLS.clear(); // a start that could not reach the server goes on without the config
		MyCollectAPPFragment offline = new MyCollectAPPFragment();
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, offline).commitNow();
		ListView none = offline.getView().findViewById(R.id.lv_show);
		// With no URLs, the new fragment must still hide its parent's first child and show an
		// empty list.
		await(() -> ((ViewGroup) none.getParent()).getChildAt(0).getVisibility() == View.GONE && none.getAdapter().getCount() == 0);
	}
}
