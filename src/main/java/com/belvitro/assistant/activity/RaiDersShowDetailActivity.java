/*
 * Shows one guide article. A background thread fetches its JSON and maps image tags in the text to
 * URLs, then hands the result to a Handler, which fills the title, author line, praise count and
 * collect state and builds the body as alternating text and image views. Collect and praise clicks
 * go through ImplPraiseAndCollect, whose callbacks re-enter the same Handler with codes 1 and 2,
 * so view changes happen on the Handler's thread. The static isFlag holds which collect action the
 * next click sends and is updated by each reply. Tapping an image opens ImagePagerActivity with
 * the article's image URLs and the tapped index.
 */
package com.belvitro.assistant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.impl.IPraiseAndCollect;
import com.belvitro.assistant.impl.ImplPraiseAndCollect;
import com.belvitro.assistant.util.ExpressionUtil;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.SubmitDataByHttpClientAndOrdinaryWay;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RaiDersShowDetailActivity extends Activity implements SubmitDataByHttpClientAndOrdinaryWay.OnSubmitProcessListener,IPraiseAndCollect{
	/**
	 *	详情页面Activity 
	 */
	private EditText desc;
	private ImageView ivCollect;
	private TextView tvCollect;
	private LinearLayout show;
	/**
	 * selfId and pwd come from the "userInfo" preferences, and id is the article id from the
	 * Intent; all three are placed into every request URL built in onCreate and initInfo.
	 */
	private String selfId;
	private String id;
	private String pwd;
	// 标题
	private TextView title;
	// 作者
	private TextView author;
	// 初始化接口地址
	private String isCollectURL;
	// 收藏&取消收藏 1、收藏，0、取消收藏
	private static int isFlag = 1;
	private RelativeLayout init;
	private TextView btPraise;
	private SpannableString spanString;
	private String typeId;
	/**
	 * Maps a tag such as "[image01]" to its image URL; initInfo fills it and addContentView reads
	 * it, so the content load must finish before the body is built.
	 */
	private Map<String,String> map = new HashMap<String, String>();
	private int columnWidth;
	/*提交手机要获取图片*/
	private List<ImageView> listIV = new ArrayList<ImageView>();
	private String praiseURL;
	/**
	 * Public resource，for send to the other activity;
	 */
	private String[] imageUrls = new String[]{};
	/**
	 * setCompoundDrawables draws nothing useful without bounds, so the drawable is first sized to
	 * its own minimum width and height.
	 */
	private void setLeftIcon(TextView myTextview,int icoId){
		Drawable drawable= getResources().getDrawable(icoId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		myTextview.setCompoundDrawables(drawable, null, null, null); //设置左图标
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raiders_detail_show);
		init = (RelativeLayout)findViewById(R.id.init);
		columnWidth = getWindowManager().getDefaultDisplay().getWidth();
		title = (TextView)findViewById(R.id.tv_title);
		author = (TextView)findViewById(R.id.tv_author);
		show = (LinearLayout) findViewById(R.id.image_show);
		SharedPreferences sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		selfId = sp.getLong("id", 0) + "";
		pwd = sp.getString("password", "");
		// getExtras() must be non-null and carry a String "id", or this cast or lookup fails
		// before any view is wired.
		id = (String) getIntent().getExtras().get("id");
		// isFlag is static and so shared by every instance; it is reset here so a new screen
		// starts in "collect" mode (1) until the server says the article is already collected.
		isFlag = 1;
		//收藏图标赋值
		ivCollect = (ImageView)findViewById(R.id.iv_collect);
		tvCollect = (TextView) findViewById(R.id.tv_collect);
		LinearLayout llCollect = (LinearLayout) findViewById(R.id.ll_collect);
		llCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//点击收藏按钮事件
				collect();
			}
		});
		btPraise = (TextView) findViewById(R.id.bt_praise);
		btPraise.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				praise();
			}
		});
		TextView btComment = (TextView) findViewById(R.id.bt_comment);
		btComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment();
			}
		});
		// The URLs and the content load are set up only when the config map has been filled; with
		// an empty map the screen keeps its loading overlay.
		if(JSONConfig.MAP_URLS.size()!=0){
			typeId = "2";
			// Keeps the "scjk" template only up to its first '&', then appends its own query; the
			// URL ends in "&m=" so collect() can append isFlag, giving "...&m=1" to collect or
			// "...&m=0" to cancel.
			isCollectURL = JSONConfig.MAP_URLS.get("root") + JSONConfig.MAP_URLS.get("scjk").substring(0, JSONConfig.MAP_URLS.get("scjk").indexOf("&"));
			// 收藏和取消收藏初始化接口地址
			isCollectURL = isCollectURL+ "&ui=" +selfId+"&p="+pwd+"&t="+typeId+"&ci="+id+"&m=";
			// 点赞url
			praiseURL = JSONConfig.MAP_URLS.get("root")+				
					JSONConfig.MAP_URLS.get("dzjk").
					replace("$1", id).
					replace("$2", typeId).
					replace("$3", sp.getString("key", ""));
			// The HTTP call runs off the main thread; results come back through the handler.
			new Thread(initRun).start();
		}
	}
	/**
	 * 初始化详情页面信息
	 */
	Runnable initRun = new Runnable() {
		public void run() {
			initInfo();	
		}
	};
	/**
	 * Runs on the worker thread: only data is prepared here, and all view work is left to message
	 * 0.
	 */
	private void initInfo(){
		if(JSONConfig.MAP_URLS.size()!=0){
			// 获取详情信息
			String url = JSONConfig.MAP_URLS.get("root")+				
					JSONConfig.MAP_URLS.get("glxxjk").
					replace("$1", id).
					replace("$2", selfId);
			String res = HttpUtil.getResponse(url, null);
			if(!"".equals(res)){
				try {
					JSONObject jsonObject = new JSONObject(res);
					if(jsonObject.getString("mark").equals("1")){
						String imgUrls = jsonObject.getString("img");						
						if(!imgUrls.equals("")){
							// "img" holds space-separated entries, each comma-separated, with
							// field 0 the URL and field 3 the tag name; an entry needs at least
							// four fields or indexing it throws and the load is abandoned.
							String[] strs = imgUrls.split(" ");
							// 获取图片集合
							for (int i = 0; i < strs.length; i++) {
								String[] strs2 = strs[i].split(",");
								for (int j = 0; j < strs2.length; j++) {
									map.put("["+strs2[3]+"]", strs2[0]);
								}
							}
							// 标签
							String content = jsonObject.getString("content");
							spanString = ExpressionUtil.getExpressionString(this, content, "\\[image0[0-9]{1}\\]",map,content.length(),getWindowManager()
									.getDefaultDisplay().getWidth());
						}
						// Sent only when "mark" is "1"; otherwise, or on a parse error, no message
						// is sent and the loading overlay stays up.
						handler.obtainMessage(0, jsonObject).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Codes: 0 fills the page from the detail JSON, 1 applies a collect reply, 2 applies a new
	 * praise count.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//获取详情页面信息
			case 0:
				try {
					final JSONObject jsonObject = (JSONObject) msg.obj;
					title.setText(jsonObject.getString("title"));
					author.setText("时间： "+jsonObject.getString("createTime")+" 作者："+ jsonObject.getString("nickName")+" 浏览："+jsonObject.getString("selectCount"));
					// Any praise count other than "0" shows the praised icon.
					if(!jsonObject.getString("praise").equals("0")){
						setLeftIcon(btPraise, R.drawable.ispraise);
					}
					btPraise.setText(jsonObject.getString("praise"));					
					// "favorite" of "1" means already collected, so the next click must send 0 to
					// cancel.
					if(jsonObject.getString("favorite").equals("1")){
						ivCollect.setImageResource(R.drawable.iscollect);
						tvCollect.setText("已收藏");
						isFlag = 0;
					}
					String content = jsonObject.getString("content");
					addContentView(content);
					init.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 收藏
			case 1:
				// The reply is the new state: 1 means now collected, so the next click cancels
				// (isFlag 0); anything else means not collected, so the next click collects
				// (isFlag 1).
				int isFlag = Integer.valueOf(msg.obj==null?"":msg.obj.toString()) ;
				if(isFlag==1){
					ivCollect.setImageResource(R.drawable.iscollect);
					tvCollect.setText("已收藏");
					RaiDersShowDetailActivity.isFlag = 0;
				}else{
					ivCollect.setImageResource(R.drawable.nocollect);
					tvCollect.setText(" 未收藏");
					RaiDersShowDetailActivity.isFlag = 1;
				}
				break;
				// 点赞
			case 2:
				// The count from the server replaces the shown number and the icon switches to
				// praised.
				int praiseNum = Integer.valueOf(msg.obj==null?"":msg.obj.toString());
				btPraise.setText(praiseNum+"");
				setLeftIcon(btPraise, R.drawable.ispraise);
				break;
			}
		}
	};
	/**
	 * 获取内容
	 * @param content
	 */
	private void addContentView(String content){
		// Splits content at each "[image0N]" tag, case-insensitively, adding the text before a tag
		// as a TextView and the tag's image as an ImageView, in document order.
		String str;
		String regx = "\\[image0[0-9]{1}\\]";
		Pattern p = Pattern.compile(regx, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(content + "[image00]"); // 末尾加一个无图的标签，最后一张图后的文字也显示
		int start = 0,end,i=0;
		List<String> array = new ArrayList<String>();
		while(m.find()){
			end = m.start();
			str = content.substring(start, end);
			// 设置文本
			start = m.start()+9;
			if(!str.equals("")){
				TextView tv = new TextView(this);
				// Text with line breaks has each break replaced by a two-character indent; text
				// without breaks gets the indent prefixed, so every paragraph starts indented.
				if(str.contains("\n")){
					str = str.replace("\n", "　　");
				}else{
					str = "　　"+str;
				}
				tv.setText(str);
				tv.setTextColor(Color.BLACK);
				show.addView(tv);
			}	
			//设置图片
			String key = m.group();
			// i counts only tags that produced an image, so position matches that image's index in
			// imageUrls.
			final int position = i;
			// For "ab[image01]cd" (length 13) the real tag ends at 11 and is looked up, while the
			// appended sentinel ends at 22 > 13 and gets no URL, so only "cd" is emitted for it.
			String url = m.end() > content.length() ? null : map.get(key);
			if(url != null && !url.equals("")){
				i++;
				array.add(url);
				ImageView iv = new ImageView(this);
				ImageUtil.syncLoaderImage(url, iv, 2);
				// The listener reads imageUrls when clicked, after the loop has replaced it with
				// the full list.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RaiDersShowDetailActivity.this, ImagePagerActivity.class);
						intent.putExtra("imageUrls", imageUrls);
						intent.putExtra("position", position);
						RaiDersShowDetailActivity.this.startActivity(intent);
					}
				});
				show.addView(iv);				
			}
		}
		//设置放大图片的传递数组
		imageUrls = array.toArray(new String[array.size()]);
	}
	/**
	 * 收藏点击事件
	 */
	public void collect(){
		// Sends isCollectURL with the current isFlag appended; the result arrives through
		// collect(int).
		ImplPraiseAndCollect implpac = new ImplPraiseAndCollect();
		implpac.callBackCollect(isCollectURL+isFlag, this);
	}
	/**
	 * Callback with the server's collect state; forwarded to the handler so views are changed on
	 * its thread.
	 */
	@Override
	public void collect(int isFlag) {
		handler.obtainMessage(1, isFlag).sendToTarget();
	}
	
	@Override
	public void collect(int isFlag, int position) {
		
	}
	/**
	 * 点赞
	 */
	public void praise() {		
		ImplPraiseAndCollect implpac = new ImplPraiseAndCollect();
		// The praise URL was built once in onCreate; the new count returns through praise(int).
		implpac.callBackPraise(praiseURL, this);
	}
	@Override
	public void praise(int praiseNum) {
		handler.obtainMessage(2, praiseNum).sendToTarget();
	}

	/**
	 * 滑动返回事件
	 */
	public void toMouseFinish(){
		// Slide-to-close takes effect only after this registers the listener on the outer view.
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
        llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
              
        	public void onSildingFinish() {
                RaiDersShowDetailActivity.this.finish();
        	}
        });
	}
	@Override
	public void onSubmitDone(int responseCode, String message) {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng analytics onResume and onPause calls are paired so page sessions are timed.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 评论跳转事件
	public void comment(){
		// CommentActivity receives the same typeId "2" and article id used for the praise and
		// collect URLs.
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("typeId", this.typeId);
		intent.putExtra("id", this.id);
		startActivity(intent);
	}
	
	public void backKey(View view) {
		// Hides the soft keyboard using the window token of the given view before closing.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		finish();
	}
}
