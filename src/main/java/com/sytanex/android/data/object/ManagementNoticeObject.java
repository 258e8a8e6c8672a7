/*
 * Serializable holder of notice fields, all null by default.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class ManagementNoticeObject implements Serializable{

	/**
	 * 物业公告数据表
	 */
	private static final long serialVersionUID = 8335849089737466106L;
	
	/**
	 * A CharSequence rather than a String, so the object serializes only when the assigned value
	 * is itself Serializable.
	 */
	public CharSequence sCatTitle = null;
	
	public String sId		= null;
	public String sTime		= null;
	public String sContent	= null;
	public String sView		= null;
	public String sTitle	= null;
	
}
