/*
 * Shows common dialogs. There is an indeterminate progress dialog the caller must dismiss, an
 * OK-only notice, an OK/Cancel confirm whose OK calls back, and a two-button dialog with custom
 * labels that calls back for either button. Each dialog is built and shown in one call on the
 * given context.
 */
package com.dorrolor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具
 */
public class DialogUtil {

	/**
	 * Used where only the confirmation matters; Cancel just closes the dialog.
	 */
	public interface DialogListener {
		public void onClickPositive();
	}

	public interface MyDialogListener {
		public void onClickPositive();

		public void onClickNegative();
	}

	// 进度框
	public static Dialog showProgressDialog(Context context, String message,
			boolean cancelable) {
		// The title is null and the dialog is indeterminate; cancelable decides whether Back can
		// close it.
		return ProgressDialog.show(context, null, message, true, cancelable);
	}

	// 只有确定按钮的提示框
	public static void showNormalDialog(Context context, String title,
			String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static void showDialogCallback(Context context, String message,
			DialogListener listener) {
		showDialogCallback(context, "提示", message, listener);
	}

	// 确定/取消, 确定时回调
	public static void showDialogCallback(Context context, String title,
			String message, final DialogListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is called without a null check, so callers must pass one.
						listener.onClickPositive();
					}
				}).setNegativeButton("取消", null).show();
	}

	// 自定义按钮文字, 两个按钮都回调
	public static void createDialogCallback(Context context, String title,
			String message, String positive, String negative,
			final MyDialogListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickPositive();
					}
				})
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes after either button's callback runs.
						listener.onClickNegative();
					}
				}).show();
	}
}
