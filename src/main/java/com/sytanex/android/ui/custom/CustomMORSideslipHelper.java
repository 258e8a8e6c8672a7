/*
 * Lets the user drag a content view sideways to uncover a menu, by moving the content's
 * LinearLayout left margin between leftEdge (minus the menu width) and rightEdge (0). Building()
 * must be called after construction to attach the touch listener. On release, swipe direction plus
 * distance or fling speed picks a ScrollTask toward the menu or the content. The task steps the
 * margin 30 px each 20 ms, applies each step on the UI thread, then records the end state that
 * Scorll() reads.
 */
package com.sytanex.android.ui.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class CustomMORSideslipHelper {
	/**
	 * Static, so every instance shares it. It is set at the end of each scroll task to match the
	 * way that task went.
	 */
	private static boolean isMenu = false;
	
	private Context mContext;
	
	/**
	 * Pixels per second, because getScrollVelocity computes over 1000 ms and drops the sign.
	 */
	public static final int SNAP_VELOCITY = 200;

	private int screenWidth;
	/**
	 * Most negative margin, minus the menu width, set in initValues; rightEdge 0 is the resting
	 * position with content fully shown.
	 */
	private int leftEdge;
	private int rightEdge = 0;
	/**
	 * The constructor overwrites this default; the menu width is screenWidth minus it, so a 720 px
	 * screen with 80 gives a 640 px menu and leftEdge -640.
	 */
	private int menuPadding = 80;

	private float xDown;
	private float xMove;
	private float xUp;

	private View content;
	private View menu;

	private LinearLayout.LayoutParams contentParams;
	/**
	 * Per instance and set only when a scroll task finishes; it decides whether a drag measures
	 * from leftEdge or from 0.
	 */
	private boolean isMenuVisible;

	private VelocityTracker mVelocityTracker;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param content
	 *            主界面对象
	 * @param menu
	 *            菜单界面对象
	 */
	public CustomMORSideslipHelper(Context context, View content, View menu,
			int menuPadding) {
		mContext = context;
		this.content = content;
		this.menu = menu;
		this.menuPadding = menuPadding;
		screenWidth = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		// Needs the content's layout params to be LinearLayout.LayoutParams, or the cast in
		// initValues throws ClassCastException.
		initValues();
	}

	public boolean IsMenu()
	{
		return isMenu;
	}
	
	/**
	 * Chooses by the static isMenu, so the last scroll finished by any instance decides the
	 * direction.
	 */
	public void Scorll()
	{
		if(isMenu)
		{
			scrollToContent();
		}else
		{
			scrollToMenu();
		}
	}
	
	public void Building()
	{
		// Until this runs, drags on the content do nothing; the listener returns true and so
		// consumes every touch event on it.
		content.setOnTouchListener(onTouch);
	}
	private void initValues()
	{
		contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
		// The menu width must be set before leftEdge reads it back.
		menu.getLayoutParams().width = screenWidth - menuPadding;
		leftEdge = -menu.getLayoutParams().width;
		contentParams.leftMargin = 0;
		contentParams.width = screenWidth;
	}
	
	/**
	 * 滑动监听事件
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Every event, DOWN included, goes into the tracker so the velocity read at UP covers
			// the whole gesture.
			createVelocityTracker(event);
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					xDown = event.getRawX();
					break;

				case MotionEvent.ACTION_MOVE:
					xMove = event.getRawX();
					// Negative when the finger moves left; with the menu shown and leftEdge -640,
					// a 100 px rightward drag gives a margin of -540.
					int distanceX = (int) (xMove - xDown);
					if (isMenuVisible)
					{
						contentParams.leftMargin = leftEdge + distanceX;
					} else
					{
						contentParams.leftMargin = distanceX;
					}
					// Keeps the margin within leftEdge..rightEdge whatever the drag length.
					if (contentParams.leftMargin < leftEdge)
					{
						contentParams.leftMargin = leftEdge;
					} else if (contentParams.leftMargin > rightEdge)
					{
						contentParams.leftMargin = rightEdge;
					}
					content.setLayoutParams(contentParams);
					break;

				case MotionEvent.ACTION_UP:
					xUp = event.getRawX();
					// Only a leftward swipe with the menu hidden or a rightward swipe with it
					// shown starts a scroll; a zero-length release starts none.
					if (wantToShowMenu())
					{
						if (shouldScrollToMenu())
						{
							scrollToMenu();
						} else
						{
							scrollToContent();
						}
					} else if (wantToShowContent())
					{
						if (shouldScrollToContent())
						{
							scrollToContent();
						} else
						{
							scrollToMenu();
						}
					}
					// The next DOWN obtains a fresh tracker through createVelocityTracker.
					recycleVelocityTracker();
					break;
			}
			return true;
		}
	};
	
	/**
	 * 判断是否应该出现内容的
	 * 
	 * @return 当手指向右滑动，且当前菜单是可见的，则认为是想要显示内容
	 */
	private boolean wantToShowContent()
	{
		return xUp - xDown > 0 && isMenuVisible;
	}
	
	/**
	 * 判断是否应该出现菜单的
	 * 
	 * @return 当手指向左滑动，且当前菜单是不可见的，则认为是想要显示菜单
	 */
	private boolean wantToShowMenu()
	{
		return xUp - xDown < 0 && !isMenuVisible;
	}

	/**
	 * 判断是否应该滚动将菜单展示出来。如果手指移动距离大于屏幕的1/2，或者手指移动速度大于SNAP_VELOCITY
	 * ，就认为应该滚动将菜单展示出来。
	 * 
	 * @return 如果应该滚动将菜单展示出来返回true，否则返回false。
	 */
	private boolean shouldScrollToMenu()
	{
		// On a 720 px screen, a leftward drag over 360 px or a fling faster than 200 px/s opens
		// the menu.
		return xDown - xUp > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 判断是否应该滚动将内容展示出来。如果手指移动距离加上menuPadding大于屏幕的1/2，或者手指移动速度大于SNAP_VELOCITY
	 * ，就认为应该滚动将内容展示出来。
	 * 
	 * @return 如果应该滚动将内容展示出来返回true，否则返回false。
	 */
	private boolean shouldScrollToContent() {
		// With a 720 px screen and menuPadding 80, a rightward drag over 280 px is enough to close
		// the menu.
		return xUp - xDown + menuPadding > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 将屏幕滚动到菜单界面，滚动速度设定为-30.
	 */
	private void scrollToMenu() {
		new ScrollTask().execute(-30);
	}

	/**
	 * 将屏幕滚动到内容界面，滚动速度设定为30.
	 */
	private void scrollToContent() {
		new ScrollTask().execute(30);
	}

	/**
	 * 创建VelocityTracker对象，并将触摸content界面的滑动事件加入到VelocityTracker当中。
	 * 
	 * @param event
	 *            content界面的滑动事件
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 获取手指在content界面滑动的速度。
	 * 
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 滚动任务，每次滚动线程休眠20毫秒
	 * 
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer>
	{

		@Override
		protected Integer doInBackground(Integer... speed)
		{
			// Starts from wherever the drag left the margin, so the animation continues from the
			// finger's position.
			int leftMargin = contentParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true)
			{
				// With margin -620 and step -30 the sum -650 passes leftEdge -640, so the loop
				// stops at -640 and returns it rather than publishing it.
				leftMargin = leftMargin + speed[0];
				if (leftMargin > rightEdge)
				{
					leftMargin = rightEdge;
					break;
				}
				if (leftMargin < leftEdge)
				{
					leftMargin = leftEdge;
					break;
				}
				// Views are changed only in onProgressUpdate on the UI thread, not from this
				// background thread.
				publishProgress(leftMargin);
				// 为了要有滚动效果产生，每次循环使线程睡眠20毫秒，这样肉眼才能够看到滚动动画。
				sleep(20);
			}
			if (speed[0] > 0)
			{
				isMenuVisible = false;
			} else
			{
				isMenuVisible = true;
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin)
		{
			contentParams.leftMargin = leftMargin[0];
			content.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin)
		{
			// The shared flag is updated on the UI thread together with the final margin.
			isMenu = isMenuVisible;
			contentParams.leftMargin = leftMargin;
			content.setLayoutParams(contentParams);
		}
	}

	/**
	 * 使当前线程睡眠指定的毫秒数。
	 * 
	 * @param millis
	 *            指定当前线程睡眠多久，以毫秒为单位
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt is only printed; the scroll loop keeps running.
			e.printStackTrace();
		}
	}
}
