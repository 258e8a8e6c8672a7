/*
 * Builds dialogs whose layout is one of three, chosen by ModelType, centred on screen and
 * cancelable per a static flag read at creation. show(times) can schedule an automatic hide on a
 * Handler, and hide() or dismiss() removes that pending callback.
 */
package com.sytanex.android.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;

import com.tcsos.util.Common;
import com.sytanex.android.ui.activity.R;

public class CustomProgressDialog extends Dialog {

	/**
	 * Static and read only by createDialog, so it affects dialogs created after it changes.
	 */
	private static boolean mBackCanncel = false; // 是否启用返回直接关闭窗口
	public static int mModel = 0;
	/**
	 * Indexed by the ModelType values 0, 1, 2; the order must match the enum.
	 */
	private static int[] mModelLayoutAry = new int[] {
			R.layout.custom_progress_dialog,
			R.layout.custom_neighborhood_listinfo_publish_dialog,
			R.layout.custom_dialog_search };

	public static enum ModelType {
		Default(0), mAddProductLayout(1), mSearchLayout(2);
		private int Types;

		ModelType(int type) {
			this.Types = type;
		}

		public Integer toInteger() {
			return Common.objectToInteger(Integer.valueOf(Types));
		}
	}

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Focus changes are ignored; the Dialog implementation is not called.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public static void setBackCanncel(boolean flag) {
		mBackCanncel = flag;
	}

	public static CustomProgressDialog createDialog(Context context) {
		return createDialog(context, ModelType.Default);
	}

	public static CustomProgressDialog createDialog(Context context,
			ModelType model) {
		CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(
				context, R.style.CustomProgressDialog);
		mCustomProgressDialog.setContentView(mModelLayoutAry[model.toInteger()]);
		mCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		mCustomProgressDialog.setCancelable(mBackCanncel);
		return mCustomProgressDialog;
	}

	/**
	 * A Handler made without a Looper binds to the creating thread's looper, so dialogs must be
	 * built on a looper thread such as the UI thread.
	 */
	Handler hand = new Handler();
	Runnable run = new Runnable() {

		@Override
		public void run() {
			// Hides rather than dismisses, so the same dialog can be shown again.
			CustomProgressDialog.this.hide();
		}
	};

	/**
	 * 外部显示调用方法
	 * 
	 * @param times
	 *            自动关闭时间，小于等于0不自动关闭，需要手动关闭，时间单位毫秒
	 */
	public void show(long times) {
		super.show();
		// Zero or a negative time leaves the dialog up until closed by hand.
		if (times > 0) {
			hand.postDelayed(run, times);
		}
	}

	@Override
	public void hide() {
		super.hide();
		// Cancels a pending auto-hide so it cannot fire after the dialog has already been closed
		// or shown again.
		if (hand != null && run != null) {
			hand.removeCallbacks(run);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (hand != null && run != null) {
			hand.removeCallbacks(run);
		}
	}
}
