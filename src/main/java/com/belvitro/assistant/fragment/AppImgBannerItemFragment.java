/*
 * Shows one banner image that opens a details screen when tapped. setBtnBg must be called before
 * the view is created, because onCreateView reads the imgUrl and typeId stored there. A tap sends
 * typeId to DetailsActivity as the "id" extra. Any failure while building the view is printed and
 * null is returned instead of a view.
 */
package com.belvitro.assistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.DetailsActivity;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.SizeUtil;

public class AppImgBannerItemFragment extends Fragment{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set only by setBtnBg; null until then, and it is passed as is to the image loader.
	 */
	private String imgUrl;
	private int typeId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		View view = null;
		try {
		  view = inflater.inflate(R.layout.page_item_recommand, null);
		  
		  ImageView imageView = (ImageView) view.findViewById(R.id.imV_bann);
		  ImageUtil.syncLoaderImage(imgUrl, imageView, 2);
		  SizeUtil.setSize(1080, 423, imageView);
		  
		  view.setOnClickListener(new View.OnClickListener(){
	          
	          @Override
	          public void onClick(View v) {
	             Intent intent = new Intent(getActivity(), DetailsActivity.class);
				 intent.putExtra("id", typeId);
				 
				 startActivity(intent);
	          }
	      });
		} catch (Exception e) {
			// The caller receives null rather than a partly built view.
			e.printStackTrace();
			view = null;
		}
		return view;
	}
	
	/**
	 * Only stores the values, so it has no effect on a view that has already been created.
	 */
	public void setBtnBg(String imgUrl, int id){
		try {
			this.imgUrl =imgUrl;
			this.typeId = id;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
