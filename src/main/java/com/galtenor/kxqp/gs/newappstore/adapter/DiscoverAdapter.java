/*
 * Builds the rows of a store discover list: each row is a category model whose style value picks
 * its layout. Each layout is bound to its own nested content, such as a banner card, horizontal or
 * grid app lists, a video strip that switches players while swiping, or a hot-comment strip.
 * Listeners, download helpers, the tracking bus, disposables and the visible flag are set on the
 * adapter from outside and passed to each nested adapter when a row is bound, so they only take
 * effect if set before binding. The adapter's pageDes is copied per row to build tracking areas.
 * The "more" buttons open full list screens and report clicks, and appendItems and setItems can
 * splice one extra row in at the fifth slot.
 */
package com.galtenor.kxqp.gs.newappstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.labels.BiLabels;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.SimpleAppCommentHotAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.community.ui.CommentHotActivity;
import com.galtenor.kxqp.community.widgets.HomeAppCommentHotView;
import com.galtenor.kxqp.community.widgets.LoadMoreLayout;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.base.BaseMultiRecyclerAdapter;
import com.galtenor.kxqp.gs.callback3.ItemResolver;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.ResultCallback;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.listener.ActionListener;
import com.galtenor.kxqp.gs.newappstore.listener.ItemClickHandler;
import com.galtenor.kxqp.gs.newappstore.presenter.LoadMorePresenter;
import com.galtenor.kxqp.gs.newappstore.presenter.LoadMoreDataSource;
import com.galtenor.kxqp.gs.newappstore.ui.BannerDetailActivity;
import com.galtenor.kxqp.gs.newappstore.ui.DiscoverFragment;
import com.galtenor.kxqp.gs.newappstore.ui.GameCompilationActivity;
import com.galtenor.kxqp.gs.newappstore.ui.NewStoreAppListActivity;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.ui.component.banner.BannerCard;
import com.galtenor.kxqp.gs.ui.component.banner.BannerClickHandler;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.tencentpage.CommonFragmentActivity;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商店页面的发现控件
 */
public class DiscoverAdapter extends BaseMultiRecyclerAdapter<StoreLayoutMap.CategoryModel> {

    private static final String TAG = "DiscoverAdapter";
    /**
     * Read only at bind time and passed to nested adapters and the banner card as their tracking
     * switch; changing it through setVisible does not reach rows that are already bound.
     */
    protected boolean visible;
    /**
     * Handed to every nested adapter that accepts disposables and to the comment adapter's
     * exposure binding; null until setDisposables is called.
     */
    protected CompositeDisposable disposables;
    /**
     * One pool shared by the nested RecyclerViews of the collection, editor, flag and flag-list
     * rows, so their item views can be recycled across rows instead of each list inflating its
     * own.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Used only in setupBanner to register the banner card with the fragment's component manager;
     * when null, no registration happens.
     */
    private DiscoverFragment fragment;
    /**
     * Extra row spliced into incoming lists by appendItems and setItems; while null, both pass
     * lists through unchanged.
     */
    private StoreLayoutMap.CategoryModel insertedItem;
    /**
     * 视频列表横向累计的滑动距离
     */
    private int scrollOffset;
    /**
     * 记录当前所在页面索引
     */
    private int pageIndex;
    /**
     * The callbacks below are stored as given and passed into nested adapters or click handlers at
     * bind time; any of them may still be null when a row binds.
     */
    private BannerListener.GoodsPayListener itemListener;
    private ActionListener actionListener;
    private ItemClickHandler clickHandler;
    private DisposableCallback downloadHelper;
    private ResultCallback<GaltenorAppInfo> downloadCallback;
    private ViewTrackerRxBus trackerRxBus;
    private HomeAppCommentHotView.OnCommentClickListener commentHotListener;

    /**
     * Uses DefaultItemSpanProvider, so an item's view type is its style value, the same value
     * getItemType returns.
     */
    public DiscoverAdapter(Context context, List<StoreLayoutMap.CategoryModel> items, DiscoverFragment fragment) {
        super(context, items, new DefaultItemSpanProvider());
        this.fragment = fragment;
    }

