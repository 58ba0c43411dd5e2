/*
 * Shows one app list as a three-column grid under a title header, loading it page by page through
 * an ItemHelper presenter and keeping each item's download button in step with download events.
 * lazyLoad resets page to 0 and loadData asks the presenter for the current page. Results return
 * through onDataLoaded and are moved to the UI thread by showData, and setListData replaces the
 * list on page 0 or appends on later pages. Download changes arrive as a local broadcast handled
 * by MyReceiver and as the adapter's DownloadListener callback; both find the item with
 * findAppInfo, which also sets the shared position field that the following adapter.update uses.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppItem;
import com.galtenor.kxqp.gs.appstore.recommend.adapter.CommonAppListDetailAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.listener.OnLoadMoreListener;
import com.galtenor.kxqp.gs.appstore.recommend.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.appstore.recommend.base.BasePresenter;
import com.galtenor.kxqp.gs.appstore.recommend.contract.RecommendDataListener;
import com.galtenor.kxqp.gs.appstore.recommend.presenter.ItemHelper;
import com.galtenor.kxqp.gs.appstore.recommend.decoration.GridItem;
import com.galtenor.kxqp.gs.download.DownloadListener;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用自定义组合的AppListDetailAdapter
 */
public class AppListDetailFragment extends BaseLazyFragment implements RecommendDataListener.RecommendDataCallback {
    private final String TAG = "AppListDetailFragment";
    private RecyclerView recyclerView;
    private CommonAppListDetailAdapter adapter;
    protected ViewFinder viewFinder;
    private int id;
    private int version;
    private String type;
    private String title;
    /**
     * Zero-based page index; on 0 the next result replaces the list, above 0 it is appended.
     */
    private int page = 0;
    /**
     * Adapter data index of the item last found by findAppInfo, or -1; adapter.update reads it
     * right after a lookup, so lookup and update must stay in that order.
     */
    private int position = -1;
    private boolean loading = false;
    private boolean firstLoad = true;
    @Override
    public void onDataLoaded(Object data) {
        // Only the List type is checked at runtime; wrong element types would show up later when
        // items are read.
        List<AppItem> mDatas = (List<AppItem>) data;
        showData(mDatas);
    }

    @Override
    public BasePresenter createPresenter() {
        return createAppListPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments such as those AppListDetailActivity sets; absent keys give 0 or null.
        Bundle extras = getArguments();
        id = extras.getInt("id");
        version = extras.getInt("version");
        type = extras.getString("type");
        title = extras.getString("title");
        LogUtil2.d(TAG,"id: "+id+"version:"+version+ "type:"+type);
        // context is set in onAttach, which runs before onCreate. The action is prefixed with the
        // package name so it matches the check in MyReceiver.
        String prefixName = context.getPackageName();
        IntentFilter mintent = new IntentFilter();
        mintent.addAction(prefixName + ".download.notify.state");
        // Registered in onCreate and paired with the unregister in onDestroy, so download updates
        // are received for the whole fragment lifetime.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, mintent);

    }

    @Override
    protected void initView() {
        viewFinder = ViewFinder.getInstance(context);
        recyclerView = (RecyclerView) findViewByName("recyclerview");
        // Starts with no data; header, state views and listeners are all set before it is attached
        // to the RecyclerView.
        adapter = new CommonAppListDetailAdapter(context, null, true);
        View titleView = ResourceUtil2.inflateLayout(context, "layout_search_top");
        // Header views are searched inside the inflated titleView, not rootView, since the header
        // is not part of the fragment layout.
        TextView title_tv = (TextView) viewFinder.findViewByName("title_tv",titleView);
        ImageView top_back_iv = (ImageView) viewFinder.findViewByName("top_back_iv",titleView);
        top_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                activity.finish();
            }
        });
        ImageView top_search_iv = (ImageView) viewFinder.findViewByName("top_search_iv",titleView);

        top_search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The animation override is applied right after starting search so it affects that
                // transition.
                SearchActivityWithDiscover.start(AppListDetailFragment.this.getActivity(),5);
                int enterAnim = ResourceUtil2.getAnimId(context, "slide_right_in");
                int exitAnim = ResourceUtil2.getAnimId(context, "alpha_out");
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        });
        Log.d("dbg_title","title:"+title);
        title_tv.setText(title);
        adapter.addHeaderView(titleView);
        adapter.setEmptyView(ResourceUtil2.inflateLayout(context, "empty_layout"));
        adapter.setLoadingView(ResourceUtil2.inflateLayout(context, "load_loading_layout"));
        adapter.setLoadFailedView(ResourceUtil2.inflateLayout(context, "load_failed_layout"));
        adapter.setLoadEndView(ResourceUtil2.inflateLayout(context, "load_end_layout"));
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean needReset) {
                // needReset is ignored; every load-more request advances exactly one page.
                loadNextPage();
            }
        });
        adapter.setDownloadListener(downloadCallback);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
        // 16 dp spacing in both directions is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new GridItem(DensityUtil.dip2px(context, 16.0F), DensityUtil.dip2px(context, 16.0F)));
    }

    public ItemHelper createAppListPresenter() {
        return new ItemHelper(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_appdetaillist_layout");
    }

    public void showData(List<AppItem> data) {
        // Posts to the UI thread so adapter changes happen there whichever thread delivers the
        // data.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setListData(data);
            }
        });
    }

    private void setListData(List<AppItem> data) {
        // Example: page 0 with an empty result marks the first load as failed, page 2 with an
        // empty result ends paging, and a non-empty page 2 is appended.
        if (page == 0) {
            if (data == null || data.size() == 0) {
                adapter.setIsInitFail();
            } else {
                adapter.setNewData(data);
            }
        } else if (page > 0) {
            if (data == null || data.size() == 0) {
                adapter.loadEnd();
            } else {
                adapter.setLoadMoreData(data);
            }
        }
    }
    /**
     * 从第一页重新加载数据
     */
    @Override
    public void lazyLoad() {
        // Replaces the base guards, so every call reloads from page 0; it uses adapter directly
        // and so needs initView to have run.
        LogUtil2.d(TAG, "enter onVisible");
        page = 0;
        adapter.setIsInitLoading(true);
        loadData();
    }

    @Override
    protected void loadData() {
        // Sends the current page with the list's type, id, version and title; the cast matches
        // what createPresenter returns.
        LogUtil2.d(TAG, "enter loadData");

        ((ItemHelper) presenter).loadAppList(page, type, id,version,title);
    }

