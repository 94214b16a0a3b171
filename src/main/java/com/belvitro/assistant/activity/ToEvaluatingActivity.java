/*
 * Shows a rating form with four slider bars and a comment box, posts the scores to the review
 * endpoint on a background task, and moves the layout up while the soft keyboard is showing.
 * onCreate wires the views. A pre-draw listener records the submit button's bottom once. The
 * keyboard listener forwards show and hide events as messages to mHandler, which turns that
 * recorded bottom into top padding. Submit builds the request from the four scores and the
 * comment. The task's result leads to an error toast, a toast with the server's message, or a
 * success path that calls LifeUtil.setLifeAndLetter and closes with RESULT_OK.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.AppEvaluate;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.AndroidBug5497Workaround;
import com.belvitro.assistant.view.KeyboardLayout;
import com.belvitro.assistant.view.ScrollScoreBar;
import com.belvitro.assistant.view.SkinLayout;
import com.belvitro.assistant.view.SkinSingleLineLayout;

public class ToEvaluatingActivity extends Activity {
	private SkinSingleLineLayout btnSubmit;
	private static final String TAG = "KeyboardLayoutTAG";
	/**
	 * Message codes for mHandler; they only need to differ so handleMessage's switch can tell show
	 * from hide.
	 */
	private static final int KEYBOARD_SHOW = 0x10;
	private static final int KEYBOARD_HIDE = 0x20;
	private KeyboardLayout mRoot;
	/**
	 * Bottom edge of btnSubmit relative to its parent, taken at the first pre-draw and read by
	 * mHandler on KEYBOARD_SHOW.
	 */
	private int mSubmitBottom;
	/**
	 * True until the first pre-draw, so mSubmitBottom is captured once, before any keyboard
	 * padding has moved the button.
	 */
	private boolean mGetBottom = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_evaluating);
		
		AndroidBug5497Workaround.assistActivity(this);
		mRoot = (KeyboardLayout) findViewById(R.id.root_view);  
		//监听键盘高度的变化  
		mRoot.setOnSizeChangedListener(new KeyboardLayout.onSizeChangedListener() {  
		    @Override  
		    public void onChanged(boolean isShow) {  
		        if(isShow) {  
		            // sendMessage queues the message, so the padding change runs on a later pass
		            // of the main loop, after this size-change callback has returned.
		            mHandler.sendMessage(mHandler.obtainMessage(KEYBOARD_SHOW));  
		            Log.d(TAG, "show keyboard");  
		        } else {  
		            mHandler.sendMessage(mHandler.obtainMessage(KEYBOARD_HIDE));  
		        }  
		    }
			
		});  
		
		//在onPreDraw()中可以正确得到一些view的bottom，height等属性  
		mRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
		    @Override  
		    public boolean onPreDraw() {  
		        // Later passes are skipped because the keyboard padding moves the button and would
		        // overwrite the reference value; returning true lets every draw proceed.
		        if(mGetBottom) {  
		        	mSubmitBottom = btnSubmit.getBottom();
		        }  
		        mGetBottom = false;
		        return true;  
		    }  
		});
		
		//评分部分
		LinearLayout layScore = (LinearLayout)findViewById(R.id.lay_score);
		// The score panel takes its width from the rating background bitmap.
		SizeUtil.setWidth(BitmapFactory.decodeResource(this.getResources(), R.drawable.popup_rating_bg), layScore);
		//输入部分
		SkinLayout lay = (SkinLayout)findViewById(R.id.lay_edit);
		lay.SetBitmap(R.drawable.edit_tl, R.drawable.edit_tm, R.drawable.edit_tr,
				R.drawable.edit_ml, R.drawable.edit_m, R.drawable.edit_mr,
				R.drawable.edit_bl, R.drawable.edit_bm, R.drawable.edit_br);
		final TextView txtComment = (TextView)findViewById(R.id.edComment);
		
		
		//滚动评分
		Bitmap bmpBtn = BitmapFactory.decodeResource(this.getResources(), R.drawable.scorebarbtn);
		final ScrollScoreBar sb1 = (ScrollScoreBar) findViewById(R.id.ssb_1);
		sb1.SetBmp(this.getResources(), R.drawable.score_game_2_l, R.drawable.score_game_2_m, R.drawable.score_game_2_r);
		SizeUtil.setHeight(bmpBtn, sb1);
		final ScrollScoreBar sb2 = (ScrollScoreBar) findViewById(R.id.ssb_2);
		sb2.SetBmp(this.getResources(), R.drawable.score_game_3_l, R.drawable.score_game_3_m, R.drawable.score_game_3_r);
		SizeUtil.setHeight(bmpBtn, sb2);

		final ScrollScoreBar sb3 = (ScrollScoreBar) findViewById(R.id.ssb_3);
		sb3.SetBmp(this.getResources(), R.drawable.score_game_4_l, R.drawable.score_game_4_m, R.drawable.score_game_4_r);
		SizeUtil.setHeight(bmpBtn, sb3);
		
		final ScrollScoreBar sb4 = (ScrollScoreBar) findViewById(R.id.ssb_4);
		sb4.SetBmp(this.getResources(), R.drawable.score_game_5_l, R.drawable.score_game_5_m, R.drawable.score_game_5_r);
		SizeUtil.setHeight(bmpBtn, sb4);
		//关闭按钮
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		//提交按钮
		btnSubmit = (SkinSingleLineLayout)findViewById(R.id.lay_submit);
		btnSubmit.SetBmp(this.getResources(), R.drawable.btnsubmit_l, R.drawable.btnsubmit_m, R.drawable.btnsubmit_r);
		SizeUtil.setHeight(BitmapFactory.decodeResource(this.getResources(), R.drawable.btnsubmit_m), btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled so a second tap can't start another request while one is in flight;
				// onPostExecute turns it back on.
				btnSubmit.setEnabled(false);
				// Argument order maps to screen, play, operation and sound in Submit.
				Submit(sb1.GetValue(), sb2.GetValue(), sb3.GetValue(), sb4.GetValue(), txtComment.getText().toString());
			}
		});
	}

	/**
	 * Each double score is cast to int, which truncates toward zero, so 3.9 becomes 3. The app id
	 * comes from the "appDetailId" extra and is 0 if the extra is absent. The body is built here
	 * on the UI thread, and only the HTTP post runs in the background.
	 */
	void Submit(double score1, double score2, double score3, double score4, String comment){
		AppEvaluate ae = new AppEvaluate();
		ae.appId = this.getIntent().getIntExtra("appDetailId", 0);
		ae.content = comment;
		ae.screen = (int)score1;
		ae.play = (int)score2;
		ae.operation = (int)score3;
		ae.sound = (int)score4;
		String json = SubmitPost.GetPostString(this, ae);
		AsyncTask<String, Void, MyUserInfo> task = new AsyncTask<String, Void, MyUserInfo>(){
	    	
			@Override
			protected MyUserInfo doInBackground(String... params) {
				// Posts to the URL formed by joining root and appReviews from the shared
				// JSONConfig instance.
				String json = HttpUtil.submitData(params[0],JSONConfig._instance.root
				+ JSONConfig._instance.appReviews);
				// A failed post (null) or an empty response counts as failure: null leads to the
				// "评价失败" toast.
				if(json == null || "".equals(json)){
					return null;
				}
				
				MyUserInfo pb = new MyUserInfo();
				// Fills pb from the response, including the mark and description fields read in
				// onPostExecute.
				JSONUtil.JsonToObject(json, pb);
				 
				return pb;
			}
			
			@Override
			protected void onPostExecute(MyUserInfo result) {
				if(result == null){
					Toast.makeText(ToEvaluatingActivity.this, "评价失败", Toast.LENGTH_LONG).show();
				}else{
					// A mark of 0 is treated as a rejection, and the server's description is shown
					// as is.
					if(result.mark==0){
						Toast.makeText(ToEvaluatingActivity.this, result.description, Toast.LENGTH_LONG).show();
					}else{
						LifeUtil.setLifeAndLetter(ToEvaluatingActivity.this, result);
						Toast.makeText(ToEvaluatingActivity.this, "评价成功", Toast.LENGTH_LONG).show();
					    // RESULT_OK tells the calling activity that the review was accepted.
					    setResult(Activity.RESULT_OK);
					    finish();
					}
				}
				// Runs on every outcome, including the success path after finish has been called.
				btnSubmit.setEnabled(true);
			}
	    };
	    task.execute(json);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.to_evaluating, menu);
		return true;
	}
	@Override
	protected void onResume() {

		super.onResume();
		// MobclickAgent.onResume and onPause are paired so the analytics session follows this
		// screen's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}
	private Handler mHandler = new Handler() {  
	    public void handleMessage(android.os.Message msg) {  
	        super.handleMessage(msg);  
	        switch(msg.what) {  
	            case KEYBOARD_SHOW:
	            	int rootHeight = (mRoot.getBottom());
	            	 Log.d(TAG, "the mSubmitBottom is  "+ mSubmitBottom);
	                // Example: if the root's bottom drops to 1100 with the keyboard shown and
	                // mSubmitBottom is 1500, the top padding is -400, which pulls the content up
	                // by 400 pixels.
	                mRoot.setPadding(0, rootHeight-mSubmitBottom, 0, 0);
	                break;  
	            case KEYBOARD_HIDE:  
	                // Zero padding returns the layout to its position before the keyboard
	                // appeared.
	                mRoot.setPadding(0, 0,0, 0);
	                break;  
	        }  
	    }  
	}; 
}
