/*
 * Stores push messages in a local SQLite table and reads them back page by page, filtered by city,
 * login type and user. Each public method opens the database through
 * ApplicationUtil.getManageData(), works on its mSQLiteDatabase and closes it before returning.
 * getList and addMsg both create the table if it is missing, so either may run first. addMsg
 * writes the uid wrapped in commas and the t tag that getList matches on, while updateMsg and
 * deleteMsg address rows by their id column, not by the autoincrement _id.
 */
package com.sytanex.android.tools.pushmsg;

import android.database.Cursor;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * PushMsg Module
 */
public class PushMsgModel {
	/**
	 * Table name shared by all four methods and put into each statement.
	 */
	private static String sTable = "push_msg_table";
	
	/**
	 * Builds the WHERE clause piece by piece from "where 1", so each added condition can begin
	 * with "and", then maps every row of the page into a MsgObject.
	 */
	public static List<MsgObject> getList(int type, int time, int page, int pagesize) {
		ApplicationUtil.getManageData().openSqlite();
		String sqlcheck = "CREATE table IF NOT EXISTS " + sTable 
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,infoid TEXT, title TEXT,content TEXT,city TEXT, communityid TEXT," +
				 "type TEXT,msgtype TEXT,activity TEXT, uid TEXT, utype TEXT,time TEXT,isnew TEXT,t TEXT)";
		ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sqlcheck);
			
		List<MsgObject> rows = new ArrayList<MsgObject>();
		String sql = "SELECT * FROM %s where 1";
		// A type of 0 or 1 adds no type filter, and a time of 0 or less adds no time filter.
		if (type > 1) {
			sql += " and type = '" + type + "'";
		}
		
		if (time > 0) {
			sql += " and time > '" + time + "'";
		}
		String city;
		// The GPS city is used when it is set, otherwise the configured city.
		if (CommonUtil.strIsNull(ManageData.mConfigObject.gpsCity)) {
			city = ManageData.mConfigObject.sCity;
		} else {
			city = ManageData.mConfigObject.gpsCity;
		}
		
		// 没有城市，或者该城市的推送信息
		sql += " and (city='" + city +"' or city='' or city=null or city='null')";
		
		// 过滤用户类型
		switch (ManageData.mConfigObject.iLoginType) {
		// A login type other than -1, 0 or 1 adds no user-type condition.
		case -1:
			sql += " and (type = '1' or (type=4 and communityid=" + ManageData.mConfigObject.sCommunityId + "))";
			break;
			
		case 0:
			sql += " and (utype='" + ManageData.mConfigObject.iLoginType + "')";
			break;
			
		case 1:
			sql += " and (utype='" + ManageData.mConfigObject.iLoginType + "')";
			break;
		}
		// Rows stored for uid 0 match ",0,"; the placeholder matches rows whose comma-wrapped uid
		// list holds the logged-in id.
		sql += " and (uid like ',0,' or uid like ?)";
		String t = "zs";
		if ("http://www.server.example".equals("http://www.server.example")) {
			t = "zs"; // 正式
		} else {
			t = "test"; // 测试
		}
		// Rows with the same id collapse into one, and the newest insert comes first. The offset
		// is (page - 1) * pagesize, so page 2 with pagesize 10 skips 10 rows and shows the next 10.
		sql = sql + " and t='" + t + "' group by id ORDER BY _id DESC LIMIT " + ((page - 1) * pagesize) + ", " + pagesize;
		// The table name goes in only after all pieces are joined, since the only %s is the one in
		// the first piece.
		sql = String.format(sql, sTable);
		
