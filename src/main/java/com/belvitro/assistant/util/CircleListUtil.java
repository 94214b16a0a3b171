/*
 * Builds list rows for circles and the player bar for a circle's detail screen, and wires their
 * taps to open other activities. The circle-row methods fill a row layout from one
 * CirclePartInfo.DATA entry, reusing the passed view when there is one. The player-bar overloads
 * always inflate a new bar with up to four user slots. The bar's "more" area opens the full user
 * list, and each filled avatar opens that player's profile. Every method takes the calling
 * Activity, which is used to inflate layouts, read resources and start the next screen.
 */
package com.belvitro.assistant.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.BbsDetailGameActivity;
import com.belvitro.assistant.activity.BbsDetailGameLargeActivity;
import com.belvitro.assistant.activity.CircleUserActivity;
import com.belvitro.assistant.activity.PlayerInfoActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.CircleInfo;
import com.belvitro.assistant.model.CircleInfoLarge;
import com.belvitro.assistant.model.CirclePartInfo;
import com.belvitro.assistant.view.SkinProgressbar;

public class CircleListUtil {
	/**
	 * Binds one circle entry into a bbs_square_item row and returns that row. When v is non-null,
	 * it is refilled in place, as an adapter's recycled convertView would be. Tapping the row
	 * opens BbsDetailGameActivity with the entry's id and title.
	 */
	public static View GetView(final Activity activity,View v,final CirclePartInfo.DATA info)
	{
		// A null view means no recycled row is available, so a fresh one is inflated without a
		// parent.
		if(v==null)
		{
			v = View.inflate(activity, R.layout.bbs_square_item, null);
		}
		TextView txtposttitle = (TextView) v.findViewById(R.id.app_name);
		txtposttitle.setText(info.title);
		TextView txtTopicCount = (TextView) v.findViewById(R.id.txt_topiccount);
		// Appending "" passes the count as text, so setText does not treat a number as a string
		// resource id.
		txtTopicCount.setText(info.noteCount+"");
		SkinProgressbar progLife = (SkinProgressbar) v.findViewById(R.id.prog_life);
		SizeUtil.setSize(activity.getResources(),progLife, R.drawable.bbs_active_value);
		progLife.SetBmp(activity.getResources(),R.drawable.bbs_active_null,R.drawable.bbs_active_value);
		// The max is set before the progress so lifeCount is read against maxLife. If the bar
		// clamps progress to its current max, setting them in the other order could cut the value
		// short, for example lifeCount 80 under an old max of 50.
		progLife.setMax(info.maxLife);
		progLife.setProgress(info.lifeCount);
		ImageView img = (ImageView) v.findViewById(R.id.app_icon);
		SizeUtil.setSize(activity.getResources(),img, R.drawable.app_icon_def);
		// The icon address is the configured sources prefix followed by the entry's ico path; the
		// trailing 2 is passed through unchanged.
		ImageUtil.syncLoaderImage(JSONConfig._instance.sources + info.ico, img, 2);
		// The listener is set again on every bind, replacing the one from any earlier entry, so a
		// recycled row always opens the entry it currently shows.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,BbsDetailGameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", info.id);
				bundle.putString("title",info.title);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		return v;
	}
	
