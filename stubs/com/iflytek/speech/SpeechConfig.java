// Stand-in for the iFlytek speech SDK: recognizer settings.
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate16k
	}
}
