/*
 * Returns a ProgressDialog typed as a plain Dialog, with tip as its message. The caller must show
 * and dismiss it.
 */
package com.garvinix.fishertv.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogFactory {

	// 加载中对话框（未显示）
	public static Dialog creatRequestDialog(Context context, String tip) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(tip);
		return dialog;
	}
}
