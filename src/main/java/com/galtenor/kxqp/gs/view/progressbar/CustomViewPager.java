/*
 * A horizontal scroll view used as a pager whose pages are the children of its single LinearLayout
 * child, each one screen width wide. Touch events feed a velocity tracker, and on release the
 * velocity in pixels per second goes to the scroll listener. Callers can then pass it to
 * getNewPosition to choose a page and to smoothScrollPagerTo to move there. Paging also updates an
 * optional indicator and shows an optional overlay only on the last page.
 */
package com.galtenor.kxqp.gs.view.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class CustomViewPager extends HorizontalScrollView {
	private boolean debug = false; // 调试开关
	private VelocityTracker velocityTracker = null; // 记录速度
	private int childCount = 0; // 子view的个数
	/**
	 * Taken from the screen width, not the view's width, so paging assumes the view spans the full
	 * screen.
	 */
	private int pageWidth; // 每页的宽度
	private Indicator indicator = null; // 页面指示器
	private View explore = null;// 滑动到最后一页时显示
	private OnScrollListener scrollListener; // 触摸状态监听
	private int currentPosition = 0; // 当前位置
    private Scroller scroller;

    public CustomViewPager(Context context) {
		super(context);
		init(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		velocityTracker = VelocityTracker.obtain();
		// The tracker is obtained here and again on attach, since detaching recycles it.
		pageWidth = context.getResources().getDisplayMetrics().widthPixels;
        scroller = new Scroller(context ,new DecelerateInterpolator());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The page count is refreshed only when there is exactly one child container with at least
		// one page in it.
		if (getChildCount() == 1) {
			ViewGroup container = (ViewGroup) getChildAt(0);
			if (container.getChildCount() > 0) {
				childCount = container.getChildCount();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The release event itself is not added to the tracker, so the velocity comes from the
		// down and move events only.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 获取一个单位内的速度
			velocityTracker.computeCurrentVelocity(1000);
			int xV = (int) velocityTracker.getXVelocity();
			if (debug) {
				Log.d("CustomNav", "FUCK onTouchEvent:  " + xV);
			}
			if (scrollListener != null) {
				scrollListener.onTouchUp(this, xV);
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			// Each new gesture starts with a cleared tracker, so the velocity reflects only the
			// current touch.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}
			velocityTracker.addMovement(event);
			if (scrollListener != null) {
				scrollListener.onTouchDown(this);
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			velocityTracker.addMovement(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void fling(int velocityX) {
		// The built-in fling gets only a thousandth of the velocity, so it barely carries the
		// content after release.
		super.fling(velocityX/1000);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
  		// While the scroller is still running, each frame moves the content to its current x.
  		if (scroller.computeScrollOffset()) {
  			int x = scroller.getCurrX();
  			if (debug) {
				Log.d("CustomNav", "computeScroll: " + x);
			}
			scrollTo(x, 0);
  		}
	}

	/**
	 * 速度大，滑动
	 * @param xVelocity
	 * @return 第几页
	 */
	public int getNewPosition(int xVelocity) {
		if (debug) {
			Log.d("CustomNav", "getNewPosition0: " + xVelocity);
		}
		LinearLayout container = (LinearLayout) getChildAt(0);
		int[] locaiton = new int[2];
		container.getLocationOnScreen(locaiton);// 子容器距离屏幕左边的距离，另，由于它是负数，所以取反。
		// The container's screen offset is negative once scrolled, so its absolute value divided
		// by the page width, rounded, is the nearest page. An offset of -1700 with 1080-pixel
		// pages gives 2.
		int i = Math.round(Math.abs(locaiton[0])*1.0f/pageWidth); 
		if (debug) {
			Log.d("CustomNav", "getNewPosition1: " + i);
		}
		// Velocity moves the page only when the content rests on the current page. Below -3000 it
		// goes forward, above 3000 back, and exactly 0 also goes forward.
		if (currentPosition == i) { // 处于停止位置且非滚动效果
			if (xVelocity < -3000) { // 向右
				i ++;
			} else if (xVelocity > 3000) { // 向左
				i --;
			} else {
				if (xVelocity == 0) { // 向右
					i ++;
				}
			}
		}
		if (debug) {
			Log.d("CustomNav", "getNewPosition2: " + i);
		}
		int position = 0;
		// The result is clamped to 0 through childCount - 1. If childCount is still 0, any
		// positive i yields -1.
		if (i > 0) {
			if ( i >= childCount - 1) {
				position = childCount - 1; // 最大值
			} else {
				position = i;
			}
		}
		if (debug) {
			Log.d("CustomNav", "getNewPosition3: " + i + " xVectory: " + xVelocity  +" i: " + position + " mChildCount: " + childCount);
		}
		return position;
	}
	
	/**
	 * 
	 * @return 当前页
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}
	
	/**
	 * 子相关
	 * @return 获取有多少个子项
	 */
	public int getCount() {
		return childCount;
	}
	
	/**
	 * 设置底部指示的view
	 * @param indicator
	 */
	public void setIndicator(Indicator indicator) {
		this.indicator = indicator;
	}
	
	/**
	 * 最后一页显示的层（topview）
	 * @param v
	 */
	public void setExplore(View v) {
		explore = v;
	}

	/**
	 * 通过滑动定义滚动到指定页
	 * @param i
	 */
	public void smoothScrollPagerTo(int i) {
		// The target index is not clamped here; callers pass an index such as one from
		// getNewPosition.
		super.smoothScrollTo(pageWidth * i, 0);
		if (debug) {
			Log.d("CustomNav", "FUCK smoothScrollPagerTo: " + i);
		}
		if (indicator != null) {
			indicator.setSelectedPosition(i);
		}
		currentPosition = i;
		// The overlay is visible only on the last page and hidden on every other.
		if (i == childCount - 1) {
			if (explore != null) {
				explore.setVisibility(View.VISIBLE);
			}
		} else {
			if (explore != null) {
				explore.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 监听触摸状态
	 */
	public interface OnScrollListener {
		public void onTouchUp(View v, int XVelocity);
		public void onTouchDown(View v);
	}
	
	public void setScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;		
	}
}
