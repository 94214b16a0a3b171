/*
 * Lets a user recover a password by entering an account and an optional email. checkEdit validates
 * both fields, showing a toast and stopping at the first problem. submitData then posts the form
 * on a background task, parses the reply into a MyUserInfo and reports the outcome. On mark 1 it
 * stores the reply through LifeUtil and closes. A separate handler shows a processing toast and
 * closes on message 1, or toasts the message's string otherwise.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belvitro.assistant.model.FindAccount;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.util.SubmitDataByHttpClientAndOrdinaryWay;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackPasswordActivity extends Activity implements
		SubmitDataByHttpClientAndOrdinaryWay.OnSubmitProcessListener {
	private EditText myAccount;
	private EditText myEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_back_pwd);
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(this.getResources(), laytitle,
				R.drawable.top);
		ImageView back = (ImageView) findViewById(R.id.back);

		SizeUtil.setSize(this.getResources(), back,
				R.drawable.logo);		
		TextView register = (TextView) findViewById(R.id.tv_register_account);
		SizeUtil.setSize(this.getResources(), register,
				R.drawable.complete_btn2);
		myAccount = (EditText) findViewById(R.id.et_myaccount);
		myEmail = (EditText) findViewById(R.id.et_myemail);
		toMouseFinish();
	}

	public void toMouseFinish() {
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails
				.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {

					public void onSildingFinish() {
						BackPasswordActivity.this.finish();
					}
				});
	}

	public void backKey(View view) {
		// Hides the soft keyboard using the given view's window token before closing; the handler
		// passes the account field here.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
		this.finish();
	}

	private boolean checkEdit() {// 检验editText是否符合条件
		// 账号验证
		if (myAccount.getText().toString().trim().equals("")||myAccount.getText().toString().trim().length()<6) {// 账号至少6位
			Toast.makeText(BackPasswordActivity.this, "输入的账号(至少6位)格式不正确",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!myAccount.getText().toString().trim().equals("")&&myAccount.getText().toString().trim().length()>=6) {
			// The first character must be a letter or digit, followed by letters, digits or the
			// characters @ . - _; "user_01" passes while "_user01" fails.
			String accountRegex = "^[a-zA-Z0-9]+[0-9a-zA-Z@.\\-_]+$";
			Pattern accountPattern = Pattern.compile(accountRegex);
			Matcher accountMatcher = accountPattern.matcher(myAccount.getText()
					.toString().trim());
			if (!accountMatcher.find()) {
				Toast.makeText(BackPasswordActivity.this, "输入的账号格式不正确",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// 邮箱验证
		String emailRegex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
		Pattern emailPattern = Pattern.compile(emailRegex);
		Matcher emailMatcher = emailPattern.matcher(myEmail.getText().toString()
				.trim());
		if (!myEmail.getText().toString().trim().equals("")) {
			if (!emailMatcher.find()) {
				Toast.makeText(BackPasswordActivity.this, "输入的邮箱地址格式不正确",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}		
		return true;
	}

	public void submitData(View view) {
		if (checkEdit()) {
			new AsyncTask<Void, Void, MyUserInfo>() {

				@Override
				protected MyUserInfo doInBackground(Void... params) {
					// Any exception here returns null, which onPostExecute reports as a network
					// failure.
					try {
						FindAccount fa = new FindAccount();
						fa.account = myAccount.getText().toString().trim();
						fa.email = myEmail.getText().toString().trim();						
						// SubmitPost turns the account and email into the request body posted to
						// the forgot-password endpoint.
						String data = SubmitPost.GetPostString(
								BackPasswordActivity.this, fa);
						String result = HttpUtil.submitData(
								data,
								JSONConfig._instance.root
										+ JSONConfig._instance.userForgotPwd);
						MyUserInfo userInfo = new MyUserInfo();
						// The parse result is ignored; the object is returned as filled, and a
						// mark other than 1 or 0 shows no message.
						JSONUtil.JsonToObject(result, userInfo);
						return userInfo;
					} catch (Exception e) {
						return null;
					}					
				}

				@Override
				protected void onPostExecute(MyUserInfo result) {
					super.onPostExecute(result);
					if (result == null) {
						Toast.makeText(BackPasswordActivity.this,
								"发送失败，请检查网络！", Toast.LENGTH_SHORT).show();

					} else if (result.mark == 1) {
						Toast.makeText(BackPasswordActivity.this,
								"密码已发至邮箱请注意查收！",
								Toast.LENGTH_SHORT).show();
						// On success the returned user data is stored through LifeUtil before the
						// screen closes.
						LifeUtil.setLifeAndLetter(BackPasswordActivity.this, result);
						BackPasswordActivity.this.finish();
					} else if (result.mark == 0) {
						Toast.makeText(
								BackPasswordActivity.this,
								result.description + "  提交失败，请重新提交！",
								Toast.LENGTH_SHORT).show();
					}
				}

			}.execute();
		}
	}

	/**
	 * Submit-progress callback from the listener interface; it does nothing here.
	 */
	@Override
	public void onSubmitDone(int responseCode, String message) {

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

	// 消息控制
	public Handler handler = new Handler() {

		// what 1 confirms processing and closes via backKey. Any other code shows msg.obj, which
		// must be a String.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(BackPasswordActivity.this, "正在后台处理发送至你邮箱",
						Toast.LENGTH_SHORT).show();
				backKey(myAccount);
				break;

			default:
				Toast.makeText(BackPasswordActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};
}
