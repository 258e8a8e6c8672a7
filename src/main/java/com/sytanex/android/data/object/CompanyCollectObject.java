/*
 * Holder of six public String fields, all null until a caller sets them.
 */
package com.sytanex.android.data.object;

public class CompanyCollectObject {
	public String sId 			= null;
	public String sUid 			= null;
	public String sUserName 	= null;
	public String sPhone 		= null;
	public String sMoney 		= null;
	public String sDealTime 	= null;
}
