/*
 * Serializable holder of two String fields that start null and an int cRock_num that starts at 0.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class LotteryOfficialNumObject implements Serializable {
	private static final long serialVersionUID = 1996461910838970913L;
	public String cNumber 		= null;
	public String cTime 		= null;
	public int cRock_num 	= 0;	//积分
}
