/*
 * Collects a feedback message of at most 150 characters and posts it to the server on a background
 * thread. onCreate sizes the title and send images, skins the input box, attaches the length
 * watcher and the click listener, and lets a swipe close the screen. onClick rejects empty text,
 * then an AsyncTask disables the send button, builds the post body from a FeedBack through
 * SubmitPost, submits it with HttpUtil and parses the reply into a MyUserInfo. A null result means
 * the request or parsing threw. A mark of 1 means success, which passes the reply to LifeUtil and
 * finishes the activity.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.belvitro.assistant.model.FeedBack;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;
import com.belvitro.assistant.view.SkinLayout;

/**
 * Feedback screen that acts as its own click listener for the send button.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Feedback text; the watcher caps it and the background task reads it for the post body.
	 */
	private EditText etContent;
	/**
	 * Kept as a field so the task can disable it while a request is in flight and enable it again
	 * afterwards.
	 */
	private Button send;
	/**
	 * Shows how many characters are still allowed.
	 */
	private TextView tvHint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		//标题栏设置
		RelativeLayout laytitle = (RelativeLayout)findViewById(R.id.lay_title);
		SizeUtil.setSize(this.getResources(), laytitle, R.drawable.top);
		
		ImageView back = (ImageView)findViewById(R.id.back);
		SizeUtil.setSize(getResources(), back, R.drawable.logo);
		
		send = (Button)findViewById(R.id.textView1);
		SizeUtil.setSize(getResources(), send, R.drawable.send_feedback_btn2);
		
		/*content-bg*/
		SkinLayout contentlay = (SkinLayout)findViewById(R.id.lay_content);
		contentlay.SetBitmap(R.drawable.edit2_tl,R.drawable.edit2_tm,R.drawable.edit2_tr,
				R.drawable.edit2_ml,R.drawable.edit2_m,R.drawable.edit2_mr,
				R.drawable.edit2_bl,R.drawable.edit2_bm,R.drawable.edit2_br);
		
		etContent = (EditText)findViewById(R.id.editText1);
		SizeUtil.setSize(getResources(), etContent, R.drawable.setting_text_bg);
		tvHint = (TextView)findViewById(R.id.textView3);
		etContent.addTextChangedListener(watcher);
		// Registers the send button (id textView1) with onClick, whose switch handles only this
		// id.
		findViewById(R.id.textView1).setOnClickListener(this);
		
		//最外层
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
		// A swipe on the outer SildingFinishView closes the screen, the same as the back button.
		llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				FeedBackActivity.this.finish();
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feed_back, menu);
		return true;
	}
	
	/**
	 * The public method taking a View matches the signature Android needs for an XML onClick
	 * handler.
	 */
	public void backKey(View v)
	{
		this.finish();
	}
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String str = etContent.getText().toString();
			// Under the limit the hint shows the remaining count, e.g. 140 characters gives
			// "(还可输入10字)".
			if(str.length() <= 150){
				tvHint.setText("(还可输入"+(150-str.length())+"字)");
			}else{
				// Over the limit the excess is cut, e.g. pasting to 160 deletes 150..160. Editing
				// s fires this watcher again, and that second pass sets the hint to 0.
				s.delete(150, str.length());
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.textView1:
			// Only the length is checked, so text made only of spaces is still sent.
			if(etContent.getText().toString().length() > 0){
				new AsyncTask<Void, Void, MyUserInfo>(){
					@Override
					protected void onPreExecute()
					{
						// Stops repeated taps from sending the same feedback twice while the
						// request runs.
						send.setEnabled(false);
					}
					@Override
					protected MyUserInfo doInBackground(Void... params) {
						MyUserInfo info=null;
						try{
							FeedBack feedBack = new FeedBack();
							feedBack.content = etContent.getText().toString();
							String data = SubmitPost.GetPostString(FeedBackActivity.this, feedBack);
							// The endpoint is the JSONConfig root joined with its userFeedback
							// path.
							String jsonString = HttpUtil.submitData(data, JSONConfig._instance.root + JSONConfig._instance.userFeedback);
							info = new MyUserInfo();
							// JsonToObject fills the existing info object instead of returning a
							// new one.
							JSONUtil.JsonToObject(jsonString, info);
						}catch(Exception e)
						{
							// Any exception from building, sending or parsing becomes null, which
							// onPostExecute reports as a network failure.
							info = null;
						}
						return info;
					}
					@Override
					protected void onPostExecute(MyUserInfo result)
					{
						super.onPostExecute(result);
						if(result == null){
							send.setEnabled(true);
							Toast.makeText(FeedBackActivity.this, "发送失败，请检查网络！", Toast.LENGTH_SHORT).show();
							return;
						}
						// Mark 1 is success; any other mark shows the server's description before
						// the retry message and keeps the screen open.
						if(result.mark==1){
							Toast.makeText(FeedBackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
							LifeUtil.setLifeAndLetter(FeedBackActivity.this, result);
							FeedBackActivity.this.finish();
						}else {
							Toast.makeText(FeedBackActivity.this, result.description+"发送失败，请重新发送！", Toast.LENGTH_SHORT).show();
						}
						// Reached on every non-null result, so the button works again after a
						// rejected send.
						send.setEnabled(true);
					}
				}.execute();
			}else{
				Toast.makeText(this, "请填写发送内容", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent can time how long this screen is visible.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
