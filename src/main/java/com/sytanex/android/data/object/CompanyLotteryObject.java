/*
 * Serializable holder of public fields, mostly Strings that start as null. Because it is
 * Serializable, an instance can be put into an Intent or a Bundle.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class CompanyLotteryObject implements Serializable {
	/**
	 * Keep this id fixed when fields change, or previously serialized forms no longer match.
	 */
	private static final long serialVersionUID = -4978492734973839428L;

	public String sId 		= null;
	public String sTitle 	= null;
	public String sInfo 	= null;
	public String sOdds 	= null;
	public String sNum 		= null;
	public String sPrice 	= null;
	public String sDiscount = null;
	public String sEndTime 	= null;
	public String sDays 	= null;
	public String sSend 	= null;
	public String sType 	= null;
	public String sState 	= null;
	public String sNowTimes 	= null;
	public String sEndTimes 	= null;
	public String sUseNum 	= null;
	public String sWinNum 	= null;
	public String sJoinNum 	= null;
	public String sCmd 		= null;
	
	public String sAddress 	= null;
	public String sCover 	= null;
	
	/**
	 * Both arrays stay null until assigned, so readers have to check before indexing.
	 */
	public String sThumb[] = null;	//乐码图片
	public String sImg[] = null;	//乐码图片
	public String sCity = null;
	public String sDistance = null;
}
