package com.belvitro.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitro.assistant.activity.AppLargeImgNewActivity;
import com.belvitro.assistant.activity.BoutiqueActivity;
import com.belvitro.assistant.activity.GalleryUrlActivity;
import com.belvitro.assistant.activity.NewGameActivity;
import com.belvitro.assistant.activity.RandomActivity;
import com.belvitro.assistant.activity.ToEvaluatingActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.download.sqllite.DownloadService;
import com.belvitro.assistant.download.sqllite.DownloadService.APPSTATE;
import com.belvitro.assistant.fragment.BbsHeatMapFragment;
import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.view.AdvancedAutoCompleteTextView;
import com.belvitro.assistant.view.ProgressBtn;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.ScrollScoreBar;
import com.belvitro.assistant.view.SkinProgressbar;
import com.belvitro.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class CatalogueTest extends ServerCase {

	private static AppDetail app(int id) {
		AppDetail app = new AppDetail();
		JSONUtil.JsonToObject("{\"data\":" + StubServer.find(StubServer.list("apps"), "id", id) + "}", app);
		return app;
	}

	private static byte[] source(String path) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/server/sources", path));
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.app_name)).getText().toString();
	}

	@Test
	public void largeImagesOpenAtTheIndexPageAndSaveTheShownOne() throws Exception {
		Bundle imgs = new Bundle();
		imgs.putSerializable("imgs", app(1).data.img);
		Intent intent = new Intent(ctx, AppLargeImgNewActivity.class).putExtras(imgs).putExtra("from", "app").putExtra("current", 1);
		Activity large = Robolectric.buildActivity(AppLargeImgNewActivity.class, intent).setup().get();
		GalleryViewPager pager = large.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		large.findViewById(R.id.btnsave).performClick();
		await(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
		String shown = app(1).data.img.img3;
		assertArrayEquals(source(shown), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"assistant/image/" + new File(shown).getName()).toPath()));
		pager.mCurrentView.performClick();
		assertTrue(large.isFinishing());

		imgs.putSerializable("imgs", app(2).data.img);
		intent = new Intent(ctx, GalleryUrlActivity.class).putExtras(imgs).putExtra("current", 1);
		pager = Robolectric.buildActivity(GalleryUrlActivity.class, intent).setup().get().findViewById(R.id.viewer);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	private ToEvaluatingActivity rate(int appId, String comment) {
		Intent intent = new Intent(ctx, ToEvaluatingActivity.class).putExtra("appDetailId", appId);
		ToEvaluatingActivity rating = Robolectric.buildActivity(ToEvaluatingActivity.class, intent).setup().get();
		((ScrollScoreBar) rating.findViewById(R.id.ssb_1)).SetValue(80.6);
		((ScrollScoreBar) rating.findViewById(R.id.ssb_4)).SetValue(30);
		((TextView) rating.findViewById(R.id.edComment)).setText(comment);
		rating.findViewById(R.id.lay_submit).performClick();
		return rating;
	}

	@Test
	public void ratingAnAppStoresTheReviewWithItsScoresAndReturnsOk() {
		login("player01");
		ToEvaluatingActivity rating = rate(3, "画面很棒");
		await(rating::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
		JsonArray reviews = StubServer.list("appReviews");
		JsonObject review = reviews.get(reviews.size() - 1).getAsJsonObject();
		assertEquals(3, review.get("appId").getAsInt());
		assertEquals(1, review.get("userId").getAsInt());
		assertEquals("画面很棒", review.get("content").getAsString());
		assertEquals(80, review.get("screen").getAsInt());
		assertEquals(50, review.get("play").getAsInt());
		assertEquals(50, review.get("operation").getAsInt());
		assertEquals(30, review.get("sound").getAsInt());
	}

	@Test
	public void ratingRefusedOrNotSentKeepsTheScreenOpen() {
		int stored = StubServer.list("appReviews").size();
		ToEvaluatingActivity rating = rate(3, "未登录");
		await(() -> rating.findViewById(R.id.lay_submit).isEnabled() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(rating.isFinishing());
		assertEquals(stored, StubServer.list("appReviews").size());

		login("player02");
		StubServer.stop();
		ToEvaluatingActivity failed = rate(3, "没有网络");
		await(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(failed.isFinishing());
	}

	private ProgressBtn button(AppDetail app) {
		ProgressBtn btn = new ProgressBtn(ctx, Robolectric.buildAttributeSet().build());
		btn.SetAppDetail(app);
		btn.UpdateDownBtn();
		return btn;
	}

	private static String text(ProgressBtn btn) {
		return ((TextView) btn.findViewById(R.id.txtdownload)).getText().toString();
	}

	@Test
	public void progressButtonDownloadsPausesAndGoesOnToTheWholeFile() throws Exception {
		AppDetail app = app(4);
		ProgressBtn btn = button(app);
		assertEquals("下载", text(btn));
		btn.performClick();
		btn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂停", text(btn));
		assertEquals(APPSTATE.AS_PAUSE.ordinal(), DownloadService._instance.getAppState(4));
		assertTrue(listed(DownloadService._instance.getDownloadingAppInfos(), 4));
		btn.performClick();
		await(() -> "安装".equals(text(btn)));
		assertEquals(APPSTATE.AS_DOWNLOADED.ordinal(), DownloadService._instance.getAppState(4));
		assertFalse(listed(DownloadService._instance.getDownloadingAppInfos(), 4));
		assertTrue(listed(DownloadService._instance.getHasDownloadAppInfos(), 4));
		SkinProgressbar bar = btn.findViewById(R.id.bt_download_app1);
		assertEquals(13000, bar.getMax());
		assertEquals(13000, bar.getProgress());
		assertArrayEquals(source(app.data.packet), Files.readAllBytes(Paths.get(DownloadService._instance.getAppPath(4))));
	}

	private static boolean listed(List<AppDetail> apps, int id) {
		return apps.stream().anyMatch(app -> app.getId() == id);
	}

	@Test
	public void progressButtonMadeInCodeOrAttachedAgainShowsAndFollowsItsApp() {
		ProgressBtn btn = new ProgressBtn(ctx);
		btn.SetAppDetail(app(6));
		btn.UpdateDownBtn();
		assertEquals("下载", text(btn));
		ViewGroup screen = Robolectric.setupActivity(Activity.class).findViewById(android.R.id.content);
		screen.addView(btn);
		screen.removeView(btn);
		screen.addView(btn);
		assertEquals("下载", text(btn));
		DownloadService._instance.saveApp(app(6), null, new File(ctx.getFilesDir(), "game6.apk").getPath(), 100, 100);
		DownloadService._instance.updateAppState(APPSTATE.AS_DOWNLOADED, 6);
		ctx.sendBroadcast(new Intent("com.xmty.downloadapp.update").putExtra("id", 6));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("安装", text(btn));
		DownloadService._instance.delApp(6);

		AdvancedAutoCompleteTextView search = new AdvancedAutoCompleteTextView(ctx);
		search.setThreshold(1);
		assertEquals(1, search.getAutoCompleteTextView().getThreshold());
	}

	@Test
	public void pausedDownloadGoesOnFromTheSavedLength() throws Exception {
		AppDetail app = app(5);
		byte[] whole = source(app.data.packet), part = new byte[whole.length];
		Arrays.fill(part, 0, 1000, (byte) 'x'); // the first thread's 1000 bytes before the pause, marked
		File file = new File(ctx.getFilesDir(), "game5.apk");
		Files.write(file.toPath(), part);
		DownloadService db = DownloadService._instance;
		db.saveApp(app, null, file.getPath(), whole.length, 1000);
		db.updateAppState(APPSTATE.AS_PAUSE, 5);
		db.save(JSONConfig._instance.sources + app.data.packet, Collections.singletonMap(1, 1000), 5);
		ProgressBtn btn = button(app);
		assertEquals("暂停", text(btn));
		btn.performClick();
		await(() -> "安装".equals(text(btn)));
		byte[] got = Files.readAllBytes(file.toPath());
		assertArrayEquals(Arrays.copyOf(part, 1000), Arrays.copyOf(got, 1000));
		assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), Arrays.copyOfRange(got, 1000, got.length));
	}

	@Test
	public void newGamesBoutiqueAndRandomPickListSeededApps() {
		ListView newGames = Robolectric.buildActivity(NewGameActivity.class).setup().get().findViewById(R.id.lv_boutique_list);
		await(() -> newGames.getAdapter().getCount() == 3);
		assertEquals("剑影江湖", title(newGames, 0));

		ListView boutique = Robolectric.buildActivity(BoutiqueActivity.class).setup().get().findViewById(R.id.lv_boutique_list);
		await(() -> boutique.getAdapter().getCount() == 5);
		assertEquals("星海远征", title(boutique, 0));

		RandomActivity random = Robolectric.buildActivity(RandomActivity.class).setup().get();
		ListView picks = random.findViewById(R.id.lv_random_list);
		await(() -> picks.getAdapter().getCount() == 4);
		String first = title(picks, 0);
		random.findViewById(R.id.refresh).performClick();
		await(() -> !title(picks, 0).equals(first));
		assertEquals(4, picks.getAdapter().getCount());
		int[] shown = { 0 };
		picks.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				shown[0]++;
			}
		});
		random.findViewById(R.id.refresh).performClick();
		random.findViewById(R.id.refresh).performClick(); // twice quickly: each pick replaces the rows whole
		await(() -> shown[0] == 2);
		assertEquals(4, picks.getAdapter().getCount());
	}

	/** Pulls the list up as the user does and waits until that load ends. */
	private static void pullUp(Activity screen) {
		PullToRefreshView refresh = screen.findViewById(R.id.boutique);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 500 : 300, 0));
		}
		View footer = refresh.getChildAt(refresh.getChildCount() - 1);
		assertEquals(View.VISIBLE, footer.getVisibility());
		await(() -> footer.getVisibility() == View.GONE);
	}

	@Test
	public void pullUpAppendsTheNextPageOrDayUntilNoneIsLeft() {
		BoutiqueActivity boutique = Robolectric.buildActivity(BoutiqueActivity.class).setup().get();
		ListView list = boutique.findViewById(R.id.lv_boutique_list);
		await(() -> list.getAdapter().getCount() == 5);
		pullUp(boutique);
		assertEquals(8, list.getAdapter().getCount());
		pullUp(boutique);
		assertEquals(8, list.getAdapter().getCount());

		NewGameActivity newGames = Robolectric.buildActivity(NewGameActivity.class).setup().get();
		ListView games = newGames.findViewById(R.id.lv_boutique_list);
		await(() -> games.getAdapter().getCount() == 3);
		pullUp(newGames);
		assertEquals("像素农场", title(games, 3));
		pullUp(newGames);
		assertEquals(4, games.getAdapter().getCount());
	}

	private static int images(View view) {
		int count = view instanceof ImageView ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += images(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}

	@Test
	public void hotImageWaterfallLoadsPagesOfImages() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BbsHeatMapFragment hot = new BbsHeatMapFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hot).commitNow();
		View waterfall = hot.getView().findViewById(R.id.my_scroll_view);
		await(() -> images(waterfall) == 4);
		hot.onFooterRefresh(null);
		await(() -> images(waterfall) == 7);
		hot.onHeaderRefresh(null);
		await(() -> images(waterfall) == 4);
		hot.onFooterRefresh(null);
		await(() -> images(waterfall) == 7);
	}
}
