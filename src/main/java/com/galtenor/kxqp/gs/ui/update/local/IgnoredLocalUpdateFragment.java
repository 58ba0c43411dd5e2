package com.galtenor.kxqp.gs.ui.update.local;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * The ignored updates of apps installed on the device; a row's button takes the app back into
 * the update list.
 */
public class IgnoredLocalUpdateFragment extends BaseLocalUpdateFragment {

    private final LocalAppActionListener actionListener = new LocalAppActionListener() {
        @Override
        public void onSwitchClick(LocalAppInfo item) {
            ((LocalUpdatePresenter) presenter).installApp(item);
        }

        @Override
        public void onIgnoreClick(LocalAppInfo item) {
            LocalAppRepository.getInstance(context).unignorePackage(item.packageName);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_CANCEL_IGNORE_UPDATE_LOCAL"));
            ((LocalUpdatePresenter) presenter).reloadApps();
        }
    };

    @Override
    public LocalUpdatePresenter createPresenter() {
        return new UnignorePresenter(this, getActivity());
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        spKeys.setVisibility(View.GONE);
        identityUtil.setVisibility(View.GONE);
        refreshListener.setVisibility(View.GONE);
    }

    @Override
    protected BaseLocalAppAdapter createAdapter() {
        return new CancelIgnorePresenter(context, actionListener);
    }

    @Override
    protected void applyStatuses() {
    }

    @Override
    public void onAppsLoaded(List<LocalAppInfo> updateList, List<LocalAppInfo> ignoredList) {
        refreshLayout = toPackageMap(ignoredList);
        listContainer.setItems(new java.util.ArrayList<>(refreshLayout.values()));
        boolean empty = refreshLayout.isEmpty();
        listUtil.setVisibility(empty ? View.VISIBLE : View.GONE);
        fastClickUtil.setVisibility(empty ? View.GONE : View.VISIBLE);
        String text = ResourceUtil2.getString(context, "view_ignored_updates");
        tipView.setText(text == null ? "" : String.format(text, refreshLayout.size()));
    }
}
