/*
 * Positions Carousel children at their own startX/startY and scrolls them left without end,
 * recycling the leftmost child to the right end with the next data item. A repeating ValueAnimator
 * supplies frame callbacks, which are throttled to steps more than 20 ms apart. Each step lowers
 * every startX and then calls requestLayout, so onMeasure and onLayout apply the new positions.
 * The carousels list is the recycling queue, in left-to-right order, and dataSource supplies the
 * items written into recycled or refreshed children.
 */
package com.galtenor.kxqp.gs.view.freeaccount;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarouselLayout extends ViewGroup {
    private static final String TAG = CarouselLayout.class.getSimpleName();
    /**
     * Index 0 must be the leftmost child and the last index the rightmost, because scrollCarousels
     * recycles the first and places it after the last.
     */
    private List<Carousel> carousels = new ArrayList<>();
    CarouselData dataSource = new CarouselData();
    /**
     * Slot 0 holds the time of the last scroll step and slot 1 the current frame time, both in
     * elapsedRealtime milliseconds.
     */
    private long[] frameTimes = new long[2];
    private ValueAnimator animator;
    /**
     * Bound to the main looper so the delayed refreshParams touches views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CarouselLayout(Context context) {
        super(context);

        resetFrameTimes(context);
    }

    public CarouselLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        resetFrameTimes(context);
    }

    public CarouselLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        resetFrameTimes(context);
    }

    private void resetFrameTimes(Context context){
        // Slot 0 stays 0, so the first animator frame is far more than 20 ms later and scrolls at
        // once.
        frameTimes[1] = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child gets exactly this height and the exact width from its own layout params; for
        // example, a spec height of 200 and a param width of 300 measure the child at 300 by 200.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Carousel child = (Carousel) getChildAt(i);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            int width = layoutParams.width;
            int childHeight = layoutParams.height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The measured size is written back into the params, so later passes and
            // scrollCarousels see concrete pixel values.
            layoutParams.height = child.getMeasuredHeight();
            layoutParams.width = child.getMeasuredWidth();
            child.setLayoutParams(layoutParams);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Carousel child = (Carousel) getChildAt(i);
            int left = child.getStartX();
            int top = child.getStartY();
            // The l and t arguments are ignored; children sit at their startX/startY relative to
            // this view, so a negative startX draws partly off the left edge.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    public void stop(){
        // The queue and the data are cleared only while the animator runs; pending refresh
        // callbacks are removed in every case.
        if(animator != null && animator.isRunning()){
            animator.end();
            carousels.clear();
            dataSource.clear();
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void addCarousel(Carousel carousel){
        // Appended in call order, so callers must add carousels left to right to keep the queue
        // order that recycling relies on.
        carousels.add(carousel);
        addView(carousel);
    }

    public void start(){
        // stop() may have cleared the items while the children remain; restore them left to right.
        if(carousels.isEmpty()){
            for(int i = 0, count = getChildCount(); i < count; i++){
                carousels.add((Carousel) getChildAt(i));
            }
            Collections.sort(carousels, new Comparator<Carousel>() {
                @Override
                public int compare(Carousel a, Carousel b) {
                    return Integer.compare(a.getStartX(), b.getStartX());
                }
            });
        }
        // The animated value itself is unused; a 10 s cycle repeated without end only serves as a
        // steady source of frame callbacks.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(10000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frameTimes[1] = SystemClock.elapsedRealtime();
                // At 60 fps frames are about 16.7 ms apart, so a step happens every second frame,
                // about every 33 ms, which moves items roughly 30 px per second with scrollStep 1.
                if(frameTimes[1] - frameTimes[0] > 20){
                    scrollCarousels();
                    frameTimes[0] = frameTimes[1];
                }
            }
        });
        animator.start();
        int count = dataSource.count();
        // The first fill of all children is delayed 300 ms and only scheduled when setItems has
        // already supplied data.
        if(count > 0){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshParams();
                }
            }, 300);
        }
    }

    private void scrollCarousels(){
        int size = carousels.size();
        //滚动全部carousels
        for(int i = 0; i < size; i ++){
            Carousel carousel = carousels.get(i);
            carousel.setStartX(carousel.getStartX() - carousel.scrollStep);
        }
        //检查carousels状态
        Carousel first = carousels.get(0);
        Carousel last = carousels.get(size - 1);
        if(first != null && last != null){
            int firstX = first.getStartX();
            int width = first.getMeasuredWidth();
            // width > 0 skips children not yet measured; for example, with width 300 and startX
            // -301, the right edge is at -1, so the child goes to last.startX + 300.
            if(width > 0 && firstX + width < 0){
                /*  first 再滑动就看不到了，与last相连 */
                carousels.remove(0);
                // The first child's width is used as the gap, so children of unequal width would
                // overlap or leave space.
                first.setStartX(last.getStartX() + width);
                first.setParams(dataSource.next());
                carousels.add(first);
            }
        }
        // Triggers measure and layout so the changed startX values take effect on screen.
        requestLayout();
    }

    public void setItems(List<CarouselItem> items){
        // A null or empty list is ignored and the previous data stays in place.
        if(items != null && items.size() > 0){
            dataSource.clear();
            dataSource.setItems(items);
        }
    }

    private void refreshParams(){
        // Fills every child in queue order, left to right, each taking the next item from
        // dataSource.
        for(int i = 0, size = carousels.size(); i < size; i++){
            Carousel carousel = carousels.get(i);
            carousel.setParams(dataSource.next());
        }
    }
}
