/*
 * Drives the app's screens under Robolectric against the stub server, covering first start, the
 * five main tabs, login, account switching, settings, search and a forced update. The helpers
 * share one pattern: `login` seeds the current user, `tab` switches the tab host and waits for its
 * title, and `list` waits for the rank list to reach a row count. `row` flattens a row's visible
 * texts, `next` waits for and consumes the next started activity, and `dialog` and `press` drive
 * the latest alert dialog. Tests that stop the server or change its lists undo this in `finally`
 * blocks, because the server's data is shared by every test.
 */
package com.belvitro.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvitro.assistant.activity.*;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.fragment.BbsFragment1;
import com.belvitro.assistant.fragment.BbsFragment2;
import com.belvitro.assistant.fragment.BbsFragment3;
import com.belvitro.assistant.fragment.HotFragment;
import com.belvitro.assistant.fragment.RecommendFragment;
import com.belvitro.assistant.fragment.StrategyFragment;
import com.belvitro.assistant.fragment.TopicFragment;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.MyApplication;
import com.belvitro.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ServerCase {

	/**
	 * TopicFragment and HotFragment keep `index` and `grid` in static fields that building a new
	 * activity does not reset. Clearing them makes the awaits on `grid != null` see only grids
	 * built by this test's activity.
	 */
	@Before
	public void freshTabs() {
		TopicFragment.index = HotFragment.index = 0;
		TopicFragment.grid = HotFragment.grid = null;
	}

	/** The server's reply to a login (password 123456 for the seeded accounts; type 0 registers a guest), saved as current. */
	private MyUserInfo login(String account, boolean listed) {
		// A null account registers a new user through `newUser()`. `listed` also writes the user
		// into the local account table, which is why two listed logins give SelectLoginActivity
		// two rows.
		MyUserInfo user = account == null ? newUser() : login(account);
		if (listed)
			MyUserInfo.insertUserToDB(ctx, user);
		return user;
	}

	/**
	 * The title changes only once the chosen tab is shown, so waiting on it makes the later
	 * `findViewById` calls search that tab's views.
	 */
	private static void tab(MainActivity main, int index, String title) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		await(() -> title.equals(text(main, R.id.main_title)));
	}

	/**
	 * Counts the registered receivers for `actionlogin` whose class name ends in
	 * `BbsFragment$MyReceiver`. The circles test uses it to check that revisiting the tab leaves
	 * exactly one receiver and that destroying the activity removes it.
	 */
	private int loginReceiversOfTheCirclesTab() {
		int n = 0;
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("actionlogin")))
			if (r.getClass().getName().endsWith("BbsFragment$MyReceiver"))
				n++;
		return n;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Both checks are needed: the list view arrives with the tab's fragment, and its rows arrive
	 * later from the server. The wait ends only when the row count is exactly `count`, not at
	 * least `count`.
	 */
	private static ListView list(Activity a, int count) {
		await(() -> a.findViewById(R.id.lv_rank_list) != null
				&& ((ListView) a.findViewById(R.id.lv_rank_list)).getAdapter().getCount() == count);
		return (ListView) a.findViewById(R.id.lv_rank_list);
	}

	/** The shown texts of row i, joined by "|". */
	private static String row(AdapterView<?> list, int i) {
		return String.join("|", texts(list.getAdapter().getView(i, null, list), new ArrayList<String>()));
	}

	/**
	 * Walks the view tree depth first and adds the text of each visible TextView. A hidden or gone
	 * view is skipped together with its whole subtree. For example, a row holding a visible "1.A",
	 * a gone badge and a visible "B" yields "1.A|B" through `row`.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		else if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	private static Intent next(Activity a, Class<?> screen) {
		// `peekNextStartedActivity` waits without consuming, then `getNextStartedActivity` removes
		// the intent. Each call of `next` therefore checks exactly one launch, and the following
		// call sees the launch after it.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static AlertDialog dialog() {
		// Waits for a dialog that is showing, not merely the latest one created, because an
		// earlier dialog of the same test may still be recorded.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the shown dialog's button (its click arrives through the main looper). */
	private static void press(int button) {
		dialog().getButton(button).performClick();
		// The button's click reaches its listener through the main looper, so without idling, the
		// assertions after `press` would run before the dialog's action.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartRegistersGuestShowsGuideOnceAndOpensMainEvenWithServerDown() throws Exception {
		// Baseline count, so the test holds whatever users the seed and earlier tests left.
		int users = StubServer.list("users").size();
		next(Robolectric.setupActivity(InitActivity.class), GuideActivity.class);
		assertEquals(users + 1, StubServer.list("users").size());
		// The guest's account name is built from its id; for example, a guest with id 7 must be
		// named "guest7".
		assertEquals("guest" + MyUserInfo.GetMyUserInfo(ctx).data.id, MyUserInfo.GetMyUserInfo(ctx).data.account);
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		View enter = guide.findViewById(R.id.imageV_enter);
		// The enter button stays invisible until the guide's last page is reached; page 4 is the
		// fifth page.
		assertEquals(View.INVISIBLE, enter.getVisibility());
		((ViewPager) guide.findViewById(R.id.page)).setCurrentItem(4);
		enter.performClick();
		next(guide, MainActivity.class);

		// A second start must skip the guide and register nobody, so the user count stays one
		// above the baseline.
		next(Robolectric.setupActivity(InitActivity.class), MainActivity.class);
		assertEquals(users + 1, StubServer.list("users").size());

		StubServer.stop();
		// Clearing the cached grid lets the final await prove that a new config load happened
		// after the restart.
		Constant.listGrid = null;
		try {
			next(Robolectric.setupActivity(InitActivity.class), MainActivity.class);
			assertEquals("连接服务器失败，请检查网络", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarted in `finally` so the other tests find the server up even if an assertion
			// here fails.
			StubServer.start();
		}
		await(() -> Constant.listGrid != null); // the retry loads the config, and the face pages with it
	}

	@Test
	public void recommendTabShowsBannerMarqueeTopicsAndHotPagesAndOpensRows() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The first topic page holds 4 rows; the footer refresh below loads a second page, making
		// 8.
		await(() -> TopicFragment.grid != null && TopicFragment.grid.getAdapter().getCount() == 4);
		assertEquals("推荐", text(main, R.id.main_title));
		assertTrue(text(main, R.id.game_banner_text).startsWith("星海远征今日开服，下载即送礼包     圈子精华帖"));
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp);
		await(() -> banner.getChildCount() == 3);
		List<String> opened = new ArrayList<String>();
		// Only some banner pages start a screen. Each launch is keyed as short class name + `id` +
		// `typeId`; for example, `AlbumDetailActivity` with id 0 and typeId 1 becomes
		// ".activity.AlbumDetailActivity01".
		for (int i = 0; i < 3; i++) {
			banner.getChildAt(i).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			if (intent != null)
				opened.add(intent.getComponent().getShortClassName() + intent.getIntExtra("id", 0) + intent.getIntExtra("typeId", 0));
		}
		// The order in which pages become children is not fixed, so the keys are sorted before
		// comparing.
		opened.sort(null);
		assertEquals("[.activity.AlbumDetailActivity01, .activity.DetailsActivity10]", opened.toString());

		assertTrue(row(TopicFragment.grid, 0).startsWith("地图全开截图"));
		RecommendFragment.sel.onFooterRefresh(null);
		await(() -> TopicFragment.grid.getAdapter().getCount() == 8);
		// After paging, row 0 opens the post with id 4.
		TopicFragment.grid.getAdapter().getView(0, null, TopicFragment.grid).performClick();
		assertEquals(4, next(main, PostsDetailActivity.class).getIntExtra("id", 0));

		main.findViewById(R.id.game_hot).performClick();
		await(() -> HotFragment.grid != null && HotFragment.grid.getAdapter().getCount() == 4);
		assertTrue(row(HotFragment.grid, 0).startsWith("1.星海远征"));
		// `performItemClick` at position 1 opens the game detail with id 2.
		HotFragment.grid.performItemClick(null, 1, 1);
		assertEquals(2, next(main, DetailsActivity.class).getIntExtra("id", 0));
		main.findViewById(R.id.game_album).performClick();
		next(main, AlbumActivityNew.class);
		RecommendFragment.sel.onFooterRefresh(null); // back from the albums, the hot list shown pages on
		await(() -> HotFragment.grid.getAdapter().getCount() == 8);
	}

	@Test
	public void bannerOfTwoAdsShowsThreePages() {
		// A deep copy of the seeded ads is kept before the third ad is removed from the live list,
		// so the seed can be put back afterwards.
		JsonArray ads = StubServer.list("ads"), seeded = ads.deepCopy();
		ads.remove(2);
		try {
			ViewPager banner = (ViewPager) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.vp);
			await(() -> banner.getChildCount() == 3);
			// With only two ads the banner still has three children, and `distinct()` checks that
			// they are three separate views, not one view repeated.
			assertEquals(3, IntStream.range(0, 3).mapToObj(banner::getChildAt).distinct().count());
		} finally {
			StubServer.store.add("ads", seeded);
		}
	}

	@Test
	public void rankTabShowsThreeBoardsAndFeaturesAndOpensDetails() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		tab(main, 1, "排行");
		// The three boards reuse the same list view, so `list` stays valid after each board
		// button.
		ListView list = list(main, 4);
		assertTrue(row(list, 0).startsWith("1.像素农场"));
		main.findViewById(R.id.bt_EvaluateTop).performClick();
		assertTrue(row(list, 0).startsWith("1.星海远征"));
		main.findViewById(R.id.bt_DarkHorseTop).performClick();
		assertTrue(row(list, 1).startsWith("2.龙城传说"));
		list.performItemClick(null, 1, 1);
		assertEquals(2, next(main, DetailsActivity.class).getIntExtra("id", 0));
		main.findViewById(R.id.bt_FeaturesTop).performClick();
		next(main, RankFeatureActivity.class);
	}

	@Test
	public void strategyTabShowsItsThreeListsPagesAndOpensStrategy() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		tab(main, 2, "攻略");
		ListView list = list(main, 4);
		((StrategyFragment) main.getSupportFragmentManager().findFragmentByTag("攻略")).onFooterRefresh(null);
		main.findViewById(R.id.bt_evaluate).performClick(); // before the page comes: it goes to the tab pulled
		// The evaluation list ends at 2 rows, so the pending page was not appended to it.
		list(main, 2);
		assertTrue(row(list, 0).startsWith("萌宠乐园评测"));
		main.findViewById(R.id.bt_update).performClick();
		list(main, 6);
		main.findViewById(R.id.bt_news).performClick();
		list(main, 2);
		list.performItemClick(null, 0, 0);
		// Row 0 of the news list opens the strategy with id 23.
		assertEquals(23, next(main, StrategyDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void circlesTabShowsEssenceCirclesAndMineOrTheReducedTabsUnverified() {
		login("player01", false);
		// Built through a controller so the activity can be destroyed later and its receivers
		// checked.
		ActivityController<MainActivity> window = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = window.get();
		tab(main, 3, "游戏圈");
		ListView list = list(main, 3);
		assertTrue(row(list, 0).startsWith("精华：三星通关心得"));
		main.findViewById(R.id.bt_bbs_game).performClick();
		list(main, 3);
		main.findViewById(R.id.bt_bbs_my).performClick();
		list(main, 2);
		list.getAdapter().getView(1, null, list).performClick();
		Intent circle = next(main, BbsDetailGameActivity.class);
		assertEquals("消除达人", circle.getStringExtra("title"));
		// Leaving and re-entering the circles tab rebuilds its fragment view; the count after it
		// shows that only one login receiver remains.
		tab(main, 4, "个人中心");
		tab(main, 3, "游戏圈");
		assertEquals(1, loginReceiversOfTheCirclesTab());
		window.destroy();
		assertEquals(0, loginReceiversOfTheCirclesTab());

		// With `verifyState` at 0, MainActivity shows the reduced tabs. Tabs 1 to 3 must hold
		// BbsFragment1, 2 and 3, each with its radio button checked and its own row count.
		JSONConfig._instance.verifyState = 0;
		MainActivity reduced = Robolectric.setupActivity(MainActivity.class);
		Object[][] tabs = { { BbsFragment1.class, R.id.bt_bbs_essence, 3 }, { BbsFragment2.class, R.id.bt_bbs_game, 3 },
				{ BbsFragment3.class, R.id.bt_bbs_my, 2 } };
		for (int i = 0; i < 3; i++) {
			Object[] tab = tabs[i];
			((FragmentTabHost) reduced.findViewById(android.R.id.tabhost)).setCurrentTab(i + 1);
			await(() -> ((Class<?>) tab[0]).isInstance(reduced.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)));
			assertTrue(((RadioButton) reduced.findViewById((Integer) tab[1])).isChecked());
			list(reduced, (Integer) tab[2]);
		}
	}

	@Test
	public void accountTabShowsGuestThenLoggedInUserOpensEntriesAndLetterDot() {
		// A registered guest, listed locally, so the account tab shows the guest's nickname.
		login(null, true);
		String guest = MyUserInfo.GetMyUserInfo(ctx).data.nickname;
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		tab(main, 4, "个人中心");
		assertEquals(guest, text(main, R.id.txt_nickname));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_config_main).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ib_search).getVisibility());

		LoginAccountActivity login = Robolectric.setupActivity(LoginAccountActivity.class);
		type(login, R.id.et_myaccount, "player01");
		type(login, R.id.et_mypwd, "123456");
		login.submitData(null);
		// A login finished in a separate LoginAccountActivity must update the nickname on the
		// already open MainActivity.
		await(() -> "小明".equals(text(main, R.id.txt_nickname)));

		// Each entry is the view id, the screen it opens, and the request code it must use.
		Object[][] entries = { { R.id.my_post, MyPostActivity.class, 17 }, { R.id.my_collect, MyCellectActivity.class, 18 },
				{ R.id.my_fans, MyFansAttentionActivity.class, 14 }, { R.id.my_attention, MyFansAttentionActivity.class, 20 },
				{ R.id.my_letter, MyLetterActivity.class, 15 }, { R.id.my_draft, MyDraftActivity.class, 19 },
				{ R.id.change_psw, ChangePswActivity.class, 13 }, { R.id.accout_light, SelectPayAccoutActivity.class, 23 } };
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(((Class<?>) entry[1]).getName(), started.intent.getComponent().getClassName());
			// Requests started from a support fragment carry the fragment's index in the upper 16
			// bits, so only the low 16 bits are compared. For example, 0x10011 & 0xffff gives 17.
			assertEquals(entry[2], started.requestCode & 0xffff);
		}
		main.findViewById(R.id.img_head).performClick();
		assertEquals(1, next(main, PlayerInfoActivity.class).getIntExtra("id", 0));
		main.findViewById(R.id.about).performClick();
		next(main, AboutActivity.class);
		main.findViewById(R.id.btn_config_main).performClick();
		// Compared unmasked, so this launch carries the plain code 11.
		assertEquals(11, shadowOf(main).getNextStartedActivityForResult().requestCode);

		View dot = main.findViewById(R.id.img_letter);
		((MyApplication) main.getApplication()).setAllLetterNum(main, 2);
		await(() -> dot.getVisibility() == View.VISIBLE);
		ctx.getSharedPreferences("setting", 0).edit().putBoolean("receiveLetter", false).commit();
		((MyApplication) main.getApplication()).setAllLetterNum(main, 2);
		await(() -> dot.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void loginChecksAccountThenShowsRefusalOrLogsIn() {
		LoginAccountActivity fromMain = Robolectric.buildActivity(LoginAccountActivity.class,
				new Intent(ctx, LoginAccountActivity.class).putExtra("from", "main")).setup().get();
		// The back key is consumed (`true`). A login opened with `from=main` returns to
		// MainActivity and finishes itself.
		assertTrue(fromMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		next(fromMain, MainActivity.class);
		assertTrue(fromMain.isFinishing());
		LoginAccountActivity a = Robolectric.setupActivity(LoginAccountActivity.class);
		type(a, R.id.et_myaccount, "play");
		type(a, R.id.et_mypwd, "123456");
		// An account shorter than six characters is refused with a toast.
		clickAndToast(a, R.id.tv_register_account, "输入的账号(至少6位)格式不正确");
		type(a, R.id.et_myaccount, "player01");
		type(a, R.id.et_mypwd, "wrong");
		clickAndToast(a, R.id.tv_register_account, "密码错误  登录失败，请重新登录！");
		// A failed login leaves the current user at id 0.
		assertEquals(0, MyUserInfo.GetMyUserInfo(ctx).data.id);
		type(a, R.id.et_mypwd, "123456");
		clickAndToast(a, R.id.tv_register_account, "登录成功");
		assertTrue(a.isFinishing());
		assertEquals(1, MyUserInfo.GetMyUserInfo(ctx).data.id);
		// A successful login also stores the account in the local table.
		assertEquals("player01", MyUserInfo.selectUser(ctx).get(0).account);
	}

	@Test
	public void switchAccountLogsInTheOtherAndDeletingCurrentLogsOut() {
		// Both accounts are listed and player01, logged in last, is current.
		login("player02", true);
		login("player01", true);
		SelectLoginActivity a = Robolectric.setupActivity(SelectLoginActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lv_rank_list);
		assertEquals(2, list.getAdapter().getCount());
		// The row order is not fixed, so the test finds which row holds player02.
		int other = row(list, 0).contains("player02") ? 0 : 1;
		// Choosing the current account only shows a toast; choosing the other logs it in.
		list.performItemClick(null, 1 - other, 0);
		assertEquals("当前账号已登录", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, other, 0);
		await(() -> "player02欢迎回来".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, MyUserInfo.GetMyUserInfo(ctx).data.id);

		// Management mode shows the delete buttons; `other` is now the current account.
		a.management(null);
		list.getAdapter().getView(other, null, list).findViewById(R.id.img_del).performClick();
		assertEquals("删除当前账号将退出游戏鲸鱼，您要删除吗？", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// Deleting the current account, once confirmed, logs out (id 0, account "未登录"), removes
		// that one local row and closes the screen.
		assertEquals(0, MyUserInfo.GetMyUserInfo(ctx).data.id);
		assertEquals("未登录", MyUserInfo.GetMyUserInfo(ctx).data.account);
		assertEquals(1, MyUserInfo.selectUser(ctx).size());
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsKeepSwitchesClearCacheCheckUpdateDownloadAndLogOut() throws Exception {
		// External storage must be mounted for the cache file and the download below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		// The first and third switches are toggled through their rows, the others through their
		// buttons. A second SettingActivity then reads the saved state, so all four must read back
		// off.
		for (int id : new int[] { R.id.ll_auto_install, R.id.ib_auto_delete, R.id.ll_sound, R.id.ib_receive_letter })
			s.findViewById(id).performClick();
		SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
		for (int id : new int[] { R.id.ib_auto_install, R.id.ib_auto_delete, R.id.ib_sound, R.id.ib_receive_letter })
			assertFalse(((ToggleButton) again.findViewById(id)).isChecked());
		assertFalse(ctx.getSharedPreferences("setting", 0).getBoolean("receiveLetter", true));

		File cached = new File(Environment.getExternalStorageDirectory(), "assistant/json/config.list");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		// Clearing the data cache must delete the cached config file made just before.
		clickAndToast(s, R.id.delete_data_cache, "已清除数据缓存");
		assertFalse(cached.exists());

		clickAndToast(s, R.id.update, "已经是最新版本");
		// A version with `versionCode` 2 is added so the check finds an update; it is removed in
		// `finally`.
		JsonObject newer = StubServer.GSON.fromJson("{version:'1.1',versionCode:2,desc:'新增攻略收藏',url:'app/assistant.apk',forced:0}", JsonObject.class);
		StubServer.list("versions").add(newer);
		try {
			s.findViewById(R.id.update).performClick();
			assertEquals("发现新版本:1.1", shadowOf(dialog()).getTitle().toString());
			assertEquals("新增攻略收藏", shadowOf(dialog()).getMessage().toString());
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).runOneTask(); // the click alone: idling on could run the finished download's check, which deletes the file
			File apk = new File(Environment.getExternalStorageDirectory(), "assistant/app/myapp.apk");
			// The download runs off the main thread, so the test polls up to 10 seconds until the
			// file reaches the served file's size.
			long served = new File("stubs/server/sources/app/assistant.apk").length();
			for (long end = System.currentTimeMillis() + 10000; apk.length() < served && System.currentTimeMillis() < end;)
				Thread.sleep(20);
			assertEquals(served, apk.length());
			// Once complete, the package check fails and the downloaded file is deleted.
			await(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(apk.exists());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // the progress refresh stopped
		} finally {
			StubServer.list("versions").remove(newer);
		}

		long id = login("player01", true).data.id;
		// With a listed account, logout opens the account chooser with request code 22.
		s.findViewById(R.id.btnLogout).performClick();
		assertEquals(22, shadowOf(s).getNextStartedActivityForResult().requestCode);
		s.findViewById(R.id.ll_sound).performClick(); // settings stay open behind the chooser
		assertTrue(ctx.getSharedPreferences("setting", 0).getBoolean("sound", false));
		// With the local row gone, logout opens LoginAccountActivity and clears the current user,
		// but remembers the account in `userInfo_last`.
		MyUserInfo.deleteUser(ctx, id);
		s.findViewById(R.id.btnLogout).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(LoginAccountActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(0, MyUserInfo.GetMyUserInfo(ctx).data.id);
		assertEquals("player01", ctx.getSharedPreferences("userInfo_last", 0).getString("account", ""));
		// Cancelling that login closes the settings screen.
		shadowOf(s).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(s.isFinishing());
	}

	@Test
	public void searchOpensWithTheTabsTypeAndBackAsksBeforeLeaving() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		await(() -> "推荐".equals(text(main, R.id.main_title)));
		main.findViewById(R.id.ib_search).performClick();
		// The search screen gets `type` 0 from the recommend tab, 1 from strategies and 2 from
		// circles.
		assertEquals(0, next(main, SearchActivity.class).getIntExtra("type", -1));
		tab(main, 2, "攻略");
		main.findViewById(R.id.ib_search).performClick();
		assertEquals(1, next(main, SearchActivity.class).getIntExtra("type", -1));
		tab(main, 3, "游戏圈");
		main.findViewById(R.id.ib_search).performClick();
		assertEquals(2, next(main, SearchActivity.class).getIntExtra("type", -1));

		// The back key is consumed and asks for confirmation; the screen finishes only after the
		// positive button.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确定要退出吗？", shadowOf(dialog()).getMessage().toString());
		assertFalse(main.isFinishing());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		screen.destroy();
		// Destroying the activity must also unregister its letter-count receiver.
		assertFalse(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent("actionletternum")));
	}

	@Test
	public void accountTabLoggedOutRefusesEntriesAndOffersLogin() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		tab(main, 4, "个人中心");
		assertEquals("未登录", text(main, R.id.txt_nickname));
		main.findViewById(R.id.my_letter).performClick();
		assertEquals("还未登录，请先登录", ShadowToast.getTextOfLatestToast());
		// A logged-out user gets a toast and no screen is started.
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.tv_login).performClick();
		next(main, LoginAccountActivity.class);
	}

	@Test
	public void forcedUpdateFoundAtStartClosesTheAppWhenRefused() {
		// `forced:1` with `versionCode` 3 makes the start-up check show a dialog that cannot be
		// dismissed without choosing.
		JsonObject forced = StubServer.GSON.fromJson("{version:'2.0',versionCode:3,desc:'必须更新',url:'app/assistant.apk',forced:1}", JsonObject.class);
		StubServer.list("versions").add(forced);
		try {
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			assertEquals("您需要更新才能使用:2.0", shadowOf(dialog()).getTitle().toString());
			// Refusing the forced update closes MainActivity.
			press(AlertDialog.BUTTON_NEGATIVE);
			assertTrue(main.isFinishing());
		} finally {
			StubServer.list("versions").remove(forced);
		}
	}
}
