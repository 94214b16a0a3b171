/*
 * A download button for one app that shows its state and acts on it. UpdateDownBtn reloads the
 * AppDetail from the database and sets the label, the skin bitmaps, the maximum and the progress.
 * The receiver calls it for each update broadcast that matches the app's id. A click also reloads
 * the state and maps it to a DownloadManager action: download, pause or install, with nothing done
 * while waiting. SetAppDetail only stores the app, so nothing changes on screen until
 * UpdateDownBtn is called or a broadcast arrives.
 */
package com.belvitro.assistant.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitro.assistant.R;
import com.belvitro.assistant.download.network.DownloadManager;
import com.belvitro.assistant.download.sqllite.DownloadService.APPSTATE;
import com.belvitro.assistant.model.AppDetail;

public class ProgressBtn extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Its maximum is the package size and its progress is the downloaded bytes, both cast to int.
	 */
	SkinProgressbar progress;
	TextView txtDownload;
	public AppDetail appDetail;
	private DetailBroadcastReceiver receiver;

	public void SetAppDetail(AppDetail app) {
		appDetail = app;
	}

	void RegisterReceiver(final Context context) {
		try {
			receiver = new DetailBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter("com.xmty.downloadapp.update");
			context.registerReceiver(receiver, intentFilter);
		} catch (Exception ex) {
		}
	}

	/**
	 * Any failure is swallowed, so onAttachedToWindow can unregister before registering whether or
	 * not a receiver is currently registered.
	 */
	void UnregisterReceiver(final Context context) {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception ex) {

		}
	}

	public ProgressBtn(Context context) {
		this(context, null);
	}

	/**
	 * The receiver is registered here, unregistered on detach and registered again on attach.
	 */
	public ProgressBtn(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor nothing is inflated and progress stays null, which is what the null
		// check in onAttachedToWindow guards.
		if (isInEditMode())
			return;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.progressbtn, this, true);

		progress = (SkinProgressbar) findViewById(R.id.bt_download_app1);
		txtDownload = (TextView) findViewById(R.id.txtdownload);
		txtDownload.setText("下载");
		
		progress.SetBmp(this.getResources(), R.drawable.downbtn_normal,
				R.drawable.downbtn_normal);

		RegisterReceiver(context);

		this.setOnClickListener(this);

		// appDetail is always null at this point, so this call does nothing.
		UpdateDownBtn();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getChildCount() == 0 && progress != null) { // the children that the last detach removed
			addView(progress);
			addView(txtDownload);
		}
		UnregisterReceiver(getContext()); // the constructor's, if it still listens
		RegisterReceiver(getContext());
	}

	@Override
	protected void onDetachedFromWindow() {
		if (!isInEditMode()) {
			// Children are removed on detach and added again on the next attach.
			removeAllViews();
			UnregisterReceiver(getContext());
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Does nothing until SetAppDetail has supplied an app.
	 */
	public void UpdateDownBtn() {
		if (appDetail != null) {
			UpdateDownBtn(appDetail, progress, txtDownload);
		}
	}

	void UpdateDownBtn(AppDetail appDetail,
			SkinProgressbar downloadButton,
			TextView txtDownload) {
		appDetail.LoadDownloadInfoFromDB();
		if (appDetail.GetAppState() == APPSTATE.AS_NORMAL.ordinal()) {
			txtDownload.setText("下载");
			downloadButton.SetBmp(this.getResources(),
					R.drawable.downbtn_normal,
					R.drawable.downbtn_normal);
		} else if (appDetail.GetAppState() == APPSTATE.AS_WAITING.ordinal()) {
			// Only the label changes, and the bitmaps stay as set for the previous state.
			txtDownload.setText("等待下载");
		} else if (appDetail.GetAppState() == APPSTATE.AS_DOWNLOADING.ordinal()) {
			txtDownload.setText("下载中");
			downloadButton.SetBmp(this.getResources(),
					R.drawable.downbtn_bg,
					R.drawable.downbtn_down);
		} else if (appDetail.GetAppState() == APPSTATE.AS_DOWNLOADED.ordinal()) {
			txtDownload.setText("安装");
			downloadButton.SetBmp(this.getResources(),
					R.drawable.downbtn_open,
					R.drawable.downbtn_open);
		} else if (appDetail.GetAppState() == APPSTATE.AS_PAUSE.ordinal()) {
			txtDownload.setText("暂停");
			downloadButton.SetBmp(this.getResources(),
					R.drawable.downbtn_bg,
					R.drawable.downbtn_down);
		} else if (appDetail.GetAppState() == APPSTATE.AS_INSTALL.ordinal()) {
			txtDownload.setText("安装");
			downloadButton.SetBmp(this.getResources(),
					R.drawable.downbtn_open,
					R.drawable.downbtn_open);
		}

		// The maximum is only reset when it differs.
		if (downloadButton.getMax() != appDetail.getPacketSize())
			downloadButton.setMax((int) appDetail.getPacketSize());

		// The bar is redrawn only when the downloaded count has changed.
		if (downloadButton.getProgress() != appDetail.getDownSize()) {
			downloadButton.setProgress((int) appDetail.getDownSize());
			downloadButton.invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void onClick(View v) {
		// Without an app, a click only shows a failure toast.
		if (appDetail == null) {
			Toast.makeText(getContext(), "下载失败", Toast.LENGTH_LONG).show();
		} else {
			// The state is reloaded before choosing an action, so the click follows the stored
			// state, not the one last drawn.
			appDetail.LoadDownloadInfoFromDB();
			if (appDetail.GetAppState() == APPSTATE.AS_NORMAL.ordinal()) {
				DownloadManager._instance.DownloadApp(appDetail);
			} else if (appDetail.GetAppState() == APPSTATE.AS_WAITING.ordinal()) {

			} else if (appDetail.GetAppState() == APPSTATE.AS_DOWNLOADING
					.ordinal()) {
				DownloadManager._instance.Pause(appDetail.getId());
			} else if (appDetail.GetAppState() == APPSTATE.AS_DOWNLOADED
					.ordinal()) {
				DownloadManager._instance.Install(appDetail.getId());
			} else if (appDetail.GetAppState() == APPSTATE.AS_PAUSE.ordinal()) {
				DownloadManager._instance.DownloadApp(appDetail);
			} else if (appDetail.GetAppState() == APPSTATE.AS_INSTALL.ordinal()) {
				DownloadManager._instance.Install(appDetail.getId());
			}
		}
	}

	private class DetailBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (appDetail != null) {
					// A broadcast without an id reads as 0.
					int id = intent.getIntExtra("id", 0);
					if (appDetail.getId() == id) {
						UpdateDownBtn(appDetail, progress,
								txtDownload);
					}
				}
			} catch (Exception ex) {
				// Errors are printed and the button keeps its last look.
				ex.printStackTrace();
			}
		}
	}

}
