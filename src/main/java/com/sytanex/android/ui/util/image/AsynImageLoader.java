/*
 * Loads images into ImageViews in three steps: a memory cache of soft references, then a disk file
 * named by the URL's MD5, then an HTTP download. showImageAsyn answers memory hits at once on the
 * calling thread and queues the rest. One worker thread, created by start(), takes tasks in order
 * and posts results to the main looper. Queued tasks wait until start() is called. The cache map
 * and queue are shared by both threads, hence the concurrent types.
 */
package com.sytanex.android.ui.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 异步图片加载：内存缓存(软引用) -> 磁盘缓存(Constants.IMG_CACHE_PATH) -> 网络下载，
 * 由一个后台线程依次处理，结果回到主线程显示
 */
public class AsynImageLoader implements Runnable {
	private final static String mTag = "AsynImageLoader";
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure. A cleared
	 * or recycled entry counts as a miss.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mMemroyCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private LinkedBlockingQueue<Task> mTaskQueue = new LinkedBlockingQueue<Task>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Thread mThread;

	private static class Task {
		ImageView view;
		String url;
	}

	/**
	 * The constructor is package-private, so instances come from AsynImageLoaderFactory.
	 */
	AsynImageLoader() {
	}

	public synchronized void start() {
		// Repeated start() calls keep the thread that is already running.
		if (mThread == null) {
			mThread = new Thread(this, mTag);
			mThread.start();
		}
	}

	public synchronized void stop() {
		if (mThread != null) {
			// The interrupt ends take() with InterruptedException, so the worker returns. A later
			// start() creates a new thread that shares the same queue and cache.
			mThread.interrupt();
			mThread = null;
		}
	}

	/**
	 * @param flag -1原样显示，-2按控件大小剪切显示
	 */
	public void showImageAsyn(ImageView view, String url, int flag) {
		if (view == null || CommonUtil.isNull(url)) {
			return;
		}
		if (flag == -2) {
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		SoftReference<Bitmap> ref = mMemroyCache.get(url);
		if (ref != null && ref.get() != null && !ref.get().isRecycled()) {
			view.setImageBitmap(ref.get());
			return;
		}
		Task task = new Task();
		task.view = view;
		task.url = url;
		// The same URL can be queued more than once; later tasks then hit the memory cache inside
		// loadBitmap.
		mTaskQueue.add(task);
	}

	public SoftReference<Bitmap> getMemroyItem(String url) {
		return url == null ? null : mMemroyCache.get(url);
	}

	public int getMemroySize() {
		return mMemroyCache.size();
	}

	public void clearMemroy() {
		mMemroyCache.clear();
	}

	/** 清空内存缓存和未处理的任务(磁盘缓存由ImgGetUtil.cleanAll清理) */
	public void clearAll() {
		mTaskQueue.clear();
		mMemroyCache.clear();
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			final Task task;
			try {
				task = mTaskQueue.take();
			} catch (InterruptedException e) {
				return;
			}
			final Bitmap bitmap = loadBitmap(task.url);
			if (bitmap == null) {
				// Failed loads are dropped silently, and the view keeps whatever it showed before.
				continue;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 控件已被复用到别的地址时不再显示
					Object tag = task.view.getTag();
					// A view without a String tag always gets the bitmap. A view tagged with a
					// different URL is left unchanged.
					if (!(tag instanceof String) || tag.equals(task.url)) {
						task.view.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private Bitmap loadBitmap(String url) {
		try {
			SoftReference<Bitmap> ref = mMemroyCache.get(url);
			if (ref != null && ref.get() != null && !ref.get().isRecycled()) {
				return ref.get();
			}
			File file = new File(Constants.IMG_CACHE_PATH, md5(url));
			byte[] data;
			if (file.exists()) {
				data = readAll(new FileInputStream(file));
			} else {
				data = download(url);
				// If the disk write fails, the partial file is deleted but the downloaded bytes
				// are still decoded. The image then shows without being cached.
				file.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				} catch (Exception e) {
					file.delete();
					CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "disk cache " + e.getMessage());
				}
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				mMemroyCache.put(url, new SoftReference<Bitmap>(bitmap));
			} else {
				// If the bytes don't decode, the cache file is deleted, so the next request
				// downloads it again.
				file.delete();
			}
			return bitmap;
		} catch (Throwable e) {
			// Catching Throwable also covers OutOfMemoryError while decoding, so the worker loop
			// keeps running.
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url + " " + e);
			return null;
		}
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// Any status other than 200 becomes an exception, and so a null bitmap.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// Signum 1 keeps the digest positive, and %032x pads leading zeros, so cache names are
		// always 32 hex digits.
		return String.format("%032x", new BigInteger(1, d));
	}
}
