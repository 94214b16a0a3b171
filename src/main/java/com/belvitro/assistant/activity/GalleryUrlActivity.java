/*
 * Shows up to five remote images in a swipeable, zoomable pager and saves the current one on
 * demand. onCreate reads a start index ("current") and a serialized IMG holding img1 to img5. Each
 * non-empty name is prefixed with JSONConfig sources and added to listImgs, so list positions
 * close up over empty slots. The adapter gives each page a TouchImageView with a placeholder that
 * ImageUtil then loads. The save button passes the URL at the pager's current position to
 * MyImgAsyncTask.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.MyImgAsyncTask;
import com.belvitro.assistant.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;

public class GalleryUrlActivity extends Activity {
	private GalleryViewPager mViewPager;
	int m_nIndex;
	private AppDetail.DATA.IMG imgs;	
	/**
	 * Full image URLs in the order shown; the pager and the save button both index into this list.
	 */
	List<String> listImgs = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_url);
		Bundle bd = getIntent().getExtras();
		m_nIndex=getIntent().getIntExtra("current", 0);
		imgs=(AppDetail.DATA.IMG)bd.getSerializable("imgs");
		
		// A null name fails the first check without throwing and is then rejected by the null
		// check. If img2 is empty, img3's URL lands at index 1.
		if(!"".equals(imgs.img1)&&imgs.img1!=null)
		{
		listImgs.add(JSONConfig._instance.sources+ imgs.img1);
		}
		if(!"".equals(imgs.img2)&&imgs.img2!=null)
		{
		listImgs.add(JSONConfig._instance.sources+ imgs.img2);
		}if(!"".equals(imgs.img3)&&imgs.img3!=null)
		{
		listImgs.add(JSONConfig._instance.sources+ imgs.img3);
		}if(!"".equals(imgs.img4)&&imgs.img4!=null)
		{
		listImgs.add(JSONConfig._instance.sources+ imgs.img4);
		}if(!"".equals(imgs.img5)&&imgs.img5!=null)
		{
		listImgs.add(JSONConfig._instance.sources+ imgs.img5);
		}
		
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		
		PagerAdapter pagerAdapter =
				new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return (view == object);
			}

			@Override
			public int getCount() {
				return listImgs.size();
			}

			@Override
			public void destroyItem(View view, int position, Object object) {
			}

			@Override
			public Object instantiateItem(View view, int position) {
				String url = listImgs.get(position);
				TouchImageView imageView = new TouchImageView(GalleryUrlActivity.this);
				// The placeholder stays visible until the remote image arrives.
				imageView.setImageResource(R.drawable.strategy_img);
				ImageUtil.syncLoaderImage(url,imageView, 2);
				
				((ViewPager)view).addView(imageView,0);

				// The page object is the view itself, which is why isViewFromObject compares
				// identity.
				return imageView;
			}
			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				// Points the GalleryViewPager's mCurrentView at the page now on screen.
				mViewPager.mCurrentView = (TouchImageView) object;
			}
		};

		final Button btnSave = (Button)  findViewById(R.id.btnsave);
		SizeUtil.setSize(this.getResources(), btnSave, R.drawable.save1);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pager index matches listImgs because the adapter builds page i from entry i.
				int idx = mViewPager.getCurrentItem();
				MyImgAsyncTask  myAsyncTask = new MyImgAsyncTask(GalleryUrlActivity.this, listImgs.get(idx), btnSave);
				myAsyncTask.execute(listImgs.get(idx));
			}
		});

		
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// reloaded.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		// Runs after setAdapter, so the start index applies to the filled list.
		mViewPager.setCurrentItem(m_nIndex);
	}
	
}
