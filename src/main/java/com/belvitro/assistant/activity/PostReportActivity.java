/*
 * Sends a report about a post with free-text content. onCreate takes the post id from the intent
 * and wires the send button to onClick. A swipe gesture or backKey closes the screen. onClick
 * starts an AsyncTask that builds the report, submits it and parses the reply. The send button
 * stays disabled until the outcome is known.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.PostReport;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.MyApplication;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

public class PostReportActivity extends Activity implements View.OnClickListener {
	private EditText etContent;
	private TextView tvHint;
	private Button send;
	private int postId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to 0 when the launching intent carries no "id".
		postId = intent.getIntExtra("id", 0);
		setContentView(R.layout.activity_post_report);
		RelativeLayout laytitle = (RelativeLayout)findViewById(R.id.lay_title);
		SizeUtil.setSize(this.getResources(), laytitle, R.drawable.top);
		ImageView back = (ImageView)findViewById(R.id.back);
		SizeUtil.setSize(this.getResources(), back, R.drawable.logo);
		send = (Button)findViewById(R.id.textView1);
		SizeUtil.setSize(this.getResources(), send, R.drawable.send_feedback_btn2);
		etContent = (EditText)findViewById(R.id.editText1);
		SizeUtil.setSize(this.getResources(), etContent, R.drawable.setting_text_bg);
		tvHint = (TextView)findViewById(R.id.textView3);
		// Registers this activity as the listener for the same view held in send.
		findViewById(R.id.textView1).setOnClickListener(this);
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		// Finishes the activity when the sliding container reports a completed swipe.
		llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				PostReportActivity.this.finish();
			}
		});
	}

	/**
	 * Public, with a View parameter, the signature of a click handler; it just closes the screen.
	 */
	public void backKey(View view){
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.post_report, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			// Any non-empty text passes, including text made only of whitespace.
			if (etContent.getText().toString().length() > 0) {
				new AsyncTask<Void, Void, MyUserInfo>() {

					@Override
					protected void onPreExecute() {
						send.setEnabled(false);
					}

					@Override
					protected MyUserInfo doInBackground(Void... params) {
						// Any exception while building, sending or parsing is caught and returns
						// null, which onPostExecute reports as a network failure.
						try {
							PostReport postReport = new PostReport();
							postReport.content = etContent.getText().toString();
							// Report type is always 0 from this screen.
							postReport.type = 0;
							postReport.postId = postId;
							String postString = SubmitPost.GetPostString(
									PostReportActivity.this, postReport);
							String result = HttpUtil
									.submitData(
											postString,
											JSONConfig._instance.root
													+ JSONConfig._instance.report);
							MyUserInfo userInfo = new MyUserInfo();
							JSONUtil.JsonToObject(result, userInfo);
							return userInfo;
						} catch (Exception e) {
							return null;
						}
					}

					protected void onPostExecute(MyUserInfo result) {
						super.onPostExecute(result);
						if (result == null) {
							send.setEnabled(true);
							Toast.makeText(PostReportActivity.this,
									"发送失败，请检查网络！", Toast.LENGTH_SHORT).show();
						}else if (result.mark == 1) {
							LifeUtil.setLifeAndLetter(PostReportActivity.this, result);
							Toast.makeText(PostReportActivity.this, "发送成功",
									Toast.LENGTH_SHORT).show();
							Log.e("result.letter", result.letter + "");
							MyApplication myApplication = (MyApplication) getApplication();
							// The application's letter count is updated only when the server
							// reports at least one letter.
							if (result.letter > 0) {
								myApplication.setAllLetterNum(PostReportActivity.this,result.letter);
							}

							finish();
							// Button is re-enabled after finish(), on the same path as the success
							// toast.
							send.setEnabled(true);
						} else {
							// On a non-success mark the server description is put in front of the
							// retry message.
							Toast.makeText(PostReportActivity.this,
									result.description +"发送失败，请重新发送！", Toast.LENGTH_SHORT)
									.show();
							send.setEnabled(true);
						}
					}

				}
				.execute();
			} else {
				Toast.makeText(this, "请填写发送内容", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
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
