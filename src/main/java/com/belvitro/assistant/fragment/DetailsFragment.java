/*
 * Shows one app's details in a scrolling layout: the metadata text, a collapsible introduction, a
 * video thumbnail, a screenshot pager with dot indicators, and a "guess you like" pager. The
 * public fields appDetail and guestYourLike are filled from outside. onCreateView must run before
 * appendData, because appendData reads view, svDetail and vpGuess. appendData builds the content
 * when the handler receives message 5 while appDetail is set. onClick toggles the introduction
 * between two lines and full length, and sends the video URL to an external player.
 */
package com.belvitro.assistant.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.AppLargeImgNewActivity;
import com.belvitro.assistant.activity.DetailsActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.download.network.FileDownloader;
import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.model.GuessYourLike;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 游戏详细设计界面
 *
 */
@SuppressLint("ValidFragment")
public class DetailsFragment extends Fragment implements OnClickListener,Runnable{
    /**应用的ID*/
	private int appId=0;
	/**应用的详细信息*/
	public AppDetail appDetail;
	private ViewPager viewPager;
	private ViewPager viewPager2;
	private ArrayList<ImageView> imageViews;
	private ArrayList<ImageView> dots;
	private View view;
	private List<View> views;
	private FileDownloader loader;
	ViewPager vpGuess;
	private PullToRefreshView refreshView;
    ScrollView svDetail;
	public GuessYourLike guestYourLike;
	private TextView resultView;
    private TextView appIntroduce;//应用简介
    /**
     * Collapsed height of the introduction in lines; onClick switches setLines between this value
     * and the text's full getLineCount.
     */
    private int  appIntroduceShowLine=2;//默认显示 2 行
    /**
     * True while the introduction is expanded; it decides which way the next tap on rl_game_info
     * toggles.
     */
    private boolean isShowAllLine;//是否显示全部行
    private RelativeLayout rlExtend;//扩展的布局
    private ImageView ivExtend;
    String  commentURL;//app评论url
    private int columnWidth=0;
    private int fixWidth=870;
    private int fixHeidth=486;
	public DetailsFragment() {}
    private String detailUrl="";
	public DetailsFragment(int appId) {
		this.appId=appId;
	}
	/**
	 * Needs view and appDetail to be set. An exception anywhere in the first try block skips the
	 * rest of that block, but the "guess you like" block below still runs.
	 */
	public void appendData(){
		try {
			//应用类型	
			((TextView)view.findViewById(R.id.detail_kind)).setText(appDetail.data.typeId);
			
			//语言
			((TextView)view.findViewById(R.id.app_language)).setText(appDetail.data.languageChina==1?"中文":"非中文");
			//版本
			((TextView)view.findViewById(R.id.app_ver)).setText(appDetail.data.version);
			//更新时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// createTime is taken as milliseconds since the epoch by Date(long), then shown as
			// year-month-day.
			String date=sdf.format(new Date(appDetail.data.createTime));
			((TextView)view.findViewById(R.id.app_updatetime)).setText(date);
			//文件大小
			((TextView)view.findViewById(R.id.app_size)).setText(appDetail.GetPacketSizeString());
			//预览视频
            ImageView videoView=(ImageView)view.findViewById(R.id.video_img);
            SizeUtil.setSize(getResources(), videoView, R.drawable.video_def);
            // The full image URL is the JSONConfig sources prefix joined with the relative path
            // from the detail data.
            ImageUtil.syncLoaderImageAutoSize(JSONConfig._instance.sources + appDetail.data.videoImg, videoView, null, 2);
            videoView.setOnClickListener(this);
            //点击标题 展开
            View gameInfo=view.findViewById(R.id.rl_game_info);
            gameInfo.setOnClickListener(this);

            appIntroduce=(TextView)view.findViewById(R.id.app_introduce);
            Spanned introduce= Html.fromHtml("<B>应用简介："+"</B>"+appDetail.data.content);
            appIntroduce.setText(introduce);
            // Forces exactly appIntroduceShowLine lines, so longer text is cut off until onClick
            // expands it.
            appIntroduce.setLines(appIntroduceShowLine);
            rlExtend=(RelativeLayout)view.findViewById(R.id.rl_extend);
            ivExtend=(ImageView)view.findViewById(R.id.iv_expend);
            SizeUtil.setSize(getResources(),ivExtend,R.drawable.expend);
            viewPager2=(ViewPager)view.findViewById(R.id.vp_details_pic);
            SizeUtil.setSize(getResources(),viewPager2,R.drawable.details_pic_def);

			//游戏圖片
			imageViews = new ArrayList<ImageView>();
			dots = new ArrayList<ImageView>();
			LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.v_dots_details);
            // When the text already fits in the collapsed height, the expand arrow is hidden
            // because tapping would have nothing to reveal.
            if(appIntroduce.getLineCount()<=appIntroduceShowLine){
                ivExtend.setVisibility(View.INVISIBLE);
            }
			// Builds one pager page and one indicator dot per screenshot, keeping imageViews and
			// dots index-aligned for MyPageChangeListener. Only dot 0 starts highlighted
			// (vp_dot2), matching the pager's first page.
			for(int i=0;i<appDetail.getGameImgSize();i++){
				ImageView imageView = new ImageView(getActivity());
				imageView.setImageResource(R.drawable.details_pic_def);
                String imgUrl=JSONConfig._instance.sources + appDetail.getGameImg(i);
				SizeUtil.setSize(getResources(), imageView, R.drawable.details_pic_def);
                ImageUtil.syncLoaderImageAutoSize(imgUrl, imageView, viewPager2, 2);
				imageViews.add(imageView);
				
				ImageView dot = new ImageView(getActivity());
				// Decoded only so that SizeUtil.setSize below can size the dot from the drawable's
				// dimensions.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.vp_dot);
				if(i==0){
					dot.setImageResource(R.drawable.vp_dot2);
				}else{
					dot.setImageResource(R.drawable.vp_dot);
				}
				dotLayout.addView(dot);
				dots.add(dot);
				
				// The cast works because adding the dot to a LinearLayout gives it
				// LinearLayout.LayoutParams; the params are read only after addView for this
				// reason.
				LinearLayout.LayoutParams param =(LinearLayout.LayoutParams) dot.getLayoutParams();
				param.leftMargin=3;
				param.rightMargin=3;
				dot.setLayoutParams(param);
				SizeUtil.setSize(bmp, dot);
				
			}
			// The adapter is attached after the loop because MyAdapter takes its count and pages
			// from the finished imageViews list.
			viewPager2.setAdapter(new MyAdapter());
			viewPager2.setOnPageChangeListener(new MyPageChangeListener());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Any exception while building the "guess you like" pager is dropped silently, and in that
		// case the scroll reset below is skipped.
		try {
			//猜你喜欢数据
			vpGuess.setAdapter(new PagerAdapter(){
				public boolean isViewFromObject(View v,Object o){return v==o;}
				public int getCount(){
					// Four apps per page, rounded up: 9 apps give (9+3)/4 = 3 pages holding 4, 4
					// and 1. A null result or null data gives 0 pages.
					return (DetailsFragment.this.guestYourLike==null || DetailsFragment.this.guestYourLike.data==null)?0:(DetailsFragment.this.guestYourLike.data.length+3)/4;
				}
				// Pages are never removed from the pager, so every page that has been instantiated
				// stays attached.
				public void destroyItem(View v,int position,Object o){}
				public Object instantiateItem(View view,int position){
					LinearLayout v=(LinearLayout) View.inflate(DetailsFragment.this.getActivity(),R.layout.detail_guessyourlike,null);
					int n=0;
					// Starts at this page's first index (position*4). n counts the items added,
					// and the loop breaks after 4; on the last page it stops at the end of the
					// data instead (page 2 of 9 apps holds index 8 only).
					for(int i=position*4;i<DetailsFragment.this.guestYourLike.data.length;i++){
						n++;
						final GuessYourLike.DATA guessdata=DetailsFragment.this.guestYourLike.data[i];
						final View vItem=View.inflate(DetailsFragment.this.getActivity(),R.layout.guessyourlike_item, null);
						//图标
						ImageView img=(ImageView)vItem.findViewById(R.id.app_ico);
                        SizeUtil.setSize(getResources(),img,R.drawable.circle_initimg);
                        ImageUtil.syncLoaderImage(JSONConfig._instance.sources + guessdata.ico, img, 2);
						//名字
						TextView txt=(TextView)vItem.findViewById(R.id.app_name);
						txt.setText(guessdata.title);
						v.addView(vItem);
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vItem.getLayoutParams();
						// Each side margin is a quarter of the value returned for the
						// circle_initimg drawable, so 96 gives 24 on each side.
						int width=SizeUtil.GetBitmapSize(DetailsFragment.this.getActivity(), getResources(), R.drawable.circle_initimg).right;
						param.leftMargin=width/4;
						param.rightMargin=width/4;
						vItem.setLayoutParams(param);
						vItem.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
    							Intent intent=new Intent(DetailsFragment.this.getActivity(),DetailsActivity.class);
    							intent.putExtra("id", guessdata.id);
    							intent.putExtra("name", guessdata.title);
    							DetailsFragment.this.startActivity(intent);
    					    	// The current details screen is closed, so the newly started
    					    	// DetailsActivity for the chosen app takes its place rather than
    					    	// stacking on top.
    					    	DetailsFragment.this.getActivity().finish();
							}
						});
						if(n>=4)
							break;
					}
					((ViewPager)view).addView(v,0);
					return v;
				}
			});
			vpGuess.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		    // Scrolls back to the top once the content is in place.
		    svDetail.scrollTo(0, 0);

		} catch (Exception e) {
		}
	}
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the fragment.
	 * Only what==5 does anything, and a null appDetail is skipped.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			try {
			switch(msg.what){
			
			case 5:
				if(appDetail!=null)
					appendData();
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	try {
            // Inflated without a parent; the fragment manager attaches the returned view.
            this.view=inflater.inflate(R.layout.details_main,null);
            svDetail=(ScrollView)view.findViewById(R.id.sv_detail);
            SizeUtil.setSize(getResources(),this.view.findViewById(R.id.lb_label1),R.drawable.kinds_bg);
            SizeUtil.setSize(getResources(),this.view.findViewById(R.id.lb_label2),R.drawable.kinds_bg);
            SizeUtil.setSize(getResources(),this.view.findViewById(R.id.lb_label3),R.drawable.kinds_bg);
            SizeUtil.setSize(getResources(),this.view.findViewById(R.id.TextView03),R.drawable.kinds_bg);
            SizeUtil.setSize(getResources(),this.view.findViewById(R.id.img_free),R.drawable.detail_kind);
            SizeUtil.setSize(getResources(),this.view.findViewById(R.id.imageView2),R.drawable.detail_genuis);
            SizeUtil.setSize(getResources(),this.view.findViewById(R.id.imageView3),R.drawable.detail_virus);

			// Kept in a field because appendData attaches its adapter later.
			vpGuess=(ViewPager)view.findViewById(R.id.vp_guess);

		} catch (Exception e) {
			e.printStackTrace();
		}
    	return view;
    }
	@Override
	public void run() {
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rl_game_info:
                if(this.appIntroduce!=null) {
                    // Tapping only toggles when the text is longer than the collapsed height;
                    // otherwise it hides the expand area.
                    if (appIntroduce.getLineCount() > appIntroduceShowLine) {//超过默认显示行数
                        if (!isShowAllLine) {
                            appIntroduce.setLines(appIntroduce.getLineCount());
                            if (ivExtend != null) {
                                ivExtend.setImageResource(R.drawable.retract);
                            }
                            isShowAllLine = true;
                        } else {
                            appIntroduce.setLines(appIntroduceShowLine);
                            isShowAllLine = false;
                            if (ivExtend != null) {
                                ivExtend.setImageResource(R.drawable.expend);
                            }
                        }
                    } else {
                        if (rlExtend != null) {
                            rlExtend.setVisibility(View.INVISIBLE);
                        }
                    }
                }
				break;
			case R.id.video_img:
				Intent intent = new Intent(Intent.ACTION_VIEW);   
                // The video URL is the sources prefix plus the relative video path, offered as
                // video/mp4 to any app that can view it. When no such app exists, the
                // ActivityNotFoundException is printed and nothing opens.
                Uri uri= Uri.parse(JSONConfig._instance.sources + appDetail.data.video);
                intent.setDataAndType(uri, "video/mp4");   
                try {
                    startActivity(intent);   
                } catch (ActivityNotFoundException e) { // no app here plays video
                    e.printStackTrace();
                }
				break;

		}
	}
	private void refresh(){
		new Thread(this).start();
	}
	private class MyAdaper extends PagerAdapter{

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(views.get(position));
			return views.get(position);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
	}
	/**
	 * Serves the screenshot ImageViews built in appendData as pager pages. Tapping a page opens
	 * AppLargeImgNewActivity with the whole image list and the tapped index.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager)container).addView(imageViews.get(position));
			imageViews.get(position).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), AppLargeImgNewActivity.class);
					Bundle bundleSerializable = new Bundle();
					// Sends the full image array together with "current" = position, so the viewer
					// opens on the screenshot that was tapped.
					bundleSerializable.putSerializable("imgs", appDetail.data.img);
					intent.putExtras(bundleSerializable);
					intent.putExtra("current",position);
					intent.putExtra("from","app");
					startActivity(intent);
				}
				
			});
			return imageViews.get(position);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		
		
		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
		
		/**
		 * No adapter state is saved, and restoreState ignores what it receives.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void startUpdate(View container) {
		}
	}
	private class MyOnPagerChangeListener implements OnPageChangeListener{
		private int oldItem;
		private int currentItem;
		
		@Override
		public void onPageScrollStateChanged(int position) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			currentItem=position;
			oldItem=position;
		}
		
	}
	/**
	 * Moves the highlight from the previously selected dot to the new one. oldPosition starts at 0
	 * to match the dot highlighted in appendData; selecting page 2 from page 0 resets dot 0 to
	 * vp_dot, sets dot 2 to vp_dot2, and stores 2.
	 */
	private class MyPageChangeListener implements OnPageChangeListener{
		
		private int oldPosition = 0;
		private int currentItem;

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			dots.get(oldPosition).setImageResource(R.drawable.vp_dot);
			dots.get(position).setImageResource(R.drawable.vp_dot2);
			oldPosition = position;
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		}
	}
}
