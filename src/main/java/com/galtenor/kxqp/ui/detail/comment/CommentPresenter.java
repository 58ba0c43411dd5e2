/*
 * Sends comment-related requests for one target package to the game-center API and reports the
 * results to the attached view. Each request starts from RequestParams.create(context), adds its
 * own fields, and passes the JSON text, an endpoint URL and a Gson-based parser to
 * RepositoryExecutor.execute. Page, grade and delete requests go through requestData with a
 * BaseCallback that forwards success or failure to the view. Like toggles go through postToWorker
 * with no callback. The view reference is shared by all callbacks and is cleared in detachView, so
 * every callback checks it for null first.
 */
package com.galtenor.kxqp.ui.detail.comment;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.api.RequestParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情-评论模块
 */
public class CommentPresenter extends BasePresenter implements CommentContract.Presenter {

    /**
     * Fixed at construction and sent as "targetpkg" by the page and grade requests.
     */
    private final String targetPkg;
    /**
     * Not final because detachView sets it to null, which silences any callback that arrives
     * later.
     */
    private CommentContract.View2 view;

    public CommentPresenter(Context context, String targetPkg, CommentContract.View2 view) {
        super(context);
        this.targetPkg = targetPkg;
        this.view = view;
    }

    /**
     * Always 0; no layout is tied to this presenter.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void initData() {
    }

    /**
     * Posts targetpkg, page and pageSize to the ranklist endpoint. On success the view gets the
     * comments, the total and true. On error it gets null, 0 and false. onFinish then calls
     * onLoadComplete.
     */
    @Override
    public void loadCommentPage(final int page, final int pageSize) {
        requestData(new DataRequest<CommentPage>() {
            @Override
            public ResponseData<CommentPage> request() {
                RepositoryExecutor request = new RepositoryExecutor(context);
                JSONObject requestJson = RequestParams.create(context);
                // A JSONException is only printed, so the request is still sent with whichever
                // fields were put before the failure.
                try {
                    requestJson.put("targetpkg", targetPkg);
                    requestJson.put("page", page);
                    requestJson.put("pageSize", pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return request.execute(requestJson.toString(), "https://api.gamecenter.example/comment/ranklist", new ResponseParser<CommentPage>() {
                    @Override
                    public ResponseData<CommentPage> parse(String response) {
                        try {
                            return new Gson().fromJson(response, new TypeToken<ResponseData<CommentPage>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.d(tag, "run: " + e.getMessage());
                            e.printStackTrace();
                        }
                        // A body that Gson cannot read yields null instead of an exception. What
                        // requestData does with that null is decided in BasePresenter.
                        return null;
                    }
                });
            }
        }, new BaseCallback<CommentPage>() {
            @Override
            public void onFinish() {
                if (view != null) {
                    view.onLoadComplete();
                }
            }

            @Override
            public void onResult(CommentPage data, Object... other) {
                if (view != null) {
                    view.onCommentsLoaded(data.comments, data.total, true);
                }
            }

            @Override
            public void onError(String info) {
                if (view != null) {
                    view.onCommentsLoaded(null, 0, false);
                }
            }
        });
    }

    /**
     * Fetches the current user's own comment for the target package by sending only targetpkg. The
     * result goes to onMineCommentLoaded with true, or with null and false on error.
     */
    @Override
    public void loadGrade() {
        requestData(new DataRequest<Comment>() {
            @Override
            public ResponseData<Comment> request() {
                RepositoryExecutor request = new RepositoryExecutor(context);
                JSONObject requestJson = RequestParams.create(context);
                try {
                    requestJson.put("targetpkg", targetPkg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return request.execute(requestJson.toString(), "https://api.gamecenter.example/rank/grade", new ResponseParser<Comment>() {
                    @Override
                    public ResponseData<Comment> parse(String response) {
                        try {
                            // A Gson built with CommentAdapter registered for Comment, so a
                            // malformed comment object inside the response becomes null instead of
                            // failing the whole parse.
                            return new GsonBuilder()
                                    .registerTypeAdapter(Comment.class, new CommentAdapter())
                                    .create()
                                    .fromJson(response, new TypeToken<ResponseData<Comment>>() {
                                    }.getType());
                        } catch (Exception e) {
                            Log.d(tag, "run: " + e.getMessage());
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        }, new BaseCallback<Comment>() {
            @Override
            public void onResult(Comment comment, Object... other) {
                if (view != null) {
                    view.onMineCommentLoaded(comment, true);
                }
            }

            @Override
            public void onError(String info) {
                if (view != null) {
                    view.onMineCommentLoaded(null, false);
                }
            }

            @Override
            public void onFinish() {
                // no op
            }
        });

    }

    /**
     * Fire-and-forget: the body runs through postToWorker and the server reply is parsed but
     * discarded, so the view gets no success or failure notice. "operation" is 1 when liking and 2
     * when unliking, and "type" is always 1.
     */
    @Override
    public void setLiked(final Comment comment, final boolean liked) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                RepositoryExecutor request = new RepositoryExecutor(context);
                JSONObject requestJson = RequestParams.create(context);
                try {
                    requestJson.put("commentid", comment.commentId);
                    requestJson.put("type", 1);
                    requestJson.put("operation", liked ? 1 : 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request.execute(requestJson.toString(), "https://api.gamecenter.example/comment/setlike", new ResponseParser<Object>() {
                    @Override
                    public ResponseData<Object> parse(String response) {
                        try {
                            return new Gson().fromJson(response, new TypeToken<ResponseData<Object>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.d(tag, "run: " + e.getMessage());
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Sends the comment's id under the key "cid" with type 1 and reports only a boolean to
     * onDeleteResult.
     */
    @Override
    public void deleteComment(final Comment comment) {
        requestData(new DataRequest<Object>() {
            @Override
            public ResponseData<Object> request() {
                RepositoryExecutor request = new RepositoryExecutor(context);
                JSONObject requestJson = RequestParams.create(context);
                try {
                    requestJson.put("cid", comment.commentId);
                    requestJson.put("type", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return request.execute(requestJson.toString(), "https://api.gamecenter.example/comment/rankdelete", new ResponseParser<Object>() {
                    @Override
                    public ResponseData<Object> parse(String response) {
                        try {
                            return new Gson().fromJson(response, new TypeToken<ResponseData<Object>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.d(tag, "run: " + e.getMessage());
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        }, new BaseCallback<Object>() {
            @Override
            public void onResult(Object data, Object... other) {
                if (view != null) {
                    view.onDeleteResult(true);
                }
            }

            @Override
            public void onError(String info) {
                if (view != null) {
                    view.onDeleteResult(false);
                }
            }

            @Override
            public void onFinish() {
                // no op
            }
        });
    }

    /**
     * super.release() runs before the view is dropped, and nulling the view makes any callback
     * still in flight do nothing.
     */
    @Override
    public void detachView() {
        super.release();
        view = null;
    }

    /**
     * Gson deserializer for Comment that turns any parse failure of a single comment into null
     * instead of a thrown exception.
     */
    public class CommentAdapter implements JsonDeserializer<Comment> {
        @Override
        public Comment deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            return parseComment(json, type, context);
        }

        public Comment parseComment(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // A missing element gives null without calling Gson.
            if (null == json) {
                return null;
            } else {
                try {
                    // A fresh Gson is used because it has no CommentAdapter registered, so this
                    // call does not come back into this deserializer.
                    Gson gson = new Gson();
                    return gson.fromJson(json, type);
                } catch (Exception exception) {
                }
            }
            // Reached only when Gson threw; the exception is swallowed.
            return null;
        }
    }

}
