/*
 * Lets the user write a reply to a post, by typing or by adding emoticons from an embedded
 * fragment, and sends it to the server. onCreate reads the post and reply ids from the launching
 * intent and wires every listener. The face and key buttons and a layout listener keep the
 * emoticon panel and the soft keyboard from showing at the same time. SendPost builds the request
 * on the UI thread and runs the HTTP call in an AsyncTask. On success it hands RESULT_OK back to
 * the caller and closes; while the request runs, the busy overlay and the disabled send button
 * block input.
 */
package com.belvitro.assistant.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.fragment.FaceFragment;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.PostComment;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SkinLayout;

public class PostCommentActivity extends FragmentActivity
{
	EditText edComment;
	
	/**
	 * Post id and reply target come from the intent extras; getInt gives 0 when an extra is
	 * absent.
	 */
	int id;
	int replyId;
	boolean iscircle;
	RelativeLayout laybusy;
	private Button btnSend;
	FrameLayout layface;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postcomment);		
		
		Bundle bundle = getIntent().getExtras();
		id = bundle.getInt("id");
		replyId = bundle.getInt("replyId");
		iscircle = bundle.getBoolean("iscircle");
		//填充表情的框架
		layface = (FrameLayout)findViewById(R.id.lay_face);
		// Starts hidden so the keyboard, not the emoticon grid, is the first input shown.
		layface.setVisibility(View.GONE);
		//忙碌的蒙板
		laybusy = (RelativeLayout)findViewById(R.id.lay_busy);
		
		// Without an empty click listener, taps on the overlay would pass through to the buttons
		// underneath while a send is in flight.
		laybusy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//不响应点击，保证其他控件不可操作
			}
		});
		
		//还可输入的字数
		final TextView txtCount = (TextView) findViewById(R.id.txt_count);

		edComment = (EditText)findViewById(R.id.ed_comment);
		edComment.setSingleLine(false);// 允许换行
		edComment.setHorizontallyScrolling(false);// 允许换行
		// Returning false leaves the editor action to the default handling.
		edComment.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				return false;
			}
		});
		edComment.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				//还可输入的字数
				txtCount.setText(String.format("(还可输入%d字)", 150-edComment.getText().length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
		final RelativeLayout laytitle = (RelativeLayout)findViewById(R.id.lay_title);
		SizeUtil.setSize(this.getResources(), laytitle, R.drawable.top);
		
		ImageView imgback = (ImageView)findViewById(R.id.back);
		imgback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		SizeUtil.setSize(this.getResources(), imgback, R.drawable.logo);
		
		SkinLayout edit = (SkinLayout)findViewById(R.id.lay_edit);
		edit.SetBitmap(R.drawable.edit2_tl, R.drawable.edit2_tm, R.drawable.edit2_tr, 
				R.drawable.edit2_ml, R.drawable.edit2_m, R.drawable.edit2_mr, 
				R.drawable.edit2_bl, R.drawable.edit2_bm, R.drawable.edit2_br);
		//显示表情
		final Button btnface = (Button)findViewById(R.id.btn_face);
		//显示键盘
		final Button btnKey = (Button)findViewById(R.id.btn_key);
		
		SizeUtil.setSize(this.getResources(), btnface, R.drawable.comment_face);
		btnface.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//点按表情显示矩阵时，隐藏键盘
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				View focus = getCurrentFocus(); 
				// There may be no focused view, for example when the editor never gained focus, so
				// the token is read only when one exists.
				if (im != null && focus != null) 
				{ 
				    im.hideSoftInputFromWindow(focus.getWindowToken(), 0); 
				}
				//显示表情矩阵
				layface.setVisibility(View.VISIBLE);
				btnface.setVisibility(View.GONE);
				btnKey.setVisibility(View.VISIBLE);
			}
		});
		
		SizeUtil.setSize(this.getResources(), btnKey, R.drawable.comment_key);
		btnKey.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//隐藏表情矩阵
				layface.setVisibility(View.GONE);
				btnKey.setVisibility(View.GONE);
				btnface.setVisibility(View.VISIBLE);
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				
				View view = getCurrentFocus();
				
				// Keyboard is requested only when the focused view is an EditText, which here
				// means the comment box.
				if(view != null && view instanceof EditText){
					imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
			}
		});
		
		btnSend = (Button)findViewById(R.id.btn_send);
		SizeUtil.setSize(this.getResources(), btnSend, R.drawable.send_feedback_btn1);
		btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SendPost();
			}
		});
		
		FaceFragment fgFace = (FaceFragment)getSupportFragmentManager().findFragmentById(R.id.frag_face);
		fgFace.SetOnClickFace(new FaceFragment.OnClickFace()
		{
			@Override
			public void OnClick(FaceFragment.FACEINFO faceinfo)
			{
				try
				{
					//点击表情时，向EditText中插相应字符
					String content = edComment.getText().toString();
					// The emoticon code is appended at the end of the text, not at the cursor, and
					// the cursor is then moved to the end. setText also fires the TextWatcher,
					// which updates the remaining count.
					content += faceinfo.szQuick;
					edComment.setText(content);
					edComment.setSelection(edComment.getText().length());
				}
				catch (Exception e)
				{
				}
			}
		});
		
		View outter = findViewById(R.id.outter);
		outter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			// Remembers the previous keyboard state so the panel reset runs once per keyboard
			// appearance, not on every layout pass.
			boolean bShowKey = false;
			
			@Override
			public void onGlobalLayout()
			{
				int rootHeight = outter.getRootView().getHeight();
				int viewHeight = outter.getHeight();
				// A gap of more than 100 pixels between the window root and this view is taken as
				// the keyboard being open. Example: root 1920, view 1100 gives a gap of 820, so
				// the keyboard counts as shown and the emoticon panel is hidden.
				if (rootHeight - viewHeight > 100)
				{
					//显示键盘，高度大于100
					if (!bShowKey)
					{
						bShowKey = true;
						//隐藏表情矩阵
						layface.setVisibility(View.GONE);
						btnKey.setVisibility(View.GONE);
						btnface.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					bShowKey = false;
				}
			}
		});
	}
	
	protected void SendPost()
	{
		String content = edComment.getText().toString();
		
		// Only a fully empty string is rejected; text made only of spaces is still sent.
		if ("".equals(content))
		{
			Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
			return;
		}
		else
		{
			// Overlay goes up before the task starts and is hidden again in onPostExecute whatever
			// the outcome.
			laybusy.setVisibility(View.VISIBLE);
			
			PostComment comment = new PostComment();
			comment.postId = id;
			comment.replyId = replyId;
			comment.content = content;
			
			// Request JSON is built here on the UI thread; only the string is passed to the
			// background task.
			String json = SubmitPost.GetPostString(this, comment);
			
			new AsyncTask<String, Integer, MyUserInfo>()
			{
				@Override
				protected void onPreExecute()
				{
					btnSend.setEnabled(false);
				}
				
				@Override
				protected MyUserInfo doInBackground(String... params)
				{
					String jsonResult = HttpUtil.submitData(params[0],
							JSONConfig._instance.root
							+ JSONConfig._instance.reply);
					
					MyUserInfo userInfo = null;
					
					// An empty response counts as failure: userInfo stays null, and onPostExecute
					// shows "发送失败".
					if (!"".equals(jsonResult))
					{
						userInfo = new MyUserInfo();
						JSONUtil.JsonToObject(jsonResult, userInfo);
					}
					
					return userInfo;
				}
				
				@Override
				protected void onPostExecute(MyUserInfo result)
				{
					laybusy.setVisibility(View.GONE);
					
					if (result == null)
					{
						Toast.makeText(PostCommentActivity.this, "发送失败", Toast.LENGTH_LONG).show();
					}
					else
					{
						// A non-empty server description is shown first; it can appear alongside
						// the success or failure toast.
						if (!"".equals(result.description))
						{
							Toast.makeText(PostCommentActivity.this, result.description, Toast.LENGTH_LONG).show();
						}
						// mark == 1 is the only case treated as success: it updates life and
						// letter data, returns RESULT_OK and finishes.
						if (result.mark == 1)
						{
							LifeUtil.setLifeAndLetter(PostCommentActivity.this, result);
							Toast.makeText(PostCommentActivity.this, "发送成功", Toast.LENGTH_LONG).show();
							//设置返回值
							setResult(RESULT_OK);
							//关闭界面
							finish();
						}
						else
						{
							Toast.makeText(PostCommentActivity.this, "发送失败", Toast.LENGTH_LONG).show();
						}
					}
					
					// Re-enabled on every path, including after finish has been called.
					btnSend.setEnabled(true);
				}
			}.execute(json);
		}		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Hides the keyboard before the window goes away, while a focused view with a token may still
	 * exist.
	 */
	@Override
	protected void onDestroy()
	{
		//销毁的时候隐藏键盘
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		View focus = getCurrentFocus(); 
		if (im != null && focus != null)
		{ 
			im.hideSoftInputFromWindow(focus.getWindowToken(), 0); 
		}
		super.onDestroy();
	}
}
