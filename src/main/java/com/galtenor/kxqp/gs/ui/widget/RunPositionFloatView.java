/*
 * Shows a small tip bubble that starts hidden and is shown only when updateVisibility finds that
 * three conditions hold. The first is that PopTipSettings reports the kk state and the tip has not
 * been clicked. The second is that a watched horizontal RecyclerView has scrolled less than half
 * the width of its first child. The third is that a watched ConsecutiveScrollerLayout has scrolled
 * down no more than 50dp. The two scroll listeners update nearTop and withinScrollLimit, but they
 * re-evaluate only while the bubble is visible, so scrolling can hide it but never brings it back.
 * Showing it takes a tip-click LiveData change, observed once setLifecycleOwner has run, or an
 * outside call to updateVisibility.
 */
package com.galtenor.kxqp.gs.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.scroll.ConsecutiveScrollerLayout;
import com.galtenor.kxqp.gs.exchange.PopTipSettings;

import tracking.ViewTracker;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import device.DeviceChecker;

/**
 * 跑位提示小气泡
 * 1. 横向列表滑动距离小于首个子项宽度的一半
 * 2. 纵向滑动距离未超过阈值
 */
public class RunPositionFloatView extends LinearLayout {

    /**
     * Dismiss button from the inflated layout; its click handler reports a BI click and marks the
     * tip as clicked.
     */
    public TextView iKnowButton;
    /**
     * Scopes the tip-click observer, and updateVisibility changes nothing while it is null, not
     * even to hide the bubble.
     */
    public LifecycleOwner lifecycleOwner;

    // 关联的 RecyclerView
    public RecyclerView monitoredRecyclerView;
    // 关联的 ConsecutiveScrollerLayout
    public ConsecutiveScrollerLayout monitoredScrollerLayout;
    // 滑动距离
    public int scrollOffset = 0;
    /**
     * Width of the RecyclerView's first attached child, captured on the first scroll that finds
     * one and reset to 0 when a new RecyclerView is set; half of it is the nearTop threshold.
     */
    public int firstChildWidth = 0;
    // 横向滑动是否未超过首个子项宽度的一半
    public boolean nearTop = true;
    // 下滑 ConsecutiveScrollerLayout 距离是否在一定范围
    public boolean withinScrollLimit = true;
    // 屏幕密度
    public float density;

    public RunPositionFloatView(Context context) {
        super(context);
        initView(context);
    }

    public RunPositionFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RunPositionFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextView getIKnowButton() {
        return iKnowButton;
    }

    /**
     * Returns true only when PopTipSettings reports the kk state and the tip has not been clicked
     * yet; outside kk it always returns false.
     */
    public boolean canShowPopView2() {
        PopTipSettings popTipSettings = PopTipSettings.INSTANCE;
        if (popTipSettings.isInKk()) {
            return !PopTipSettings.isTipClicked();
        }
        new StringBuilder().append("canShowPopView() not in kk ").append(popTipSettings.isInKk());
        return false;
    }

    /**
     * Runs from every constructor: it stores density for the 50dp scroll threshold and sets GONE
     * so nothing shows before updateVisibility allows it.
     */
    public final void initView(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        LayoutInflater.from(context).inflate(R.layout.float_view_run_position, this, true);
        setVisibility(View.GONE);
        iKnowButton = findViewById(R.id.tv_i_know);
        // Reports the click with the game package name, then sets the clicked flag, after which
        // canShowPopView2 returns false.
        iKnowButton.setOnClickListener(v -> {
            Tracker.onClick(v);
            BiEventClick biEventClick = new BiEventClick();
            biEventClick.current_page = "";
            biEventClick.button_name = "切换本机加速提示气泡知道了按钮";
            PopTipSettings popTipSettings = PopTipSettings.INSTANCE;
            biEventClick.game_packagename = popTipSettings.getGamePackageName();
            biEventClick.set__items("game", popTipSettings.getGamePackageName());
            BiUploadHelper.getInstance().reportClick(biEventClick);
            PopTipSettings.setTipClicked(true);
        });
    }

