/*
 * Four public String fields, null by default; sMin, sMax and sDiff are kept as text, not numbers.
 */
package com.sytanex.android.data.object;

public class CompanyLotteryDistancePriceObject {
	public String sMin 		= null;
	public String sMax 		= null;
	public String sDiff 	= null;
	public String sDistance = null;
}
