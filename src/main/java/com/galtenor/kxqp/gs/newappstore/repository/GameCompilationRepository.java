/*
 * Fetches one page of a game compilation, decodes the reply and turns its apps into
 * GaltenorAppInfo entries matched against the locally known apps. requestCompilationDetail builds
 * and posts the request, parses the reply and hands the parsed bean to toCompilationResult, which
 * matches each app through RankingRepository.convertAppInfo. A failure at any stage falls back to
 * a code 1 result whose data is an empty GameCompilationResult, so callers never get null data.
 * The singleton keeps the application context and a lazily created Gson for the life of the
 * process.
 */
package com.galtenor.kxqp.gs.newappstore.repository;

import android.content.Context;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.gs.newappstore.Bean.GameCompilationResult;
import com.galtenor.kxqp.gs.newappstore.Bean.GameCompilationResultBean;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ResponseData2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.XorCodec;
import com.galtenor.kxqp.ui.detail.category.CC1ResponseList;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton that fetches one page of a game compilation and turns its apps into
 * GaltenorAppInfo entries.
 */
public class GameCompilationRepository {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile GameCompilationRepository instance;

    private Context context;
    private Gson gson;

    /**
     * Read once at construction; it is the msg of the preset failure result until a server
     * response replaces it.
     */
    private String serverErrorMessage;

    /**
     * Only the first call's context is used, and later calls ignore their argument. The
     * application context is stored so that the process-wide instance does not keep an Activity
     * alive.
     */
    public static GameCompilationRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (GameCompilationRepository.class) {
                if (instance == null) {
                    instance = new GameCompilationRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private GameCompilationRepository(Context context) {
        this.context = context;
        serverErrorMessage = context.getString(R.string.server_wrong);
    }

    private Gson getGson() {
        if (this.gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public ResponseData<GameCompilationResult> requestCompilationDetail(int page, int pageSize, int compilationId) {
        ResponseData<GameCompilationResult> responseData;
        // Starts from the JSON that VipUtil.getApiInfo returns and adds the compilation and paging
        // fields; page and pageSize are sent unchanged, with no range check.
        JSONObject requestParam = VipUtil.getApiInfo(context);
        try {
            requestParam.put("areas", 1);
            if (SplitApkHelper.fromServer) {
                requestParam.put("supportMulti", 1);
            }
            requestParam.put("compilationId", compilationId);
            requestParam.put("page", page);
            requestParam.put("pageSize", pageSize);
            requestParam.put("controlapi", 1);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d("GameCompilationRepository", "ex: " + e.getMessage());
        }
        LogUtil2.d("GameCompilationRepository", " requestParams:" + requestParam);

        Type type = new TypeToken<ResponseData<GameCompilationResultBean>>() {
        }.getType();

        String serverUrl = "https://api.gamestore.example/v1/shopbanner/compilationdetail";
        int socketTimeout = 10000;
        int connectTimeout = 10000;

        ResponseData responseData2;
        responseData = new ResponseData();
        // Preset failure result (code 1 with the generic server error), returned unchanged when no
        // usable reply arrives.
        responseData.code = 1;
        responseData.msg = serverErrorMessage;

        ResponseData2 response = NetUtils.postForResultSecure(serverUrl, requestParam.toString(), socketTimeout, connectTimeout);
        String rawResponse = null;
        if (response != null) {
            rawResponse = response.data;
            // GSUtil's message replaces the default whenever a response object arrives, even if
            // parsing then fails.
            responseData.msg = GSUtil.getErrorMessage(context, response);
        }
        LogUtil2.d("GameCompilationRepository", " rawResponse:" + rawResponse);
        // Single-pass block: it runs exactly once and only groups the decode and parse steps.
        if (rawResponse != null)
            do {
                //解密网络返回参数，解密失败时按未加密的数据处理
                String decryptResult = rawResponse;
                try {
                    // If decryptPayload throws, decryptResult keeps the raw text, so a plaintext
                    // reply still parses.
                    decryptResult = XorCodec.decryptPayload(rawResponse);
                } catch (Exception e) {
                }
                responseData2 = null;
                try {
                    StringUtils.logLong("GameCompilationRepository", "GameCompilationRepository/getAppList decryptResult:" + decryptResult);
                    responseData2 = getGson().fromJson(decryptResult, type);
                    LogUtil2.d("GameCompilationRepository", "GameCompilationRepository/getAppList getListResponseData: " + responseData2.data);
                } catch (Exception e) {
                    LogUtil2.e("GameCompilationRepository", "GameCompilationRepository/getAppList error:" + e.toString());
                }
                if (responseData2 != null) {
                    if (responseData2.data != null) {
                        // On success the preset is replaced entirely: code becomes 0, and
                        // toCompilationResult leaves msg unset.
                        responseData = toCompilationResult(context, (GameCompilationResultBean) responseData2.data);
                    }
                }
            } while (false);
        // Guarantees non-null data. For example, a null reply yields code 1, the error message and
        // an empty GameCompilationResult.
        if (responseData.data == null) {
            responseData.data = new GameCompilationResult();
        }
        return responseData;
    }


    private ResponseData<GameCompilationResult> toCompilationResult(Context context, GameCompilationResultBean bean) {
        // Indexes every locally known app by package name so that convertAppInfo can reuse an
        // existing entry; when two apps share a package name, the later one wins.
        Map<String, GaltenorAppInfo> appInfoMap = new HashMap<>();
        ResponseData<GameCompilationResult> allAppExtraListResponseData = new ResponseData<>();
        List<GaltenorAppInfo> resultList = new ArrayList<>();

        List<GaltenorAppInfo> list = AppRepository.getInstance(context).getAllApps();
        for (GaltenorAppInfo appInfo : list) {
            appInfoMap.put(appInfo.getAppPackageName(), appInfo);
        }

        // Apps keep the server's order, and a null or empty apps list gives an empty but non-null
        // list.
        if (!ListUtil.isEmpty(bean.apps)) {
            RankingRepository repository = RankingRepository.getInstance(context);
            for (CC1ResponseList.CC1AppInfo info : bean.apps) {
                GaltenorAppInfo appInfo = repository.convertAppInfo(appInfoMap, info);
                // The server's tags and country override whatever convertAppInfo set.
                appInfo.tag = info.tags;
                appInfo.country = info.country;
                resultList.add(appInfo);
            }
        }
        allAppExtraListResponseData.data = new GameCompilationResult();
        allAppExtraListResponseData.data.apps = resultList;
        allAppExtraListResponseData.data.name = bean.name;
        allAppExtraListResponseData.data.introduce = bean.introduce;
        allAppExtraListResponseData.data.titlepimg = bean.titlepimg;
        allAppExtraListResponseData.code = 0;

        return allAppExtraListResponseData;
    }
}
