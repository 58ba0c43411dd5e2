/*
 * Wires a four-column grid of app cells to its adapter and keeps the grid's scrolling, height,
 * edit state and add-guide tip in step with the data. The constructor builds the adapter, installs
 * a grid layout manager whose vertical scrolling follows the expanded flag, and binds the optional
 * controller; attachHelper binds a controller supplied later. New app lists come in through
 * setAppList, which updates the adapter, posts a SyncAppList event on RxBus, resizes the grid and
 * then decides on the guide tip. Cell clicks come back through onCellLayoutOnClick, and onComplete
 * switches the presenter to the expanded state once, after which clicks start drags instead.
 */
package com.galtenor.kxqp.gs.ui.component.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.OpenVipContentBean;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.adapter.AdapterHelper.ActionListener;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.callback2.AppInfoCallback;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.SyncAppList;
import com.galtenor.kxqp.gs.ui.abtestap.ui.AbTestLauncher;
import com.galtenor.kxqp.gs.ui.abtestap.ui.LauncherGameController;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.ui.home.MainViewModel;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * Passed to the adapter both at construction and through setMenuListener, so the adapter's
 * callbacks come back to this object.
 */
public class GameLauncherPresenter implements ActionListener, CellLayoutAdapter.OnCellLayoutClickListener {

    private Context context;
    private View rootView;
    private CellLayoutAdapter adapter;
    private CellLayout recyclerView;

    private AppInfoCallback dataSource;
    private DownloadHelper homeCallback;
    private LauncherListener listener;
    private MainViewModel viewModel;
    /**
     * Optional controller; it stays null when the constructor gets none, until attachHelper sets
     * it.
     */
    private LauncherGameController guideHelper;

    /**
     * Whether the grid may scroll vertically (set once the edit mode starts).
     */
    private boolean expanded = false;

    /**
     * The adapter must exist before the layout manager, listener and adapter are installed on the
     * grid, and the controller is bound last so it receives the fully wired adapter and this
     * presenter.
     */
    public GameLauncherPresenter(Context context, View rootView, AppInfoCallback dataSource, DownloadHelper homeCallback,
                                 MainViewModel viewModel, LauncherListener listener, LauncherGameController guideHelper) {
        this.context = context;
        this.rootView = rootView;
        this.dataSource = dataSource;
        this.homeCallback = homeCallback;
        this.listener = listener;
        this.adapter = new CellLayoutAdapter(context, this,
                listener, dataSource, homeCallback, viewModel);

        this.viewModel = viewModel;
        this.guideHelper = guideHelper;

        this.recyclerView = this.rootView.findViewById(R.id.game_launcher_recycler_view);
        // The anonymous manager reads the expanded field on every scroll check, so the grid stays
        // locked until onComplete sets it; predictive item animations are turned off.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 4) {
            @Override
            public boolean canScrollVertically() {
                return expanded;
            }

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        this.recyclerView.setLauncherListener(this.listener);
        this.adapter.setMenuListener(this);
        this.recyclerView.setAdapter(this.adapter);
        // Brings both this adapter and the A/B card's popup adapter in line with the adapter's
        // current selected-mode flag.
        setLoadingState(this.adapter.isSelectedMode());
        if (guideHelper != null) {
            guideHelper.bind(this.context, this.rootView, this.dataSource, this.homeCallback, this.viewModel, this.listener, this.adapter, this);
        }
    }

    /**
     * A controller that is already held is kept and the argument is ignored; whichever controller
     * is held is then bound.
     */
    public void attachHelper(LauncherGameController guideHelper) {
        if (this.guideHelper == null) {
            this.guideHelper = guideHelper;
        }
        this.guideHelper.bind(this.context, this.rootView, this.dataSource, this.homeCallback, this.viewModel, this.listener, this.adapter, this);
    }

    /**
     * Empties and redraws the adapter, then asks the view model to refresh; nothing happens
     * without an adapter.
     */
    public void refresh() {
        if (this.adapter != null) {
            this.adapter.clearData();
            this.adapter.notifyDataSetChanged();
            if (this.viewModel != null) {
                this.viewModel.refreshUi();
            }
        }
    }

    /**
     * Replaces the shown apps, unless the list is empty or a drag is in progress.
     *
     * @param apps the apps to show
     */
    public void setAppList(List<GaltenorAppInfo> apps) {
        // A list that ListUtil treats as empty is ignored, so the grid keeps its old cells, and a
        // list that arrives mid-drag is dropped rather than reshuffling cells under the finger.
        if (!ListUtil.isEmpty(apps) && !recyclerView.isDragging()) {
            adapter.setData(apps);
            // Posts false here, while addApps posts true with only the selected apps.
            RxBus.getInstance().post(new SyncAppList(apps, false));
            // The height is fixed before the guide check, which reads the grid's current children.
            updateRecyclerHeight();
            showAddGuide();
        }
    }

    /**
     * Unlike setAppList, this neither resizes the grid nor checks for an empty list or a drag in
     * progress.
     */
    public void addApps(List<GaltenorAppInfo> selectedApps) {
        adapter.updateData(selectedApps);
        RxBus.getInstance().post(new SyncAppList(selectedApps, true));
    }

    public void setLoadingState(boolean editable) {
        // One flag drives both this adapter's enabled state and that of the A/B app-list card's popup adapter.
        adapter.setEnabled(editable);
        if (AbTestLauncher.INSTANCE.getAppListCard() != null) {
            AbTestLauncher.INSTANCE.getAppListCard().setDialogAdapterEnabled(editable);
        }
    }

