/*
 * Keeps app-wide state in static fields and hands out one lazily built instance that runs startup
 * and teardown. The first getINTERNAL call builds that instance, and its constructor starts the
 * ManageMemery thread that trims the shared image loader. initData needs the context stored by
 * getINTERNAL(Context). It builds ConfigObject from that context, loads its saved values and
 * starts the image loader; destory stops the loader. Location data comes in through setMapInfo and
 * goes out through getMapInfo, which can block while it waits for a city.
 */
package com.sytanex.android.data.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.location.BDLocation;
import com.tcsos.util.Common;
import com.sytanex.android.data.object.ConfigObject;
import com.sytanex.android.data.object.MapObject;
import com.sytanex.android.data.object.MscObject;
import com.sytanex.android.tools.msc.MscManage;
import com.sytanex.android.ui.util.image.AsynImageLoader;
import com.sytanex.android.ui.util.image.AsynImageLoaderFactory;

public class ManageData{
	
	
	public static MscManage mMscManage = null;
	
	public static MscObject 	mMscObject;
	public static ConfigObject 	mConfigObject;
	
	/**
	 * Created when the class loads; ManageMemery reads this field on its own thread, so it has to
	 * stay non-null.
	 */
	public static AsynImageLoader mAsynImageLoader = AsynImageLoaderFactory.createAsynImageLoader();
	
	public static String mDeviceId = null;
	
	private static ManageMemery memManager;
	private static Context 	mContext;
	
	private static MapObject mMapObject;
	
	private static boolean mInitData = false;

	/**
	 * Holder idiom: INTERNAL is built only when the holder class is first touched, and the JVM's
	 * class-init lock makes that happen once.
	 */
	private static final class ManageDataHoder {
		private static final ManageData INTERNAL = new ManageData();
	}

	/**
	 * Private, so the holder is the only creator and the trimming thread is started once.
	 */
	private ManageData() {
		memManager = new ManageMemery();
		new Thread(memManager).start();
	}

	/**
	 * Replaces the stored context on every call, so initData uses the context from the most recent
	 * caller.
	 */
	public static ManageData getINTERNAL(Context context) {
		mContext = context;

		return ManageDataHoder.INTERNAL;
	}

	public static ManageData getINTERNAL() {
		return ManageDataHoder.INTERNAL;
	}

	public static void setMapInfo(BDLocation data) {
		if (data != null) {
			// Created on first use so a later getMapInfo sees the filled fields; a null location
			// leaves everything as it was.
			if(mMapObject == null){
				mMapObject = new MapObject();
			}
			
			mMapObject.sCity = data.getCity();
			mMapObject.sAddress = data.getAddrStr();
			mMapObject.sCode = data.getCityCode();
			mMapObject.sLongitude = Common.objectToString(data.getLongitude());
			mMapObject.sLatitude = Common.objectToString(data.getLatitude());
		}
	}
	
	public static MapObject getMapInfo() {
		
		if(mMapObject == null){
			mMapObject = new MapObject();
		}
		
		
		// Polls up to 3 times, 1.5 s apart, so a caller can block for about 4.5 s. If sCity is
		// still null after that, the object comes back with its defaults. An interrupt still
		// counts as one try because num is raised before the sleep.
		int num = 0;
		
		while (mMapObject.sCity == null && num != 3) {
			try {

				num++;
				Thread.sleep(1500);//重试3次，每次间隔1.5秒

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return mMapObject;
	}

	/**
	 * @description 初始化本地数据
	 */
	public void initData(){
		// The guard makes the config load and the loader start happen once per process.
		if(!mInitData){
			mConfigObject = new ConfigObject(mContext);
			mConfigObject.loadData();
			
			mAsynImageLoader.start();
			
			mInitData = true;
		}
	}
	
	/**
	 * @description 初始化Sqlite
	 */
	public SQLiteDatabase mSQLiteDatabase;
	public void openSqlite(){
		// Opens a new handle only when none exists or the old one has been closed.
		if(mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()){
		    mSQLiteDatabase = SQLiteDatabase.openDatabase(
		    		"/data/data/com.sytanex.android.ui.activity/databases/sytanex.db", null, SQLiteDatabase.OPEN_READWRITE);
		}
	}
	
	public void closeSqlite(){
		// Expects openSqlite to have set the handle first.
		mSQLiteDatabase.close();
	}
	
	/**
	 * @description 启动时需要运行线程
	 */
	public void startClientRunnable(){}
	
	/**
	 * @description 销毁线程
	 */
	public void destoryClientRunnable(){}
	
	/**
	 * @description 销毁整个系统
	 */
	public void destory(){
		mAsynImageLoader.stop();
	}
}
