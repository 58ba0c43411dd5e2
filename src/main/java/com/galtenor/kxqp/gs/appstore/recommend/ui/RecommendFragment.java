/*
 * Shows a vertical list of app categories, each row possibly holding its own nested list, and
 * keeps each app's download state in step with broadcasts. Pages come from a RecommendDataLoader:
 * lazyLoad asks for page 0, the adapter's load-more callback asks for later pages, and renderList
 * either replaces or appends depending on the shared page counter. Two receivers are registered in
 * initView and removed in onDestroyView. The download receiver finds every category row holding
 * the package and merges fresh data from InitialData into the item's app info. It then sets a new
 * download status and redraws either the nested item or the whole outer row.
 */
package com.galtenor.kxqp.gs.appstore.recommend.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppCategory2;
import com.galtenor.kxqp.gs.appstore.recommend.result.AppInfoResult;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppItem;
import com.galtenor.kxqp.gs.appstore.recommend.adapter.CommonRecommendAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.adapter.CommonRefreshAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.listener.OnLoadMoreListener;
import com.galtenor.kxqp.gs.appstore.recommend.base.BasePresenter;
import com.galtenor.kxqp.gs.appstore.recommend.base.ScrollableLazyFragment;
import com.galtenor.kxqp.gs.appstore.recommend.contract.RecommendContract;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.appstore.recommend.presenter.RecommendDataLoader;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:推荐fragment
 */
public class RecommendFragment extends ScrollableLazyFragment implements RecommendContract.View2 {
    /**
     * Outer list whose positions match indexes in adapter.getAllData(); notifyItemChanged looks
     * inside its row views for a nested list.
     */
    private RecyclerView recyclerView;
    private CommonRecommendAdapter adapter;
    /**
     * Zero means a first load that replaces the data; any higher value means an appended page.
     * lazyLoad resets it and loadNextPage raises it, and renderList reads it.
     */
    private int page;
    protected ViewFinder appHelper;
    /**
     * Created with the fragment so that onDestroyView unregisters the very instance that initView
     * registered.
     */
    private MyReceiver r = new MyReceiver();

    /**
     * 手动设置数据
     */
    @Override
    public void setData(Object data) {
        // The cast is unchecked. Going through showRecommendData puts rendering on the UI thread
        // and applies the same page rule as loaded data.
        showRecommendData((List<AppCategory2>) data);
    }

