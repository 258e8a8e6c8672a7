/*
 * Creates a new, unstarted loader on each call; callers must call start().
 */
package com.sytanex.android.ui.util.image;

/**
 * 创建异步图片加载器
 */
public class AsynImageLoaderFactory {

	public static AsynImageLoader createAsynImageLoader() {
		return new AsynImageLoader();
	}
}
