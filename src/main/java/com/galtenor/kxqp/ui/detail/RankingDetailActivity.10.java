package com.galtenor.kxqp.ui.detail;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.mibelor.bytedancebi.report.BiEventReporter;
import com.mibelor.bytedancebi.util.DurationFormatter;
import com.mibelor.ggspace.main.AppResources;
import com.mibelor.ab_builder.config.AbTestChecker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ApiRequest;
import com.galtenor.kxqp.importer.AppImporter;
import com.galtenor.kxqp.bean.ReponsePlayableArea;
import com.galtenor.kxqp.bean.ReponsePlayableGameInfo;
import com.galtenor.kxqp.bean.ReponsePlayablePort;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.store.common.CommonDialog;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.bean.PingIpInfo;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.helper.BiReporter;
import com.galtenor.kxqp.gs.helper.DownloadPermission;
import com.galtenor.kxqp.gs.thread.TaskExecutor;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.ui.home.AssistantPackageHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.AppUtil;
import com.galtenor.kxqp.gs.util.GreenButtonChecker;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpHelper;
import com.galtenor.kxqp.gs.util.StringUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.manager.AssistPackageManager;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.quick.sdk.slice.SliceResolvedActivity;
import http.HttpRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Detail page for a ranking entry. Besides page reporting, it launches cloud play: it measures
 * delay to each play area, keeps the fastest server and asks that server for a play port.
 */
public class RankingDetailActivity extends DeepBaseActivity implements ShareDialog.ShareListener, RankingDetailContract.RankingDetailView {
    private RankingDetailInfo detailInfo = new RankingDetailInfo();

    private int pendingIndex;

    @Override
    public void onAppInfoListLoaded(List<GaltenorAppInfo> list) {
        // A fresh list holds the entries, so the caller's list object is not shared with this
        // activity.
        appInfoList = new ArrayList<>();
        appInfoList.addAll(list);
        // The launched-game handling only runs for the test group, and only once the
        // "last_app_and_count" store records a launched game.
        if (AbTestChecker.isInTestGroup(mContext)){
            // 已经启动过游戏
            boolean hasLanchedGame = SpHelper.getInstance(mContext, "last_app_and_count").getBoolean("sp_key_has_Launched_game", false);
            if (hasLanchedGame) {
                handleLaunchedGame();
            }
        }
    }

    @Override
    public int getType() {
        return pendingIndex;
    }

    private String bestPortServer;
    private float bestDelayTime;
    private boolean requestingPlayArea;
    private boolean playRequested;
    private final Object lock = new Object();

