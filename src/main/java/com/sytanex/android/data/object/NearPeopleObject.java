/*
 * Serializable holder of twelve String fields, all null by default.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class NearPeopleObject implements Serializable{
	private static final long serialVersionUID = -5867665207940406128L;
	
	public String cUid 			= null;
	public String cNickname 	= null;
	public String cSex 			= null;
	public String cAge 			= null;
	public String cHead 		= null;
	public String cDis 			= null;
	public String cDistance 	= null;
	public String cLogin_time 	= null;
	public String cCname 		= null;
	/**
	 * The coordinates are kept as Strings, so callers parse them before doing any maths.
	 */
	public String cCoord_x 		= null;
	public String cCoord_y 		= null;
	public String cIdentity 	= null;
}
