package com.galtenor.kxqp.gs.discover.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.discover.model.CommentItem;
import com.galtenor.kxqp.gs.discover.model.MediaDetail;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.center.TaskCenter;
import com.galtenor.kxqp.task.center.TaskUtil;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * RecommendDetailFragment's presenter: loads a media item, its comments page by page, likes, collects and
 * deletes it through RecommendDetailRepository (the media server), off the main thread, and hands the
 * results to the fragment on the main thread. VideoController holds it too.
 */
public class DetailPresenter extends BasePresenter {

    private RecommendDetailFragment fragment;
    private final RecommendDetailRepository repository;
    /** The comments of the pages read so far, in order. */
    private final List<CommentItem> comments = new ArrayList<>();

    public DetailPresenter(RecommendDetailFragment fragment, Context context) {
        super(context.getApplicationContext());
        this.fragment = fragment;
        this.repository = RecommendDetailRepository.getInstance(context);
    }

    public void loadDetail(final String mediaId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                ResponseData<MediaDetail> data = call(new Call<MediaDetail>() {
                    @Override
                    public ResponseData<MediaDetail> run() {
                        return repository.getMediaDetail(mediaId);
                    }
                });
                final MediaDetail detail = isOk(data) ? data.data : null;
                final List<ReceiveContract.ReceivePresenter> blocks = new ArrayList<>();
                if (detail != null && !TextUtils.isEmpty(detail.content)) {
                    for (RecommendDetailRepository.ViewWrap wrap : repository.getViewList(detail.content)) {
                        blocks.add(new ReceiveContract.ReceivePresenter(wrap.viewTag, wrap.data));
                    }
                }
                final String msg = data == null ? null : data.msg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment == null) {
                            return;
                        }
                        fragment.stopRefreshing();
                        if (detail != null) {
                            fragment.bindDetail(detail);
                            fragment.addContentBlocks(blocks);
                        } else {
                            showError(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * @param sortType 11: newest first, 12: hottest first
     */
    public void loadComments(final String mediaId, final int page, final int pageSize, final int sortType) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                ResponseData<List<CommentItem>> data = call(new Call<List<CommentItem>>() {
                    @Override
                    public ResponseData<List<CommentItem>> run() {
                        return repository.getCommentList(mediaId, sortType, pageSize, page);
                    }
                });
                final List<CommentItem> pageItems = isOk(data) && data.data != null ? data.data : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment == null) {
                            return;
                        }
                        fragment.stopRefreshing();
                        if (pageItems == null) {
                            return;
                        }
                        if (page <= 1) {
                            comments.clear();
                        }
                        comments.addAll(pageItems);
                        fragment.showComments(new ArrayList<>(comments));
                        for (CommentItem item : pageItems) {
                            if (item.comment != null && item.comment.contains("<img")) {
                                parseCommentImages(item.commentId, item.comment);
                            }
                        }
                    }
                });
            }
        });
    }

    private void parseCommentImages(final String commentId, final String content) {
        final Context appContext = context;
        postToWorker(new Runnable() {
            @Override
            public void run() {
                final CharSequence span = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        return com.galtenor.kxqp.gs.discover.comment.CommentDataLoader.loadImage(appContext, source);
                    }
                }, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null) {
                            fragment.updateCommentSpan(commentId, span);
                        }
                    }
                });
            }
        });
    }

    public void likeMedia(String mediaId) {
        operate(mediaId, true, 1);
    }

    public void unlikeMedia(String mediaId) {
        operate(mediaId, true, 2);
    }

    public void collectMedia(String mediaId) {
        operate(mediaId, false, 1);
    }

    public void uncollectMedia(String mediaId) {
        operate(mediaId, false, 2);
    }

    /** @param type 1 to do, 2 to undo */
    private void operate(final String mediaId, final boolean like, final int type) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                final ResponseData data = call(new Call<Object>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public ResponseData<Object> run() {
                        return like ? repository.like(mediaId, type) : repository.collect(mediaId, type);
                    }
                });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment == null) {
                            return;
                        }
                        if (!isOk(data)) {
                            showError(data == null ? null : data.msg);
                        } else if (like) {
                            if (type == 1) {
                                fragment.onLikeAdded();
                            } else {
                                fragment.onLikeRemoved();
                            }
                        } else if (type == 1) {
                            fragment.onCollectAdded();
                        } else {
                            fragment.onCollectRemoved();
                        }
                    }
                });
            }
        });
    }

    public void deleteMedia(final String mediaId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                final ResponseData data = call(new Call<Object>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public ResponseData<Object> run() {
                        return repository.deleteMedia(mediaId);
                    }
                });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment == null) {
                            return;
                        }
                        if (isOk(data)) {
                            fragment.onDeleteSuccess(mediaId);
                        } else {
                            showError(data == null ? null : data.msg);
                        }
                    }
                });
            }
        });
    }

    public String getWebUrl(String mediaId) {
        return repository.getWebContentUrl(mediaId);
    }

    /** The item's share link; the plain page link when the share parameters cannot be made. */
    public String getShareUrl(String mediaId) {
        try {
            return repository.getShareUrl(mediaId);
        } catch (RuntimeException e) {
            return repository.getWebContentUrl(mediaId);
        }
    }

    /** Loads the body image; once it is there the image view goes into its place holder. */
    public void loadImageInto(final ImageView imageView, final LinearLayout imageLayout, String url) {
        Glide.with(imageView).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
                if (imageView.getParent() == null) {
                    imageLayout.addView(imageView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** The task center's info; the task center is not available here (TaskUtil), so the callback gets an error. */
    public void loadTaskInfo(final ActionCallback<TaskCenter.TaskInfo> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                if (!TaskUtil.isTaskEnabled(context)) {
                    callback.onError("task center not available");
                }
                callback.onFinish();
            }
        });
    }

    @Override
    public void release() {
        super.release();
        fragment = null;
    }

    private interface Call<T> {
        ResponseData<T> run();
    }

    /** A failed request (no answer, an unreadable or undecryptable one) gives null. */
    private static <T> ResponseData<T> call(Call<T> call) {
        try {
            return call.run();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private boolean isOk(ResponseData data) {
        return data != null && data.code == getSuccessCode();
    }

    private void showError(String msg) {
        if (context == null) {
            return;
        }
        ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? ResourceUtil2.getString(context, "server_busy") : msg);
    }
}
