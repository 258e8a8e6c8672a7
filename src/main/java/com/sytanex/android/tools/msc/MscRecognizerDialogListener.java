/*
 * Abstract base holding one settable speak string, read back through _speakStr.
 */
package com.sytanex.android.tools.msc;

public abstract class MscRecognizerDialogListener {
	private String mSpeakStr;
	
	public void setSpeakStr(String str){
		mSpeakStr = str;
	}
	
	public String _speakStr(){
		return mSpeakStr;
	}

}
