/*
 * Offers the payment-account options on a screen that closes on the back icon or a swipe.
 * accoutLight first requires a stored user with a non-zero id. It then asks the server, on a
 * background thread, whether the user has passed real-name verification. A verified user goes to
 * ExternalPartner, and any other answer goes to RealInfoActivity.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvitro.assistant.R;
import com.belvitro.assistant.alipay.ExternalPartner;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.RealVerify;
import com.belvitro.assistant.model.RealVerifyResult;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

/**
 * 支付账户选择页面
 */
public class SelectPayAccoutActivity extends Activity {


	/**
	 * Sizes the title bar, logo and both buttons from their drawables and makes a swipe finish the
	 * screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_);


		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);

		SizeUtil.setSize(getResources(), laytitle,
				R.drawable.top);
		ImageView back = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(getResources(), back,
				R.drawable.logo);
		SildingFinishView llDetails=(SildingFinishView) findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		Button accoutLight = (Button) findViewById(R.id.accout_light_btn);
		SizeUtil.setSize(getResources(), accoutLight,
				R.drawable.accout_light_btn1);
		Button vip = (Button) findViewById(R.id.vip_btn);
		SizeUtil.setSize(getResources(), vip,
				R.drawable.vip);
		
	}
	public void backKey(View v) {
		finish();
	}
	public void accoutLight(View v) {
	
		// An id of 0 is the logged-out state that SelectLoginActivity writes when the current
		// account is deleted.
		if(MyUserInfo.GetMyUserInfo(SelectPayAccoutActivity.this).data.id==0||new StringBuilder().append(MyUserInfo.GetMyUserInfo(SelectPayAccoutActivity.this).data.id).toString().equals("")){
			// 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(SelectPayAccoutActivity.this, "还没登陆，请先登陆", 0).show();
		}else{
			//请求网络
			new AsyncTask<Void, Void, RealVerifyResult>() {

				@Override
				protected RealVerifyResult doInBackground(Void... params) {
					// Posts an empty RealVerify through SubmitPost; any exception while posting or
					// parsing returns null.
					try {

						RealVerify realVerify=new RealVerify();
						String json = SubmitPost.GetPostString(SelectPayAccoutActivity.this,realVerify);
						String res = HttpUtil.submitData(json,
								JSONConfig._instance.root
								+ JSONConfig._instance.realVerify);
						RealVerifyResult info = new RealVerifyResult();
						JSONUtil.JsonToObject(res, info);

						return info;
					} catch (Exception ex) {
						return null;
					}

				}

				@Override
				protected void onPostExecute(RealVerifyResult result) {
					super.onPostExecute(result);
					if (result == null)
						Toast.makeText(SelectPayAccoutActivity.this, "请求失败，请重新请求！", Toast.LENGTH_SHORT).show();
						else if(result.mark == 1){
						// Only data "1" counts as verified; every other value, with mark 1, leads
						// to RealInfoActivity.
						if(result.data.equals("1")){
							//审核通过跳转外部方式支付
							startActivity(new Intent(SelectPayAccoutActivity.this,ExternalPartner.class));
						}else{
							//审核未通过跳转，认证页面
							startActivity(new Intent(SelectPayAccoutActivity.this,RealInfoActivity.class));
						}
					}else{
						//服务器忙请重新请求
						Toast.makeText(SelectPayAccoutActivity.this, "请求失败，请重新请求！", Toast.LENGTH_SHORT).show();
					}
				}

			}.execute();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_, menu);
		return true;
	}

}
