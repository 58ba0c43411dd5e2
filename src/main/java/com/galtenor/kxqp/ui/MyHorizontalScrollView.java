/*
 * Turns a horizontal scroller into a pager: each child of its single LinearLayout is stretched to
 * the screen width, and on finger lift the view snaps to a page with smoothScrollTo posted through
 * a handler. A horizontal lift within 800 ms of the press moves one page in the swipe direction, a
 * slower one picks the page nearest the scroll offset, and a mostly vertical one returns to the
 * current page. onInterceptTouchEvent records the press and tells parentScrollView whether it may
 * take the gesture, handing it over on a rightward swipe on the first page.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MyHorizontalScrollView extends HorizontalScrollView {
    private LinearLayout contentLayout;
    public ArrayList<View> pageViews = new ArrayList<>();
    private int screenWidth;
    private int halfScreenWidth;
    private int currentPage = 0;
    private int pageCount;
    private float downX;
    private float downY;
    private long downTime;
    /**
     * Becomes true after the first changed layout, after which onMeasure stops resizing pages.
     */
    private boolean laidOut = false;
    private String logTag = MyHorizontalScrollView.class.getSimpleName();
    private boolean samePage;
    public HorizontalScrollView parentScrollView;
    /**
     * The message's what field carries the target scroll x in pixels.
     */
    private Handler scrollHandler = new Handler() {
        public void handleMessage(android.os.Message msg){
            if(android.os.Build.VERSION.SDK_INT >= 3 ){
                smoothScrollTo(msg.what, 0);
                if (samePage) {
                    return;
                }
                super.handleMessage(msg);
            }
        };
    };

    /**
     * Pages are sized to the full display width, not to this view's width.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        screenWidth = getScreenWidth(context);
        halfScreenWidth = screenWidth/2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child 0 must be a LinearLayout. Its children's widths are set before super.onMeasure so
        // they apply in this pass.
        if(!laidOut) {
            contentLayout = (LinearLayout) this.getChildAt(0);
            pageCount = contentLayout.getChildCount();
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                ViewGroup.LayoutParams params = contentLayout.getChildAt(i).getLayoutParams();
                params.width = screenWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Any size change returns to page 0.
        if(changed) {
            scrollTo(0, 0);
            currentPage = 0;
            laidOut = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_UP:
                // The gesture counts as horizontal when the x distance is larger. downX and
                // downTime come from onInterceptTouchEvent, and downX is overwritten on each
                // intercepted move, so it holds the last point seen there.
                if(Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
                    if (System.currentTimeMillis() - downTime < 800) {
                        // Goes backward when the scroll sits at or left of the current page and
                        // the finger did not move left. Example: on page 1 with screenWidth 1080,
                        // scrollX 900 and a rightward swipe give page 0. Both directions stop at
                        // page 0 and at the last page.
                        if (getScrollX() <= getDisplayedChild() * screenWidth && !(downX > event.getX())) {//滚动到前一页
                            if (getScrollX() < getDisplayedChild() * screenWidth || downX < event.getX()) {
                                scrollToPage(currentPage != 0? currentPage-1:currentPage);
                            }
                        } else {//滚动到后一页
                            scrollToPage(currentPage + 1 != pageCount? currentPage+1:currentPage);
                        }
                    } else {
                        //若超过一半, 则滚动
                        scrollToPage((getScrollX() + halfScreenWidth) / screenWidth);
                    }
                    // Returning true skips HorizontalScrollView's own fling after a snap.
                    return true;
                }else{
                    scrollToPage(currentPage);//纵向滑动时弹回当前页
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToPage(int page){
        if (page != currentPage) {
            samePage = false;
        } else {
            samePage = true;
        }
        currentPage = page;
        // Example: page 2 at width 1080 posts 2160.
        scrollHandler.sendEmptyMessage(page * screenWidth);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                setX_Y(event);
                if(currentPage >= 0){
                    setParentScrollAble(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // On the first page with the finger moving right there is nothing to scroll to, so
                // the parent may intercept and this view does not.
                if(getDisplayedChild() == 0 && event.getX() > downX){//滚动到第一页且继续滚动
                    setParentScrollAble(true);
                    return false;
                }else{
                    setParentScrollAble(false);
                    setX_Y(event);
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    private void setX_Y(MotionEvent event){
        downX = event.getX();
        downY = event.getY();
    }

    public int getDisplayedChild(){
        return currentPage;
    }

    /**
     * Passing true lets the parent intercept; the call does nothing without parentScrollView.
     */
    private void setParentScrollAble(boolean flag) {
        if(parentScrollView != null) {
            parentScrollView.requestDisallowInterceptTouchEvent(!flag);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
