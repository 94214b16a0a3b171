/*
 * Launch screen that prepares global state and routes the user onward. onCreate stores the screen
 * width and a 1080-based scale in Constant, then starts an update check. It begins loading the
 * server config through JSONUtil with this activity's handler, initialises the image loader,
 * restores the last saved user when the current id is 0, and starts the letter service. Message 1
 * registers a guest account on first run and then navigates. Message 2 shows a network error,
 * schedules config retries every five seconds and navigates anyway. Message 3 shows the error
 * toast. start() routes the very first launch to GuideActivity and later launches to the requested
 * screen.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserReg;
import com.belvitro.assistant.service.UpdateLetterService;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.MyApplication;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class InitActivity extends Activity {

	/**
	 * The "isFirst" flag is cleared before navigating, so the guide appears only once; it is
	 * separate from the "FirstRun" registration flag.
	 */
	private void start(Class activity) {
		// 判断应用程序是否第一次启动
		SharedPreferences sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean("isFirst", true);
		if (isFirst) {// 第一次启动
			sp.edit().putBoolean("isFirst", false).commit();
			startActivity(new Intent(this, GuideActivity.class));
			finish();
		} else {// 不是第一次启动
			startActivity(new Intent(this, activity));
			finish();
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取屏幕宽度
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		Constant.screenWidth = width;
		// Example: a width of 720 gives 720 / 1080 ≈ 0.667.
		Constant.widthScale = 1.0 * Constant.screenWidth / 1080;
		setContentView(R.layout.init);
		UmengUpdateAgent.update(this);
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		HttpClient httpClient = new DefaultHttpClient();
		// The handler is passed in so the config loader can report back through the messages
		// handled below.
		JSONUtil.setJSONConfig(httpClient,sp,handler);
		
		initImageLoader();
		// An id of 0 is treated as a guest. The profile saved in "userInfo_last" is then copied
		// into "userInfo".
		if (MyUserInfo.GetMyUserInfo(this).data.id == 0 || "".equals(MyUserInfo.GetMyUserInfo(this).data.id + "")) {
			//如果为游客,则用上次保存的用户信息更新id
			MyUserInfo userinfo = new MyUserInfo();
			SharedPreferences spUserinfo = getSharedPreferences("userInfo_last",Context.MODE_PRIVATE);
			userinfo.LoadFromPerference(spUserinfo);
			SharedPreferences.Editor ed = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
			userinfo.SaveToPerference(ed);
			ed.commit();
		}
		UpdateLetterService.startLetterService(getApplicationContext());
	}

	/**
	 * 初始化图片加载器
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove
																					// for
																					// release
																					// app
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				SharedPreferences sp = getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				// "FirstRun" is cleared only after a registration returns mark 1, so registration
				// is attempted on every launch until one succeeds.
				boolean bFirst = sp.getBoolean("FirstRun", true);
				if (bFirst) {
					new AsyncTask<Integer, Integer, MyUserInfo>() {
						protected MyUserInfo doInBackground(Integer... params) {
							try {
								UserReg reginfo = new UserReg();
								reginfo.type = 0;
								// The key is any random int in decimal form, possibly negative.
								reginfo.key = new SecureRandom().nextInt() + "";

								String json = SubmitPost.GetPostString(
										InitActivity.this, reginfo);
								String res = HttpUtil.submitData(
										json,
										JSONConfig._instance.root
												+ JSONConfig._instance.userReg);
								// An empty response or any exception yields null, and the user
								// goes to MainActivity without registering.
								if ("".equals(res))
									return null;
								MyUserInfo info = new MyUserInfo();
								JSONUtil.JsonToObject(res, info);
								return info;
							} catch (Exception e) {
								return null;
							}
						}

						protected void onPostExecute(MyUserInfo result) {
							if (result != null) {
								if (result.mark == 1) {
									// A successful result is saved to both "userInfo" and
									// "userInfo_last" so onCreate can later restore it. It is also
									// written to the database, and a positive letter count is
									// pushed to the application.
									SharedPreferences.Editor ed = getSharedPreferences(
											"userInfo", Context.MODE_PRIVATE)
											.edit();
									ed.putBoolean("FirstRun", false);
									result.SaveToPerference(ed);
									ed.commit();
									
									SharedPreferences.Editor edlast = getSharedPreferences(
											"userInfo_last", Context.MODE_PRIVATE)
											.edit();
									result.SaveToPerference(edlast);
									edlast.commit();
									
									MyUserInfo.insertUserToDB(
											InitActivity.this, result);
									if(result.letter>0){
										MyApplication myApplication = (MyApplication)getApplication();
										myApplication.setAllLetterNum(InitActivity.this,result.letter);
									}
									start(MainActivity.class);
									finish();
								} else {
									// On any other mark the id is reset to 0 (guest), and
									// "FirstRun" stays true for the next launch.
									SharedPreferences.Editor ed = getSharedPreferences("userInfo",Context.MODE_PRIVATE).edit();
									ed.putLong("id", 0);
									ed.commit();
									start(MainActivity.class);
									finish();
								}
							} else {
								start(MainActivity.class);
								finish();
							}
						};
					}.execute(0);
				} else {
					start(MainActivity.class);
					finish();
				}
				break;
			case 2:
				Toast.makeText(InitActivity.this, "连接服务器失败，请检查网络", Toast.LENGTH_LONG)
						.show();
				// The first retry runs after 5000 ms, then every 5000 ms. A false result posts
				// message 3, which shows the toast again. The timer is cancelled only when loading
				// succeeds and the root URL is non-empty.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						HttpClient httpClient = new DefaultHttpClient();
						boolean ret = JSONUtil.setJSONConfig(httpClient);
						if (!ret) {
							handler.obtainMessage(3).sendToTarget();
						} else if (!"".equals(JSONConfig._instance.root)) {
							timer.cancel();
						}
					}
				}, 5000, 5000);
				
				// Navigation does not wait for the retries; the timer keeps running on its own
				// thread.
				start(MainActivity.class);
				finish();
				break;
			case 3:
				Toast.makeText(InitActivity.this, "连接服务器失败，请检查网络", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}
	};
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause.
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
