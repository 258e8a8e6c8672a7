/*
 * Serializable holder of a title, image, index, type and two double coordinates.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

public class OverlayItemObject implements Serializable {

	/**
	 * 地图标注点实体VO对象
	 */
	private static final long serialVersionUID = -5417703791721391004L;

	public String sTitle = null;
	public String sImg = null;
	public int sIndex = 0;
	/**
	 * Doubles start at 0.0, so an unset point reads as latitude 0, longitude 0.
	 */
	public double sLatitude;
	public double sLongitude;
	public int sType	= 0;	//0代表默认的，非0代表某某类型；默认为0
}
