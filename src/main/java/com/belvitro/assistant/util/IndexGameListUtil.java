/*
 * Builds one row view for the index game list from an IndexAppInfo.DATA item, and opens the
 * details screen when a row is tapped. GetView inflates the row layout and fills in a numbered
 * title, the description and a star rating, then starts loading the icon from the configured
 * source base. OnItemClick passes the item's id and title to DetailsActivity as extras.
 */
package com.belvitro.assistant.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.DetailsActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.IndexAppInfo;
import com.belvitro.assistant.view.RatingStar;

public class IndexGameListUtil {
	
	public static View GetView(final Activity context,IndexAppInfo.DATA item,int position){
		View view = View.inflate(context, R.layout.index_game_item, null);
		
		ImageView iv_gameicon = (ImageView)view.findViewById(R.id.iv_gameicon);
		// The default icon is set and sized before the remote icon load at the end of the method
		// is started.
		iv_gameicon.setImageResource(R.drawable.app_icon_def);
		SizeUtil.setSize(context.getResources(), iv_gameicon, R.drawable.app_icon_def);
		ImageView iv_isfree = (ImageView)view.findViewById(R.id.iv_isfree);
		SizeUtil.setSize(context.getResources(), iv_isfree, R.drawable.free_icon);
		TextView tv_game_name = (TextView)view.findViewById(R.id.tv_game_name);
		TextView tv_game_describe = (TextView)view.findViewById(R.id.tv_game_describe);
		
		// Position is zero-based, so position 0 with the title "Chess" shows "1.Chess".
		tv_game_name.setText((position+1) + "." + item.title);
		tv_game_describe.setText(item.content);
		
		RatingStar rb = (RatingStar)view.findViewById(R.id.rb_star);
		SizeUtil.setHeight(BitmapFactory.decodeResource(context.getResources(), R.drawable.rating), rb);
		// The score is halved for the star widget, so a score of 7 becomes 3.5 stars.
		rb.setRating(item.score / 2.0F);
		ImageUtil.syncLoaderImage(JSONConfig._instance.sources + item.ico, iv_gameicon, 2);
		return view;
	}
	
	public static void OnItemClick(Activity context,IndexAppInfo.DATA item){
		Intent intent = new Intent(context,DetailsActivity.class);
		intent.putExtra("id", item.id);
		intent.putExtra("name", item.title);
		context.startActivity(intent);
	}

}