//    加载更多
    private void loadNextPage() {
        // page advances before the request, so load-more after page 0 fetches page 1 and its
        // result is appended.
        page++;
        loadData();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onError(String msg) {
        // An error on any page only shows the load-end footer; the list already shown is kept.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.loadEnd();
                }
            }
        });
    }
    /**
     * 下载广播接收者
     */
    private MyReceiver downloadReceiver = new MyReceiver();

    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        //取消注册广播
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(TAG,"AppListDetailFragment/onDestroyView:");

    }
    /**
     * Inner class so it can call this fragment's handlers; it checks the action against the
     * receiving context's package name.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String aciton = intent.getAction();
            LogUtil2.d(TAG, "onReceive()" + aciton);
            String prefixName = context.getPackageName();
            if (aciton.equals(prefixName + ".download.notify.state")) {
                handleDownloadBroadcast(context, intent);
            }
        }
    }

    private void handleDownloadBroadcast(Context context, Intent intent) {
        // The payload sits in a Bundle extra named bundle; broadcasts without it, or without a
        // package name, are ignored.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            return;
        }
        int state;
        String pkg_name;
        pkg_name = bundle.getString("pkg");
        if (TextUtils.isEmpty(pkg_name)) {
            return;
        }
        state = bundle.getInt("state");
        // Besides the item, this lookup sets position, which updateDownloadState passes to
        // adapter.update.
        GaltenorAppInfo appInfo = findAppInfo(pkg_name);
        if (appInfo == null) {//不是当前榜单的app，直接返回
            return;
        }
        updateDownloadState(this.context, pkg_name, state, appInfo);
    }
    private void updateDownloadState(Context context, String pkg_name, int state, GaltenorAppInfo appInfo) {
        // The stored record for the package refreshes obb info, game type and path on the listed
        // item before the new state is applied.
        GaltenorAppInfo sqlinfo = InitialData.getInstance(this.context).findAppInfo(-1, 0, pkg_name);
        if (sqlinfo != null) {
            appInfo.copyObbInfoFrom(sqlinfo);
            appInfo.setGameType(sqlinfo.getGameType());
            appInfo.setPath(sqlinfo.getPath());
        }
        if (appInfo == null || adapter == null) {
            return;
        }
        LogUtil2.d(TAG, "state:" + state + "pkg:" + pkg_name + "mposition:" + position + "appinfo:" + appInfo);
        // Each handled state code is copied into the item's download status, some only on a change
        // or when the conditions below hold, and the row at position is redrawn; unlisted codes do
        // nothing.
        switch (state) {
            case 0:
                // Returns the item to its starting look: status, progress and current position 0,
                // download info cleared and game type "7".
                appInfo.setDownloadStatus(0);
                appInfo.setGameType("7");
                appInfo.downLoadInfo = null;
                appInfo.setDownloadProgress(0);
                appInfo.currnetPos = 0;
                LogUtil2.d(TAG, "DownloadStatus:" + appInfo.getDownloadStatus());
                adapter.update(position);
                break;
            case 4:
                // Redraws only when the status changes, so repeated broadcasts of the same state
                // are skipped.
                if (appInfo.getDownloadStatus() != 4) {
                    appInfo.setDownloadStatus(4);
                    LogUtil2.d(TAG, "DownloadStatus:" + appInfo.getDownloadStatus());
                    adapter.update(position);
                }
                break;
            case 2:
                if (appInfo.getDownloadStatus() != 2) {
                    appInfo.setDownloadStatus(2);
                    LogUtil2.d(TAG, "DownloadStatus:" + appInfo.getDownloadStatus());
                    adapter.update(position);
                    //只有点击下载才备注
                    if(ResponseData.getClickDownloadPkg(context).contains(appInfo.getAppPackageName()) &&  !ResponseData.getStartDownloadPkg(AppListDetailFragment.this.context).contains(appInfo.getAppPackageName())){
                        ResponseData.saveStartDownloadPkg(AppListDetailFragment.this.context, appInfo.getAppPackageName(), true);
                    }
                }
                break;
            case 1:
                // Progress comes from the stored record when present. Example: progress 100 with
                // no missing obb gives status 1 for game type "7" and 5 for any other; progress 80
                // leaves the item unchanged.
                if (sqlinfo != null) {
                    appInfo.setGameType(sqlinfo.getGameType());
                    appInfo.setDownloadProgress(sqlinfo.getDownloadProgress());
                }
                Log.d(TAG, "onReceive: STATE_SUCCESS  " + sqlinfo);
                if (appInfo.getDownloadProgress() >= 100 && !appInfo.loseObb()) {
                    if ("7".equals(appInfo.getGameType())) {
                        appInfo.setDownloadStatus(1);
                    } else {
                        appInfo.setDownloadStatus(5);
                    }
                    LogUtil2.d(TAG, "DownloadStatus:" + appInfo.getDownloadStatus());
                    adapter.update(position);
                }
                break;
            case 5:
            case 8:
                if (sqlinfo != null) {
                    appInfo.setGameType(sqlinfo.getGameType());
                    appInfo.setDownloadProgress(sqlinfo.getDownloadProgress());
                }
                // Either progress of at least 100 or game type "5" is enough for status 5.
                if (appInfo.getDownloadProgress() >= 100 || TextUtils.equals(appInfo.getGameType(), "5")) {
                    appInfo.setDownloadStatus(5);
                    LogUtil2.d(TAG, "DownloadStatus:" + appInfo.getDownloadStatus());
                    adapter.update(position);
                }
                break;
            case 11:
                // States 11, 12 and 13 are copied without a change check and always redraw.
                appInfo.setDownloadStatus(11);
                LogUtil2.d(TAG, "DownloadStatus:" + appInfo.getDownloadStatus());
                adapter.update(position);
                break;
            case 12:
                appInfo.setDownloadStatus(12);
                LogUtil2.d(TAG, "DownloadStatus:" + appInfo.getDownloadStatus());
                adapter.update(position);
                break;
            case 13:
                appInfo.setDownloadStatus(13);
                LogUtil2.d(TAG, "DownloadStatus:" + appInfo.getDownloadStatus());
                adapter.update(position);
                break;
        }
    }
    /**
     * 根据包名，找到数据列表appInfo
     * @param itemPkg
     * @return
     */
    private GaltenorAppInfo findAppInfo(String itemPkg) {
        // Linear search by package name; index counts every item, so it equals the adapter data
        // index. With packages a, b, c and itemPkg b, position becomes 1 and b's info is returned;
        // with no match position stays -1 and null is returned.
        List<AppItem> adapterInfoList = new ArrayList<>();
        int index = -1;
        // Reset first so a failed lookup never leaves the index of an earlier item.
        position = -1;
        if(adapter !=null){
            adapterInfoList = adapter.getAllData();
            for (AppItem item: adapterInfoList) {
                index++;
                if(item.getPackageName().equals(itemPkg)){
                    position = index;
                    break;
                }
            }
            if(position >=0){
                return adapterInfoList.get(position).getAppInfo();
            }else {
                return null;
            }
        }else {
            return null;
        }

    }
    /**
     * 回调更新app状态
     */
    private DownloadListener<GaltenorAppInfo> downloadCallback = new DownloadListener<GaltenorAppInfo>() {
        @Override
        public void onChange(GaltenorAppInfo appInfo) {
            Log.d(TAG, String.format("FirstDownloadStartCallback/change enter:appInfo(%s)", appInfo));
            if (appInfo != null) {
                GaltenorAppInfo cacheAppInfo = findAppInfo(appInfo.getAppPackageName());
                if (cacheAppInfo == null) {
                    return;
                }
                updateAppStateWait(cacheAppInfo, appInfo);
            }
        }
    };

    private void updateAppStateWait(GaltenorAppInfo appInfoCache, GaltenorAppInfo appInfoChange) {
        LogUtil2.d("AppListDetailFragmentupdateAppStateWait", " appInfoChange:" + appInfoChange
                + " appInfoCache:" + appInfoCache);

        // The change is applied only when there is no stored record for the package or its stored
        // status is 0.
        GaltenorAppInfo appInfoCheck = InitialData.getInstance(context).findAppInfo(-1, 0, appInfoChange.getAppPackageName());
        if (appInfoCheck == null || appInfoCheck.downloadStatus == 0) {
            appInfoCache.setDownloadStatus(appInfoChange.getDownloadStatus());
            // Uses the position set by the findAppInfo call in onChange just before.
            adapter.update(position);
        }
    }
}
