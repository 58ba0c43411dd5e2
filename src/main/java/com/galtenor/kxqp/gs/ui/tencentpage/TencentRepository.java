/*
 * Fetches game lists and banners from a signed form API, narrows each group to the package names
 * that a second query returns, and hands the results to LiveData observers. Every main request
 * goes through buildFormBody, which signs the sorted parameter map and adds api_sign. Requests
 * then run through ResponseCallExecutor.execute2, which returns the response directly, so
 * loadGames and loadBanners block their calling thread while error toasts are posted with
 * ThreadPool.mainThread. For each group with a handled sence value, the app names are joined and
 * sent to queryZmList, whose comma-separated answer drives filterGames or filterBanners before
 * conversion to AppInfo or BannerItemBean. The reporting methods run on ThreadPool.io and ignore
 * the response.
 */
package com.galtenor.kxqp.gs.ui.tencentpage;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap.AppModel;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap.CategoryModel;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.galtenor.kxqp.gs.ui.tencentpage.result.TencentGame;
import com.galtenor.kxqp.gs.ui.tencentpage.result.ZmGame;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import retrofit2.Call;

/**
 * Singleton: the private constructor forces callers through getInstance.
 */
public class TencentRepository {
    private TencentRepository() {

    }

    /**
     * Returns the one instance created when InstanceHolder is first loaded; the JVM's class
     * initialization makes that creation happen once even with concurrent callers.
     */
    public static TencentRepository getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Requests page 0 with 20 items, then handles each returned group by its sence value: 201
     * groups go to liveData1, 202 groups go to liveData2, and any other value is skipped. A group
     * is posted only when queryZmList returns a non-empty answer, so an observer may receive
     * nothing at all. Call this off the main thread, since both requests wait for their responses.
     */
    public void loadGames(final Context context, final MutableLiveData<List<AppInfo>> liveData1, final MutableLiveData<List<AppInfo>> liveData2) {
        TreeMap<String, String> treeMap = ParamsFactory.buildBaseParams();
        //游戏
        treeMap.put("page_id", "0");
        treeMap.put("page_size", "20");
        // Signing adds api_sign into treeMap, so the map must already hold every other parameter
        // before this call.
        FormBody formBody = buildFormBody(treeMap);
        Call<ResponseData<List<TencentGame>>> call = ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "").getGames(formBody);
        ResponseCallExecutor<List<TencentGame>> executor3 = new ResponseCallExecutor<List<TencentGame>>(context);
        executor3.setCall(call);
        // execute2 returns the response instead of using a callback; success here is code 0, while
        // queryZmList treats code 1 as success.
        final ResponseData<List<TencentGame>> response3 = executor3.execute2();
        if (response3.code == 0) {
            List<TencentGame> data = response3.data;
            for (TencentGame tencentGame : data) {
                if (tencentGame.sence == 201) {
                    List<String> appNames = getGameAppNames(tencentGame);
                    String zmApppkgs = queryZmList(context, appNames);
                    if (!StringUtils.isEmpty(zmApppkgs)) {
                        // For example "a.b,c.d" gives ["a.b","c.d"], and each entry is matched
                        // exactly against a game's app_name.
                        String[] split = zmApppkgs.split(",");
                        TencentGame filterTencentGame = filterGames(tencentGame, split);
                        // filterGames replaces games on the same TencentGame object, so
                        // tencentGame now holds only the matched games.
                        List<AppInfo> addAppInfos = toAppInfos(identity(filterTencentGame));
                        if (liveData1 != null) {
                            liveData1.postValue(addAppInfos);
                        }
                    }
                } else if (tencentGame.sence == 202) {
                    List<String> appNames = getGameAppNames(tencentGame);
                    String zmApppkgs = queryZmList(context, appNames);
                    if (!StringUtils.isEmpty(zmApppkgs)) {
                        String[] split = zmApppkgs.split(",");
                        TencentGame filterTencentGame = filterGames(tencentGame, split);
                        List<AppInfo> addAppInfos = toAppInfos(identity(filterTencentGame));
                        if (liveData2 != null) {
                            liveData2.postValue(addAppInfos);
                        }
                    }
                }
            }
        } else {
            // The toast must be shown on the main thread; the response is final so that the
            // Runnable can read it.
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    int errorId = R.string.connect_service_error;
                    // An SSL handshake failure while the device clock is judged wrong gets the
                    // local-time message instead of the generic one.
                    if (response3 != null && response3.msg != null && response3.msg.contains("javax.net.ssl.SSLHandshakeException")) {
                        if (!TimeUtil.isSystemTimeCorrect(context)) {//system time error
                            errorId = R.string.connect_server_local_time_error;
                        }
                    }
                    ToastUtil.showToast(context, context.getString(errorId));
                    Log.d("TencentRepo", "connect_service_error " + response3);
                    BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                    biEventDialogShow.dialog_type = "toast";
                    // The ':-1' tag in the reported toast name tells this failure apart from
                    // loadBanners (':-2') and queryZmList (':-6').
                    biEventDialogShow.toast_name = context.getString(errorId) + ":-1" + ",response=" + response3;
                    BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
                }
            });
        }
    }

    /**
     * Same request flow as loadGames but without paging parameters. Sence 102 banners go to
     * liveData1 as Banner objects, sence 103 banners are converted to BannerItemBean and go to
     * liveData2, and each posted set is also reported through reportEvent with its joined ids.
     */
    public void loadBanners(final Context context, final MutableLiveData<List<TencentGame.Banner>> liveData1, final MutableLiveData<List<BannerItemBean>> liveData2) {
        TreeMap<String, String> treeMap = ParamsFactory.buildBaseParams();
        FormBody formBody = buildFormBody(treeMap);
        Call<ResponseData<List<TencentGame>>> call = ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "").getBanners(formBody);
        ResponseCallExecutor<List<TencentGame>> executor3 = new ResponseCallExecutor<List<TencentGame>>(context);
        executor3.setCall(call);
        final ResponseData<List<TencentGame>> response3 = executor3.execute2();
        if (response3.code == 0) {
            List<TencentGame> data = response3.data;
            // Tracks whether liveData1 got a value, so its observer can be sent an empty list
            // instead of never hearing back.
            boolean bannerValid = false;
            for (TencentGame tencentGame : data) {
                if (tencentGame.sence == 102) {
                    List<String> appNames = getBannerAppNames(tencentGame);
                    String zmApppkgs = queryZmList(context, appNames);
                    if (!StringUtils.isEmpty(zmApppkgs)) {
                        String[] split = zmApppkgs.split(",");
                        List<TencentGame.Banner> filterBanners = filterBanners(tencentGame, split);
                        // Reporting runs on ThreadPool.io, so it does not delay the postValue that
                        // follows.
                        getInstance().reportEvent(context, "2", "102", "305", "1", joinBannerIds(filterBanners));
                        liveData1.postValue(filterBanners);
                        bannerValid = true;
                    }
                } else if (tencentGame.sence == 103) {
                    List<String> appNames = getBannerAppNames(tencentGame);
                    String zmApppkgs = queryZmList(context, appNames);
                    if (!StringUtils.isEmpty(zmApppkgs)) {
                        String[] split = zmApppkgs.split(",");
                        List<TencentGame.Banner> filterBanners = filterBanners(tencentGame, split);
                        List<BannerItemBean> bannerItemBeans = toBannerItems(filterBanners);
                        getInstance().reportEvent(context, "2", "103", "305", "1", joinBannerItemIds(bannerItemBeans));
                        liveData2.postValue(bannerItemBeans);
                    }
                }
            }
            // Covers a missing 102 group, a failed name query and an empty query answer alike.
            if (!bannerValid) {
                if (liveData1 != null) {
                    liveData1.postValue(new ArrayList<>());
                }
            }
        } else {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    int errorId = R.string.connect_service_error;
                    if (response3 != null && response3.msg != null && response3.msg.contains("javax.net.ssl.SSLHandshakeException")) {
                        if (!TimeUtil.isSystemTimeCorrect(context)) {//system time error
                            errorId = R.string.connect_server_local_time_error;
                        }
                    }
                    ToastUtil.showToast(context, context.getString(errorId));
                    Log.d("TencentRepo", "connect_service_error 2 " + response3);
                    BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                    biEventDialogShow.dialog_type = "toast";
                    biEventDialogShow.toast_name = context.getString(errorId) + ":-2" + ",response=" + response3;
                    BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
                }
            });
        }
    }

    /**
     * Appends each id with a trailing comma and then drops the last character, for example ids 4
     * and 9 give "4,9," and then "4,9".
     */
    public String joinBannerIds(List<TencentGame.Banner> filterBanners) {
        StringBuilder buffers = new StringBuilder();
        for (TencentGame.Banner banner : filterBanners) {
            buffers.append(banner.id + ",");
        }
        buffers = new StringBuilder(buffers.subSequence(0, buffers.length() - 1));
        return buffers.toString();
    }

    /**
     * Same joining as joinBannerIds, but over converted items, whose id is set from the Banner id
     * in toBannerItems.
     */
    private String joinBannerItemIds(List<BannerItemBean> bannerItemBeans) {
        StringBuilder buffers = new StringBuilder();
        for (BannerItemBean banner : bannerItemBeans) {
            buffers.append(banner.id + ",");
        }
        buffers = new StringBuilder(buffers.subSequence(0, buffers.length() - 1));
        return buffers.toString();
    }

    /**
     * Builds the ext id string from the AppInfo ids and sends one event without waiting; the
     * joining and the request both run on ThreadPool.io and the response is discarded.
     */
    public void reportAppList(final Context context, final String type, final String scene_code, final String scene_position, final String video_no, final List<AppInfo> appInfos) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String appIds = joinAppIds(appInfos);
                //游戏
                TreeMap<String, String> treeMap = ParamsFactory.buildEventParams(type, scene_code, scene_position, video_no, appIds);
                FormBody formBody = buildFormBody(treeMap);
                Call<ResponseData<Object>> call = ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "").reportEvent(formBody);
                ResponseCallExecutor<Object> executor3 = new ResponseCallExecutor<Object>(context);
                executor3.setCall(call);
                executor3.execute2();
            }
        });
    }

    /**
     * Like reportAppList but takes an already joined ext_id; the request is sent on ThreadPool.io
     * and its result is not used.
     */
    public void reportEvent(final Context context, final String type, final String scene_code, final String scene_position, final String video_no, final String ext_id) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                TreeMap<String, String> treeMap = ParamsFactory.buildEventParams(type, scene_code, scene_position, video_no, ext_id);
                FormBody formBody = buildFormBody(treeMap);
                Call<ResponseData<Object>> call = ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "").reportEvent(formBody);
                ResponseCallExecutor<Object> executor3 = new ResponseCallExecutor<Object>(context);
                executor3.setCall(call);
                executor3.execute2();
            }
        });
    }

    /**
     * Null or empty input returns "" before the trim, so the trailing-comma removal only runs once
     * at least one id was appended; ids 3 and 8 give "3,8".
     */
    public String joinAppIds(List<AppInfo> appInfos) {
        StringBuilder appIds = new StringBuilder();
        if (appInfos == null || appInfos.size() == 0) {
            return "";
        }
        if (appInfos != null && appInfos.size() != 0) {
            for (AppInfo appInfo : appInfos) {
                appIds.append(appInfo.id + ",");
            }
        }
        appIds = new StringBuilder(appIds.subSequence(0, appIds.length() - 1));
        return appIds.toString();
    }

    /**
     * Each banner becomes an appDetail item whose url and appInfo.apkpkg both take the banner's
     * app_name, while name and apkname take game_name; output order matches input order.
     */
    public List<BannerItemBean> toBannerItems(List<TencentGame.Banner> filterBanners) {
        List<BannerItemBean> bannerItemBeans = new ArrayList<>();
        for (TencentGame.Banner banner : filterBanners) {
            BannerItemBean bannerItemBean = new BannerItemBean();
            //类型
            bannerItemBean.type = "appDetail";
            //标题
            bannerItemBean.name = banner.game_name;
            //跳转地址
            bannerItemBean.url = banner.app_name;
            //图片地址
            bannerItemBean.img = banner.picture_url;
            bannerItemBean.id = banner.id;
            bannerItemBean.appInfo = new BannerItemBean.AppInfo();
            bannerItemBean.appInfo.apkpkg = banner.app_name;
            bannerItemBean.appInfo.apkname = banner.game_name;
            bannerItemBeans.add(bannerItemBean);
        }
        return bannerItemBeans;
    }

    /*
     *返回Banner
     */
    public List<TencentGame.Banner> filterBanners(TencentGame tencentGame, String[] split) {
        // Result order follows split, not the banner list: split ["p2","p1"] puts p2's banners
        // first. A name appearing twice in split adds its banners twice, and names with no banner
        // add nothing.
        List<TencentGame.Banner> filterBanner = new ArrayList<>();
        for (String s : split) {
            for (TencentGame.Banner banner : tencentGame.banners) {
                if (s.equals(banner.app_name)) {
                    filterBanner.add(banner);
                }
            }
        }
        return filterBanner;
    }

    /**
     * Null or empty banners give an empty list, which makes queryZmList return null so the caller
     * skips the group.
     */
    public List<String> getBannerAppNames(TencentGame tencentGame) {
        List<String> appNames = new ArrayList<>();
        List<TencentGame.Banner> banners = tencentGame.banners;
        if (banners == null || banners.size() == 0) {
            return appNames;
        }
        if (banners != null && banners.size() != 0) {
            for (TencentGame.Banner banner : banners) {
                appNames.add(banner.app_name);
            }
        }
        return appNames;
    }

    /**
     * Unlike getBannerAppNames, this expects games to be non-null.
     */
    private List<String> getGameAppNames(TencentGame tencentGame) {
        List<String> list = new ArrayList<>();
        List<TencentGame.Game> games = tencentGame.games;
        for (TencentGame.Game game : games) {
            list.add(game.app_name);
        }
        return list;
    }

    /**
     * Keeps the games whose app_name equals a name in split, ordered by split; a null or empty
     * split returns the group unchanged.
     */
    private TencentGame filterGames(TencentGame tencentGame, String[] split) {
        List<TencentGame.Game> games = tencentGame.games;
        List<TencentGame.Game> filterGames = new ArrayList<>();
        if (split == null || split.length == 0) {
            return tencentGame;
        }
        for (String s : split) {
            for (TencentGame.Game game : games) {
                // game.app_name is the receiver of equals, so every game needs a non-null
                // app_name.
                if (game.app_name.equals(s)) {
                    filterGames.add(game);
                }
                // The size check runs after each comparison and stops scanning the games for the
                // current name once ten have been kept.
                if (filterGames.size() == 10) {
                    break;
                }
            }
        }
        // Mutates the passed object rather than building a new one, so the caller's TencentGame
        // loses the unmatched games.
        tencentGame.games = filterGames;
        return tencentGame;
    }

    /**
     * Joins the names with commas, for example ["a","b"] becomes "a,b", and asks the service which
     * of them to keep; the answer is a comma-separated string. Returns null for no names or for a
     * failed response, and both callers treat null like an empty answer.
     */
    private String queryZmList(final Context context, List<String> appNames) {
        StringBuilder appName = new StringBuilder();
        if (appNames == null || appNames.size() == 0) {
            return null;
        }
        for (String s : appNames) {
            appName.append(s).append(",");
        }
        // The list is non-empty here, so dropping the last character removes only the trailing
        // comma.
        String string = appName.substring(0, appName.length() - 1);
        Call<ResponseData<ZmGame>> call = ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "https://api.service.example/").queryZmGames(string);
        ResponseCallExecutor<ZmGame> executor = new ResponseCallExecutor<ZmGame>(context);
        executor.setCall(call);
        final ResponseData<ZmGame> response = executor.execute2();
        // Code 1 is success for this endpoint, unlike code 0 for the game and banner endpoints.
        if (response.code == 1) {
            ZmGame z = response.data;
            return z.list;
        } else {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    int errorId = R.string.connect_service_error;
                    if (response != null && response.msg != null && response.msg.contains("javax.net.ssl.SSLHandshakeException")) {
                        if (!TimeUtil.isSystemTimeCorrect(context)) {//system time error
                            errorId = R.string.connect_server_local_time_error;
                        }
                    }
                    ToastUtil.showToast(context, context.getString(errorId));
                    Log.d("TencentRepo", "connect_service_error 3 " + response);
                    BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                    biEventDialogShow.dialog_type = "toast";
                    // ':-6' marks this query in the reported toast name.
                    biEventDialogShow.toast_name = context.getString(errorId) + ":-6" + ",response=" + response;
                    BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
                }
            });
        }
        return null;
    }

    /**
     * Builds each AppInfo from name, app_name and icon_url, then sets desc and id; a null group
     * yields an empty list.
     */
    private List<AppInfo> toAppInfos(TencentGame tencentGame) {
        List<AppInfo> appInfos = new ArrayList<>();
        if (tencentGame == null) {
            return appInfos;
        }
        List<TencentGame.Game> games = tencentGame.games;
        for (TencentGame.Game game : games) {
            AppInfo appInfo = new AppInfo(game.name, game.app_name, game.icon_url);
            appInfo.desc = game.desc;
            appInfo.id = game.id;
            appInfos.add(appInfo);
        }
        return appInfos;
    }

    /**
     * Holder class for lazy, once-only creation of the singleton.
     */
    private static class InstanceHolder {
        public static TencentRepository instance = new TencentRepository();
    }

    /**
     * Returns its argument unchanged; loadGames passes the filtered group through it before
     * conversion.
     */
    public TencentGame identity(TencentGame t) {
        return t;
    }

    /**
     * Wraps the apps into a discovery category with the tencent_game_list style and its layouts.
     * Returns null rather than an empty category when there are no apps, so callers must check the
     * result before adding it.
     */
    public static CategoryModel buildGameSelectModule(Context context, List<AppInfo> appInfos) {
        CategoryModel categoryModel = new CategoryModel();
        categoryModel.title = context.getResources().getString(R.string.tencent_game_select);
        categoryModel.id = "";
        categoryModel.styleType = "tencent_game_list";
        categoryModel.categoryId = "";
        categoryModel.style = R.layout.discovery_item_tencent_game;
        List<AppModel> appModelInfos = new ArrayList<>();
        if (appInfos == null || appInfos.size() == 0) {
            return null;
        }
        for (AppInfo appInfo : appInfos) {
            AppModel appModel = new AppModel();
            appModel.name = appInfo.name;
            appModel.pkg = appInfo.packageName;
            appModel.icon = appInfo.icon;
            appModel.id = appInfo.id;
            appModel.style = R.layout.item_tencent_game_list;
            appModelInfos.add(appModel);
        }
        categoryModel.appList = appModelInfos;
        return categoryModel;
    }

    /**
     * 创建表单形式的数据
     */
    private FormBody buildFormBody(TreeMap<String, String> params) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        //表单格式的数据
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        StringBuffer signData = new StringBuffer();
        // TreeMap iterates keys in ascending order, so the signed string does not depend on
        // insertion order: page_size=20 and page_id=0 sign as "page_id=0&page_size=20".
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            signData.append(key).append("=").append(value).append("&");
        }
        // Drops the trailing '&'; this needs at least one parameter in the map.
        String signDataStr = signData.substring(0, signData.length() - 1);
        Log.d("TencentRepo", "tencent sign data   " + signDataStr);
        String signStr = signString(signDataStr);
        Log.d("TencentRepo", "tencent sign result   " + signStr);
        // api_sign is added after signing, so it is not part of the signed string but is sent with
        // the other fields.
        params.put("api_sign", signStr);
        for (Map.Entry<String, String> en : params.entrySet()) {
            formBodyBuilder.add(en.getKey(), en.getValue());
        }
        FormBody formBody = formBodyBuilder.build();
        Log.d("TencentRepo", "tencent FormBody contentType " + " " + formBody.contentType() + "  data " + " " + formBody.toString());
        // A second body is built from the same builder, holding the same fields as the one logged
        // above.
        return formBodyBuilder.build();
    }

    /**
     * Hex-encodes the HmacSigner.hmacSha1 result for the data; any exception is printed and an
     * empty string is returned, so the request still goes out with an empty api_sign.
     */
    public String signString(String signData) {
        String sign = "";
        try {
            sign = HmacSigner.toHex(HmacSigner.hmacSha1(signData, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
}
