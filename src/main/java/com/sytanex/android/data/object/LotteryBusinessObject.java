/*
 * Serializable holder of ten String fields, null by default; price, count and distance values are
 * kept as text, so callers parse them.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class LotteryBusinessObject implements Serializable {

	private static final long serialVersionUID = -7405496164464485806L;
	
	public String cId 			= null;
	public String cTitle 		= null;
	public String cDiscount 	= null;
	public String cPrice 		= null;
	public String cNum 			= null;
	public String cJoin_num 	= null;
	public String cType 		= null;
	public String cAddress 		= null;
	public String cImg 			= null;	//乐码图片
	public String cDis 			= null;
}
