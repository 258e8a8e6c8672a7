/*
 * Advert Gallery that turns every fling into one D-pad key press, so a swipe moves exactly one
 * item instead of scrolling by fling velocity.
 */
package com.sytanex.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告Gallery，每次滑动只切换一张
 */
public class CustomGalleryAdvert extends Gallery {

	public CustomGalleryAdvert(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Positive velocityX means the finger moved right, which maps to LEFT and selects the
		// previous item.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
