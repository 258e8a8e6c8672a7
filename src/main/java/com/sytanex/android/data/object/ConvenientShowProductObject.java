/*
 * Seven public String fields, each null by default, with no methods.
 */
package com.sytanex.android.data.object;

public class ConvenientShowProductObject {

	public String	sTypeName	= null;
	public String	sId 		= null;
	public String   sName	= null;
	public String	sSrc		= null;
	public String sTime 	= null;
	public String 	sDescript 	= null;
	public String 	sAid	= null;
	
}
