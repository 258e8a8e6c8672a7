/*
 * Serializable holder of three public String fields, null until set.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class ConvenientCatObject implements Serializable {
	
	/**
	 * 分类列表中Gallery数据
	 */
	private static final long serialVersionUID = -4187166439205870586L;
	
	public String cId 		= null;
	public String cTitle	= null;
	public String cPic		= null;
	
}
