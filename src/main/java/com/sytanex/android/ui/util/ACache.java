/*
 * Disk cache of strings under the app cache directory, one file per key holding an expiry time and
 * the value. put writes the file, and getAsString reads it back, deleting it when it has expired
 * or cannot be read.
 */
package com.sytanex.android.ui.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

/**
 * 简单的磁盘字符串缓存：每个key一个文件，首行是过期时间(毫秒，0为不过期)，其后是内容
 */
public class ACache {
	private final static String mTag = "ACache";
	private File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		// Runs on every get(), since each call builds a new instance; an existing directory is
		// left as it is.
		mCacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		save(key, value, 0);
	}

	/** @param saveTime 保存秒数 */
	public void put(String key, String value, int saveTime) {
		// Converts seconds to an absolute time in ms: saveTime 60 stores now+60000.
		save(key, value, System.currentTimeMillis() + saveTime * 1000L);
	}

	private void save(String key, String value, long deadline) {
		try {
			FileOutputStream out = new FileOutputStream(getFile(key));
			try {
				// Stored as deadline, newline, value; the value may contain newlines, since only
				// the first one is split on.
				out.write((deadline + "\n" + value).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "put " + key + ": " + e.getMessage());
		}
	}

	/** 不存在或已过期返回null */
	public String getAsString(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		try {
			// The whole file is read at once, with its length cast to int.
			byte[] data = new byte[(int) file.length()];
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			String s = new String(data, "UTF-8");
			int n = s.indexOf('\n');
			// A file with no newline gives n=-1, so substring throws and the catch handles it.
			long deadline = Long.parseLong(s.substring(0, n));
			// Deadline 0, written by put(key,value), never expires.
			if (deadline == 0 || System.currentTimeMillis() < deadline) {
				return s.substring(n + 1);
			}
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "get " + key + ": " + e.getMessage());
		}
		// Reached when the entry has expired or cannot be read; removing the file lets later calls
		// return null at the exists check.
		file.delete();
		return null;
	}

	public void clear() {
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private File getFile(String key) {
		try {
			// URL encoding turns any key, even one containing '/', into a single file name; the
			// hash code is the fallback name.
			return new File(mCacheDir, URLEncoder.encode(key, "UTF-8"));
		} catch (Exception e) {
			return new File(mCacheDir, String.valueOf(key.hashCode()));
		}
	}
}
