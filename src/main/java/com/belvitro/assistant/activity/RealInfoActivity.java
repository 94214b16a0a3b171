/*
 * Collects real-name details in a form (name, ID number, phone, email, QQ), checks them in
 * checkEdit, and only then posts them from submitData on a background AsyncTask. The task fills a
 * RealInfo with the ID, phone and email and turns it into a request body with
 * SubmitPost.GetPostString. It sends that body with HttpUtil.submitData and parses the reply into
 * a MyUserInfo. onPostExecute then runs on the UI thread, shows the outcome, and on success opens
 * ExternalPartner. A slide gesture on the outer layout and the back button both close the screen.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitro.assistant.R;
import com.belvitro.assistant.alipay.ExternalPartner;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.RealInfo;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealInfoActivity extends Activity {
	private EditText myName;
	private EditText myId;
	private EditText myPhone;
	private EditText myEmail;
	private EditText myQq;

	TextView type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_info);
		// 背景高度自适应
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		// Each of these three calls gives SizeUtil a view and a drawable, so the view is sized
		// from that image rather than a fixed layout size.
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		ImageView back = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(getResources(), back, R.drawable.logo);
		TextView register = (TextView) findViewById(R.id.tv_register_account);
		SizeUtil.setSize(getResources(), register, R.drawable.confirm_btn1);

		myName = (EditText) findViewById(R.id.et_name);
		myId = (EditText) findViewById(R.id.et_id);
		myPhone = (EditText) findViewById(R.id.et_phone);
		myEmail = (EditText) findViewById(R.id.et_email);
		myQq = (EditText) findViewById(R.id.et_qq);
		myEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Must run after setContentView, because it looks up the sliding container in the inflated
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
						// The slide gesture closes the screen without submitting, so anything
						// typed is discarded.
						RealInfoActivity.this.finish();
					}
				});
	}

	// 返回按键隐藏软键盘
	public void backKey(View view) {
		// Uses the tapped view's window token to close the soft keyboard before finishing, so it
		// does not stay on screen over the previous activity.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		this.finish();
	}

	/**
	 * Checks the fields in a fixed order and shows a toast for only the first failure, returning
	 * false. Lengths count characters after trimming, and digits are not checked. For example,
	 * name "Li" with a 17-character ID stops at the ID toast. It returns true only when every
	 * check passes.
	 */
	private boolean checkEdit() {
		boolean flag=false;
		if (myName.getText().toString().trim().equals("")) {
			Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
		}else if(myId.getText().toString().trim().length() != 18){
			Toast.makeText(this, "证件号码未输入或输入格式不正确", Toast.LENGTH_SHORT).show();
		}else if(myPhone.getText().toString().trim().length() != 11){
			Toast.makeText(this, "联系电话未输入或输入格式不正确", Toast.LENGTH_SHORT).show();
		}else if(myEmail.getText().toString().trim().equals("")){
			Toast.makeText(this, "邮件地址不能为空", Toast.LENGTH_SHORT).show();
		}
		else{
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
				}else if(!(myPhone.getText().toString().trim().equals("")) && myPhone.getText().toString().trim().length() != 11){
					Toast.makeText(this, "输入的手机地址格式不正确", Toast.LENGTH_SHORT).show();
				}else flag=true;
				return flag;
			}
			if(!(myPhone.getText().toString().trim().equals("")) && myPhone.getText().toString().trim().length() != 11){
				Toast.makeText(this, "输入的手机地址格式不正确", Toast.LENGTH_SHORT).show();
				return flag;
			}else flag=true;
			return flag;
		}
		return flag;
	}
	public void submitData(View view){
		// Nothing is sent unless validation passed, so the background task can assume an
		// 11-character phone and an 18-character ID.
		if (checkEdit()) {
			new AsyncTask<Void, Void, MyUserInfo>() {
				@Override
				protected MyUserInfo doInBackground(Void... params) {
					MyUserInfo info = null;
					try {
						RealInfo realInfo = new RealInfo();
						realInfo.sidType = 1;
						realInfo.sid = myId.getText().toString().trim();
						// An 11-character phone that is not all digits makes Long.valueOf throw.
						// The catch below then turns that into a null result.
						realInfo.phone = Long.valueOf(myPhone.getText().toString().trim());
						realInfo.email = myEmail.getText().toString().trim();
						String s = SubmitPost.GetPostString(RealInfoActivity.this,realInfo);
						// The endpoint is the JSONConfig singleton's root plus its saveRealInfo
						// path.
						String res = HttpUtil.submitData(s, JSONConfig._instance.root + JSONConfig._instance.saveRealInfo);
						info = new MyUserInfo();
						JSONUtil.JsonToObject(res, info);
					} catch (Exception e) {
						// Any failure, whether parsing, network or JSON, returns null, which
						// onPostExecute reports as a network error.
						info = null;
					}
					return info;
				}

				protected void onPostExecute(MyUserInfo result) {
					super.onPostExecute(result);
					// mark 1 means success, and mark 0 shows the server's description with a retry
					// hint. Any other mark shows nothing.
					if (result == null) {
						Toast.makeText(RealInfoActivity.this, "发送失败，请检查网络！", Toast.LENGTH_SHORT).show();
					} else {
						if (result.mark == 1) {
							Toast.makeText(RealInfoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(RealInfoActivity.this,ExternalPartner.class));
							// Finishing after starting ExternalPartner removes this form from the
							// back stack.
							finish();
						} else if (result.mark == 0) {
							Toast.makeText(RealInfoActivity.this, result.description + "  提交失败，请重新提交！", Toast.LENGTH_SHORT).show();
						} 
					}
				}
			}.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.real_info, menu);
		return true;
	}
}
