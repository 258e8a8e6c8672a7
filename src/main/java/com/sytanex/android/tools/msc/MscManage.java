/*
 * Wraps a speech-recognition dialog for voice input. Given a non-null context, the constructor
 * builds the dialog from the app id, selects the "vsearch" engine at 16 kHz and attaches a
 * listener. That listener joins each batch of results into one string and stores it in the shared
 * static ManageData.mMscObject.speak. start, dismiss and destroy then drive that same dialog.
 * Within this class only the constructor calls mscInit, so once destroy releases the dialog it is
 * not rebuilt.
 */
package com.sytanex.android.tools.msc;

import android.content.Context;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.UploadDialog;
import com.sytanex.android.data.data.ManageData;

import java.util.ArrayList;

/**
 * 科大讯飞MSC管理类
 * 
 */
public class MscManage {
	
	private static final String mTag = "MscManage";

	private Context mContext;

	/**
	 * Sent as the init parameter string "appid=" + mAppid when the dialog is created.
	 */
	private String mAppid = "YOUR_APP_ID";

	private static final String KEY_GRAMMAR_ID = "isr_grammar_id";
	private String mGrammarId;
	
	private ManageData mManageData;

	private boolean mKeyRight = true;
	
	private EditText mResultText;

	// 语义识别UI
	private RecognizerDialog isrDialog = null;
	// 上传语法UI
	private UploadDialog uploadDialog = null;
	
	// 初始化状态
	public Boolean mInitState = false;

	/**
	 * A null context skips setup entirely and leaves isrDialog null, while start and dismiss use
	 * the dialog without a null check.
	 */
	public MscManage(Context context) {
		if (context != null) {
			mManageData = ManageData.getINTERNAL(context);
			mscInit(context);
		}
	}

	public void start() {
		isrDialog.show();
	}
	
	public void dismiss() {
		mInitState = false;
		isrDialog.dismiss();
	}
	
	public void destroy() {
		if (isrDialog != null) {
			mInitState = false;
			isrDialog.Destory();
			isrDialog = null;
		}
	}

	public RecognizerDialog getRecognizerDialog() {
		if (isrDialog == null) {
			return null;
		}else {
			return isrDialog;
		}
	}

	private void mscInit(Context context) {
		// 初始化：
		if (!mInitState && isrDialog == null) {
			mContext = context;
			setInit(mContext);
			isrDialog.setEngine("vsearch", null, null);
			isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);
			// This listener only copies the recognized text into the shared static field, so
			// results reach other code only through ManageData.
			MscSpeakListener speakstr = new MscSpeakListener() {
				@Override
				public void onGetSpeakString(MscSpeakModel data) {
					ManageData.mMscObject.speak = data.speakString;
				}
			};
			isrDialog.setListener(getSearchListener(speakstr));
		}
	}
	
	// 初始化边界数据
	private Boolean setInit(Context context) {
		isrDialog = new RecognizerDialog(context, "appid=" + mAppid);
		if (isrDialog != null) {
			mInitState = true;
		}
		return mInitState;
	}

	/**
	 * set dialog listener
	 */
	private RecognizerDialogListener getSearchListener(final MscRecognizerDialogListener mSearch) {
		return new RecognizerDialogListener() {
			// One model object per listener is reused across callbacks; each result batch
			// overwrites its text.
			MscSpeakModel data = new MscSpeakModel();
			public void onResults(ArrayList<RecognizerResult> results,
					boolean isLast) {
				// Null results are ignored, but an empty list still writes an empty string to the
				// shared field.
				if (null != results) {
					StringBuilder builder = new StringBuilder();
					for (RecognizerResult recognizerResult : results) {
						builder.append(recognizerResult.text);
					}
					data.speakString = String.valueOf(builder);
					((MscSpeakListener) mSearch).onGetSpeakString(data);
				}
			}
			// identification finished
			public void onEnd(SpeechError error) {
			}
		};
	}
}