    /**
     * 创建dataloader
     */
    @Override
    public BasePresenter createPresenter() {
        // loadData and onDestroyView cast the presenter to RecommendDataLoader, so whatever
        // newPresenter returns must be of that type.
        return newPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 回到顶部
     */
    @Override
    public void onCalledScrollToTop() {
        super.onCalledScrollToTop();
        // Guards against a call that comes before initView has found the list.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    protected void initView() {
        appHelper = ViewFinder.getInstance(context);
        recyclerView = (RecyclerView) findViewByName("recyclerview");
        // Starts with no data; rows only arrive through renderList.
        adapter = new CommonRecommendAdapter(context, null, true);
        adapter.setLoadingView(ResourceUtil2.inflateLayout(context,"load_loading_layout"));
        adapter.setLoadFailedView(ResourceUtil2.inflateLayout(context,"load_failed_layout"));
        adapter.setLoadEndView(ResourceUtil2.inflateLayout(context, "load_end_layout"));
        // The boolean argument is ignored; every load-more request moves on by exactly one page.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean b) {
                loadNextPage();
            }
        });
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The installing receiver is registered with the context, but the download receiver below
        // goes through LocalBroadcastManager and so only sees in-process broadcasts. Both actions
        // are prefixed with this app's package name.
        String p = context.getPackageName();//注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + VersionManager.ACTION_INSTALLING);
        context.registerReceiver(r, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(p + ".download.notify.state");
        // Must be matched by the unregister in onDestroyView, or the receiver keeps a reference to
        // this fragment.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                downloadReceiver, filter2);
    }

    /**
     * 创建数据加载器
     */
    public RecommendDataLoader newPresenter() {
        return new RecommendDataLoader(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_recommend1_layout");
    }

    public void showRecommendData(final List<AppCategory2> list) {
        // The loader may answer on a worker thread, so the adapter is touched only on the UI
        // thread. This needs a non-null activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderList(list);
            }
        });
    }

    private void renderList(List<AppCategory2> list) {
        // A null list counts as empty. For example, page 0 with no items marks the first load as
        // failed, and page 2 with three items appends them through setLoadMoreData.
        if (page == 0) {
            if (list == null || list.size() == 0) {
                adapter.setIsInitFail();
            } else if (list == null || list.size() > 0) {
                adapter.setNewData(list);
            }
        } else if (page > 0) {
            if (list == null || list.size() == 0) {
                adapter.loadEnd();
            } else if (list == null || list.size() > 0) {
                adapter.setLoadMoreData(list);
            }
        }
    }

    /**
     * 懒加载
     */
    @Override
    public void lazyLoad() {
        // Loads only once the view exists, the fragment is visible and a presenter is set.
        // Resetting page to 0 makes the result replace the current rows.
        if (rootView != null && visible && presenter != null) {
            page = 0;
            adapter.setIsInitLoading(true);
            loadData();
        }
    }

    /**
     * Always requests the page held in the field, so callers set page before calling this.
     */
    @Override
    protected void loadData() {
        ((RecommendDataLoader) presenter).loadPage(page);
    }

    private void loadNextPage() {
        // Incremented before the request, so renderList sees page greater than 0 and appends, for
        // example page 0 becomes 1.
        page++;
        loadData();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
    }

    @Override
    public void onDestroyView() {
        // Both receivers are removed before the view goes away, and the loader is released only
        // after super.onDestroyView.
        context.unregisterReceiver(r);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        super.onDestroyView();
        ((RecommendDataLoader) presenter).release();
        Log.d("RecommendFragment", "AppListDetailFragment/onDestroyView:");
    }

    private int position = -1;
    private int lastPosition = -1;
    private List<GaltenorAppInfo> appInfoList = new ArrayList<>();
    /**
     * 广播监听器
     * 接收正在安装的应用包名
     */
    public class MyReceiver extends BroadcastReceiver {
        /**
         * Stores the installing package name in StringUtils' shared state; nothing in this class
         * reads it back.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.d("RecommendFragment", "onReceive()" + action);
            if (TextUtils.equals(action, context.getPackageName() + VersionManager.ACTION_INSTALLING)) {
                // The extra may be absent, in which case null is passed on unchanged.
                String installingPackage = intent.getStringExtra("installingPackageName");
                LogUtil2.d("RecommendFragment", "pkg" + installingPackage);
                StringUtils.setInstallingPackage(installingPackage);
            }
        }
    }

    /**
     * 更新下载状态
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.d("RecommendFragment", "onReceive()" + action);
            // The local filter only admits this one action, so the check repeats the filter.
            if (action.equals(context.getPackageName() + ".download.notify.state")) {
                onDownloadStateChanged(context, intent);
            }
        }
    };

    /**
     * 更新下载状态
     */
    private void onDownloadStateChanged(Context context, Intent intent) {
        // The bundle carries the keys pkg and state, and either one missing stops processing.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            return;
        }
        String pkg = bundle.getString("pkg");
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Bundle.getInt returns 0 when the key is missing, so a bundle without state takes the
        // case 0 branch and resets the item.
        int state = bundle.getInt("state");
        // Holds at most one result per category row, each with that row's outer and nested
        // positions.
        List<AppInfoResult> findItems = findAppsByPackage(pkg);
        if (findItems == null || findItems.size() == 0) {
            return;
        }

        for (AppInfoResult galtenorAppInfoResult : findItems) {
            LogUtil2.d("RecommendFragmentupdateState", "galtenorAppInfoResult:" + galtenorAppInfoResult);
            updateDownloadState(this.context, pkg, state, galtenorAppInfoResult);
        }
    }

    /**
     * 根据包名找到对应的item
     *
     * @param pkg 包名
     */
    private List<AppInfoResult> findAppsByPackage(String pkg) {
        List<AppItem> results = new ArrayList<>();
        List<AppInfoResult> galtenorAppInfoResults = new ArrayList<>();
        if (adapter != null) {
            List<AppCategory2>  mData = adapter.getAllData();
            if (mData != null && mData.size() > 0) {
                int position1 = -1;//第一层的位置
                // position1 is incremented first, so it equals the category's index: the first
                // category is 0. notifyItemChanged uses it as the outer adapter position.
                for (AppCategory2 appCategory2 : mData) {
                    position1++;
                    int position2 = -1;//第二层的位置
                    List<AppItem> appList = appCategory2.getAppList();
                    if (appList != null && appList.size() > 0) {
                        for (AppItem appItem : appList) {
                            position2++;
                            // The break keeps only the first match in a category. If a package
                            // sits at indexes 0 and 3 of category 2, only the pair (2, 0) is
                            // recorded.
                            if (appItem.getPackageName().equals(pkg)) {
                                AppInfoResult galtenorAppInfoResult = new AppInfoResult();
                                galtenorAppInfoResult.setPosition1(position1);
                                galtenorAppInfoResult.setPosition2(position2);
                                galtenorAppInfoResult.setAppInfo(appItem.getAppInfo());
                                LogUtil2.d("RecommendFragmentgetAdapterGaltenorAppInfo", "position1:" + position1 + " position2:" + position2);
                                galtenorAppInfoResults.add(galtenorAppInfoResult);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return galtenorAppInfoResults;

    }

    /**
     * 根据下载状态更新应用信息并刷新对应的item
     *
     * @param pkg
     * @param state
     * @param galtenorAppInfoResult 保存有应用信息的类,包括， 第一层和第二层的位置。
     */
    private void updateDownloadState(Context context, String pkg, int state, AppInfoResult galtenorAppInfoResult) {
        LogUtil2.d("RecommendFragmentupdateAppState", "position1" + galtenorAppInfoResult.getPosition1() + " position2" + galtenorAppInfoResult.getPosition2()
                + " pkg:" + pkg + " state:" + state);
        GaltenorAppInfo galtenorAppInfo = galtenorAppInfoResult.getAppInfo();
        // InitialData holds the current download record. When both objects exist, its OBB info,
        // game type and path are copied into the item shown in the list before the state is
        // applied.
        GaltenorAppInfo tmpAppInfo = InitialData.getInstance(this.context).findAppInfo(-1, 0, pkg);
        if (tmpAppInfo != null && galtenorAppInfo != null) {
            galtenorAppInfo.copyObbInfoFrom(tmpAppInfo);
            galtenorAppInfo.setGameType(tmpAppInfo.getGameType());
            galtenorAppInfo.setPath(tmpAppInfo.getPath());
        }
        // Merging is skipped for a missing item but the switch is not; without app info or an
        // adapter nothing can be redrawn.
        if (galtenorAppInfo == null || adapter == null) {
            return;
        }
        LogUtil2.d("RecommendFragment", "state:" + state + "pkg:" + pkg + "mposition:" + position + "appinfo:"+galtenorAppInfo);
        // States 11, 12 and 13 are always written and redrawn. States 2 and 4 redraw only when the
        // status actually changes, so repeated broadcasts cause no extra redraws. States 1, 5 and
        // 8 depend on progress. State 0 clears the download, and any other value is ignored.
        switch (state) {
            case 11:
                galtenorAppInfo.setDownloadStatus(11);
                LogUtil2.d("RecommendFragment", "DownloadStatus:" + galtenorAppInfo.getDownloadStatus());
                notifyItemChanged(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                break;
            case 1:
                if (tmpAppInfo != null) {
                    galtenorAppInfo.setGameType(tmpAppInfo.getGameType());
                    galtenorAppInfo.setDownloadProgress(tmpAppInfo.getDownloadProgress());
                }
                Log.d("RecommendFragment", "onReceive: STATE_SUCCESS  " + tmpAppInfo);
                // Example: progress 100, OBB present and game type "7" gives status 1. The same
                // with game type "3" gives 5, and progress 80 leaves the item untouched.
                if (galtenorAppInfo.getDownloadProgress() >= 100 && !galtenorAppInfo.loseObb()) {
                    if ("7".equals(galtenorAppInfo.getGameType())) {
                        galtenorAppInfo.setDownloadStatus(1);
                    } else {
                        galtenorAppInfo.setDownloadStatus(5);
                    }
                    LogUtil2.d("RecommendFragment", "DownloadStatus:" + galtenorAppInfo.getDownloadStatus());
                    notifyItemChanged(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                }
                break;
            case 5:
            case 8:
                if (tmpAppInfo != null) {
                    galtenorAppInfo.setGameType(tmpAppInfo.getGameType());
                    galtenorAppInfo.setDownloadProgress(tmpAppInfo.getDownloadProgress());
                }
                // Either full progress or game type "5" is enough. For example, progress 40 with
                // type "5" still sets status 5.
                if (galtenorAppInfo.getDownloadProgress() >= 100 || TextUtils.equals(galtenorAppInfo.getGameType(), "5")) {
                    galtenorAppInfo.setDownloadStatus(5);
                    LogUtil2.d("RecommendFragment", "DownloadStatus:" + galtenorAppInfo.getDownloadStatus());
                    notifyItemChanged(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                }
                break;
            case 4:
                if (galtenorAppInfo.getDownloadStatus() != 4) {
                    galtenorAppInfo.setDownloadStatus(4);
                    LogUtil2.d("RecommendFragment", "DownloadStatus:" + galtenorAppInfo.getDownloadStatus());
                    notifyItemChanged(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                }
                break;
            case 0:
                // Clears the status, progress, download info and position, and sets game type "7",
                // so the row shows a fresh, not-started state.
                galtenorAppInfo.setDownloadStatus(0);
                galtenorAppInfo.setGameType("7");
                galtenorAppInfo.downLoadInfo = null;
                galtenorAppInfo.setDownloadProgress(0);
                galtenorAppInfo.currnetPos = 0;
                LogUtil2.d("RecommendFragment", "DownloadStatus:" + galtenorAppInfo.getDownloadStatus());
                notifyItemChanged(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                break;
            case 12:
                galtenorAppInfo.setDownloadStatus(12);
                LogUtil2.d("RecommendFragment", "DownloadStatus:" + galtenorAppInfo.getDownloadStatus());
                notifyItemChanged(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                break;
            case 13:
                galtenorAppInfo.setDownloadStatus(13);
                LogUtil2.d("RecommendFragment", "DownloadStatus:" + galtenorAppInfo.getDownloadStatus());
                notifyItemChanged(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                break;
            case 2:
                if (galtenorAppInfo.getDownloadStatus() != 2) {
                    galtenorAppInfo.setDownloadStatus(2);
                    LogUtil2.d("RecommendFragment", "DownloadStatus:" + galtenorAppInfo.getDownloadStatus());
                    notifyItemChanged(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                    // Records the package as started only if it was clicked and not already
                    // recorded. Together with the status-change check, this saves each package at
                    // most once.
                    if (ResponseData.getClickDownloadPkg(context).contains(galtenorAppInfo.getAppPackageName())
                            && !ResponseData.getStartDownloadPkg(this.context).contains(galtenorAppInfo.getAppPackageName())) {
                        ResponseData.saveStartDownloadPkg(this.context, galtenorAppInfo.getAppPackageName(), true);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 根据位置刷新
     *
     * @param position1 第一层的位置
     * @param position2 第二层的位置
     */
    private void notifyItemChanged(int position1, int position2) {
        LogUtil2.d("RecommendFragmentnotifyItemChangeToPosition", "position1:" + position1 + " position2:" + position2);
        // initView set this manager, so the cast holds while the view exists.
        WrapLinearLayoutManager layoutManager =  (WrapLinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            LogUtil2.d("RecommendFragmentnotifyItemChangeToPosition1", "position1:" + position1 + " position2:" + position2);
            // findViewByPosition returns null for a row that is not laid out. In that case the
            // whole outer row is updated so that it rebinds with the new state when it is shown.
            View itemView = layoutManager.findViewByPosition(position1);
            if (itemView != null) {
                LogUtil2.d("RecommendFragmentnotifyItemChangeToPosition2", "position1:" + position1 + " position2:" + position2);
                // A row with no nested list is left as it is. Otherwise only the nested item at
                // position2 is refreshed, not the whole row.
                RecyclerView recyclerViewLevel2 = (RecyclerView) ViewHolder.of(itemView).findView(ResourceUtil2.getId(context, "item_recyclerView"));
                if (recyclerViewLevel2 != null) {
                    LogUtil2.d("RecommendFragmentnotifyItemChangeToPosition3", "position1:" + position1 + " position2:" + position2);
                    CommonRefreshAdapter adapterLevel2 = (CommonRefreshAdapter) recyclerViewLevel2.getAdapter();
                    if (adapterLevel2 != null) {
                        LogUtil2.d("RecommendFragmentnotifyItemChangeToPosition4", "position1:" + position1 + " position2:" + position2);
                        adapterLevel2.update(position2);
                    }
                }
            } else {
                adapter.update(position1);
            }
        }
    }
}
