/*
 * Lists apps that can be imported, lets the user select and import them through a background
 * import service, and installs APK and XAPK files picked from storage. onResume starts a scan
 * through the presenter, or first polls for a device app list, and the presenter reports back
 * through onGamesLoaded, onLoadingState and onSearchResult. Clicks, broadcasts and RxBus events
 * feed a main-thread handler that runs the delays and the polling. Each package being imported
 * sits in pkgResults as false until a broadcast marks it true or a failed file import removes it.
 * MSG_FINISH_ACTIVITY polls that map every 500 ms and then shows the success dialog or finishes
 * with a result.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.background_resident.GuidelineDialogUtil;
import com.galtenor.kxqp.background_resident.ShowDialogFragment;
import com.galtenor.kxqp.background_resident.phone.AppInfo2;
import com.galtenor.kxqp.background_resident.phone.DeviceProfile;
import com.galtenor.kxqp.background_resident.phone.DeviceBrand;
import com.galtenor.kxqp.bitmap.cache.CacheManager;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRecyclerAdapter;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.adapter.AddGameAdapter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.GameDependencyChecker;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.folder.ImportFromSDCardActivity;
import com.galtenor.kxqp.gs.ui.folder.apk.ApkItem;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ChannelUtil;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.other.PopupHelper;
import com.galtenor.kxqp.gs.vip.UnlimitedCountPrivilege;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.AppListHelper;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ThirdLinkJumper;
import com.galtenor.kxqp.widget.NoScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the view of AddGamePresenter, the click and list-item listener, the SearchView content
 * listener and the ShowDialogFragment dismiss callback. createView builds the views, presenter and
 * adapter and registers both broadcast receivers. onDestroyView undoes this in order: it drops
 * handler messages, unregisters the receivers, stops and destroys the presenter, removes the
 * compliance listener and clears the RxBus subscriptions. Import progress is shared between the
 * click path, the receivers and the handler through pkgResults, pendingDialogs, allImportsDone and
 * importedApks.
 */
public class AddGameFragment extends LazyLoadFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ShowDialogFragment.DismissCallback, SearchView.OnSearchContentChangeListener, AddGameContract.View2 {
    private static final String TAG = "AddGameFragment";
    /**
     * Message codes for handler. Code 0 has no constant and is the 20-second watchdog on the
     * import service. MSG_ADD_GAMES and MSG_ADD_GAME_DELAY both end in presenter.scanGames: the
     * first is posted with no delay from onDismiss, the second after 1000 ms from a refresh
     * broadcast or click tag 4. The two dismiss codes close a guide popup 5 s after it appears,
     * and MSG_SEARCH carries the debounced keyword in msg.obj.
     */
    private static final int MSG_FINISH_ACTIVITY = 1;
    private static final int MSG_CHECK_APP_LIST_READY = 2;
    private static final int MSG_ADD_GAMES = 3;
    private static final int MSG_ADD_GAME_MORE = 4;
    private static final int MSG_ADD_GAME_DELAY = 5;
    private static final int MSG_DISMISS_SELECT_GUIDE = 6;
    private static final int MSG_DISMISS_NATIVE_GUIDE = 7;
    private static final int MSG_SEARCH = 8;

    /**
     * Anchor for the guide popups shown after the first list load; findViewByNameAndSetTag also
     * gives it click tag 6.
     */
    View openFolderView;
    /**
     * Its checked state is read when the import intent is built and sent as the copyApk flag; when
     * the box is absent, the flag is false.
     */
    private CheckBox copyApkCheckBox;
    /**
     * Created lazily by onLoadingState and reused afterwards. Several paths dismiss it (list
     * loaded, import finished, file-import failure, onDismiss), so code that must not act twice
     * checks isShowing first.
     */
    private LoadingDialog loadingDialog;
    /**
     * Semicolon-joined package list, such as "a;b;c", built by startImportGames. finishWithResult
     * uses its null state to tell whether an import was ever started.
     */
    private StringBuilder pkgListBuilder;
    /**
     * Each guide popup is created at most once per fragment instance, so a non-null field means it
     * was already shown; the select-list and native-app popups are also limited by a stored flag.
     */
    private PopupWindow importNoticePopup;
    private PopupWindow selectListGuidePopup;
    private PopupWindow nativeAppGuidePopup;
    private ImageView labelArrowView;
    private NoScrollListView gameListView;
    private View rootView;
    private TextView topTipView;
    private AddGameAdapter gameAdapter;
    private View addAllView;
    /**
     * Tag 2 view. It is hidden when the user types a search, when a list is loaded, and when
     * MSG_ADD_GAME_MORE stops polling.
     */
    private View addMoreView;
    protected AddGamePresenter presenter;
    /**
     * Copy of the adapter's selection taken at the moment of the import click, so checkbox changes
     * made while the import runs do not alter the batch being sent.
     */
    private List<String> selectedPkgs;
    /**
     * Set only while it is still 0, so it holds the size of the first non-empty list loaded; the
     * adapter reads it as the search result count through adapterStateProvider.
     */
    private int totalCount;
    SearchView searchView;
    /**
     * Last keyword sent to server search by MSG_SEARCH. onSearchResult drops results for any other
     * keyword, and startImportGames passes it to the import service as extra info.
     */
    private String searchKeyword;
    private LinearLayout searchLayout;

    private View labelLineView;
    private View labelDescView;
    private ViewFinder viewFinder;
    /**
     * Shared compliance state: isRestricted picks the top notice text, and isFeatureEnabled gates
     * server search and the guide popups.
     */
    private ComplianceManager complianceManager;
    /**
     * Compared with the result code coming back from the storage picker; when they match, the
     * returned intent carries a single ApkItem under "key_apk".
     */
    private int singleApkRequestCode = 10010;
    /**
     * Set to true on each onResume and back to false once a list has been applied in
     * onGamesLoaded.
     */
    private boolean waitingForList = false;
    /**
     * Grows by 1000 each time checkAppListReady schedules another poll. With the strict ">"
     * against 30000, polling stops on the call that sees 31000, so about 31 polls at one-second
     * spacing run before onDismiss gives up.
     */
    long waitedMillis = 0L;
    final long timeoutMillis = 30000L;
    private ThirdLinkDialog thirdLinkDialog;
    /**
     * True from the import click until the service reports the list as added, or until a list load
     * sees addListDone with a loading dialog still showing; while true, onGamesLoaded leaves the
     * "adding" dialog in place.
     */
    private boolean importing = false;
    /**
     * Set once the import service broadcasts that the list was added; onGamesLoaded needs it
     * before it closes the loading dialog during an import.
     */
    private boolean addListDone = false;
    /**
     * Set when MSG_FINISH_ACTIVITY finds no pending package. onDialogDismissed and
     * markImportedPkgs finish the activity only after this is set.
     */
    private boolean allImportsDone = false;
    /**
     * Package name mapped to a done flag. false is put when an import is sent (startImportGames,
     * sendInstallAction); true comes from the type-check and SD-failure broadcasts; a failed file
     * import removes its entry. A package blocks finishing only while its value is false, and an
     * empty map counts as all done. The file-import worker removes entries while the main thread
     * iterates, which a ConcurrentHashMap allows without ConcurrentModificationException.
     */
    private Map<String, Boolean> pkgResults = new ConcurrentHashMap<>();
    /**
     * Chooses the user-action code reported when MSG_ADD_GAME_MORE stops polling: 1 reports 71,
     * any other value reports 13.
     */
    private int sourceMode = 0;

    public AddGameFragment() {
    }

    /**
     * Picks the top tip text from the compliance state. When restricted it joins the attention
     * label, ":" and the compliance notice; otherwise it shows add_notice_4. On first creation
     * initCompliance runs before topTipView is found, so the guard skips and the
     * add_game_show_info text set in initViews stays until the compliance listener fires.
     */
    private void refreshNoticeText() {
        if (topTipView != null && context != null) {
            boolean unavailable = complianceManager.isRestricted();
            topTipView.setText(unavailable ? (ResourceUtil2.getString(context, "priv_attention") + ":" + ResourceUtil2.getString(context, "compliance_import_notice_text")) : ResourceUtil2.getString(context, "add_notice_4"));
        }
    }

    /**
     * Dismisses the given dialog and drops it from pendingDialogs. The activity finishes only when
     * no dialog is pending and allImportsDone is set, so the last dialog closed after the import
     * completes triggers finishWithResult. The success dialog calls this with null: dismiss is
     * skipped and remove(null) leaves the list unchanged, so only the finish check runs.
     */
    private void onDialogDismissed(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (pendingDialogs != null) {
            pendingDialogs.remove(dialog);
            if (pendingDialogs.size() < 1 && allImportsDone) {
                finishWithResult();
            }
        } else {
            // With no pending-dialog list there is nothing to wait for, so the activity finishes
            // immediately.
            finishWithResult();
        }
    }

