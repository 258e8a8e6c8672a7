// Stand-in for the iFlytek speech SDK's recognition dialog (no window, no microphone). show() hears
// the words in the Java system property "iflytek.words": on the main thread, after show() returns,
// the listener set by then gets onResults([words], true) and onEnd(null); with no words it gets
// onEnd(SpeechError) only.
package com.iflytek.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private RecognizerDialogListener mListener;
	private boolean mShowing;

	public RecognizerDialog(Context context, String params) {
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	public void show() {
		mShowing = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mShowing || mListener == null) {
					return;
				}
				String words = System.getProperty("iflytek.words");
				RecognizerDialogListener listener = mListener;
				if (words == null || words.length() == 0) {
					mShowing = false;
					listener.onEnd(new SpeechError());
					return;
				}
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(words));
				listener.onResults(results, true);
				mShowing = false;
				listener.onEnd(null);
			}
		});
	}

	public void dismiss() {
		mShowing = false;
	}

	public void Destory() {
		mShowing = false;
	}
}
