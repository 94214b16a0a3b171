/*
 * Lets a signed-in user change the password. onCreate reads the stored user from the "userInfo"
 * preferences and may prefill the old password. submitData checks the three fields through
 * checkEdit, then posts the change on a background AsyncTask. A successful reply is written back
 * to the "userInfo" and "userInfo_last" preferences and to the user database, announced with an
 * "actionlogin" broadcast, and the screen closes. The back key and a sliding gesture also close
 * the screen, and onResume/onPause pair the Umeng analytics calls.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserChangePwd;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

public class ChangePswActivity extends Activity {
	private SharedPreferences sp;
	private EditText myOldPwd, myPwd, myPwdConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_psw);
		MyUserInfo userinfo = new MyUserInfo();
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userinfo.LoadFromPerference(sp);

		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		ImageView back = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(getResources(), back, R.drawable.logo);
		myOldPwd = (EditText) findViewById(R.id.et_mypsw);// 原密码
		// The old-password field is filled with clearPwd only when the stored pwdState is 0. A
		// successful change saves pwdState as 1, so later visits leave this field empty for the
		// user to type.
		if (userinfo.data.pwdState == 0) {
			myOldPwd.setText(userinfo.data.clearPwd+"");
		}
		myPwd = (EditText) findViewById(R.id.et_mypswnew);// 新密码
		myPwdConfirm = (EditText) findViewById(R.id.et_mypswnew2);// 确认新密码

		TextView resAccount = (TextView) findViewById(R.id.tv_register_account);
		SizeUtil.setSize(getResources(), resAccount, R.drawable.confirm_btn2);
		toMouseFinish();
	}

	/**
	 * Registers the slide-to-finish callback on the outer layout, so sliding that view closes the
	 * screen just as the back key does.
	 */
	public void toMouseFinish(){
	  	SildingFinishView llDetails=(SildingFinishView)findViewById(R.id.outter);
	  	llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
    			finish();

			}
		});
	  }
	public void backKey(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed using the tapped view's window token before the activity
		// finishes.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘

		finish();
	}

	/**
	 * Returns true only when the old and new passwords are non-blank after trimming and the
	 * trimmed new and confirm entries match. Otherwise it shows one toast for the first check that
	 * failed. Example: old "a", new " b " and confirm "b" pass, since both trim to "b"; an empty
	 * confirm with a non-empty new password fails as a mismatch.
	 */
	private boolean checkEdit() {
		boolean isComplete = false;
		if (myOldPwd.getText().toString().trim().equals("")) {
			Toast.makeText(ChangePswActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (myPwd.getText().toString().trim().equals("")) {
			Toast.makeText(ChangePswActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!myPwd.getText().toString().trim().equals(myPwdConfirm.getText().toString().trim())) {
			Toast.makeText(ChangePswActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else
			isComplete = true;

		return isComplete;
	}

	public void submitData(View v) {
		if (checkEdit()) {
			new AsyncTask<Void, Void, MyUserInfo>() {
				@Override
				protected MyUserInfo doInBackground(Void... params) {
					try {
						UserChangePwd userChangePwd = new UserChangePwd();
						userChangePwd.oldPwd = myOldPwd.getText().toString().trim();
						// The confirm field is sent as the new password; checkEdit has already
						// made it equal to the trimmed new-password field.
						userChangePwd.newPwd = myPwdConfirm.getText().toString().trim();

						String val = SubmitPost.GetPostString(ChangePswActivity.this, userChangePwd);
						String recv = HttpUtil.submitData(val, JSONConfig._instance.root + JSONConfig._instance.userChangePwd);
						MyUserInfo myUserInfo = new MyUserInfo();
						JSONUtil.JsonToObject(recv, myUserInfo);
						return myUserInfo;
					} catch (Exception e) {
					}
					// Any exception while building, sending or parsing the request ends here with
					// null, which onPostExecute reports as a network failure.
					return null;
				}

				@Override
				protected void onPostExecute(MyUserInfo result) {
					super.onPostExecute(result);
					if (result == null) {
						Toast.makeText(ChangePswActivity.this, "发送失败，请检查网络！", Toast.LENGTH_SHORT).show();
					} else {
						// mark 1 means success, and mark 0 means failure with a server
						// description; any other mark shows nothing and leaves the screen open.
						if (result.mark == 1) {
							Toast.makeText(ChangePswActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
							// The password from the reply and pwdState 1 go into both preference
							// files so both saved login copies match; commit writes synchronously
							// on the UI thread.
							SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = userInfo.edit();
							ed.putString("password", result.data.password);
							ed.putInt("pwdState", 1);
							ed.commit();
							
							SharedPreferences userInfoLast = getSharedPreferences("userInfo_last", Context.MODE_PRIVATE);
							SharedPreferences.Editor edLast = userInfoLast.edit();
							edLast.putString("password", result.data.password);
							edLast.putInt("pwdState", 1);
							edLast.commit();
							
							// The same result is first updated in and then inserted into the
							// database and passed to LifeUtil; only after that is the
							// "actionlogin" broadcast sent and the screen finished.
							MyUserInfo.updateUserToDB(ChangePswActivity.this, result);
							LifeUtil.setLifeAndLetter(ChangePswActivity.this, result);
							Intent mIntent = new Intent("actionlogin");
							MyUserInfo.insertUserToDB(ChangePswActivity.this, result);
							sendBroadcast(mIntent);
							finish();
						} else if(result.mark == 0)
							Toast.makeText(ChangePswActivity.this, result.description +"  密码修改失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}
	
    @Override
	protected void onResume() {
    	super.onResume();
		// Each resume is paired with the Umeng analytics pause in onPause so the page session is
		// counted.
		MobclickAgent.onResume(this);	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
