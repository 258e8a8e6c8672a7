/*
 * Serializable holder of five String fields that start as null and carry no behaviour.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class NeighborhoodReplyResultObject implements Serializable {
	private static final long serialVersionUID = -6745059251276198076L;

	public String sUid = null;
	public String sHead = null;
	public String sNickname = null;
	public String sTime = null;
	public String sContent = null;
}
