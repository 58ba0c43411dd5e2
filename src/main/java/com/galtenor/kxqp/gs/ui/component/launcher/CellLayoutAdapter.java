/*
 * Backs a launcher grid in a RecyclerView. It keeps a list of app entries plus an optional
 * trailing add button, and maps each position to view type 0 (app), 1 (add button) or 3 (an entry
 * wrapped in EmptyAppInfo and drawn faded). Binding is delegated to one GameAppViewHolder per
 * cell, and the adapter itself is the callback handed to every one of them, so selection mode, the
 * import label, the launch guide and display tracking all come back through this class. Clicks,
 * long presses and package-name lookups resolve to a list index, then select the entry, forward it
 * to LauncherListener, or open a MenuPopWindow. Whole-list replacement runs on the main thread and
 * then pushes the list to AppInfoCallback; insertApp, removeAt, swapItems and clearData do not
 * notify, so their callers must.
 */
package com.galtenor.kxqp.gs.ui.component.launcher;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.OpenVipContentBean;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.adapter.GameAppViewHolder;
import com.galtenor.kxqp.gs.callback2.AppInfoCallback;
import com.galtenor.kxqp.gs.content.AppOrderRepository;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.helper.AscentTaskHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.SelectGame;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.LaunchGuidePopup;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.MenuPopWindow;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.ui.home.MainViewModel;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.zero.support.core.app.ActivityHolder;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 首页平铺item显示与适配逻辑代码
 * item类型：0 应用，1 添加按钮，3 占位（替换中的应用）
 */
