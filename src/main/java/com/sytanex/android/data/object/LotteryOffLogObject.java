/*
 * Serializable holder of four String fields, each null until set.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class LotteryOffLogObject implements Serializable{
	
	private static final long serialVersionUID = 7192374088931797812L;
	
	public String cId = null;
	public String cTitle = null;
	public String cImg = null;
	public String cUrl = null;
}
