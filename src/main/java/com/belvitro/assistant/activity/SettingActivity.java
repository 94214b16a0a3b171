/*
 * Settings screen that keeps four on/off preferences in the "setting" preferences file, clears
 * cached files from fixed storage paths, checks for an app update, and signs the user out or
 * switches accounts. onCreate reads each flag into a boolean field and shows it on its toggle.
 * onClick flips the field, the toggle and the stored value together, so the three stay in step.
 * Signing out with no other stored accounts clears the saved login and opens the login screen for
 * a result, and onActivityResult then closes this screen. onResume and onPause report the screen's
 * session to the analytics agent.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.UpdateVersion;
import com.belvitro.assistant.util.AutoUpdateAppUtils;
import com.belvitro.assistant.util.Contanst;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.MyApplication;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

import java.io.File;

public class SettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Each toggle shows the boolean field of the same name; the field, not the button, holds the
	 * state that is saved.
	 */
	private ToggleButton autoInstallButton;
	private ToggleButton autoDeleteButton;
	private ToggleButton soundButton;
	private ToggleButton receiveLetterButton;
	private ImageView back;
	/**
	 * Keys in the "setting" preferences file; every flag is read with a default of true, so a key
	 * that was never written shows as on.
	 */
	public static final String autoInstall = "autoInstall";
	private SharedPreferences sp;
	private boolean isAutoInstall;
	public static final String autoDelete = "autoDelete";
	private boolean isAutoDelete;
	public static final String sound = "sound";
	private boolean isSound;
	public static final String receiveLetter = "receiveLetter";
	private boolean isReceiveLetter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// 加载背景图片
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		back = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(getResources(), back, R.drawable.logo);
		back.setOnClickListener(this);
		// Swiping the outer view away closes the screen, the same as the back icon.
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails
				.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						finish();
					}
				});
		TextView deleteDataCache = (TextView) findViewById(R.id.delete_data_cache);
		SizeUtil.setSize(getResources(), deleteDataCache, R.drawable.clear_btn2);
		deleteDataCache.setOnClickListener(this);
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		// With no saved values, for example on first launch, all four flags start as true.
		isAutoInstall = sp.getBoolean(autoInstall, true);
		isAutoDelete = sp.getBoolean(autoDelete, true);
		isSound = sp.getBoolean(sound, true);
		isReceiveLetter = sp.getBoolean(receiveLetter, true);
		findViewById(R.id.ll_auto_install).setOnClickListener(this);
		findViewById(R.id.ll_auto_delete).setOnClickListener(this);
		findViewById(R.id.ll_sound).setOnClickListener(this);
		findViewById(R.id.ll_receive_letter).setOnClickListener(this);
		autoInstallButton = (ToggleButton) findViewById(R.id.ib_auto_install);
		SizeUtil.setSize(getResources(), autoInstallButton, R.drawable.button_off);
		autoDeleteButton = (ToggleButton) findViewById(R.id.ib_auto_delete);
		SizeUtil.setSize(getResources(), autoDeleteButton, R.drawable.button_off);
		soundButton = (ToggleButton) findViewById(R.id.ib_sound);
		SizeUtil.setSize(getResources(), soundButton, R.drawable.button_off);
		receiveLetterButton = (ToggleButton) findViewById(R.id.ib_receive_letter);
		SizeUtil.setSize(getResources(), receiveLetterButton, R.drawable.button_off);
		findViewById(R.id.goweb).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
		// The toggles are set from the stored values before any click handler is attached.
		autoInstallButton.setChecked(isAutoInstall);
		autoDeleteButton.setChecked(isAutoDelete);
		soundButton.setChecked(isSound);
		receiveLetterButton.setChecked(isReceiveLetter);
		// A toggle click also changes the button's own checked state, but onClick then sets it
		// from the flipped field, so the field decides what is shown.
		autoInstallButton.setOnClickListener(this);
		autoDeleteButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		receiveLetterButton.setOnClickListener(this);
		Button btnLogout = (Button) findViewById(R.id.btnLogout);
		SizeUtil.setSize(getResources(), btnLogout, R.drawable.changename_btn2);
		btnLogout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// SETTING_TO_LOGIN is the login screen started on logout, so this screen closes whatever it
		// returns. SETTING_TO_SELECTLOGIN goes to default, so settings stays open after the account
		// chooser.
		case Contanst.SETTING_TO_LOGIN:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ll_auto_install:
		case R.id.ib_auto_install:
			// Flip, show, then commit synchronously: a stored true becomes false on screen and on
			// disk in the same click. The row and the toggle share this case, so tapping either
			// gives one flip.
			isAutoInstall = !isAutoInstall;
			autoInstallButton.setChecked(isAutoInstall);
			sp.edit().putBoolean(autoInstall, isAutoInstall).commit();
			break;
		case R.id.ll_auto_delete:
		case R.id.ib_auto_delete:// 自动删除
			isAutoDelete = !isAutoDelete;
			autoDeleteButton.setChecked(isAutoDelete);
			sp.edit().putBoolean(autoDelete, isAutoDelete).commit();
			break;
		case R.id.ll_sound:
		case R.id.ib_sound:// 声音提醒
			isSound = !isSound;
			soundButton.setChecked(isSound);
			sp.edit().putBoolean(sound, isSound).commit();
			break;
		case R.id.ll_receive_letter:
		case R.id.ib_receive_letter:// 接收私信
			isReceiveLetter = !isReceiveLetter;
			receiveLetterButton.setChecked(isReceiveLetter);
			sp.edit().putBoolean(receiveLetter, isReceiveLetter).commit();
			break;
		case R.id.goweb:
			Intent intent1 = new Intent(this, GoWebActivity.class);
			startActivity(intent1);
			break;
		case R.id.feedback:
			// A user id of 0 is the signed-out state, the same value the sign-out branch below
			// writes.
			if (MyUserInfo.GetMyUserInfo(this).data.id == 0
					|| "".equals(MyUserInfo.GetMyUserInfo(this).data.id + "")) {
				Toast.makeText(this, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, FeedBackActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.update:
			autoUpdate();
			break;
		// Nothing is deleted and no toast appears unless external storage is mounted, even though
		// the last two paths are on internal storage.
		case R.id.delete_data_cache:
			// 删除
			if (Environment.getExternalStorageState().equals( // 判断sd卡
					Environment.MEDIA_MOUNTED)) {
				/**
				 * 程序data/数据(assistant)/json目录，里面有系列列表数据
				 * 程序data/数据(assistant)/image目录，里面有列表的图片数据 程序外部数据/Android/data/com.belvitro.assistant/cache 内部的 固然是
				 * /data/data/com.belvitro.assistant/cache
				 */
				String path1 = Environment.getExternalStorageDirectory() + "/assistant/json";
				String path2 = Environment.getExternalStorageDirectory() + "/assistant/image";
				String path3 = Environment.getExternalStorageDirectory() + "/Android/data/com.belvitro.assistant/cache";
				String path4 = "/data/data/com.belvitro.assistant/cache";
				String path5 = "/data/data/com.belvitro.assistant/databases";
				// Each path is emptied of files at every depth; the directories themselves are
				// kept, and paths that do not exist are skipped.
				deletcache(path1);
				deletcache(path2);
				deletcache(path3);
				deletcache(path4);
				deletcache(path5);
				Toast.makeText(this, "已清除数据缓存", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnLogout:// 注销账号
			// The current login is read before it is overwritten, so it can be kept as the last
			// login.
			MyUserInfo userinfo = new MyUserInfo();
			userinfo.LoadFromPerference(getSharedPreferences("userInfo", MODE_PRIVATE));
			final int userNum = MyUserInfo.getUserNum(this);
			// When getUserNum returns 0 the user is signed out here; any other count opens the
			// account chooser instead.
			if (userNum == 0) {
				SharedPreferences.Editor edlast = getSharedPreferences("userInfo_last", MODE_PRIVATE).edit();
				userinfo.SaveToPerference(edlast); // 保存上一次登陆信息
				edlast.commit();
				MyUserInfo info = new MyUserInfo();
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				info.LoadFromPerference(sp);
				// Only id, account and password are replaced; the other loaded fields are written
				// back unchanged.
				info.data.id = 0;
				info.data.account = "未登录";
				info.data.password = "";

				// 清除个人中心收到私信的红点：把全局变量allLetterNum赋值为0
				((MyApplication) getApplication()).setAllLetterNum(0);
				SharedPreferences.Editor ed = sp.edit();
				info.SaveToPerference(ed);
				ed.commit();
				// The broadcast is sent after the commit, so any receiver that reads "userInfo"
				// sees the signed-out values.
				Intent mIntent = new Intent("actionlogin");
				sendBroadcast(mIntent);
				Intent intent = new Intent(this, LoginAccountActivity.class);
				// Started for a result with SETTING_TO_LOGIN, so onActivityResult closes settings
				// when the login screen returns.
				startActivityForResult(intent, Contanst.SETTING_TO_LOGIN);
			} else {
				Intent intent = new Intent(this, SelectLoginActivity.class);
				startActivityForResult(intent, Contanst.SETTING_TO_SELECTLOGIN);
			}
			break;
		}
	}

	/**
	 * A path that does not exist returns quietly; otherwise its contents are removed by
	 * deleteFile.
	 */
	public void deletcache(String path) {
		File files = new File(path);
		if (!files.exists()) {
			return;
		} else {
			deleteFile(files);
		}
	}

	/**
	 * Deletes files at every depth by recursing into subdirectories; no directory, including this
	 * one, is removed.
	 */
	private void deleteFile(File file) {
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; ++i) {
			if (files[i].isFile()) {
				files[i].delete();
			} else {
				deleteFile(files[i]);
			}
		}
	}

	/**
	 * 自动更新
	 */
	private void autoUpdate() {
		// The request runs on a background thread, and parsing and the update prompt run on the UI
		// thread in onPostExecute.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = JSONConfig._instance.root + JSONConfig._instance.version;
				return HttpUtil.getResponse(url, null);
			}

			@Override
			protected void onPostExecute(String result) {
				// A null or empty response ends the check with no message to the user.
				if (result == null || "".equals(result)) {
					return;
				}
				UpdateVersion ver = new UpdateVersion();
				JSONUtil.JsonToObject(result, ver);
				// 文件路径
				final String apkPath = Environment.getExternalStorageDirectory() + "/assistant/app/myapp.apk";
				// forced == 1 becomes true and any other value false; the package is saved to a
				// fixed path under external storage.
				AutoUpdateAppUtils.autoUpdateApp(SettingActivity.this, ver.data.versionCode, ver.data.version,
						ver.data.url, 0, ver.data.desc, apkPath, R.drawable.app_icon_def, ver.data.forced == 1, false);
			}
		}.execute();
	}

	// 删除文件夹里面的所有内容
	// param path 文件夹完整绝对路径
	public static boolean delAllFile(String path) {
		// Stays false for a missing path, a plain file, or a folder that holds only files; it
		// becomes true once a subdirectory has been handled. For example, a folder holding only
		// a.txt has a.txt deleted and returns false.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the given path already ends with one; the recursive
			// calls below always join with "/".
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Empties the folder through delAllFile, then deletes the folder itself, which only succeeds
	 * once it is empty; exceptions are printed and swallowed.
	 */
	public static void delFolder(String folderPath) {
		try {
			String filePath = folderPath;
			delAllFile(filePath); // 删除完里面所有内容
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are reported in pairs for each visit to the screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
