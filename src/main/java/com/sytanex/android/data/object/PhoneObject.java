/*
 * Serializable holder of contact fields for a filtered list.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

/**
 * 通讯录对象
 *
 */
public class PhoneObject implements Serializable{
	
	/**
	 * 通讯录联系人筛选对象
	 */
	private static final long serialVersionUID = 7046529883301535666L;
	
	/**
	 * Starts as "#" so an entry has an index key even before any letter is assigned.
	 */
	public String CharIndex = "#";								//首字母
	public String NameChar = null;								//所有名字首字母连写
	
	public String mName = null;
	public String mPhone = null;
	public String mId = null;
	public boolean isInvited = false;							//是否邀请过的
	public boolean isTagBar = false;							//是否是首字母
}
