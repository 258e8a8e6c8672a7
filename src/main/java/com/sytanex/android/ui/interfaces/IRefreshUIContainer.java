package com.sytanex.android.ui.interfaces;

import android.os.Message;

public interface IRefreshUIContainer {
	/**
	 * 刷新UI的容器
	 * 
	 * @param msg
	 *            用于传递消息
	 */
	public void refreshUI(Message msg);
}
