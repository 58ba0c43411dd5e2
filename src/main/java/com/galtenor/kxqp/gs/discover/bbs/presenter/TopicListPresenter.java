package com.galtenor.kxqp.gs.discover.bbs.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.callback.ResultCallback;
import com.galtenor.kxqp.gs.discover.data.AppDataManager;
import com.galtenor.kxqp.gs.discover.model.CDNData;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.galtenor.kxqp.gs.discover.model.Topic;
import com.galtenor.kxqp.gs.discover.model.UploadWrap;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.CdnUploader;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A discover forum's topics: posts a picture-and-text topic or a video topic to the forum server (the
 * media server's forum endpoints, through RepositoryExecutor), uploading the picked pictures, the video and
 * its cover to the CDN first. Results come back on the main thread.
 */
public class TopicListPresenter extends BasePresenter {

    static final String FORUM_URL = "http://api.gamebox.example/forum/";

    public TopicListPresenter(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * One page of a forum's topics.
     *
     * @param tabType  0: all topics, 1: the essence (picked) ones
     * @param sortType 0: by last reply, 1: by posting time
     */
    public void loadTopics(final String forumId, final int tabType, final int sortType, final int page,
                           ActionCallback<List<Topic>> callback) {
        requestData(new DataRequest<List<Topic>>() {
            @Override
            public ResponseData<List<Topic>> request() {
                JSONObject params = RequestParams.create(context);
                put(params, "userid", DiscoverHelper.getCurrentUserId(context));
                put(params, "forumId", forumId);
                put(params, "tabType", tabType);
                put(params, "sortType", sortType);
                put(params, "page", page);
                return new RepositoryExecutor(context).execute(params.toString(), FORUM_URL + "topiclist",
                        new ResponseParser<List<Topic>>() {
                            @Override
                            public ResponseData<List<Topic>> parse(String source) {
                                try {
                                    return new Gson().fromJson(source, new TypeToken<ResponseData<List<Topic>>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    Log.d(tag, "parse: " + e);
                                    return null;
                                }
                            }
                        });
            }
        }, callback);
    }

    /** Uploads a picture of the phone; its CDN address goes to the callback. */
    public void uploadImage(final String imagePath, final ResultCallback<String> callback) {
        final Context appContext = context;
        postToWorker(new Runnable() {
            @Override
            public void run() {
                final String url = uploadFile(appContext, ResourceType.PIC_JPG, imagePath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(url)) {
                            ToastUtil.showToast(appContext, ResourceUtil2.getString(appContext, "server_busy"));
                        } else {
                            callback.onSuccess(url);
                        }
                    }
                });
            }
        });
    }

    /**
     * A picture-and-text topic: the content holds the pictures' tags; images are their addresses and
     * positions where each was put in the text.
     */
    public void postTopic(final String forumId, final String title, final String content, final List<String> images,
                          final List<Integer> positions, ActionCallback<Topic> callback) {
        requestData(new DataRequest<Topic>() {
            @Override
            public ResponseData<Topic> request() {
                JSONObject params = params(forumId, title, content, 1);
                put(params, "images", new JSONArray(images));
                put(params, "positions", new JSONArray(positions));
                return post(params, "topicadd");
            }
        }, callback);
    }

    /**
     * A video topic: the video file and its cover (if one was picked) are uploaded, then the topic is posted
     * with their addresses.
     */
    public void postVideoTopic(final boolean video, final String forumId, final String title, final String content,
                               final String videoPath, final List<String> thumbPaths,
                               ActionCallback<Topic> callback) {
        requestData(new DataRequest<Topic>() {
            @Override
            public ResponseData<Topic> request() {
                String videoUrl = uploadFile(context, video ? ResourceType.VIDEO_MP4 : ResourceType.PIC_JPG, videoPath);
                if (TextUtils.isEmpty(videoUrl)) {
                    return failure();
                }
                String thumbUrl = null;
                if (thumbPaths != null && !thumbPaths.isEmpty()) {
                    thumbUrl = uploadFile(context, ResourceType.PIC_JPG, thumbPaths.get(0));
                    if (TextUtils.isEmpty(thumbUrl)) {
                        return failure();
                    }
                }
                JSONObject params = params(forumId, title, content, 2);
                put(params, "videoUrl", videoUrl);
                put(params, "thumbUrl", thumbUrl);
                return post(params, "topicadd");
            }
        }, callback);
    }

    /** The page is gone: no more results are handed over. */
    public void detachView() {
        release();
    }

    private JSONObject params(String forumId, String title, String content, int type) {
        JSONObject params = RequestParams.create(context);
        put(params, "userid", DiscoverHelper.getCurrentUserId(context));
        put(params, "forumId", forumId);
        put(params, "title", title);
        put(params, "content", content);
        put(params, "type", type);
        return params;
    }

    private ResponseData<Topic> post(JSONObject params, String path) {
        return new RepositoryExecutor(context).execute(params.toString(), FORUM_URL + path,
                new ResponseParser<Topic>() {
                    @Override
                    public ResponseData<Topic> parse(String source) {
                        try {
                            return new Gson().fromJson(source, new TypeToken<ResponseData<Topic>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.d(tag, "parse: " + e);
                            return null;
                        }
                    }
                });
    }

    private ResponseData<Topic> failure() {
        ResponseData<Topic> data = new ResponseData<>();
        data.code = -1;
        data.msg = ResourceUtil2.getString(context, "server_busy");
        return data;
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Uploads a file of the phone to the CDN; its address, or null when the upload fails. */
    static String uploadFile(Context context, ResourceType type, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        AppDataManager appDataManager = AppDataManager.getInstance(context);
        ResponseData<UploadWrap> token = appDataManager.getUploadToken();
        if (token == null || token.code != 0 || token.data == null) {
            return null;
        }
        UploadWrap uploadWrap = token.data;
        ResponseData<CDNData> uploaded = CdnUploader.getInstance(context).uploadFile(type, uploadWrap.token,
                uploadWrap.upload, path);
        if (uploaded == null || uploaded.code != 0 || uploaded.data == null) {
            return null;
        }
        return uploadWrap.domain + uploaded.data.key;
    }
}
