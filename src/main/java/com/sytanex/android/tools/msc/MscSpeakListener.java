/*
 * Adds the callback that MscManage invokes with each joined recognition result.
 */
package com.sytanex.android.tools.msc;

public abstract class MscSpeakListener extends MscRecognizerDialogListener{
	public abstract void onGetSpeakString(MscSpeakModel data);
}
