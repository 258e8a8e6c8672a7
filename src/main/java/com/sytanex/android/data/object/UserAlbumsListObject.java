/*
 * Serializable entry for one album in a personal album list; every field, including the photo
 * count and the upload time, is kept as a raw string.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

/**
 * 个人相册列表
 */
public class UserAlbumsListObject implements Serializable {
	private static final long serialVersionUID = -8121633470511220529L;
	
	/*
	 * 相册标识
	 */
	public String cAid;
	
	/*
	 * 相册名
	 */
	public String cName;
	
	/*
	 * 相册封面
	 */
	public String cSrc;
	
	/*
	 * 相册注释
	 */
	public String cAlbum_name;
	
	/*
	 * 相册照片数目
	 */
	public String cCount;
	
	/*
	 * 上传时间
	 */
	public String cTime;
	
	
}
