package com.belvitro.assistant.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvitro.assistant.model.HeatMapInfo;
import com.belvitro.assistant.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 热图瀑布流：图片按宽高比排进最短的一列，点一张打开热图详情
 */
public class WaterFallScrollView extends ScrollView {

	private static final int COLUMN_COUNT = 2;

	private final List<HeatMapInfo> heatMapList = new ArrayList<HeatMapInfo>();
	private final LinearLayout[] columns = new LinearLayout[COLUMN_COUNT];
	private final int[] columnHeights = new int[COLUMN_COUNT];
	private int page;// 已排进列中的图片数

	public WaterFallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < COLUMN_COUNT; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(row);
	}

	/** 加入还没有的热图 */
	public void addHeatMapList(List<HeatMapInfo> list) {
		for (HeatMapInfo info : list) {
			if (!heatMapList.contains(info)) {
				heatMapList.add(info);
			}
		}
	}

	public void cleanHeatMapList() {
		heatMapList.clear();
	}

	/** 0 时清空各列，从头排 */
	public void setPage(int page) {
		this.page = page;
		if (page == 0) {
			for (int i = 0; i < COLUMN_COUNT; i++) {
				columns[i].removeAllViews();
				columnHeights[i] = 0;
			}
		}
	}

	/** 把还没排的图片排进列中 */
	public void loadMoreImages() {
		int width = getResources().getDisplayMetrics().widthPixels / COLUMN_COUNT;
		for (; page < heatMapList.size(); page++) {
			final HeatMapInfo info = heatMapList.get(page);
			String[] size = info.getSize().split("\\D+");
			int height = width;
			if (size.length == 2 && Integer.parseInt(size[0]) > 0) {
				height = width * Integer.parseInt(size[1]) / Integer.parseInt(size[0]);
			}
			int column = 0;
			for (int i = 1; i < COLUMN_COUNT; i++) {
				if (columnHeights[i] < columnHeights[column]) {
					column = i;
				}
			}
			columnHeights[column] += height;

			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			columns[column].addView(image, new LinearLayout.LayoutParams(width, height));
			ImageUtil.syncLoaderImage(info.getImg(), image, 2);
			TextView title = new TextView(getContext());
			title.setText(info.getTitle());
			columns[column].addView(title);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent().setClassName(getContext(),
							"com.belvitro.assistant.activity.HeadMapSharedShowActivity");
					intent.putExtra("id", info.getId());
					intent.putExtra("userId", info.getUserId());
					getContext().startActivity(intent);
				}
			});
		}
	}
}
