/*
 * Serializable pair of an int id for local storage and the user's login key string.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class UserPersonalLoginObject implements Serializable {
	private static final long serialVersionUID = 6132217151523677962L;
	
	/*
	 * 本地存储id标识
	 */
	public int cId;
	
	/*
	 * 用户登录标识
	 */
	public String cLoginkey;

}
