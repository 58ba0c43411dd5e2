package com.galtenor.kxqp.gs.ui.component.subscribe;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.bean.HanHuaInfo;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.ui.home.helper.HomeNaviHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 预约广播
 */
public class SubscribeManager {

    /**
     * Every Rx chain started here is added to this set, so dispose() stops results from reaching
     * the listener once the owner is gone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private Context context;
    private NewWxConfig wxConfig;
    /**
     * Set when the WeChat subscribe guide is shown and cleared by consumeDelay(), so exactly one
     * later call gets the 3000 ms delay.
     */
    private boolean pendingDelay;

    public SubscribeManager(Context context) {
        this.context = context;
    }

    public void dispose() {
        disposables.dispose();
    }

    public void loadBroadcasts(final Listener listener) {
        observeBroadcasts(null, listener);
    }

    /**
     * A null item means a plain list load and ends in onBroadcastsLoaded. A non-null item means a
     * reload after subscribing to that item and ends in onBroadcastItemLoaded. Without a listener
     * nothing is requested.
     */
    private void observeBroadcasts(final ServerBroadcastInfo.BroadcastItem item, final Listener listener) {
        if (listener == null) {
            return;
        }
        int gmsState = -1;
        if (context != null) {
            gmsState = SharedPrefsHelper.open(context, "sp_key_plugin_download_switch_state").getInt("sp_key_plugin_gms_state", -1);
        }
        // The gms parameter is "1" only when the stored plugin state is 1. Any other state, a
        // missing value or a null context sends an empty string.
        String gms = "";
        if (gmsState == 1) {
            gms = String.valueOf(1);
        }
        final LiveData<Response<ServerBroadcastInfo>> liveData = ApiManager2.create(ServerApi.class).getBroadcast(gms).asLiveData();
        liveData.observeForever(new Observer<Response<ServerBroadcastInfo>>() {
            @Override
            public void onChanged(Response<ServerBroadcastInfo> response) {
                liveData.removeObserver(this);
                if (disposables.isDisposed()) {
                    return;
                }
                handleResponse(response);
            }

            public void handleResponse(Response<ServerBroadcastInfo> response) {
                handleBroadcastResponse(item, response, listener);
            }
        });
    }

