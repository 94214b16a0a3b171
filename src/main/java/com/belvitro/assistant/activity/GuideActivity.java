/*
 * Runs a five-page intro pager and then opens MainActivity. onCreate builds every page up front
 * from page_item, each with a guide image, an indicator image and its own background colour. The
 * adapter adds and removes those same view objects. The enter button is shown only on the last
 * page. MainActivity is started, and this activity finished, from the enter button, from btnStart
 * or btnEnter, or when the user drags past the last page without the pager settling onto a new
 * page.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.util.SizeUtil;

import java.util.ArrayList;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	/**
	 * Parallel to imageIndiIds: page i shows imageIds[i] with indicator imageIndiIds[i].
	 */
	int[] imageIds = new int[]{
			R.drawable.guides_low1,
			R.drawable.guides_low2,
			R.drawable.guides_low3,
			R.drawable.guides1,
			R.drawable.guides2
	};
	int[] imageIndiIds = new int[]{
			R.drawable.ind1,
			R.drawable.ind2,
			R.drawable.ind3,
			R.drawable.ind4,
			R.drawable.ind5
	};
	private ImageView mImageViewEnter;

	public void btnStart(View v){
		// Acts only on the last page, index 4 of the five.
		if(pager.getCurrentItem() == imageIds.length-1){
			Intent intent = new Intent(this,MainActivity.class);
			this.startActivity(intent);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		mImageViewEnter = (ImageView)findViewById(R.id.imageV_enter);
		SizeUtil.setSize(getResources(), mImageViewEnter, R.drawable.enter_btn2);
	     mImageViewEnter.setOnClickListener(this);
	     
		final ArrayList<View> allViews = new ArrayList<View>();
        // The fixed count of 5 matches both image arrays; changing one means changing all three.
        for (int i = 0; i < 5; i++) {
        	View inflate = getLayoutInflater().inflate(R.layout.page_item, null);
        	ImageView ivItem = (ImageView)inflate.findViewById(R.id.imageView1);
        	ImageView ivItemIndicator = (ImageView)inflate.findViewById(R.id.imageView2);
        	ivItem.setVisibility(View.VISIBLE);
        	ivItemIndicator.setVisibility(View.VISIBLE);
        	ivItem.setImageResource(imageIds[i]);
        	ivItemIndicator.setImageResource(imageIndiIds[i]);
			// Every page is first sized against guides_low1 and ind1; the last page is resized at
			// the end of this loop.
			SizeUtil.setSize(getResources(), ivItem, R.drawable.guides_low1);
			SizeUtil.setSize(getResources(), ivItemIndicator, R.drawable.ind1);
			if(i==0)
			{
				inflate.setBackgroundColor(getResources().getColor(R.color.pgitem0));
			}
			if(i==1)
			{
				inflate.setBackgroundColor(getResources().getColor(R.color.pgitem1));
			}
			if(i==2)
			{
				inflate.setBackgroundColor(getResources().getColor(R.color.pgitem2));
			}
			if(i==3)
			{
				inflate.setBackgroundColor(getResources().getColor(R.color.pgitem3));
			}
			if(i==4)
			{
				inflate.setBackgroundColor(getResources().getColor(R.color.pgitem4));
				// The last page uses guides2 and ind5 for sizing in place of the defaults set
				// above.
				SizeUtil.setSize(getResources(), ivItem, R.drawable.guides2);
				SizeUtil.setSize(getResources(), ivItemIndicator, R.drawable.ind5);
			}
            
            allViews.add(inflate);
        }
        pager = (ViewPager) findViewById(R.id.page);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new PagerAdapter() {

            // The views are prebuilt, so the pager reuses the same object each time a page comes
            // back instead of inflating it again.
            @Override
            public Object instantiateItem(View container, int position) {
            	View view = allViews.get(position);
            	pager.addView(view);
                return view;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
            	View view = allViews.get(position);
            	pager.removeView(view);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return allViews.size();
            }
        });
	}
	
	public void btnEnter(View v){
		Intent intent = new Intent(this,MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}
	
	ViewPager pager;
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imageV_enter) {
			Intent intent = new Intent(this,MainActivity.class);
			this.startActivity(intent);
			this.finish();
        }
	}
	
	/**
	 * Starts true; onPageScrollStateChanged sets it false when a swipe settles onto another page.
	 */
	boolean isLast = true;
	@Override
	public void onPageScrollStateChanged(int state) {
		// On the last page, a drag moves through the else branch (isLast true) and then IDLE,
		// which opens MainActivity. A real page change passes through SETTLING first, so its IDLE
		// does nothing and then resets isLast to true.
		if(state == ViewPager.SCROLL_STATE_SETTLING){
			isLast = false;
		}else if(state == ViewPager.SCROLL_STATE_IDLE && isLast){
			if(pager.getCurrentItem() == imageIds.length-1){
				Intent intent = new Intent(this,MainActivity.class);
				this.startActivity(intent);
				this.finish();
			}
		}else{
			isLast = true;
		}
		switch (state) {
        case ViewPager.SCROLL_STATE_DRAGGING://手势滑动中
            break;
        case ViewPager.SCROLL_STATE_SETTLING://界面切换中
            break;
        case ViewPager.SCROLL_STATE_IDLE://滑动结束，即切换完毕或者加载完毕
            break;
        }
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		 // Reads the pager's current item rather than position; the enter button appears only at
		 // index 4.
		 if (pager.getCurrentItem() == imageIds.length -1) {
			 mImageViewEnter.setVisibility(View.VISIBLE);
			} else {
				mImageViewEnter.setVisibility(View.INVISIBLE);
		     }
	}
	/**
	 * Paired with onPause so the analytics agent records the time spent on the guide.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
