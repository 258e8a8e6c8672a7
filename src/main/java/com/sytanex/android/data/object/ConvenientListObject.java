/*
 * Serializable holder of public fields with no behaviour; an instance can go into an Intent or a
 * Bundle.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class ConvenientListObject implements Serializable{

	/**
	 * 便民列表基本信息
	 */
	private static final long serialVersionUID = 5828881316572266755L;
	
	public String	sId 		= null;
	public String	sTitle		= null;
	public String	sInfo		= null;
	public String	sImg		= null;
	public String 	sAddress	= null;	
	public String 	sPhone 		= null;
	public String 	sOpenTime	= null;
	public String 	sLinkMan	= null;
	public String 	sAccount	= null;
	public String 	sLongitude	= null;
	public String 	sLatitude	= null;
	public String 	sCid		= null;
	public String 	sCatTitle	= null;
	public String 	sDistance	= null;
	public String 	sDistance2	= null;
	/**
	 * sRenzheng is an int that starts at 0 and sIs_collect a boolean that starts false; every
	 * other field is a String that starts as null, including the distance and coordinate values,
	 * which stay as text.
	 */
	public int 	sRenzheng	= 0;
	
	public boolean 	sIs_collect	= false;

	public String sService = null;
	public String sServicePrice = null;
	public String sServiceDistance = null;
}