    /**
     * A result intent exists only if an import was started, since pkgListBuilder is built in
     * startImportGames. The activity finishes either way. Without an
     * import the caller gets no result extras.
     */
    private void finishWithResult() {
        if (pkgListBuilder != null) {
            Intent intent = new Intent();
            intent.putExtra("pkgList", pkgListBuilder.toString());
            // Both lists are collected while the import runs: dangerAppList from the local
            // danger-app broadcast, illegalSellingPkgs from recordIllegalPkgs.
            intent.putStringArrayListExtra("dangerAppList", dangerAppList);
            intent.putStringArrayListExtra("illegalSellingPkgs", illegalSellingPkgs);

            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    /**
     * Host activity, assigned in createView. initViews and the receivers need it, and
     * startSdCardImport casts it to GSBaseActivity.
     */
    private Context context;

    /**
     * Static, so it is shared by every instance; sendInstallAction sends it as "sourceType" in the
     * install bundle.
     */
    public static int sourceType = 100;
    /**
     * Entries with installType 2 from the last multi-file pick, kept so PACKAGE_ADDED broadcasts
     * can be matched back to their files.
     */
    private List<ApkItem> xapkItems;
    /**
     * Entries of xapkItems confirmed installed by a PACKAGE_ADDED broadcast with result code 1.
     * The list exists only when xapkItems is non-empty; it sizes the success dialog and lists the
     * files that auto-delete removes.
     */
    private List<ApkItem> importedApks;
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_add_game_vp, container, false);
        initViews();
        registerReceivers();
        return rootView;
    }

    private void initViews() {
        // Runs before the views are looked up, so its first notice refresh finds no tip view; the
        // presenter is created next because the adapter built below needs it.
        initCompliance();
        viewFinder = ViewFinder.getInstance(context);
        presenter = new AddGamePresenter(this, this.getActivity());
        copyApkCheckBox = (CheckBox) viewFinder.findViewByName("copyapk", rootView);
        if (GSUtil.isNativeGuideEnabled(context)) {
            copyApkCheckBox.setText(context.getString(R.string.first_guide_import_native_app_copy_install_dir_text));
        }
        gameListView = (NoScrollListView) viewFinder.findViewByName("listview", rootView);
        topTipView = (TextView) viewFinder.findViewByName("tv_import_top_tip", rootView);
        topTipView.setText(Html.fromHtml(ResourceUtil2.getString(context, "add_game_show_info")));
        searchView = (SearchView) viewFinder.findViewByName("search_view", rootView);
        searchView.setOnSearchContentChangeListener(this);
        // Counts visits to this screen in a persistent counter. The counter is increased only when
        // the plugin is available, so visits with the plugin unavailable leave it as it was.
        int enterCount = SharedPrefsHelper.getInstance(context, ".sp.common.disposable.flag.info")
                .getInt("sp_common_disposable_key_enter_import_local_count", 0);
        if (!PluginUtil.isPluginUnavailable(context)) {
            SharedPrefsHelper.getInstance(context, ".sp.common.disposable.flag.info")
                    .putInt("sp_common_disposable_key_enter_import_local_count", enterCount + 1);
        }
        SharedPrefsHelper.getInstance(context, "sp_add_native_game_dialog")
                .putBoolean("sp_add_native_game_dialog", true);

        // The int passed here becomes the view tag that onClick parses: 2 shows more games, 3
        // imports the selection, 5 opens the help popup, 6 is the open-folder view, and 7 is set
        // directly on the label arrow below.
        addMoreView = viewFinder.findViewByNameAndSetTag(rootView, "add_more_game", 2);
        addMoreView.setOnClickListener(this);
        addAllView = viewFinder.findViewByNameAndSetTag(rootView, "add_all", 3);
        addAllView.setOnClickListener(this);

        if (ThemeColors.isNewStore(context)) {
            ThemeColors.setBackground(addAllView, ResourceUtil2.getDrawable(context, "bg_custom_dialog_button2_new_store"));
            TextView tvAddMore = (TextView) viewFinder.findViewByName("tv_more", rootView);
            tvAddMore.setTextColor(ThemeColors.themeColor);
        }

        addAllView.setOnClickListener(this);
        searchLayout = (LinearLayout) viewFinder.findViewByName("ll_search", rootView);
        if (GSUtil.isSearchHidden(context)) {
            searchLayout.setVisibility(View.GONE);
        }

        View tvMemoryClean = viewFinder.findViewByNameAndSetTag(rootView, "notice_qa", 5);
        if (tvMemoryClean != null) {
            tvMemoryClean.setOnClickListener(this);
        }

        openFolderView = viewFinder.findViewByNameAndSetTag(rootView, "open_folder", 6);
        if (openFolderView != null) {
            openFolderView.setOnClickListener(this);
        }

        // Starts with an empty list so the list view has an adapter before the first scan returns;
        // onGamesLoaded then only calls setData, and its null-adapter branch runs only if this one
        // was never built.
        gameAdapter = new AddGameAdapter(context,
                new ArrayList<AddGameBean>());
        gameAdapter.setPresenter(presenter);
        gameAdapter.setOnShowThirdLinkClickListener(thirdLinkListener);
        gameAdapter.setOnMoreSearchLisenner(searchClickListener);
        gameAdapter.setPageDes(mPageDes);
        gameAdapter.setCompositeDisposable(disposables);
        gameAdapter.setInfoCallBack(adapterStateProvider);
        gameAdapter.setVisible(exposure);
        gameAdapter.setViewTrackerRxBus(mViewTrackerRxBus);
        gameListView.setAdapter(gameAdapter);
        gameListView.setOnItemClickListener(this);

        // The collapsible label section is wired only when the plugin is available and the label
        // is enabled. The arrow starts selected, and onClick case 7 flips it between the bottom
        // and right arrow icons.
        if (!PluginUtil.isPluginUnavailable(context)){
            if (GSUtil.isImportLabelEnabled(context)){
                rootView.findViewById(R.id.layout_import_label);
                View flArrow = rootView.findViewById(R.id.fl_label_arrow);
                labelLineView = rootView.findViewById(R.id.view_line_label);
                labelDescView = rootView.findViewById(R.id.tv_label_desc_content);
                labelArrowView = (ImageView) rootView.findViewById(R.id.iv_import_label_arrow);
                labelArrowView.setSelected(true);
                flArrow.setTag(7);
                flArrow.setOnClickListener(this);
            }
        }

        // RxBus events are delivered on the main thread: ImportFromSdEvent opens the storage
        // picker and RefreshEvent rescans. Both subscriptions go into disposables, which
        // onDestroyView clears, so events posted after the view is gone do not reach this
        // fragment.
        io.reactivex.disposables.Disposable importDisposable = RxBus.getInstance()
                .toObservable(ImportFromSdEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ImportFromSdEvent>() {
                    @Override
                    public void accept(ImportFromSdEvent event) throws Exception {
                        startSdCardImport();
                    }
                });

        io.reactivex.disposables.Disposable refreshDisposable = RxBus.getInstance()
                .toObservable(RefreshEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<RefreshEvent>() {
                    @Override
                    public void accept(RefreshEvent event) throws Exception {
                        presenter.scanGames();
                    }
                });

        disposables.add(importDisposable);
        disposables.add(refreshDisposable);
    }

