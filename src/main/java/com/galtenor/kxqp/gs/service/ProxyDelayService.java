/*
 * Measures delay from this device to proxy nodes and uses it to pick a node for an app, as a
 * started service handling two intent actions. The local check times the first node of each ploy
 * and load region with a UDP echo burst (udpPingDelay), then with the system ping command
 * (pingIp). It stores each result in the static currentDelayMap under the node IP plus "ploy" or
 * "load" and saves it per network label. The game-config action fetches per-package server delays
 * by group id and stores them in preferences. getOptimalReginBean waits up to five seconds on
 * pingFinishedLatch, then picks the allowed node with the smallest server-plus-local delay.
 */
package com.galtenor.kxqp.gs.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.PingIpInfo;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.IoUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.PrefsHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Measurements live in static fields, so static readers such as getDelay and getOptimalReginBean
 * see what the service's worker threads write for as long as the process lives.
 */
public class ProxyDelayService extends Service {
    private static final String TAG = "ProxyDelayService";
    /**
     * One preferences file holds three kinds of entries: each package's server delay array under
     * the package name, the area/group id list under KEY_SP_AREA_GROUP_IDS plus the package name,
     * and saved local delays under "sp_key_local_ttl_config_icmp" plus the network label.
     */
    private static final String SP_PROXY_DELAY_CONFIG = "sp_proxy_delay_config";
    private static final String KEY_SP_AREA_GROUP_IDS = "area_group_ids_";
    /**
     * Used both as the preferences file name and as the key inside it when getOptimalReginBean
     * falls back to the first stored city.
     */
    private static final String SP_CITY_CONFIG = "sp_city_config";

    /**
     * Overwritten by every onStartCommand; the game-config worker reads it only when it finishes
     * and passes it to stopSelf, which stops the service only if that id belongs to the most
     * recent start request.
     */
    private int startId;

