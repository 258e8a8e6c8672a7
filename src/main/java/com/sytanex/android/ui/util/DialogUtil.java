/*
 * Builds and shows the app's standard AlertDialogs through one stateless shared instance. Every
 * public method goes through builder for the icon, title and message, then adds its own buttons.
 * All of them except showChangeCancel call show() themselves. The int parameters are resource ids
 * resolved through the given context; the String ones are used as given.
 */
package com.sytanex.android.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import com.sytanex.android.ui.activity.R;

/**
 * 公用提示框
 */
public class DialogUtil {
	/**
	 * The class holds no state, so one instance shared by all callers is enough.
	 */
	private final static DialogUtil INTERNAL = new DialogUtil();

	public static DialogUtil getINTERNAL() {
		return INTERNAL;
	}

	private AlertDialog.Builder builder(Context context, int icon, CharSequence title, CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// An icon of 0 leaves the dialog without an icon.
		if (icon != 0) {
			builder.setIcon(icon);
		}
		return builder.setTitle(title).setMessage(message);
	}

	/**
	 * The No button has no listener, so pressing it only dismisses the dialog. The yes listener
	 * runs only on the positive button.
	 */
	public void showYesNo(Context context, int icon, int title, int message, OnClickListener yes) {
		builder(context, icon, context.getString(title), context.getString(message))
				.setPositiveButton(R.string.Dialog_Button_Yes, yes)
				.setNegativeButton(R.string.Dialog_Button_No, null).show();
	}

	/** 两个按钮的文字由调用者给出 */
	public void showYesNo(Context context, int icon, String title, String yesText, String noText,
			OnClickListener yes, OnClickListener no) {
		// Passes a null message, so this dialog shows only the title and the two buttons named by
		// the caller.
		builder(context, icon, title, null).setPositiveButton(yesText, yes).setNegativeButton(noText, no).show();
	}

	public void showOkCancel(Context context, int icon, int title, int message, OnClickListener ok) {
		builder(context, icon, context.getString(title), context.getString(message))
				.setPositiveButton(R.string.Dialog_Button_Ok, ok)
				.setNegativeButton(R.string.Dialog_Button_Cancel, null).show();
	}

	public void showMessage(Context context, int icon, int title, String message) {
		builder(context, icon, context.getString(title), message).setPositiveButton(R.string.Dialog_Button_Ok, null).show();
	}

	public void showUpdateCancel(Context context, int icon, String title, String message,
			OnClickListener update, OnClickListener cancel) {
		// The dialog is not cancelable, so back and outside taps don't close it. The user must
		// press Update or Cancel, and that button's listener decides what happens next.
		builder(context, icon, title, message).setCancelable(false)
				.setPositiveButton(R.string.Dialog_Button_Update, update)
				.setNegativeButton(R.string.Dialog_Button_Cancel, cancel).show();
	}

	public void showUpdateCancelOrNot(Context context, int icon, String title, String message,
			OnClickListener update, OnClickListener notNow, OnClickListener cancel) {
		// Offers three buttons, each with its own listener. Like showUpdateCancel, it can't be
		// closed without a choice.
		builder(context, icon, title, message).setCancelable(false)
				.setPositiveButton(R.string.Dialog_Button_Update, update)
				.setNeutralButton(R.string.Dialog_Button_Not_Now, notNow)
				.setNegativeButton(R.string.Dialog_Button_Cancel, cancel).show();
	}

	public void showUpdateCancelError(Context context, int icon, String title, String message,
			OnClickListener ok, OnClickListener cancel) {
		builder(context, icon, title, message).setCancelable(false)
				.setPositiveButton(R.string.Dialog_Button_Continue, ok)
				.setNegativeButton(R.string.Dialog_Button_Cancel, cancel).show();
	}

	/** 返回未显示的对话框，由调用者show */
	public AlertDialog showChangeCancel(Context context, int title, String message, OnClickListener change, int changeText) {
		// Uses create() instead of show(), so the caller keeps the dialog and decides when to show
		// or dismiss it. It never has an icon.
		return builder(context, 0, context.getString(title), message)
				.setPositiveButton(changeText, change)
				.setNegativeButton(R.string.Dialog_Button_Cancel, null).create();
	}
}
