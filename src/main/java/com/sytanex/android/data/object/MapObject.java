/*
 * Holds a location as text. sCity being null marks that no fix has arrived yet, which getMapInfo
 * polls on, while code and coordinates default to "0".
 */
package com.sytanex.android.data.object;

public class MapObject {
	public String sCity 	= null;
	public String sAddress 	= null;
	public String sCode 	= "0";
	public String sLongitude = "0";	//默认值为0
	public String sLatitude  = "0";
}
