/*
 * Eight public String fields, all null until set, with no behaviour.
 */
package com.sytanex.android.data.object;

public class ManagementLinkmanObject {
	
	public String sId= null;
	public String sHead= null;
	public String sDuty= null;
	public String sPostion= null;
	public String sOpenTime= null;
	public String sName= null;
	public String sDescript= null;
	public String sPhone= null;
}
