package com.sytanex.android.data.object;

import java.io.Serializable;

/**
 * Serializable holder of eleven String fields, all null by default; times and numbers stay as
 * text.
 */
public class LotteryOfficialObject implements Serializable {

	private static final long serialVersionUID = 7626249114415172664L;

	public String cId 			= null;
	public String cTitle 		= null;
	public String cImg 			= null;
	public String cIntro 		= null;
	public String cNum 			= null;
	public String cNow 			= null;
	public String cPrice 		= null;
	public String cRightno 		= null;
	public String cEnd_time 	= null;
	public String cStart_time 	= null;
	
	public String cThumb 		= null;	//乐码图片
	
}
