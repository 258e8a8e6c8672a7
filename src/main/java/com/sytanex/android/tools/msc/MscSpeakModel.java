package com.sytanex.android.tools.msc;

/*
 * 讯飞语音语义识别
 */

public class MscSpeakModel {
	/*
	 * 语音内容
	 */
	public String speakString;
	
	
}
