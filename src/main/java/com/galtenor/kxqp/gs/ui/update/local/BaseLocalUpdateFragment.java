package com.galtenor.kxqp.gs.ui.update.local;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen of apps installed on the device that have updates: a capped list of them, "show
 * all", "update all", "ignore all" and the way to the ignored ones. The presenter loads the
 * lists; subclasses decide what the rows and buttons do.
 */
public abstract class BaseLocalUpdateFragment extends BaseLazyFragment<LocalUpdatePresenter> {
    /** The rows' adapter. */
    protected BaseLocalAppAdapter listContainer;
    /** The listed updates by package. */
    protected Map<String, LocalAppInfo> refreshLayout;
    /** "Show all" below a capped list. */
    protected View refreshListener;
    /** The way to the ignored updates. */
    protected View identityUtil;
    protected TextView ignoredCountView;
    protected TextView updateAllButton;
    protected TextView itemCount;
    /** "Ignore all". */
    protected TextView shareDialog;
    protected TextView tipView;
    /** Header of the list. */
    protected View spKeys;
    /** Shown instead of the list when there is no update. */
    protected View listUtil;
    /** The list. */
    protected View fastClickUtil;
    private View loadingView;

    public abstract BasePresenter getPresenter();

    protected abstract BaseLocalAppAdapter createAdapter();

    protected abstract void applyStatuses();

    public abstract void onAppsLoaded(List<LocalAppInfo> updateList, List<LocalAppInfo> ignoredList);

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_local_update");
    }

    @Override
    protected void setupView() {
        setupViews();
    }

    private <T extends View> T find(String name) {
        return rootView.findViewById(ResourceUtil2.getId(context, name));
    }

    protected void setupViews() {
        refreshListener = find("ll_show_all");
        identityUtil = find("ll_ignored_updates");
        ignoredCountView = find("tv_ignored_count");
        updateAllButton = find("tv_update_all");
        itemCount = find("tv_item_count");
        shareDialog = find("tv_ignore_all");
        tipView = find("tv_update_tip");
        spKeys = find("ll_list_header");
        listUtil = find("tv_no_update");
        fastClickUtil = find("lv_updates");
        loadingView = find("pb_loading");
        listContainer = createAdapter();
        ((ListView) fastClickUtil).setAdapter(listContainer);
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void updateLists(List<LocalAppInfo> updateList, List<LocalAppInfo> ignoredList) {
        onAppsLoaded(updateList, ignoredList);
    }

    /** Ignores the update of every listed app. */
    protected void ignoreAllApps() {
        if (refreshLayout == null) {
            return;
        }
        for (LocalAppInfo info : new ArrayList<>(refreshLayout.values())) {
            presenter.ignoreApp(info);
        }
    }

    /** Opens the system installer for a downloaded update. */
    protected void installDownloaded(DownBean bean) {
        if (bean == null || bean.filePath == null) {
            return;
        }
        com.galtenor.kxqp.GameUtil.getIntance().initContext(context);
        Intent intent = GameUtilBuild.getInstallIntent(bean.filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** The apps by package name, in list order. */
    protected Map<String, LocalAppInfo> toPackageMap(List<LocalAppInfo> list) {
        Map<String, LocalAppInfo> map = new LinkedHashMap<>();
        if (list != null) {
            for (LocalAppInfo info : list) {
                map.put(info.packageName, info);
            }
        }
        return map;
    }
}