	/**
	 * Identical to the CirclePartInfo GetView except that a tap opens BbsDetailGameLargeActivity;
	 * the same row layout and the same id and title extras are used.
	 */
	public static View GetViewCirleLarge(final Activity activity,View v,final CirclePartInfo.DATA info)
	{
		if(v==null)
		{
			v = View.inflate(activity, R.layout.bbs_square_item, null);
		}
		TextView txtposttitle = (TextView) v.findViewById(R.id.app_name);
		txtposttitle.setText(info.title);
		TextView txtTopicCount = (TextView) v.findViewById(R.id.txt_topiccount);
		txtTopicCount.setText(info.noteCount+"");
		SkinProgressbar progLife = (SkinProgressbar) v.findViewById(R.id.prog_life);
		SizeUtil.setSize(activity.getResources(),progLife, R.drawable.bbs_active_value);
		progLife.SetBmp(activity.getResources(),R.drawable.bbs_active_null,R.drawable.bbs_active_value);
		progLife.setMax(info.maxLife);
		progLife.setProgress(info.lifeCount);
		ImageView img = (ImageView) v.findViewById(R.id.app_icon);
		SizeUtil.setSize(activity.getResources(),img, R.drawable.app_icon_def);
		ImageUtil.syncLoaderImage(JSONConfig._instance.sources + info.ico, img, 2);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,BbsDetailGameLargeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", info.id);
				bundle.putString("title",info.title);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * Inflates a fresh player bar, never reusing a view, and fills up to four slots from users in
	 * array order; any users past the fourth are not shown. The rl area opens CircleUserActivity
	 * with parkId, circleId and appname as title.
	 */
	public static View GetView(final Activity activity,CircleInfo.DATA.USERS[] users,final int parkId,final int circleId,final String appname)
	{
		View convertView = View.inflate(activity, R.layout.bbs_detail_playerbar, null);
		ImageView imgmore = (ImageView) convertView.findViewById(R.id.img_more);
		SizeUtil.setSize(activity.getResources(), imgmore, R.drawable.more_player);
		convertView.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,CircleUserActivity.class);
				intent.putExtra("parkId",parkId);
				intent.putExtra("circleId",circleId);
				intent.putExtra("title",appname);
				activity.startActivity(intent);
			}
		});
		ImageView imgUser1 = (ImageView) convertView.findViewById(R.id.imguser1);
		ImageView imgUser2 = (ImageView) convertView.findViewById(R.id.imguser2);
		ImageView imgUser3 = (ImageView) convertView.findViewById(R.id.imguser3);
		ImageView imgUser4 = (ImageView) convertView.findViewById(R.id.imguser4);
		SizeUtil.setSize(activity.getResources(),imgUser1 , R.drawable.player_head);
		SizeUtil.setSize(activity.getResources(),imgUser2 , R.drawable.player_head);
		SizeUtil.setSize(activity.getResources(),imgUser3 , R.drawable.player_head);
		SizeUtil.setSize(activity.getResources(),imgUser4 , R.drawable.player_head);
		
		TextView txtuser1 = (TextView) convertView.findViewById(R.id.txtuser1);
		TextView txtuser2 = (TextView) convertView.findViewById(R.id.txtuser2);
		TextView txtuser3 = (TextView) convertView.findViewById(R.id.txtuser3);
		TextView txtuser4 = (TextView) convertView.findViewById(R.id.txtuser4);
		
		// One listener serves all four avatars and reads the player id from the tapped view's tag.
		// A slot left without a user has no tag, so a tap on it does nothing. A tag of 42 becomes
		// "42" and then 42 in the extra.
		View.OnClickListener onClickUser = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getTag()==null)return;
				int id = Integer.valueOf(v.getTag().toString());
				Intent intent = new Intent(activity,PlayerInfoActivity.class);
				intent.putExtra("id", id);
				activity.startActivity(intent);
			}
		};

		
		// Listeners are attached before the early returns below, so empty slots still receive them
		// and rely on the null-tag check.
		imgUser1.setOnClickListener(onClickUser);
		imgUser2.setOnClickListener(onClickUser);
		imgUser3.setOnClickListener(onClickUser);
		imgUser4.setOnClickListener(onClickUser);
		
		// With a null or empty array, all four slots keep their sized placeholders, with no text
		// and no tag.
		if(users==null)return convertView;
		if(users.length==0)return convertView;
		// The nested checks fill slots strictly in order. For example, a length of 2 fills slots 1
		// and 2 and leaves slots 3 and 4 untouched.
		if(users.length>=1)
		{
			ImageUtil.syncLoaderImage(JSONConfig._instance.sources + users[0].ico, imgUser1, 7);
			txtuser1.setText(users[0].life+"");
			// This tag is the id the shared click listener sends to PlayerInfoActivity.
			imgUser1.setTag(users[0].id);
			if(users.length>=2)
			{
				ImageUtil.syncLoaderImage(JSONConfig._instance.sources + users[1].ico, imgUser2, 7);
				txtuser2.setText(users[1].life+"");
				imgUser2.setTag(users[1].id);
				if(users.length>=3)
				{
					ImageUtil.syncLoaderImage(JSONConfig._instance.sources + users[2].ico, imgUser3, 7);
					txtuser3.setText(users[2].life+"");
					imgUser3.setTag(users[2].id);
					if(users.length>=4)
					{
						ImageUtil.syncLoaderImage(JSONConfig._instance.sources + users[3].ico, imgUser4, 7);
						txtuser4.setText(users[3].life+"");
						imgUser4.setTag(users[3].id);
					}
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * Same as the CircleInfo overload, line for line, except for the element type of users, so a
	 * change to one should be made to both.
	 */
	public static View GetView(final Activity activity,CircleInfoLarge.DATA.USERS[] users,final int parkId,final int circleId,final String appname)
	{
		View convertView = View.inflate(activity, R.layout.bbs_detail_playerbar, null);
		ImageView imgmore = (ImageView) convertView.findViewById(R.id.img_more);
		SizeUtil.setSize(activity.getResources(), imgmore, R.drawable.more_player);
		convertView.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,CircleUserActivity.class);
				intent.putExtra("parkId",parkId);
				intent.putExtra("circleId",circleId);
				intent.putExtra("title",appname);
				activity.startActivity(intent);
			}
		});
		ImageView imgUser1 = (ImageView) convertView.findViewById(R.id.imguser1);
		ImageView imgUser2 = (ImageView) convertView.findViewById(R.id.imguser2);
		ImageView imgUser3 = (ImageView) convertView.findViewById(R.id.imguser3);
		ImageView imgUser4 = (ImageView) convertView.findViewById(R.id.imguser4);
		SizeUtil.setSize(activity.getResources(),imgUser1 , R.drawable.player_head);
		SizeUtil.setSize(activity.getResources(),imgUser2 , R.drawable.player_head);
		SizeUtil.setSize(activity.getResources(),imgUser3 , R.drawable.player_head);
		SizeUtil.setSize(activity.getResources(),imgUser4 , R.drawable.player_head);
		
		TextView txtuser1 = (TextView) convertView.findViewById(R.id.txtuser1);
		TextView txtuser2 = (TextView) convertView.findViewById(R.id.txtuser2);
		TextView txtuser3 = (TextView) convertView.findViewById(R.id.txtuser3);
		TextView txtuser4 = (TextView) convertView.findViewById(R.id.txtuser4);
		
		View.OnClickListener onClickUser = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getTag()==null)return;
				int id = Integer.valueOf(v.getTag().toString());
				Intent intent = new Intent(activity,PlayerInfoActivity.class);
				intent.putExtra("id", id);
				activity.startActivity(intent);
			}
		};

		
		imgUser1.setOnClickListener(onClickUser);
		imgUser2.setOnClickListener(onClickUser);
		imgUser3.setOnClickListener(onClickUser);
		imgUser4.setOnClickListener(onClickUser);
		
		if(users==null)return convertView;
		if(users.length==0)return convertView;
		if(users.length>=1)
		{
			ImageUtil.syncLoaderImage(JSONConfig._instance.sources + users[0].ico, imgUser1, 7);
			txtuser1.setText(users[0].life+"");
			imgUser1.setTag(users[0].id);
			if(users.length>=2)
			{
				ImageUtil.syncLoaderImage(JSONConfig._instance.sources + users[1].ico, imgUser2, 7);
				txtuser2.setText(users[1].life+"");
				imgUser2.setTag(users[1].id);
				if(users.length>=3)
				{
					ImageUtil.syncLoaderImage(JSONConfig._instance.sources + users[2].ico, imgUser3, 7);
					txtuser3.setText(users[2].life+"");
					imgUser3.setTag(users[2].id);
					if(users.length>=4)
					{
						ImageUtil.syncLoaderImage(JSONConfig._instance.sources + users[3].ico, imgUser4, 7);
						txtuser4.setText(users[3].life+"");
						imgUser4.setTag(users[3].id);
					}
				}
			}
		}
		
		return convertView;
	}
}