    /**
     * Read only when a comment row's adapter is first created, so it must be set before that row
     * first binds.
     */
    public void setCommentHotListener(HomeAppCommentHotView.OnCommentClickListener commentHotListener) {
        this.commentHotListener = commentHotListener;
    }

    /** Taps on the hot comments the rows show. */
    public void setExposureListener(HomeAppCommentHotView.OnCommentClickListener listener) {
        setCommentHotListener(listener);
    }

    /**
     * Passed to nested adapters, the banner card and the comment exposure binding when each row
     * binds.
     */
    public void setTrackerRxBus(ViewTrackerRxBus trackerRxBus) {
        this.trackerRxBus = trackerRxBus;
    }

    /**
     * Only stores the flag; rows bound afterwards pick it up.
     */
    public void setVisible(boolean visible) {
        Log.d(TAG, "setVisible visible:" + visible);
        this.visible = visible;
    }

    /**
     * Nested adapters receive whatever value this holds at the moment their row binds.
     */
    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    /**
     * Branches on the view type, which is the item's style and is compared against layout resource
     * ids; a style matching none of these ids binds nothing. Every branch except the banner and
     * comment rows builds a new nested adapter on each bind, so rebinding a row resets its
     * horizontal list.
     */
    @Override
    protected void bindItem(ViewHolder holder, int position) {
        int resId = holder.getItemViewType();
        StoreLayoutMap.CategoryModel item = getItem(position);
        if (resId == R.layout.op_banner_layout) {
            BannerCard bannerCard = (BannerCard) holder.findView(R.id.op_banner_card);
            // Any exception while building the banner hides the card instead of failing the whole
            // bind.
            try {
                setupBanner(bannerCard, item, false);
            } catch (Exception e) {
                bannerCard.setVisibility(View.GONE);
                Log.d(TAG, "failed in setupBanner : " + e.getMessage());
            }
        } else if (resId == R.layout.item_new_store_collection || resId == R.layout.item_new_store_editor) {
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // Editor rows show the more button only for the two category ids below and keep its
            // space with INVISIBLE otherwise; collection rows always show it.
            if (resId == R.layout.item_new_store_editor) {
                if (TextUtils.equals(item.categoryId, "recentNewHot")
                        || TextUtils.equals(item.categoryId, "playerVideo")) {
                    holder.setVisibility(R.id.tv_more, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_more, View.INVISIBLE);
                }
            } else {
                holder.setVisibility(R.id.tv_more, View.VISIBLE);
            }
            holder.setOnClickListener(R.id.tv_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    LogUtil2.d(TAG, "1 categoryModel" + String.valueOf(item));
                    // The id "15" switches the main tab to "rank" instead of opening a list;
                    // "bigsize_style_v3" forwards (0, 0) to clickHandler and does nothing when no
                    // handler is set.
                    if (item.id.equals("15")) { //切换到RANK tab
                        MainTabNavigator.navigateToTab(context, "rank", "5");
                    } else if (item.id.equals("bigsize_style_v3")) {//GAMER VIDEO 大尺寸图片
                        if (clickHandler != null)
                            clickHandler.onItemClick(0, 0);
                    } else {
                        // Category ids in this set give mAllAppType 1, and the argument 1 ^
                        // mAllAppType passes the opposite flag: 1 becomes 0 and 0 becomes 1. The
                        // contains test matches any id that includes "userDefined", not only an
                        // exact id, and a null categoryId leaves the type at 0.
                        int mAllAppType = 0;
                        if (item.categoryId != null && (item.categoryId.equals("abroadhot")
                                || item.categoryId.equals("prs") || item.categoryId.equals("dailyFind")
                                || item.categoryId.equals("recentUpdate") || item.categoryId.equals("nationalGame")
                                || item.categoryId.equals("recentNewHot") || item.categoryId.equals("cloudGame")
                                || item.categoryId.contains("userDefined") || item.categoryId.equals("everyPlay")
                                || item.categoryId.equals("overseasGame"))) {
                            mAllAppType = 1;
                        }
                        String pageArea = BiLabels.StorePageLabels.storePagePrefix + item.title + BiLabels.StorePageLabels.allSuffix;
                        NewStoreAppListActivity.startWithPageDes(context, item.id, item.title,
                                mAllAppType, 1 ^ mAllAppType, "listAllPage", item.categoryId, "商店页发现页", pageArea);
                        reportCategoryClick(item.categoryId);
                        BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, pageDes.secondArea, "主页", item.title, "去" + item.title + "页面");
                    }
                }
            });
            holder.setText(R.id.tv_category_title, item.title);
            if (recyclerView != null) {
                // Auto-measure lets the horizontal list size itself from its children inside the
                // outer vertical list.
                WrapLinearLayoutManager wgm = new WrapLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                wgm.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(wgm);
                recyclerView.setRecycledViewPool(recycledViewPool);
                recyclerView.setHasFixedSize(true);
                // Nested scrolling is off so swipes inside the row are handled by the row's own
                // list only.
                recyclerView.setNestedScrollingEnabled(false);

                // The big-size video style gets its own adapter built from videoList instead of
                // appList, and shares clickHandler with the more button.
                if (item.id.equals("bigsize_style_v3")) {
                    //GAMER VIDEO 大尺寸图片
                    GamerVideoHorizontalAdapter videoAdapter = new GamerVideoHorizontalAdapter(item.videoList, context);
                    videoAdapter.setClickHandler(clickHandler);
                    recyclerView.setAdapter(videoAdapter);
                } else {
                    // appList is copied into a new list, so the nested adapter works on its own
                    // list rather than the model's.
                    ArrayList<StoreLayoutMap.AppModel> gridApps = new ArrayList<>();
                    gridApps.addAll(item.appList);
                    NewHorizontalItemAdapter discoverAdapter = new NewHorizontalItemAdapter(context, gridApps, item.categoryId);
                    // These three categories get no load-more footer; every other category gets a
                    // presenter that pages in more apps for this model using its styleType and
                    // ver.
                    if (item.categoryId != null && (item.categoryId.equals("dailyFind")
                            || item.categoryId.equals("recentNewHot") || item.categoryId.equals("recentUpdate"))) {
                        discoverAdapter.setLoadMoreEnabled(false);
                    } else {
                        LoadMorePresenter presenter = new LoadMorePresenter(
                                new LoadMoreDataSource(context, null),
                                discoverAdapter, item, item.styleType, item.ver);
                        discoverAdapter.setPresenter(presenter);
                        // The footer click is the only trigger of loadMore in this adapter.
                        discoverAdapter.setLoadMoreClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.onClick(v);
                                LogUtil2.d(TAG, "start load more");
                                presenter.loadMore();
                            }
                        });
                    }

                    // secondArea is written on the copy, so pageDes itself keeps the values that
                    // the more-button clicks read for their report.
                    PageDes des = pageDes.copy();
                    des.secondArea = BiLabels.StorePageLabels.storePagePrefix + item.title;
                    discoverAdapter.setPageDes(des);
                    discoverAdapter.setDisposables(disposables);
                    discoverAdapter.setViewTracker(trackerRxBus);
                    discoverAdapter.setTrackingEnabled(visible);
                    discoverAdapter.setCategoryListener(actionListener);
                    recyclerView.setAdapter(discoverAdapter);
                }
            }
        } else if (resId == R.layout.item_new_store_flag) {
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            holder.setText(R.id.tv_category_title, item.title);
            if (recyclerView != null) {
                // Two rows laid out horizontally, so apps fill column by column: with 5 apps the
                // columns hold 2, 2 and 1.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false);
                gridLayoutManager.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(gridLayoutManager);
                ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                recyclerView.setRecycledViewPool(recycledViewPool);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                ArrayList<StoreLayoutMap.AppModel> gridApps = new ArrayList<>();
                gridApps.addAll(item.appList);
                NewHorizontalItemAdapter noSortAdapter = new NewHorizontalItemAdapter(context, gridApps,item.categoryId);
                noSortAdapter.setCategoryListener(actionListener);
                noSortAdapter.setLoadMoreEnabled(false);
                PageDes des = pageDes.copy();
                // The flag row uses the fixed hot-tag area rather than a title-based one, and gets
                // no tracking bus, disposables or download hooks.
                des.secondArea = BiLabels.StorePageLabels.hotTagPrefix;
                noSortAdapter.setPageDes(des);
                recyclerView.setAdapter(noSortAdapter);
            }
        } else if (resId == R.layout.item_new_store_hot) {
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            holder.setVisibility(R.id.tv_more, View.VISIBLE);
            holder.setOnClickListener(R.id.tv_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    LogUtil2.d(TAG, "2 categoryModel" + String.valueOf(item));
                    // Like the collection row, "14" switches to the "rank" tab, here with "9";
                    // other ids open the full list with flags 0 and 1.
                    if (item.id.equals("14")) { //切换到RANK tab
                        MainTabNavigator.navigateToTab(context, "rank", "9");
                    } else {
                        String pageArea = BiLabels.StorePageLabels.storePagePrefix + item.title + BiLabels.StorePageLabels.allSuffix;
                        NewStoreAppListActivity.startWithPageDes(context, item.id, item.title,
                                0, 1, "listAllPage", item.categoryId, "商店页发现页", pageArea);
                        reportCategoryClick(item.categoryId);
                        BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, pageDes.secondArea, "主页", item.title, "去" + item.title + "页面");
                    }
                }
            });
            holder.setText(R.id.tv_category_title, item.title);
            if (recyclerView != null) {
                // Three rows per column; this row and the grid-list row do not use the shared view
                // pool.
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.HORIZONTAL, false));
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);

                ArrayList<StoreLayoutMap.AppModel> gridApps = new ArrayList<>();
                gridApps.addAll(item.appList);
                NewHorizontalItemAdapter horizontalAdapter = new NewHorizontalItemAdapter(context, gridApps, item.categoryId);
                PageDes des = pageDes.copy();
                des.secondArea = BiLabels.StorePageLabels.storePagePrefix + item.title;
                horizontalAdapter.setPageDes(des);
                horizontalAdapter.setDisposables(disposables);
                horizontalAdapter.setViewTracker(trackerRxBus);
                horizontalAdapter.setTrackingEnabled(visible);
                // Hot, grid-list, video and game-list rows also take the pay listener and download
                // hooks, so their items can act on downloads.
                horizontalAdapter.setDataListener(itemListener);
                horizontalAdapter.setLoadMoreEnabled(false);
                horizontalAdapter.setDownloadTaskHolder(downloadHelper);
                horizontalAdapter.setDownloadListener(downloadCallback);
                recyclerView.setAdapter(horizontalAdapter);
            }
        } else if (resId == R.layout.item_new_store_flag_list) {
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);
            // The flag-list row has no more button and no load-more footer.
            if (recyclerView != null) {
                WrapLinearLayoutManager wgm = new WrapLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                recyclerView.setLayoutManager(wgm);
                wgm.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(wgm);
                ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                recyclerView.setRecycledViewPool(recycledViewPool);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                ArrayList<StoreLayoutMap.AppModel> gridApps = new ArrayList<>();
                gridApps.addAll(item.appList);
                NewHorizontalItemAdapter discoverAdapter = new NewHorizontalItemAdapter(context, gridApps,
                        item.categoryId);
                discoverAdapter.setCategoryListener(actionListener);
                discoverAdapter.setLoadMoreEnabled(false);
                discoverAdapter.setDisposables(disposables);
                discoverAdapter.setViewTracker(trackerRxBus);
                discoverAdapter.setTrackingEnabled(visible);
                PageDes des = pageDes.copy();
                des.secondArea = BiLabels.StorePageLabels.storePagePrefix + item.title;
                discoverAdapter.setPageDes(des);
                recyclerView.setAdapter(discoverAdapter);
            }
        } else if (resId == R.layout.item_app_grid_new_list) {
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            holder.setVisibility(R.id.tv_more, View.VISIBLE);
            holder.setOnClickListener(R.id.tv_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    LogUtil2.d(TAG, "categoryModel:" + String.valueOf(item));
                    String pageArea = BiLabels.StorePageLabels.storePagePrefix + item.title + BiLabels.StorePageLabels.allSuffix;
                    // Grid-list rows always open the full list with flags 6 and 0, with no
                    // rank-tab shortcut.
                    NewStoreAppListActivity.startWithPageDes(context, item.id, item.title,
                            6, 0, "listAllPage", item.categoryId, "商店页发现页", pageArea);
                    reportCategoryClick(item.categoryId);
                    BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, pageDes.secondArea, "主页", item.title, "去" + item.title + "页面");
                }
            });
            holder.setText(R.id.tv_category_title, item.title);
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.HORIZONTAL, false));
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);

                ArrayList<StoreLayoutMap.AppModel> gridApps = new ArrayList<>();
                List<StoreLayoutMap.AppModel> apps = item.appList;
                // Trims to a multiple of three so every column of the three-row grid is full: 8
                // apps give 6, 9 give 9, 4 give 3. Three or fewer are kept as they are, so 2 apps
                // show 2 and an empty list shows none.
                int realSize = apps.size();
                if (realSize > 3) {
                    realSize = realSize - (realSize % 3);
                }
                gridApps.addAll(apps.subList(0, realSize));
                NewHorizontalItemAdapter horizontalAdapter = new NewHorizontalItemAdapter(context, gridApps, item.categoryId);
                PageDes des = pageDes.copy();
                des.secondArea = BiLabels.StorePageLabels.storePagePrefix + item.title;
                horizontalAdapter.setPageDes(des);
                horizontalAdapter.setDisposables(disposables);
                horizontalAdapter.setViewTracker(trackerRxBus);
                horizontalAdapter.setTrackingEnabled(visible);
                horizontalAdapter.setDataListener(itemListener);
                horizontalAdapter.setLoadMoreEnabled(false);
                horizontalAdapter.setDownloadTaskHolder(downloadHelper);
                horizontalAdapter.setDownloadListener(downloadCallback);
                recyclerView.setAdapter(horizontalAdapter);
            }
        } else if (resId == R.layout.item_video_play) {
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            holder.setText(R.id.tv_category_title, item.title);
            // No shared pool here; the nested list is a plain horizontal one.
            recyclerView.setLayoutManager(new WrapLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            // The scroll counters are adapter fields shared by all video rows, so they restart at
            // zero each time such a row binds; appendItems also resets them.
            scrollOffset = 0;
            pageIndex = 0;
            ArrayList<StoreLayoutMap.AppModel> gridApps = new ArrayList<>(item.appList);
            NewHorizontalItemAdapter adapter = new NewHorizontalItemAdapter(context, gridApps, item.categoryId);
            PageDes des = pageDes.copy();
            des.secondArea = BiLabels.StorePageLabels.storePagePrefix + item.title;
            adapter.setPageDes(des);
            adapter.setDisposables(disposables);
            adapter.setViewTracker(trackerRxBus);
            adapter.setTrackingEnabled(visible);
            adapter.setDataListener(itemListener);
            adapter.setLoadMoreEnabled(false);
            adapter.setDownloadTaskHolder(downloadHelper);
            adapter.setDownloadListener(downloadCallback);
            recyclerView.setAdapter(adapter);
            // Player switching while swiping is wired only on Wi-Fi; otherwise the strip scrolls
            // without calling switchVideoPlayer.
            if (NetworkStateUtils.isWifiConnected(context)) {
                NewHorizontalItemAdapter finalAdapter = adapter;
                // Clearing first keeps a recycled holder from stacking listeners from earlier
                // binds, each of which would also update the shared counters.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // scrollOffset is the total horizontal distance scrolled since bind. The
                        // first attached child's width is taken as one page, so items are treated
                        // as equal in width.
                        scrollOffset += dx;
                        View visibleChild = recyclerView.getChildAt(0);
                        if (visibleChild == null) {
                            return;
                        }
                        int width = visibleChild.getWidth();
                        if (dx >= 0) {
                            // Moving right, the page advances once the offset passes the middle of
                            // the next item. With width 300, page 0 becomes 1 at offset 150 and
                            // page 1 becomes 2 at 450.
                            if (scrollOffset >= width / 2f + pageIndex * width) {
                                pageIndex = pageIndex + 1;
                                finalAdapter.switchVideoPlayer(pageIndex);
                            }
                        } else {
                            // Moving left, the page drops when the offset is back at or below the
                            // middle of the previous item but still above the one before it. With
                            // width 300 at page 2, an offset of 300 lies in (150, 450], so the
                            // page becomes 1. At page 1 the pageIndex == 1 test lets any offset of
                            // 150 or less reach 0, and at page 0 neither test holds, so the index
                            // never goes negative.
                            if (scrollOffset <= Math.max(0, pageIndex - 1) * width + width / 2f &&
                                    (scrollOffset > Math.max(0, pageIndex - 2) * width + width / 2f
                                            || pageIndex == 1)) {
                                pageIndex = pageIndex - 1;
                                finalAdapter.switchVideoPlayer(pageIndex);
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        WrapLinearLayoutManager manager = (WrapLinearLayoutManager) recyclerView.getLayoutManager();
                        // When scrolling stops with the last item fully visible, the page jumps
                        // straight to that item, since a short final swipe may not cross the
                        // half-width threshold.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
                            if (lastItemPosition == manager.getItemCount() - 1) {
                                pageIndex = lastItemPosition;
                                finalAdapter.switchVideoPlayer(pageIndex);
                            }
                        }
                    }
                });
            }
        } else if (resId == R.layout.discovery_item_tencent_game) {
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            holder.setText(R.id.tv_category_title, item.title);
            holder.findView(R.id.tv_more).setVisibility(View.VISIBLE);
            holder.findView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {// 查看全部

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    String pageArea = BiLabels.StorePageLabels.storePagePrefix + item.title + BiLabels.StorePageLabels.allSuffix;
                    CommonFragmentActivity.startGameList(context, "腾讯游戏精选页", pageArea);
                }
            });
            recyclerView.setLayoutManager(new WrapLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            ArrayList<StoreLayoutMap.AppModel> gridApps = new ArrayList<>(item.appList);
            NewHorizontalItemAdapter adapter = new NewHorizontalItemAdapter(context, gridApps, item.categoryId);
            PageDes des = pageDes.copy();
            des.secondArea = BiLabels.StorePageLabels.storePagePrefix + item.title;
            adapter.setPageDes(des);
            adapter.setDisposables(disposables);
            adapter.setViewTracker(trackerRxBus);
            adapter.setTrackingEnabled(visible);
            adapter.setDataListener(itemListener);
            adapter.setLoadMoreEnabled(false);
            adapter.setDownloadTaskHolder(downloadHelper);
            adapter.setDownloadListener(downloadCallback);
            recyclerView.setAdapter(adapter);
        } else if(resId == R.layout.item_discovery_comment_hot){
            // Pulling the strip past its end opens the hot-comment screen, the same screen the
            // more button opens.
            LoadMoreLayout loadMoreLayout = (LoadMoreLayout) holder.findView(R.id.v_load_more_wrapper);
            loadMoreLayout.setOnLoadMoreListener(new LoadMoreLayout.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    CommentHotActivity.startCommentHot(context);
                    CommunityTrackHelper.ClickTracker.trackHomeEntryClick(pageDes.firstPage, "横滑游评榜", "推荐tab");
                }
            });
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.rv_comments);
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            holder.setText(R.id.tv_category_title, item.title);
            holder.findView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Rapid repeat taps are dropped before the screen opens or the click is
                    // tracked.
                    if(ClickGuard.isFastClick(v)) return;
                    CommentHotActivity.startCommentHot(v.getContext());
                    CommunityTrackHelper.ClickTracker.trackHomeEntryClick(pageDes.firstPage, "游评榜更多按钮", "推荐tab");
                } 
            });
            // Unlike the other rows, this one keeps the layout manager and adapter a recycled
            // holder already has, so the list is updated in place through submitList.
            if(recyclerView.getLayoutManager() == null){
                recyclerView.setLayoutManager(new WrapLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                recyclerView.setHasFixedSize(true);
            }
            SimpleAppCommentHotAdapter adapter = (SimpleAppCommentHotAdapter) recyclerView.getAdapter();
            if(adapter == null){
                adapter = new SimpleAppCommentHotAdapter();
                // The click callback is only set when the adapter is created, so a listener set
                // after this row's first bind does not reach it.
                adapter.setClickCallback(commentHotListener);
                recyclerView.setAdapter(adapter);
            }
            // Exposure positions are set on the comments before they are submitted to the list.
            setupCommentExposure(item.comments, item.title);
            adapter.submitList(item.comments);

            PageDes des = pageDes.copy();
            des.secondArea = "商店页发现页_" + item.title;
            adapter.bindExposure(des, visible, trackerRxBus, disposables);
        }
    }



    /**
     * Does nothing for a null or empty list. Otherwise each comment gets its own new PageDes for
     * the discover page, an area named after areaName, and a 1-based position: three comments get
     * 1, 2 and 3.
     */
    public void setupCommentExposure(List<AppComment> commentList, String areaName){
        if(commentList != null && commentList.size() > 0){
            for(int j = 0; j < commentList.size(); j++){
                AppComment comment = commentList.get(j);
                PageDes pageDes = new PageDes();
                pageDes.firstPage = "商店页发现页";
                pageDes.secondArea = "商店页发现页_" + areaName;
                comment.setupExposure(pageDes, j + 1);
            }
        }
    }

    /**
     * 上报点击模块展示全部
     */
    private void reportCategoryClick(String typeId) {
        // Sends the category id as a JSON parameter of event 140000; any exception is only
        // printed, and the screen opened before this call is unaffected.
        try {
            JSONObject params = new JSONObject();
            params.put("typeId", typeId);//模块id
            StatisticsManager2.getInstance().reportEvent(context, 140000, "商店页点击模块展示全部", params.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The style value doubles as the view type, and so as the layout id that bindItem switches on.
     */
    @Override
    protected int getItemType(int position) {
        return getItem(position).style;
    }

    /**
     * 在第5个位置（数据不足时在末尾）插入额外模块
     */
    @Override
    public void appendItems(List<? extends StoreLayoutMap.CategoryModel> items) {
        // The extra row goes at index 4, the fifth row, when the batch has more than four rows,
        // and otherwise at the end: 7 rows become 8 with it fifth, 3 rows become 4 with it last.
        // The batch list itself is modified, so it must be mutable, and every call inserts the row
        // again.
        if (insertedItem != null && items != null) {
            if (items.size() > 4) {
                ((List<StoreLayoutMap.CategoryModel>) items).add(4, insertedItem);
            } else {
                ((List<StoreLayoutMap.CategoryModel>) items).add(insertedItem);
            }
        }
        super.appendItems(items);
        // The shared video scroll counters start over once the new rows have been added.
        scrollOffset = 0;
        pageIndex = 0;
    }

    /**
     * 列表为空时，在第5个位置（数据不足时在末尾）插入额外模块
     */
    @Override
    public void setItems(List<? extends StoreLayoutMap.CategoryModel> items) {
        // Inserts only while the adapter is empty, using the same index-4 rule as appendItems, so
        // replacing a non-empty list never adds the extra row.
        if (getItemCount() == 0 && insertedItem != null && items != null) {
            if (items.size() > 4) {
                ((List<StoreLayoutMap.CategoryModel>) items).add(4, insertedItem);
            } else {
                ((List<StoreLayoutMap.CategoryModel>) items).add(insertedItem);
            }
        }
        super.setItems(items);
    }

    /**
     * Runs the base detach handling first, then frees the banner's loader when this holder's card
     * view is a BannerCard; otherwise only the base handling runs.
     */
    public void releaseBannerCard(ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        View bannerCard = viewHolder.findView(R.id.op_banner_card);
        if (bannerCard instanceof BannerCard) {
            ((BannerCard) bannerCard).releaseLoader();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Every detach goes through releaseBannerCard, which also runs the base handler.
        releaseBannerCard(holder);
    }

    public void setPayListener(BannerListener.GoodsPayListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setClickHandler(ItemClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void setDownloadHelper(DisposableCallback downloadHelper) {
        this.downloadHelper = downloadHelper;
    }

    public void setDownloadCallback(ResultCallback<GaltenorAppInfo> downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    private void setupBanner(BannerCard bannerCard, StoreLayoutMap.CategoryModel model, boolean sub) {
        // A null model or an empty app list hides the card before any banner data is built.
        if (model == null || ListUtil.isEmpty(model.appList)) {
            bannerCard.setVisibility(View.GONE);
            return;
        }
        BannerBean bannerBean = new BannerBean();
        // Fixed aspect ratio of 142 to 360, about 0.39, with the page indicator turned off.
        bannerBean.ratio = 142f / 360;
        bannerBean.disableIndicator = true;
        List<BannerItemBean> items = new ArrayList<>();
        bannerBean.items = items;

        PageDes des = pageDes.copy();
        des.secondArea = BiLabels.StorePageLabels.storePagePrefix + model.title;
        // Each app becomes one banner item: the package fills both name and appInfo.apkpkg,
        // jumplink becomes url, and every item carries the row's page and area for tracking.
        for (StoreLayoutMap.AppModel app : model.appList) {
            BannerItemBean bannerItem = new BannerItemBean();
            bannerItem.name = app.pkg;
            bannerItem.des = app.desc;
            bannerItem.id = app.id;
            bannerItem.url = app.jumplink;
            bannerItem.img = app.icon;

            bannerItem.bannerTypeId = app.bannerTypeId;
            bannerItem.compilationId = app.compilationId;
            bannerItem.appInfo = new BannerItemBean.AppInfo();
            bannerItem.appInfo.apkpkg = app.pkg;
            bannerItem.appInfo.apk_update_version = app.appVer;
            bannerItem.appInfo.version_updatetime = app.game_update_time;
            bannerItem.fromPage = des.firstPage;
            bannerItem.fromPageArea = des.secondArea;
            items.add(bannerItem);
        }
        if (items.size() < 1) {
            bannerCard.setVisibility(View.GONE);
            return;
        }
        // Tracking uses the same title-based area as the banner items.
        bannerCard.setTrackingInfo(des, this.visible, trackerRxBus);
        bannerCard.setData(bannerBean);

        bannerCard.setBannerClickHandler(new BannerClickHandler(context) {
            @Override
            public void handleClick(BannerItemBean item) {
                // A null item is ignored, with no navigation and no report.
                if (item == null) return;

                Log.d(TAG, "onBannerItemClick : " + item);
                // 1 opens the app detail by package name, 2 opens a game compilation, 3 opens url
                // in a web view only when url is non-empty, and 4 opens banner detail with url,
                // name and id; other types open nothing. The two reports below still run for every
                // non-null item, including unmatched types.
                if (item.bannerTypeId == 1) {
                    // 跳转到商店页游戏详情页
                    AppDetailActivity.start(context, item.name, "banner");
                } else if (item.bannerTypeId == 3 && !StringUtils.isEmpty(item.url)) {
                    CommonWebViewActivity.startActivity(context, item.url);
                } else if(item.bannerTypeId == 4) {
                    // 跳转到banner详情
                    BannerDetailActivity.startWithBanner(context, item.url, "mainPage", item.name, item.id);
                } else if (item.bannerTypeId == 2) {
                    // 跳转到游戏合集
                    Log.d(TAG, "start GameCompilationActivity item:" + item);
                    GameCompilationActivity.start(context, item.name, item.compilationId, item.id);
                }

                // 上报banner视图被点击
                reportBannerClick(item, item.position);
                // 上报
                StatisticsManager2.getInstance().reportBannerClick(context, item.id, "click", null);
            }
        });
        // Any card the fragment already holds for this card's type is removed from the component
        // manager before this one is added, so a rebind swaps in this card rather than adding it
        // alongside the earlier one.
        if (fragment != null) {
            ComponentCard comp = fragment.getComponent(bannerCard.getType());
            if (comp != null) {
                fragment.getComponentManager().removeCard(comp);
            }
            fragment.getComponentManager().addCard(bannerCard);
        }
    }

    /**
     * Maps an item to its view type by returning its style; getViewType returns the position it is
     * given unchanged.
     */
    public static class DefaultItemSpanProvider implements ItemResolver<StoreLayoutMap.CategoryModel> {

        @Override
        public int getViewTypeFor(StoreLayoutMap.CategoryModel item, int position) {
            return item.style;
        }

        @Override
        public int getViewType(int position) {
            return position;
        }
    }
}
