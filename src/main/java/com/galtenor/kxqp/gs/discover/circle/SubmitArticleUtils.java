/*
 * Publishes a discussion-area post on a pool thread. It reports a click statistic, reuses or
 * uploads each image, posts a form with the text, phone, source and image URLs, and waits for the
 * response. On the main thread it then calls the callback. Only on success with a non-null
 * callback does it send the success statistic and content event and clear the first-post flag. The
 * image and no-image branches differ only in how the imgs field is filled and in one debug log.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.CircleImageItem;
import com.galtenor.kxqp.gs.content.CircleMsgRepository;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.qiniu.QiniuUploadTask;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.PrefsHelper;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;

public class SubmitArticleUtils {

    public interface SubmitCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * appId must be a decimal integer string because it is parsed inside the pool task.
     * feedbackFrom is sent as the source field. The method returns at once, and all work,
     * including image uploads, runs on the io pool.
     */
    public static void publishArticle(List<CircleImageItem> imgs, String text,
                                      final String phone, final String appId, final Context context, final SubmitCallback callback, int feedbackFrom) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The package name looked up here is used in both statistics reports and as the
                // event's game package.
                String mPkgName = CircleMsgRepository.getPkgNameByAppId(Integer.parseInt(appId));
                StatisticsManager2.getInstance().report(context, mPkgName, 170000, 4, "游戏讨论区相关-点击发布");

                ResponseCallExecutor<BlogId> executor = new ResponseCallExecutor<>(context);
                final ResponseData responseData;
                if(imgs != null && imgs.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (CircleImageItem item : imgs) {
                        // An item that already has an online URL is reused without uploading
                        // again.
                        if (!TextUtils.isEmpty(item.onlinePath)) {
                            jsonArray.put(item.onlinePath);
                            continue;
                        }
                        // An item with no local path, or whose upload returns an empty URL, is
                        // dropped without error. For example, three items (one online, one local
                        // that uploads, one that fails) give a two-URL array. Successful URLs are
                        // written back into the item, so a later retry with the same list skips
                        // those uploads.
                        if (!TextUtils.isEmpty(item.localPath)) {
                            String url = uploadImage(BitmapUtil.decodeFile(item.localPath), context);
                            if (!TextUtils.isEmpty(url)) {
                                jsonArray.put(url);
                                item.onlinePath = url;
                            }
                        }
                    }
                    FormBody requestBody = new FormBody.Builder()
                            .add("appid", appId)
                            .add("content", text)
                            .add("imgs", jsonArray.toString())
                            .add("phone", phone)
                            .add("source", String.valueOf(feedbackFrom))
                            .build();
                    executor.setCall(ApiManager.getInstance().createCustomApi(context,
                            15 * 1000, 15 * 1000, "https://api.example/").submitArticle(requestBody));
                    // execute2 returns the response to this pool thread, and responseData is then
                    // captured by the main-thread runnable.
                    responseData = executor.execute2();
                    // The callback and success reporting run on the main thread. If callback is
                    // null, neither the success statistic nor the content event is sent.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // A response code of 1 counts as success, and any other code calls
                                // onFailure.
                                if(responseData.code == 1) {
                                    callback.onSuccess();
                                    StatisticsManager2.getInstance().report(context, mPkgName, 170000, 5, "游戏讨论区相关-发布成功");
                                    String contentId = null;
                                    if(responseData.data != null) {
                                        // data is read as a BlogId. When data is null, the event
                                        // is still sent with a null content id.
                                        contentId = ((BlogId) responseData.data).blogid;
                                    }
                                    BiSendContentEvent event = new BiSendContentEvent();
                                    event.content_type = "动态";
                                    event.game_packagename = mPkgName;
                                    event.content_id = contentId;
                                    event.set__items("content", contentId);
                                    event.post_source = "讨论区";
                                    // The first-post flag is read before it is cleared two lines
                                    // below. The first successful post reports "是" (yes) and later
                                    // ones report "否" (no), because the default is true until set.
                                    event.is_first_send = SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_first_time_send_news", true) ? "是" : "否";
                                    BiUploadHelper.getInstance().reportSendContent(event);
                                    SharedPrefsHelper.open(context, "sp_config").putBoolean2("sp_key_first_time_send_news", false);
                                }else{
                                    callback.onFailure();
                                }
                            }
                        }
                    });
                }else{
                    // With a null or empty image list, imgs is sent as an empty string rather than
                    // an empty JSON array.
                    FormBody requestBody = new FormBody.Builder()
                            .add("appid", appId)
                            .add("content", text)
                            .add("imgs", "")
                            .add("phone", phone)
                            .add("source", String.valueOf(feedbackFrom))
                            .build();
                    executor.setCall(ApiManager.getInstance().createCustomApi(context,
                            15 * 1000, 15 * 1000, "https://api.example/").submitArticle(requestBody));
                    responseData = executor.execute2();
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                if(responseData.code == 1) {
                                    callback.onSuccess();
                                    StatisticsManager2.getInstance().report(context, mPkgName, 170000, 5, "游戏讨论区相关-发布成功");
                                    Log.d("FeedbackUtils", "run: " + responseData.data);
                                    String contentId = null;
                                    if(responseData.data != null) {
                                        contentId = ((BlogId) responseData.data).blogid;
                                    }
                                    BiSendContentEvent event = new BiSendContentEvent();
                                    event.content_type = "动态";
                                    event.game_packagename = mPkgName;
                                    event.content_id = contentId;
                                    event.post_source = "讨论区";
                                    event.is_first_send = SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_first_time_send_news", true) ? "是" : "否";
                                    event.set__items("content", contentId);
                                    BiUploadHelper.getInstance().reportSendContent(event);
                                    SharedPrefsHelper.open(context, "sp_config").putBoolean2("sp_key_first_time_send_news", false);
                                }else{
                                    callback.onFailure();
                                }
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Uploads the bitmap to the "circle" bucket and returns whatever URL string the upload yields.
     * The stored user id must parse as an int.
     */
    public static String uploadImage(Bitmap b, Context context) {
        return new QiniuUploadTask.Builder()
                .setUserId(Integer.parseInt(PrefsHelper.getInstance().getUserId(context)))
                .setCacheDir("circle")
                .setBucket("circle")
                .setBitmap(b)
                .build()
                .upload(context);
    }

    /**
     * Payload of the submit response. Only blogid is read, after a code-1 response.
     */
    public static class BlogId {
        String blogid;
    }
}
