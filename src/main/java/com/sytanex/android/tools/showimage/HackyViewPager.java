/*
 * Wraps both touch paths of the ViewPager so an IllegalArgumentException thrown during touch
 * handling is swallowed instead of crashing the pager.
 */
package com.sytanex.android.tools.showimage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores the IllegalArgumentException some multi-touch events raise
 * ("pointerIndex out of range").
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// False means the event is not intercepted, so the child keeps receiving it.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The failed event counts as not consumed.
			return false;
		}
	}
}
