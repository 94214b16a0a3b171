/*
 * A list row for one app's download, showing its icon, title, a progress bar, downloaded and total
 * megabytes, speed, and pause, continue or install buttons. Init has to be called once with the
 * AppDetail, since it inflates the layout and sets every field that UpdateButtonState and the
 * receiver read. The receiver, registered on each attach, reloads the app from the database when
 * an update broadcast carries its id, works out a speed from the bytes gained since the previous
 * broadcast, and refreshes the widgets. A left swipe slides a delete panel in, moved by a Timer
 * that posts messages to a Handler. When a broadcast finds the app back in the normal state, the
 * OnDelAppdetail callback, if set, receives its id.
 */
package com.belvitro.assistant.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.download.network.DownloadManager;
import com.belvitro.assistant.download.sqllite.DownloadService.APPSTATE;
import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.SizeUtil;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadListItem extends RelativeLayout {

	/**
	 * Progress bar whose maximum is the package size in bytes and whose value is the downloaded
	 * byte count.
	 */
	ScoreBar sb;
	Button btnPause;
	Button btnContinue;
	Button btnInstall;

	/**
	 * Held so that onDetachedFromWindow unregisters the same instance that the last attach
	 * registered.
	 */
	DownloadBroadcastReceiver receiver;
	AppDetail appdetail;

	TextView txtspeed;
	TextView txtprog;

	public DownloadListItem(Context context) {
		super(context);
	}

	public DownloadListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		try {
			// A new receiver is built on every attach, so each attach and detach pair registers
			// and then unregisters its own instance, and any failure is swallowed.
			receiver = new DownloadBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(
					"com.xmty.downloadapp.update");
			getContext().registerReceiver(receiver, intentFilter);
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// If the receiver was never registered, the exception from unregistering is caught and
			// ignored.
			getContext().unregisterReceiver(receiver);
		} catch (Exception ex) {

		}
	}

	@SuppressLint("HandlerLeak")
	public void Init(AppDetail app) {
		appdetail = app;

		Context context = getContext();
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.download_item, this, true);

		ImageView img = (ImageView) findViewById(R.id.app_icon);
		// The icon URL is the configured sources base followed by the app's icon path.
		ImageUtil.syncLoaderImage(JSONConfig._instance.sources + app.data.ico,
				img, 2);

		final TextView appname = (TextView) findViewById(R.id.app_name);
		appname.setText(app.data.title);

		sb = (ScoreBar) findViewById(R.id.pb_download);
		// The bar's height is taken from the middle background bitmap.
		SizeUtil.setHeight(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.downprog_bgm), sb);

		sb.SetShowText(false);
		sb.SetBmp(getResources(), R.drawable.downprog_frontl,
				R.drawable.downprog_frontm, R.drawable.downprog_frontr);
		sb.SetBmpBG(getResources(), R.drawable.downprog_bgl,
				R.drawable.downprog_bgm, R.drawable.downprog_bgr);
		sb.setMax(app.getPacketSize());
		sb.SetValue(app.getDownSize());

		txtprog = (TextView) findViewById(R.id.tv_progress);
		// Integer division truncates, so 5,767,168 of 20,971,520 bytes shows as "5M/20MB".
		txtprog.setText(String.format("%dM/%dMB", app.getDownSize() / 1024
				/ 1024, app.getPacketSize() / 1024 / 1024));

		txtspeed = (TextView) findViewById(R.id.tv_speed);
		txtspeed.setText(app.getSpeed());

		btnPause = (Button) findViewById(R.id.bt_pause);
		SizeUtil.setSize(getResources(), btnPause,
				R.drawable.download_pause1);
		btnContinue = (Button) findViewById(R.id.bt_continue);
		SizeUtil.setSize(
				getResources(),
				btnContinue,
				R.drawable.download_continue1);
		btnInstall = (Button) findViewById(R.id.bt_install);
		SizeUtil.setSize(getResources(), btnInstall,
				R.drawable.download_inst1);
		
		// 删除
		final RelativeLayout layedit = (RelativeLayout) findViewById(R.id.lay_edit);
		final LinearLayout layitem = (LinearLayout)findViewById(R.id.lay_content);
		// The delete panel starts hidden, and tapping it hides it again.
		layedit.setVisibility(View.INVISIBLE);
		layedit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				layedit.setVisibility(View.INVISIBLE);
			}
			
		});
		
		// A local holder, so that one final reference can be captured by both the handler and the
		// touch listener while the Timer inside it is replaced on each swipe.
		class PostTimer{
			public Timer timer  = null;
		}
		final PostTimer ptimer = new PostTimer();
		// Created on the thread that calls Init, so the timer thread only posts message 1 and the
		// margin changes run on this handler's thread. Each message moves the panel 20 px left.
		// Starting from leftMargin 480 and rightMargin -480, both reach 0 after 24 ticks of 10 ms,
		// and then the timer is cancelled.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
				{
					// 删除栏逐步滑入
					RelativeLayout.LayoutParams paraedit = (RelativeLayout.LayoutParams)layedit.getLayoutParams();
					paraedit.leftMargin -= 20;
					paraedit.rightMargin += 20;
					
					// Clamping stops the last step from overshooting when the distance is not a
					// multiple of 20.
					if(paraedit.leftMargin< 0){
						paraedit.leftMargin = 0;
					}
					if(paraedit.rightMargin > 0){
						paraedit.rightMargin = 0;
					}
					if(paraedit.leftMargin == 0){
						try{
							ptimer.timer.cancel();
						}catch(Exception ex){}
					}
					layedit.setLayoutParams(paraedit);
				}
					break;
				}
			}
		};
		
		// x keeps the raw X of the last press, and bTesting lets a gesture trigger the panel at
		// most once.
		this.setOnTouchListener(new View.OnTouchListener() {
			float x = 0;
			boolean bTesting = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bBaseEvent = false;
				// Returning true for the press is what makes the later MOVE and UP events of the
				// gesture reach this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getRawX();
					bTesting = true;
					bBaseEvent = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float x2 = event.getRawX();
					int dip = 20;
					// The finger has to move more than 20 dip to the left of the press point,
					// which is 40 px at density 2.
					if ((x -x2) > SizeUtil.dip2px(context, dip) && bTesting) {
						RelativeLayout.LayoutParams paraedit = (RelativeLayout.LayoutParams)layedit.getLayoutParams();
						// The panel is placed just past the right edge of the content, so the
						// animation slides it in from there.
						paraedit.leftMargin = layitem.getRight();
						paraedit.rightMargin = -layitem.getWidth();
						layedit.setLayoutParams(paraedit);
						layedit.setVisibility(View.VISIBLE);
						bBaseEvent = false;
						bTesting = false;
						
						// On the first swipe the timer is still null, so the exception here is
						// caught and ignored.
						try{
							ptimer.timer.cancel();
						}catch(Exception ex){}
						
						try{
							ptimer.timer = new Timer();
							// The task first runs with no delay and then repeats every 10 ms until
							// the handler cancels it.
							ptimer.timer.schedule(new TimerTask() {
								@Override
								public void run() {
									handler.obtainMessage(1).sendToTarget();
								}
							}, 0, 10);
						}
						catch(Exception ex){
							
						}
						
						return true;
					}
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					// While the panel is shown, the release is consumed, so the row's own click
					// handling does not run.
					if(layedit.getVisibility() == View.VISIBLE)
						return true;
				}
				// Apart from the swipe, only the press returns true.
				return bBaseEvent;
			}
		});

		// 删除
		Button btndel = (Button) findViewById(R.id.btndel);
		SizeUtil.setSize(getResources(), btndel,
				R.drawable.mypost_del1);
		btndel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager._instance.delApp(app.getId());
			}
		});

		// Sets the first button layout from the state that app has when Init is called.
		UpdateButtonState();

		btnPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the state from the database first, so the click acts on the current
				// state, and a waiting download is not paused.
				app.LoadDownloadInfoFromDB();
				if (app.GetAppState() != APPSTATE.AS_WAITING.ordinal())
					DownloadManager._instance.Pause(app.getId());
			}
		});

		btnContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager._instance.DownloadApp(app);
			}
		});

		btnInstall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadManager._instance.Install(app.getId());
			}
		});
	}

	/**
	 * For each listed state, exactly one of the three buttons is shown, and the speed appears only
	 * while waiting or downloading. Any other state, such as normal, leaves the buttons unchanged.
	 */
	private void UpdateButtonState() {
		if (appdetail.GetAppState() == APPSTATE.AS_PAUSE.ordinal()) {
			txtspeed.setText("");
			btnPause.setVisibility(View.GONE);
			btnContinue.setVisibility(View.VISIBLE);
			btnInstall.setVisibility(View.GONE);
		} else if (appdetail.GetAppState() == APPSTATE.AS_WAITING.ordinal()) {
			txtspeed.setText(appdetail.getSpeed());
			btnPause.setVisibility(View.VISIBLE);
			btnContinue.setVisibility(View.GONE);
			btnInstall.setVisibility(View.GONE);
		} else if (appdetail.GetAppState() == APPSTATE.AS_DOWNLOADING.ordinal()) {
			txtspeed.setText(appdetail.getSpeed());
			btnPause.setVisibility(View.VISIBLE);
			btnContinue.setVisibility(View.GONE);
			btnInstall.setVisibility(View.GONE);
		} else if (appdetail.GetAppState() == APPSTATE.AS_DOWNLOADED.ordinal()) {
			txtspeed.setText("");
			btnPause.setVisibility(View.GONE);
			btnContinue.setVisibility(View.GONE);
			btnInstall.setVisibility(View.VISIBLE);
		} else if (appdetail.GetAppState() == APPSTATE.AS_INSTALL.ordinal()) {
			txtspeed.setText("");
			btnPause.setVisibility(View.GONE);
			btnContinue.setVisibility(View.GONE);
			btnInstall.setVisibility(View.VISIBLE);
		}
	}

	private class DownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A broadcast without an id reads as 0.
				int id = intent.getIntExtra("id", 0);
				if (appdetail != null && appdetail.getId() == id) {
					long nDownSizeOld = appdetail.getDownSize();
					appdetail.LoadDownloadInfoFromDB();

					DecimalFormat df = new DecimalFormat("0.00");
					// The speed is the byte gain since the previous broadcast, in KB. For example,
					// going from 1,048,576 to 1,572,864 bytes gives 524,288 / 1024, shown as
					// "512.00kb/s".
					String speed = df.format((appdetail.getDownSize() - nDownSizeOld) / 1024.0)
							+ "kb/s";
					appdetail.setSpeed(speed);

					txtspeed.setText(speed + "");
					txtprog.setText(String.format("%dM/%dMB",
							appdetail.getDownSize() / 1024 / 1024,
							appdetail.getPacketSize() / 1024 / 1024));

					sb.setMax(appdetail.getPacketSize());
					sb.SetValue(appdetail.getDownSize());
					
					UpdateButtonState();
					// A return to the normal state is reported to the callback, if one is set.
					if(appdetail.GetAppState() == APPSTATE.AS_NORMAL.ordinal() && onDelAppdetail != null)
					{
						onDelAppdetail.OnDel(appdetail.getId());
					}
				}

			} catch (Exception ex) {
				// Errors are printed and not rethrown, so a failed refresh leaves the row as it
				// was.
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Public callback; when it is null, no deletion is reported.
	 */
	public OnDelAppdetail onDelAppdetail;
	public interface OnDelAppdetail{
		void OnDel(int id);
	}
}
