/*
 * Lists forum posts in a one-column grid and opens a post detail screen when a row is tapped. The
 * row layout is chosen by how many images a post has. Image URLs are built by putting
 * JSONConfig._instance.sources in front of each stored path. AppendData copies each post from a
 * PostsInfo into goodPostInfos and asks the adapter to redraw. It uses the grid field, so it must
 * run after onCreateView has built the grid; otherwise the exception is printed and only the list
 * is changed.
 */
package com.belvitro.assistant.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.PostsDetailActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.GoodPostsInfo;
import com.belvitro.assistant.model.PostsInfo;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.util.TimeUtil;
import com.belvitro.assistant.view.NoScrollGridView;

import java.util.ArrayList;

@SuppressLint("NewApi") 
public class BbsAppListFragment extends Fragment{
	/**
	 * Null until onCreateView runs; AppendData reaches the adapter through it.
	 */
	NoScrollGridView view;
	/**
	 * Public and read directly by the adapter, so any outside change needs notifyDataSetChanged
	 * before it shows.
	 */
	public ArrayList<GoodPostsInfo.DATA> goodPostInfos = new ArrayList<GoodPostsInfo.DATA>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = new NoScrollGridView(getActivity());
		
		view.setNumColumns(1);
		
		// WRAP_CONTENT height lets the grid grow to fit all its rows.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    
		view.setAdapter(new BaseAdapter(){

			@Override
			public int getCount() {
				return goodPostInfos.size();
			}

			@Override
			public Object getItem(int position) {
				return goodPostInfos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				try {
					GoodPostsInfo.DATA info = goodPostInfos.get(position);
					// Three layouts, chosen by image count: none uses strategy_item_00 with no
					// picture; one or two use strategy_item_01 with only img[0]; three or more use
					// strategy_item_02 with img[0] to img[2]. For example, a post with 5 images
					// shows its first three.
					if (info.img==null||info.img.length==0){
						// A fresh view is inflated on every call, so the recycled convertView
						// passed in is never reused.
						convertView = View.inflate(getActivity(), R.layout.strategy_item_00, null);						
					}
					else if (info.img.length==1||info.img.length==2){
						convertView = View.inflate(getActivity(), R.layout.strategy_item_01, null);
						
						final ImageView img = (ImageView) convertView.findViewById(R.id.app_icon);
						SizeUtil.setSize(getResources(), img, R.drawable.strategy_img);
						ImageUtil.syncLoaderImage(JSONConfig._instance.sources+info.img[0], img, 2);
					}
					else if (info.img.length>=3){
						convertView = View.inflate(getActivity(), R.layout.strategy_item_02, null);						
						ImageView img1 =(ImageView) convertView.findViewById(R.id.imageView1);
						ImageView img2 =(ImageView) convertView.findViewById(R.id.imageView2);
						ImageView img3 =(ImageView) convertView.findViewById(R.id.imageView3);
						SizeUtil.setSize(getResources(), img1, R.drawable.strategy_img);
						ImageUtil.syncLoaderImage(JSONConfig._instance.sources+info.img[0], img1, 2);
						SizeUtil.setSize(getResources(), img2, R.drawable.strategy_img);
						ImageUtil.syncLoaderImage(JSONConfig._instance.sources+info.img[1], img2, 2);
						SizeUtil.setSize(getResources(), img3, R.drawable.strategy_img);
						ImageUtil.syncLoaderImage(JSONConfig._instance.sources+info.img[2], img3, 2);
						
					}
					
					
					
					// This runs after every branch, so each of the three layouts must contain the
					// img_free, app_name, txt_time_strategy and txt_commend ids, or the lookup
					// fails and the row comes back null.
					ImageView img =(ImageView) convertView.findViewById(R.id.img_free);
					img.setVisibility(View.INVISIBLE);
				
					
					TextView txtappname = (TextView) convertView.findViewById(R.id.app_name);
					// The empty-string prefix turns a null title into the text "null" instead of
					// throwing.
					txtappname.setText(""+info.title);
					
					TextView txtdowncount = (TextView) convertView.findViewById(R.id.txt_time_strategy);
					txtdowncount.setText(""+(TimeUtil.getTime(info.createTime)));
					
					TextView txtContent = (TextView) convertView.findViewById(R.id.txt_commend);
					// Shows the comment count followed by the Chinese word for comments.
					txtContent.setText(info.commentsCount+"评论");
					
					
					convertView.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// The post is read again at tap time by its position, so the tap acts
							// on whatever is stored at that index then.
							GoodPostsInfo.DATA data = goodPostInfos.get(position);
							Intent intent = new Intent(getActivity(), PostsDetailActivity.class);
							
							intent.putExtra("id", data.id);
							intent.putExtra("title", data.title);
							intent.putExtra("circleid", data.circleId);
							intent.putExtra("circle", data.circleName);
							intent.putExtra("html", data.html);
							startActivity(intent);
						}});
					
					return convertView;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only reached when an exception was caught above.
				return null;
			}});
		return view;
	}
	
	
	
	/**
	 * Converts each entry of temp.data.posts into a GoodPostsInfo.DATA and appends it, keeping the
	 * server's order. A null temp, data or posts array throws before anything is added.
	 */
	public void AppendData(PostsInfo temp)
	{
		try{
			for (int i=0;i<temp.data.posts.length;i++)
				{
					GoodPostsInfo.DATA data = new GoodPostsInfo.DATA();
					data.circleId = temp.data.posts[i].circleId;
					data.circleName = temp.data.posts[i].circleName;
					data.commentsCount = temp.data.posts[i].commentsCount;
					data.content = temp.data.posts[i].content;
					data.createTime = temp.data.posts[i].createTime;
					data.html = temp.data.posts[i].html;
					data.id = temp.data.posts[i].id;
					data.img = temp.data.posts[i].img;
					data.title = temp.data.posts[i].title;
					data.type = temp.data.posts[i].type;
					// The list only grows here; nothing clears it, so calling again adds more rows
					// after the existing ones.
					goodPostInfos.add(data);
				}
			
			((BaseAdapter)(view.getAdapter())).notifyDataSetChanged();
			
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
