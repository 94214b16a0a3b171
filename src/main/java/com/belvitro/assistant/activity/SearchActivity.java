/*
 * Android screen that searches apps, strategies or posts, with the kind chosen by the int extra
 * "type". Each text change in the input box starts a one-second Timer; when the Timer fires,
 * GetLenovo posts the current text and fills the suggestion list. The search button, or a tap on a
 * suggestion, calls Search. Search clears appList and postList, cancels any pending Timer, shows
 * the busy overlay and loads results into the list that matches searchType. A "guess you like"
 * grid loads on create and again on each refresh tap. Three views, lstResult, layguess and
 * laylenovo, take turns being shown, and the isSearching flag stops suggestion lookups while a
 * picked suggestion is being searched.
 */
package com.belvitro.assistant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.download.network.FileDownloader;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.model.GuessYourLike;
import com.belvitro.assistant.model.IndexAppInfo;
import com.belvitro.assistant.model.IndexAppInfo.DATA;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SearchAssociation;
import com.belvitro.assistant.model.SearchAssociationRet;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.IndexGameListUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.PostListUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.NoScrollGridView;
import com.belvitro.assistant.view.SkinLayout;
import com.belvitro.assistant.view.SkinSingleLineLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends Activity
{	
	/**
	 * The ordinals are compared with the int searchType: 0 means apps, 1 strategies and 2 posts,
	 * and the post search also puts the raw int into its URL.
	 */
	public enum SearchType
	{
		ST_APP,ST_STRATEGY,ST_POST
	}

	/**
	 * laybusy covers the screen during a search, and laynoresult appears when a search returns
	 * nothing.
	 */
	RelativeLayout laybusy,layguess,laylenovo,laynoresult;
	EditText edSearch;
	ListView lstLenovo,lstResult;
	
	/**
	 * Set to true when a suggestion is tapped and back to false when the results arrive; while it
	 * is true, onTextChanged returns at once.
	 */
	boolean isSearching=false;
	// 搜索联想记录
	SearchAssociationRet assocRet;
	/**
	 * Holds the pending delayed suggestion lookup; each text change replaces it, and its own task
	 * clears it after running.
	 */
	Timer lenovoTimer;
	// 搜索结果
	ArrayList<DATA> appList=new ArrayList<DATA>();
	/**
	 * Strategy and post searches both fill this list; appList is used only for app searches.
	 */
	ArrayList<com.belvitro.assistant.model.GoodPostsInfo.DATA> postList=new ArrayList<com.belvitro.assistant.model.GoodPostsInfo.DATA>();
	// 搜索类型
	int searchType;
	// 你可能喜欢的
	NoScrollGridView grdGuess;
	GuessYourLike guessyourlike;
	/**
	 * Counts refresh taps; onPostExecute in LoadGuess compares it with numAsyn to choose which
	 * guess response to apply.
	 */
	int numClick;
	/**
	 * Counts guess responses that reached the server, incremented in doInBackground. Example: the
	 * first load plus two taps gives numClick 2, so only the response that makes numAsyn 3 is
	 * applied.
	 */
	int numAsyn;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		// If the extra is missing, the value falls back to 0, which is an app search.
		searchType=getIntent().getIntExtra("type", 0);

		laybusy=(RelativeLayout)findViewById(R.id.lay_busy);
		// The empty listener takes the taps, so the views under the busy overlay can't be touched
		// while a search runs.
		laybusy.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		
		SkinLayout layback=(SkinLayout)findViewById(R.id.rl_exit);
		layback.SetBitmap(R.drawable.exit_tl,R.drawable.exit_tm,R.drawable.exit_tr,R.drawable.exit_ml,R.drawable.edit_m,R.drawable.exit_mr,R.drawable.exit_bl,R.drawable.exit_bm,R.drawable.exit_br);
		
		laynoresult=(RelativeLayout)findViewById(R.id.lay_noresult);
		// A tap on the no-result overlay just dismisses it.
		laynoresult.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				laynoresult.setVisibility(View.GONE);
			}
		});
		
		RelativeLayout laytitle=(RelativeLayout)findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		
		ImageView imgback=(ImageView)findViewById(R.id.back);
		SizeUtil.setSize(getResources(), imgback, R.drawable.logo);
		imgback.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		
		layguess=(RelativeLayout)findViewById(R.id.lay_guess);
		laylenovo=(RelativeLayout)findViewById(R.id.lay_lenovo);
		grdGuess=(NoScrollGridView)findViewById(R.id.grd_guess);
		// 没有验证是否显示“你可能喜欢的”
		if (JSONConfig._instance.verifyState==0)
		{
			// Hidden when verifyState is 0; the code that shows it later checks the same condition
			// again.
			layguess.setVisibility(View.INVISIBLE);
		}
		
		SkinSingleLineLayout laytext=(SkinSingleLineLayout)findViewById(R.id.lay_searchinput);
		laytext.SetBmp(getResources(),R.drawable.search_barl,R.drawable.search_barm,R.drawable.search_barr);
		SizeUtil.setHeight(BitmapFactory.decodeResource(getResources(), R.drawable.search_barm), laytext);
		
		Button btnSearch=(Button)findViewById(R.id.btnSearch);
		SizeUtil.setSize(getResources(), btnSearch, R.drawable.search_btnsearch);
		
		btnSearch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empty input only shows a toast and sends no request.
				if (edSearch.getText().length()==0)
				{
					Toast.makeText(SearchActivity.this, "请输入搜索内容", Toast.LENGTH_LONG).show();
					return;
				}
				Search(edSearch.getText().toString());
			}
		});
		
		
		SkinSingleLineLayout lay_guessrand=(SkinSingleLineLayout)findViewById(R.id.lay_guessrand);
		lay_guessrand.SetBmp(getResources(), R.drawable.btnsubmit_l, R.drawable.btnsubmit_m, R.drawable.btnsubmit_r);
		lay_guessrand.SetBmpPush(getResources(), R.drawable.btnsubmit2_l, R.drawable.btnsubmit2_m, R.drawable.btnsubmit2_r);
		SizeUtil.setHeight(BitmapFactory.decodeResource(getResources(), R.drawable.btnsubmit_m), lay_guessrand);
		lay_guessrand.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Counted before the load starts, so the check in onPostExecute expects this
				// newest response.
				numClick++;
				LoadGuess();
			}
		});
		
		lstLenovo=(ListView)findViewById(R.id.lst_lenovo);
		lstLenovo.setAdapter(new BaseAdapter()
		{
			@Override
			public View getView(int index, View convertView, ViewGroup parent)
			{
				TextView tv;
				// Reuses the recycled TextView when there is one and resets its padding, gravity
				// and size each time.
				if(convertView!=null)
					tv=(TextView)convertView;
				else
					tv=new TextView(SearchActivity.this);
				tv.setPadding(15, 15, 15,15);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				// Reads assocRet.data directly; getCount returns 0 while assocRet or its data is
				// null, so no row is asked for then.
				tv.setText(assocRet.data[index]);
				return tv;
			}
			
			@Override
			public long getItemId(int position)
			{
				return position;
			}
			
			@Override
			public Object getItem(int position)
			{
				return null;
			}
			
			@Override
			public int getCount()
			{
				if(assocRet!=null && assocRet.data!=null)
					return assocRet.data.length;
				else
					return 0;
			}
		});
		
		lstLenovo.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// Set before setText, so the onTextChanged call that setText causes returns early
				// instead of scheduling another lookup for the same text.
				isSearching=true;
				String s=assocRet.data[position];
				edSearch.setText(s);
				Search(s);
			}
		});
		
		edSearch=(EditText)findViewById(R.id.ed_search);
		edSearch.addTextChangedListener(new TextWatcher()
		{
			// Captured in beforeTextChanged, so onTextChanged can skip scheduling when the text
			// did not really change.
			String szOld;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// 如果正在查询，则不处理联想查询
				if(isSearching)
					return;
				String szNew=edSearch.getText().toString();
				// 如果清空输入框则显示“你可能喜欢的”
				if(szNew.length()==0)
				{
					// Emptying the input hides both the results and the suggestions and brings
					// back the guess grid if it is allowed.
					lstResult.setVisibility(View.INVISIBLE);
					// 验证后才显示layguess
					if(JSONConfig._instance.verifyState!=0)
						layguess.setVisibility(View.VISIBLE);
					laylenovo.setVisibility(View.INVISIBLE);
				}
				// 如果字符串有变化则启动延时查询联想结果
				if(!szOld.equals(szNew))
				{
					// 如果老的还没做完则取消掉
					if(lenovoTimer!=null)
					{
						try
						{
							lenovoTimer.cancel();
						}
						catch(Exception e)
						{
						}
					}
					// 新的延时查询
					lenovoTimer=new Timer();
					// Every change cancels the earlier Timer, so a lookup runs only after a full
					// second without typing. Example: typing "a" and then "b" quickly sends one
					// request, for "ab".
					lenovoTimer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							// Runs on the Timer's thread and reads whatever text the box holds at
							// that moment.
							GetLenovo();
							try
							{
								lenovoTimer.cancel();
								lenovoTimer=null;
							}
							catch(Exception e)
							{
							}
						}
					},1000);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				szOld=edSearch.getText().toString();
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		lstResult=(ListView)findViewById(R.id.lv_search_result);
		lstResult.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// The row index selects from appList for apps and from postList for both post
				// kinds, matching the adapter below.
				if(searchType==SearchType.ST_APP.ordinal())
				{
					DATA data=appList.get(position);
					IndexGameListUtil.OnItemClick(SearchActivity.this, data);
				}
				else if(searchType==SearchType.ST_STRATEGY.ordinal())
				{
					PostListUtil.OnItemClick(SearchActivity.this, SearchType.ST_STRATEGY.ordinal(),postList.get(position));
				}
				else if(searchType==SearchType.ST_POST.ordinal())
				{
					PostListUtil.OnItemClick(SearchActivity.this, SearchType.ST_POST.ordinal(),postList.get(position));
				}
			}
		});
		lstResult.setAdapter(new BaseAdapter()
		{
			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				if (searchType==SearchType.ST_APP.ordinal())
				{
					// A fresh row view comes from the util class each time, and convertView is not
					// reused.
					convertView=IndexGameListUtil.GetView(SearchActivity.this,appList.get(position),position);
				}
				else if (searchType==SearchType.ST_STRATEGY.ordinal())
				{
					PostListUtil.GetView(SearchActivity.this, postList.get(position), false,true,SearchType.ST_STRATEGY.ordinal(),true);
					convertView=PostListUtil.GetView(SearchActivity.this, postList.get(position), false,true,SearchType.ST_STRATEGY.ordinal(),true);
				}
				else if (searchType==SearchType.ST_POST.ordinal())
				{
					convertView=PostListUtil.GetView(SearchActivity.this, postList.get(position), false,true,SearchType.ST_POST.ordinal(),true);
				}
				return convertView;
			}
			
			@Override
			public long getItemId(int position)
			{
				return position;
			}
			
			@Override
			public Object getItem(int position)
			{
				return null;
			}
			
			@Override
			public int getCount()
			{
				// Must choose the same list as getView and the click handler, or the indexes would
				// run past the list.
				if(searchType==SearchType.ST_APP.ordinal())
					return appList.size();
				else
					return postList.size();
			}
		});
		
		grdGuess.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				Intent intent=new Intent(SearchActivity.this, DetailsActivity.class);
				// Sends the tapped item's id and title to DetailsActivity as "id" and "name".
				intent.putExtra("id", guessyourlike.data[position].id);
				intent.putExtra("name", guessyourlike.data[position].title);
				startActivity(intent);
			}
		});
		
		grdGuess.setAdapter(new BaseAdapter()
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if(convertView==null)
				{
					convertView=View.inflate(SearchActivity.this, R.layout.guessyourlike_item, null);
				}
				ImageView img=(ImageView)convertView.findViewById(R.id.app_ico);
				// The icon view is sized from the placeholder drawable before the image loads from
				// the sources prefix plus the item's ico path.
				SizeUtil.setSize(getResources(),img, R.drawable.circle_initimg);
				ImageUtil.syncLoaderImage(JSONConfig._instance.sources + guessyourlike.data[position].ico,img,2);
				TextView txttitle=(TextView)convertView.findViewById(R.id.app_name);
				txttitle.setText(guessyourlike.data[position].title);
				return convertView;
			}
			
			@Override
			public long getItemId(int position)
			{
				// Every item reports id 0; the click handler uses position, not id.
				return 0;
			}
			
			@Override
			public Object getItem(int position)
			{
				return null;
			}
			
			@Override
			public int getCount()
			{
				if(guessyourlike!=null && guessyourlike.data!=null)
					return guessyourlike.data.length;
				else
					return 0;
			}
		});
		
		LoadGuess();
	}
	
	private void LoadGuess()
	{
		new AsyncTask<Void, Void, GuessYourLike>()
		{
			@Override
			protected GuessYourLike doInBackground(Void... params)
			{
				GuessYourLike ret=null;
				try
				{
					// The URL is the root plus the guessYouLike template, with "$1" replaced by
					// the current user's id.
					String json = HttpUtil.getResponse(JSONConfig._instance.root+JSONConfig._instance.guessYouLike.replace("$1", MyUserInfo.GetMyUserInfo(SearchActivity.this).data.id+""), null);
					numAsyn++;
					// An empty body or any exception gives null, and onPostExecute then keeps the
					// grid as it was.
					if ("".equals(json))
					{
						ret = null;
					}
					else
					{
						ret = new GuessYourLike();
						JSONUtil.JsonToObject(json, ret);
					}
				}
				catch (Exception e)
				{
					ret = null;
				}
				return ret;
			}
			
			@Override
			protected void onPostExecute(GuessYourLike result)
			{
				// Drops responses that are not the newest, as long as at least one refresh tap has
				// happened.
				if(numClick!=0 && numAsyn!=numClick+1)
					return;
				if (result == null || result.data == null)
				{
					return;
				}
				// 显示“你可能喜欢的”内容
				guessyourlike = result;
				((BaseAdapter)grdGuess.getAdapter()).notifyDataSetChanged();
			}
		}.execute();
	}

	protected void GetLenovo()
	{
		// The request body carries the text at call time and the search kind.
		final SearchAssociation sa=new SearchAssociation();
		sa.searchKey=edSearch.getText().toString();
		sa.type=searchType;
		
		// An empty key sends nothing and leaves the suggestions as they were.
		if(!"".equals(sa.searchKey))
		{
			String json=SubmitPost.GetPostString(this, sa);
			
			new AsyncTask<String, Void, SearchAssociationRet>()
			{
				@Override
				protected SearchAssociationRet doInBackground(String... params)
				{
					SearchAssociationRet ret=null;
					try
					{
						// POSTs the serialized body to the root plus the searchAssociation path.
						String res=HttpUtil.submitData(params[0],JSONConfig._instance.root+JSONConfig._instance.searchAssociation);
						if("".equals(res))
						{
							ret=null;
						}
						else
						{
							ret=new SearchAssociationRet();
							JSONUtil.JsonToObject(res, ret);
						}
					}
					catch(Exception e)
					{
						ret=null;
					}
					return ret;
				}
				
				@Override
				protected void onPostExecute(SearchAssociationRet result)
				{
					if(result==null || result.data==null)
						assocRet=null;
					assocRet=result;
					// 如果获取到联想结果则显示
					if(assocRet!=null && assocRet.data!=null && assocRet.data.length>0)
					{
						lstResult.setVisibility(View.INVISIBLE);
						layguess.setVisibility(View.INVISIBLE);
						laylenovo.setVisibility(View.VISIBLE);
					}
					else
					{
						lstResult.setVisibility(View.INVISIBLE);
						// 验证后才显示layguess
						if(JSONConfig._instance.verifyState!=0)
							layguess.setVisibility(View.VISIBLE);
						laylenovo.setVisibility(View.INVISIBLE);
					}
					((BaseAdapter)lstLenovo.getAdapter()).notifyDataSetChanged();
				}
			}.execute(json);
		}
	}

	protected void Search(final String szSearchText)
	{
		// Old results are dropped before the new request starts, and a pending suggestion lookup
		// is cancelled so that it cannot cover the results.
		appList.clear();
		postList.clear();
		((BaseAdapter) lstResult.getAdapter()).notifyDataSetChanged();
		Timer timer=lenovoTimer; // the timer's own task may set the field to null meanwhile
		if(timer!=null)
			timer.cancel();
		// Stays visible until a result handler or the catch below hides it.
		laybusy.setVisibility(View.VISIBLE);
		try
		{
			if(searchType==SearchType.ST_APP.ordinal())
			{
				String url="";
				// The searchApp template gets a literal "1" for "$0", the URL-encoded text for
				// "$1" and the user id for "$2".
				url=JSONConfig._instance.root+JSONConfig._instance.searchApp.replace("$0", "1").replace("$1", FileDownloader.EncodeUrl(szSearchText)).replace("$2", MyUserInfo.GetMyUserInfo(this).data.id+"");
				new AsyncTask<String, Void, IndexAppInfo>()
				{
					@Override
					protected IndexAppInfo doInBackground(String... params)
					{
						IndexAppInfo ret=null;
						// Unlike LoadGuess, this request has no try block; an empty body gives
						// null, which onPostExecute treats as no result.
						String json = HttpUtil.getResponse(params[0], null);
						if ("".equals(json))
						{
							ret=null;
						}
						else
						{
							ret=new IndexAppInfo();
							JSONUtil.JsonToObject(json, ret);
						}
						return ret;
					}
					
					@Override
					protected void onPostExecute(IndexAppInfo result)
					{
						// A null, empty or missing data array shows the no-result overlay, while
						// lstResult is still shown below it, empty.
						if (result == null || result.data == null || result.data.length<=0)
						{
							laynoresult.setVisibility(View.VISIBLE);
						}
						else
						{
							for (int i = 0; i < result.data.length; i++)
							{
								appList.add(result.data[i]);
							}
						}
						// Clearing the flag lets later typing schedule suggestion lookups again.
						isSearching=false;
						lstResult.setVisibility(View.VISIBLE);
						layguess.setVisibility(View.INVISIBLE);
						laylenovo.setVisibility(View.INVISIBLE);
						((BaseAdapter) lstResult.getAdapter()).notifyDataSetChanged();
						laybusy.setVisibility(View.GONE);
					}
				}.execute(url);
			}
			else
			{
				String url="";
				// The searchPost template also takes searchType for "$2" and the user id for "$3".
				url=JSONConfig._instance.root+JSONConfig._instance.searchPost.replace("$0", "1").replace("$1", FileDownloader.EncodeUrl(szSearchText)).replace("$2", searchType+"").replace("$3", MyUserInfo.GetMyUserInfo(this).data.id+"");
				
				new AsyncTask<String, Void, GoodPostsInfo>()
				{
					@Override
					protected GoodPostsInfo doInBackground(String... params)
					{
						GoodPostsInfo ret=null;
						String json = HttpUtil.getResponse(params[0], null);
						if ("".equals(json))
						{
							ret=null;
						}
						else
						{
							ret=new GoodPostsInfo();
							JSONUtil.JsonToObject(json, ret);
						}
						return ret;
					}
					
					@Override
					protected void onPostExecute(GoodPostsInfo result)
					{
						if (result == null || result.data == null || result.data.length<=0)
						{
							laynoresult.setVisibility(View.VISIBLE);
						}
						else
						{
							for (int i = 0; i < result.data.length; i++)
							{
								postList.add(result.data[i]);
							}
						}
						isSearching=false;
						lstResult.setVisibility(View.VISIBLE);
						layguess.setVisibility(View.INVISIBLE);
						laylenovo.setVisibility(View.INVISIBLE);
						((BaseAdapter) lstResult.getAdapter()).notifyDataSetChanged();
						laybusy.setVisibility(View.GONE);
					}
				}.execute(url);
			}
		}
		catch (Exception e)
		{
			// Only exceptions thrown while the URL is built or the task is started land here;
			// failures inside the tasks do not.
			laybusy.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports resume to the Umeng analytics agent, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with onResume so the agent can close the session for this screen.
		MobclickAgent.onPause(this);
	}
}
