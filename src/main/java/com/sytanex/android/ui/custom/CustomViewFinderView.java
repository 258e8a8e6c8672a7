/*
 * Scanner overlay that draws a centred square frame and dims everything around it. A horizontal
 * laser line blinks across the frame's middle, and candidate points fed in by the decoder are
 * drawn on top. Points are added from another thread under a lock on the list, drawn once, then
 * cleared. Each onDraw schedules the next redraw of the frame area 100 ms later, which drives the
 * blinking.
 */
package com.sytanex.android.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.sytanex.android.ui.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描取景框：遮罩、边框、扫描线和可能的结果点
 */
public final class CustomViewFinderView extends View {

	/**
	 * Laser alpha sequence, one step per draw: it ramps from 0 to 255 and back down in 8 steps.
	 */
	private final static int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private final static long ANIMATION_DELAY = 100L;
	private final static int MAX_RESULT_POINTS = 20;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mMaskColor, mFrameColor, mLaserColor, mResultPointColor;
	private int mScannerAlpha;
	private List<ResultPoint> mPossibleResultPoints = new ArrayList<ResultPoint>();

	public CustomViewFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskColor = getResources().getColor(R.color.viewfinder_mask);
		mFrameColor = getResources().getColor(R.color.viewfinder_frame);
		mLaserColor = getResources().getColor(R.color.viewfinder_laser);
		mResultPointColor = getResources().getColor(R.color.possible_result_points);
	}

	/**
	 * Keeps the newest MAX_RESULT_POINTS points by dropping the oldest. It is synchronized because
	 * points come from the decoding thread while onDraw reads them on the UI thread.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (mPossibleResultPoints) {
			mPossibleResultPoints.add(point);
			if (mPossibleResultPoints.size() > MAX_RESULT_POINTS) {
				mPossibleResultPoints.remove(0);
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The frame side is 5/8 of the shorter side: 720x1280 gives side 450 and frame 135,415 to
		// 585,865.
		int side = Math.min(width, height) * 5 / 8;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2,
				(width + side) / 2, (height + side) / 2);

		// 取景框外的遮罩
		mPaint.setColor(mMaskColor);
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		// The mask strips start one pixel past frame.right and frame.bottom, where the 2px borders
		// below, also drawn to +1, end.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, mPaint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, mPaint);
		canvas.drawRect(0, frame.bottom + 1, width, height, mPaint);

		// 边框
		mPaint.setColor(mFrameColor);
		canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, mPaint);
		canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, mPaint);
		canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, mPaint);
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, mPaint);

		// 中间闪烁的扫描线
		mPaint.setColor(mLaserColor);
		mPaint.setAlpha(SCANNER_ALPHA[mScannerAlpha]);
		// Advances once per draw; at about 100 ms per draw, one full blink takes roughly 800 ms.
		mScannerAlpha = (mScannerAlpha + 1) % SCANNER_ALPHA.length;
		int middle = frame.height() / 2 + frame.top;
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, mPaint);

		// 可能的结果点，画过一次即清除
		mPaint.setColor(mResultPointColor);
		synchronized (mPossibleResultPoints) {
			for (ResultPoint point : mPossibleResultPoints) {
				// Point coordinates are offset by the frame's top-left corner.
				canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, mPaint);
			}
			mPossibleResultPoints.clear();
		}

		// Only the frame rectangle is invalidated, and every draw reschedules, so the laser keeps
		// blinking while the view is drawn.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
				frame.right, frame.bottom);
	}
}
