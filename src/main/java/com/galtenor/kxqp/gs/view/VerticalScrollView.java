/*
 * ScrollView that leaves a gesture to its children once the finger has moved further sideways than
 * vertically. It also forwards each scroll position change to an optional listener. The delta and
 * last-position fields are reset on ACTION_DOWN and build up through the gesture. Interception
 * therefore depends on the whole path since the touch began, not just the latest step.
 */
package com.galtenor.kxqp.gs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.galtenor.kxqp.ui.detail.MyScrollView;

public class VerticalScrollView extends ScrollView {
  private float horizontalDelta;
  private float verticalDelta;
  private float lastX;
  private float lastY;
  private MyScrollView.OnScrollListener scrollListener;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        verticalDelta = 0;
        horizontalDelta = 0;
        lastX = ev.getX();
        lastY = ev.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        float currentX = ev.getX();
        float currentY = ev.getY();
        // These are sums of absolute steps, so back-and-forth motion counts in full. A down at
        // (0,0) then a move to (10,3) gives 10 > 3 and returns false. A later move to (12,15)
        // gives 12 < 15 and lets ScrollView decide.
        horizontalDelta += Math.abs(currentX - lastX);
        verticalDelta += Math.abs(currentY - lastY);
        lastX = currentX;
        lastY = currentY;

        // leave mostly horizontal gestures to the children
        if (horizontalDelta > verticalDelta) {
            return false;
        }
        break;
    }
    // DOWN, moves that are not mostly horizontal, and all other actions fall through to
    // ScrollView's own drag detection.
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // Runs after the base update. With no listener set, scroll changes are not reported.
    if (scrollListener != null) {
      scrollListener.onScrollChanged2(l, t, oldl, oldt);
    }
  }

  /**
   * Passing null stops further reports.
   */
  public void setOnScrollListener(MyScrollView.OnScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }
}
