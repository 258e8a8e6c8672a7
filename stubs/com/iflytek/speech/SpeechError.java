// Stand-in for the iFlytek speech SDK: why a recognition ended without text.
package com.iflytek.speech;

public class SpeechError {
}
