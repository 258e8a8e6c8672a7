/*
 * Reads, downsamples, displays, saves and deletes images on external storage, and keeps the list
 * of images chosen for posting. IsBitMap is the shared guard: the setters, delBitMap and saveImage
 * skip a null or recycled bitmap instead of failing. An OutOfMemoryError while decoding is logged
 * and returned as null, so callers must check the result.
 */
package com.sytanex.android.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sytanex.android.data.object.ImageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片工具：SD卡图片读取/缩放/保存，发布页面待上传图片列表，缓存目录清理
 */
public class ImgGetUtil {
	private final static String mTag = "ImgGetUtil";
	private final static int SMALL_SIZE = 240;// 缩略图最长边不超过的像素
	// 发布页面选中的图片
	private static List<ImageObject> mPostImageObjects = new ArrayList<ImageObject>();

	/**
	 * The list is static and shared by the whole process. Duplicates are added as they are and
	 * stay until delPostImageObject releases and clears them all.
	 */
	public static void addPostImageObject(ImageObject imgobj) {
		mPostImageObjects.add(imgobj);
	}

	/** 释放全部发布图片的位图并清空列表 */
	public static void delPostImageObject() {
		for (ImageObject imgobj : mPostImageObjects) {
			imgobj.destory();
		}
		mPostImageObjects.clear();
	}

	public static boolean IsBitMap(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	public static void delBitMap(Bitmap bitmap) {
		if (IsBitMap(bitmap)) {
			bitmap.recycle();
		}
	}

	public static void setBitmapImageView(Bitmap bitmap, ImageView view) {
		if (IsBitMap(bitmap) && view != null) {
			view.setImageBitmap(bitmap);
		}
	}

	@SuppressWarnings("deprecation")
	public static void setBitmapBackView(Bitmap bitmap, View view) {
		if (IsBitMap(bitmap) && view != null) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	/** 读取SD卡原图，失败返回null */
	public static Bitmap getCdcardImage(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "getCdcardImage OOM " + path);
			return null;
		}
	}

	/** 读取SD卡图片的缩略图(按2的倍数缩小，最长边不超过SMALL_SIZE) */
	public static Bitmap getCdcardSmallImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the width and height, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int max = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		// Doubles the sample size until the longest side fits. A 1000x600 image gives 1000, 500
		// and 250, all over 240, then 125 at size 8, so it decodes at about 125x75.
		while (max / opts.inSampleSize > SMALL_SIZE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "getCdcardSmallImage OOM " + path);
			return null;
		}
	}

	public static boolean saveImage(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		if (!IsBitMap(bitmap)) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			boolean ok = bitmap.compress(format, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "saveImage " + path + ": " + e.getMessage());
			return false;
		}
	}

	/** 删除目录及其中全部文件 */
	public static void cleanDisk(String path) {
		cleanAll(path);
		// delete only succeeds once cleanAll has emptied the folder, and its result is ignored.
		new File(path).delete();
	}

	/** 删除目录中的全部文件(保留目录)，全部删除成功返回true */
	public static boolean cleanAll(String path) {
		boolean ok = true;
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// A subdirectory is emptied before it is deleted, because File.delete fails on
					// a non-empty folder. Since ok is and-ed, one failure makes the result false,
					// but the loop carries on.
					ok &= cleanAll(f.getPath());
				}
				ok &= f.delete();
			}
		}
		return ok;
	}

	/** 替换图片地址中的尺寸，如"_200x150."换成"_800x600." */
	public static String changeImageSize(String oldSize, String newSize, String url) {
		// Replaces every occurrence, not just the first; a null url gives null.
		return url == null ? null : url.replace(oldSize, newSize);
	}
}
