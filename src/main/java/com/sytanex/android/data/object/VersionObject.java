package com.sytanex.android.data.object;

/**
 * 备注：摇必嗨版本更新
 * @param sId:更新id
 * @param sName:更新名称
 * @param sUrl:更新地址
 * @param sDescript:更新说明
 * @param sTate:成功1，失败0
 * @param sMust:是否强制更新
 * @param sTime:更新时间
 */
public class VersionObject {
		/**
		 * 更新id
		 */
		public String sId;
		
		/**
		 * 更新名
		 */
		public String sName;
		
		/**
		 * 更新地址
		 */
		public String sUrl;
		
		/**
		 * 更新描述
		 */
		public String sDescript;
		
		/**
		 * 是否成功 1、0
		 */
		public String sTate;
		
		/**
		 * 是否强制更新
		 */
		public boolean sMust;
		
		/**
		 * 更新时间
		 */
		public String sTime;
}
