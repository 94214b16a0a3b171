/*
 * Builds list-row views for posts and drafts and routes taps on them to detail or editing screens.
 * GetView and GetViewDraft each pick one of three row layouts by image count, fill in title, time
 * and comment text, and attach a click listener for navigation. GetView loads images by URL, while
 * GetViewDraft decodes local files. When bEditable is true, a leftward swipe places the lay_edit
 * layer past the row's right edge and starts a 10 ms Timer; the Timer thread posts message 1 to a
 * Handler, which slides the layer in on the thread that built the row and then cancels the Timer.
 * The listener and Handler share that Timer through an ItemPostTimer or DraftPostTimer holder.
 */
package com.belvitro.assistant.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.PostPostActivity;
import com.belvitro.assistant.activity.PostsDetailActivity;
import com.belvitro.assistant.activity.StrategyDetailActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.GoodPostsInfo;

import java.util.Timer;
import java.util.TimerTask;

public class PostListUtil {
	/**
	 * from selects the badge scheme (1, 2 or 3 in the switch below), hotisvisible controls the
	 * essence badge for type 1, and fromLargerCircle alone decides whether the circle name shows.
	 * info.circleName and info.title must be non-null, since their length() is read
	 * unconditionally.
	 */
	public static View GetView(final Activity activity,
			final GoodPostsInfo.DATA info,final boolean bEditable,boolean hotisvisible,final int from,boolean fromLargerCircle) {
		View convertView = null;
		
		
		// A null or empty img gives the text-only strategy_item_00. One or two images give
		// strategy_item_01, which shows only img[0]. Three or more give strategy_item_02, which
		// shows img[0..2] and ignores the rest. Every branch assigns convertView, so the lookups
		// below never run on null.
		if (info.img != null&&info.img.length != 0) {
		if (info.img.length == 1 ||info.img.length == 2) {
			convertView = View.inflate(activity, R.layout.strategy_item_01,
					null);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.app_icon);
			SizeUtil.setSize(activity.getResources(), img, R.drawable.strategy_img);
			// Each URL is JSONConfig's sources prefix followed by the stored path, so img entries
			// are expected to be relative to that prefix.
			ImageUtil.syncLoaderImage(JSONConfig._instance.sources
					+ info.img[0], img, 2);

		} else if (info.img.length >= 3) {
			convertView = View.inflate(activity, R.layout.strategy_item_02,
					null);
			ImageView img1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			ImageView img2 = (ImageView) convertView
					.findViewById(R.id.imageView2);
			ImageView img3 = (ImageView) convertView
					.findViewById(R.id.imageView3);
			SizeUtil.setSize(activity.getResources(), img1, R.drawable.strategy_img);
			ImageUtil.syncLoaderImage(JSONConfig._instance.sources
					+ info.img[0], img1, 2);
			SizeUtil.setSize(activity.getResources(), img2, R.drawable.strategy_img);
			ImageUtil.syncLoaderImage(JSONConfig._instance.sources
					+ info.img[1], img2, 2);
			SizeUtil.setSize(activity.getResources(), img3, R.drawable.strategy_img);
			ImageUtil.syncLoaderImage(JSONConfig._instance.sources
					+ info.img[2], img3, 2);

		}
		}else{
			convertView = View.inflate(activity, R.layout.strategy_item_00,
					null);
		}
		
		final TextView tvCircle = (TextView) convertView // 标签
				.findViewById(R.id.circlename);
		
		final ImageView imageView = (ImageView) convertView //攻略标签
				.findViewById(R.id.img_free);
		SizeUtil.setSize(activity.getResources(), imageView,R.drawable.strategy_evaluate);
		
