/*
 * Serializable holder of text fields, an int and a String array; counts such as sView stay as
 * text.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class NeighborhoodResultObject implements Serializable {

	/**
	 * 邻里空间详情信息
	 */
	private static final long serialVersionUID = 2937751607519772002L;
	
	public String sId = null;
	public String sTitle = null;
	public String sContent = null;
	public String sTime = null;
	public String sReply = null;
	public String sPhone = null;
	public String sNickname = null;
	public String sAddress = null;
	public String sView = null;
	public String sPrice = null;
	public String sHead = null;
	public String sPraise = null;
	
	public String sType_title = null;
	/**
	 * An int that starts at 0, unlike the String fields around it.
	 */
	public int sConcern = 0;
	
	/**
	 * Null until assigned, so readers have to check before indexing.
	 */
	public String[] sImg = null;
	public String sEnd_time = null;
}
