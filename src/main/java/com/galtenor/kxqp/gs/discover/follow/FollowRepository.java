/*
 * Fetches follow-related discover data from the server: recommended users, the follow list, and
 * article, score and reply records looked up by id. Each public method first seeds a ResponseData
 * with code 1 and the server-error text. It maps the common RequestParams JSON into a typed
 * request through Gson and fills in the current user id and its own arguments. It then posts the
 * request with NetUtils and decrypts the reply with PayUtil before parsing it over the seeded
 * value. The three id-list methods join their ids into one comma-separated string and return the
 * seeded value without any request when the list is empty.
 */
package com.galtenor.kxqp.gs.discover.follow;

import com.galtenor.kxqp.api.RequestParams;
import android.content.Context;

import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.model.ArticleItem;
import com.galtenor.kxqp.gs.discover.model.FollowItem;
import com.galtenor.kxqp.gs.discover.model.ReplyItem;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.model.ScoreItem;
import com.galtenor.kxqp.gs.discover.model.UserItem;
import com.galtenor.kxqp.gs.discover.model.request.IdListRequestData;
import com.galtenor.kxqp.gs.discover.model.request.UserIdRequestData;
import com.galtenor.kxqp.gs.discover.model.request.UserListRequestData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.PayUtil;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class FollowRepository {

    /**
     * Created once by getInstance; it holds the application context, one Gson and the error text
     * used by every request.
     */
    private static FollowRepository mInstance;

    private Context mContext;
    private Gson mGson;
    private String mErrorMessage;

    /**
     * Synchronized lazy creation; keeping only the application context stops a passed-in Activity
     * from being held.
     */
    public static synchronized FollowRepository getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new FollowRepository(context.getApplicationContext());
        }
        return mInstance;
    }

    private FollowRepository(Context context) {
        mContext = context;
        mGson = new Gson();
        mErrorMessage = ResourceHelper.getString(mContext, "server_wrong");
    }

    /**
     * 获取推荐用户列表
     */
    public ResponseData<List<UserItem>> getRecommendUser() {
        // Unlike the detail repository, ids here come from DiscoverHelper.getCurrentUserId.
        String userId = DiscoverHelper.getCurrentUserId(mContext);
        // Seeded before the request so a null post result or a null decryption still returns a
        // non-null error response.
        ResponseData<List<UserItem>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        JSONObject obj = RequestParams.create(mContext);
        UserIdRequestData baseRequestData = null;
        try {
            // Gson copies the shared parameter fields into the typed request. If that throws or
            // gives null, the constructor below builds the request from only the given values.
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<UserIdRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("FollowRepository", e.toString());
        }
        if (null == baseRequestData) {
            // The first field is passed as null; only the user id is supplied for this call.
            baseRequestData = new UserIdRequestData(null, userId);
        } else {
            baseRequestData.setData(null, userId);
        }
        String url = "http://api.gamebox.example/user/gooduser";
        String response = NetUtils.post(url, mGson.toJson(baseRequestData));
        if (null != response) {
            // Replies are decrypted with PayUtil here rather than CryptoUtil, using the same key
            // and charset arguments.
            String decryptStr = PayUtil.decrypt(response, "YOUR_RESPONSE_KEY", "utf-8");
            if (null != decryptStr) {
                try {
                    responseData = mGson.fromJson(decryptStr, new TypeToken<ResponseData<List<UserItem>>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nulling on a parse error lets the check below rebuild the error response
                    // instead of returning null.
                    responseData = null;
                }
                if (null == responseData) {
                    responseData = new ResponseData<>();
                    responseData.code = 1;
                    responseData.msg = mErrorMessage;
                }
            }
        }
        return responseData;
    }

    /**
     * 获取关注列表信息
     */
    public ResponseData<List<FollowItem>> getFollowList(int page, int type) {
        // Sends the page and type values with the current user in a UserListRequestData, and
        // parses a list of FollowItem.
        String userId = DiscoverHelper.getCurrentUserId(mContext);
        ResponseData<List<FollowItem>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        JSONObject obj = RequestParams.create(mContext);
        UserListRequestData baseRequestData = null;
        try {
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<UserListRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("FollowRepository", e.toString());
        }
        if (null == baseRequestData) {
            baseRequestData = new UserListRequestData(null, userId, page, type);
        } else {
            baseRequestData.setData(null, userId, page, type);
        }
        String url = "http://api.gamebox.example/user/actlist";
        String response = NetUtils.post(url, mGson.toJson(baseRequestData));
        if (null != response) {
            String decryptStr = PayUtil.decrypt(response, "YOUR_RESPONSE_KEY", "utf-8");
            if (null != decryptStr) {
                try {
                    responseData = mGson.fromJson(decryptStr, new TypeToken<ResponseData<List<FollowItem>>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    responseData = null;
                }
                if (null == responseData) {
                    responseData = new ResponseData<>();
                    responseData.code = 1;
                    responseData.msg = mErrorMessage;
                }
            }
        }
        return responseData;
    }

    /**
     * articleIds must not be null, since the for-each loop reads it directly.
     */
    public ResponseData<List<ArticleItem>> getArticleList(List<String> articleIds) {
        StringBuilder builder = new StringBuilder();
        for (String articleId : articleIds) {
            builder.append(articleId).append(",");
        }
        // Drops the trailing comma: ["12","34"] builds "12,34," and becomes "12,34".
        String idListStr = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
        String userId = DiscoverHelper.getCurrentUserId(mContext);
        ResponseData<List<ArticleItem>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        // An empty list leaves the builder empty, so the error response is returned and nothing is
        // posted. A list holding one empty string still builds "," and is sent with an empty id
        // string.
        if (builder.length() == 0) {
            return responseData;
        }
        JSONObject obj = RequestParams.create(mContext);
        IdListRequestData baseRequestData = null;
        try {
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<IdListRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("FollowRepository", e.toString());
        }
        if (null == baseRequestData) {
            // The joined id string travels as one value next to the user id.
            baseRequestData = new IdListRequestData(userId, idListStr);
        } else {
            baseRequestData.setData(userId, idListStr);
        }
        String url = "http://api.gamebox.example/news/listbyid";
        String response = NetUtils.post(url, mGson.toJson(baseRequestData));
        if (null != response) {
            String decryptStr = PayUtil.decrypt(response, "YOUR_RESPONSE_KEY", "utf-8");
            if (null != decryptStr) {
                try {
                    responseData = mGson.fromJson(decryptStr, new TypeToken<ResponseData<List<ArticleItem>>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    responseData = null;
                }
                if (null == responseData) {
                    responseData = new ResponseData<>();
                    responseData.code = 1;
                    responseData.msg = mErrorMessage;
                }
            }
        }
        return responseData;
    }

    /**
     * Same joining and empty-list rule as getArticleList; the ids go to the comment rank endpoint
     * and the reply is parsed as ScoreItem records.
     */
    public ResponseData<List<ScoreItem>> getScoreList(List<String> articleIds) {
        StringBuilder builder = new StringBuilder();
        for (String articleId : articleIds) {
            builder.append(articleId).append(",");
        }
        // One id such as ["7"] gives "7," and trims to "7".
        String idListStr = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
        String userId = DiscoverHelper.getCurrentUserId(mContext);
        ResponseData<List<ScoreItem>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        if (builder.length() == 0) {
            return responseData;
        }
        JSONObject obj = RequestParams.create(mContext);
        IdListRequestData baseRequestData = null;
        try {
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<IdListRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("FollowRepository", e.toString());
        }
        if (null == baseRequestData) {
            baseRequestData = new IdListRequestData(userId, idListStr);
        } else {
            baseRequestData.setData(userId, idListStr);
        }
        String url = "http://api.gamebox.example/comment/rankbyid";
        String response = NetUtils.post(url, mGson.toJson(baseRequestData));
        if (null != response) {
            String decryptStr = PayUtil.decrypt(response, "YOUR_RESPONSE_KEY", "utf-8");
            if (null != decryptStr) {
                try {
                    responseData = mGson.fromJson(decryptStr, new TypeToken<ResponseData<List<ScoreItem>>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    responseData = null;
                }
                if (null == responseData) {
                    responseData = new ResponseData<>();
                    responseData.code = 1;
                    responseData.msg = mErrorMessage;
                }
            }
        }
        return responseData;
    }

    /**
     * Same id handling again; this call posts to the comment endpoint keyed by ids and parses
     * ReplyItem records.
     */
    public ResponseData<List<ReplyItem>> getReplyList(List<String> articleIds) {
        StringBuilder builder = new StringBuilder();
        for (String articleId : articleIds) {
            builder.append(articleId).append(",");
        }
        String idListStr = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
        String userId = DiscoverHelper.getCurrentUserId(mContext);
        ResponseData<List<ReplyItem>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        // Checking the builder rather than the list gives the same early return, because any
        // element appends at least a comma.
        if (builder.length() == 0) {
            return responseData;
        }
        JSONObject obj = RequestParams.create(mContext);
        IdListRequestData baseRequestData = null;
        try {
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<IdListRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("FollowRepository", e.toString());
        }
        if (null == baseRequestData) {
            baseRequestData = new IdListRequestData(userId, idListStr);
        } else {
            baseRequestData.setData(userId, idListStr);
        }
        String url = "http://api.gamebox.example/comment/newsbyid";
        String response = NetUtils.post(url, mGson.toJson(baseRequestData));
        if (null != response) {
            String decryptStr = PayUtil.decrypt(response, "YOUR_RESPONSE_KEY", "utf-8");
            if (null != decryptStr) {
                try {
                    responseData = mGson.fromJson(decryptStr, new TypeToken<ResponseData<List<ReplyItem>>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    responseData = null;
                }
                if (null == responseData) {
                    responseData = new ResponseData<>();
                    responseData.code = 1;
                    responseData.msg = mErrorMessage;
                }
            }
        }
        return responseData;
    }
}
