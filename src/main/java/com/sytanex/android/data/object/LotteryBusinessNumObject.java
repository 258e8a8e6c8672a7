/*
 * Serializable pair of a boolean cTarget, false by default, and an int cRock_num, 0 by default.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class LotteryBusinessNumObject implements Serializable {
	private static final long serialVersionUID = 8591564319167773411L;
	public boolean cTarget 	= false;	//是否中奖
	public int cRock_num 	= 0;	//积分
}
