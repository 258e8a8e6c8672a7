/*
 * Carries an image's size, address, path and decoded Bitmap; destory frees the bitmap.
 */
package com.sytanex.android.data.object;

import android.graphics.Bitmap;

/**
 *  自定义图片处理对象(VO Object)
 */
public class ImageObject
{
	public int Width 				= 0;
	public int Height 				= 0;
	public String Url 				= null;
	public String Path				= null;
	public Bitmap ImgBitmap			= null;
	
	public void destory(){
		// Skips a null or already recycled bitmap, so a second call does no harm; ImgBitmap still
		// refers to the recycled object afterwards.
		if(ImgBitmap != null && !ImgBitmap.isRecycled()){
			ImgBitmap.recycle();
		}
	}
}
