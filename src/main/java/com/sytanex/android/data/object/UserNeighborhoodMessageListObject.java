/*
 * Serializable row of the neighborhood message list. Its server fields are the numeric cType,
 * message id, content, author and comment count, and locally added fields follow them. cEarly_time
 * and cLate_time start as empty strings rather than null, and isSend starts true, so a freshly
 * built row counts as sent.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

/**
 * 小区信息列表
 */
public class UserNeighborhoodMessageListObject implements Serializable {
	private static final long serialVersionUID = -1372524991158174918L;
	
	public UserNeighborhoodMessageListObject() {
		
	}
	/**
	 * 二手3，拼车6，家政9，走失12，房屋14，寻物/宠物/丢东西15，知道吗16，宝宝58/币16，论坛14，前室应门/拾包21
	 */
	public int cType;
	
	/*
	 * 消息id
	 */
	public String cId;
	
	/*
	 * 标题
	 */
	public String cContent;
	
	/*
	 * 用户id
	 */
	public String cUid;
	
	/*
	 * 头像
	 */
	public String cHead;
	
	/*
	 * 昵称
	 */
	public String cNickname;
	
	/*
	 * 评论数
	 */
	public String cCount;
	
	/*
	 * 开始时间
	 */
	public String cStart_time;
	
	//以下为本地添加键值
	
	/*
	 * 使显示时间显示为与接口一样长度(数据库)
	 */
	public String cEarly_time="";
	
	/*
	 * 使显示时间显示为与接口一样长度(接口)
	 */
	public String cLate_time="";
	
	/*
	 * 是否已发送
	 */
	public boolean isSend=true;
}
