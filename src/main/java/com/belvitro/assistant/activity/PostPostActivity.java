/*
 * Builds an Android screen for writing a post for a circle: a circle, a title, body text and up to
 * ten pictures, each with its own description. The post is then either uploaded or kept as a local
 * draft in the MYDRAFT table. Pictures come from the camera (through picPath), from an album
 * picker (decoded on a worker thread and handed back through handler), or from draft intent
 * extras. All of them land in arrPicList, which backs the picture list adapter. Leaving with
 * unsaved input shows a save-or-discard popup.
 */
package com.belvitro.assistant.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.album.AlbumSelectActivity;
import com.belvitro.album.Bimp;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.db.LetterSqLite;
import com.belvitro.assistant.fragment.FaceFragment;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SendPost;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageManager2;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.LifeUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.LinearLayoutForListView;
import com.belvitro.assistant.view.SkinLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared between UI callbacks and background work: arrPicList and the edit
 * texts are read inside the AsyncTask in SendPost, and arrPicList's size is read on the loadImage
 * thread.
 */
public class PostPostActivity extends FragmentActivity {

	LinearLayoutForListView lstPicture;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; PHOTORESOULT
	 * is only issued by startPhotoZoom.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 相册
	public static final int PHOTORESOULT = 3;// 结果
	public static final int CIRCLESEL = 4;//圈子
	private TextView btnSend;
	EditText edCircleName,edTitle,edContent;
	String circleName;
	/**
	 * Row _Id of the draft being edited; it is used only in the UPDATE and DELETE statements
	 * guarded by fromDraft.
	 */
	private int mydraftId;//草稿箱ID
	/**
	 * Full path of the file the camera was told to write; each takePhoto call overwrites it, so
	 * only the latest capture is tracked.
	 */
	String picPath;
	boolean hasOnkeyBack;
	private SQLiteDatabase mDatabase;//数据库变量
	private String draftImgs;//草稿图片地址
	private boolean fromDraft;//从草稿界面过来
	/**
	 * Set by exit when a draft's content differs from what it was opened with; initOption then
	 * asks about modifying the draft instead of saving a new one.
	 */
	private boolean haschang;//是否修改
	private PopupWindow mPopupWindow;
	/**
	 * Becomes true after a successful send or draft save, after which exit closes the screen
	 * without prompting.
	 */
	private boolean hasDo =false;//是否操作
	RelativeLayout laybusy;
	/**
	 * 0 means no circle is chosen; SendPost and addDraft both refuse to proceed while it is 0.
	 */
	int circleID=0;
	
	
	/**
	 * One attached picture. bmp is set only for album pictures (a reduced preview); camera and
	 * draft pictures keep bmp null and are shown from picFile instead.
	 */
	class PICINFO
	{
		String describe;
		String picFile;
		Bitmap bmp;
		
		
	}
	/**
	 * List order defines the index N used in the "&imgN&" placeholders and "imgN" keys, so
	 * removing an entry renumbers all later pictures.
	 */
	ArrayList<PICINFO> arrPicList = new ArrayList<PICINFO>();
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postpost);
		initDataBase();//起数据库
		// Draft launches carry the circle as "circleid"/"circle" extras, while other launches
		// carry "id"/"circle" in the extras bundle, which must then be present because getExtras
		// returns null when there are none.
		fromDraft = getIntent().getBooleanExtra("fromDraft", false);
		if(fromDraft){
			circleID = getIntent().getIntExtra("circleid", 0);
			circleName = getIntent().getStringExtra("circle");
		}else{
			Bundle bd = getIntent().getExtras();
			circleID = bd.getInt("id");
			circleName = bd.getString("circle");
		}
		// For a non-draft launch this reads the same "id" extra as the circle id, but mydraftId is
		// only used on draft paths.
		mydraftId = getIntent().getIntExtra("id", 0);
		final FrameLayout layface = (FrameLayout)findViewById(R.id.layface);
		lstPicture = (LinearLayoutForListView)findViewById(R.id.lst_picture);
		RelativeLayout laytitle = (RelativeLayout)findViewById(R.id.lay_title);
		SizeUtil.setSize(getResources(), laytitle, R.drawable.top);
		Button btnAddDraft = (Button) findViewById(R.id.but_adddraft);
		SizeUtil.setSize(getResources(), btnAddDraft, R.drawable.adddraft_btn1);
		ImageView imgBack = (ImageView)findViewById(R.id.back);
		SizeUtil.setSize(getResources(), imgBack, R.drawable.logo);
		laybusy = (RelativeLayout) findViewById(R.id.lay_busy);
		// The empty listener makes the busy overlay consume taps, so the form underneath cannot be
		// used while a send is running.
		laybusy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}});
		SkinLayout laycircle = (SkinLayout)findViewById(R.id.lay_circle);
		laycircle.SetBitmap(R.drawable.edit2_tl, R.drawable.edit2_tm, R.drawable.edit2_tr, R.drawable.edit2_ml, R.drawable.edit2_m, R.drawable.edit2_mr, R.drawable.edit2_bl, R.drawable.edit2_bm, R.drawable.edit2_br);
		SkinLayout laytitle1 = (SkinLayout)findViewById(R.id.lay_posttitle);
		laytitle1.SetBitmap(R.drawable.edit2_tl, R.drawable.edit2_tm, R.drawable.edit2_tr, R.drawable.edit2_ml, R.drawable.edit2_m, R.drawable.edit2_mr, R.drawable.edit2_bl, R.drawable.edit2_bm, R.drawable.edit2_br);
		SkinLayout laycont = (SkinLayout)findViewById(R.id.lay_content);
		laycont.SetBitmap(R.drawable.edit2_tl, R.drawable.edit2_tm, R.drawable.edit2_tr, R.drawable.edit2_ml, R.drawable.edit2_m, R.drawable.edit2_mr, R.drawable.edit2_bl, R.drawable.edit2_bm, R.drawable.edit2_br);
		
		edCircleName = (EditText)findViewById(R.id.ed_circle);
		Button btnAddCircle = (Button)findViewById(R.id.btn_addcircle);
		SizeUtil.setSize(getResources(), btnAddCircle, R.drawable.post_add);
		btnAddCircle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostPostActivity.this,SelCircleActivity.class);
				startActivityForResult(intent, CIRCLESEL);
			}});
		
		edTitle = (EditText)findViewById(R.id.ed_title);
		edContent = (EditText)findViewById(R.id.ed_content);
		edCircleName.setText(circleName);
		
		Button btnCamera  = (Button)findViewById(R.id.btn_camera);
		SizeUtil.setSize(getResources(), btnCamera, R.drawable.comment_camera);
		Button btnPhoto = (Button)findViewById(R.id.btn_photo);
		SizeUtil.setSize(getResources(), btnPhoto, R.drawable.comment_photo);
		
		btnCamera.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The ten-picture cap is checked before the camera or the album is opened;
				// loadImage checks it again when album results arrive.
				if(arrPicList.size()>=10){
					Toast.makeText(PostPostActivity.this, "最多添加10张图片", Toast.LENGTH_LONG).show();
				}else{
					takePhoto();
				}
				
			}});
		
		btnPhoto.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(arrPicList.size()>=10){
					Toast.makeText(PostPostActivity.this, "最多添加10张图片", Toast.LENGTH_LONG).show();
				}else{
					takePhotoFromAlbum();
				}
				
			}});
		
		
		final Button btnface = (Button)findViewById(R.id.btn_face);
		final Button btnKey = (Button)findViewById(R.id.btn_key);
		SizeUtil.setSize(getResources(), btnface, R.drawable.comment_face);
		btnface.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Emoticons are refused while the title has focus. Otherwise the soft keyboard is
				// hidden, the face panel is shown and the face button is swapped for the keyboard
				// button, with any exception ignored.
				if(edTitle.isFocused()){
					Toast.makeText(PostPostActivity.this, "标题不可以输入表情", Toast.LENGTH_SHORT).show();
				}else{
					try{
						InputMethodManager im = ((InputMethodManager)PostPostActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
						View v = PostPostActivity.this.getCurrentFocus();
						if(im != null && v != null){
							im.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						layface.setVisibility(View.VISIBLE);
						btnKey.setVisibility(View.VISIBLE);
						btnface.setVisibility(View.GONE);
						
					}catch(Exception ex){}
				}
				
			}});
		
		SizeUtil.setSize(getResources(), btnKey, R.drawable.comment_key);
		btnKey.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reverses the face button: hides the panel, restores the face button and forces
				// the soft keyboard onto the focused EditText.
				layface.setVisibility(View.GONE);
				
				btnKey.setVisibility(View.GONE);
				btnface.setVisibility(View.VISIBLE);
				
				View view   =    getCurrentFocus();  
				 if (view != null && view   instanceof EditText) {  
				           InputMethodManager  imm    = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);    
				           imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);   
				           
				 }

				
			}});
		
		FaceFragment fgFace = (FaceFragment)getSupportFragmentManager().findFragmentById(R.id.frag_face);
		fgFace.SetOnClickFace(new FaceFragment.OnClickFace(){

			@Override
			public void OnClick(FaceFragment.FACEINFO faceinfo) {
				if(edTitle.isFocused()){
					Toast.makeText(PostPostActivity.this, "标题不可以输入表情", Toast.LENGTH_SHORT).show();
				}else{
					// The face's szQuick text is appended at the end of the focused field rather
					// than at the cursor, and the caret is then moved to the end.
					View v = PostPostActivity.this.getCurrentFocus();
					if(v instanceof EditText){
						EditText ed = (EditText)v;
						String str = ed.getText().toString();
						str += faceinfo.szQuick;
						ed.setText(str);
						ed.setSelection(ed.getText().length());
					}
				}
				
				
			}});
		
		// The adapter reads arrPicList directly, so every change to the list is followed by
		// lstPicture.notifyDataSetChanged().
		lstPicture.setAdapter(new BaseAdapter(){
			

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView = View.inflate(PostPostActivity.this, R.layout.postpost_picture_item, null);
				}
				final PICINFO info = arrPicList.get(position);
				
				SkinLayout laypic = (SkinLayout)convertView.findViewById(R.id.lay_pic);
				laypic.SetBitmap(R.drawable.edit2_tl, R.drawable.edit2_tm, R.drawable.edit2_tr, R.drawable.edit2_ml, R.drawable.edit2_m, R.drawable.edit2_mr, R.drawable.edit2_bl, R.drawable.edit2_bm, R.drawable.edit2_br);
				ImageView img = (ImageView)convertView.findViewById(R.id.img_img);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				SizeUtil.setSize(getResources(), img, R.drawable.post_img);
				
				// With no preview bitmap, the image is loaded from picFile through ImageManager2,
				// with camera_default shown in the meantime.
				if(info.bmp==null){
					ImageManager2.from(PostPostActivity.this).displayImage(img, info.picFile, R.drawable.camera_default, 100, 80);
				}else{
					img.setImageBitmap(info.bmp);
				}
				final EditText edDesc = (EditText)convertView.findViewById(R.id.ed_discribe);
				edDesc.setMinHeight(img.getLayoutParams().height);
				// The tag is set before setText so that a watcher already attached to a recycled
				// view writes the text back into the entry now bound. Each keystroke then copies
				// the field into that entry's describe.
				edDesc.setTag(info);
				edDesc.setText(info.describe);
				edDesc.addTextChangedListener(new TextWatcher(){

					@Override
					public void afterTextChanged(Editable s) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						PICINFO info = (PICINFO)edDesc.getTag();
						info.describe = edDesc.getText().toString();
						
					}});
				
				Button btnDel = (Button)convertView.findViewById(R.id.btn_postimgdel);
				SizeUtil.setSize(getResources(), btnDel, R.drawable.btn_postimgdel1);
				// Deletion goes through the tag, so the button removes whichever PICINFO is
				// currently bound to this row.
				btnDel.setTag(info);
				btnDel.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						PICINFO info = (PICINFO)v.getTag();
						DeletePic(info);
						
					}});
				
				
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				
				
				return arrPicList.get(position);
			}

			@Override
			public int getCount() {
				return arrPicList.size();
			}});
		
		btnSend = (TextView)findViewById(R.id.btn_send);
		SizeUtil.setSize(getResources(), btnSend, R.drawable.publish1);
		btnSend.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				SendPost();
			}});
		// Restores a draft. In the "content" array, picture i has its placeholder at index i*2 and
		// its description at i*2+1. For example, ["&img0&","a","&img1&","b"] with two paths gives
		// descriptions "a" and "b". The "imgs" extra is required, and the body text comes
		// separately from "realcontent".
		if(fromDraft){
		edCircleName.setText(getIntent().getStringExtra("circle"));
		edTitle.setText(getIntent().getStringExtra("title"));
		String[] draftconts = getData(getIntent().getStringExtra("content"));
		String[] draftImgs = getIntent().getStringArrayExtra("imgs");
		for(int i=0;i<draftImgs.length;i++){
			PICINFO picInfo = new PICINFO();
			picInfo.describe = draftconts[i*2+1];
			picInfo.picFile = draftImgs[i];
			arrPicList.add(picInfo);
		}
		edContent.setText(getIntent().getStringExtra("realcontent"));
		lstPicture.notifyDataSetChanged();
		}
		
		final View outter = findViewById(R.id.outter);
		ViewTreeObserver viewTreeObserver = outter.getViewTreeObserver();
		// Detects the soft keyboard from heights: when the root view is more than 100 pixels
		// taller than outter (for example 1920 against 1100), the keyboard is taken as shown. On
		// that transition the face panel is hidden so the two do not stack.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean bShowKey = false;
		
			int h1;
			int h2;
			
			public void onGlobalLayout() {
				h1 = outter.getRootView().getHeight();
				h2 = outter.getHeight();
				if (h1 - h2 > 100) {// 说明当前的键盘弹出来了
					if(!bShowKey){
						bShowKey = true;
						layface.setVisibility(View.GONE);
						
						btnKey.setVisibility(View.GONE);
						btnface.setVisibility(View.VISIBLE);
					}
				}
				else {
					bShowKey = false;
				}
				
			}
		});
		
		
	}
	
	/**
	 * Turns a JSON array of strings into a String array. Null or "" gives an empty array; on a
	 * JSONException the trace is printed and the strings gathered so far are returned.
	 */
	private String[] getData(String postContent){
	       String content =postContent;
	       if(content==null){
		           content = "";
		        }
	       List<String>listcont = new ArrayList<String>();
	       if(!"".equals(content)){
		         //将json数据变成字符串数组
		    	   try {
		    		   JSONArray contents = new JSONArray(content);
		    		   for(int i=0;i<contents.length();i++){
		    			   String cont = contents.getString(i);
		    			   listcont.add(cont);
		    		   }
		    		   
		    	   } catch (JSONException e) {
		    		   e.printStackTrace();
		    	   }
		        }
		     String[] str = new String[listcont.size()];
		     str = listcont.toArray(str);
		        return str;
		    }
	/**
	 * 查询数据库,出现数据库实例
	 */
	private void initDataBase() {
		// mDatabase is later used for the INSERT, UPDATE and DELETE statements on MYDRAFT.
		LetterSqLite letterSqLite = new LetterSqLite(this, 1);
		mDatabase = letterSqLite.getReadableDatabase();
	}
	
	protected void takePhotoFromAlbum() {
		// The toast does not stop the picker from opening; the cap is enforced by the click
		// handlers before this call and by loadImage afterwards.
		if(arrPicList.size()>=10){
			Toast.makeText(this, "最多添加10张图片", Toast.LENGTH_LONG).show();
		}
		Intent intent = new Intent(this,AlbumSelectActivity.class);
		startActivityForResult(intent, PHOTOZOOM);
		
	}
	protected void SendPost() {
		// Sending needs a circle, a title and body text; each missing field shows its own toast
		// and aborts before any network work.
		if(circleID==0 || edCircleName.getText().length()==0){
			Toast.makeText(this, "请选择圈子", Toast.LENGTH_LONG).show();
			return;
		}
		if(edTitle.getText().length()==0){
			Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
			return;
		}
		if(edContent.getText().length()==0){
			Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
			return;
		}
		
		//显示遮挡层
		laybusy.setVisibility(View.VISIBLE);
		// The overlay and the disabled button together keep a second send from starting while one
		// is in flight.
		btnSend.setEnabled(false);
		
		new AsyncTask<String, Integer, MyUserInfo>(){


			@Override
			protected MyUserInfo doInBackground(String... params) {
				MyUserInfo info ;
				try{
					SendPost post= new SendPost();
					post.circleId = circleID;
					post.title = edTitle.getText().toString();
					
					// Content is the draft layout plus the body text as the last element. For
					// example, pictures described "x" and "" with body "hi" give
					// ["&img0&","x","&img1&","","hi"].
					JSONArray arr = new JSONArray();
					
					for(int i=0;i<arrPicList.size();i++){
						PICINFO pic = arrPicList.get(i);
						arr.put("&img"+i +"&");
						arr.put(pic.describe);
					}
					arr.put(edContent.getText().toString());
					post.content = arr.toString();
					
					
					JSONObject jsobj = new JSONObject();
					for(int i=0;i<arrPicList.size();i++){
						PICINFO pic = arrPicList.get(i);
						try {
							// Each file is passed to Bimp.revitionImageSize with 1024,1024, then
							// JPEG-encoded and base64'd under "imgN". If one picture throws, its
							// key is simply missing while its placeholder stays in content.
							Bitmap bm = Bimp.revitionImageSize(pic.picFile,1024,1024);
							jsobj.put("img"+i, BitmapToBase64(bm));
						} catch (JSONException e) {
							e.printStackTrace();
						}catch(Exception ex){}
					}
					post.imgs = jsobj.toString();
					
					String json = SubmitPost.GetPostString(PostPostActivity.this,post);
					
					// The request body comes from SubmitPost and is posted to root plus
					// circleSendPost, and the reply is parsed into a MyUserInfo.
					String res = HttpUtil.submitData(json, JSONConfig._instance.root+JSONConfig._instance.circleSendPost);
					info = new MyUserInfo();
					JSONUtil.JsonToObject(res, info);
					return info;
				}catch(Exception ex){
					
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				btnSend.setEnabled(false);
				
			}

			@Override
			protected void onPostExecute(MyUserInfo result) {
				laybusy.setVisibility(View.GONE);
				// A null result means the background step threw; the user stays on the screen and
				// can press send again.
				if(result==null){
					
					btnSend.setEnabled(true);
					Toast.makeText(PostPostActivity.this, "发送失败,请检查网络！", Toast.LENGTH_SHORT).show();
					return;
				}
				// mark 0 is a server-side rejection: its description is shown and the form is
				// kept.
				if(result.mark==0){
					Toast.makeText(PostPostActivity.this,result.description+",发送失败", Toast.LENGTH_LONG).show();
				}else{
					//如果返回数据成功,判断生活状态是否有所改变，有改变则刷新生活缓存数据
					LifeUtil.setLifeAndLetter(PostPostActivity.this,result);
					Toast.makeText(PostPostActivity.this, "发送成功", Toast.LENGTH_LONG).show();
					if(fromDraft){
						//执行删除语句
						String sql = "DELETE FROM MYDRAFT where _Id = ? and myUserId = ?";
						// After a post sent from a draft succeeds, that draft row is removed for
						// the current user so it is not offered again.
						mDatabase.execSQL(sql, new Object[]{mydraftId,MyUserInfo.GetMyUserInfo(PostPostActivity.this).data.id});
					}
					hasDo =true;
					PostPostActivity.this.finish();
					
				}
				// Reached after the rejection toast and also after finish() on success, so the
				// button is re-enabled in both cases.
				btnSend.setEnabled(true);
			}}.execute();
		
		
	}
	
	/**
	 * 草稿箱
	 */
	public void addDraft(View v){
		// Unlike sending, saving a draft only needs a circle; the title, body and pictures may all
		// be empty.
		if(circleID==0){
			Toast.makeText(this, "请选择圈子", Toast.LENGTH_LONG).show();
			return;
		}
		SendPost post= new SendPost();
		post.circleId = circleID;
		post.title = edTitle.getText().toString();
		
		// The stored content holds only the placeholder and description pairs, without the body
		// text, which goes into the realcontent column; this is the layout that onCreate's draft
		// restore and ispic expect.
		JSONArray arr = new JSONArray();
		
		for(int i=0;i<arrPicList.size();i++){
			PICINFO pic = arrPicList.get(i);
			arr.put("&img"+i +"&");
			arr.put(pic.describe);
		}
		
		
		post.content = arr.toString();
		
		
		// Drafts keep file paths under "imgN" rather than image data, so the pictures must still
		// exist at those paths when the draft is reopened.
		JSONObject jsobjdraft = new JSONObject();
		for(int i=0;i<arrPicList.size();i++){
			PICINFO pic = arrPicList.get(i);
			try {
				
				jsobjdraft.put("img"+i, pic.picFile);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		draftImgs = jsobjdraft.toString();
		
		//需要判断是不是从草稿箱进入的
		if(fromDraft){
			//在原有的地方进行修改
			String sql = "UPDATE MYDRAFT SET content = ?,createTime = ?,title = ?,imgs = ?,circleId = ?,circleName = ?,myUserId = ?,realcontent = ?  where _Id = ? and myUserId = ?";
			// Overwrites the row matched by both _Id and the current user id, refreshing
			// createTime to the current epoch milliseconds.
			mDatabase.execSQL(sql, new Object[]{post.content,System.currentTimeMillis(),edTitle.getText().toString(),draftImgs,post.circleId,edCircleName.getText().toString(),MyUserInfo.GetMyUserInfo(this).data.id,edContent.getText().toString(),mydraftId,MyUserInfo.GetMyUserInfo(PostPostActivity.this).data.id});
			Toast.makeText(PostPostActivity.this, "已修改了草稿", Toast.LENGTH_SHORT).show();
			hasDo =true;
		}else{
			//执行sql语句，向数据库中加入草稿的信息,hasDo =true
			String sql = "INSERT INTO MYDRAFT (content,createTime,title,imgs,circleId,circleName,myUserId,realcontent) VALUES (?,?,?,?,?,?,?,?)";
			// A new row gets the same columns as the UPDATE. Both branches set hasDo, then the
			// screen closes.
			mDatabase.execSQL(sql, new Object[]{post.content,System.currentTimeMillis(),edTitle.getText().toString(),draftImgs,post.circleId,edCircleName.getText().toString(),MyUserInfo.GetMyUserInfo(this).data.id,edContent.getText().toString()});
			Toast.makeText(PostPostActivity.this, "已存入草稿", Toast.LENGTH_SHORT).show();
			hasDo =true;
		}
		finish();
	}
	
	
	/**
	 * Reads the whole file into a buffer sized from file.length() with a single read call and
	 * base64-encodes it; returns "" when the file is missing or reading fails.
	 */
	private String GetFileBase64(String fn){
		File file = new File(fn);
		
		  try {
            FileInputStream inputFile = new FileInputStream(file);
            byte[] buffer = new byte[(int)file.length()];
            inputFile.read(buffer);
            inputFile.close();
           return Base64.encodeToString(buffer,Base64.DEFAULT);
    		    } catch (FileNotFoundException e) {
            e.printStackTrace();
    		    } catch (IOException e) {
    				e.printStackTrace();
    			}
		    return "";
	}
	
/**
 * Encodes a bitmap as quality-100 JPEG and then as Base64.DEFAULT text, which wraps lines. A null
 * bitmap gives null.
 */
private String BitmapToBase64(Bitmap bitmap){
    	
    	String result = null;
    	ByteArrayOutputStream baos = null;
    	try{
    		if(bitmap!=null){
    			
    			baos = new ByteArrayOutputStream();
    			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    			baos.flush();
    			baos.close();
    			
    			byte[] bitmapBytes = baos.toByteArray(); 
    			result = Base64.encodeToString(bitmapBytes,Base64.DEFAULT); 
    			
    		}
    	}catch(IOException e){
    		e.printStackTrace();
    	} finally{
    		try{
    			if(baos!=null){
    				baos.flush();
    				baos.close();
    			}
    		}catch(IOException e){
    			e.printStackTrace();
    		}
    	}
    	return result;
    }

	
	
	
	/**
	 * Matches by reference rather than by file name, so two entries for the same file stay
	 * distinct; only the first match is removed.
	 */
	private void DeletePic(PICINFO info)
	{
		for(int i=0;i<arrPicList.size();i++){
			if(arrPicList.get(i)==info)
			{
				arrPicList.remove(i);
				lstPicture.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Needs mounted external storage. It creates a single-level MyPic folder under the storage
	 * root and names the file with a random UUID. EXTRA_OUTPUT makes the camera write the full
	 * image there, and onActivityResult then adds picPath.
	 */
	private void takePhoto()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))//判断内存卡是否可用，可用则进行存储
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			picPath = null; 
		    String name = UUID.randomUUID().toString() + ".jpg";
		    picPath = Environment.getExternalStorageDirectory().getPath()+"/MyPic/";
		    File file = new File(picPath); 
		    if (!file.exists())
		    {
		        file.mkdir(); 
		    }
		    picPath+=name;
		    File photo = new File(picPath);
			Uri photoUri = Uri.fromFile(photo);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, PHOTOHRAPH);
			
		} 
		else //内存卡不存在
		{
			Toast.makeText(PostPostActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Built when the activity is constructed on the main thread, so its messages run on the UI
	 * thread. what 1 carries a path and a preview bitmap to add; what 2 reports that the
	 * ten-picture cap was reached.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				Bundle b = msg.getData();
				String path = b.getString("path");
				Bitmap bmp = b.getParcelable("bmp");
				AddPhoto(path,bmp);
				break;
			case 2:
				Toast.makeText(PostPostActivity.this, "最多添加10张图片", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Takes a snapshot of the current picture count and adds album paths until the cap is reached.
	 * Each picture is decoded at inSampleSize 4, a quarter of its width and height. For example,
	 * with 8 pictures and 5 chosen, indexes 0 and 1 are posted (pictures 9 and 10), and at i=2,
	 * 2+8 reaches 10, so the cap toast is sent and the other three are dropped.
	 */
	public void loadImage(final ArrayList<String> list)
	{
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int i=0;
				int nCurCount = arrPicList.size();
			
				while(nCurCount <=10)
				{
					// Running out of chosen paths before the cap ends the thread quietly, with no
					// toast.
					if (i >= list.size())
						return;
					if ((i+nCurCount) >=10)
					{
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
						return;
					}
					
					String path = list.get(i);
					
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 4;
					
					Bitmap bmp = BitmapFactory.decodeFile(path,opt);
					
			
					i++;
					
					Message message = new Message();
					message.what = 1;
					Bundle b = new Bundle();
					b.putString("path", path);
					b.putParcelable("bmp", bmp);
					message.setData(b);
					handler.sendMessage(message);
				}
					
				
				// Only reached when the snapshot count is already above 10, since nCurCount never
				// changes inside the loop.
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}).start();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if(resultCode==RESULT_OK){
			
			
		}else{
			return;
		}
		
		switch (requestCode) {
		case PHOTOHRAPH:
			// A camera result carries no bitmap here; the adapter later shows the file written at
			// picPath.
			AddPhoto(picPath,null);
			break;
		case PHOTOZOOM://相册
			if (data == null)
			{
				return;
			}
			
			Bundle b = data.getExtras();
			// The album picker is expected to return its chosen file paths as a serializable
			// ArrayList under "list".
			ArrayList<String> list = (ArrayList<String>)b.getSerializable("list");
			loadImage(list);
			
			
			break;
		case PHOTORESOULT://
			if (data != null)
			{
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					// The crop result is handed back to this activity's caller unchanged, and the
					// activity finishes.
					Bitmap photo = extras.getParcelable("data");
					setResult(RESULT_OK, data);
					PostPostActivity.this.finish();
				}
			}
			// falls through
		case CIRCLESEL:
			if (data == null)
			{
				//no circle selected
				return;
			}
			Bundle bd = data.getExtras();
			if(bd!=null)
			{
				// The circle selector returns the circle as "id" and "title" extras; with no
				// extras the current circle is kept.
				circleID = bd.getInt("id");
				circleName = bd.getString("title");
				edCircleName.setText(circleName);
			}
			break;
		}
	}

	public void backKey(View view){
		exit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is not called, so for the back key exit() alone decides whether the
		// screen closes.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
		}
		return false;
	}
	
	/**
	 * Rebuilds the draft content array and path object exactly as addDraft does and compares them
	 * with the "content" and "imgstr" extras. It is true when any picture or description differs,
	 * and it needs "imgstr" to be present.
	 */
	public boolean ispic()
	{
		JSONArray arr = new JSONArray();
		
		for(int i=0;i<arrPicList.size();i++){
			PICINFO pic = arrPicList.get(i);
			arr.put("&img"+i +"&");
			arr.put(pic.describe);
		}
		
		
		JSONObject jsobjdraft = new JSONObject();
		for(int i=0;i<arrPicList.size();i++){
			PICINFO pic = arrPicList.get(i);
			try {
				
				jsobjdraft.put("img"+i, pic.picFile);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return (!arr.toString().equals(getIntent().getStringExtra("content")) ||!jsobjdraft.toString().equals(getIntent().getStringExtra("imgstr").toString()));
	}
	
	private void exit(){
		if(fromDraft){
			// For a draft the "title" and "realcontent" extras must be present. An unchanged draft
			// closes at once; a changed one closes only after a save, or when everything was
			// cleared, and otherwise gets the save prompt.
			if(!getIntent().getStringExtra("title").equals(edTitle.getText().toString()) ||!getIntent().getStringExtra("realcontent").equals(edContent.getText().toString()) || ispic() ){
				haschang = true;
				if(hasDo){
					finish();
				}else{
					if("".equals(edTitle.getText().toString())&&"".equals(edContent.getText().toString())&&arrPicList.size()==0){
						finish();
					}else{
						initOption();
						View mView = findViewById(R.id.outter);
						mPopupWindow.showAtLocation(mView, Gravity.TOP, 0, 0);
					}
					
				}
			}
			else{
				finish();
			}
			
		}else{
			// For a new post, the prompt appears only when something was entered and nothing has
			// been sent or saved yet.
			if(hasDo){
				finish();
			}else{
				if("".equals(edTitle.getText().toString())&&"".equals(edContent.getText().toString())&&arrPicList.size()<=0){
					finish();
				}else{
					initOption();
					View mView = findViewById(R.id.outter);
					mPopupWindow.showAtLocation(mView, Gravity.TOP, 0, 0);
				}
				
			}
		}
	}
	/**
	 * 初始化保存和不保存的popwindow
	 */
	private void initOption(){
		View view = getLayoutInflater().inflate(R.layout.popwindow_exitpost, null);
		SkinLayout rlExit = (SkinLayout)view.findViewById(R.id.rl_exit);
		rlExit.SetBitmap(R.drawable.exit_tl, R.drawable.exit_tm, R.drawable.exit_tr, R.drawable.exit_ml, R.drawable.edit_m, R.drawable.exit_mr, R.drawable.exit_bl, R.drawable.exit_bm, R.drawable.exit_br);
		if(haschang){
			
			  TextView txtQuestion = (TextView)view.findViewById(R.id.textView2);
			  txtQuestion.setText("是否修改草稿？");
			  
			}
		final TextView yes = (TextView)view.findViewById(R.id.tv_yes);
		view.findViewById(R.id.textView11).setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
		mPopupWindow.dismiss();
		
		}});
		view.findViewById(R.id.textView22).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			mPopupWindow.dismiss();
			
			}});
		view.findViewById(R.id.textView33).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			mPopupWindow.dismiss();
			
			}});
		view.findViewById(R.id.textView44).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			mPopupWindow.dismiss();
			
			}});
		SizeUtil.setSize(getResources(), yes, R.drawable.yes_btn1);
		yes.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			addDraft(yes);
		}});
		TextView no = (TextView)view.findViewById(R.id.tv_no);
		SizeUtil.setSize(getResources(), no, R.drawable.no_btn1);
		no.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			PostPostActivity.this.finish();
		
		}});
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}
	/**
	 * The description starts as "" so an untouched picture sends an empty string in content rather
	 * than null.
	 */
	private void AddPhoto(String filename,Bitmap bmp)
	{
		PICINFO info = new PICINFO();
		info.picFile = filename;
		info.describe ="";
		info.bmp = bmp;
		arrPicList.add(info);
		lstPicture.notifyDataSetChanged();
	}
	
	/**
	 * Asks the system crop activity for a 1:1 crop. return-data makes it return the bitmap in the
	 * "data" extra, which is handled under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	/**
	 * Resolves a MediaStore content Uri to a file path by reading the DATA column of the first row
	 * of the query.
	 */
	public static String getPath(Uri uri, Context context) {
        String[] proj = { MediaStore.Images.Media.DATA };
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, proj, null, null, null);
        cursor.moveToFirst();
        int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        return cursor.getString(actual_image_column_index);
}
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session calls must be paired, onResume here with onPause below.
		MobclickAgent.onResume(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	@Override
	protected void onDestroy() {
		//隐藏软键盘
		InputMethodManager im = ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hides the soft keyboard for the focused view before the window is torn down.
		View v = this.getCurrentFocus();
		if(im != null && v != null){
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		super.onDestroy();
	}

	
}
