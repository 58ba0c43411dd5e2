package com.galtenor.kxqp.gs.api;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ApiService;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.CircleMsgBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.CircleBlogBean;
import com.galtenor.kxqp.gs.bean.CircleCommentItem;
import com.galtenor.kxqp.gs.bean.CircleCommentReplyBean;
import com.galtenor.kxqp.gs.bean.UserCommentItem;
import com.galtenor.kxqp.gs.content.CircleMsgRepository;

import java.util.List;

import okhttp3.FormBody;

/**
 * The game circle's server (the discussion area's blogs, comments, replies, likes and follows), on
 * the same server and in the same form as the blog submit of SubmitArticleUtils: form posts to
 * "com/..." whose answer counts as done only with code 1. Every call blocks; callers run them on a
 * worker, and the callbacks run on the calling thread.
 */
public class CommentApi {

    /** The circle server; a setting, so that it can be pointed elsewhere. Ends with "/". */
    public static String host = "https://api.example/";

    private static volatile CommentApi instance;

    private final Context context;

    public interface LikeCallback {
        void onSuccess();
    }

    public interface FollowCallback {
        void onSuccess();

        void onFailure();
    }

    public interface CommentCallback {
        void onSuccess();

        void onFailure();
    }

    public interface ReplyCallback {
        void onSuccess(CircleCommentReplyBean item);

        void onFailure();
    }

