/*
 * Serializable record of one prize in the user's prize pool, with its id, shop id, redemption
 * code, images, price, discount and times all kept as strings. cType, which marks whether it can
 * be redeemed directly, is a string as well. The isUsed flag is kept locally and starts false.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class UserLotterypondObject implements Serializable {
	private static final long serialVersionUID = -1622727317385164712L;
	/*
	 * 奖品id
	 */
	public String cId;
	
	/*
	 * 店铺id
	 */
	public String cPid;
	
	/*
	 * 兑奖码
	 */
	public String cPass;
	
	/*
	 * 奖品名称
	 */
	public String cTitle;
	
	/*
	 * 奖品图标
	 */
	public String cImg;
	
	/*
	 * 奖品缩略图
	 */
	public String cThumb;
	
	/*
	 * 摇一摇的地址
	 */
	public String cAddress;
	
	/*
	 * 奖品价值
	 */
	public String cPrice;
	
	/*
	 * 享受优惠
	 */
	public String cDiscount;
	
	/*
	 * 是否直接可兑奖
	 */
	public String cType;
	
	/*
	 * 兑奖时间
	 */
	public String cDeal_time;
	
	/*
	 * 结束时间
	 */
	public String cEnd_time;
	
	/*
	 * 当前时间
	 */
	public String cNow_time;
	
	/*
	 * 距离
	 */
	public String cDistance;
	
	/*
	 * 领取与否
	 */
	public boolean isUsed=false;
	
}
