/*
 * Wraps the server calls behind the discover article detail screen: loading an article, liking,
 * collecting and deleting it, paging its comments, and building its web and share addresses. Each
 * request follows the same steps. The common RequestParams JSON is converted by Gson into a typed
 * request object. The user id and the call's own arguments are filled in, and the object is posted
 * as JSON with NetUtils. The reply is decrypted with CryptoUtil and parsed into a ResponseData.
 * Every call starts from a fallback with code 1 and the server-error text, so callers always get a
 * non-null result. getViewList separately turns an XML string into a flat list of tag and text
 * pairs.
 */
package com.galtenor.kxqp.gs.discover.detail;

import com.galtenor.kxqp.api.RequestParams;
import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.model.CommentItem;
import com.galtenor.kxqp.gs.discover.model.MediaDetail;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.model.request.CommentListRequestData;
import com.galtenor.kxqp.gs.discover.model.request.MediaDetailRequestData;
import com.galtenor.kxqp.gs.discover.model.request.OperationRequestData;
import com.galtenor.kxqp.gs.discover.model.request.UserIdRequestData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.util.CryptoUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.task.utils.MoneyConfigHeleper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RecommendDetailRepository {

    /**
     * Lazily created by getInstance and shared by every caller for the life of the process.
     */
    private static RecommendDetailRepository mInstance;
    private Context mContext;
    private Gson mGson;
    /**
     * Localized "server_wrong" text, read once at construction and reused as the message of every
     * fallback response.
     */
    private String mErrorMessage;

    /**
     * Synchronized so two threads cannot both see null and build two instances. Only the
     * application context is kept, so an Activity passed in is not held by the singleton.
     */
    public static synchronized RecommendDetailRepository getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new RecommendDetailRepository(context.getApplicationContext());
        }
        return mInstance;
    }

    private RecommendDetailRepository(Context context) {
        mContext = context;
        mGson = new Gson();
        mErrorMessage = ResourceHelper.getString(mContext, "server_wrong");
    }

    public ResponseData<MediaDetail> getMediaDetail(String mediaId) {
        String userId = getUserId();
        // Starts from the app-wide request parameters. Gson maps the shared fields onto
        // MediaDetailRequestData so the request carries them along with the media-specific fields.
        JSONObject obj = RequestParams.create(mContext);
        MediaDetailRequestData baseRequestData = null;
        try {
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<MediaDetailRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RecommendDetailRepository", e.toString());
        }
        // If the Gson mapping threw or produced nothing, a fresh request is built from just the id
        // and user. Either way the same two values end up set.
        if (null == baseRequestData) {
            baseRequestData = new MediaDetailRequestData(mediaId, userId);
        } else {
            baseRequestData.setData(mediaId, userId);
        }
        String url = "http://api.gamebox.example/news/newsdetail";
        String response = NetUtils.post(url, mGson.toJson(baseRequestData));
        // Fallback result, returned unchanged when the post gives null or decryption gives null.
        ResponseData<MediaDetail> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        if (null != response) {
            // The reply body is encrypted and must be decrypted before Gson can read it. A null
            // here leaves the fallback in place.
            String decryptStr = CryptoUtil.decrypt(response, "YOUR_RESPONSE_KEY", "utf-8");
            if (null != decryptStr) {
                try {
                    responseData = mGson.fromJson(decryptStr, new TypeToken<ResponseData<MediaDetail>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("RecommendDetailRepository", e.toString());
                    // A parse failure is turned into null so the check below can restore the
                    // fallback instead of returning null.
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
     * Flattens XML into one ViewWrap per element whose first child event is text, keeping the
     * element name as viewTag. For example, "<div><p>a</p><img>b</img></div>" yields ("a","p") and
     * ("b","img"); div gives nothing because its first child is another start tag. Whitespace
     * between tags also counts as text. On a parse or read error the list built so far is
     * returned.
     */
    public List<ViewWrap> getViewList(String data) {
        List<ViewWrap> viewWrapList = new ArrayList<>();
        XmlPullParserFactory xmlPullParserFactory = null;
        try {
            xmlPullParserFactory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return the local part of a prefixed tag.
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            // 设置输入流
            xmlPullParser.setInput(new StringReader(data));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        System.out.println("Start tag " + xmlPullParser.getName());
                        String viewTag = xmlPullParser.getName();
                        // Reads ahead one event to see whether the tag's first content is text.
                        int innerType = xmlPullParser.next();
                        if (innerType == XmlPullParser.TEXT) {
                            String text = xmlPullParser.getText();
                            viewWrapList.add(new ViewWrap(text, viewTag));
                        } else {
                            // The event just read is not text, for example a nested start tag. It
                            // becomes the current event, and continue skips the next() at the
                            // bottom of the loop so that event is not lost.
                            eventType = innerType;
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            Log.e("RecommendDetailRepository", e.toString());
        }
        return viewWrapList;
    }

    /**
     * Uses UserInfoHelper's rid as the user id for detail, like, collect, comment and delete
     * requests; getShareUrl uses DiscoverHelper's id instead.
     */
    private String getUserId() {
        return UserInfoHelper.getInstance().getRid(mContext);
    }

    /**
     * Plain holder for one parsed element: data is the element's text, viewTag its element name.
     */
    public static class ViewWrap {
        public ViewWrap(String data, String viewTag) {
            this.data = data;
            this.viewTag = viewTag;
        }


        public String data;
        public String viewTag;
    }

    /**
     * 点赞/取消点赞
     *
     * @param mediaId 内容id
     * @param type    操作类型
     */
    public ResponseData like(String mediaId, int type) {
        // Same request-and-decrypt flow as getMediaDetail, but with an OperationRequestData that
        // also carries the type value. The reply is parsed as a raw ResponseData with no typed
        // payload.
        String userId = getUserId();
        JSONObject obj = RequestParams.create(mContext);
        OperationRequestData baseRequestData = null;
        try {
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<OperationRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RecommendDetailRepository", e.toString());
        }
        if (null == baseRequestData) {
            baseRequestData = new OperationRequestData(mediaId, userId, type);
        } else {
            baseRequestData.setData(mediaId, userId, type);
        }
        String url = "http://api.gamebox.example/news/like";
        String response = NetUtils.post(url, mGson.toJson(baseRequestData));
        ResponseData responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        if (null != response) {
            String decryptStr = CryptoUtil.decrypt(response, "YOUR_RESPONSE_KEY", "utf-8");
            if (null != decryptStr) {
                try {
                    responseData = mGson.fromJson(decryptStr, new TypeToken<ResponseData>() {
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
     * 收藏/取消收藏
     *
     * @param mediaId 内容id
     * @param type    操作类型
     */
    public ResponseData collect(String mediaId, int type) {
        // Identical in shape to like, with the same request type and parsing; only the endpoint
        // differs.
        String userId = getUserId();
        JSONObject obj = RequestParams.create(mContext);
        OperationRequestData baseRequestData = null;
        try {
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<OperationRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RecommendDetailRepository", e.toString());
        }
        if (null == baseRequestData) {
            baseRequestData = new OperationRequestData(mediaId, userId, type);
        } else {
            baseRequestData.setData(mediaId, userId, type);
        }
        String url = "http://api.gamebox.example/news/collect";
        String response = NetUtils.post(url, mGson.toJson(baseRequestData));
        ResponseData responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        if (null != response) {
            String decryptStr = CryptoUtil.decrypt(response, "YOUR_RESPONSE_KEY", "utf-8");
            if (null != decryptStr) {
                try {
                    responseData = mGson.fromJson(decryptStr, new TypeToken<ResponseData>() {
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
     * Builds the address locally by appending the id unchanged; no request is made.
     */
    public String getWebContentUrl(String mediaId) {
        return "https://www.gamebox.example/news/appdetail/" + mediaId;
    }

    /**
     * Sends the user, the media id, both filter values and the page number in one
     * CommentListRequestData. It parses a list of CommentItem, falling back to the code 1 error
     * response on any null or parse failure.
     */
    public ResponseData<List<CommentItem>> getCommentList(String mediaId, int filterType, int type, int page) {
        String userId = getUserId();
        JSONObject obj = RequestParams.create(mContext);
        CommentListRequestData baseRequestData = null;
        try {
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<CommentListRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RecommendDetailRepository", e.toString());
        }
        if (null == baseRequestData) {
            baseRequestData = new CommentListRequestData(userId, mediaId, filterType, type, page);
        } else {
            baseRequestData.setData(userId, mediaId, filterType, type, page);
        }
        String url = "http://api.gamebox.example/comment/newslist";
        String response = NetUtils.post(url, mGson.toJson(baseRequestData));
        ResponseData<List<CommentItem>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        if (null != response) {
            String decryptStr = CryptoUtil.decrypt(response, "YOUR_RESPONSE_KEY", "utf-8");
            if (null != decryptStr) {
                try {
                    responseData = mGson.fromJson(decryptStr, new TypeToken<ResponseData<List<CommentItem>>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("RecommendDetailRepository", e.toString());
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
     * Builds the share link without a network call. The msg parameter is the encrypted JSON of a
     * UserIdRequestData holding the current user. The zme parameter is a path-like string from
     * MoneyConfigHeleper built by the steps below.
     */
    public String getShareUrl(String mediaId) {
        String userId = DiscoverHelper.getCurrentUserId(mContext);
        JSONObject obj = RequestParams.create(mContext);
        UserIdRequestData baseRequestData = null;
        try {
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<UserIdRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RecommendDetailRepository", e.toString());
        }
        if (null == baseRequestData) {
            baseRequestData = new UserIdRequestData(null, userId);
        } else {
            baseRequestData.setData(null, userId);
        }
        // This single-argument encrypt differs from the three-argument decrypt used for replies;
        // its result is put into the query unchanged.
        String msg = CryptoUtil.encrypt(mGson.toJson(baseRequestData));
        StringBuilder builder = new StringBuilder();
        try {
            if (null != MoneyConfigHeleper.INSTANCE.apk) {
                builder.append(MoneyConfigHeleper.INSTANCE.apk);
            }
            // URLEncoder turns "/" into "%2F" and "=" into "%3D". With apk "x", taskinfoid 5 and
            // mediaId "m" the result is "x%2Ftaskinfoid%3D5%2Fcatid%3Dm%2Ftasktype%3D17".
            builder.append(URLEncoder.encode("/", "UTF-8") + "taskinfoid" + URLEncoder.encode("=", "UTF-8"));
            builder.append(MoneyConfigHeleper.INSTANCE.taskinfoid);
            builder.append(URLEncoder.encode("/", "UTF-8") + "catid" + URLEncoder.encode("=", "UTF-8"));
            builder.append(mediaId);
            builder.append(URLEncoder.encode("/", "UTF-8") + "tasktype" + URLEncoder.encode("=", "UTF-8"));
            builder.append(17);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("share_url", "url = " + builder);
        // msg and mediaId are concatenated as they are; only the separators inside the zme value
        // were percent-encoded above.
        return "https://www.gamebox.example/news/share/" + mediaId + "?msg=" + msg + "&mediaId=" + mediaId+"&zme="+builder;
    }

    /**
     * Reuses MediaDetailRequestData with the media id and user id. It posts to the delete endpoint
     * and parses an untyped ResponseData, with the same code 1 fallback as the other calls.
     */
    public ResponseData deleteMedia(String mediaId) {
        String userId = getUserId();
        JSONObject obj = RequestParams.create(mContext);
        MediaDetailRequestData baseRequestData = null;
        try {
            baseRequestData = mGson.fromJson(obj.toString(), new TypeToken<MediaDetailRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RecommendDetailRepository", e.toString());
        }
        if (null == baseRequestData) {
            baseRequestData = new MediaDetailRequestData(mediaId, userId);
        } else {
            baseRequestData.setData(mediaId, userId);
        }
        String url = "http://api.gamebox.example/news/delete";
        String response = NetUtils.post(url, mGson.toJson(baseRequestData));
        ResponseData responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;
        if (null != response) {
            String decryptStr = CryptoUtil.decrypt(response, "YOUR_RESPONSE_KEY", "utf-8");
            if (null != decryptStr) {
                try {
                    responseData = mGson.fromJson(decryptStr, new TypeToken<ResponseData>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("RecommendDetailRepository", e.toString());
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
