/*
 * Serializable holder of public String fields, null by default, plus two String arrays; it can be
 * passed in an Intent or a Bundle.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class LotteryBusinessInfoObject implements Serializable {

	/**
	 * Keep this id fixed when fields change so that previously serialized forms still match.
	 */
	private static final long serialVersionUID = -6424675743227680573L;
	
	public String cId 			= null;
	public String cTitle 		= null;
	public String cDiscount 	= null;
	public String cPrice 		= null;
	public String cNum 			= null;
	public String cInfo 		= null;
	public String cEnd_time 	= null;
	public String cDays 		= null;
	public String cSend 		= null;
	public String cAddress 		= null;
	public String cType 		= null;
	public String 	cNow_times 	= null;
	public String 	cEnd_times 	= null;
	
	public String cState 		= null;
	public String cUse_num 		= null;
	public String cWin_num 		= null;
	public String cJoin_num 	= null;
	
	public String cDis 			= null;
	public String cDistance 	= null;
	
	/**
	 * The arrays stay null until assigned, so readers have to check before indexing.
	 */
	public String cThumb[] = null;	//乐码图片
	public String cImg[] = null;	//乐码图片
}
