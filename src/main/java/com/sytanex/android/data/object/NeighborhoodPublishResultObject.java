/*
 * Serializable holder of a single String field.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class NeighborhoodPublishResultObject implements Serializable {

	/**
	 * 邻里空间消息返回结果字段
	 */
	private static final long serialVersionUID = -7301665508651494656L;
	/**
	 * Null until a result is assigned.
	 */
	public String sId = null;	//发布信息或提交回复成功ID
}
