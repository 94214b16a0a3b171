/*
 * Shows one app's details for the "id" extra. onCreate sets up the header and tab buttons, then an
 * AsyncTask loads the app's detail JSON and its guess-you-like JSON off the main thread. On
 * success, onPostExecute fills the header and hands appDetail to the download button. It then
 * creates both fragment pages and feeds DetailsFragment. The tab buttons do nothing until those
 * fragments exist, and onActivityResult refreshes the comments after request 1.
 */
package com.belvitro.assistant.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.fragment.CommentFragment;
import com.belvitro.assistant.fragment.DetailsFragment;
import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.model.GuessYourLike;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.ProgressBtn;
import com.belvitro.assistant.view.RatingStar;

/**
 * 游戏详情: the app bar (icon, title, stars, download button) over two pages, the details with
 * screenshots and guess-you-like (DetailsFragment) and the players' comments (CommentFragment).
 * Both pages are added once appDetail and guessYouLike have loaded, because CommentFragment reads
 * appDetail as soon as its view is made.
 */
public class DetailsActivity extends FragmentActivity {
	/** 应用的详细信息 */
	public AppDetail appDetail;
	DetailsFragment detailsFragment;
	CommentFragment commentFragment;
	/**
	 * The app id from the "id" extra, 0 when absent. It fills the $0 placeholder of both request
	 * URLs.
	 */
	int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		id = getIntent().getIntExtra("id", 0);
		SizeUtil.setSize(getResources(), findViewById(R.id.lay_title), R.drawable.top);
		SizeUtil.setSize(getResources(), findViewById(R.id.back), R.drawable.logo);
		SizeUtil.setSize(getResources(), findViewById(R.id.bt_download_app), R.drawable.downbtn_open);
		// The caller's title shows until the details have loaded.
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("name"));
		View.OnClickListener tab = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fragments are created together in onPostExecute, so a null detailsFragment
				// means nothing has loaded yet and the tap is ignored.
				if (detailsFragment == null)
					return;
				boolean details = v.getId() == R.id.bt_details;
				getSupportFragmentManager().beginTransaction().show(details ? detailsFragment : commentFragment)
						.hide(details ? commentFragment : detailsFragment).commit();
			}
		};
		findViewById(R.id.bt_details).setOnClickListener(tab);
		findViewById(R.id.bt_comments).setOnClickListener(tab);

		new AsyncTask<Void, Void, GuessYourLike>() {
			// Written on the background thread and read in onPostExecute. It stays null when the
			// detail request returns an empty string, and onPostExecute then returns early.
			AppDetail detail;

			@Override
			protected GuessYourLike doInBackground(Void... params) {
				String json = HttpUtil.getResponse(JSONConfig._instance.root + JSONConfig._instance.appDetail.replace("$0", id + ""), null);
				if ("".equals(json))
					return null;
				detail = new AppDetail();
				JSONUtil.JsonToObject(json, detail);
				GuessYourLike guess = new GuessYourLike();
				// The guess request fills $0 with the app id and $1 with the current user's id.
				JSONUtil.JsonToObject(HttpUtil.getResponse(JSONConfig._instance.root + JSONConfig._instance.guessYouLike
						.replace("$0", id + "").replace("$1", MyUserInfo.GetMyUserInfo(DetailsActivity.this).data.id + ""), null), guess);
				return guess;
			}

			@Override
			protected void onPostExecute(GuessYourLike guess) {
				// An unknown app leaves data empty (id 0): the screen keeps the caller's title only.
				if (detail == null || detail.data.id == 0 || isFinishing())
					return;
				appDetail = detail;
				((TextView) findViewById(R.id.title)).setText(appDetail.data.title);
				((TextView) findViewById(R.id.app_name)).setText(appDetail.data.title);
				// The icon address is sources plus the ico path. The rating below halves score, so
				// a score of 7 shows 3.5 stars.
				ImageUtil.syncLoaderImage(JSONConfig._instance.sources + appDetail.data.ico, (ImageView) findViewById(R.id.app_icon), 2);
				((RatingStar) findViewById(R.id.rb_star)).setRating(appDetail.data.score / 2.0F);
				ProgressBtn btnDown = (ProgressBtn) findViewById(R.id.bt_download_app);
				btnDown.SetAppDetail(appDetail);
				btnDown.UpdateDownBtn();
				detailsFragment = new DetailsFragment(id);
				commentFragment = new CommentFragment(JSONConfig._instance.sources + appDetail.data.html);
				// commitNow runs the transaction at once, so both fragments are added before
				// appendData is called below. The comments page starts hidden, which matches the
				// details tab being shown.
				getSupportFragmentManager().beginTransaction().add(R.id.content, detailsFragment)
						.add(R.id.content, commentFragment).hide(commentFragment).commitNow();
				detailsFragment.appDetail = appDetail;
				detailsFragment.guestYourLike = guess;
				detailsFragment.appendData();
			}
		}.execute();
	}

	/** Request 1 comes back from the rating, reply and report screens the comments page starts. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// commentFragment is null until the details load, so a result that arrives before then is
		// dropped.
		if (requestCode == 1 && commentFragment != null)
			commentFragment.onHeaderRefresh(null);
	}

	public void backKey(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
