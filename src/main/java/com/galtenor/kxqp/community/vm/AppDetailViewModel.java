/*
 * Backs a game detail screen with observable state that the screen reads through the LiveData
 * getters. Each load or query method does its network or disk work off the main thread and
 * publishes the outcome with postValue into one of the holders. That work runs on ThreadPool.io,
 * on a private HandlerThread, or through API calls returned as LiveData and observed with the
 * caller as lifecycle owner. loadRankingDetail fetches the detail record and runs it through
 * mergeAppInfo before publishing it. The related-games list in jdGames is re-merged with the
 * repository's app list by getGameList, using the lazily created background Handler, which
 * onCleared shuts down.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bean.ConnectWxAssistantConfig;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.bean.ResourcePosition;
import com.galtenor.kxqp.gs.bean.SYBean;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.bean.TodayRecommend;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.newappstore.repository.NewStoreAppListRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.DetailFlags;
import com.galtenor.kxqp.util.IoUtil;
import com.galtenor.kxqp.util.PopupHelper;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;
import com.zero.support.core.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends AndroidViewModel so background tasks can use getApplication() as their Context; methods
 * that need an Activity, FragmentActivity or LifecycleOwner take it as a parameter instead.
 */
public class AppDetailViewModel extends AndroidViewModel {
    /**
     * Holds the localized vip_loading text while loadRankingDetail or loadGiftPacks is running,
     * and is reset to null in their finally blocks, so the screen can show or hide progress from
     * it alone.
     */
    private final MutableLiveData<String> loadingMessage;

    /**
     * Detail record posted by loadRankingDetail, already merged with an app info; null after a
     * non-success response. subscribeGame reads its current value for tracking ids.
     */
    private final MutableLiveData<RankingDetailInfo> rankingDetail;
    private final MutableLiveData<DetailFlags> detailInfo;
    private final MutableLiveData<Boolean> flag;

    /**
     * Posted by loadGiftPacks on every path; null when the request fails or the server returns no
     * packs.
     */
    private final MutableLiveData<List<GiftPackBean>> giftPacks;
    /**
     * Single claimed pack from receiveGiftPack, carrying only the requested id and the returned
     * code.
     */
    private final MutableLiveData<GiftPackBean> giftPack;
    private final MutableLiveData<List<GamerVideoBean>> gamerVideos;
    /**
     * Related games from loadJdGames; it is also the LiveData that getGameList's switchMap
     * returns, so every post here reaches observers of getGameList.
     */
    private final MutableLiveData<List<GaltenorAppInfo>> jdGames;
    private final MutableLiveData<ServerBroadcastInfo.BroadcastItem> broadcastItem;
    /**
     * Set to the checked URL only when that image downloads, decodes and is not taller than it is
     * wide; null in every other case.
     */
    private final MutableLiveData<String> portraitUrl;
    private final MutableLiveData<Boolean> commentAllowed;

    /**
     * shareMessage receives a message only when shareGame finds no usable share data; the three
     * triggers below are posted with the constant 1, so only the fact of a post matters.
     */
    private final ZmLiveData<String> shareMessage;
    private final ZmLiveData<Integer> noticeTrigger;
    private final ZmLiveData<Integer> wxTrigger;
    private final ZmLiveData<Integer> refreshTrigger;

    private final MutableLiveData<ConnectWxAssistantConfig> wxAssistantConfig;

    private final MutableLiveData<WXconfig> wxConfig;
    private final MutableLiveData<ResourcePosition> resourcePosition;

    /**
     * Written on the main thread by the subscribeGame observer: true while its dialog has been
     * shown for the latest response, otherwise false.
     */
    private boolean popupShown;
    /**
     * Created on first use by getHandler; onCleared quits its looper and clears the field.
     */
    private Handler handler;
    /**
     * Cached so repeated getGameList calls return one LiveData instead of building a new switchMap
     * chain each time.
     */
    private LiveData<List<GaltenorAppInfo>> appListLiveData;

