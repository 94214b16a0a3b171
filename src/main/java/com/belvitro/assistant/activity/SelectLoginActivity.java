/*
 * Lists the accounts saved on this device and lets the user either switch to one or, in management
 * mode, delete one. Each onResume reloads the saved list from MyUserInfo.selectUser and clears the
 * tapped-row marker. A tap outside management mode either reports that the account is already
 * active or sends the stored account and password to the login endpoint through submitData. On
 * success the returned user info is saved to preferences and the database, and an "actionlogin"
 * broadcast is sent. The adapter reads selectUser, currentIdPosition and isManagement, so every
 * change to these fields is followed by a notify call.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.model.UserLogin;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.MyApplication;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.List;

public class SelectLoginActivity extends Activity implements SildingFinishView.OnSildingFinishListener{


	private ListView listView;
	/**
	 * Replaced on every onResume and after the active account is deleted; getCount reports zero
	 * while it is null.
	 */
	private List<MyUserInfo.DATA> selectUser;// 保存的用户
	/**
	 * -1 means no row has been tapped since the last onResume, so getView marks the row whose id
	 * matches the stored current user; otherwise the row at this index is marked.
	 */
	private int currentIdPosition;//当前用户的id下标
	private MyAdapter myAdapter;
	private TextView addlogin;
	/**
	 * Set once in onCreate and appended to every avatar URL, so all rows use the same URL during
	 * one opening of the screen and a new opening produces different URLs.
	 */
	private long currTime;//当前时间
	/**
	 * Toggled by management(); while true, row taps are ignored, delete icons show and the
	 * logged-in mark is hidden.
	 */
	private boolean isManagement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currTime=System.currentTimeMillis();
		setContentView(R.layout.activity_select_login);

		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentIdPosition=-1;
		// Reloaded here rather than once in onCreate, so changes to the saved accounts made while
		// the screen was away appear on return.
		selectUser=MyUserInfo.selectUser(this);
		myAdapter.notifyDataSetChanged();//刷新
	}

	/**
	 * The adapter is created after the click listener is set, and it is only filled by the first
	 * onResume.
	 */
	private void initUI() {
		RelativeLayout laytitle = (RelativeLayout) findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle,
				R.drawable.top);
		ImageView back = (ImageView) findViewById(R.id.back);
		SizeUtil.setSize(getResources(), back,
				R.drawable.logo);
		Button send = (Button) findViewById(R.id.textView1);
		SizeUtil.setSize(getResources(), send,
				R.drawable.management_feedback_btn2);
		addlogin=(TextView) findViewById(R.id.tv_register_account);
		SizeUtil.setSize(getResources(), addlogin,
				R.drawable.add_login_btn1);
		SildingFinishView llDetails=(SildingFinishView) findViewById(R.id.outter);
		llDetails.setOnSildingFinishListener(this);
		
		listView=(ListView) findViewById(R.id.lv_rank_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!isManagement){
					// The tapped row is marked as logged in right away, before the login request
					// answers.
					currentIdPosition=position;
					myAdapter.notifyDataSetInvalidated();
					//弹提示框
					//判断用户对象和当前用户id是否相同，如果相同提示当前用户已登录，如果不一样给服务器发送一个Login 请求
					MyUserInfo.DATA data=selectUser.get(position);
					// Equal ids mean the tapped account is already the stored current user, so no
					// request is sent.
					if(data.id==MyUserInfo.GetMyUserInfo(SelectLoginActivity.this).data.id){
						Toast.makeText(SelectLoginActivity.this,"当前账号已登录", Toast.LENGTH_SHORT).show();
					}else{
						UserLogin userLogin=new UserLogin();
						userLogin.account=data.account;
						userLogin.pwd=data.password;
						submitData(userLogin);
					}
				}
			}
		});
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}
	/**
	 * Click handler that flips management mode: an empty selector removes the press highlight and
	 * the add-account link is hidden. Both notify calls make the list rebuild its rows so getView
	 * redraws the marks and delete icons.
	 */
	public void management(View v){
		isManagement=!isManagement;
		if(isManagement){
			//是否选择状态
			listView.setSelector(getResources().getDrawable(R.drawable.bg_null));
			addlogin.setVisibility(View.INVISIBLE);
		}else{
			listView.setSelector(getResources().getDrawable(R.drawable.bg_log));
			addlogin.setVisibility(View.VISIBLE);
			
		}
		myAdapter.notifyDataSetInvalidated();
		myAdapter.notifyDataSetChanged();
	}
	public void backKey(View v) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_login, menu);
		return true;
	}

	@Override
	public void onSildingFinish() {
		
		finish();
	}

	 /**
	  * Request code 12; the new account reaches this list through the reload in onResume.
	  */
	 public void addLogin(View v){
		 Intent intent = new Intent(this, LoginAccountActivity.class);
		 startActivityForResult(intent, 12);
		
	}


	/**
	 * Builds, posts and parses on a background thread; any exception there becomes null and shows
	 * the network-failure toast. Mark 1 means success, mark 0 shows the server's description, and
	 * any other mark produces no message.
	 */
	public void submitData(final UserLogin userLogin){
		new AsyncTask<Void, Void, MyUserInfo>() {



			@Override
			protected MyUserInfo doInBackground(Void... params) {

				try {

					String json = SubmitPost.GetPostString(SelectLoginActivity.this,userLogin);
					String res = HttpUtil.submitData(json, JSONConfig._instance.root+JSONConfig._instance.userLogin);
					MyUserInfo info = new MyUserInfo();
					JSONUtil.JsonToObject(res, info);

					return info;
				} catch (Exception ex) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(MyUserInfo result) {
				super.onPostExecute(result);
				if (result == null) 
					Toast.makeText(SelectLoginActivity.this, "发送失败，请检查网络！", Toast.LENGTH_SHORT).show();
				 else if (result.mark == 1) {

					Toast.makeText(SelectLoginActivity.this,result.data.account+"欢迎回来",
							Toast.LENGTH_SHORT).show();
					// The same result goes to both "userInfo" and "userInfo_last"; commit writes
					// synchronously on the UI thread.
					SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					result.SaveToPerference(ed);
					ed.commit();
					SharedPreferences sp2 = getSharedPreferences("userInfo_last", MODE_PRIVATE);
					SharedPreferences.Editor edlast = sp2.edit();
					result.SaveToPerference(edlast);
					edlast.commit();

					// The account is stored in the database first, then listeners are told through
					// the "actionlogin" broadcast.
					MyUserInfo.insertUserToDB(SelectLoginActivity.this, result);
					// 发送登录广播
					Intent mIntent = new Intent("actionlogin");
					sendBroadcast(mIntent);
					// 拉取字母数
					LifeUtil.setLifeAndLetter(SelectLoginActivity.this,result);
				}else if(result.mark==0){

					Toast.makeText(SelectLoginActivity.this,result.description+"  登录失败，请重新登录！",
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	

	
	}
	/**
	 * 适配器
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as empty, so the list can be drawn before onResume loads data.
			return selectUser==null?0:selectUser.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MyUserInfo.DATA userInfo=selectUser.get(position);
			if(convertView==null){
				convertView=View.inflate(SelectLoginActivity.this, R.layout.user_item, null);
			}
			if(isManagement){
				// A reused row may still be selected from normal mode, so the selection is cleared
				// in management mode.
				convertView.setSelected(false);
			}
			ImageView imgHead=(ImageView) convertView.findViewById(R.id.img_head);
			ImageView imgDel=(ImageView) convertView.findViewById(R.id.img_del);
			ImageView imgIsLogin=(ImageView) convertView.findViewById(R.id.img_isLogin);
			TextView  txtName=(TextView) convertView.findViewById(R.id.txt_name);
			TextView  txtAccount=(TextView) convertView.findViewById(R.id.txt_account);
			SizeUtil.setSize(SelectLoginActivity.this.getResources(), imgDel,
					R.drawable.delete_user_btn1);
			SizeUtil.setSize(SelectLoginActivity.this.getResources(), imgIsLogin,
					R.drawable.islogin);
			SizeUtil.setSize(SelectLoginActivity.this.getResources(), imgHead,
					R.drawable.usericobg);
			// The URL is sources + ico + "?time=" + currTime. For example, ico "a.png" with
			// currTime 5000 requests sources + "a.png?time=5000".
			ImageUtil.syncLoaderImage(JSONConfig._instance.sources + userInfo.ico + "?time="+currTime, imgHead, 7);
			txtName.setText(userInfo.nickname);
			txtAccount.setText(userInfo.account);
			// The id is captured for the delete handler, so it keeps pointing at this row's
			// account.
			final long userId=userInfo.id;
			imgDel.setOnClickListener(new View.OnClickListener() {
				
				@Override

				public void onClick(View v) {
					// If the row is the stored current user, deletion needs confirmation and logs
					// out. Any other account is deleted from the database and the in-memory list
					// at once.
					if(userId==MyUserInfo.GetMyUserInfo(SelectLoginActivity.this).data.id){
						//删除当前用户 先弹出dialog
						AlertDialog.Builder builder=new AlertDialog.Builder(SelectLoginActivity.this);
						builder.setMessage("删除当前账号将退出游戏鲸鱼，您要删除吗？");
						builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delCurrentLogin(userInfo);
								// The screen closes after the current account is removed.
								finish();
							}

							

							// Copies the deleted user into "userInfo_last", then loads "userInfo"
							// and rewrites it as logged out. The letter count is cleared,
							// "actionlogin" is broadcast, and the account is deleted and the list
							// reloaded.
							private void delCurrentLogin(MyUserInfo.DATA userInfo) {
								
								 SharedPreferences sp2 = getSharedPreferences(
											"userInfo_last", MODE_PRIVATE);
								 SharedPreferences.Editor edlast = sp2.edit();
									MyUserInfo userinfo=new MyUserInfo();
									userinfo.data=userInfo;
									userinfo.SaveToPerference(edlast);
									edlast.commit();
									
									MyUserInfo info=new MyUserInfo();
									SharedPreferences sp = getSharedPreferences(
											"userInfo", MODE_PRIVATE);
									info.LoadFromPerference(sp);
									// An id of 0 is what SelectPayAccoutActivity treats as not
									// logged in.
									info.data.id=0;
									info.data.account="未登录";
									info.data.password="";	
									MyApplication myApplication = (MyApplication) getApplication();
									myApplication.setAllLetterNum(0);
									SharedPreferences.Editor ed=sp.edit();
									info.SaveToPerference(ed);
									ed.commit();
									Intent mIntent=new Intent("actionlogin");
									sendBroadcast(mIntent);
									
								//删除数据库中的当前这个用户
									MyUserInfo.deleteUser(SelectLoginActivity.this, userId);
									//在数据库中重新取出用户集合 更新List
									selectUser=MyUserInfo.selectUser(SelectLoginActivity.this);
									//刷新UI
									myAdapter.notifyDataSetChanged();
							}
							
							
						});
						// Cancel only closes the dialog.
						builder.setNegativeButton("取消", null);
						builder.show();
					}else{
					//在数据库中删除位置为position的userId用户
					MyUserInfo.deleteUser(SelectLoginActivity.this, userId);
					//从内存中删除这个用户
					selectUser.remove(position);
					//判断删除用户的下标 是否在当前用户的下标之前 如果在，currentIdPosition-1
					if(position<currentIdPosition){
						// Rows after a deleted one shift up by one. With rows 0 to 3 and
						// currentIdPosition 2, deleting row 0 sets it to 1, so the mark stays on
						// the same account. Deleting a later row leaves it unchanged.
						currentIdPosition=currentIdPosition-1;
					}
					//刷新UI
					myAdapter.notifyDataSetChanged();
					//刷新下ListView 当没有删除元素的时候，重新画素 View相应状态
					myAdapter.notifyDataSetInvalidated();
					}
				}
			});
			//判断currentIdPosition==-1 说明刚刚进入当前页面，当前用户的为止 = 当前用户所在本地保存的信息，另外的为
			//判断currentIdPosition!=-1 说明，用户在当前页面点击了某一条，变换了用户，当前用户的位置是currentIdPosition，另外的为true
			if(currentIdPosition==-1){
				//每次进入当前页面，currentIdPosition == -1；
				if(MyUserInfo.GetMyUserInfo(SelectLoginActivity.this).data.id==userInfo.id&&!isManagement){
					// With no tapped row, the mark follows the stored current user's id.
					imgIsLogin.setVisibility(View.VISIBLE);
				}else{
					imgIsLogin.setVisibility(View.INVISIBLE);
				}
			}else{
				// After a tap, only the tapped row is marked, whether or not its login succeeded.
				if(currentIdPosition==position&&!isManagement){
					imgIsLogin.setVisibility(View.VISIBLE);
				}else{
					imgIsLogin.setVisibility(View.INVISIBLE);
				}
			}
			if(isManagement){
				// Delete icons are shown only in management mode.
				imgDel.setVisibility(View.VISIBLE);
			}else{
				imgDel.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}
	}
