/*
 * Serializable holder of three String fields, each null until set.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class NeighborhoodReplyPublishObject implements Serializable {

	/**
	 * 邻里空间消息回复数据表
	 */
	private static final long serialVersionUID = 287369973942802202L;
	
	public String sId			= null;
	public String sPraise		= null;
	public String sReply		= null;
}
