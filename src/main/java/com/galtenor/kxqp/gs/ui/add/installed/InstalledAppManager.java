/*
 * Drives the import screen's card list. It registers card types on a ContainerEngine, pushes data
 * built by InstalledAppJsonBuilder, and keeps the selection and download-state bookkeeping.
 * showInstalledApps sets the installed apps, showSearchResults narrows them by name, and
 * showAppList appends remote results. showAppList first drops packages that the preceding name
 * filter matched, which it reads from the builder's matchedIds. updateAppInfo, subscribeApp and
 * syncAppInfo each find a search card by package under GROUP_ID, change the GaltenorAppInfo held
 * by its SearchBean, and refresh that card in place.
 */
package com.galtenor.kxqp.gs.ui.add.installed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.SubscribeDialogHelper;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.ui.add.AddInstalledGameFragment;
import com.galtenor.kxqp.gs.ui.add.installed.item.AddSearchItemCard;
import com.galtenor.kxqp.gs.ui.add.installed.item.InstalledAppCard;
import com.galtenor.kxqp.gs.ui.add.installed.item.PermissionCard;
import com.galtenor.kxqp.gs.ui.add.installed.item.SearchHintCard;
import com.galtenor.kxqp.gs.ui.component.searchresult.DownloadButtonHelper;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstalledAppManager {
    private Context context;
    private ContainerEngine itemController;
    /**
     * A set, so selecting the same package twice counts once. Its size is the count shown in the
     * selection title.
     */
    private Set<String> selectedPackages = new HashSet<>();
    /**
     * Size of the last remote list after duplicates were removed, or 0 for a null list.
     */
    private int totalCount;
    private AddInstalledGameFragment fragment;
    private InstalledAppJsonBuilder jsonBuilder;
    private DownloadButtonHelper downloadButtonHelper;

    /**
     * The fragment must already have a context, since the context is read here. rootView must
     * contain the pull-refresh layout that initList looks up.
     */
    public InstalledAppManager(AddInstalledGameFragment fragment, View rootView) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.jsonBuilder = new InstalledAppJsonBuilder(context);
        this.downloadButtonHelper = new DownloadButtonHelper(fragment, fragment);
        initList(rootView);
    }

    public DownloadButtonHelper getDownloadButtonHelper() {
        return downloadButtonHelper;
    }

    public void resumeDownloads() {
        downloadButtonHelper.onResume();
    }

    public void pauseDownloads() {
        downloadButtonHelper.onDestroy();
    }

    /**
     * The registered type strings must equal the "type" values the builder writes, or those cards
     * have no view class. "error-refresh" maps to PermissionCard, and load-more is turned off.
     */
    private void initList(View rootView) {
        PullRefreshLayout pullRefreshLayout = rootView.findViewById(R.id.add_installed_game_pull_refresh);
        itemController = new ContainerEngine(fragment);
        itemController.setRefreshLayout(pullRefreshLayout);
        itemController.setLoadMoreEnabled(false);
        itemController.registerCard("error-refresh", PermissionCard.class);
        itemController.registerCard(InstalledAppCard.TYPE, InstalledAppCard.class);
        itemController.registerCard(SearchHintCard.TYPE, SearchHintCard.class);
        itemController.registerCard("search-item", AddSearchItemCard.class);
    }

    public void notifyDownloadStatus(String content) {
        downloadButtonHelper.setKeyword(content);
    }

    /**
     * Replaces the whole list. The json is null when the input list is null or empty.
     */
    public void showInstalledApps(List<AddGameBean> list) {
        JSONObject json = jsonBuilder.buildInstalledList(list);
        itemController.setDataSafely(json);
    }

    /**
     * The json is null when no installed app matches the keyword.
     */
    public void showSearchResults(String keyword) {
        JSONObject json = jsonBuilder.filterByName(keyword);
        itemController.setDataSafely(json);
    }

    /**
     * Removes beans from the caller's list, so totalCount counts only what remains. The result is
     * appended with addData rather than replacing the installed cards. A null list skips download
     * observation.
     */
    public void showAppList(List<AddGameBean> list) {
        filterInstalledDuplicates(list);
        totalCount = list != null ? list.size() : 0;
        JSONObject json = jsonBuilder.buildSearchList(list);
        itemController.addData(json);
        List<String> packageNames = new ArrayList<>();
        if (list != null) {
            for (AddGameBean gameBean : list) {
                // Observation uses AddGameBean.packageName, while the search cards use the
                // SearchBean's package name as their id.
                packageNames.add(gameBean.packageName);
            }
            downloadButtonHelper.observeApps(packageNames);
        }
    }

    // 移除已在本机应用筛选结果中出现过的应用
    private void filterInstalledDuplicates(List<AddGameBean> list) {
        if (ListUtil.isEmpty(list)) {
            return;
        }
        List<String> matchedIds = jsonBuilder.getMatchedIds();
        if (ListUtil.isEmpty(matchedIds)) {
            return;
        }
        for (String id : matchedIds) {
            for (int i = list.size() - 1; i >= 0; i--) {
                AddGameBean bean = list.get(i);
                if (TextUtils.equals(bean.packageName, id)) {
                    list.remove(i);
                    break;
                }
            }
        }
    }

    public List<String> getSelectedPackages() {
        // A copy, so callers cannot change the selection set.
        return new ArrayList<>(selectedPackages);
    }

    /**
     * Returns the new selected count. Removing an id that was not selected leaves the count
     * unchanged.
     */
    public int setAppSelected(String id, boolean selected) {
        if (selected) {
            selectedPackages.add(id);
        } else {
            selectedPackages.remove(id);
        }
        return selectedPackages.size();
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * With zero selected, returns the plain input string. Otherwise it formats input_with_selected
     * with the count, so 3 selected passes 3.
     */
    public String getSelectionTitle(Context context) {
        int size = selectedPackages.size();
        if (size <= 0) {
            return context.getString(R.string.input);
        } else {
            return String.format(context.getString(R.string.input_with_selected), size);
        }
    }

    /**
     * Cards marked isKolEvent are skipped. With a non-null info, the purchase flag, button text
     * and status, name and star come from the current app info, and the other fields, such as
     * progress, come from info. With null info, the card refreshes only when
     * clearMyAppinfoMarketState returns true.
     */
    public void updateAppInfo(String id, GaltenorAppInfo info) {
        String groupType = InstalledAppJsonBuilder.GROUP_ID;
        // This local shadows the context field and uses the fragment's current context.
        Context context = fragment.getContext();
        JSONObject item = itemController.findItem(groupType, id);
        if (item == null) {
            return;
        }
        Object result = item.get("searchBean");
        if (!(result instanceof SearchBean)) {
            return;
        }
        SearchBean searchBean = (SearchBean) result;
        if (searchBean.isKolEvent) {
            return;
        }
        if (info != null) {
            Log.d("InstalledAppManager", "onAppSubscribing name : " + info.getAppName() + " progress : " + info.getDownloadProgress());
            GaltenorAppInfo appInfo = searchBean.getAppInfo(context);
            if (appInfo != null) {
                info.isBuy = appInfo.isBuy;
                info.buttonText = appInfo.buttonText;
                info.buttonStatus = appInfo.buttonStatus;
                info.appName = appInfo.appName;
                info.setStar(appInfo.getStar());
            }
            searchBean.setAppInfo(info);
        } else {
            LogUtil2.d("InstalledAppManager", "onAppSubscribing packageName : " + id);
            searchBean.getAppInfo(context);
            if (!searchBean.clearMyAppinfoMarketState()) {
                return;
            }
        }
        // Both branches reach this refresh unless they returned early.
        itemController.updateItemRefresh(groupType, id, item, true);
    }

    /**
     * Sets subscribe state 1 on the card's app info, then pushes it through syncAppInfo, which
     * finds the card again by appPackageName. It then shows the success dialog and removes the
     * sticky StringHolder event from RxBus.
     */
    public void subscribeApp(String id) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        String groupType = InstalledAppJsonBuilder.GROUP_ID;
        JSONObject item = itemController.findItem(groupType, id);
        if (item == null) {
            return;
        }
        Object result = item.get("searchBean");
        if (!(result instanceof SearchBean)) {
            return;
        }
        SearchBean searchBean = (SearchBean) result;
        GaltenorAppInfo appInfo = searchBean.getAppInfo(context);
        appInfo.setSubscribeState(1);
        syncAppInfo(appInfo);
        SubscribeDialogHelper.showSubscribeSuccessDialog(context, appInfo, true);
        RxBus.getInstance().removeSticky(SubscribeInterceptor.StringHolder.class);
    }

    /**
     * Returns false for a null source, for no card under the source package, or for a card without
     * a SearchBean. Otherwise it copies details and subscribeState into the card's app info,
     * refreshes the card and returns true.
     */
    public boolean syncAppInfo(GaltenorAppInfo sourceData) {
        if (sourceData == null) {
            return false;
        }
        String groupType = InstalledAppJsonBuilder.GROUP_ID;
        String pkg = sourceData.appPackageName;
        JSONObject item = itemController.findItem(groupType, pkg);
        if (item == null) {
            return false;
        }
        Object result = item.get("searchBean");
        if (!(result instanceof SearchBean)) {
            return false;
        }
        SearchBean searchBean = (SearchBean) result;
        GaltenorAppInfo destData = searchBean.getAppInfo(context);
        SecondAppDetailInfo.exchangeSecondAppDetail(destData, sourceData);
        destData.setSubscribeState(sourceData.subscribeState);
        itemController.updateItemRefresh(groupType, pkg, item, true);
        return true;
    }

    public int getItemCount() {
        // Gives the container's position for the GROUP_ID card as getCardPosition reports it.
        return itemController.getCardPosition(InstalledAppJsonBuilder.GROUP_ID);
    }
}
