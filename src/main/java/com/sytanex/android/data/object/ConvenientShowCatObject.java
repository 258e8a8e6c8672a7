/*
 * Two public String fields, sId and sName, both null until set.
 */
package com.sytanex.android.data.object;

public class ConvenientShowCatObject {
	public String sId 		= null;
	public String sName		= null;
}