    private void handleBroadcastResponse(final ServerBroadcastInfo.BroadcastItem item, final Response<ServerBroadcastInfo> broadcastResponse, final Listener listener) {
        // This block has no subscribeOn, so it runs inside subscribe() on the calling thread,
        // which is the LiveData observer's main thread.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Response<ServerBroadcastInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<ServerBroadcastInfo>> emitter) throws Exception {
                Response<ServerBroadcastInfo> response = broadcastResponse;
                List<ServerBroadcastInfo.BroadcastItem> orgBroadcasts = null;
                ServerBroadcastInfo broadcastInfo = response.getData();
                if (broadcastInfo != null) {
                    orgBroadcasts = broadcastInfo.broadcastList;
                }
                // The cache gets the server list before local items are appended and before the
                // installed-app filter runs.
                GSUtil.saveSubscribeGames(context, orgBroadcasts); //所有后台配置的游戏，放入缓存
                // Local items are appended before filtering, so they go through the same package
                // match and show only when their package is installed.
                addHanHuaBroadcasts(context, broadcastInfo); //添加汉化本地消息
                emitter.onNext(response);
            }
        }).observeOn(Schedulers.io()).filter(new Predicate<Response<ServerBroadcastInfo>>() {
            @Override
            public boolean test(Response<ServerBroadcastInfo> response) throws Exception {
                return filterResponse(response);
            }

            public boolean filterResponse(Response<ServerBroadcastInfo> response) throws Exception {
                // A response without data skips filtering and reaches the listener with a null
                // list.
                if (response.getData() != null) {
                    WXconfig wxConfig = loadWxConfig();
                    filterBroadcasts(response, wxConfig); // 过滤已安装的应用
                }
                // This always returns true. The step only rewrites the list inside the response
                // and never drops the response.
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<ServerBroadcastInfo>>() {
            @Override
            public void accept(Response<ServerBroadcastInfo> response) throws Exception {
                handleResult(response);
            }

            public void handleResult(Response<ServerBroadcastInfo> response) throws Exception {
                Intent intent = new Intent();
                // Sent for every response, including failed or empty ones.
                intent.setAction(context.getPackageName() + ".ACTION_REFRESH_NOTICE_MSG_RESULT");
                context.sendBroadcast(intent);

                List<ServerBroadcastInfo.BroadcastItem> broadcasts = null;
                ServerBroadcastInfo broadcastInfo = response.getData();
                if (broadcastInfo != null) {
                    broadcasts = broadcastInfo.broadcastList;
                }

                if (item == null) {
                    listener.onBroadcastsLoaded(broadcasts);
                } else {
                    listener.onBroadcastItemLoaded(broadcasts, item);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    /**
     * The stored JSON maps a package name to its HanHua info, and each entry becomes one local
     * message matched to that package. An empty or missing value adds nothing.
     */
    private void addHanHuaBroadcasts(Context context, ServerBroadcastInfo broadcastInfo) {
        Map<String, HanHuaInfo> map = new HashMap<>();
        String sHanHuaTip = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").getString("sp_key_show_han_hua_tip", "");
        if (!StringUtils.isEmpty(sHanHuaTip)) {
            map = ApiManager2.getGson().fromJson(sHanHuaTip, new TypeToken<HashMap<String, HanHuaInfo>>(){}.getType());
        }
        if (map == null || map.size() == 0) {
            return;
        }
        if (broadcastInfo == null) {
            broadcastInfo = new ServerBroadcastInfo();
        }
        if (broadcastInfo.broadcastList == null) {
            broadcastInfo.broadcastList = new ArrayList<>();
        }
        for (Map.Entry<String, HanHuaInfo> entry : map.entrySet()) {
            String pkg = entry.getKey();
            HanHuaInfo hanHuaInfo = entry.getValue();

            ServerBroadcastInfo.BroadcastItem item = new ServerBroadcastInfo.BroadcastItem();
            //本地消息类型
            item.msgType = ServerBroadcastInfo.BroadcastItem.MSG_TYPE_LOCAL;
            //title 和 desc
            item.title = hanHuaInfo.getTitle();
            item.desc = hanHuaInfo.getContent();
            item.detailTitle = hanHuaInfo.getTitle();
            item.detailContent = hanHuaInfo.getContent();
            //本地生成MsgId
            item.generateLocalMsgId();
            item.setMatchPkgs(pkg);

            //加到列表中
            broadcastInfo.broadcastList.add(item);
        }
    }

    /**
     * The config is cached only after a successful request, so a failed request is retried on the
     * next load. This blocks on the network and must not run on the main thread. It returns null
     * when the request fails or has no "subscribe_fixmsg" entry, and filterBroadcasts then drops
     * all subscribe messages.
     */
    private WXconfig loadWxConfig() {
        if (wxConfig == null) {
            Response<NewWxConfig> configResponse = ApiManager2.create(ServerApi.class)
                    .getWxGuideConfig(NewWxConfig.getRequestBody("subscribe_fixmsg")).toCall().execute();
            if (configResponse != null && configResponse.isSuccess()
                    && configResponse.getData() != null) {
                wxConfig = configResponse.getData();
            }
        }
        if (wxConfig == null) {
            return null;
        }
        return wxConfig.findNewWxConfig("subscribe_fixmsg");
    }

    /**
     * 预约
     */
    public void subscribeGame(final ServerBroadcastInfo.BroadcastItem item, final String key, final Listener listener) {
        // The list is reloaded whatever the server answered. The WeChat guide is shown only when
        // sp_key_is_sy_friends is false and the item carries a config with an appid.
        Log.d("SubscribeModel", "subscribe game id : " + item.msgId + " key : " + key);
        final LiveData<Response<ServerBroadcastInfo>> liveData = ApiManager2.create(ServerApi.class).subscribeBroadcast(item.msgId, key).asLiveData();
        liveData.observeForever(new Observer<Response<ServerBroadcastInfo>>() {
            @Override
            public void onChanged(Response<ServerBroadcastInfo> response) {
                liveData.removeObserver(this);
                if (disposables.isDisposed()) {
                    return;
                }
                handleResponse(response);
            }

            public void handleResponse(Response<ServerBroadcastInfo> response) {
                //刷新预约游戏列表
                SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config");
                if (!sp.getBoolean("sp_key_is_sy_friends", false)) {
                    if (item.getSubscribeWxConfig() != null && !StringUtils.isEmpty(item.getSubscribeWxConfig().appid)) {
                        // Set before the guide opens, so the next consumeDelay() returns 3000.
                        pendingDelay = true;
                        HomeNaviHelper.showWxSubscribe(context, item.getSubscribeWxConfig(), item.msgId);
                    }
                }
                observeBroadcasts(item, listener);
            }
        });
    }

    /**
     * 预约
     */
    public void requestSubscribe(final ServerBroadcastInfo.BroadcastItem item, final String key, final Listener listener) {
        // The request runs on io. On success the list is reloaded for this item; otherwise a toast
        // shows the server message, or the fallback string when that message is empty.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Response<ServerBroadcastInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<ServerBroadcastInfo>> emitter) throws Exception {
                Response<ServerBroadcastInfo> subscribeResponse = GSUtil.requestServerBroadcast(item.msgId, key);
                emitter.onNext(subscribeResponse);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<ServerBroadcastInfo>>() {
            @Override
            public void accept(Response<ServerBroadcastInfo> response) throws Exception {
                handleResult(response);
            }

            public void handleResult(Response<ServerBroadcastInfo> subscribeResponse) throws Exception {
                if (subscribeResponse.isSuccess()) {
                    observeBroadcasts(item, listener);
                } else {
                    String error = subscribeResponse.getMessage();
                    if (StringUtils.isEmpty(error)) {
                        error = context.getString(R.string.submit);
                    }
                    ToastUtil.showToast(context, error);
                }
            }
        });
        disposables.add(disposable);
    }

    /**
     * Replaces the response's list with a new one and needs response.getData() to be non-null. An
     * item is kept when its matchPkgs is empty or at least one of its comma-separated packages is
     * installed. Subscribe messages are dropped while no WeChat config is available.
     */
    private void filterBroadcasts(Response<ServerBroadcastInfo> response, WXconfig wxConfig) {
        List<GaltenorAppInfo> apps = AppRepository.getInstance(context).getAllApps();
        Map<String, GaltenorAppInfo> pkgInfos = new HashMap<>();
        for (GaltenorAppInfo info : apps) {
            pkgInfos.put(info.appPackageName, info);
        }

        long currentTimeMillis = System.currentTimeMillis();

        List<ServerBroadcastInfo.BroadcastItem> broadcasts = null;
        ServerBroadcastInfo broadcastInfo = response.getData();
        broadcasts = broadcastInfo.broadcastList;
        List<ServerBroadcastInfo.BroadcastItem> filterBroadcasts = new ArrayList<>();

        if (ListUtil.isEmpty(broadcasts)) {
            broadcastInfo.broadcastList = filterBroadcasts;
            return;
        }
        int size = broadcasts.size();
        for (int i = 0; i < size; i++) {
            ServerBroadcastInfo.BroadcastItem item = broadcasts.get(i);
            String matchPkgs = item.matchPkgs;
            // Set before any item is skipped, so times follow list positions. With start time t
            // and three items where the middle one is dropped, the kept items get t and t+2.
            item.receiveTime = currentTimeMillis + i;
            if (wxConfig == null && item.isSubscribeMsg()) {
                continue;
            }
            if (item.isSubscribeMsg()) {
                item.setSubscribeWxConfig(wxConfig);
            }
            //如果没有匹配的应用，则显示
            if (StringUtils.isEmpty(matchPkgs)) {
                filterBroadcasts.add(item);
                continue;
            }
            // Entries are not trimmed, so "a, b" looks up "a" and " b".
            String[] splitPkgs = matchPkgs.split(",");
            int splitSize = splitPkgs.length;
            for (int j = 0; j < splitSize; j++) {
                String pkg = splitPkgs[j];
                GaltenorAppInfo info = pkgInfos.get(pkg);
                if (info != null) {
                    //已安装
                    filterBroadcasts.add(item);
                    // Stops at the first installed package, so an item is added at most once.
                    break;
                }
            }
        }
        broadcastInfo.broadcastList = filterBroadcasts;
    }

    /**
     * Returns 3000 once after the WeChat guide was shown, then 0 until it is shown again.
     */
    public int consumeDelay() {
        if (pendingDelay) {
            pendingDelay = false;
            return 3000;
        }
        return 0;
    }

    /**
     * Keeps each message's first exposure time in "subscribe_expose_info" as JSON keyed by msgId.
     * An unreadable stored value is logged and replaced by an empty map. An item whose stored time
     * has no remaining time left is added to the closed-message list, and its time is removed. An
     * item without a stored time gets one recorded. A null or empty list changes nothing.
     */
    public void recordExposure(List<ServerBroadcastInfo.BroadcastItem> exposures) {
        if (exposures != null && !exposures.isEmpty()) {
            HashMap<Integer, Long> exposureTimes = null;
            try {
                String exposureInfo = SharedPrefsHelper.open(context, "sp_config").getString("subscribe_expose_info", "");
                if(!StringUtils.isEmpty(exposureInfo)) {
                    exposureTimes = ApiManager2.getGson().fromJson(exposureInfo, new TypeToken<HashMap<Integer, Long>>(){}.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(exposureTimes == null) {
                exposureTimes = new HashMap<>();
            }

            List<Integer> removeMsgIds = new ArrayList<>();
            for (int i = 0; i < exposures.size(); i++) {
                ServerBroadcastInfo.BroadcastItem item = exposures.get(i);
                if (exposureTimes != null && exposureTimes.get(item.msgId) != null) {
                    item.attachLocalExposureTime(exposureTimes.get(item.msgId));
                    long timeOutTime = TimeUtil.remainingTime(exposureTimes.get(item.msgId), TimeUnit.SECONDS);
                    if (timeOutTime <= 0) {
                        //保存不再提醒的
                        HashMap<Integer, ServerBroadcastInfo.BroadcastItem> closeMsgMap = GSUtil.getCloseServerMsgs(context);
                        closeMsgMap.put(item.msgId, item);
                        GSUtil.saveCloseServerMsgs(context, closeMsgMap);
                        //准备移除
                        removeMsgIds.add(item.msgId);
                    }
                } else {
                    //保存曝光时间
                    item.createExposureTimeIfAbsent();
                    exposureTimes.put(item.msgId, item.getExposureTime());
                }
            }
            //移除已回收的时间
            for (int i = 0; i < removeMsgIds.size(); i++) {
                exposureTimes.remove(removeMsgIds.get(i));
            }
            try {
                SharedPrefsHelper.open(context, "sp_config").putString3("subscribe_expose_info",
                        ApiManager2.getGson().toJson(exposureTimes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Both callbacks run on the main thread.
     */
    public interface Listener {

        void onBroadcastsLoaded(List<ServerBroadcastInfo.BroadcastItem> broadcasts);

        void onBroadcastItemLoaded(List<ServerBroadcastInfo.BroadcastItem> broadcasts, ServerBroadcastInfo.BroadcastItem item);
    }
}
