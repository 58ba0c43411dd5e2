/*
 * Shows a paged, vertical list of app categories for one category id taken from the fragment
 * arguments, where each category row holds its own nested list of apps. Loading starts in lazyLoad
 * at page 0 and goes through the GameListLoader presenter. Results come back through onData, which
 * switches to the UI thread before applyData either replaces the list or appends to it. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, listens for download state
 * changes. For each category row that holds the broadcast package it updates the shared app info
 * and refreshes the matching cell.
 */
package com.galtenor.kxqp.gs.appstore.category.ui;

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
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.appstore.category.adapter.CategoryListAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppCategory2;
import com.galtenor.kxqp.gs.appstore.recommend.result.AppInfoResult;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppItem;
import com.galtenor.kxqp.gs.appstore.recommend.adapter.CommonRefreshAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.listener.OnLoadMoreListener;
import com.galtenor.kxqp.gs.appstore.recommend.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.appstore.recommend.base.BasePresenter;
import com.galtenor.kxqp.gs.appstore.recommend.contract.CategoryContract;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.appstore.recommend.presenter.GameListLoader;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends BaseLazyFragment implements CategoryContract.CategoryView {

    /**
     * Resolves views by resource name inside inflated layouts; it is assigned in initView, so it
     * is null before the view is built.
     */
    protected  ViewFinder resFinder;
    private RecyclerView recyclerView;
    private CategoryListAdapter adapter;
    /**
     * Zero-based index of the page last requested. lazyLoad resets it to 0 and loadNextPage
     * increments it, and applyData reads it to choose between replacing and appending; for
     * example, after two load-more calls it is 2, so the arriving data is appended.
     */
    private int page;
    /**
     * Read from the "cat_id" argument; Bundle.getInt gives 0 when the key is absent.
     */
    private int catId;
    private  String catTitle;

    /**
     * Created together with the fragment so that the same instance registered in onCreate can be
     * unregistered in onDestroy.
     */
    private MyReceiver receiver = new MyReceiver();

    @Override
    public void onData(Object data) {
        // The cast is unchecked: at run time only the List itself is checked, not its element
        // type.
        deliverData((List<AppCategory2>) data);
    }

    @Override
    public BasePresenter createPresenter() {
        // Delegates to createPresenter3, so the presenter is a GameListLoader, which loadData
        // depends on when it casts this.presenter.
        return createPresenter3();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super. onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be created with a Bundle
        // carrying "cat_id" and "cat_title".
        catId = getArguments().getInt("cat_id");
        catTitle = getArguments().getString("cat_title");
        LogUtil2.d("CategoryListFragment","cat_id : "+catId+"cat_title:"+catTitle);
        String pkg = context.getPackageName();
        IntentFilter filter = new IntentFilter();
        // The action is built from this app's package name, the same way onReceive builds it for
        // its comparison.
        filter.addAction(pkg + ".download.notify.state");
        // Registering in onCreate rather than initView keeps the receiver active across view
        // recreation, since onDestroyView does not unregister it.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

    }

    @Override
    protected void initView() {
        resFinder=ViewFinder.getInstance(context);
        recyclerView = (RecyclerView) findViewByName("recyclerview");
        // The adapter starts with no data; applyData fills it once the first page arrives.
        adapter = new CategoryListAdapter(context, null, true);
        // The top bar is inflated separately and added as the adapter's header, which shifts every
        // category row down by one adapter position; notifyItemAt depends on this.
        View search = ResourceUtil2.getLayout(this.context, "layout_search_top");
        TextView tvTitle = (TextView) resFinder.findViewByName("title_tv", search);
        ImageView ivBack = (ImageView) resFinder.findViewByName("top_back_iv", search);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                activity.finish();
            }
        });
        ImageView ivSearch = (ImageView) resFinder.findViewByName("top_search_iv", search);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
               SearchActivityWithDiscover.start(getActivity(), 3);
                int enterId = ResourceUtil2.getAnim(context, "slide_right_in");
                int exitId = ResourceUtil2.getAnim(context, "alpha_out");
                // Applied right after starting the search screen so that the given animations are
                // used for that transition.
                activity.overridePendingTransition(enterId, exitId);
            }
        });
        Log.d("zch_title","cat_title:"+catTitle);
        tvTitle.setText(catTitle);
        adapter.addHeaderView(search);
        adapter.setLoadingView(ResourceUtil2.getLayout(this.context, "load_loading_layout"));
        adapter.setLoadFailedView(ResourceUtil2.getLayout(this.context, "load_failed_layout"));
        adapter.setLoadEndView(ResourceUtil2.getLayout(this.context, "load_end_layout"));
        // The adapter calls this when the list reaches its footer; the init flag is ignored, and
        // each call requests the page after the current one.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean init) {
                loadNextPage();
            }
        });
        // Kept as a WrapLinearLayoutManager because notifyItemAt casts the layout manager back to
        // this type.
        WrapLinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public GameListLoader createPresenter3() {
        return new GameListLoader(context);
    }

    @Override
    protected int getLayoutId() {
        return  ResourceUtil2.getLayoutResId(context, "fragment_category_list_layout");
    }

    /**
     * The presenter may call this off the main thread, and adapter changes must run on the UI
     * thread, so applyData is posted through runOnUiThread.
     */
    public void deliverData(List<AppCategory2> data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyData(data);
            }
        });
    }
    /**
     * 应用数据
     */
    private void applyData(List<AppCategory2> data) {
        // On page 0, a null or empty result switches the adapter to its initial-failure view. On
        // later pages, an empty result shows the load-end footer; for example, page 3 returning no
        // items calls loadEnd.
        if (page == 0) {
            if (data != null && data.size() != 0) {
                if (null != data || data.size() > 0) {
                    adapter.setNewData(data);
                }
            } else {
                adapter.setIsInitFail();
            }
        } else if (page > 0) {
            if (data != null && data.size() != 0) {
                if (null != data || data.size() > 0) {
                    adapter.setLoadMoreData(data);
                }
            } else {
                adapter.loadEnd();
            }
        }
    }
    @Override
    public void lazyLoad() {
        // page is reset before the loading state is shown, so the response is treated as a first
        // page and replaces any old rows.
        page = 0;
        adapter.setIsInitLoading(true);
        loadData();
    }

    /**
     * Sends the current page and the category id; the cast relies on createPresenter having built
     * a GameListLoader.
     */
    @Override
    protected void loadData() {
        ((GameListLoader)this.presenter).loadCategoryApps(page, this.catId);
    }
    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // page is incremented before the request, so loadData asks for the next index and
        // applyData later treats the reply as an appended page.
        page++;
        loadData();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }
    @Override
    public void onError(String error) {
        super.onError(error);
    }

    @Override
    public void onDestroy() {
        // Unregisters the local receiver so no state broadcast reaches this fragment after it is
        // destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("CategoryListFragment", "AppListDetailFragment/onDestroyView:");
    }

    /**
     * A non-static inner class, so it keeps a reference to the fragment and can call
     * handleStateBroadcast directly.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.d("CategoryListFragment","onReceive()"+action);
            String pkg = context.getPackageName();
            // The filter already limits delivery to this action; this comparison confirms it
            // before handling the broadcast.
            if (action.equals(pkg + ".download.notify.state")) {
                handleStateBroadcast(context, intent);
            }
        }
    }


    private void handleStateBroadcast(Context context, Intent intent) {
        // The broadcast carries a "bundle" extra holding "pkg" and "state". A missing bundle or an
        // empty package is ignored, while a missing state reads as 0 and is handled by the state 0
        // branch.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            return;
        }
        String pkg = bundle.getString("pkg");
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        int state = bundle.getInt("state");

        // Returns one result for each category row that contains the package, so the same app can
        // be updated in several rows.
        List<AppInfoResult> galtenorAppInfoResults = findAppEntries(pkg);
        if (galtenorAppInfoResults != null && galtenorAppInfoResults.size() != 0) {
            for (AppInfoResult galtenorAppInfoResult : galtenorAppInfoResults) {
                LogUtil2.d("CategoryListFragmentupdateState","galtenorAppInfoResult:"+galtenorAppInfoResult);
                applyAppState(this.context, pkg, state, galtenorAppInfoResult);
            }

        }
    }

    private void applyAppState(Context context, String pkg, int state, AppInfoResult galtenorAppInfoResult) {
        LogUtil2.d("CategoryListFragmentupdateAppState","position1"+galtenorAppInfoResult.getPosition1()+" position2"+galtenorAppInfoResult.getPosition2()+" pkg:"+pkg+" state:"+state);
        GaltenorAppInfo appinfo = galtenorAppInfoResult.getAppInfo();
        // Looks up the locally stored record for the same package, which supplies OBB info, game
        // type, path and progress to the list's copy.
        GaltenorAppInfo localAppInfo = InitialData.getInstance(this.context).findAppInfo(-1, 0, pkg);
        if (localAppInfo != null && appinfo != null) {
            // Local fields are copied before the adapter check, so the stored app info is updated
            // even when nothing is redrawn.
            appinfo.copyObbInfoFrom(localAppInfo);
            appinfo.setGameType(localAppInfo.getGameType());
            appinfo.setPath(localAppInfo.getPath());
        }
        if (appinfo == null || adapter == null) {
            return;
        }
        LogUtil2.d("CategoryListFragment","state:"+state+"pkg:"+pkg+"appinfo:"+appinfo);
        // Each known state sets the download status and refreshes the cell; unknown states change
        // nothing. State 0 also clears the download info, progress and position and sets game type
        // "7". States 2 and 4 skip the update when the status is already equal, which avoids
        // redraws on repeated broadcasts.
        switch (state) {
            case 0: {
                appinfo.setDownloadStatus(0);
                appinfo.setGameType("7");
                appinfo.downLoadInfo = null;
                appinfo.setDownloadProgress(0);
                appinfo.currnetPos = 0L;
                LogUtil2.d("CategoryListFragment","DownloadStatus:"+appinfo.getDownloadStatus());
                notifyItemAt(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                break;
            }
            case 2: {

                if (appinfo.getDownloadStatus() != 2) {
                    appinfo.setDownloadStatus(2);
                    LogUtil2.d("CategoryListFragment","DownloadStatus:"+appinfo.getDownloadStatus());
                    notifyItemAt(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                    // Saves the package to the start-download record only when it is in the
                    // click-download record and not yet in the start record.
                    if (ResponseData.getClickDownloadPkg(context).contains(appinfo.getAppPackageName()) && !ResponseData.getStartDownloadPkg(this.context).contains(appinfo.getAppPackageName())) {
                        ResponseData.saveStartDownloadPkg(this.context, appinfo.getAppPackageName(), true);
                    }
                }
                break;
            }
            case 5:
            case 8: {
                // Progress and game type are refreshed from the local record before the test
                // below, so the decision uses the stored values rather than the list's copy.
                if (localAppInfo != null) {
                    appinfo.setGameType(localAppInfo.getGameType());
                    appinfo.setDownloadProgress(localAppInfo.getDownloadProgress());
                }
                // Status becomes 5 only when progress has reached 100 or the game type is "5";
                // with progress 60 and type "7", nothing changes and the cell is not refreshed.
                if (appinfo.getDownloadProgress() >= 100 || TextUtils.equals(appinfo.getGameType(), "5")) {
                    appinfo.setDownloadStatus(5);
                    LogUtil2.d("CategoryListFragment","DownloadStatus:"+appinfo.getDownloadStatus());
                    notifyItemAt(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                }
                break;
            }
            case 4: {
                if (appinfo.getDownloadStatus() != 4) {
                    appinfo.setDownloadStatus(4);
                    LogUtil2.d("CategoryListFragment","DownloadStatus:"+appinfo.getDownloadStatus());
                    notifyItemAt(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                }
                break;
            }
            case 1: {
                if (localAppInfo != null) {
                    appinfo.setGameType(localAppInfo.getGameType());
                    appinfo.setDownloadProgress(localAppInfo.getDownloadProgress());
                }
                Log.d("CategoryListFragment", "onReceive: STATE_SUCCESS  " + localAppInfo);
                if (appinfo.getDownloadProgress() >= 100) {//sdk下载完成，但是可能obb没下载，所以不能直接设置成安装状态的
                    if (!appinfo.loseObb()) {//没有obb脱落才能设置成安装状态
                        // Game type "7" maps to status 1 and any other type to 5; when progress is
                        // below 100 the status stays as it was.
                        if ("7".equals(appinfo.getGameType())) {
                            appinfo.setDownloadStatus(1);
                        } else {
                            appinfo.setDownloadStatus(5);
                        }
                        LogUtil2.d("CategoryListFragment","DownloadStatus:"+appinfo.getDownloadStatus());
                        notifyItemAt(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                    }
                }
                break;
            }
            // States 11, 12 and 13 are copied into the status unconditionally, and the cell is
            // refreshed even when the value did not change.
            case 11: {
                appinfo.setDownloadStatus(11);
                LogUtil2.d("CategoryListFragment","DownloadStatus:"+appinfo.getDownloadStatus());
                notifyItemAt(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                break;
            }
            case 12: {
                appinfo.setDownloadStatus(12);
                LogUtil2.d("CategoryListFragment","DownloadStatus:"+appinfo.getDownloadStatus());
                notifyItemAt(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                break;
            }
            case 13: {
                appinfo.setDownloadStatus(13);
                LogUtil2.d("CategoryListFragment","DownloadStatus:"+appinfo.getDownloadStatus());
                notifyItemAt(galtenorAppInfoResult.getPosition1(), galtenorAppInfoResult.getPosition2());
                break;
            }
            default:
                break;
        }
    }

    /**
     * When the outer row is on screen, only the inner cell of the nested list is rebound;
     * otherwise the whole outer row is marked for update. For example, category index 2 and app
     * index 4 give adapter position 3 and childAdapter.update(4).
     */
    private void notifyItemAt(int position1, int position2) {
        // offset by one for the header view
        int position = position1 + 1;
        LogUtil2.d("CategoryListFragmentnotifyItemChangeToPosition","position1:" + position + " position2:" + position2);
        // If the layout manager is null, nothing is refreshed, even though the app info has
        // already been changed.
        WrapLinearLayoutManager linearLayoutManager = (WrapLinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager != null) {
            LogUtil2.d("CategoryListFragmentnotifyItemChangeToPosition1","position1:" + position + " position2:" + position2);
            View itemView = linearLayoutManager.findViewByPosition(position);
            if (itemView != null) {
                LogUtil2.d("CategoryListFragmentnotifyItemChangeToPosition2","position1:" + position + " position2:" + position2);
                ViewHolder holder = ViewHolder.of(itemView);
                // The nested list is found by the resource id "item_recyclerView" inside the row's
                // view holder.
                RecyclerView csRecyclerview = (RecyclerView) holder.findView(ResourceUtil2.getId(context, "item_recyclerView"));
                if (csRecyclerview != null) {
                    LogUtil2.d("CategoryListFragmentnotifyItemChangeToPosition3","position1:" + position + " position2:" + position2);
                    CommonRefreshAdapter childAdapter = (CommonRefreshAdapter) csRecyclerview.getAdapter();
                    if (childAdapter != null) {
                        LogUtil2.d("CategoryListFragmentnotifyItemChangeToPosition4","position1:" + position + " position2:" + position2);
                        childAdapter.update(position2);
                    }
                }
            } else {
                // The row is off screen, so updating the outer item by adapter position makes it
                // rebind with the new app info when it scrolls back into view.
                adapter.update(position);
            }
        }
    }


    /**
     * Walks the categories in order and returns a list, never null, which is empty when there is
     * no adapter, no data or no match. position1 counts every category, including those with no
     * apps, so it matches the adapter's data index; position2 is the index within that category.
     */
    private List<AppInfoResult> findAppEntries(String pkg) {
        List<AppInfoResult> galtenorAppInfoResults = new ArrayList<>();
        List<AppInfoResult> galtenorAppInfos = new ArrayList<>();
        CategoryListAdapter dataAdapter = adapter;
        if (dataAdapter == null) {
            return galtenorAppInfos;
        }
        List<AppCategory2> categorys = adapter.getAllData();
        if (categorys != null && categorys.size() > 0) {
            int position2;
            int position1 = -1;
            for (AppCategory2 category : categorys) {
                position1++;
                position2 = -1;
                List<AppItem> apps = category.getAppList();
                if (apps == null || apps.size() <= 0) {
                    continue;
                }
                for (AppItem galtenorAppInfo : apps) {
                    position2++;
                    // Exact string comparison with the broadcast package; the break keeps only the
                    // first match within a category, while later categories can still add their
                    // own entries.
                    if (galtenorAppInfo.getPackageName().equals(pkg)) {
                        AppInfoResult exceInfoResult = new AppInfoResult();
                        exceInfoResult.setPosition1(position1);
                        exceInfoResult.setPosition2(position2);
                        exceInfoResult.setAppInfo(galtenorAppInfo.getAppInfo());
                        LogUtil2.d("CategoryListFragmentgetAdapterGaltenorAppInfo","position1:" + position1 + " position2:" + position2);
                        galtenorAppInfoResults.add(exceInfoResult);
                        break;
                    }
                }
            }
        }

        return galtenorAppInfoResults;
    }
}