public class CellLayoutAdapter extends RecyclerView.Adapter
        implements View.OnClickListener, GameAppViewHolder.ViewHolderCallback {

    /**
     * Returned by getPackageBeingImported and getLabel; setSelectedKey sets or clears it, and an
     * empty string means nothing is marked.
     */
    private String selectedKey = "";
    /**
     * Adapter positions 0 to size-1 are these entries; when showAddButton is true the add button
     * takes position size.
     */
    private List<GaltenorAppInfo> appList = new ArrayList<>();
    private Context context;
    LauncherListener cellListener;
    private PageDes pageDes = new PageDes();
    private int itemCount = 0;

    private boolean showAddButton = true;

    private boolean editable;
    private ViewTrackerRxBus viewTrackerBus;
    private CompositeDisposable disposables;

    private String editLabel = "";

    // 自定义item布局，-1 表示未设置
    private int customLayoutRes = -1;
    /**
     * Always this adapter, assigned in the constructor; each CellViewHolder passes it to its
     * GameAppViewHolder.
     */
    GameAppViewHolder.ViewHolderCallback callbackProvider;

    /**
     * Recorded on every createCellViewHolder call; isCellActive and both long-press handlers
     * depend on it, so it is null until the first holder is created.
     */
    private ViewGroup parentGroup;

    /**
     * Used as the movable flag for showMenuWithMovePosition in handleLongPressAt.
     */
    private boolean allowDelete = true;
    private MenuPopWindow menuHelper;
    private LaunchGuidePopup launchTipDialog;
    private AppInfoCallback appInfoCallback;
    private DownloadHelper homeHandler;
    private MainViewModel viewModel;
    /**
     * Reported to cells through isSelectedMode; starts from GSUtil.isPrepareEnvironmentResult and
     * changes through setEnabled.
     */
    private boolean enabled;
    /**
     * When false, handleItemClick skips selection and forwards every click straight to
     * cellListener.
     */
    private boolean selectOnClick = true;

    /**
     * Wires the collaborators and builds the menu and launch-guide popups once; the menu receives
     * the initial empty PageDes, and setPageDes later pushes a replacement into it.
     */
    public CellLayoutAdapter(Context context, OnCellLayoutClickListener cellLayoutClickListener,
                             LauncherListener cellListener,
                             AppInfoCallback appInfoCallback,
                             DownloadHelper homeHandler,
                             MainViewModel viewModel) {
        this.context = context;
        this.cellListener = cellListener;
        this.appInfoCallback = appInfoCallback;
        this.homeHandler = homeHandler;
        this.viewModel = viewModel;
        this.cellLayoutListener = cellLayoutClickListener;
        this.callbackProvider = this;
        this.enabled = GSUtil.isPrepareEnvironmentResult(context, true);
        menuHelper = new MenuPopWindow(this.context, this.homeHandler, this.pageDes, appInfoCallback);
        launchTipDialog = new LaunchGuidePopup(this.context);
    }

    /**
     * 替换某个App
     */
    public void replaceApp(int index, GaltenorAppInfo appInfo) {
        // Wrapping the entry makes getItemViewType return 3 for it, so the cell is recreated faded
        // with the original app's data. An index outside 0 to size-1 changes nothing.
        EmptyAppInfo emptyAppInfo = new EmptyAppInfo(appInfo);
        int size = appList.size();
        if (index >= 0 && index < size) {
            appList.remove(index);
            appList.add(index, emptyAppInfo);
            notifyItemChanged(index);
        }
    }

    /**
     * The fixed package name keeps the wrapper from matching its real package in indexOfPackage,
     * updateApp and the selection loops. The original entry is kept in mSourceAppInfo only for
     * binding.
     */
    class EmptyAppInfo extends GaltenorAppInfo {
        public GaltenorAppInfo mSourceAppInfo;

        public EmptyAppInfo(GaltenorAppInfo appInfo) {
            mSourceAppInfo = appInfo;
            appPackageName = "empty_fake_package_name";
        }
    }

    /**
     * Only reorders the list; the caller must notify the RecyclerView of the move.
     */
    public void moveItem(int fromPos, int toPos) {
        swapItems(fromPos, toPos);
    }

    /**
     * Only type 0 cells get click and long-press listeners here. Type 3 uses the same layout at
     * 30% alpha with no listeners, the add button gets its click listener at bind time, and an
     * unknown type returns null.
     */
    public CellLayoutAdapter.CellViewHolder createCellViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        parentGroup = parent;
        switch (viewType) {
            case 0:
                int layoutId = R.layout.item_launch_game;
                if (hasCustomLayout()) {
                    layoutId = customLayoutRes;
                }
                // Inflated without a parent, so the item root's layout params from the XML are not
                // applied here.
                view = View.inflate(context, layoutId, null);
                view.setOnLongClickListener(longPressListener);
                view.setOnClickListener(this);
                break;
            case 1:
                view = View.inflate(context, R.layout.item_import_game, null);
                break;
            case 3: {
                layoutId = R.layout.item_launch_game;
                if (hasCustomLayout()) {
                    layoutId = customLayoutRes;
                }
                view = View.inflate(context, layoutId, null);
                view.setAlpha(0.3f);
                break;
            }
            default:
                break;
        }
        if (view != null) {
            return new CellLayoutAdapter.CellViewHolder(view, viewType);
        }
        return null;
    }

    /**
     * The tag is the CellViewHolder set in its constructor. The position comes from
     * GameAppViewHolder rather than from the RecyclerView, and returning true consumes the press
     * even when no cellLayoutListener is set.
     */
    View.OnLongClickListener longPressListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof CellLayoutAdapter.CellViewHolder) {
                CellLayoutAdapter.CellViewHolder mHolder = (CellLayoutAdapter.CellViewHolder) tag;
                int position = mHolder.getCellPosition();
                if (CellLayoutAdapter.this.cellLayoutListener != null) {
                    CellLayoutAdapter.this.cellLayoutListener.onCellLayoutOnClick(v, position);
                }

                return true;
            }

            return false;
        }
    };

    /**
     * Game app view holder, generated by RecyclerView's item inflater.
     */
    class CellViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        GameAppViewHolder cellHelper;

        public CellViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            cellHelper = new GameAppViewHolder(context, view, callbackProvider);
            // Select mode comes from the AB test config at creation, so a holder keeps it for its
            // whole life.
            if (AbTestConfig.isSelectModeEnabled()) {
                cellHelper.setSelectMode(true);
            }
            // editLabel is only applied to cells built from a custom layout.
            if (CellLayoutAdapter.this.hasCustomLayout() && !TextUtils.isEmpty(editLabel)) {
                cellHelper.setTextColor(editLabel);
            }
            // Lets the click and long-press listeners and isCellActive get the holder back from
            // the bare view.
            view.setTag(this);
        }

        public int getCellPosition() {
            return cellHelper.position;
        }

        public boolean isImportType() {
            return viewType == 1;
        }
    }

    /**
     * Example with 3 entries where index 1 is a wrapper and the add button is shown: positions 0
     * and 2 give 0, position 1 gives 3, and position 3 gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        int appNum = appList.size();
        if (position < appNum) {
            GaltenorAppInfo appInfo = appList.get(position);
            if (appInfo instanceof EmptyAppInfo) {
                viewType = 3;
            }
        } else {
            viewType = 1;
        }
        return viewType;
    }

    /**
     * Example: 3 entries with the add button shown gives 4; hidden gives 3.
     */
    @Override
    public int getItemCount() {
        int count = appList.size();
        if (showAddButton) {
            count += 1;
        }
        return count;
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns CellViewHolder instances or
     * null.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCellViewHolder((CellViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCellViewHolder(parent, viewType);
    }

    /**
     * Dispatches on the type stored in the holder when it was created, not on a fresh
     * getItemViewType call.
     */
    public void bindCellViewHolder(CellViewHolder viewHolder, int position) {
        View view = viewHolder.itemView;
        switch (viewHolder.viewType) {
            case 0: {
                bindAppItem(viewHolder, position);
                break;
            }
            case 1: {
                bindAddButton(view);
                break;
            }
            case 3:
                bindEmptyItem(viewHolder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the wrapped source app, so the faded cell shows the replaced app. isLast is measured
     * against the app list, not against the item count that includes the add button.
     */
    private void bindEmptyItem(CellViewHolder viewHolder, int position) {
        GaltenorAppInfo appInfo = appList.get(position);
        EmptyAppInfo emptyAppInfo = (EmptyAppInfo)appInfo;
        GaltenorAppInfo sourceApp = emptyAppInfo.mSourceAppInfo;
        boolean isLast = position == appList.size() - 1;
        viewHolder.cellHelper.bind(sourceApp, position, isLast);
    }

    private void bindAppItem(CellViewHolder viewHolder, int position) {
        final GaltenorAppInfo appInfo = appList.get(position);
        boolean isLast = position == appList.size() - 1;
        viewHolder.cellHelper.bind(appInfo, position, isLast);
    }

    /**
     * The click listener is attached again on every bind. The debounced handler starts the import,
     * resets the guide-dismiss flag to false and reports the click, the same steps as
     * showAddGuide.
     */
    private void bindAddButton(View view) {
        TextView textView = (TextView) view.findViewById(R.id.tv_add_app);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_add_app);
        textView.setText(R.string.add_native_game_app);
        textView.setTextColor(Color.parseColor(""));
        imageView.setImageResource(R.drawable.ic_import_game_new_store);
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                Log.d("LauncherAdapter", "startImportGame");
                CellLayoutAdapter.this.homeHandler.startImportGame();
                SharedPrefsHelper.open(CellLayoutAdapter.this.context, "sp_config").putBoolean2("sp_key_add_guide_text_dismiss", false);
                BiUploadHelper.getInstance().reportClickSimple(
                        CellLayoutAdapter.this.pageDes.firstPage,
                        CellLayoutAdapter.this.pageDes.secondArea,
                        "",
                        "",
                        ""
                );
            }
        });
    }

    /**
     * No notification is sent, and an index outside 0 to size throws IndexOutOfBoundsException.
     */
    public void insertApp(int index, GaltenorAppInfo appInfo) {
        appList.add(index, appInfo);
    }

    /**
     * Returns null for -1, for the add-button position and for any other out-of-range index, which
     * lets click and long-press handlers stop quietly.
     */
    public GaltenorAppInfo getAppInfo(int index) {
        int count = appList.size();
        if (index >= 0 && index < count) {
            return appList.get(index);
        }
        return null;
    }

    /**
     * Throws on an invalid index and does not notify.
     */
    public void removeAt(int index) {
        appList.remove(index);
    }

    /**
     * With a custom layout the button can only be hidden; a request to show it is ignored. A full
     * refresh is sent only when the value actually changes.
     */
    public void setAddButtonVisible(boolean visible) {
        if (hasCustomLayout() && visible) {
            return;
        }
        if (showAddButton != visible) {
            showAddButton = visible;
            notifyDataSetChanged();
        }
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        // Only type 0 cells carry this listener, so placeholders and the add button never reach
        // handleItemClick through it.
        Tracker.onClick(v);
        Object tag = v.getTag();
        if (tag instanceof CellLayoutAdapter.CellViewHolder) {
            CellLayoutAdapter.CellViewHolder mHolder = (CellLayoutAdapter.CellViewHolder) tag;
            int position = mHolder.getCellPosition();
            handleItemClick(position);
        }
    }

    /**
     * An unknown package gives -1, which handleItemClick turns into false.
     */
    public boolean selectPackage(String packageName) {
        int index = indexOfPackage(packageName);
        return handleItemClick(index);
    }

    /**
     * Unlike handleItemClick, this path never changes selection; it derives menuShown from
     * download state instead of from the cell's progress view. It returns false only when the
     * package is not in the list.
     */
    public boolean refreshAppState(String packageName) {
        int index = indexOfPackage(packageName);
        GaltenorAppInfo appInfo = getAppInfo(index);
        if (appInfo == null) {
            return false;
        }
        // 资源下载中
        boolean hasResourceDown = appInfo.downloadSubStatus == 2
                || (!TextUtils.isEmpty(appInfo.resourcesDownload)
                && DownManager.getInstance(context).hasResourcesDowning(packageName));
        // True only when the app is downloadable or has a resource download running, something is
        // missing (obb, installed apk, or a running resource download), togp is not 1, the
        // download status is not 14, and the button status counts as downloading, apkFrom is 2, or
        // resources are downloading.
        boolean menuShown = (hasResourceDown || appInfo.isDownloadAvailable()) &&
                // 没有obb文件
                (appInfo.loseObb() ||
                        // 没安装apk
                        !appInfo.haveApkInstalled() ||
                        appInfo.getDownloadStatus() == 14 ||
                        hasResourceDown) &&
                appInfo.getTogp() != 1 &&
                appInfo.getDownloadStatus() != 14 &&
                (DownButtonHandler.getInstance().isDownNow(appInfo.buttonStatus) ||
                        appInfo.apkFrom == 2
                        || hasResourceDown);

        if (cellListener != null) {
            cellListener.onAppItemClick(appInfo, index, menuShown);
        }
        return true;
    }

    /**
     * Example with selectOnClick true: the first click on an unselected entry selects it, posts
     * SelectGame and returns; a second click finds isSelected set and forwards to cellListener
     * with the cell's progress visibility. Entries of type 19 are never selected this way. Without
     * a cellListener the click is ignored but still returns true.
     */
    private boolean handleItemClick(int position) {
        if (position < 0) {
            return false;
        }

        if (cellListener != null) {
            GaltenorAppInfo appInfo = getAppInfo(position);
            if (appInfo == null) {
                return false;
            }
            boolean shouldSelectThis = selectOnClick && !appInfo.isSelected &&
                    appInfo.virtual_DisPlay_Icon_Type != 19;
            if (shouldSelectThis) {
                selectItem(appInfo);
                RxBus.getInstance().post(new SelectGame(appInfo));
                return true;
            } else {
                boolean menuShown = isCellActive(appInfo);
                cellListener.onAppItemClick(appInfo, position, menuShown);
            }
        }
        return true;
    }

    /**
     * Receives long presses from longPressListener with the position stored in the cell.
     */
    OnCellLayoutClickListener cellLayoutListener;

    public interface OnCellLayoutClickListener {
        void onCellLayoutOnClick(View v, int position);
    }

    public void setViewTrackerBus(ViewTrackerRxBus bus) {
        this.viewTrackerBus = bus;
    }

    /**
     * Unlike setAddButtonVisible, this sends no notification and ignores the custom-layout rule.
     */
    public void setAddButtonShown(boolean show) {
        showAddButton = show;
    }

    public boolean isAddButtonShown() {
        return showAddButton;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCellListener(LauncherListener listener) {
        this.cellListener = listener;
    }

    public void setDisposables(CompositeDisposable subscriber) {
        disposables = subscriber;
    }

    /**
     * Also forwards the description to the menu, so later menu reports use the same page data as
     * the cells.
     */
    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
        menuHelper.updatePage(pageDes);
    }

    /**
     * Each entry is matched and replaced separately by updateApp; entries whose package is not in
     * the list are dropped.
     */
    public void updateData(final List<GaltenorAppInfo> appInfos) {
        Log.d("LauncherAdapter", String.format("updateData size : " + appInfos.size()));
        for (GaltenorAppInfo appInfo : appInfos) {
            updateApp(appInfo);
        }
    }

    /**
     * Replaces every entry with the same package name and notifies each changed position. The
     * emptiness check runs before posting, so an update made while the list is empty is discarded,
     * and wrapped entries never match because of their fixed package name.
     */
    public void updateApp(final GaltenorAppInfo app) {
        if (app != null && !ListUtil.isEmpty(appList)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = appList.size() - 1; i >= 0; i--) {
                        final GaltenorAppInfo ainfo = appList.get(i);
                        if (TextUtils.equals(app.appPackageName, ainfo.appPackageName)) {
                            appList.remove(i);
                            appList.add(i, app);
                            notifyItemChanged(i);
                        }
                    }
                }
            });
        }
    }


    /**
     * On the main thread the work runs at once. From any other thread it is posted, so the caller
     * returns before the list changes.
     */
    private void runOnMainThread(Runnable runnable) {
        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
        if (isMainThread) {
            runnable.run();
        } else {
            ThreadPool.mainThread(runnable);
        }
    }

    /**
     * A null or empty list is ignored and the current entries stay; resetData is the variant that
     * clears in that case.
     */
    public void setData(final List<GaltenorAppInfo> list) {
        if (ListUtil.isEmpty(list)) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d("LauncherAdapter", "setData size : " + list.size());
                appList.clear();
                appList.addAll(list);
                // Called before notifyDataSetChanged so the callback and the task check see the
                // new list.
                notifyDataChanged();
                notifyDataSetChanged();
            }
        });
    }

    public void resetData(final List<GaltenorAppInfo> list) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                appList.clear();
                if (!ListUtil.isEmpty(list)) {
                    appList.addAll(list);
                }
                notifyDataChanged();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Does not notify; the RecyclerView keeps its old item count until a refresh is triggered.
     */
    public void clearData() {
        if (appList != null && appList.size() > 0) {
            appList.clear();
        }
    }

    /**
     * 获取app的数量
     */
    public int getAppCount() {
        return appList.size();
    }

    public boolean containsPackage(String packageName) {
        int index = indexOfPackage(packageName);
        return index != -1;
    }

    /**
     * Returns the first match, or -1 for an empty name or no match.
     */
    public int indexOfPackage(String packageName) {
        int index = -1;
        if (appList == null || TextUtils.isEmpty(packageName)) {
            return index;
        }
        for (int i = 0; i < appList.size(); i++) {
            GaltenorAppInfo info = appList.get(i);
            if (packageName.equals(info.appPackageName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public GaltenorAppInfo getAppByPackage(String packageName) {
        int index = indexOfPackage(packageName);
        if (index < 0) {
            return null;
        }
        return appList.get(index);
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the parent's child at the same index as the list position and reports whether its
     * progress view is visible. It returns false when no holder has been created yet, when there
     * is no child at that index, or when the child is not a cell.
     */
    public boolean isCellActive(GaltenorAppInfo appInfo) {
        int position = indexOfPackage(appInfo.appPackageName);
        if (position >= 0 && parentGroup != null) {
            View cell = parentGroup.getChildAt(position);
            if (cell != null) {
                Object tag = cell.getTag();
                if (tag instanceof CellLayoutAdapter.CellViewHolder) {
                    CellLayoutAdapter.CellViewHolder mHolder = (CellLayoutAdapter.CellViewHolder) tag;
                    return mHolder.cellHelper.isProgressVisible();
                }
            }
        }
        return false;
    }

    public void refreshItem(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        int position = indexOfPackage(appInfo.appPackageName);
        if (position < 0) {
            return;
        }
        notifyItemChanged(position);
    }

    public void dismissDialog() {
        launchTipDialog.dismiss();
    }

    /**
     * Cells read the adapter's enabled flag as their selection mode.
     */
    @Override
    public boolean isSelectedMode() {
        return enabled;
    }

    @Override
    public String getPackageBeingImported() {
        return selectedKey;
    }

    public void clearState() {
    }

    /**
     * True only while the launch guide popup is on screen.
     */
    @Override
    public boolean isLaunchGuideNeeded() {
        return launchTipDialog != null && launchTipDialog.isShowing();
    }

    /**
     * Each laid-out cell passes through here, and the guide popup decides what to show for that
     * app and position.
     */
    @Override
    public void onItemLayout(View cell, GaltenorAppInfo app, int position) {
        launchTipDialog.show(cell, app, position);
    }

    /**
     * Each bind stamps the app with the page description and its position before registering the
     * view for display tracking, so the report carries the current index.
     */
    @Override
    public void onItemBind(View view, GaltenorAppInfo appInfo, int position) {
        appInfo.exchangePageDes(pageDes, position);
        BiUploadHelper.getInstance().bindTrackerViewDisplayType(
                view,
                true,
                editable,
                viewTrackerBus,
                disposables,
                appInfo,
                BiUploadHelper.getMainTopY(context),
                pageDes,
                position
        );
    }

    public void showItemMenu(GaltenorAppInfo app) {
        menuHelper.updateAppState(context, app);
    }

    public void refresh() {
        reduceShowTimes();
    }

    /**
     * 减少显示的次数
     */
    private void reduceShowTimes() {
        // Runs only with a non-empty list and no current activity. Example: an app from one of the
        // two recommend sources with its tip flag set and maxShowTimes 2 drops to 1 and is saved;
        // on the next refresh it drops to 0 and menu action 8 runs, or 9 when neither the
        // permission check nor isVendingOrPlayGames passes.
        if (ListUtil.isEmpty(appList)) {
            return;
        }

        if (ActivityHolder.getCurrentActivity() != null) {
            return;
        }

        final SharedPrefsHelper sp = SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info");
        for (GaltenorAppInfo appInfo : appList) {
            String appPkg = appInfo.appPackageName;
            boolean hasShowFirst = sp.getBoolean(
                    String.format("sp_common_disposable_key_game_%s_launch_tips", appPkg),
                    false
            );
            LogUtil2.d("LauncherAdapter", "reduceAppMaxTimes maxShowTimes : " + appInfo.maxShowTimes +
                    " hasShowFirst : " + hasShowFirst +
                    " appInfo.downloadSource : " + appInfo.downloadSource +
                    " name : " + appInfo.appPackageName);
            if (hasShowFirst && appInfo.maxShowTimes > 0) {
                if (!"todayRecommend".equals(appInfo.downloadSource) &&
                        !"fromStartUpRecommend".equals(appInfo.downloadSource)) {
                    // Apps from any other download source keep their count unchanged.
                    continue;
                }

                appInfo.maxShowTimes--;
                if (appInfo.maxShowTimes == 0) {
                    boolean shouldShowMenu = canShowMenu(appPkg) ||
                            PluginUtil.isVendingOrPlayGames(appPkg);
                    int type = 8;
                    if (!shouldShowMenu) {
                        type = 9;
                    }
                    menuHelper.performAction(appInfo, type);
                } else {
                    // Only nonzero counts are written back through AppRepository.
                    AppRepository.getInstance(context).updateApp(appInfo);
                }
            }
        }
    }

    /**
     * Always returns true so the press is consumed. The add-button position shows a toast, and
     * special types, isVendingOrPlayGames packages and types 4 and 5 get no menu. Example: 3
     * entries plus the button gives an item count of 4, so position 3 is the button.
     */
    public boolean handleLongPress(Context context, View v, int position, boolean movable) {
        Log.d("LauncherAdapter", "onItemLongClick position : " + position);
        if (position == getItemCount() - 1 && showAddButton) {
            Toast.makeText(this.context, R.string.can_not_operate_delete, Toast.LENGTH_SHORT).show();
            return true;
        }
        GaltenorAppInfo appInfo = getAppInfo(position);
        if (appInfo == null) {
            return true;
        }
        int type = appInfo.virtual_DisPlay_Icon_Type;
        String appPkg = appInfo.getAppPackageName();
        if (isSpecialType(appInfo)) {
            return true;
        }
        if (PluginUtil.isVendingOrPlayGames(appPkg)) {
            // 禁止谷歌套件
        } else if (type == 4 || type == 5) {
            // 这两种类型不弹出菜单
        } else if (TextUtils.isEmpty(appPkg)) {
            Toast.makeText(this.context, R.string.update_app, Toast.LENGTH_SHORT).show();
        } else {
            // A custom layout in a grid passes the caller's movable flag, in any other layout
            // manager moving is off, and a parent that is not a RecyclerView gets the plain menu;
            // the default layout always uses movable.
            if (hasCustomLayout()) {
                if (parentGroup != null && parentGroup instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView)parentGroup;
                    if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        menuHelper.showMenuWithMovePosition(position, appInfo, movable);
                    } else {
                        menuHelper.showMenuWithMovePosition(position, appInfo, false);
                    }
                } else {
                    menuHelper.showMenu(position, appInfo);
                }
            } else {
                menuHelper.showMenuWithMovePosition(position, appInfo, movable);
            }
        }
        return true;
    }

    /**
     * Same checks as handleLongPress, but the menu choice differs: a custom layout in a grid gets
     * the plain menu, while a parent that is not a RecyclerView and the default layout both use
     * allowDelete as the movable flag.
     */
    public boolean handleLongPressAt(int position) {
        Log.d("LauncherAdapter", "onItemLongClick position : " + position);
        if (position == getItemCount() - 1 && showAddButton) {
            Toast.makeText(context, R.string.can_not_operate_delete, Toast.LENGTH_SHORT).show();
            return true;
        }
        GaltenorAppInfo appInfo = getAppInfo(position);
        if (appInfo == null) {
            return true;
        }
        int type = appInfo.virtual_DisPlay_Icon_Type;
        String appPkg = appInfo.getAppPackageName();
        if (isSpecialType(appInfo)) {
            return true;
        }
        if (PluginUtil.isVendingOrPlayGames(appPkg)) {
            // 禁止谷歌套件
        } else if (type == 4 || type == 5) {
            // 这两种类型不弹出菜单
        } else if (TextUtils.isEmpty(appPkg)) {
            Toast.makeText(context, R.string.update_app, Toast.LENGTH_SHORT).show();
        } else {
            if (hasCustomLayout()) {
                if (parentGroup != null && parentGroup instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView)parentGroup;
                    if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        menuHelper.showMenu(position, appInfo);
                    } else {
                        menuHelper.showMenuWithMovePosition(position, appInfo, false);
                    }
                } else {
                    menuHelper.showMenuWithMovePosition(position, appInfo, allowDelete);
                }
            } else {
                menuHelper.showMenuWithMovePosition(position, appInfo, allowDelete);
            }
        }
        return true;
    }

    /**
     * Read when holders are created, so it only affects cells inflated afterwards. It also changes
     * add-button visibility and the long-press menu choice.
     */
    public void setCustomLayoutRes(int id) {
        customLayoutRes = id;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    public void setSelectOnClick(boolean selectOnClick) {
        this.selectOnClick = selectOnClick;
    }

    /**
     * Entries of these types get no long-press menu.
     */
    public boolean isSpecialType(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        int type = appInfo.virtual_DisPlay_Icon_Type;
        return type == 6
                || type == 8
                || type == 10
                || type == 11
                || type == 12
                || type == 14
                || type == 16
                || type == 19;
    }

    public boolean isPlaceholderType(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        int type = appInfo.virtual_DisPlay_Icon_Type;
        return type == 2;
    }

    public void bindVipContent(GaltenorAppInfo appInfo, OpenVipContentBean bean) {
        menuHelper.handleVipAction(appInfo, bean);
    }

    public void showAppDialog(GaltenorAppInfo appInfo) {
        menuHelper.refreshInstallState(appInfo);
    }

    private boolean canShowMenu(String appPkg) {
        return menuHelper.checkPermission(appPkg);
    }

    /**
     * Clearing resets only when the key matches. Example: with selectedKey "a", a clear with "b"
     * leaves it as "a", and a clear with "a" empties it.
     */
    public void setSelectedKey(String key, boolean clear, boolean refresh) {
        if (clear) {
            if (TextUtils.equals(key, selectedKey)) {
                selectedKey = "";
            }
        } else {
            selectedKey = key;
        }
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Hands the list to the callback, then starts one AscentTaskHelper update if at least one
     * entry has a type outside the listed set and is not an isVendingOrPlayGames package; the
     * break stops the loop after the first such entry.
     */
    private void notifyDataChanged() {
        if (appInfoCallback != null) {
            appInfoCallback.onAppListUpdated(appList);
        }
        for (GaltenorAppInfo appInfo : appList) {
            int type = appInfo.virtual_DisPlay_Icon_Type;
            String app = appInfo.getAppPackageName();
            if (type != 1 &&
                    type != 2 &&
                    type != 7 &&
                    type != 4 &&
                    type != 5 &&
                    type != 6 &&
                    type != 8 &&
                    type != 10 &&
                    type != 12 &&
                    type != 13 &&
                    type != 14 &&
                    type != 16 &&
                    type != 19 &&
                    !PluginUtil.isVendingOrPlayGames(app)) {
                AscentTaskHelper.getInstance(context).update(context, new AscentTaskHelper.UpdateParams(
                        2, true
                ));
                break;
            }
        }
    }

    /**
     * when item move ,the action is executed
     */
    public void swapItems(int fromPos, int toPos) {
        // The entry is removed first and inserted afterwards, so the entries between the two
        // positions shift. Example: [A,B,C] moved from 0 to 2 gives [B,C,A]. Out-of-range
        // positions are ignored, and no notification is sent.
        int size = appList.size();
        if (fromPos < 0 || fromPos >= size || toPos < 0 || toPos >= size) {
            return;
        }
        final GaltenorAppInfo appInfo = appList.remove(fromPos);
        appList.add(toPos, appInfo);
    }

    /**
     * Collects each non-empty package name once, in list order and skipping the listed types, then
     * saves the order on a pool thread. The list is built before queueing, so later edits do not
     * change what is saved.
     */
    public void reportInstalledPackages() {
        final List<String> packageNames = new ArrayList<>();
        for (GaltenorAppInfo appInfo : appList) {
            String packageName = appInfo.appPackageName;
            int type = appInfo.virtual_DisPlay_Icon_Type;
            if (TextUtils.isEmpty(packageName) ||
                    type == 2 ||
                    type == 4 ||
                    type == 5 ||
                    type == 6 ||
                    type == 8 ||
                    type == 7 ||
                    type == 10 ||
                    type == 12 ||
                    type == 11 ||
                    type == 14 ||
                    type == 16 ||
                    packageNames.contains(packageName)) {
                continue;
            }
            packageNames.add(packageName);
        }
        ThreadPool.queue(new Runnable() {
            @Override
            public void run() {
                AppOrderRepository.getInstance(context).saveAppOrderInFile(packageNames);
            }
        });
    }

    public void setMenuListener(AdapterHelper.ActionListener listener) {
        menuHelper.setAdapterCallback(listener);
    }

    /**
     * callbackProvider is this adapter, so this returns selectedKey.
     */
    public String getLabel() {
        GameAppViewHolder.ViewHolderCallback callback
                = this.callbackProvider;
        if (callback != null) {
            return callback.getPackageBeingImported();
        }
        return "";
    }

    /**
     * Marks every entry with the given package as selected and clears all others, then refreshes
     * the whole grid. Requests for the listed types and calls on an empty list leave the current
     * selection as it is.
     */
    public void selectItem(GaltenorAppInfo app) {
        if (appList == null || appList.size() == 0) {
            return;
        }
        if (app == null) {
            return;
        }
        int type = app.virtual_DisPlay_Icon_Type;
        if (type == 5
                || type == 6
                || type == 8
                || type == 7
                || type == 12
                || type == 11
                || type == 19
                || type == 14
        ) {
            return;
        }
        for (GaltenorAppInfo info : appList) {
            if (TextUtils.equals(info.getAppPackageName(), app.getAppPackageName())) {
                info.isSelected = true;
            } else {
                info.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected entry, or null when none is selected.
     */
    public GaltenorAppInfo getSelectedItem() {
        if (appList == null || appList.size() == 0) {
            return null;
        }
        for (GaltenorAppInfo ai : appList) {
            if (ai.isSelected) {
                return ai;
            }
        }
        return null;
    }

    /**
     * Same search as indexOfPackage, but it reads the name through getAppPackageName().
     */
    public int findAppIndex(String appPkg) {
        if (TextUtils.isEmpty(appPkg)) {
            return -1;
        }
        if (appList == null || appList.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < appList.size(); i++) {
            GaltenorAppInfo galtenorAppInfo = appList.get(i);
            if (TextUtils.equals(galtenorAppInfo.getAppPackageName(), appPkg)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 是否存在自定义布局
     */
    public boolean hasCustomLayout() {
        return customLayoutRes != -1;
    }

    /**
     * Does the same work as an add-button click, and only when a DownloadHelper was supplied.
     */
    public void showAddGuide() {
        if (homeHandler != null) {
            homeHandler.startImportGame();
            SharedPrefsHelper.open(context, "sp_config").putBoolean2("sp_key_add_guide_text_dismiss", false);
            BiUploadHelper.getInstance().reportClickSimple(
                    pageDes.firstPage, pageDes.secondArea, "", "", ""
            );
        }
    }
}
