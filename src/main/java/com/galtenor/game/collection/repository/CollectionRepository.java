/*
 * Builds and sends the client's requests to the game-list collection service: creating, editing,
 * removing and listing collections, collecting and liking them, adding apps, comments, complaints,
 * banners and search recommendations. Every public method starts from buildCommonParams, which
 * gathers device, build, channel and client-identity fields into a fresh JSONObject. The method
 * then adds its own request fields and hands the serialized body and a fixed endpoint URL to the
 * shared RepositoryExecutor. The executor posts the body and decrypts the reply, then calls the
 * method's anonymous ResponseParser, which uses the one Gson instance and a TypeToken to build a
 * ResponseData of the expected bean type. Each call returns only after the request and the parsing
 * finish.
 */
package com.galtenor.game.collection.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.gs.util.ConvertUtil;
import com.galtenor.game.collection.bean.CollectionBannerBean;
import com.galtenor.game.collection.bean.CollectionCategoryBean;
import com.galtenor.game.collection.bean.CollectionCommentBean;
import com.galtenor.game.collection.bean.CollectionCreateBean;
import com.galtenor.game.collection.bean.CollectionDetailBean;
import com.galtenor.game.collection.bean.CollectionMineBean;
import com.galtenor.game.collection.bean.CollectionSearchRecommendBean;
import com.galtenor.game.collection.util.ClientIdentity;
import com.galtenor.game.collection.util.SystemInfo;
import com.galtenor.game.collection.router.main.MainRouterHolder;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionRepository {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed repository.
     */
    private static volatile CollectionRepository instance;
    private static boolean debugMode;
    /**
     * Chosen once when the class is initialized, and every endpoint constant below is concatenated
     * from it at that same moment, so changing debugMode later changes none of the URLs.
     */
    private static final String baseUrl = debugMode ? "http://10.0.0.97:8083/" : "https://api.collection-service.example/";
    private static final String createUrl = baseUrl + "/gamelist/create";
    private static final String mylistUrl = baseUrl + "/gamelist/mylist";
    private static final String collectUrl = baseUrl + "/gamelist/collect";
    private static final String likeUrl = baseUrl + "/gamelist/like";
    private static final String addAppsUrl = baseUrl + "/gamelist/add";
    private static final String collectListUrl = baseUrl + "/gamelist/collectlist";
    /**
     * Unlike the other endpoints, this path has a version segment and no leading slash.
     */
    private static final String detailUrl = baseUrl + "v1/gamelist/detail";
    private static final String updateUrl = baseUrl + "/gamelist/update";
    private static final String removeUrl = baseUrl + "/gamelist/remove";
    private static final String updateAppsUrl = baseUrl + "/gamelist/updateapp";

    private static final String complaintReasonsUrl = baseUrl + "/gamelist/complaintreasons";
    private static final String complaintUrl = baseUrl + "/gamelist/complaint";
    private static final String commentListUrl = baseUrl + "/gamelist/commentlist";
    private static final String commentUrl = baseUrl + "/gamelist/comment";
    private static final String recommendUrl = baseUrl + "/gamelist/recommend";
    private static final String bannerUrl = baseUrl + "/gamelist/banner";
    private static final String indexUrl = baseUrl + "/gamelist/index";
    private static final String commentLikeUrl = baseUrl + "/gamelist/cmtlike";
    private static final String commentDeleteUrl = baseUrl + "/gamelist/cmtdel";
    /**
     * Holds the application context and is passed to buildCommonParams on every request.
     */
    private Context context;
    /**
     * Shared by every anonymous parser; each parser supplies only the target type.
     */
    private Gson gson;

    private RepositoryExecutor executor;

    /**
     * The context argument is used only by the first call that creates the instance; later calls
     * ignore it and return the existing repository.
     */
    public static CollectionRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CollectionRepository.class) {
                if (instance == null) {
                    // Storing the application context rather than the caller's keeps the
                    // long-lived singleton from holding on to an Activity.
                    instance = new CollectionRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private CollectionRepository(Context context) {
        this.context = context.getApplicationContext();
        gson = new Gson();
        executor = new RepositoryExecutor(context.getApplicationContext());
    }

    /**
     * Sends the new collection's title and privacy value as given, and parses the reply data as a
     * CollectionCreateBean.
     */
    public ResponseData<CollectionCreateBean> createCollection(String title, int privacy) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("title", title);
            commonParams.put("privacy", privacy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), createUrl, new ResponseParser<CollectionCreateBean>() {
            @Override
            public ResponseData<CollectionCreateBean> parseResponse(String response) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds the
                // bean type inside ResponseData instead of a generic map.
                return gson.fromJson(response, new TypeToken<ResponseData<CollectionCreateBean>>() {
                }.getType());
            }
        });
    }

    public ResponseData<List<CollectionMineBean>> getMyCollections() {
        JSONObject json = buildCommonParams(context);
        return executor.execute(json.toString(), mylistUrl, new ResponseParser<List<CollectionMineBean>>() {
            @Override
            public ResponseData<List<CollectionMineBean>> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<List<CollectionMineBean>>>() {
                }.getType());
            }
        });
    }

    public ResponseData<CollectionDetailBean> getCollectionDetail(long id) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("id", id);
            // supportMulti is sent as "1" only when the main router reports split support;
            // otherwise the key is left out entirely.
            if (MainRouterHolder.mainRouter.isSplitSupport()) {
                commonParams.put("supportMulti", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executor.execute(commonParams.toString(), detailUrl, new ResponseParser<CollectionDetailBean>() {
            @Override
            public ResponseData<CollectionDetailBean> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<CollectionDetailBean>>() {
                }.getType());
            }
        });
    }

    /**
     * The collect endpoint names the collection "listid", while like, update and detail use "id".
     */
    public ResponseData<Object> setCollected(long collectionId, boolean isCancelled) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("listid", collectionId);
            // isCancelled maps to the cancel flag: true sends cancel 1, false sends cancel 0, so
            // the same call both sets and clears the state.
            commonParams.put("cancel", isCancelled ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), collectUrl, new ResponseParser<Object>() {
            @Override
            public ResponseData<Object> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    /**
     * Same request shape as setCollected, but keyed by "id" and sent to the like endpoint.
     */
    public ResponseData<Object> setLiked(long collectionId, boolean isCancelled) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("id", collectionId);
            commonParams.put("cancel", isCancelled ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), likeUrl, new ResponseParser<Object>() {
            @Override
            public ResponseData<Object> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    /**
     * Adds the single app appId to every collection listed in toIds, which is sent as the JSON
     * array "list".
     */
    public ResponseData<Object> addAppsToCollection(long appId, List<Long> toIds) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("appid", appId);
            commonParams.put("list", new JSONArray(toIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), addAppsUrl, new ResponseParser<Object>() {
            @Override
            public ResponseData<Object> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    /**
     * Partial update: only the arguments that carry a value are sent, together with the collection
     * id.
     */
    public ResponseData<Object> updateCollection(long collectionId, String imgUrl, String title, String description, Integer privacy) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("id", collectionId);
            // Null and empty strings are both skipped, so this method cannot send an empty image,
            // title or intro.
            if (!TextUtils.isEmpty(imgUrl)) {
                commonParams.put("titleimg", imgUrl);
            }
            if (!TextUtils.isEmpty(title)) {
                commonParams.put("title", title);
            }
            if (!TextUtils.isEmpty(description)) {
                commonParams.put("intro", description);
            }
            // privacy is an Integer so that null means "leave out"; a value of 0 is still sent.
            if (privacy != null) {
                commonParams.put("privacy", privacy);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), updateUrl, new ResponseParser<Object>() {
            @Override
            public ResponseData<Object> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    /**
     * Sends the given app ids as the "apps" array for collection id; unlike addAppsToCollection,
     * the ids here are ints.
     */
    public ResponseData<Object> updateCollectionApps(long collectionId, List<Integer> appIds) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("id", collectionId);
            commonParams.put("apps", new JSONArray(appIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), updateAppsUrl, new ResponseParser<Object>() {
            @Override
            public ResponseData<Object> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    /**
     * Collections of other users that this user has collected.
     */
    public ResponseData<List<CollectionMineBean>> getCollectedCollections() {
        JSONObject json = buildCommonParams(context);
        // Parses to the same CollectionMineBean list type as getMyCollections, but reads the
        // collect-list endpoint.
        return executor.execute(json.toString(), collectListUrl, new ResponseParser<List<CollectionMineBean>>() {
            @Override
            public ResponseData<List<CollectionMineBean>> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<List<CollectionMineBean>>>() {
                }.getType());
            }
        });
    }

    /**
     * Deletes one of the user's own collections; like the collect endpoint it takes "listid".
     */
    public ResponseData<Object> removeCollection(long collectionId) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("listid", collectionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), removeUrl, new ResponseParser<Object>() {
            @Override
            public ResponseData<Object> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    public ResponseData<List<CollectionBannerBean>> getBanners() {
        // Only the common device fields are sent; the banner endpoint takes no extra parameters.
        JSONObject json = buildCommonParams(context);
        return executor.execute(json.toString(), bannerUrl, new ResponseParser<List<CollectionBannerBean>>() {
            @Override
            public ResponseData<List<CollectionBannerBean>> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<List<CollectionBannerBean>>>() {
                }.getType());
            }
        });
    }

    /**
     * One page of the store's collections of the given tab (0 hot, 1 latest).
     */
    public ResponseData<List<CollectionCategoryBean>> getStoreCollections(int type, int page, int limit) {
        // The store endpoint takes its page size as "limit", whereas getComments sends "pageSize".
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("type", type);
            commonParams.put("page", page);
            commonParams.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), indexUrl, new ResponseParser<List<CollectionCategoryBean>>() {
            @Override
            public ResponseData<List<CollectionCategoryBean>> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<List<CollectionCategoryBean>>>() {
                }.getType());
            }
        });
    }

    public ResponseData<List<String>> getComplaintReasons() {
        JSONObject commonParams = buildCommonParams(context);
        // The reply data is parsed as a plain list of reason strings.
        return executor.execute(commonParams.toString(), complaintReasonsUrl, new ResponseParser<List<String>>() {
            @Override
            public ResponseData<List<String>> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<List<String>>>() {
                }.getType());
            }
        });
    }

    /**
     * Files a complaint about collection id, or about one of its comments when commentId is
     * positive.
     */
    public ResponseData<Object> reportCollection(long id, long commentId, String title, String content) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("id", id);
            // A commentId of 0 or less leaves out "cid", so the complaint carries only the
            // collection id.
            if (commentId > 0) {
                commonParams.put("cid", commentId);
            }

            // org.json removes a key when put is given a null value, so a null title or content
            // leaves that key out of the body.
            commonParams.put("title", title);
            commonParams.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), complaintUrl, new ResponseParser<Object>() {
            @Override
            public ResponseData<Object> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    /**
     * Requests one page of comments for collection id, with page and pageSize passed through
     * unchanged.
     */
    public ResponseData<List<CollectionCommentBean>> getComments(long id, int page, int pageSize) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("id", id);
            commonParams.put("page", page);
            commonParams.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), commentListUrl, new ResponseParser<List<CollectionCommentBean>>() {
            @Override
            public ResponseData<List<CollectionCommentBean>> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<List<CollectionCommentBean>>>() {
                }.getType());
            }
        });
    }

    public ResponseData<Object> addComment(long id, String content, long commendId) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("id", id);
            // A positive commendId is sent as "reply", e.g. 42 gives "reply":42; 0 or less sends a
            // top-level comment with no reply key.
            if (commendId > 0)
                commonParams.put("reply", commendId);
            commonParams.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executor.execute(commonParams.toString(), commentUrl, new ResponseParser<Object>() {
            @Override
            public ResponseData<Object> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    /**
     * Sends the package names as the "pkgs" array and parses the reply data as a list of
     * CollectionSearchRecommendBean.
     */
    public ResponseData<List<CollectionSearchRecommendBean>> getSearchRecommendations(List<String> pkgArray) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("pkgs", new JSONArray(pkgArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executor.execute(commonParams.toString(), recommendUrl, new ResponseParser<List<CollectionSearchRecommendBean>>() {
            @Override
            public ResponseData<List<CollectionSearchRecommendBean>> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<List<CollectionSearchRecommendBean>>>() {
                }.getType());
            }
        });
    }

    /**
     * Same id and cancel pattern as setLiked, but the id is a comment's and the endpoint is the
     * comment-like one.
     */
    public ResponseData<Object> setCommentLiked(long id, boolean isCancelled) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("id", id);
            commonParams.put("cancel", isCancelled ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executor.execute(commonParams.toString(), commentLikeUrl, new ResponseParser<Object>() {
            @Override
            public ResponseData<Object> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    /**
     * Deletes the comment with this id; only the id is added to the common fields.
     */
    public ResponseData<Object> deleteComment(long id) {
        JSONObject commonParams = buildCommonParams(context);
        try {
            commonParams.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executor.execute(commonParams.toString(), commentDeleteUrl, new ResponseParser<Object>() {
            @Override
            public ResponseData<Object> parseResponse(String response) {
                return gson.fromJson(response, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    /**
     * The parameter shadows the field of the same name; every caller passes that field, so it is
     * always the application context.
     */
    private JSONObject buildCommonParams(Context context) {
        // All values are read again on each call, so every request reflects the current network
        // type, memory figure and identity values.
        String aid = DeviceInfoUtil.getAndroidId(context);
        String imei = DeviceInfoUtil.getImei(context);
        String packageName = context.getPackageName();
        String model = DeviceInfoUtil.getModel();
        String screen = DeviceInfoUtil.getScreenInfo(context);
        int compVersion = GameUtilBuild.getCompVersion(context);
        int mainVersion = ConvertUtil.toInt(GameUtilBuild.getCurrentMainVersion(context));
        int otaVersion = GameUtilBuild.getOTAVersion(context);
        int mainChId = GameUtilBuild.getMainChId(context);
        int subChId = GameUtilBuild.getSubChId(context);

        String andVer = DeviceInfoUtil.getAndroidVersion();
        String sdkVer = DeviceInfoUtil.getSdkVersion();
        String netType = DeviceInfoUtil.getNetType(context);
        String memInfo = SystemInfo.getMemInfo();
        String uqid = ClientIdentity.getUqid(context);
        String cqid = ClientIdentity.getCqid(context);
        int rid = ClientIdentity.getRid(context);

        JSONObject json = new JSONObject();
        try {
            json.put("aid", aid);
            json.put("imei", imei);
            json.put("imsi", "");
            json.put("pkgName", packageName);
            json.put("model", model);
            json.put("screen", screen);
            json.put("compVer", compVersion);
            json.put("mainVer", mainVersion);
            json.put("otaVer", otaVersion);
            // Each customization flag defaults to true when no preference is stored, so a fresh
            // install sends 1 for ad, game and push.
            SharedPrefsHelper customization = SharedPrefsHelper.open(context,"sp_customization");
            json.put("customizationAd", customization.getBoolean("ad", true) ? 1 : 0);
            json.put("customizationGame", customization.getBoolean("game", true) ? 1 : 0);
            json.put("customizationPush", customization.getBoolean("push", true) ? 1 : 0);
            json.put("chid", mainChId);
            json.put("subchid", subChId);
            json.put("andVer", andVer);
            json.put("sdkVer", sdkVer);
            json.put("netType", netType);
            json.put("memInfo", memInfo);
            json.put("uqid", uqid);
            json.put("cqid", cqid);
            json.put("rid", rid);
            // Bits 6 and 1 are set: 64 | 2 gives an apiPublicFlag of 66 on every request.
            int flag = 0;
            flag |= (1 << 6);
            flag |= (1 << 1);
            json.put("apiPublicFlag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CollectionRepository", "json exception");
        }
        return json;
    }

}
