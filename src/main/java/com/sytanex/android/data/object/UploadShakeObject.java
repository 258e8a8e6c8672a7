/*
 * Serializable carrier for a shake upload: mobile number, login key and mLid, as public strings.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class UploadShakeObject implements Serializable {

	private static final long serialVersionUID = -8442935804449284355L;

	/*
	 * 摇动的手机号
	 */
	public String mMobile;
	
	/*
	 * 登录标示
	 */
	public String mLoginkey;
	
	/*
	 * 摇一摇的LID
	 */
	public String mLid;
}