    /**
     * Creates every holder with no value, so the getters can be observed before any load has run.
     */
    public AppDetailViewModel(Application application) {
        super(application);
        loadingMessage = new MutableLiveData<>();

        rankingDetail = new MutableLiveData<>();
        detailInfo = new MutableLiveData<>();
        flag = new MutableLiveData<>();

        giftPacks = new MutableLiveData<>();
        giftPack = new MutableLiveData<>();
        gamerVideos = new MutableLiveData<>();
        jdGames = new MutableLiveData<>();
        broadcastItem = new MutableLiveData<>();
        portraitUrl = new MutableLiveData<>();
        commentAllowed = new MutableLiveData<>();

        shareMessage = new ZmLiveData<>();
        noticeTrigger = new ZmLiveData<>();
        wxTrigger = new ZmLiveData<>();
        refreshTrigger = new ZmLiveData<>();

        wxAssistantConfig = new MutableLiveData<>();
        wxConfig = new MutableLiveData<>();
        resourcePosition = new MutableLiveData<>();
    }

    public LiveData<String> getLoadingMessage() {
        return loadingMessage;
    }

    public LiveData<RankingDetailInfo> getRankingDetail() {
        return rankingDetail;
    }

    public LiveData<DetailFlags> getDetailInfo() {
        return detailInfo;
    }

    public LiveData<ServerBroadcastInfo.BroadcastItem> getBroadcastItem() {
        return broadcastItem;
    }

    public LiveData<Boolean> getFlag() {
        return flag;
    }

    public LiveData<List<GiftPackBean>> getGiftPacks() {
        return giftPacks;
    }

    public LiveData<GiftPackBean> getGiftPack() {
        return giftPack;
    }

    public LiveData<ConnectWxAssistantConfig> getWxAssistantConfig() {
        return wxAssistantConfig;
    }

    public LiveData<WXconfig> getWxConfig() {
        return wxConfig;
    }

