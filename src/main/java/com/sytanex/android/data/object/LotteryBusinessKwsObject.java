/*
 * Serializable holder of three String fields, all null until set.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class LotteryBusinessKwsObject implements Serializable {
	private static final long serialVersionUID = -596185590733057863L;
	public String sId 			= null;
	public String sName 		= null;
	public String sOwner 		= null;
}