    /**
     * Shows the add-guide tip above the last cell if it is the import cell, otherwise hides the guide.
     */
    private void showAddGuide() {
        boolean abTest = AbTestConfig.isEnabled();
        // The guide only runs when there is a listener and the A/B config is switched on.
        if (listener == null || !abTest) return;
        // The dismiss key defaults to true, so the tip counts as wanted until that preference is
        // written false; once a game has been launched, the guide is hidden instead.
        boolean needShow = SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_add_guide_text_dismiss", true);

        boolean isLaunchedGame = SharedPrefsHelper.open(context, "last_app_and_count").getBoolean("sp_key_has_Launched_game", false);
        if (!needShow || isLaunchedGame) {
            listener.hideGuide();
            return;
        }
        // Only laid-out children are inspected, so when none are attached no tip is shown and the
        // current guide state stays.
        int childCount = recyclerView.getChildCount();
        if (childCount <= 0) return;
        final View lastChild = recyclerView.getChildAt(childCount - 1);
        Object tag = lastChild.getTag();
        // The holder is read from the child's tag; a child without it, or whose holder is not the
        // import type, leaves the guide untouched.
        if (!(tag instanceof CellLayoutAdapter.CellViewHolder)) return;
        CellLayoutAdapter.CellViewHolder viewHolder = (CellLayoutAdapter.CellViewHolder) tag;
        if (!viewHolder.isImportType()) return;

        // Posted to the main thread; y is the child's top offset by the root view's top, and the
        // position is the last child's index, for example 7 with eight children.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                listener.showGuideTip(lastChild.getTop() + rootView.getTop(), lastChild.getWidth(), childCount - 1);
            }
        });
    }

    /**
     * Sizes the list to fit all rows of the grid, or lets it wrap its content for a linear layout.
     */
    private void updateRecyclerHeight() {
        final int itemCount = adapter.getItemCount();
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final int column = ((GridLayoutManager) manager).getSpanCount();
            // Rows round up: with 4 columns and 9 items, 9 / 4 = 2 plus 1 for the remainder gives
            // 3 rows, so the height is 3 × 95dp.
            final int row = itemCount / column + (itemCount % column == 0 ? 0 : 1);
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            // each row is 95dp high
            int itemHeight = AssetJsonReader.dpToPx(context, 95);
            final int minimumHeight = row * itemHeight;
            lp.height = minimumHeight;
            // The same height is also set as the view's minimum height.
            recyclerView.setMinimumHeight(lp.height);
        } else if (manager instanceof WrapLinearLayoutManager) {
            // Deferred with post so it runs after layout; it switches to wrap content only when
            // children exist, then redraws.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView.getChildCount() > 0) {
                        recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Lets the adapter handle the cell, or starts dragging it once expanded.
     */
    @Override
    public void onCellLayoutOnClick(View view, int position) {
        // Before edit mode a click goes to the adapter's long-press handling with true as the last
        // argument; after onComplete the same click starts a drag in the grid.
        if (!expanded) {
            adapter.handleLongPress(context, view, position, true);
        } else {
            recyclerView.startDrag(context, view, position);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onComplete() {
        // Runs once: later calls return early, so the controller hears of edit mode only the first
        // time, and nothing in this class sets expanded back to false.
        if (expanded) return;

        expanded = true;
        if (guideHelper != null) {
            guideHelper.setEditMode(true);
        }
    }

    public void addAppInfo(GaltenorAppInfo info, OpenVipContentBean openVipContentBean) {
        adapter.bindVipContent(info, openVipContentBean);
    }

    public int findPosition(String path) {
        return adapter.indexOfPackage(path);
    }

    public boolean containsApp(GaltenorAppInfo appInfo) {
        return adapter.isCellActive(appInfo);
    }

    public GaltenorAppInfo getAppByPackage(String pkg) {
        return adapter.getAppByPackage(pkg);
    }

    public boolean hasPackage(String pkg) {
        return adapter.containsPackage(pkg);
    }

    /**
     * Only dismisses the adapter's dialog; no other state is reset here.
     */
    public void resetAll() {
        adapter.dismissDialog();
    }

    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    public void removeApp(GaltenorAppInfo appInfo) {
        adapter.refreshItem(appInfo);
    }

    public void updateApp(String pkg, boolean add, boolean addHuge) {
        adapter.setSelectedKey(pkg, add, addHuge);
    }

    public void markApp(GaltenorAppInfo app) {
        adapter.showAppDialog(app);
    }

    public void deleteApp(GaltenorAppInfo modifyApp) {
        adapter.showItemMenu(modifyApp);
    }

    public void setSelectable(boolean selectable) {
        adapter.setEditable(selectable);
    }

    /**
     * Hands the adapter its disposables, tracking bus, edit flag and page descriptor in one step;
     * the edit flag is the same one setSelectable changes.
     */
    public void bindTracking(CompositeDisposable disposables, ViewTrackerRxBus viewTrackerBus,
                             boolean isEditable, PageDes pageDes) {
        adapter.setDisposables(disposables);
        adapter.setViewTrackerBus(viewTrackerBus);
        adapter.setEditable(isEditable);
        adapter.setPageDes(pageDes);
    }

    /**
     * Pausing maps to the adapter's refresh, and resuming, below, maps to its clearState.
     */
    public void pauseAdapter() {
        adapter.refresh();
    }

    public void resumeAdapter() {
        adapter.clearState();
    }
}