    public ProxyDelayService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil2.d(TAG, "onStartCommand: startId:" + startId);
        this.startId = startId;
        String action;
        // A null intent, which the system passes when it restarts a killed sticky service, starts
        // no work.
        if (intent != null) {
            action = intent.getAction();
            LogUtil2.init();
            LogUtil2.d(TAG, "action:" + action);
            // The two actions are the ones set by startLocalProxyDelayCheck and
            // startGameDelayConfig; any other action starts no work.
            if ("com.mibelor.gspace.check_local_proxy_delay".equals(action)) {
                String netAp = intent.getStringExtra("netAp");
                checkLocalProxyDelay(netAp);
            } else if ("com.mibelor.gspace.game_server_delay_config".equals(action)) {
                checkGameProxyDelayConfig2(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 检测所有ip的延迟
     */
    public void checkAllIpDelay(String netAp) {
        // Hands all work to an io pool thread and returns at once. The worker collects distinct
        // node IPs from the first ReginBean of every ploy and load region, times them by UDP and
        // then by ICMP ping, writes results through putDelay and saves them for netAp after each
        // pass, then counts down pingFinishedLatch, which releases getOptimalReginBean.
        LogUtil2.i(TAG, "checkAllIpTtlDelay  netAp:" + netAp);
        //放入并发线程池
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                //从配置文件赋值
                Map<String, List<ReginBean>> polyLocalTarget = ProxyConfig.getInstance().getPloyTargets();
                Map<String, List<ReginBean>> loadLocalTarget = ProxyConfig.getInstance().getLoadTargets();
                // Only the first ReginBean of each region is measured and each IP enters ipMap
                // once, so an address shared by several regions is pinged a single time; ployMap
                // and loadMap remember which types an IP belongs to so one result can be written
                // under both keys.
                if (!ListUtil.isEmpty(polyLocalTarget) || !ListUtil.isEmpty(loadLocalTarget)) {
                    Map<String, PingIpInfo> ipMap = new LinkedHashMap<>();
                    Map<String, PingIpInfo> ployMap = new LinkedHashMap<>();
                    PingIpInfo ipInfo;
                    for (Map.Entry<String, List<ReginBean>> regionEntry : polyLocalTarget.entrySet()) {
                        List<ReginBean> reginBeans = regionEntry.getValue();
                        if (reginBeans == null || reginBeans.size() <= 0) {
                            continue;
                        }
                        ReginBean polyReginBean = reginBeans.get(0);
                        if (polyReginBean != null && !StringUtils.isEmpty(polyReginBean.ip)) {
                            // A ploy IP that is already queued is skipped entirely.
                            if (ipMap.containsKey(polyReginBean.ip)) {
                                continue;
                            }
                            ipInfo = new PingIpInfo();
                            ipInfo.ip = polyReginBean.ip;
                            ipInfo.port = polyReginBean.port;
                            ipInfo.ipType = "ploy";
                            if (ipMap.containsKey(polyReginBean.ip)) {
                                if (!ployMap.containsKey(ipInfo)) {
                                    ployMap.put(ipInfo.ip, ipInfo);
                                }
                            } else {
                                LogUtil2.i(TAG, "checkAllIpTtlDelay ploy pingIpInfo:" + ipInfo);
                                ployMap.put(ipInfo.ip, ipInfo);
                                ipMap.put(polyReginBean.ip, ipInfo);
                            }

                        }
                    }

                    Map<String, PingIpInfo> loadMap = new HashMap<>();
                    for (Map.Entry<String, List<ReginBean>> regionEntry : loadLocalTarget.entrySet()) {
                        List<ReginBean> reginBeans = regionEntry.getValue();
                        if (reginBeans == null || reginBeans.size() <= 0) {
                            continue;
                        }
                        ReginBean loadReginBean = reginBeans.get(0);
                        if (loadReginBean == null || StringUtils.isEmpty(loadReginBean.ip)) {
                            continue;
                        }
                        ipInfo = new PingIpInfo();
                        ipInfo.ip = loadReginBean.ip;
                        ipInfo.port = loadReginBean.port;
                        ipInfo.ipType = "load";

                        // When the IP is already queued, for example by a ploy region, only
                        // loadMap records it; ipMap keeps the first PingIpInfo, whose ipType stays
                        // "ploy", so the UDP pass writes only ip+"ploy" for it and the later
                        // five-ping round for "load" entries does not re-ping it.
                        if (ipMap.containsKey(loadReginBean.ip)) {
                            if (!loadMap.containsKey(ipInfo)) {
                                loadMap.put(ipInfo.ip, ipInfo);
                            }
                        } else {
                            LogUtil2.i(TAG, "checkAllIpTtlDelay load " + loadReginBean.id + ",pingIpInfo:" + ipInfo);
                            loadMap.put(ipInfo.ip, ipInfo);
                            ipMap.put(loadReginBean.ip, ipInfo);
                        }

                    }
                    //记录udping校验失败的IP，可能是域名，需要继续ping一下再放回原来的map中
                    Map<String, PingIpInfo> failedIpMap = new LinkedHashMap<>();
                    // udpFinishedLatch starts at 5 and each udpPingDelay call counts it down once,
                    // so a count of 5 means no UDP pass has run yet in this process; only then are
                    // sets of 20 or more IPs split across five udpPingDelay calls on a separate
                    // pool thread, and otherwise everything goes through one direct call.
                    if (ipMap.size() >= 20 && udpFinishedLatch.getCount() == 5) {//udping校验尚未开始才开始
                        final Map<String, PingIpInfo> udpMaps[] = new LinkedHashMap[5];
                        for (int i = 0; i < 5; i++) {
                            udpMaps[i] = new LinkedHashMap<>();
                        }
                        //分成5份校验延迟
                        int total = ipMap.size();
                        //平均每份
                        int subCount = total / 5;
                        LogUtil2.i(TAG, "checkAllIpTtlDelay total = " + total + ", subCount = " + subCount);
                        int count = 0;
                        for (Iterator<Map.Entry<String, PingIpInfo>> iterator = ipMap.entrySet().iterator(); iterator.hasNext(); ) {
                            // The split is by position: with 23 IPs subCount is 4, index count/4
                            // reaches 5 and is capped at 4, so buckets 0 to 3 get 4 entries each
                            // and bucket 4 gets the remaining 7. Twenty or more IPs keep subCount
                            // at least 4, so the division is never by zero.
                            int index = count / subCount;
                            if (index > 4) {
                                index = 4;
                            }

                            Map.Entry<String, PingIpInfo> entry = iterator.next();
                            String ip = entry.getKey();
                            PingIpInfo pingIpInfo = entry.getValue();
                            udpMaps[index].put(ip, pingIpInfo);
                            count++;
                            iterator.remove();//每次将信息从map取出防止udPing那边也没读完取了数据导致数据不全面
                        }

                        //放入并发线程池
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 5; i++) {
                                    udpPingDelay(udpMaps[i]);
                                }
                                //把测试结果保存本地
                                saveLocalProxyDelay(netAp);
                            }
                        });


                        try {
                            // Blocks this worker with no time limit until udpFinishedLatch reaches
                            // zero, that is until five udpPingDelay calls in total have counted it
                            // down.
                            udpFinishedLatch.await();//等待udping结束
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // udpPingDelay removes every entry that got at least one reply, so the
                            // buckets now hold only entries without a reply: dotted IPs return to
                            // ipMap for an ICMP ping, while hostnames, which the UDP pass never
                            // sends to, go to failedIpMap for the later five-ping round.
                            for (int i = 0; i < 5; i++) {
                                for (Iterator<Map.Entry<String, PingIpInfo>> iterator = udpMaps[i].entrySet().iterator(); iterator.hasNext(); ) {

                                    Map.Entry<String, PingIpInfo> entry = iterator.next();
                                    String ip = entry.getKey();
                                    PingIpInfo pingIpInfo = entry.getValue();
                                    if (isIpAddress(ip)) {
                                        ipMap.put(ip, pingIpInfo);
                                    } else {
                                        failedIpMap.put(ip, pingIpInfo);
                                    }
                                    iterator.remove();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        LogUtil2.i(TAG, "checkAllIpTtlDelay after udping final ipMap.size() = " + ipMap.size() + ", total = " + total);

                    } else {
                        // In this path the entries that answered are removed from ipMap in place,
                        // leaving unanswered IPs and hostnames in ipMap for the ICMP pass, and
                        // failedIpMap stays empty.
                        udpPingDelay(ipMap);
                    }

                    if (ListUtil.isEmpty(ipMap) && ListUtil.isEmpty(failedIpMap)) {
                        //无需ping
                    } else {
                        if (!ListUtil.isEmpty(ipMap)) {
                            for (Map.Entry<String, PingIpInfo> entry : ipMap.entrySet()) {
                                ipInfo = entry.getValue();
                                // Timeout 0 skips the output polling in pingIp, so each call waits
                                // for the single ping command to end (it is given a two second
                                // deadline); the result overwrites any earlier value under each
                                // key whose type map holds the IP.
                                pingIp(ipInfo, 0);
                                //刷出pingTtl 和 delay
                                if (ployMap.containsKey(ipInfo.ip)) {
                                    putDelay(ipInfo.ip + "ploy", ipInfo.delayTime);
                                }

                                if (loadMap.containsKey(ipInfo.ip)) {
                                    putDelay(ipInfo.ip + "load", ipInfo.delayTime);
                                }
                            }
                        }


                        LogUtil2.i(TAG, "checkAllIpTtlDelay ping finished");
                        // pingFinishedLatch has a count of one, so this first countDown already
                        // opens it for getOptimalReginBean; the countDown at the end of the worker
                        // then has no further effect.
                        pingFinishedLatch.countDown();

                        //把测试结果保存本地
                        saveLocalProxyDelay(netAp);


                        //再ping一次丢包的节点，丢包的话一律算超时
                        ipMap.putAll(failedIpMap);

                        boolean needSave = false;
                        for (Map.Entry<String, PingIpInfo> entry : ipMap.entrySet()) {
                            ipInfo = entry.getValue();
                            if (TextUtils.equals(ipInfo.ipType, "load")) {

                                //5次
                                pingIp(ipInfo, 0, 5);
                                if (loadMap.containsKey(ipInfo.ip)) {
                                    //判断发生了丢包
                                    if (ipInfo.lostPingCount > 0) {
                                        //丢包则视为超时，返回1000
                                        putDelay(ipInfo.ip + "load", 1000);
                                        needSave = true;
                                    }

                                }
                            }

                        }

                        // Saves again only when a loss overwrote a value, since the earlier save
                        // already holds the rest.
                        if (needSave) {
                            //再ping一次失败的节点，保存一下
                            saveLocalProxyDelay(netAp);
                        }
                    }


                    //结束
                    pingFinishedLatch.countDown();
                }
            }
        });
    }


    /**
     * ping ip 一次获取延迟
     */
    public static void pingIp(PingIpInfo pingIpInfo, long timeout) {
        // A single ping; with timeout 0 the call waits until the command ends.
        pingIp(pingIpInfo, timeout, 1);

    }

    /**
     * ping ip 获取多次的平均延迟
     */
    public static void pingIp(PingIpInfo pingIpInfo, long timeout, int pingCount) {
        // Runs "ping -c 1 -w 2 <ip>" pingCount times (at least once) and leaves the result in
        // delayTime and lostPingCount. 2000 is the starting value and marks that nothing was
        // parsed yet: the first parsed average replaces it with 0 before adding, each run that
        // lost its packet adds 100, and with pingCount above 1 the sum is divided by pingCount
        // after the last run. For five runs where the first is answered, four answers of 40 ms and
        // one loss give (160 + 100) / 5 = 52 with lostPingCount 1.
        long start = System.currentTimeMillis();
        pingIpInfo.delayTime = 2000;//至少有一个2秒超时
        pingIpInfo.lostPingCount = 0;

        // An empty ip returns with the 2000 default and lostPingCount 0, running no command.
        if (TextUtils.isEmpty(pingIpInfo.ip)) {
            pingIpInfo.delayTime = 2000;
            return;
        }

        int leftCount = pingCount;
        if (leftCount <= 0) {
            leftCount = 1;
        }

        String pingStr = "ping -c 1 -w 2 " + pingIpInfo.ip;


        Process process = null;

        BufferedReader reader = null;
        String avgDelayStr;
        int lostCount = 0;//统计丢包数
        for (; leftCount > 0; ) {

            avgDelayStr = null;
            process = null;
            reader = null;
            --leftCount;
            try {
                process = Runtime.getRuntime().exec(pingStr);
                reader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));

                // With a positive timeout the loop polls reader.ready() about every 5 ms;
                // timeoutFlag becomes true when output is ready, and when fewer than 5 ms remain
                // it sleeps 5 - timeLeft ms, for example 3 ms with 2 ms left, and checks once
                // more.
                boolean timeoutFlag = false;
                long start2 = System.currentTimeMillis();
                long timeLeft = timeout;
                if (timeout > 0) {
                    //等待ping命令结束
                    while (timeLeft > 0) {
                        if (reader.ready()) {
                            timeoutFlag = true;
                            break;
                        }
                        try {
                            if (timeLeft > 0 && timeLeft < 5) {
                                Thread.sleep(5 - timeLeft);
                                //等待5ms后，最后再判断一次
                                timeoutFlag = reader.ready();
                                break;
                            }
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        long end2 = System.currentTimeMillis();
                        timeLeft = (timeout - (end2 - start2));
                        if (timeLeft <= 0) {
                            timeoutFlag = reader.ready();
                            break;
                        }
                    }
                }

                // No output within the timeout ends the whole call at once, skipping remaining
                // runs and the final averaging; the finally block still closes the reader and
                // destroys the process.
                if (timeout > 0 && !timeoutFlag) {
                    Log.e(TAG, "delay timeout " + timeout);
                    //超时直接返回
                    return;
                }

                String line;
                // Reads to the end of output; the rtt line gives the average and, only for
                // multi-ping calls, the statistics line gives the lost count, which is 0 or 1
                // because each command sends one packet.
                while ((line = reader.readLine()) != null) {
                    //统计行形如：1 packets transmitted, 1 received, 0% packet loss, time 0ms
                    //结果行形如：rtt min/avg/max/mdev = 82.416/82.416/82.416/0.000 ms
                    if (line.contains("avg")) {
                        LogUtil2.d(TAG, "pingIpDelay  ip:" + pingIpInfo + ", avg str:" + line);
                        avgDelayStr = parseAvgDelay(line);
                        continue;
                    }

                    if (pingCount > 1 && line.contains("packet loss")) {
                        //统计丢包数
                        lostCount = parseLostPacketCount(line);
                    }
                }

                LogUtil2.d(TAG, "pingIpDelay  ip:" + pingIpInfo + " delay:" + avgDelayStr + ", lostPingCount = " + lostCount);

                // The 2000 check makes the first parsed average start the sum from zero; later
                // runs add on top.
                if (!TextUtils.isEmpty(avgDelayStr)) {
                    if (pingIpInfo.delayTime == 2000) {
                        pingIpInfo.delayTime = 0;
                    }

                    pingIpInfo.delayTime += Float.parseFloat(avgDelayStr);

                }

                // lostPingCount accumulates across runs, which is what checkAllIpDelay tests after
                // its five-ping round.
                if (lostCount > 0) {
                    //记录本ip关联的总丢包数
                    pingIpInfo.lostPingCount += lostCount;
                    pingIpInfo.delayTime += 100;//丢包加100延迟
                    //统计重置
                    Log.e(TAG, "pingIpDelay lostPingCount:" + lostCount + ", delayTime = " + pingIpInfo.delayTime + ", ip=" + pingIpInfo.ip);
                    lostCount = 0;
                }

                //如果有进行多次探测，后面就要把总延迟做平均
                if (leftCount == 0 && pingCount > 1) {
                    // The divisor is pingCount, so runs that parsed no average still count toward
                    // it.
                    pingIpInfo.delayTime = pingIpInfo.delayTime / pingCount;
                }

                reader.close();

            } catch (Exception e) {
                //Error running exec
                LogUtil2.d(TAG, "pingIpDelay  ip:" + pingIpInfo + " e:" + e.getMessage());
                e.printStackTrace();

            } finally {
                IoUtil.closeQuietly(reader);
                if (process != null) {
                    process.destroy();
                }
            }
        }

        long end = System.currentTimeMillis();
        LogUtil2.d(TAG, "pingIpDelay  end ip:" + pingIpInfo.ip + ", delayTime = " + pingIpInfo.delayTime + ", lostPingCount = " + pingIpInfo.lostPingCount + ", take " + (end - start) + " ms, pingCount:" + pingCount + ", timeout:" + timeout);
    }

    /**
     * For "rtt min/avg/max/mdev = 82.416/82.416/82.416/0.000 ms" the part before '=' splits into
     * "rtt min", "avg", "max", "mdev ", so "avg" is at index 1, and the part from '=' on splits
     * into "= 82.416", "82.416", "82.416", "0.000 ms", giving "82.416". It returns null when '='
     * is missing or first, when no token equals "avg", or when the value list is too short.
     */
    private static String parseAvgDelay(String s) {
        //最后一次的形式如:rtt min/avg/max/mdev = 82.416/82.416/82.416/0.000 ms
        int i = s.indexOf("=");
        if (i <= 0) {
            return null;
        }
        String prefix = s.substring(0, i);
        String suffix = s.substring(i);


        String[] refixArr = prefix.split("/");
        String[] delayArr = suffix.split("/");

        for (int j = 0; j < refixArr.length; j++) {

            String item = refixArr[j];
            if (TextUtils.equals(item, "avg")) {
                //平均值
                if (delayArr.length > j) {
                    return delayArr[j];
                }
                return null;
            }

        }
        return null;
    }

    /**
     * @param s 4 packets transmitted, 4 received, 0% packet loss, time 3005ms
     * @return 丢包数
     */
    private static int parseLostPacketCount(String s) {
        // The transmitted count is the text before the space preceding "packets transmitted," and
        // the received count is the trimmed text between that phrase and "received,": "4 packets
        // transmitted, 4 received" gives 4 - 4 = 0 and "1 packets transmitted, 0 received" gives
        // 1. It returns 0 when either phrase is missing or the line starts with "packets
        // transmitted,", and a number that fails to parse counts as 0.
        LogUtil2.d(TAG, "parseLostPacketCount pingResult:" + s);
        int transmittedStart = s.indexOf("packets transmitted,");
        int receivedEnd = s.indexOf("received,");
        if (transmittedStart > 0 && receivedEnd > 0) {
            String tCountStr = s.substring(0, transmittedStart - 1);
            String rCountStr = s.substring(transmittedStart + "packets transmitted,".length(), receivedEnd - 1);
            tCountStr = tCountStr.trim();
            rCountStr = rCountStr.trim();

            int tCount = 0;
            int rCount = 0;
            try {
                tCount = Integer.parseInt(tCountStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                rCount = Integer.parseInt(rCountStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil2.d(TAG, "parseLostPacketCount tCount:" + tCount + ", rCount = " + rCount);
            //收发差就是丢包数
            int result = tCount - rCount;
            if (result > 0) {
                Log.e(TAG, "parseLostPacketCount lostCount:" + result + "/" + tCount);
            }
            return result;
        }
        return 0;

    }


    /**
     * 获取游戏节点延迟
     */
    private void checkGameProxyDelayConfig2(final Intent intent) {
        // The request body is the object from VipUtil.getApiInfo with "pkgs" (package names minus
        // excludedPackages) and "groupids" (group id of the first ReginBean of each load region)
        // added, encrypted with VipUtil.encryptInfo; the decrypted reply is read as {"data":
        // {package: [...]}}.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final String pkgs = intent.getStringExtra("pkgs");
                if (TextUtils.isEmpty(pkgs)) {
                    return;
                }
                final Context context = getApplicationContext();
                LogUtil2.i(TAG, "ProxyDelayService/checkGameProxyDelayConfig() called with: pkgs = 【" + pkgs + "】");
                if (TextUtils.isEmpty(pkgs)) {
                    return;
                }
                JSONObject jsonObject = VipUtil.getApiInfo(context);
                //应用包名串，格式为a;b;c
                JSONArray pkgArr = new JSONArray();
                // "a;b;c" becomes three names; a value without ';' is taken as one name. Names in
                // excludedPackages are never sent.
                if (pkgs.contains(";")) {
                    String[] strings = pkgs.split(";");
                    for (String s : strings) {
                        if (!excludedPackages.contains(s)) {
                            pkgArr.put(s);
                        }
                    }
                } else {
                    if (!excludedPackages.contains(pkgs)) {
                        pkgArr.put(pkgs);
                    }
                }

                LogUtil2.d(TAG, "pkgArr:" + pkgArr.toString());
                //上面的应用归属的节点组id列表
                JSONArray groupids = new JSONArray();
                //上面的应用使用的节点id与组id列表
                JSONArray areaidArr = new JSONArray();

                ProxyConfigHelper configHelper = ProxyConfigHelper.getInstance(context);
                if (configHelper != null) {
                    //负载节点的分组id，是不变的
                    Map<String, List<ReginBean>> loadMap = ProxyConfig.getInstance().getLoadTargets();
                    // groupids gets a group id for every region, even one whose first ReginBean
                    // has no id, while areaidArr only gets {areaid, groupid} pairs with a
                    // non-empty id; getOptimalReginBean later uses these pairs when a group id
                    // alone does not resolve to a node.
                    if (loadMap != null && loadMap.size() > 0) {
                        for (Map.Entry<String, List<ReginBean>> entry : loadMap.entrySet()) {
                            List<ReginBean> reginBeans = entry.getValue();
                            if (reginBeans == null || reginBeans.size() <= 0) {
                                continue;
                            }
                            ReginBean reginBean = reginBeans.get(0);
                            if (reginBean != null) {
                                groupids.put(reginBean.groupid);
                                if (!TextUtils.isEmpty(reginBean.id)) {
                                    try {
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("areaid", reginBean.id);
                                        jsonObject1.put("groupid", reginBean.groupid);
                                        areaidArr.put(jsonObject1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                        }

                    }
                }

                LogUtil2.d(TAG, "checkGameProxyDelayConfig groupids:" + groupids.toString());
                LogUtil2.d(TAG, "checkGameProxyDelayConfig areaidArr:" + areaidArr.toString());
                // Any failure in the request, decryption or JSON parsing, including a reply
                // without a "data" object, is caught below so nothing more is stored, but stopSelf
                // still runs.
                try {
                    jsonObject.put("pkgs", pkgArr);
                    jsonObject.put("groupids", groupids);
                    LogUtil2.d(TAG, "request:" + jsonObject.toString());
                    String encodeRequestStr = VipUtil.encryptInfo(jsonObject.toString());
                    LogUtil2.d(TAG, "checkGameProxyDelayConfig request:" + encodeRequestStr);
                    String responseStr = NetUtils.postData("https://api.proxy-delay.example/deloydload/ping", encodeRequestStr);

                    LogUtil2.d(TAG, "checkGameProxyDelayConfig response:" + responseStr);

                    String responseInfo = VipUtil.decryptInfo(responseStr);

                    LogUtil2.d(TAG, "------------------以下为应用的服务器延迟配置（游戏服务器到代理服务器延迟-》服务器下发）-----------------");
                    logLong(TAG, responseInfo);
                    LogUtil2.d(TAG, "------------------end-----------------");

                    JSONObject responseJson = new JSONObject(responseInfo);
                    JSONObject dataJsonObject = responseJson.optJSONObject("data");
                    for (int i = 0; i < pkgArr.length(); i++) {
                        String pkg = pkgArr.getString(i);
                        JSONArray delayInfoArr = dataJsonObject.optJSONArray(pkg);
                        logLong(TAG, "delayConfig " + pkg + ":" + delayInfoArr);
                        if (delayInfoArr == null) {
                            continue;
                        }
                        // Each package with an array in the reply gets that array under its own
                        // name and the same areaidArr under KEY_SP_AREA_GROUP_IDS plus its name;
                        // packages missing from the reply keep whatever was stored before.
                        PrefsHelper.getInstance().putString(SharedPrefsHelper.open(context, SP_PROXY_DELAY_CONFIG).getPreferences(), pkg, delayInfoArr.toString());
                        SharedPrefsHelper.open(getApplicationContext(), SP_PROXY_DELAY_CONFIG).putString(KEY_SP_AREA_GROUP_IDS + pkg, areaidArr.toString());
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                //完成退出
                stopSelf(startId);
            }
        });
    }

    /**
     * 输出较长字符串
     */
    public static void logLong(String tag, String str) {
        // Logs only when LogUtil2.isDebug is set; the text goes out at error level in
        // 2000-character pieces, at most 100 of them, so 4500 characters become pieces 0–2000,
        // 2000–4000 and 4000–4500, and anything past 200000 characters is dropped.
        if (!LogUtil2.isDebug) {
            return;
        }
        int length = str.length();
        int stepLength = 2000;
        int end = stepLength;
        int start = 0;
        int maxLogCount = 100;
        for (int i = 0; i < maxLogCount; i++) {
            if (length <= end) {
                Log.e(tag, str.substring(start, length));
                break;
            } else {
                Log.e(tag, str.substring(start, end));
                start = end;
                end = end + stepLength;
            }
        }
    }

    /**
     * 获取延迟最小的ploy节点key
     */
    public static String getOptimalSpecialProxy() {
        // Scans currentDelayMap for keys containing "ploy" and returns the whole key, suffix
        // included, with the smallest delay; a later key with an equal delay does not replace it,
        // and an empty string means no ploy key exists.
        String keyWithMinDelay = "";
        float delayTime;
        float min = -1;
        if (currentDelayMap != null) {
            for (Map.Entry<String, Float> entry : currentDelayMap.entrySet()) {
                String key = entry.getKey();
                delayTime = entry.getValue();
                if (!key.contains("ploy")) {
                    continue;
                }
                if (min == -1) {
                    min = delayTime;
                } else {
                    if (delayTime < min) {
                        min = delayTime;
                    } else {
                        continue;
                    }
                }
                keyWithMinDelay = key;
            }


        }

        LogUtil2.d(TAG, "getOptimalSpecialProxy:" + keyWithMinDelay);
        return keyWithMinDelay;
    }


    /**
     * 获取最优的负载节点
     */
    public static ReginBean getOptimalReginBean(Context context, String pkg, boolean isTempUseVipArea) {
        // Waits at most five seconds for the first local ping pass; the latch is never reset, so
        // once that pass has finished this returns at once, and on timeout the method goes on with
        // whatever delays are present, such as values reloaded from preferences.
        LogUtil2.d(TAG, "getOptimalReginBean pkg = " + pkg + ", isTempUseVipArea = " + isTempUseVipArea);
        try {
            pingFinishedLatch.await(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil2.d(TAG, "getOptimalReginBean after pkg = " + pkg);
        ReginBean targetReginBean = null;
        String gameJson = PrefsHelper.getInstance().getString(SharedPrefsHelper.open(context, SP_PROXY_DELAY_CONFIG).getPreferences(), pkg);
        String areaGroupidsConfig = SharedPrefsHelper.open(context, SP_PROXY_DELAY_CONFIG).getString(KEY_SP_AREA_GROUP_IDS + pkg, "");
        LogUtil2.d(TAG, "getOptimalReginBean gameConfig:" + gameJson + " isTempUseVipArea:" + isTempUseVipArea);
        LogUtil2.i(TAG, "getOptimalReginBean areaGroupidsConfig:" + areaGroupidsConfig + " pkg:" + pkg);
        // No stored server delays for pkg returns null straight away, without the city fallback
        // below.
        if (TextUtils.isEmpty(gameJson)) {
            LogUtil2.d(TAG, "------------------没有找到最优节点，缺少游戏服务器延迟配置-----------------");
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(gameJson);
            if (jsonArray.length() == 0) {
                return null;
            }

            // With no stored area list the default "" is not valid JSON, so this throws, the catch
            // below ends the scan and the city fallback decides.
            JSONArray areaChooseArr = new JSONArray(areaGroupidsConfig);

            //vip节点可选
            boolean vipUser = VipUtil.isVipUser(context) || isTempUseVipArea;
            // Each entry is an object with "groupid" and "delay" from the server; an unparsable
            // delay counts as 0.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String groupid = jsonObject.optString("groupid");

                float delay = 0;
                try {
                    delay = Float.parseFloat(jsonObject.optString("delay"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ReginBean tempReginBean = null;
                if (ProxyConfigHelper.getInstance(context) != null) {
                    tempReginBean = ProxyConfigHelper.getConfigBeanByGroupId(ProxyConfig.getInstance().getLoadTargets(), groupid);
                }

                //按groupid找不到时，从areaid配置中查找
                if (tempReginBean == null) {
                    LogUtil2.i(TAG, "getOptimalReginBean null reginBean:" + tempReginBean + ", groupid = " + groupid);
                    //从首选区域json中获取
                    for (int j = 0; j < areaChooseArr.length(); j++) {
                        JSONObject areaJsonObject = (JSONObject) areaChooseArr.get(j);
                        String areaid = areaJsonObject.optString("areaid");
                        // The first stored pair with the same group id decides; its area id is
                        // resolved among the load regions, and an entry that still finds no node
                        // is skipped.
                        if (TextUtils.equals(groupid, areaJsonObject.optString("groupid"))) {
                            tempReginBean = ProxyConfigHelper.getConfigBeanByAreaId(ProxyConfig.getInstance().getLoadTargets(), areaid);
                            break;
                        }
                    }
                    if (tempReginBean == null) {
                        Log.e(TAG, "getOptimalReginBean null after get by areaid final reginBean:" + tempReginBean + ", groupid = " + groupid);
                        continue;
                    }

                }

                // A node is used only if none of these rules applies, checked in order: hidden or
                // show-only nodes are dropped, a VIP user (or a temporary VIP request) may use
                // only vipgroup 1 nodes, vipgroup 1 nodes are dropped while
                // FlowManager.isVipOfferShown() is false or the user is not VIP, and ids
                // containing "cn" or appType 1 are dropped.
                if (tempReginBean.isHide() || tempReginBean.isShowOnly()) {
                    LogUtil2.d(TAG, "当前排除隐藏的节点");
                    continue;
                }


                boolean isVipArea = (tempReginBean.vipgroup == 1);
                if (vipUser && !isVipArea) {
                    LogUtil2.d(TAG, "当前VIP用户需要从高速节点中选择");
                    continue;
                } else if (!FlowManager.isVipOfferShown() && isVipArea) {
                    LogUtil2.d(TAG, "K版本两天前高速节点不能用");
                    LogUtil2.d(TAG, ":" + tempReginBean);
                    continue;
                } else if (!vipUser && isVipArea) {
                    LogUtil2.d(TAG, "当前免费用户不可选择高速节点");
                    LogUtil2.d(TAG, ":" + tempReginBean);
                    continue;
                } else if (!TextUtils.isEmpty(tempReginBean.id) && tempReginBean.id.contains("cn")) {
                    LogUtil2.d(TAG, "排除中国大陆节点");
                    LogUtil2.d(TAG, ":" + tempReginBean);
                    continue;
                } else if (tempReginBean.appType == 1) {
                    LogUtil2.d(TAG, "节点类型和应用类型不匹配(video和非video)");
                    LogUtil2.d(TAG, ":" + tempReginBean);
                    continue;
                }

                // getDelay returns 10000 for a key that has no value; a value of 0 skips the node.
                float ttlDelay = getDelay(tempReginBean.ip + "load");
                if (ttlDelay == 0) {
                    LogUtil2.d(TAG, "以下节点配置延迟不可用");
                    LogUtil2.d(TAG, ":" + tempReginBean);
                    continue;
                } else if (ttlDelay == 10000) {
                    //补测一次
                    try {
                        // A single-node UDP pass fills the key if the node answers; otherwise
                        // 10000 stays and joins the sum. The call also counts udpFinishedLatch
                        // down, so after it checkAllIpDelay no longer sees a count of 5 and does
                        // not take the five-way split.
                        Map<String, PingIpInfo> ipMap = new LinkedHashMap<>();
                        PingIpInfo pingIpInfo = new PingIpInfo();
                        pingIpInfo.ip = tempReginBean.ip;
                        pingIpInfo.port = tempReginBean.port;
                        pingIpInfo.ipType = "load";
                        ipMap.put(tempReginBean.ip, pingIpInfo);
                        udpPingDelay(ipMap);

                        ttlDelay = getDelay(tempReginBean.ip + "load");
                        Log.d(TAG, "getOptimalReginBean get new ip delay " + tempReginBean.ip + ", ttlDelay = " + ttlDelay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The score is server delay plus local delay, so 35 + 60 = 95 beats 20 + 90 = 110;
                // only a strictly smaller sum replaces the current choice, so the first of equal
                // sums is kept.
                tempReginBean.timeDelay = delay + ttlDelay;
                LogUtil2.d(TAG, "getOptimalReginBean areaId:" + tempReginBean.id
                        + " delay:" + delay + " ttlDelay:" + ttlDelay
                        + " ip:" + tempReginBean.ip + " port:" + tempReginBean.port + " pkg:" + pkg);

                if (targetReginBean == null || tempReginBean.timeDelay < targetReginBean.timeDelay) {
                    targetReginBean = tempReginBean;
                    continue;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.d(TAG, "getOptimalReginBean 最优节点配置：" + targetReginBean);

        if (targetReginBean == null) {
            //取首个城市的节点

            Map<String, List<ReginBean>> loadMap = ProxyConfig.getInstance().getLoadTargets();
            if (loadMap != null) {
                // The first city parsed from the stored city config names a load region, and that
                // region's first ReginBean is returned without any of the filters above; with no
                // city or region, null is returned.
                List<CityBean> cityBeans = JsonUtil.parseCityBeans(SharedPrefsHelper.open(context, SP_CITY_CONFIG).getString(SP_CITY_CONFIG, ""), true);
                if (cityBeans != null && cityBeans.size() > 0) {
                    List<ReginBean> reginBeans = loadMap.get(cityBeans.get(0).getId());
                    if (reginBeans != null && reginBeans.size() > 0) {
                        targetReginBean = reginBeans.get(0);
                        return targetReginBean;
                    }
                }
            }

            LogUtil2.d(TAG, "------------------没有找到最优节点，也许是还没全部检测完呢-----------------");
        }


        return targetReginBean;
    }

    /**
     * 获取游戏节点，并写入内存
     *
     * @param context
     * @param pkgs    以;分截组成
     */
    public static void startGameDelayConfig(Context context, String pkgs) {
        // Targets this service by explicit component in the caller's own package; any exception
        // from startService is swallowed, so the caller learns nothing of a failed start.
        Intent intent = new Intent("com.mibelor.gspace.game_server_delay_config");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.ProxyDelayService"));
        intent.putExtra("pkgs", pkgs);
        try {
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 执行本地节点延迟检测，并写入缓存文件
     */
    public static void startLocalProxyDelayCheck(Context context) {
        // The network label keys both the in-memory delay map and the saved preferences, so each
        // network keeps its own results: the Wi-Fi IP (or "wifi" when empty), the SIM operator
        // name on mobile data, or "other".
        boolean mobileConnected = NetworkStateUtils.isMobileConnected(context);
        String netAp;
        if (NetworkStateUtils.isWifiConnected(context)) {
            netAp = NetworkStateUtils.getWifiIp(context);
            if (TextUtils.isEmpty(netAp)) {
                netAp = "wifi";
            }
        } else if (mobileConnected) {
            netAp = NetworkStateUtils.getSimOperatorName(context);
        } else {
            netAp = "other";
        }
        Intent intent = new Intent("com.mibelor.gspace.check_local_proxy_delay");
        intent.putExtra("netAp", netAp);
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.ProxyDelayService"));
        //找不到就找不到
        try {
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    private void checkLocalProxyDelay(String netAp) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Switches the shared currentDelayMap to this network's map, creating it on first
                // use, before saved values are reloaded into it; every static reader sees the
                // switch.
                currentDelayMap = delayCacheByNetAp.get(netAp);
                //当次赋值
                if (currentDelayMap == null) {
                    currentDelayMap = new ConcurrentHashMap<>();
                    delayCacheByNetAp.put(netAp, currentDelayMap);
                }
                loadLocalProxyDelay(getApplicationContext(), netAp);
                ProxyConfigHelper configHelper = ProxyConfigHelper.getInstance(getApplicationContext());
                // The measurement runs only when ProxyConfigHelper has an instance, and
                // checkAllIpDelay posts a further pool task, so this worker ends quickly.
                if (configHelper != null) {
                    //有读取到ip域名的配置
                    checkAllIpDelay(netAp);
                }
            }
        });
    }


    private synchronized void saveLocalProxyDelay(String netAp) {
        // An empty map writes nothing, so earlier saved data for netAp stays; otherwise the stored
        // text is {netAp: {key: "delay"}}, each float turned into a string such as "52.0".
        if (currentDelayMap != null && currentDelayMap.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Float> entry : currentDelayMap.entrySet()) {
                String key = entry.getKey();
                Float value = entry.getValue();
                try {
                    jsonObject.put(key, String.valueOf(value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject subObject = new JSONObject();
            try {
                subObject.put(netAp, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPrefsHelper.open(getApplicationContext(), SP_PROXY_DELAY_CONFIG).putString("sp_key_local_ttl_config_icmp" + netAp, subObject.toString());
        }
    }

    /**
     * 从缓存文件加载本地代理延迟检测结果
     */
    private synchronized static void loadLocalProxyDelay(Context context, String netAp) {
        // Reverses saveLocalProxyDelay: the netAp object is unwrapped and each value goes through
        // putDelay into the current map; a value that fails to parse ends the loop, keeping the
        // keys loaded before it.
        String ttlDelayConfig = SharedPrefsHelper.open(context, SP_PROXY_DELAY_CONFIG).getString("sp_key_local_ttl_config_icmp" + netAp, "");
        if (TextUtils.isEmpty(ttlDelayConfig)) {
            Log.d(TAG, "loadLocalProxyDelay no data netAp:" + netAp);

            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(ttlDelayConfig);
            jsonObject = jsonObject.getJSONObject(netAp);
            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                float value = Float.parseFloat(jsonObject.optString(key));
                putDelay(key, value);
            }
            LogUtil2.d(TAG, "loadLocalProxyDelay cache ttl：" + currentDelayMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private static boolean isIpAddress(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        // Accepts four dot-separated groups of one to three digits without checking their range,
        // so any group up to 999 passes while a hostname does not; udpPingDelay and
        // checkAllIpDelay use it to tell addresses from hostnames.
        String regex = "[0-9]{1,3}+\\.[0-9]{1,3}+\\.[0-9]{1,3}+\\.[0-9]{1,3}";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(ip);
        return m.matches();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * One delay map per network label, kept for the life of the process; currentDelayMap points at
     * the map chosen by the latest checkLocalProxyDelay and starts as an empty map until then.
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, Float>> delayCacheByNetAp = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, Float> currentDelayMap = new ConcurrentHashMap<>();

    /**
     * k为ip
     * v为ping的ttl和延时
     */
    public static void putDelay(String k, float delay) {
        // Keys are a node IP followed by "ploy" or "load" and values are milliseconds; a null map
        // drops the write.
        ConcurrentHashMap<String, Float> tempMap = currentDelayMap;
        if (tempMap != null) {
            synchronized (tempMap) {
                currentDelayMap.put(k, delay);
            }

        }
    }

    /** Other names callers use for pingIp (RankingDetailActivity) and putDelay (PapingUtil's ttl result). */
    public static void measureDelay(PingIpInfo pingIpInfo, long timeout) {
        pingIp(pingIpInfo, timeout);
    }

    public static void updateTtlDelay(String k, float delay) {
        putDelay(k, delay);
    }

    public static float getDelay(String k) {
        // 10000 marks a key with no value, which getOptimalReginBean takes as not yet measured and
        // retries with a UDP pass.
        float result = 10000;
        ConcurrentHashMap<String, Float> tempMap = currentDelayMap;
        if (tempMap != null) {
            Float value = tempMap.get(k);
            if (value != null) {
                result = value;
            }
        }
        LogUtil2.d("ttlDelay", "key delay:" + result);
        return result;
    }


    /**
     * pingFinishedLatch opens once, when the first local measurement pass ends, and is never reset
     * for the process. udpFinishedLatch is counted down once by every udpPingDelay call, whichever
     * caller made it.
     */
    private final static CountDownLatch pingFinishedLatch = new CountDownLatch(1);
    private final static CountDownLatch udpFinishedLatch = new CountDownLatch(5);

    /**
     * Public and mutable; names in it are left out of the game-config request.
     */
    public final static List<String> excludedPackages = new ArrayList<>();
    static {
        excludedPackages.add("com.exce.wv");
        excludedPackages.add("com.android.vending");
        excludedPackages.add("com.google.android.gms");
        excludedPackages.add("com.mibelor.android.vending");
        excludedPackages.add("com.mibelor.gspace.vip");
        excludedPackages.add("com.mibelor.gspace.google.card");
        excludedPackages.add("com.mibelor.gspace.google.account");
        excludedPackages.add("com.google.android.play.games");
    }



    /**
     * 单线程发完ping包后等待接收结果，持续等待直到接收到所有数据或超过最大等待时间1s
     */

    private static void udpPingDelay(Map<String, PingIpInfo> ips) {

        // Sends five UDP datagrams, "OK0" to "OK4", from its own non-blocking channel per dotted
        // IP to a fixed port, and waits on one selector for replies. Each reply stamps pingTimeEnd
        // for every tag it contains, and a channel closes once all five tags have answered.
        // Entries that got any reply get a delay written through putDelay and are removed from
        // ips, so callers find only unanswered entries and hostnames left; udpFinishedLatch is
        // counted down at the end.
        LogUtil2.d(TAG, "udpPingDeley entry ");

        long t1 = System.currentTimeMillis();
        //返回的数据可能不全，以实际回来的数据为统计基数
        int sendIpCount = 0;
        int finishIpCount = 0;
        int sequenceCount = 5;
        Map<String, DatagramChannel> channelMap = new LinkedHashMap<>();
        Selector selector = null;
        try {
            if (!ListUtil.isEmpty(ips)) {
                LogUtil2.d(TAG, "udpPingDeley ips.size = " + ips.size());
                String tag = "OK";
                ByteBuffer[] tagBufferArr = new ByteBuffer[sequenceCount];
                for (int j = 0; j < sequenceCount; j++) {
                    tagBufferArr[j] = ByteBuffer.wrap((tag + j).getBytes());
                }

                selector = Selector.open();
                int port = 4444;
                // The array is sized for all entries but only dotted IPs get a channel, so
                // trailing slots can stay null; channelMap is what the send and cleanup steps use.
                DatagramChannel channels[] = new DatagramChannel[ips.size()];

                // create channels


                int index = 0;
                for (Iterator<Map.Entry<String, PingIpInfo>> it = ips.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, PingIpInfo> entry = it.next();
                    String ip = entry.getKey();
                    if (!isIpAddress(ip)) {
                        //对于非ip的，先忽掉
                        LogUtil2.d(TAG, "udpPingDeley not IP  = " + ip);
                        continue;
                    }
                    PingIpInfo pingIpInfo = entry.getValue();
                    channels[index] = DatagramChannel.open();
                    channelMap.put(ip, channels[index]);
                    channels[index].configureBlocking(false);
                    channels[index].register(selector, SelectionKey.OP_READ);
                    index++;
                    sendIpCount++;
                }
                for (Map.Entry<String, DatagramChannel> entry : channelMap.entrySet()) {
                    // pingTimeStart and pingTimeEnd must hold at least five slots, and pingTimeEnd
                    // slots must start at 0, since 0 means no reply for that tag.
                    PingIpInfo pingIpInfo = ips.get(entry.getKey());
                    DatagramChannel channel = entry.getValue();

                    for (int k = 0; k < sequenceCount; k++) {
                        // send consumes a buffer's remaining bytes, so each shared tag buffer is
                        // rewound before every send.
                        tagBufferArr[k].rewind();
                        pingIpInfo.pingTimeStart[k] = System.currentTimeMillis();
                        channel.send(tagBufferArr[k], new InetSocketAddress(pingIpInfo.ip, port));
                    }
                }


                long waitLimit = 1000;
                ByteBuffer responseBuffer = ByteBuffer.allocate(64);
                int selectWaitLimit = 1000;

                long start = System.currentTimeMillis();
                // The loop ends when every channel has all five replies, or when a select returns
                // nothing and at least one second has passed since sending finished; while ready
                // keys keep coming it can run longer.
                while (true) {
                    if (finishIpCount == sendIpCount) {
                        //已经全部响应了，不需要等待到超时
                        break;
                    }
                    int selectCount = selector.select(selectWaitLimit);
                    if (selectCount == 0 && System.currentTimeMillis() - start >= waitLimit) {
                        //超时也要退出
                        break;
                    }
                    Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
                    while (iterator.hasNext()) {
                        SelectionKey selectionKey = iterator.next();
                        if (selectionKey.isReadable()) {

                            DatagramChannel datagramChannel = (DatagramChannel) selectionKey.channel();
                            responseBuffer.clear();

                            //break掉在继续读完数据
                            while (true) {
                                try {
                                    InetSocketAddress socketAddress = (InetSocketAddress) datagramChannel.receive(responseBuffer);
                                    if (socketAddress == null) {
                                        break;
                                    }
                                    String response = new String(responseBuffer.array());
                                    responseBuffer.flip();

                                    // A reply is matched to its node by the sender's address
                                    // string, so it only counts when that string equals the map
                                    // key.
                                    String ip = socketAddress.getHostString();
                                    for (int j = 0; j < sequenceCount; j++) {
                                        // The reply text is uppercased, so "ok3" also answers tag
                                        // 3, and one datagram containing several tags stamps each
                                        // of them.
                                        boolean flag = response.toUpperCase().contains(tag + j);
                                        if (flag) {
                                            PingIpInfo pingIpInfo = ips.get(ip);
                                            if (pingIpInfo != null) {
                                                pingIpInfo.pingTimeEnd[j] = System.currentTimeMillis();
                                            } else {
                                                Log.e(TAG, "udpPingDeley PingIpInfo not exists = " + ip);
                                            }
                                        }
                                    }


                                    PingIpInfo pingIpInfo = ips.get(ip);
                                    // sequenceEnd counts answered tags from 0 up to the first gap,
                                    // so replies for tags 0, 1 and 3 give 2 and the channel stays
                                    // open.
                                    int sequenceEnd = 0;
                                    if (pingIpInfo != null) {
                                        for (int i = 0; i < sequenceCount; i++) {
                                            if (pingIpInfo.pingTimeEnd[i] == 0) {
                                                break;
                                            } else {
                                                sequenceEnd++;
                                            }
                                        }
                                    }

                                    if (sequenceEnd == sequenceCount) {
                                        //接收完成的关掉
                                        datagramChannel.close();
                                        finishIpCount++;
                                        break;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "udpPingDeley exception2 = " + e.getMessage());
                                    e.printStackTrace();
                                    //容错
                                    break;

                                }
                            }

                        } else {
                            LogUtil2.d(TAG, "udpPingDeley not readable");
                        }
                    }
                    continue;
                }
            }

            LogUtil2.d(TAG, "udpPingDeley sendIpCount  = " + sendIpCount + ", finishIpCount = " + finishIpCount + ", total = " + ips.size());
            // On the normal path the channels are closed and removed here, leaving channelMap
            // empty; the finally block closes whatever an exception left open, plus the selector.
            Iterator<Map.Entry<String, DatagramChannel>> channelIterator = channelMap.entrySet().iterator();
            while (channelIterator.hasNext()) {
                Map.Entry<String, DatagramChannel> entry = channelIterator.next();
                if (entry == null) {
                    continue;
                }
                DatagramChannel channel = entry.getValue();
                if (channel != null && channel.isOpen()) {
                    channel.close();
                }
                channelIterator.remove();
            }

        } catch (Exception e) {
            Log.e(TAG, "udpPingDeley exception = " + e.getMessage());
            e.printStackTrace();

        } finally {
            for (DatagramChannel channel : channelMap.values()) {
                IoUtil.closeQuietly(channel);
            }
            IoUtil.closeQuietly(selector);
        }
        //计算延迟
        try {
            for (Iterator<Map.Entry<String, PingIpInfo>> it = ips.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, PingIpInfo> entry = it.next();

                PingIpInfo pingIpInfo = entry.getValue();
                if (pingIpInfo == null) {
                    continue;
                }

                long max = 0;
                // min starts at 10000 ms so the first answered sample replaces it.
                long min = 10000;
                long totalDelay = 0;
                int validData = 0;
                for (int n = 0; n < sequenceCount; n++) {

                    if (pingIpInfo.pingTimeEnd[n] != 0) {
                        long delay = (pingIpInfo.pingTimeEnd[n] - pingIpInfo.pingTimeStart[n]);
                        ++validData;
                        totalDelay += delay;
                        if (delay > max) {
                            max = delay;
                        }

                        if (delay < min) {
                            min = delay;
                        }
                    }


                }
                if (validData > 0) {
                    int lostCount = sequenceCount - validData;
                    //去掉最大和最小值
                    if (validData > 2) {
                        validData -= 2;
                        totalDelay -= max;
                        totalDelay -= min;
                    }
                    pingIpInfo.delayTime = totalDelay / validData;
                    LogUtil2.d(TAG, "udpPingDeley compute result " + entry.getKey() + ", delayTime = " + pingIpInfo.delayTime + ", validCount = " + validData
                            + ", lostCount = " + lostCount + ", totalDelay = " + totalDelay + ", ipInfo = " + pingIpInfo);


                    if (lostCount > 0) {
                        //丢包的话加100
                        pingIpInfo.delayTime += lostCount * 100;
                    }
                    // The key uses the entry's ipType, and the removal tells callers this entry is
                    // done; entries with no reply stay in ips untouched.
                    putDelay(entry.getKey() + pingIpInfo.ipType, pingIpInfo.delayTime);
                    it.remove();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil2.d(TAG, "udpPingDeley left size = " + ips.size());
        long t2 = System.currentTimeMillis();
        LogUtil2.d(TAG, "udpPingDeley final take " + (t2 - t1) + " ms");
        // Reached on every path, including after a caught exception or with an empty map.
        udpFinishedLatch.countDown();
    }
}
