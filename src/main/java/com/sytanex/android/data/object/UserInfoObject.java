package com.sytanex.android.data.object;

import java.io.Serializable;

/**
 * Numeric values such as age, score, coordinates and city id are held as Strings; only cIs_get_num
 * is a boolean.
 */
public class UserInfoObject implements Serializable {
	/**
	 * Fixed serial id; changing it invalidates instances serialized before.
	 */
	private static final long serialVersionUID = 2133016408527159419L;
	
	/*
	 * 小区id
	 */
	public String cXid;
	
	/*
	 * 小区
	 */
	public String cXiaoqu;
	
	/*
	 * 小区封面
	 */
	public String cXq_cover;
	
	/*
	 * 身份
	 */
	public String cIdentity;
	
	/*
	 * 真实姓名
	 */
	public String cTruename;
	
	/*
	 * 昵称
	 */
	public String cNickname;
	
	/*
	 * 性别
	 */
	public String cSex;
	
	/*
	 * 年龄
	 */
	public String cAge;
	
	/*
	 * 生日
	 */
	public String cBirthday;
	
	/*
	 * 身高
	 */
	public String cHeight;
	
	/*
	 * 楼栋
	 */
	public String cFloor;
	
	/*
	 * 门牌
	 */
	public String cFlat;
	
	/*
	 * 摇币
	 */
	public String cScore;
	
	/*
	 * 总摇币数
	 */
	public String cRock_num;
	
	/*
	 * 是否领到新手红包
	 */
	public boolean cIs_get_num;
	
	/*
	 * 头像
	 */
	public String cHead;
	
	/*
	 * 所在地址cordY
	 */
	public String cCoord_y;
	
	/*
	 * 所在地址cordX
	 */
	public String cCoord_x;
	
	/*
	 * 登录时间
	 */
	public String cLogin_time;
	
	/*
	 * 手机号
	 */
	public String cMobile;
	
	/*
	 * 个人置顶照片
	 */
	public String cTop_pic;
	
	/*
	 * 城市id
	 */
	public String cCity;
	
	/*
	 * 城市
	 */
	public String cCity_name;
	
	/*
	 * 兴趣
	 */
	public String cIntrest_label;
}
