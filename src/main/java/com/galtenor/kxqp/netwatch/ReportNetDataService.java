package com.galtenor.kxqp.netwatch;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventGameNetData;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bean.GameNetWatchBean;
import com.galtenor.kxqp.bean.RecordNetDataBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.netwatch.period.DownloadPeriod;
import com.galtenor.kxqp.netwatch.period.FlowPeriod;
import com.galtenor.kxqp.netwatch.period.GamePeriod;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.zero.support.core.api.ApiManager2;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ReportNetDataService extends Service implements Observer {

    /**
     * Latest game-node delay and loss rate, written by each RecordTask run and reset to 0 when
     * watching starts or the node changes.
     */
    public static float gameDelay, gamePackageLossRate;

    protected final String logTag = "ReportNetDataService";

    /**
     * Five minutes: the period between uploads, and the wait before the first upload after
     * startWatching.
     */
    private final int reportIntervalMs = 5 * 60 * 1000;

    /**
     * One minute: the sampling period, and also the window that RecordTask divides download totals
     * by (60 seconds).
     */
    private final int recordIntervalMs = 60 * 1000;

    private Handler workHandler;
    /**
     * Samples since the last upload, keyed by "node_game", "node_down" or "baidu"; ReportTask
     * clears it after each report and changeNode clears it so a report covers only the current
     * node.
     */
    private Map<String, ConcurrentLinkedQueue<RecordNetDataBean>> nodeRecords = new ConcurrentHashMap<>();

    private String currentPkg = "";

    /**
     * Static, so other components can read samples through copyRecords; it keeps growing across
     * reports and is emptied only by startWatching or clearRecords.
     */
    private static Map<String, ConcurrentLinkedQueue<RecordNetDataBean>> recordCache = new ConcurrentHashMap<>();

    RecordTask recordTask;
    ReportTask reportTask;
    SpeedCalcTask speedTask;

    /**
     * The copy is a new map, but the queues inside are the live ones that addRecord keeps
     * appending to.
     */
    public static Map<String, ConcurrentLinkedQueue<RecordNetDataBean>> copyRecords() {
        return new HashMap<>(recordCache);
    }

    public static void clearRecords() {
        recordCache.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any Exception from LocalFlowListener ends flow observation and cancels the pending
        // per-second speed update.
        if (arg instanceof Exception) {
            LocalFlowListener.getInstance().removeObserver(this);
            if (workHandler != null) {
                workHandler.removeCallbacks(speedTask);
            }
        }
    }

    /**
     * Runs on workHandler once a minute; it stops itself when the package is no longer the current
     * one or its process has exited.
     */
    class RecordTask implements Runnable {
        String pkgName;
        GameNetWatchBean watchBean;

        public RecordTask(GameNetWatchBean watch) {
            this.pkgName = watch.getPkg();
            this.watchBean = watch;
        }

        /**
         * The bean is the same instance ReportTask holds, so the new host and port also appear in
         * the next report.
         */
        public void changeNode(String host, String port) {
            if (watchBean != null) {
                LogUtil2.d(logTag, String.format("Record/changeNode,current(%s,%s),new(%s,%s)",
                        watchBean.getHost(), watchBean.getPort(), host, port));
                watchBean.setHost(host);
                watchBean.setPort(port);
            }
        }

        @Override
        public void run() {
            // A task left over from an earlier package drops out here without rescheduling itself.
            if (watchBean == null || !TextUtils.equals(watchBean.getPkg(), currentPkg)) {
                LogUtil2.i(logTag, "ReportNetDataService/Record,error, gameNetWatchBean = 【" + watchBean + "】");
                return;
            }
            // Once the game process is gone, watching stops, and that also runs a final report.
            if (!PlatSdk.getInstance().isProcessRunning(pkgName)) {
                stopWatching();
                return;
            }
            // Rescheduled before the slow pings, so the next sample starts a minute after this one
            // started, not after it finished.
            workHandler.postDelayed(this, recordIntervalMs);
            // Each result array is used as delay, TTL and loss rate, in that order, by the
            // RecordNetDataBean constructor below.
            float[] gameResults = TimeUtil.pingStats(watchBean.getHost(), 10, 0.2f, 5);
            float[] baiduResults = TimeUtil.pingStats("www.baidu.com", 10, 0.2f, 5);

            RecordNetDataBean baiduBean = new RecordNetDataBean(baiduResults[0], (int) baiduResults[1], baiduResults[2]);
            addRecord("baidu", baiduBean);

            RecordNetDataBean gameBean = new RecordNetDataBean(gameResults[0], (int) gameResults[1], gameResults[2]);
            gameDelay = gameBean.getDelay();
            gamePackageLossRate = gameBean.getPackageLoseRate();
            addRecord("node_game", gameBean);

            // The download node is not pinged; its bean holds only the download figures filled in
            // below.
            RecordNetDataBean downBean = new RecordNetDataBean(0, 0, 0);
            addRecord("node_down", downBean);

            long[] gameSpeed = speedTask.getGameSpeed();
            gameBean.setMaxDownload(gameSpeed[0]);
            // The total covers about the last minute, so it becomes a per-second average; for
            // example a total of 6,144,000 gives 102,400, which ReportTask later divides by 1024
            // to report 100.
            gameBean.setAveDownload(gameSpeed[1] / 60f);
            long[] downSpeed = speedTask.getDownloadSpeed();
            downBean.setMaxDownload(downSpeed[0]);
            downBean.setAveDownload(downSpeed[1] / 60f);

            // Counters restart for the next one-minute window; speedTask first runs after the
            // first record, one second later, and then every second.
            workHandler.removeCallbacks(speedTask);
            speedTask.clearResult();
            workHandler.postDelayed(speedTask, 1000);

            //记录结束
            LogUtil2.i(logTag, String.format("ReportNetDataService/Record,data record," +
                            "pkg(%s),ip(%s),port(%s),ave_delay(%s),ave_ttl(%s),pocket_loss(%s),game_max_down(%s),game_ave_down(%s)," +
                            "down_max_down(%s),down_ave_down(%s),baidu_delay(%s),baidu_ttl(%s),baidu_packet_loss(%s)"
                    , watchBean.getPkg(), watchBean.getHost(), watchBean.getPort(),
                    gameBean.getDelay(), gameBean.getTtl(), gameBean.getPackageLoseRate(), gameBean.getMaxDownload(), gameBean.getAveDownload(),
                    downBean.getMaxDownload(), downBean.getAveDownload(),
                    baiduBean.getDelay(), baiduBean.getTtl(), baiduBean.getPackageLoseRate())
            );
        }
    }

    /**
     * Aggregates the game, download and baidu samples into one BiEventGameNetData, uploads it, and
     * reschedules itself every five minutes while the app is found.
     */
    class ReportTask implements Runnable {
        GameNetWatchBean watchBean;

        public ReportTask(GameNetWatchBean bean) {
            watchBean = bean;
        }

        public void changeNode(String host, String port) {
            if (watchBean != null) {
                LogUtil2.d(logTag, String.format("Report/changeNode,current(%s,%s),new(%s,%s)",
                        watchBean.getHost(), watchBean.getPort(), host, port));
                watchBean.setHost(host);
                watchBean.setPort(port);
            }
        }

        @Override
        public void run() {
            // With no samples yet, nothing is uploaded and the task simply tries again after
            // another interval.
            if (nodeRecords == null || nodeRecords.isEmpty()) {
                LogUtil2.i(logTag, "Report/report bean is null or empty,beans=【" + nodeRecords + "】");
                if (workHandler != null) {
                    workHandler.postDelayed(this, reportIntervalMs);
                }
                return;
            }
            BiEventGameNetData netData = new BiEventGameNetData();
            ConcurrentLinkedQueue<RecordNetDataBean> gameList = nodeRecords.get("node_game");
            int downCount = 0;
            long sumDown = 0l;
            if (gameList != null && gameList.size() > 0) {
                int delayHitCount = 0;
                int ttlHitCount = 0;
                float sumDelay = 0;
                int sumTtl = 0;
                int maxTtl = 0;
                float maxDelay = 0f;
                float sumLoseRate = 0;
                long maxDown = 0l;
                int over100msCount = 0;

                for (RecordNetDataBean bean : gameList) {
                    sumDelay += bean.getDelay();
                    sumTtl += bean.getTtl();
                    // Zero delay or TTL samples are added to the sums but not counted as hits, so
                    // the averages divide only by successful samples.
                    if (bean.getDelay() > 0) {
                        delayHitCount++;
                    }
                    if (bean.getTtl() > 0) {
                        ttlHitCount++;
                    }

                    // The field is a float and sumDown is a long, so the compound += truncates
                    // each value to a whole number.
                    if (bean.getAveDownload() > 0) {
                        sumDown += bean.getAveDownload();
                        downCount++;
                    }
                    sumLoseRate += bean.getPackageLoseRate();
                    maxDelay = Math.max(maxDelay, bean.getDelay());
                    maxTtl = Math.max(maxTtl, bean.getTtl());
                    maxDown = Math.max(maxDown, bean.getMaxDownload());

                    if (bean.getDelay() >= 100) {
                        over100msCount++;
                    }
                }

                // Rounded up; for example hits of 40.2 and 59.9 give 100.1 / 2 = 50.05, so
                // aveDelay is 51.
                int aveDelay = (int) Math.ceil(sumDelay / (float) delayHitCount);
                // Population variance around the rounded average over hits only; with the numbers
                // above, (40.2 − 51)² + (59.9 − 51)² = 116.64 + 79.21 = 195.85, and divided by 2
                // that gives 97.
                float varianceSum = 0;
                if (aveDelay > 0) {
                    for (RecordNetDataBean bean : gameList) {
                        if (bean.getDelay() > 0) {
                            varianceSum += (bean.getDelay() - (float) aveDelay) * (bean.getDelay() - (float) aveDelay);
                        }
                    }
                }
                // With no hits the float division gives NaN, so the hit count is checked here
                // rather than relying on aveDelay.
                netData.ave_delay = (delayHitCount == 0 ? 0 : aveDelay);
                netData.ave_ttl = (ttlHitCount == 0 ? 0 : sumTtl / ttlHitCount);
                netData.ave_download = (downCount == 0 ? 0 : (int) (sumDown / 1024 / downCount));

                // The loss rate is averaged over all samples, including failed ones, and formatted
                // with two decimals.
                netData.packet_loss_rate = String.format("%.2f", sumLoseRate / (float) gameList.size());
                netData.max_delay = (int) Math.ceil(maxDelay);
                netData.max_ttl = maxTtl;
                netData.max_download = (int) (maxDown / 1024l);
                netData.variance_delay = (int) (varianceSum / (float) delayHitCount);
                // For the game node the share of samples at or above 100 ms is taken over
                // successful samples; the baidu figure below uses all samples.
                netData.above_100ms_frequency = String.format("%.2f", over100msCount * 1f / (float) delayHitCount);
            }
            //下载点
            ConcurrentLinkedQueue<RecordNetDataBean> downList = nodeRecords.get("node_down");
            if (downList != null && downList.size() > 0) {
                // This reuses the game block's accumulators, so they are reset to cover only the
                // download node.
                downCount = 0;
                sumDown = 0l;
                long maxDown = 0l;
                for (RecordNetDataBean bean : downList) {
                    if (bean.getAveDownload() > 0) {
                        sumDown += bean.getAveDownload();
                        downCount++;
                    }
                    maxDown = Math.max(maxDown, bean.getMaxDownload());
                }
                netData.download_ave_download = (downCount == 0 ? 0 : (int) (sumDown / 1024 / downCount));
                netData.download_max_download = (int) (maxDown / 1024l);
            }

            //baidu
            ConcurrentLinkedQueue<RecordNetDataBean> baiduList = nodeRecords.get("baidu");
            if (baiduList != null && baiduList.size() > 0) {
                float sumDelay = 0;
                float maxDelay = 0f;
                int over100msCount = 0;
                float sumLoseRate = 0;
                int delayHitCount = 0;

                for (RecordNetDataBean bean : baiduList) {
                    sumDelay += bean.getDelay();
                    sumLoseRate += bean.getPackageLoseRate();
                    maxDelay = Math.max(maxDelay, bean.getDelay());
                    if (bean.getDelay() >= 100) {
                        over100msCount++;
                    }

                    if (bean.getDelay() > 0) {
                        delayHitCount++;
                    }
                }
                int aveDelay = (int) Math.ceil(sumDelay / (float) delayHitCount);
                float varianceSum = 0;
                if (aveDelay > 0) {
                    for (RecordNetDataBean bean : baiduList) {
                        if (bean.getDelay() > 0) {
                            varianceSum += (bean.getDelay() - (float) aveDelay) * (bean.getDelay() - (float) aveDelay);
                        }
                    }
                }

                netData.baidu_ave_delay = (delayHitCount == 0 ? 0 : aveDelay);
                netData.baidu_above_100ms_rate = String.format("%.2f", over100msCount * 1f / (float) baiduList.size());
                netData.baidu_max_delay = (int) Math.ceil(maxDelay);
                netData.baidu_packet_loss_rate = String.format("%.2f", sumLoseRate / (float) baiduList.size());
                netData.baidu_variance_delay = (int) (varianceSum / (float) delayHitCount);
            }

            AppRepository repository = AppRepository.getInstance(ReportNetDataService.this);
            // The report is sent only for a package known to AppRepository; it uses the shared
            // watch bean, so after changeNode it carries the new host and port.
            GaltenorAppInfo app = repository.getAppByPackage(watchBean.getPkg());
            if (app != null) {
                netData.set__items("game", app.appPackageName);
                netData.node_ID = watchBean.getHost() + ":" + watchBean.getPort();
                netData.download_node_ID = watchBean.getDownNodeId();
                netData.set__items("node", watchBean.getHost() + ":" + watchBean.getPort());
                netData.game_packagename = watchBean.getPkg();
                BiUploadHelper.getInstance().reportGameNetData(netData);
                LogUtil2.i(logTag, String.format("ReportNetDataService/Report,data report,pkg(%s),ip(%s),port(%s)"
                        , watchBean.getPkg(), watchBean.getHost(), watchBean.getPort()));
                LogUtil2.i(logTag, "ReportNetDataService/Report,data report,BI data = " + ApiManager2.getGson().toJson(netData));
                if (workHandler != null) {
                    workHandler.postDelayed(this, reportIntervalMs);
                }
            } else {
                LogUtil2.e(logTag, "ReportNetDataService/Report,error,can't find app in db,pkg=【" + watchBean.getPkg() + "】");
                // Passing true makes stopServices2 return at once, so nothing is stopped here;
                // because this branch does not reschedule, periodic reporting ends for this
                // package.
                stopServices2(true);
            }
            // Runs on every path that gets past the empty check, so each report covers only
            // samples taken since the previous one.
            nodeRecords.clear();
        }
    }

    /**
     * Updates the game and download FlowPeriod counters once a second; RecordTask reads their peak
     * and total and then clears them for each one-minute window.
     */
    class SpeedCalcTask implements Runnable {
        final String tag = "CalcDownSpeedOneSecond";
        private String pkg;
        private Map<String, FlowPeriod> speedCalculators = new HashMap<>();

        public SpeedCalcTask(String pkg) {
            this.pkg = pkg;
            speedCalculators.put("game", new GamePeriod(pkg));
            speedCalculators.put("download", new DownloadPeriod(pkg));
        }

        @Override
        public void run() {
            LogUtil2.d(tag, "CalcDownSpeedOneSecond/run,pkg=" + pkg + ",size=" + speedCalculators.size());
            if (!TextUtils.isEmpty(pkg) && !speedCalculators.isEmpty()) {
                for (FlowPeriod period : speedCalculators.values()) {
                    period.update();
                }
            }
            // This is always reposted, even when pkg is empty; only update on an exception or
            // RecordTask's removeCallbacks cancels it.
            workHandler.postDelayed(this, 1000);
        }

        public void clearResult() {
            LogUtil2.d(tag, "CalcDownSpeedOneSecond/clearResult,pkg=" + pkg + ",size=" + speedCalculators.size());
            if (!TextUtils.isEmpty(pkg) && speedCalculators.size() > 0) {
                for (FlowPeriod period : speedCalculators.values()) {
                    period.clear();
                }
            }
        }

        public void reset() {
            LogUtil2.d(tag, "CalcDownSpeedOneSecond/reset,pkg=" + pkg + ",size=" + speedCalculators.size());
            if (!TextUtils.isEmpty(pkg) && speedCalculators.size() > 0) {
                for (FlowPeriod period : speedCalculators.values()) {
                    period.reset();
                }
            }
        }

        /**
         * Returns {peak per-second delta, total over the window}, or zeros if there is no
         * calculator.
         */
        public long[] getGameSpeed() {
            FlowPeriod period = speedCalculators.get("game");
            if (period != null) {
                return new long[]{period.getPeakDelta(), period.getTotal()};
            }
            return new long[]{0l, 0l};
        }

        public long[] getDownloadSpeed() {
            FlowPeriod period = speedCalculators.get("download");
            if (period != null) {
                return new long[]{period.getPeakDelta(), period.getTotal()};
            }
            return new long[]{0l, 0l};
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single background looper runs all three tasks in turn, so they never run at the same
        // time as one another.
        HandlerThread handlerThread = new HandlerThread("ReportNetDataService",
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

    }

    /**
     * The same bean object goes into both the per-report map and the static cache.
     */
    private void addRecord(String host, RecordNetDataBean bean) {
        ConcurrentLinkedQueue<RecordNetDataBean> nodeList = nodeRecords.get(host);
        if (nodeList == null) {
            nodeList = new ConcurrentLinkedQueue<>();
            nodeRecords.put(host, nodeList);
        }
        nodeList.add(bean);

        ConcurrentLinkedQueue<RecordNetDataBean> cache = recordCache.get(host);
        if (cache == null) {
            cache = new ConcurrentLinkedQueue<>();
            recordCache.put(host, cache);
        }
        cache.add(bean);
    }

    /**
     * 立刻执行上报
     */
    public void runReport() {
        // Runs synchronously on the caller's thread, not on workHandler.
        if (reportTask != null) {
            reportTask.run();
        }
    }

    public void startWatching(String pkg, String host, String port, String downNodeId) {
        if (workHandler == null) {
            LogUtil2.e(logTag, "ReportNetDataService/watchGame(),error,illegal argument,workHandler = 【null】");
            return;
        }
        if (StringUtils.isEmpty(pkg) || StringUtils.isEmpty(host)) {
            LogUtil2.e(logTag, "ReportNetDataService/watchGame(),error,illegal argument,intent = 【not null】,pkg = 【" + pkg + "】,host = 【" + host + "】");
            stopWatching();
            return;
        }
        LogUtil2.i(logTag, "ReportNetDataService/watchGame(),start watching,pkg = 【" + pkg + "】,currentPkg=【" + currentPkg + "】" +
                ",host=【" + host + "】,port=【" + port + "】,downNodeId=【" + downNodeId + "】");
        // Repeated calls for the package already being watched change nothing, including the host.
        if (pkg.equals(currentPkg)) {
            Log.d(logTag, "watchGame: pkg=【" + pkg + "】 is already watching");
            return;
        }
        //通知报告上一个游戏结果
        runReport();

        //重置变量
        gameDelay = gamePackageLossRate = 0;
        // Dropping every pending callback cancels the previous package's record, report and speed
        // tasks together.
        currentPkg = pkg;
        workHandler.removeCallbacksAndMessages(null);
        //尝试采集游戏数据
        GameNetWatchBean netWatchBean = new GameNetWatchBean(currentPkg, host, port, downNodeId);
        // ping网络
        nodeRecords.clear();
        // The static cache is emptied here, so copyRecords only returns samples for the new
        // package.
        recordCache.clear();
        speedTask = new SpeedCalcTask(pkg);
        recordTask = new RecordTask(netWatchBean);
        // The first sample is taken one minute from now and the first upload five minutes from
        // now.
        workHandler.postDelayed(recordTask, recordIntervalMs);
        reportTask = new ReportTask(netWatchBean);
        workHandler.postDelayed(reportTask, reportIntervalMs);

        // The service registers as an Observer so update can react to exceptions from the flow
        // listener.
        LocalFlowListener.getInstance().startObserving().addObserver(this);
    }

    public void changeNode(String pkg, String host, String port) {
        LogUtil2.d(logTag, String.format("changeNode,currentPkg(%s),receive(%s,%s,%s)",
                currentPkg, pkg, host, port));
        if (StringUtils.isEmpty(currentPkg)) {
            stopWatching();
            return;
        }
        if (!currentPkg.equals(pkg)) {
            return;
        }
        // The shared values are reset so readers don't see the old node's delay until the next
        // sample.
        gameDelay = gamePackageLossRate = 0;

        nodeRecords.clear();

        // Blank host or port leaves the current node in place, though the buffered samples above
        // have already been cleared.
        if (recordTask != null && !StringUtils.isEmpty(host) && !StringUtils.isEmpty(port)) {
            recordTask.changeNode(host, port);
        }
        if (reportTask != null && !StringUtils.isEmpty(host) && !StringUtils.isEmpty(port)) {
            reportTask.changeNode(host, port);
        }
        if (speedTask != null && !StringUtils.isEmpty(host) && !StringUtils.isEmpty(port)) {
            speedTask.reset();
        }
    }

    private void stopWatching() {
        stopServices2(false);
    }

    /**
     * 停止服务
     */
    private void stopServices2(boolean stopOnly) {
        // With true, the method returns immediately and nothing else in it runs.
        if (stopOnly) {
            return;
        }

        if (workHandler != null) {
            // The handler is dropped and its looper quit on the worker thread itself, after
            // whatever task is currently running there finishes.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    workHandler.removeCallbacksAndMessages(null);
                    workHandler.getLooper().quit();
                    workHandler = null;
                }
            });
        }
        LocalFlowListener.getInstance().removeObserver(this);
        // The final report runs right away on this thread, before the posted shutdown step runs.
        runReport();
        LogUtil2.i(logTag, "ReportNetDataService/stopServices(), stop watching pkg = 【" + currentPkg + "】");

        //发送广播
        Intent intent = new Intent(getPackageName() + ".action.unbind.report.net.data.service");
        // The broadcast action is built from the app's package name, so only receivers in this app
        // that register for it get the stop signal.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        LocalFlowListener.getInstance().removeObserver(this);
        // The field is copied to a local first because the shutdown runnable may set workHandler
        // to null on the worker thread.
        Handler handler = workHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }
        super.onDestroy();
        LogUtil2.i(logTag, "ReportNetDataService/onDestroy(), services is destroyed, pkg = 【" + currentPkg + "】");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is used by binding; if the system kills it, it is not recreated
        // automatically.
        return START_NOT_STICKY;
    }

    IBinder binder = new LocalBinder();

    /**
     * Lets in-process clients that bind get the service instance and call startWatching,
     * changeNode or runReport directly.
     */
    public class LocalBinder extends Binder {
        public ReportNetDataService getService() {
            return ReportNetDataService.this;
        }
    }
}
