/*
 * Shows a full-screen, zoomable image gallery built from a list of image URLs passed in the
 * launching intent. When "from" is "app", the list is assembled from the non-blank slots of a
 * serialized image object; when it is "post", a ready-made list is used. One TouchImageView per
 * URL is created up front with a placeholder. The pager adapter loads each image when its page is
 * instantiated. Tapping an image closes the screen, and the save button downloads the image of the
 * current page.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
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

public class AppLargeImgNewActivity extends Activity {
	GalleryViewPager pager;
	List<TouchImageView> viewLists = new ArrayList<TouchImageView>();
	private AppDetail.DATA.IMG imgs;
	ArrayList<String> listImgs;  
	int m_nIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_large_img_new);
		Bundle extras = getIntent().getExtras();
		// The starting page index comes from the "current" extra, defaulting to 0.
		m_nIndex = getIntent().getIntExtra("current", 0);
		if(getIntent().getStringExtra("from").equals("app")){
			listImgs = new ArrayList<String>();
			imgs = (AppDetail.DATA.IMG) extras.getSerializable("imgs");	  
		    // Blank or null slots are skipped and order is kept, so with only img1 and img3 set
		    // there are two pages: img1 at index 0 and img3 at index 1.
		    if(!"".equals(imgs.img1) && imgs.img1!=null){
		    	listImgs.add(JSONConfig._instance.sources+imgs.img1);
		    }
		    if(!"".equals(imgs.img2) && imgs.img2!=null){
		    	listImgs.add(JSONConfig._instance.sources+imgs.img2);
		    }
		    if(!"".equals(imgs.img3) && imgs.img3!=null){
		    	listImgs.add(JSONConfig._instance.sources+imgs.img3);
		    }
		    if(!"".equals(imgs.img4) && imgs.img4!=null){
		    	listImgs.add(JSONConfig._instance.sources+imgs.img4);
		    }
		    if(!"".equals(imgs.img5) && imgs.img5!=null){
		    	listImgs.add(JSONConfig._instance.sources+imgs.img5);
		    }
		}else if(getIntent().getStringExtra("from").equals("post")){
			listImgs = (ArrayList<String>) getIntent()
					.getSerializableExtra("imgs");
		}
		
		pager = (GalleryViewPager) findViewById(R.id.vPager);
		final Button btnSave = (Button)findViewById(R.id.btnsave);
		SizeUtil.setSize(this.getResources(),btnSave,R.drawable.save1);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Page index, view index and URL index line up, so the current item selects the
				// URL to save.
				int idx = pager.getCurrentItem();  
				MyImgAsyncTask myAsyncTask = new MyImgAsyncTask(AppLargeImgNewActivity.this,listImgs.get(idx),btnSave);
				myAsyncTask.execute(listImgs.get(idx));
			}
		});
		// All views are built before the adapter is set, each starting with the placeholder
		// drawable and closing the screen when tapped.
		for (int i = 0; i < listImgs.size(); i++) {
			final TouchImageView img = new TouchImageView(this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setImageResource(R.drawable.strategy_img);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			viewLists.add(img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 finish();
				}
			});
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return viewLists.size();
			}

			// The view is removed from the pager but kept in viewLists, so a later instantiateItem
			// for the same position reuses it.
			@Override
		    public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(viewLists.get(position));
		    }

		    /**
		     * Create the page for the given position.  The adapter is responsible
		     * for adding the view to the container given here, although it only
		     * must ensure this is done by the time it returns from
		     * {@link #finishUpdate(View)}.
		     *
		     * @param container The containing View in which the page will be shown.
		     * @param position The page position to be instantiated.
		     * @return Returns an Object representing the new page.  This does not
		     * need to be a View, but can be some other container of the page.
		     */
			@Override
			public Object instantiateItem(View container, int position) {
				// The image load is started again every time a page is instantiated, and the view
				// is then attached to the pager.
				ImageUtil.syncLoaderImage(listImgs.get(position),
						viewLists.get(position), 8);
				((ViewPager) container).addView(viewLists.get(position), 0);
				return viewLists.get(position);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
					super.setPrimaryItem(container, position, object);
		            // Hands the view of the page being shown to the pager's mCurrentView field.
		            pager.mCurrentView = (TouchImageView) object;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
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
		// Jumps to the requested page once the adapter holds every view.
		pager.setCurrentItem(m_nIndex);
		
	}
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
