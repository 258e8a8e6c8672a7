/*
 * Serializable holder of an id, a title, an icon and a String array.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class NeighborhoodCatObject implements Serializable {

	/**
	 * 邻里空间分类实体类 
	 */
	private static final long serialVersionUID = 2976310754137361651L;
	
	public String cId 		= null;
	/**
	 * Null until assigned, so readers have to check before iterating.
	 */
	public String[] cIncludes	= null;
	public String cTitle		= null;
	public String cIcon		= null;
}
