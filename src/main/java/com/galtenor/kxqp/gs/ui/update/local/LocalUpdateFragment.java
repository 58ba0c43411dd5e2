/*
 * Shows the list of local apps with pending updates and drives a LocalUpdatePresenter from it. The
 * presenter loads the update and ignored lists off the main thread and calls onAppsLoaded.
 * onAppsLoaded converts both lists with toPackageMap, feeds the adapter (capped at five rows until
 * the user asks for all) and toggles several views depending on the counts. Row clicks arrive
 * through actionListener and become presenter calls chosen by downloadStatus, while the header
 * buttons handle update all, ignore all and opening the ignored list. A local receiver, registered
 * in onViewCreated and removed in onDestroyView, reloads the lists when an ignore is cancelled
 * elsewhere.
 */
package com.galtenor.kxqp.gs.ui.update.local;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bitmap.ui.download.DataFlowInterceptor;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.update.IgnoredUpdateAppActivity;
import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalUpdateFragment extends BaseLocalUpdateFragment {
    /**
     * Filled by onAppsLoaded alongside refreshLayout. showAllItems reads both maps to redraw.
     */
    private Map<String, LocalAppInfo> ignoredApps;

    private BroadcastReceiver cancelIgnoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads both lists through the presenter. The filter registered in onViewCreated
            // uses the same action string.
            if (intent != null && "ACTION_CANCEL_IGNORE_UPDATE_LOCAL".equals(intent.getAction())) {
                ((LocalUpdatePresenter) presenter).reloadApps();
            }
        }
    };

    @Override
    public BasePresenter getPresenter() {
        // Every call builds a new presenter through createPresenter.
        return createPresenter();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        refreshListener.setOnClickListener(this);
        identityUtil.setOnClickListener(this);
        updateAllButton.setOnClickListener(this);
        itemCount.setText(ResourceUtil2.getString(context, "all_app_up_to_date"));
        // Limits the list to five rows until showAllItems lifts the cap. onAppsLoaded compares the
        // update count with this limit.
        listContainer.setMaxCount(5);
        shareDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Nothing is ignored when the map has not been loaded or is empty.
                if (refreshLayout == null || refreshLayout.size() == 0)
                    return;
                // Ignoring all is refused while any app has status 2, the same status that
                // onIgnoreClick blocks for a single row.
                for (LocalAppInfo info : refreshLayout.values()) {
                    if (info.downloadStatus == 2) {
                        Toast.makeText(context, ResourceUtil2.getString(context, "please_stop_downloading"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The number of pending updates is formatted into update_ignore_nums. Confirm
                // ignores all apps and closes the dialog, while cancel only closes it.
                Dialog dialog = DialogUtil2.showConfirmDialog(getActivity(),
                    String.format(SwipeResourceUtil.getString(context, "update_ignore_nums"), refreshLayout.size()),
                    false,
                    SwipeResourceUtil.getString(context, "cancel"),
                    SwipeResourceUtil.getString(context, "confirm"),
                    new DialogUtil2.ConfirmCallback() {
                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            ignoreAllApps();
                            dialog.dismiss();
                        }
                    });
                // The dialog is shown only when one was returned.
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
        if (ThemeColors.isNewStoreTheme(context)){
            updateAllButton.setTextColor(ThemeColors.textColor);
            shareDialog.setTextColor(ThemeColors.textColor);
            TextView tv_more = (TextView) TextViewUtils.findView("load_more_tv", rootView);
            tv_more.setTextColor(ThemeColors.textColor);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter("ACTION_CANCEL_IGNORE_UPDATE_LOCAL");
        // Registered with LocalBroadcastManager to match the unregister in onDestroyView. A global
        // sendBroadcast with this action would not reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(cancelIgnoreReceiver, filter);
    }

    @Override
    protected BaseLocalAppAdapter createAdapter() {
        return new IgnorePresenter(context, actionListener);
    }

    @Override
    protected void applyStatuses() {
        List<LocalAppInfo> allApps = new ArrayList<>(refreshLayout.values());
        presenter.setDisplayLimit(allApps.size());
        List<LocalAppInfo> allInstallableApps = new ArrayList<>();
        List<LocalAppInfo> allPausedDownloadingApps = new ArrayList<>();
        List<LocalAppInfo> allDownloadingApps = new ArrayList<>();
        for (LocalAppInfo app: allApps){
            if (app.downloadStatus == 1){
                allInstallableApps.add(app);
            }else if (app.downloadStatus == 4){
                allPausedDownloadingApps.add(app);
            }else if (app.downloadStatus == 2){
                allDownloadingApps.add(app);
            }
        }
        ((LocalUpdatePresenter) presenter).cancelDownloads(allDownloadingApps, false);
        ((LocalUpdatePresenter) presenter).startInstalls(allInstallableApps, false);
        ((LocalUpdatePresenter) presenter).resumeDownloads(allPausedDownloadingApps, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(cancelIgnoreReceiver);
    }

    public LocalUpdatePresenter createPresenter() {
        return new LocalUpdatePresenter2(this, getActivity());
    }

    private void downloadAllApps() {
        // A null map does nothing. Otherwise the presenter gets a snapshot of the current map
        // values.
        if (refreshLayout != null) {
            ArrayList<LocalAppInfo> list = new ArrayList<>(refreshLayout.values());
            ((LocalUpdatePresenter) presenter).downloadAll(list);
        }
    }

    private final LocalAppActionListener actionListener = new LocalAppActionListener() {
        @Override
        public void onSwitchClick(LocalAppInfo item) {
            // The DownBean is built on every click, including for statuses whose case does not use
            // it.
            DownBean bean = ((LocalUpdatePresenter) presenter).createDownBean(item);
            // Statuses 0 and 4 both run installApp through a DataFlowInterceptor; 2 cancels by
            // downloadId through onPackageRemoved; 5 calls installDownloaded with the bean; 1
            // hands the bean to startDownload. Any other status, such as 9, does nothing.
            switch (item.downloadStatus) {
                case 0:
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            ((LocalUpdatePresenter) presenter).installApp(item);
                        }
                    };

                    DataFlowInterceptor interceptor = new DataFlowInterceptor(context, action);
                    interceptor.run();
                    break;
                case 2:
                    ((LocalUpdatePresenter) presenter).onPackageRemoved(item.downloadId);
                    break;
                case 4:
                    Runnable action3 = new Runnable() {
                        @Override
                        public void run() {
                            ((LocalUpdatePresenter) presenter).installApp(item);
                        }
                    };

                    DataFlowInterceptor interceptor3 = new DataFlowInterceptor(context, action3);
                    interceptor3.run();
                    break;
                case 5:
                    installDownloaded(bean);
                    break;
                case 1:
                    ((LocalUpdatePresenter) presenter).startDownload(bean);
            }
        }

        @Override
        public void onIgnoreClick(LocalAppInfo item) {
            // A row with status 2 cannot be ignored, and the user is asked to stop the download
            // first.
            if (item.downloadStatus == 2){
                Toast.makeText(context, ResourceUtil2.getString(context, "please_stop_downloading"), Toast.LENGTH_SHORT).show();
                return;
            }
            ((LocalUpdatePresenter) presenter).ignoreApp(item);
        }
    };

    @Override
    public void onAppsLoaded(List<LocalAppInfo> updateList, List<LocalAppInfo> ignoredList) {
        // Null lists are treated as empty so the size checks below work.
        if (updateList == null){
            updateList = new ArrayList<>();
        }
        if (ignoredList == null){
            ignoredList = new ArrayList<>();
        }
        TextViewUtils.setText(tipView, String.format(SwipeResourceUtil.getString(
            context, "update_prop2"), String.valueOf(updateList.size())), "tv_update_tip");
        // Both maps are replaced rather than merged, so each call reflects only the lists just
        // passed in.
        this.refreshLayout = this.toPackageMap(updateList);
        this.ignoredApps = this.toPackageMap(ignoredList);
        List<LocalAppInfo> itemList = new ArrayList<>(this.refreshLayout.values());
        this.listContainer.setItems(itemList);
        // Example with the cap of 5: 7 updates show spKeys, fastClickUtil and refreshListener, and
        // hide listUtil and identityUtil. 3 updates hide refreshListener and show identityUtil
        // only if ignored apps exist. 0 updates show listUtil instead of the list views. After
        // showAllItems the cap is Integer.MAX_VALUE, so this branch is never taken.
        if (updateList.size() > this.listContainer.getMaxCount()) {
            this.spKeys.setVisibility(View.VISIBLE);
            this.listUtil.setVisibility(View.GONE);
            this.fastClickUtil.setVisibility(View.VISIBLE);
            this.refreshListener.setVisibility(View.VISIBLE);
            this.identityUtil.setVisibility(View.GONE);
        } else {
            if (updateList.size() == 0) {
                this.fastClickUtil.setVisibility(View.GONE);
                this.spKeys.setVisibility(View.GONE);
                this.listUtil.setVisibility(View.VISIBLE);
            } else {
                this.fastClickUtil.setVisibility(View.VISIBLE);
                this.spKeys.setVisibility(View.VISIBLE);
                this.listUtil.setVisibility(View.GONE);
            }
            this.refreshListener.setVisibility(View.GONE);
            if (ignoredList.size() > 0) {
                this.identityUtil.setVisibility(View.VISIBLE);
                String viewIgnored = ResourceUtil2.getString(this.context, "view_ignored_updates");
                // The ignored count text is set only when the format string is non-empty.
                if (!TextUtils.isEmpty(viewIgnored)){
                    this.ignoredCountView.setText(String.format(viewIgnored, ignoredList.size()));
                }
            } else {
                this.identityUtil.setVisibility(View.GONE);
            }
        }
        // Runs after every load, including the redraw from showAllItems.
        sendRefreshBroadcast();
    }

    private void sendRefreshBroadcast(){
        // The action is the package name with refresh_updatedata appended directly. It is sent as
        // a global broadcast, not through LocalBroadcastManager.
        Intent intent = new Intent(context.getPackageName() + "refresh_updatedata");
        context.sendBroadcast(intent);
    }

    @Override
    public void singleClick(View v) {
        // Dispatches by view id among the three views wired in setupViews; clicks on any other id
        // are ignored.
        if (v.getId() == updateAllButton.getId()) {
            onUpdateAllClick();
        } else if (v.getId() == refreshListener.getId()) {
            showAllItems();
        } else if (v.getId() == identityUtil.getId()) {
            openIgnoredList();
        }
    }

    private void onUpdateAllClick() {
        if (refreshLayout == null || refreshLayout.size() == 0) return;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                downloadAllApps();
            }
        };
        // The download is started only through a DataFlowInterceptor, which is given the action
        // and then run.
        DataFlowInterceptor interceptor = new DataFlowInterceptor(context, action);
        interceptor.run();
    }

    private void showAllItems() {
        // Lifting the cap before redrawing makes onAppsLoaded take the branch for lists within the
        // limit. It is called with the stored maps' values, so the presenter does not reload
        // anything.
        this.listContainer.setMaxCount(Integer.MAX_VALUE);
        this.refreshListener.setVisibility(View.GONE);
        this.onAppsLoaded(new ArrayList<>(this.refreshLayout.values()),
            new ArrayList<>(this.ignoredApps.values()));
    }

    private void openIgnoredList() {
        Intent intent = new Intent(this.context, IgnoredUpdateAppActivity.class);
        // Tells the ignored-updates screen to open on its local tab.
        intent.putExtra("KEY_TAB_NAME", "TAB_LOCAL");
        this.startActivity(intent);
    }
}
