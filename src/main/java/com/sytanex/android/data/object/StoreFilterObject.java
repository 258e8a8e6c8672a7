/*
 * Serializable pair of strings, sHidden and sShow, with no logic of its own.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class StoreFilterObject implements Serializable {
	private static final long serialVersionUID = -5327482729930566264L;
	
	public String sHidden;
	
	public String sShow;
}