    /**
     * Builds a JSON object {"pkg":[...]} from the items' package names and sends it with type as
     * the primary key. For example, items a and b give {"pkg":["a","b"]}. storeXapkList reports
     * with 81000 and the success path with 82000. If the put fails, the trace is printed and the
     * object is still sent.
     */
    private void reportImportApks(List<ApkItem> items, int type) {
        JSONArray pkgs = new JSONArray();
        for (ApkItem item : items) {
            pkgs.put(item.packageName);
        }

        JSONObject pkgsJson = new JSONObject();
        try {
            pkgsJson.put("pkg", pkgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StatisticsBuilder.getInstance().builder()
                .setDescription("从导入界面安装xapk文件")
                .setPriKey1(type)
                .setStringKey1(pkgsJson.toString())
                .buildImmediate(context);
    }

    /**
     * Prefix for the broadcast actions; it requires the fragment to be attached to an activity.
     */
    public String getAppPackage() {
        return this.getActivity().getPackageName();
    }

    /**
     * The danger-app receiver is registered with LocalBroadcastManager, so only in-process local
     * broadcasts reach it. The import receiver is registered with RECEIVER_NOT_EXPORTED, so
     * broadcasts from other apps are not delivered to it. The receiver builds each action by the
     * same concatenation used here, so the prefixes match even where no dot separates them. Both
     * registrations are undone in onDestroyView.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(".action.imported.danger.app.dialog");
        LocalBroadcastManager.getInstance(context).registerReceiver(dangerAppReceiver, intentFilter);
        BiUploadHelper.getInstance().setPageDes(mPageDes);
        // 广播接收者
        IntentFilter importIntentFilter = new IntentFilter();
        importIntentFilter.addAction(getAppPackage() + ".action.addList.done");
        importIntentFilter.addAction(getAppPackage() + ".action.check.type.finished");
        importIntentFilter.addAction(getAppPackage() + "action.install.apk.from.sd.fail");
        importIntentFilter.addAction(getAppPackage() + "add.games.fragment.refresh");
        // This action has no package prefix and is compared as a literal string in importReceiver.
        importIntentFilter.addAction("gspace.intent.action.PACKAGE_ADDED");
        importIntentFilter.addAction(getAppPackage() + "add.games.fragment.add.file");
        ContextCompat.registerReceiver(getActivity(), importReceiver, importIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Dialogs that must close before the activity may finish; onDialogDismissed and
     * markImportedPkgs finish only when it is empty.
     */
    private ArrayList<Dialog> pendingDialogs = new ArrayList<>();
    private ArrayList<String> illegalSellingPkgs = new ArrayList<>();
    /**
     * Keeps the 82000 report and the success dialog to a single showing, even if
     * MSG_FINISH_ACTIVITY completes more than once.
     */
    private boolean checkDialogShown = false;
    /**
     * Package names announced as dangerous during the import and returned in the result.
     * Duplicates are kept, and a broadcast without the extra adds null.
     */
    private ArrayList<String> dangerAppList = new ArrayList<>();
    private BroadcastReceiver dangerAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case ".action.imported.danger.app.dialog":
                    String pkgName = intent.getStringExtra("pkgName");
                    dangerAppList.add(pkgName);
                    break;
            }
        }
    };
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Lets the adapter read the live keyword and count at bind time instead of holding copies.
     */
    private AddGameAdapter.InfoCallBack adapterStateProvider = new AddGameAdapter.InfoCallBack() {
        @Override
        public String getSearchKey() {
            return searchKeyword;
        }

        @Override
        public int getSearchResultCount() {
            return totalCount;
        }
    };

    /**
     * Runs only for a non-empty keyword: it reports the click events and opens the global search
     * screen with the keyword and mode 1.
     */
    private AddGameAdapter.OnMoreSearchLisenner searchClickListener = new AddGameAdapter.OnMoreSearchLisenner() {
        @Override
        public void toSearch() {
            if (!TextUtils.isEmpty(searchKeyword)){
                StatisticsManager2.getInstance().uploadEvent(context, 123000, "导入页面搜索去服务端搜索");
                StatisticsManager2.getInstance().uploadEvent(context, 63000, 4, "点击全局搜索");
                BiUploadHelper.getInstance().reportSearchClick(mPageDes.firstPage,
                        "搜索栏",
                        null,
                        null);
                SearchActivityWithDiscover.start(context, searchKeyword, 1);
            }
        }
    };

    /**
     * Builds a new dialog for each set of loaded links. The dismiss listener clears the field, so
     * thirdLinkViewListener only dismisses a dialog that is still open.
     */
    private RankingRecyclerAdapter.ThirdLinkCallback thirdLinkListener = new RankingRecyclerAdapter.ThirdLinkCallback() {
        @Override
        public void onLinksLoaded(List<ThirdLink> thirdLinks) {
            thirdLinkDialog = new ThirdLinkDialog(context, thirdLinks, thirdLinkViewListener);
            thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    thirdLinkDialog = null;
                }
            });
            thirdLinkDialog.show();
        }
    };

    /**
     * Only logs and shows the success dialog; finishing happens later, from that dialog's button.
     */
    private void checkDeleteAndFinish() {
        LogUtil.d(TAG, String.format("AddGamesActivity/checkDeleteAndFinish:thread(%s)", Thread.currentThread().getName()));
        showImportSuccessDialog();
    }

    /**
     * Only called when importedApks is non-empty. It sums the sizes of the imported files and
     * formats them with byteCountToDisplaySize, which rounds down to whole units: 3,000,000 +
     * 2,500,000 bytes gives 5,500,000 bytes, or 5.24 MB, shown as "5 MB". The checkbox defaults to
     * true and writes every change to the "auto_delete" preference. The dialog cannot be
     * cancelled, so the positive button, which deletes the files and then finishes, is its only
     * exit.
     */
    private void showImportSuccessDialog() {
        // 构造dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = com.mibelor.xapk.R.layout.common_checkbox_textview;
        final View view = inflater.inflate(layoutId, null, false);
        SharedPreferences sharedPreferences;
        sharedPreferences = context.getSharedPreferences("auto_delete", Context.MODE_PRIVATE);
        boolean isChecked = sharedPreferences.getBoolean("auto_delete", true);
        CheckBox checkBox = ((CheckBox) view.findViewById(com.mibelor.xapk.R.id.checkbox));
        TextView tvDes = ((TextView) view.findViewById(com.mibelor.xapk.R.id.tv_descripte));
        long sdCardSize = 0;
        String dataSize = null;
        if (importedApks!= null) {
            for (ApkItem item : importedApks) {
                if (!TextUtils.isEmpty(item.filePath)) {
                    File file = new File(item.filePath);
                    sdCardSize += file.length();
                }
            }
            dataSize = org.apache.commons.io.FileUtils.byteCountToDisplaySize(sdCardSize);
        }

        tvDes.setText(String.format(ResourceUtil2.getString(context, "add_games_tips1"), dataSize));
        checkBox.setChecked(isChecked);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("auto_delete", isChecked).apply();
            }
        });

        ContainerDialog.Builder builder = new ContainerDialog.Builder();

        builder.setTitle(ResourceUtil2.getString(context, "add_games_success"))
                .setContentView(view)
                .setPositiveText(ResourceUtil2.getString(context, "task_complete"))
                .setCancelable(false)
                .setPositiveListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        deleteImportedApks(sharedPreferences);
                        onDialogDismissed(null);
                    }
                })
                .build()
                .show(getActivity().getSupportFragmentManager(), "ContainerDialog");
    }

    /**
     * Reads the preference again at click time, so the latest checkbox state decides. Only
     * imported entries with a non-empty path are deleted, and a failed delete is ignored.
     */
    private void deleteImportedApks(SharedPreferences sharedPreferences) {
        boolean isChecked = sharedPreferences.getBoolean("auto_delete", true);
        if (isChecked) {
            if (importedApks != null) {
                for (ApkItem item : importedApks)
                {
                    if (!TextUtils.isEmpty(item.filePath)) {
                        File file = new File(item.filePath);
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * When the anti-addiction switch is on and no user is logged in, it starts login and opens
     * nothing. Otherwise it closes the link dialog first, then reports the click with a 1-based
     * position and opens the link if its url is not empty.
     */
    private ItemClickListener thirdLinkViewListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, Object obj ,int position) {
            LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " data != null :" + (obj != null));
            if (obj != null) {
                LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (obj instanceof ThirdLink));
            }
            boolean flag = SharedPrefsHelper.getInstance(context, "sp_config")
                    .getBoolean("sp_key_anti_addiction_system_switch", false);
            boolean login = UserInfoHelper.getInstance()
                    .isLogin(context);
            if (flag && !login) {
                RouterServices.accountRouter.invokeLogin(context);
                return;
            }

            if (thirdLinkDialog != null)
            {
                thirdLinkDialog.dismiss();
            }

            Runnable openLinkTask = new Runnable() {
                @Override
                public void run() {
                    if (obj != null && obj instanceof ThirdLink) {
                        ThirdLink thirdLink = (ThirdLink) obj;
                        LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " thirdLink:" + thirdLink);
                        if (!TextUtils.isEmpty(thirdLink.pkgName)) {
                            StatisticsManager2.getInstance().reportThirdLinkClick(context, thirdLink.pkgName, thirdLink.sourceFromMarket, null, position + 1, 7);
                        }
                        if (!StringUtils.isEmpty(thirdLink.url)) {
                            ThirdLinkJumper.openThirdLink(thirdLink, context, TAG);
                        }
                    }
                }
            };

            // When the device time is not valid and the notice is not disabled, the open is
            // wrapped in TimeErrorInterceptor instead of running directly.
            if (!ChannelUtil.isTimeValid(context)
                    && !SharedPrefsHelper.getInstance(context, "global_config")
                    .getBoolean("sp_disable_time_error_not_notice", false)) {
                new TimeErrorInterceptor(context, openLinkTask).run();
                return;
            }
            openLinkTask.run();
        }
    };

    /**
     * Polls for the per-manufacturer app-list directory under the game resource directory. Past
     * the timeout it clears the stored resource info and falls back to onDismiss, which scans. If
     * the directory exists, it shows the guide dialog for app info 3 of the first profile matching
     * the device brand; with no profile it returns, starting neither a scan nor another poll. If
     * the directory is missing and no resource url is stored, it scans at once. Otherwise it shows
     * loading and checks again one second later.
     */
    private void checkAppListReady() {
        if (waitedMillis > timeoutMillis) {
            if (!TextUtils.isEmpty(AppListHelper.getPhoneResUrl(getActivity()))) {
                AppListHelper.clearPhoneResInfo(getActivity());
            }

            onDismiss();
            return;
        }
        String scanPath = GuidelineDialogUtil.getGameResDir(getActivity())
                + AppListHelper.getManufacturerKey(getActivity(), "_applist");
        File file = new File(scanPath);
        if (file.exists() && file.isDirectory()) {
            String str = DeviceBrand.getBrand(getActivity());
            ArrayList<DeviceProfile> list = DeviceProfile.getProfilesByManufacturer(str);
            if (list == null || list.isEmpty()) {
                return;
            }
            AppInfo2 entry = list.get(0).getAppInfo(3);
            if (entry != null) {
                GuidelineDialogUtil.showDialogFragment(str, scanPath, entry.getPackageName(), entry.getActivityName(), getActivity(), 0, false,
                    entry.getHint(getActivity()), entry.getKeyOfNoProp());
            }
        } else {
            LogUtil.e(TAG, file.getAbsolutePath() + "----- is not exists -------");

            if (TextUtils.isEmpty(AppListHelper.getPhoneResUrl(getActivity()))) {
                onDismiss();
            } else {
                onLoadingState(AddGamePresenter.STATE_LOADING);
                handler.sendEmptyMessageDelayed(MSG_CHECK_APP_LIST_READY, 1000);
                waitedMillis += 1000;
            }
        }
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread and may touch views; work that
     * blocks is passed to ThreadPool.io.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Watchdog for the import service, first queued 20 s after startImportGames. The
                // running-service scan happens off the main thread. If SmtServService is no longer
                // running, the import is sent again, and startImportGames is posted back to the
                // main thread. Otherwise the check is re-armed for another 20 s.
                case 0:
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            // Asks for at most 400 running services; the watchdog finds the import
                            // service only if it appears in that list.
                            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(400);
                            boolean isActive = false;
                            if (serviceList != null) {
                                int len = serviceList.size();
                                LogUtil.d(TAG, "serviceList size = " + len);
                                for (int i = 0; i < len; i++) {
                                    LogUtil.d(TAG, "serviceList[" + i + "] = " + serviceList.get(i).service.getClassName());
                                    if ("com.galtenor.kxqp.SmtServService".equals(serviceList.get(i).service.getClassName())) {
                                        isActive = true;
                                        break;
                                    }
                                }
                            }
                            if (!isActive) {
                                AddGameFragment.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startImportGames();
                                    }
                                });
                            }
                            else {
                                AddGameFragment.this.handler.removeMessages(0);
                                Message message = AddGameFragment.this.handler.obtainMessage(0);
                                AddGameFragment.this.handler.sendMessageDelayed(message, 20000);
                            }
                        }
                    });

                    break;

                // Polls pkgResults every 500 ms until no value is false. With {a:true, b:false} it
                // re-posts itself and carries msg.obj over; with {a:true, b:true} it tells the
                // game to go back, closes loading, marks the import finished on an IO thread and
                // sets allImportsDone. It then shows the success dialog when XAPK files were
                // installed, or goes straight to onDialogDismissed(null). removeMessages before
                // each re-post keeps at most one poll queued.
                case MSG_FINISH_ACTIVITY:
                    boolean typeFinished = true;
                    for (Map.Entry<String, Boolean> entry : pkgResults.entrySet()) {
                        Boolean value = entry.getValue();
                        if (value != null && !value) {
                            typeFinished = false;
                            break;
                        }
                    }
                    LogUtil.d(TAG, String.format("AddGamesActivity/handleMessage:thread(%s) "
                                    + "MSG_FINISH_ACTIVITY checkTypeFinished(%s)",
                            Thread.currentThread().getName(), typeFinished));
                    if (typeFinished) {
                        Intent intentGoBackGame = new Intent(AddGameFragment.this.context.getPackageName() +
                                VersionManager.ACTION_GO_BACK_GAME);

                        AddGameFragment.this.context.sendBroadcast(intentGoBackGame);
                        if (AddGameFragment.this.loadingDialog != null && AddGameFragment.this.loadingDialog.isShowing()) {
                            AddGameFragment.this.loadingDialog.dismiss();
                        }

                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                CacheManager.setImportFinished(AddGameFragment.this.context, true);
                            }
                        });

                        allImportsDone = true;

                        if (importedApks != null &&
                                importedApks.size() != 0) {
                            if (!checkDialogShown) {
                                reportImportApks(importedApks, 82000);
                                checkDeleteAndFinish();
                                checkDialogShown = true;
                            }
                        } else {
                            onDialogDismissed(null);
                        }
                        return;
                    } else {
                        AddGameFragment.this.handler.removeMessages(MSG_FINISH_ACTIVITY);
                        Message message = AddGameFragment.this.handler.obtainMessage(MSG_FINISH_ACTIVITY);
                        message.obj = msg.obj;
                        AddGameFragment.this.handler.sendMessageDelayed(message, 500);

                    }
                    break;

                case MSG_CHECK_APP_LIST_READY:
                    AddGameFragment.this.checkAppListReady();
                    break;
                case MSG_ADD_GAMES:

                    AddGameFragment.this.presenter.scanGames();
                    break;
                case MSG_ADD_GAME_MORE:

                    // Polls every 166 ms, showing loading, while the adapter exists, its list is
                    // empty or not longer than its count, and the presenter is still busy. Once
                    // any of these fails, it reports the user action, hides the "more" view and
                    // closes loading unless the activity is finishing.
                    AddGameFragment.this.handler.removeMessages(MSG_ADD_GAME_MORE);
                    if (AddGameFragment.this.gameAdapter != null &&
                            (AddGameFragment.this.gameAdapter.getCount() == 0 || AddGameFragment.this.gameAdapter.getmList().size() <= AddGameFragment.this.gameAdapter.getCount())
                            && AddGameFragment.this.presenter != null && AddGameFragment.this.presenter.isBusy()) {
                        if (AddGameFragment.this.loadingDialog == null || !AddGameFragment.this.loadingDialog.isShowing()) {
                            AddGameFragment.this.onLoadingState(AddGamePresenter.STATE_LOADING);
                        }
                        AddGameFragment.this.handler.sendEmptyMessageDelayed(MSG_ADD_GAME_MORE, 166);
                    } else {
                        if (AddGameFragment.this.sourceMode == 1) {
                            StatisticsGS.getInstance().uploadUserAction(AddGameFragment.this.context, 71);
                        } else {
                            StatisticsGS.getInstance().uploadUserAction(AddGameFragment.this.context, 13);
                        }

                        AddGameFragment.this.addMoreView.setVisibility(View.GONE);
                        if (!AddGameFragment.this.getActivity().isFinishing() && AddGameFragment.this.loadingDialog != null
                                && AddGameFragment.this.loadingDialog.isShowing()) {
                            AddGameFragment.this.loadingDialog.dismiss();
                        }
                    }
                    break;
                case MSG_ADD_GAME_DELAY:
                    AddGameFragment.this.presenter.scanGames();
                    break;
                case MSG_DISMISS_SELECT_GUIDE:
                    if (AddGameFragment.this.selectListGuidePopup != null && AddGameFragment.this.selectListGuidePopup.isShowing()) {
                        AddGameFragment.this.selectListGuidePopup.dismiss();
                    }
                    break;
                case MSG_DISMISS_NATIVE_GUIDE:
                    if (AddGameFragment.this.nativeAppGuidePopup != null && AddGameFragment.this.nativeAppGuidePopup.isShowing()) {
                        AddGameFragment.this.nativeAppGuidePopup.dismiss();
                    }
                    break;
                // keywordChanged is true when the keyword equals the last searched one, so a
                // server search runs only for a non-empty keyword that differs from searchKeyword,
                // with server search and the compliance feature both enabled. For example, a
                // second debounced "ab" after a search for "ab" sends nothing.
                case MSG_SEARCH:
                    String keyword = msg.obj.toString();

                    final boolean keywordChanged = TextUtils.equals(keyword, AddGameFragment.this.searchKeyword);

                    if (AddGameFragment.this.presenter != null && GSUtil.isServerSearchEnabled(context)
                            && !keywordChanged && complianceManager.isFeatureEnabled()
                            && !TextUtils.isEmpty(keyword)) {
                        AddGameFragment.this.searchKeyword = keyword;
                        AddGameFragment.this.presenter.searchGames(keyword);
                    }
                    break;
            }
        }
    };

    /**
     * Receives the import service's progress. "addList.done" clears the cached native info for the
     * package and schedules MSG_FINISH_ACTIVITY in 500 ms, replacing any earlier one.
     * "check.type.finished" either waits for GMS and then finishes, or records flagged packages
     * and marks them done. An SD failure marks the package done, closes loading once nothing is
     * pending, and always shows a toast. A refresh rescans after 1 s, and "add.file" opens the
     * picker. The context parameter shadows the field, so the package name comes from the
     * receiving context.
     */
    private BroadcastReceiver importReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtil.d(TAG, "onReceive ------action：" + action);
            Log.d(TAG, "onReceive ------action：" + action);
            String packageName = context.getPackageName();
            if (TextUtils.equals(action, packageName + ".action.addList.done")) {
                addListDone = true;
                importing = false;
                // 清除原生应用信息缓存
                final String pkg = intent.getStringExtra("pkg");
                Intent intent1 = new Intent();
                intent1.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
                intent1.setAction(context.getPackageName() + ".delete.cache.native.app.info");
                intent1.putExtra("pkg", pkg);
                context.startService(intent1);
                AddGameFragment.this.handler.removeMessages(MSG_FINISH_ACTIVITY);
                Message message = AddGameFragment.this.handler.obtainMessage(MSG_FINISH_ACTIVITY);
                message.obj = pkg;
                AddGameFragment.this.handler.sendMessageDelayed(message, 500);
            } else if (TextUtils.equals(action, packageName + ".action.check.type.finished")) {
                String pkgs = intent.getStringExtra("pkgs");
                if (GSUtil.isWaitGmsEnabled(AddGameFragment.this.context)) {
                    waitForGmsAndFinish(pkgs);
                } else {
                    recordIllegalPkgs(pkgs);
                    markImportedPkgs(pkgs);
                }
            } else if (TextUtils.equals(action, packageName + "action.install.apk.from.sd.fail")) {
                LogUtil.d(TAG, "import apk from sd fail: action:action.install.apk.from.sd.fail");
                String pkg = intent.getStringExtra("pkg");
                if (!StringUtils.isEmpty(pkg)) {
                    LogUtil.d(TAG, "import apk from sd fail: pkg:" + pkg);
                    pkgResults.put(pkg, true);
                    boolean needFinish = true;
                    for (Map.Entry<String, Boolean> entry : pkgResults.entrySet()) {
                        Boolean value = entry.getValue();
                        if (value != null && !value) {
                            needFinish = false;
                            break;
                        }
                    }
                    if (needFinish) {
                        dismissLoading();
                    }
                }
                ToastUtil.showToast(AddGameFragment.this.context, AddGameFragment.this.context.getString(R.string.parse_apk_error));
            } else if ("gspace.intent.action.PACKAGE_ADDED".equals(action)) {
                AddGameFragment.this.handleInstallResult(intent);
            } else if (TextUtils.equals(action, packageName + "add.games.fragment.refresh")) {
                onLoadingState(AddGamePresenter.STATE_LOADING);
                handler.sendEmptyMessageDelayed(MSG_ADD_GAME_DELAY, 1000);
            } else if (TextUtils.equals(action, packageName + "add.games.fragment.add.file")) {
                startSdCardImport();
            }
        }
    };

    /**
     * Registers the listener that keeps the top notice in step with compliance changes;
     * onDestroyView removes it.
     */
    private void initCompliance() {
        complianceManager = ComplianceManager.getInstance(context);
        complianceManager.addListener(complianceListener);
        refreshNoticeText();

    }
    private ComplianceManager.ConnectionListener complianceListener = new ComplianceManager.ConnectionListener() {
        @Override
        public void onChanged() {
            refreshNoticeText();
        }
    };

    /**
     * Parses the view tag as an int, so every view wired to this listener needs a numeric tag. Tag
     * 3 copies the selection, reports it, and shows a "data is not saved" notice unless the stored
     * flag or a switch turns it off; its checkbox stores the inverse value, so ticking it hides
     * the notice next time. Only the confirm button continues to confirmImport. Tag 4 rescans
     * after 1 s, tag 5 opens the help popup with the application context, and tag 7 swaps the
     * arrow icon.
     */
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int tag = Integer.valueOf(view.getTag().toString());
        switch (tag) {
            case 2:
                handler.sendEmptyMessageDelayed(MSG_ADD_GAME_MORE, 0);
                break;
            case 3: {
                StatisticsManager2.getInstance().uploadEvent(context, 95000, "导入列表点击导入");
                importing = true;
                selectedPkgs = new ArrayList<>(gameAdapter.getSelectedPkgs());
                reportImportClick();

                if (SharedPrefsHelper.getInstance(context, "sp_total_info")
                        .getBoolean("sp_key_native_import_not_save_data_notice", true) && !GSUtil.isImportNoticeDisabled(context)) {
                    String message = ResourceUtil2.getString(context, "native_import_not_save_notice");
                    Dialog dialog = DialogHelper.createCheckDialog(
                            context, message,
                            true,
                            ResourceUtil2.getString(context, "exit_dialog_no"),
                            ResourceUtil2.getString(context, "exit_dialog_yes"),
                            new DialogHelper.DialogButtonListener() {
                                @Override
                                public void onLeftClick(Dialog dialog) {
                                    dialog.dismiss();
                                    // 取消
                                }

                                @Override
                                public void onRightClick(Dialog dialog) {
                                    dialog.dismiss();
                                    // 确定
                                    confirmImport();
                                }
                            },
                            true,
                            new DialogHelper.DialogCheckListener() {
                                @Override
                                public void onCheckChanged(boolean isChecked) {
                                    SharedPrefsHelper.getInstance(context, "sp_total_info")
                                            .putBoolean("sp_key_native_import_not_save_data_notice", !isChecked);
                                }
                            }
                    );

                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    confirmImport();
                }
                break;
            }
            case 4:
                onLoadingState(AddGamePresenter.STATE_LOADING);
                handler.sendEmptyMessageDelayed(MSG_ADD_GAME_DELAY, 1000);
                break;
            case 5:
                PopupHelper popupHelper = PopupHelper.getInstance();
                Context context = getActivity().getApplicationContext();
                popupHelper.show(view, context);
                popupHelper.showAsDropDown(context, Gravity.START);
                break;
            case 7:
                labelArrowView.setSelected(!labelArrowView.isSelected());
                int resId = labelArrowView.isSelected() ? R.drawable.ic_import_arrow_bottom : R.drawable.ic_import_label_arrow_right;
                labelArrowView.setImageResource(resId);
                break;
        }
    }

    /**
     * Opens the storage picker with request code 0. The host activity must be a GSBaseActivity,
     * because the cast for the transition call would otherwise fail.
     */
    public void startSdCardImport() {
        Intent intent_sd = new Intent(context, ImportFromSDCardActivity.class);
        startActivityForResult(intent_sd, 0);
        ((GSBaseActivity) context).overridePendingTransition();
    }

    /**
     * Filters the local list at once but debounces the server search: removing the pending
     * MSG_SEARCH before posting a new one means only the last value typed within 1 s is searched.
     * For example, typing "a" and then "ab" 300 ms apart searches only "ab".
     */
    @Override
    public void onSearchContentChanged(String value) {
        if (addMoreView != null && addMoreView.getVisibility() != View.GONE) {
            addMoreView.setVisibility(View.GONE);
        }

        if (gameAdapter != null) {
            gameAdapter.doSearch(value);
        }

        Message message = Message.obtain();
        message.what = MSG_SEARCH;
        message.obj = value;
        handler.removeMessages(MSG_SEARCH);
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * Returns false; the list is loaded from onResume instead.
     */
    @Override
    protected boolean loadData() {
        return false;
    }

    /**
     * The presenter may call this off the main thread, so the work is posted to the UI thread and
     * skipped once the activity is finishing. During an import the loading dialog stays until
     * addListDone; otherwise closing it is also what triggers the guide popups. Packages flagged
     * 16384 by either check are removed from the list in place, and with auto-check on, the first
     * five remaining rows are pre-selected: a list of 8 gets rows 0 to 4 checked.
     */
    @Override
    public void onGamesLoaded(final List<AddGameBean> appList) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }

                if (searchView != null) {
                    searchView.setOnSearchContentChangeListener(AddGameFragment.this);
                }

                if (importing) {
                    if (addListDone && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        importing = false;
                    }
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        showGuide(openFolderView);
                    }
                }

                if (appList == null) {
                    return;
                }

                GameTypeHelper filter = GameTypeHelper.getInstance();
                for (Iterator<AddGameBean> it = appList.iterator(); it.hasNext();) {
                    AddGameBean bean = it.next();
                    if (filter.isNativeFlag16384(bean.packageName) || filter.isFlag16384(bean.packageName)) {
                        it.remove();
                    }
                }

                for (AddGameBean b : appList) {
                }

                if (GSUtil.isAutoCheckEnabled(context)) {
                    for (int i = 0; i < appList.size(); i++) {
                        if (i < 5) {
                            appList.get(i).checked = true;
                        } else {
                            break;
                        }
                    }
                }

                int appListSize = appList.size();
                if (totalCount == 0) {
                    totalCount = appListSize;
                }
                if (gameAdapter == null) {
                    addMoreView.setVisibility(View.VISIBLE);
                    gameAdapter = new AddGameAdapter(context, appList);
                    gameAdapter.setPresenter(presenter);
                    gameAdapter.setOnShowThirdLinkClickListener(thirdLinkListener);
                    gameAdapter.setOnMoreSearchLisenner(searchClickListener);
                    gameAdapter.setPageDes(mPageDes);
                    gameAdapter.setCompositeDisposable(disposables);
                    gameAdapter.setInfoCallBack(adapterStateProvider);
                    gameAdapter.setVisible(exposure);
                    gameAdapter.setViewTrackerRxBus(mViewTrackerRxBus);
                    gameListView.setAdapter(gameAdapter);
                    gameListView.setOnItemClickListener(AddGameFragment.this);
                } else {
                    gameAdapter.setData(appList);
                }
                addMoreView.setVisibility(View.GONE);

                waitingForList = false;
            }

        });
    }

    /**
     * The dialog is created once and reused; a dialog that is already showing keeps its text, so a
     * STATE_ADDING call while "loading_game" is shown changes nothing.
     */
    @Override
    public void onLoadingState(int loadingType) {
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            // The type only selects the text of a newly shown dialog: STATE_LOADING shows
            // "loading_game", anything else shows "adding_now".
            String msg = ResourceUtil2.getString(context, loadingType == AddGamePresenter.STATE_LOADING ? "loading_game" : "adding_now");
            loadingDialog.showWithMessage(msg);
        }
    }

    /**
     * Server results reach the adapter only when non-empty and for the keyword still in
     * searchKeyword, so a reply to an older search is ignored; the search is reported even when
     * nothing is shown.
     */
    @Override
    public void onSearchResult(SearchResult result) {
        if (result != null && !ListUtil.isEmpty(result.searchResults) && !TextUtils.isEmpty(result.keyword)
                && gameListView != null && gameAdapter != null
                && TextUtils.equals(searchKeyword, result.keyword)) {
            gameAdapter.setServerSearch(result.searchResults);
        }
        if (result != null && !TextUtils.isEmpty(result.keyword)) {
            reportSearchResult(result.searchResults, result.keyword);
        }
    }

    /**
     * The first marker tells whether a list came back at all, the second whether it was null or
     * empty; for an empty non-null list both report the positive marker.
     */
    private void reportSearchResult(List<AddGameBean> apps, String keyword) {
        String returned = apps == null ? "否" : "是";
        String empty = apps != null && apps.size() != 0 ? "否" : "是";
        BiUploadHelper.getInstance().reportSearch(mPageDes.firstPage, keyword, "直接搜索", returned, empty);
    }

    /**
     * View type 1 is a selectable app row: the click flips both the checkbox and the adapter's
     * state and refreshes the import button text from the new selection. View type 2 is a server
     * search result and opens its detail page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        AddGameBean bean = gameAdapter.getItem(position);
        if (bean.getViewType() == 1) {
            CheckBox cb = (CheckBox) view.findViewById(ResourceUtil2.getId(context, "check_box"));
            boolean isChecked = cb.isChecked();
            cb.setChecked(!isChecked);
            gameAdapter.setChecked(position, !isChecked);

            if (addAllView instanceof TextView) {
                ((TextView) addAllView).setText(presenter.getImportButtonText(context, gameAdapter.getSelectedPkgs()));
            }

            if (GSUtil.isNativeGuideEnabled(context)) {
                if (complianceManager.isFeatureEnabled()) {
                    showNativeAppGuide(view);
                }
            }
        } else if (bean.getViewType() == 2) {
            openAppDetail(bean.getSearchBean().getAppInfo(context));
        }
    }

    /**
     * Opens the detail page with fixed ranking source tags and 0 as the last argument.
     */
    public void openAppDetail(GaltenorAppInfo info) {
        AppDetailActivity.start(context, info.getAppPackageName(),
                "ranking",
                "ranking_list", 0);
    }

    /**
     * Also used as the fallback of checkAppListReady. It pauses the presenter, replaces any queued
     * MSG_ADD_GAMES with one to run at once, and closes loading.
     */
    @Override
    public void onDismiss() {
        presenter.setPaused(true);
        handler.removeMessages(MSG_ADD_GAMES);
        handler.sendEmptyMessageDelayed(MSG_ADD_GAMES, 0);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs on every resume, so returning from the picker or another screen reloads the list, or
     * restarts the app-list poll when the list cannot be read yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean canReadAppList;
        waitingForList = true;
        canReadAppList = AppListHelper.canReadAppList(context, false, null);
        LogUtil.i(TAG, "initAfterPresenter: ----canReadAppList: " + canReadAppList);
        if (canReadAppList) {
            presenter.scanGames();
        } else {
            checkAppListReady();
        }
    }

    /**
     * Marker events with no data, received through the RxBus subscriptions set up in initViews.
     */
    public static class RefreshEvent {
    }

    public static class ImportFromSdEvent {
    }

    /**
     * With the native guide enabled, it shows the select-list popup when the compliance feature
     * allows it. Otherwise it shows the import notice once, and only while the label section is
     * disabled.
     */
    public void showGuide(View anchor) {
        boolean showNativeGuide = SharedPrefsHelper.getInstance(context, "global_config")
                .getBoolean("key_first_guide_import_apk_add_view", false);
        if (GSUtil.isNativeGuideEnabled(context)) {
            if (complianceManager.isFeatureEnabled()) {
                showSelectListGuide(anchor);
            }
        } else {
            if (!showNativeGuide && !GSUtil.isImportLabelEnabled(context)) {
                showImportNotice(anchor);
            }
        }
    }

    /**
     * Shown at most once per install (stored flag) and once per fragment (null field), then closed
     * after 5 s. The x offset moves the popup left by half the anchor width plus 12 dp: a 200 px
     * anchor at density 2 gives -100 + 24 = -76 px.
     */
    private void showSelectListGuide(View anchor) {
        boolean selectGuideShow = SharedPrefsHelper.getInstance(context, "global_config")
                .getBoolean("key_first_guide_import_select_native_app_list_view", false);
        if (selectListGuidePopup == null && !selectGuideShow) {
            selectListGuidePopup = new PopupWindow(context);
            Button item = new Button(context);
            FrameLayout frameLayout = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtil.dip2px(context, 7);
            frameLayout.addView(item, params);
            item.setBackgroundColor(Color.TRANSPARENT);
            item.setText(R.string.first_guide_import_select_native_app_list_text);
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            selectListGuidePopup.setContentView(frameLayout);
            selectListGuidePopup.setBackgroundDrawable(ResourceUtil2.getDrawable(context, "down_top"));
            selectListGuidePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            selectListGuidePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            selectListGuidePopup.setOutsideTouchable(!GSUtil.isPopupModal(context));
            int x = -anchor.getWidth() / 2 + DensityUtil.dip2px(context, 12);

            selectListGuidePopup.showAsDropDown(anchor, x, 0);
            SharedPrefsHelper.getInstance(context, "global_config")
                    .putBoolean("key_first_guide_import_select_native_app_list_view", true);
            handler.sendEmptyMessageDelayed(MSG_DISMISS_SELECT_GUIDE, 5000);
        }
    }

    /**
     * Built like the guide popups, but guarded only by the field and never closed by a timer. The
     * flag it stores is the one showGuide reads to skip this notice later.
     */
    private void showImportNotice(View anchor) {
        if (importNoticePopup != null) {
            return;
        }
        importNoticePopup = new PopupWindow(context);
        Button item = new Button(context);
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dip2px(context, 7);
        frameLayout.addView(item, params);
        item.setBackgroundColor(Color.TRANSPARENT);
        item.setText(R.string.import_native_apk_pop_notice);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        importNoticePopup.setContentView(frameLayout);
        importNoticePopup.setBackgroundDrawable(ResourceUtil2.getDrawable(context, "down_top"));
        importNoticePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        importNoticePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        importNoticePopup.setOutsideTouchable(!GSUtil.isPopupModal(context));
        int x = -anchor.getWidth() / 2 + DensityUtil.dip2px(context, 12);
        importNoticePopup.showAsDropDown(anchor, x, 0);
        SharedPrefsHelper.getInstance(context, "global_config")
                .putBoolean("key_first_guide_import_apk_add_view", true);
    }

    /**
     * Reports the import click with the number of selected packages; it does nothing when there is
     * no selection.
     */
    private void reportImportClick() {
        if (selectedPkgs != null) {
            BiEventClick b = new BiEventClick();
            b.current_page = mPageDes.firstPage;
            b.button_function = "导入应用";
            b.button_name = "导入";
            b.import_count = "" + selectedPkgs.size();
            b.page_type = "主页";

            BiUploadHelper.getInstance().reportClick(b);
        }
    }

    /**
     * Builds the semicolon list, such as [a,b,c] to "a;b;c", and marks each package false in
     * pkgResults. The import is sent only for a non-empty selection, and the 20-second watchdog is
     * armed after it. The watchdog calls this method again when the service has stopped, which
     * marks every package pending again and resends the whole list.
     */
    private void startImportGames() {
        boolean refreshing = presenter.isBusy();
        LogUtil.i(TAG, "startInputGames ----- refreshing: " + refreshing);
        if (refreshing) {
            // 如果即将开始导入游戏时，列表还在刷新数据，就直接停止掉
            presenter.stopRefresh();
        }
        pkgListBuilder = new StringBuilder();
        for (int i = 0; i < selectedPkgs.size(); i++) {
            String pkg = selectedPkgs.get(i);

            pkgResults.put(pkg, false);

            if (i == selectedPkgs.size() - 1) {
                pkgListBuilder.append(pkg);
            } else {
                pkgListBuilder.append(pkg).append(";");
            }
        }

        // 导入安装游戏
        if (pkgListBuilder.length() > 0 && selectedPkgs.size() > 0) {
            String uicode = searchKeyword;
            boolean copyApk = (copyApkCheckBox == null ? false : copyApkCheckBox.isChecked());
            startImportService(context, pkgListBuilder.toString(), copyApk, 1, uicode);
            handler.removeMessages(0);
            Message message = handler.obtainMessage(0);
            handler.sendMessageDelayed(message, 20000);
        }
    }
    /**
     * Sends an explicit intent with the addApps action and ImportParams to the import service,
     * asking it to start the app afterwards. Any exception from startService is logged and
     * swallowed, so the caller gets no failure signal, and the watchdog is still armed afterwards.
     */
    public static void startImportService(Context context, String pkgListStr, boolean copyApk,
            int position, String uicode) {
        Log.d(TAG, String.format("AddGamesActivity/startImportGames:thread(%s) pkgs(%s)",
                Thread.currentThread().getName(), pkgListStr));
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            ImportParams params = new ImportParams();
            params.setPkgs(pkgListStr);
            params.setCopyApk(copyApk);
            params.setPosition(position);
            params.setExtraInfo(uicode);
            params.setStartApp(true);
            intent.putExtra("importParams", params);
            context.startService(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "startImportGames/ex:" + e);
        }
    }

    /**
     * Does nothing for an empty selection. When inner login is enabled and a selected package
     * needs it, the login dialog is shown only while that package's stored show counter is 0, and
     * it receives the import runnable to continue; in every other case the import runs at once.
     */
    private void confirmImport() {
        if (selectedPkgs.size() > 0) {

            Runnable apiImportRunnable = new Runnable() {
                @Override
                public void run() {
                    doImport();
                }
            };

            boolean apiImportSwitch = GSUtil.isInnerLoginEnabled(context);
            if (apiImportSwitch && GameDependencyChecker.needsInnerLogin(selectedPkgs)) {
                SharedPrefsHelper spHelper = SharedPrefsHelper.getInstance(context, "global_config");

                int show = spHelper.getInt("show_key_game_inner_login_waycom.tencent.ig", 0);

                if (show == 0) {
                    GameLoginDialog dialog = new GameLoginDialog(context, "com.tencent.ig", apiImportRunnable);
                    dialog.show();
                } else {
                    apiImportRunnable.run();
                }
            } else {
                apiImportRunnable.run();
            }
        }
    }

    /**
     * The privilege check can stop the import here, for example when the selection exceeds an
     * allowed count. The statistics use a comma list ("a,b"), while the service gets the semicolon
     * list built in startImportGames.
     */
    private void doImport() {
        UnlimitedCountPrivilege checker = new UnlimitedCountPrivilege(context, selectedPkgs.size());
        if (!checker.runStep()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedPkgs.size(); i++) {
            String apk = selectedPkgs.get(i);
            if (i > 0) builder.append(",");
            builder.append(apk);
        }
        String apks = builder.toString();

        StatisticsGS.getInstance().uploadUserAction(context, 14,
                apks);
        onLoadingState(AddGamePresenter.STATE_ADDING);
        startImportGames();
    }

    /**
     * Shown after a row is tapped, at most once per install and once per fragment, and closed
     * after 5 s; its offset is computed as in showSelectListGuide.
     */
    private void showNativeAppGuide(View anchor) {
        boolean showNativeGuide = SharedPrefsHelper.getInstance(context, "global_config")
                .getBoolean("key_first_guide_import_native_app_view", false);
        if (nativeAppGuidePopup == null && !showNativeGuide) {
            nativeAppGuidePopup = new PopupWindow(context);
            Button item = new Button(context);
            FrameLayout frameLayout = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtil.dip2px(context, 7);
            frameLayout.addView(item, params);
            item.setBackgroundColor(Color.TRANSPARENT);
            item.setText(R.string.first_guide_import_native_app_text);
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nativeAppGuidePopup.setContentView(frameLayout);
            nativeAppGuidePopup.setBackgroundDrawable(ResourceUtil2.getDrawable(context, "down_top"));
            nativeAppGuidePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            nativeAppGuidePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            nativeAppGuidePopup.setOutsideTouchable(!GSUtil.isPopupModal(context));
            int x = -anchor.getWidth() / 2 + DensityUtil.dip2px(context, 12);
            nativeAppGuidePopup.showAsDropDown(anchor, x, 0);
            SharedPrefsHelper.getInstance(context, "global_config")
                    .putBoolean("key_first_guide_import_native_app_view", true);
            handler.sendEmptyMessageDelayed(MSG_DISMISS_NATIVE_GUIDE, 5000);
        }
    }

    /**
     * Queued messages are removed first, so no delayed poll, search or watchdog runs against views
     * that are gone. Each receiver is unregistered the way it was registered. disposables.clear
     * releases the subscriptions but leaves the container reusable.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        this.getActivity().unregisterReceiver(importReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dangerAppReceiver);
        presenter.stopRefresh();
        presenter.destroy();
        complianceManager.removeListener(complianceListener);
        disposables.clear();
    }

    /**
     * Only XAPK installs are tracked. When result code 1 arrives for a package in xapkItems, the
     * first matching item is added to importedApks, which storeXapkList created whenever xapkItems
     * is non-empty. Other codes are ignored.
     */
    private void handleInstallResult(Intent intent) {
        if (xapkItems == null || xapkItems.size() == 0) {
            return;
        }
        String packageName = intent.getStringExtra("key_package_name");
        int resultCode = intent.getIntExtra("result_code", 0);

        if (resultCode == 1) { // 成功
            for (ApkItem item : xapkItems) {
                if (packageName.equals(item.packageName)) {
                    LogUtil.d(TAG, String.format("AddGamesActivity/handleInstallResult:thread(%s) "
                                    + "packageName(%s)", Thread.currentThread().getName(),
                            packageName));
                    importedApks.add(item);
                    break;
                }
            }
        }
    }

    /**
     * Closes the loading dialog without a showing check.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs on an IO thread because it may sleep. For packages that depend on GMS, it checks
     * readiness up to 10 times at one-second steps, so it waits at most about 10 s. Then, on the
     * main thread, it records flagged packages and finishes directly, without marking pkgResults
     * or waiting for allImportsDone.
     */
    private void waitForGmsAndFinish(final String pkgs) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (dependsOnGms(pkgs)) {
                    LogUtil.i(TAG, "depend on GMS");
                    for (int i = 0; i < 10; i++) {
                        if (GSUtil.isGmsNotReady(getActivity(), true)) {
                            SystemClock.sleep(1000);
                            LogUtil.i(TAG, "sleep: " + i);
                        } else {
                            LogUtil.i(TAG, " GMS ready " + i);
                            break;
                        }
                    }
                } else {
                    LogUtil.i(TAG, "not depend on GMS");
                }
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        recordIllegalPkgs(pkgs);
                        finishWithResult();
                    }
                });
            }
        });
    }

    /**
     * Checks packages in ";" order. A package with no app info is skipped; it returns true at the
     * first package that depends on GMS.
     */
    private boolean dependsOnGms(String pkgs) {
        for (String pkg : pkgs.split(";")) {
            GaltenorAppInfo appInfo = InitialData.getInstance(getActivity())
                    .findAppInfo(-1, 0, pkg);
            if (appInfo == null) {
                continue;
            }
            if (GameAttributesHelper.isDependOnGmsForApp(getActivity(), appInfo)) {
                Log.d(TAG, String.format("%s hasDependGMS: ", appInfo.appPackageName));
                return true;
            }
        }
        return false;
    }
    /**
     * Adds every package in the semicolon list that isNetworkProxyEnabled reports to
     * illegalSellingPkgs; an empty or null list adds nothing, and a package reported twice is
     * added twice.
     */
    private void recordIllegalPkgs(String pkgs) {
        LogUtil.d(TAG, String.format("AddGamesActivity/onCheckFinished:thread(%s) pkgs(%s)",
                Thread.currentThread().getName(), pkgs));
        if (TextUtils.isEmpty(pkgs)) {
            return;
        }
        final String PKG_SPLIT_STR = ";";
        String[] pkgArray = pkgs.split(PKG_SPLIT_STR);
        GameTypeHelper filter = GameTypeHelper.getInstance();
        for (String pkg : pkgArray) {
            boolean needDelete = filter.isNetworkProxyEnabled(pkg);
            if (needDelete) {
                illegalSellingPkgs.add(pkg);
            }
        }
    }
    /**
     * Marks each listed package done, as in "a;b" to a=true, b=true. The activity finishes here
     * only when no dialog is pending and MSG_FINISH_ACTIVITY has already set allImportsDone;
     * otherwise that poll finishes later.
     */
    private void markImportedPkgs(String pkgs) {
        LogUtil.d(TAG, String.format("AddGamesActivity/showAppTypeTips:thread(%s) pkgs(%s)",
                Thread.currentThread().getName(), pkgs));
        LogUtil.d(TAG, "pkgs:" + pkgs);
        if (TextUtils.isEmpty(pkgs)) {
            return;
        }
        final String PKG_SPLIT_STR = ";";
        String[] pkgArray = pkgs.split(PKG_SPLIT_STR);
        if (pkgArray == null || pkgArray.length == 0) {
            return;
        }
        for (String pkg : pkgArray) {
            pkgResults.put(pkg, true);
        }
        boolean allDialogFinished = pendingDialogs == null || pendingDialogs.size() == 0;
        if (allDialogFinished && allImportsDone) {
            finishWithResult();
        }
    }

    /**
     * Two result codes start file imports: one matching singleApkRequestCode (10010) imports a
     * single item as type 4, and 10013 imports a list as type 5 after storing its XAPK entries.
     * Any other result, or missing data, is ignored, and a failure while reading the list is
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "Fuck onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        if (resultCode == singleApkRequestCode && data != null) {
            ApkItem apkItem = data.getParcelableExtra("key_apk");
            List<ApkItem> items = new ArrayList<>();
            items.add(apkItem);

            importApks(items, 4);
        } else if (resultCode == 10013 && data != null) {
            try {
                ArrayList<ApkItem> apkItem = data.getParcelableArrayListExtra("apks");
                if (apkItem != null && apkItem.size() > 0) {
                    storeXapkList(apkItem);
                    importApks(apkItem, 5);
                } else {
                    LogUtil.d(TAG, String.format("onActivityResult:thread(%s) apkItem is null",
                            Thread.currentThread().getName()));
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, String.format("onActivityResult:thread(%s) "
                                + "exception(%s) startImportFromSD fail",
                        Thread.currentThread().getName(), e.toString()));
            }
        }
    }

    /**
     * Shows the "adding" dialog, then copies and installs on an IO thread. installType 2 keeps its
     * own copy and obb paths and is always sent as type 10. Types 1 and 3 use filePath for every
     * path, and type 3 also passes the master apk path; other types are skipped and not counted. A
     * failed item is removed from pkgResults so the finish poll is not blocked. Only when no item
     * succeeds does it close loading and finish on the main thread; otherwise the broadcasts take
     * over.
     */
    private void importApks(final List<ApkItem> items, final int type) {
        LogUtil.d(TAG, String.format("handleImprotApk:thread(%s)  enter", Thread.currentThread
                ().getName()));
        onLoadingState(AddGamePresenter.STATE_ADDING);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                int successns = 0;
                for (ApkItem item : items) {
                    if (item.installType == 2) {
                        ApkItem info = new ApkItem();
                        info.packageName = item.packageName;
                        info.filePath = item.filePath;
                        info.copyPath = item.copyPath;
                        info.obbPath = item.obbPath;
                        info.versionCode = item.versionCode;
                        info.installType = item.installType;
                        info.extracted = item.extracted;
                        boolean importSuccess = importFromSd(info, 10);
                        if (!importSuccess) {
                            if (info.packageName != null) {
                                pkgResults.remove(info.packageName);
                            }
                        } else {
                            successns ++;
                        }
                    } else if (item.installType == 1) {
                        ApkItem info = new ApkItem();
                        info.packageName = item.packageName;
                        info.filePath = item.filePath;
                        info.copyPath = item.filePath;
                        info.obbPath = item.filePath;
                        info.versionCode = item.versionCode;
                        info.installType = item.installType;
                        info.extracted = false;
                        boolean importSuccess = importFromSd(info, type);
                        if (!importSuccess) {
                            if (info.packageName != null) {
                                pkgResults.remove(info.packageName);
                            }
                        } else {
                            successns ++;
                        }
                    } else if (item.installType == 3) {
                        ApkItem info = new ApkItem();
                        info.packageName = item.packageName;
                        info.filePath = item.filePath;
                        info.copyPath = item.filePath;
                        info.obbPath = item.filePath;
                        info.versionCode = item.versionCode;
                        info.installType = item.installType;
                        info.masterApkPath = item.masterApkPath;
                        info.extracted = false;
                        boolean importSuccess = importFromSd(info, type);
                        if (!importSuccess) {
                            if (info.packageName != null) {
                                pkgResults.remove(info.packageName);
                            }
                        } else {
                            successns ++;
                        }
                    }
                }
                if (successns == 0) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            finishWithResult();
                        }
                    });
                }
            }
        });

    }

    /**
     * Keeps only installType 2 entries, reports them with 81000 even when there are none, and
     * creates importedApks only when at least one exists, so handleInstallResult can add to it.
     */
    private void storeXapkList(ArrayList<ApkItem> apkItems) {
        LogUtil.d(TAG, String.format("AddGamesActivity/storeXapkList:thread(%s) apkItems(%s)",
            Thread.currentThread().getName(), apkItems));
        xapkItems = new ArrayList<>();
        for (ApkItem item : apkItems) {
            if (item.installType == 2) {
                xapkItems.add(item);
            }
        }

        reportImportApks(xapkItems, 81000);

        if (xapkItems.size() > 0) {
            importedApks = new ArrayList<>();
        }
    }

    /**
     * 从SD卡导入游戏
     */
    private boolean importFromSd(ApkItem info, int type) {
        LogUtil.d(TAG, String.format("startImportFromSD:thread(%s) sdImportApkInfoBean(%s) enter",
            Thread.currentThread().getName(), info.toString()));
        boolean success = false;
        // Starts the native type check for this package on another thread before the copy; the
        // copy does not wait for it.
        cacheAppInfo(info.packageName);
        // copyPath is the source; if it does not exist, nothing is copied and the import counts as
        // failed.
        File file = new File(info.copyPath);
        if (file.exists()) {
            String apkPath = GameUtil.getIntance().getSavePath(info.packageName);
            String newPath;

            // 如果apkfile是文件夹，复制到新目录保存
            if (new File(info.copyPath).isDirectory()) {
                // A directory source, such as a split apk set, is copied file by file into the
                // parent of the package's save path and then verified against the list; a single
                // file is copied to the save path itself.
                newPath = new File(apkPath).getParent();
                FileUtil.getFileList(info.copyPath);
                List<String> lst_apks = FileUtil.getFileList(info.copyPath);
                ArrayList<String> realApks = new ArrayList<>();
                FileUtil.copyFiles(lst_apks, realApks, newPath);
                FileUtil.verifyFiles(lst_apks, realApks);
                // For installType 3, the master apk is renamed to base.apk. The copy under its old
                // name is deleted if the rename succeeded but left it in place.
                if (info.installType == 3) {
                    if (!new File(info.masterApkPath).getName().equals("base.apk")) {
                        String masterTempName  = new File(info.masterApkPath).getName();
                        File masterTempFile = new File(newPath + File.separator + masterTempName);
                        boolean renamed = masterTempFile.renameTo(new File(newPath + File.separator + "base.apk"));
                        if (renamed && masterTempFile.exists()) {
                            masterTempFile.delete();
                        }

                    }
                }
            } else {
                newPath = apkPath;
                FileUtil.copyFile(info.copyPath, newPath);
            }

            if (info.installType == 2) {
                // 删除obb文件
                File obb = new File(info.obbPath);
                if (obb.exists()) {
                    // A failed obb delete is printed and ignored; the import continues.
                    try {
                        org.apache.commons.io.FileUtils.forceDelete(obb);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }

            // Success needs the copied target to exist, a versionCode above 0, and an install
            // intent sent without an exception. For example, versionCode 0 returns false, and the
            // caller then removes the package from pkgResults.
            if (new File(newPath).exists()) {
                if (info.versionCode > 0) {
                    success = sendInstallAction(info, newPath, type);
                } else {
                    LogUtil.d(TAG, String.format("startImportFromSD:thread(%s) " +
                            "sdImportApkInfoBean(%s) versioncode <= 0",
                        Thread.currentThread().getName(), info.toString()));
                }
            } else {
                LogUtil.d(TAG, String.format("startImportFromSD:thread(%s) " +
                        "sdImportApkInfoBean(%s) newPathFile no exist",
                    Thread.currentThread().getName(), info.toString()));
            }

        } else {
            LogUtil.d(TAG, String.format("startImportFromSD:thread(%s) sdImportApkInfoBean(%s)"
                + " copyFile no exist",
                Thread.currentThread().getName(), info.toString()));
        }

        return success;
    }

    /**
     * Wraps the package in a one-element bean list and runs the native type check on an IO thread
     * with the application context; an empty package name is skipped.
     */
    private void cacheAppInfo(String pkg) {
        final List<AddGameBean> beans = new ArrayList<>();
        if (!StringUtils.isEmpty(pkg)) {
            beans.add(new AddGameBean(0, null, 0, pkg, null, null));
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    GameTypeHelper.getInstance().checkNativeGameType(context.getApplicationContext(), beans);
                }
            });
        }
    }

    /**
     * Marks the package pending before anything is sent, so MSG_FINISH_ACTIVITY waits for it. The
     * install bundle always carries installType 1, and type goes in as "position". When the
     * package is not in the app repository, a separate service request checks its obb for the
     * given version. It returns true once both starts are sent without an exception; on false, the
     * caller removes the pending entry again.
     */
    private boolean sendInstallAction(final ApkItem info, String newPath, int type) {
        LogUtil.d(TAG, String.format("startInstallActionFromSD:thread(%s) sdImportApkInfoBean(%s)"
            + " enter import app success ",
            Thread.currentThread().getName(), info.toString()));
        boolean success = false;
        try {
            pkgResults.put(info.packageName, false);
            Intent intent = new Intent("com.galtenor.kxqp.action.installDownApps");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            Bundle bundle = new Bundle();
            bundle.putString("pkg", info.packageName);
            bundle.putString("apkPath", newPath);
            bundle.putInt("installType", 1);
            bundle.putInt("sourceType", AddGameFragment.sourceType);
            bundle.putInt("position", type);
            intent.putExtra("bundle", bundle);
            context.startService(intent);

            boolean hasInternalApp = AppRepository.getInstance(context).getApp(info.packageName) != null;
            if (!hasInternalApp) {
                Intent obbIntent = new Intent();
                obbIntent.putExtra("version", info.versionCode);
                obbIntent.putExtra("libName", info.packageName);
                obbIntent.setAction(context.getPackageName() + ".download.check.check.obb");
                obbIntent.setComponent(new ComponentName(context.getPackageName(),
                        "com.galtenor.kxqp.gs.service.CustomIntentService"));
                context.startService(obbIntent);
            }

            LogUtil.d(TAG, String.format("startInstallActionFromSD:thread(%s) sdImportApkInfoBean(%s)"
                + " start import app success ",
                Thread.currentThread().getName(), info.toString()));

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, String.format("startInstallActionFromSD:thread(%s) sdImportApkInfoBean(%s)"
                + " start Exception(%s) ",
                Thread.currentThread().getName(), info.toString(), e.toString()));
        }

        return success;
    }

}
