/*
 * Plain holder of four public String fields, sId, sName, sUrl and sImg, each null until set.
 */
package com.sytanex.android.data.object;

/**
 * @description 广告页数据&启动图广告及轮播图
 */
public class AdvertObject {
	
	public String sId 		= null;
	public String sName 	= null;
	public String sUrl 		= null;
	public String sImg 		= null;
	
}
