/*
 * Vertical layout that puts a pull-down header above one content child and lets the user drag it
 * into view while the content is scrolled to its top. onInterceptTouchEvent takes over only
 * downward moves at the top while not refreshing. onTouchEvent then moves the header through
 * headerPrepareToRefresh and, on release, either starts the refresh or hides the header again.
 * mHeaderState goes from PULL_TO_REFRESH to RELEASE_TO_REFRESH and back while dragging, and to
 * REFRESHING on release. It returns to PULL_TO_REFRESH only when the owner calls
 * onHeaderRefreshComplete.
 */
package com.sytanex.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytanex.android.ui.activity.R;

/**
 * 下拉刷新：内容(AdapterView或ScrollView)在顶部时下拉显示头部，松开后回调刷新
 */
public class CustomPullToRefreshView extends LinearLayout {

	/**
	 * Header states; while REFRESHING, drags are ignored until onHeaderRefreshComplete resets the
	 * state.
	 */
	private final static int PULL_TO_REFRESH = 0;
	private final static int RELEASE_TO_REFRESH = 1;
	private final static int REFRESHING = 2;

	private View mHeaderView;
	private ImageView mHeaderImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderTextView;
	private int mHeaderViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	/**
	 * Screen Y from getRawY of the previous event; each MOVE's delta is measured against it.
	 */
	private int mLastMotionY;
	private View mContentView;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(CustomPullToRefreshView view);
	}

	public CustomPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mFlipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		// Inflated without attaching, then measured with unspecified specs (0,0) to learn its
		// natural height before any layout pass.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.custom_refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderTextView.setText(R.string.Pull_To_Refresh_Pull_Label);
		mHeaderView.measure(0, 0);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative top margin equal to its height hides the header above the top edge; margin 0
		// shows it fully.
		params.topMargin = -mHeaderViewHeight;
		// Added in the constructor, before the XML children are inflated, so the header is child
		// 0.
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Because the header is child 0, the first child declared in XML is at index 1 and is the
		// content checked by isContentAtTop.
		mContentView = getChildAt(1);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/**
	 * 刷新结束，隐藏头部
	 */
	public void onHeaderRefreshComplete() {
		// The owner must call this when its refresh work ends; until then the state stays
		// REFRESHING and new drags are ignored.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.Pull_To_Refresh_Pull_Label);
		mHeaderState = PULL_TO_REFRESH;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recorded here as well because after interception onTouchEvent receives no DOWN, and
			// its first MOVE measures from this value.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepts only a move below the DOWN point, outside REFRESHING, with the content at
			// its top; otherwise the child keeps the gesture.
			return y - mLastMotionY > 0 && mHeaderState != REFRESHING && isContentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mHeaderState != REFRESHING) {
				headerPrepareToRefresh(y - mLastMotionY);
			}
			// Updated on every MOVE so deltas are per event and the header margin accumulates
			// them.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the threshold starts the refresh, and a partial pull hides the header
			// again; during REFRESHING the header stays at margin 0.
			if (mHeaderState == RELEASE_TO_REFRESH) {
				headerRefreshing();
			} else if (mHeaderState != REFRESHING) {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			break;
		}
		// Returns true so the rest of the gesture keeps arriving here.
		return true;
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View child = list.getChildAt(0);
			// An adapter view with no child counts as at top. Otherwise the first visible position
			// must be 0 and its top not scrolled above the padding. Content that is neither an
			// AdapterView nor a ScrollView never counts as at top, so pulling stays off.
			return child == null || (list.getFirstVisiblePosition() == 0
					&& child.getTop() >= list.getPaddingTop());
		}
		return mContentView instanceof ScrollView && mContentView.getScrollY() == 0;
	}

	/**
	 * 拖动时移动头部(阻尼0.3)并切换提示
	 */
	private void headerPrepareToRefresh(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Damping 0.3: a 60px header starts at -60, and a 200px drag adds 60, reaching margin 0
		// and RELEASE_TO_REFRESH. The margin never goes below -height and has no upper limit.
		int topMargin = Math.max(params.topMargin + (int) (deltaY * 0.3f), -mHeaderViewHeight);
		setHeaderTopMargin(topMargin);
		// Text and arrow animation change only on a state transition, so each flip plays once per
		// threshold crossing, not on every move.
		if (topMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.Pull_To_Refresh_Release_Label);
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mFlipAnimation);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (topMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.Pull_To_Refresh_Pull_Label);
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mReverseFlipAnimation);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 keeps the header fully shown while refreshing; the listener is called
		// synchronously right after.
		setHeaderTopMargin(0);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.Pull_To_Refresh_Refreshing_Label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/**
	 * Passing the params back through setLayoutParams makes the changed margin trigger a new
	 * layout.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}
}
