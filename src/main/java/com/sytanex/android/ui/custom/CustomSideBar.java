/*
 * Vertical strip of 27 index entries, '#' then A to Z, in equal slots. Touching or dragging
 * highlights the entry under the finger and reports it to the listener once per change; lifting or
 * cancel clears the highlight and background.
 */
package com.sytanex.android.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧首字母索引条，触摸到的字母通过监听回调
 */
public class CustomSideBar extends View {

	private final static String[] mLetters = { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	private int mChoose = -1;
	private Paint mPaint = new Paint();

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public CustomSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	/**
	 * 清除选中的字母
	 */
	public void clearLetter() {
		mChoose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each entry gets an equal slot: a 540px tall bar gives 20px per entry.
		float singleHeight = (float) getHeight() / mLetters.length;
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.GRAY);
			float x = (getWidth() - mPaint.measureText(mLetters[i])) / 2;
			// The baseline sits one descent above the slot's bottom, so descenders stay inside the
			// slot.
			canvas.drawText(mLetters[i], x, singleHeight * (i + 1) - mPaint.descent(), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a slot: y=45 on 540px gives 45/540*27=2.25, index 2, "B". A small negative y
		// truncates toward zero, so just above the top still gives "#".
		int index = (int) (event.getY() / getHeight() * mLetters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			clearLetter();
			break;
		default:
			// Translucent black background, alpha 0x40, while touched.
			setBackgroundColor(0x40000000);
			// The same index is not reported twice in a row; indexes past either end are ignored.
			if (index != mChoose && index >= 0 && index < mLetters.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(mLetters[index]);
				}
				invalidate();
			}
			break;
		}
		return true;
	}
}