		final RelativeLayout layitem = (RelativeLayout) convertView.findViewById(R.id.lay_item);
		
		
		// From 1 maps type 1–4 to the strategy category icons. From 2 shows the essence badge for
		// type 1 (only if hotisvisible) and the top badge for type 2, and hides the badge for 0
		// and 3. From 3 reuses the from-1 scheme for forType 2 and the from-2 scheme for forType
		// 3. Any other from, or any other forType under from 3, leaves img_free as the layout
		// inflated it.
		switch (from) {
		case 1:
			switch (info.type) {
			case 1:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.strategy_evaluate);
				break;
			case 2:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.strategy_strategy);
				break;
			case 3:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.strategy_news);
				break;
			case 4:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.strategy_titbits);
				break;
			default:
				tvCircle.setVisibility(View.INVISIBLE);
				break;
			}
			break;

		case 2:
			switch (info.type) {
			case 0:
				imageView.setVisibility(View.INVISIBLE);
				break;
			case 1:
				
				imageView.setImageResource(R.drawable.tab_essence);
				if (hotisvisible) {
					imageView.setVisibility(View.VISIBLE);
				}else{
					imageView.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.tab_top);
				break;
			case 3:
				imageView.setVisibility(View.INVISIBLE);
				break;
			default:
				if (fromLargerCircle) {
					tvCircle.setVisibility(View.VISIBLE);
				}else{
					tvCircle.setVisibility(View.INVISIBLE);
				}
				break;
			}
			break;
		case 3:
		      switch (info.forType) {
		      case 2:
		       switch (info.type) {
		       case 1:
		        imageView.setVisibility(View.VISIBLE);
		        imageView.setImageResource(R.drawable.strategy_evaluate);
		        break;
		       case 2:
		        imageView.setVisibility(View.VISIBLE);
		        imageView.setImageResource(R.drawable.strategy_strategy);
		        break;
		       case 3:
		        imageView.setVisibility(View.VISIBLE);
		        imageView.setImageResource(R.drawable.strategy_news);
		        break;
		       case 4:
		        imageView.setVisibility(View.VISIBLE);
		        imageView.setImageResource(R.drawable.strategy_titbits);
		        break;
		       default:
		        if (fromLargerCircle) {
		         tvCircle.setVisibility(View.VISIBLE);
		        }else{
		         tvCircle.setVisibility(View.INVISIBLE);
		        }
		        break;
		       }
		       break;
		      
		      case 3:
		       switch (info.type) {
		       case 0:
		        imageView.setVisibility(View.INVISIBLE);
		        break;
		       case 1:
		        
		        imageView.setImageResource(R.drawable.tab_essence);
		        if (hotisvisible) {
		         imageView.setVisibility(View.VISIBLE);
		        }else{
		         imageView.setVisibility(View.INVISIBLE);
		        }
		        break;
		       case 2:
		        imageView.setVisibility(View.VISIBLE);
		        imageView.setImageResource(R.drawable.tab_top);
		        break;
		       case 3:
		        imageView.setVisibility(View.INVISIBLE);
		        break;
		       default:
		        if (fromLargerCircle) {
		         tvCircle.setVisibility(View.VISIBLE);
		        }else{
		         tvCircle.setVisibility(View.INVISIBLE);
		        }
		        break;
		       }
		       break;
		      default:
		       break;
		      }
		      break;
		}
		
		// Circle names over 6 characters are cut to 6 plus "...": an 8-character "ABCDEFGH" shows
		// "ABCDEF...", while a 6-character name shows whole.
		if(info.circleName.length()>6){
			tvCircle.setText(info.circleName.substring(0, 6)+"...");
		}else{
		tvCircle.setText(info.circleName); //圈子名称
		}
		
		// This runs after the switch, so whatever visibility the switch's default branches gave
		// tvCircle is always replaced by this fromLargerCircle test.
		if (fromLargerCircle) {
			tvCircle.setVisibility(View.VISIBLE);
		}else{
			tvCircle.setVisibility(View.INVISIBLE);
		}

		// 攻略标题
		TextView txtappname = (TextView) convertView
				.findViewById(R.id.app_name);
		StringBuffer buffer = new StringBuffer();
		// Titles longer than 32 characters keep their first 33 and gain "...". A 40-character
		// title shows 33 characters plus "...", and a 33-character title shows in full followed by
		// "...". Titles of 32 or fewer are unchanged.
		if (info.title.length()>32) {
		    buffer.append(info.title.substring(0, 33)).append("...");
			txtappname.setText(buffer + "");
		}else{
		
		txtappname.setText(info.title + "");
		}

		// 时间
		TextView txtdowncount = (TextView) convertView
				.findViewById(R.id.txt_time_strategy);
		txtdowncount.setText(TimeUtil.getTime(info.createTime) + "");
		
		// 评论数
		TextView txtContent = (TextView) convertView
				.findViewById(R.id.txt_commend);
		txtContent.setText(info.commentsCount + "评论");

		final RelativeLayout layedit = (RelativeLayout) convertView
				.findViewById(R.id.lay_edit);
		// The edit layer starts hidden and is shown only by the swipe in the touch listener below.
		// A tap on it hides it again, but its margins stay where the animation left them.
		layedit.setVisibility(View.INVISIBLE);
		layedit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				layedit.setVisibility(View.INVISIBLE);
			}
		});

		Button btnDel = (Button) convertView.findViewById(R.id.btn_del);
		SizeUtil.setSize(activity.getResources(), btnDel, R.drawable.mypost_del1);
		btnDel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Button btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
		SizeUtil.setSize(activity.getResources(), btnEdit, R.drawable.mypost_edit1);
		btnEdit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When from is 1 or forType is 1 or 2, this opens StrategyDetailActivity.
				// Otherwise it opens PostsDetailActivity, with type added, only if from is 2 or
				// forType is 3. Example: from 3 with forType 3 opens PostsDetail, from 3 with
				// forType 0 does nothing, and from 2 with forType 2 opens StrategyDetail.
				if (from != 1 && info.forType != 1 && info.forType != 2) {
					if (from == 2 || info.forType == 3) {
						Intent intent = new Intent(activity,PostsDetailActivity.class);
						intent.putExtra("id", info.id);
						intent.putExtra("title", info.title);
						intent.putExtra("circleid", info.circleId);
						intent.putExtra("circle", info.circleName);
						intent.putExtra("html", info.html);
						intent.putExtra("type", info.type);
						activity.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(activity,
							StrategyDetailActivity.class);
					intent.putExtra("id", info.id);
					intent.putExtra("title", info.title);
					intent.putExtra("circleid", info.circleId);
					intent.putExtra("circle", info.circleName);
					intent.putExtra("html", info.html);
					activity.startActivity(intent);
				}
			}
		});

		// A holder is needed because the anonymous listener must reassign the Timer, and captured
		// locals cannot be reassigned from inside anonymous classes.
		final ItemPostTimer ptimer = new ItemPostTimer();
		// 定时回调中逐步左移编辑层，直到完全滑出
		final android.os.Handler handler = new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message 1 moves the layer 20 px left (leftMargin −20, rightMargin +20),
				// clamping both at 0, and cancels the Timer once leftMargin reaches 0. Example:
				// starting at leftMargin 720 and rightMargin −720 takes 36 ticks; starting at 710,
				// the last tick clamps 10 to 0.
				switch (msg.what) {
				case 1:
					RelativeLayout.LayoutParams paraedit = (RelativeLayout.LayoutParams) layedit
							.getLayoutParams();
					paraedit.leftMargin -= 20;
					paraedit.rightMargin += 20;
					if (paraedit.leftMargin < 0) {
						paraedit.leftMargin = 0;
					}
					if (paraedit.rightMargin > 0) {
						paraedit.rightMargin = 0;
					}
					if (paraedit.leftMargin == 0) {
						try {
							// Messages already queued when the Timer stops still arrive; with
							// leftMargin clamped at 0 they just reapply 0 and call cancel again,
							// which Timer allows.
							ptimer.timer.cancel();
						} catch (Exception e) {
						}
					}
					// Reassigning the params requests a new layout; changing the margins alone
					// would not move the layer on screen.
					layedit.setLayoutParams(paraedit);
				}
			}
		};

		convertView.setOnTouchListener(new View.OnTouchListener() {
			float x = 0;
			float y = 0;
			boolean bTesting = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Non-editable rows return false for every event, leaving all touch handling to
				// the view itself.
				if (!bEditable)
					return false;
				// Returning false on ACTION_DOWN lets the view's own touch handling continue, so
				// ordinary taps still reach the click listener. bTesting lets each gesture trigger
				// the swipe at most once.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getRawX();
					y = event.getRawY();
					bTesting = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float x1 = event.getRawX();
					float y1 = event.getRawY();
					int dx = SizeUtil.dip2px(activity, 20);
					int dy = SizeUtil.dip2px(activity, 10);

					// The swipe triggers once the finger is more than 20 dp left of the down point
					// (x − x1 > dx); rightward or shorter moves fall through and return false.
					if (bTesting && x - x1 > dx) {
						RelativeLayout.LayoutParams paraedit = (RelativeLayout.LayoutParams) layedit
								.getLayoutParams();
						// Start the layer just past the row's right edge (leftMargin = row right,
						// rightMargin = −row width) so the Handler can slide it in from there.
						paraedit.leftMargin = layitem.getRight();
						paraedit.rightMargin = -layitem.getWidth();
						layedit.setLayoutParams(paraedit);
						layedit.setVisibility(View.VISIBLE);

						// Stop any Timer left by an earlier swipe before replacing it; on the
						// first swipe timer is still null, and the catch swallows the resulting
						// exception.
						try {
							ptimer.timer.cancel();
						} catch (Exception ex) {
						}

						try {
							// The Timer fires with no delay and then every 10 ms. TimerTask runs
							// on the Timer's own thread, so it only posts message 1 and leaves
							// view changes to the Handler.
							ptimer.timer = new Timer();
							ptimer.timer.schedule(new TimerTask() {
								@Override
								public void run() {
									handler.obtainMessage(1).sendToTarget();
								}
							}, 0, 10);
						} catch (Exception ex) {
						}

						bTesting = false;
						return true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// While the edit layer is visible, consuming ACTION_UP keeps the view's own
					// handling from turning this lift into a click that would open a detail
					// screen.
					if (layedit.getVisibility() == View.VISIBLE) {
						// 编辑层可见时拦截抬起事件
						return true;
					}
				}

				return false;
			}
		});

		return convertView;
	}

	/**
	 * Applies the same routing and extras as the row click in GetView; the two must be changed
	 * together to stay consistent.
	 */
	public static void OnItemClick(Activity activity, int from,GoodPostsInfo.DATA info) {
		if (from != 1 && info.forType != 1 && info.forType != 2) {
			if (from == 2 || info.forType == 3) {
				Intent intent = new Intent(activity, PostsDetailActivity.class);
				intent.putExtra("id", info.id);
				intent.putExtra("title", info.title);
				intent.putExtra("circleid", info.circleId);
				intent.putExtra("circle", info.circleName);
				intent.putExtra("html", info.html);
				intent.putExtra("type", info.type);
				activity.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(activity, StrategyDetailActivity.class);
			intent.putExtra("id", info.id);
			intent.putExtra("title", info.title);
			intent.putExtra("circleid", info.circleId);
			intent.putExtra("circle", info.circleName);
			intent.putExtra("html", info.html);
			activity.startActivity(intent);
		}
	}

	/**
	 * Builds a row for a locally stored draft. It hides the circle name, badge, comment count and
	 * edit button, and a tap reopens the draft in PostPostActivity. Swipe-to-reveal works as in
	 * GetView but uses its own DraftPostTimer.
	 */
	public static View GetViewDraft(final Activity activity,
			final GoodPostsInfo.DATA info,final boolean bEditable) {

		View convertView = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inSampleSize 4 decodes at a quarter of the width and height (1/16 of the pixels), so a
		// 4000×3000 photo decodes to 1000×750.
		opt.inSampleSize = 4;
		if (info.img != null&&info.img.length != 0) {
			if (info.img.length == 1 ||info.img.length == 2) {
				convertView = View.inflate(activity, R.layout.strategy_item_01,
						null);
				ImageView img = (ImageView) convertView
						.findViewById(R.id.app_icon);
				// If a path cannot be decoded, decodeFile returns null and the ImageView gets no
				// bitmap.
				img.setImageBitmap(BitmapFactory.decodeFile(info.img[0], opt));
				SizeUtil.setSize(activity.getResources(), img, R.drawable.strategy_img);
			} else if (info.img.length >= 3) {
				convertView = View.inflate(activity, R.layout.strategy_item_02,
						null);
				ImageView img1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				ImageView img2 = (ImageView) convertView
						.findViewById(R.id.imageView2);
				ImageView img3 = (ImageView) convertView
						.findViewById(R.id.imageView3);
				img1.setImageBitmap(BitmapFactory
						.decodeFile(info.img[0], opt));
				SizeUtil.setSize(activity.getResources(), img1, R.drawable.strategy_img);
				img2.setImageBitmap(BitmapFactory
						.decodeFile(info.img[1], opt));
				SizeUtil.setSize(activity.getResources(), img2, R.drawable.strategy_img);
				img3.setImageBitmap(BitmapFactory
						.decodeFile(info.img[2], opt));
				SizeUtil.setSize(activity.getResources(), img3, R.drawable.strategy_img);
			}
		}else{
			convertView = View.inflate(activity, R.layout.strategy_item_00,
					null);
		}
		
		final TextView tvCircle = (TextView) convertView // 圈子
				.findViewById(R.id.circlename);
		tvCircle.setVisibility(View.INVISIBLE);
		
		final ImageView imageView = (ImageView) convertView //攻略标签
				.findViewById(R.id.img_free);
		// GONE rather than INVISIBLE, so the badge also takes no space in the row.
		imageView.setVisibility(View.GONE);

		// 攻略标题
		TextView txtappname = (TextView) convertView
				.findViewById(R.id.app_name);
		StringBuffer buffer = new StringBuffer();
		if (info.title.length()>32) {
		    buffer.append(info.title.substring(0, 33)).append("...");
			txtappname.setText(buffer + "");
		}else{
		
		txtappname.setText(info.title + "");
		}

		// 时间
		TextView txtdowncount = (TextView) convertView
				.findViewById(R.id.txt_time_strategy);
		// Drafts use TimeUtil.getALLTime, where GetView uses getTime.
		txtdowncount.setText(TimeUtil.getALLTime(info.createTime) + "");

		// 评论数
		TextView txtContent = (TextView) convertView
				.findViewById(R.id.txt_commend);
		txtContent.setText(info.commentsCount + "评论");
		txtContent.setVisibility(View.INVISIBLE);
		
		final RelativeLayout layedit = (RelativeLayout) convertView
				.findViewById(R.id.lay_edit);
		layedit.setVisibility(View.INVISIBLE);
		layedit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				layedit.setVisibility(View.INVISIBLE);
			}
		});

		Button btnDel = (Button) convertView.findViewById(R.id.btn_del);
		SizeUtil.setSize(activity.getResources(), btnDel, R.drawable.mypost_del1);
		btnDel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Button btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
		SizeUtil.setSize(activity.getResources(), btnEdit, R.drawable.mypost_edit1);
		final RelativeLayout layitem = (RelativeLayout) convertView
				.findViewById(R.id.lay_item);
		
		
		btnEdit.setVisibility(View.GONE);
		btnEdit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PostPostActivity.class);
			intent.putExtra("id", info.id);
			intent.putExtra("title", info.title);
			intent.putExtra("circleid", info.circleId);
			intent.putExtra("circle", info.circleName);
			intent.putExtra("content", info.content);
			intent.putExtra("fromDraft", true);
			intent.putExtra("imgs", info.img);
			intent.putExtra("realcontent",info.html);
			intent.putExtra("imgstr",info.imgs);
			activity.startActivity(intent);
			}
		});

		// Opens PostPostActivity in draft mode (fromDraft true), passing the local image paths as
		// "imgs", info.imgs as "imgstr" and html as "realcontent".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PostPostActivity.class);
				intent.putExtra("id", info.id);
				intent.putExtra("title", info.title);
				intent.putExtra("circleid", info.circleId);
				intent.putExtra("circle", info.circleName);
				intent.putExtra("content", info.content);
				intent.putExtra("fromDraft", true);
				intent.putExtra("imgs", info.img);
				intent.putExtra("realcontent", info.html);
				intent.putExtra("imgstr",info.imgs);
				activity.startActivity(intent);
			}
		});

		final DraftPostTimer ptimer = new DraftPostTimer();
		// 定时回调中逐步左移编辑层，直到完全滑出
		final android.os.Handler handler = new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					RelativeLayout.LayoutParams paraedit = (RelativeLayout.LayoutParams) layedit
							.getLayoutParams();
					// Same slide-in step as GetView's Handler: 20 px per message, both margins
					// clamped at 0, and the Timer cancelled once leftMargin hits 0.
					paraedit.leftMargin -= 20;
					paraedit.rightMargin += 20;
					if (paraedit.leftMargin < 0) {
						paraedit.leftMargin = 0;
					}
					if (paraedit.rightMargin > 0) {
						paraedit.rightMargin = 0;
					}
					if (paraedit.leftMargin == 0) {
						try {
							ptimer.timer.cancel();
						} catch (Exception e) {
						}
					}
					layedit.setLayoutParams(paraedit);
				}
			}
		};

		convertView.setOnTouchListener(new View.OnTouchListener() {
			float x = 0;
			float y = 0;
			boolean bTesting = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!bEditable)
					return false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getRawX();
					y = event.getRawY();
					bTesting = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float x1 = event.getRawX();
					float y1 = event.getRawY();
					int dx = SizeUtil.dip2px(activity, 20);
					int dy = SizeUtil.dip2px(activity, 10);

					// Same 20 dp leftward threshold and single trigger per gesture as in GetView.
					if (bTesting && x - x1 > dx) {
						RelativeLayout.LayoutParams paraedit = (RelativeLayout.LayoutParams) layedit
								.getLayoutParams();
						paraedit.leftMargin = layitem.getRight();
						paraedit.rightMargin = -layitem.getWidth();
						layedit.setLayoutParams(paraedit);
						layedit.setVisibility(View.VISIBLE);

						try {
							ptimer.timer.cancel();
						} catch (Exception ex) {
						}

						try {
							ptimer.timer = new Timer();
							ptimer.timer.schedule(new TimerTask() {
								@Override
								public void run() {
									handler.obtainMessage(1).sendToTarget();
								}
							}, 0, 10);
						} catch (Exception ex) {
						}

						bTesting = false;
						return true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Consuming the lift while the layer shows stops the row click from reopening
					// the draft editor.
					if (layedit.getVisibility() == View.VISIBLE) {
						// 编辑层可见时拦截抬起事件
						return true;
					}
				}
				
				return false;
			}
		});

		return convertView;
	}

}