    /**
     * Runs on TaskExecutor, so every dialog, loading and report step that touches the UI is posted
     * back with runOnUiThread.
     */
    private void startPlayGame(final String packageName, final String portUrl) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // TextUtils.isEmpty is also true for null, so a missing port URL ends here with a
                // failure report and the max-players dialog.
                if (TextUtils.isEmpty(portUrl)) {
                    Log.e("RankingDetailActivity", "startPlayGame no port url " + portUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BiReporter.getInstance().reportMaxPlayerPopup(mContext, mPageDes.firstPage, 3, "启动失败", appInfo2);
                            hideLoading();
                            showMaxPlayersDialog();
                        }
                    });
                    return;
                }
                ApiRequest request = new ApiRequest<>(mContext);
                LogUtil.d("RankingDetailActivity", "startPlayGame urlGetPort: " + portUrl);
                String uid = GameUtil.getIntance().getUid(mContext);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                LogUtil.d("RankingDetailActivity", "startPlayGame DisplayMetrics dm.widthPixels: " + dm.widthPixels
                        + ", heightPixels = " + dm.heightPixels + ", densityDpi = " + dm.densityDpi);
                HttpRequest requestData = new HttpRequest.RequestBuilder()
                        .add("uid", uid)
                        .add("package_name", packageName)
                        .add("width", String.valueOf(dm.widthPixels))
                        .add("height", String.valueOf(dm.heightPixels))
                        .add("dpi", String.valueOf(dm.densityDpi))
                        .build();
                request.setCall(ApiManager.getInstance().getApiService(mContext, 15000L, 15000L, portUrl == null ? "https://api.cloudgame.example/" : portUrl).getPlayPort(requestData));
                ResponseData responsePortData = request.execute();
                LogUtil.d("RankingDetailActivity", "startPlayGame responsePortData:" + responsePortData);
                ReponsePlayablePort reponsePortInfo = null;
                if (responsePortData.code == 0) {
                    if (responsePortData != null && responsePortData.data != null) {
                        reponsePortInfo = (ReponsePlayablePort) responsePortData.data;
                    }
                } else {
                    Log.e("RankingDetailActivity", "startPlayGame get reponsePortInfo failed " + responsePortData);
                    String msg = responsePortData.msg;
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToast(mContext, msg);
                    }
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.zmcaplayer.client.VideoActivity"));
                intent.putExtra("game_cpu", appInfo2.cpu);
                // master_cpu is 2 on a 64-bit CPU and 1 otherwise.
                intent.putExtra("master_cpu", AssistantPackageHelper.getInstance(mContext).is64BitCpu() ? 2 : 1);
                intent.putExtra("assist_pkg", AssistPackageManager.getInstance(mContext).getAssistPackage(mContext));

                // The port token is wrapped in a JSON object, and its string form is passed as
                // session_token.
                JSONObject tokenJson = new JSONObject();
                ReponsePlayableGameInfo gameInfo = null;
                // Fallback orientation when no game info arrives.
                int gameScreenOrientation = 2;
                if (reponsePortInfo != null) {
                    try {
                        tokenJson.put("token", reponsePortInfo.token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Game info is fetched only after a port was obtained, from the fixed API host
                    // rather than the chosen port server.
                    HttpRequest requestGameData = new HttpRequest.RequestBuilder()
                            .add("package_name", packageName)
                            .add("uid", uid)
                            .build();
                    request.setCall(ApiManager.getInstance().getApiService(mContext, 15000L, 15000L, "https://api.cloudgame.example/").getPlayGameInfo(requestGameData));
                    ResponseData responseGameData = request.execute();
                    LogUtil.d("RankingDetailActivity", "startPlayGame responseGameData:" + responseGameData);
                    if (responseGameData.code == 0) {
                        if (responseGameData != null && responseGameData.data != null) {
                            gameInfo = (ReponsePlayableGameInfo) responseGameData.data;
                        }
                    } else {
                        Log.e("RankingDetailActivity", "startPlayGame responseGameData failed " + responseGameData);
                        String msg = responseGameData.msg;
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToast(mContext, msg);
                        }
                    }
                }
                gameScreenOrientation = gameInfo == null ? gameScreenOrientation : gameInfo.game_screen;
                LogUtil.d("RankingDetailActivity", "startPlayGame reponsePortInfo: " + reponsePortInfo + ",pkg = " + packageName);
                if (reponsePortInfo != null) {
                    BiReporter.getInstance().reportMaxPlayerPopup(mContext, mPageDes.firstPage, 3, "启动成功", appInfo2);
                    intent.putExtra("server_addr", reponsePortInfo.ip);
                    // The port arrives as text and is passed to the player as an int.
                    intent.putExtra("server_port", Integer.parseInt(reponsePortInfo.port));
                    intent.putExtra("session_token", tokenJson.toString());
                    intent.putExtra("home_package", packageName);
                    intent.putExtra("screen_orientation", gameScreenOrientation);
                    intent.putExtra("game_package", packageName);
                    // With no game info, the play time falls back to 120.
                    intent.putExtra("play_time", gameInfo == null ? 120 : gameInfo.play_time);
                    intent.putExtra("display_width", reponsePortInfo.width);
                    intent.putExtra("display_height", reponsePortInfo.height);
                    intent.putExtra("display_dpi", reponsePortInfo.dpi);
                    SliceResolvedActivity.startActivity(mContext, "com.galtenor.zmcaplayer.client", intent);
                } else {
                    Log.e("RankingDetailActivity", "startPlayGame reponsePortInfo null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BiReporter.getInstance().reportMaxPlayerPopup(mContext, mPageDes.firstPage, 3, "启动失败", appInfo2);
                            showMaxPlayersDialog();
                        }
                    });
                }
                // Loading is hidden on every path that reaches here, success or failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * 获得最佳的线路
     */
    private void getBestServer(final String packageName) {
        // Only one area-list request runs at a time; the flag is cleared when the worker finishes.
        if (requestingPlayArea) {
            return;
        }
        // If play was already requested and a best server is cached, play starts at once with it.
        if (playRequested) {
            if (!TextUtils.isEmpty(bestPortServer)) {
                startPlayGame(packageName, bestPortServer);
            }
        }
        // A cached best server means no new measurement is needed.
        if (!TextUtils.isEmpty(bestPortServer)) {
            return;
        }
        requestingPlayArea = true;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ApiRequest request = new ApiRequest<>(mContext);
                boolean isOk = true;
                request.setCall(ApiManager.getInstance().getApiService(mContext, 15000L, 15000L, "https://api.cloudgame.example/").getPlayAreaList());
                ResponseData responseData = request.execute();
                LogUtil.d("RankingDetailActivity", "startPlayGame responseData:" + responseData);
                if (responseData.code == 0) {
                    if (responseData != null && responseData.data != null) {
                        List<ReponsePlayableArea> reponseInfoList = (List<ReponsePlayableArea>) responseData.data;
                        LogUtil.d("RankingDetailActivity", "startPlayGame reponseInfoList: " + reponseInfoList);
                        if (reponseInfoList != null && reponseInfoList.size() > 0) {
                            LogUtil.d("RankingDetailActivity", "startPlayGame getBestServerForPlayPort size: " + reponseInfoList.size());
                            final int size = reponseInfoList.size();
                            final Map<String, PingIpInfo> infoMap = new HashMap();
                            // Each area is measured on its own executor task, so the measurements
                            // run in parallel.
                            for (int i = 0; i < size; i++) {
                                final ReponsePlayableArea rpa = reponseInfoList.get(i);
                                TaskExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        PingIpInfo pingIpInfo = new PingIpInfo();
                                        if (rpa != null && !TextUtils.isEmpty(rpa.api)) {
                                            LogUtil.d("RankingDetailActivity", "startPlayGame getBestServerForPlayPort rpa.api: " + rpa.api);
                                            int index = rpa.api.lastIndexOf(":");
                                            int start = rpa.api.indexOf("//");
                                            // The host is the text between "//" and the last ':'.
                                            // Requiring the last ':' past index 10 keeps the
                                            // scheme colon from counting (for "https:" it sits at
                                            // index 5), so an api without a port after the host is
                                            // skipped.
                                            if (index > 10 && start > 0) {
                                                pingIpInfo.ip = rpa.api.substring(start + 2, index);
                                                ProxyDelayService.measureDelay(pingIpInfo, 30000L);
                                                Log.d("RankingDetailActivity", "startPlayGame delayTime: " + pingIpInfo.delayTime);
                                                // The lock guards bestDelayTime, bestPortServer and
                                                // infoMap, which several measuring tasks update
                                                // concurrently.
                                                synchronized (lock) {
                                                    if (pingIpInfo.delayTime < bestDelayTime) {
                                                        bestDelayTime = pingIpInfo.delayTime;
                                                        bestPortServer = rpa.api;
                                                    }
                                                    infoMap.put(rpa.api, pingIpInfo);
                                                    // The waiting worker is released after more than two
                                                    // servers are measured, or after all of them if
                                                    // fewer. With 5 areas it wakes after the third
                                                    // result, and with 2 areas after both.
                                                    if (infoMap.size() > 2 || infoMap.size() >= size) {
                                                        lock.notifyAll();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                            LogUtil.d("RankingDetailActivity", "startPlayGame getBestServerForPlayPort size: " + infoMap.size() + ", size = " + size);
                            // wait until enough servers have been measured
                            synchronized (lock) {
                                try {
                                    lock.wait();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            LogUtil.d("RankingDetailActivity", "startPlayGame bestTime= " + bestDelayTime + ",mPortServer: " + bestPortServer);
                            Log.d("RankingDetailActivity", "startPlayGame bestTime= " + bestDelayTime);
                            if (playRequested) {
                                // Play only starts when the best delay is under 2000. Otherwise
                                // bestPortServer is cleared, so the next getBestServer call
                                // measures again instead of returning early with this server.
                                if (bestDelayTime < 2000.0f) {
                                    startPlayGame(packageName, bestPortServer);
                                } else {
                                    bestPortServer = null;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BiReporter.getInstance().reportMaxPlayerPopup(mContext, mPageDes.firstPage, 3, "启动失败", appInfo2);
                                            hideLoading();
                                            ToastUtil.showToast(mContext, mContext.getResources().getString(AppResources.StringRes.network_not_good_retry));
                                        }
                                    });
                                }
                            }
                        } else {
                            isOk = false;
                        }
                    } else {
                        isOk = false;
                    }
                } else {
                    isOk = false;
                    Log.e("RankingDetailActivity", "startPlayGame get getPlayAreaList failed " + responseData);
                    String msg = responseData.msg;
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToast(mContext, msg);
                    }
                }
                // Cleared on every outcome so a later call can request the area list again.
                requestingPlayArea = false;
                // The failure dialog is shown only if the user actually asked to play.
                if (!isOk && playRequested) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BiReporter.getInstance().reportMaxPlayerPopup(mContext, mPageDes.firstPage, 3, "启动失败", appInfo2);
                            hideLoading();
                            showMaxPlayersDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * 显示最大玩家dialog
     */
    private void showMaxPlayersDialog() {
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(mContext.getResources().getString(AppResources.StringRes.playing_users_exceed_max))
                .setPositiveText(mContext.getResources().getString(AppResources.StringRes.download))
                .setNegativeText(mContext.getResources().getString(AppResources.StringRes.cancel))
                .setListener(new CommonDialog.DialogCallback() {
                    @Override
                    public void onPositiveClick(Dialog dlg) {
                        dlg.dismiss();
                        Log.d("RankingDetailActivity", "onPositiveClick mViewPlayable.onClick()");
                        // Only download statuses 0, 4 or 9 let the positive button go on to the
                        // storage permission check.
                        boolean isDoPlay = appInfo2.getDownloadStatus() == 0
                                || appInfo2.getDownloadStatus() == 4
                                || appInfo2.getDownloadStatus() == 9;
                        if (isDoPlay) {
                            checkStoragePermission();
                        }
                    }

                    @Override
                    public void onNegativeClick(Dialog dlg) {
                        dlg.dismiss();
                    }
                }).show(((FragmentActivity) mContext).getSupportFragmentManager(), "CommonDialog");
    }

    View rootView;

    private View contentView;
    GaltenorAppInfo appInfo;
    private ArrayList<GaltenorAppInfo> appInfoList;

    private ImageView iconView, bannerView;
    private TextView subtitleText;
    private ExTextView expandText;
    GaltenorAppInfo appInfo2;
    private String extraParam;


    private DownloadProgressButton downloadButton2;
    private Button actionButton;
    private String[] tabTitles;
    private boolean hasThirdLink;
    private boolean downloadable;

    /**
     * Imports one app in the background. The status updates run before the import, and the import
     * starts the app without copying the APK.
     */
    private class AppImportTask implements Runnable {
        private Context context;
        private GaltenorAppInfo appInfo;

        public AppImportTask(GaltenorAppInfo appInfo, Context context) {
            this.appInfo = appInfo;
            this.context = context;
        }

        public void submit() {
            TaskExecutor.execute(this);
        }

        @Override
        public void run() {
            AppRepository.getInstance(context).setAppStatus(appInfo.getAppPackageName(), 8);

            VersionManager.getInstance().updateState(appInfo.getAppPackageName(), 0, 9);

            ImportParams importParams = new ImportParams();
            importParams.setPkgs(appInfo.getAppPackageName());
            importParams.setCopyApk(false);
            importParams.setStartApp(true);
            importParams.setPosition(12);
            AppImporter.getInstance(context).importApps(importParams);
        }
    }


    @Override
    public void disExposure() {
        // The browse event is reported after the parent's disExposure has run.
        super.disExposure();
        reportPageBrowse();
    }

    private void reportPageBrowse() {
        BiEventBrowsePage biEventBrowsePage = new BiEventBrowsePage();
        biEventBrowsePage.current_page = mPageDes.firstPage;
        if (appInfo2 != null) {
            biEventBrowsePage.game_packagename = appInfo2.getAppPackageName();
            biEventBrowsePage.game_update_time = appInfo2.appUpdateTime;
            biEventBrowsePage.game_version = appInfo2.serverVc + "";
            biEventBrowsePage.set__items("game", appInfo2.getAppPackageName());
            // The browse duration is reported only when a start time was recorded and appInfo2 is
            // set.
            if (mPageBrowseHandle.browseStartTime > 0) {
                biEventBrowsePage.pageview_duration = DurationFormatter.format(mPageBrowseHandle.browseStartTime) + "";
                BiReporter.getInstance().reportBrowsePage(biEventBrowsePage);
            }
        }

    }


    private void reportPageOpen(RankingDetailInfo info) {
        List<String> functionNameList = new ArrayList<>();
        // The WeChat group entry needs both the mini app id and the link.
        if (!TextUtils.isEmpty(info.mWxminiappid) && !TextUtils.isEmpty(info.mWxminilink)) {
            functionNameList.add("加入企微交流群");
        }
        // An empty QQ value or "0" counts as no group, which offers creating one instead of
        // joining.
        if (StringUtil.isEmpty(detailInfo.getQq()) || detailInfo.getQq().equals("0")) {
            functionNameList.add("申请创建QQ群");
        } else {
            functionNameList.add("申请加入QQ群");
        }

        addPageTags(functionNameList, info);
        BiEventPageOpen pageOpen = new BiEventPageOpen();
        pageOpen.current_page = mPageDes.firstPage;
        pageOpen.expose_banner_area = mPageDes.secondArea;
        // page_function_name is set only when at least one entry exists, in List.toString form
        // such as "[a, b]".
        if (functionNameList.size() > 0) {
            pageOpen.page_function_name = functionNameList.toString();
        }
        if (extraParam != null) {
            pageOpen.keyword_search = extraParam;
        }
        pageOpen.game_packagename = info.getPkgname();
        pageOpen.set__items("game", appInfo2.appPackageName);

        BiEventReporter.getInstance().report(pageOpen);
    }

    /**
     * 添加标记
     */
    private void addPageTags(List<String> functionNameList, RankingDetailInfo content) {
        GaltenorAppInfo appInfo = content.getAppInfo();
        if (appInfo != null) {
            // A subscribable app is tagged as bookable first, then a downloadable one as
            // downloadable. Only otherwise does the green-button check decide.
            if (appInfo.subscribe == 1) {
                functionNameList.add("详情页可预约");
            } else if (downloadable) {
                functionNameList.add("详情页可下载");
            } else {
                boolean hasDownload = true;
                // Simple mode shows actionButton, and the full mode shows downloadButton2.
                if (AppUtil.isSimpleDownloadButton(mContext)) {
                    if ((appInfo.downloadButtonVisible == 1 || DownloadPermission.canDownload(mContext)) && !hasThirdLink) {
                        if (GreenButtonChecker.isShowGreenButton(appInfo.appPackageName)) {
                            actionButton.setVisibility(View.VISIBLE);
                        } else {
                            functionNameList.add("详情页无绿色按钮");
                            hasDownload = false;
                        }
                    }
                } else {
                    if ((appInfo.downloadButtonVisible == 1 || DownloadPermission.canDownload(mContext)) && !hasThirdLink) {
                        if (GreenButtonChecker.isShowGreenButton(appInfo2.appPackageName)) {
                            downloadButton2.setVisibility(View.VISIBLE);
                        } else {
                            functionNameList.add("详情页无绿色按钮");
                            hasDownload = false;
                        }
                    }
                }
                // hasDownload stays true when the button conditions are not met, so those pages
                // are still tagged as downloadable.
                if (hasDownload) {
                    functionNameList.add("详情页可下载");
                }
            }
            // The WeChat service entry is added whenever the info carries an app.
            functionNameList.add("详情页点击联系微信客服");
        }
    }

    private void onPageSizeChanged(int oldHeight, int newHeight) {
    }

    @Override
    public String getLayoutName() {
        return "activity_ranking_detail";
    }
}
