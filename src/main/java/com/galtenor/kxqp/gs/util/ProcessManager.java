/*
 * Builds command lines for local proxy helper processes, launches them through the native
 * runWithContext, and tracks and stops them through pid files in the app's files directory and
 * signal 15. It also points each package's network traffic at a config file through
 * GameLibManager.startNetProxy. switchProcess is the main entry point. It rebuilds the request
 * with a VIP ACL path, probes the download node, then calls prepareProcessConfig, which reclaims
 * idle proxies, reuses a matching running proxy or kills a stale one, picks a local port and
 * optionally a faster node, writes configs, starts the process and saves the chosen node. State is
 * shared through static fields: the rootEnabled switch, the last game start time and package, and
 * three concurrent maps of per-package status strings.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.FileUtil;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.mibelor.bytedancebi.base.ItemInfo;
import com.mibelor.bytedancebi.bean.BiEventDispatchNode;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.DualChannel;
import com.galtenor.kxqp.bean.ProxyServerRegionNodesResult;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.acl.AclConfigManager;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.acl.VendingConfigManager;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LastSaveProxyInfo;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.ReginBeanIpInfo;
import com.galtenor.kxqp.gs.bean.SwitchProxyRequest;
import com.galtenor.kxqp.gs.db.ToGpUtil;
import com.galtenor.kxqp.gs.helper.HttpPingHelper;
import com.galtenor.kxqp.gs.helper.LeadVipStateHolder;
import com.galtenor.kxqp.gs.helper.ProxyNodeTracker;
import com.galtenor.kxqp.gs.launch.DualChannelLauncher;
import com.galtenor.kxqp.gs.provider.SearchProvider;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.IoUtil;
import com.galtenor.kxqp.util.RequestEncoder;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.util.PopupHelper;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessManager {
    /**
     * Master switch read by most static methods. When true, the local port is parsed (enabling the
     * plugin check), game proxies get per-package pid files and config paths, idle game proxies
     * are reclaimed, and killProxyProcess also sweeps every running proxy binary. When false, game
     * and download proxies share one pid file and per-package steps are skipped.
     */
    public static boolean rootEnabled = true;
    /** Each game gets its own proxy config file (netproxy2_<pkg>.cfg). */
    public static boolean perGameProxyConfig = true;

    /**
     * Passed by setProxyMode when its flag is true. A null conf is what makes startRootNet derive
     * the per-package netproxy2 path itself, so changing this to a non-null value turns that
     * derivation off.
     */
    public static final String noProxyConfig = null;

    public static boolean isInit = false;

    /**
     * Version stamped into preferences after the proxy binary is copied into the files directory.
     * getNativeLibraryDir copies again whenever the stored value is below this, so raising it
     * forces one fresh copy on each device.
     */
    public static int targetVersion = 2;
    public static int defaultVersion = 1;

    /**
     * Set by switchProcess for port 11081 requests: the current time when a package is given, 0
     * otherwise. A request without a package arriving within 2500 ms of a game start is skipped,
     * so a follow-up generic switch does not undo the game's proxy setup.
     */
    public static long lastGameStartTime;
    public static String lastStartedPkg;

    private ProcessManager() {

    }

    /**
     * Uses the holder idiom: the JVM initializes InstanceHolder on first access, so the single
     * instance is created lazily and only once, even under concurrent calls.
     */
    public static ProcessManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        private static ProcessManager INSTANCE = new ProcessManager();
    }

    /**
     * Thin entry used by prepareProcessConfig. The ss value comes from ProxyConfig.getNewSs();
     * startProxyProcess appends --abtest only when that value is 1.
     */
    public void initProcess(Context context, String ip, String port, String pwd, String key,
                   String localPort, LoginAreaBean loginAreaBean, String areaId,
                   int supportKcp, boolean killPidCmd, String pkg, DownloadAreaBean downloadAreaBean,
                   String dynamicAclPath) {
        startProxyProcess(context, ip, port, pwd, key, localPort,
                ProxyConfig.getInstance().getNewSs(), loginAreaBean, areaId, supportKcp, killPidCmd, pkg,
                downloadAreaBean, dynamicAclPath);
    }

    /**
     * 开启服务进程
     *
     * @param ip           ip地址
     * @param port         端口
     * @param pwd          密钥
     * @param key          key
     * @param localPort    本地端口，11080为主代理
     * @param ss           为1时启用abtest
     * @param killOldPid   是否以重启方式启动
     */
    public void startProxyProcess(Context context, String ip, String port, String pwd, String key,
                                String localPort, int ss, LoginAreaBean loginAreaBean, String areaId,
                                int supportKcp, boolean killOldPid, String pkg,
                                DownloadAreaBean downloadAreaBean, String dynamicAclPath) {
        ProxyDelayService.logLong("ProcessManager", "initProcess: -------启动进程 downloadAreaBean：" + downloadAreaBean);
        LogUtil2.d("ProcessManager", "initProcess: , localPort:" + localPort + ", pkg = " + pkg + "" + ip
                + ", loginAreaBean = " + loginAreaBean);
        Log.e("ProcessManager", "initProcess: , lport:" + localPort + ":" + areaId + ", pkg = " + pkg);
        // gamePort decides whether per-app extra parameters, KCP substitution, the recorded game
        // IP and the saved last-proxy info apply. Only game-port launches touch the per-package
        // stores.
        boolean gamePort = isGameProxyPort(localPort);
        int localPortNum;
        // localPortNum is used only for the plugin test below (port >= 11091). An unparsable port,
        // or rootEnabled being false, yields 0, so the download plugin is never chosen in those
        // cases.
        if (rootEnabled) {
            try {
                localPortNum = Integer.parseInt(localPort);
            } catch (Exception e) {
                localPortNum = 0;
            }
        } else {
            localPortNum = 0;
        }
        String libPath = getNativeLibraryDir(context);
        Log.d("ProcessManager", "Dir: " + libPath);
        // The first element is the executable path. Every later element is one argument, kept in
        // the order the helper process expects, so flags and their values must stay adjacent
        // pairs.
        List<String> comm = new ArrayList<>();
        comm.add(libPath);
        boolean hasSsParams = false;
        // For a game port with a package, the app's stored ssParams string is split on single
        // spaces and each non-empty trimmed token appended. For example, "a  b" splits into "a",
        // "" and "b", and two tokens are added. udpBypassMode stays 0 when no extra record exists.
        if (gamePort && !TextUtils.isEmpty(pkg)) {
            AppExtraBean appExtra = AppRepository.getInstance(context).getAppExtra(pkg);
            LogUtil2.d("ProcessManager", "initProcess pkg = " + pkg + ", appExtra = " + appExtra);
            int udpBypassMode = 0;
            if (appExtra != null) {
                udpBypassMode = appExtra.getUdpBypassMode();
                if (!TextUtils.isEmpty(appExtra.getSsParams())) {
                    String ssParams = appExtra.getSsParams();
                    Log.e("ProcessManager", "initProcess ssParams pkg = " + pkg + ", ssParams = " + ssParams);
                    String[] params = ssParams.split(" ");
                    if (params != null && params.length > 0) {
                        for (String param : params) {
                            if (!TextUtils.isEmpty(param)) {
                                param = param.trim();
                            }
                            if (!TextUtils.isEmpty(param)) {
                                comm.add(param);
                                hasSsParams = true;
                            }
                        }
                    }
                }
            }
            comm.add("--direct-udp-mode");
            comm.add(String.valueOf(udpBypassMode));
        }
        // The default argument block is written only when no custom ssParams token was added, so
        // per-app parameters replace these defaults rather than adding to them.
        if (!hasSsParams) {
            comm.add("");
            comm.add("");
            comm.add("");
            comm.add("::");
            comm.add("");
            comm.add("1200");
        }
        comm.add("");
        comm.add(localPort);
        comm.add("");
        // With KCP on a game port, the remote address argument is replaced and port 11083 is used
        // as the remote port. That is the pid mapping getProcessPid gives the local KCP client
        // started at the end of this method.
        if (supportKcp == ReginBean.KCP_SUPPORT && gamePort) {
            comm.add("");
        } else {
            comm.add(ip);
        }
        comm.add("");
        if (supportKcp == ReginBean.KCP_SUPPORT && gamePort) {
            comm.add("11083");
        } else {
            comm.add(port);
        }
        // Records the real server ip:port even in the KCP case, because ip and port still hold the
        // original values here.
        if (gamePort) {
            recordSslocalGameIPInfo(pkg, ip + ":" + port);
        }
        comm.add("");
        comm.add(pwd);
        comm.add("");
        comm.add(key);
        // Under KCP the real server goes in --ut-server, and --ut-port is the server port plus
        // one: "8388" gives 8389. An unparsable port becomes 0 and yields 1.
        if (supportKcp == ReginBean.KCP_SUPPORT && gamePort) {
            comm.add("--ut-server");
            comm.add(ip);
            comm.add("--ut-port");
            int serverPort;
            try {
                serverPort = Integer.parseInt(port);
            } catch (Exception e) {
                e.printStackTrace();
                serverPort = 0;
            }
            comm.add("" + (serverPort + 1));
        }
        // The pid file name must match what getProcessPid and isPidGameProxy look for: main for
        // 11080, register for 11082, pid_file_game_<pkg> for other ports when rootEnabled and a
        // package is given, and download otherwise.
        comm.add("");
        if (TextUtils.equals(localPort, "11080")) {
            comm.add("pid_file_main");
        } else if (TextUtils.equals(localPort, "11082")) {
            comm.add("pid_file_register");
        } else if (rootEnabled) {
            if (TextUtils.isEmpty(pkg)) {
                comm.add("pid_file_download");
            } else {
                comm.add("pid_file_game_" + pkg);
            }
        } else {
            comm.add("pid_file_download");
        }
        //登录区服务
        LoginAreaBean.DownloadPort loginDownloadPort = loginAreaBean != null ? loginAreaBean.getDownloadPort() : null;
        String loginIp = null;
        String loginPort = null;
        if (loginDownloadPort != null && !TextUtils.isEmpty(loginDownloadPort.ip)
                && !TextUtils.isEmpty(loginDownloadPort.port) && !TextUtils.isEmpty(loginDownloadPort.up)
                && !TextUtils.isEmpty(loginDownloadPort.key)) {
            comm.add("--si-server");
            comm.add(loginDownloadPort.ip);
            comm.add("--si-port");
            comm.add(loginDownloadPort.port);
            comm.add("--si-password");
            comm.add(loginDownloadPort.up);
            comm.add("--si-method");
            comm.add(loginDownloadPort.key);
            loginIp = loginDownloadPort.ip;
            loginPort = loginDownloadPort.port;
        } else {
            loginDownloadPort = null;
        }
        //下载服务
        String downloadIp = null;
        String downloadPortValue = null;
        DownloadAreaBean.DownloadPort boundDownloadPort = null;
        DownloadAreaBean.DownloadPort dlPort;
        // Uses the download plugin only for local ports >= 11091 with plugin and options set. If
        // cfDownNodeTest recorded this ip as unreachable (false), a valid backup port replaces it
        // and drops the plugin. pluginReady becomes false either way, and an unprobed ip (null
        // flag) keeps the plugin.
        if (downloadAreaBean != null && (dlPort = downloadAreaBean.getDownloadPort()).isValid()) {
            boolean usePlugin = localPortNum >= 11091 && !TextUtils.isEmpty(dlPort.plugin)
                    && !TextUtils.isEmpty(dlPort.pluginOptions);
            boolean pluginReady;
            String pluginPath;
            if (usePlugin) {
                pluginPath = getPluginLibraryPath(context);
                pluginReady = !TextUtils.isEmpty(pluginPath);
                Boolean reachable = (Boolean) LeadVipStateHolder.INSTANCE.getPkgFlagMap().get(dlPort.ip);
                if (reachable != null && !reachable) {
                    //探测不通时改用备用节点
                    DownloadAreaBean.DownloadPort backupDownloadPort = downloadAreaBean.getBackupDownloadPort();
                    if (backupDownloadPort != null && backupDownloadPort.isValid()) {
                        dlPort = backupDownloadPort;
                        usePlugin = false;
                    }
                    pluginReady = false;
                }
            } else {
                pluginPath = null;
                pluginReady = false;
            }
            // Three outcomes. Without a plugin, only the download flags are added. With a ready
            // plugin, the download flags plus the plugin flags are added. With a wanted but
            // unready plugin, neither set is added and boundDownloadPort stays null. For example,
            // an unreachable ip with no valid backup leaves usePlugin true and pluginReady false,
            // so the download area is left out.
            if (!usePlugin || pluginReady) {
                comm.add("--dl-server");
                comm.add(dlPort.ip);
                comm.add("--dl-port");
                comm.add(dlPort.port);
                comm.add("--dl-password");
                comm.add(dlPort.up);
                comm.add("--dl-method");
                comm.add(dlPort.key);
                downloadIp = dlPort.ip;
                downloadPortValue = dlPort.port;
                boundDownloadPort = dlPort;
            }
            if (usePlugin && pluginReady) {
                comm.add("--v2ray-server");
                comm.add(dlPort.ip);
                comm.add("");
                comm.add(dlPort.port);
                comm.add("--plugin");
                comm.add(pluginPath);
                comm.add("--plugin-opts");
                comm.add(dlPort.pluginOptions);
                LogUtil2.d("ProcessManager", "initProcess dl plugin pkg = " + pkg + ", pluginOptions = " + dlPort.pluginOptions);
            } else if (usePlugin) {
                Log.e("ProcessManager", "initProcess dl plugin file not exists");
            }
        }
        // A dynamic ACL path (set by applyAclPath for VIP games) overrides the per-port default.
        // When both are empty, the ACL argument pair is omitted entirely.
        String aclPath;
        if (TextUtils.isEmpty(dynamicAclPath)) {
            aclPath = getAclConfigPath(context, pkg, localPort);
        } else {
            aclPath = dynamicAclPath;
        }
        if (!TextUtils.isEmpty(aclPath)) {
            comm.add("");
            comm.add(aclPath);
        }
        comm.add("");
        // Each port writes to its own flow config in the files directory: 11080 and 11082 have
        // dedicated files, and all other ports share down_flow_proxy.cfg.
        String dataPath = context.getFilesDir().getAbsolutePath() + "/";
        LogUtil2.d("ProcessManager", "initProcess dataPath:" + dataPath);
        if (TextUtils.equals(localPort, "11080")) {
            comm.add(dataPath + "run_flow_proxy.cfg");
        } else if (TextUtils.equals(localPort, "11082")) {
            comm.add(dataPath + "netproxy3.cfg");
        } else {
            comm.add(dataPath + "down_flow_proxy.cfg");
        }
        // The uid argument is the RequestParams JSON plus the user id and an isvip flag of 1 or 0,
        // encrypted with RequestEncoder. A JSONException is only logged, so whatever was put
        // before it is still sent.
        String userId = UserInfoHelper.getInstance().getUserId(context);
        JSONObject params = RequestParams.create(context);
        try {
            params.put("", userId);
            params.put("isvip", UserInfoHelper.getInstance().isVipActive(context) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        comm.add("--uid");
        String encryParams = RequestEncoder.encrypt(params.toString());
        LogUtil2.d("ProcessManager", "encryParams:" + encryParams);
        comm.add(encryParams);
        String deviceIdentifier = GameUtil.getIntance().getDeviceIdentifier(context);
        comm.add("");
        comm.add(userId + "," + deviceIdentifier);
        // Maps the stored pre-region VPN type to the helper's value: 1 becomes "2", and any other
        // value becomes "1".
        int preReginVpnType = GSUtil.getPreReginVpnType(context);
        LogUtil2.d("ProcessManager", "preReginVpnType:" + preReginVpnType);
        comm.add("");
        if (preReginVpnType == 1) {
            comm.add(String.valueOf(2));
        } else {
            comm.add(String.valueOf(1));
        }
        if (ss == 1) {
            Log.d("ProcessManager", "use abtest");
            comm.add("--abtest");
        } else {
            Log.d("ProcessManager", "use abtest no");
        }
        // prepareProcessConfig always passes true here (through initProcess), so the helper is
        // told to restart rather than run alongside an old instance.
        if (killOldPid) {
            comm.add("--restart");
        }
        // Dual-channel settings go in only when a channel is registered for the package.
        // isGameProxyRunning later compares these same host, port and socket values to decide
        // whether a running process can be reused.
        DualChannel dualChannel = DualChannelLauncher.getDualChannel(pkg);
        if (dualChannel != null) {
            comm.add("--dualchan-socket");
            comm.add(DualChannelLauncher.getServiceName());
            comm.add("--dualchan-mode");
            comm.add("3");
            comm.add("--dualchan-host");
            comm.add(dualChannel.getHost());
            comm.add("--dualchan-port");
            comm.add(dualChannel.getPort());
        }
        GameLibManager libManager = GameLibManager.getInstance();
        boolean cacc = !TextUtils.isEmpty(pkg) ? !libManager.isPackageRunning(0, pkg) : true;
        Log.e("ProcessManager", ":" + localPort + "" + ip + " port:" + port + " supportKcp:" + supportKcp
                + " areaId:" + areaId + " login_ip:" + loginIp + " login_port:" + loginPort + " killPd:" + killOldPid
                + " thread:" + Thread.currentThread() + " pkg:" + pkg + ", cacc = " + cacc
                + " download_ip:" + downloadIp + " download_port:" + downloadPortValue);
        ProxyDelayService.logLong("ProcessManager", "initProcess:NEW_GAME_ACC -------启动进程 comm：" + comm.toString()
                + " areaId:" + areaId);
        // Launches in the files directory with no extra environment and mode 0. The pid file names
        // above are bare names, and getProcessPid looks for them in that same directory.
        runWithContext(context, comm, null, context.getFilesDir().getAbsolutePath(), 0, null);
        ProxyDelayService.logLong("ProcessManager", "initProcess: -------启动完成");
        // Only the main port persists its area id. Game ports persist richer info in the block
        // below.
        if (TextUtils.equals(localPort, "11080")) {
            GSUtil.saveMainAreaId(context, areaId);
        }
        // For game ports, saves the last proxy info and the package's area id, and binds the
        // package to its login and download ports. Either port may be null when its area was
        // invalid or skipped. The ip:port is then recorded with ProxyNodeTracker.
        if (gamePort) {
            LastSaveProxyInfo info = new LastSaveProxyInfo();
            info.arearId = areaId;
            info.dareaInfo = JsonUtil.toLoginAreaJson(loginAreaBean);
            info.downloadAreaInfo = JsonUtil.toDownloadAreaJson(downloadAreaBean);
            JsonUtil.saveLastProxyInfo(context, info);
            if (!StringUtils.isEmpty(pkg)) {
                SharedPrefsHelper.open(context, "last_app_bind_proxy").putString3(pkg + "_areaid", areaId);
            }
            LoginAreaBean.bindGameAndDlPort(context, pkg, loginDownloadPort);
            DownloadAreaBean.bindGameAndDownloadPort(context, pkg, boundDownloadPort);
            ProxyNodeTracker.getInstance().recordNode(ip + ":" + port);
        }
        // The KCP client starts after the main proxy, and only under the same condition that
        // redirected the main proxy to local port 11083.
        if (supportKcp == ReginBean.KCP_SUPPORT && gamePort) {
            initProcessKcp(context, ip, port);
        }
    }

    private void runCommand(List<String> command, Map<String, String> environment, String workingDir,
                                    int mode, Bundle info) {
        GameLibManager.getInstance().runCommand(command, environment, workingDir, mode, info);
    }

    private native void runWithContext(Context context, List<String> command, Map<String, String> environment, String workingDir,
                                int mode, Bundle info);

    /**
     * 开启kcp服务进程
     */
    public void initProcessKcp(Context context, String ip, String port) {

        // Starts the KCP client from the path PathUtil provides, pointed at the real server
        // ip:port, in fast3 mode with fixed numeric options. Its pid file is pid_file_kcp, which
        // getProcessPid maps to port 11083, so killProxyProcess and prepareProcessConfig can find
        // it.
        String libPath = getProxyDataDir(context);
        Log.d("ProcessManager", "Dir: " + libPath);
        List<String> comm = new ArrayList<>();
        comm.add(libPath);
        String magic = "";
        comm.add(magic);
        comm.add(magic);
        comm.add(magic);
        comm.add(ip + ":" + port);
        comm.add("--mode");
        comm.add("fast3");
        comm.add(magic);
        comm.add("650");
        comm.add(magic);
        comm.add("1024");
        comm.add(magic);
        comm.add("1024");

        comm.add("--pid");
        comm.add("pid_file_kcp");
        Log.d("ProcessManager", "initProcessKcp: -------启动进程 comm：" + comm.toString() + " thread:" + Thread.currentThread());
        ProxyDelayService.logLong("ProcessManager","initProcessKcp: -------启动进程 comm：" + comm.toString());

        runWithContext(context, comm, null, context.getFilesDir().getAbsolutePath(), 0, null);
        ProxyDelayService.logLong("ProcessManager", "initProcessKcp: -------启动完成");
    }

    /**
     * Game ports get the package's ACL file from AclConfigManager, and 11080 gets the vending
     * config. Any other port gets null, which leaves the ACL argument out of startProxyProcess.
     */
    public static String getAclConfigPath(Context context, String pkg, String localPort) {
        if (isGameProxyPort(localPort)) {
            return AclConfigManager.getInstance().getConfigFilePath(context, pkg);
        } else if (TextUtils.equals(localPort, "11080")) {
            return VendingConfigManager.getInstance().getConfigPath(context);
        } else {
            return null;
        }
    }

    /**
     * 获取nativeLibrary路径
     * @param context
     * @return 返回nativeLibrary路径
     */
    private String getNativeLibraryDir(Context context) {
        // Prefers the binary under the app's nativeLibraryDir. If the native specialDevice check
        // is true or that file is missing, it uses a copy in the files directory, re-copied when
        // absent or when the stored version is below targetVersion. Stored 1 with target 2 means
        // copy, then store 2. setExecutable(true, false) marks the copy executable for all users
        // on every call.
        String libPath;
        if (LibSelector.useAlternate(context)) {
            libPath = "";
        } else {
            libPath = "";
        }
        String nativeDirRoot = context.getApplicationInfo().nativeLibraryDir;
        String nativeLibraryDir = nativeDirRoot + libPath;
        boolean special = specialDevice();
        File sslLocalLibFile = new File(nativeLibraryDir);
        boolean sslExist = sslLocalLibFile.exists();
        Log.d("ProcessManager", String.format("ProcessManager/getNativeLibrary:thread(%s) sslLibFile(%s) exist(%s) nativeLibraryDir(%s)",
                Thread.currentThread().getName(), sslLocalLibFile.getAbsolutePath(), sslExist, nativeLibraryDir));
        if (special || !sslExist) {
            SharedPrefsHelper localSp = SharedPrefsHelper.open(context, "sp_total_info");
            int currentVersion = localSp.getInt("ss_local_update_ver_local", 0);
            File sslLocalLibFile2 = new File(context.getFilesDir(), libPath);
            nativeLibraryDir = sslLocalLibFile2.getAbsolutePath();
            LogUtil2.d("ProcessManager", "getNativeLibrary2: " + nativeLibraryDir);
            if (!sslLocalLibFile2.exists() || currentVersion < ProcessManager.targetVersion) {
                FileUtil.copyLibrary(libPath, context, nativeLibraryDir);
                localSp.putInt2("ss_local_update_ver_local", ProcessManager.targetVersion);
            }
            sslLocalLibFile2.setExecutable(true, false);
        }
        Log.d("ProcessManager", "lib exits: " + new File(nativeLibraryDir).exists());
        LogUtil2.d("ProcessManager", "getNativeLibrary3: "  + nativeLibraryDir);
        return nativeLibraryDir;
    }

    /**
     * Same fallback as getNativeLibraryDir, but versioned under proxy_plugin_version, where any
     * stored value below 1 forces a copy. The returned value depends on whether the original
     * nativeLibraryDir path existed: when it was missing, null is returned even after a copy, and
     * startProxyProcess then treats the plugin as not ready.
     */
    private String getPluginLibraryPath(Context context) {
        String path = context.getApplicationInfo().nativeLibraryDir + "";
        File fileCacheSource = new File(path);
        boolean exists = fileCacheSource.exists();
        if (specialDevice() || !exists) {
            SharedPrefsHelper localFeatureSP = SharedPrefsHelper.open(context, "feature_all");
            int currentVersion = localFeatureSP.getInt("proxy_plugin_version", 0);
            File copyDestFile = new File(context.getFilesDir(), "");
            String nativeLibraryDeskDir = copyDestFile.getAbsolutePath();
            path = nativeLibraryDeskDir;
            LogUtil2.d("ProcessManager", "getNativeLibraryPlugin2: "  + nativeLibraryDeskDir + ", currentVersion = " + currentVersion);
            if (!copyDestFile.exists() || currentVersion < 1) {
                FileUtil.copyLibrary("", context, nativeLibraryDeskDir);
                //同时更新版本
                localFeatureSP.putInt2("proxy_plugin_version", ProcessManager.targetVersion);
            }
            copyDestFile.setExecutable(true, false);
        }
        LogUtil2.d("ProcessManager", "getNativeLibraryPlugin final: "  + path + ", exist = " + exists);
        if (!exists) {
            return null;
        }
        return path;
    }

    /**
     * 获取kcp程序路径
     */
    private String getProxyDataDir(Context context) {
        return PathUtil.getKcpLibPath(context);
    }

    /**
     * Maps the port to a pid file: 11080 to main; 11081 to pid_file_game_<pkg> when rootEnabled
     * and a package is given, else to download; 11083 to kcp; every other port to register. Only
     * the first line is read. "1234" gives 1234, while "12a", an empty line, a missing file or a
     * read error give -1.
     */
    public int getProcessPid(Context context, String localPort, String pkgName) {
        LogUtil2.d("ProcessManager", "getProcessPid:localPort = " + localPort + ", pkg = " + pkgName);
        int pid = -1;
        File fileDir = context.getFilesDir();
        if (!fileDir.exists() || fileDir.isFile()) {
            Log.d("ProcessManager", "getProcessPid: -------" + "not exist -----");
            return pid;
        }
        String pidDir = "";

        if (TextUtils.equals(localPort, "11080")) {
            pidDir = fileDir.getAbsolutePath() + "/pid_file_main";
        } else if (TextUtils.equals(localPort, "11081")) {
            if (rootEnabled) {
                if (TextUtils.isEmpty(pkgName)) {
                    pidDir = fileDir.getAbsolutePath() + "/pid_file_download";
                } else {
                    pidDir = fileDir.getAbsolutePath() + "/pid_file_game_" + pkgName;
                }
            } else {
                pidDir = fileDir.getAbsolutePath() + "/pid_file_download";
            }
        } else if (TextUtils.equals(localPort, "11083")) {
            pidDir = fileDir.getAbsolutePath() + "/pid_file_kcp";
        } else {
            pidDir = fileDir.getAbsolutePath() + "/pid_file_register";
        }
        Log.d("ProcessManager", "getProcessPid: -------" + pidDir);
        File pidFile = new File(pidDir);
        if (!pidFile.exists() || !pidFile.isFile()) {
            LogUtil2.e("ProcessManager", "getProcessPid: not exists localPort = " + localPort + ", pidDir = " + pidDir);
            return pid;
        }
        BufferedReader pidBr = null;
        try {
            pidBr = new BufferedReader(new FileReader(pidFile));
            String pidStr = pidBr.readLine();
            if (!TextUtils.isEmpty(pidStr) && StringUtils.isDigits(pidStr)) {
                pid = Integer.valueOf(pidStr);
            }
            Log.i("ProcessManager", "getProcessPid: ------------process_pid: " + pid);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (pidBr != null) {
                try {
                    pidBr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pid;
    }

    public native int getProcessPidByPort(Context context, String localPort);

    /**
     * Sends signal 15 (SIGTERM) and returns at once without waiting for the process to exit. The
     * pid file is left in place, so a later getProcessPid may still return this pid.
     */
    public void killProcess(int pid) {
        LogUtil2.d("ProcessManager", "killProcess: ----1111 execPid:" + pid);
        android.os.Process.sendSignal(pid, 15);
        LogUtil2.d("ProcessManager", "killProcess: ----2222");
    }

    /**
     * Only when conf is null, rootEnabled is true and the package is neither a registered plugin
     * nor reserved, it derives netproxy2_<pkg>.cfg, unless the sp_disconnectioin preference is
     * true. The path is remapped through getProcessPid's host helper. In all other cases conf is
     * passed on as given, including null. The boolean comes straight from startNetProxy.
     */
    public boolean startRootNet(int command, String pkgName, String conf) {
        if (rootEnabled && !TextUtils.isEmpty(pkgName) && !PluginUtil.isRegisteredPluginFor(pkgName) && !PluginUtil.isReservedPackage(pkgName)) {
            if (conf == null) {
                LogUtil2.d("ProcessManager", String.format(
                        "ProcessManager/startRootNet:thread(%s) default packageName(%s) netProxy(%s)",
                        Thread.currentThread().getName(), pkgName, conf));
                Application application = AppContext.getApplication();
                if (application != null) {
                    SharedPrefsHelper preferences = SharedPrefsHelper.open(application, "sp_total_info");
                    boolean disconnection = preferences.getBoolean("sp_disconnectioin", false);
                    if (!disconnection) {
                        conf = GSUtil.getAppInfoString(application) + "netproxy2_" + pkgName + ".cfg";
                        String path = getProxyConfigFilePathInRunningHost(application, pkgName, conf);
                        if (!TextUtils.equals(conf, path)) {
                            conf = path;
                        }
                    }
                }
            }
        }
        boolean reback = GameLibManager.getInstance().startNetProxy(command, pkgName, conf);
        Log.d("ProcessManager", String.format(
                "ProcessManager/startRootNet:thread(%s) packageName(%s) netProxy(%s) reback(%s)",
                Thread.currentThread().getName(), pkgName, conf, reback));
        return reback;
    }

    /**
     * 设置代理模式
     *
     * @param packageName     包名
     * @param globalOrNoProxy true：使用默认配置，false：不用代理
     */
    public void setProxyMode(String packageName, boolean globalOrNoProxy) {
        // true sends null, so startRootNet derives the per-package default path. false sends an
        // empty path instead, which startRootNet passes through without derivation.
        LogUtil2.i("ProcessManager", "ProcessManager/setProxyMode() called with: thread = ["
                + Thread.currentThread() + "], libName = [" + packageName + "], globalOrNoProxy = ["
                + globalOrNoProxy + "]");
        startRootNet(0, packageName, globalOrNoProxy ? noProxyConfig : "");
    }

    /**
     * 设置代理模式
     *
     * @param packageName  包名
     * @param specialProxy true：使用netproxy1配置，false：不用代理
     */
    public void setProxyModeSpecial(Context context, String packageName, boolean specialProxy) {
        LogUtil2.i("ProcessManager", "ProcessManager/setProxyModeSpecial() called with: thread = ["
                + Thread.currentThread() + "], libName = [" + packageName + "], globalOrNoProxy = ["
                + specialProxy + "]");
        // true routes the package through netproxy1.cfg, the config prepared for port 11080. false
        // passes an empty path, as setProxyMode does.
        String netproxyPath = specialProxy ? (GSUtil.getAppInfoString(context) + "netproxy1.cfg") : "";
        startRootNet(0, packageName, netproxyPath);
    }

    public void setProxyWithFile(String packageName, String filePath) {
        LogUtil2.i("ProcessManager", "ProcessManager/setProxyWithFile() called with: thread = ["
                + Thread.currentThread() + "], libName = [" + packageName + "], file = ["
                + filePath + "]");
        startRootNet(0, packageName, filePath);
    }

    /**
     * 禁用app的代理
     *
     * @param packageName 包名
     */
    public void disableApp(String packageName) {
        // Sets package state 1 with the flag false, then removes the proxy with an empty config.
        // isAppDisabled checks for that same state 1.
        LogUtil2.i("ProcessManager", "ProcessManager/disableApp() called with: thread = [" + Thread.currentThread() + "], pkgName = [" + packageName + "]");
        GameLibManager.getInstance().setPackageState(0, packageName, 1, false);
        setProxyMode(packageName, false);
    }

    /** Whether the app's proxy was turned off with disableApp (package state 1). */
    public boolean isAppDisabled(String packageName) {
        return GameLibManager.getInstance().getPackageState(0, packageName) == 1;
    }

    /**
     * Resets package state to 0, then restores the default per-package config through
     * setProxyMode(true).
     */
    public void enableProxy(String pkgName) {
        LogUtil2.i("ProcessManager", "ProcessManager/enableProxy() called with: thread = ["
                + Thread.currentThread() + "], pkgName = [" + pkgName + "]");
        GameLibManager.getInstance().setPackageState(0, pkgName, 0, false);
            setProxyMode(pkgName, true);
    }

    /**
     * Same as enableProxy, but routes through netproxy1.cfg instead of the per-package default.
     */
    public void enableProxySpecial(Context context, String pkgName) {
        LogUtil2.i("ProcessManager", "ProcessManager/enableProxySpecial() called with: thread = ["
                + Thread.currentThread() + "], pkgName = [" + pkgName + "]");
        GameLibManager.getInstance().setPackageState(0, pkgName, 0, false);
        setProxyModeSpecial(context, pkgName, true);
    }
    /**
     * 暂停app的代理
     *
     * @param packageName
     */
    public void disableProxyTemporarily(String packageName) {
        // Sets state 1 with the flag true and, unlike disableApp, leaves the proxy config
        // untouched.
        LogUtil2.i("ProcessManager", "ProcessManager/disableProxyTemporarily() called with: thread = ["
                + Thread.currentThread() + "], libName = [" + packageName + "]");
        GameLibManager.getInstance().setPackageState(0, packageName, 1, true);
    }

    /**
     * Returns whether GameLibManager reports the package running in space 0. No proxy process is
     * checked.
     */
    public boolean isProxyActive(String pkg) {
        return GameLibManager.getInstance().isPackageRunning(0, pkg);
    }

    /**
     * 切换连接状态
     *
     * @param connect              是否连上，true：生成配置，false：杀死进程
     * @param killTouristGoogle    是否杀死谷歌相关进程
     * @param killPid              是否只杀死gp相关进程
     * @param pkg                  包名
     * @param localPort            本地端口
     */
    public static void switchConnectState(Context context, boolean connect, boolean killTouristGoogle, boolean killPid,
                                          String pkg, String localPort) {
        // Writes or deletes configs first, then kills Play-related processes, and on disconnect
        // stops the proxy processes. Google kills run when requested and any Play app is
        // downloaded, or when GooglePlayInterceptor is busy. For example, killTouristGoogle false
        // with a busy interceptor still kills.
        Log.d("ProcessManager", "" + connect + "" + killTouristGoogle + " killOnlyGp:" + killPid);
        switchProxyConfig(context, connect, pkg, localPort);
        boolean canKillTouristGoogle = killTouristGoogle && ToGpUtil.isAnyGpAppDownloaded(context);
        if(!canKillTouristGoogle) {
            canKillTouristGoogle = GooglePlayInterceptor.isBusy();
        }
        killGoogleAffinity(canKillTouristGoogle, killPid);
        if (!connect) {
            killProxyProcess(context);
        }
    }

    /**
     * 杀死谷歌相关进程
     *
     * @param killTouristGoogle
     */
    public static void killGoogleAffinity(boolean killTouristGoogle, boolean killPid) {
        // killPid takes precedence over killTouristGoogle. Only the killTouristGoogle list
        // includes com.android.vending. SDK checks: gsf.login is killed below 26, backuptransport
        // on 19 through 28, and the older backup package on 18 and below. An exception aborts the
        // rest of the list.
        GameLibManager libManager = GameLibManager.getInstance();
        LogUtil2.d("ProcessManager", "killGoogleAffinity:" + killTouristGoogle + " killOnlyGp:" + killPid);
        if (killPid) {
            try {
                libManager.killPackageProcess(0, "com.mibelor.android.vending");
                libManager.killPackageProcess(0, "com.google.android.gms");
                libManager.killPackageProcess(0, "com.google.android.gsf");
                if (Build.VERSION.SDK_INT < 26) {
                    libManager.killPackageProcess(0,
                            "com.google.android.gsf.login");
                }
                if (Build.VERSION.SDK_INT > 18) {
                    if (Build.VERSION.SDK_INT < 29) {
                        libManager.killPackageProcess(0, "com.google.android.backuptransport");
                    }
                } else {
                    libManager.killPackageProcess(0, "com.google.android.backup");
                }
                libManager.killPackageProcess(0, "com.google.android.instantapps.supervisor");
                libManager.killPackageProcess(0, "com.google.android.play.games");
                libManager.killPackageProcess(0, "");
                libManager.killPackageProcess(0, "com.mibelor.android.browser");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ProcessManager", "ProcessManager/killGoogleAffinity run:" + e.toString());
            }

        } else if (killTouristGoogle) {
            try {
                libManager.killPackageProcess(0, "com.mibelor.android.vending");
                libManager.killPackageProcess(0, "com.google.android.gms");
                libManager.killPackageProcess(0, "com.google.android.gsf");
                libManager.killPackageProcess(0, "com.android.vending");
                libManager.killPackageProcess(0, "com.mibelor.android.browser");
                if (Build.VERSION.SDK_INT < 26) {
                    libManager.killPackageProcess(0,
                            "com.google.android.gsf.login");
                }
                if (Build.VERSION.SDK_INT > 18) {
                    if (Build.VERSION.SDK_INT < 29) {
                        libManager.killPackageProcess(0, "com.google.android.backuptransport");
                    }
                } else {
                    libManager.killPackageProcess(0, "com.google.android.backup");
                }
                libManager.killPackageProcess(0, "com.google.android.instantapps.supervisor");
                libManager.killPackageProcess(0, "com.google.android.play.games");
                libManager.killPackageProcess(0, "");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ProcessManager", "ProcessManager/killGoogleAffinity run:" + e.toString());
            }
        }
    }

    /**
     * 杀死代理服务进程、下载服务进程和kcp进程
     */
    public static void killProxyProcess(Context context) {
        // Kills the helpers on ports 11080, 11081 and 11083 found by the native pid lookup. When
        // rootEnabled is true, it then kills every running process GameUtil matches to
        // libss-local.so, which also covers per-game proxies on ports from 11091 up.
        ProcessManager manager = ProcessManager.getInstance();

        int processPid = manager.getProcessPidByPort(context, "11080");
        LogUtil2.i("ProcessManager","ProcessManager/killProxyProcess:---switchProcess: -----processPid: " + processPid);
        //杀死服务进程
        if (processPid != -1) {
            manager.killProcess(processPid);
        }
        //开了下载服务也杀死下载服务
        int processPid1 = manager.getProcessPidByPort(context, "11081");
        LogUtil2.i("ProcessManager","ProcessManager/killProxyProcess:---switchProcess: downloadPid:" + processPid1);
        if (processPid1 != -1) {
            manager.killProcess(processPid1);
        }

        //开了kcp服务也杀死
        int processPidKcp = manager.getProcessPidByPort(context, "11083");
        LogUtil2.i("ProcessManager","ProcessManager/killProxyProcess:---switchProcess: kcpPid:" + processPidKcp);
        if (processPidKcp != -1) {
            manager.killProcess(processPidKcp);
        }

        //全部杀死
        if (rootEnabled) {
            killAllLocalProxyProcesses(context);
        }
    }

    /**
     * 杀死对应本地端口的代理进程
     * @param localPort 本地端口
     */
    public static void killProxyProcessForPkg(Context context, String localPort) {
        // Despite the name, it takes a local port and kills only the helper the native lookup
        // finds for it.
        ProcessManager manager = ProcessManager.getInstance();

        int processPid = manager.getProcessPidByPort(context, localPort);
        LogUtil2.d("ProcessManager","ProcessManager/killProxyProcess:processPid: " + processPid);
        //杀死服务进程
        if (processPid != -1) {
            manager.killProcess(processPid);
        }
    }

    /**
     * 禁止中国大陆走代理
     * 杀死进程，断开vpn
     * @param context
     */
    public static void forbiddenCnProxy(Context context) {
        // Kills the main and KCP helpers but not the game helper. It then kills Play-related
        // processes when a Play app is downloaded, and points the plugin packages and browser at
        // an empty config.
        Log.d("ProcessManager", String.format("ProcessManager/forbiddenCnProxy:thread(%s)",
                Thread.currentThread().getName()));
        killProxyProcessForPkg(context, "11080");
        killProxyProcessForPkg(context, "11083");
        boolean canKillTouristGoogle = ToGpUtil.isAnyGpAppDownloaded(context);
        killGoogleAffinity(canKillTouristGoogle, false);
        setProxyConfig("");
    }

    /**
     * Applies one config to plugin packages 5, 3, 6, 4, 7, 2, 1, 11 and 0 plus the browser. These
     * are the same packages switchProcess points at netproxy1.cfg for port 11080.
     */
    private static void setProxyConfig(String config) {
        Log.d("ProcessManager", String.format("ProcessManager/setProxyConfig:thread(%s) config(%s)",
                Thread.currentThread().getName(), config));
        ProcessManager instance = ProcessManager.getInstance();
        instance.startRootNet(0, PluginUtil.getPluginPackage(5), config);
        instance.startRootNet(0, PluginUtil.getPluginPackage(3), config);
        instance.startRootNet(0, PluginUtil.getPluginPackage(6), config);
        instance.startRootNet(0, PluginUtil.getPluginPackage(4), config);
        instance.startRootNet(0, PluginUtil.getPluginPackage(7), config);
        instance.startRootNet(0, PluginUtil.getPluginPackage(2), config);
        instance.startRootNet(0, PluginUtil.getPluginPackage(1), config);
        instance.startRootNet(0, PluginUtil.getPluginPackage(11), config);
        instance.startRootNet(0, PluginUtil.getPluginPackage(0), config);
        instance.startRootNet(0, "com.mibelor.android.browser", config);
    }

    /**
     * 直接生成配置文件
     */
    public static void switchProxyConfig(Context context, boolean connect,
                                          String pkg, String localPort) {
        // On connect, always prepares netproxy1.cfg for port 11080, then the game config. On
        // disconnect, deletes netproxy1.cfg and, when rootEnabled and a package is given, that
        // package's netproxy2 file.
        Log.d("ProcessManager", String.format(
                "ProcessManager/switchProxyConfig:thread(%s) connect(%s), pkg(%s), localPort(%s)",
                Thread.currentThread().getName(), connect, pkg, localPort));
        //true 生成配置文件
        //false 删除配置文件
        if (connect) {
            String defaultHookFilterName = "netproxy1.cfg";
            String defaultLocalPort = "11080";
            FileUtil.prepareProxyConfig(context, defaultHookFilterName, defaultLocalPort, context.getPackageName(), false);

            String gameName = "";
            String currentLocalPort = "11081";
            boolean needInitGame = true;
            boolean accelerate = false;
            int vpnType = 0;

            // needInitGame starts true. With rootEnabled, a package and a parsable port, it stays
            // true only for ports >= 11091: "11081" gives false and "11095" gives true. An
            // unparsable port leaves it true. Only apps marked accelerate get their own config
            // name, their port, and vpnType 1.
            boolean doNative = rootEnabled;
            if (doNative) {
                if (!TextUtils.isEmpty(pkg)) {
                    if (!TextUtils.isEmpty(localPort)) {
                        try {
                            needInitGame = Integer.parseInt(localPort) >= Integer.parseInt("11091");
                        } catch (Exception e) {
                        }
                    }
                    AppExtraBean appExtra = AppRepository.getInstance(context).getAppExtra(pkg);
                    if (appExtra != null && appExtra.isAccelerate()) {
                        gameName = "" + pkg + ".cfg";
                        if (!TextUtils.isEmpty(localPort)) {
                            currentLocalPort = localPort;
                        } else {
                            Log.e("ProcessManager", String.format(
                                    "ProcessManager/switchProxyConfig:thread(%s) connect(%s), pkg(%s), empty localPort(%s)",
                                    Thread.currentThread().getName(), connect, pkg, localPort));
                        }
                        accelerate = true;
                        vpnType = 1;
                    }
                }
            }

            Log.d("ProcessManager", String.format(
                    "ProcessManager/switchProxyConfig:thread(%s) connect pkg(%s), needInitGame(%s), proxyPort(%s), gameConfig(%s)",
                    Thread.currentThread().getName(), pkg, needInitGame, currentLocalPort, gameName));

            // When the package's SDK must run inside the assistant, the prepared game config is
            // copied to the host-side path, but only if that path differs from the local one.
            if (needInitGame) {
                FileUtil.prepareProxyConfig(context, gameName, currentLocalPort, context.getPackageName(), accelerate);
                if (!TextUtils.isEmpty(pkg) && !PluginUtil.isRegisteredPluginFor(pkg) && !PluginUtil.isReservedPackage(pkg) && vpnType != 0) {
                    if (PlatSdkHelper.needPluginInAssistant(context, pkg)) {
                        String path = GSUtil.getAppInfoString(context) + gameName;
                        String gameConfigPathInHost = getProxyConfigFilePathInRunningHost(context, pkg, path);
                        if (!TextUtils.equals(path, gameConfigPathInHost)) {
                            ResponseData<String> responseDataJson = PlatSdkHelper.copyFileToAssistant(context, 0, path, gameConfigPathInHost);
                            LogUtil2.d("ProcessManager", "switchProxyConfig gameConfigPathInHost = " + gameConfigPathInHost + ", responseData = " + responseDataJson);
                        }
                    }
                }
            }

            // Accelerated, ordinary packages are then pointed at their netproxy2 file, using the
            // host-side path when one exists.
            if (doNative && vpnType != 0 && !TextUtils.isEmpty(pkg)
                    && !PluginUtil.isRegisteredPluginFor(pkg) && !PluginUtil.isReservedPackage(pkg))  {
                String path = GSUtil.getAppInfoString(context) + "netproxy2_" + pkg + ".cfg";
                String gameConfigPathInHost = getProxyConfigFilePathInRunningHost(context, pkg, path);
                if (!TextUtils.equals(path, gameConfigPathInHost)) {
                    path = gameConfigPathInHost;
                }
                ProcessManager.getInstance().setProxyWithFile(pkg, path);
            }
        } else {
            //断开的时候直接删除配置文件
            String infoString = GSUtil.getAppInfoString(context);
            if (!TextUtils.isEmpty(infoString)) {
                File commonConfig = new File(infoString);
                File fileGetFund = new File(commonConfig, "netproxy1.cfg");
                String gameName = "";
                if (rootEnabled) {
                    if (!TextUtils.isEmpty(pkg)) {
                        gameName = "netproxy2_" + pkg + ".cfg";
                    }
                }
                File configOfGmsGame = new File(commonConfig, gameName);
                FileUtil.deleteFile(fileGetFund.getAbsolutePath());
                FileUtil.deleteFile(configOfGmsGame.getAbsolutePath());
            }
        }
    }

    public static void cfDownNodeTest(Context context, DownloadAreaBean realDownload, String pkg) {
        PopupHelper.PopupInfo info = new PopupHelper.PopupInfo();
        info.currentPage = "";
        info.dialogName = "下载节点探测超时loading";
        LogUtil2.d("ProcessManager","cfDownNodeTest: realDownload="+realDownload);
        if (realDownload != null && realDownload.getDownloadPort() != null) {
            if (!LeadVipStateHolder.INSTANCE.getPkgFlagMap().containsKey(realDownload.getDownloadPort().ip)) {
                DownloadAreaBean.DownloadPort downloadPort = realDownload.getDownloadPort();
                if (!TextUtils.isEmpty(downloadPort.plugin)) {
                    String ip = downloadPort.ip;
                    String realIp;
                    if (ip.startsWith("http")) {
                        realIp = ip;
                    } else {
                        realIp = "https://" + ip;
                    }
                    HttpPingHelper.INSTANCE.reportSwitchStart(realIp, pkg, info.currentPage);
                    HttpPingHelper.PingResult pingResult = HttpPingHelper.INSTANCE
                            .pingWithLoading(realIp, 5000, 1000, info);
                    if (pingResult != null) {
                        LeadVipStateHolder.INSTANCE.getPkgFlagMap().put(downloadPort.ip, pingResult.getCode() == 200);
                    } else {
                        LeadVipStateHolder.INSTANCE.getPkgFlagMap().put(downloadPort.ip, false);
                    }

                    HttpPingHelper.INSTANCE.reportSwitchEnd(realIp, pkg
                            , info.currentPage, pingResult, 5000);
                }
            } else {
                String ip = realDownload.getDownloadPort().ip;
                Object result = LeadVipStateHolder.INSTANCE.getPkgFlagMap().get(ip);
                Log.d("ProcessManager", "cfDownNodeTest: not need check,ip= " + ip + ",result="+result);
            }
        } else {
            Log.d("ProcessManager", "cfDownNodeTest: can not check,download is null ");
        }
    }

    /**
     * 选择回落的节点
     * @param context
     * @param originBean
     */
    public static ReginBean selectBestNode(final Context context, final ReginBean originBean, String currentPkg) {
        // Builds analytics fields before the search. The region id is cut at the first underscore,
        // so "hk_2" is reported as "hk". The search runs on the IO pool, and the caller waits at
        // most 3 seconds. A timeout or any exception returns originBean unchanged.
        final Map<String, Object> map = new HashMap<>();
        JSONObject object = new JSONObject();
        ItemInfo itemInfo = new ItemInfo();
        try {
            map.put("pkgname", currentPkg);
            object.put("game_packagename", currentPkg);
            itemInfo.set__items("game", currentPkg);
            if (originBean != null) {
                String id = originBean.id;
                if (id.contains("_")) {
                    id = id.split("_")[0];
                }
                map.put("region_name", originBean.id);
                object.put(BiEventDispatchNode.INSTANCE.getRegin_name(), id);
            }
        } catch (Exception e) {

        }
        final JSONObject dispatchJson = object;
        FutureTask<ReginBean> selectTask = new FutureTask<>(new Callable<ReginBean>() {
            @Override
            public ReginBean call() throws Exception {

                ProxyServerRegionNodesResult regionNodesResult = GSUtil.getRegionNodeList(context, true, originBean.id);
                if (regionNodesResult.getProxyList() != null && regionNodesResult.getProxyList().size() > 0) {
                    ReginBeanIpInfo minResult = null;
                    // Each node is pinged in parallel on the IO pool. The latch counts finished
                    // pings, and results land in a concurrent map because several pool threads
                    // write to it.
                    CountDownLatch pingCount = new CountDownLatch(regionNodesResult.getProxyList().size());
                    Map<String, Integer> pingMaps = new ConcurrentHashMap<>(regionNodesResult.getProxyList().size());
                    for (ReginBeanIpInfo info : regionNodesResult.getProxyList()) {
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                int pingTime = (int) TimeUtil.pingDelay(info.ip, 5, 0.2f, 1);
                                pingMaps.put(info.ip, pingTime);
                                pingCount.countDown();
                            }
                        });
                    }
                    try {
                        // Waits at most 2 seconds. Nodes whose ping has not finished by then are
                        // scored below with the default 1000 ms.
                        pingCount.await(2, TimeUnit.SECONDS);
                    } catch (Exception e) {

                    }
                    // An empty map means no ping finished in time, so the original node is kept
                    // and the failure reported.
                    if (pingMaps.isEmpty()) {
                        //全部ping超时，使用原节点
                        dispatchJson.put(BiEventDispatchNode.INSTANCE.getError_msg(), "ping ip all time out");
                        map.put("error_msg", "ping ip all time out");
                        BiEventUploader.getInstance().uploadEventFor("dispatch_node", dispatchJson);
                        reportSelectProcess(map);
                        return originBean;
                    }
                    // Appends "_" and the type to each node id, changing the list entries. The
                    // score is server delay plus local delay, and ties keep the earlier node. For
                    // example, A with 30+50=80 beats a later B with 20+60=80, but loses to C with
                    // 10+40=50.
                    for (ReginBeanIpInfo info : regionNodesResult.getProxyList()) {
                        info.id = info.id + "_" + info.type;
                        float pingTime = 1000;
                        if (pingMaps.containsKey(info.ip)) {
                            pingTime = pingMaps.get(info.ip);
                            Log.e("ProcessManager", String.format("selectBestNodeFromRegion: ip=(%s),delay=(%s),serverDelay=(%s),totalDelay=(%s)",
                                    info.ip, pingTime, info.delay, info.delay + pingTime));
                        }
                        info.localDelay = (int) pingTime;
                        if (minResult != null && (info.delay + info.localDelay) >= (minResult.delay + minResult.localDelay)) {
                            continue;
                        }
                        Log.e("ProcessManager", String.format("selectBestNodeFromRegion: minResult=(%s),localDelay(%s),serverDelay(%s)",
                                info.ip, info.localDelay, info.delay));
                        minResult = info;
                    }
                    if (minResult == null) {
                        dispatchJson.put(BiEventDispatchNode.INSTANCE.getError_msg(), "select no result,use origin");
                        map.put("error_msg", "select no result,use origin");
                        BiEventUploader.getInstance().uploadEventFor("dispatch_node", dispatchJson);
                        reportSelectProcess(map);
                        Log.e("ProcessManager", "selectBestNodeFromRegion: select no result,use origin");
                        return originBean;
                    }
                    // Builds the report. Entries matching the winner's ip fill the selected
                    // fields, and every other node becomes a numbered backup starting at 1,
                    // formatted into the dispatch keys and listed in backup_info.
                    JSONArray array = new JSONArray();
                    int backupIndex = 1;
                    for (ReginBeanIpInfo info : regionNodesResult.getProxyList()) {
                        if (info.ip.equals(minResult.ip)) {
                            dispatchJson.put(BiEventDispatchNode.INSTANCE.getNode_selected(), minResult.ip);
                            dispatchJson.put(BiEventDispatchNode.INSTANCE.getNode_selected_delay_local(), minResult.localDelay);
                            dispatchJson.put(BiEventDispatchNode.INSTANCE.getNode_selected_delay_server(), minResult.delay);
                            dispatchJson.put(BiEventDispatchNode.INSTANCE.getNode_ID(), minResult.ip + ":" + minResult.port);
                            itemInfo.set__items("node", minResult.ip + ":" + minResult.port);
                            dispatchJson.put("__items", ApiManager2.getGson().toJson(itemInfo.__items));
                            map.put("node_id", minResult.ip + ":" + minResult.port);
                            map.put("node_ip", minResult.ip);
                            map.put("delay_local", minResult.localDelay);
                            map.put("delay_server", minResult.delay);
                        } else {
                            JSONObject backup = new JSONObject();
                            backup.put("node_ip", info.ip);
                            backup.put("delay_local", info.localDelay);
                            backup.put("delay_server", info.delay);
                            array.put(backup);
                            dispatchJson.put(String.format(BiEventDispatchNode.INSTANCE.getNode_backup(), backupIndex), info.ip);
                            dispatchJson.put(String.format(BiEventDispatchNode.INSTANCE.getNode_backup_delay_local(), backupIndex), info.localDelay);
                            dispatchJson.put(String.format(BiEventDispatchNode.INSTANCE.getNode_backup_delay_server(), backupIndex), info.delay);

                            backupIndex++;
                        }
                    }
                    if (array.length() > 0) {
                        map.put("backup_info", array.toString());
                    }
                    reportSelectProcess(map);
                    BiEventUploader.getInstance().uploadEventFor("dispatch_node", dispatchJson);
                    return minResult.buildReginBean();
                } else {
                    Log.e("ProcessManager", "selectBestNodeFromRegion: regionNodesResult is null or empty");
                    dispatchJson.put(BiEventDispatchNode.INSTANCE.getError_msg(), "regionNodesResult is null or empty");
                    BiEventUploader.getInstance().uploadEventFor("dispatch_node", dispatchJson);
                    reportSelectProcess(map);
                    return originBean;
                }

            }
        });
        // get with a 3-second limit bounds how long prepareProcessConfig waits. The inner 2-second
        // ping window fits inside it.
        ThreadPool.io(selectTask);
        try {
            return selectTask.get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                dispatchJson.put(BiEventDispatchNode.INSTANCE.getError_msg(), e.getMessage());
            } catch (Exception e1) {

            }
            BiEventUploader.getInstance().uploadEventFor("dispatch_node", dispatchJson);
            ProcessManager.reportSelectProcess(map);
            return originBean;
        }
    }

    /**
     * Sends the map off the caller's thread. execute() is synchronous but runs on the IO pool, and
     * the response is only logged.
     */
    private static void reportSelectProcess(final Map<String, Object> map) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response response = (Response) ApiManager2.create(ServerApi.class)
                        .updateAllocationDelay(map).execute().getResponse();
                Log.d("ProcessManager", "reportSelectProcess: response=" + response
                        +",params="+ ApiManager2.getGson().toJson(map));
            }
        });
    }

    /**
     * 获取游戏可用的本地端口
     */
    public static String getAvailableLocalPort(Context context, String pkg) {
        // Reuses the port of a running proxy binary whose pid file marks it as this package's.
        // Otherwise it picks the lowest port in [11091, 11191) not held by another proxy: with
        // 11091 and 11092 taken, it returns "11093". It returns null when all 100 ports are taken,
        // and "" when no package is given.
        int currentLocalPort = 0;
        List<String> localPorts = new ArrayList<>();
        String result = "";
        if (!TextUtils.isEmpty(pkg)) {
            ProcessManager instance = ProcessManager.getInstance();
            instance.getProcessPid(context, "11081", pkg);
            ArrayList<Integer> pids = GameUtil.getIntance().getRunningProcesses(context, "libss-local.so");
            //查找运行中代理进程的本地端口
            if (pids != null && pids.size() > 0) {
                for (int index = 0; index < pids.size(); index++) {
                    int pid = pids.get(index);
                    String localPort = getLocalPortFromPid(context, pid);
                    if (!TextUtils.isEmpty(localPort)) {
                        if (isPidGameProxy(context, pid, pkg)) {
                            Log.e("ProcessManager", "getAvailableLocalPortForGame pkg = " + pkg + "，use running localPort:" + localPort);
                            return localPort;
                        }
                        localPorts.add(localPort);
                    }
                }
            }
            result = null;
            int startLocalPort = Integer.parseInt("11091");
            int endLoalPort  = startLocalPort + 100;//一百个
            tagLoop:
            for (int tryLocalPort = startLocalPort; tryLocalPort < endLoalPort; tryLocalPort++) {
                boolean isOccupied = false;
                for (int index = 0; index < localPorts.size(); index++) {
                    String portString = localPorts.get(index);
                    int port = 0;
                    try {
                        port = Integer.parseInt(portString);
                    } catch (Exception e) {
                    }
                    if (tryLocalPort == port) {
                        isOccupied = true;
                    }
                }
                if (!isOccupied) {
                    //未占用，直接使用
                    currentLocalPort = tryLocalPort;
                    result = String.valueOf(currentLocalPort);
                    break tagLoop;
                }
            }
        }
        Log.e("ProcessManager", "getAvailableLocalPortForGame pkg = " + pkg + "， localPort:" + result);
        return result;
    }

    /**
     * Decides whether the helper on this port can be reused. The process's command line is read,
     * and its NUL separators are turned into spaces so extractValue can pull each flag's value up
     * to the next " -". It returns true only if a line was read, the server, download, login and
     * ACL values all match, and so does the dual-channel config.
     */
    public static boolean isGameProxyRunning(Context context, String port, String pkg, String ip, String serverPort,
                                             LoginAreaBean loginAreaBean,
                                             DownloadAreaBean downloadAreaBean, boolean killProcess,
                                             String dynamicAclPath) {
        boolean result = false;
        LogUtil2.d("ProcessManager", "isProxyRunningForGame pkg = " + pkg + "" + ip + ",port = " + serverPort + ", kill = " + killProcess + "" + dynamicAclPath);
        int pidToKill = -1;
        int pid = ProcessManager.getInstance().getProcessPid(context, port, pkg);
        if (pid != -1) {
            BufferedReader br = null;
            String runningIp = null;
            String runningPort = null;
            String dLIp = null;
            String dLPort = null;
            String siIp = null;
            String siPort = null;
            String aclPath = null;
            String dualChannelHost = null;
            String dualChannelPort = null;
            String dualChannelSocket = null;
            try {
                Process process = Runtime.getRuntime().exec("" + pid + "/cmdline");
                br = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));

                // The command line comes back NUL-separated. Replacing NUL with spaces makes the
                // flag and space patterns below match.
                String flag = String.valueOf((char) 0);

                String tempLine;
                while ((tempLine = br.readLine()) != null) {
                    result = true;
                    tempLine = tempLine.replaceAll(flag, " ");
                    //检查原有进程是否是相同的配置
                    runningIp = extractValue(tempLine, "", " -");
                    runningPort = extractValue(tempLine, "", " -");
                    // A kill target is recorded only when this extracted value parses to non-zero.
                    // Otherwise a mismatch is reported but nothing is killed.
                    int uid = NumberUtil.parseInt(runningPort);
                    if (uid != 0) {
                        pidToKill = pid;
                    }
                    dLIp = extractValue(tempLine, "--dl-server ", " -");
                    dLPort = extractValue(tempLine, "--dl-port ", " -");
                    siIp = extractValue(tempLine, "--si-server ", " -");
                    siPort = extractValue(tempLine, "--si-port ", " -");
                    aclPath = extractValue(tempLine, "", " -");
                    dualChannelHost = extractValue(tempLine, "--dualchan-host ", " -");
                    dualChannelPort = extractValue(tempLine, "--dualchan-port ", " -");
                    dualChannelSocket = extractValue(tempLine, "--dualchan-socket ", " -");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtil.closeQuietly(br);
            }
            //下载服务IP和端口不一致，需要先kill再启动
            String loginIp = null;
            String loginPort = null;
            String dlIp = null;
            String dlPort = null;
            LoginAreaBean.DownloadPort downloadPorts = null;
            if (loginAreaBean != null) {
                downloadPorts = loginAreaBean.getDownloadPort();
            }
            DownloadAreaBean.DownloadPort downLoadPort = null;
            if (downloadAreaBean != null) {
                downLoadPort = downloadAreaBean.getDownloadPort();
            }
            // Ports of "0" count as absent, the same as missing values, so they compare equal to a
            // process started without those flags. The server ip and port are compared only when
            // both are given.
            if (downloadPorts != null) {
                if (!TextUtils.isEmpty(downloadPorts.ip)) {
                    loginIp = downloadPorts.ip;
                }
                if (!TextUtils.isEmpty(downloadPorts.port) && !TextUtils.equals(downloadPorts.port, "0")) {
                    loginPort = downloadPorts.port;
                }
            }
            if (downLoadPort != null) {
                if (!TextUtils.isEmpty(downLoadPort.ip)) {
                    dlIp = downLoadPort.ip;
                }
                if (!TextUtils.isEmpty(downLoadPort.port) && !TextUtils.equals(downLoadPort.port, "0")) {
                    dlPort = downLoadPort.port;
                }
            }
            String config;
            if (TextUtils.isEmpty(dynamicAclPath)) {
                config = getAclConfigPath(context, pkg, serverPort);
            } else {
                config = dynamicAclPath;
            }
            if ((!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(serverPort) && (!TextUtils.equals(ip, runningIp) || !TextUtils.equals(serverPort, runningPort))) ||
                    !TextUtils.equals(dLIp, dlIp) || !TextUtils.equals(dLPort, dlPort) || !TextUtils.equals(siIp, loginIp) || !TextUtils.equals(siPort, loginPort) ||
                    !TextUtils.equals(aclPath, config)) {
                LogUtil2.d("ProcessManager", "isProxyRunningForGame proxy config changed pkg = " + pkg);
                result = false;
            }
            if (result) {
                String socket = DualChannelLauncher.getServiceName();
                DualChannel dualChannel = DualChannelLauncher.getDualChannel(pkg);
                String host = null;
                String channelPort = null;
                if (dualChannel != null) {
                    host = dualChannel.getHost();
                    channelPort = dualChannel.getPort();
                }
                if (!isSameText(host, dualChannelHost) || !isSameText(channelPort, dualChannelPort)
                        || !isSameText(socket, dualChannelSocket)) {
                    LogUtil2.d("ProcessManager", "isProxyRunningForGame dual channel config changed pkg = " + pkg);
                    result = false;
                }
            }
        } else {
            LogUtil2.d("ProcessManager", "isProxyRunningForGame not running pkg = " + pkg);
            result = false;
        }
        LogUtil2.d("ProcessManager", "isProxyRunningForGame final pkg = " + pkg + ", running = " + result + ", pidToKill = " + pidToKill);
        // With killProcess, a mismatched or unreadable process gets SIGTERM, so
        // prepareProcessConfig can start a fresh one.
        if (killProcess && !result) {
            if (pidToKill != -1) {
                android.os.Process.sendSignal(pidToKill, 15);
            }
        }
        return result;
    }

    /**
     * Runs the same cmdline read as isGameProxyRunning and takes the text from a fixed three
     * characters past the flag match up to the next " -". A match at index 0 is ignored, the last
     * matching line wins, and null is returned when there is no match or pid <= 0.
     */
    private static String getLocalPortFromPid(Context context, int pid) {
        String localPort = null;
        if (pid > 0) {
            BufferedReader br = null;
            try {
                Process process = Runtime.getRuntime().exec("" + pid + "/cmdline");
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String flag = String.valueOf((char) 0);
                String tempLine;
                while ((tempLine = br.readLine()) != null) {
                    tempLine = tempLine.replaceAll(flag, " ");
                    //从命令行中提取本地端口
                    int startIndex = tempLine.indexOf("");
                    int endIndex = -1;
                    if (startIndex >= 0) {
                        endIndex = tempLine.indexOf(" -", startIndex);
                    }
                    if (startIndex > 0 && endIndex > startIndex) {
                        localPort = tempLine.substring(startIndex + 3, endIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        LogUtil2.d("ProcessManager", "getLocalPortFromPid pid = " + pid + "， localPort:" + localPort);
        return localPort;
    }


    /**
     * 根据进程命令行中的pid文件判断是否是该游戏的代理进程
     *
     * @return
     */
    private static boolean isPidGameProxy(Context context, int pid, String pkg) {
        boolean result = false;
        if (pid != -1) {
            BufferedReader br = null;
            String pidFile = null;
            try {
                Process process = Runtime.getRuntime().exec("" + pid + "/cmdline");
                br = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                String flag = String.valueOf((char) 0);
                String tempLine;
                while ((tempLine = br.readLine()) != null) {
                    tempLine = tempLine.replaceAll(flag, " ");
                    int startIndex = tempLine.indexOf("");
                    int endIndex = -1;
                    if (startIndex >= 0) {
                        endIndex = tempLine.indexOf(" -", startIndex);
                    }
                    if (startIndex > 0 && endIndex > startIndex) {
                        pidFile = tempLine.substring(startIndex + 3, endIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (pidFile != null && pidFile.contains("pid_file_game_" + pkg)) {
                result = true;
            }
        } else {
            LogUtil2.d("ProcessManager", "isPidGameProxy not running pkg = " + pkg);
            result = false;
        }
        LogUtil2.d("ProcessManager", "isPidGameProxy pkg = " + pkg + ", pid = " + pid + ", running = " + result);
        return result;
    }

    /**
     * 回收不再使用的代理
     *
     * @param context 上下文
     * @param exceptPkg 排除的包名
     */
    private static void recycleUnusedProxy(Context context, String exceptPkg) {
        // For each stored app other than exceptPkg, plugins and reserved packages, that is not
        // running in GameLibManager, it kills the app's game helper. The pid file must exist and
        // the process's command line must confirm the package, so a reused pid is not killed.
        LogUtil2.d("ProcessManager", "recycleUnusedProxy pkg = " + exceptPkg);
        GameLibManager libManager = GameLibManager.getInstance();
        List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
        if (allApps != null && allApps.size() > 0) {
            ProcessManager manager = ProcessManager.getInstance();
            SparseArray<HashMap<String, Object>> runningPackages = libManager.getRunningPackages(0);
            for (GaltenorAppInfo appInfo : allApps) {
                if (appInfo == null || PluginUtil.isRegisteredPluginFor(appInfo.getAppPackageName())
                        || PluginUtil.isReservedPackage(appInfo.getAppPackageName())) {
                    continue;
                }
                if (TextUtils.equals(appInfo.getAppPackageName(), exceptPkg)) {
                    continue;
                }
                boolean found = false;
                for (int i = 0; i < runningPackages.size(); i++) {
                    HashMap<String, Object> packageInfo = runningPackages.get(runningPackages.keyAt(i));
                    String key = "pkg";
                    String packageName = packageInfo.get(key).toString();
                    LogUtil2.d("ProcessManager", "recycleUnusedProxy running packageName = " + packageName);
                    if (TextUtils.equals(packageName, appInfo.getAppPackageName())) {
                        LogUtil2.d("ProcessManager", "recycleUnusedProxy found packageName = " + packageName);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    continue;
                }
                int pid = manager.getProcessPid(context, "11081", appInfo.getAppPackageName());
                if (pid != -1) {
                    if (isPidGameProxy(context, pid, appInfo.getAppPackageName())) {
                        LogUtil2.d("ProcessManager", "recycleUnusedProxy to recycle proxy appInfo package = "
                                + appInfo.getAppPackageName() + ", pid = " + pid);
                        manager.killProcess(pid);
                    }
                }
            }
        }
    }

    /**
     * kill所有开启的服务
     * @param context
     */
    private static void killAllLocalProxyProcesses(Context context) {
        // Kills every pid above 0 that GameUtil reports running libss-local.so, whichever port or
        // package it serves.
        ProcessManager manager = ProcessManager.getInstance();
        ArrayList<Integer> pids = GameUtil.getIntance().getRunningProcesses(context, "libss-local.so");
        if (pids != null && pids.size() > 0) {
            for (int index = 0; index < pids.size(); index++) {
                int pid = pids.get(index);
                if (pid > 0) {
                    manager.killProcess(pid);
                }
            }
        }
    }

    /**
     * 杀死当前所有的加速进程
     * @param context
     */
    public static void killAllGameProxyProcess(Context context) {
        // No-op unless rootEnabled. For each ordinary stored app, it kills the app's running
        // process, then its confirmed game helper.
        if (!rootEnabled) {
            return;
        }
        LogUtil2.d("ProcessManager", "killAllGameProxyProcess entry");
        GameLibManager libManager = GameLibManager.getInstance();
        List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
        if (allApps != null && allApps.size() > 0) {
            ProcessManager manager = ProcessManager.getInstance();
            SparseArray<HashMap<String, Object>> runningPackages = libManager.getRunningPackages(0);
            for (GaltenorAppInfo appInfo : allApps) {
                if (appInfo == null || PluginUtil.isRegisteredPluginFor(appInfo.getAppPackageName()) ||
                        PluginUtil.isReservedPackage(appInfo.getAppPackageName())) {
                    continue;
                }
                for (int i = 0; i < runningPackages.size(); i++) {
                    HashMap<String, Object> packageInfo = runningPackages.get(runningPackages.keyAt(i));
                    String key = "pkg";
                    String packageName = packageInfo.get(key).toString();
                    LogUtil2.d("ProcessManager", "killAllGameProxyProcess running packageName = " + packageName);
                    if (TextUtils.equals(packageName, appInfo.getAppPackageName())) {
                        LogUtil2.d("ProcessManager", "killAllGameProxyProcess found packageName = " + packageName);
                        libManager.killPackageProcess(0, packageName);
                        break;
                    }
                }
                int pid = manager.getProcessPid(context, "11081", appInfo.getAppPackageName());
                if (pid != -1) {
                    if (isPidGameProxy(context, pid, appInfo.getAppPackageName())) {
                        LogUtil2.d("ProcessManager", "killAllGameProxyProcess to kill proxy appInfo package = "
                                + appInfo.getAppPackageName() + ", pid = " + pid);
                        manager.killProcess(pid);
                    }
                }
            }
        }
        LogUtil2.d("ProcessManager", "killAllGameProxyProcess exit");
    }


    /**
     *
     * @param selectProxyParam 切换节点
     * @return
     */
    public static boolean switchProcess(SwitchProxyRequest selectProxyParam) {
        // Returns true without doing anything in two cases. The first is a request with no package
        // within 2500 ms of a game start: started at 10000 ms, a request at 11500 is skipped, one
        // at 13000 proceeds. The second is an app whose extra data says it is not accelerated.
        Log.d("ProcessManager", String.format("ProcessManager/switchProcess:thread(%s) localPort(%s) killGoogleAffinity(%s) dAreaBean(%s) areaId(%s) ip(%s) port(%s)",
                Thread.currentThread().getName(), selectProxyParam.localPort(), selectProxyParam.killGoogleAffinity(),
                selectProxyParam.dAreaBean(), selectProxyParam.reginBean().id, selectProxyParam.reginBean().ip,
                selectProxyParam.reginBean().port));
        if (TextUtils.isEmpty(selectProxyParam.pkgName()) && !TextUtils.isEmpty(lastStartedPkg)
                && lastGameStartTime > 0) {
            long duration = Math.abs(System.currentTimeMillis() - lastGameStartTime);
            if (duration < 2500) {
                Log.d("ProcessManager", String.format("ProcessManager/switchProcess:thread(%s) skip the initilization of proxy following game started localPort(%s) killGoogleAffinity(%s) dAreaBean(%s) areaId(%s) ip(%s) port(%s)",
                        Thread.currentThread().getName(), selectProxyParam.localPort(), selectProxyParam.killGoogleAffinity(),
                        selectProxyParam.dAreaBean(), selectProxyParam.reginBean().id, selectProxyParam.reginBean().ip,
                        selectProxyParam.reginBean().port));
                return true;
            }
        }
        if (TextUtils.equals(selectProxyParam.localPort(), "11081")) {
            if (!TextUtils.isEmpty(selectProxyParam.pkgName())) {
                lastGameStartTime = System.currentTimeMillis();
            } else {
                lastGameStartTime = 0;
            }
            lastStartedPkg = selectProxyParam.pkgName();
        }
        boolean doNative = rootEnabled;
        if (doNative && !TextUtils.isEmpty(selectProxyParam.pkgName())) {
            AppExtraBean appExtra = AppRepository.getInstance(selectProxyParam.context()).getAppExtra(selectProxyParam.pkgName());
            if (appExtra != null && !appExtra.isAccelerate()) {
                Log.d("ProcessManager", String.format("ProcessManager/switchProcess:thread(%s) ignore non-accelerate game localPort(%s) pkgName(%s)",
                        Thread.currentThread().getName(), selectProxyParam.localPort(), selectProxyParam.pkgName()));
                return true;
            }
        }
        // Order matters: the ACL path must be set before prepareProcessConfig passes it to the
        // launch, and the probe flag must exist before startProxyProcess reads it.
        selectProxyParam = applyAclPath(selectProxyParam);
        cfDownNodeTest(selectProxyParam.context(), selectProxyParam.downLoadBean(), selectProxyParam.pkgName());
        prepareProcessConfig(selectProxyParam);
        ProcessManager processManager = ProcessManager.getInstance();
        Log.d("ProcessManager", String.format("ProcessManager/switchProcess:thread(%s) localPort(%s) killGoogleAffinity(%s) dAreaBean(%s) ",
                Thread.currentThread().getName(), selectProxyParam.localPort(), selectProxyParam.killGoogleAffinity(), selectProxyParam.dAreaBean()));
        // For port 11080, plugin package 8 gets an empty config and the others get netproxy1.cfg.
        // The browser gets the game's netproxy2 file when a package is given, and the searcher is
        // killed. Only package 11's result is returned.
        if (TextUtils.equals(selectProxyParam.localPort(), "11080")) {
            String netProxy1Path = GSUtil.getAppInfoString(selectProxyParam.context()) + "netproxy1.cfg";
            processManager.startRootNet(0, PluginUtil.getPluginPackage(8), "");
            processManager.startRootNet(0, PluginUtil.getPluginPackage(5), netProxy1Path);
            processManager.startRootNet(0, PluginUtil.getPluginPackage(3), netProxy1Path);
            processManager.startRootNet(0, PluginUtil.getPluginPackage(6), netProxy1Path);
            processManager.startRootNet(0, PluginUtil.getPluginPackage(4), netProxy1Path);
            processManager.startRootNet(0, PluginUtil.getPluginPackage(7), netProxy1Path);
            processManager.startRootNet(0, PluginUtil.getPluginPackage(2), netProxy1Path);
            processManager.startRootNet(0, PluginUtil.getPluginPackage(1), netProxy1Path);
            processManager.startRootNet(0, PluginUtil.getPluginPackage(0), netProxy1Path);
            String netProxy2Path = GSUtil.getAppInfoString(selectProxyParam.context()) + "netproxy2.cfg";
            processManager.startRootNet(0, "com.mibelor.android.browser",
                    doNative && !TextUtils.isEmpty(selectProxyParam.pkgName()) ?
                            (GSUtil.getAppInfoString(selectProxyParam.context()) + "netproxy2_" + selectProxyParam.pkgName() + ".cfg") : netProxy2Path);
            SearchProvider.killSearcherProcess(selectProxyParam.context());
            return processManager.startRootNet(0, PluginUtil.getPluginPackage(11), netProxy1Path);
        } else {
            // With a null package, getProxyConfigFilePathInRunningHost returns its input, so the
            // local per-package path is used. With no package, gmsPkg stays null and the shared
            // netproxy2.cfg is passed on.
            String appInfoPath = GSUtil.getAppInfoString(selectProxyParam.context());
            String netProxy2Path = appInfoPath + "netproxy2.cfg";
            String gmsPkg = null;
            if (doNative && !TextUtils.isEmpty(selectProxyParam.pkgName())) {
                String json = appInfoPath + "netproxy2_" + selectProxyParam.pkgName() + ".cfg";
                netProxy2Path = getProxyConfigFilePathInRunningHost(selectProxyParam.context(), null, json);
                if (TextUtils.equals(json, netProxy2Path)) {
                    netProxy2Path = json;
                }
                gmsPkg = selectProxyParam.pkgName();
            }
            return processManager.startRootNet(0, gmsPkg, netProxy2Path);
        }
    }

    /**
     * Only game ports are changed. When LeadVipStateHolder holds a true VIP state for the package
     * and a local download ACL exists, the request is rebuilt with that path. Otherwise the same
     * request is returned.
     */
    public static SwitchProxyRequest applyAclPath(SwitchProxyRequest selectProxyParam) {
        String pkg = selectProxyParam.pkgName();
        Context context = selectProxyParam.context();
        if(isGameProxyPort(selectProxyParam.localPort())) {
            boolean isVip = false;
            if (!TextUtils.isEmpty(pkg)) {
                if (LeadVipStateHolder.INSTANCE.hasGameState(pkg)) {
                    isVip = LeadVipStateHolder.INSTANCE.getGameState(pkg);
                }
            }
            if (isVip) {
                String dynamicAclPath = AclConfigManager.getInstance().getLocalDownAclPath(context, pkg);
                if (!TextUtils.isEmpty(dynamicAclPath)) {
                    selectProxyParam = selectProxyParam.newBuilder().aclPath(dynamicAclPath).build();
                }
            }
        }
        return selectProxyParam;
    }

    /**
     * 刷新游戏进程代理参数配置文件
     * @param context 上下文
     */
    public static void refreshGameProxyConfig(Context context) {
        // No-op unless rootEnabled. It reapplies the default per-package proxy config for every
        // accelerated app and leaves other apps untouched.
        if (!rootEnabled) {
            return;
        }
        List<AppExtraBean> allAppExtra = AppRepository.getInstance(context).getAllAppExtras();
        if (allAppExtra != null && allAppExtra.size() > 0) {
            for (AppExtraBean appExtraBean : allAppExtra) {
                if (appExtraBean.isAccelerate()) {
                    LogUtil2.d("ProcessManager", "refreshGameProxyConfig set accelerate pkg = "
                            + appExtraBean.getPackageName());
                    ProcessManager.getInstance().setProxyMode(appExtraBean.getPackageName(),
                            appExtraBean.isAccelerate());
                }
            }
        }
    }

    /**
     * 定向刷新游戏进程代理参数配置文件
     *
     * @param context 上下文
     */
    public static void refreshGameProxyConfigFor(Context context, String pkg) {
        // Stops at the first record matching the package, whether or not it is accelerated.
        if (!rootEnabled) {
            return;
        }
        List<AppExtraBean> allAppExtra = AppRepository.getInstance(context).getAllAppExtras();
        if (allAppExtra != null && allAppExtra.size() > 0) {
            for (AppExtraBean appExtraBean : allAppExtra) {
                if (TextUtils.equals(pkg, appExtraBean.getPackageName())) {
                    if (appExtraBean.isAccelerate()) {
                        LogUtil2.d("ProcessManager", "refreshGameProxyConfig set accelerate pkg = "
                                + appExtraBean.getPackageName());
                        ProcessManager.getInstance().setProxyMode(appExtraBean.getPackageName(),
                                appExtraBean.isAccelerate());
                    }
                    break;
                }
            }
        }
    }

    /**
     * 保存节点地址和端口号
     *
     * @param context
     * @param regionBean
     */
    private void saveIpAndPort(Context context, ReginBean regionBean, String currentPkg) {
        // Stores the chosen ip:port and the full region JSON. For a non-plugin package (index -1)
        // it also stores the package's binding and area id, and sets or removes the optimal flag.
        // A failure to start the reporting service is caught so saving still completes.
        Log.d("ProcessManager", "SWITCH_IP saveIpAndPort ip: " + regionBean.ip + " port: "
                + regionBean.port + " areaId:" + regionBean.id + " pkg:" + currentPkg);
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        sp.putString3("sp_key_config_vpn_ip_and_port", regionBean.ip + ":" + regionBean.port);
        sp.putString3("sp_key_config_vpn_game_all_info", JsonUtil.toReginBeanJson(regionBean));
        if (!StringUtils.isEmpty(currentPkg)) {
            int index = PluginUtil.getPluginIndex(currentPkg);
            if (index == -1) {
                SharedPrefsHelper spArea = SharedPrefsHelper.open(context, "last_app_bind_proxy");
                spArea.putString3(currentPkg, regionBean.ip + ":" + regionBean.port);
                sp.putString3("sp_key_config_vpn_pkg_area_prefix" + currentPkg, regionBean.id);

                boolean optimal = GSUtil.isAutoConnectOptimalProxy(context);
                Log.d("ProcessManager", "saveIpAndPort optimal: " + optimal + " pkg:" + currentPkg);
                if (optimal) {
                    sp.putBoolean2("sp_key_config_vpn_pkg_is_optimal_prefix_" + currentPkg, true);
                } else {
                    sp.remove("sp_key_config_vpn_pkg_is_optimal_prefix_" + currentPkg);
                }
            }
        }
        Intent intent = new Intent(context.getPackageName() + ".action.upload.ip.port");
        intent.setComponent(new ComponentName(context.getPackageName(), ""));
        intent.putExtra("ip_port", regionBean.ip + ":" + regionBean.port);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存gp使用的节点地址和端口号
     *
     * @param context
     * @param regionBean
     */
    private void saveIpAndPortForGp(Context context, ReginBean regionBean, String pkg, LoginAreaBean loginAreaBean,
                                    DownloadAreaBean downloadAreaBean) {
        // The port-11080 counterpart of saveIpAndPort: it also stores the login and download area
        // JSON and reports through its own action.
        Log.d("ProcessManager", "SWITCH_IP NEW_GAME_ACC saveIpAndPortForGp ip: " + regionBean.ip + " port: "
                + regionBean.port + " areaId:" + regionBean.id + " pkg:" + pkg);
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        sp.putString3("sp_key_config_vpn_id_and_port_for_gp", regionBean.ip + ":" + regionBean.port);
        sp.putString3("sp_key_config_vpn_special_all_info", JsonUtil.toReginBeanJson(regionBean));
        sp.putString3("sp_key_config_vpn_special_all_info_login", JsonUtil.toLoginAreaJson(loginAreaBean));
        sp.putString3("sp_key_config_vpn_special_all_info_download", JsonUtil.toDownloadAreaJson(downloadAreaBean));
        if (!StringUtils.isEmpty(pkg)) {
            int index = PluginUtil.getPluginIndex(pkg);
            if (index == -1) {
                SharedPrefsHelper spArea = SharedPrefsHelper.open(context, "last_app_bind_proxy");
                spArea.putString3(pkg + "", regionBean.ip + ":" + regionBean.port);
            }
        }
        Intent intent = new Intent(context.getPackageName() + ".action.upload.ip.port.for.gp");
        intent.setComponent(new ComponentName(context.getPackageName(), ""));
        intent.putExtra("ip_port", regionBean.ip + ":" + regionBean.port);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in order. First, reclaim idle game helpers and check whether a matching helper
     * already runs, killing a stale one. Next, on killGoogleAffinity, kill this port's helper
     * unless it is reused, plus KCP for port 11081. Then allocate a game port, choose the best
     * node for VIPs, write configs, launch if needed, and save the node.
     */
    private static void prepareProcessConfig(SwitchProxyRequest selectProxyParam) {
        Log.d("ProcessManager", String.format("ProcessManager/prepareProcessConfig:thread(%s) killOnlyGp(%s), killGoogleAffinity(%s)",
                Thread.currentThread().getName(), selectProxyParam.killGp(), selectProxyParam.killGoogleAffinity()));
        ProcessManager processManager = ProcessManager.getInstance();
        String pkg = selectProxyParam.pkgName();
        Context context = selectProxyParam.context();
        boolean runningAlready = false;
        boolean doNative = rootEnabled;
        if (doNative) {
            if (!TextUtils.isEmpty(pkg)) {
                //回收不必要的代理
                ProcessManager.recycleUnusedProxy(context, pkg);
            }
            if (selectProxyParam.localPort().equals("11081") || selectProxyParam.localPort().equals("11080")) {
                if (!TextUtils.isEmpty(pkg)) {
                    runningAlready = ProcessManager.isGameProxyRunning(context,
                            selectProxyParam.localPort(), selectProxyParam.pkgName(), selectProxyParam.reginBean().ip,
                            selectProxyParam.reginBean().port, selectProxyParam.dAreaBean(),
                            selectProxyParam.downLoadBean(), true,
                            selectProxyParam.aclPath());
                }
            }
        }

        if (selectProxyParam.killGoogleAffinity()) {
            int processPid = processManager.getProcessPid(selectProxyParam.context(), selectProxyParam.localPort(), selectProxyParam.pkgName());
            LogUtil2.d("ProcessManager", "prepareProcessConfig to kill localPort: " + selectProxyParam.localPort()
                    + ", pkgName:" + selectProxyParam.pkgName() + ", processPid = " + processPid + ", alreadyRunning = " + runningAlready);
            //杀死服务进程
            if (processPid != -1 && !runningAlready) {
                processManager.killProcess(processPid);
            }

            //开了kcp服务也杀死
            if (selectProxyParam.localPort().equals("11081") && selectProxyParam.reginBean().isSupportKcp()) {
                int processPidKcp = processManager.getProcessPidByPort(selectProxyParam.context(), "11083");
                if (processPidKcp != -1) {
                    processManager.killProcess(processPidKcp);
                }
            }
        }

        String proxyLocalPort = selectProxyParam.localPort();
        if (doNative) {
            // Port 11081 with a package is replaced by a per-game port from 11091 up. That makes
            // switchConnectState prepare the game config, since it requires ports >= 11091.
            if (selectProxyParam.localPort().equals("11081") && !TextUtils.isEmpty(selectProxyParam.pkgName())) {
                //为游戏分配可用的本地端口
                proxyLocalPort = ProcessManager.getAvailableLocalPort(selectProxyParam.context(), selectProxyParam.pkgName());
            }
        }
        if (isGameProxyPort(proxyLocalPort) && UserInfoHelper.getInstance().isVip(selectProxyParam.context()) &&
                selectProxyParam.reginBean() != null) {
            if (!TextUtils.isEmpty(selectProxyParam.pkgName())) {
                ///选择最优线路
                ReginBean reginBean = ProcessManager.selectBestNode(selectProxyParam.context(), selectProxyParam.reginBean(), selectProxyParam.pkgName());
                selectProxyParam = selectProxyParam.newBuilder().reginBean(reginBean).build();
            }
        }
        ProcessManager.switchConnectState(selectProxyParam.context(), true, selectProxyParam.killGoogleAffinity(), selectProxyParam.killGp(),
                selectProxyParam.pkgName(), proxyLocalPort);

        LogUtil2.d("ProcessManager", "prepareProcessConfig proxyLocalPort: " + proxyLocalPort + ", alreadyRunning = " + runningAlready);
        LogUtil2.d("ProcessManager", "prepareProcessConfig ip: " + selectProxyParam.reginBean());
        Log.d("ProcessManager", "prepareProcessConfig ip: " + selectProxyParam.reginBean().ip +
                " port: " + selectProxyParam.reginBean().port + " areaId::" + selectProxyParam.reginBean().id +
                " killTouristGoogle:" + selectProxyParam.killGoogleAffinity() +
                " killOnlyGp:" + selectProxyParam.killGp() + " thread:" + Thread.currentThread() + " pkg:" + selectProxyParam.pkgName()
                + " isTempVip:" + selectProxyParam.tempUseVip());

        // A reused helper is not relaunched, but the node is still saved below.
        if (!runningAlready) {
            //启动服务
            processManager.initProcess(selectProxyParam.context(), selectProxyParam.reginBean().ip,
                    selectProxyParam.reginBean().port, selectProxyParam.reginBean().pwd, selectProxyParam.reginBean().key,
                    proxyLocalPort, selectProxyParam.dAreaBean(), selectProxyParam.reginBean().id,
                    selectProxyParam.reginBean().supportKcp, true, selectProxyParam.pkgName(),
                    selectProxyParam.downLoadBean(),
                    selectProxyParam.aclPath());
        }

        // The temporary VIP mark is set on the region bean before saving, so the stored region
        // JSON carries it.
        if (TextUtils.equals(selectProxyParam.localPort(), "11081")) {
            if (selectProxyParam.tempUseVip()) {
                //设置为临时VIP
                selectProxyParam.reginBean().isTempUseVip = ReginBean.IS_TEMP_USE_VIP;
            }

            ///保存选择的IP端口
            processManager.saveIpAndPort(selectProxyParam.context(), selectProxyParam.reginBean(), selectProxyParam.pkgName());
        } else if (TextUtils.equals(selectProxyParam.localPort(), "11080")) {
            if (selectProxyParam.tempUseVip()) {
                //设置为临时VIP
                selectProxyParam.reginBean().isTempUseVip = ReginBean.IS_TEMP_USE_VIP;
            }
            processManager.saveIpAndPortForGp(selectProxyParam.context(), selectProxyParam.reginBean(), selectProxyParam.pkgName(),
                    selectProxyParam.dAreaBean(), selectProxyParam.downLoadBean());
        }
    }

    /**
     * Returns the path unchanged when context or package is missing or the path is empty.
     * Otherwise every occurrence of the app's package name becomes that name plus /netconfig:
     * "/data/data/com.example.app/files/a.cfg" becomes
     * "/data/data/com.example.app/netconfig/files/a.cfg". PlatSdkHelper then maps the result for
     * the package.
     */
    private static String getProxyConfigFilePathInRunningHost(Context context, String pkg, String gamePath) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return gamePath;
        }
        if (TextUtils.isEmpty(gamePath)) {
            return gamePath;
        }
        String path = gamePath.replace(context.getPackageName(),
                context.getPackageName() + File.separator + "netconfig");
        path = PlatSdkHelper.getPluginPath(context, pkg, path);
        if (TextUtils.equals(path, gamePath)) {
            path = gamePath;
        }
        LogUtil2.d("ProcessManager", "getProxyConfigFilePathInRunningHost pkg = " + pkg
                    + ", masterPath = " + gamePath + ", path = " + path);
        return path;
    }


    /**
     * 检测当前是否能连接到服务
     * @param context 上下文
     * @param pkg 包名
     * @return
     */
    public static boolean canConnectProxy(Context context, String pkg) {
        boolean canConntect = true;
        //先加载当前的服务端口
        String configPath;
        if (rootEnabled) {
            if (!StringUtils.isEmpty(pkg)) {
                configPath = GSUtil.getAppInfoString(context) + "netproxy2_" + pkg + ".cfg";
            } else {
                configPath = GSUtil.getAppInfoString(context) + "netproxy2.cfg";
            }
        } else {
            configPath = GSUtil.getAppInfoString(context) + "netproxy2.cfg";
        }
        File configFile = new File(configPath);
        String serverHost = null;
        String serverPort = null;
        String connectState = "";
        if (configFile.exists() && configFile.isFile()) {
            BufferedReader configReader = null;
            try {
                configReader = new BufferedReader(new FileReader(configFile));
                String temp;
                while ((temp = configReader.readLine()) != null) {
                    if (!TextUtils.isEmpty(temp)) {
                        String[] serverConfigs = temp.split(" ");
                        if (serverConfigs != null && serverConfigs.length > 2) {
                            serverHost = serverConfigs[1];
                            serverPort = serverConfigs[2];
                        }
                    }
                }
            } catch (Exception e) {
                connectState += e.getMessage();
                Log.e("ProcessManager", "canConnectProxy failed read config pkg = " + pkg);
                e.printStackTrace();
            } finally {
                IoUtil.closeQuietly(configReader);
            }
        }
        LogUtil2.d("ProcessManager", "canConnectProxy pkg = " + pkg + ", hostName = " + serverHost + ", portStr = " + serverPort);
        if (!TextUtils.isEmpty(serverHost) && !TextUtils.isEmpty(serverPort)) {
            //尝试连接
            int port = 0;
            try {
                port = Integer.parseInt(serverPort);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil2.d("ProcessManager", "canConnectProxy pkg = " + pkg + ", hostName = " + serverHost + ", port = " + port);
            if (port > 0) {
                // Up to 6 TCP connects, each with a 500 ms timeout. A failure other than a timeout
                // waits another 500 ms before retrying. The first success ends the loop.
                int retries = 6;
                while(retries-- > 0) {
                    Socket socket = new Socket();
                    try {
                        InetSocketAddress remote = new InetSocketAddress(serverHost, port);
                        LogUtil2.d("ProcessManager", "canConnectProxy to connect retries = " + retries
                                + ", pkg = " + pkg + ", hostName = " + serverHost + ", port = " + port);
                        socket.connect(remote, 500);
                        LogUtil2.d("ProcessManager", "canConnectProxy connected retries = " + retries
                                 + ",pkg = " + pkg  + ", hostName = " + serverHost + ", port = " + port);
                        canConntect = true;
                    } catch (Exception e) {
                        canConntect = false;
                        Log.e("ProcessManager", "canConnectProxy failed retries = " + retries
                                 + ",pkg = " + pkg  + ", hostName = " + serverHost + ", port = " + port);
                        e.printStackTrace();
                        if ( !(e instanceof SocketTimeoutException)) {
                            try {
                                //非超时的异常，等待500ms再进行检测
                                Thread.sleep(500);
                            } catch (Exception e1) {
                                Log.e("ProcessManager", "canConnectProxy sleep exception retries = " + retries
                                         + ",pkg = " + pkg  + ", hostName = " + serverHost + ", port = " + port);
                                e1.printStackTrace();
                            }
                        }
                    } finally {
                        try {
                            socket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil2.d("ProcessManager", "canConnectProxy connect pkg = " + pkg
                            + ", canConntect = " + canConntect + ", retries = " + retries
                            + ", hostName = " + serverHost + ", port = " + port);
                    if (canConntect) {
                        break;
                    }
                }
                if (canConntect) {
                    connectState = "connected";
                } else {
                    connectState = "connect failed with 6 retries";
                }
            } else {
                connectState = "";
            }
        }
        LogUtil2.d("ProcessManager", "canConnectProxy pkg = " + pkg + ", connectState = " + connectState);
        // The state text ("connected", the failure text, read errors or empty) is kept per package
        // for getGameProxyState.
        try {
            if (!TextUtils.isEmpty(pkg)) {
                connectStates.put(pkg, connectState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canConntect;
    }

    /**
     * Written by canConnectProxy and read by getGameProxyState. The concurrent map lets probes and
     * readers on different threads share it.
     */
    private static Map<String, String> connectStates = new ConcurrentHashMap<>();

    private static Map<String, String> recheckStates = new ConcurrentHashMap<>();

    /**
     * Returns "Unknown" when no probe has run for the package, and a fixed message when the
     * package name is empty.
     */
    public static String getGameProxyState(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return "invalid package name";
        }
        String state = null;
        try {
            state = connectStates.get(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.d("ProcessManager", "getGameProxyState pkg = " + pkg + ", state = " + state);
        return state == null ? "Unknown" : state;
    }

    private static Map<String, String> sslocalGameIpInfos = new ConcurrentHashMap<>();

    /**
     * Stores "/" plus ip:port plus "/" plus the local time as yyyy/MM/dd HH:mm:ss. A new formatter
     * is made on each call, since SimpleDateFormat is not safe to share across threads.
     */
    public static void recordSslocalGameIPInfo(String pkg, String info) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("/");
            builder.append(info);
            String format = "yyyy/MM/dd HH:mm:ss";
            String time = new SimpleDateFormat(format).format(new Date(System.currentTimeMillis()));
            builder.append("/");
            builder.append(time);
            sslocalGameIpInfos.put(pkg, builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.d("ProcessManager", "recordSslocalGameIPInfo pkg = " + pkg + ", state = " + builder.toString());
    }

    /**
     * Returns an empty string, not "Unknown", when nothing was recorded for the package.
     */
    public static String getSslocalGameIPInfo(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return "invalid package name";
        }
        String state = null;
        try {
            state = sslocalGameIpInfos.get(pkg);
            if (state == null) {
                state = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.d("ProcessManager", "getSslocalGameIPInfo pkg = " + pkg + ", state = " + state);
        return state;
    }

    /**
     * 设置ip重新检测的状态
     * @param pkg
     */
    public static void setGameIPRecheckState(String pkg, String state) {
        // An empty state is stored as "Unknown", followed by "/" and the same timestamp format as
        // recordSslocalGameIPInfo.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        try {
            if (TextUtils.isEmpty(state)) {
                state = "Unknown";
            }
            builder.append(state);
            String format = "yyyy/MM/dd HH:mm:ss";
            String time = new SimpleDateFormat(format).format(new Date(System.currentTimeMillis()));
            builder.append("/");
            builder.append(time);
            recheckStates.put(pkg, builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.d("ProcessManager", "setGameIPRecheckState pkg = " + pkg + ", state = " + builder.toString());
    }

    public static String getGameIPRecheckState(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return "invalid package name";
        }
        String state = null;
        try {
            state = recheckStates.get(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.d("ProcessManager", "getGameIPRecheckState pkg = " + pkg + ", state = " + state);
        return state == null ? "Unknown" : state;
    }

    private native boolean specialDevice();

    private static native String extractValue(String src, String left, String right);
    private native static boolean isGameProxyPort(String localPort);
    private static native boolean isSameText(CharSequence text1, CharSequence text2);

    /** The pid of the proxy process on that local port, -1 when none runs. */
    public int findPid(Context context, String localPort) {
        return getProcessPid(context, localPort, null);
    }

    /**
     * Passes a null package, so port 11081 resolves to the shared download pid file rather than a
     * game's file.
     */
    public int getProcessPid(Context context, String localPort) {
        return getProcessPid(context, localPort, null);
    }

    /** The game's own proxy process (port 11081) is running. */
    public static boolean isGameAccelerated(Context context, String pkg) {
        return getInstance().getProcessPid(context, "11081", pkg) != -1;
    }
}
