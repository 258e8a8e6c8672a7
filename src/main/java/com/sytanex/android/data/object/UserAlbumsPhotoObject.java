/*
 * Serializable detail for one photo inside an album; all six fields, the view count and upload
 * time among them, are plain strings with no parsing or checks.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;

/**
 * 相册子级展示图片详细
 *
 */
public class UserAlbumsPhotoObject implements Serializable {
	private static final long serialVersionUID = -6712608497761713727L;
	
	/*
	 * 注释
	 */
	public String cAlbum_name;
	
	/*
	 * 上传时间
	 */
	public String cTime;
	
	/*
	 * 图名
	 */
	public String cName;
	
	/*
	 * 图片地址
	 */
	public String cSrc;
	
	/*
	 * 描述
	 */
	public String cDescript;
	
	/*
	 * 查看次数
	 */
	public String cView;
}