    private CommentApi(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CommentApi getInstance(Context context) {
        if (instance == null) {
            synchronized (CommentApi.class) {
                if (instance == null) {
                    instance = new CommentApi(context);
                }
            }
        }
        return instance;
    }

    public static CommentApi create(Context context) {
        return getInstance(context);
    }

    /**
     * The package of the stored game whose circle has this app id; null when there is none.
     */
    public static String getPackageName(int appId) {
        return CircleMsgRepository.getPkgNameByAppId(appId);
    }

    /**
     * The name of the stored game whose circle has this app id; "" when there is none.
     */
    public static String getGameName(int appId) {
        com.galtenor.kxqp.platforms.GaltenorAppInfo app = findApp(appId);
        return app == null || app.getAppName() == null ? "" : app.getAppName();
    }

    /**
     * The link (deeplink) of the stored game whose circle has this app id; null when there is none.
     */
    public static String buildAppLink(int appId) {
        com.galtenor.kxqp.platforms.GaltenorAppInfo app = findApp(appId);
        return app == null ? null : app.deeplink;
    }

    private static com.galtenor.kxqp.platforms.GaltenorAppInfo findApp(int appId) {
        String pkg = getPackageName(appId);
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        return com.galtenor.kxqp.repository.AppRepository.getInstance(com.zero.support.core.AppContext.getContext()).getAppByPackage(pkg);
    }

    private ApiService service() {
        return ApiManager.getInstance().createCustomApi(context, 15 * 1000, 15 * 1000, host);
    }

    private static <T> ResponseData<T> run(Context context, retrofit2.Call<ResponseData<T>> call) {
        ResponseCallExecutor<T> executor = new ResponseCallExecutor<>(context);
        executor.setCall(call);
        return executor.execute2();
    }

    private static boolean ok(ResponseData<?> data) {
        return data != null && data.code == 1;
    }

    /**
     * The blog with the viewer's like and follow state; null when the request fails.
     */
    public CircleBlogBean getBlogDetail(Context context, int blogId) {
        FormBody body = new FormBody.Builder()
                .add("blogid", String.valueOf(blogId))
                .build();
        ResponseData<CircleBlogBean> data = run(context, service().getBlogDetail(body));
        return ok(data) ? data.data : null;
    }

    /**
     * One page (from 1) of a game circle's blogs, of the list type the circle's tab asks for; null
     * when the request fails.
     */
    public List<CircleBlogBean> getAppBlogs(Context context, int appId, int type, int page, int pageSize) {
        FormBody body = new FormBody.Builder()
                .add("appid", String.valueOf(appId))
                .add("type", String.valueOf(type))
                .add("page", String.valueOf(page))
                .add("pagesize", String.valueOf(pageSize))
                .build();
        ResponseData<List<CircleBlogBean>> data = run(context, service().getCircleBlogs(body));
        return ok(data) ? data.data : null;
    }

    /**
     * The user's circle messages (comments, replies, mentions and notices) that came after the
     * push id given (0: all of them); null when the request fails.
     */
    public List<CircleMsgBean> getMessages(Context context, int rid, long sincePushId) {
        FormBody body = new FormBody.Builder()
                .add("rid", String.valueOf(rid))
                .add("push_msgid", String.valueOf(sincePushId))
                .build();
        ResponseData<List<CircleMsgBean>> data = run(context, service().getCircleMessages(body));
        return ok(data) ? data.data : null;
    }

    /**
     * One page (from 1) of the blogs a user wrote; null when the request fails.
     */
    public List<CircleBlogBean> getUserBlogs(Context context, int rid, int page, int pageSize) {
        FormBody body = new FormBody.Builder()
                .add("rid", String.valueOf(rid))
                .add("page", String.valueOf(page))
                .add("pagesize", String.valueOf(pageSize))
                .build();
        ResponseData<List<CircleBlogBean>> data = run(context, service().getCircleUserBlogs(body));
        return ok(data) ? data.data : null;
    }

    /**
     * One page (from 1) of the games of a user's circle page (type 0: the games the user played);
     * null when the request fails.
     */
    public List<com.galtenor.kxqp.platforms.GaltenorAppInfo> getUserGames(Context context, int rid, int type, int page, int pageSize) {
        FormBody body = new FormBody.Builder()
                .add("rid", String.valueOf(rid))
                .add("type", String.valueOf(type))
                .add("page", String.valueOf(page))
                .add("pagesize", String.valueOf(pageSize))
                .build();
        ResponseData<List<com.galtenor.kxqp.platforms.GaltenorAppInfo>> data = run(context, service().getCircleUserGames(body));
        return ok(data) ? data.data : null;
    }

    /**
     * One page (from 1) of a blog's comments with their replies; null when the request fails.
     */
    public List<CircleCommentItem> getBlogComments(Context context, int page, int pageSize, int blogId) {
        FormBody body = new FormBody.Builder()
                .add("blogid", String.valueOf(blogId))
                .add("page", String.valueOf(page))
                .add("pagesize", String.valueOf(pageSize))
                .build();
        ResponseData<List<CircleCommentItem>> data = run(context, service().getBlogComments(body));
        return ok(data) ? data.data : null;
    }

    /**
     * One page (from 1) of the comments a user wrote, each with the blog it is on; null when the
     * request fails.
     */
    public List<UserCommentItem> getUserComments(Context context, int page, int pageSize, int userId) {
        FormBody body = new FormBody.Builder()
                .add("rid", String.valueOf(userId))
                .add("page", String.valueOf(page))
                .add("pagesize", String.valueOf(pageSize))
                .build();
        ResponseData<List<UserCommentItem>> data = run(context, service().getUserComments(body));
        return ok(data) ? data.data : null;
    }

    /**
     * Likes the blog, or takes the viewer's like back (the server toggles it).
     */
    public void likeBlog(Context context, int blogId, LikeCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("blogid", String.valueOf(blogId))
                .build();
        if (ok(run(context, service().likeBlog(body))) && callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Likes the comment, or takes the viewer's like back (the server toggles it).
     */
    public void likeComment(Context context, int commentId, LikeCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("commentid", String.valueOf(commentId))
                .build();
        if (ok(run(context, service().likeBlogComment(body))) && callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Follows the user, or stops following (the server toggles it).
     */
    public void followUser(Context context, int rid, FollowCallback callback) {
        boolean done = follow(context, rid);
        if (callback != null) {
            if (done) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    public boolean follow(Context context, int rid) {
        FormBody body = new FormBody.Builder()
                .add("target_rid", String.valueOf(rid))
                .build();
        return ok(run(context, service().followCircleUser(body)));
    }

    /**
     * A comment on the blog: its text and, when not empty, a JSON array of uploaded image URLs.
     */
    public void commentBlog(Context context, int blogId, String content, String imgsJson, CommentCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("blogid", String.valueOf(blogId))
                .add("content", content == null ? "" : content)
                .add("imgs", TextUtils.isEmpty(imgsJson) ? "" : imgsJson)
                .build();
        boolean done = ok(run(context, service().commentBlog(body)));
        if (callback != null) {
            if (done) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * Deletes the viewer's own comment; whether the server did.
     */
    public boolean deleteComment(Context context, int commentId) {
        FormBody body = new FormBody.Builder()
                .add("commentid", String.valueOf(commentId))
                .build();
        return ok(run(context, service().deleteBlogComment(body)));
    }

    /**
     * A reply of the given type to the comment (or reply) parentId; the server answers the new
     * reply, which the callback gets.
     */
    public void replyComment(Context context, int type, int parentId, String content, ReplyCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("type", String.valueOf(type))
                .add("id", String.valueOf(parentId))
                .add("content", content == null ? "" : content)
                .build();
        ResponseData<CircleCommentReplyBean> data = run(context, service().replyBlogComment(body));
        if (callback != null) {
            if (ok(data) && data.data != null) {
                callback.onSuccess(data.data);
            } else {
                callback.onFailure();
            }
        }
    }
}
