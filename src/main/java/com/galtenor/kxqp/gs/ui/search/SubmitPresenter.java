/*
 * Sends an app submission off the main thread. submit runs on the io pool: it posts onTaskStart to
 * the main thread, uploads the chosen icon through uploadImage, builds a JSON body from VipUtil's
 * API info plus the form fields and the icon URL, posts it with RepositoryExecutor and parses the
 * reply with Gson. The outcome is posted back through MainThreadExecutor as onSuccess or
 * onFailure, each followed by onFinish. uploadImage fetches an upload token and sends the file to
 * the CDN, returning the public URL or an empty string.
 */
package com.galtenor.kxqp.gs.ui.search;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.discover.data.AppDataManager;
import com.galtenor.kxqp.gs.discover.model.CDNData;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.model.UploadWrap;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.CdnUploader;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.task.base.BasePresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class SubmitPresenter extends BasePresenter<SubmitContract.SubmitCallback> {

    private final MainThreadExecutor mainExecutor = new MainThreadExecutor();

    public SubmitPresenter(Context context) {
        super(context);
    }

    public void submit(final String appName, final String image, final String otherUrl, final String contact) {
        LogUtil2.d(tag, "submit: ");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                // With no context nothing runs, not even onTaskStart, so the view receives no
                // callbacks.
                if (context != null) {
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            getView().onTaskStart();
                        }
                    });
                    // Runs synchronously on this io thread; a skipped or failed upload leaves data
                    // null or empty, and the report is still sent without a usable icon.
                    final ResponseData<?> uploadImageResponse = uploadImage(image);
                    LogUtil2.d(tag, "uploadImageResponse:" + uploadImageResponse);
                    int uploadIconCode = uploadImageResponse.code;
                    // Starts from the API info object and adds the form fields; a JSONException
                    // only logs, keeping whatever was put before it.
                    JSONObject jsonObject = VipUtil.getApiInfo(getContext());
                    try {
                        jsonObject.put("name", appName);
                        jsonObject.put("icon", uploadImageResponse.data);
                        jsonObject.put("otherurl", otherUrl);
                        jsonObject.put("qq", contact);
                        jsonObject.put("phone", "");
                        jsonObject.put("area", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final ResponseData<Object> data = new RepositoryExecutor(getContext())
                            .execute(jsonObject.toString(), "https://api.service.example/rank/report", new ResponseParser<Object>() {
                                @Override
                                public ResponseData<Object> parse(String json) {
                                    try {
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<ResponseData<Object>>() {
                                        }.getType();
                                        // Any parse error is logged and null is returned, which
                                        // the main-thread step reports with the server_busy
                                        // string.
                                        return gson.fromJson(json, type);
                                    } catch (Exception e) {
                                        LogUtil2.d(tag, e.getMessage() + "");
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            });
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have detached while the request ran; then no callback
                            // is made, including onFinish.
                            if (getView() == null) {
                                return;
                            }

                            // Only code 0 counts as success; otherwise the server's msg is shown,
                            // or the server_busy string when nothing parsed.
                            if (data != null && data.code == 0) {
                                getView().onSuccess(true);
                            } else {
                                getView().onFailure(data != null ? data.msg : ResourceUtil2.getString(getContext(), "server_busy"));
                            }
                            // Called after either outcome so the loading dialog opened by
                            // onTaskStart is dismissed.
                            getView().onFinish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns code -1 for an empty path or a token failure, the CDN's own code after an upload
     * attempt, and on success a URL joined as domain plus key, e.g. domain "d/" and key "k" give
     * "d/k".
     */
    private ResponseData<String> uploadImage(String image) {
        ResponseData<String> response = new ResponseData<>();
        // An empty path returns before any network call and leaves data null.
        if (TextUtils.isEmpty(image)) {
            response.code = -1;
            response.msg = "this image path is null";
            return response;
        }
        ResponseData<UploadWrap> tokenResponse = AppDataManager.getInstance(getContext()).getUploadToken();
        LogUtil2.d(tag, "uploadImage: " + tokenResponse);
        CdnUploader uploader = CdnUploader.getInstance(getContext());
        if (!TextUtils.isEmpty(image)) {
            if (tokenResponse.code == 0) {
                UploadWrap uploadWrap = tokenResponse.data;
                ResponseData<CDNData> imageUploadResponse = uploader.uploadFile(ResourceType.PIC_JPG,
                        uploadWrap.token, uploadWrap.upload, image);
                LogUtil2.d(tag, "imageUploadResponse:" + imageUploadResponse);
                if (imageUploadResponse.code == 0) {
                    CDNData cdnData = imageUploadResponse.data;
                    response.data = uploadWrap.domain + cdnData.key;
                } else {
                    response.data = "";
                    response.msg = "image upload to qiniu error";
                    LogUtil2.d(tag, "error:" + imageUploadResponse.msg);
                }
                // Copies the upload result code, so 0 here means the URL in data is usable.
                response.code = imageUploadResponse.code;
            } else {
                response.data = "";
                response.msg = "get cdn token error";
                response.code = -1;
            }
        }
        return response;
    }

}
