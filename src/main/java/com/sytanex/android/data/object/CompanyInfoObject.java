package com.sytanex.android.data.object;

import java.io.Serializable;

public class CompanyInfoObject implements Serializable {
	/**
	 * Keep this value fixed when editing fields. A different value makes objects serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -4327349967526892155L;

	public String sCid 			= null;		//公司ID
	public String sTitle 		= null;		//公司名称
	public String sPid 			= null;		//小区名称
	
	public String sAddress 		= null;		//小区地址
	public String sIntro 		= null;		//公司介绍
	public String sLogo 		= null; 	//公司Logo

	public String sPhone 		= null; 	//公司联系电话
	/**
	 * Coordinates are strings here, unlike OverlayItemObject's doubles, so convert them before
	 * use.
	 */
	public String sCoordx 		= null; 	//经度
	public String sCoordy 		= null; 	//纬度
	
	public String sCredit 		= null; 	//公司可用积分
	public String sService 		= null; 	//客服热线
	public String sSite 		= null; 	//公司网站
	
	public String sOpenTime 	= null; 	//开门时间
	public String sEndTime 		= null; 	//关门时间
	public String sTime 		= null; 	//营业时间描述
	public String sEndDay 		= null; 	//最迟免费送达时间
	
	public String sUid 			= null; 	//用户ID 判断用户的 【关注 】属性
	public String sTrueName 	= null; 	//联系人
	
	/**
	 * The int flags default to 0 when they are never assigned.
	 */
	public int sReturn; 		//成功失败标志
	public int sCity; 		//城市标志
	
	public String sPop_score = null;
	public String sCollect_num = null; 
	public String sServicePrice = null;
	public String sServiceDistance = null;
}
