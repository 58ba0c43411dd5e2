/*
 * ListView with a pull-to-refresh header that stays hidden behind a negative top padding equal to
 * its measured height. dispatchTouchEvent tracks the finger's raw Y from ACTION_DOWN and shifts
 * the header padding while the list is at its first item. It moves state between idle, pulled and
 * refreshing, and updateHeaderState turns each state into header text, starting the header image
 * animation when refreshing. createHeader runs in the constructor, so headerView and headerHeight
 * are set before any touch reads them.
 */
package com.galtenor.kxqp.stream.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.swipe.SwipeTheme;

/**
 * 自定义下拉刷新的ListView
 */
public class PullToRefreshListView extends ListView {

    /**
     * Idle shows the pull hint, pulled means a release will refresh, and refreshing runs the
     * animation and ignores further pulls.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_PULLED = 1;
    private final int STATE_REFRESHING = 2;
    private int state = STATE_IDLE;
    private View headerView;//头布局
    private TextView stateText;//刷新的状态 文字
    private float startY;//手指按下时 的屏幕坐标Y
    private int headerHeight;//头布局的高度
    private RefreshListener refreshListener;
    private Context context;
    /**
     * Set only when refreshing starts, so the delayed reset stops that same animation.
     */
    private AnimationDrawable animDrawable;
    private ImageView arrowView;//刷新动画图

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * @description: 初始化
     */
    private void init(Context context) {
        this.context = context;
        createHeader(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshListView(Context context) {
        this(context, null);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The padding is the hidden offset plus the drag distance. With headerHeight 100
                // and a 150 px drag, paddingTop is 50, so the header is fully shown with 50 px of
                // space above it.
                int moveY = (int) (ev.getRawY() - startY);
                int paddingTop = -headerHeight + moveY;
                // Only a downward drag at the top of the list moves the header; any other move
                // goes to normal ListView scrolling.
                if (getFirstVisiblePosition() == 0 && moveY > 0) {
                    // A move while refreshing, or one that would make the padding twice the header
                    // height or more, skips the header update and falls through to super. With
                    // headerHeight 100 the header stops following at a 300 px drag.
                    if (state != STATE_REFRESHING && paddingTop < headerHeight * 2) {
                        if (paddingTop > 0 && state != STATE_PULLED) {
                            //当前状态切换为松手刷新
                            state = STATE_PULLED;
                            updateHeaderState();
                        } else if (paddingTop < 0 && state != STATE_IDLE) {
                            //切换为下拉刷新
                            state = STATE_IDLE;
                            updateHeaderState();
                        }
                        headerView.setPadding(0, paddingTop, 0, 0);
                        // Consuming the move keeps the list from scrolling while the header is
                        // being pulled.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing past the threshold shows the header at full height. Two seconds later
                // it hides the header, resets the state, stops the animation and calls the listener.
                if (getFirstVisiblePosition() == 0 && state == STATE_PULLED) {
                    headerView.setPadding(0, 0, 0, 0);
                    state = STATE_REFRESHING;
                    updateHeaderState();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (headerView != null) {
                                headerView.setPadding(0, -headerHeight, 0, 0);
                            }
                            state = STATE_IDLE;
                            updateHeaderState();
                            if (animDrawable != null && animDrawable.isRunning()) {
                                animDrawable.stop();
                            }
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                        }
                    }, 2000);
                } else {
                    // Any other release hides the header again, including one short of the
                    // threshold and one made while already refreshing.
                    headerView.setPadding(0, -headerHeight, 0, 0);
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * @description: 根据下拉刷新状态 更新头布局的状态
     */
    private void updateHeaderState() {
        switch (state) {
            case STATE_IDLE://下拉刷新
                stateText.setText("下拉刷新");
                break;
            case STATE_PULLED://松开刷新
                stateText.setText("松开刷新");
                break;
            case STATE_REFRESHING://正在刷新中 播放刷新动画
                stateText.setText("正在刷新中...");
                arrowView.setVisibility(View.VISIBLE);
                // The cast needs the iv_refresh image to be an AnimationDrawable. The idle and
                // pulled states leave the image's visibility as it is.
                AnimationDrawable background = (AnimationDrawable) arrowView.getDrawable();
                animDrawable = background;
                if (!background.isRunning()) {
                    background.start();
                }
                break;
        }
    }

    /**
     * @description: 创建自定义的Header
     */
    private void createHeader(Context context) {
        headerView = SwipeTheme.ResourceHelper.getLayout(context, "listview_header_news");
        // measureView measures the header from its layout params, then measure(0, 0) measures it
        // again, unspecified in both directions, and that result sets headerHeight.
        measureView(headerView);
        stateText = headerView.findViewById(SwipeTheme.ResourceHelper.getId(context, "tv_listview_header_state"));
        arrowView = headerView.findViewById(SwipeTheme.ResourceHelper.getId(context, "iv_refresh"));
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        // A negative top padding equal to the height hides the header above the first row.
        headerView.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerView);
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Measures a view that has no parent yet. Width comes from its layout width, which defaults to
     * match parent. Height is exact when the layout gives a positive height, otherwise
     * unspecified, so the view reports its own size.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int height;
        int tempHeight = layoutParams.height;
        if (tempHeight > 0) {
            height = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
