/*
 * Shows one post in a WebView inside a pull-to-refresh scroll view, pages through the
 * server-rendered pages of that post, and turns custom link schemes in those pages into native
 * actions. onCreate reads the post's extras, wires the share, comment, new-post and circle
 * buttons, then calls onHeaderRefresh. That call fetches the post's JSON description from the html
 * path, stores it in postInfo, installs the WebViewClient and loads the current page. nPageIndex
 * is zero-based, and page URLs put nPageIndex+1 in place of "$pageNo"; header and footer refresh
 * move it down and up, and GetLastPage jumps to the final page after a comment. Pages report their
 * pictures through the "zfkj" JavaScript bridge, which fills imgData and imgs for the image
 * viewer.
 */
package com.belvitro.assistant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.PostCollect;
import com.belvitro.assistant.model.PostEvaluate;
import com.belvitro.assistant.model.PostGood;
import com.belvitro.assistant.model.PostImgs;
import com.belvitro.assistant.model.ProtocolBase;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostsDetailActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Description of the post fetched from the html path; it stays null until a fetch returns, and
	 * sharing and footer paging do nothing while it is null.
	 */
	PostEvaluate postInfo;
	WebView wvContent;
	/**
	 * Zero-based current page; loaded URLs use nPageIndex+1, so index 0 loads page 1.
	 */
	private int nPageIndex;
	private int currIndex=0;	
	PullToRefreshView refreshView;
	ScrollView svContent;
	/**
	 * Set before loading the last page after a comment, so the next WebView layout change scrolls
	 * to the bottom once and then clears the flag.
	 */
	boolean bScrollToEnd=false;
	
	
	/**分享相关*/
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Keyed by picture name and filled by the bridge's getInfo; it is read when a "targetimg:"
	 * link is tapped on a type 1 post.
	 */
	private Map<String,PostImgs> imgData;
	/**
	 * Full image URLs in the order the page listed them; the whole list goes to the large-image
	 * viewer together with the tapped picture's index.
	 */
	private ArrayList<String> imgs;
	/**
	 * Registers each sharing platform's handler with the shared controller; this must run before
	 * the share button opens the share panel.
	 */
	private void initShare(){
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		String qqAppId = "YOUR_QQ_APP_ID";
		String qqAppKey = "YOUR_QQ_APP_KEY";
		// 添加QQ空间支持
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(PostsDetailActivity.this,qqAppId,qqAppKey);
		qZoneSsoHandler.addToSocialSDK();
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(PostsDetailActivity.this,qqAppId,qqAppKey);
		qqSsoHandler.addToSocialSDK();
		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		// 添加email
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		
		
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	/**
	 * *属性
	 */
	String title;
	/**
	 * Post id, sent to the comment screen and captured by the page client for the bad, reply and
	 * report actions.
	 */
	int id;
	String circle;
	/**
	 * Id of the circle that holds the post, passed to the new-post and circle screens.
	 */
	int circleID;
	/**
	 * Relative path of the post's JSON description; when it is empty, footer paging and the jump
	 * to the last page after commenting are both turned off.
	 */
	String html;
	/**
	 * Sent as the type query parameter on pages loaded by footer refresh and GetLastPage.
	 */
	int type;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_postsdetail);
		
		initShare();
		
		svContent=(ScrollView)findViewById(R.id.sv_content);
		
		// getExtras is used without a null check, so the starting intent must carry title, id,
		// circle, circleid, type and html.
		Intent i=this.getIntent();
		Bundle bd=i.getExtras();
		this.title=bd.getString("title");
		this.id=bd.getInt("id");
		this.circle=bd.getString("circle");
		this.circleID=bd.getInt("circleid");
		this.type=bd.getInt("type");
		this.html=bd.getString("html");
		
		wvContent=(WebView)this.findViewById(R.id.wv_content);
		wvContent.getSettings().setAppCacheEnabled(false);		
		//支持javascript   
		wvContent.getSettings().setJavaScriptEnabled(true);  
		// Only platforms that expose just the annotated methods to the page get the interface.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			wvContent.addJavascriptInterface(new Object(){  
				// Expects a JSON array of objects with name, index and url. Null or empty input
				// keeps the previous collections.
				@JavascriptInterface
				public void getInfo(String info){  
					if(null!=info&&info.length()>0)
					{
						// Each call replaces both collections, so only the latest list is kept; if
						// the JSON fails partway through, the entries parsed so far remain.
						imgData = new HashMap<String, PostImgs>();	
						imgs=new ArrayList<String>();
						try {
							JSONArray array=new JSONArray(info);
							for(int i=0;i<array.length();++i)
							{
								JSONObject obj=array.getJSONObject(i);
								PostImgs pi=new PostImgs();							
								pi.name=obj.getString("name");
								pi.index=obj.getInt("index");
								pi.url=obj.getString("url");	
								Log.e("pi.url", "url"+i+"--"+pi.url);
								// Drops the "targetimg:" scheme so the stored URL is the source
								// root plus the picture's relative path.
								String temp=pi.url.replace("targetimg:", "");
								imgData.put(pi.name, pi);
								imgs.add(JSONConfig._instance.sources + temp);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}  
			}, "zfkj");  		
		// Scrolling waits for a layout change, when the new page's height is known; scrolling
		// earlier would use the old content height.
		wvContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if(bScrollToEnd)
				{
					svContent.scrollTo(0, bottom);
					bScrollToEnd=false;
				}				
			}
		});
		
		
		refreshView=(PullToRefreshView) findViewById(R.id.rank);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		TextView txtTitle=(TextView)findViewById(R.id.title);
		// Titles longer than six characters show the first seven plus "...": a ten-character title
		// shows characters 0 to 6 followed by the dots.
		if(title.length()>6)
		txtTitle.setText(title.substring(0, 7)+"...");
		else
			txtTitle.setText(title);
		
		RelativeLayout laytitle=(RelativeLayout)findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(),laytitle,R.drawable.top);		
		
		ImageView back=(ImageView)findViewById(R.id.back);
		SizeUtil.setSize(getResources(),back,R.drawable.logo);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button share=(Button)findViewById(R.id.btn_share);
		SizeUtil.setSize(getResources(),share,R.drawable.share_top_btn2);
		share.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Sharing needs postInfo.url, so taps before the first fetch returns are ignored.
				if(null!=postInfo) {
					// The shared link always points to page 1, whatever page is on screen.
					String url=JSONConfig._instance.sources + postInfo.url.replace("$pageNo", 1+"");
					
					// Default content for platforms without their own content object; each content
					// object set below gives one platform the same title, link and image.
					mController.setShareContent("来自游戏鲸鱼 "+title+","+url);

			        UMImage mUMImgBitmap = new UMImage(PostsDetailActivity.this, R.drawable.raiders_init);
			        mController.setShareMedia(mUMImgBitmap);
					
					QZoneShareContent qzone = new QZoneShareContent();
					qzone.setShareContent("来自游戏鲸鱼 "+title);
					qzone.setTargetUrl(url);
					qzone.setTitle(title);
					qzone.setShareImage(mUMImgBitmap);
				    mController.setShareMedia(qzone);
					
					// 设置微信好友分享内容
					WeiXinShareContent weixinContent = new WeiXinShareContent();
					weixinContent.setShareContent("来自游戏鲸鱼 "+title);
					weixinContent.setTitle(title);
					weixinContent.setTargetUrl(url);
					weixinContent.setShareMedia(mUMImgBitmap);
					mController.setShareMedia(weixinContent);
					
					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setShareContent("来自游戏鲸鱼 "+title);
					circleMedia.setTitle(title);
					circleMedia.setTargetUrl(url);
					circleMedia.setShareMedia(mUMImgBitmap);
					mController.setShareMedia(circleMedia);
					
					QQShareContent qqShareContent = new QQShareContent();
					qqShareContent.setShareContent("来自游戏鲸鱼 "+title);
			        qqShareContent.setTitle(title);
			        qqShareContent.setShareImage(mUMImgBitmap);
			        qqShareContent.setTargetUrl(url);
			        mController.setShareMedia(qqShareContent);
				 
					mController.openShare(PostsDetailActivity.this, false);
				}
			}
		});
		
		RelativeLayout laycomment=(RelativeLayout)findViewById(R.id.lay_comment_post);
		SizeUtil.setHeight(BitmapFactory.decodeResource(getResources(), R.drawable.comment_post_bg),laycomment);
		Button comment=(Button)findViewById(R.id.btn_comment);
		SizeUtil.setSize(getResources(),comment,R.drawable.post_comment1);
		comment.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {	
				// A user id of 0 counts as not logged in; every action in this screen that needs a
				// user makes the same check.
				if(MyUserInfo.GetMyUserInfo(PostsDetailActivity.this).data.id==0||"".equals(MyUserInfo.GetMyUserInfo(PostsDetailActivity.this).data.id+""))					
				{
					Toast.makeText(PostsDetailActivity.this, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
				}
				else
				{
					
					Intent intent = new Intent(PostsDetailActivity.this,PostCommentActivity.class);
					Bundle bd=new Bundle();
					bd.putInt("id", id);
					bd.putBoolean("iscircle", true);
					intent.putExtras(bd);
					// Request code 1 brings the result back to onActivityResult, which reloads at
					// the last page on success.
					startActivityForResult(intent,1);
				}
			}
		});
		Button post=(Button)findViewById(R.id.btn_post);
		SizeUtil.setSize(getResources(),post,R.drawable.comment_post_btn2);
		post.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(MyUserInfo.GetMyUserInfo(PostsDetailActivity.this).data.id==0||"".equals(MyUserInfo.GetMyUserInfo(PostsDetailActivity.this).data.id+""))					
				{
					Toast.makeText(PostsDetailActivity.this, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent(PostsDetailActivity.this,PostPostActivity.class);
					Bundle bd=new Bundle();
					bd.putInt("id", circleID);
					bd.putString("circle", circle);
					intent.putExtras(bd);
					startActivity(intent);
				}
			}
		});
		Button circl=(Button)findViewById(R.id.btn_circle);		
		SizeUtil.setSize(getResources(),circl,R.drawable.comment_circle_btn2);
		circl.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostsDetailActivity.this,BbsDetailGameActivity.class);
				Bundle bd=new Bundle();
				bd.putInt("id", circleID);
				bd.putString("title", title);
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
		// With verifyState 0 the circle button is hidden.
		if (JSONConfig._instance.verifyState == 0) {
			circl.setVisibility(View.GONE);
		}
		// The first load goes through header refresh: nPageIndex starts at 0, stays at 0 after the
		// clamp, and page 1 loads.
		onHeaderRefresh(refreshView);
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reply and report screens opened from the page client also use request code 1, so a
		// RESULT_OK from any of them triggers the same last-page reload.
		switch(requestCode)
		{
		case 1:
			if(resultCode==RESULT_OK )
			{
				if(!"".equals(this.html))
				{
					bScrollToEnd=true;
					GetLastPage();
				}
			}
			break;
		}
	}


	public void backKey(View v)
	{
		// Public and taking a View, the form a layout onClick attribute needs.
		this.finish();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Paging forward needs both a description path and a fetched postInfo; completion is
		// signalled in every case so the footer spinner stops.
		if(!"".equals(this.html)&&null!=postInfo)
		{	
			// With pageCount 3 and nPageIndex 1, 3 > 2, so the index becomes 2 and page 3 loads;
			// at index 2 the toast reports the last page instead.
			if(postInfo.pageCount>nPageIndex+1)
			{
				++nPageIndex;
				String url=JSONConfig._instance.sources+postInfo.url.replace("$pageNo", (nPageIndex+1)+"");
				// The t timestamp makes each URL distinct on every load.
				url+="?loginUserId="+MyUserInfo.GetMyUserInfo(this).data.id+"&type="+type+"&t="+new Date().getTime();
				wvContent.loadUrl(url);	
				// Scrolls to the top so the new page starts at its beginning.
				svContent.scrollTo(0, 0);
			}
			else
			{
				Toast.makeText(this, "已经是最后一页", Toast.LENGTH_LONG).show();
			}
		}
		refreshView.onFooterRefreshComplete();
	}
	
	/**
	 * Fetches the description again, sets nPageIndex to pageCount-1 and loads page pageCount, so a
	 * later footer refresh reports the last page; the WebViewClient from onHeaderRefresh stays in
	 * place.
	 */
	void GetLastPage()
	{
		new AsyncTask<Integer, Integer, PostEvaluate>() {

			@Override
			protected PostEvaluate doInBackground(Integer... params) {
				PostEvaluate ps=null;
				
				String url=JSONConfig._instance.sources +html;
				String res=HttpUtil.getResponse(url,null);
				// An empty response leaves ps null, and onPostExecute then changes nothing.
				if(!"".equals(res))
				{
					ps=new PostEvaluate();
					JSONUtil.JsonToObject(res, ps);
				}
				return ps;
			}
			@Override
			protected void onPostExecute(PostEvaluate result) {
				if( null!=result)
				{			
					postInfo=result;
					if(postInfo.pageCount>0)
					{							
						nPageIndex=postInfo.pageCount-1;
						String url=JSONConfig._instance.sources + postInfo.url.replace("$pageNo", (nPageIndex+1)+"");
						url+="?loginUserId="+MyUserInfo.GetMyUserInfo(PostsDetailActivity.this).data.id+"&type="+type+"&t="+new Date().getTime();
						wvContent.loadUrl(url);							
					}
				}
			}
		}.execute(0);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down steps back one page, clamped at 0.
		--nPageIndex;
		if(nPageIndex<0)
			nPageIndex=0;
		new AsyncTask<Integer, Integer, PostEvaluate>() {

			@Override
			protected PostEvaluate doInBackground(Integer... params) {
				PostEvaluate ps=null;
				
				String url=JSONConfig._instance.sources +html;
				String res=HttpUtil.getResponse(url,null);
				if(!"".equals(res))
				{
					ps=new PostEvaluate();
					JSONUtil.JsonToObject(res, ps);
				}
				return ps;
			}
			@Override
			protected void onPostExecute(PostEvaluate result) {
				// Assigned even when null, so a failed fetch disables sharing and footer paging
				// until a later fetch succeeds.
				postInfo=result;
				if( null!=result)
				{		
					// A new client is installed on each successful header refresh; it captures the
					// post id and the fetched post type.
					wvContent.setWebViewClient(new WebViewClient() {
						Activity m_activity = PostsDetailActivity.this; 
						int m_postid = id;
						int m_type = postInfo.type;
						
						
						@Override
						public void onPageFinished(WebView view, String url) {
							// Runs the page's getImgs function after every finished load, so each
							// page gets its own picture request.
							view.loadUrl("javascript:getImgs('and')");
						}
						
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							
							// Custom schemes are matched by exact prefix. Each handled scheme
							// returns true so the WebView does not navigate, and any other URL
							// falls to default handling.
							if (url.length() >= 10 &&url.substring(0, 10).compareTo("targetimg:") == 0) {		
								
								if (m_type == 1) {
									// The picture name is the text between the last "/" and the
									// first "." in the URL: "targetimg:a/b/pic1.jpg" gives "pic1".
									String imgname=url.substring(url.lastIndexOf("/")+1,url.indexOf("."));
									PostImgs pi=imgData==null?null:imgData.get(imgname);
									// the page has not listed this picture (yet)
									if(pi==null)
										return true;
									int index=pi.index;
									Intent intent = new Intent(PostsDetailActivity.this, AppLargeImgNewActivity.class);
									intent.putExtra("imgs", imgs);
									intent.putExtra("current", index);
									intent.putExtra("from", "post");
									startActivity(intent);
								}
								else {
									// Commas are removed first, and an optional "@n" suffix gives
									// the picture count. For example, "targetimg:img/p_2.jpg@5"
									// gives imgurl "img/p_2.jpg" and nCount 5, then format
									// "img/p_%d.jpg" after the source root, with index 2.
									String temp=url.replaceAll(",", "");
									String imgurl = temp.substring(10);	
									int i = imgurl.lastIndexOf("@");
									int nCount=0;
									if (i >= 0) {
										nCount = Integer.valueOf(imgurl.substring(i + 1));
										imgurl = imgurl.substring(0, i);
									}

									i = imgurl.lastIndexOf("_");
									// a numbered picture: name_<n>.ext, its underscore in the file name
									if (i > imgurl.lastIndexOf("/") && imgurl.lastIndexOf(".") > i) {
										int j = imgurl.lastIndexOf(".");
										String imgformat = imgurl.substring(0, i + 1)
												+ "%d"
												+ imgurl.substring(j);
										imgformat=JSONConfig._instance.sources+imgformat;

										int idx = Integer.parseInt(imgurl.substring(i + 1, j));
										Intent intent = new Intent(m_activity,
												PostLargeImgActivity.class);
										intent.putExtra("format", imgformat);
										intent.putExtra("count", nCount);
										intent.putExtra("index", idx);
										m_activity.startActivity(intent);
									}
								}						

								// Every targetimg link is consumed, including ones that open no
								// viewer.
								return true;
							}
							else if (url.length() >= 19 && url.substring(0, 19).compareTo("actionform:collect@") == 0) {
								// 收藏
								  
								if(MyUserInfo.GetMyUserInfo(m_activity).data.id==0||"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id+""))					
								{
									Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
								}
								else
								{
									// The id is the text after "actionform:collect@" with commas
									// removed, so "actionform:collect@1,024" gives 1024.
									PostCollect pc = new PostCollect();
									String temp=url.replaceAll(",", "");
									pc.postId = Integer.parseInt(temp.substring(19));
									pc.type = 1;
	
									// The request body is built on the UI thread and posted in the
									// background to root plus collect.
									String json=SubmitPost.GetPostString(m_activity, pc);

									new AsyncTask<String, Void, ProtocolBase>(){
	
										@Override
										protected ProtocolBase doInBackground(
												String... params) {
											String json=HttpUtil.submitData(params[0], JSONConfig._instance.root + JSONConfig._instance.collect);
					
											ProtocolBase ret=null;
											if(!"".equals(json))
											{
												ret=new ProtocolBase();
												JSONUtil.JsonToObject(json, ret);
											}						
											return ret;
										}
										@Override
										protected void onPostExecute(ProtocolBase result) {
											// Failure is shown when there is no response, or when
											// mark is 0 and the description is empty; a nonzero
											// mark with an empty description shows the default
											// success text.
											if(null==result|| (0 == result.mark &&"".equals(result.description))) {
												Toast.makeText(m_activity, "收藏失败",
														Toast.LENGTH_LONG).show();
											}
											else 
											{
												if("".equals(result.description))
													result.description="收藏成功";
												Toast.makeText(m_activity, result.description,
														Toast.LENGTH_LONG).show();
											}
										}
									}.execute(json);
								}
								return true;
							}		
							else if (url.length() >= 16 && url.substring(0, 16).compareTo("actionform:good@") == 0) {
								// 点赞
								  
								if(MyUserInfo.GetMyUserInfo(m_activity).data.id==0||"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id+""))					
								{
									Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
								}
								else
								{
									PostGood pg = new PostGood();
									String temp=url.replaceAll(",", "");
									// Same id parsing as collect, after the 16-character prefix.
									pg.postId = Integer.parseInt(temp.substring(16));									
									String json=SubmitPost.GetPostString(m_activity, pg);
									//非同步方式post
									
									new AsyncTask<String, Void, ProtocolBase>(){
	
										@Override
										protected ProtocolBase doInBackground(
												String... params) {
											String json=HttpUtil.submitData(params[0], JSONConfig._instance.root + JSONConfig._instance.good);
					
											ProtocolBase ret=null;
											if(!"".equals(json))
											{
												ret=new ProtocolBase();
												JSONUtil.JsonToObject(json, ret);
											}						
											return ret;
										}
										@Override
										protected void onPostExecute(ProtocolBase result) {
											// Only a missing response counts as failure; otherwise
											// the server's description is shown as it is.
											if(null==result) {
												Toast.makeText(m_activity, "点赞失败",
														Toast.LENGTH_LONG).show();
											}
											else {
												Toast.makeText(m_activity, result.description,
														Toast.LENGTH_LONG).show();
											}
										}
									}.execute(json);
								}
								return true;
							}
							else if (url.length() >= 15 && url.substring(0, 15).compareTo("actionform:bad@") == 0) {
								// 差评
								if(MyUserInfo.GetMyUserInfo(m_activity).data.id==0||"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id+""))					
								{
									Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
								}
								else
								{
									PostGood pg = new PostGood();
									// Unlike good, the id here comes from the captured post id,
									// not from the link text.
									pg.postId = m_postid;
									String json=SubmitPost.GetPostString(m_activity, pg);
									//非同步方式post
									
									new AsyncTask<String, Void, ProtocolBase>(){
	
										@Override
										protected ProtocolBase doInBackground(
												String... params) {
											String json=HttpUtil.submitData(params[0], JSONConfig._instance.root + JSONConfig._instance.bad);
					
											ProtocolBase ret=null;
											if(!"".equals(json))
											{
												ret=new ProtocolBase();
												JSONUtil.JsonToObject(json, ret);
											}						
											return ret;
										}
										@Override
										protected void onPostExecute(ProtocolBase result) {
											if(null==result) {
												Toast.makeText(m_activity, "差评失败",
														Toast.LENGTH_LONG).show();
											}
											else {
												Toast.makeText(m_activity, result.description,
														Toast.LENGTH_LONG).show();
												
											}
										}
									}.execute(json);
								}
								return true;
							}
							else if (url.length() >= 17 && url.substring(0, 17).compareTo("actionform:reply@") == 0) {
								// 回复
								  
								if(MyUserInfo.GetMyUserInfo(m_activity).data.id==0||"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id+""))					
								{
									Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
								}
								else
								{
									String temp=url.replaceAll(",", "");
									// The reply target id follows the prefix; the comment screen
									// gets both the post id and this reply id.
									int nReplyID = Integer.valueOf(temp.substring(17));
									
									Intent intent = new Intent(m_activity,PostCommentActivity.class);
									Bundle bd=new Bundle();
									bd.putInt("id", m_postid);
									bd.putInt("replyId", nReplyID);
									bd.putBoolean("iscircle", true);
									intent.putExtras(bd);
									m_activity.startActivityForResult(intent,1);
								}
								return true;
							}	
							else if (url.length() >= 18 && url.substring(0, 18).compareTo("actionform:report@") == 0) {
								// 举报
								if(MyUserInfo.GetMyUserInfo(m_activity).data.id==0||"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id+""))					
								{
									Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
								}
								else
								{
									String temp=url.replaceAll(",", "");
									Integer.valueOf(temp.substring(18));
									
									// The report screen receives the post id captured by the
									// client.
									Intent intent = new Intent(m_activity,PostReportActivity.class);
									intent.putExtra("id",m_postid);
									m_activity.startActivityForResult(intent,1);
								}
								return true;
							}							
							else if (url.length() >= 16 && url.substring(0, 16).compareTo("actionform:user@") == 0) {
								// 作者
								String temp=url.replaceAll(",", "");
								// Opens the author's profile; this is the only action here that
								// needs no login.
								int nUserid = Integer.valueOf(temp.substring(16));
								
								Intent intent = new Intent(m_activity,PlayerInfoActivity.class);
								intent.putExtra("id",nUserid);
								m_activity.startActivity(intent);
								
								return true;
							}
							else 
							{							
								// The default WebViewClient handling lets the WebView load the URL
								// itself.
								return super.shouldOverrideUrlLoading(view, url);
							}
						}
					});
					// A post with pageCount 0 loads nothing, so the previous page stays on screen.
					if(postInfo.pageCount>0)
					{						
						String url=JSONConfig._instance.sources+postInfo.url.replace("$pageNo", (nPageIndex+1)+"");
						// This URL carries no type parameter, unlike the ones built by footer
						// refresh and GetLastPage.
						url+="?loginUserId="+MyUserInfo.GetMyUserInfo(PostsDetailActivity.this).data.id+"&t="+new Date().getTime();
						wvContent.loadUrl(url);	
						svContent.scrollTo(0, 0);
					}
				}
				// Signalled whether or not the fetch succeeded, so the header spinner always
				// stops.
				refreshView.onHeaderRefreshComplete();
			}
		}.execute(0);
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        // Analytics session hooks; each onResume call pairs with the onPause call below.
        MobclickAgent.onResume(this);       
    }  
    @Override  
    protected void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
    }  

}
