package com.galtenor.kxqp.gs.discover.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.model.CommentItem;
import com.galtenor.kxqp.gs.discover.model.SubCommentItem;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Loads a comment of the discover media server and its replies for SubCommentFragment, and sends likes.
 * Requests go through RepositoryExecutor (the discover presenters' executor) to the media server's comment
 * endpoints; results come back on the main thread.
 */
public class CommentDataLoader extends BasePresenter {

    static final String COMMENT_URL = "http://api.gamebox.example/comment/";

    private SubCommentFragment fragment;

    public CommentDataLoader(SubCommentFragment fragment, Context context) {
        super(context.getApplicationContext());
        this.fragment = fragment;
    }

    /** The comment itself; handed to the fragment's header. */
    public void loadComment(final String commentId) {
        requestData(new DataRequest<CommentItem>() {
            @Override
            public ResponseData<CommentItem> request() {
                JSONObject params = params();
                put(params, "commentId", commentId);
                return execute(params, "newsinfo", new TypeToken<ResponseData<CommentItem>>() {
                }.getType());
            }
        }, new BaseCallback<CommentItem>() {
            @Override
            public void onResult(CommentItem data, Object... other) {
                if (fragment != null && data != null) {
                    fragment.bindComment(data);
                }
            }

            @Override
            public void onFinish() {
                if (fragment != null) {
                    fragment.stopRefreshing();
                }
            }
        });
    }

    /** One page of replies; a failed page hands over nothing, and the list keeps what it has. */
    public void loadSubComments(final String commentId, final int page, final int pageSize) {
        requestData(new DataRequest<List<SubCommentItem>>() {
            @Override
            public ResponseData<List<SubCommentItem>> request() {
                JSONObject params = params();
                put(params, "commentId", commentId);
                put(params, "page", page);
                put(params, "pageSize", pageSize);
                return execute(params, "replylist", new TypeToken<ResponseData<List<SubCommentItem>>>() {
                }.getType());
            }
        }, new BaseCallback<List<SubCommentItem>>() {
            @Override
            public void onResult(List<SubCommentItem> data, Object... other) {
                if (fragment != null && data != null) {
                    fragment.appendSubComments(data);
                }
            }

            @Override
            public void onFinish() {
                if (fragment != null) {
                    fragment.stopRefreshing();
                }
            }
        });
    }

    /**
     * Lays out a comment holding &lt;img&gt; tags: the images are loaded off the main thread and the text with them
     * goes to the fragment's comment view.
     */
    public void parseCommentImages(final String commentId, final String content) {
        final Context appContext = context;
        postToWorker(new Runnable() {
            @Override
            public void run() {
                final CharSequence span = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        return loadImage(appContext, source);
                    }
                }, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null) {
                            fragment.setCommentContent(commentId, span);
                        }
                    }
                });
            }
        });
    }

    /**
     * @param targetType what is liked (1: a comment)
     * @param action     1 to like, 2 to take the like back
     */
    public void like(final String commentId, final int targetType, final int action) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                JSONObject params = params();
                put(params, "commentId", commentId);
                put(params, "type", targetType);
                put(params, "action", action);
                execute(params, "setlike", new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        });
    }

    @Override
    public void release() {
        super.release();
        fragment = null;
    }

    private JSONObject params() {
        JSONObject params = RequestParams.create(context);
        put(params, "userid", DiscoverHelper.getCurrentUserId(context));
        return params;
    }

    static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Posts to the media server's comment endpoint and reads its answer as the given type (null if unreadable). */
    static <T> ResponseData<T> execute(Context context, JSONObject params, String path, final Type type) {
        return new RepositoryExecutor(context).execute(params.toString(), COMMENT_URL + path,
                new ResponseParser<T>() {
                    @Override
                    public ResponseData<T> parse(String source) {
                        try {
                            return new Gson().fromJson(source, type);
                        } catch (Exception e) {
                            Log.d("CommentDataLoader", "parse: " + e);
                            return null;
                        }
                    }
                });
    }

    private <T> ResponseData<T> execute(JSONObject params, String path, Type type) {
        Context ctx = context;
        if (ctx == null) {
            return null;
        }
        return execute(ctx, params, path, type);
    }

    /** An image of a comment, scaled down to the page width; null when it cannot be loaded. */
    public static Drawable loadImage(Context context, String source) {
        try {
            Bitmap bitmap = Glide.with(context).asBitmap().load(source).submit().get();
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            int maxWidth = DiscoverHelper.getMaxImageWidth(context);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > maxWidth && width > 0) {
                height = height * maxWidth / width;
                width = maxWidth;
            }
            drawable.setBounds(0, 0, width, height);
            return drawable;
        } catch (Exception e) {
            Log.d("CommentDataLoader", "image " + source + ": " + e);
            return null;
        }
    }
}
