/*
 * Signs a user in from an account and password form and, on success, stores the returned profile
 * and closes itself. submitData first runs checkEdit; if the input passes, it sends the account
 * and an MD5 hash of the password to the server on a background thread. onPostExecute then saves
 * the result to two preference files and a database, broadcasts "actionlogin" and finishes. When
 * the screen was opened with the extra "from" equal to "main", both the back key and backKey
 * reopen MainActivity before this screen closes.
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
import android.view.KeyEvent;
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
import com.belvitro.assistant.model.UserLogin;
import com.belvitro.assistant.util.Contanst;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.MD5;
import com.belvitro.assistant.util.SaveUserInfoJSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginAccountActivity extends Activity implements View.OnClickListener {
	SharedPreferences sp;
	private EditText myAccount, myPwd;
	/**
	 * A message with what == 1 carries a response string, which is saved into sp; the screen then
	 * sets result code 101 and closes through backKey. Any other what value just shows obj as a
	 * toast, so obj must always be a String.
	 */
	public Handler handler = new Handler(){  
        public void handleMessage(Message msg) {
        	String res = (String) msg.obj;
        	switch(msg.what){
        	case 1:
        		SaveUserInfoJSONUtil.saveUserInfoXML(res, sp);
        		setResult(101, null);
        		Toast.makeText(LoginAccountActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
        		backKey(myAccount);
    			break;
        	default:
        		Toast.makeText(LoginAccountActivity.this, res, Toast.LENGTH_SHORT).show();
    			break;
        	}
                
               
    } };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_account2);
		RelativeLayout laytitle = (RelativeLayout) this.findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		
		ImageView back = (ImageView) this.findViewById(R.id.back);
		SizeUtil.setSize(getResources(), back, R.drawable.logo);
		ImageView regist = (ImageView) this.findViewById(R.id.iv_fix_ky);
		SizeUtil.setSize(getResources(), regist, R.drawable.regist_btn1);
		
		// sp must be set here before the handler's case 1 can run, because that case writes into
		// it.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		myAccount = (EditText) this.findViewById(R.id.et_myaccount);
		myPwd = (EditText) this.findViewById(R.id.et_mypwd);
		
		TextView resAccount = (TextView) this.findViewById(R.id.tv_register_account);
		SizeUtil.setSize(getResources(), resAccount, R.drawable.login_btn2);
		TextView backPwd = (TextView) this.findViewById(R.id.tv_back_pwd);
		SizeUtil.setSize(getResources(), backPwd, R.drawable.findpassword_btn);
		// Sliding the outer view closes the screen with finish() alone, so unlike backKey it does
		// not reopen MainActivity.
		this.toMouseFinish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key, and only when the screen was opened from the main screen, is consumed
		// here; every other case falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if ( "main".equals(this.getIntent().getStringExtra("from"))) {
				this.startActivity(new Intent(LoginAccountActivity.this, MainActivity.class));
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void toMouseFinish(){
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		
	}

	/**
	 * 隐藏软键盘并关闭当前页面，来自主页时先回到主页
	 */
	public void backKey(View v) {
		// v must be attached to a window, since its window token is used to hide the keyboard; the
		// handler passes myAccount for this.
		if ( "main".equals(this.getIntent().getStringExtra("from"))) {
			this.startActivity(new Intent(LoginAccountActivity.this, MainActivity.class));
		} 
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),0);  
		finish();
	}
	
	/**
	 * 注册新账号
	 */
	public void registerAccount(View v) {
		Intent intent = new Intent(this, RegisterAccountActivity.class);
		// The request code lets onActivityResult close this screen when registration reports
		// success.
		startActivityForResult(intent, Contanst.TO_REGIST);
	}
	
	/**
	 * 找回密码按钮
	 */
	public void backPassword(View v) {
		Intent intent = new Intent(this, BackPasswordActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 检查输入的账号和密码
	 */
	private boolean checkEdit() {
		boolean result = false;
		// The format check only runs once the trimmed account is at least 6 characters long; the
		// length check below then rejects empty or shorter input with its own message.
		if (!myAccount.getText().toString().trim().equals("") 
				&& myAccount.getText().toString().trim().length() >= 6) {
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+[0-9a-zA-Z@.\\-_]+$");
			Matcher matcher = pattern.matcher(myAccount.getText().toString().trim());
			if(!matcher.find())
			{
				Toast.makeText(this, "输入的账号格式不正确", Toast.LENGTH_SHORT).show();
				return result;
			}
		}
		if (myAccount.getText().toString().trim().equals("") 
				||myAccount.getText().toString().trim().length() < 6) {
			Toast.makeText(this, "输入的账号(至少6位)格式不正确", Toast.LENGTH_SHORT).show();
			return result;
		}
		
		if (myPwd.getText().toString().trim().equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		return true;
	}

	public void submitData(View v) {
		// Nothing is sent unless checkEdit returns true.
		if (!checkEdit()) {
			return;
		}
			new AsyncTask<Void, Void, MyUserInfo>() {  
				  
			    @Override  
			    protected MyUserInfo doInBackground(Void... params) {  
			    	MyUserInfo info;
			    	try {
			    		UserLogin userLogin = new UserLogin();
			    		userLogin.account = myAccount.getText().toString().trim();
			    		// The password is trimmed, then hashed before it is sent, so the server
			    		// receives only its MD5 digest.
			    		userLogin.pwd = MD5.Md5(myPwd.getText().toString().trim());
						String post = SubmitPost.GetPostString(LoginAccountActivity.this, userLogin);
						String res = HttpUtil.submitData(post, JSONConfig._instance.root + JSONConfig._instance.userLogin);
						info = new MyUserInfo();
	    				JSONUtil.JsonToObject(res, info);
					} catch (Exception e) {
						info = null;
					}
			        return info;  
			    }  
			  
			    @Override  
			    protected void onPostExecute(MyUserInfo result) {  
			        super.onPostExecute(result);
			        if(result == null)
			        {
			        	Toast.makeText(LoginAccountActivity.this, "发送失败，请检查网络！", Toast.LENGTH_SHORT).show();
	    			} else if (result.mark == 1) {
	    				Toast.makeText(LoginAccountActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
	    				SharedPreferences.Editor ed = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
	    				result.SaveToPerference(ed);
	    				ed.commit();
	    				SharedPreferences.Editor edlast = getSharedPreferences("userInfo_last", Context.MODE_PRIVATE).edit();
	    				result.SaveToPerference(edlast);
	    				edlast.commit();
	    				MyUserInfo.insertUserToDB(LoginAccountActivity.this, result);
	    		        Intent mIntent = new Intent("actionlogin");
	    		        sendBroadcast(mIntent); 	
	    		        LifeUtil.setLifeAndLetter(LoginAccountActivity.this, result);
	    		        LoginAccountActivity.this.finish();
	        		} else if (result.mark == 0) {
	    				Toast.makeText(LoginAccountActivity.this, result.description + "  登录失败，请重新登录！", Toast.LENGTH_SHORT).show();
	        		}
			    }  
			} .execute();
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.back :
			finish();
			break;
		default:
			
			break;
		}
		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Each onResume call is paired with onPause below, so analytics can track how long this
        // screen is shown.
        MobclickAgent.onResume(this);   
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// When registration returns REGIST_OK, the login screen closes too, so the user does not
    	// land back on it.
    	if( requestCode == Contanst.TO_REGIST && resultCode == Contanst.REGIST_OK) {
    		finish();
    	}
    }

}
