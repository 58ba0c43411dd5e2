/*
 * An abstract indicator View that follows a ViewPager2 and keeps one shared IndicatorStyle (count,
 * checked index, scroll progress, sizes, colors) that subclasses read in drawIndicator.
 * setupViewPager registers a page callback and an adapter observer. Page scrolls go to
 * updateScroll. Adapter changes go to refresh, which reloads the count from the IndicatorAdapter
 * and resets the scroll to the current item. The view must be set up after the ViewPager2 has an
 * adapter that implements IndicatorAdapter.
 */
package com.galtenor.kxqp.community.widgets.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * description：IIndicator基础抽象类
 */
public abstract class BaseIndicatorView extends View implements ViewPagerIndicator {

    /**
     * Subclasses share these and reuse them on every draw; drawIndicator overwrites their color
     * and bounds before each shape.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF rect = new RectF();
    protected final IndicatorStyle style = new IndicatorStyle();

    private ViewPager2 viewPager;
    private RecyclerView.Adapter<?> adapter;

    //ViewPager2页面滑动回调
    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The raw page position is passed through, and updateScroll folds it into the
            // indicator range with a modulo.
            updateScroll(position, positionOffset);
        }
    };
    //ViewPager2 Adapter数据变化观察者
    private final RecyclerView.AdapterDataObserver dataObserver = new DataObserver();

    public BaseIndicatorView(@NonNull Context context) {
        super(context);
    }

    public BaseIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        IndicatorAttributes.applyAttributes(context, attrs, style);
    }

    public BaseIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        IndicatorAttributes.applyAttributes(context, attrs, style);
    }

    /**
     * Calling detach first removes the callbacks from any previously bound pager, so binding twice
     * does not leave duplicate listeners.
     */
    @Override
    public void setupViewPager(@NonNull ViewPager2 viewPager) {
        //解绑ViewPager
        detach();
        //注册ViewPager变化监听器
        viewPager.registerOnPageChangeCallback(pageCallback);
        this.viewPager = viewPager;
        //注册ViewPager Adapter数据变化观察者
        final RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        // Both checks come after the page callback is registered and viewPager is assigned, so an
        // exception here leaves the callback attached.
        if (adapter == null) {
            throw new IllegalStateException("IndicatorView setupViewPage before ViewPager2 has an adapter");
        }
        if (!(adapter instanceof IndicatorAdapter)) {
            throw new IllegalStateException("Must be implements IIndicatorAdapter interface.");
        }
        adapter.registerAdapterDataObserver(dataObserver);
        this.adapter = adapter;
        // Syncs the count and checked position right away, so the indicator is correct before the
        // first scroll event.
        refresh();
    }

    @Override
    public void detach() {
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
            viewPager = null;
        }

        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
            adapter = null;
        }
    }

    /**
     * 设置指示器数量
     */
    private void setCount(int count) {
        // The measured width depends on count, so a new layout is requested only when the count
        // actually changes.
        if (style.count != count) {
            style.count = count;
            requestLayout();
        }
    }

    /**
     * 用于ViewPager2滑动时动态通知IIndicator更新动画效果。
     * position: ViewPager2 滑动位置
     * progress: ViewPager2 滑动偏移比例, range [0f, 1f)
     */
    private void updateScroll(int position, float progress) {
        // With zero or one indicator, onDraw draws nothing, so the scroll state is left untouched.
        if (style.count < 2) {
            return;
        }
        // The position is wrapped into the dot range, for example count 5 and position 7 gives
        // checked index 2.
        setCheckedPosition(position % style.count);
        setProgress(progress);
        // Redraw so that drawIndicator reads the new checkedPosition and progress.
        invalidate();
    }

    /**
     * 设置当前选中指示器索引
     */
    private void setCheckedPosition(int position) {
        if (style.checkedPosition != position) {
            style.checkedPosition = position;
        }
    }

    /**
     * 设置Banner页面滑动过程中的位移百分比
     */
    private void setProgress(float progress) {
        if (style.progress != progress) {
            style.progress = progress;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (style.count == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        // The width fits one checked dot plus count minus one normal dots and gaps, ignoring the
        // parent's specs. For example, count 5, checkedWidth 16, normalWidth 8 and gap 2 give 16 +
        // 8 + 32 = 56.
        final int count = style.count - 1;
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(style.checkedWidth + (style.gap * count) + (style.normalWidth * count), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(style.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (style.count > 1) {
            drawIndicator(canvas);
        }
    }

    /**
     * The instanceof test also returns early when the adapter is null after detach, so viewPager
     * is only read while bound.
     */
    void refresh() {
        if (adapter instanceof IndicatorAdapter) {
            setCount(((IndicatorAdapter) adapter).getCount());
            updateScroll(viewPager.getCurrentItem(), 0f);
        }
    }

    protected abstract void drawIndicator(Canvas canvas);

    /**
     * Sizes and colors are filled once by IndicatorAttributes. count, checkedPosition and progress
     * change at runtime through refresh and updateScroll.
     */
    public static class IndicatorStyle {
        public int count; //指示器数量
        public int checkedPosition; //当前选中指示器索引
        public float progress; //Banner页面滑动过程中的位移百分比

        public int normalWidth; //指示器（默认正常状态）指示器的宽度
        public int checkedWidth; //指示器（选中状态）的宽度
        public int height; //指示器的高度
        public int gap; //指示器之间的间隙
        public int radius; //指示器圆角半径
        public int normalColor; //指示器默认（正常状态）颜色
        public int checkedColor; //指示器选中状态颜色

        protected IndicatorStyle() {
        }
    }

    /**
     * Every kind of adapter change is handled the same way, by a full refresh of the count and the
     * checked position.
     */
    private class DataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            refresh();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refresh();
        }
    }
}
