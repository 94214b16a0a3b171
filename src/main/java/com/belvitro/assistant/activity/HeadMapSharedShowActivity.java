/*
 * Shows the detail of one hot-picture item and lets the user praise it, collect it, comment on it
 * or open its images in a pager. onCreate reads the item id from the intent and the caller's id,
 * password and key from the "userInfo" preferences, then builds the collect and praise URLs. When
 * JSONConfig.MAP_URLS is populated, it starts a background thread that fetches the item JSON. That
 * thread builds the image views, then posts message 0 so the handler fills in the texts and
 * attaches the views. ImplPraiseAndCollect reports results through collect(int) and praise(int),
 * which post messages 1 and 2 to the same handler. The static isFlag holds the value appended to
 * the collect URL: 1 while not collected, 0 once collected.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.impl.IPraiseAndCollect;
import com.belvitro.assistant.impl.ImplPraiseAndCollect;
import com.belvitro.assistant.util.DownloadImgTask;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.util.SubmitDataByHttpClientAndOrdinaryWay;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**热图详情*/

public class HeadMapSharedShowActivity extends Activity implements SubmitDataByHttpClientAndOrdinaryWay.OnSubmitProcessListener,IPraiseAndCollect{
	/**
	 * Thumbnail URLs from the "img4x" field, each cut at its first comma. The whole array is
	 * handed to ImagePagerActivity along with the tapped index.
	 */
	public String[] imageUrls;
	/**
	 * Set from the response's "img" field when the detail loads.
	 */
	public static String pictureUrls;
	private RelativeLayout init;
	private ImageView head;
	private TextView nickname;
	private TextView tv;
	private TextView title;
	private LinearLayout show;
	/**
	 * Filled on the background thread but added to the layout only by handler case 0, on the
	 * handler's thread.
	 */
	private List<ImageView> listIV = new ArrayList<ImageView>();
	private int columnWidth;
	private  TextView btPraise;
	private  ImageView ivCollect;
	private  TextView tvCollect;
	/**
	 * Static, so it outlives one instance. onCreate resets it to 1, and the handler sets it from
	 * the server's favorite state.
	 */
	private static int isFlag=1;
	private String typeId, id;
	private String praiseURL;
	private String isCollectURL;
	private String userId,selfId,pwd;
	
	
	  
	// 这个参数传入要显示的图片对象的源
	private void setLeftIcon(TextView myTextview, int icoId) {
		Drawable drawable = getResources().getDrawable(icoId);
		// 调用setCompoundDrawables时，必须调用，Drawable.setBounds()绑定区域
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// 画在左边
		myTextview.setCompoundDrawables(drawable, null, null, null);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_map_detail);
		
