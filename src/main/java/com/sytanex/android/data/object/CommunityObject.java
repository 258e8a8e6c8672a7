/*
 * Plain holder of public fields with no methods. All fields are Strings that start as null, except
 * sRecomment, an int that starts at 0.
 */
package com.sytanex.android.data.object;

public class CommunityObject {
	
	public String 	sId 			= null;
	public String 	sTitle 			= null;

	public String 	sPId 			= null;
	public String 	sPContent 		= null;
	public String 	sAddr_1 		= null;
	public String 	sAddr_2 		= null;
	public String 	sLongitude 		= null;
	public String 	sLatitude 		= null;
	
	public int 		sRecomment;
	public String	sCity_Id 		= null;
	public String	sArea_Id 		= null;
	
	public String 	sPPhone 		= null;
	public String 	sPStartTime 	= null;
	public String	sPEndTime 		= null;
	public String 	sCover 			= null; 	//封面
	public String	sDistance 		= null; 	//距离
	
	public String 	sAddress 		= null;
	
	/**
	 * A separate field from sDistance; nothing here links the two, so each has to be set on its
	 * own.
	 */
	public String 	sDistance2 		= null; 	//距离
}
