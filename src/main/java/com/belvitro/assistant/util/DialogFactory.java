/*
 * Builds a ProgressDialog with the given message that a touch outside won't dismiss; the caller
 * must show and dismiss it.
 */
package com.belvitro.assistant.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogFactory {

	/**
	 * 请求中的等待对话框
	 */
	public static Dialog creatRequestDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
