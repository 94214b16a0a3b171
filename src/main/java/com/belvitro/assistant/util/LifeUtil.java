/*
 * Keeps the user info stored in the "userInfo" preferences in step with the server. submitData
 * logs in again in the background with the stored account and password. When the reply's mark is
 * 1, it saves the returned user data and updates the letter count on the application object. For a
 * positive life value it also saves again and broadcasts Contanst.ACTION_LIFE.
 */
package com.belvitro.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserLogin;

public class LifeUtil {
	public static void setLife(Context context, MyUserInfo result) {
		if (result.data != null) {
			SharedPreferences sp = context.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			result.SaveToPerference(ed);
			// commit writes synchronously, so the broadcast below is sent only after the new
			// values are stored.
			ed.commit();
			// 发送一个广播
			Intent mIntent = new Intent(Contanst.ACTION_LIFE);
			context.sendBroadcast(mIntent);
		}
	}

	public static void setLifeAndLetter(Context context, MyUserInfo result) {
		try {
			// 全部站内信
			((MyApplication) context.getApplicationContext())
					.setAllLetterNum(context, result.letter);
			// A life of 0 or less skips the save and the broadcast; a failure in either call is
			// printed and ignored.
			if (result.life > 0) {
				setLife(context, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void submitData(final Context context) {
		final MyUserInfo userinfo = new MyUserInfo();
		SharedPreferences sp = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		userinfo.LoadFromPerference(sp);
		// An id of 0 means no user is stored, so nothing is sent.
		if (userinfo.data.id == 0 || "".equals(userinfo.data.id + "")) {
			return;
		}

		new AsyncTask<Void, Void, MyUserInfo>() {

			@Override
			protected MyUserInfo doInBackground(Void... params) {
				MyUserInfo info = null;
				try {
					UserLogin userLogin = new UserLogin();
					userLogin.account = userinfo.data.account;
					userLogin.pwd = userinfo.data.password;
					String json = SubmitPost.GetPostString(context, userLogin);
					String res = HttpUtil.submitData(
							json,
							JSONConfig._instance.root
									+ JSONConfig._instance.userLogin);
					info = new MyUserInfo();
					JSONUtil.JsonToObject(res, info);
				} catch (Exception e) {
					// Any network or parse failure gives null, which onPostExecute ignores.
					info = null;
				}
				return info;
			}

			protected void onPostExecute(MyUserInfo result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.mark == 1) {
						// 更新用户信息
						if (result.data != null) {
							SharedPreferences sp = context
									.getSharedPreferences("userInfo",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = sp.edit();
							result.SaveToPerference(ed);
							ed.commit();
						}
						// 收信息
						setLifeAndLetter(context, result);
					}
				}
			};
		}.execute();

	}

}
