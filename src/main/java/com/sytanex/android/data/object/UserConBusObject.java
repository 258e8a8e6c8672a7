/*
 * Serializable record of a shop the user has saved, holding its id, logo, name, phone and address
 * as strings.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

/**
 * 个人收藏店铺数据对象
 */
public class UserConBusObject implements Serializable {
	private static final long serialVersionUID = -9180202837389448619L;
	
	/*
	 * 店铺id
	 */
	public String sUid;
	
	/*
	 * 店铺图标
	 */
	public String sLogo;
	
	/*
	 * 店铺名称
	 */
	public String sTitle;
	
	/*
	 * 店铺电话
	 */
	public String sPhone;
	
	/*
	 * 店铺地址
	 */
	public String sAddress;
}