		String[] selectionArgs = new String[] { };
		// With login id 42 the pattern is "%,42,%", which matches a stored ",42," but not ",142,".
		if (ManageData.mConfigObject.bIsLogin) {
			selectionArgs = new String[] {"%," + ManageData.mConfigObject.sLoginId + ",%"};
		}
		Cursor cursor = ApplicationUtil.getManageData().mSQLiteDatabase.rawQuery(sql, selectionArgs);
		// Both branches close the cursor and the database and return the list, which is empty when
		// no row matched.
		if (cursor.getCount() >= 1) {
			while (cursor.moveToNext()) {
				MsgObject item = new MsgObject();
				item.sId = cursor.getInt(cursor.getColumnIndex("id"));
				item.sInfoId = cursor.getInt(cursor.getColumnIndex("infoid"));
				item.sTitle = cursor.getString(cursor.getColumnIndex("title"));
				item.sContent = cursor.getString(cursor.getColumnIndex("content"));
				item.sCity = cursor.getString(cursor.getColumnIndex("city"));
				item.sCommunityId = cursor.getInt(cursor.getColumnIndex("communityid"));
				
				item.sType = cursor.getInt(cursor.getColumnIndex("type"));
				item.sMsgType = cursor.getInt(cursor.getColumnIndex("msgtype"));
				item.sActivty = toActivityClass(cursor.getString(cursor.getColumnIndex("activity")));
				item.sUid = cursor.getString(cursor.getColumnIndex("uid"));
				item.sUtype = cursor.getInt(cursor.getColumnIndex("utype"));
				
				item.sTime = cursor.getString(cursor.getColumnIndex("time"));
				item.sIsNew = cursor.getString(cursor.getColumnIndex("isnew"));
				
				rows.add(item);
			}
			cursor.close();
			ApplicationUtil.getManageData().closeSqlite();
			return rows;
		} else {
			cursor.close();
			ApplicationUtil.getManageData().closeSqlite();
			return rows;
		}
	}
	
	/**
	 * Turns the activity text written by addMsg (String.valueOf of a Class) back into the class.
	 */
	private static Class<?> toActivityClass(String stored) {
		if (stored == null) {
			return null;
		}
		// A stored "class com.app.Foo" becomes "com.app.Foo"; text with no loadable class, such as
		// "null", yields null.
		String name = stored.startsWith("class ") ? stored.substring(6) : stored;
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * 增加信息列表
	 * @param item
	 */
	public static void addMsg(MsgObject item) {
		// A null item writes nothing and leaves the database unopened.
		if (item != null) {
			ApplicationUtil.getManageData().openSqlite();
			String sqlcheck = "CREATE table IF NOT EXISTS " + sTable 
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,infoid TEXT, title TEXT,content TEXT,city TEXT, communityid TEXT," +
					 "type TEXT,msgtype TEXT,activity TEXT, uid TEXT, utype TEXT, time TEXT, isnew TEXT,t TEXT)";
			ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sqlcheck);
			
			String id;
			String sql = "INSERT INTO %s (id, infoid, title, content, city, communityid, type, msgtype, activity, uid, utype,time, isnew, t)" +
					" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			String t = "zs";
			if ("http://www.server.example".equals("http://www.server.example")) {
				t = "zs"; // 正式
			} else {
				t = "test"; // 测试
			}
			
			// The uid is wrapped in commas, so uid 42 is stored as ",42," for getList's LIKE
			// patterns.
			id = "," + item.sUid + ",";
			sql = String.format(sql , sTable);
			// 值以参数绑定，避免标题或内容中的引号破坏语句
			Object[] bindArgs = new Object[] { String.valueOf(item.sId), String.valueOf(item.sInfoId),
					String.valueOf(item.sTitle), String.valueOf(item.sContent), String.valueOf(item.sCity),
					String.valueOf(item.sCommunityId), String.valueOf(item.sType), String.valueOf(item.sMsgType),
					String.valueOf(item.sActivty), id, String.valueOf(item.sUtype), String.valueOf(item.sTime), "0", t };
			System.out.println(sql);
			// Every new row starts with isnew "0" and carries the same t value getList filters on.
			ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sql, bindArgs);
			ApplicationUtil.getManageData().closeSqlite();
		}
	}
	
	/**
	 * 更新推送信息
	 * @param id
	 */
	public static void updateMsg(int id, int isnew) {
		// An id below 1 does nothing, and any other id marks only that message. Any non-zero isnew
		// is stored as 1.
		if (id >= 1) {
			// Any non-zero isnew is stored as 1.
			if (isnew == 0) {
				isnew = 0;
			} else {
				isnew = 1;
			}
			ApplicationUtil.getManageData().openSqlite();
			String sql = "update " + sTable + " set isnew = '" + isnew + "' where 1 ";
			if (id > 0) {
				sql = sql + "and id = " + id;
			}
			ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sql);
			ApplicationUtil.getManageData().closeSqlite();
		}
	}
	
	/**
	 * 删除信息
	 * @param id
	 */
	public static void deleteMsg(int id) {
		// As in updateMsg, an id of 1 or more deletes only that message.
		if (id >= 1) {
			// An id of 1 or more deletes only the rows with that id; smaller ids do nothing.
			ApplicationUtil.getManageData().openSqlite();
			String sql = "delete from " + sTable + " where 1 ";
			if (id > 0) {
				sql = sql + " and id = " + id;
			}
			ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sql);
			ApplicationUtil.getManageData().closeSqlite();
		}
	}

}
