/*
 * Tests the strategy and picture detail screens and the list fragments for strategies, picture
 * shares and collections against the stub server. A fresh user per test keeps the collection
 * counts tied to rows this test adds: `collect` writes them straight into the server's `collects`
 * list, and `collects` counts them per type. In these tests type 2 is used for strategies and type
 * 1 for pictures. `host` attaches a fragment to a bare FragmentActivity and waits for rows,
 * `swipeDelete` deletes one row, and `pullUpDownUp` drives paging. Rows added to `raiders` and
 * `heatMaps` are removed in `finally`.
 */
package com.belvitro.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitro.assistant.activity.CommentActivity;
import com.belvitro.assistant.activity.HeadMapSharedShowActivity;
import com.belvitro.assistant.activity.ImagePagerActivity;
import com.belvitro.assistant.activity.RaiDersShowDetailActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.fragment.BbsHeatMapFragment;
import com.belvitro.assistant.fragment.BbsImagesShareFragment;
import com.belvitro.assistant.fragment.BbsRaidersFragment;
import com.belvitro.assistant.fragment.MyCollectDaidersFragment;
import com.belvitro.assistant.fragment.MyCollectPicFragment;
import com.belvitro.assistant.fragment.RaidersFragment;
import com.belvitro.assistant.fragment.bbsDetailAppbarFragment;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class StrategyTest extends ServerCase {

	/**
	 * The user created before each test; `collects` and `collect` filter and write by its id.
	 */
	MyUserInfo user;

	/** A new user of the server, saved as the current one as the app's login saves it. */
	@Before
	public void guest() {
		user = newUser();
	}

	private <T extends Activity> T open(Class<T> screen, String id) {
		// The `id` is passed as a string extra and `userId` is fixed to "1". The helper returns
		// once the loading view `init` is gone.
		T detail = Robolectric.buildActivity(screen, new Intent(ctx, screen).putExtra("id", id).putExtra("userId", "1")).setup().get();
		await(() -> detail.findViewById(R.id.init).getVisibility() == View.GONE);
		return detail;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int collects(int type) {
		int n = 0;
		for (Object c : StubServer.list("collects"))
			n += ((JsonObject) c).get("userId").getAsLong() == user.data.id && ((JsonObject) c).get("type").getAsInt() == type ? 1 : 0;
		return n;
	}

	/** Collect toggles, praise counts on the server, comment opens the comments of this item. */
	private void collectPraiseComment(Activity detail, int type, String id, long praise) {
		int collected = collects(type);
		detail.findViewById(R.id.ll_collect).performClick();
		// The collect button toggles. The "not collected" text has a leading space, and the
		// comparison is exact.
		await(() -> text(detail, R.id.tv_collect).equals("已收藏"));
		assertEquals(collected + 1, collects(type));
		detail.findViewById(R.id.ll_collect).performClick();
		await(() -> text(detail, R.id.tv_collect).equals(" 未收藏"));
		assertEquals(collected, collects(type));
		detail.findViewById(R.id.bt_praise).performClick();
		// The praise button shows the new count; for example, a server praise of 5 must show "6".
		await(() -> text(detail, R.id.bt_praise).equals(praise + 1 + ""));
		detail.findViewById(R.id.bt_comment).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		// The comments screen receives the type and the id as strings.
		assertEquals(type + "", comments.getStringExtra("typeId"));
		assertEquals(id, comments.getStringExtra("id"));
	}

	@Test
	public void strategyAndPictureDetailsShowTheirContentCollectPraiseAndComment() {
		// Collecting item 2 first checks that a detail opens already showing the collected state.
		collect(2, 2);
		assertEquals("已收藏", text(open(RaiDersShowDetailActivity.class, "2"), R.id.tv_collect));
		JsonObject strategy = StubServer.find(StubServer.list("raiders"), "id", 1);
		long praise = strategy.get("praise").getAsLong();
		RaiDersShowDetailActivity raiders = open(RaiDersShowDetailActivity.class, "1");
		assertEquals("新手七日攻略", text(raiders, R.id.tv_title));
		assertTrue(text(raiders, R.id.tv_author).contains("作者：小明 浏览：" + strategy.get("selectCount")));
		ViewGroup content = raiders.findViewById(R.id.image_show);
		// Strategy 1 lays out five content views. Child 3 is an image, and tapping it opens a
		// pager over both images, starting at the second (item 1).
		assertEquals(5, content.getChildCount());
		assertEquals("　　之后每天刷两次副本。", ((TextView) content.getChildAt(4)).getText().toString());
		content.getChildAt(3).performClick();
		Intent large = shadowOf(raiders).getNextStartedActivity();
		assertEquals(2, large.getStringArrayExtra("imageUrls").length);
		GalleryViewPager pager = Robolectric.buildActivity(ImagePagerActivity.class, large).setup().get().findViewById(R.id.vPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		collectPraiseComment(raiders, 2, "1", praise);

		// The same checks for pictures, which use collect type 1.
		collect(1, 6);
		assertEquals("已收藏", text(open(HeadMapSharedShowActivity.class, "6"), R.id.tv_collect));
		HeadMapSharedShowActivity picture = open(HeadMapSharedShowActivity.class, "3");
		assertEquals("热图：海边日落", text(picture, R.id.title));
		assertTrue(text(picture, R.id.tv_desc).startsWith("小明 "));
		assertTrue(((ViewGroup) picture.findViewById(R.id.image_show)).getChildAt(0) instanceof ImageView);
		collectPraiseComment(picture, 1, "3", StubServer.find(StubServer.list("heatMaps"), "id", 3).get("praise").getAsLong());
	}

	/** The fragment hosted as a screen would host it, with its list once it holds rows. */
	private static ListView host(Fragment fragment, int rows) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// `commitNow` attaches the fragment at once, so `getView()` is not null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView list = fragment.getView().findViewById(R.id.lv_show);
		// Waits for laid-out children as well as the row count, because `swipeDelete` reaches rows
		// through `getChildAt`.
		await(() -> list.getAdapter().getCount() == rows && list.getChildCount() > 0);
		return list;
	}

	private void collect(int type, long itemId) {
		JsonObject row = new JsonObject();
		row.addProperty("userId", user.data.id);
		row.addProperty("type", type);
		row.addProperty("itemId", itemId);
		StubServer.list("collects").add(row);
	}

	/** Taps the delete button of the child-th row shown; the row leaves the list and the collection. */
	private void swipeDelete(ListView list, int child, int type) {
		// `child` is an index among the shown child views, not an adapter position. Deleting must
		// remove one row from the list and one collect row on the server.
		int rows = list.getAdapter().getCount(), collected = collects(type);
		list.getChildAt(child).findViewById(R.id.item_right).performClick();
		await(() -> list.getAdapter().getCount() == rows - 1);
		assertEquals(collected - 1, collects(type));
	}

	@Test
	public void hostedFragmentsLoadTheirListsAndSwipeDeleteRemovesCollectedRows() {
		// Strategies 1 and 4 and picture 6 are collected.
		collect(2, 1);
		collect(2, 4);
		collect(1, 6);
		ListView strategies = host(new RaidersFragment(), 2);
		assertEquals("新手七日攻略", ((TextView) strategies.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		// After strategy 1 is deleted, the collections fragment shows only strategy 4, and tapping
		// it opens id "4".
		swipeDelete(strategies, 0, 2);
		ListView collected = host(new MyCollectDaidersFragment(), 1);
		assertEquals("漂移入门技巧", ((TextView) collected.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		collected.performItemClick(collected.getChildAt(0), 0, 0);
		assertEquals("4", shadowOf((Activity) collected.getContext()).getNextStartedActivity().getStringExtra("id"));
		swipeDelete(collected, 0, 2);
		ListView pictures = host(new MyCollectPicFragment(), 1);
		assertEquals("达人值：60 被赞：1 分享：0", ((TextView) pictures.getChildAt(0).findViewById(R.id.tv_msg)).getText().toString());
		swipeDelete(pictures, 0, 1);

		// The circle strategy list shows every `raiders` row, not only collected ones.
		ListView circleStrategies = host(new BbsRaidersFragment(), StubServer.list("raiders").size());
		assertEquals("新手七日攻略", ((TextView) circleStrategies.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
		circleStrategies.getChildAt(0).performClick();
		assertEquals("1", shadowOf((Activity) circleStrategies.getContext()).getNextStartedActivity().getStringExtra("id"));
		ListView shares = host(new BbsImagesShareFragment(), 4);
		assertEquals("晨雾山谷", ((TextView) shares.getChildAt(0).findViewById(R.id.title)).getText().toString());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new bbsDetailAppbarFragment()).commitNow();
		// The app bar fragment only needs to inflate with its download button.
		assertNotNull(host.findViewById(R.id.bt_download_app));
	}

	@Test
	public void swipeDeleteInAScrolledCollectionList() {
		// Seven collected pictures let the list scroll.
		for (int i = 1; i <= 7; i++)
			collect(1, i);
		ListView pictures = host(new MyCollectPicFragment(), 7);
		pictures.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		// Once scrolled, the first visible position is above 0, so the last child's index differs
		// from its adapter position.
		assertTrue(pictures.getFirstVisiblePosition() > 0);
		swipeDelete(pictures, pictures.getChildCount() - 1, 1);
	}

	/** Pulls up, down, up: the rows shown change only when their message comes, and the page after the first comes again. */
	private static void pullUpDownUp(Fragment fragment, ListView list, int first, int all) throws InterruptedException {
		((PullToRefreshView.OnFooterRefreshListener) fragment).onFooterRefresh(null);
		await(() -> list.getAdapter().getCount() == all);
		((PullToRefreshView.OnHeaderRefreshListener) fragment).onHeaderRefresh(null);
		// Polls for up to about one second (50 × 20 ms). If the count changed before the refresh's
		// reply reached the list, the next assertion fails.
		for (int i = 0; i < 50 && list.getAdapter().getCount() == all; i++)
			Thread.sleep(20);
		assertEquals(all, list.getAdapter().getCount());
		await(() -> list.getAdapter().getCount() == first);
		((PullToRefreshView.OnFooterRefreshListener) fragment).onFooterRefresh(null);
		await(() -> list.getAdapter().getCount() == all);
	}

	@Test
	public void pullingDownAfterMorePagesRefillsOnTheMainThreadAndRecycledShareRowsShowOnlyTheirImages() throws Exception {
		JsonArray raiders = StubServer.list("raiders"), shares = StubServer.list("heatMaps");
		JsonObject share = shares.get(0).getAsJsonObject().deepCopy();
		// The share's `img` field holds three space-separated paths: the first is relative, the
		// other two are absolute URLs on the stub server's port.
		String sources = " http://127.0.0.1:" + StubServer.port + "/sources/heat/";
		share.addProperty("id", 8);
		share.addProperty("img", "heat/1.png" + sources + "2.png" + sources + "3.png");
		shares.add(share);
		// Seven copies of the first strategy, with ids 100 to 106, are added and collected.
		// Together with strategy 1 this makes 8 collected rows.
		for (int i = 0; i < 7; i++) {
			JsonObject copy = raiders.get(0).getAsJsonObject().deepCopy();
			copy.addProperty("id", 100 + i);
			raiders.add(copy);
			collect(2, 100 + i);
		}
		try {
			collect(2, 1);
			RaidersFragment collected = new RaidersFragment();
			ListView strategies = host(collected, 8);
			pullUpDownUp(collected, strategies, 8, 8);
			strategies.setSelection(7);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(strategies.getFirstVisiblePosition() > 0);
			swipeDelete(strategies, strategies.getChildCount() - 1, 2);
			BbsRaidersFragment circle = new BbsRaidersFragment();
			// The circle list shows the 4 seeded strategies plus the 7 copies, which is 11 in all.
			// Its first page holds 10 rows and the footer refresh brings the eleventh.
			pullUpDownUp(circle, host(circle, 10), 10, 11);
			BbsImagesShareFragment pictures = new BbsImagesShareFragment();
			ListView list = host(pictures, 4);
			pullUpDownUp(pictures, list, 4, 8);
			BaseAdapter adapter = (BaseAdapter) list.getAdapter();
			// Row 7 waits for its third image to be drawn. The same view reused for row 0 must
			// then not keep showing that image.
			View row = adapter.getView(7, null, list);
			ImageView third = row.findViewById(R.id.iv_show3);
			await(() -> third.getDrawable() != null);
			adapter.getView(0, row, list);
			assertFalse(third.getVisibility() == View.VISIBLE && third.getDrawable() != null);
		} finally {
			shares.remove(share);
			// Removes every row after the first four.
			while (raiders.size() > 4)
				raiders.remove(4);
		}
	}

	@Test
	public void listsOpenedBeforeTheConfigCameEndTheirRefresh() {
		// With the URL map emptied, each fragment must still hide its refresh header, which is
		// child 0 of `outter`.
		JSONConfig.MAP_URLS.clear();
		for (Fragment fragment : new Fragment[] { new RaidersFragment(), new BbsRaidersFragment(), new BbsImagesShareFragment(), new BbsHeatMapFragment(), new MyCollectPicFragment(), new MyCollectDaidersFragment() }) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
			ViewGroup refresh = fragment.getView().findViewById(R.id.outter);
			await(() -> refresh.getChildAt(0).getVisibility() == View.GONE);
		}
	}

	@Test
	public void collectionListsReloadInStepWithTheirAdapter() throws Exception {
		collect(1, 6);
		ListView pictures = host(new MyCollectPicFragment(), 1);
		collect(1, 7);
		PullToRefreshView pull = (PullToRefreshView) pictures.getParent();
		// While this lock is held, the pull-down's reload cannot reach the server. During that
		// time, the list's own count must still equal its adapter's count.
		synchronized (HttpUtil.class) { // the pull-down's reload still waits for the server
			pull.headerRefreshing();
			assertEquals(pictures.getCount(), pictures.getAdapter().getCount());
		}
		Thread.sleep(1000); // the reply is in, its rows not yet handed to the list
		assertEquals(pictures.getCount(), pictures.getAdapter().getCount());
		// The reload must then show both collected pictures and hide the refresh header.
		await(() -> pictures.getAdapter().getCount() == 2 && pull.getChildAt(0).getVisibility() == View.GONE);
	}
}
