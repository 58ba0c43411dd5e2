/*
 * Lists apps in the search results, binding each row's name, a download progress button, and an
 * icon that opens the app's detail page. The adapter keeps a package-name-to-position map, rebuilt
 * on construction and on every setData call, so callers can look up the row of a given package.
 * Every download button event goes to handleDownloadClick, which picks an action from the app's
 * current download status. Status 0 runs a chain of interceptor tasks that ends in
 * prepareDownload. The buy callback must be set through setDownloadCallback before a click to
 * reach that chain.
 */
package com.galtenor.kxqp.gs.ui.search.v2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.BuyInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppItemAdapter extends BaseRecyclerAdapter<GaltenorAppInfo> {
    /**
     * 额外将包名-->index 对应的信息map固定下来
     */
    private Map<String,Integer> appIndexMap;

    public AppItemAdapter(Context context, List<GaltenorAppInfo> dataList) {
        super(context, dataList);
        buildPackageIndex();
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        GaltenorAppInfo appInfo = getItem(position);

        holder.setText(ResourceUtil2.getId(context, "tv_name"), appInfo.getAppName());
        DownloadProgressButton button = (DownloadProgressButton) holder.findView(ResourceUtil2.getId(context, "pg_download"));

        // A value of 1 hides the button but keeps its space in the layout; any other value shows
        // it. Both branches are needed because recycled holders keep their previous visibility.
        if (appInfo.downloadButtonVisible==1){
            button.setVisibility(View.INVISIBLE);
        }else {
            button.setVisibility(View.VISIBLE);
        }

        button.setEnablePause(true);
        // The integer progress is multiplied by 1.0f to get the float the button expects; the
        // state label comes from RankingItem for this app.
        button.setState(1.0f * appInfo.getDownloadProgress(), RankingItem.getStateName(context, appInfo), appInfo.getDownloadStatus(),appInfo.isBuy);


        // All four button events share one handler, which chooses the action from the stored
        // download status, not from the event that fired.
        button.setOnDownLoadClickListener(new DownloadProgressButton.OnDownLoadClickListener() {
            @Override
            public void clickDownload() {
                handleDownloadClick(button, appInfo);
            }

            @Override
            public void clickPause() {
                handleDownloadClick(button, appInfo);
            }

            @Override
            public void clickResume() {
                handleDownloadClick(button, appInfo);
            }

            @Override
            public void clickFinish() {
                handleDownloadClick(button, appInfo);
            }
        });
        String iconPath = appInfo.getIconDownloadPath();
        ImageView iconView = (ImageView) holder.findView(ResourceUtil2.getId(context, "iv_icon"));
        // The listener is set again on every bind, so a recycled icon opens the app now shown
        // rather than an earlier one.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                AppDetailActivity.start(context, appInfo.getAppPackageName(), "globalSearch");
            }
        });

        // The icon is center-cropped and rounded with radius 12, and default_icon is shown while
        // loading and when loading fails.
        Glide.with(context).load(iconPath)
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCornerTransform(context, 12))
                .error(ResourceUtil2.getDrawableId(context, "default_icon"))
                .placeholder(ResourceUtil2.getDrawableId(context, "default_icon"))
                .into(iconView);
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return ResourceUtil2.getLayoutId(context, "item_search_game");
    }

    @Override
    public void setData(List<? extends GaltenorAppInfo> dataList) {
        // The index is rebuilt after the new list is stored, so the map always matches the current
        // rows.
        super.setData(dataList);
        buildPackageIndex();
    }

    /**
     * 获取包名到序号的映射
     */
    public Map<String,Integer> getAppIndexMap() {
        // The map is created lazily because the field has no initializer and the constructor
        // reaches it through buildPackageIndex.
        if (appIndexMap == null){
            appIndexMap = new HashMap<>();
        }
        return appIndexMap;
    }

    /**
     * 构建包名->序号的映射
     */
    public void buildPackageIndex(){
        // Clearing first means an empty or null list leaves an empty map instead of stale entries.
        getAppIndexMap().clear();
        if (!ListUtil.isEmpty(getData())) {
            Iterator<GaltenorAppInfo> iterator = getData().iterator();
            // The index starts at -1 and is incremented before use, so the first item gets 0. For
            // packages [a, null, b], the map is a→0, b→2: a null package is skipped but still
            // takes a position. A duplicate package keeps its last position.
            int index = -1;
            getAppIndexMap().clear();
            while (iterator.hasNext()) {
                index++;
                String packageName = iterator.next().getAppPackageName();
                if(packageName!=null)
                    getAppIndexMap().put(packageName,index);
            }
        }
    }

    /**
     * A null app is ignored, and statuses without a case do nothing. Statuses map to
     * operateTouristGame operations as follows: 1→1 (unless the game type is "7"), 2→4, 4→3, and 5
     * or 8→1.
     */
    protected void handleDownloadClick(DownloadProgressButton button,GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }

        switch (appInfo.getDownloadStatus()) {
            case 1:
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(context, ResourceHelper.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    RankingListFragment.operateTouristGame(context, 1, appInfo);
                }
                break;
            case 2:
                RankingListFragment.operateTouristGame(context, 4, appInfo);
                break;
            case 4:
                RankingListFragment.operateTouristGame(context, 3, appInfo);
                break;
            case 5:
            case 8:
                RankingListFragment.operateTouristGame(context, 1, appInfo);
                break;
            case 9:
                // The button is refreshed straight after prepareDownload, so it shows whatever
                // progress and status the app object holds at that moment.
                AppController.prepareDownload(context, appInfo, "other", 0);
                LogUtil.d(tag, "progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(context, appInfo) + " status = " + appInfo.getDownloadStatus());
                button.setState(1.0f * appInfo.getDownloadProgress(), RankingItem.getStateName(context, appInfo), appInfo.getDownloadStatus(),appInfo.isBuy);
                break;
            case 11://正在生成obb文件
                Toast.makeText(context, ResourceHelper.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            case 12://生成obb文件错误
                Toast.makeText(context, ResourceHelper.getString(context, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                break;
            case 0:
                // The click is tracked with source "other", while the download itself is prepared
                // with source "globalSearch".
                StatisticsManager2.getInstance().track(context, appInfo.getAppPackageName(), "other", 0);
                Runnable install = new Runnable() {
                    @Override
                    public void run() {
                        AppController.prepareDownload(context, appInfo, "globalSearch", 0);
                        LogUtil.d(tag, "progress = " + appInfo.getDownloadProgress() + " statename = " + RankingItem.getStateName(context, appInfo) + " status = " + appInfo.getDownloadStatus());
                        button.setState(1.0f * appInfo.getDownloadProgress(), RankingItem.getStateName(context, appInfo), appInfo.getDownloadStatus(),appInfo.isBuy);
                    }
                };
                // the checks run as a chain, each task handing over to the next one
                ThirdPartyInterceptor task = new ThirdPartyInterceptor(context, appInfo, install);
                // The chain is built inside out: BuyInterceptor runs first, then
                // SubscribeInterceptor, then ThirdPartyInterceptor, and install only runs after
                // all three hand over.
                SubscribeInterceptor task1 = new SubscribeInterceptor(context, appInfo, task);
                BuyInterceptor task2 = new BuyInterceptor(context, downloadCallback, appInfo, task1);
                // Only the outermost task is started; each later step depends on the one before it
                // passing control on.
                task2.run();
                break;
            default:
                break;
        }
    }

    /**
     * Remains null until setDownloadCallback is called; it is passed as is to BuyInterceptor.
     */
    private BannerListener.GoodsPayListener downloadCallback;

    public void setDownloadCallback(BannerListener.GoodsPayListener downloadCallback) {
        this.downloadCallback = downloadCallback;
    }
}
