/*
 * Bound service that measures a game's network quality while that game stays in the foreground,
 * and periodically uploads a summary as a BI event. A client binds through LocalBinder and calls
 * startWatching. That schedules a RecordTask on a background handler thread, which pings the
 * game's node host and a public host about every 10 seconds and appends each result to
 * recentRecords and to the static sessionRecords. A ReportTask aggregates recentRecords every 5
 * minutes, uploads them and clears them. When traffic monitoring is enabled, a TrafficSampler
 * tracks the peak download delta every 1.3 seconds; RecordTask reads and resets that peak.
 * Watching ends when the game leaves the foreground, and a local broadcast is then sent.
 */
package com.galtenor.kxqp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventGameNetData;
import com.galtenor.kxqp.bean.GameNetWatchBean;
import com.galtenor.kxqp.bean.RecordNetDataBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.traffic.NetworkMonitor;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PingUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.zero.support.core.api.ApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

public class ReportNetDataService extends Service implements Observer {
    protected final String logTag = "ReportNetDataService";
    /**
     * 300000 ms, so the gap between uploads is 5 minutes.
     */
    private final int reportIntervalMs = 5 * 60 * 1000;
    /**
     * 10000 ms is both the delay between ping rounds and the divisor (as 10 seconds) when
     * RecordTask turns the traffic counter growth into bytes per second.
     */
    private final int recordIntervalMs = 10 * 1000;
    /**
     * All three tasks run one at a time on this handler's thread. It is set to null when watching
     * stops, which also keeps ReportTask from reposting itself.
     */
    private Handler workHandler;
    /**
     * Holds the lists under the keys "node" and "baidu" since the last report; ReportTask clears
     * it after each upload attempt.
     */
    private Map<String, List<RecordNetDataBean>> recentRecords = new ConcurrentHashMap<>();
    private String watchPkg = "";
    /**
     * Shares the same bean objects as recentRecords, but is cleared only when a new watch starts
     * or clearSessionRecords is called, so it spans the whole watch.
     */
    private static Map<String, List<RecordNetDataBean>> sessionRecords = new ConcurrentHashMap<>();
    /**
     * Download counter value at the previous record, used as the baseline for the next per-second
     * average.
     */
    private volatile long lastDownload = 0;
    /**
     * Largest download delta seen by the sampler since the last record; RecordTask resets it to 0
     * after storing it.
     */
    private long maxDownload = 0;

    RecordTask recordTask;
    ReportTask reportTask;
    /**
     * Volatile because update() can null it. A sampler keeps reposting itself only while it is
     * still the object held here.
     */
    volatile TrafficSampler trafficTask;

    IBinder binder = new LocalBinder();

    /**
     * Returns a new map, but the lists inside are the same objects the service keeps appending to.
     */
    public static Map<String, List<RecordNetDataBean>> getSessionRecords() {
        return new HashMap<>(sessionRecords);
    }

    public static void clearSessionRecords() {
        sessionRecords.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service after killing it; all work is driven through
        // binding and startWatching.
        return START_NOT_STICKY;
    }