		init = (RelativeLayout) findViewById(R.id.init);
		head = (ImageView) findViewById(R.id.iv_head);
		tv = (TextView) findViewById(R.id.tv_desc);
		SizeUtil.setSize(getResources(), head, R.drawable.head);
		// The full display width is passed to every DownloadImgTask as the target width.
		columnWidth = getWindowManager().getDefaultDisplay().getWidth();
		title = (TextView) findViewById(R.id.title);
		nickname=(TextView) findViewById(R.id.tv_nickname);
		show = (LinearLayout) findViewById(R.id.image_show);
		userId= (String) getIntent().getExtras().get("userId");
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Becomes "0" when no id is stored.
		selfId =sp.getLong("id", 0) + "";
		pwd =sp.getString("password", "");
		id =(String) getIntent().getExtras().get("id");
		// The reset is needed because a previous instance may have left the static flag at 0.
		isFlag = 1;
		 ivCollect =(ImageView) findViewById(R.id.iv_collect);
		 tvCollect =(TextView) findViewById(R.id.tv_collect);
		LinearLayout llCollect=(LinearLayout) findViewById(R.id.ll_collect);
		llCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collect();
			}
		});
		 btPraise =(TextView) findViewById(R.id.bt_praise);
		 btPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praise();
			}
		});
		 TextView btComment=(TextView) findViewById(R.id.bt_comment);
		
		btComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment();
			}
		});
		 ImageView ivBack =(ImageView) findViewById(R.id.back);
			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backKey();
				}
			});
		 
		 
			typeId="1";
			// The URLs are built, and the loading thread started, only when the URL map has
			// entries.
			if (JSONConfig.MAP_URLS.size()!=0) { 
				// Keeps the "scjk" template up to its first "&", then appends the query with an
				// empty m= value. collect() completes it with isFlag, so the URL ends "&m=1" when
				// collecting and "&m=0" when uncollecting.
				isCollectURL=JSONConfig.MAP_URLS.get("root")
						+ JSONConfig.MAP_URLS.get("scjk").substring(0,JSONConfig.MAP_URLS.get("scjk").indexOf("&"));
				isCollectURL=isCollectURL+"&ui="+selfId+"&p="+pwd+"&t="+typeId
				+"&ci="+id+"&m=";
				
				//打赞接口
				praiseURL=JSONConfig.MAP_URLS.get("root")
				+ JSONConfig.MAP_URLS.get("dzjk");
				// Placeholders $1, $2 and $3 become the item id, type "1" and the stored key.
				praiseURL=praiseURL.replace("$1", id);
				praiseURL=praiseURL.replace("$2", typeId);
				praiseURL=praiseURL.replace("$3", sp.getString("key", ""));
				new Thread(initRun).start();
			}
	}

	// 以下是显示图片
	Runnable initRun = new Runnable() {
		@Override
		public void run() {
			initInfo();
		}
	};

	private void initInfo() {
		if (JSONConfig.MAP_URLS.size()!=0) { 
			 // The "tpxxjk" template gets the item id for $1 and the caller's id for $2. An empty
			 // response is treated as failure and nothing is shown.
			 String res = HttpUtil.getResponse(JSONConfig.MAP_URLS.get("root") + JSONConfig.MAP_URLS.get("tpxxjk").replace("$1", id).replace("$2", selfId),null);
			 // 响应不为空
			 if (!"".equals(res)) {
				 
			 try {
				 JSONObject jsonObject = new JSONObject(res);
				 // Only mark "1" proceeds; any other mark leaves the loading view visible.
				 if (jsonObject.getString("mark").equals("1")) {
						String imgUrls = jsonObject.getString("img4x");
						pictureUrls = jsonObject.getString("img");//原图url
						// Entries are space-separated, and each keeps the text before its first
						// comma. For example, "a.jpg,100 b.jpg,200" yields ["a.jpg", "b.jpg"].
						imageUrls = imgUrls.split(" ");
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
				 for (int i = 0; i < imageUrls.length; i++) {
								imageUrls[i] = imageUrls[i].substring(0, imageUrls[i].indexOf(","));
						ImageView imageView = new ImageView(this);
								imageView.setLayoutParams(params);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								imageView.setPadding(5, 5, 5, 5);
								imageView.setImageResource(R.drawable.app_icon_def);
							// Copied into a final local so each click listener opens the pager at
							// its own image.
							final int position=i;
							new DownloadImgTask(this, columnWidth).execute(imageUrls[i],imageView);
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(HeadMapSharedShowActivity.this,
											ImagePagerActivity.class);
									intent.putExtra("imageUrls", imageUrls);
									intent.putExtra("position", position);
									startActivity(intent);
								}
							});
							listIV.add(imageView);
					}
				 // The whole JSON object travels to the handler so the views are filled on the
				 // handler's thread.
				 handler.obtainMessage(0, jsonObject).sendToTarget();
				 }
			 } catch (Exception e) {
			 e.printStackTrace();
			 }
				
			}
		}
	}

	// 获得图片完毕后显示图片
	public Handler handler = new Handler() {
		// Created at field initialisation, so the Handler is bound to the looper of the thread
		// that builds the activity.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 切换
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					ImageUtil.syncLoaderImage(jsonObject.getString("head")+"", head, 1);
					tv.setText(jsonObject.getString("nickName") + " "
							+ jsonObject.getString("createTime") + "  "
							+ jsonObject.getString("comment") + " 评论");
					nickname.setText(jsonObject.getString("title")+"");
					title.setText("热图："+jsonObject.getString("title"));
					// The praise icon switches to the praised look whenever the count is not "0".
					if (!jsonObject.getString("praise").equals("0")) {
						setLeftIcon(btPraise, R.drawable.ispraise);
					}
					btPraise.setText(jsonObject.getString("praise"));//显示几位用户点赞
					// A favorite value of "1" means the item is already collected, so isFlag
					// becomes 0 and the next tap sends m=0.
					if (jsonObject.getString("favorite").equals("1")) {
						ivCollect.setImageResource(R.drawable.iscollect);
						tvCollect.setText("已收藏");
						isFlag = 0;
					}
					for (int i = 0; i < listIV.size(); i++) {
						show.addView(listIV.get(i));//把图片显示到布局里面
					}
					// Hiding the init view is what reveals the loaded content.
					init.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:// 收藏
				// This local shadows the static field. A callback value of 1 shows the collected
				// state and stores 0; any other value shows not collected and stores 1.
				int isFlag=Integer.valueOf(msg.obj==null ? "":msg.obj.toString());
				if (isFlag==1) {
					ivCollect.setImageResource(R.drawable.iscollect);
					tvCollect.setText("已收藏");
					HeadMapSharedShowActivity.isFlag = 0;
				} else {
					ivCollect.setImageResource(R.drawable.nocollect);
					tvCollect.setText(" 未收藏");
					HeadMapSharedShowActivity.isFlag = 1;
				}
				break;
			case 2:// 打赞
				// The server's new praise count replaces the shown count, and the icon switches to
				// praised.
				int praiseNum=Integer.valueOf(msg.obj==null ? "":msg.obj.toString());
				 btPraise.setText(praiseNum+"");
				 setLeftIcon(btPraise, R.drawable.ispraise);
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * 收藏
	 */
	public void collect(){ 
		ImplPraiseAndCollect implpac= new ImplPraiseAndCollect();
		// The current static isFlag is appended to the prebuilt URL and this activity is passed as
		// the callback.
		implpac.callBackCollect(isCollectURL+isFlag,this);
	}

	@Override
	public void collect(int isFlag) {
		// Posting to the handler moves the UI update onto the handler's thread.
		handler.obtainMessage(1,isFlag).sendToTarget();
	}
	
	/**
	 * 打赞
	 */
	public void praise(){ 
		ImplPraiseAndCollect implpac= new ImplPraiseAndCollect();
		implpac.callBackPraise(praiseURL,this);
		
	}

	@Override
	public void praise(int praiseNum) {
		handler.obtainMessage(2,praiseNum).sendToTarget();
	}
	
	public void toMouseFinish(){
		// A slide gesture on the "outter" view finishes this activity.
		SildingFinishView llDetails = (SildingFinishView) this.findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				HeadMapSharedShowActivity.this.finish();
			}
		});
	}
	
	/**
	 * 评论
	 */
	public void comment(){
		// The comment screen receives the type ("1") and the item id.
		Intent intent =new Intent(this,CommentActivity.class);
		intent.putExtra("typeId", typeId);//类型
		intent.putExtra("id", id);//热图id
		startActivity(intent);
	}
	
	public void backKey(){
		 // 强制去隐藏键盘 
		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the init view's window token to hide the soft keyboard before finishing.
		imm.hideSoftInputFromWindow(init.getWindowToken(),0); //强制隐藏键盘  
		finish();
	}

	@Override
	public void collect(int isFlag, int position) {
		
	}

	@Override
	public void onSubmitDone(int responseCode, String message) {
		
	}
	
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
