/*
 * Lets the user write a comment, with an emoji panel, and post it. send shows a progress dialog
 * and posts the text under "content" to sendCommontURL, passing handler so the reply arrives as
 * message 1. The handler then closes the dialog, stores the text with a timestamp through
 * ChatRecondService on a worker thread, clears the box and shows the reply text. The URL and both
 * ids come only from the four-argument constructor.
 */
package com.belvitro.assistant.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.download.sqllite.ChatRecondService;
import com.belvitro.assistant.impl.ImplFaceClickListener;
import com.belvitro.assistant.util.AddFaceGridView;
import com.belvitro.assistant.util.DialogFactory;
import com.belvitro.assistant.util.SubmitDataByHttpClientAndOrdinaryWay;
import com.belvitro.assistant.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "NewApi", "ValidFragment" })
public class SendCommonFrament extends Fragment implements View.OnClickListener {
	protected ListView chatListView = null;
	protected EditText editText = null;
	protected ViewFlipper viewFlipper = null;
	protected ImageButton expression = null;
	protected RelativeLayout faceLayout = null;
	protected LinearLayout pagePoint = null;
	protected LinearLayout fillGapLinear = null;

	private boolean expanded = false;
	private ArrayList<ImageView> pointList = null;
	private Context context;
	// Passed on to saveSendLetter with each stored message.
	private String selfId, sendId;
	private ChatRecondService db;
	private ImplFaceClickListener impl;
	private TextView send;
	private String sendCommontURL;

	private Dialog mDialog = null;

	// The values live in fields rather than in fragment arguments, so an instance the system
	// rebuilds through the no-argument constructor has a null URL and null ids.
	public SendCommonFrament(String sendCommontURL, Context context,
			String selfId, String sendId) {
		this.sendCommontURL = sendCommontURL;
		this.context = context;
		this.selfId = selfId;
		this.sendId = sendId;
	}

	public SendCommonFrament() {

	}

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		db = new ChatRecondService(getActivity());
		view = inflater.inflate(R.layout.fragment_send_common, container, false);
		pointList = new ArrayList<ImageView>();

		LinearLayout whole = (LinearLayout) view.findViewById(R.id.whole_ll);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		ll.setOnClickListener(this);
		editText = (EditText) view.findViewById(R.id.et_edit);

		viewFlipper = (ViewFlipper) view.findViewById(R.id.faceFlipper);
		expression = (ImageButton) view.findViewById(R.id.expression);
		faceLayout = (RelativeLayout) view.findViewById(R.id.faceLayout);
		pagePoint = (LinearLayout) view.findViewById(R.id.pagePoint);
		fillGapLinear = (LinearLayout) view.findViewById(R.id.fill_the_gap);

		AddFaceGridView afgv = new AddFaceGridView(getActivity(), viewFlipper,
				pointList, editText, pagePoint);
		afgv.addGridView();
		expression.setOnClickListener(this);
		send = (TextView) view.findViewById(R.id.send);
		send.setOnClickListener(this);

		// A nonzero stored keyboard height sizes the face panel to match and sets the window to
		// pan; otherwise the keyboard is toggled and the layout is handed to getKeyBoardY, and the
		// panel keeps its layout height.
		if (Constant.keyBoardY != 0) {

			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			ViewGroup.LayoutParams params = faceLayout.getLayoutParams();
			params.height = Constant.keyBoardY;
			faceLayout.setLayoutParams(params);

		} else {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			afgv.getKeyBoardY(whole, getActivity(), faceLayout, getActivity());
		}
		return view;
	}

	/**
	 * 发送
	 */
	private void send() {

		// Empty text only shows a warning toast and sends nothing; any open dialog is closed
		// first, so repeated taps leave just one.
		if (editText.getText().toString().length() != 0) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			mDialog = DialogFactory.creatRequestDialog(getActivity(), "正在发送...");
			mDialog.show();

			SubmitDataByHttpClientAndOrdinaryWay httpClient = new SubmitDataByHttpClientAndOrdinaryWay(
					handler);
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", editText.getText().toString());
			httpClient.toSubmitDataByDoPost(map, sendCommontURL);
		} else {
			Toast.makeText(getActivity(), "不能发送空消息", Toast.LENGTH_LONG).show();
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any what other than 1 is ignored and leaves the dialog showing.
			switch (msg.what) {
			case 1:
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				// The timestamp is taken when the reply arrives, and the content is read from the
				// box at that moment, so text edited while the request was pending is what gets
				// saved.
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd    HH:mm:ss");
				final String date = sDateFormat.format(new Date());
				final String content=editText.getText().toString();
				// save the sent message off the UI thread
				new Thread(new Runnable() {

					@Override
					public void run() {
						db.saveSendLetter(selfId, sendId, content, date);
					}
				}).start();
				editText.setText(null);
				// msg.obj is cast to String, so the sender must put the reply text there.
				String info = (String) msg.obj;
				Utils.showToast(getActivity(), info);

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expression:
			// A window mode of 0 requests a hidden keyboard and writes 0 back into the attributes;
			// any other mode toggles the keyboard.
			if (getActivity().getWindow().getAttributes().softInputMode == 0) {
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				getActivity().getWindow().getAttributes().softInputMode = 0;
			} else {
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			break;
		case R.id.send:
			send();
			break;
		// A tap on the outer layout hides the keyboard and the comment view, which the host
		// activity must contain.
		case R.id.ll:
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			getActivity().findViewById(R.id.comment).setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

}
