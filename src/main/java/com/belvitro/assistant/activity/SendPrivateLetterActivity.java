/*
 * Shows a private-message conversation with one other user. onCreate reads its own id and password
 * from the "userInfo" preferences and the peer id from the intent extras. It loads the first page
 * of stored messages from the local ChatRecondService and shows them through SimpleChatAdapter in
 * a pull-to-refresh list; pulling down inserts the next page at the top. Sending posts the text to
 * a URL built once in onCreate, and the HTTP helper reports back through the shared handler. The
 * emoji panel and the keyboard toggle share the expanded flag, which reaches them through
 * expandedState.
 */
package com.belvitro.assistant.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.adapter.SimpleChatAdapter;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.download.sqllite.ChatRecondService;
import com.belvitro.assistant.impl.IFaceImage;
import com.belvitro.assistant.impl.ImplFaceClickListener;
import com.belvitro.assistant.impl.ImplFaceTonchListener;
import com.belvitro.assistant.model.ChatInfo;
import com.belvitro.assistant.model.MessageInfo;
import com.belvitro.assistant.util.AddFaceGridView;
import com.belvitro.assistant.util.DialogFactory;
import com.belvitro.assistant.util.SubmitDataByHttpClientAndOrdinaryWay;
import com.belvitro.assistant.view.PullToRefreshListView;
import com.belvitro.assistant.view.SildingFinishView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 私信列表
 * 
 */
