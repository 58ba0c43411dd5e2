/*
 * Wraps a vertical RecyclerView of cards behind a RefreshHeader to give pull-to-refresh, load-more
 * and deferred data updates. shouldIntercept starts a pull once the finger moves down past the
 * touch slop while isAtTop holds; handlePullTouch then grows the header and pushes the list down
 * by the same offset, and on release either calls the refresh listener or animates back through
 * animateHeaderReset. Card and field edits go to the root adapter, or to the inner RecyclerView's
 * adapter for the last card, as chosen by findAdapterFor. Updates that arrive while isBusy holds
 * are queued in pendingList and replayed in order by pendingFlusher, which retries every 100 ms.
 */
package com.galtenor.kxqp.gs.ui.container.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.os.HandlerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;
import com.galtenor.kxqp.gs.ui.container.NestedRecyclerAdapter;
import com.galtenor.kxqp.gs.ui.container.RootRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PullRefreshLayout extends NestedScrollLayout {

    /**
     * Modes for PendingData: REPLACE_MODE entries go to setData on the root list, APPEND_MODE
     * entries go to setInnerData on the inner list.
     */
    private static int REPLACE_MODE = 0;
    private static int APPEND_MODE = 1;

    private RecyclerView recyclerView;
    private RefreshHeader header;
    private int touchSlop;
    private int touchStartY;
    private boolean isPulling;
    /**
     * Set in setupViews from 100 dp; a release at or past this offset starts a refresh.
     */
    private int refreshThreshold;// 触发刷新的下拉阈值
    /**
     * 1.2 times refreshThreshold, truncated, so a threshold of 300 px caps the header at 360 px.
     */
    private int maxPullDistance; // 最大下拉距离

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    private RootRecyclerAdapter adapter;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built this
     * view, where pendingFlusher then runs.
     */
    private Handler handler = new Handler();
    /**
     * Updates deferred while busy, kept in arrival order; setDataSafely clears it and
     * pendingFlusher empties it after applying.
     */
    private List<PendingData> pendingList = new ArrayList<>();

    public JSONObject getCardData(String cardName) {
        if (adapter == null){
            return null;
        }
        // Returns null both when no adapter exists and when the adapter does not find the card.
        return adapter.findCard(cardName);
    }

    public void setCardData(String cardName, JSONObject data) {
        if (adapter != null){
            adapter.updateCard(cardName, data);
        }
    }

    /**
     * Unlike whole-card calls, field edits go through findAdapterFor, so a field of the last card
     * may land in the inner list's adapter.
     */
    public void setCardField(String cardName, String field, JSONObject data) {
        RootRecyclerAdapter adapter = findAdapterFor(cardName);
        if (adapter != null){
            adapter.updateItem(cardName, field, data);
        }
    }

    public void removeCard(String cardName) {
        if (adapter != null){
            adapter.removeCard(cardName);
        }
    }

    public int getCardIndex(String cardName) {
        if (adapter != null){
            return adapter.indexOfCard(cardName);
        }
        return -1;
    }

    public void setCardDataAt(int index, JSONObject data) {
        if (adapter != null){
            adapter.insertCard(index, data);
        }
    }

    public int indexOfField(String cardName, String field) {
        RootRecyclerAdapter adapter = findAdapterFor(cardName);
        if (adapter != null){
            return adapter.findItemIndex(cardName, field);
        }
        return -1;
    }

    public void setCardFieldAt(String cardName, int index, JSONObject data) {
        RootRecyclerAdapter adapter = findAdapterFor(cardName);
        if (adapter != null){
            adapter.insertItem(cardName, index, data);
        }
    }

    public void removeCardField(String cardName, String field) {
        RootRecyclerAdapter adapter = findAdapterFor(cardName);
        if (adapter != null){
            adapter.removeItem(cardName, field);
        }
    }

    /**
     * -1 tells a missing adapter apart from an empty list, which gives 0.
     */
    public int getCardCount() {
        if (adapter == null){
            return -1;
        }
        return adapter.getItemCount();
    }

    public int getCardSize(String cardName) {
        RootRecyclerAdapter adapter = findAdapterFor(cardName);
        if (adapter == null){
            return -1;
        }
        return adapter.getCardItemCount(cardName);
    }

    public JSONObject getCardField(String card, String field) {
        RootRecyclerAdapter adapter = findAdapterFor(card);
        if (adapter == null){
            return null;
        }
        return adapter.findItem(card, field);
    }

    /**
     * Returns null for an unknown card; a card before the last root position always belongs to the
     * root adapter. For the last position, adapter.isCardType decides: if true, the inner
     * RecyclerView's adapter is returned (null when there is no inner view), otherwise the root
     * adapter.
     */
    private RootRecyclerAdapter findAdapterFor(String cardName) {
        if (adapter == null){
            return null;
        }
        int index = adapter.indexOfCard(cardName);
        if (index < 0){
            return null;
        }
        if (index < adapter.getItemCount() - 1){
            return adapter;
        }
        if (adapter.isCardType(cardName)){
            RecyclerView recyclerView = getInnerView();
            if (recyclerView == null){
                return null;
            }
            return (RootRecyclerAdapter) recyclerView.getAdapter();
        }
        return adapter;
    }

    public boolean canLoadMore() {
        RecyclerView recyclerView = getInnerView();
        if (recyclerView == null){
            return false;
        }
        RootRecyclerAdapter adapter = (RootRecyclerAdapter) recyclerView.getAdapter();
        // True only when an inner list exists and its adapter's loaded flag is set; the scroll
        // listener checks the same flag before calling onLoadMore.
        return adapter != null && adapter.loaded;
    }

    public void setLoadMoreCardEnable(boolean enable) {
        if (adapter != null){
            adapter.setEnabled(enable);
        }
    }

    public void scrollToCard(int index) {
        if (adapter == null){
            return;
        }
        RecyclerView target;
        // With zero or one root item the index is applied to the inner list instead of the root
        // list.
        if (adapter.getItemCount() <= 1){
            target = getInnerView();
        }else{
            target = recyclerView;
        }
        if (target == null){
            return;
        }
        target.scrollToPosition(index);
    }

    public void setLoadingState(boolean state) {
        // The inner adapter is reset with true before the root adapter gets the given state.
        suspendInnerAdapter();
        if (adapter != null){
            adapter.reset(state);
        }
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public void setContainerEngine(ContainerEngine engine){
        // adapter is assigned in the constructor through setupViews, so it is non-null here.
        adapter.setEngine(engine);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once shouldIntercept returns true, children stop getting this gesture and onTouchEvent
        // receives it instead.
        if (shouldIntercept(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a started pull is handled here; other touches go to NestedScrollLayout.
        if (isPulling) {
            return handlePullTouch(event);
        }
        return super.onTouchEvent(event);
    }

    private boolean shouldIntercept(MotionEvent event) {
        // With no refresh listener no pull can start, so the layout never intercepts for refresh.
        if (refreshListener == null) {
            return false;
        }
        int action = event.getAction();
        // While pulling, every event is intercepted so the header keeps following the finger.
        if (isPulling) {
            return true;
        }
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchStartY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isPulling) {
                    int offset = y - touchStartY;
                    // 下拉状态
                    if (offset > touchSlop && isAtTop()) {
                        isPulling = true;
                    }
                }
                break;
            }
        }
        // A DOWN alone never starts a pull; the start is decided on a later MOVE against the
        // touchStartY recorded here.
        return isPulling;
    }

    private boolean handlePullTouch(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch while the header is open goes on from the header's current height.
                touchStartY = (int) event.getY() - header.getLayoutParams().height;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int y = (int) event.getY();
                int offset = y - touchStartY;
                // Dragging above the start point is clamped to 0 so the header height never goes
                // negative.
                if (offset < 0) {
                    offset = 0;
                }
                // 适应滚动容器获取触摸事件，请求父容器不拦截触摸事件
                if (isPulling) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Example with threshold 300 and max 360: a finger 400 px below touchStartY shows
                // RELEASE_TO_REFRESH and sets the header to 360; at 250 px it shows
                // PULL_TO_REFRESH and sets 250.
                if (offset < refreshThreshold) {
                    header.setRefreshState(RefreshHeader.RefreshState.PULL_TO_REFRESH);
                } else {
                    header.setRefreshState(RefreshHeader.RefreshState.RELEASE_TO_REFRESH);
                }
                applyPullOffset(offset > maxPullDistance ? maxPullDistance : offset);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isPulling) {
                    // Entering REFRESHING with a listener leaves the header open at its height and
                    // isPulling true, so touches stay captured and isBusy stays true until
                    // animateHeaderReset is called.
                    if (header.getRefreshState() == RefreshHeader.RefreshState.RELEASE_TO_REFRESH) {
                        header.setRefreshState(RefreshHeader.RefreshState.REFRESHING);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        } else {
                            animateHeaderReset();
                        }
                    } else {
                        animateHeaderReset();
                    }
                }
                break;
            }
        }
        // Returning isPulling keeps the rest of the gesture coming to this view while the pull is
        // active.
        return isPulling;
    }

    /**
     * Header height and list top margin take the same offset so the list sits directly below the
     * header; the header's requestLayout lays out the parent again, which also picks up the new
     * margin.
     */
    private void applyPullOffset(int offset) {
        // 头部容器
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = offset;
        header.setPullOffset(offset);
        header.requestLayout();
        // 适应容器
        FrameLayout.LayoutParams recyclerParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        recyclerParams.topMargin = offset;
    }

    // 恢复头部布局
    public void animateHeaderReset() {
        // Does nothing unless a pull is active, so a second call after the reset has finished is
        // ignored.
        if (!isPulling) {
            return;
        }
        // Animates from the current header height to 0 over 300 ms, applying each step through
        // applyPullOffset.
        ValueAnimator animator = ValueAnimator.ofInt(header.getLayoutParams().height, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (int) animation.getAnimatedValue();
                applyPullOffset(offset);
                // At the final value 0 the header state returns to NONE and isPulling clears,
                // giving touches back to the normal scroll path and letting isBusy turn false.
                if (offset <= 0) {
                    header.setRefreshState(RefreshHeader.RefreshState.NONE);
                    isPulling = false;
                }
            }
        });
        animator.start();
    }

    public void notifyRefresh() {
        // Calls the listener without touching the header state or isPulling.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setOnPullRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    private void setupViews(Context context) {
        header = new RefreshHeader(context);
        refreshThreshold = AssetJsonReader.dpToPx(context, 100.0f);
        maxPullDistance = (int) (refreshThreshold * 1.2f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header starts with height 0 and is only made visible by applyPullOffset.
        addView(header, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The recycler is added after the header, so bringToFront keeps the header drawn on top of
        // the list.
        header.bringToFront();
        header.setPullDownDistance(refreshThreshold);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        final RootRecyclerAdapter adapter = new RootRecyclerAdapter(context);
        // The root adapter gets a reference back to this layout.
        adapter.setRefreshLayout(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;
        // Registers the root list with NestedScrollLayout; getInnerView and isAtTop used elsewhere
        // come from that class.
        setRoot(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is checked only when scrolling settles, not on each scroll frame.
                if (newState != RecyclerView.SCROLL_STATE_IDLE){
                    return;
                }
                // No load-more during a pull or without a listener, and none until the inner
                // adapter reports loaded.
                if (isPulling || loadMoreListener == null){
                    return;
                }
                RecyclerView view = getInnerView();
                if (view == null) {
                    return;
                }
                RootRecyclerAdapter adapter = (RootRecyclerAdapter) view.getAdapter();
                if (!adapter.loaded){
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // Fires when the last visible position is the last item, for example 20 items with
                // position 19 visible.
                if (adapter.getItemCount() - 1 == lastVisible){
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * A full replace supersedes everything queued, so earlier appends and the scheduled flush are
     * dropped first; when busy, the replace is queued and retried 100 ms later.
     */
    public void setDataSafely(JSONObject array){
        if (adapter == null){
            return;
        }
        pendingList.clear();
        handler.removeCallbacks(pendingFlusher);
        if (isBusy()){
            PendingData pendingData = new PendingData(REPLACE_MODE, array);
            pendingList.add(pendingData);
            handler.postDelayed(pendingFlusher, 100);
        }else{
            setData(array);
        }
    }

    public void appendData(JSONObject array){
        if (adapter == null){
            return;
        }
        // Also defers when a flush is already scheduled, so this append is applied after the
        // queued entries rather than ahead of them; each deferral pushes the flush another 100 ms
        // out.
        boolean skipNow = isBusy() || HandlerCompat.hasCallbacks(handler, pendingFlusher);
        if (skipNow){
            PendingData pendingData = new PendingData(APPEND_MODE, array);
            pendingList.add(pendingData);
            handler.removeCallbacks(pendingFlusher);
            handler.postDelayed(pendingFlusher, 100);
        }else {
            setInnerData(array);
        }
    }

    public void setData(JSONObject array){
        if (adapter != null){
            // The inner adapter is reset before the root data is replaced.
            suspendInnerAdapter();
            adapter.setData(array);
        }
    }

    public void setInnerData(JSONObject array){
        RecyclerView recyclerView = getInnerView();
        if (recyclerView == null){
            return;
        }
        // Assumes the inner list's adapter is a NestedRecyclerAdapter; the data goes to its
        // updateData.
        NestedRecyclerAdapter adapter = (NestedRecyclerAdapter) recyclerView.getAdapter();
        adapter.updateData(array);
    }

    private Runnable pendingFlusher = new Runnable() {
        @Override
        public void run() {
            // While busy the runnable reposts itself every 100 ms and leaves the queue untouched.
            if (isBusy()){
                handler.removeCallbacks(pendingFlusher);
                handler.postDelayed(pendingFlusher, 100);
                return;
            }
            // Entries are applied in order; each replace scrolls to the first card, so a later
            // append goes into the freshly set data.
            for (PendingData data : pendingList){
                if (data.mode == REPLACE_MODE){
                    setData(data.data);
                    scrollToCard(0);
                }else{
                    setInnerData(data.data);
                }
            }
            pendingList.clear();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops scheduled flushes so no update runs after detach; entries already in pendingList
        // are kept.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Busy means an active pull, or the root or inner list computing layout or not in
     * SCROLL_STATE_IDLE; the inner list is skipped when absent.
     */
    public boolean isBusy(){
        if (isPulling){
            return true;
        }
        RecyclerView[] views = {recyclerView, getInnerView()};
        for (int i = 0; i < views.length; i++){
            RecyclerView view = views[i];
            if (view == null){
                continue;
            }
            if (view.isComputingLayout()){
                return true;
            }
            if (view.getScrollState() != RecyclerView.SCROLL_STATE_IDLE){
                return true;
            }
        }
        return false;
    }

    public interface RefreshListener {
        void onRefresh(); // 触发刷新回调
    }

    public interface LoadMoreListener {
        void onLoadMore(); // 触发加载更多回调
    }

    private void suspendInnerAdapter() {
        RecyclerView recyclerView = getInnerView();
        if (recyclerView == null){
            return;
        }
        NestedRecyclerAdapter adapter = (NestedRecyclerAdapter) recyclerView.getAdapter();
        // Skips the reset when the inner list has no adapter yet.
        if (adapter != null){
            adapter.reset(true);
        }
    }

    public void setLoadingColor(int color) {
        header.setLoadingColor(color);
    }

    /**
     * One deferred update: mode is REPLACE_MODE or APPEND_MODE, and data is the payload passed on
     * when the queue is flushed.
     */
    private class PendingData{
        int mode;
        JSONObject data;

        public PendingData(int mode, JSONObject data){
            this.mode = mode;
            this.data = data;
        }
    }
}
