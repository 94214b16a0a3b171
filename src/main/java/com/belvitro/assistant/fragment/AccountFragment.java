/*
 * Draws the account page from the stored user and sends taps on to the user's screens. The view is
 * inflated once and kept across onCreateView calls. showUser refreshes it on each show and
 * whenever a login or letter broadcast arrives. The receiver is registered on the host activity
 * from onCreate until onDestroy. The about and login entries work logged out; every other entry
 * needs a logged-in user and otherwise shows a toast.
 */
package com.belvitro.assistant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.AboutActivity;
import com.belvitro.assistant.activity.ChangePswActivity;
import com.belvitro.assistant.activity.LoginAccountActivity;
import com.belvitro.assistant.activity.MainActivity;
import com.belvitro.assistant.activity.MyCellectActivity;
import com.belvitro.assistant.activity.MyDraftActivity;
import com.belvitro.assistant.activity.MyFansAttentionActivity;
import com.belvitro.assistant.activity.MyLetterActivity;
import com.belvitro.assistant.activity.MyPostActivity;
import com.belvitro.assistant.activity.PlayerInfoActivity;
import com.belvitro.assistant.activity.SelectPayAccoutActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.Contanst;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.MyApplication;

/**
 * The account tab (个人中心): the current user, or the logged-out state with a way to log in, and the
 * entries to the user's own screens. A login, logout or switch ("actionlogin") and a change in the
 * unread letters ("actionletternum") show again.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept across onCreateView calls, so the page is built and wired only once. Null until the
	 * first call.
	 */
	private View view;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUser();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Contanst.ACTION_LOGIN);
		filter.addAction(Contanst.ACTION_LETTER);
		// Registered on the activity, so it must be unregistered from that same activity in
		// onDestroy. Broadcasts can arrive while the view is detached.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sends this tab's title to MainActivity's handler, and shows the settings button in place
		// of search.
		MainActivity.sel.handler.obtainMessage(0, "个人中心").sendToTarget();
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setSearchBtnUnSee();
		mainActivity.setSettingBtnSee();
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_account, container, false);
			for (int id : new int[] { R.id.img_head, R.id.tv_login, R.id.my_post, R.id.my_collect, R.id.my_fans,
					R.id.my_attention, R.id.my_letter, R.id.my_draft, R.id.change_psw, R.id.accout_light, R.id.about })
				view.findViewById(id).setOnClickListener(this);
		}
		// The cached view may still be attached to the old container. It has to be detached before
		// it is returned, or adding it again fails because the child already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		showUser();
		return view;
	}

	/** The user's head, names, level, life and fans, or "未登录" and the login button; the dot on my letters. */
	private void showUser() {
		// A broadcast can arrive before the first onCreateView, when there is no view yet.
		if (view == null) {
			return;
		}
		MyUserInfo.DATA user = MyUserInfo.GetMyUserInfo(getActivity()).data;
		// id 0 marks the logged-out user, and the account value then goes into the nickname line.
		boolean in = user.id != 0;
		((TextView) view.findViewById(R.id.txt_nickname)).setText(in ? user.nickname : user.account);
		((TextView) view.findViewById(R.id.txt_account)).setText(in ? user.account : "");
		((TextView) view.findViewById(R.id.txt_info)).setText(in ? "等级 " + user.lv + "   生命 " + user.life + "   粉丝 " + user.fans : "");
		view.findViewById(R.id.tv_login).setVisibility(in ? View.GONE : View.VISIBLE);
		ImageView head = (ImageView) view.findViewById(R.id.img_head);
		// Reset first, so a logout drops the previous head and a login shows the default image
		// until the new one loads.
		head.setImageResource(R.drawable.usericobg);
		if (in) {
			ImageUtil.syncLoaderImage(JSONConfig._instance.sources + user.ico, head, 7);
		}
		// The dot needs unread letters and the receiveLetter setting, which counts as on when it
		// was never saved.
		boolean letters = ((MyApplication) getActivity().getApplication()).getAllLetterNum() > 0
				&& getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("receiveLetter", true);
		view.findViewById(R.id.img_letter).setVisibility(letters ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Read on each tap, so a login made since the page was drawn counts.
		long id = MyUserInfo.GetMyUserInfo(getActivity()).data.id;
		// Order matters: about and login are checked before the login test, so they work logged
		// out. Every later branch needs a non-zero id.
		if (v.getId() == R.id.about) {
			startActivity(new Intent(getActivity(), AboutActivity.class));
		} else if (v.getId() == R.id.tv_login) {
			startActivity(new Intent(getActivity(), LoginAccountActivity.class));
		} else if (id == 0) {
			Toast.makeText(getActivity(), "还未登录，请先登录", Toast.LENGTH_SHORT).show();
		} else if (v.getId() == R.id.img_head) {
			startActivity(new Intent(getActivity(), PlayerInfoActivity.class).putExtra("id", (int) id));
		} else if (v.getId() == R.id.my_post) {
			// Results come back to this fragment under the Contanst request codes.
			startActivityForResult(new Intent(getActivity(), MyPostActivity.class), Contanst.TO_MYPOST);
		} else if (v.getId() == R.id.my_collect) {
			startActivityForResult(new Intent(getActivity(), MyCellectActivity.class), Contanst.TO_MYCOLLECT);
		} else if (v.getId() == R.id.my_fans) {
			startActivityForResult(new Intent(getActivity(), MyFansAttentionActivity.class).putExtra("from", "fan"), Contanst.TO_MYFAN);
		} else if (v.getId() == R.id.my_attention) {
			startActivityForResult(new Intent(getActivity(), MyFansAttentionActivity.class), Contanst.TO_ATTENTION);
		} else if (v.getId() == R.id.my_letter) {
			startActivityForResult(new Intent(getActivity(), MyLetterActivity.class), Contanst.TO_MYLETTER);
		} else if (v.getId() == R.id.my_draft) {
			startActivityForResult(new Intent(getActivity(), MyDraftActivity.class), Contanst.TO_MYDRAFT);
		} else if (v.getId() == R.id.change_psw) {
			startActivityForResult(new Intent(getActivity(), ChangePswActivity.class), Contanst.TO_CHANGE_PWD);
		} else if (v.getId() == R.id.accout_light) {
			startActivityForResult(new Intent(getActivity(), SelectPayAccoutActivity.class), Contanst.PAY);
		}
	}
}
