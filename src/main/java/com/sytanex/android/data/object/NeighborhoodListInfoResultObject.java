/*
 * Serializable holder of text fields, one String array and two booleans.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class NeighborhoodListInfoResultObject implements Serializable {

	/**
	 * 邻里空间详情信息
	 */
	private static final long serialVersionUID = 5843070885833803799L;
	
	public String sView = null;
	public String sPraise = null;
	public String sReply = null;
	public String sAddress = null;
	public String sPhone = null;
	public String sTitle = null;
	public String sPrice = null;
	public String sTime = null;
	public String sNickname = null;
	public String sHead = null;
	public String sUid = null;
	public String sContent = null;
	
	/**
	 * Stays null when no images are set, so readers have to check before indexing.
	 */
	public String[] sImg = null;			//图片列表
	
	/**
	 * Both flags start false until a caller sets them.
	 */
	public boolean sIs_praise = false;	//我是否赞过
	public boolean sIs_concern = false;	//我是否关注
}
