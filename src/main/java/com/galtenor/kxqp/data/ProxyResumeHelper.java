/*
 * Restarts a dropped proxy session for a game package after checking that a restart is wanted and
 * not already under way. checkResumeProxy reads the disconnect flags and calls resumeProxy, which
 * asks canResume and then queues the real work on ThreadPool's serial IO queue. The queued task
 * looks up watched local processes by port. Only when one of them has a pid whose /proc entry is
 * gone does it call ProxyConfigHelper.resumeProxy and report the start and end of the switch to
 * BiUploadHelper. State shared across calls is the resuming flag, the two timestamps and a stored
 * can-resume preference written by setCanResumeProxy.
 */
package com.galtenor.kxqp.data;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 断线恢复
 */
public class ProxyResumeHelper {

    /**
     * Set before a resume task is queued and cleared at the end of that task, so canResume refuses
     * a second resume while one is pending or running.
     */
    private volatile boolean resuming;

    private ProxyResumeHelper() {

    }

    private static volatile ProxyResumeHelper instance;

    public static ProxyResumeHelper getInstance() {
        if (instance == null) {
            synchronized (ProxyResumeHelper.class) {
                if (instance == null) {
                    instance = new ProxyResumeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * lastStartAppTime comes only from setLastStartAppTime. lastResumeTime is stamped on the first
     * canResume call and again at the start of each resume task.
     */
    private volatile long lastStartAppTime;
    private volatile long lastResumeTime;

    public void resumeProxy(final Context context, final String pkg) {
        boolean canResum = canResume(context, pkg);
        LogUtil2.i("ProxyResumeHelper", "resumeProxy  canResume:" + canResum);
        if (canResum) {
            resuming = true;
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    lastResumeTime = System.currentTimeMillis();

                    String cityIdLastApp = GSUtil.getVpnAvailableRegionId(context);
                    LogUtil2.i("ProxyResumeHelper", "resumeProxy  cityIdLastApp:" + cityIdLastApp);
                    // The first ReginBean listed for the last region id decides whether the kcp
                    // process must also be checked. With no targets, or no list for that id,
                    // targetBean stays null and that check is skipped.
                    final Map<String, List<ReginBean>> loadTarget = ProxyConfig.getInstance().getLoadTargets();
                    LogUtil2.i("ProxyResumeHelper", "resumeProxy  loadTarget:" + loadTarget);
                    ReginBean targetBean = null;
                    if (loadTarget != null && !ListUtil.isEmpty(loadTarget.get(cityIdLastApp))) {
                        targetBean = loadTarget.get(cityIdLastApp).get(0);
                    }

                    ProcessManager processManager = ProcessManager.getInstance();
                    //校验 kcp 进程是否存活
                    boolean pidGameKcpAlive = true;
                    if (targetBean != null && targetBean.isSupportKcp()) {
                        int pidGameKcp = processManager.getProcessPidByPort(context, "11083");
                        LogUtil2.i("ProxyResumeHelper", "resumeProxy  kcpPid:" + pidGameKcp);
                        // A pid of -1 means nothing was found on the port, and the process then
                        // counts as alive. Only a found pid whose /proc/<pid>/cmdline no longer
                        // exists counts as dead.
                        if (pidGameKcp != -1) {
                            File file = new File("/proc/" + pidGameKcp + "/cmdline");
                            pidGameKcpAlive = file.exists();
                        }
                    }
                    //校验 加速流程 游戏进程是否存活
                    int pidGame = processManager.getProcessPid(context, "11081", pkg);
                    LogUtil2.i("ProxyResumeHelper", "resumeProxy  pidGame:" + pidGame + ", pkg = " + pkg);
                    boolean pidGameAlive = true;
                    if (pidGame != -1) {
                        File file = new File("/proc/" + pidGame + "/cmdline");
                        pidGameAlive = file.exists();
                    }
                    //校验 主进程vpn 进程是否存活
                    int pidSpecial = processManager.getProcessPidByPort(context, "11080");
                    LogUtil2.i("ProxyResumeHelper", "resumeProxy  pidSpecial:" + pidSpecial);
                    boolean pidSpecialAlive = true;
                    if (pidSpecial != -1) {
                        File file = new File("/proc/" + pidSpecial + "/cmdline");
                        pidSpecialAlive = file.exists();
                    }

                    LogUtil2.d("ProxyResumeHelper", "resumeProxy pidGameAlive:" + pidGameAlive
                            + " pidSpecialAlive:" + pidSpecialAlive + " pidGameKcpAlive:" + pidGameKcpAlive);
                    // Any one dead process is enough to trigger a resume. When all three count as
                    // alive, the task only clears resuming.
                    if (!pidGameAlive || !pidGameKcpAlive || !pidSpecialAlive) {
                        // sendTime measures the switch duration sent in the end report. For
                        // example, a resume that returns 1200 ms after this line reports 1200.
                        long sendTime = System.currentTimeMillis();
                        String vpnInfo = SharedPrefsHelper.open(context,
                                "sp_config_vpn_regin_id").getString(
                                "sp_key_config_vpn_ip_and_port", "");
                        GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context)
                                .getAppByPackage(pkg);
                        //BI代码
                        BiUploadHelper.getInstance()
                                .reportSwitchNode(context, "是", "发起切换", null, null, 0, null,
                                        null, null, (galtenorAppInfo != null ? galtenorAppInfo.appPackageName : null), null);
                        InterceptorChain.Response2 gameConfigBean = ProxyConfigHelper.resumeProxy(context, pkg);
                        // A null response skips the end report, so only the start event is sent.
                        if (gameConfigBean != null) {
                            SwitchProxyInfo switchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(gameConfigBean.getGameConfigBean(),
                                    galtenorAppInfo, gameConfigBean.getState());
                            BiUploadHelper.getInstance()
                                    .reportSwitchNode(context, "是", "结束切换", switchProxyInfo.isSucceed, switchProxyInfo.failureReason,
                                            (int) (System.currentTimeMillis() - sendTime),
                                            switchProxyInfo.nodeId, switchProxyInfo.nodeArea, switchProxyInfo.nodeType, switchProxyInfo.pkg, vpnInfo);
                        }
                    }
                    resuming = false;
                }
            });
        }
    }

