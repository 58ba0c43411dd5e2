/*
 * Watches one accelerated game package from a background thread and regularly uploads a network
 * data event for it. Each start intent names the package; watchGame2 flushes any report for the
 * previous game, clears the queue, then schedules a WatchChecker every 30 s and a ReportTask every
 * 5 min on the shared workHandler. The checker keeps going only while watchedPkg still matches its
 * bean and ProcessManager reports the game accelerated; otherwise stopWatching clears the queue,
 * sends a last report, broadcasts an unbind action and stops the service.
 */
package com.galtenor.kxqp.netwatch;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventGameNetData;
import com.galtenor.kxqp.bean.GameNetWatchBean;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import com.android.app.util.log.AppLogger;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
public class ReportLocalNetDataService extends Service {
    private static final String TAG = "LocalNetDataService";
    public static final int RESULT_OK = 0;
    private final int reportIntervalMs = 5 * 60 * 1000; // 5分钟
    private final int checkIntervalMs = 30 * 1000; // 30秒
    /**
     * Package currently watched; each WatchChecker compares its own bean against this and ends
     * once they differ.
     */
    private String watchedPkg = "";
    private IBinder binder = new LocalBinder();
    /**
     * Handler on a background-priority HandlerThread created in onCreate; every checker and report
     * run is posted here.
     */
    private Handler workHandler;
    private ReportTask reportTask;

    private class LocalBinder extends Binder {

    }

    private boolean isPackageAccelerated(String pkg) {
        return ProcessManager.isGameAccelerated(this, pkg);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread("ReportLocalNetDataService", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.workHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing package stops the service through the simple path, with no
        // flush and no broadcast.
        if (intent == null) {
            shutdown(true);
            return START_NOT_STICKY;
        }
        String pkg = intent.getStringExtra("key_acc_game_pkg");
        if (TextUtils.isEmpty(pkg)) {
            shutdown(true);
            return START_NOT_STICKY;
        }
        // The flag only picks the acc_mode label: "zs" when true, "ss" otherwise.
        boolean useZs = intent.getBooleanExtra("key_use_zs", false);
        watchGame2(pkg, useZs);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
        }
        AppLogger.i(TAG, "ReportLocalNetDataService/onDestroy(), services is destroyed, pkg = 【" + watchedPkg + "】");
    }

    public void flushReport() {
        // Runs the current report synchronously on the calling thread; run also queues its next
        // report, so a caller that wants no more reports must clear the handler afterwards, as
        // watchGame2 does.
        if (reportTask != null) {
            reportTask.run();
        }
    }

    private void watchGame2(String pkg, boolean useZs) {
        if (workHandler == null) {
            AppLogger.e(TAG, "ReportLocalNetDataService/watchGame(),error,illegal argument,workHandler = 【null】");
            return;
        }

        if (TextUtils.isEmpty(pkg)) {
            AppLogger.e(TAG, "ReportLocalNetDataService/watchGame(),error,illegal argument,intent = 【not null】,pkg = 【" + pkg + "】");
            stopWatching();
            return;
        }

        // Flushing before watchedPkg changes sends the previous game's data under its own bean;
        // the clear that follows drops the old tasks and the repost flushReport just queued.
        flushReport();
        this.watchedPkg = pkg;
        workHandler.removeCallbacksAndMessages(null);
        AppLogger.i(TAG, "ReportLocalNetDataService/watchGame(),start watching,pkg = 【" + watchedPkg + "】");
        GameNetWatchBean gameNetWatchBean = new GameNetWatchBean();
        gameNetWatchBean.setPkg(pkg);
        //开启本地定时器不停的检查游戏是否还是在加速状态
        workHandler.postDelayed(new WatchChecker(gameNetWatchBean), checkIntervalMs);
        //开启本地定时器不停的上报本地网络流量数据
        reportTask = new ReportTask(gameNetWatchBean, useZs ? "zs" : "ss");
        // The first report waits a full 300000 ms, while the checker queued above first runs after
        // 30000 ms.
        workHandler.postDelayed(reportTask, reportIntervalMs);
    }

    private void stopWatching() {
        shutdown(false);
    }

    /**
     * simply true only stops the service; false also ends the handler thread, flushes a last
     * report and sends a local broadcast whose action is the app package name plus
     * .action.unbind.report.local.net.data.service.
     */
    private void shutdown(boolean simply) {
        if (!simply) {
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
                workHandler.getLooper().quit();
            }
            flushReport();
            AppLogger.i(TAG, "ReportLocalNetDataService/stopServices(), stop watching pkg = 【" + watchedPkg + "】");
            Intent intent = new Intent(getPackageName() + ".action.unbind.report.local.net.data.service");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        ReportLocalNetDataService.this.stopSelf();
    }

    private class WatchChecker implements Runnable {

        private String pkg;
        private GameNetWatchBean bean;

        public WatchChecker(GameNetWatchBean bean) {
            this.pkg = bean.getPkg();
            this.bean = bean;
        }

        @Override
        public void run() {
            // A checker for a package that is no longer watched returns without reposting, which
            // ends its chain.
            if (bean == null || !TextUtils.equals(bean.getPkg(), ReportLocalNetDataService.this.watchedPkg)) {
                AppLogger.i(TAG, "ReportLocalNetDataService/Record,error, gameNetWatchBean = 【" +
                        bean + "】");
                return;
            }
            if (!isPackageAccelerated(pkg)) {
                //如果游戏不在加速状态，则直接结束，停止采集数据
                stopWatching();
                return;
            }
            // Reposting itself keeps the 30 s poll alive until one of the returns above or a
            // handler clear.
            if (workHandler != null) {
                workHandler.postDelayed(this, checkIntervalMs);
            }
        }
    }

    private class ReportTask implements Runnable {

        private GameNetWatchBean bean;
        private String accMode;

        public ReportTask(GameNetWatchBean bean, String accMode) {
            this.bean = bean;
            this.accMode = accMode;
        }

        @Override
        public void run() {
            //每五分钟上报一次数据
            if (workHandler != null) {

                // Re-posting first means every run, including a direct flushReport call, queues
                // the next report.
                workHandler.postDelayed(this, reportIntervalMs);
            }
            {
                BiEventGameNetData biEventGameNetData = new BiEventGameNetData();
                biEventGameNetData.game_packagename = bean.getPkg();
                biEventGameNetData.acc_mode = accMode;
                biEventGameNetData.set__items("game", bean.getPkg());
                // Region, ISP and node ID come from the last_app_bind_proxy preferences keyed by
                // package: for com.example.game the keys are com.example.game_region,
                // com.example.game_isp and com.example.game; a missing ISP is sent as unknown.
                SharedPrefsHelper p = SharedPrefsHelper.getInstance(ReportLocalNetDataService.this, "last_app_bind_proxy");
                biEventGameNetData.game_region = p.getString(bean.getPkg() + "_region", "");
                biEventGameNetData.game_isp = p.getString(bean.getPkg() + "_isp", "unknown");
                biEventGameNetData.node_ID = p.getString(bean.getPkg(), "");
                // The node item is added only when a node ID was stored, while the game item is
                // always set.
                if(!TextUtils.isEmpty(biEventGameNetData.node_ID)) {
                    biEventGameNetData.set__items("node", biEventGameNetData.node_ID);
                }
                BiUploadHelper.getInstance().reportGameNetData(biEventGameNetData);
                return;
            }

        }
    }
}
