/*
 * Shows a home-page card that pages through broadcast messages in a ViewPager2. The list gets one
 * padding page at each end so that swiping and auto-play wrap around. Each onShow calls
 * setupFragment, which wires the adapter, page callback, refresh receiver, manager and event-bus
 * subscription, then asks SubscribeManager to load with this card as listener. onBroadcastsLoaded
 * filters, pads and installs a list, and the page callback and auto-play timer both rely on
 * loopPage to jump from a padding page to its real twin without animation. Auto-play runs only
 * while items are loaded, the window is visible and no finger is down, and onHide releases the
 * receiver, manager and subscriptions.
 */
package com.galtenor.kxqp.gs.ui.component.subscribe;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.bytedancebi.viewtracker.ExCardView;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.SubscribeCardVisibleChange;
import com.galtenor.kxqp.gs.ui.abtestap.ui.AbTestLauncher;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.ui.component.banner.BannerScroller;
import com.galtenor.kxqp.gs.ui.component.common.widget.PageIndicator;
import com.galtenor.kxqp.gs.ui.home.helper.HomeBiHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.zero.support.core.AppContext;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页订阅/通知 卡片
 */
public class SubscribeCard extends ExCardView implements ComponentCard, SubscribeRefreshListener.RefreshListener, SubscribeItemClickListener.ItemActionListener, SubscribeManager.Listener {

