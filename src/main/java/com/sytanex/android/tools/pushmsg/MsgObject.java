package com.sytanex.android.tools.pushmsg;

import java.io.Serializable;

public class MsgObject implements Serializable {
	private static final long serialVersionUID = -8789005613015439691L;
	
	public MsgObject() {
	}
	
	/**
	 * Local message key passed to PushMsgModel.updateMsg and deleteMsg. sType values 6 to 8 are
	 * also handled by the adapter.
	 */
	public int sId;
	/*
	 * 信息主体ID
	 * 备注：类型4为积分兑换；类型3官方为广告跳转URL
	 */
	public int sInfoId;
	/*
	 * 信息发送时间
	 */
	public String sTime;
	/*
	 * 信息标题
	 */
	public String sTitle;
	/*
	 * 信息内容
	 */
	public String sContent;
	/*
	 * 信息类型
	 * 备注：1为摇一摇、2为物管、3为官方、4为积分兑换、5为订购
	 */
	public int sType;
	/*
	 * 信息接收用户类型
	 * 备注:1为普通用户、2为商家用户、3为城市用户、4为居委会
	 */
	public int sUtype;
	/*
	 * 是否阅读
	 * 备注：0为否，1为是
	 */
	public String sIsNew;
	/*
	 * 信息接受用户/小区/商家/城市的id
	 */
	public String sUid;
	/*
	 * 所属小区id
	 */
	public int sCommunityId;
	/*
	 * 所属城市id
	 */
	public String sCityId;
	/*
	 * 所属城市名字
	 */
	public String sCity;
	
	/*传递Activity*/
	public Class<?> sActivty;
	
	/*信息类别*/
	public Integer sMsgType;
}
