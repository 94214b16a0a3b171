/*
 * Shows one post as a paged web page inside a scroll view, with pull-to-refresh used to move
 * between pages, and turns special link schemes in the page into native actions. The post's
 * metadata (page count, a page URL template with "$pageNo", and a type) is fetched from the
 * relative path passed in as "html". The page number shown is always nPageIndex+1. onHeaderRefresh
 * fetches that metadata, installs the WebViewClient that handles the link schemes, and loads the
 * page; onFooterRefresh and GetLastPage move to other pages using the stored metadata. Image lists
 * come back from the page's script through the "zfkj" JavaScript interface and feed the
 * large-image viewers.
 */
package com.belvitro.assistant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyDetailActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	ScrollView svContent;
	/**
	 * Path relative to JSONConfig sources from which the post metadata is fetched; when it is the
	 * empty string, no page is loaded and paging, jump-to-last and refresh callbacks do nothing.
	 */
	String html;
	/**
	 * Metadata from the latest header refresh or GetLastPage; set to null when a header refresh
	 * fetch returns an empty response, which makes footer refresh and sharing do nothing.
	 */
	PostEvaluate postInfo;
	/**
	 * Zero-based page index; the URL uses nPageIndex+1, so index 0 loads page "1".
	 */
	int nPageIndex = 0;
	int id;
	String title;
	WebView wvContent;
	/**
	 * Set before jumping to the last page after a comment; the layout listener consumes it once
	 * the WebView has resized.
	 */
	boolean bScrollToEnd = false;
	PullToRefreshView refreshView;
	
	/**
	 * Image entries keyed by image file name without extension, rebuilt on each getInfo call; read
	 * by the targetimg handler for posts of type 1.
	 */
	private Map<String, PostImgs> imgData;
	/**
	 * Absolute image URLs in the order the page reported them; handed to the large-image viewer
	 * together with an entry's index.
	 */
	private ArrayList<String> imgs;
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Registers every share target with the social SDK's shared controller; this must have run
	 * before openShare so the share panel lists these targets.
	 */
	private void initShare() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());     
		
		QZoneSsoHandler qZoneSsoHandler=new QZoneSsoHandler(this,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");//参数依次是：上下文，QQ apply id，QQ apply key
		qZoneSsoHandler.addToSocialSDK();
		UMQQSsoHandler qqSsoHandler=new UMQQSsoHandler(this,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		
		SmsHandler smsHandler = new SmsHandler();  
		smsHandler.addToSocialSDK();  
		
		EmailHandler emailHandler = new EmailHandler();  
		emailHandler.addToSocialSDK();  
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
		wxHandler.addToSocialSDK();
		
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	
		
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy_detail);
		// Share handlers are registered first so the share button works as soon as the screen is
		// shown.
		initShare();

		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		// The post id is reused for comment, reply and report screens and for the bad rating.
		id = bd.getInt("id");
		title = bd.getString("title");
		html = bd.getString("html");
		
		RelativeLayout laytitle = (RelativeLayout)findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		
		ImageView imgBack = (ImageView)findViewById(R.id.back);
		SizeUtil.setSize(getResources(), imgBack, R.drawable.logo);
		
		TextView txtTitle = (TextView)findViewById(R.id.title);
		// Titles longer than six characters are cut to their first seven characters plus "...", so
		// an eight-character title shows seven of them.
		if(title.length()>6){
			txtTitle.setText(title.substring(0,7)+"...");
		}else{
		txtTitle.setText(title);
		}
		wvContent = (WebView)findViewById(R.id.wv_content);
		wvContent.getSettings().setAppCacheEnabled(false);
		// JavaScript is needed both for the getImgs call after each page load and for the "zfkj"
		// interface.
		wvContent.getSettings().setJavaScriptEnabled(true);
		// Only platforms that expose just the annotated methods to the page get the interface.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			wvContent.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void getInfo(String json) {
					// Runs on a WebView background thread. Each call replaces both collections; a
					// parse error stops the loop but keeps the entries read so far. A url of
					// "targetimg:pics/a.png" becomes sources + "pics/a.png".
					if (json != null && json.length() > 0) {
						imgData = new HashMap<String, PostImgs>();
						imgs = new ArrayList<String>();
						try {
							JSONArray jsonArray = new JSONArray(json);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								PostImgs pi = new PostImgs();
								pi.name = jsonObject.getString("name");
								pi.index = jsonObject.getInt("index");
								pi.url = jsonObject.getString("url");
								Log.e("pi.url", "url" + i + "--" + pi.url);
								String replace = pi.url.replace("targetimg:", "");
								imgData.put(pi.name, pi);
								imgs.add(JSONConfig._instance.sources+replace);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, "zfkj");
		// The WebView grows after the last page loads; scrolling here, rather than right after
		// loadUrl, scrolls to the new bottom, and clearing the flag makes it happen only once.
		wvContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
				if (bScrollToEnd) {
					svContent.scrollTo(0, bottom);
					bScrollToEnd = false;
				}
			}
		});
		
		RelativeLayout laypost = (RelativeLayout)findViewById(R.id.lay_post);
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.comment_post_bg);
		SizeUtil.setHeight(bmp, laypost);
		
		Button btnComment = (Button)findViewById(R.id.btn_comment);
		SizeUtil.setSize(getResources(), btnComment, R.drawable.post_comment1);
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user id of 0 is treated as not logged in.
				if(MyUserInfo.GetMyUserInfo(StrategyDetailActivity.this).data.id ==0 ||"".equals(MyUserInfo.GetMyUserInfo(StrategyDetailActivity.this).data.id+"")){
					Toast.makeText(StrategyDetailActivity.this, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
				}else{
				Intent intent = new Intent(StrategyDetailActivity.this, PostCommentActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("id", id);
				bd.putBoolean("iscircle", false);
				intent.putExtras(bd);
				// Request code 1 leads to onActivityResult, which jumps to the last page when the
				// comment was posted.
				startActivityForResult(intent, 1);
				}
			}
		});
		
		Button btnShare = (Button)findViewById(R.id.btn_share);
		SizeUtil.setSize(getResources(), btnShare, R.drawable.share_top_btn1);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing does nothing until metadata with a page URL has arrived.
				if (postInfo==null || postInfo.url == null) {
		
				} else {
					try {
						// The shared link always points to page 1, whatever page is shown.
						String url = (JSONConfig._instance.sources+postInfo.url.replace("$pageNo", "1"));
						
						mController.setShareContent("来自游戏鲸鱼 "+title+","+url);
						UMImage mUMImgBitmap = new UMImage(StrategyDetailActivity.this,R.drawable.raiders_init);
						mController.setShareMedia(mUMImgBitmap);
						
						// QQ空间分享
						QZoneShareContent qzone = new QZoneShareContent();
						qzone.setShareContent("来自游戏鲸鱼 "+title);
						qzone.setTargetUrl(url);
						qzone.setTitle(title);
						qzone.setShareImage(mUMImgBitmap);
						mController.setShareMedia(qzone);
						
						//微信 
						WeiXinShareContent weixinContent = new WeiXinShareContent();
						weixinContent.setShareContent("来自游戏鲸鱼 "+title);
						weixinContent.setTitle(title);
						weixinContent.setTargetUrl(url);
						weixinContent.setShareMedia(mUMImgBitmap);
						mController.setShareMedia(weixinContent);
						
						//微信朋友圈分享内容
						CircleShareContent circleMedia = new CircleShareContent();
						circleMedia.setShareContent("来自游戏鲸鱼 "+title);
						circleMedia.setTitle(title);
						circleMedia.setTargetUrl(url);
						circleMedia.setShareMedia(mUMImgBitmap);
						mController.setShareMedia(circleMedia);
						
						//添加QQ支持
						QQShareContent qqShareContent = new QQShareContent();
						qqShareContent.setShareContent("来自游戏鲸鱼 "+title);
						qqShareContent.setTitle(title);
						qqShareContent.setShareImage(mUMImgBitmap);
						qqShareContent.setTargetUrl(url);
						mController.setShareMedia(qqShareContent);
						
						mController.openShare(StrategyDetailActivity.this, false);
						
					} catch (Exception e) {
					}
				}
			}
		});
		
		// svContent and refreshView must be assigned before onHeaderRefresh runs, because its
		// callbacks use both.
		svContent = (ScrollView)findViewById(R.id.sv_content);
		
		refreshView = (PullToRefreshView)findViewById(R.id.rank);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Loads the first page: nPageIndex goes from 0 to -1, is clamped back to 0, and page "1"
		// is requested.
		onHeaderRefresh(refreshView);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is also used by the reply and report links, so a successful reply or
		// report jumps to the last page too.
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK){
				if ("".equals(html)) {
					
				} else {
					bScrollToEnd = true;
					GetLastPage();
				}
			}
			break;

		default:
			break;
		}
	}

	public void backKey(View v){
		finish();
	}
	/**
	 * Refetches the metadata so a comment that added a page is counted, then loads the last page;
	 * bScrollToEnd makes the layout listener scroll to its end.
	 */
	void GetLastPage(){
		new AsyncTask<Integer, Integer, PostEvaluate>() {
			@Override
			protected PostEvaluate doInBackground(Integer... params) {
				PostEvaluate ps = null;
				String url = JSONConfig._instance.sources + html;
				String res = HttpUtil.getResponse(url, null);
				if ("".equals(res)) {
				} else {
					ps = new PostEvaluate();
					JSONUtil.JsonToObject(res, ps);
				}
				return ps;
			}

			@Override
			protected void onPostExecute(PostEvaluate result) {
				if (result != null) {
					postInfo = result;
					if (postInfo.pageCount > 0) {
						// With pageCount 4, nPageIndex becomes 3 and the URL gets "$pageNo"
						// replaced by "4".
						nPageIndex = postInfo.pageCount-1;
						String url = JSONConfig._instance.sources + postInfo.url.replace("$pageNo", String.valueOf(nPageIndex+1));
						wvContent.loadUrl(url+"?loginUserId="+MyUserInfo.GetMyUserInfo(StrategyDetailActivity.this).data.id);
					}
				}
			}
		}.execute(0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves one page forward when another page exists; otherwise shows a last-page notice.
		if ("".equals(html)) {
			
		} else {
			if (postInfo != null) {
				// With pageCount 3 and nPageIndex 1, 3 > 2 so index 2 (page "3") loads; at index
				// 2, 3 > 3 fails and the notice shows.
				if (postInfo.pageCount > nPageIndex+1) {
					nPageIndex++;
					String url = JSONConfig._instance.sources + postInfo.url.replace("$pageNo", String.valueOf(nPageIndex+1));
					wvContent.loadUrl(url+"?loginUserId="+MyUserInfo.GetMyUserInfo(this).data.id);
					svContent.scrollTo(0, 0);
				} else {
					Toast.makeText(this, "已经是最后一页", Toast.LENGTH_LONG).show();
				}
			}
		}
		// Called on every path so the footer indicator always stops.
		refreshView.onFooterRefreshComplete();
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if ("".equals(html)) {
			
		} else {
			nPageIndex--;
			if (nPageIndex < 0)
				nPageIndex = 0;
			new AsyncTask<Integer, Integer, PostEvaluate>() {
				@Override
				protected PostEvaluate doInBackground(Integer... params) {
					PostEvaluate ps = null;
					String url = JSONConfig._instance.sources + html;
					String res = HttpUtil.getResponse(url, null);
					if ("".equals(res)) {
					} else {
						ps = new PostEvaluate();
						JSONUtil.JsonToObject(res, ps);
					}
					return ps;
				}
	
				@Override
				protected void onPostExecute(PostEvaluate result) {
					// Stored before the null check, so a failed fetch clears earlier metadata.
					postInfo = result;
					if (result != null) {
						// A new client is installed on each refresh, capturing the post id and the
						// type from this metadata.
						wvContent.setWebViewClient(new WebViewClient(){
							Activity m_activity = StrategyDetailActivity.this;
							int m_postid = id;
							int m_type = postInfo.type;
							
							@Override
							public void onPageFinished(WebView view, String url) {
								// Runs the page's getImgs script function once each page finishes
								// loading.
								view.loadUrl("javascript:getImgs('and')");
							}
							
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								boolean bRet = false;
								// Image links: type 1 posts open the image list from getInfo;
								// others build a numbered file pattern from the link itself.
								if (url.length() >= 10 && url.substring(0, 10).compareTo("targetimg:") == 0) {
									if(m_type==1){
										// For "targetimg:img/pic.jpg" the name is "pic"; the first
										// dot in the whole url is used, so a dot before the last
										// slash makes nameEnd smaller than nameStart and no image
										// opens.
										int nameStart = url.lastIndexOf("/")+1;
										int nameEnd = url.indexOf(".");
										PostImgs pi = null;
										if (imgData != null && nameEnd >= nameStart) {
											String imgname = url.substring(nameStart, nameEnd);
											pi = imgData.get(imgname);
										}
										if (pi != null) {
										int index = pi.index;
										
										Intent intent = new Intent(StrategyDetailActivity.this, AppLargeImgNewActivity.class);
										intent.putExtra("imgs", imgs);
										intent.putExtra("current", index);
										intent.putExtra("from", "post");
										startActivity(intent);
										}
									}else{
										
										// Commas are removed first. For
										// "targetimg:img/abc_3.jpg@5", imgurl is
										// "img/abc_3.jpg@5"; the count becomes 5 and imgurl
										// "img/abc_3.jpg".
										String replace = url.replaceAll(",", "");
										String imgurl = replace.substring(10);
										// the image count follows the last "@"
										int i = imgurl.lastIndexOf("@");
										int nCount = 0;
										boolean bValid = true;
										if (i >= 0) {
											// A non-numeric count after "@" makes bValid false, so
											// no viewer opens.
											bValid = isNumber(imgurl.substring(i + 1));
											nCount = bValid ? Integer.valueOf(imgurl.substring(i + 1)) : 0;
											imgurl = imgurl.substring(0, i);
										}
										i = imgurl.lastIndexOf("_");
										int j = imgurl.lastIndexOf(".");
										// The part between the last "_" and the last "." must be
										// numeric: "img/abc_3.jpg" gives the format sources +
										// "img/abc_%d.jpg" and index 3. Without an "@", the count
										// stays 0.
										if (bValid && i >= 0 && j > i && isNumber(imgurl.substring(i + 1, j))) {
											String imgformat = imgurl.substring(0, i + 1) + "%d" + imgurl.substring(j);
											imgformat = JSONConfig._instance.sources + imgformat;
											int idx = Integer.parseInt(imgurl.substring(i + 1, j));
		
											Intent intent = new Intent(m_activity, PostLargeImgActivity.class);
											intent.putExtra("format", imgformat);
											intent.putExtra("count", nCount);
											intent.putExtra("index", idx);
											m_activity.startActivity(intent);
										}
									}
								    // The link is consumed even when no viewer opens, so the
								    // WebView never navigates to it.
								    bRet = true;
								} else if (url.length() >= 19 && url.substring(0, 19).compareTo("actionform:collect@") == 0) {
									if(MyUserInfo.GetMyUserInfo(m_activity).data.id ==0 ||"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id+"")){
										Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
									}else if (isNumber(url.replaceAll(",", "").substring(19))){
									PostCollect pc = new PostCollect();
									String replace = url.replaceAll(",", "");
									pc.postId = Integer.parseInt(replace.substring(19));
									pc.type = 1;
									String json = SubmitPost.GetPostString(m_activity, pc);
									new AsyncTask<String, Void, ProtocolBase>() {
										@Override
										protected ProtocolBase doInBackground(String... params) {
											String json = HttpUtil.submitData(params[0], JSONConfig._instance.root+JSONConfig._instance.collect);
											ProtocolBase ret = null;
											if ("".equals(json)) {
											} else {
												ret = new ProtocolBase();
												JSONUtil.JsonToObject(json, ret);
											}
											return ret;
										}
										@Override
										protected void onPostExecute(ProtocolBase result) {
											// Success needs a non-zero mark or a non-empty
											// description; the description is shown when present,
											// else a default success text.
											if (result != null && (result.mark != 0 || !"".equals(result.description))) {
												if("".equals(result.description)){
													Toast.makeText(m_activity, "收藏成功", Toast.LENGTH_LONG).show();
												}else{
													Toast.makeText(m_activity, result.description, Toast.LENGTH_LONG).show();
												}
											} else {
												Toast.makeText(m_activity, "收藏失败", Toast.LENGTH_LONG).show();
											}
										}
									}.execute(json);
									}
									bRet = true;
								} else if (url.length() >= 16 && url.substring(0, 16).compareTo("actionform:good@") == 0) {
									if(MyUserInfo.GetMyUserInfo(m_activity).data.id ==0 ||"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id+"")){
										Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
									}else if (isNumber(url.replaceAll(",", "").substring(16))){
									PostGood pg = new PostGood();
									String replace = url.replaceAll(",", "");
									pg.postId = Integer.parseInt(replace.substring(16));
									String json = SubmitPost.GetPostString(m_activity, pg);
									new AsyncTask<String, Void, ProtocolBase>() {
										@Override
										protected ProtocolBase doInBackground(String... params) {
											String json = HttpUtil.submitData(params[0], JSONConfig._instance.root+JSONConfig._instance.good);
											ProtocolBase ret = null;
											if ("".equals(json)) {
											} else {
												ret = new ProtocolBase();
												JSONUtil.JsonToObject(json, ret);
											}
											return ret;
										}
										@Override
										protected void onPostExecute(ProtocolBase result) {
											if (result == null) {
												Toast.makeText(m_activity, "点赞失败", Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(m_activity, result.description, Toast.LENGTH_LONG).show();
											}
										}
									}.execute(json);
									}
									bRet = true;
								} else if (url.length() >= 15 && url.substring(0, 15).compareTo("actionform:bad@") == 0) {
									if(MyUserInfo.GetMyUserInfo(m_activity).data.id ==0 ||"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id+"")){
										Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
									}else{
									PostGood pg = new PostGood();
									pg.postId = m_postid;
									String json = SubmitPost.GetPostString(m_activity, pg);
									new AsyncTask<String, Void, ProtocolBase>() {
										@Override
										protected ProtocolBase doInBackground(String... params) {
											String json = HttpUtil.submitData(params[0], JSONConfig._instance.root+JSONConfig._instance.bad);
											ProtocolBase ret = null;
											if ("".equals(json)) {
											} else {
												ret = new ProtocolBase();
												JSONUtil.JsonToObject(json, ret);
											}
											return ret;
										}
										@Override
										protected void onPostExecute(ProtocolBase result) {
											if (result == null) {
												Toast.makeText(m_activity, "差评失败", Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(m_activity, result.description, Toast.LENGTH_LONG).show();
											}
										}
									}.execute(json);
									}
									bRet = true;
								} else if (url.length() >= 17 && url.substring(0, 17).compareTo("actionform:reply@") == 0) {
									if(MyUserInfo.GetMyUserInfo(m_activity).data.id ==0 ||"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id+"")){
										Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
									}else if (isNumber(url.replaceAll(",", "").substring(17))){
									String replace = url.replaceAll(",", "");
									int nReplyID = Integer.valueOf(replace.substring(17));
									
									Intent intent = new Intent(m_activity, PostCommentActivity.class);
									Bundle bd = new Bundle();
									bd.putInt("id", m_postid);
									bd.putInt("replyId", nReplyID);
									bd.putBoolean("iscircle", true);
									intent.putExtras(bd);
									m_activity.startActivityForResult(intent, 1);
									}
									bRet = true;
								} else if (url.length() >= 18 && url.substring(0, 18).compareTo("actionform:report@") == 0) {
									if(MyUserInfo.GetMyUserInfo(m_activity).data.id ==0 ||"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id+"")){
										Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
									}else if (isNumber(url.replaceAll(",", "").substring(18))){
									Intent intent = new Intent(m_activity, PostReportActivity.class);
									intent.putExtra("id", m_postid);
									m_activity.startActivityForResult(intent, 1);
									}
									bRet = true;
								} else if (url.length() >= 16 && url.substring(0, 16).compareTo("actionform:user@") == 0) {
									String replace = url.replaceAll(",", "");
									if (isNumber(replace.substring(16))) {
									int nUserid = Integer.valueOf(replace.substring(16));
									
									Intent intent = new Intent(m_activity, PlayerInfoActivity.class);
									intent.putExtra("id", nUserid);
									m_activity.startActivity(intent);
									}
									bRet = true;
								} else {
									// Any other URL gets the default WebViewClient behaviour.
									bRet = super.shouldOverrideUrlLoading(view, url);
								}
								return bRet;
							}
						});
						// A post with zero pages keeps the client but loads nothing.
						if (postInfo.pageCount > 0) {
							String url = JSONConfig._instance.sources + postInfo.url.replace("$pageNo", String.valueOf(nPageIndex+1));
							url = url+"?loginUserId="+MyUserInfo.GetMyUserInfo(StrategyDetailActivity.this).data.id;
							wvContent.loadUrl(url);
							svContent.scrollTo(0, 0);
						}
					}
					refreshView.onHeaderRefreshComplete();
				}
			}.execute(0);	
		}
	}
	/**
	 * True only for strings Integer.parseInt accepts: "-3" passes, while "", "12a" and values
	 * outside the int range fail.
	 */
	private static boolean isNumber(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics SDK can track time spent on this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
  
  
}
