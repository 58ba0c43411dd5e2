/*
 * Loads one page of games for a tag and hands it to the ranking-list view that this presenter
 * inherits. getAppList runs getAppListByTag on mWorkHandler, where the tag API is called
 * synchronously. It then posts the list to the view on mUIHandler, or an empty list when nothing
 * came back. A second route, getAppListByTagWithCC1Version, posts a JSON request built from
 * VipUtil's API info to a URL chosen by tagType. It can cache the raw reply, and it parses that
 * reply through getListResponseData and getGaltenorAppList into a ResponseData.
 */
package com.galtenor.kxqp.ui.detail.category;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.GameTagContentBean;
import com.galtenor.kxqp.bitmap.bean.RequestList;
import com.galtenor.kxqp.bitmap.bean.ResponseList;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListPresenter;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ResponseData2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.galtenor.kxqp.task.store.XorCodec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryListPresenter extends RankingListPresenter {
    private static final String TAG = "CategoryListPresenter";
    private Gson mGson;
    /**
     * Stays -1 until setTagType is called; only the value 2 makes the second route post to
     * goodTagPkgUrl, and every other value uses rankListByTagUrl.
     */
    private int tagType = -1;
    /**
     * Looked up once from the server_wrong string resource; it is the default msg of each result
     * getListResponseData builds.
     */
    private final String mErrorMessage;

    public CategoryListPresenter(RankingListFragment view, Context context) {
        super(view, context);
        mGson = new Gson();
        mErrorMessage = SwipeResourceUtil.getString(mContext,"server_wrong");
    }

    /**
     * 获取更多游戏列表
     *
     * @param page
     * @param size
     * @param tag
     */
    @Override
    public void getAppList(final int page, final int size, final String tag,
            boolean isFirstRefresh,String appPackage) {
        // isFirstRefresh and appPackage are not read. The blocking fetch runs on the work handler,
        // and only setData is posted to the UI handler, where it is skipped if mView is null by
        // then.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<GaltenorAppInfo> appInfoList = getAppListByTag(
                        tag, page, size);
                // A null list means no response or no data; the view then gets an empty list, so
                // both outcomes end with setData and stopRefresh.
                if (appInfoList != null) {
                    stopRefresh();
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                mView.setData(appInfoList);
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                mView.setData(new ArrayList<GaltenorAppInfo>());
                            }
                        }
                    });
                    stopRefresh();
                }
            }
        });
    }

    private List<GaltenorAppInfo> getAppListByTag(String gametags, int pager, int pageSize) {
        List<GaltenorAppInfo> appInfoList = null;
        // execute() blocks until the call completes; page and size go out as strings and the
        // second argument is null.
        Response<GameTagContentBean> response = ApiManager2.create(ServerApi.class).getGameListByTag(gametags, null
                , String.valueOf(pager), String.valueOf(pageSize)).execute().getResponse();
        if (response != null && response.data() != null) {
            appInfoList = response.data().convert2AppInfo(mContext);
        }
        return appInfoList;
    }

    /**
     * Returns a ResponseData that is never null, because getListResponseData always builds one;
     * code 1 with a message means failure, and code 0 means a parsed list.
     */
    private ResponseData<List<GaltenorAppInfo>> getAppListByTagWithCC1Version(int page, int size, String tag,
                                                                                 boolean needFormaPrice, boolean needCache, String appPackage) {
        String mResultString = null;
        RequestList params = null;
        JSONObject apiInfo = VipUtil.getApiInfo(mContext);
        // A parse failure, including a null apiInfo, is caught and leaves params null, so none of
        // the setters below run.
        try {
            Type type = new TypeToken<RequestList>() {}.getType();
            params = mGson.fromJson(apiInfo.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "ex: " + e.getMessage());
        }

        if (params != null) {
            List<String> fields = new ArrayList<>();
            fields.add("all");
            params.setField(fields);
            List<String> ids = new ArrayList<>();
            ids.add(tag);
            params.setId(ids);
            params.setTagId(tag);
            params.setPage(String.valueOf(page));
            params.setType("list");
            // pos carries needFormaPrice as 1 or 0. For page 2, size 20 and tag "7", the request
            // holds page "2", size "20", id ["7"] and tagId "7".
            params.setPos(needFormaPrice ? 1 : 0);
            params.setSize(String.valueOf(size));
            params.setAreas(1);
            if (SplitApkHelper.fromServer) {
                params.setSupportMulti(1);
            }
        }
        String requestDataString = mGson.toJson(params);
        LogUtil2.d(TAG, "getAppListByTagWithCC1Version:  requestDataString:" + requestDataString);
        ResponseData2 result = NetUtils.postForResultSecure(tagType == 2 ?
                        ServerUrls.goodTagPkgUrl : ServerUrls.rankListByTagUrl,
                requestDataString, 10 * 1000, 10 * 1000);
        if (result != null) {
            mResultString = result.data;
        }
        // The reply is cached as received, before decryption, in a file whose path is built from
        // page, size, tag and needFormaPrice, so each combination has its own file.
        if (needCache && mResultString != null) {
            File saveFile = new File(PathUtil.getRankCachePath(mContext, page, size, tag, needFormaPrice));
            FileUtil.writeString(saveFile, mResultString);
        }
        ResponseData<List<GaltenorAppInfo>> responseData = getListResponseData(mResultString);
        // data stays null only when no list could be parsed; if the server did reply, the default
        // message is replaced by one GSUtil derives from that reply.
        if (responseData != null && responseData.data == null && result != null) {
            responseData.msg = GSUtil.getErrorMessage(mContext, result);
        }
        return responseData;
    }

    /**
     * Starts from a failure result (code 1, default message) and replaces it only when the text
     * parses into a non-empty list whose first element transforms to a non-null ResponseList; any
     * later elements are ignored.
     */
    private ResponseData<List<GaltenorAppInfo>> getListResponseData(String result) {
        ResponseData<List<GaltenorAppInfo>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        if (result != null) {
            // falls back to the raw result when decryption fails
            String decryptResult = result;
            try {
                decryptResult = XorCodec.decryptPayload(result);
            } catch (Exception e) {
            }

            ResponseData<List<CC1ResponseList>> responseDataCC1 = null;
            try {
                LogUtil2.d(TAG, "getListResponseData:  decryptResult:" + decryptResult);
                StringUtils.logLong("CategoryListPresenter", decryptResult);
                Type type1 = new TypeToken<ResponseData<List<CC1ResponseList>>>() {
                }.getType();
                responseDataCC1 = mGson.fromJson(decryptResult, type1);
                LogUtil2.d(TAG, "getListResponseData: " + responseDataCC1.data);
            } catch (Exception e) {
                LogUtil2.e(TAG, "RankingRepository/getListResponseData:" + e.toString());
            }
            if (responseDataCC1 != null) {
                List<CC1ResponseList> listResponseList = responseDataCC1.data;
                if (listResponseList != null && listResponseList.size() > 0) {
                    ResponseList responseList = listResponseList.get(0).transform();
                    if (responseList != null) {
                        // GMS state is added to the transformed list, while the returned apps are
                        // built from the first element's own CC1 list.
                        GameTypeHelper.addGmsState(mContext, responseList.list);
                        responseData = getGaltenorAppList(mContext, listResponseList.get(0).list);
                    }
                }
            }
        }
        return responseData;
    }

    /**
     * Converts each CC1 entry with RankingRepository.convertAppInfo against a map of the apps
     * InitialData holds, keyed by package name; if two of those share a package name, the later
     * one keeps the slot.
     */
    private ResponseData<List<GaltenorAppInfo>> getGaltenorAppList(Context context,
                                                                         List<CC1ResponseList.CC1AppInfo> appInfos) {
        Map<String, GaltenorAppInfo> allAppInfo = new HashMap<>();
        ResponseData<List<GaltenorAppInfo>> responseData = new ResponseData<>();
        List<GaltenorAppInfo> galtenorAppList = new ArrayList<>();
        List<GaltenorAppInfo> appInfoList =
                InitialData.getInstance(context).getAppInfos();
        for (GaltenorAppInfo appInfo : appInfoList) {
            allAppInfo.put(appInfo.getAppPackageName(), appInfo);
        }
        // A null or empty input still gives code 0 with an empty list.
        if (!ListUtil.isEmpty(appInfos)) {
            RankingRepository repository = RankingRepository.getInstance(context);
            for (CC1ResponseList.CC1AppInfo cc1AppInfo : appInfos) {
                GaltenorAppInfo appInfo = repository.convertAppInfo(allAppInfo, cc1AppInfo);
                // tag and country are set after conversion, so they replace whatever
                // convertAppInfo put there; output keeps input order, so entries A, B give a list
                // A, B.
                appInfo.tag = cc1AppInfo.tags;
                appInfo.country = cc1AppInfo.country;
                galtenorAppList.add(appInfo);
            }
        }
        responseData.data = galtenorAppList;
        responseData.code = 0;
        return responseData;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }
}
