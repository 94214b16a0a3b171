/*
 * Builds a grid of the device's images in which several can be picked. onCreate reads each image's
 * id and path from MediaStore into items, newest first, and the adapter draws each item's
 * thumbnail and check box from that list. A tap flips the item's isSelected flag and redraws the
 * grid. The done button collects the paths of the flagged items in grid order and returns them.
 */
package com.belvitro.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.util.ImageManager2;

import java.util.ArrayList;

/**
 * 相册选图：列出设备上的图片（MediaStore），可多选；完成时返回RESULT_OK，"list"为所选图片路径的ArrayList&lt;String&gt;
 */
public class AlbumSelectActivity extends Activity {
	/**
	 * One entry per image row. Its isSelected flag is the only record of the choice, and both the
	 * adapter and the done button read it.
	 */
	private final ArrayList<ImageItem> items = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_select);
		// The columns are read by index below, so 0 is _ID and 1 is DATA, in the order this
		// projection lists them.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves items empty, so the grid shows nothing and done returns an empty
		// list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				items.add(item);
			}
			cursor.close();
		}
		final BaseAdapter adapter = new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(AlbumSelectActivity.this, R.layout.album_select_item, null);
				}
				// Recycled cells still carry the previous image's check state, so the check box is
				// set from the item on every call.
				ImageItem item = items.get(position);
				ImageManager2.from(AlbumSelectActivity.this).displayImage((ImageView) convertView.findViewById(R.id.img_img),
						item.imagePath, R.drawable.camera_default, 100, 100);
				((CheckBox) convertView.findViewById(R.id.chk_select)).setChecked(item.isSelected);
				return convertView;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public int getCount() {
				return items.size();
			}
		};
		GridView grid = (GridView) findViewById(R.id.grd_album);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tap changes only the model; notifying the adapter is what redraws the check
				// box.
				items.get(position).isSelected = !items.get(position).isSelected;
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				for (ImageItem item : items) {
					if (item.isSelected) {
						list.add(item.imagePath);
					}
				}
				// RESULT_OK is set even when nothing was picked, in which case "list" is empty.
				setResult(RESULT_OK, new Intent().putExtra("list", list));
				finish();
			}
		});
	}
}