public class SendPrivateLetterActivity extends ListActivity implements
		IFaceImage {

	/**
	 * Holds only the rows of the most recent loadMessage query; each call replaces it.
	 */
	private List<ChatInfo> chatInfos;
	ArrayList<ImageView> pointList = null;// 页面index标记
	protected ListView chatListView = null;
	protected Button send = null;
	protected EditText editText = null;
	protected ViewFlipper viewFlipper = null;
	protected ImageButton chatBottomLook = null;// 聊天输入框表情切换
	protected RelativeLayout faceLayout = null;// 表情布局
	protected LinearLayout pagePoint = null;
	protected LinearLayout fillGapLinear = null;
	/**
	 * Whether the emoji panel is open; the listeners get only its starting value, so later changes
	 * reach them through expandedState.
	 */
	private boolean expanded = false;
	private PullToRefreshListView lv = null;
	private SimpleChatAdapter charAdapter;

	private ArrayList<MessageInfo> msgs;
	private String sendId;
	private String selfName;
	private String sendName;
	private String selfId;
	private String selfHeadUrl;
	private String sendHeadUrl;
	/**
	 * Page number of the last page loaded; loadMessage increments it before querying, so the first
	 * call asks for page 1, the next for page 2, and so on, each of pageSize (5) rows.
	 */
	private int page = 0;
	private int pageSize = 5;
	private ChatRecondService db;
	private String sendURL = "";
	/**
	 * Loading dialog shown from onCreate until the handler receives what 0.
	 */
	private Dialog mDialog = null;
	private ImplFaceClickListener impl;

	/**
	 * Order matters here: db must exist before getUserInfo, and getUserInfo must run before
	 * loadMessage, because loadMessage copies selfName, selfHeadUrl, sendName and sendHeadUrl into
	 * every message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes any dialog still held, so only one is kept in mDialog.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, "");
		mDialog.show();
		SharedPreferences sp = this.getSharedPreferences("userInfo",
				MODE_PRIVATE);
		// The id is stored as a long; if the key is missing this yields "0".
		selfId = sp.getLong("id", 0) + "";
		// The starting intent must carry extras; if getExtras() returned null this line would
		// throw.
		sendId = getIntent().getExtras().getString("sendId"); // 发送者ID"sendId"

		// 创建适配器
		msgs = new ArrayList<MessageInfo>();
		db = new ChatRecondService(getApplicationContext());
		getUserInfo(selfId, sendId);
		msgs.addAll(loadMessage());// 打开时载入最近一页消息
		charAdapter = new SimpleChatAdapter(getApplicationContext(), msgs);
		charAdapter.setIsPopup(true);
		charAdapter.setSelfId(selfId);

		// Keeps the "fssxjk" entry only up to its first '&' (for "a?x=1&y=2" that is "a?x=1"),
		// then appends user id, password and peer id; the entry must contain '&', or substring
		// gets -1 and throws.
		sendURL = JSONConfig.MAP_URLS.get("root")
				+ JSONConfig.MAP_URLS.get("fssxjk").substring(0,
						JSONConfig.MAP_URLS.get("fssxjk").indexOf("&")) // 发送私信接口
				+ "&ui=" + selfId + "&p=" + sp.getString("password", "") + "&tui=" + sendId; // 用户编号&密码
		// Must come before getListView and findViewById, which read views from this layout.
		setContentView(R.layout.activity_private_letter);

		lv = (PullToRefreshListView) getListView();
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Disabled so that inserting older messages at the top does not jump the list to
				// the bottom; send switches it back to always-scroll.
				lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

				// 下拉时把更早的消息插到列表顶部
				msgs.addAll(0, loadMessage());
				((PullToRefreshListView) getListView()).onRefreshComplete();
			}
		});
		lv.setAdapter(charAdapter);

		pointList = new ArrayList<ImageView>();// 切换面板页码
		send = (Button) findViewById(R.id.bt_send);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});

		((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Result code 101 with no data intent; the swipe close in toMouseFinish finishes
				// without setting a result.
				setResult(101, null);
				finish();
			}
		});
		editText = (EditText) findViewById(R.id.et_edit);
		viewFlipper = (ViewFlipper) findViewById(R.id.faceFlipper);
		chatBottomLook = (ImageButton) findViewById(R.id.iv_expression);
		faceLayout = (RelativeLayout) findViewById(R.id.faceLayout);
		pagePoint = (LinearLayout) findViewById(R.id.pagePoint);
		fillGapLinear = (LinearLayout) findViewById(R.id.fill_the_gap);
		editText.setOnTouchListener(new ImplFaceTonchListener(expanded, this,
				viewFlipper, this, faceLayout, chatBottomLook, this, pointList));

		// 创建表情面板
		AddFaceGridView afgv = new AddFaceGridView(this, viewFlipper, pointList,
				editText, pagePoint);
		afgv.addGridView();

		// 表情或键盘切换
		impl = new ImplFaceClickListener(expanded, this,
				viewFlipper, this, faceLayout, chatBottomLook, this, pointList);
		chatBottomLook.setOnClickListener(impl);
		
		toMouseFinish();
		// Queued rather than handled inline, so the scroll and dialog dismissal run on the main
		// thread after onCreate returns.
		handler.sendEmptyMessage(0);
	}
	
	public void toMouseFinish(){
		SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
        llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				 finish();

			}
		});

	}

	/**
	 * 
	 * 根据id获取聊天双方用户信息：自己的取自登录信息，对方的取自私信会话表
	 * 
	 * @param selfId
	 *            自己id
	 * @param sendId
	 *            对方id
	 */
	private void getUserInfo(String selfId, String sendId) {
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		selfName = sp.getString("nickname", "");
		// The own avatar path is prefixed with the sources base, while the peer's "head" from the
		// database is used unchanged.
		selfHeadUrl = JSONConfig._instance.sources + sp.getString("ico", "");
		Map<String, String> info = db.getUserInfo(sendId);
		sendName = info.get("nickName");
		sendHeadUrl = info.get("head");
	}

	/**
	 * 
	 * 从本地数据库分页加载下一页消息
	 */
	private ArrayList<MessageInfo> loadMessage() {
		page++;
		ArrayList<MessageInfo> infos = new ArrayList<MessageInfo>();
		chatInfos = db.queryChatInfos(selfId, sendId, page, pageSize);

		for (ChatInfo info : chatInfos) {
			MessageInfo mInfo = new MessageInfo();

			mInfo.setId(info.getSendId());
			mInfo.setReceId(info.getReceId()); // 保存接收者ID
			mInfo.setHead(info.getContent());
			// Rows whose sender is this user get the own name and avatar; all others get the
			// peer's.
			if (info.getSendId().equals(selfId)) {
				mInfo.setNickName(selfName);
				mInfo.setHead(selfHeadUrl);
			} else {
				mInfo.setNickName(sendName);
				mInfo.setHead(sendHeadUrl);
			}
			mInfo.setContent(info.getContent());
			mInfo.setCreateTime(info.getTime());
			infos.add(mInfo);
		}
		return infos;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Taken once so the stored row and the displayed message share the same timestamp.
			final String time = getDate();
			MessageInfo mInfo = null;
			switch (msg.what) {
			case 1:
				// The text is captured into a final local before the field is cleared, so the
				// background save still writes it.
				final String content = editText.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						db.saveSendLetter(selfId, sendId, content, time);
					}
				}).start();
				mInfo = new MessageInfo();
				mInfo.setId(selfId);
				mInfo.setNickName(selfName);
				mInfo.setHead(selfHeadUrl);
				mInfo.setContent(editText.getText().toString());
				mInfo.setCreateTime(time);
				// Appended to msgs, the list given to the adapter in onCreate.
				msgs.add(mInfo);

				editText.setText("");
				((PullToRefreshListView) getListView()).onRefreshComplete();
				break;
			case 0:
				lv.setSelection(lv.getBottom());
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				break;
			// Any code other than 0 or 1 shows the unsent text with a timeout suffix, then re-sets
			// the adapter to redraw the list.
			default:
				mInfo = new MessageInfo();
				mInfo.setId(selfId);
				mInfo.setNickName(selfName);
				mInfo.setHead(selfHeadUrl);
				mInfo.setContent(editText.getText().toString() + "发送超时。。。。。。");
				mInfo.setCreateTime(time);
				charAdapter.addMessage(mInfo);
				lv.setAdapter(charAdapter);
				break;

			}

		}
	};

	/**
	 * 
	 * 发送私信
	 */
	private void send() {
		lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// 如果发送信息不为空
		if (editText.getText().toString().length() != 0) {
			// The helper holds the handler, and its outcome arrives there as a Message whose what
			// selects the case.
			SubmitDataByHttpClientAndOrdinaryWay httpClient=new SubmitDataByHttpClientAndOrdinaryWay(handler);
			Map<String,String> map=new HashMap<String, String>();
			map.put("content", editText.getText().toString());
			httpClient.toSubmitDataByDoPost(map, sendURL);	
		} else {
			Toast.makeText(this, "不能发送空消息", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void expandedState(boolean expanded) {
		this.expanded = expanded;
		impl.setExpanded(expanded);
	}

	/**
	 * A new formatter on each call, using the device's default time zone.
	 */
	private String getDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new Date());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; onResume and onPause must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
