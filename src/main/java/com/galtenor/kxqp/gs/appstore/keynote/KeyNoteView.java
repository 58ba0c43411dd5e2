/*
 * Drives a foldable "keynote" section of a store page that lists categories, each row holding its
 * own horizontal game list. bindView looks up the section's views and registers a receiver with
 * the activity for app and resource events, plus a local one for download progress and state. It
 * then restores the saved fold state, reading it on a background thread and applying it on the UI
 * thread. ItemAdapter binds each category row and adds that row's CommonGameAdapter to both
 * receivers and to MyObserver, which syncs purchase flags from AppBuyBean lists. The subclass
 * supplies getActivity, and unbind releases what bindView registered.
 */
package com.galtenor.kxqp.gs.appstore.keynote;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.ui.imp.BaseClickListener;
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.callback.LoadMoreListener;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.newappstore.data.StoreRepository;
import com.galtenor.kxqp.gs.thread.BackgroundExecutor;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.util.ConfigUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.IconStore;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class KeyNoteView {
    /**
     * pageTag names the SharedPrefsHelper store and foldKey the boolean inside it; the toggle
     * listener writes it and bindView reads it back.
     */
    final String pageTag = "keynote";
    final String foldKey = "fold";
    private RecyclerView recyclerView;
    private ToggleButton foldToggle;
    private CommonGameAdapter.NormalReceiver normalReceiver;
    private CommonGameAdapter.ProgressReceiver progressReceiver;
    /**
     * Pairs bindView with unbind: it is set before registering and cleared before unregistering,
     * so repeated unbind calls do nothing.
     */
    private boolean receiversRegistered;
    /**
     * Called by each row's load-more listener with that row's adapter, category id and offset;
     * while it is null, no further page is requested.
     */
    public LoadMoreCallback loadMoreListener;
    /**
     * Lives as long as this view; bindItem adds each row adapter to its set, and onChanged expects
     * a List<AppBuyBean>.
     */
    public MyObserver observer = new MyObserver();
    private StoreRepository.Loader loader;
    View rootView;
    /**
     * Static, so it is shared by every instance; it is keyed by category name, and names not
     * present get an empty subtitle in bindItem.
     */
    static final Map<String, String> categoryDescriptions = new HashMap<>();

    static {
        categoryDescriptions.put("单机游戏", "离线也能玩");
        categoryDescriptions.put("免安装游戏", "直接试玩，满意后再安装");
        categoryDescriptions.put("自有账号游戏/应用", "独有账号系统");
    }

    /**
     * Stays true until bindView has received a non-null root and the subclass returns an activity.
     */
    public boolean isInvalid() {
        return getActivity() == null || rootView == null;
    }

    /**
     * The root is stored before the check, so validity depends on this argument; when invalid,
     * only the log runs and the earlier view references stay as they were.
     */
    public void bindView(View rootView) {
        this.rootView = rootView;
        if (!isInvalid()) {
            // Each receiver is created only once per instance, keeping its adapters, and is
            // registered again on the first bindView after unbind, so calling bindView again does
            // not register twice.
            if (normalReceiver == null) {
                normalReceiver = new CommonGameAdapter.NormalReceiver();
            }
            if (progressReceiver == null) {
                progressReceiver = new CommonGameAdapter.ProgressReceiver();
            }
            if (!receiversRegistered) {
                receiversRegistered = true;
                IntentFilter intentClick = new IntentFilter();
                // The normal receiver is registered with the activity for three package-prefixed
                // actions, while progress and state go through LocalBroadcastManager; unbind must
                // unregister each with the same manager.
                intentClick.addAction(getActivity().getPackageName() + ".download.app.change");
                intentClick.addAction(getActivity().getPackageName() + VersionManager.ACTION_SUFFIX);
                intentClick.addAction(getActivity().getPackageName() + ".resource.act.completed");
                getActivity().registerReceiver(normalReceiver, intentClick);
                IntentFilter intentFilter = new IntentFilter(getActivity().getPackageName() + ".download.notify.progress");
                intentFilter.addAction(getActivity().getPackageName() + ".download.notify.state");
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, intentFilter);
            }

            recyclerView = (RecyclerView) ViewUtils.findView("rc_keynote", rootView);

            foldToggle = (ToggleButton) ViewUtils.findView("tb_fold_keynote", rootView);
            // The title view is used without a null check, so the layout must contain
            // ll_title_free_install.
            View title = ViewUtils.findView("ll_title_free_install", rootView);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // Forwards the tap to the toggle, so the checked-change listener runs and
                    // persists the state exactly as if the toggle were tapped.
                    foldToggle.performClick();
                }
            });
            ViewUtils.findView("tv_hide_area", rootView).setOnClickListener(new BaseClickListener() {
                @Override
                protected void onViewClick(View view) {
                    // Hides the whole section, not just the list, then shows a toast and stores a
                    // flag through IconStore.
                    ViewUtils.findView("ll_keynote", rootView).setVisibility(View.GONE);
                    Toast.makeText(rootView.getContext(), ResourceUtil2.getString(rootView.getContext(), "hide_keynote_title_toast"), Toast.LENGTH_SHORT).show();
                    IconStore.putBoolean(rootView.getContext(), "HIDE_FREE_INSTALLATION_AREA", false);
                }
            });
            foldToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Tracker.onCheckedChanged(compoundButton, b);
                    // Checked means folded, so the list is GONE when checked and VISIBLE when not;
                    // the value is saved on every change, including the restore at 131 when it
                    // differs.
                    recyclerView.setVisibility(b ? View.GONE : View.VISIBLE);
                    SharedPrefsHelper.getInstance(getActivity(), pageTag).putBoolean(foldKey, b);
                }
            });
            //读取上次的显示状态
            BackgroundExecutor.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // The default is the toggle's current state, so with nothing saved yet the
                    // layout's initial state is kept; the result goes to the UI thread because
                    // views may only be touched there.
                    boolean b = SharedPrefsHelper.getInstance(getActivity(), pageTag).getBoolean(foldKey, foldToggle.isChecked());
                    BackgroundExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            foldToggle.setChecked(b);
                        }
                    });
                }
            });
        } else {
            LogUtil2.fatal("KeyNoteHelper", "not valid");
        }
    }

    /**
     * The receiver objects are kept, so the next bindView registers the same instances along with
     * the adapters they already hold.
     */
    public void unbind() {
        if (!isInvalid()) {
            if (receiversRegistered) {
                receiversRegistered = false;
                getActivity().unregisterReceiver(normalReceiver);
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
            }
        } else {
            LogUtil2.fatal("KeyNoteHelper", "not valid");
        }
    }

    public void refreshVisibility() {
        // Returns early when there is no root or the keynote switch is disabled in config;
        // otherwise the section's visibility follows IconStore.isKeynoteAreaVisible.
        if (rootView == null || Boolean.valueOf(ConfigUtil.isKeynoteSwitchDisabled(rootView.getContext()))) {
            return;
        }
        ViewUtils.setVisibility(ViewUtils.findView("ll_keynote", rootView), IconStore.isKeynoteAreaVisible(rootView.getContext()) ? View.VISIBLE : View.GONE);
    }


    /**
     * Inner class, so each instance belongs to a KeyNoteView; items are cast to KeyNoteItem, and
     * owner supplies the loader, receivers, observer and load-more callback.
     */
    public class ItemAdapter extends CommonBaseAdapter {
        KeyNoteView owner;

        @Override
        protected void convert(ViewHolder holder, Object bean, int position) {
            bindItem(holder, (KeyNoteItem) bean, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d("KeyNoteHelper", "onCreateViewHolder: " + viewType);
            return super.onCreateViewHolder(parent, viewType);
        }

        protected void bindItem(ViewHolder holder, final KeyNoteItem data, int position) {
            Log.d("KeyNoteHelper", "convert: " + data.category);
            View itemView = holder.getItemView();
            holder.setText(ResourceHelper.getId(mContext, "tv_title"), data.category.categoryName);
            RecyclerView rc_list = (RecyclerView) holder.findView(ResourceHelper.getId(mContext, "rc_list"));
            final CommonGameAdapter rcAdapter = data.adapter;
            // True only for a row whose adapter is a FreeInstallGameAdapter; it is sent to the
            // "more" page as NOT_NEED_INSTALL_STYLE.
            final boolean needNotInstall = rcAdapter != null && data.adapter instanceof FreeInstallGameAdapter;
            ViewUtils.setOnClick(ViewUtils.findView("iv_more", itemView), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    Intent intentToMore = new Intent();
                    // Opens CommonActivity on page 2 for this row's category, passing its name, id
                    // and describe text.
                    intentToMore.putExtra("page", 2);
                    intentToMore.putExtra("title", data.category.categoryName);
                    intentToMore.putExtra("category_id", data.category.id);
                    intentToMore.putExtra("prompt_text", data.category.describe);
                    intentToMore.putExtra("showInLaunchPage", true);
                    intentToMore.putExtra("NOT_NEED_INSTALL_STYLE", needNotInstall);
                    intentToMore.setComponent(new ComponentName(mContext, CommonActivity.class));
                    mContext.startActivity(intentToMore);
                }
            }, "more");
            final CommonGameAdapter adapter = data.adapter;
            String description = categoryDescriptions.get(data.category.categoryName);
            if (TextUtils.isEmpty(description)) {
                description = "";
            }
            ViewUtils.setText((TextView) ViewUtils.findView("tv_title2", itemView), description, "");
            rc_list.setAdapter(adapter);
            // Takes the owner's loader as it is at bind time; rows bound before setLoader keep the
            // earlier value.
            adapter.setLoader(owner.loader);

            // Each bind adds the row adapter to both receivers and the observer, so download
            // broadcasts and purchase changes reach it; the observer's HashSet keeps one entry
            // when the same adapter is bound again.
            owner.normalReceiver.adapters.add(adapter);
            owner.progressReceiver.adapters.add(adapter);
            owner.observer.adapters.add(adapter);
            adapter.setRecyclerView(rc_list);
            adapter.setLoadingView(ResourceUtil2.getLayout(mContext, "load_loading_layout"));
            adapter.setLoadFailedView(ResourceUtil2.getLayout(mContext, "load_failed_layout"));
            adapter.setLoadEndView(ResourceUtil2.getLayout(mContext, "load_end_layout_center"));

            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(RecyclerView.HORIZONTAL);
            manager.setAutoMeasureEnabled(true);
            // A divider appears above every row except the first.
            ViewUtils.setVisibility(ViewUtils.findView("v_divider", itemView), position > 0 ? View.VISIBLE : View.GONE);
            rc_list.setLayoutManager(manager);
            // A zero change duration makes item updates redraw without a change animation.
            rc_list.getItemAnimator().setChangeDuration(0L);
            // Pages are assumed to hold 20 items: an empty list shows the failed view, and a size
            // that is not a multiple of 20 means the last page arrived. For example, 35 gives 15
            // and ends, while 40 gives 0 and may load more; 0 is caught first because 0 % 20 is
            // also 0.
            if (adapter.getAllData() == null || adapter.getAllData().isEmpty()) {
                adapter.loadFailed();
            } else if (adapter.getAllData().size() % 20 != 0) {
                adapter.loadEnd();
            }
            adapter.setOnLoadMoreListener(new LoadMoreListener() {

                // Kept per row listener: a restricted call reuses the last offset, and an
                // unrestricted one first takes data.getOffset().
                int offset = 0;

                @Override
                public void onLoadMore(boolean restrict) {
                    if (adapter.getAllData() == null || adapter.getAllData().isEmpty()) {
                        adapter.loadFailed();
                    } else {
                        if (adapter.getAllData().size() % 20 != 0) {
                            adapter.loadEnd();
                        } else {
                            if (!restrict) {
                                offset = data.getOffset();
                            }
                            if (owner.loadMoreListener != null) {
                                owner.loadMoreListener.loadMore(adapter, data.category.id, offset);
                            }
                        }
                    }
                }
            });
            // Called directly once the loader, views and listener are set on the adapter.
            adapter.onAttachedToRecyclerView(rc_list);
        }

        @Override
        protected int getItemLayoutId() {
            // The row layout is chosen at run time from GSUtil.useFreeInstallPager.
            return ResourceHelper.getLayoutId(mContext, GSUtil.useFreeInstallPager(mContext) ? "item_free_install_pager" : "recomm_in_launch_page");
        }

        protected ItemAdapter() {
            super(null, null, false);
        }
    }

    /**
     * When this returns null, isInvalid is true, and bindView and unbind only log.
     */
    public abstract Activity getActivity();

    public void setLoader(StoreRepository.Loader loader) {
        this.loader = loader;
    }

    public class MyObserver implements Observer {
        /**
         * Filled by bindItem; only adapters whose canUpdateBuyState is true are changed.
         */
        public Set<CommonGameAdapter> adapters = new HashSet();

        @Override
        public void onChanged(Object o) {
            // Unchecked cast, so a value that is not a list throws ClassCastException.
            List<AppBuyBean> appBuyBeans = (List<AppBuyBean>) o;
            updateBuyState(appBuyBeans);
        }

        public void updateBuyState(List<AppBuyBean> appBuyBeans) {
            Log.d("KeyNoteHelper", String.format("onChanged RankingDetailActivity/onChanged:" + "thread(%s)",
                    Thread.currentThread().getName()));

            // A null or empty list means nothing is bought: each item with isBuy 1 is reset to 0.
            if (appBuyBeans == null || appBuyBeans.size() == 0) {
                if (adapters != null && adapters.size() > 0) {
                    for (CommonGameAdapter adapter : adapters) {
                        if (!adapter.canUpdateBuyState()) {
                            continue;
                        }
                        List<GaltenorAppInfo> allData = adapter.getAllData();
                        for (GaltenorAppInfo galtenorAppInfo : allData) {
                            if (galtenorAppInfo.isBuy == 1) {
                                galtenorAppInfo.isBuy = 0;
                                // update(0) runs once per changed item, so several changes give
                                // several updates.
                                adapter.update(0);
                            }
                        }
                    }
                }
                return;
            }
            if (adapters != null && adapters.size() > 0) {
                // Records are indexed by package name; if a package appears twice, the later
                // record wins.
                Map<String, AppBuyBean> map = new HashMap<>();
                for (int i = 0; i < appBuyBeans.size(); i++) {
                    AppBuyBean appBuyBean = appBuyBeans.get(i);
                    map.put(appBuyBean.packageName, appBuyBean);
                }
                for (CommonGameAdapter adapter : adapters) {
                    if (!adapter.canUpdateBuyState()) {
                        continue;
                    }
                    List<GaltenorAppInfo> allData = adapter.getAllData();
                    for (GaltenorAppInfo galtenorAppInfo : allData) {
                        LogUtil2.d("KeyNoteHelperonchange", "galtenorAppInfo:" + galtenorAppInfo);
                        if (map.containsKey(galtenorAppInfo.getAppPackageName())) {
                            AppBuyBean appBuyBean = map.get(galtenorAppInfo.getAppPackageName());
                            // initData runs before isBuy for each matching item. For example, an
                            // item with isBuy 0 whose record reports bought becomes 1 and triggers
                            // an update.
                            appBuyBean.initData();
                            int isBuy = appBuyBean.isBuy(getActivity().getApplicationContext()) ? 1 : 0;
                            if (galtenorAppInfo.isBuy != isBuy) {
                                galtenorAppInfo.isBuy = isBuy;
                                adapter.update(0);
                            }
                        } else {
                            // A package missing from the list counts as not bought, so any isBuy
                            // of 1 drops to 0.
                            if (galtenorAppInfo.isBuy == 1) {
                                galtenorAppInfo.isBuy = 0;
                                adapter.update(0);
                            }
                        }
                    }
                }
            }
        }
    }
}
