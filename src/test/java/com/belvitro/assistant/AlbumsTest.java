package com.belvitro.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitro.assistant.activity.AlbumActivityNew;
import com.belvitro.assistant.activity.AlbumDetailActivity;
import com.belvitro.assistant.activity.DetailsActivity;
import com.belvitro.assistant.activity.PostsDetailActivity;
import com.belvitro.assistant.activity.RankFeatureActivity;
import com.belvitro.assistant.activity.RankFeatureSeriesActivity;
import com.belvitro.assistant.activity.SubjectActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.fragment.AppImgBannerItemFragment;
import com.belvitro.assistant.fragment.BbsAppListFragment;
import com.belvitro.assistant.fragment.RecommandBannerItemFragment;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.PostsInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AlbumsTest extends ServerCase {

	/** Pulls the list up as the user does and waits until that load ends. */
	private static void pullUp(Activity screen, int id) {
		PullToRefreshView refresh = screen.findViewById(id);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 500 : 300, 0));
		}
		View footer = refresh.getChildAt(refresh.getChildCount() - 1);
		await(() -> footer.getVisibility() == View.GONE);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void albumsSubjectsAndFeaturesListTheirAppsPageByPage() {
		AlbumActivityNew albums = Robolectric.buildActivity(AlbumActivityNew.class).setup().get();
		ListView list = albums.findViewById(R.id.lv_rank_list);
		await(() -> list.getAdapter().getCount() == 3);
		pullUp(albums, R.id.rank);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("新年必玩角色扮演合集", text(row(list, 0), R.id.ulbum_name));
		row(list, 3).performClick();
		AlbumDetailActivity album = open(albums, AlbumDetailActivity.class);
		ListView apps = album.findViewById(R.id.lv_rank_list);
		await(() -> apps.getAdapter().getCount() == 4);
		assertEquals("经营达人", text(row(apps, 0), R.id.ulbum_name));
		pullUp(album, R.id.rank);
		assertEquals("4.星海远征", text(row(apps, 4), R.id.tv_game_name));
		row(apps, 4).performClick();
		assertEquals(1, shadowOf(album).getNextStartedActivity().getIntExtra("id", 0));

		SubjectActivity subjects = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		ListView subjectList = subjects.findViewById(R.id.lv_boutique_list);
		await(() -> subjectList.getAdapter().getCount() == 3);
		pullUp(subjects, R.id.boutique);
		assertEquals("3款", text(row(subjectList, 1), R.id.subject_num));
		row(subjectList, 0).performClick();
		AlbumDetailActivity subject = open(subjects, AlbumDetailActivity.class);
		ListView subjectApps = subject.findViewById(R.id.lv_rank_list);
		await(() -> subjectApps.getAdapter().getCount() == 4);
		row(subjectApps, 0);
		assertEquals("新年必玩角色扮演...", ((TextView) subject.findViewById(R.id.title)).getText().toString());

		RankFeatureActivity features = Robolectric.buildActivity(RankFeatureActivity.class).setup().get();
		ListView featureList = features.findViewById(R.id.grid_game);
		await(() -> featureList.getAdapter().getCount() == 3);
		pullUp(features, R.id.outter);
		assertEquals(4, featureList.getAdapter().getCount());
		View feature = row(featureList, 0);
		ListView top = feature.findViewById(R.id.lst_app);
		assertEquals(3, top.getAdapter().getCount());
		View first = row(top, 0);
		assertEquals("1.星海远征", text(first, R.id.txt_appname));
		await(() -> "下载".equals(text(first, R.id.txtdownload)));
		assertEquals("下载", text(row(top, 0), R.id.txtdownload));
		feature.findViewById(R.id.lay_FeatureTitle).performClick();
		RankFeatureSeriesActivity series = open(features, RankFeatureSeriesActivity.class);
		assertEquals("角色扮演", text(series.findViewById(R.id.lay_title), R.id.txt_FeatureName));
		ListView seriesApps = series.findViewById(R.id.grid_game);
		await(() -> seriesApps.getAdapter().getCount() == 3);
		pullUp(series, R.id.outter);
		assertEquals("5.疾风赛车", text(row(seriesApps, 4), R.id.tv_game_name));
		seriesApps.performItemClick(row(seriesApps, 4), 4, 4);
		assertEquals(3, shadowOf(series).getNextStartedActivity().getIntExtra("id", 0));
	}

	/** Pulls the list down as the user does and waits until that load ends. */
	private static void pullDown(Activity screen, int id) {
		PullToRefreshView refresh = screen.findViewById(id);
		refresh.headerRefreshing();
		await(() -> refresh.getChildAt(0).getVisibility() == View.GONE);
	}

	@Test
	public void pullingDownReplacesTheLoadedPagesWithTheFirstAndPagingPastTheEndAddsNothing() {
		AlbumActivityNew albums = Robolectric.buildActivity(AlbumActivityNew.class).setup().get();
		ListView list = albums.findViewById(R.id.lv_rank_list);
		await(() -> list.getAdapter().getCount() == 3);
		pullUp(albums, R.id.rank);
		pullDown(albums, R.id.rank);
		assertEquals(3, list.getAdapter().getCount());
		login("player01");
		StubServer.Api pages = StubServer.API.get("appAlbumDetail");
		List<String> users = new ArrayList<String>();
		StubServer.API.put("appAlbumDetail", r -> {
			users.add(r.q("uid"));
			return pages.call(r);
		});
		AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class,
				new Intent().putExtra("typeId", 1)).setup().get();
		ListView apps = album.findViewById(R.id.lv_rank_list);
		try {
			await(() -> apps.getAdapter().getCount() == 4);
			pullUp(album, R.id.rank);
			pullUp(album, R.id.rank);
		} finally {
			StubServer.API.put("appAlbumDetail", pages);
		}
		String user = String.valueOf(MyUserInfo.GetMyUserInfo(ctx).data.id);
		assertEquals(Arrays.asList(user, user, user), users); // each page is asked for as the current user
		assertEquals(6, apps.getAdapter().getCount());
		pullDown(album, R.id.rank);
		assertEquals(4, apps.getAdapter().getCount());

		RankFeatureActivity features = Robolectric.buildActivity(RankFeatureActivity.class).setup().get();
		ListView featureList = features.findViewById(R.id.grid_game);
		await(() -> featureList.getAdapter().getCount() == 3);
		((PullToRefreshView) features.findViewById(R.id.outter)).headerRefreshing();
		featureList.layout(0, 0, 100, 100); // a layout pass before the first page is back
		await(() -> featureList.getAdapter().getCount() == 3);

		SubjectActivity subjects = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		ListView subjectList = subjects.findViewById(R.id.lv_boutique_list);
		await(() -> subjectList.getAdapter().getCount() == 3);
		pullUp(subjects, R.id.boutique);
		pullUp(subjects, R.id.boutique);
		assertEquals(4, subjectList.getAdapter().getCount());
		JsonArray stored = StubServer.list("albums"), seeded = stored.deepCopy();
		for (int id = 9; id <= 11; id++) {
			stored.add(JsonParser.parseString("{id:" + id + ",title:'新合集" + id + "',createTime:'2026-02-02',apps:[2]}"));
		}
		pullUp(subjects, R.id.boutique);
		StubServer.store.add("albums", seeded);
		assertEquals(5, subjectList.getAdapter().getCount());
		assertEquals("新合集11", text(row(subjectList, 4), R.id.subject_tittle));
	}

	private static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	@Test
	public void hostedPostListAndBannersShowTheirItemsAndOpenThem() {
		BbsAppListFragment posts = new BbsAppListFragment();
		FragmentActivity host = host(posts);
		PostsInfo circle = new PostsInfo();
		JSONUtil.JsonToObject(HttpUtil.getResponse(JSONConfig._instance.root
				+ JSONConfig._instance.getPosts.replace("$0", "1").replace("$1", "1").replace("$2", "0").replace("$3", "0"), null), circle);
		posts.AppendData(circle);
		GridView view = (GridView) posts.getView();
		assertEquals(circle.data.posts.length, view.getAdapter().getCount());
		View first = view.getAdapter().getView(0, null, view);
		assertEquals(circle.data.posts[0].title, text(first, R.id.app_name));
		first.performClick();
		Intent read = shadowOf(host).getNextStartedActivity();
		assertEquals(PostsDetailActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(circle.data.posts[0].id, read.getIntExtra("id", -1));

		RecommandBannerItemFragment albumBanner = new RecommandBannerItemFragment();
		albumBanner.setBtnBg(JSONConfig._instance.sources + "shots/1.png", 2, 1);
		host = host(albumBanner);
		albumBanner.getView().performClick();
		Intent album = shadowOf(host).getNextStartedActivity();
		assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(2, album.getIntExtra("typeId", 0));

		AppImgBannerItemFragment appBanner = new AppImgBannerItemFragment();
		appBanner.setBtnBg(JSONConfig._instance.sources + "shots/2.png", 5);
		host = host(appBanner);
		appBanner.getView().performClick();
		Intent app = shadowOf(host).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), app.getComponent().getClassName());
		assertEquals(5, app.getIntExtra("id", 0));
	}
}
