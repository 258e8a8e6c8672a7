/*
 * Six public String fields, each null until set, with no methods.
 */
package com.sytanex.android.data.object;

public class ManagementNoticeShowObject {

	public String sTitle		 = null;
	public String sContent		 = null;
	public String sTime			 = null;
	public String sView			 = null;
	public String sImg			 = null;
	public String sThumb		 = null;
	
}
