/*
 * Serializable holder of three String fields, all null until set; the counts stay as text.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class PopConfigResultObject implements Serializable {

	/**
	 * 首页及个人中心消息提示
	 */
	private static final long serialVersionUID = -9074784968070229653L;
	
	public String sNoticNum = null;
	public String sRock_num = null;
	public String sScore_to_lottery = null;
}
