/*
 * Serializable holder of an id, a name and a boolean sIsdef that starts false.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class LotteryBusAreaKwsObject implements Serializable{
	private static final long serialVersionUID = 6386273007899780684L;
	public String sId = null;
	public String sName = null;
	public boolean sIsdef = false;
}