    private boolean canResume(Context context, String pkg) {
        long currentTime = System.currentTimeMillis();
        LogUtil2.i("ProxyResumeHelper", "canResume  empty currentTime:" + currentTime
                + " lastStartAppTime:" + lastStartAppTime + " resumeLastTime:" + lastResumeTime);
        // On the first call, or within 10 s of the last app start, a resume is allowed only when
        // the game process is known to be dead. For example, a start at 100000 ms and a check at
        // 104000 ms gives 4000, which is below 10000. A missing pkg or a pid of -1 keeps
        // pidGameAlive true and blocks the resume.
        if (this.lastResumeTime == 0 || currentTime - lastStartAppTime < 10 * 1000) {
            if (this.lastResumeTime == 0) {
                // Stamping the time here means only the very first call enters this branch because
                // lastResumeTime is zero; later calls enter it only inside the start-time window.
                this.lastResumeTime = currentTime;
            }

            //校验 加速流程 游戏进程是否存活
            boolean pidGameAlive = true;
            if (!TextUtils.isEmpty(pkg)) {
                int pidGame = ProcessManager.getInstance().getProcessPid(context, "11081", pkg);
                LogUtil2.i("ProxyResumeHelper", "canResume  pidGame:" + pidGame + ", pkg = " + pkg);
                if (pidGame != -1 && pidGame != -1) {
                    File file = new File("/proc/" + pidGame + "/cmdline");
                    pidGameAlive = file.exists();
                }
            }

            if (pidGameAlive) {
                return false;
            }
        }

        // Outside that window the liveness check is skipped. The decision then falls to the
        // resuming flag and finally to the stored preference, which defaults to false until
        // setCanResumeProxy writes true.
        if (resuming) {
            return false;
        }
        return SharedPrefsHelper.open(context,
                "sp_total_info").getBoolean("sp_key_can_resume_proxy", false);
    }

    public void checkResumeProxy(Context context, String pkg) {
        boolean disconnection = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
        boolean autoDisconnection = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_is_auto_disconnection", false);
        // With the node-store test enabled, per-package answers from AccNodeStore replace both
        // stored flags.
        if (AbTestConfig.isAccNodeStoreEnabled()) {
            autoDisconnection = AccNodeStore.instance.isPkgUnset(pkg);
            disconnection = AccNodeStore.instance.isDisAccGame(pkg);
        }

        LogUtil2.i("ProxyResumeHelper", "checkResumeProxy  empty disconnect:" + disconnection + " autoDisConnection:" + autoDisconnection);
        // A resume is attempted only when neither a manual nor an automatic disconnection is set.
        if (disconnection || autoDisconnection) {
        } else {
            resumeProxy(context, pkg);
        }
    }

    public void setLastStartAppTime(long lastStartAppTime) {
        this.lastStartAppTime = lastStartAppTime;
    }

    /**
     * Writes the preference that canResume reads last, so passing false blocks any resume that
     * gets past the earlier checks.
     */
    public static void setCanResumeProxy(Context context, boolean canResume) {
        SharedPrefsHelper.open(context, "sp_total_info").
                putBoolean2("sp_key_can_resume_proxy", canResume);
    }
}
