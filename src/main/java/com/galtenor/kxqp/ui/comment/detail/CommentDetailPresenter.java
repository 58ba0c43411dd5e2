/*
 * Runs the network calls of the comment detail screen and reports each result to a
 * CommentDetailContract.View. Every comment request goes through the static post helper. post adds
 * the given fields to the common request JSON, sends it to a path under the comment endpoint and
 * parses the answer with Gson. Queries, replies and deletions run through requestData and call
 * back onto the view with a success flag. Likes are posted on a worker with no callback. release
 * clears the view, so results that arrive later are dropped by the null check in each callback.
 */
package com.galtenor.kxqp.ui.comment.detail;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.comment.Comment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class CommentDetailPresenter extends BasePresenter implements CommentDetailView {

    private static final String COMMENT_URL = "https://api.gamecenter.example/comment/";

    /**
     * Null after release or when built with the no-argument constructor; each callback checks it
     * first.
     */
    private CommentDetailContract.View view;

    protected CommentDetailPresenter() {
        // Passes a null context to the base presenter.
        super(null);
    }

    public CommentDetailPresenter(Context context, CommentDetailContract.View view) {
        super(context);
        this.view = view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void release() {
        super.release();
        view = null;
    }

    /**
     * Instance shortcut that supplies the presenter's context.
     */
    private <T> ResponseData<T> post(String path, Type type, Object... keyValues) {
        return post(context, path, type, keyValues);
    }

    /**
     * Posts the fields to comment/{path} and parses the answer as ResponseData of the given type; the comment
     * message and "my comments" presenters post through it too.
     */
    public static <T> ResponseData<T> post(Context context, String path, final Type type, Object... keyValues) {
        RepositoryExecutor executor = new RepositoryExecutor(context);
        JSONObject requestJson = RequestParams.create(context);
        try {
            // keyValues alternate String keys and their values. The i + 1 < length test drops an
            // unpaired last key, so ("commentid", 5, "type") sends only commentid.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                requestJson.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // On a failed put the loop stops, but the request is still sent with the fields added
            // before the failure.
            e.printStackTrace();
        }
        // The executor gets the JSON body, the full URL and the parser; its result goes straight
        // back to the caller.
        return executor.execute(requestJson.toString(), COMMENT_URL + path, new ResponseParser<T>() {
            @Override
            public ResponseData<T> parse(String response) {
                try {
                    // type is the full generic ResponseData type from the caller's TypeToken,
                    // which Gson needs to build the inner data.
                    return new Gson().fromJson(response, type);
                } catch (Exception e) {
                    Log.d("CommentDetailPresenter", "parse: " + e.getMessage());
                }
                // Parse failures give null instead of an exception.
                return null;
            }
        });
    }

    public void queryComment(final int commentId) {
        requestData(new DataRequest<Comment>() {
            @Override
            public ResponseData<Comment> request() {
                // Type 1 matches the main-comment type used by setLike and deleteComment.
                return post("detail", new TypeToken<ResponseData<Comment>>() {
                }.getType(), "commentid", commentId, "type", 1);
            }
        }, new BaseCallback<Comment>() {
            @Override
            public void onResult(Comment data, Object... other) {
                if (view != null) {
                    view.onCommentLoaded(data, true);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.onCommentLoaded(null, false);
                }
            }
        });
    }

    public void queryReplies(final int commentId, final int page, final int pageSize) {
        requestData(new DataRequest<Comment.ChildComment[]>() {
            @Override
            public ResponseData<Comment.ChildComment[]> request() {
                return post("replylist", new TypeToken<ResponseData<Comment.ChildComment[]>>() {
                }.getType(), "commentid", commentId, "page", page, "pageSize", pageSize);
            }
        }, new BaseCallback<Comment.ChildComment[]>() {
            @Override
            public void onStart() {
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onResult(Comment.ChildComment[] data, Object... other) {
                if (view != null) {
                    // A null array is passed on as a null list, still flagged as success.
                    // Otherwise Arrays.asList wraps the array as a fixed-size list.
                    List<Comment.ChildComment> replies = data == null ? null : Arrays.asList(data);
                    view.onRepliesLoaded(replies, true);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.onRepliesLoaded(null, false);
                }
            }
        });
    }

    public void queryGameInfo(final String pkgName) {
        requestData(new DataRequest<RankingDetailInfo>() {
            @Override
            public ResponseData<RankingDetailInfo> request() {
                // Game details come from CommunitySource instead of the comment endpoint.
                return CommunitySource.fetchAppDetail(context, pkgName);
            }
        }, new BaseCallback<RankingDetailInfo>() {
            @Override
            public void onResult(RankingDetailInfo data, Object... other) {
                if (view != null) {
                    view.onGameInfoLoaded(data, true);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.onGameInfoLoaded(null, false);
                }
            }
        });
    }

    /**
     * replyComment and replyChildComment differ only in the target handed to sendReply, which is
     * none for the main comment.
     */
    public void replyComment(Comment comment, String content) {
        sendReply(comment, null, content);
    }

    public void replyChildComment(Comment comment, Comment.ChildComment target, String content) {
        sendReply(comment, target, content);
    }

    /** A reply to the main comment goes to its writer; a reply to a reply goes to that reply's writer. */
    private void sendReply(final Comment comment, final Comment.ChildComment target, final String content) {
        requestData(new DataRequest<Comment.ChildComment>() {
            @Override
            public ResponseData<Comment.ChildComment> request() {
                // Replying to the main comment sends toid = comment.rid and an empty replyid.
                // Replying to a reply with id 42 written by user 9 sends toid 9 and replyid 42.
                return post("reply", new TypeToken<ResponseData<Comment.ChildComment>>() {
                        }.getType(), "commentid", comment.commentId,
                        "toid", target == null ? comment.rid : target.fromId,
                        "replyid", target == null ? "" : target.id,
                        "content", content);
            }
        }, new BaseCallback<Comment.ChildComment>() {
            @Override
            public void onResult(Comment.ChildComment data, Object... other) {
                if (view != null) {
                    view.onReplySubmitted(data, true);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.onReplySubmitted(null, false);
                }
            }
        });
    }

    /** Type 1 is a main comment, type 2 a reply; operation 1 likes and 2 takes the like back. */
    private void setLike(final String id, final int type, final boolean liked) {
        // Fire and forget: the answer is ignored and the view gets no callback, so nothing on
        // screen is changed here.
        postToWorker(new Runnable() {
            @Override
            public void run() {
                post("setlike", new TypeToken<ResponseData<Object>>() {
                }.getType(), "commentid", id, "type", type, "operation", liked ? 1 : 2);
            }
        });
    }

    /**
     * Main comments are liked by their commentId with type 1; replies by their own id with type 2.
     */
    public void likeComment(Comment comment, boolean liked) {
        setLike(comment.commentId, 1, liked);
    }

    public void likeReply(Comment.ChildComment reply, boolean liked) {
        setLike(reply.id, 2, liked);
    }

    public void deleteComment(final Comment comment) {
        requestData(new DataRequest<Object>() {
            @Override
            public ResponseData<Object> request() {
                // Deletion sends the key cid rather than commentid, with type 1 for a main comment
                // as in setLike.
                return post("rankdelete", new TypeToken<ResponseData<Object>>() {
                }.getType(), "cid", comment.commentId, "type", 1);
            }
        }, new BaseCallback<Object>() {
            @Override
            public void onResult(Object data, Object... other) {
                if (view != null) {
                    view.onCommentDeleted(true);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.onCommentDeleted(false);
                }
            }
        });
    }

    public void deleteReply(final Comment.ChildComment reply) {
        requestData(new DataRequest<Object>() {
            @Override
            public ResponseData<Object> request() {
                return post("rankdelete", new TypeToken<ResponseData<Object>>() {
                }.getType(), "cid", reply.id, "type", 2);
            }
        }, new BaseCallback<Object>() {
            @Override
            public void onResult(Object data, Object... other) {
                if (view != null) {
                    // The reply is handed back so the view can tell which row the result belongs
                    // to.
                    view.onReplyDeleted(true, reply);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.onReplyDeleted(false, reply);
                }
            }
        });
    }
}
