/*
 * Posts a text message to the URL passed in the "sendCommontURL" extra, with an emoji panel beside
 * the keyboard. onCreate builds the emoji pages through AddFaceGridView and hands the panel views
 * to ImplFaceClickListener. If Constant.keyBoardY already holds a keyboard height, the panel is
 * sized to it; otherwise the keyboard is toggled and getKeyBoardY is given the root layout and
 * panel. send posts the text under the key "content", and the request answers through handler,
 * where message 1 closes the progress dialog and clears the input.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.impl.IFaceImage;
import com.belvitro.assistant.impl.ImplFaceClickListener;
import com.belvitro.assistant.util.AddFaceGridView;
import com.belvitro.assistant.util.DialogFactory;
import com.belvitro.assistant.util.SubmitDataByHttpClientAndOrdinaryWay;
import com.belvitro.assistant.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发送留言
 */
public class SendCommonActivity extends Activity implements IFaceImage, View.OnClickListener {

	private ImageButton expression = null;
	protected ListView chatListView = null;
	protected EditText editText = null;
	protected ViewFlipper viewFlipper = null;
	protected ImageButton chatBottomLook = null;
	protected RelativeLayout faceLayout = null;
	protected LinearLayout pagePoint = null;
	protected LinearLayout fillGapLinear = null;
	/**
	 * Updated by expandedState. Only its value at construction reaches ImplFaceClickListener,
	 * since a boolean is passed by value.
	 */
	private boolean expanded = false ;
	/**
	 * The same list instance is shared by AddFaceGridView and ImplFaceClickListener.
	 */
	private ArrayList<ImageView> pointList = null;
	private String sendCommontURL;
	private Dialog mDialog = null;
	private TextView send;
	private ImplFaceClickListener impl;
	private ImageView close;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_send_common);
		// The starting intent must carry extras; getExtras returns null when it has none.
		sendCommontURL=(getIntent()).getExtras().getString("sendCommontURL");
		pointList = new ArrayList<ImageView>();
        LinearLayout whole = (LinearLayout) this.findViewById(R.id.whole_ll);
		LinearLayout ll=(LinearLayout)findViewById(R.id.ll);
		ll.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.et_edit);
		viewFlipper = (ViewFlipper) findViewById(R.id.faceFlipper);
		expression = (ImageButton) findViewById(R.id.expression);
		faceLayout = (RelativeLayout) findViewById(R.id.faceLayout);
		pagePoint = (LinearLayout) findViewById(R.id.pagePoint);
		fillGapLinear = (LinearLayout) findViewById(R.id.fill_the_gap);
		AddFaceGridView afgv = new AddFaceGridView(SendCommonActivity.this,viewFlipper,pointList,editText,pagePoint);
		afgv.addGridView();
		impl = new ImplFaceClickListener(expanded, this, viewFlipper, this, faceLayout, expression, this, pointList);
		expression.setOnClickListener(this);
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(this);
		// A keyBoardY of 0 means no keyboard height has been recorded yet.
		if(Constant.keyBoardY!=0) {
			// Resize mode shrinks the layout above the keyboard, and the panel takes the
			// keyboard's height so swapping the two keeps the layout height.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			ViewGroup.LayoutParams params = faceLayout.getLayoutParams();
			params.height = Constant.keyBoardY;
			faceLayout.setLayoutParams(params);
		} else {
			InputMethodManager inMethodM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inMethodM.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			afgv.getKeyBoardY(whole,this,faceLayout,this);
		}
	}
	
	private void close(){
		setResult(101, null);
		this.finish();
	}
	
	private void send() {
			// Only zero length is rejected, so "   " has length 3 and is sent.
			if(editText.getText().toString().length() != 0) {
				SubmitDataByHttpClientAndOrdinaryWay httpClient = new SubmitDataByHttpClientAndOrdinaryWay(handler);
				Map<String, String> map = new HashMap<String, String>();
				map.put("content", editText.getText().toString());
				
				// The request starts before the dialog is shown, and any old dialog is dismissed
				// first so at most one is open.
				httpClient.toSubmitDataByDoPost(map, sendCommontURL);
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				mDialog = DialogFactory.creatRequestDialog(this, "正在发送...");
				mDialog.show();
			}else {
				Toast.makeText(this, "不能发送空消息", Toast.LENGTH_LONG).show();
			}
	}
	
	/* 表情图片输入*/
	@Override
	public void expandedState(boolean flag) {
		// When the flag is false, the emoji panel is shown through impl.
		this.expanded = flag;
		if(!expanded) {
			impl.showFaceLayout();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.send:
			send();
			break;
		case R.id.ll:
			 // Hides the keyboard, then finishes without setting a result.
			 InputMethodManager imm=(InputMethodManager)SendCommonActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
			 this.finish();
		break;
		case R.id.expression:
			// In the unchanged state the keyboard is hidden, and the attribute field is set back
			// to UNCHANGED so the next tap takes this branch again. Any other mode toggles the
			// keyboard.
			if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED) {
				//只是将软键盘隐藏，不能显示主页面
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) ;
                //这里是把android:windowSoftInputMode的属性改过来
                getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
            } else {
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
			break;
		}
	}
	
	/**
	 * Only message 1 is handled; other codes leave the progress dialog open.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1://发送成功
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				editText.setText(null);
				Utils.showToast(SendCommonActivity.this, "发送成功");//提示用户
				break;
			}
		}
	};
	
	@Override  
	protected void onResume() {  
		super.onResume();  
		// Analytics resume and pause calls are paired across onResume and onPause.
		MobclickAgent.onResume(this);    // 友盟统计
	}  

	@Override  
	protected void onPause() {  
		super.onPause();  
		MobclickAgent.onPause(this); // 友盟统计
	}  
	
}