    public LiveData<ResourcePosition> getResourcePosition() {
        return resourcePosition;
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    public void setPopupShown(boolean popupShown) {
        this.popupShown = popupShown;
    }

    /**
     * Each time the repository's app list changes, apply schedules a merge on the background
     * handler and returns jdGames itself, so switchMap keeps following the same instance and the
     * merged list reaches observers through jdGames.
     */
    public LiveData<List<GaltenorAppInfo>> getGameList() {
        // Built once per model; later calls return the cached chain.
        if (appListLiveData == null) {
            LiveData<List<GaltenorAppInfo>> appListLiveData = Transformations.switchMap(
                    AppRepository.getInstance(getApplication()).observeApps(),
                    new Function<List<GaltenorAppInfo>, LiveData<List<GaltenorAppInfo>>>() {
                        @Override
                        public LiveData<List<GaltenorAppInfo>> apply(List<GaltenorAppInfo> input) {
                            // The merge is posted to the handler thread rather than run inside
                            // apply, which switchMap calls on the main thread.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing is merged until loadJdGames has posted a list; a
                                    // repository change before then is ignored, and the later
                                    // loadJdGames result is posted without merging.
                                    if (jdGames.getValue() != null) {
                                        jdGames.postValue(mergeAppLists(input, jdGames.getValue()));
                                    }
                                }
                            });
                            return jdGames;
                        }
                    });
            // The local variable shadows the field, hence the qualified assignment.
            AppDetailViewModel.this.appListLiveData = appListLiveData;
        }
        return appListLiveData;
    }

    public LiveData<String> getPortraitUrl() {
        return portraitUrl;
    }

    public LiveData<Integer> getNoticeTrigger() {
        return noticeTrigger;
    }

    public LiveData<Integer> getWxTrigger() {
        return wxTrigger;
    }

    public LiveData<Integer> getRefreshTrigger() {
        return refreshTrigger;
    }

    /**
     * Runs on the io pool; response code 1 counts as success. On success the record is merged
     * before it is posted, so observers always receive it with its app info attached. A null or
     * non-success response posts null and shows the server_busy toast, while an exception posts
     * nothing to rankingDetail and only clears the loading message.
     */
    public void loadRankingDetail(String packageName) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                loadingMessage.postValue(ResourceUtil2.getString(getApplication(), "vip_loading"));
                try {
                    ResponseData<RankingDetailInfo> res = CommunitySource.fetchAppDetail(getApplication(), packageName);
                    if (res != null && res.code == 1) {
                        mergeAppInfo(getApplication(), res.data);
                        rankingDetail.postValue(res.data);
                    } else {
                        rankingDetail.postValue(null);
                        ToastUtil.showToast(getApplication(), ResourceUtil2.getString(getApplication(), "server_busy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingMessage.postValue(null);
                }
            }
        });
    }

    /**
     * Static so any caller with a Context can reuse it. Finds the app info for the record's
     * package in InitialData's list, or builds a new one when the package is absent. It then
     * copies the server fields onto that info and attaches it to the record with setAppInfo, so
     * the argument is changed in place.
     */
    public static void mergeAppInfo(Context context, RankingDetailInfo rankingDetailInfo) {
        rankingDetailInfo.setFree(rankingDetailInfo.price <= 0);
        ArrayList<GaltenorAppInfo> infos = InitialData.getInstance(context).getAppInfos();
        // When two infos share a package name, the later one in the list wins the map slot.
        Map<String, GaltenorAppInfo> infoMap = new HashMap<>();
        for (GaltenorAppInfo info : infos) {
            infoMap.put(info.getAppPackageName(), info);
        }
        GaltenorAppInfo info = infoMap.get(rankingDetailInfo.getPkgname());
        // The last id-like argument of the fallback is the decimal hash of name plus package, e.g.
        // name "A" and package "b" give "Ab".hashCode() = 65*31+98 = 2113, so one name/package
        // pair always yields the same value.
        if (info == null) {
            info = new GaltenorAppInfo(context, rankingDetailInfo.getPkgname(),
                    rankingDetailInfo.getName(), null, "", "", "", "7",
                    (rankingDetailInfo.getName() + rankingDetailInfo.getPkgname()).hashCode() + "", 0);
        }

        // A size already known locally is kept; the server size fills it only when it is 0.
        if (info.getAppSize() == 0) {
            info.setAppSize(rankingDetailInfo.getSize());
        }

        // The star value goes through BigDecimal(String.valueOf(float)) so the double keeps the
        // float's printed digits, e.g. 4.3f becomes 4.3 rather than 4.300000190734863; opScore
        // keeps the raw score.
        float xs_score = RatingScale.toRating(rankingDetailInfo.getXs_score());
        info.setStar(new BigDecimal(String.valueOf(xs_score)).doubleValue());
        info.opScore = rankingDetailInfo.getXs_score();
        info.setIconDownloadPath(rankingDetailInfo.getIcon());
        info.setDesc(rankingDetailInfo.getDesc());
        info.setVersionName(rankingDetailInfo.getVersion());
        info.setOnline(rankingDetailInfo.getOnline());
        info.setLowGms(rankingDetailInfo.getLowGms());

        // Areas are replaced only when the server list is non-empty; a null or empty list leaves
        // the info's existing areas unchanged.
        if (rankingDetailInfo.getArea() != null) {
            int areaCount = rankingDetailInfo.getArea().size();
            if (areaCount > 0) {
                info.areas = new String[areaCount];
                for (int i = 0; i < areaCount; i++) {
                    info.areas[i] = rankingDetailInfo.getArea().get(i);
                }
            }
        }

        info.minSdk = rankingDetailInfo.getMinSdk();
        info.minSdkName = rankingDetailInfo.getMinSdkName();
        info.gms = rankingDetailInfo.isGms();
        info.cpu = rankingDetailInfo.getCpu();
        info.free = rankingDetailInfo.isFree();
        info.apkFrom = rankingDetailInfo.apkFrom;
        info.isWhite = rankingDetailInfo.isWhite;
        info.market_strategy = rankingDetailInfo.market_strategy;
        info.market_install_local = rankingDetailInfo.market_install_local;
        info.isLy = rankingDetailInfo.isOpLy;
        info.appUpdateTime = rankingDetailInfo.appUpdateTime;
        info.serverVc = rankingDetailInfo.apk_update_version;

        info.datafinder_game_id = rankingDetailInfo.datafinder_game_id;
        info.game_tag = rankingDetailInfo.gameTag;

        // The id is stored twice: parsed to an int in appId and as the raw string through
        // setGameId.
        info.appId = NumberUtil.parseInt(rankingDetailInfo.getId());
        info.setGameId(rankingDetailInfo.getId());
        info.setSeoGameId(NumberUtil.parseInt(rankingDetailInfo.getSeoGameId()));
        info.subscribeState = rankingDetailInfo.subscribeState;
        info.subscribe = rankingDetailInfo.subscribe;

        // Price and purchase state are filled only when AppConfig.isFlagT holds; isBuy becomes 1
        // or 0 and keeps its previous value when no buy record exists for the package.
        if (AppConfig.isFlagT(context)) {
            info.apkFrom = rankingDetailInfo.apkFrom;
            info.price = rankingDetailInfo.price;
            AppBuyBean buyBean = AppRepository.getInstance(context).getAppBuy(info.getAppPackageName());
            if (buyBean != null) {
                buyBean.initData();
                info.isBuy = buyBean.isBuy(context) ? 1 : 0;
            }
        }

        info.buttonStatus = rankingDetailInfo.buttonStatus;
        info.buttonText = rankingDetailInfo.buttonText;
        info.webUrl = rankingDetailInfo.webUrl;
        info.noDLAntiAddiction = rankingDetailInfo.noDLAntiAddiction;
        info.qrcode = rankingDetailInfo.qrcode;
        // downloadButtonVisible is 0 when DownButtonHandler reports the button status as non-empty
        // and 1 otherwise.
        info.downloadButtonVisible = DownButtonHandler.getInstance().isNotEmpty(rankingDetailInfo.buttonStatus) ? 0 : 1;
        info.featureTags = rankingDetailInfo.getFeatureTag();
        info.matchPkgName = rankingDetailInfo.getMatchPkgName();

        rankingDetailInfo.setAppInfo(info);
    }

    /**
     * Runs on the io pool and sends the common request params plus the package; a response with
     * code 0 whose data holds a non-empty gift_code array is parsed with Gson.
     */
    public void loadGiftPacks(String packageName) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                loadingMessage.postValue(ResourceUtil2.getString(getApplication(), "vip_loading"));
                JSONObject baseObject = RequestParams.create(getApplication());
                ResponseData<List<GiftPackBean>> list =
                        new ResponseData<>();
                try {
                    baseObject.put("pkg", packageName);
                    String param = baseObject.toString();

                    // The encrypted response is decrypted with VipUtil before JSON parsing; an
                    // empty response skips parsing and leaves list.data null.
                    String response = NetUtils.postEncrypted(ServerUrls.giftCodeInfoUrl, param, 3000, 3000);
                    LogUtil2.d("GameDetailViewModel", "getAllGiftPack/response: " + response);

                    if (!TextUtils.isEmpty(response)) {
                        String info = VipUtil.decryptInfo(response);
                        LogUtil2.d("GameDetailViewModel", "getAllGiftPack/response de: " + info);

                        JSONObject mainObj = new JSONObject(info);
                        int code = mainObj.optInt("code");
                        if (code == 0) {
                            JSONObject dataObj = mainObj.optJSONObject("data");
                            if (dataObj != null) {
                                JSONArray gitPackArry = dataObj.optJSONArray("gift_code");
                                LogUtil2.d("GameDetailViewModel", "getAllGiftPack/gitPackArry gitPackArry: " + gitPackArry);
                                // An empty or missing array also leaves data null, so observers
                                // see the same null for "no packs" as for a failed request.
                                if (gitPackArry != null && gitPackArry.length() > 0) {
                                    list.data = new Gson().fromJson(gitPackArry.toString(),
                                            new TypeToken<List<GiftPackBean>>() {
                                            }.getType());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingMessage.postValue(null);
                }
                // Placed after the try block, so it also runs after a caught exception and always
                // delivers a value.
                giftPacks.postValue(list.data);
            }
        });
    }

    /**
     * Runs on the io pool. Codes 0 and 2 both post the returned code with the requested id, code 3
     * shows a fixed toast, and other codes do nothing. An exception shows the server_busy toast,
     * while an empty response is silent.
     */
    public void receiveGiftPack(String packageName, int id) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject baseObject = RequestParams.create(getApplication());
                    baseObject.put("pkg", packageName);
                    baseObject.put("group_id", id);
                    String param = baseObject.toString();

                    String response = NetUtils.postEncrypted(ServerUrls.giftCodeUrl, param, 3000, 3000);
                    LogUtil2.d("GameDetailViewModel", "receiveGiftPack/response: " + response);

                    if (!TextUtils.isEmpty(response)) {
                        String info = VipUtil.decryptInfo(response);
                        LogUtil2.d("GameDetailViewModel", "receiveGiftPack/response de: " + info);

                        JSONObject mainObj = new JSONObject(info);
                        int code = mainObj.optInt("code");
                        switch (code) {
                            case 0:
                            case 2:
                                JSONObject dataObj = mainObj.optJSONObject("data");
                                if (dataObj != null) {
                                    // optString yields "" when the code key is missing, so a bean
                                    // may still be posted with an empty code.
                                    String giftCode=dataObj.optString("code");
                                    GiftPackBean bean=new GiftPackBean();
                                    bean.id=id;
                                    bean.code=giftCode;
                                    giftPack.postValue(bean);
                                }
                                break;
                            case 3:
                                ToastUtil.showToast(getApplication(), "深感抱歉，礼包已经被领完了~");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getApplication(), ResourceUtil2.getString(getApplication(), "server_busy"));
                }
            }
        });
    }

    /**
     * Skipped when the sp_customization flag "game" is false, which is also its default-off case
     * only when explicitly stored; it is also skipped when jdGames already holds a non-empty list,
     * so a successful load happens once per model.
     */
    public void loadJdGames(String param) {
        if (!SharedPrefsHelper.open(getApplication(), "sp_customization").getBoolean("game", true)) {
            return;
        }
        // Read on the calling thread before the work is handed to the background handler.
        List<GaltenorAppInfo> data = jdGames.getValue();
        Log.e("GameDetailViewModel", "queryJdGames: " + data);
        if (data != null && !data.isEmpty()) {
            return;
        }

        // The request runs synchronously through execute2 on the handler thread, so it queues
        // behind, and in order with, the merges posted by getGameList.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                FormBody body = new FormBody.Builder()
                        .add("", param)
                        .build();
                Application context = getApplication();
                ResponseCallExecutor executor = new ResponseCallExecutor<>(context);
                executor.setCall(ApiManager.getInstance()
                        .createCustomApi(context, 15000, 15000, "https://api.gamebox.example/")
                        .queryJdGames(body));
                ResponseData json = executor.execute2();
                if (json != null && json.data != null) {
                    // The response data is cast to TodayRecommend and its list converted into app
                    // infos; nothing is posted when the response or its data is null.
                    List<GaltenorAppInfo> appInfos = (List<GaltenorAppInfo>) NewStoreAppListRepository
                            .convertAppInfoList(context, ((TodayRecommend) json.data).list).data;
                    jdGames.postValue(appInfos);
                }
            }
        });
    }

    /**
     * Runs three blocking requests in order on the io pool. The setWorkWxCustomer call receives
     * bean.has from the first request, or -1 when that request returned no data. A config is
     * always posted, even when every request fails, with isWxFriend false and customerRetention
     * -1.
     */
    public void queryWxAssistant(String targetPkg) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<SYBean> resIsWxFriends = ApiManager2.create(ServerApi.class).checkWorkWxUser().request().execute();
                Log.i("GameDetailViewModel", "run: resIsWxFriends" + resIsWxFriends);
                Response<NewWxConfig> newWxConfigResponse = ApiManager2.create(ServerApi.class).getWxGuideConfig(NewWxConfig.getRequestBody("siyu_customer")).request().execute();
                int notDomain = -1;
                boolean isWxFriend = false;
                if (resIsWxFriends != null && resIsWxFriends.getData() != null) {
                    SYBean bean = resIsWxFriends.getData();
                    notDomain = bean.has;
                    isWxFriend = bean.isWxFriends();
                    // The returned user identifiers are pushed to BiManager as preset params
                    // whenever the first request returns data.
                    BiManager.setUserPresetParam("op_user_external_id", bean.external_userid);
                    BiManager.setUserPresetParam("op_user_union_id", bean.unionid);
                    BiManager.setUserPresetParam("op_user_account_id", bean.account_id);
                    BiManager.setUserPresetParam("op_user_corp_id", bean.corpid);
                    BiManager.setPublicPresetParam("is_domain_user", bean.has);
                }
                Response resState = ApiManager2.create(ServerApi.class).setWorkWxCustomer(targetPkg, notDomain).request().execute();
                Log.i("GameDetailViewModel", "run: resState  " + resState);
                int customerRetention = -1;
                if (resState != null) {
                    // customerRetention is the response code of the second call, or -1 when that
                    // response is null.
                    customerRetention = resState.getCode();
                }
                Log.i("GameDetailViewModel", "newWxConfigResponse: " + newWxConfigResponse);
                ConnectWxAssistantConfig connectWxAssistantConfig = new ConnectWxAssistantConfig(isWxFriend, customerRetention);
                if (newWxConfigResponse != null && newWxConfigResponse.isSuccess()) {
                    if (newWxConfigResponse.getData() != null) {
                        WXconfig wxConfig = newWxConfigResponse.getData().findNewWxConfig("siyu_customer");
                        if (wxConfig != null) {
                            // Settings from the siyu_customer guide config are applied only when
                            // the request succeeded and the entry exists.
                            connectWxAssistantConfig.update(wxConfig);
                        }
                    }
                }
                wxAssistantConfig.postValue(connectWxAssistantConfig);
            }
        });
    }

    /**
     * Posts the siyu_customer config when the request succeeds with data; findNewWxConfig may
     * still return null, which is posted like a failure.
     */
    public void queryWxCustomer() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<NewWxConfig> newWxConfigResponse = ApiManager2.create(ServerApi.class).getWxGuideConfig(NewWxConfig.getRequestBody("siyu_customer")).request().execute();
                if (newWxConfigResponse != null && newWxConfigResponse.isSuccess() && newWxConfigResponse.getData() != null) {
                    WXconfig wxConfig = newWxConfigResponse.getData().findNewWxConfig("siyu_customer");
                    Log.i("GameDetailViewModel", "run:queryHasWxCustomer  WxConfig  " + wxConfig);
                    AppDetailViewModel.this.wxConfig.postValue(wxConfig);
                } else {
                    wxConfig.postValue(null);
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. It reads a JSON list from sp_config and posts the
     * first item that is within its subscribe time and whose comma-separated matchPkgs contains
     * pgkName exactly. When nothing matches, nothing is posted and broadcastItem keeps its
     * previous value.
     */
    public void findSubscribeItem(Context context, String pgkName) {
        //订阅相关
        String strItem = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_subscribe_games", "");
        List<ServerBroadcastInfo.BroadcastItem> serverItem = null;
        try {
            // An empty or unparseable stored string leaves serverItem null, so the loop is
            // skipped.
            serverItem = new Gson().fromJson(
                    strItem,
                    new TypeToken<List<ServerBroadcastInfo.BroadcastItem>>() {
                    }.getType()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serverItem != null && serverItem.size() > 0) {
            Log.d("GameDetailViewModel", "broadcast_wx queryServerItem: serverItem " + serverItem.size() + serverItem + " package name   " + pgkName);
            for (ServerBroadcastInfo.BroadcastItem it : serverItem) {
                if (TextUtils.isEmpty(it.matchPkgs)) {
                    continue;
                }
                if (!it.isSubscribeLegalTime()) {//验证订阅功能在时效内
                    continue;
                }
                // Entries are not trimmed: "a.b,c.d" matches "c.d", but "a.b, c.d" does not.
                String[] matchPkgs = it.matchPkgs.split(",");//广播内的数据
                if (matchPkgs != null && matchPkgs.length > 0) {
                    for (String item : matchPkgs) {
                        if (item.equals(pgkName)) {
                            broadcastItem.postValue(it);
                            Log.d("GameDetailViewModel", "broadcast_wx queryServerItem poast Value is : " + it);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the io pool; with code 0, data equal to 1 posts true and any other data posts false.
     * A non-zero code, an empty response or an exception posts nothing.
     */
    public void queryCommentAllowed() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject baseObject = RequestParams.create(getApplication());
                    String param = baseObject.toString();

                    String response = NetUtils.postEncrypted("https://api.gamebox.example/comment/can", param, 3000, 3000);

                    if (!TextUtils.isEmpty(response)) {
                        String info = VipUtil.decryptInfo(response);

                        JSONObject mainObj = new JSONObject(info);
                        int code = mainObj.optInt("code");
                        if (code == 0) {
                            int allowed = mainObj.optInt("data");
                            commentAllowed.postValue(allowed == 1);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the io pool, reads the whole image into memory and decodes it. The URL is posted
     * only when height <= width: 200 wide by 100 high posts it, while 100 wide by 200 high posts
     * null. A non-200 status, an undecodable body or any exception also posts null.
     */
    public void checkPortraitImage(String iconPath) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                ByteArrayOutputStream baos = null;
                try {
                    URL url = new URL(iconPath);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        LogUtil2.d("GameDetailViewModel", "success-download");
                        is = conn.getInputStream();
                        baos = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        int len = 0;
                        // Copies the body in 1024-byte chunks until read returns -1 at end of
                        // stream.
                        while ((len = is.read(buf)) != -1) {
                            baos.write(buf, 0, len);
                        }
                        byte[] byteArray = baos.toByteArray();
                        if (byteArray != null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                            if (bmp == null) {
                                portraitUrl.postValue(null);
                            }
                            else{
                                LogUtil2.d("GameDetailViewModel", "height = "+bmp.getHeight()+"width = "+bmp.getWidth());
                                if (bmp.getHeight()<=bmp.getWidth()){
                                    portraitUrl.postValue(iconPath);
                                }
                                else{
                                    portraitUrl.postValue(null);
                                }
                            }
                        } else {
                            portraitUrl.postValue(null);
                        }
                    } else {
                        portraitUrl.postValue(null);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    portraitUrl.postValue(null);
                    e.printStackTrace();
                } finally {
                    // Both streams are closed whether or not the download succeeded;
                    // IoUtil.closeQuietly is given null when a stream was never opened.
                    IoUtil.closeQuietly(baos);
                    IoUtil.closeQuietly(is);
                }
            }
        });
    }

    /**
     * Runs on the io pool. When the fetched data parses into a non-empty bean, the package is
     * marked in sp_share_info and the share starts from this background thread. Otherwise the
     * share_sdk_share_no_info text is posted to shareMessage.
     */
    public void shareGame(String packageName, Activity activity, SocializeMedia socializeMedia) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String data = GSUtil.fetchShareList(packageName, activity);
                if (!TextUtils.isEmpty(data)) {
                    ShareGameBean bean = JsonUtil.parseShareGameBean(data);
                    if (!bean.beanIsNull()) {
                        SharedPrefsHelper.open(activity, "sp_share_info").putBoolean2(packageName, true);
                        ShareHelper.instance(activity).shareTo(socializeMedia, bean);
                        return;
                    }
                }
                shareMessage.postValue(ResourceUtil2.getString(getApplication(), "share_sdk_share_no_info"));
            }
        });
    }

    /**
     * context must be both a LifecycleOwner and a FragmentActivity because of the casts below. On
     * each response the observer resets popupShown, shows a dialog when the subscribe_fixmsg
     * config exists, and otherwise sends the refresh broadcast.
     */
    public void subscribeGame(Context context, int id, String subscribeMkey) {
        Log.d("GameDetailViewModel", "broadcast_wx getSubscribeUrl: id = " + id + "  mkey  " + subscribeMkey);
        ApiManager2.create(ServerApi.class).getWxGuideConfig(NewWxConfig.getRequestBody("subscribe_fixmsg"))
                .asLiveData().observe((LifecycleOwner) context, new Observer<Response<NewWxConfig>>() {
                    @Override
                    public void onChanged(Response<NewWxConfig> response) {
                        popupShown = false;
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            WXconfig wxConfig = response.getData().findNewWxConfig("subscribe_fixmsg");
                            if (wxConfig != null) {
                                // Tracking uses the loaded detail record; when none is loaded yet,
                                // appId stays 0 and pkgname stays "".
                                RankingDetailInfo rankingDetailInfo = rankingDetail.getValue();
                                int appId = 0;
                                String pkgname = "";
                                if (rankingDetailInfo != null) {
                                    appId = NumberUtil.parseInt(rankingDetailInfo.getId());
                                    pkgname = rankingDetailInfo.getPkgname();
                                }
                                // Set before the dialog is shown, so the check at the end of the
                                // observer skips the refresh broadcast whenever a dialog appeared.
                                popupShown = true;
                                // Final copies so the anonymous click listener can capture them.
                                int finalAppId = appId;
                                String finalPkgname = pkgname;
                                DialogUtil.showDialog((FragmentActivity) context,
                                        wxConfig.getPopContent(),
                                        wxConfig.getPopTitle(),
                                        wxConfig.getPopCancelText(),
                                        wxConfig.getPopConfirmText(),
                                        new ContainerDialog.OnButtonClickListener() {
                                            @Override
                                            public void onClick(DialogFragment dialog) {
                                                // On confirm the dialog is dismissed, tracking
                                                // params are appended to the config, and the jump
                                                // uses the config's appid and deeplink with an
                                                // all-empty PopupInfo.
                                                dialog.dismiss();
                                                PopupHelper.PopupInfo info = new PopupHelper.PopupInfo();
                                                info.currentPage = "";
                                                info.buttonName = "";
                                                info.buttonFunction = "";
                                                info.dialogName = "";

                                                PopupHelper.appendTrackParams(wxConfig, finalAppId, finalPkgname, -1);
                                                WeixinJumper.jumpWithConfig(context, wxConfig.appid, wxConfig.deeplink, wxConfig, info);
                                            }
                                        });
                            }

                            // Reached only for a successful response; a failed response only
                            // resets popupShown and neither shows a dialog nor sends a broadcast.
                            if (!popupShown) {
                                sendRefreshBroadcast(context);
                            }
                        }
                    }
                });
    }

    /**
     * Sends two 0/1 flags with the gameDetail position request: whether any game has been
     * launched, and whether the package named below is installed. The observer posts the returned
     * data, or null when there is none.
     */
    public void loadResourcePosition(Context context, String pkg) {
        boolean gamerState = GSUtil.hasLaunchedGame(AppContext.getApplication());
        // A non-null package info from PackageManagerHelper counts as installed.
        boolean wxInstalledState = (PackageManagerHelper.getInstance(context).getNativePackageInfo("com.tencent.mm", 0) != null);
        ApiManager2.create(ServerApi.class).getPromotion("gameDetail", pkg,
                gamerState ? 1 : 0, wxInstalledState ? 1 : 0)
                .asLiveData().observe((LifecycleOwner) context, new Observer<Response<ResourcePosition>>() {
                    @Override
                    public void onChanged(Response<ResourcePosition> response) {
                        if (response != null && response.getData() != null) {
                            resourcePosition.postValue(response.getData());
                        } else {
                            resourcePosition.postValue(null);
                        }
                    }
                });
    }

    /**
     * The action is the app's package name plus a fixed suffix, e.g.
     * "com.x.y.ACTION_REFRESH_NOTICE_MSG"; the intent names no component, so every receiver
     * registered for that action gets it.
     */
    public void sendRefreshBroadcast(Context context) {
        Intent noticeMsgIntent = new Intent();
        noticeMsgIntent.setAction(context.getPackageName() + ".ACTION_REFRESH_NOTICE_MSG");
        context.sendBroadcast(noticeMsgIntent);
    }

    public void triggerNotice() {
        noticeTrigger.postValue(1);
    }

    public void triggerWx() {
        wxTrigger.postValue(1);
    }

    public void triggerRefresh() {
        refreshTrigger.postValue(1);
    }

    /**
     * Starts a background-priority HandlerThread on first use; all later posts share that one
     * thread, so queued tasks run one at a time in posting order.
     */
    public Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("GameDetailViewModel", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /**
     * Keeps the order and membership of oldList and swaps in entries from newList with the same
     * appPackageName; entries found only in newList are dropped. Example: old [A1, B] and new [A2,
     * C] give [A2, B]. Returns null when oldList is null or empty.
     */
    public List<GaltenorAppInfo> mergeAppLists(List<GaltenorAppInfo> newList, List<GaltenorAppInfo> oldList) {
        if (oldList == null || oldList.isEmpty()) {
            return null;
        }
        List<GaltenorAppInfo> infos = new ArrayList<>();
        HashMap<String, GaltenorAppInfo> newAppMap = new HashMap<>();
        for (GaltenorAppInfo newAppInfo : newList) {
            newAppMap.put(newAppInfo.appPackageName, newAppInfo);
        }
        for (GaltenorAppInfo oldAppInfo : oldList) {
            if (newAppMap.containsKey(oldAppInfo.appPackageName)) {
                infos.add(newAppMap.get(oldAppInfo.appPackageName));
            } else {
                infos.add(oldAppInfo);
            }
        }
        return infos;
    }

    /**
     * Quitting the looper discards any posts still queued; clearing the field means a later
     * getHandler call would start a fresh thread.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
    }
}
