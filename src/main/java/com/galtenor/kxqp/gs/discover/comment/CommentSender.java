package com.galtenor.kxqp.gs.discover.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.google.gson.reflect.TypeToken;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.data.AppDataManager;
import com.galtenor.kxqp.gs.discover.model.CDNData;
import com.galtenor.kxqp.gs.discover.model.UploadWrap;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.util.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CommentActivity's sending side: posts a comment on a media item, a reply to a user under a comment, or the
 * edited text of a reply to the discover media server's comment endpoints (as CommentDataLoader reads them);
 * uploads a picked image to the CDN and hands its URL to the input; lays out a comment's HTML with its images
 * for editing.
 */
public class CommentSender extends BasePresenter {

    private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*?src=[\"']([^\"']+)[\"'][^>]*>");

    private CommentActivity activity;

    public CommentSender(CommentActivity activity, Context context) {
        super(context.getApplicationContext());
        this.activity = activity;
    }

    /** A comment on the media item. */
    public void sendComment(final String mediaId, final String content) {
        send("newsadd", new Params() {
            @Override
            void fill(JSONObject params) {
                CommentDataLoader.put(params, "mediaId", mediaId);
                CommentDataLoader.put(params, "content", content);
            }
        }, new Runnable() {
            @Override
            public void run() {
                activity.onCommentSent();
            }
        });
    }

    /** A reply to the user targetId under the comment parentId. */
    public void sendRecommendComment(final String mediaId, final String content, final String parentId,
                                     final String targetId) {
        send("newsreply", new Params() {
            @Override
            void fill(JSONObject params) {
                CommentDataLoader.put(params, "mediaId", mediaId);
                CommentDataLoader.put(params, "content", content);
                CommentDataLoader.put(params, "commentId", parentId);
                CommentDataLoader.put(params, "targetId", targetId);
            }
        }, new Runnable() {
            @Override
            public void run() {
                activity.onCommentSent();
            }
        });
    }

    /**
     * The new text of the reply commentId.
     *
     * @param replyType 1: a reply to the comment, 2: a reply to a reply
     */
    public void sendReply(final String mediaId, final String content, final String commentId, final int replyType) {
        send("newsedit", new Params() {
            @Override
            void fill(JSONObject params) {
                CommentDataLoader.put(params, "mediaId", mediaId);
                CommentDataLoader.put(params, "content", content);
                CommentDataLoader.put(params, "commentId", commentId);
                CommentDataLoader.put(params, "type", replyType);
            }
        }, new Runnable() {
            @Override
            public void run() {
                activity.returnCommentResult(content, commentId);
            }
        });
    }

    /** Uploads the picked image; its URL goes into the input at the cursor. */
    public void addImage(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (activity != null) {
            activity.showSendingDialog();
        }
        final Context appContext = context;
        postToWorker(new Runnable() {
            @Override
            public void run() {
                final String url = upload(appContext, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null) {
                            return;
                        }
                        activity.dismissDialog();
                        if (TextUtils.isEmpty(url)) {
                            ToastUtil.showToast(appContext, ResourceHelper.getString(appContext, "custom_icon_error"));
                        } else {
                            activity.insertText(url);
                        }
                    }
                });
            }
        });
    }

    /** Puts a comment's HTML into the input: each image tag stays in the text and shows as its picture. */
    public void setHtml(final String html) {
        final Context appContext = context;
        postToWorker(new Runnable() {
            @Override
            public void run() {
                final SpannableStringBuilder text = new SpannableStringBuilder(html);
                final List<String> images = new ArrayList<>();
                Matcher matcher = IMG_TAG.matcher(html);
                while (matcher.find()) {
                    String url = matcher.group(1);
                    images.add(url);
                    Drawable drawable = CommentDataLoader.loadImage(appContext, url);
                    if (drawable != null) {
                        text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            activity.setContent(images, text);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        super.release();
        activity = null;
    }

    private abstract static class Params {
        abstract void fill(JSONObject params);
    }

    private void send(final String path, final Params params, final Runnable onSent) {
        final Context appContext = context;
        requestData(new DataRequest<Object>() {
            @Override
            public ResponseData<Object> request() {
                JSONObject json = RequestParams.create(appContext);
                CommentDataLoader.put(json, "userid", DiscoverHelper.getCurrentUserId(appContext));
                params.fill(json);
                return CommentDataLoader.execute(appContext, json, path, new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        }, new BaseCallback<Object>() {
            @Override
            public void onStart() {
                if (activity != null) {
                    activity.showSendingDialog();
                }
            }

            @Override
            public void onResult(Object data, Object... other) {
                if (activity != null) {
                    activity.dismissDialog();
                    onSent.run();
                }
            }

            @Override
            public void onError(String msg) {
                if (activity != null) {
                    activity.dismissDialog();
                    ToastUtil.showToast(appContext, TextUtils.isEmpty(msg)
                            ? ResourceHelper.getString(appContext, "server_busy") : msg);
                }
            }
        });
    }

    private static String upload(Context context, Bitmap bitmap) {
        AppDataManager appDataManager = AppDataManager.getInstance(context);
        ResponseData<UploadWrap> token = appDataManager.getUploadToken();
        if (token == null || token.code != 0 || token.data == null) {
            return null;
        }
        UploadWrap uploadWrap = token.data;
        ResponseData<CDNData> uploaded = appDataManager.uploadImage(uploadWrap.token, uploadWrap.upload, bitmap);
        if (uploaded == null || uploaded.code != 0 || uploaded.data == null) {
            return null;
        }
        return uploadWrap.domain + uploaded.data.key;
    }
}
