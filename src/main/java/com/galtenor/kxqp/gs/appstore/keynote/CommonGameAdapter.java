/*
 * Binds a list of GaltenorAppInfo games to rows with a name, icon and download progress button,
 * and keeps those rows in step with download and install broadcasts. A map from package name to
 * list position is rebuilt whenever the list changes, and the two nested receivers use it to reach
 * a package's row without scanning. Each receiver holds a set of adapters and passes every event
 * to all of them. Button clicks go to handleDownloadClick, which picks an action from the item's
 * current download status.
 */
package com.galtenor.kxqp.gs.appstore.keynote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.download.BuyInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.android.app.util.resource.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonGameAdapter extends CommonBaseAdapter<GaltenorAppInfo> implements View.OnClickListener {

    protected RoundedBitmapDrawable placeholder;
    long timestamp;
    RecyclerView recyclerView;
    private BannerListener.GoodsPayListener downloadCallback;

    /**
     * Protected, so instances come only from subclasses or this package.
     */
    protected CommonGameAdapter() {
        super(null, null, false);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * False until both the base data list and the recyclerView field are set; the receivers skip
     * such adapters.
     */
    public boolean hasData() {
        return getAllData() != null && getRecyclerView() != null;
    }

    @Override
    public void setNewData(List<GaltenorAppInfo> data) {
        // Every change to mDatas is followed by a rebuild, otherwise the receivers would map a
        // package to a stale position and touch the wrong row.
        super.setNewData(data);
        rebuildStateIndex();
    }

    @Override
    public void setLoadMoreData(List<GaltenorAppInfo> data) {
        super.setLoadMoreData(data);
        rebuildStateIndex();
    }

    @Override
    public void remove(int position) {
        super.remove(position);
        rebuildStateIndex();
    }

    private Map<String, Integer> stateIndexMap;

    public Map<String, Integer> getStateIndexMap() {
        if (stateIndexMap == null) {
            stateIndexMap = new HashMap<>();
        }
        return stateIndexMap;
    }


    /** Maps each package name to its position in the data list. */
    public void rebuildStateIndex() {
        // Starts at -1 and is incremented for every item, including those with a null package
        // name, so stored values equal list positions: for [a, null, b] the map holds a→0 and b→2.
        // A duplicate package keeps its last position. When mDatas is null the old map is left as
        // it was.
        int index = -1;
        if (mDatas != null) {
            getStateIndexMap().clear();
            for (GaltenorAppInfo info : mDatas) {
                index++;
                String packageName = info.getAppPackageName();
                if (packageName != null) {
                    getStateIndexMap().put(packageName, index);
                }
            }
        }
    }


    @Override
    protected void convert(ViewHolder holder, GaltenorAppInfo info, int position) {
        bindItem(holder, info, position);
    }

    protected void bindItem(ViewHolder holder, final GaltenorAppInfo info, int position) {
        View itemView = holder.getItemView();
        // The name view is found through the holder's cache, while the icon and progress button
        // are looked up by name through ViewUtils.
        holder.setText(SwipeResourceUtil.getId(mContext, "tv_name"), info.getAppName());
        ImageView iconView = (ImageView) ViewUtils.findView("iv_icon", itemView);
        // Tags the icon with the "detail" type and the item itself; onClick reads both tags back
        // to open the details screen.
        ViewUtils.setOnClickWithTag(iconView, this, "detail", info);

        String iconPath = info.getIconDownloadPath();
        Log.d("OtherGameAdapter", "convert: " + iconPath);
        // Without an icon path no image request is made, so a recycled row keeps whatever image an
        // earlier bind loaded.
        if (iconView != null && !TextUtils.isEmpty(iconPath)) {
            ImageLoader.with(mContext)
                    .load(iconPath)
                    .roundedCorners(5)
                    .placeholder(placeholder)
                    .into(iconView);
        }

        final DownloadProgressButton progressButton = (DownloadProgressButton) ViewUtils.findView("pg_download", itemView);

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift.
        if (info.downloadButtonVisible == 1) {//不显示下载按钮
            progressButton.setVisibility(View.INVISIBLE);
        } else {
            progressButton.setVisibility(View.VISIBLE);
        }
        progressButton.setEnablePause(true);
        // The integer percentage is passed as a float, with the label taken from
        // RankingItem.getStateName for the current status.
        progressButton.updateProgress(info.getDownloadProgress() * 1.0f, RankingItem.getStateName(mContext, info), info.getDownloadStatus(), info.isBuy);
        // All four button events go to the same handler, which acts on the item's download status,
        // not on which event fired.
        progressButton.setOnDownLoadClickListener(new DownloadProgressButton.DownloadClickListener() {

            @Override
            public void clickDownload() {
                handleDownloadClick(progressButton, info);
            }

            @Override
            public void clickPause() {
                handleDownloadClick(progressButton, info);
            }

            @Override
            public void clickResume() {
                handleDownloadClick(progressButton, info);
            }

            @Override
            public void clickFinish() {
                handleDownloadClick(progressButton, info);
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        // Layout chosen at runtime by AppConfig.isOtherGameStyle; both are expected to hold
        // tv_name, iv_icon and pg_download, which bindItem looks up.
        return SwipeResourceUtil.getResourceId(mContext, AppConfig.isOtherGameStyle(mContext)? "item_other_type_game" : "keynote_common_game");
    }

    @Override
    protected RelativeLayout.LayoutParams getFooterParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Any type tag other than "detail" is ignored.
        String type = (String) v.getTag(ViewUtils.getOnClickTagKey());
        Object dataTag = v.getTag(ViewUtils.getDataTagKey());
        GaltenorAppInfo info = dataTag instanceof GaltenorAppInfo ? (GaltenorAppInfo) dataTag : null;
        if (TextUtils.equals(type, "detail")) {
            AppDetailActivity.start(mContext, info.getAppPackageName(), "other");
        }
    }

    protected void handleDownloadClick(DownloadProgressButton progressButton, final GaltenorAppInfo info) {
        if (info == null) {
            return;
        }
        // Status codes not listed below do nothing.
        switch (info.getDownloadStatus()) {
            case 0:
                StatisticsManager2.getInstance().trackDownload(mContext, info.getAppPackageName(), "other", 0);
                // The download runs last, nested inside ThirdPartyInterceptor, then
                // SubscribeInterceptor, then BuyInterceptor, which is run first; whether each step
                // goes on to the next is decided in those classes.
                Runnable downloadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AppController.prepareDownload(mContext, info, "other", 0);
                        LogUtil2.d("OtherGameAdapter", "progress = " + info.getDownloadProgress() + " statename = "
                                + RankingItem.getStateName(mContext, info) +" status = " + info.getDownloadStatus());
                        // Redraws the button right after prepareDownload so the new status and
                        // label show without waiting for a broadcast.
                        progressButton.updateProgress(info.getDownloadProgress() * 1.0f, RankingItem.getStateName(mContext, info), info.getDownloadStatus(), info.isBuy);
                    }
                };
                ThirdPartyInterceptor thirdPartyInterceptor = new ThirdPartyInterceptor(mContext, info, downloadRunnable);
                SubscribeInterceptor subscribeInterceptor = new SubscribeInterceptor(mContext, info, thirdPartyInterceptor);
                new BuyInterceptor(mContext, downloadCallback, info, subscribeInterceptor).run();
                break;
            case 2:
                RankingListFragment.operateTouristGame(mContext, 4, info);
                break;
            case 4:
                RankingListFragment.operateTouristGame(mContext, 3, info);
                break;
            case 1:
                // For game type "7" only the installing_now toast is shown and the game is not
                // operated.
                if ("7".equals(info.getGameType())) {
                    Toast.makeText(mContext, SwipeResourceUtil.getString(mContext, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    RankingListFragment.operateTouristGame(mContext, 1, info);
                }
                break;
            case 5:
            case 8:
                RankingListFragment.operateTouristGame(mContext, 1, info);
                break;
            case 9:
                // Code 9 calls prepareDownload directly, without the buy, subscribe and
                // third-party chain used for code 0.
                AppController.prepareDownload(mContext, info, "other", 0);
                LogUtil2.d("OtherGameAdapter", "progress = " + info.getDownloadProgress() + " statename = "
                        + RankingItem.getStateName(mContext, info) +" status = " + info.getDownloadStatus());
                progressButton.updateProgress(info.getDownloadProgress() * 1.0f, RankingItem.getStateName(mContext, info), info.getDownloadStatus(), info.isBuy);
                break;
            case 11:
                Toast.makeText(mContext, SwipeResourceUtil.getString(mContext, "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            case 12:
                Toast.makeText(mContext, SwipeResourceUtil.getString(mContext, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Only adapters placed in the public adapters set get progress and state updates; this
     * receiver only reads the set.
     */
    public static final class ProgressReceiver extends BroadcastReceiver {
        /**
         * Shared by every adapter in the set, so a refresh of any one holds off the others for 100
         * ms.
         */
        private long lastUpdateTime = 0;

        public final Set<CommonGameAdapter> adapters = new HashSet<>();

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Actions carry the app's package name as a prefix, so only broadcasts built with that
            // same prefix match.
            if ((context.getPackageName() + ".download.notify.progress").equals(action)) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle == null) {
                    return;
                }
                int index = bundle.getInt("index");
                long s = bundle.getLong("size");
                String pkg = bundle.getString("pkg");
                long currnetPos = bundle.getLong("currnetPos");
                String main = bundle.getString("main");
                String patch = bundle.getString("patch");
                int type = bundle.getInt("type");
                Log.i("OtherGameAdapter", "s:" + s + "pkg:" + pkg);
                // A zero size returns before the division below, and an empty package cannot be
                // looked up.
                if (s == 0 || StringUtils.isEmpty(pkg)) {
                    return;
                }
                // Truncated percentage of bytes done: 2500 of 10000 gives 25, and 9999 of 10000
                // gives 99.
                int progress = (int) (currnetPos * 100.0f / s);
                for (CommonGameAdapter adapter : adapters) {
                    Integer integer = adapter.getStateIndexMap().get(pkg);
                    Log.d("OtherGameAdapter", "updateState: " + pkg + "\t" + integer);
                    if (integer == null) {
                        continue;
                    }
                    if (!adapter.hasData() || StringUtils.isEmpty(pkg)) {
                        continue;
                    }
                    // The index map can lag behind the list, so the package at that position is
                    // checked again before the item is changed.
                    GaltenorAppInfo info = (GaltenorAppInfo) adapter.getAllData().get(integer);
                    if (!info.getAppPackageName().equals(pkg)) {
                        continue;
                    }
                    // throttle progress refreshes to one per 100 ms
                    if (info.currnetPos != currnetPos) {
                        // Skipped refreshes are dropped, not queued, and the item keeps its old
                        // currnetPos, so a later broadcast still passes. With lastUpdateTime at t,
                        // broadcasts at t+50 and t+120 give a skip, then a refresh.
                        if (System.currentTimeMillis() - lastUpdateTime > 100L) {
                            lastUpdateTime = System.currentTimeMillis();
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    info.setDownloadProgress(progress);
                    info.setAppSize(s);
                    info.currnetPos = currnetPos;
                    // Rebinds only this position, not the whole list.
                    adapter.update(integer);
                }
            } else if ((context.getPackageName() + ".download.notify.state").equals(action)) {
                // Each attached adapter looks up its own row for the package in the state
                // broadcast.
                for (CommonGameAdapter adapter : adapters) {
                    if (!adapter.hasData()) {
                        continue;
                    }
                    adapter.updateState(context, intent);
                }
            }
        }
    }

    private void updateState(final Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            return;
        }
        String pkg = bundle.getString("pkg");
        // A package that is not in this adapter's list ends here.
        Integer integer = getStateIndexMap().get(pkg);
        Log.d("OtherGameAdapter", "updateState: " + pkg + "\t" + integer);
        if (integer == null) {
            return;
        }
        int state = bundle.getInt("state");
        if (StringUtils.isEmpty(pkg)) {
            return;
        }
        // mDatas.get trusts the index map, so it relies on the last rebuildStateIndex matching the
        // current list.
        applyState(context, pkg, state, mDatas.get(integer));
    }

    private void applyState(final Context context, String pkg, int state, final GaltenorAppInfo info) {
        // When InitialData knows the package, its OBB info, game type and path override the item's
        // before the state is applied.
        GaltenorAppInfo appInfo = InitialData.getInstance(mContext).findAppInfo(-1, 0, pkg);
        if (appInfo != null) {
            info.copyObbInfoFrom(appInfo);
            info.setGameType(appInfo.getGameType());
            info.setPath(appInfo.getPath());
        }
        if (info == null) {
            return;
        }
        // Unlisted states change nothing. Each branch that changes the item calls
        // notifyDataSetChanged, which redraws every row.
        switch (state) {
            case 0:
                // Resets the item fully, including currnetPos, so the next progress broadcast is
                // not dropped as a repeat of an old position.
                info.setDownloadStatus(0);
                info.setGameType("7");
                info.downLoadInfo = null;
                info.setDownloadProgress(0);
                info.currnetPos = 0;
                notifyDataSetChanged();
                break;
            case 1:
                if (appInfo != null) {
                    info.setGameType(appInfo.getGameType());
                    info.setDownloadProgress(appInfo.getDownloadProgress());
                }
                Log.d("OtherGameAdapter", "onReceive: STATE_SUCCESS  " + appInfo);
                // The status changes only when progress reached 100 and no OBB data is missing;
                // otherwise the item stays as it was and nothing is redrawn.
                if (info.getDownloadProgress() >= 100 && !info.loseObb()) {
                    if ("7".equals(info.getGameType())) {
                        info.setDownloadStatus(1);
                    } else {
                        info.setDownloadStatus(5);
                    }
                    notifyDataSetChanged();
                }
                break;
            case 4:
                // Avoids redrawing the list for repeated broadcasts of a state the item already
                // has.
                if (info.getDownloadStatus() != 4) {
                    info.setDownloadStatus(4);
                    notifyDataSetChanged();
                }
                break;
            case 5:
            case 8:
                if (appInfo != null) {
                    info.setGameType(appInfo.getGameType());
                    info.setDownloadProgress(appInfo.getDownloadProgress());
                }
                // Game type "5" is enough on its own, even below 100 percent.
                if (info.getDownloadProgress() >= 100 || TextUtils.equals(info.getGameType(), "5")) {
                    info.setDownloadStatus(5);
                    notifyDataSetChanged();
                }
                break;
            case 11:
                info.setDownloadStatus(11);
                notifyDataSetChanged();
                break;
            case 12:
                info.setDownloadStatus(12);
                notifyDataSetChanged();
                break;
            case 13:
                info.setDownloadStatus(13);
                notifyDataSetChanged();
                break;
            case 2:
                if (info.getDownloadStatus() != 2) {
                    info.setDownloadStatus(2);
                    notifyDataSetChanged();
                    if (ResponseData.getClickDownloadPkg(context).contains(info.getAppPackageName())
                            && !ResponseData.getStartDownloadPkg(mContext).contains(info.getAppPackageName())) {//表明刚刚点击了安装按钮并进入下载状态
                        //保存当前包名
                        ResponseData.saveStartDownloadPkg(mContext, info.getAppPackageName(), true);
                    }
                }
                break;

        }
    }

    public static class NormalReceiver extends BroadcastReceiver {

        /**
         * Like ProgressReceiver, it passes each matching broadcast to every adapter placed in this
         * set.
         */
        public final Set<CommonGameAdapter> adapters = new HashSet<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Log.d("OtherGameAdapter", "onReceive:" + action);
            // This action is matched and then ends with no effect, so it never reaches the checks
            // below.
            if ((context.getPackageName() + ".download.app.change").equals(action)) {

            } else if (TextUtils.equals(action, context.getPackageName() +  VersionManager.ACTION_INSTALL_CHANGED)) {
                for(CommonGameAdapter adapter: adapters) {
                    if (!adapter.hasData()) {
                        continue;
                    }
                    adapter.onAppChanged(intent);
                }
            } else if (TextUtils.equals(action, context.getPackageName() + ".resource.act.completed")) {
                // The package arrives as the "extra" string; matching rows are only rebound, and
                // no item fields change here.
                String pkg = intent.getStringExtra("extra");
                if (StringUtils.isEmpty(pkg)) {
                    return;
                }
                for(CommonGameAdapter adapter: adapters) {
                    Integer integer = adapter.getStateIndexMap().get(pkg);
                    Log.d("OtherGameAdapter", "res completed: " + pkg + "\t" + integer);
                    if (integer == null) {
                        continue;
                    }
                    if (!adapter.hasData()) {
                        continue;
                    }
                    if (StringUtils.isEmpty(pkg)) {
                        continue;
                    }
                    adapter.update(integer);
                }

            }
        }
    }


    private void onAppChanged (Intent intent) {
        String installingPkg = intent.getStringExtra("installingPackageName");
        String uninstallPkg = intent.getStringExtra("uninstallPackageName");
        // Returns when neither package is given.
        if (TextUtils.isEmpty(installingPkg) && StringUtils.isEmpty(uninstallPkg)) {
            Log.d("OtherGameAdapter", "onReceive: pkg is empty");
            return;
        }
        // An empty uninstall package marks an install event; the loop then searches for the
        // installing package through the same variable.
        boolean update = StringUtils.isEmpty(uninstallPkg);
        if (update) {
            uninstallPkg = installingPkg;
        }
        // An uninstall resets every item with that package, while the install branch stops after
        // the first match.
        for (GaltenorAppInfo info : mDatas) {
            if (!TextUtils.equals(info.getAppPackageName(), uninstallPkg)) {
                continue;
            }
            if (!update) {
                //已经删除该应用
                info.setDownloadProgress(0);
                info.setDownloadStatus(0);
                info.setGameType("7");
                notifyDataSetChanged();
            } else {
                //已经安装该应用
                GaltenorAppInfo appInfo = InitialData.getInstance(mContext).findAppInfo(-1, 0, installingPkg);
                Log.d("OtherGameAdapter", "onReceive: " + appInfo);
                if (appInfo != null) {
                    info.setDownloadStatus(appInfo.getDownloadStatus());
                    info.setPath(appInfo.getPath());
                    info.setGameType(appInfo.getGameType());
                    info.setDownloadProgress(appInfo.getDownloadProgress());
                }
                // A missing needObb extra counts as true. When it is false or OBB data is missing,
                // the status from InitialData, or the earlier one, is kept.
                if (intent.getBooleanExtra("needObb", true)) {
                    if (!info.loseObb()) {
                        info.setDownloadStatus(5);
                    }
                }
                notifyDataSetChanged();
                break;
            }
        }
    }
}