    /**
     * Each call registers a new observer that re-runs updateVisibility on every tip-click change,
     * so calling setLifecycleOwner twice leaves two observers.
     */
    public final void observeTipClick() {
        if (lifecycleOwner != null) {
            new StringBuilder().append("setupTipClickMonitor ").append(lifecycleOwner);
            PopTipSettings.getTipClickLiveData().observe(lifecycleOwner, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    new StringBuilder().append("TipClick status changed: ").append(aBoolean);
                    updateVisibility();
                }
            });
        }
    }

    /**
     * Combines the three conditions. On tablets it also needs a non-empty game package launched at
     * least twice; with a launch count of 1 it returns without touching visibility, so a visible
     * bubble also stays visible.
     */
    public void updateVisibility() {
        boolean shouldShow = canShowPopView2() && nearTop && withinScrollLimit;
        // Already showing and still allowed: returning here avoids re-tracking exposure and
        // re-setting the showing flag on every scroll event.
        if (shouldShow && getVisibility() == View.VISIBLE) {
            return;
        }
        if (lifecycleOwner == null) {
            return;
        }
        if (DeviceChecker.isTablet()) {
            // 该模式下次数达到两次才展示
            PopTipSettings popTipSettings = PopTipSettings.INSTANCE;
            String gamePackage = popTipSettings.getGamePackageName();
            if (TextUtils.isEmpty(gamePackage)) {
                // 防御性处理
                return;
            }
            if (popTipSettings.getLaunchCount(gamePackage) < 2) {
                return;
            }
        }

        // Keeps PopTipSettings' showing flag in step with the actual visibility in both branches.
        if (shouldShow) {
            setVisibility(View.VISIBLE);
            ViewTracker.FloatTipTracker.trackExposure(this, "", null,
                    null, PopTipSettings.INSTANCE.getGamePackageName());
            PopTipSettings.setTipShowing(true);
        } else {
            PopTipSettings.setTipShowing(false);
            setVisibility(View.GONE);
        }
    }

    /**
     * Detaching drops both scroll listeners but keeps the view references, so only calling the
     * setters again re-registers them after a later attach.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (monitoredRecyclerView != null) {
            monitoredRecyclerView.removeOnScrollListener(scrollListener);
        }
        if (monitoredScrollerLayout != null) {
            monitoredScrollerLayout.setOnVerticalScrollChangeListener(null);
        }
    }

    /**
     * 设置 LifecycleOwner 用于自动监听 LiveData 变化
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
        // 设置观察者
        observeTipClick();
    }

    /**
     * 设置要监听的 RecyclerView
     */
    public void setMonitoredRecyclerView(RecyclerView recyclerView) {
        // Moves the listener from the old list to the new one and resets the horizontal state;
        // passing null just stops monitoring.
        if (monitoredRecyclerView != null) {
            monitoredRecyclerView.removeOnScrollListener(scrollListener);
        }
        // 重置状态
        monitoredRecyclerView = recyclerView;
        scrollOffset = 0;
        firstChildWidth = 0;
        nearTop = true;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * 设置要监听的 ConsecutiveScrollerLayout
     */
    public void setMonitoredScrollerLayout(ConsecutiveScrollerLayout scrollerLayout) {
        // Swaps the vertical listener onto the new layout and treats the view as within limit
        // again; null stops monitoring.
        if (monitoredScrollerLayout != null) {
            monitoredScrollerLayout.setOnVerticalScrollChangeListener(null);
        }
        this.monitoredScrollerLayout = scrollerLayout;
        withinScrollLimit = true;
        if (scrollerLayout != null) {
            scrollerLayout.setOnVerticalScrollChangeListener(scrollerListener);
        }
    }

    /**
     * Example: first child 300px wide gives a half-width of 150; scrolling left 160 sets nearTop
     * false, and scrolling back 20 brings the offset to 140 and nearTop true.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            View firstChild = recyclerView.getChildAt(0);
            // The width is read only once, so later child recycling or resizing does not change
            // the threshold.
            if (firstChild != null && firstChildWidth == 0) {
                firstChildWidth = firstChild.getWidth();
            }
            // Until a positive width is known, scroll deltas are not counted at all.
            if (firstChildWidth <= 0) {
                return;
            }
            // 统计向左滑动的距离
            if (dx > 0) {
                scrollOffset += dx;
            } else if (dx < 0) {
                // 如果向右滑动，减少记录的值
                scrollOffset = Math.max(0, scrollOffset + dx);
            }
            int halfWidth = firstChildWidth / 2;
            if (scrollOffset >= halfWidth) {
                nearTop = false;
            } else {
                nearTop = true;
            }
            // Only a visible bubble re-checks, so this path can hide it but never show it.
            if (getVisibility() == View.VISIBLE) {
                updateVisibility();
            }
        }
    };

    /**
     * accumulatedScroll belongs to this single listener instance. Example: at density 3 the
     * threshold is 150px, and a total of 151 downward pixels sets withinScrollLimit false.
     */
    public final ConsecutiveScrollerLayout.OnVerticalScrollChangeListener scrollerListener = new ConsecutiveScrollerLayout.OnVerticalScrollChangeListener() {
        public float accumulatedScroll = 0.0f;

        @Override
        public void onVerticalScrollChange(View view, int scrollY, int oldScrollY, int scrollState) {
            // The delta is derived from the scrollY pair, and upward movement clamps the total at
            // 0.
            int dy = scrollY - oldScrollY;
            if (dy > 0) {
                // 向下滚动，增加累计值
                accumulatedScroll += dy;
            } else if (dy < 0) {
                // 向上滚动，减少累计值
                accumulatedScroll = Math.max(0, accumulatedScroll + dy);
            }
            // 判断是否向下滑动超过某个距离

            float threshold = 50 * density; // 阈值，转换为像素
            if (accumulatedScroll > threshold) {
                withinScrollLimit = false;
            } else {
                withinScrollLimit = true;
            }
            if (getVisibility() == View.VISIBLE) {
                updateVisibility();
            }
        }
    };

}
