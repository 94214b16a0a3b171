/*
 * Backs a chat list view. Each row shows a message's avatar, time and text with expression images,
 * and is laid out on the right when the message id equals selfId and on the left otherwise. The
 * adapter keeps a reference to the caller's list and does not copy it. addMessage, addMessages,
 * clear and delItem all change that list and then call notifyDataSetChanged. When isPopup is set,
 * a long press on a message's text opens a popup offering delete, which removes the stored record
 * through ChatRecondService and then the list entry, or copy to the clipboard.
 */
package com.belvitro.assistant.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvitro.assistant.R;
import com.belvitro.assistant.download.sqllite.ChatRecondService;
import com.belvitro.assistant.model.MessageInfo;
import com.belvitro.assistant.util.ExpressionUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class SimpleChatAdapter   extends BaseAdapter {
		
		private Context context ;
		/**
		 * Defaults to an empty string so the equals call in setData works before setSelfId is
		 * called; until then, every row is laid out as another user's message.
		 */
		private String selfId = "" ;
		/**
		 * Holds only the most recently opened popup; the delete and copy handlers dismiss it and
		 * reset it to null.
		 */
		private PopupWindow pw;
		private LayoutInflater mInflater;
		private ArrayList<MessageInfo> msgs;
		/**
		 * False by default, so long presses do nothing until setIsPopup(true) is called.
		 */
		private boolean isPopup = false;
		
		public String getSelfId() {
			return selfId;
		}

		public void setIsPopup(boolean isPopup) {
			this.isPopup = isPopup;
		}
		
		public void setSelfId(String selfId) {
			this.selfId = selfId;
		}
		
		public SimpleChatAdapter(Context context, ArrayList<MessageInfo> msgs) {
			this.context = context ;
			mInflater = LayoutInflater.from(this.context);
			this.msgs = msgs;
		}
		
		public void addMessage(MessageInfo msg) {
			msgs.add(msg);
			notifyDataSetChanged();
		}
		
		public void addMessages(List<MessageInfo> msgList) {
			msgs.addAll(msgList);
			notifyDataSetChanged();
		}
		
		public void clear() {
			msgs.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public MessageInfo getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids can't tell rows apart.
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MessageInfo msgInfo = getItem(position) ;
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_comment_letter_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Runs for both new and recycled rows, so setData must reset every visual property of
			// the row.
			holder.setData(msgInfo,position);
			return convertView;
		}
		
	    private void initPop(final View anchorView, final int position) {
	    	LinearLayout pv = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.letter_pv, null);
	    	pw = new PopupWindow(this.context);
	    	pw.setBackgroundDrawable(new BitmapDrawable());
	    	pw.setContentView(pv);
	    	
	    	TextView tvDel = (TextView) pv.findViewById(R.id.pv_tv_del);
	    	TextView tvCopy = (TextView) pv.findViewById(R.id.pv_tv_copy);
	    	
	    	// Fixed pixel size; the -90 in the x offset is half of this 180 width.
	    	pw.setWidth(180);
	        pw.setHeight(60);
	        pw.setOutsideTouchable(true);
	        pw.setFocusable(true);
	        
	    	int[] location = new int[2];
	        anchorView.getLocationOnScreen(location);//获得anchorView的位置

	        // Centers the popup under the anchor. Example: with the anchor at x 100 and width 400,
	        // x is 100 + 200 - 90 = 210, so the popup spans 210 to 390 around the anchor's center
	        // at 300.
	        int x = location[0] + anchorView.getWidth() / 2 - 90;//计算x
	        // Places the popup's top just below the anchor's bottom edge.
	        int y = location[1] + anchorView.getHeight();        //计算y

	        pw.showAtLocation(anchorView,  Gravity.LEFT | Gravity.TOP, x, y); 
	        
	        tvDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the position captured when the row was bound.
					delItem(position);
					pw.dismiss();
					pw = null;
				}
			});
	        
	        tvCopy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pw.dismiss();
		    		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		    		// The anchor is the long-pressed message TextView, so its displayed text is
		    		// what gets copied.
		    		clip.setText(((TextView)anchorView).getText());
					pw = null;
				}
			});
	    }
	    
		private class ViewHolder {
			RelativeLayout chat_layout;
			ImageView image;
			TextView text;
			TextView time;
			
			public ViewHolder(View convertView) {
				chat_layout = (RelativeLayout) convertView.findViewById(R.id.rl_listiteam);
				image = (ImageView) convertView.findViewById(R.id.iv_headicon);
				text = (TextView) convertView.findViewById(R.id.tv_message);
				time = (TextView) convertView.findViewById(R.id.tv_sendtime);
			}
			
			public void setData(MessageInfo msg, final int position){
				RelativeLayout.LayoutParams rl_chat_left = (RelativeLayout.LayoutParams) chat_layout.getLayoutParams();
				RelativeLayout.LayoutParams rl_tv_msg_left = (RelativeLayout.LayoutParams) text.getLayoutParams();
				RelativeLayout.LayoutParams rl_tv_time_left = (RelativeLayout.LayoutParams) time.getLayoutParams();
				RelativeLayout.LayoutParams rl_iv_headicon_left = (RelativeLayout.LayoutParams) image.getLayoutParams();
				
				// Rows are recycled, so both sides' rules are set every time. A value of 0 clears
				// a rule left from the previous row, and RelativeLayout.TRUE turns it on.
				if (selfId.equals(msg.getId())) {
					//这里当前用户
					//对应的ID相同，证明是自己
					rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					
					rl_iv_headicon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					rl_iv_headicon_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					
					rl_tv_msg_left.addRule(RelativeLayout.RIGHT_OF, 0);
					rl_tv_msg_left.addRule(RelativeLayout.LEFT_OF, R.id.iv_headicon);
					
					rl_tv_time_left.addRule(RelativeLayout.RIGHT_OF, 0);
					rl_tv_time_left.addRule(RelativeLayout.LEFT_OF, R.id.iv_headicon);
					
					text.setBackgroundResource(R.drawable.balloon_r_pressed);
				} else {
					//表示的是好友id
					rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					
					rl_iv_headicon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					rl_iv_headicon_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					
					rl_tv_msg_left.addRule(RelativeLayout.RIGHT_OF, R.id.iv_headicon);
					rl_tv_msg_left.addRule(RelativeLayout.LEFT_OF, 0);
					
					rl_tv_time_left.addRule(RelativeLayout.RIGHT_OF, R.id.iv_headicon);
					rl_tv_time_left.addRule(RelativeLayout.LEFT_OF, 0);
					
					text.setBackgroundResource(R.drawable.balloon_l_pressed);
				}
				
				text.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(isPopup)
							initPop(v, position);
						// Returning false leaves the long press unconsumed, so other handlers on
						// the view can still act on it.
						return false;
					}
				});
				// The avatar is first sized from the default head drawable; a non-empty head value
				// then starts an asynchronous image load into it.
				SizeUtil.setSize(context.getResources(), image, R.drawable.head);
				if(!msg.getHead().equals("")){
					ImageUtil.syncLoaderImage(msg.getHead(), image, 1);
				}
				time.setText(msg.getCreateTime());
				
				String str = msg.getContent();
				SpannableString spannableString = null;
				// Matches "f0" followed by any two digits, or "f100" to "f107".
				String zhengze = "f0[0-9]{2}|f10[0-7]";// 正则表达式，用来判断消息内是否有表情
				// If any of the caught exceptions occurs, its stack trace is printed and setText
				// is skipped for this row.
				try {
					spannableString = ExpressionUtil.getExpressionString(context, str, zhengze);
					text.setText(spannableString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * The entry is removed from the list only when the database delete returns "success",
		 * which keeps the list in step with the stored chat history.
		 */
		private void delItem(int position) {
			ChatRecondService db = new ChatRecondService(context);
	    	MessageInfo info = msgs.get(position);
	    	if(db.delChatItem(info.getId(),info.getReceId(),selfId,info.getCreateTime()).equals("success")) {
	    		msgs.remove(position);
	    		notifyDataSetChanged();
	    	}
		}
	}
