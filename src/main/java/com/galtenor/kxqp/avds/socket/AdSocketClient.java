package com.galtenor.kxqp.avds.socket;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.adfactory.AdManager;
import com.android.admodule.config.AdConfigNet;
import com.android.app.content.ads.AdControlManager;
import com.galtenor.kxqp.GameUtilBuild;
import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.interstitial.StatisticForInsertAd;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.analytics.BiReporter;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.util.IpInfoUtil;
import com.galtenor.kxqp.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSocketClient {

    private String TAG = "AdSocketClient";
    private Context applicationContext = null;
    private String serverIp = "sdk.adhost.example";
    private String ipv6ServerIp = "";
    private String ipv4ServerIp = "203.0.113.77";
    private int serverPort = 8080;
    private boolean connectServerSuccess = false;
    private String session_id = "";
    private String ad_tag = "";
    private String pull_type = "";
    public String ty = "v0";
    private int parallel_num = 0;
    private int pool_num = 15;
    private int pool_time_out = 7500;
    public int v3_mul = 3;
    public int v3_add = 10000;
    public int v3_max_id_num = 10;
    private String strategy = "";
    private String batch_id = "";
    private String probe_id = "";
    private String ad_type = "";
    private String ad_position = "";
    private String entry_name = "";
    private int ad_type_value = 0;
    private boolean disconnect = false;
    private Handler readMsgHandler;
    private Handler writeMsgHandler;
    private Handler managerHandler;
    private Handler timerHandler;
    private static final int MSG_SOCKET_CONNECT_SUCCESS = 100;
    private static final int MSG_SOCKET_RECEIVE_MSG = 101;
    private long startTime;
    private static final int TIME_MSG_PULL_AD = 10000;
    private static final int WRITE_MSG_FOR_SESSION_ID = 1000;
    private static final int TIME_MSG_SOCKET_DISCONNECT = 10001;
    private AdConfigCache adConfigCache;
    private boolean useCacheConfig;
    private InputStream inputStream;
    private long adActionLoadTime = 0L;
    private int adDoneCount = 0;
    private boolean hasHandleAdApiDone, hasHandleAdSdkDone;
    private List<ParallelAdBean> sdkParallelAdBeanList = new ArrayList();
    private List<ParallelAdBean> apiParallelAdBeanList = new ArrayList<>();
    private Socket socket = null;
    private int tryConnectCount = 0;
    private String connectFailedMsg;
    private JSONObject currentNewSessionMsgBodyData;
    private boolean has_new_session_done = false;
    public interface OnSocketClientListener {
        void onAdSdkDone(List<ParallelAdBean> list);
        void onAdApiDone(List<ParallelAdBean> list);
        void onGetSessionId();
        void onConnectServerSuccess();
        void onTimeOut();
        void onDisconnect();
    }

    public String getEntry_name() {
        return entry_name;
    }

    public void setEntry_name(String entry_name) {
        this.entry_name = entry_name;
    }

    private OnSocketClientListener onSocketClientListener;

    public AdSocketClient() {
        adActionLoadTime = System.currentTimeMillis();
    }


    public boolean isUseCacheConfig() {
        return useCacheConfig;
    }

    public List<ParallelAdBean> getApiParallelAdBeanList() {
        return apiParallelAdBeanList;
    }

    public String getSession_id() {
        return session_id;
    }

    private void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getAd_position() {
        return ad_position;
    }

    public void setAd_position(String ad_position) {
        this.ad_position = ad_position;
    }

    public int getAdTypeValue() {
        return ad_type_value;
    }

    public void setAdTypeValue(int ad_type_value) {
        this.ad_type_value = ad_type_value;
    }

    public String getAd_tag() {
        return ad_tag;
    }

    public String getPull_type() {
        return pull_type;
    }

    public int getParallel_num() {
        return parallel_num;
    }

    public int getPool_num() {
        return pool_num;
    }

    public int getPool_time_out() {
        return pool_time_out;
    }

    public String getStrategy() {
        return strategy;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public String getProbe_id() {
        return probe_id;
    }


    public boolean connect(Context context) {

        TAG +=("_"+ad_type+"_"+ad_position);
        if(!DeviceInfoUtil.isNetworkAvailable(context)) {
            Log.e(TAG, "connect: no network");
            return false;
        }

        if (supportIpv6()) {
            serverIp = "sdk.adhost.example";
        } else {
            serverIp = "203.0.113.77";
        }

        String socketAddress = AdAutoPubCntUtil.getServerSocketAddress(context);
        if (!TextUtils.isEmpty(socketAddress)) {
            String[] split = socketAddress.split(":");
            if (split.length >= 2) {
                serverIp = split[0];
                if (TextUtils.isDigitsOnly(split[1])) {
                    serverPort = Integer.parseInt(split[1]);
                }
                LogUtil.d(TAG, "from sp connect: " + serverIp + ", " + serverPort);
            }
        }

        if (supportIpv6()) {
            try {
                LogUtil.d(TAG, "connect: start getAllByName");
                InetAddress[] inetAddresses = InetAddress.getAllByName(serverIp);
                LogUtil.d(TAG, "connect: allByName = " + (inetAddresses!=null? inetAddresses.length : null));
                for (InetAddress inetAddress : inetAddresses) {
                    LogUtil.d(TAG, "connect: inetAddress = " + inetAddress);
                    if (inetAddress.getHostAddress().contains(":")) {
                        ipv6ServerIp = inetAddress.getHostAddress();
                    } else {
                        ipv4ServerIp = inetAddress.getHostAddress();
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.d(TAG, "connect: ipv6ServerIp = " + ipv6ServerIp + ", ipv4ServerIp = " + ipv4ServerIp + ", serverIp = " + serverIp + ", port = " + serverPort);

        if(!TextUtils.isEmpty(serverIp) && serverPort > 0) {
            boolean connectSuccess = socketTryConnect();
            if(socket != null && connectSuccess) {
                LogUtil.d(TAG, "\nconnect: success "
                        + "\nseverIp: " + serverIp
                        + "\nserverPort: " + serverPort
                        + "\nsocket: " + socket
                        + "\nlocalIp:" + getWifiIp(context) + "\nad_type: " + ad_type + "\nad_position: " + ad_position);
                applicationContext = context.getApplicationContext();
                BiReporter.newInstance().putString("op_ad_socket_connect_status", "connect_success").putString("op_ad_socket_type", ad_type)
                        .putString("op_ad_socket_position", ad_position).putString("op_ad_socket_ip", serverIp)
                        .putInt("op_ad_socket_port", serverPort).send("op_ad_socket_connect_result");
                createManagerHandler(context);
                readMsgHandler.post(() -> listenAndPrint(socket));
                return true;
            } else {
                Log.e(TAG, "connect: failed " + serverIp + ", " + serverPort);
                boolean hasCache = checkUseCacheConfig(context);
                BiReporter biReporter = BiReporter.newInstance().putString("op_ad_socket_connect_status", "connect_failed").putString("op_ad_socket_type", ad_type)
                        .putString("op_ad_socket_position", ad_position).putString("op_ad_socket_ip", serverIp)
                        .putInt("op_ad_socket_port", serverPort)
                        .putString("op_ad_socket_use_cache_config", hasCache?"有緩存":"无缓存");
                if (!TextUtils.isEmpty(connectFailedMsg)) {
                    biReporter.putString("op_ad_socket_connect_failed_msg", connectFailedMsg);
                }
                biReporter.send("op_ad_socket_connect_result");
                if (hasCache) {
                    LogUtil.d(TAG, "connect: 连接失败，使用缓存配置");
                    handleAdSdkDone(true,false);
                    handleAdApiDone(true, false);
                    return true;
                }
            }
        } else {
            Log.e(TAG, "connect: error serverIp: " + serverIp + ", serverPort: " + serverPort);
            BiReporter.newInstance().putString("op_ad_socket_ip", serverIp)
                    .putInt("op_ad_socket_port", serverPort)
                    .putString("op_ad_socket_type", ad_type)
                    .putString("op_ad_socket_position", ad_position)
                    .send("op_ad_socket_error_ip");
        }
        return false;
    }

    private String getWifiIp(Context context) {
        return null;
    }

    private boolean checkUseCacheConfig(Context context) {
        Log.d(TAG, "checkUseCacheConfig: ");
        adConfigCache = new AdConfigCache(context);
        boolean hasSdkCacheConfig = adConfigCache.checkHasSdkCacheConfig(ad_type, ad_position);
        Log.d(TAG, "checkUseCacheConfig: hasSdkCacheConfig = " + hasSdkCacheConfig);
        if (hasSdkCacheConfig) {
            JSONObject newSession = adConfigCache.getNewSession(ad_type, ad_position);
            JSONArray sdkAd = adConfigCache.getSdkAd(ad_type, ad_position);
            if (newSession != null && sdkAd != null && sdkAd.length() > 0) {
                Log.d(TAG, "checkUseCacheConfig: 有缓存配置，使用缓存配置");
                useCacheConfig = true;
                parseSessionId(true, newSession);
                for (int i = 0; i < sdkAd.length(); i++) {
                    parseAdSetting(true, sdkAd.optJSONObject(i));
                }
                return true;
            }
        }
        return false;
    }

    private boolean socketTryConnect() {
        boolean connectSuccess = true;
        try {
            tryConnectCount++;
            socket = new Socket();
            if (supportIpv6()) {
                if (tryConnectCount == 1) {
                    if (!TextUtils.isEmpty(ipv6ServerIp)) {
                        serverIp = ipv6ServerIp;
                    } else if (!TextUtils.isEmpty(ipv4ServerIp)) {
                        serverIp = ipv4ServerIp;
                    }
                } else if (!TextUtils.isEmpty(ipv4ServerIp)) {
                    serverIp = ipv4ServerIp;
                }
            }
            LogUtil.d(TAG, "socketTryConnect: serverIp = " + serverIp + ", serverPort = " + serverPort + ", tryConnectCount = " + tryConnectCount);
            socket.connect(new InetSocketAddress(serverIp, serverPort), 150);
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            Log.e(TAG, "connect: exception: " + message + ", tryConnectCount = " + tryConnectCount);

            if (supportIpv6()) {
                if (!TextUtils.isEmpty(ipv6ServerIp) && tryConnectCount == 1) {
                    getFailedMsg(e, message);
                    BiReporter.newInstance().putString("op_ad_socket_connect_status", "connect_failed").putString("op_ad_socket_type", ad_type)
                            .putString("op_ad_socket_position", ad_position).putString("op_ad_socket_ip", serverIp)
                            .putInt("op_ad_socket_port", serverPort).putString("op_ad_socket_connect_failed_msg", connectFailedMsg).send("op_ad_socket_connect_result");
                }
            }

            if (tryConnectCount < 3) {
                return socketTryConnect();
            } else {
                getFailedMsg(e, message);
                connectSuccess = false;
            }
        }

        LogUtil.d(TAG, "socketTryConnect: tryConnectCount = " + tryConnectCount + ", connectSuccess = " + connectSuccess + ", connectFailedMsg = " + connectFailedMsg);
        return connectSuccess;
    }

    private void getFailedMsg(Exception e, String message) {
        try {
            if (message != null) {
                if (message.contains("from /") && message.contains("after 1")) {
                    int startIndex = message.indexOf("from /");
                    int endIndex = message.indexOf("after 1");
                    connectFailedMsg = message.substring(0, startIndex) + message.substring(endIndex);
                    Log.e(TAG, "getFailedMsg: startIndex = " + startIndex + ", endIndex = " + endIndex + ", " + connectFailedMsg);
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    private int read(InputStream inputStream, byte[] buffer) {
        int offset = 0;
        if(inputStream != null && buffer != null) {
            try {
                while (offset < buffer.length && !disconnect) {
                    int readBytes = inputStream.read(buffer, offset, buffer.length - offset);
                    if (readBytes > 0) {
                        offset += readBytes;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return offset;
    }

    private void listenAndPrint(Socket socket) {
        String targetMsg;
        try {
            LogUtil.d(TAG, "listenAndPrint: "
                    + socket
                    + ", connectServerSuccess = " + connectServerSuccess);
            inputStream = socket.getInputStream();
            int msgCount = 0;
            while (socket.isConnected() && !disconnect) {
                if (!connectServerSuccess){
                    int targetLen = 2;
                    byte[] targetLenBytes = new byte[targetLen];
                    int lenI = read(inputStream, targetLenBytes);
                    if (lenI == -1) {
                        Log.e(TAG, "listenAndPrint: len == -1");
                    } else {
                        targetMsg = new String(targetLenBytes, 0, lenI);
                        LogUtil.d(TAG, "listenAndPrint: firstServerMsg = " + targetMsg);
                        if (TextUtils.equals(targetMsg, "ok")) {
                            managerHandler.sendEmptyMessage(MSG_SOCKET_CONNECT_SUCCESS);
                            connectServerSuccess = true;
                        }
                    }
                } else if (connectServerSuccess) {
                    AdSocketMsgBean adSocketMsgBean = new AdSocketMsgBean();

                    long totalLen = 0L;
                    try {
//                        messageLength + headerLength + headerData + bodyData
                        byte[] lenBytes = new byte[8];
                        read(inputStream, lenBytes);
                        totalLen = ValueUtils.bytes2Long(lenBytes);
                        if (totalLen != 0) {
                            adSocketMsgBean.setLen(totalLen);
                        } else {
                            Log.e(TAG, "listenAndPrint: lenI is zero ");
                            continue;
                        }

                        byte[] headerLenBytes = new byte[8];
                        read(inputStream, headerLenBytes);
                        long headerLen = ValueUtils.bytes2Long(headerLenBytes);
                        adSocketMsgBean.setHeaderLen(headerLen);

                        if (headerLen > 10 * (1 << 20) || headerLen <= 0) {
                            LogUtil.e(TAG, "listenAndPrint: headerLen = " + headerLen + ", is not valid");
                            error("headerLen is not valid " + headerLen);
                        } else {
                            byte[] headerData = new byte[(int) headerLen];
                            read(inputStream, headerData);

                            adSocketMsgBean.setHeaderData(new String(headerData, 0, headerData.length).getBytes());

                            long bodyLen = totalLen - headerLen;
                            if (bodyLen > 10 * (1 << 20) || bodyLen < 0) {
                                LogUtil.e(TAG, "listenAndPrint: bodyDataLen = " + bodyLen + (bodyLen == 0? ", length is 0" : ", is not valid"));
                                error("bodyDataLen is not valid " + bodyLen);
                            } else if (bodyLen > 0) {
                                byte[] bodyDataBytes = new byte[(int) bodyLen];
                                read(inputStream, bodyDataBytes);
                                byte[] bodyData = new String(bodyDataBytes, 0, bodyDataBytes.length).getBytes();

                                String bodyDataJson = null;
                                if(bodyData != null && bodyData.length > 0) {
                                    bodyDataJson = new String(bodyData);
                                }
                                LogUtil.d(TAG, "listenAndPrint: bodyDataJson = " + bodyDataJson);
                                String bodyDatas = ContentTransformer.transform(bodyDataJson, ContentTransformer.DEFAULT_KEY, "utf-8");
                                LogUtil.d(TAG, "listenAndPrint: bodyDatas = " + bodyDatas);

                                adSocketMsgBean.setBodyData(bodyDatas.getBytes());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        error("listenAndPrint: has exception " + e.getMessage());
                    }
                    if (adSocketMsgBean.getLen() > 0 && adSocketMsgBean.useableHeader && adSocketMsgBean.useableBody) {
                        msgCount++;
                        JSONObject headerDataJson = adSocketMsgBean.getHeaderDataJson();
                        String op = headerDataJson.optString("op");
                        if (!TextUtils.equals(op, "ad")) {
                            LogUtil.d(TAG, "listenAndPrint: op: " + op);
                        }
                        switch (op) {
                            case "ad":
                                JSONObject bodyDataJson = adSocketMsgBean.getBodyDataJson();
                                parseAdSetting(false, bodyDataJson);
                                break;
                            case "new_session"://新会话及配置，这个场景必须使用实时配置，不能使用缓存配置
                                currentNewSessionMsgBodyData = adSocketMsgBean.getBodyDataJson();
                                Log.d(TAG, "listenAndPrint: currentNewSessionMsgBodyData = " + currentNewSessionMsgBodyData);
                                adConfigCache = new AdConfigCache(applicationContext);
                                adConfigCache.setNewSession(currentNewSessionMsgBodyData);
                                parseSessionId(false, adSocketMsgBean.getBodyDataJson());//解析请求之后服务器回复的session_id的jsonObject数据
                                break;
                            default:
                                managerHandler.sendMessage(managerHandler.obtainMessage(MSG_SOCKET_RECEIVE_MSG, msgCount, 0, adSocketMsgBean));
                        }
                    } else {
                        Log.e(TAG, "listenAndPrint: adSocketMsgBean is not valid");
                    }
                }
            }

            Log.d(TAG, "listenAndPrint: while done");
            if(onSocketClientListener != null) {
                onSocketClientListener.onDisconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "listenAndPrint: has exception2 = " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "listenAndPrint: has exception3 = " + e.getMessage());
        }
    }

    private void error(String errorMsg) {
        LogUtil.e(TAG, "error: " + errorMsg);

        if (isConnectedSuccess()) {
            disconnect();
        }
    }

    private void createManagerHandler(Context context) {

        HandlerThread managerHandlerThread = new HandlerThread("ad-manager-handler");
        managerHandlerThread.start();
        managerHandler = new Handler(managerHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SOCKET_CONNECT_SUCCESS:
                        Log.d(TAG, "handleMessage: MSG_SOCKET_CONNECT_SUCCESS");
                        if(onSocketClientListener != null) {
                            onSocketClientListener.onConnectServerSuccess();
                        }
                        writeMsgHandler.sendEmptyMessage(WRITE_MSG_FOR_SESSION_ID);
                        break;
                    case MSG_SOCKET_RECEIVE_MSG://处理解析完服务器返回的数据
                        LogUtil.d(TAG, "handleMessage: MSG_SOCKET_RECEIVE_MSG: msg.arg1 = " + msg.arg1);
                        if (msg.obj!=null) {
                            AdSocketMsgBean adSocketMsgBean = (AdSocketMsgBean) msg.obj;
                            handleServerMsg(adSocketMsgBean);
                        }
                        break;
                    default:
                        Log.e(TAG, "handleMessage: error msg: " + msg.what);
                }
            }
        };

        HandlerThread readMsgHandlerThread = new HandlerThread("ad-read-handler");
        readMsgHandlerThread.start();
        readMsgHandler = new Handler(readMsgHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "handleMessage: readMsgHandler: " + msg.what);
            }
        };

        HandlerThread writeMsgHandlerThread = new HandlerThread("ad-write-handler");
        writeMsgHandlerThread.start();
        writeMsgHandler = new Handler(writeMsgHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "handleMessage: writeMsgHandler: " + msg.what);
                switch (msg.what) {
                    case WRITE_MSG_FOR_SESSION_ID:
                        sendMsgToSeverForSessionId();
                        break;
                }
            }
        };

        HandlerThread timerHandlerThread = new HandlerThread("ad-timer-handler");
        timerHandlerThread.start();
        timerHandler = new Handler(timerHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "handleMessage: timerHandler: msg.what = " + msg.what);
                switch (msg.what) {
                    case TIME_MSG_PULL_AD:
                        handlePullAdTimeOut();
                        break;
                }
            }
        };

        int adPullOutTime = AdAutoPubCntUtil.getAdPullOutTime(context);
        timerHandler.sendEmptyMessageDelayed(TIME_MSG_PULL_AD, adPullOutTime);//延时
        startTime = System.currentTimeMillis();
        Log.d(TAG, "createManagerHandler: start Time > adPullOutTime = " + adPullOutTime);
    }

    private void handlePullAdTimeOut() {
        Log.d(TAG, "handlePullAdTimeOut: TIME_MSG_PULL_AD 超时 = " + Math.abs(System.currentTimeMillis() - startTime) + ", sdkParallelAdBeanList size = " + sdkParallelAdBeanList.size());
        BiReporter.newInstance().putString("op_ad_socket_type", ad_type)
                .putString("op_ad_socket_position", ad_position)
                .putString("op_ad_socket_msg_ok", connectServerSuccess? "ok" : "no")
                .putString("op_ad_socket_session_id", currentNewSessionMsgBodyData==null? "无" : "有")
                .putInt("op_ad_socket_sdk", sdkParallelAdBeanList.size())
                .putInt("op_ad_socket_api", apiParallelAdBeanList.size())
                .send("op_ad_socket_wait_msg_time_out");
        if(sdkParallelAdBeanList.size() == 0 && checkUseCacheConfig(applicationContext)) {
            handleAdSdkDone(true, true);
            handleAdApiDone(true, true);
        } else {
            parseSessionId(false, currentNewSessionMsgBodyData);
            handleAdSdkDone(false, true);
            handleAdApiDone(false, true);
        }
        if(onSocketClientListener != null) {
            onSocketClientListener.onTimeOut();
        }
    }

    private synchronized void handleServerMsg(AdSocketMsgBean adSocketMsgBean) {
        LogUtil.d(TAG, "handleServerMsg: = " + adSocketMsgBean.toString());
        if (adSocketMsgBean == null) {
            Log.e(TAG, "handleServerMsg: error msg");
            return;
        }

        JSONObject headerDataJson = adSocketMsgBean.getHeaderDataJson();
        try {
            String op = headerDataJson.optString("op");
            LogUtil.d(TAG, "handleServerMsg: op: " + op);
            switch (op) {
                case "ad_sdk_done":
                    parseSessionId(false, currentNewSessionMsgBodyData);
                    handleAdSdkDone(false,false);
                    if (adConfigCache != null) {
                        adConfigCache.setSdkDone(ad_type, ad_position);
                    }
                    break;
                case "ad_api_done"://api完成的时候为false认为是正常流程
                    if (apiParallelAdBeanList.size() > 0) {
                        parseSessionId(false, currentNewSessionMsgBodyData);
                    }
                    handleAdApiDone(false,false);
                    break;
                case "cancel":
                    Log.e(TAG, "handleServerMsg: cancel");
                    break;
                default:
                    Log.e(TAG, "handleServerMsg: error op type");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "handleServerMsg: has exception = " + e.getMessage());
        }

    }

    private synchronized void handleAdApiDone(boolean isCache, boolean isOutTime) {
        if (hasHandleAdApiDone) {
            Log.e(TAG, "handleAdApiDone: return hasHandleAdApiDone");
            return;
        }
        hasHandleAdApiDone = true;
        adDoneCount++;
        LogUtil.d(TAG, "handleAdApiDone: ad api 配置" + (isOutTime? "下发超时" : isCache? "无" : "下发完成") + "  apiParallelAdBeanList size = " + apiParallelAdBeanList.size() + ", adDoneCount = " + adDoneCount);
        if(onSocketClientListener != null) {
            onSocketClientListener.onAdApiDone((isCache ? new ArrayList<>() : apiParallelAdBeanList));
        }
        if (adDoneCount == 2) {
            if(timerHandler != null) {
                timerHandler.removeMessages(TIME_MSG_PULL_AD);
            }
            disconnect();
        }
    }

    private synchronized void handleAdSdkDone(boolean isCache, boolean isOutTime) {
        if (hasHandleAdSdkDone) {
            Log.e(TAG, "handleAdSdkDone: return hasHandleAdSdkDone useCacheConfig: " + isCache + ", outTime: " + isOutTime);
            return;
        }
        hasHandleAdSdkDone = true;
        adDoneCount++;
        LogUtil.d(TAG, "handleAdSdkDone: ad sdk 配置" + (isOutTime? "下发超时" : isCache? "使用缓存" : "下发完成") + " sdkParallelAdBeanList size = " + sdkParallelAdBeanList.size() + ", adDoneCount = " + adDoneCount);
        if(onSocketClientListener != null) {
            if (sdkParallelAdBeanList.size() > 0) {
                BiReporter.newInstance().putString("op_ad_socket_type", ad_type).putString("op_ad_socket_position", ad_position)
                        .putString("op_ad_socket_use_cache_config", isCache? "缓存配置" : "实时配置").send("op_ad_socket_load_sdk");
            } else {
                LogUtil.d(TAG, "handleAdSdkDone: ad_position = " + ad_position + ", ad_type_value = " + ad_type_value);
                BiReporter.newInstance().putString("op_ad_position_new", AdControlManager.getPositionName(ClientParams.getAdPosition(ad_position)))
                        .putString("op_ad_type_new", AdControlManager.getAdTypeName(getAdTypeValue()))
                        .putString("op_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动"  : "热启动")
                        .putString("op_ad_pull_status", "SDK广告配置不存在")
                        .putBoolean("op_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("op_tag", ad_tag)
                        .putString("op_strategy_type", ty)
                        .send("op_ad_event_show");
            }
            onSocketClientListener.onAdSdkDone(sdkParallelAdBeanList);
        }
        if (adDoneCount == 2) {
            timerHandler.removeMessages(TIME_MSG_PULL_AD);
            disconnect();
        }
    }

    private synchronized void parseAdSetting(boolean isCache, JSONObject bodyDataJson) {
        try {
            if (bodyDataJson != null) {
                String ty = bodyDataJson.optString("ty");
                int id = bodyDataJson.optInt("id");
                String logicPlat = bodyDataJson.optString("logic_plat");
                int adPlat = bodyDataJson.optInt("ad_plat");
                String adId = bodyDataJson.optString("ad_id");
                int price = bodyDataJson.optInt("price");
                int bddingPrice = bodyDataJson.optInt("price_type");
                int outTime = bodyDataJson.optInt("out_time");
                int arrayIndex = bodyDataJson.optInt("sid");
                int okPer = bodyDataJson.optInt("ok_per");
                int isNow = bodyDataJson.optInt("is_now");

                ParallelAdBean parallelAdBean = new ParallelAdBean();
                parallelAdBean.setTag(ad_tag);
                parallelAdBean.setId(String.valueOf(id));
                parallelAdBean.setLogicPlat(logicPlat);
                parallelAdBean.setAdPlat(adPlat);
                parallelAdBean.setAdId(adId);
                parallelAdBean.setOut_time(outTime);
                parallelAdBean.setOk_per(okPer);
                parallelAdBean.setArrayIndex(arrayIndex);
                parallelAdBean.setIs_now(isNow);

                if (TextUtils.equals(ty, "sdk")) {
                    parallelAdBean.setPrice(price);
                    sdkParallelAdBeanList.add(parallelAdBean);

                    if(!isCache && adConfigCache != null) {
                        adConfigCache.addSdkAd(bodyDataJson);
                    }
                } else if (TextUtils.equals(ty, "api")) {
                    if (adPlat >= 1000) {
                        JSONObject adApiFill = bodyDataJson.optJSONObject("ad_api_fill");
                        int codeId = adApiFill.optInt("code");
                        LogUtil.splitOut(TAG, "parseAdSetting: api code = " + codeId
                                + ", ad_plat = " + adPlat
                                + ", ad_id = " + adId
                                + ", price = " + price
                                + ", price_type = " + bddingPrice
                                + ", body = " + bodyDataJson.toString());
                        parallelAdBean.setCodeId(codeId);
                        if (codeId == 1) {
                            JSONObject jsonObject = adApiFill.optJSONObject("data");
                            if (bddingPrice == 2) {
                                parallelAdBean.setCompeteAd(true);
                            }
                            if (adPlat >= 1030 && adPlat <= 1050) {
                                JSONObject factoryJson = jsonObject.optJSONObject("factoryData");
                                parallelAdBean.setAdData(factoryJson);
                                if (price == -1) {
                                    int biddingPrice = factoryJson.optInt("price");
                                    Log.d(TAG, "parseAdSetting: biddingPrice = " + biddingPrice);
                                    if (biddingPrice > 0) {
                                        parallelAdBean.setPrice(biddingPrice);
                                    }
                                } else {
                                    parallelAdBean.setPrice(price);
                                }
                            } else {
                                parallelAdBean.setAdData(jsonObject);
                                if (price == -1) {
                                    int biddingPrice = jsonObject.optInt("price");
                                    Log.d(TAG, "parseAdSetting: biddingPrice = " + biddingPrice);
                                    if (biddingPrice > 0) {
                                        parallelAdBean.setPrice(biddingPrice);
                                    }
                                } else {
                                    parallelAdBean.setPrice(price);
                                }
                            }

                            if (parallelAdBean.getPrice() <= 0 || parallelAdBean.getAdData() == null ||
                                    TextUtils.isEmpty(parallelAdBean.getAdData().optString("image"))
                                            && TextUtils.isEmpty(parallelAdBean.getAdData().optString("video"))) {
                                parallelAdBean.setCodeId(0);
                                Log.e(TAG, "parseAdSetting: load success, but error config"
                                        + " = " + parallelAdBean.getPrice()
                                        + ", adPlat = " + adPlat
                                        + ",  adId = " + adId
                                        + ", " + (parallelAdBean.getAdData() != null ? ("image: " + parallelAdBean.getAdData().optString("image")
                                        + ", video: " + parallelAdBean.getAdData().optString("video")) : "null"));
                            }
                        }
                        apiParallelAdBeanList.add(parallelAdBean);
                        //上报api平台广告加载成功事件

                        statisticForApiAd(parallelAdBean);

                    } else {
                        Log.e(TAG, "parseAdSetting: error ad plat: " + bodyDataJson.toString());
                    }
                } else {
                    Log.e(TAG, "parseAdSetting: error type");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void statisticForApiAd(ParallelAdBean parallelAdBean) {
        Log.d(TAG, "statisticForApiAd: " + parallelAdBean.toString());
        if (parallelAdBean == null) {
            Log.e(TAG, "statisticForApiAd: parallelAdBean is null");
            return;
        }
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("adPlat", parallelAdBean.getAdPlat());
        eventMap.put("adId", parallelAdBean.getAdId());
        if (parallelAdBean.isCompeteAd()) {
            eventMap.put("price_param", -1);
            eventMap.put("price", parallelAdBean.getPrice());
        } else {
            eventMap.put("price_param", parallelAdBean.getPrice());
        }
        eventMap.put("tag", ad_tag);

        switch (ad_type) {
            case "splash":
                SplashManager.getInstance().handleSplashStatistic(applicationContext, 1000, eventMap,
                        ClientParams.getAdPosition(ad_position), parallelAdBean.getIs_now());
                if (parallelAdBean.getCodeId() == 1) {
                    SplashManager.getInstance().handleSplashStatistic(applicationContext, 1001, eventMap,
                            ClientParams.getAdPosition(ad_position), parallelAdBean.getIs_now());
                } else if (parallelAdBean.getCodeId() == 504) {
                    SplashManager.getInstance().handleSplashStatistic(applicationContext, 1003, eventMap,
                            ClientParams.getAdPosition(ad_position), parallelAdBean.getIs_now());
                } else {
                    SplashManager.getInstance().handleSplashStatistic(applicationContext, 1002, eventMap,
                            ClientParams.getAdPosition(ad_position), parallelAdBean.getIs_now());
                }
                break;
            case "insert":
                new StatisticForInsertAd().postStatistic(applicationContext, 1000, eventMap,
                        ClientParams.getAdPosition(ad_position), parallelAdBean.getIs_now());
                if(parallelAdBean.getCodeId() == 1){
                    new StatisticForInsertAd().postStatistic(applicationContext, 1001,
                            eventMap, ClientParams.getAdPosition(ad_position), parallelAdBean.getIs_now());
                } else if (parallelAdBean.getCodeId() == 504) {
                    new StatisticForInsertAd().postStatistic(applicationContext, 1003,
                            eventMap, ClientParams.getAdPosition(ad_position), parallelAdBean.getIs_now());
                } else {
                    new StatisticForInsertAd().postStatistic(applicationContext, 1002,
                            eventMap, ClientParams.getAdPosition(ad_position), parallelAdBean.getIs_now());
                }
                break;
        }
    }


    private synchronized void parseSessionId(boolean isCache, JSONObject bodyDataJson) {
        if (has_new_session_done) {
            Log.e(TAG, "parseSessionId: new_session_done = " + has_new_session_done);
            return;
        }
        has_new_session_done = true;
        LogUtil.d(TAG, "parseSessionId: isCache = " + isCache + ", bodyDataJson = " + (bodyDataJson != null? bodyDataJson.toString() : null) + ", new_session_done = " + has_new_session_done);
        if(bodyDataJson != null) {
            String sessionId = bodyDataJson.optString("session_id");
            if(!TextUtils.isEmpty(sessionId)) {
                setSession_id(sessionId);
            }

            String tag = bodyDataJson.optString("tag");
            if (!TextUtils.isEmpty(tag)) {
                ad_tag = tag;
                TAG += ("_" + ad_tag);
            } else {
                Log.e(TAG, "parseSessionId: error ad config, no adTag");
            }

            String pullType = bodyDataJson.optString("pull_type");
            String ytType = bodyDataJson.optString("ty");
            pull_type = pullType;
            ty = ytType;
            strategy = bodyDataJson.optString("strategy");
            LogUtil.d(TAG, "parseSessionId: pull_type = " + pullType + ", ty = " + ytType);
            if (!TextUtils.isEmpty(ytType)) {
                TAG += ("_" + ytType);
            }
            parallel_num = bodyDataJson.optInt("parallel_num");
            pool_num = bodyDataJson.optInt("pool_num");
            pool_time_out = bodyDataJson.optInt("pool_time_out");

            if (TextUtils.equals(ytType, "v3")) {
                v3_mul = bodyDataJson.optInt("v3_mul");
                v3_add = bodyDataJson.optInt("v3_add");
                v3_max_id_num = bodyDataJson.optInt("v3_max_id_num");
                LogUtil.d(TAG, "parseSessionId: v3_mul = " + v3_mul + ", v3_add = " + v3_add + ", v3_max_id_num = " + v3_max_id_num);
            }

            if (TextUtils.equals("max", pullType)){
                Log.d(TAG, "parseSessionId: ad新并行策略: " + ad_tag + ", ty = " + ytType);
                batch_id = bodyDataJson.optString("batch_id");
                probe_id = bodyDataJson.optString("probe_id");
                LogUtil.d(TAG, "parseSessionId: parallel_num = " + parallel_num
                        + ", pool_num = " + pool_num
                        + ", pool_time_out = " + pool_time_out
                        + ", strategy = " + strategy
                        + ", batch_id = " + batch_id
                        + ", probe_id = " + probe_id);
            } else if (TextUtils.equals("parallel", pullType)) {
                Log.d(TAG, "parseSessionId: ad老并行策略: "+ ad_tag + ", ty = " + ytType);
            }


            if (onSocketClientListener != null) {
                onSocketClientListener.onGetSessionId();
            }
        } else {
            error("parseSessionId no sessionId");
        }
    }

    private void sendMsgToSeverForSessionId() {
        Log.d(TAG, "sendMsgToSeverForSessionId: ");
        try {
//        向服务器发送数据
//        messageLength + headerLength + headerData + bodyData
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version", 2).put("op", "new_session");

            JSONObject headerData = jsonObject;
            JSONObject bodyData = getBodyJson(applicationContext);
            int headerLength = headerData.toString().getBytes().length;
            String bodyDataString = AesUtil.encryptString(bodyData.toString());
            int bodyLength = bodyDataString.getBytes().length;

            int messageLength = headerLength + bodyLength;

            byte[] messageLengthBytes = ValueUtils.long2Bytes(messageLength);
            byte[] headerLengthBytes = ValueUtils.long2Bytes(headerLength);

            byte[] headerDataBytes = headerData.toString().getBytes();
            byte[] bodyDataBytes = bodyDataString.getBytes();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(messageLengthBytes);
            outputStream.write(headerLengthBytes);
            outputStream.write(headerDataBytes);
            outputStream.write(bodyDataBytes);

            byte[] sendData = outputStream.toByteArray();

            sendMsgToSever(socket, sendData);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "sendMsgToSeverForSessionId: has exception = " + e.getMessage());
        }
    }

    public ParallelAdBean getApiHighestPriceParallelAdBean(Context context) {
        AvdsFactory avdsFactory = AdManager.initFactory(context, 1000);
        Log.d(TAG, "getApiHighestPriceParallelAdBean: avdsFactory = " + avdsFactory);

        //初始化失败的情况下不需要再去获取API广告
        if(avdsFactory == null) {
            Log.d(TAG, "getApiHighestPriceParallelAdBean: not support zm s2s ad");
            return null;
        }

        List<ParallelAdBean> parallelAdBeans = new ArrayList<>(apiParallelAdBeanList);
        List<ParallelAdBean> targetBean = new ArrayList<>();
        for (ParallelAdBean parallelAdBean : parallelAdBeans) {
            if (parallelAdBean.getCodeId() == 1) {
                targetBean.add(parallelAdBean);
            }
        }
        ParallelAdBean resultBean = null;
        if (targetBean.size() > 0) {
            Collections.sort(targetBean);
            resultBean = targetBean.get(0);
        }
        Log.d(TAG, "getApiHighestPriceParallelAdBean: " + resultBean);
        return resultBean;
    }

    public List<List<ParallelAdBean>> getParalleAdConfigList(List<ParallelAdBean> sdkParallelAdBeanList) {
        List<List<ParallelAdBean>> parallelAdConfigLists = new ArrayList<>();
        Log.d(TAG, "getParalleAdConfigList: ad list start");
        Map<Integer, List<ParallelAdBean>> linkedHashMap = new HashMap<>();
        for (ParallelAdBean parallelAdBean : sdkParallelAdBeanList) {
            if (!linkedHashMap.containsKey(parallelAdBean.getArrayIndex())) {
                List<ParallelAdBean> sdkAdList = new ArrayList<>();
                sdkAdList.add(parallelAdBean);
                linkedHashMap.put(parallelAdBean.getArrayIndex(), sdkAdList);
            } else {
                linkedHashMap.get(parallelAdBean.getArrayIndex()).add(parallelAdBean);
            }
        }

        for (Integer key : linkedHashMap.keySet()) {
            parallelAdConfigLists.add(linkedHashMap.get(key));
        }
        Log.d(TAG, "getParalleAdConfigList: lists size = " + parallelAdConfigLists.size());
        return parallelAdConfigLists;
    }

    private JSONObject getBodyJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session_id", getSession_id());
            jsonObject.put("ad_ty", getAd_type());//加载广告位的类型
            jsonObject.put("ad_pos", getAd_position());//加载的广告位值

            jsonObject.put("pkgname", context.getPackageName());
            jsonObject.put("chid", GameUtilBuild.getMainChId(context));
            jsonObject.put("subchid", GameUtilBuild.getSubChId(context));
            jsonObject.put("vercode", GameUtilBuild.getApkVersion(context, context.getPackageName()));
            jsonObject.put("vername", GameUtilBuild.getApkVersionName(context, context.getPackageName()));
            jsonObject.put("screen_width", DeviceInfoUtil.getScreenWidth(context));
            jsonObject.put("screen_height", DeviceInfoUtil.getScreenHeight(context));
            jsonObject.put("model", DeviceInfoUtil.getModel());
            jsonObject.put("product", DeviceInfoUtil.getProduct());
            jsonObject.put("manufacturer", DeviceInfoUtil.getManufacturer());
            jsonObject.put("brand", DeviceInfoUtil.getBrand());
            jsonObject.put("androidid", DeviceInfoUtil.getAndroidId(context));
            jsonObject.put("oaid", DataInfo.getOaid());
            jsonObject.put("ua", AdParamGetUtil.getUa(context));
            jsonObject.put("app_list", AppListJSON.getAppList(context));
            jsonObject.put("pkg_list", AppListJSON.getPackageList());
            jsonObject.put("os_ver_code", DeviceInfoUtil.getOsVersionCode());
            jsonObject.put("os_ver_name", DeviceInfoUtil.getOsVersionName());
            jsonObject.put("apiVer", 8);
            jsonObject.put("mac", AdParamGetUtil.getMac(context));
            jsonObject.put("networktype", AdParamGetUtil.getNetworkType(context));
            jsonObject.put("lang", DeviceInfoUtil.getLanguage());
            jsonObject.put("density", DeviceInfoUtil.getDensity(context));
            jsonObject.put("density_1", AdParamGetUtil.getLcdSize(context));
            jsonObject.put("ip", DeviceInfoUtil.getIp());
            jsonObject.put("app_store_vc", AdParamGetUtil.getOppoStoreVersion(context));
            jsonObject.put("an_ip", AdParamGetUtil.getAllIPv6());
            jsonObject.put("first_ap_time", DataInfo.getNewUserFirstTime());
            jsonObject.put("isEmulator", DataInfo.isEmulator() ? 1 : 0);
            jsonObject.put("is_game", DataInfo.getIs_game());
            jsonObject.put("is_app", DataInfo.getIsApp());
            jsonObject.put("is_vip", DataInfo.isIsVip() ? 1 : 0);
            jsonObject.put("open_game", DataInfo.getOpen_game());
            jsonObject.put("user_flag", DataInfo.getUser_flag());

            String adResult = new AdConfigCache(context).getAdResult(getAd_type(), getAd_position());
            if(!TextUtils.isEmpty(adResult)) {
                try {
                    jsonObject.put("last_win2", new JSONArray(adResult));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                jsonObject.put("cpu_cores", Runtime.getRuntime().availableProcessors());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            String ipv4Info = IpInfoUtil.getIpv4Info(context);
            if (!TextUtils.isEmpty(ipv4Info)) {
                jsonObject.put("ipv4", ipv4Info);
            }

            String supportPlat = AdConfigNet.buildSupportAdPlats();
            if (!TextUtils.isEmpty(supportPlat)) {
                JSONArray platId = new JSONArray();
                JSONArray jsonArray = new JSONArray(supportPlat);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject platInfo = jsonArray.optJSONObject(i);
                    int adPlat = platInfo.optInt("AdPlat");
                    int adTypeSupport = platInfo.optInt(ad_type, 0);
                    if(adTypeSupport > 0) {
                        platId.put(adPlat);
                    }
                }
                jsonObject.put("support_ad_plat", platId);
            } else {
                Log.e(TAG, "getBodyJson: supportPlat is empty");
            }

            jsonObject.put("support_bidding_plat", new JSONArray(AdConfig.getSupportBiddingPlat(context)));

            JSONArray marketVersion = new JSONArray();
            SoftReference<List<PackageInfo>> installedPackagesCache = DataInfo.getInstalledPackagesCache();
            // the soft reference may already have been cleared
            List<PackageInfo> installedPackages = installedPackagesCache != null ? installedPackagesCache.get() : null;
            if(installedPackages != null) {
                for (String pkg : ClientParams.marketPkgList) {
                    for (PackageInfo packageInfo : installedPackages) {
                        if(TextUtils.equals(packageInfo.packageName, pkg)) {
                            JSONObject item = new JSONObject();
                            item.put(pkg, packageInfo.versionCode);
                            marketVersion.put(item);
                            break;
                        }
                    }
                }
            }
            if(marketVersion.length() > 0) {
                jsonObject.put("market_version", marketVersion);
            }

            double userLatitude = AdControlManager.getUserLatitude(context);
            double userLongitude = AdControlManager.getUserLongitude(context);
            if(userLatitude != 0) {
                jsonObject.put("latitude", userLatitude);
            }

            if(userLongitude != 0) {
                jsonObject.put("longitude", userLongitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public boolean isConnectedSuccess() {
        boolean isConnectedServer = (socket!=null && socket.isConnected() && connectServerSuccess);
        Log.d(TAG, "isConnectedSuccess: " + isConnectedServer + ", " + connectServerSuccess);
        return isConnectedServer;
    }

    public void disconnect() {
        LogUtil.d(TAG, "disconnect: " + disconnect);
        disconnect = true;
        if(socket != null) {
            try {
                if(socket.getOutputStream() != null) {
                    socket.getOutputStream().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "disconnect: outputStream close exception: " + e.getMessage());
            }

            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "disconnect: inputStream close exception: " + e.getMessage());
                }
            }

            try {
                if(!socket.isClosed()) {
                    socket.close();
                    LogUtil.d(TAG, "disconnect: success " + serverIp + ", " + serverPort);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "disconnect: socket close exception: " + e.getMessage());
            }
            connectServerSuccess = false;
        }
    }


    private void sendMsgToSever(Socket socket, byte[] sendData){
//        向服务器发送数据
        try {
            socket.getOutputStream().write(sendData);
            LogUtil.d(TAG, "sendMsgToSever: end");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String int2Ip(int i){
        return String.format("%d.%d.%d.%d", (i & 0xff), (i >> 8 & 0xff), (i >> 16 & 0xff),
                (i >> 24 & 0xff));
    }

    public void destroy() {
        Log.d(TAG, "destroy: ");
        disconnect();
        setOnSocketClientListener(null);
        if(readMsgHandler != null) {
            readMsgHandler.removeCallbacksAndMessages(null);
            readMsgHandler.getLooper().quitSafely();
        }
        if(writeMsgHandler != null) {
            writeMsgHandler.removeCallbacksAndMessages(null);
            writeMsgHandler.getLooper().quitSafely();
        }
        if(managerHandler != null) {
            managerHandler.removeCallbacksAndMessages(null);
            managerHandler.getLooper().quitSafely();
        }
        if(timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler.getLooper().quitSafely();
        }
    }

    public static boolean supportIpv6() {
        return true;
    }

    public void setOnSocketClientListener(OnSocketClientListener onSocketClientListener) {
        this.onSocketClientListener = onSocketClientListener;
    }

    public long getAdDiffLoadTime() {
        return Math.abs(System.currentTimeMillis() - adActionLoadTime);
    }


    @Override
    public String toString() {
        return "AdSocketClient{" +
                "TAG='" + TAG + '\'' +
                ", applicationContext=" + applicationContext +
                ", serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                ", connectServerSuccess=" + connectServerSuccess +
                ", session_id='" + session_id + '\'' +
                ", ad_tag='" + ad_tag + '\'' +
                ", pull_type='" + pull_type + '\'' +
                ", ty='" + ty + '\'' +
                ", parallel_num=" + parallel_num +
                ", pool_num=" + pool_num +
                ", pool_time_out=" + pool_time_out +
                ", v3_mul=" + v3_mul +
                ", v3_add=" + v3_add +
                ", v3_max_id_num=" + v3_max_id_num +
                ", strategy='" + strategy + '\'' +
                ", batch_id='" + batch_id + '\'' +
                ", probe_id='" + probe_id + '\'' +
                ", ad_type='" + ad_type + '\'' +
                ", ad_position='" + ad_position + '\'' +
                ", entry_name='" + entry_name + '\'' +
                ", ad_type_value=" + ad_type_value +
                ", disconnect=" + disconnect +
                ", startTime=" + startTime +
                ", adConfigCache=" + adConfigCache +
                ", useCacheConfig=" + useCacheConfig +
                ", adActionLoadTime=" + adActionLoadTime +
                ", adDoneCount=" + adDoneCount +
                ", hasHandleAdApiDone=" + hasHandleAdApiDone +
                ", hasHandleAdSdkDone=" + hasHandleAdSdkDone +
                ", has_new_session_done=" + has_new_session_done +
                '}';
    }
}
