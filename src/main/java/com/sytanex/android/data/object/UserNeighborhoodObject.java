/*
 * Serializable record of one nearby neighbor. Unlike UserInfoObject, sex and age here are ints,
 * and cLastLoginTime is a CharSequence rather than a String.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

/**
 * 查看附近邻居数据类
 */
public class UserNeighborhoodObject implements Serializable {
	private static final long serialVersionUID = -5284820461597824561L;
	
	/**
	 * 邻居距离
	 */
	public CharSequence cLastLoginTime;
	
	/*
	 * 身份
	 */
	public String cIdentity;
	
	/*
	 * 性别
	 */
	public int cSex;
	
	/*
	 * 昵称
	 */
	public String cNickname;
	
	/*
	 * 头像
	 */
	public String cHead;
	
	/*
	 * 用户id
	 */
	public String cUid;
	
	/*
	 * 楼栋
	 */
	public String cFloor;
	
	/*
	 * 门牌
	 */
	public String cFlat;
	
	/*
	 * 年龄
	 */
	public int cAge;
	
	/*
	 * 用户小区
	 */
	public String cCname;
}