    @Override
    public void update(Observable o, Object arg) {
        // An Exception delivered by the observed NetworkMonitor turns off traffic sampling for
        // this watch. The sampler is removed and dropped, so it no longer reschedules itself and
        // RecordTask has nothing to repost.
        if (AbTestConfig.isNetTrafficEnabled() && (arg instanceof Exception)) {
            NetworkMonitor.unregister(this);
            if (workHandler != null) {
                workHandler.removeCallbacks(trafficTask);
            }
            trafficTask = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Background priority keeps ping and traffic work off the caller's thread; the thread
        // lives until quitSafely is called.
        HandlerThread handlerThread = new HandlerThread(ReportNetDataService.class.getSimpleName(),
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Appends the same bean to both maps, creating each list on first use of the key.
     */
    private void addRecord(String key, RecordNetDataBean bean) {
        List<RecordNetDataBean> list = recentRecords.get(key);
        if (list == null) {
            list = new ArrayList<>();
            recentRecords.put(key, list);
        }
        list.add(bean);

        list = sessionRecords.get(key);
        if (list == null) {
            list = new ArrayList<>();
            sessionRecords.put(key, list);
        }
        list.add(bean);
    }

    /**
     * Runs the report directly on the calling thread instead of posting it, and does nothing
     * before the first startWatching.
     */
    public void runReportTask() {
        if (reportTask != null) {
            reportTask.run();
        }
    }

    /**
     * 监听游戏网络情况,数据采集,数据上报
     *
     * @param pkg    游戏包名
     * @param host   节点地址
     * @param port   节点端口
     * @param nodeId 节点ID
     */
    public void startWatching(String pkg, String host, String port, String nodeId) {
        // After stopWatching has set the handler to null, this method returns here, so a new watch
        // needs a new service instance.
        if (workHandler == null) {
            LogUtil2.e(logTag, "ReportNetDataService/watchGame(),error,illegal argument,workHandler = 【null】");
            return;
        }
        // An empty port is accepted. Missing pkg, host or nodeId ends the whole watch instead of
        // being ignored.
        if (StringUtils.isEmpty(pkg) || StringUtils.isEmpty(host) || StringUtils.isEmpty(nodeId)) {
            LogUtil2.e(logTag, "ReportNetDataService/watchGame(),error,illegal argument,intent = 【not null】" + ",pkg = 【" + pkg + "】"
                    + ",host = 【" + host + "】" + ",node = 【" + nodeId + "】");
            stopWatching();
            return;
        }
        watchPkg = pkg;
        // Drops every pending task from a previous watch, including the delayed 3-second
        // background check.
        workHandler.removeCallbacksAndMessages(null);

        LogUtil2.i(logTag, "ReportNetDataService/watchGame(),start watching,pkg = 【" + watchPkg + "】");
        GameNetWatchBean gameNetWatchBean = new GameNetWatchBean(watchPkg, host, port, nodeId);

        recentRecords.clear();
        sessionRecords.clear();
        recordTask = new RecordTask(gameNetWatchBean);
        // The first ping round runs 10 seconds after start, and the first report runs 5 minutes
        // after start.
        workHandler.postDelayed(recordTask, recordIntervalMs);
        runReportTask();
        reportTask = new ReportTask(gameNetWatchBean);
        workHandler.postDelayed(reportTask, reportIntervalMs);

        // The sampler's first run happens synchronously here on the caller's thread; after that it
        // reposts itself on workHandler. lastDownload is then set as the baseline for the first
        // record's average.
        if (AbTestConfig.isNetTrafficEnabled()) {
            // pkg为游戏包名
            NetworkMonitor.getInstance().addObserver(this);
            trafficTask = new TrafficSampler(pkg);
            trafficTask.run();
            lastDownload = getTrafficBytes();
            maxDownload = 0;
        }
    }

    private void stopWatching() {
        stopServices2(false);
    }

    /**
     * With directStop false, everything is torn down and a final report is made. With true, as
     * passed from ReportTask, no step runs.
     */
    private void stopServices2(boolean directStop) {
        if (!directStop) {
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
                // The handler is set to null before runReportTask below, so the final report
                // uploads once and does not reschedule.
                workHandler.getLooper().quitSafely();
                workHandler = null;
            }

            if (AbTestConfig.isNetTrafficEnabled()) {
                NetworkMonitor.unregister(this);
            }
            runReportTask();
            LogUtil2.i(logTag, "ReportNetDataService/stopServices(), stop watching pkg = 【" + watchPkg + "】");
            // Notifies in-process receivers through an action named after the app package that
            // this watch has ended.
            Intent intent1 = new Intent(getPackageName() + ".action.unbind.report.net.data.service");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        }
    }

    /**
     * 获取当前流量
     */
    private long getTrafficBytes() {
        // Returns 0 when nothing is watched, and clamps a negative counter to 0 so deltas are not
        // driven below the baseline.
        if (StringUtils.isEmpty(watchPkg)) {
            return 0;
        } else {
            return Math.max(0, NetworkMonitor.forPackage(watchPkg).getDownloadBytes());
        }
    }

    /**
     * 判断当前游戏是否在前台
     *
     * @param pkg 游戏包名
     */
    private boolean isGameForeground(String pkg) {
        // Both checks must pass: the watched package is foreground, and the foreground info
        // contains the plugin proxy name.
        if (!TextUtils.equals(GSUtil.getForegroundPackage(), pkg)) {
            return false;
        }
        String foregroundInfo = GameUtil.getForegroundInfo(this);
        return !TextUtils.isEmpty(foregroundInfo)
                && foregroundInfo.contains("com.galtenor.kxqp.platform.proxy.gameplugin");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike stopServices2, no final report is run and no broadcast is sent here.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quitSafely();
        }
        if (AbTestConfig.isNetTrafficEnabled()) {
            NetworkMonitor.unregister(this);
        }
        LogUtil2.i(logTag, "ReportNetDataService/onDestroy(), services is destroyed, pkg = 【" + watchPkg + "】");
    }

    public class LocalBinder extends Binder {
        /**
         * Lets an in-process client that binds call startWatching on this instance directly.
         */
        public ReportNetDataService getService() {
            // 返回当前对象 ReportNetDataService，这样我们就可在客户端调用Service的公共方法了
            return ReportNetDataService.this;
        }
    }

    /**
     * 记录网络运行情况
     */
    class RecordTask implements Runnable {
        String pkg;
        GameNetWatchBean watchBean;

        public RecordTask(GameNetWatchBean bean) {
            this.pkg = bean.getPkg();
            this.watchBean = bean;
        }

        @Override
        public void run() {

            // A task created for an earlier package finds watchPkg changed and ends without
            // reposting.
            if (watchBean != null && TextUtils.equals(watchBean.getPkg(), watchPkg)) {//如果想要记录的包名正是当前游戏
                // The record is skipped, but the task keeps its 10-second cadence. If the game is
                // still in the background 3 seconds later, stopWatching removes all callbacks,
                // including this repost.
                if (!isGameForeground(pkg)) {//游戏没有在前台的时候不记录
                    LogUtil2.i(logTag, "ReportNetDataService/Record,stop watching,pkg=【" + watchBean.getPkg() + "】,reason = game is in background");
                    // 延迟后再次确认游戏仍不在前台才停止监听
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isGameForeground(pkg)) {
                                stopWatching();
                            }
                        }
                    }, 3 * 1000);
                    workHandler.postDelayed(this, recordIntervalMs);
                    return;
                }
                // The first two values of each ping result are halved before storing; the second
                // is truncated to int (101 becomes 50). The third is kept as is.
                float[] resultNode = PingUtil.ping(watchBean.getHost(), 2, 3);
                // A second ping to a public host is recorded under "baidu" and reported alongside
                // the node figures.
                float[] resultIp = PingUtil.ping("www.baidu.com", 2, 3);
                RecordNetDataBean beanNode = new RecordNetDataBean(resultIp[0] / 2, (int) (resultIp[1] / 2), resultIp[2]);
                addRecord("baidu", beanNode);
                RecordNetDataBean bean = new RecordNetDataBean(resultNode[0] / 2, (int) (resultNode[1] / 2), resultNode[2]);
                addRecord("node", bean);

