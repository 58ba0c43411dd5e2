/*
 * Drives the plugin card on the home screen. It turns plugin states published by the view model
 * into switcher states, progress bars, title text, dialogs and scanner layout visibility. It also
 * forwards switch clicks back to the view model as download, pause, update or retry requests. The
 * constructor takes the card from the scanner layout and posts listener binding onto
 * progressHandler; from then on each LiveData change reaches handleServiceState, which dispatches
 * on checkState. Group progress is summed over slices of the GoogleAppInfo list, and on API 21 to
 * 23 it is advanced by delayed message 35 ticks on progressHandler. pauseRequested,
 * containerDialog and the lazily built netStateDialog carry state between clicks and later
 * callbacks.
 */
package com.galtenor.kxqp.gs.ui.home.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventPluginPause;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.InstallInfo;
import com.galtenor.kxqp.gs.db.ToGpUtil;
import com.galtenor.kxqp.gs.dialog.NewVersionDialog;
import com.galtenor.kxqp.gs.dialog.TextDialog;
import com.galtenor.kxqp.gs.download.GoogleAppInfo;
import com.galtenor.kxqp.gs.guide.GuideHelper;
import com.galtenor.kxqp.gs.helper.AscentTaskHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.GmsState;
import com.galtenor.kxqp.gs.launch.function.ArchUpdateCompatFixer;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.component.plugin.PluginCard;
import com.galtenor.kxqp.gs.ui.component.plugin.bean.PluginItemBean;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.GoogleServiceViewModel;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.home.helper.DialogHelper;
import com.galtenor.kxqp.gs.ui.home.helper.HomeNaviHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.TaskHelper;
import com.galtenor.kxqp.gs.util.AppInitHelper;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.util.NotificationHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.view.other.SwitchTextView;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ProcessInitializer;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginPresenter {
    private static final String TAG = "PluginPresenter";

    /**
     * Set from fragment.getActivity(), so it is null if the fragment was not attached when the
     * presenter was built.
     */
    private Context context;
    /**
     * Holds the same activity object as context, not the application context; both fields are
     * assigned the same reference in the constructor.
     */
    private Context appContext;
    private TextView titleView;
    private SwitchTextView switchView;
    private TextView retryButton;
    private View redDotView;
    /**
     * Built on the first showNetChangeDialog call and reused afterwards, so its listeners must
     * read the dialog's current type instead of the type captured when it was built.
     */
    public TextDialog netStateDialog;
    /**
     * Passed back into DialogHelper on each call so the helper receives the previously returned
     * dialog, and the result replaces it.
     */
    private NewVersionDialog updateDialog;
    private int mockCount = 0;
    /**
     * Set by setPauseState and cleared in checkPendingPause only once the assistant is available;
     * while set and the config and compat checks pass, switch clicks are consumed by
     * checkPendingPause.
     */
    private boolean pauseRequested = false;

    private MainFragment fragment;
    private GoogleServiceViewModel viewModel;
    private Handler progressHandler;
    private Handler workHandler;
    private PluginCard pluginCard;
    private View scannerLayout;
    /**
     * The last confirmation dialog built in onSwitchClick; onEnvironmentReady dismisses it if it
     * is still visible and not being removed.
     */
    private ContainerDialog containerDialog;

    /**
     * scannerLayout must be a PluginCard, because it is cast to one and the title, switch, retry
     * and red-dot views are all taken from it.
     */
    public PluginPresenter(MainFragment fragment, GoogleServiceViewModel viewModel, Handler progressHandler,
                           Handler workHandler, View scannerLayout) {
        this.fragment = fragment;
        this.viewModel = viewModel;
        this.progressHandler = progressHandler;
        this.workHandler = workHandler;
        this.scannerLayout = scannerLayout;
        this.pluginCard = (PluginCard) scannerLayout;
        titleView = pluginCard.getCardTitleView();
        // When the switcher config is off, the card title gets a fixed text before any state
        // arrives; later states may overwrite it.
        if (!SwitchConfig.getInstance(fragment.getActivity()).isSwitcherEnabled() && titleView != null) {
            titleView.setText(R.string.scanner_environment_on_game);
        }
        switchView = pluginCard.getSwitchTextView();
        retryButton = pluginCard.getRetryButton();
        redDotView = pluginCard.getRedDotView();
        context = fragment.getActivity();
        appContext = context;
        // Listener binding is deferred to progressHandler, so LiveData and bus events are observed
        // only after that handler runs the task. LiveData.observe must run on the main thread, so
        // progressHandler is expected to be bound to the main looper.
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                bindListeners();
            }
        });
    }

    /**
     * Wires the switch, the plugin state LiveData, the bus event and the retry button. The two
     * observers are tied to the fragment's lifecycle, so delivery stops when the fragment is
     * destroyed.
     */
    private void bindListeners() {
        switchView.setTag(2);
        // Clicks on the switch go to the fragment itself, which receives the view with tag 2 set.
        switchView.setOnClickListener(fragment);
        switchView.setOnStateChangedListener(new SwitchTextView.OnStateChangedListener() {
            @Override
            public void onStateChanged(int type) {
                // Every state change of the switch is mirrored into GmsState before any UI
                // reaction, whether or not the AB config is enabled.
                GmsState.getInstance().setDownState(type);
                if (AbTestConfig.isEnabled()) {
                    // Under the AB config, switch states 2 and 8 show the red dot and the pause
                    // title; any other state hides the dot and restores the on-game title.
                    if (type != 2 && type != 8) {
                        redDotView.setVisibility(View.GONE);
                        titleView.setText(context.getString(R.string.scanner_environment_on_v4));
                    } else {
                        redDotView.setVisibility(View.VISIBLE);
                        titleView.setText(context.getString(R.string.scanner_environment_pause));
                    }
                }
            }
        });
        viewModel.getStateLiveData().observe(fragment, new Observer<GoogleServiceViewModel.PluginState>() {
            @Override
            public void onChanged(GoogleServiceViewModel.PluginState state) {
                handleServiceState(state);
            }
        });

        // Another component can post to this bus key to trigger a click on the switch from
        // outside; the click then takes the same path as a user tap.
        LiveDataBus.BusMutableLiveData byPassSwitcher = LiveDataBus.getInstance().with("event_home_down_switcher_perform_click");
        try {
            // Initialisation failures are only printed, so observe below still runs on the
            // returned object.
            byPassSwitcher.ensureInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byPassSwitcher.observe(fragment, new Observer<Object>() {
            @Override
            public void onChanged(Object bypass) {
                if (switchView != null) {
                    switchView.performClick();
                }
            }
        });
        // The debounced listener keeps rapid taps from starting several retries; the button hides
        // itself until state 17 shows it again.
        retryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                viewModel.retryDownloadGoogleApps();
                ToastUtil.showToast(context, context.getString(R.string.retry_downloading_google_apps), 1);
                retryButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Compares the prepared-environment result with the layout's current visibility and calls
     * showScannerLayout only when they differ. If scannerLayout is null nothing changes and
     * nothing is logged.
     */
    public void checkViewState() {
        boolean env = GSUtil.isPrepareEnvironmentResult(context, true);
        Log.d(TAG, String.format("checkGoogleAppViewState:thread(%s) " +
                "environmentState(%s), scannerLayout(%s)", Thread.currentThread().getName(),
                env, scannerLayout));
        if (env) {
            if (scannerLayout != null && scannerLayout.getVisibility() != View.VISIBLE) {
                showScannerLayout(true);
            } else if (scannerLayout != null) {
                Log.d(TAG, String.format("checkGoogleAppViewState:thread(%s) " +
                        "environmentState(%s), show scannerLayout already visible(%s)",
                        Thread.currentThread().getName(), env, scannerLayout.getVisibility()));
            }
        } else {
            if (scannerLayout != null && scannerLayout.getVisibility() == View.VISIBLE) {
                showScannerLayout(false);
            } else if (scannerLayout != null) {
                Log.d(TAG, String.format("checkGoogleAppViewState:thread(%s) " +
                        "environmentState(%s), hide scannerLayout current not visible(%s)",
                        Thread.currentThread().getName(), env, scannerLayout.getVisibility()));
            }
        }
    }

    public void refreshCards() {
        pluginCard.reloadItems();
    }

    /**
     * Handles one progress tick for a group. The bundle carries group, max, footer and, when
     * footer is -1, currentPos. With footer -1 the given position is applied and pending ticks for
     * that group are dropped. Otherwise the bar moves a fraction of the remaining distance and
     * another tick is scheduled one second later until the progress reaches max.
     */
    public void refreshProgress(Message msg) {
        Bundle bundle = msg.getData();
        int group = bundle.getInt("group");
        PluginItemBean item = pluginCard.getItem(group);
        int progress = item.progress;
        // A group whose stored progress already equals its stored maxSize is left alone, so ticks
        // arriving after completion change nothing.
        if (progress == item.maxSize) {
            return;
        }
        int MaxSize = (int) bundle.getLong("max");
        int footer = bundle.getInt("footer");
        int currentPos;
        LogUtil2.d(TAG, "refreshProBySecond group : " + group + "progress : " + progress + " footer: " + footer + " maxSize : " + MaxSize);
        // Footer -1 marks a final position, as sent by installGroup with 100 of 100.
        if (footer == -1) {
            // MessageQueue matches obj by reference; Integer.valueOf returns the same cached
            // instance for small values such as group indices, so this removes only this group's
            // pending ticks.
            progressHandler.removeMessages(35, Integer.valueOf(group));
            currentPos = bundle.getInt("currentPos");
        } else {
            // Once progress has caught up with max, the bar is pinned to max and no further tick
            // is queued, which ends the loop.
            if (progress >= MaxSize) {
                currentPos = MaxSize;
            } else {
                // The rescheduled tick copies group, max and footer but not currentPos, so it
                // takes the footer branch again and keeps stepping.
                Message refreshMsg = progressHandler.obtainMessage(35);
                Bundle data = new Bundle();
                data.putInt("group", group);
                data.putLong("max", MaxSize);
                data.putInt("footer", footer);
                refreshMsg.setData(data);
                refreshMsg.obj = Integer.valueOf(group);
                progressHandler.sendMessageDelayed(refreshMsg, 1000L);
                // Moves by the remaining distance divided by footer, at least 1. Example: progress
                // 40, max 100, footer 5 gives 40 + 12 = 52; the next tick gives 52 + 9 = 61. The
                // step shrinks but never falls below 1, so progress reaches max.
                currentPos = progress + Math.max(1, (MaxSize - progress) / footer);
            }
        }
        item.progress = currentPos;
        item.maxSize = MaxSize;
        pluginCard.refreshItem(item);
    }

    /**
     * Dispatches on state.checkState. Cases 2, 3, 11, 12, 13 and 14 read state.pluginList; case 7
     * also reads state.pluginBean.group, so pluginBean must be non-null there. Codes not listed,
     * including 4, are ignored.
     */
    public void handleServiceState(GoogleServiceViewModel.PluginState state) {
        Log.d(TAG, String.format("handleGoogleServiceStateChange : thread(%s) state(%s)", Thread.currentThread().getName(), state));
        switch (state.checkState) {
            case 0:
                showScannerLayout(true);
                break;
            case 1:
                showScannerLayout(false);
                // The layout is hidden before environment setup starts.
                onEnvironmentReady();
                break;
            case 2:
                LogUtil2.d(TAG, String.format("MainFragment/handleGoogleServiceStateChange:thread(%s) DOWNLOADING", Thread.currentThread().getName()));
                // Refreshes progress and switchers of all three groups before the download starts,
                // then queues the guide message and the switch state update.
                refreshAllGroups(state.pluginList);
                showGuideDelayed();
                startDownload(state);
                break;
            case 3:
                LogUtil2.d(TAG, String.format("MainFragment/handleGoogleServiceStateChange:thread(%s) DOWNLOAD_START", Thread.currentThread().getName()));
                if (titleView != null) {
                    titleView.setText(context.getString(R.string.scanner_environment_on_v4));
                }
                showScannerLayout(true);
                // Each card item's switcher is reset to -1 before mockProgress runs.
                pluginCard.setSwitcherState(-1);
                mockProgress(state.pluginList);
                break;
            case 5:
                startDownload(state);
                break;
            case 6:
                installGroup(state.packageName);
                break;
            case 7:
                switchStateByGroup(state.pluginList, state.pluginBean.group);
                break;
            case 8:
                // Unlike case 9, this path sets the update-success title and stops all progress
                // ticks without running onEnvironmentReady.
                titleView.setText(ResourceUtil2.getStringByName(context, "environment_update_success"));
                showScannerLayout(false);
                fragment.showGuideImportToast(true);
                // Without a group object every pending message 35 is removed, stopping the
                // progress loop for every group at once.
                progressHandler.removeMessages(35);
                break;
            case 9:
                onEnvironmentReady();
                showScannerLayout(false);
                // Stops ticks after onEnvironmentReady has posted its setup work, so no stale tick
                // moves a bar once the environment is reported ready.
                progressHandler.removeMessages(35);
                //显示环境准备好的通知栏，通知用户环境已准备好
                NotificationHelper.getInstance().showEnvironmentReadyNotification(appContext);
                GuideHelper.getInstance().advanceIfFirstStep(context);
                ArchUpdateCompatFixer.showFixGameTips(getActivity());
                break;
            case 10:
                showScannerLayout(false);
                break;
            case 11:
                // Shows the layout with switch state 8 and per-group update hints; unlike case 12,
                // this case also opens the update dialog.
                showScannerLayout(true);
                pluginCard.setSwitcherState(-1);
                pluginCard.setSwitcherState(-1);
                setSwitcherState(8);
                showNewestHint(state.pluginList);
                showUpdateDialog(state.pluginList);
                break;
            case 12:
                showScannerLayout(true);
                pluginCard.setSwitcherState(-1);
                setSwitcherState(8);
                showNewestHint(state.pluginList);
                break;
            case 13:
                refreshGroupProgress(state.pluginList, state.pluginBean.group);
                break;
            case 14:
                // All three groups are recomputed from the list after the switch label changes to
                // the pause-all text.
                String PAUSE_ALL = context.getString(R.string.pauseall);
                switchView.setText(PAUSE_ALL);
                for (int i = 0; i < 3; i++) {
                    updateGroupState(state.pluginList, i);
                }
                break;
            case 15:
                // Case 15 opens the network dialog as type 1 and case 16 as type 0; the tag text
                // is empty for both.
                showNetChangeDialog(1, "");
                break;
            case 16:
                showNetChangeDialog(0, "");
                break;
            case 17:
                retryButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setSwitcherState(int state) {
        switchView.setState(state);
    }

    /**
     * Marks every item that needs an update with downloadState 7, recomputes the three groups,
     * then asks the view model to download in update mode. The items in the passed list are
     * changed in place.
     */
    public void doUpdate(List<GoogleAppInfo> list) {
        LogUtil2.d(TAG, String.format("MainFragment/doUpdate:thread(%s)", Thread.currentThread().getName()));
        String PAUSE_ALL = context.getString(R.string.pauseall);
        switchView.setText(PAUSE_ALL);

        for (int i = 0; i < list.size(); i++) {
            GoogleAppInfo info = list.get(i);
            if (info.installInfo.isNeedUpdate()) {
                info.downloadState = 7;
            }
        }

        for (int i = 0; i < 3; i++) {
            updateGroupState(list, i);
        }
        viewModel.download(true);
    }

    /**
     * Besides setting the label, this also starts downloading all plugins; callers use it as the
     * resume action.
     */
    public void setSwitchText(String str) {
        switchView.setText(str);
        viewModel.downloadAllPlugin();
    }

    /**
     * Sums size and current position of the items that need an update within the group's slice.
     * getPluginWeight gives the slice's first index and getPluginRank its length, and the loop
     * stops early at the end of the list. Example: start 3, length 4, list of 6 covers indices 3
     * to 5.
     */
    private void updateGroupState(List<GoogleAppInfo> list, int group) {
        if (list == null) {
            return;
        }
        PluginItemBean bean = pluginCard.getItem(group);

        int childSum = PluginUtil.getPluginRank(group);
        int childSart = PluginUtil.getPluginWeight(group);
        boolean hasNeedUpdate = false;
        int maxSize = 0;
        int currentPos = 0;
        for (int i = childSart; i < childSart + childSum && i < list.size(); i++) {
            GoogleAppInfo info = list.get(i);
            InstallInfo installInfo;
            installInfo = info.installInfo;
            if (installInfo.isNeedUpdate()) {
                maxSize += info.size;
                currentPos += info.currnetPos;
            }
            // Once set, hasNeedUpdate stays true for the rest of the loop.
            if (hasNeedUpdate || installInfo.isNeedUpdate()) {
                hasNeedUpdate = true;
            }
        }

        // A group with any pending update shows progress with switcher 7; otherwise progress is
        // hidden and the switcher becomes 10.
        if (hasNeedUpdate) {
            bean.showProgress = true;
            bean.switcherState = 7;
            setGroupProgress(group, maxSize, currentPos);
        } else {
            bean.showProgress = false;
            bean.switcherState = 10;
        }
        pluginCard.refreshItem(bean);
    }

    /**
     * The positive button starts the plugin update through the view model; the negative button
     * only shows the guide import toast with false.
     */
    private void showUpdateDialog(List<GoogleAppInfo> list) {
        updateDialog = DialogHelper.showGoogleAppUpdateDialog(updateDialog, context,
                R.style.theme_dialog_no_title2, list, new BaseDialog.DialogActionListener() {
                    @Override
                    public void onPositive() {
                        viewModel.updateGooglePlugin();
                    }

                    @Override
                    public void onNegative() {
                        fragment.showGuideImportToast(false);
                    }
                });
    }

    /**
     * Every group is recomputed, and the title switches to the newest-version text only if at
     * least one group has data to update. If none do, the title is left unchanged.
     */
    private void showNewestHint(List<GoogleAppInfo> list) {
        int updateNum = 0;
        for (int i = 0; i < 3; i++) {
            if (updateGroupProgress(list, i)) { // 是否有需要更新的游戏
                updateNum++;
            }
        }
        if (updateNum > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.find_newest);
        }
    }

    /**
     * Returns true when the group's update items add up to a size above zero, and updates the card
     * item either way. Indices past the list end, or a null list, are skipped, so a short list
     * yields false.
     */
    private boolean updateGroupProgress(List<GoogleAppInfo> list, int i) {
        int maxSize = 0;
        int sum = 0;
        PluginItemBean bean = pluginCard.getItem(i);
        int childSart = PluginUtil.getPluginWeight(i);
        int childSum = PluginUtil.getPluginRank(i);
        for (int j = childSart; j < childSart + childSum; j++) {
            if (list == null || j >= list.size()) {
                continue;
            }
            GoogleAppInfo info = list.get(j);
            InstallInfo installInfo;
            installInfo = info.installInfo;
            if (installInfo.isNeedUpdate()) {
                maxSize += info.size;
                sum += info.currnetPos;
            }
        }

        LogUtil2.d(TAG, "showUpdateByGroup max: " + maxSize);

        // Unlike updateGroupState, this branch does not set showProgress; it sets switcher 8 and
        // clears switcherFirst.
        if (maxSize > 0) {
            setGroupProgress(i, maxSize, sum);
            bean.switcherFirst = false;
            bean.switcherState = 8;
            pluginCard.refreshItem(bean);
            return true;
        } else {
            bean.showProgress = false;
            bean.switcherState = 10;
            pluginCard.refreshItem(bean);
            return false;
        }
    }

    /**
     * A null list sets every card switcher to 7 and an empty list sets every one to 9. Otherwise
     * each non-negative plugin index is mapped to its group, whose switcher becomes 7. Several
     * indices in one group refresh the same item repeatedly.
     */
    private void showDownloadingState(List<Integer> unFinish) {
        if (unFinish == null) {
            pluginCard.setSwitcherState(7);
        } else if (unFinish.size() == 0) {
            pluginCard.setSwitcherState(9);
        } else {
            for (Integer pkgState : unFinish) {
                if (pkgState >= 0) {
                    int i = PluginUtil.getPluginGroupOfIndex(pkgState);
                    PluginItemBean item = pluginCard.getItem(i);
                    item.switcherState = 7;
                    pluginCard.refreshItem(item);
                }
            }
        }
    }

    /**
     * Counts the group's items that are downloaded, installed or failed, then picks a switcher
     * state. Which downloadState codes count depends on whether the first list item has an empty
     * type. The loop expects the list to cover the group's whole slice.
     */
    private void switchStateByGroup(List<GoogleAppInfo> list, int group) {
        LogUtil2.d(TAG, String.format("MainFragment/switchStateByGroup:thread(%s) group(%s)", Thread.currentThread().getName(), group));
        PluginItemBean bean = pluginCard.getItem(group);
        int groupChildNum = PluginUtil.getPluginRank(group);
        int groupChildStart = PluginUtil.getPluginWeight(group);
        int errorCount = 0;
        int installCount = 0;
        int downCount = 0;
        if (list == null || list.size() == 0) {
            return;
        }
        // The first item's type alone decides the counting mode for every group.
        boolean isFirstInstall = TextUtils.isEmpty(list.get(0).type);
        for (int i = groupChildStart; i < groupChildStart + groupChildNum; i++) {
            GoogleAppInfo info = list.get(i);
            if (isFirstInstall) {
                if (info.downloadState == 4) {
                    downCount++;
                } else if (info.downloadState == 6) {
                    installCount++;
                } else if (info.downloadState == 11) { // 表示下载错误
                    errorCount++;
                }
            } else {
                if (info.downloadState == 9) {
                    downCount++;
                } else if (info.downloadState == 10) {
                    installCount++;
                } else if (info.downloadState == 11) { // 表示下载错误
                    errorCount++;
                }
            }
        }
        LogUtil2.d(TAG, "switchStateByGroup group: " + group +
                " groupChildNum: " + groupChildNum +
                " isFirstInstall: " + isFirstInstall +
                " errorCount: " + errorCount +
                " installCount: " + installCount +
                " downCount: " + downCount);
        // Errors win over everything else: the group gets switcher 11, the main switch becomes 9
        // and a retry listener is attached. If no rule matches, the bean is not refreshed.
        if (errorCount > 0) {
            bean.switcherState = 11;
            setSwitcherState(9);
            bean.retryClickListener = new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    retryDownload();
                }
            };
            pluginCard.refreshItem(bean);
        } else if (installCount == groupChildNum) {
            // 都安装了
            if (isFirstInstall) {
                bean.switcherState = 6;
            } else {
                bean.switcherState = 10;
                bean.showProgress = false;
            }
            pluginCard.refreshItem(bean);
        } else if (downCount + installCount == groupChildNum) {
            if (isFirstInstall) {
                bean.switcherState = 4;
                // In first-install mode a fully downloaded group is forced to a full bar of 100 of
                // 100.
                if (bean.progress != 100) {
                    bean.maxSize = 100;
                    bean.progress = 100;
                }
            } else {
                bean.switcherState = 9;
            }
            pluginCard.refreshItem(bean);
        }
    }

    /**
     * Asks for confirmation first. On confirm, the unfinished indices are shown in the
     * download-all state before the view model schedules the re-download.
     */
    private void retryDownload() {
        DialogHelper.showRetryDownloadPluginDialog(context, new Runnable() {
            @Override
            public void run() {
                List<Integer> unFinish = getUnfinishedList();
                updateSwitchState(1, unFinish);
                viewModel.reDownloadDelay();
            }
        });
    }

    private List<Integer> getUnfinishedList() {
        return viewModel.getUnFinishInstallList();
    }

    /**
     * Only on API 21 to 23. When the group that owns the package is complete, the group's pending
     * ticks are dropped and one immediate message 35 is sent with footer -1. Per refreshProgress,
     * that fixes the bar at 100 of 100. An unknown package (group below 0) sends nothing.
     */
    private void installGroup(String packageName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) { //安装6.0及以下的手机

            boolean isGpComplete = PluginUtil.isPluginGroupComplete(appContext, packageName);
            int group = PluginUtil.getPluginGroupOfPackage(packageName);
            LogUtil2.d(TAG, "install group: " + group + " pkgName: " + packageName);
            if (isGpComplete && group >= 0) {
                progressHandler.removeMessages(35, Integer.valueOf(group));
                Message message = progressHandler.obtainMessage(35);
                Bundle bundle = new Bundle();
                bundle.putInt("group", group);
                bundle.putInt("currentPos", 100);
                bundle.putInt("footer", -1);
                bundle.putLong("max", 100L);
                message.setData(bundle);
                progressHandler.sendMessage(message);
            }
        }
    }

    /**
     * start download
     */
    private void startDownload(GoogleServiceViewModel.PluginState state) {
        LogUtil2.d(TAG, String.format("MainFragment/startDownloadGoogleService:thread(%s)", Thread.currentThread().getName()));
        // In update mode only the indices of items needing an update are passed, so just their
        // groups switch to 7. Otherwise a null list sets every card switcher to 1.
        if (state.isUpdate) {
            // A null list in update mode leaves every switcher unchanged.
            if (state.pluginList != null) {
                List<Integer> unFinish = new ArrayList<>();
                for (GoogleAppInfo info : state.pluginList) {
                    if (info.installInfo.isNeedUpdate()) {
                        unFinish.add(info.installInfo.getIndex());
                    }
                }
                updateSwitchState(7, unFinish);
            }
        } else {
            updateSwitchState(1, null);
        }
    }

    // update from switch
    public void updateSwitchState(int switchState, List<Integer> unFinished) {
        // Each case first updates the card items through the unfinished list and then sets the
        // main switch to the same code. Cases 1 and 2 also report the pause state, with the
        // default reason and with a manual-pause reason respectively. Other codes change nothing.
        switch (switchState) {
            case 1:
                showDownAll(unFinished);
                setSwitcherState(1);
                BiUploadHelper.getInstance().reportPluginPauseState(context, BiEventPluginPause.Reason.REASON_DEFAULT, true);
                break;
            case 2:
                showPauseAll(unFinished);
                setSwitcherState(2);
                BiUploadHelper.getInstance().reportPluginPauseState(context, "手动暂停", false);
                break;
            case 7:
                showDownloadingState(unFinished);
                setSwitcherState(7);
                break;
            case 8:
                showPauseAll(unFinished);
                setSwitcherState(8);
                break;
        }
    }

    /**
     * Null sets every card switcher to 1 and an empty list sets every one to 4. Otherwise each
     * non-negative index marks its group with switcher 1.
     */
    private void showDownAll(List<Integer> unFinish) {

        LogUtil2.d(TAG, "showDownAll unFinished : " + unFinish);

        if (unFinish == null) {
            pluginCard.setSwitcherState(1);
        } else if (unFinish.size() == 0) {
            pluginCard.setSwitcherState(4);
        } else {
            for (Integer pkgState : unFinish) {
                if (pkgState >= 0) {
                    int i = PluginUtil.getPluginGroupOfIndex(pkgState);
                    PluginItemBean item = pluginCard.getItem(i);
                    item.switcherState = 1;
                    pluginCard.refreshItem(item);
                }
            }
        }
    }

    /**
     * An empty list sets every card switcher to 4 in update mode 1 and to 9 otherwise. Each
     * non-negative index marks its group with 2 in mode 1 and 8 otherwise. The method reads
     * unFinish.size() after its logging loop.
     */
    private void showPauseAll(List<Integer> unFinish) {
        LogUtil2.d(TAG, "showPauseAll state: " + unFinish);
        if (unFinish != null) {
            Iterator iterator = unFinish.iterator();
            while (iterator.hasNext()) {
                Integer integer = (Integer) iterator.next();
                LogUtil2.d(TAG, "showPauseAll integer: " + integer);
            }
        }
        if (unFinish.size() == 0) {
            int state;
            if (viewModel.getUpdateMode() == 1) {
                state = 4;
            } else {
                state = 9;
            }
            pluginCard.setSwitcherState(state);
        } else {
            for (Integer pkgState : unFinish) {
                if (pkgState >= 0) {
                    int i = PluginUtil.getPluginGroupOfIndex(pkgState);
                    PluginItemBean item = pluginCard.getItem(i);
                    item.switcherState = viewModel.getUpdateMode() == 1 ? 2 : 8;
                    pluginCard.refreshItem(item);
                }
            }
        }
    }

    /**
     * Message 37 is queued three seconds later unless the guideRankingDialog flag in sp_total_info
     * is already true.
     */
    private void showGuideDelayed() {
        SharedPrefsHelper sp_total_info = SharedPrefsHelper.open(appContext, "sp_total_info");
        boolean showed = sp_total_info.getBoolean("guideRankingDialog", false);
        if (!showed) {
            Message msg = progressHandler.obtainMessage(37);
            //启动第一个下载请求3秒后
            progressHandler.sendMessageDelayed(msg, 3 * 1000L);
        }

    }

    /**
     * Recomputes one group's bar. Lists that are null, empty or shorter than 11 entries are
     * ignored. Both totals start at 100, so a group with nothing counted yields 100 of 100, which
     * setGroupProgress shows as a full bar.
     */
    private void refreshGroupProgress(List<GoogleAppInfo> list, int group) {
        if (pluginCard.getItemCount() < group || list == null || list.size() == 0 || list.size() < 11) {
            return;
        }
        PluginItemBean bean = pluginCard.getItem(group);

        int groupChildNum = PluginUtil.getPluginRank(group);
        int groupChildStart = PluginUtil.getPluginWeight(group);
        boolean hasNeedUpdate = false;
        int typeFlag = 0;
        int maxSize = 100;
        int currentPos = 100;
        // With an empty type in the first item, the group counts items of installType 4 that are
        // not in downloadState 11. Otherwise it counts items that need an update.
        boolean isFirstInstall = TextUtils.isEmpty(list.get(0).type);
        for (int i = groupChildStart; i < groupChildStart + groupChildNum; i++) {
            GoogleAppInfo info = list.get(i);
            InstallInfo installInfo = info.installInfo;
            if (isFirstInstall) {
                // 等于11表示下载出错
                if (info.downloadState != 11) {
                    typeFlag = installInfo.installType;
                    if (typeFlag == 4) {
                        // Example in first-install mode: two items of installType 4 with sizes 300
                        // and 200 and positions 150 and 0 give max 600 and position 250, counting
                        // the starting 100s.
                        maxSize += info.size;
                        currentPos += info.currnetPos;
                    }
                }
            } else {
                typeFlag = installInfo.installType;
                if (installInfo.isNeedUpdate()) {
                    maxSize += info.size;
                    currentPos += info.currnetPos;
                }


                if (hasNeedUpdate || installInfo.isNeedUpdate()) {
                    hasNeedUpdate = true;
                }
            }
        }

        // In first-install mode the bar is always set, while in update mode a group with nothing
        // to update hides its bar and gets switcher 10.
        if (isFirstInstall) {
            setGroupProgress(group, maxSize, currentPos);
        } else {
            if (hasNeedUpdate) { // 需要更新
                setGroupProgress(group, maxSize, currentPos);
            } else {
                bean.showProgress = false;
                bean.switcherState = 10;
                pluginCard.refreshItem(bean);
            }
        }
    }

    /**
     * For each of the three groups, progress is computed before the switcher, so the switcher
     * state set last stays on the item.
     */
    public void refreshAllGroups(List<GoogleAppInfo> list) {
        for (int i = 0; i < 3; i++) {
            refreshGroupProgress(list, i);
            updateGroupSwitcher(list, i);
        }
    }

    /**
     * Counts items with installType 4 and 0 in the group's slice. All installed gives 6, any with
     * type 4 gives 1, and anything else gives 4. The list must be non-null and cover the slice.
     */
    private void updateGroupSwitcher(List<GoogleAppInfo> plist, int group) {
        if (pluginCard.getItemCount() < group) {
            return;
        }
        PluginItemBean bean = pluginCard.getItem(group);

        int childSum = PluginUtil.getPluginRank(group);
        int childSart = PluginUtil.getPluginWeight(group);
        int needDownload = 0;
        int installed = 0;
        for (int i = childSart; i < childSart + childSum; i++) {
            InstallInfo installInfo = plist.get(i).installInfo;
            if (installInfo.installType == 4) {
                needDownload++;
            } else if (installInfo.installType == 0) {
                installed++;
            }
        }
        int state = 4;
        if (installed == childSum) {
            state = 6;
        } else if (needDownload > 0) {
            state = 1;
        } else {
            state = 4;
        }
        bean.switcherState = state;
        pluginCard.refreshItem(bean);
    }

    private void mockProgress(List<GoogleAppInfo> list) {
        if (mockCount <= 0) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            mockProgressByGroup(list, i);
        }
    }

    /**
     * Chooses the same switcher state as updateGroupSwitcher but also sets a fixed bar: 100 of 100
     * for states 6 and 4, 0 of 100 for state 1.
     */
    private void mockProgressByGroup(List<GoogleAppInfo> list, int group) {
        LogUtil2.d(TAG, String.format("MainFragment/mockProgressByGroup:thread(%s)", Thread.currentThread().getName()));
        int groupChildNum = PluginUtil.getPluginRank(group);
        int groupChildStart = PluginUtil.getPluginWeight(group);

        int needDownCount = 0;
        int installedCount = 0;
        for (int i = groupChildStart; i < groupChildStart + groupChildNum; i++) {
            InstallInfo installInfo = list.get(i).installInfo;
            if (installInfo.installType == 4) {
                needDownCount++;
            } else if (installInfo.installType == 0) {
                installedCount++;
            }
        }
        LogUtil2.d(TAG, "mockProgressByGroup needDownNum: " + needDownCount + " installedCount: " + installedCount);
        int state;
        if (installedCount == groupChildNum) {
            state = 6;
            setGroupProgress(group, 100, 100);
        } else if (needDownCount > 0) {
            state = 1;
            setGroupProgress(group, 100, 0);
        } else {
            state = 4;
            setGroupProgress(group, 100, 100);
        }

        PluginItemBean bean = pluginCard.getItem(group);
        bean.switcherState = state;
        pluginCard.refreshItem(bean);
    }

    /**
     * Stores a group's bar. A zero max or negative group does nothing, and 100 of 100 is stored
     * directly as complete. On API 21 to 23 a finished position is not shown at once: a tick with
     * a footer from getPluginPriority is queued instead, and a lower position is scaled by
     * getPluginRatio.
     */
    public void setGroupProgress(int group, long maxSize, long currentPos) {
        if (maxSize == 0 || group < 0) {
            return;
        }
        PluginItemBean bean = pluginCard.getItem(group);
        if (maxSize == 100 && currentPos == 100) {
            bean.progress = 100;
            bean.maxSize = 100;
            pluginCard.refreshItem(bean);
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) { //安装6.0及以下的手机
            // Here the bar is not touched; the queued tick starts from the item's stored progress
            // and steps it toward max in refreshProgress.
            if (currentPos >= maxSize) {
                LogUtil2.d(TAG, "setMaxProgress group : " + group + " max: " + maxSize + " progress : " + currentPos);
                Message refreshMsg = progressHandler.obtainMessage(35);
                Bundle data = new Bundle();
                data.putInt("group", group);
                data.putLong("max", maxSize);
                data.putInt("footer", PluginUtil.getPluginPriority(group, maxSize));
                refreshMsg.setData(data);
                refreshMsg.obj = Integer.valueOf(group);
                progressHandler.sendMessageDelayed(refreshMsg, 1000L);
                return;
            } else {
                // The scaled value is truncated to a long. For example, a ratio of 0.5 would turn
                // 80 into 40.
                long offset = (long) (currentPos * PluginUtil.getPluginRatio(group));
                currentPos = offset;
            }
        }
        // Both values are narrowed to int, so sizes above Integer.MAX_VALUE would wrap.
        bean.progress = (int) currentPos;
        bean.maxSize = (int) maxSize;
        pluginCard.refreshItem(bean);
        LogUtil2.d(TAG, "setMaxProgress group : " + group + " max: " + maxSize + " progress : " + currentPos);
    }

    /**
     * Dismisses any open pause confirmation and posts environment setup to workHandler. It records
     * the versions of three packages on a serial thread, sets the success title if the title is
     * visible, and finally starts the view model's init and update check.
     */
    private void onEnvironmentReady() {
        if (containerDialog != null && containerDialog.isVisible() && !containerDialog.isRemoving()) {
            containerDialog.dismissAllowingStateLoss();
        }

        LogUtil2.d(TAG, String.format("MainFragment/initConfig:thread(%s) prepareEnvironment(%s)", Thread.currentThread().getName(), isPreparing()));
        prepareEnvironment2();
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                Map<String, String> pkgVersionKeyMap = new HashMap<>();
                pkgVersionKeyMap.put("com.google.android.gms", "GMS_version");
                pkgVersionKeyMap.put("com.android.vending", "play_version");
                pkgVersionKeyMap.put("com.google.android.play.games", "games_version");
                Set<String> keys = pkgVersionKeyMap.keySet();
                // Only installed packages are recorded, each as a preset BI parameter in the form
                // versionName,versionCode under its mapped key.
                for (String pkg : keys) {
                    PackageInfo info = GameLibManager.getInstance().getPackageInfo(pkg, 0);
                    if (info != null) {
                        String key = pkgVersionKeyMap.get(pkg);
                        BiManager.setPublicPresetParam(key, info.versionName + "," + info.versionCode);
                        LogUtil2.d(TAG, "setGoogleVersion:pkg=" + pkg + ",version=" + "【" + info.versionName + "," + info.versionCode + "】");
                    }
                }
            }
        });
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.setText(ResourceUtil2.getStringByName(appContext, "scanner_environment_success"));
        }
        viewModel.initAndCheckUpdate();
    }

    public void showGoogleDialog() {
        DialogHelper.showRestoreGmsInfoDialog(context, getActivity());
    }

    private void showAppDialog(List<GaltenorAppInfo> downloadedApps) {
        DialogHelper.showRecoverGpDownloadDialog(context, downloadedApps);
    }

    /**
     * Without a view model, preparation is treated as not running.
     */
    private boolean isPreparing() {
        if (viewModel != null) {
            return viewModel.isPrepareEnvironment();
        }
        return false;

    }

    /**
     * Skipped while preparation runs or without a context. Otherwise a service intent with the
     * package-scoped action is sent. startService can throw, for example when background service
     * starts are not allowed, so failures are only printed.
     */
    private void checkCompileState(Context context) {
        if (isPreparing()) {
            Log.d(TAG, "checkGoogleServiceCompileState preparing");
            return;
        }
        if (context == null) {
            Log.d(TAG, "checkGoogleServiceCompileState context == null");
            return;
        }
        LogUtil2.d(TAG, "checkGoogleServiceCompileState to check");
        try {
            Intent intent = new Intent(context, SmtServService.class);
            intent.setAction(context.getPackageName() + ".action.check_google_service_compile_state");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prepare the environment
     */
    public void prepareEnvironment2() {
        // The whole setup runs on workHandler's thread. Dialogs and the task update are posted
        // back with ThreadPool.mainThread, and the ad config pull goes to ThreadPool.io.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                GameLibManager.getInstance().refreshPackage(0, "com.google.android.gms", new String[]{"__ALL_EXTERNAL_LIST__"});
                AppInitHelper.prepare(context);
                if (AppInitHelper.needGoogleDialog(context)) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            showGoogleDialog();
                        }
                    });
                }
                // A null result counts like true, and the null check comes first so the Boolean
                // unboxing below cannot throw.
                Boolean prepareResult = ProcessInitializer.getPrepareResult();
                Log.d(TAG, "onEnvironmentPrepareCompleted : " + prepareResult);
                if (prepareResult == null || prepareResult == true) {
                    //检查是否是要恢复GP市场的app
                    final List<GaltenorAppInfo> downloadedGpApps = ToGpUtil.getDownloadedGpApps(context);
                    LogUtil2.d(TAG, "onEnvironmentPrepareCompleted: " + downloadedGpApps);
                    if (!ListUtil.isEmpty(downloadedGpApps)) {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                showAppDialog(downloadedGpApps);
                            }
                        });
                    }
                }
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The task update is skipped while the real-name dialog is showing, so it
                        // is not retried later from here.
                        if (!RealNameAuthenticationDialogUtil.getInstance().isDialogShowing()) {
                            AscentTaskHelper.getInstance(context).update(context, new AscentTaskHelper.UpdateParams(1, true));
                        }
                    }
                });
                PluginUtil.startSafetyNetService();
                TaskHelper.setTaskFinished(context, 1, true);
                checkCompileState(context);
                //请求广告模块数据
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        if (!RouterServices.adModule.isCopyFromAsset() && context != null) {
                            VersionManager.getInstance().pullAdJarConfigFromServer(context.getApplicationContext());
                        }
                    }
                });
            }
        });
        // Runs on the calling thread right away, before the setup posted to workHandler has
        // necessarily run.
        BiUploadHelper.refreshUploadState(context);
    }

    /**
     * Hides or shows the layout after a check on a background queue, then applies it on the main
     * thread. A hide request is dropped if the banner pref is true, the config is enabled, a game
     * is running and the assistant is unavailable or not valid together. In that case a banner
     * broadcast is sent instead.
     */
    public void showScannerLayout(final boolean show) {
        Log.d(TAG, String.format("showScannerLayout:thread(%s) show(%s)", Thread.currentThread().getName(), show));
        ThreadPool.queue(new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper p = SharedPrefsHelper.open(context, "extractInfo");
                boolean need_prop_err_banner = p.getBoolean("need_prop_err_banner", true);
                if (need_prop_err_banner && !show && GamePluginUtils.isConfigEnabled(context) && GameUtil.isGameRunning()
                        && (!PlatSdkHelper.isAssistantAvailable(appContext) || !PlatSdkHelper.isValidTogether(appContext))) {
                    Intent intent = new Intent(context.getPackageName() + ".action.need.correlation.error.banner");
                    context.sendBroadcast(intent);
                    p.putBoolean2("need_prop_err_banner_check", false);
                    Log.e("PluginPresenter", String.format("showScannerLayout:thread(%s) ignore show(%s)，" +
                                    " isAssistantAvailable(%s), isValidToghter(%s)",
                            Thread.currentThread().getName(), show,
                            PlatSdkHelper.isAssistantAvailable(appContext),
                            PlatSdkHelper.isValidTogether(appContext)));
                    return;
                }
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The layout is only changed while the activity exists and is not
                        // finishing, because the task may run after the screen is gone.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            Log.e("PluginPresenter", String.format("showScannerLayout:thread(%s) ignore activity not active(%s),show(%s)",
                                    Thread.currentThread().getName(), getActivity(), show));
                            return;
                        }
                        fragment.showScannerView(show);
                    }
                });
            }
        });
    }

    /**
     * Routes a switch tap by the view model's update mode. In mode 0 every plugin is paused first:
     * switch 8 then resumes over Wi-Fi or asks through the type-2 dialog, and switch 7 shows the
     * paused state. Mode 1 maps 2 to resume, 1 to pause and 9 to retry, and anything else fetches
     * service info. Mode -1 updates or fetches info depending on the compat check.
     */
    public void updateOrInstall(int switchType) {
        List<Integer> unFinish = getUnfinishedList();
        LogUtil2.d(TAG, "updateOrInstall:" + getViewModelState() + " state:" + switchType);
        if (getViewModelState() == 0) {
            viewModel.pauseAllPlugin();
            if (switchType == 8) {
                updateSwitchState(7, unFinish);
                String PAUSE_ALL = ResourceUtil2.getStringByName(appContext, "pauseall");
                if (NetworkStateUtils.isWifiConnected(appContext)) {
                    // setSwitchText also calls downloadAllPlugin, so on Wi-Fi the pause above is
                    // followed at once by a full resume.
                    setSwitchText(PAUSE_ALL);
                } else {
                    showNetChangeDialog(2, PAUSE_ALL);
                }
            } else if (switchType == 7) {
                StatisticsManager2.getInstance().reportNetworkState(context, NetworkStateUtils.isWifiConnected(context));
                updateSwitchState(8, unFinish);
            }
        } else if (getViewModelState() == 1) {
            if (switchType == 2) {
                updateSwitchState(1, unFinish);
                viewModel.downloadAllPlugin();
            } else if (switchType == 1) {
                updateSwitchState(2, unFinish);
                fragment.reloadHomeData();
                StatisticsManager2.getInstance().reportNetworkState(context, NetworkStateUtils.isWifiConnected(context));
            } else if (switchType == 9) {
                retryDownload();
            } else {
                viewModel.getGoogleServiceInfo();
            }
        } else if (getViewModelState() == -1) {
            if (ArchCompatManager.getInstance(context).isCompatPrimary()) {
                viewModel.updateGooglePlugin();
            } else {
                viewModel.getGoogleServiceInfo();
            }
        }
    }

    /**
     * Returns true, consuming the click, only when a pause was requested, the config is enabled
     * and compat is primary. Without the assistant a correlation broadcast is sent and the request
     * stays pending. Otherwise the request is cleared and the layout is hidden.
     */
    public boolean checkPendingPause() {
        if (pauseRequested && GamePluginUtils.isConfigEnabled(context)) {
            if (ArchCompatManager.getInstance(context).isCompatPrimary()) {
                if (!PlatSdkHelper.isAssistantAvailable(context)) {
                    MainHelper.sendCorrelationBroadcast(context);
                } else {
                    pauseRequested = false;
                    showScannerLayout(false);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the card into the paused look: main switch 2, every item switcher 11, and full bars for
     * the three groups. It also arms pauseRequested for the next click.
     */
    public void setPauseState() {
        setSwitcherState(2);
        pauseRequested = true;
        pluginCard.setSwitcherState(11);
        for (int i = 0; i < 3; i++) {
            setGroupProgress(i, 100, 100);
        }
    }

    public void onSwitchClick() {
        // The state is read before checkPendingPause, and the dialog's left button later uses this
        // value rather than the switch state at the time of the button press.
        int state = switchView.getState();
        if (checkPendingPause()) {
            return;
        }
        if (AbTestConfig.isEnabled()) {
            // Under the AB config, taps in states 7 and 1 ask for confirmation first. The message
            // and left button change when mobile data is connected. Only the left button performs
            // the action; the right one just closes the dialog.
            if (state == 7 || state == 1) {
                String promotWifi = context.getString(R.string.pause_google_plugin_download_wifi);
                String promotText = NetworkStateUtils.isMobileConnected(context)
                        ? context.getString(R.string.pause_google_plugin_download_mobile) : promotWifi;

                String pauseWifi = context.getString(R.string.state_pause);
                String leftText = NetworkStateUtils.isMobileConnected(context)
                        ? context.getString(R.string.wifi_auto_download) : pauseWifi;

                // Kept in a field so onEnvironmentReady can dismiss it if the environment becomes
                // ready while it is open.
                containerDialog = new ContainerDialog.Builder()
                        .setTitle(context.getString(R.string.tips))
                        .setMessage(promotText)
                        .setLeftText(leftText)
                        .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogFragment dialog) {
                                dialog.dismissAllowingStateLoss();
                                updateOrInstall(state);
                            }
                        })
                        .setRightText(context.getString(R.string.state_continue))
                        .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogFragment dialog) {
                                dialog.dismissAllowingStateLoss();
                            }
                        })
                        .build();
                containerDialog.show(fragment.getChildFragmentManager(), "pauseDownloadGooglePlugin");
            } else {
                updateOrInstall(state);
            }
        } else {
            updateOrInstall(state);
        }
    }

    private int getViewModelState() {
        return viewModel.getUpdateMode();
    }

    /**
     * Type 0 asks before downloading the remaining size, 1 before an update, and 2 before resuming
     * a paused update. The dialog is built once. Its listeners read the current kind through
     * getType().
     */
    public void showNetChangeDialog(final int type, final String tag) {
        LogUtil2.d(TAG, "showNetChangeDialog: " + type + " text: " + tag);
        if (type == 0) {
            // The stat for type 0 is sent on every call, even when the dialog is already showing
            // and nothing else changes.
            showHint(52, type + 1, 1);
        }

        if (netStateDialog == null) {
            netStateDialog = new TextDialog(getActivity(), R.style.theme_dialog_no_title2);
            netStateDialog.setOnActionListener(new BaseDialog.DialogActionListener() {
                @Override
                public void onPositive() {
                    // The type is read at click time because the dialog and this listener are
                    // created once and shared by all later calls with other types.
                    int netStateDialogType = netStateDialog.getType();
                    LogUtil2.d(TAG, "positiveClick netStateDialogType: " + netStateDialogType);
                    // Type 0 confirms a download: the stat is sent, groups are refreshed, download
                    // starts in non-update mode and the guide is queued. Type 1 runs doUpdate and
                    // type 2 resumes all plugins.
                    if (netStateDialogType == 0) {
                        showHint(53, netStateDialogType + 1, 1);
                    }
                    if (netStateDialogType == 0) {
                        refreshAllGroups(viewModel.getGoogleAppInfoList());
                        viewModel.download(false);
                        showGuideDelayed();
                    } else if (netStateDialogType == 1) {
                        doUpdate(viewModel.getGoogleAppInfoList());
                    } else if (netStateDialogType == 2) {
                        String PAUSE_ALL = ResourceUtil2.getStringByName(appContext, "pauseall");
                        setSwitchText(PAUSE_ALL);
                    }
                }

                @Override
                public void onNegative() {
                    // For type 0, declining goes through checkNetworkResume before the stat is
                    // sent. The network state is reported for every type.
                    int netStateDialogType = netStateDialog.getType();
                    if (netStateDialogType == 0) {
                        checkNetworkResume();
                    }
                    if (netStateDialogType == 0) {
                        showHint(54, netStateDialogType + 1, 1);
                    }
                    StatisticsManager2.getInstance().reportNetworkState(context, NetworkStateUtils.isWifiConnected(context));
                }
            });

            netStateDialog.setKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    int netStateDialogType = netStateDialog.getType();
                    // Back mirrors the negative button. Returning false leaves the key unconsumed,
                    // so the dialog still handles back itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (netStateDialogType == 0) {
                            checkNetworkResume();
                        }
                        if (netStateDialogType == 0) {
                            showHint(54, netStateDialogType + 1, 1);
                        }
                        StatisticsManager2.getInstance().reportNetworkState(context, NetworkStateUtils.isWifiConnected(context));
                    }
                    return false;
                }
            });
            netStateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        // While the dialog is showing, a new call does not change its type or texts, so the first
        // caller's kind stays in effect.
        if (!netStateDialog.isShowing()) {

            netStateDialog.setType(type);
            String leftText = null;
            String rightText = null;
            String promptInfo = null;
            // Update prompts use the total update size. The title is set only when the template
            // exists and the size is above zero, and the size is formatted with English units.
            if (type == 1 || type == 2) {
                String updateNotice = ResourceUtil2.getStringByName(appContext, "mobile_net_update_notice_content");
                long totalUpdateSize = PluginUtil.getTotalUpdateSize(viewModel.getGoogleAppInfoList());
                if (!TextUtils.isEmpty(updateNotice) && totalUpdateSize > 0) {
                    promptInfo = String.format(updateNotice, FileSizeUtil.formatSizeInEnglish(context, totalUpdateSize)); // 默认是英文的单位
                }
                rightText = ResourceUtil2.getStringByName(appContext, "download");
                leftText = ResourceUtil2.getStringByName(appContext, "ignore_that");
            } else if (type == 0) {
                long fileSize = PluginUtil.getRemainingDownloadSize(viewModel.getGoogleAppInfoList());
                String content = context.getString(R.string.net_check_content);
                String fileSizeTxt = StringUtils.formatFileSize(appContext, fileSize);
                LogUtil2.d(TAG, "showNetChangeDialog fileSize: " + fileSizeTxt + " net_check_content: " + content);
                promptInfo = StringUtils.format2(content, new String[]{fileSizeTxt});
                boolean needCheckNative = PluginUtil.isDisplayStyleEnabled(appContext) && !PluginUtil.canCancelOrImportNative(appContext, viewModel.getGoogleAppInfoList());
                rightText = ResourceUtil2.getStringByName(appContext, "download");
                leftText = ResourceUtil2.getStringByName(appContext, !PluginUtil.isAssistantInstalled(appContext) && needCheckNative ? "add_native" : "ignore_that");
            }

            // An empty prompt leaves whatever title the reused dialog had from an earlier call.
            if (!TextUtils.isEmpty(promptInfo)) {
                netStateDialog.setTitle(promptInfo);
            }

            netStateDialog.show();
            netStateDialog.setContent(rightText, leftText);
        }
    }

    /**
     * With the display style enabled and no assistant installed, declining cancels the download;
     * otherwise only the guide message is queued.
     */
    private void checkNetworkResume() {
        if (PluginUtil.isDisplayStyleEnabled(appContext) && !PluginUtil.isAssistantInstalled(appContext)) {
            viewModel.cancelDownload();
        } else {
            showGuideDelayed();
        }
    }

    private void showHint(int hintCode, int resultType, int title) {
        HomeNaviHelper.sendSpaceStatExtra(context, hintCode, resultType, title);
    }

    /**
     * The cast holds because context comes from the fragment's activity, which is used here as a
     * FragmentActivity.
     */
    private FragmentActivity getActivity() {
        return (FragmentActivity) context;
    }

    public SwitchTextView getSwitchView() {
        return switchView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public int[][] getProgressList() {
        return pluginCard.getProgressList();
    }

    public List<Integer> getDownSwitcherState() {
        return pluginCard.getDownSwitcherState();
    }
}
