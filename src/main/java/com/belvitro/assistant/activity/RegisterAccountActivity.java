/*
 * Registers a new account from a form: account name, password, optional email, optional phone and
 * a terms checkbox. checkEdit validates the form first, and only then does submitData build a
 * UserReg on a background AsyncTask, with the password MD5-hashed. The task posts it to the
 * JSONConfig userReg endpoint and parses the reply into a MyUserInfo. On success the UI thread
 * stores that user info in two SharedPreferences files and the local database, and broadcasts
 * "actionlogin". It then calls LifeUtil.submitData, returns Contanst.REGIST_OK to the caller and
 * finishes. onResume and onPause forward to MobclickAgent.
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
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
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
import com.belvitro.assistant.model.UserReg;
import com.belvitro.assistant.util.Contanst;
import com.belvitro.assistant.util.GetAllLength;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.MD5;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.util.SubmitDataByHttpClientAndOrdinaryWay;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterAccountActivity extends Activity implements
		SubmitDataByHttpClientAndOrdinaryWay.OnSubmitProcessListener {

	private EditText myAccount;
	private EditText myPwd;
	private EditText myEmail;
	private EditText myPhone;
	private CheckBox ckb;
	/**
	 * what 1 shows a fixed success toast. Any other what casts msg.obj to String, so a sender must
	 * put a String there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(RegisterAccountActivity.this, "注册成功",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(RegisterAccountActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_account2);
		// 背景高度自适应
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		ImageView back = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(getResources(), back, R.drawable.logo);
		TextView register = (TextView) findViewById(R.id.tv_register_account);
		SizeUtil.setSize(getResources(), register, R.drawable.confirm_btn1);
		myAccount = (EditText) findViewById(R.id.et_myaccount);
		myPwd = (EditText) findViewById(R.id.et_mypwd);
		myEmail = (EditText) findViewById(R.id.et_myemail);
		myEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		myPhone = (EditText) findViewById(R.id.et_myphone);
		ckb = (CheckBox) findViewById(R.id.ckb);
		// Called after setContentView, because it looks up the sliding container in the inflated
		// layout.
		toMouseFinish();
	}

	// 鼠标滑动返回
	public void toMouseFinish() {
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails
				.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						RegisterAccountActivity.this.finish();
					}
				});
	}

	// 跳转至游戏鲸鱼服务条款
	public void toServiceTextBtn(View v) {
		Intent intent = new Intent(this, ServiceTextActivity.class);
		startActivity(intent);
	}

	// 返回按键隐藏软键盘
	public void backKey(View view) {
		// Closes the soft keyboard through the tapped view's window token before leaving, so it
		// does not linger over the previous screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		this.finish();
	}

	private boolean checkEdit() {
		boolean flag=false;
		// The account must be 6 to 32 long as measured by GetAllLength.getLength. It must also
		// match: first a letter or digit, then letters, digits, "@", ".", "-" or "_". "user_01"
		// passes, while "_user01" fails on its first character.
		if (!(myAccount.getText().toString().trim().equals("")) &&GetAllLength.getLength(myAccount.getText().toString().trim())>=6 && GetAllLength.getLength(myAccount.getText().toString().trim())<=32) {
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+[0-9a-zA-Z@.\\-_]+$");
			Matcher matcher = pattern.matcher(myAccount.getText().toString().trim());
			if(!matcher.find()){
				Toast.makeText(this, "输入的账号格式不正确,至少6位(数字或字母)", Toast.LENGTH_SHORT).show();
				return flag;
			}
		}else if(myAccount.getText().toString().trim().equals("") || GetAllLength.getLength(myAccount.getText().toString().trim())<6 || GetAllLength.getLength(myAccount.getText().toString().trim())>32){
			Toast.makeText(this, "输入的账号(6-32字符)格式不正确", Toast.LENGTH_SHORT).show();
			return flag;
		}
		// The password is only required to be non-empty, with no length or character rule.
		if (myPwd.getText().toString().trim().equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}
		else{
			// Email is optional and is checked against the pattern only when something was typed.
			if (!(myEmail.getText().toString().trim().equals(""))) {
				/*^:行首*/
				/*\s:空格*/
				/*\w:所有数字和26个字母(包含下划线)*/
				/*\w+(\.[\w-]+)*/
				/*[0-9a-zA-Z]+([-.][0-9a-zA-Z]+)*/									
				Pattern pattern = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
				Matcher matcher = pattern.matcher(myEmail.getText().toString().trim());
				if(!matcher.find()){
					Toast.makeText(this, "输入的邮箱地址格式不正确", Toast.LENGTH_SHORT).show();
					return flag;
				}
			}
			// Phone is also optional: empty passes, otherwise it must be exactly 11 characters
			// after trimming.
			if(!(myPhone.getText().toString().trim().equals("")) && myPhone.getText().toString().trim().length() != 11){
				Toast.makeText(this, "输入的手机地址格式不正确", Toast.LENGTH_SHORT).show();
			}else if(!ckb.isChecked()){
				Toast.makeText(this, "请勾选 已阅读并同意《游戏鲸鱼服务条款》", Toast.LENGTH_SHORT).show();
			}else flag=true;
		}
		return flag;
	}

	public void submitData(View view) {
		if (checkEdit()) {
			new AsyncTask<Void, Void, MyUserInfo>() {
				@Override
				protected MyUserInfo doInBackground(Void... params) {
					MyUserInfo info = null;
					try {
						UserReg userReg = new UserReg();
						userReg.type = 1;
						userReg.account = myAccount.getText().toString().trim();
						// Only the MD5 of the trimmed password is sent.
						userReg.pwd = MD5.Md5(myPwd.getText().toString().trim());
						userReg.email = myEmail.getText().toString().trim();
						// An empty phone is sent as 0. A non-numeric 11-character phone makes
						// Long.valueOf throw, which the catch turns into a null result.
						if(myPhone.getText().toString().trim().equals(""))userReg.phone = 0;
						else userReg.phone = Long.valueOf(myPhone.getText().toString().trim());
						String s = SubmitPost.GetPostString(RegisterAccountActivity.this, userReg);
						String res = HttpUtil.submitData(s, JSONConfig._instance.root + JSONConfig._instance.userReg);
						info = new MyUserInfo();
						JSONUtil.JsonToObject(res, info);
					} catch (Exception e) {
						// Any exception yields null, which onPostExecute reports as a network
						// failure.
						info = null;
					}
					return info;
				}

				protected void onPostExecute(MyUserInfo result) {
					super.onPostExecute(result);
					if (result == null) {
						Toast.makeText(RegisterAccountActivity.this, "发送失败，请检查网络！", Toast.LENGTH_SHORT).show();
					} else {
						if (result.mark == 1) {
							Toast.makeText(RegisterAccountActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							// 将用户信息保存到preference
							SharedPreferences userInfoPerference = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
				            SharedPreferences.Editor ed=userInfoPerference.edit();
				            result.SaveToPerference(ed);
				            ed.commit();
				            
				            SharedPreferences last = getSharedPreferences("userInfo_last", Activity.MODE_PRIVATE);
				            SharedPreferences.Editor edlast = last.edit();
				            result.SaveToPerference(edlast);
				            edlast.commit();
				            
				            MyUserInfo.insertUserToDB(RegisterAccountActivity.this, result);
							// Receivers registered for "actionlogin" learn that a user is now
							// logged in.
							Intent mIntent = new Intent("actionlogin");
							RegisterAccountActivity.this.sendBroadcast(mIntent);
							LifeUtil.submitData(RegisterAccountActivity.this);
							// The result is set before finish so the caller gets REGIST_OK
							// together with the intent that started this screen.
							RegisterAccountActivity.this.setResult(Contanst.REGIST_OK,getIntent());
							RegisterAccountActivity.this.finish();
						} else if (result.mark == 0) {
							Toast.makeText(
									RegisterAccountActivity.this,
									result.description + "  注册失败，请重新注册！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}.execute();
		}
	}

	@Override
	public void onSubmitDone(int responseCode, String message) {
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The MobclickAgent onResume and onPause calls in these two methods pair up to bracket
		// this screen's analytics session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