    public static String TAG = "SubscribeCard";
    private ViewPager2 viewPager;
    private PageIndicator indicator;
    private SubscribeAdapterV2 adapter;
    private FrameLayout container;
    private SubscribeManager helper;
    private SubscribeRefreshListener refreshListener;
    /**
     * True from setupFragment until onHide; onStart reloads and onRefresh3 updates auto-play only
     * while it is set.
     */
    private boolean bound;
    /**
     * Set only once a non-empty filtered list is installed while the switch config allows the
     * card; it gates loopPage and auto-play, and tells setIndicatorIndex that adapter positions
     * are shifted by one padding page.
     */
    private boolean hasItems;
    //自动播放相关
    private boolean visible = false;
    /**
     * Mirrors the last result of updateAutoPlay, so the timer is started or stopped only when the
     * condition actually changes.
     */
    private boolean autoPlaying = false;
    /**
     * True from ACTION_DOWN until UP, CANCEL or OUTSIDE; auto-play is paused meanwhile.
     */
    private boolean touching;
    private Context context = null;
    /**
     * ViewPager2's inner RecyclerView, fetched once by reflection in scrollToPage and then reused.
     */
    private RecyclerView recyclerView;
    private Typeface typeface = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so a later onShow can unregister this callback before adding a new one.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * Advances one page per run while autoPlaying and reschedules itself 3000 ms later; the
     * adapter count includes the two padding pages.
     */
    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter == null) return;
            if (viewPager == null) {
                return;
            }

            int count = adapter.getItemCount();
            if (count <= 1 || !autoPlaying) return;
            Log.d(TAG, "auto play running  ");

            int idle = viewPager.getCurrentItem();
            // With padding, count - 2 is the real item count and the target is current % (real +
            // 1) + 1. For [C,A,B,C,A]: page 1 goes to 2, page 3 goes to 4 (the padding copy of A,
            // later swapped for page 1 by loopPage), page 4 goes to 1.
            count = count - 2;
            idle = idle % (count + 1) + 1;
            ServerBroadcastInfo.BroadcastItem item = adapter.getItems().get(idle);
            HomeBiHelper.reportBroadcastExposure(context, item, idle);

            // Smooth scrolling goes through the reflected RecyclerView; if that fails the page is
            // set directly, which ViewPager2 animates by default.
            boolean success = scrollToPage(viewPager, idle);
            if (!success) {
                viewPager.setCurrentItem(idle);
            }
            setIndicatorIndex(idle);
            // Reposting is what keeps the loop alive; stopAutoPlay ends it by removing the pending
            // run.
            handler.postDelayed(autoPlayRunnable, 3000);
        }

    };

    /**
     * Holds the event-bus subscription made in subscribeEvents; cleared in onHide.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    public SubscribeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onShow(Fragment fragment) {
        setupFragment((LazyLoadFragment) fragment);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility is one of the three auto-play conditions.
        visible = (visibility == View.VISIBLE);
        updateAutoPlay();
    }

    /**
     * 更新Fragment引用
     */
    private void setupFragment(LazyLoadFragment fragment) {
        // Runs on every onShow; this context is used for the adapter, receiver, manager and
        // reporting.
        this.context = fragment.getContext();
        bound = true;
        if (viewPager == null) {
            viewPager = findViewById(R.id.op_subscribe_viewpager);
        }

        if (viewPager == null) {
            viewPager = findViewById(R.id.op_subscribe_indicator);
        }

        if (container == null) {
            container = findViewById(R.id.fl_subscribe);
        }

        indicator = findViewById(R.id.op_subscribe_indicator);

        // Created once and reused across onShow calls, so installed items survive rebinding.
        if (adapter == null) {
            adapter = new SubscribeAdapterV2(new ArrayList<>(), this, context);
            if (typeface != null) {
                adapter.setTypeface(typeface);
            }
        }

        // In the AbTestLauncher variant the item layout changes, the indicator is hidden and
        // nulled so every later indicator call is skipped, and the container height is fixed at 40
        // dp.
        if (AbTestLauncher.INSTANCE.isEnabled()) {
            adapter.setLayoutResId(R.layout.op_subscribe_item_ap);
            if (indicator != null) {
                indicator.setVisibility(GONE);
                indicator = null;
            }
            if (container != null) {
                ((FrameLayout.LayoutParams) container.getLayoutParams()).height = DensityUtil.dp2px(context, 40.0F);
            }
            requestLayout();
        }
        viewPager.setAdapter(adapter);
        // Unregistering first keeps a single callback after repeated onShow calls; otherwise each
        // copy would run loopPage and report again.
        if (pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both offsets zero means the pager rests exactly on a page, the point where a
                // padding page can be swapped without a visible jump.
                if (positionOffset == 0f && positionOffsetPixels == 0) {
                    loopPage();
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every return to idle reports an event and normalizes a padding page.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    //空闲状态 =0； 拖动 =1； 设置 =2
                    HomeBiHelper.reportButtonClick("手动切换消息");
                    loopPage();
                }
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // The receiver registers itself on construction and calls onRefresh for its broadcasts;
        // onHide stops it.
        refreshListener = new SubscribeRefreshListener(context, this);
        helper = new SubscribeManager(context);
        // First load, with no delay.
        onRefresh();

        subscribeEvents();
    }

    private void subscribeEvents() {
        Consumer<String> messageListener = new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                handleMessage(s);
            }

            public void handleMessage(String s) throws Exception {
                // Answers this bus message by posting whether the card has pages, along with its
                // current height.
                if (TextUtils.equals(s, "full_line_card_show")) {
                    boolean visible = adapter != null && adapter.getItemCount() > 0;
                    RxBus.getInstance().post(new SubscribeCardVisibleChange(visible, getHeight()));
                }
            }
        };
        // Subscribes to every String on the bus; handleMessage ignores all other messages.
        disposables.add(RxBus.getInstance().toObservable(String.class)
                .subscribe(messageListener));
    }


    /**
     * 让viewpager可以无限切换页
     */
    private void loopPage() {
        // Needs a padded list; with one page or none there are no padding pages to swap.
        if (!hasItems || adapter.getItemCount() <= 1) return;

        int idle = viewPager.getCurrentItem();
        int count = adapter.getItemCount();
        // For [C,A,B,C,A] (count 5), resting on page 4 jumps to page 1 and resting on page 0 jumps
        // to page 3, both without animation, so the visible item stays the same.
        if (idle == count - 1) {
            //在最后一页
            viewPager.setCurrentItem(1, false);
        } else if (idle == 0) {
            viewPager.setCurrentItem(count - 2, false);
        }
        // Read back after any jump so the indicator follows the real page.
        int current = viewPager.getCurrentItem();
        setIndicatorIndex(current);
    }

    @Override
    public void onStart() {
        if (bound) {
            // Reloads the messages, 3000 ms later once after the WeChat guide was shown.
            reloadDelayed(helper.consumeDelay());
        }
    }

    public void attachLazyFragment(LazyLoadFragment fragment) {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHide(Fragment fragment) {
        // Requires setupFragment to have run, since refreshListener and helper are created there;
        // clearing bound stops onStart reloads and the auto-play update in onRefresh3.
        bound = false;
        refreshListener.stop();
        helper.dispose();
        disposables.clear();
    }

    /**
     * 显示卡片，刷新数据
     */
    @Override
    public void onRefresh3() {
        if (bound) {
            onShown();
        }
        // The card is shown even when unbound; only the auto-play update depends on bound.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏卡片
     */
    @Override
    public void onRemove() {
        // The check makes hiding idempotent, so the bus gets one hide event per change.
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
            RxBus.getInstance().post(new SubscribeCardVisibleChange(false, getHeight()));
        }
    }

    /**
     * 刷新，并设置新值
     */
    @Override
    public void onBroadcastsLoaded(List<ServerBroadcastInfo.BroadcastItem> datas) {
        // Exposure is recorded for the raw list, before filtering.
        helper.recordExposure(datas);

        List<ServerBroadcastInfo.BroadcastItem> nextDatas = filterItems(datas);
        if (ListUtil.safeEmpty(nextDatas)) {
            onRemove();
        } else {
            RxBus.getInstance().post(new SubscribeCardVisibleChange(true, getHeight()));
            HomeBiHelper.reportMessageCountDisplay(nextDatas.size());
            if (indicator != null) {
                // The indicator counts only real items, taken before padding is added.
                indicator.setPageCount(nextDatas.size());
            }
            LogUtil2.d(TAG, "indicator size " + nextDatas.size());
            // Padding: for [A,B,C], adding the first item at the end gives [A,B,C,A], then
            // inserting get(size - 2), the last real item, at the front gives [C,A,B,C,A]. A
            // single item stays unpadded.
            if (nextDatas.size() > 1) {
                nextDatas.add(nextDatas.get(0));
                nextDatas.add(0, nextDatas.get(nextDatas.size() - 2));
            }
            adapter.replaceItems(nextDatas);
            // On the leading padding page, jump to page 1 so the first real item shows.
            if (viewPager.getCurrentItem() == 0) {
                if (nextDatas.size() > 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
            LogUtil2.d(TAG, "adapter size   " + nextDatas.size());

            // The adapter is filled either way, but hasItems and showing the card depend on the
            // switch config.
            boolean visible = SwitchConfig.getInstance(AppContext.getApplication()).isSwitcherEnabled();
            if (visible) {
                hasItems = true;
                // Through onShown this starts auto-play once the window is visible and untouched.
                onRefresh3();
            }
        }
    }

    /**
     * Re-applies the switch config: shows the card when enabled, hidden and holding items, and
     * hides it when disabled.
     */
    public void refreshVisibility() {
        boolean visible = SwitchConfig.getInstance(AppContext.getApplication()).isSwitcherEnabled();
        if (visible) {
            if (getVisibility() != View.VISIBLE) {
                if (adapter != null && !ListUtil.safeEmpty(adapter.getItems())) {
                    onRefresh3();
                }
            }

        } else {
            if (getVisibility() != View.GONE) {
                onRemove();
            }
        }
    }

    private void updateAutoPlay() {
        // Auto-play needs loaded items, a visible window and no touch.
        boolean idle = hasItems && visible && !touching;
        if (idle == autoPlaying) return;

        autoPlaying = idle;
        if (autoPlaying) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    private void startAutoPlay() {
        if (autoPlaying) {
            // Removing first ensures at most one pending run, so pages never advance twice per
            // interval.
            handler.removeCallbacks(autoPlayRunnable);
            handler.postDelayed(autoPlayRunnable, 3000);

        }
    }

    private void stopAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable);
    }

    private List<ServerBroadcastInfo.BroadcastItem> filterItems(List<ServerBroadcastInfo.BroadcastItem> datas) {
        // Narrows the loaded list using the items the adapter currently shows; the result comes
        // back as a raw List.
        List nextDatas = ServerBroadcastInfo.getNewPushSeverInfo(
                datas,
                adapter.getVisibleItems(),
                getContext()
        );
        return nextDatas;
    }

    private void onShown() {
        updateAutoPlay();
    }

    @Override
    public void onItemRemoved(int pos) {
        // Called by the click listener after it has removed the item from its list, so this count
        // is what remains; the indicator loses one dot.
        int remaining = adapter.getItemCount();
        if (indicator != null) {
            indicator.setPageCount(indicator.getPageCount() - 1);
        }
        loopPage();
        // One page or none leaves nothing to auto-play, and none hides the card.
        if (remaining <= 1) {
            stopAutoPlay();
        }
        if (remaining <= 0) {
            onRemove();
        }
    }

    @Override
    public void onItemSubscribed(ServerBroadcastInfo.BroadcastItem item, String tab) {
        // Both subscription actions pass this card to the manager as its listener.
        helper.subscribeGame(item, tab, this);
    }

    @Override
    public void onItemUnsubscribed(ServerBroadcastInfo.BroadcastItem item, String tab) {
        helper.requestSubscribe(item, tab, this);
    }

    @Override
    public void onRefresh() {
        // Reloads at once; onStart uses the same path with the manager's delay.
        reloadDelayed(0);
    }

    @Override
    public String getType() {
        return "subscribe";
    }

    @Override
    public void setDisposable(CompositeDisposable disposables) {

    }

    @Override
    public void onBroadcastItemLoaded(List<ServerBroadcastInfo.BroadcastItem> datas, ServerBroadcastInfo.BroadcastItem item) {
        // The adapter updates the subscribe state shown for this item.
        adapter.updateSubscribeState(datas, item);
    }

    public void onMessageRemoved(final String pkg) {
        // Posted to the main thread because the adapter and views are changed here.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                boolean removed = adapter.removeByPackage(pkg);
                if (removed && adapter.getItemCount() <= 0) {
                    onRemove();
                } else {
                    if (indicator != null) {
                        // Below 4 the adapter count is used as is; from 4 up the two padding pages
                        // are subtracted, so 5 pages show 3 dots.
                        if (adapter.getItemCount() < 4) {
                            indicator.setPageCount(adapter.getItemCount());
                        } else {
                            indicator.setPageCount(adapter.getItemCount() - 2);
                        }
                    }
                }
            }
        });
    }

    private void reloadDelayed(int delay) {
        // Runs on the main thread after delay ms and asks the manager to load, with this card as
        // listener.
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                helper.loadBroadcasts(SubscribeCard.this);
            }
        }, delay);
    }

    /**
     * 通过反射取得内部RecyclerView，平滑滚动到指定位置
     */
    private boolean scrollToPage(final ViewPager2 viewPager, final int pos) {
        boolean success = true;
        try {
            // The field is looked up by reflection only while nothing is cached.
            boolean needGet = recyclerView == null;
            if (needGet) {
                Field field = viewPager.getClass().getDeclaredField("mRecyclerView");
                field.setAccessible(true);
                recyclerView = (RecyclerView) field.get(viewPager);
            }
        } catch (Exception e) {
            // Any reflection failure returns false, so the caller falls back to setCurrentItem.
            return false;
        }
        if (recyclerView == null) {
            return false;
        }
        try {
            // BannerScroller drives the animation; a missing layout manager or any other exception
            // counts as failure.
            RecyclerView.SmoothScroller smoothScroller = new BannerScroller(getContext());
            smoothScroller.setTargetPosition(pos);
            recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * 设置页面显示状态  pos从1开始，index从0开始
     */
    private void setIndicatorIndex(int pos){
        // With padding loaded, adapter page p maps to dot p - 1, and the padding pages wrap: for 3
        // dots, page 4 gives 3, which becomes 0, and page 0 gives -1, which becomes 2.
        if (hasItems) {
            pos -= 1;
        }
        // Null when the AbTestLauncher variant removed the indicator.
        if (indicator == null) return;
        int count = indicator.getPageCount();
        if(pos == count){
            pos = 0;
        }else if(pos < 0){
            pos = count - 1;
        }
        indicator.setCurrentIndex(pos);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracks touches on the whole card before its children see them; the event is always
        // passed on.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                updateAutoPlay();
                scheduleTouchReset();
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                updateAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reports an event if the finger is still down 3000 ms after ACTION_DOWN; each press schedules
     * its own check.
     */
    public void scheduleTouchReset() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (touching) {
                    HomeBiHelper.reportButtonClick("手指常驻消息");
                }
            }
        }, 3000);
    }

    public void setTypeFace(Typeface typeface) {
        // Only read when the adapter is first created in setupFragment, so it must be set before
        // the first onShow to take effect.
        this.typeface = typeface;
    }
}
