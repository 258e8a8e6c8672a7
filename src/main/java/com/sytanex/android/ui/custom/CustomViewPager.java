/*
 * A ViewPager that takes every touch away from its children and sorts each gesture at release. A
 * release within 14 px of the press on both axes counts as a tap for OnSingleTouchListener;
 * otherwise the swipe direction moves a public page counter kept within 0..maxCount. It asks its
 * parent not to intercept during press and move, and passes all non-tap events on to ViewPager's
 * own paging.
 */
package com.sytanex.android.ui.custom;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sytanex.android.ui.util.CommonUtil;

/**
 * 详情页面ViewPager，继承ViewPager并扩展手势事件
 */
public class CustomViewPager extends ViewPager{
	
	/**
	 * May be null, in which case taps are ignored.
	 */
	OnSingleTouchListener onSingleTouchListener;
	
	private static final String mTag = "CustomViewPager";
	
	PointF downP = new PointF();
	PointF curP = new PointF();
	
	/**
	 * Separate from ViewPager's current item and changed only on ACTION_UP.
	 */
	public int page=0;			//起始位置	
	
	/**
	 * Set only by the two-argument setOnSingleTouchListener; while it stays 0 the counter never
	 * increases.
	 */
	private int maxCount;
	
	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		 // Returning true routes every touch to onTouchEvent, so child views never receive them.
		 return true;
	 }

	/**
     * 重写View的onTouchEvent(MotionEvent event)方法，扩展手势事件
     */
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		boolean isSuper = true;
        curP.x = arg0.getX();
        curP.y = arg0.getY();
        if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
			downP.x = arg0.getX();
			downP.y = arg0.getY();
			// 此句代码是为了通知他的父ViewPager现在进行的是本控件的操作，不要对我的操作进行干扰
			getParent().requestDisallowInterceptTouchEvent(true);
		}
        if (arg0.getAction() == MotionEvent.ACTION_MOVE) {
			// 此句代码是为了通知他的父ViewPager现在进行的是本控件的操作，不要对我的操作进行干扰
			getParent().requestDisallowInterceptTouchEvent(true);
        }
		if (arg0.getAction() == MotionEvent.ACTION_UP) {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, "按下时x===>"+downP.x+"，松开===>"+curP.x);
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, "按下时y===>"+downP.y+"，松开===>"+curP.y);
			// Press at (100, 200) and release at (110, 195) is a tap; returning early keeps this
			// UP from ViewPager, which did see the DOWN and any MOVEs.
			if (Math.abs(downP.x - curP.x) <= 14 && Math.abs(downP.y - curP.y) <= 14) {
				// 点击事件
				onSingleTouch();
				return true;
			} else if (downP.x > curP.x) {
				if (maxCount > page) {
					System.out.println("jcc page++ page = " + page);
					page++;
				}
				setPage();
			} else if (downP.x < curP.x) {
				// 向右滑
				if (page > 0) {
					System.out.println("jcc page-- page = " + page);
					page--;
				}
				setPage();
			}
		}
		// Every event except a tap's UP also reaches ViewPager for its own scrolling.
		if (isSuper) {
			isSuper = super.onTouchEvent(arg0);
		}
		return isSuper;
	}

	/** 
     * 单击事件监听函数
     */
    public void onSingleTouch() {
        if (onSingleTouchListener != null)
        {
            onSingleTouchListener.onSingleTouch();
        }
    } 
    
    /**
     * 设置滑动后的当前页
     */
    public void setPage(){
    	this.page=page;
    }
    
    /**
     * 获取滑动后的当前页
     * @return 返回当前页
     */
    public int getPage(){
    	return page;
    }
    
    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
    	this.onSingleTouchListener = onSingleTouchListener;
    }
    
    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener,int length) {
    	this.onSingleTouchListener = onSingleTouchListener;
    	// length sets the upper bound for the swipe counter.
    	maxCount = length;
    }
}
