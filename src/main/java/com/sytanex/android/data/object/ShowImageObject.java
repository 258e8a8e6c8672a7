/*
 * Serializable holder for one image group: an ID, large and small image strings, title,
 * description, and an isSelfHlep flag that defaults to false.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

/**
 * 展示图组属性
 */
public class ShowImageObject implements Serializable {
	private static final long serialVersionUID = -2048579506922181913L;
	/*
	 * 展示组ID
	 */
	public String sId;
	/*
	 * 展示大图
	 */
	public String sImg;
	/*
	 * 展示小图
	 */
	public String sThumb;
	/*
	 * 展示组标题
	 */
	public String sTitle;
	/*
	 * 展示组描述
	 */
	public String sDescript;
	/*
	 * 是否来自自助帮助界面
	 */
	public boolean isSelfHlep = false;
}
