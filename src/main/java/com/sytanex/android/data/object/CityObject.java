/*
 * Public fields for one list entry: name and code start empty, sLetter starts null and isTagBar
 * starts false.
 */
package com.sytanex.android.data.object;

public class CityObject {
	public String sName 		= "";	//城市名称
	public String sCode 		= "";	//城市代码
	public String sLetter 		= null; 	//首字母
	public boolean isTagBar     = false;//是否是首字母
}
