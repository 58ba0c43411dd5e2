/*
 * Shows one featured community ranking as a horizontally scrolling list inside the feed, and opens
 * that ranking's page both when the row is tapped and when the inner list is tapped. The parent
 * class supplies recyclerView, scroll and viewModel. This class supplies the inner adapter, which
 * uses a smaller load-more layout. It also supplies a view model, built only from an Application
 * context, and a fillHeader hook that passes the bound scroll data to that view model. The inner
 * list's touch listener turns a still tap into a click on itemView, so onClick handles both paths
 * and reads the community id from the first data item.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.HorizontalScroll;
import com.galtenor.kxqp.community.model.entity.SingleCommunityRanking;
import com.galtenor.kxqp.community.ui.SingleCommunityRankingActivity;
import com.galtenor.kxqp.community.vm.SingleCommunityRankingViewModel;
import com.galtenor.kxqp.community.vm.base.Pageable;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

/**
 * Function：单个精选榜单
 */
public class SingleCommunityRankingViewHolder extends HorizontalScrollViewHolder implements View.OnClickListener {

    /**
     * Set on ACTION_DOWN in the inner list and cleared on CANCEL or after UP, so only a gesture
     * that started in the list and was not cancelled can become a click.
     */
    private boolean touchPressed;

    /**
     * 初始化 ViewHolder
     *
     * @param itemView 根 View
     */
    public SingleCommunityRankingViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        // 子控件不获取焦点
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // 判断滚动列表按下为点击操作
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    touchPressed = true;
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    touchPressed = false;
                } else if (action == MotionEvent.ACTION_UP && touchPressed) {
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        // 点击
                        itemView.performClick();
                    }
                    touchPressed = false;
                }
                // Returning false leaves the event to the list, so it still scrolls normally.
                return false;
            }
        });
    }

    @Override
    protected MultiAdapter createAdapter() {
        return new MultiAdapter() {
            @Override
            protected int getLoadMoreLayoutRes() {
                return R.layout.item_load_more_small_horizontal;
            }
        };
    }

    @Override
    protected void fillHeader(HorizontalScroll<AdapterItem> scroll) {
        // Skipped while there is no view model; the cast holds for the type that createViewModel
        // below returns.
        if (viewModel != null) {
            ((SingleCommunityRankingViewModel) viewModel).updateRanking(scroll);
        }
    }

    @Override
    protected Pageable<AdapterItem> createViewModel(LifecycleOwner owner) {

        // If the context resolved from the item view is not an Application, null is returned and
        // no view model exists.
        Context context = ActivityUtils.getAppContext(itemView.getContext());
        if (context instanceof Application) {
            return new SingleCommunityRankingViewModel((Application) context);
        }

        return null;

    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the fast-click guard, so rejected repeat taps are still tracked.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }

        if (scroll == null || scroll.data == null || scroll.data.isEmpty()) {
            return;
        }

        // Only the first item is checked; if it is not a SingleCommunityRanking, the tap does
        // nothing.
        AdapterItem item = scroll.data.get(0);
        if (item instanceof SingleCommunityRanking) {
            // 跳转榜单页
            SingleCommunityRankingActivity.start(v.getContext(), ((SingleCommunityRanking) item).communityId);
        }
    }
}
