package com.sytanex.android.data.object;

/**
 * 兑奖失败原因
 */
public class UserDuiJiangRequestReasonObject {
	/*
	 * 错误原因id
	 */
	public String sId;
	
	/*
	 * 名称
	 */
	public String sTitle;
	
}