                if (AbTestConfig.isNetTrafficEnabled()) {
                    // The peak comes from samples taken during the interval that just ended, so it
                    // must be stored before the reset below.
                    bean.setMaxDownload(maxDownload);
                    long traffic = getTrafficBytes();
                    // Bytes per second over the interval: for example, the counter grows by
                    // 512000, and 512000 / 10 gives 51200.
                    bean.setAveDownload((traffic - lastDownload) / (recordIntervalMs / 1000));
                    lastDownload = traffic;
                    maxDownload = 0;

                    // A local copy is taken because update() may null the volatile field. The
                    // sampler is removed and reposted so its 1.3-second cycle restarts just after
                    // this record.
                    TrafficSampler sampler = trafficTask;
                    workHandler.removeCallbacks(sampler);
                    if (sampler != null) {
                        workHandler.postDelayed(sampler, 1300);
                    }
                }

                LogUtil2.i(logTag, String.format("ReportNetDataService/Record,data record,pkg(%s),node_id(%s),ip(%s),port(%s),ave_delay(%s),ave_ttl(%s),pocket_loss(%s),max_down(%s),ave_down(%s),baidu_delay(%s),baidu_ttl(%s),baidu_packet_loss(%s)", watchBean.getPkg(), watchBean.getNodeId(), watchBean.getHost(), watchBean.getPort(),
                        bean.getDelay(), bean.getTtl(), bean.getPackageLoseRate(), bean.getMaxDownload(), bean.getAveDownload(),
                        beanNode.getDelay(), beanNode.getTtl(), beanNode.getPackageLoseRate()));
                workHandler.postDelayed(this, recordIntervalMs);
            } else {
                // Also reached for a task from an earlier watch; nothing is reposted.
                LogUtil2.i(logTag, "ReportNetDataService/Record,error, gameNetWatchBean = 【" + watchBean + "】");
            }
        }

    }

    class TrafficSampler implements Runnable {
        /**
         * Initialised when the sampler is constructed, so its first delta covers the time since
         * construction.
         */
        long lastTraffic = getTrafficBytes();
        String pkg;

        public TrafficSampler(String pkg) {
            this.pkg = pkg;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(pkg)) {
                long traffic = getTrafficBytes();
                long diff = traffic - lastTraffic;
                maxDownload = Math.max(diff, maxDownload);
                lastTraffic = traffic;
            }
            // A sampler that has been replaced, or nulled by update(), stops here without
            // reposting.
            if (trafficTask == this) {
                workHandler.postDelayed(this, 1300);
            }
        }
    }

    class ReportTask implements Runnable {
        GameNetWatchBean watchBean;

        public ReportTask(GameNetWatchBean watchBean) {
            this.watchBean = watchBean;
        }

        @Override
        public void run() {
            // With nothing recorded, the method returns before reposting itself and before
            // clearing, so periodic reports stop.
            if (recentRecords == null || recentRecords.isEmpty()) {
                LogUtil2.i(logTag, "Report/report bean is null or empty,beans=【" + recentRecords + "】");
                return;
            }

            BiEventGameNetData biData = new BiEventGameNetData();
            List<RecordNetDataBean> beans = recentRecords.get("node");
            if (beans != null && beans.size() > 0) {
                float sumDelay = 0;
                float sumPackLossRate = 0;
                float maxDelay = 0;
                int countAboveDelay = 0;
                int sumTtl = 0;
                int maxTtl = 0;
                long sumDownload = 0;
                long maxDownload = 0;
                int countDelay = 0;
                int countTtl = 0;
                int countDownload = 0;
                for (RecordNetDataBean bean : beans) {
                    sumDelay += bean.getDelay();
                    sumTtl += bean.getTtl();
                    sumDownload += bean.getAveDownload();

                    // A value of zero adds nothing to the sums but is left out of the counts, so
                    // the averages cover only positive samples; packet loss is averaged over all
                    // beans.
                    if (bean.getDelay() > 0) {
                        countDelay++;
                    }
                    if (bean.getTtl() > 0) {
                        countTtl++;
                    }

                    if (bean.getAveDownload() > 0) {
                        countDownload++;
                    }
                    sumPackLossRate += bean.getPackageLoseRate();
                    maxDelay = Math.max(maxDelay, bean.getDelay());
                    maxTtl = Math.max(maxTtl, bean.getTtl());
                    maxDownload = Math.max(maxDownload, bean.getMaxDownload());
                    if (bean.getDelay() >= 100) {
                        countAboveDelay++;
                    }
                }

                // For example, delays 30, 0 and 45 give 75 / 2 = 37.5, rounded up to 38. With no
                // positive delay, 0f / 0 is NaN, and the int cast of NaN gives 0.
                int aveDelay = (int) Math.ceil(sumDelay / countDelay);
                // The sum of squared distances from the rounded-up mean, over positive delays
                // only; it is divided by countDelay below.
                float sumDeltaDelay2 = 0;//延迟与平均延迟的差的平方和
                if (aveDelay > 0) {
                    for (RecordNetDataBean beanDeltaDelay : beans) {
                        if (beanDeltaDelay.getDelay() > 0) {
                            sumDeltaDelay2 += (beanDeltaDelay.getDelay() - aveDelay)
                                    * (beanDeltaDelay.getDelay() - aveDelay);
                        }
                    }
                }

                if (countDelay == 0) {
                    biData.ave_delay = 0;
                } else {
                    biData.ave_delay = aveDelay;
                }

                if (countTtl == 0) {
                    biData.ave_ttl = 0;
                } else {
                    biData.ave_ttl = sumTtl / countTtl;
                }

                if (countDownload == 0) {
                    biData.ave_download = 0;
                } else {
                    // Per-second averages in bytes are turned into KB before dividing, using
                    // integer division: a sum of 102400 over 2 positive samples gives 100 / 2 =
                    // 50.
                    biData.ave_download = (int) (sumDownload / 1024 / countDownload);//kb
                }
                biData.packet_loss_rate = String.format("%.2f", sumPackLossRate / beans.size());
                biData.max_delay = (int) Math.ceil(maxDelay);
                biData.max_ttl = maxTtl;
                // This maxDownload is the local peak across beans, not the field. It is a byte
                // delta per 1.3 seconds, converted to KB.
                biData.max_download = (int) (maxDownload / 1024);
                biData.variance_delay = (int) (sumDeltaDelay2 / countDelay);
                // The share of positive-delay samples at or above 100, written with two decimals;
                // 0 when no delay was positive.
                biData.above_100ms_frequency = String.format("%.2f", countDelay == 0 ? 0f : countAboveDelay * 1f / countDelay);

            }

            beans = recentRecords.get("baidu");
            if (beans != null && beans.size() > 0) {
                float sumDelay = 0;
                float sumPackLossRate = 0;
                float maxDelay = 0;
                int countAboveDelay = 0;
                int countDelay = 0;

                for (RecordNetDataBean bean : beans) {
                    sumDelay += bean.getDelay();
                    sumPackLossRate += bean.getPackageLoseRate();
                    maxDelay = Math.max(maxDelay, bean.getDelay());
                    if (bean.getDelay() >= 100) {
                        countAboveDelay++;
                    }
                    if (bean.getDelay() > 0) {
                        countDelay++;
                    }
                }

                int aveDelay = (int) Math.ceil(sumDelay / countDelay);
                float sumDeltaDelay2 = 0;//延迟与平均延迟的差的平方和
                if (aveDelay > 0) {
                    for (RecordNetDataBean beanDeltaDelay : beans) {
                        if (beanDeltaDelay.getDelay() > 0) {
                            sumDeltaDelay2 += (beanDeltaDelay.getDelay() - aveDelay)
                                    * (beanDeltaDelay.getDelay() - aveDelay);
                        }
                    }
                }

                if (countDelay == 0) {
                    biData.baidu_ave_delay = 0;
                } else {
                    biData.baidu_ave_delay = aveDelay;
                }
                // Unlike the node rate, this divides by all beans, including those with zero
                // delay.
                biData.baidu_above_100ms_rate = String.format("%.2f", countAboveDelay * 1f / beans.size());
                biData.baidu_max_delay = (int) Math.ceil(maxDelay);
                biData.baidu_packet_loss_rate = String.format("%.2f", sumPackLossRate / beans.size());
                biData.baidu_variance_delay = (int) (sumDeltaDelay2 / countDelay);
            }

            //上报BI
            GaltenorAppInfo app = AppRepository.getInstance(ReportNetDataService.this).getApp(watchBean.getPkg());
            // Nothing is uploaded when the package is unknown to the repository.
            if (app != null) {
                biData.set__items("game", app.datafinder_game_id);
                biData.node_ID = watchBean.getNodeId();
                biData.set__items("node", watchBean.getHost() + ":" + watchBean.getPort());
                biData.game_packagename = watchBean.getPkg();
                BiUploadHelper.getInstance().report(biData);
                LogUtil2.i(logTag, String.format("ReportNetDataService/Report,data report,pkg(%s),node_id(%s),ip(%s),port(%s)", watchBean.getPkg(), watchBean.getNodeId(), watchBean.getHost(), watchBean.getPort()));
                LogUtil2.i(logTag, "ReportNetDataService/Report,data report,BI data = " + ApiManager.getInstance().toJson(biData));
                // Reposts only while the worker is alive; after teardown this run is the last one.
                if (workHandler != null) {
                    workHandler.postDelayed(this, reportIntervalMs);
                }
            } else {
                LogUtil2.e(logTag, "ReportNetDataService/Report,error,can't find app in db,pkg=【" + watchBean.getPkg() + "】");
                // Passing true skips all teardown, and the report is not reposted, so reporting
                // ends while recording continues.
                stopServices2(true);
            }
            // Reached after either branch, so each upload attempt starts the next window empty.
            recentRecords.clear();
        }
    }
}
