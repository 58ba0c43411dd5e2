/*
 * Puts a ViewPager2 inside a frame with rounded clipping and makes it an auto-scrolling banner
 * that loops without end. setAdapter wraps any adapter that is not an IndicatorAdapter in
 * LoopAdapterWrapper, jumps to a page near the middle of the huge item range and watches the
 * adapter through dataObserver. refreshLoop turns looping on only when there is more than one real
 * item. autoScrollTask reposts itself to move one page every loopDelay ms. Touch down, detaching
 * from the window and ON_PAUSE stop it; touch release, attaching and ON_RESUME start it again.
 */
package com.galtenor.kxqp.community.widgets.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.banner.helper.ScrollSpeedManger;
import com.galtenor.kxqp.community.widgets.banner.indicator.IndicatorAdapter;
import com.galtenor.kxqp.community.widgets.banner.indicator.ViewPagerIndicator;

public class BannerViewPager extends FrameLayout implements IBanner {

    /**
     * Corner radius in px from android:radius; the default 0 gives square corners.
     */
    private final float cornerRadius;
    /**
     * Milliseconds between automatic page steps, from loop_delay, default 3000.
     */
    private final int loopDelay;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private ViewPagerIndicator indicator;
    private IndicatorAdapter wrappedAdapter;
    private ViewPager2 viewPager;
    /**
     * True only while the real item count is above 1; set by updateLoopState and toLoopPosition,
     * read by startLoop and autoScrollTask.
     */
    private boolean loopEnabled;
    private int touchSlop;
    /**
     * Where the last ACTION_DOWN landed, used to tell the direction of a drag.
     */
    private float downX;
    private float downY;
    /**
     * The pager starts near 2^30 in a range of Integer.MAX_VALUE items, so current + 1 has about
     * 2^30 steps before it reaches the end.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!loopEnabled) return;
            int current = viewPager.getCurrentItem();
            int next = current + 1;
            viewPager.setCurrentItem(next);
            BannerViewPager.this.postDelayed(this, loopDelay);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerViewPager);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.BannerViewPager_android_radius, 0);
        int defaultDelay = 3000;
        loopDelay = ta.getInt(R.styleable.BannerViewPager_loop_delay, defaultDelay);
        // Both attributes are read before recycling; the TypedArray must not be used after this.
        ta.recycle();
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // How far a finger must move before onInterceptTouchEvent treats the motion as a drag.
        touchSlop = configuration.getScaledTouchSlop();
        initViewPager(context);
    }

    private void initViewPager(Context context) {
        viewPager = new ViewPager2(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(lp);
        ScrollSpeedManger.apply(viewPager);
        addView(viewPager);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        //noinspection unchecked
        if (wrappedAdapter instanceof RecyclerView.Adapter) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> oldAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) wrappedAdapter;
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        // An IndicatorAdapter, such as the wrapper that refreshLoop passes back in, is used as it
        // is and never wrapped twice.
        if (!(adapter instanceof IndicatorAdapter)) {
            //noinspection unchecked
            adapter = new LoopAdapterWrapper<>((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter);
        }
        // The observer sits on the wrapper, which reports every inner change as onChanged, so
        // refreshLoop runs on any data change.
        adapter.registerAdapterDataObserver(dataObserver);
        wrappedAdapter = (IndicatorAdapter) adapter;
        viewPager.setAdapter(adapter);
        // toLoopPosition turns page 0 into a page near the middle of the range, so the user can
        // swipe back as well as forward.
        setCurrentPage(0, false);
        // toLoopPosition has just set loopEnabled to match the count, so updateLoopState finds no
        // change here and this only starts or stops the timer.
        refreshLoop();
        if (indicator != null) {
            indicator.setupViewPager(viewPager);
        }
    }

    @Override
    public void setIndicator(ViewPagerIndicator indicator) {
        if (this.indicator != null) {
            this.indicator.detach();
        }
        this.indicator = indicator;
        // Without an adapter the indicator is only stored; setAdapter sets it up later.
        if (wrappedAdapter == null) return;
        indicator.setupViewPager(viewPager);
    }

    public void setCheckedPosition(int position) {
        setCurrentPage(position, true);
    }

    /**
     * 支持无限滑动的切换
     */
    public void setCurrentPage(int position, boolean smooth) {
        viewPager.setCurrentItem(toLoopPosition(position), smooth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // clipRect keeps left and top at 0, so the rounded path covers the whole view; it is
        // rebuilt here because dispatchDraw clips to it.
        clipRect.right = w;
        clipRect.bottom = h;
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping before the children draw rounds the pager and everything in it; with radius 0
        // the path is a plain rectangle.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!viewPager.isUserInputEnabled()) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // On touch down the parent is blocked from intercepting until the direction of the
                // drag is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float moveX = event.getX();
                float moveY = event.getY();
                float dx = Math.abs(moveX - downX);
                float dy = Math.abs(moveY - downY);
                boolean horizontal = false;
                if (viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) {
                    // A move is on the pager's axis once it passes the slop and is larger than the
                    // other axis. With a slop of 8 px, dx 20 and dy 5 keep the parent blocked,
                    // while dx 5 and dy 20 release it so a vertical parent can scroll.
                    horizontal = dx > touchSlop && dx > dy;
                } else {
                    horizontal = dy > touchSlop && dy > dx;
                }
                getParent().requestDisallowInterceptTouchEvent(horizontal);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_UP:{
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        // This method only steers the parent; whether to intercept is left to the default
        // handling.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 更新循环状态
     *
     * @return true 代表有变化
     */
    private boolean updateLoopState() {
        // Looping needs at least two real items; the returned flag tells refreshLoop whether
        // loopEnabled flipped.
        boolean enable = wrappedAdapter.getCount() > 1;
        boolean changed = loopEnabled != enable;
        loopEnabled = enable;
        return changed;
    }

    /**
     * 将input可能的position转换为无限循环的position
     */
    private int toLoopPosition(int position) {
        if (wrappedAdapter == null) {
            throw new IllegalStateException("setCheckedPosition before setAdapter");
        }
        int count = wrappedAdapter.getCount();
        // With 0 or 1 items the wrapper reports the real count, so page 0 is the only valid page
        // and looping is turned off.
        if (count <= 1) {
            if (loopEnabled) loopEnabled = false;
            return 0;
        }
        if (!loopEnabled) loopEnabled = true;
        // 1073741823 is 2^30 − 1, about half of Integer.MAX_VALUE. Removing the remainder makes it
        // a multiple of count, so it maps back to real page 0. With count 4: 1073741823 % 4 = 3,
        // so the base is 1073741820, and position 2 gives 1073741822, which maps back to 2.
        int loopPosition = 1073741823;
        loopPosition -= loopPosition % count;
        return loopPosition + position;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!viewPager.isUserInputEnabled()) return super.dispatchTouchEvent(event);
        // Touch down stops auto-scroll and lifting, cancelling or touching outside restarts it
        // with a full delay, so the banner does not advance under a finger.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                startLoop();
                break;
            case MotionEvent.ACTION_DOWN:
                stopLoop();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e("BannerViewPager", "onAttachedToWindow: ");
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("BannerViewPager", "onDetachedFromWindow: ");
        stopLoop();
    }

    /**
     * Works only once this view is added as an observer to a Lifecycle; ON_RESUME and ON_PAUSE
     * then start and stop the loop like attach and detach do.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Log.e("BannerViewPager", "onStateChanged: " + event);
        if (event == Lifecycle.Event.ON_RESUME) {
            startLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            stopLoop();
        }
    }

    /**
     * Adapter数据变化时更新循环状态
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            refreshLoop();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshLoop();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshLoop();
        }
    };

    /**
     * Any pending step is removed before posting, so repeated calls leave one queued task and
     * restart the full loopDelay countdown.
     */
    public void startLoop() {
        Log.e("BannerViewPager", "start: ");
        if (!loopEnabled) return;
        stopLoop();
        postDelayed(autoScrollTask, loopDelay);
    }

    public void stopLoop() {
        Log.e("BannerViewPager", "stop: ");
        removeCallbacks(autoScrollTask);
    }

    private void refreshLoop() {
        boolean changed = updateLoopState();
        // When looping flips, for example from 1 item to 3, the same wrapper is set again so the
        // item count and the start page are worked out anew.
        if (changed) setAdapter((RecyclerView.Adapter<?>) wrappedAdapter);
        if (loopEnabled) {
            startLoop();
        } else {
            stopLoop();
        }
    }
}
