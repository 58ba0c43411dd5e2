/*
 * Wraps a Retrofit-built CommunityApi in blocking static helpers for community, post, comment,
 * user, voice-room and order endpoints. Two API proxies are built lazily and kept for the life of
 * the process. getApi sends requests through the device-user and domain interceptors, and
 * getAuthApi puts a token interceptor in front of those two. Most public methods follow one path:
 * pick a proxy, build a Retrofit call, hand it to a fresh ResponseCallExecutor bound to the
 * caller's Context, run execute2, log the ResponseData and return it unchanged.
 * fetchCommunityEntrance adds a per-package cache in shared preferences that is reused for one
 * day.
 */
package com.galtenor.kxqp.community.model.api;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.community.model.entity.ActivitiesResult;
import com.galtenor.kxqp.community.model.entity.ActivityDialogInfo;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.AppCommentReplyResult;
import com.galtenor.kxqp.community.model.entity.AppCommentsResult;
import com.galtenor.kxqp.community.model.entity.AppRecommendResult;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleAndReplyCount;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentDetail;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ArticleReply;
import com.galtenor.kxqp.community.model.entity.ArticleReplyWithFollowState;
import com.galtenor.kxqp.community.model.entity.ArticleSearch;
import com.galtenor.kxqp.community.model.entity.ArticleTag;
import com.galtenor.kxqp.community.model.entity.ArticleWithFollowState;
import com.galtenor.kxqp.community.model.entity.AuthorInfo;
import com.galtenor.kxqp.community.model.entity.BooleanResult;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.CommunityCelebration;
import com.galtenor.kxqp.community.model.entity.CommunityDesign;
import com.galtenor.kxqp.community.model.entity.CommunityDetail;
import com.galtenor.kxqp.community.model.entity.CommunityEntrance;
import com.galtenor.kxqp.community.model.entity.CommunityMember;
import com.galtenor.kxqp.community.model.entity.CommunityMembersResult;
import com.galtenor.kxqp.community.model.entity.CommunityModerator;
import com.galtenor.kxqp.community.model.entity.CommunityMsgResult;
import com.galtenor.kxqp.community.model.entity.CommunityNotice;
import com.galtenor.kxqp.community.model.entity.CommunityPopularResult;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.CommunityUnreadResult;
import com.galtenor.kxqp.community.model.entity.CommunityWelcome;
import com.galtenor.kxqp.community.model.entity.ContentMaxId;
import com.galtenor.kxqp.community.model.entity.CreateCommentResult;
import com.galtenor.kxqp.community.model.entity.FavoriteStatus;
import com.galtenor.kxqp.community.model.entity.FriendSate;
import com.galtenor.kxqp.community.model.entity.GameInfo;
import com.galtenor.kxqp.community.model.entity.GameMaps;
import com.galtenor.kxqp.community.model.entity.HyperlinkCheckResult;
import com.galtenor.kxqp.community.model.entity.ImSignature;
import com.galtenor.kxqp.community.model.entity.InvitationResult;
import com.galtenor.kxqp.community.model.entity.JoinCommunityResult;
import com.galtenor.kxqp.community.model.entity.JoinedCommunity;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.LotteryResult;
import com.galtenor.kxqp.community.model.entity.OneKeyListResult;
import com.galtenor.kxqp.community.model.entity.PersonalCommunitiesResult;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.PlanetClassifyDetail;
import com.galtenor.kxqp.community.model.entity.PlanetSignInExp;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.model.entity.PopularArticle;
import com.galtenor.kxqp.community.model.entity.PrizeInfo;
import com.galtenor.kxqp.community.model.entity.PrizeInfoResult;
import com.galtenor.kxqp.community.model.entity.PrizeRecord;
import com.galtenor.kxqp.community.model.entity.PrizeRecordResult;
import com.galtenor.kxqp.community.model.entity.QuickPhrase;
import com.galtenor.kxqp.community.model.entity.RecommendCommunity;
import com.galtenor.kxqp.community.model.entity.SimpleAppInfo;
import com.galtenor.kxqp.community.model.entity.SingleCommunityRanking;
import com.galtenor.kxqp.community.model.entity.StrangerMsgSate;
import com.galtenor.kxqp.community.model.entity.TeamEntrance;
import com.galtenor.kxqp.community.model.entity.TeamRequirementGroup;
import com.galtenor.kxqp.community.model.entity.Title;
import com.galtenor.kxqp.community.model.entity.TitlesResult;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.model.entity.User;
import com.galtenor.kxqp.community.model.entity.UserCommunityRanking;
import com.galtenor.kxqp.community.model.entity.UserInfo;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.model.entity.UserTagLibrary;
import com.galtenor.kxqp.community.model.entity.UserTags;
import com.galtenor.kxqp.emoji.EmojiCategory;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.FollowUserItem;
import com.galtenor.kxqp.gs.user.NewUserPrefs;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.HttpUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.im.entity.Fighter;
import com.galtenor.kxqp.im.entity.FighterResult;
import com.galtenor.kxqp.im.entity.FighterRoom;
import com.galtenor.kxqp.im.entity.FighterUserInfo;
import com.galtenor.kxqp.im.entity.VoiceRoomEditResult;
import com.galtenor.kxqp.im.entity.VoiceRoomInfo;
import com.galtenor.kxqp.im.entity.VoiceRoomPasswordCheckResult;
import com.galtenor.kxqp.im.entity.WechatGroup;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.google.gson.Gson;
import com.quick.sdk.passport.DeviceUserInterceptor;
import com.quick.sdk.passport.TokenInterceptor;
import com.quick.sdk.passport.domain.DomainInterceptor;
import com.zero.support.core.api.ApiManager2;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Has only static members, so callers use it without an instance. The two CommunityApi fields just
 * below are volatile so that the double-checked locking in getApi and getAuthApi hands other
 * threads a fully built proxy.
 */
public class CommunitySource {
    /**
     * 不需要授权的API
     */
    private static volatile CommunityApi api;

    /**
     * 需要授权的API
     */
    private static volatile CommunityApi authApi;

    /**
     * Builds the token-free proxy on first use with double-checked locking. The unsynchronized
     * null check keeps the common path free of locking. The second check inside the lock stops two
     * threads that both saw null from building two proxies. Because the field is volatile, a
     * thread that reads it as non-null also sees the finished Retrofit object.
     */
    private static CommunityApi getApi() {
        if (api == null) {
            // Locks on the class object, which is the same lock getAuthApi takes. Building either
            // proxy therefore waits while the other is being built, but never produces a
            // half-built one.
            synchronized (CommunitySource.class) {
                if (api == null) {
                    // OkHttp runs application interceptors in the order they are added, so the
                    // device-user interceptor sees each request before the domain interceptor
                    // does.
                    OkHttpClient.Builder b = HttpUtil.newClientBuilder()
                            .addInterceptor(new DeviceUserInterceptor())
                            .addInterceptor(DomainInterceptor.INSTANCE);
                    // Retrofit rejects a base URL that does not end in a slash, so getBaseUrl has
                    // to keep its trailing slash. The converter uses the static gson field, which
                    // is declared near the end of the class. Static fields are set during class
                    // initialization, before any outside caller can reach this method, so gson is
                    // non-null here.
                    api = new Retrofit.Builder()
                            .baseUrl(getBaseUrl())
                            .client(b.build())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                            .create(CommunityApi.class);
                }
            }
        }
        return api;
    }

    /**
     * Follows the same lazy, double-checked construction as getApi, but adds a TokenInterceptor
     * first, so it handles each request before the device-user and domain interceptors. Each
     * wrapper below that calls this method gets that extra interceptor; the wrappers that call
     * getApi do not.
     */
    private static CommunityApi getAuthApi() {
        if (authApi == null) {
            synchronized (CommunitySource.class) {
                if (authApi == null) {
                    OkHttpClient.Builder b = HttpUtil.newClientBuilder()
                            .addInterceptor(new TokenInterceptor())
                            .addInterceptor(new DeviceUserInterceptor())
                            .addInterceptor(DomainInterceptor.INSTANCE);
                    // Built on its own OkHttpClient, so its interceptor chain is separate from the
                    // token-free proxy's. Both proxies still share the base URL and the Gson
                    // instance.
                    authApi = new Retrofit.Builder()
                            .baseUrl(getBaseUrl())
                            .client(b.build())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                            .create(CommunityApi.class);
                }
            }
        }
        return authApi;
    }

    /**
     * Looks up an app's detail by package name through the token-free proxy and returns execute2's
     * ResponseData as it is. Like the other wrappers, it returns only after execute2 returns, and
     * it adds nothing but a debug log line.
     */
    public static ResponseData<RankingDetailInfo> fetchAppDetail(Context context, String pkg) {
        ResponseData<RankingDetailInfo> responseData;
        // A new executor is created for each call and bound to the caller's Context; it is not
        // reused or kept after the method returns.
        ResponseCallExecutor<RankingDetailInfo> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getAppDetail(pkg));
        responseData = callExecutor.execute2();
        // The log text is built by string concatenation, so a null result prints as "null" instead
        // of throwing.
        LogUtil2.d("CommunitySource", "fetchAppDetail: " + responseData);
        return responseData;
    }

    /**
     * Sends only appId to getCommentUser, through the token-carrying proxy. No user id is passed
     * as an argument.
     */
    public static ResponseData<AppComment> fetchMineAppComment(Context context, int appId) {
        ResponseData<AppComment> responseData;
        ResponseCallExecutor<AppComment> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().getCommentUser(appId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchMineAppComment: " + responseData);
        return responseData;
    }

    /**
     * Loads one app comment by its int id through the token-carrying proxy and returns the single
     * AppComment wrapped in ResponseData.
     */
    public static ResponseData<AppComment> fetchAppCommentById(Context context, int commentId) {
        ResponseData<AppComment> responseData;
        ResponseCallExecutor<AppComment> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().getCommentDetail(commentId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchAppCommentById: " + responseData);
        return responseData;
    }

    /**
     * Pages through an app's comments on the token-free proxy. sort is passed on as an opaque
     * string, and page and pageSize go out unchanged, so page numbering follows whatever the
     * server expects.
     */
    public static ResponseData<AppCommentsResult> fetchAppComments(Context context, int appId
            , String sort, int page, int pageSize) {
        ResponseData<AppCommentsResult> responseData;
        ResponseCallExecutor<AppCommentsResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listComments(appId, sort, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchAppComments: " + responseData);
        return responseData;
    }

    /**
     * Deletes an app comment by id through the token-carrying proxy. The payload is typed as
     * Object, so callers can rely on the response code but not on a typed data object.
     */
    public static ResponseData<Object> delMineComments(Context context, int commentId) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().deleteComment(commentId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "delMineComments: " + responseData);
        return responseData;
    }

    /**
     * Does the same as delMineComments, but for a reply id, and sends it to the deleteReply
     * endpoint; the payload is also untyped.
     */
    public static ResponseData<Object> delMineCommentReply(Context context, int replyId) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().deleteReply(replyId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "delMineCommentReply: " + responseData);
        return responseData;
    }

    /**
     * Sends the requested like status for an app comment through the token proxy. It logs status
     * before the request and the response after it, so each call writes two log lines. The int
     * status is passed on with no range check.
     */
    public static ResponseData<LikeStatus> setCommentLikeStatus(Context context, int commentId, int status) {
        LogUtil2.d("CommunitySource", "setCommentLikeStatus: " + status);
        ResponseData<LikeStatus> responseData;
        ResponseCallExecutor<LikeStatus> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setCommentLike(commentId, status));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "setCommentLikeStatus: " + responseData);
        return responseData;
    }

    /**
     * Uses the same two-log pattern as setCommentLikeStatus but for a reply. The server's answer
     * is parsed as an AppComment.AppCommentReply rather than a LikeStatus.
     */
    public static ResponseData<AppComment.AppCommentReply> setReplyLikeStatus(Context context, int replyId, int status) {
        LogUtil2.d("CommunitySource", "setReplyLikeStatus: " + status);
        ResponseData<AppComment.AppCommentReply> responseData;
        ResponseCallExecutor<AppComment.AppCommentReply> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setReplyLike(replyId, status));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "setReplyLikeStatus: " + responseData);
        return responseData;
    }

    /**
     * Posts a new app comment with a float score, text and an images string, all passed on as
     * given. images is one String, so the caller must join several image references before
     * calling.
     */
    public static ResponseData<CreateCommentResult> createAppComment(Context context, int appId, float score, String content, String images) {
        ResponseData<CreateCommentResult> responseData;
        ResponseCallExecutor<CreateCommentResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().createComment(appId, score, content, images));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "createAppComment: " + responseData);
        return responseData;
    }

    /**
     * Unlike the other comment calls, this one takes the comment id as a String. The flow is the
     * same as elsewhere: token proxy, execute2, log, return.
     */
    public static ResponseData<Object> complainComment(Context context, String commentId, int type, String reason, String content) {
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().complainComment(commentId, type, reason, content));
        ResponseData<Object> responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "complainComment: " + responseData);
        return responseData;
    }

    /**
     * Edits an existing app comment. It takes the same score, content and images arguments as
     * createAppComment, but identifies the comment by commentId instead of appId and returns an
     * untyped payload.
     */
    public static ResponseData<Object> updateAppComment(Context context, int commentId, float score, String content, String images) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateComment(commentId, score, content, images));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "updateAppComment: " + responseData);
        return responseData;
    }

    /**
     * Pages through the replies under one app comment, using the token-free proxy with explicit
     * page and pageSize.
     */
    public static ResponseData<AppCommentReplyResult> fetchAppCommentReplyList(Context context, int commentId, int page, int pageSize) {
        ResponseData<AppCommentReplyResult> responseData;
        ResponseCallExecutor<AppCommentReplyResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listCommentReplies(commentId, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchAppCommentReplyList: " + responseData);
        return responseData;
    }

    /**
     * Posts a reply through the token proxy. Both commentId and replyId are passed to
     * replyComment; this method does not choose between them. The created reply is parsed as
     * AppComment.AppCommentReply.
     */
    public static ResponseData<AppComment.AppCommentReply> replyAppComment(Context context, int commentId, int replyId, String content) {
        ResponseData<AppComment.AppCommentReply> responseData;
        ResponseCallExecutor<AppComment.AppCommentReply> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().replyComment(commentId, replyId, content));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "replyAppComment: " + responseData);
        return responseData;
    }

    /**
     * Fetches the complaint reason strings for a given type from the token-free proxy. type is
     * passed on without any check, and the result is a ListResult of plain strings.
     */
    public static ResponseData<ListResult<String>> fetchComplainReasons(Context context, int type) {
        ResponseData<ListResult<String>> responseData;
        ResponseCallExecutor<ListResult<String>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listComplaintReasons(type));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchComplainReasons: " + responseData);
        return responseData;
    }

    /**
     * Submits a complaint through the token proxy. The seven arguments go to submitComplaint in
     * the same order; images and reasons arrive already joined into single strings by the caller.
     */
    public static ResponseData<Object> sendComplainReason(Context context, int communityId, int targetId, String targetType
            , String type, String description, String images, String reasons) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().submitComplaint(communityId, targetId, targetType, type, description, images, reasons));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "sendComplainReason: " + responseData);
        return responseData;
    }

    /**
     * Fetches one page of an app's comments from the recommended-comments endpoint. There is no
     * pageSize argument, so the page length is up to the server.
     */
    public static ResponseData<AppCommentsResult> fetchCommentsByRecommend(Context context, int appId, int page) {
        ResponseData<AppCommentsResult> responseData;
        ResponseCallExecutor<AppCommentsResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listRecommendedComments(appId, page));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommentsByRecommend: " + responseData);
        return responseData;
    }

    /**
     * Has the same shape as fetchCommentsByRecommend but calls the realtime-comments endpoint.
     * Both return AppCommentsResult, so one parser handles either ordering.
     */
    public static ResponseData<AppCommentsResult> fetchCommentsByRealtime(Context context, int appId, int page) {
        ResponseData<AppCommentsResult> responseData;
        ResponseCallExecutor<AppCommentsResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listRealtimeComments(appId, page));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommentsByRealtime: " + responseData);
        return responseData;
    }

    /**
     * Lists the comments written by a user id, paged with explicit page and pageSize, through the
     * token-free proxy.
     */
    public static ResponseData<AppCommentsResult> fetchCommentsByUser(Context context, int userId, int page, int pageSize) {
        ResponseData<AppCommentsResult> responseData;
        ResponseCallExecutor<AppCommentsResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listUserComments(userId, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommentsByUser: " + responseData);
        return responseData;
    }

    /**
     * Public, so other code can read the same root. Each Retrofit proxy reads this value once,
     * when it is first built, so a changed return value has no effect on proxies that already
     * exist.
     */
    public static String getBaseUrl() {
        return "https://api.community.example/apiservice/";
    }

    /**
     * Sends appId to updateShareNum through the token-free proxy. Each call sends one request, and
     * nothing here merges repeated calls.
     */
    public static ResponseData<Object> addShareNum(Context context, int appId) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().updateShareNum(appId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "addShareNum: " + responseData);
        return responseData;
    }

    /**
     * Takes no id; the author detail request relies on the token-carrying proxy alone.
     */
    public static ResponseData<AuthorInfo> fetchAuthorInfo(Context context) {
        ResponseData<AuthorInfo> responseData;
        ResponseCallExecutor<AuthorInfo> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().getAuthorDetail());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchAuthorInfo: " + responseData);
        return responseData;
    }

    /**
     * Lists the activities for appId through the token-free proxy, returned as an
     * ActivitiesResult.
     */
    public static ResponseData<ActivitiesResult> fetchActivities(Context context, int appId) {
        ResponseData<ActivitiesResult> responseData;
        ResponseCallExecutor<ActivitiesResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listActivities(appId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchActivities: " + responseData);
        return responseData;
    }

    /**
     * Reads a user's titles through the token proxy. The user id is a String and is passed on
     * unchanged, and the boolean is turned into a string flag.
     */
    public static ResponseData<TitlesResult> fetchTitles(Context context, String userId, boolean all) {
        ResponseData<TitlesResult> responseData;
        ResponseCallExecutor<TitlesResult> callExecutor = new ResponseCallExecutor<>(context);
        // The mapping is inverted: all=true sends "0" and all=false sends "1". For example,
        // fetchTitles(ctx, "42", true) calls getUserTitles("42", "0").
        callExecutor.setCall(getAuthApi().getUserTitles(userId, all ? "0" : "1"));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchTitles: " + responseData);
        return responseData;
    }

    /**
     * The prize id here is a String, while most ids in this class are ints. It is passed to
     * listInvitedPrizes unchanged through the token proxy.
     */
    public static ResponseData<PrizeInfoResult> fetchInvitedPrizesInfo(Context context, String prizeId) {
        ResponseData<PrizeInfoResult> responseData;
        ResponseCallExecutor<PrizeInfoResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().listInvitedPrizes(prizeId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchInvitedPrizesInfo: " + responseData);
        return responseData;
    }

    /**
     * Sends one lottery draw request for appId through the token proxy. If the caller retries, a
     * second draw request goes out, since nothing here guards against repeats.
     */
    public static ResponseData<LotteryResult> drawLottery(Context context, int appId) {
        ResponseData<LotteryResult> responseData;
        ResponseCallExecutor<LotteryResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().drawLottery(appId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "drawLottery: " + responseData);
        return responseData;
    }

    /**
     * Calls getUserPrizeRecords with no arguments besides the Context, through the token proxy.
     */
    public static ResponseData<PrizeRecordResult> fetchPrizesRecord(Context context) {
        ResponseData<PrizeRecordResult> responseData;
        ResponseCallExecutor<PrizeRecordResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().getUserPrizeRecords());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPrizesRecord: " + responseData);
        return responseData;
    }

    /**
     * Unpacks the telephone, qq, wechat and address fields of contactInfo into separate request
     * parameters, followed by prizeId. contactInfo must not be null; otherwise reading its fields
     * throws NullPointerException before any request is made.
     */
    public static ResponseData<Object> addPrizeContact(Context context, PrizeRecord.ContactInfo contactInfo, int prizeId) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPrizeInformation(contactInfo.telephone, contactInfo.qq
                , contactInfo.wechat, contactInfo.address, prizeId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "addPrizeContact: " + responseData);
        return responseData;
    }

    /**
     * Fetches unread-message info through getApi, so the request passes through the device-user
     * and domain interceptors but not the token interceptor.
     */
    public static ResponseData<CommunityUnreadResult> fetchUnreadInfo(Context context) {
        ResponseData<CommunityUnreadResult> responseData;
        ResponseCallExecutor<CommunityUnreadResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getUnreadMessageInfo());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchUnreadInfo: " + responseData);
        return responseData;
    }

    /**
     * Pages through the messages of one community via the token proxy, with explicit page and
     * pageSize.
     */
    public static ResponseData<CommunityMsgResult> fetchMessageInfo(Context context, int communityId, int page, int pageSize) {
        ResponseData<CommunityMsgResult> responseData;
        ResponseCallExecutor<CommunityMsgResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().listCommunityMessages(communityId, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchMessageInfo: " + responseData);
        return responseData;
    }

    /**
     * Calls listCreatableTopics with no arguments through the token-free proxy and returns a
     * ListResult of Topic.
     */
    public static ResponseData<ListResult<Topic>> fetchRecommendTopics(Context context) {
        ResponseData<ListResult<Topic>> responseData;
        ResponseCallExecutor<ListResult<Topic>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listCreatableTopics());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchRecommendTopics: " + responseData);
        return responseData;
    }

    /**
     * Calls listPopularTopics with no parameters through the token-free proxy; it returns the same
     * ListResult of Topic as fetchRecommendTopics.
     */
    public static ResponseData<ListResult<Topic>> fetchHotTopics(Context context) {
        ResponseData<ListResult<Topic>> responseData;
        ResponseCallExecutor<ListResult<Topic>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listPopularTopics());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchHotTopics: " + responseData);
        return responseData;
    }

    /**
     * Pages a community's topic ranking. Only page is sent, so the page size is chosen by the
     * server.
     */
    public static ResponseData<ListResult<Topic>> fetchTopicsRanking(Context context, int communityId, int page) {
        ResponseData<ListResult<Topic>> responseData;
        ResponseCallExecutor<ListResult<Topic>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listTopicRanking(communityId, page));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchTopicsRanking: " + responseData);
        return responseData;
    }

    /**
     * Lists the topics for one plate id through the token-free proxy.
     */
    public static ResponseData<ListResult<Topic>> fetchPlatesHotTopics(Context context, int plateId) {
        ResponseData<ListResult<Topic>> responseData;
        ResponseCallExecutor<ListResult<Topic>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listTopics(plateId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPlatesHotTopics: " + responseData);
        return responseData;
    }

    /**
     * Creates a topic by name through the token proxy. The second argument to createTopic is
     * always an empty string here, so callers cannot set it through this method.
     */
    public static ResponseData<Topic> createTopic(Context context, String topicName) {
        ResponseData<Topic> responseData;
        ResponseCallExecutor<Topic> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().createTopic(topicName, ""));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "createTopic: " + responseData);
        return responseData;
    }

    /**
     * Passes all fourteen post fields to createPost in the same order without checking any of
     * them. The int flags recommended, openCommunity and allowReply go out as given. mentions,
     * tags and images must already be encoded as single strings.
     */
    public static ResponseData<Article> createArticle(Context context, String title, String type, String content, int recommended
            , int openCommunity, int allowReply, String topicName, String plateId, String plateName, String mentions
            , int communityId, int classifyId, String tags, String images) {
        ResponseData<Article> responseData;
        ResponseCallExecutor<Article> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().createPost(title, type, content, recommended, openCommunity, allowReply
                , topicName, plateId, plateName, mentions, communityId, classifyId, tags, images));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "createArticle: " + responseData);
        return responseData;
    }

    /**
     * Takes the same fourteen fields as createArticle with articleId in front and sends them to
     * updatePost. After articleId, the two methods use the same parameter order.
     */
    public static ResponseData<Article> editArticle(Context context, int articleId, String title, String type, String content, int recommended
            , int openCommunity, int allowReply, String topicName, String plateId, String plateName, String mentions
            , int communityId, int classifyId, String tags, String images) {
        ResponseData<Article> responseData;
        ResponseCallExecutor<Article> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updatePost(articleId, title, type, content, recommended, openCommunity, allowReply
                , topicName, plateId, plateName, mentions, communityId, classifyId, tags, images));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "editArticle: " + responseData);
        return responseData;
    }

    /**
     * Returns a list of strings from listRecommendReasons through the token-free proxy, with no
     * arguments.
     */
    public static ResponseData<ListResult<String>> fetchArticleTypes(Context context) {
        ResponseData<ListResult<String>> responseData;
        ResponseCallExecutor<ListResult<String>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listRecommendReasons());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchArticleTypes: " + responseData);
        return responseData;
    }

    /**
     * The comment-level counterpart of fetchArticleTypes; it reads listCommentRecommendReasons and
     * also returns a list of strings.
     */
    public static ResponseData<ListResult<String>> fetchArticleReplyTypes(Context context) {
        ResponseData<ListResult<String>> responseData;
        ResponseCallExecutor<ListResult<String>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listCommentRecommendReasons());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchArticleReplyTypes: " + responseData);
        return responseData;
    }

    /**
     * Sends content and type to updateCommunityVision through the token proxy. The reply is parsed
     * as CommunityModerator, the result type most of the moderation calls below share.
     */
    public static ResponseData<CommunityModerator> createIdeas(Context context, String content, int type) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateCommunityVision(content, type));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "createIdeas: " + responseData);
        return responseData;
    }

    /**
     * Creates a plate from a name, a description and an int privateMode, all passed on unchanged.
     * No community id is among the arguments.
     */
    public static ResponseData<Plate> createPlate(Context context, String name, String description, int privateMode) {
        ResponseData<Plate> responseData;
        ResponseCallExecutor<Plate> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().createPlate(name, description, privateMode));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "createPlate: " + responseData);
        return responseData;
    }

    /**
     * Sends the same three fields as createPlate to updatePlate. No plate id is among the
     * arguments.
     */
    public static ResponseData<Plate> renamePlate(Context context, String name, String description, int privateMode) {
        ResponseData<Plate> responseData;
        ResponseCallExecutor<Plate> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updatePlate(name, description, privateMode));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "renamePlate: " + responseData);
        return responseData;
    }

    /**
     * Sends a new plate order for a community. orders is a single string, so the caller serializes
     * the ordered ids before calling.
     */
    public static ResponseData<CommunityModerator> orderPlate(Context context, int communityId, String orders) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().sortPlates(communityId, orders));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "orderPlate: " + responseData);
        return responseData;
    }

    /**
     * Deletes a plate by int id through the token proxy; the outcome comes back as
     * CommunityModerator.
     */
    public static ResponseData<CommunityModerator> deletePlate(Context context, int plateId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().deletePlate(plateId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "deletePlate: " + responseData);
        return responseData;
    }

    /**
     * Mirrors createIdeas, sending the same content and type pair to updateCommunityRule instead
     * of updateCommunityVision.
     */
    public static ResponseData<CommunityModerator> createRules(Context context, String content, int type) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateCommunityRule(content, type));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "createRules: " + responseData);
        return responseData;
    }

    /**
     * Updates the community welcome with an image reference, text and an int botId, all passed on
     * unchanged through the token proxy.
     */
    public static ResponseData<CommunityModerator> createWelcome(Context context, String image, String content, int botId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateCommunityWelcome(image, content, botId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "createWelcome: " + responseData);
        return responseData;
    }

    /**
     * Creates an identity group, with name and style passed on as strings and activeMode left as
     * an int.
     */
    public static ResponseData<CommunityRoleGroup> createRoleGroup(Context context, String name, String style, boolean isValid, int activeMode) {
        ResponseData<CommunityRoleGroup> responseData;
        ResponseCallExecutor<CommunityRoleGroup> callExecutor = new ResponseCallExecutor<>(context);
        // isValid becomes the string "1" or "0" before the call; for example, isValid=false sends
        // "0".
        callExecutor.setCall(getAuthApi().createIdentity(name, style, isValid ? "1" : "0", activeMode));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "createRoleGroup: " + responseData);
        return responseData;
    }

    /**
     * Takes the group id as a String, while deleteRoleGroup takes it as an int; either way the
     * value is passed on unchanged. activeMode is sent along with the new name.
     */
    public static ResponseData<CommunityRoleGroup> renameRoleGroup(Context context, String groupId, String name, int activeMode) {
        ResponseData<CommunityRoleGroup> responseData;
        ResponseCallExecutor<CommunityRoleGroup> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateIdentity(groupId, name, activeMode));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "renameRoleGroup: " + responseData);
        return responseData;
    }

    /**
     * Deletes an identity group by int id through the token proxy; the CommunityModerator result
     * reports the outcome.
     */
    public static ResponseData<CommunityModerator> deleteRoleGroup(Context context, int groupId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().deleteIdentity(groupId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "deleteRoleGroup: " + responseData);
        return responseData;
    }

    /**
     * Moves a post to a plate. The arguments are plateId then postId, the reverse of
     * attachClassify, where postId comes first.
     */
    public static ResponseData<CommunityModerator> attachPlate(Context context, int plateId, int postId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostPlate(plateId, postId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "attachPlate: " + responseData);
        return responseData;
    }

    /**
     * Sets a post's category from a group id and a tag id, passed in the order postId, groupId,
     * tagId.
     */
    public static ResponseData<CommunityModerator> attachClassify(Context context, int postId, int groupId, int tagId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostCategory(postId, groupId, tagId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "attachClassify: " + responseData);
        return responseData;
    }

    /**
     * Assigns identity group groupId to userId in a community via updateUserIdentity.
     */
    public static ResponseData<CommunityModerator> attachIdentity(Context context, int communityId, int groupId, int userId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateUserIdentity(communityId, groupId, userId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "attachIdentity: " + responseData);
        return responseData;
    }

    /**
     * Reuses updateUserIdentity with groupId fixed at 0, so it differs from attachIdentity only in
     * that argument. For example, detachIdentity(ctx, 7, 99) sends (7, 0, 99).
     */
    public static ResponseData<CommunityModerator> detachIdentity(Context context, int communityId, int userId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateUserIdentity(communityId, 0, userId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "detachIdentity: " + responseData);
        return responseData;
    }

    /**
     * Calls chooseUserIdentity with the community and user ids only. Unlike attachIdentity, it
     * takes no group id.
     */
    public static ResponseData<CommunityModerator> attachIdentityGroup(Context context, int communityId, int userId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().chooseUserIdentity(communityId, userId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "attachIdentity: " + responseData);
        return responseData;
    }

    /**
     * Calls setPostTop with a fixed second argument of 1 and the caller's state as the third.
     * articleCancelTop uses the same endpoint with 2 and 0.
     */
    public static ResponseData<CommunityModerator> articleTop(Context context, int postId, int state) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostTop(postId, 1, state));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "articleTop: " + responseData);
        return responseData;
    }

    /**
     * Shares setPostTop with articleTop. Only the fixed values 2 and 0 set it apart, so changing
     * those constants changes which operation runs.
     */
    public static ResponseData<CommunityModerator> articleCancelTop(Context context, int postId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostTop(postId, 2, 0));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "articleCancelTop: " + responseData);
        return responseData;
    }

    /**
     * Pairs with articleCancelSink on setPostDown. This method sends 1 and the other sends 2; that
     * is the only difference.
     */
    public static ResponseData<CommunityModerator> articleSink(Context context, int postId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostDown(postId, 1));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "articleSink: " + responseData);
        return responseData;
    }

    /**
     * Sends 2 to setPostDown; see articleSink for the other value.
     */
    public static ResponseData<CommunityModerator> articleCancelSink(Context context, int postId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostDown(postId, 2));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "articleCancelSink: " + responseData);
        return responseData;
    }

    /**
     * Sends 1 to setPostGood; articleCancelDigest sends 2 to the same endpoint.
     */
    public static ResponseData<CommunityModerator> articleDigest(Context context, int postId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostGood(postId, 1));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "articleDigest: " + responseData);
        return responseData;
    }

    /**
     * Sends 2 to setPostGood, which is the only difference from articleDigest.
     */
    public static ResponseData<CommunityModerator> articleCancelDigest(Context context, int postId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostGood(postId, 2));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "articleCancelDigest: " + responseData);
        return responseData;
    }

    /**
     * Deletes a post through the token proxy, passing a free-text reason on as given.
     */
    public static ResponseData<CommunityModerator> deleteArticle(Context context, int postId, String reason) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().deletePost(postId, reason));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "deleteArticle: " + responseData);
        return responseData;
    }

    /**
     * The comment-level version of deleteArticle; it calls deletePostComment with the same kind of
     * reason argument.
     */
    public static ResponseData<CommunityModerator> deleteArticleComment(Context context, int commentId, String reason) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().deletePostComment(commentId, reason));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "deleteArticleComment: " + responseData);
        return responseData;
    }

    /**
     * The reply-level version, calling deletePostReply. The three delete methods share the
     * CommunityModerator result type.
     */
    public static ResponseData<CommunityModerator> deleteArticleReply(Context context, int replyId, String reason) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().deletePostReply(replyId, reason));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "deleteArticleReply: " + responseData);
        return responseData;
    }

    /**
     * Sends a community id and a category id to getPlateDetail through the token-free proxy.
     */
    public static ResponseData<PlanetClassifyDetail> fetchPlanetClassifyDetail(Context context, int communityId, int categoryId) {
        ResponseData<PlanetClassifyDetail> responseData;
        ResponseCallExecutor<PlanetClassifyDetail> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getPlateDetail(communityId, categoryId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPlanetClassifyDetail: " + responseData);
        return responseData;
    }

    /**
     * Asks getNewsMaxIds for the highest content ids of one plate. categories is one string, so
     * the caller joins several categories beforehand.
     */
    public static ResponseData<ListResult<ContentMaxId>> fetchPlanetClassifyContentMaxId(Context context, int plateId, String categories) {
        ResponseData<ListResult<ContentMaxId>> responseData;
        ResponseCallExecutor<ListResult<ContentMaxId>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getNewsMaxIds(plateId, categories));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPlanetClassifyContentMaxId: " + responseData);
        return responseData;
    }

    /**
     * Lists PlanetClassify items for a category id, filtered by a types string passed on as given.
     */
    public static ResponseData<ListResult<PlanetClassify>> fetchPlanetClassify(Context context, int categoryId, String types) {
        ResponseData<ListResult<PlanetClassify>> responseData;
        ResponseCallExecutor<ListResult<PlanetClassify>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listPlanets(categoryId, types));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPlanetClassify: " + responseData);
        return responseData;
    }

    /**
     * Lists the plates of one community as PlanetClassify items via listPlanetPlates.
     */
    public static ResponseData<ListResult<PlanetClassify>> fetchPlanetClassifyList(Context context, int communityId) {
        ResponseData<ListResult<PlanetClassify>> responseData;
        ResponseCallExecutor<ListResult<PlanetClassify>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listPlanetPlates(communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPlanetClassify: " + responseData);
        return responseData;
    }

    /**
     * Pages the plates under a category. Only the page is sent, so the server sets the page size.
     */
    public static ResponseData<ListResult<Plate>> fetchPlanetSecondaryClassify(Context context, int categoryId, int page) {
        ResponseData<ListResult<Plate>> responseData;
        ResponseCallExecutor<ListResult<Plate>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listPlatesByCategory(categoryId, page));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPlanetSecondaryClassify: " + responseData);
        return responseData;
    }

    /**
     * Lists a community's plates. postId is a String and is passed on as given, next to the int
     * community id.
     */
    public static ResponseData<ListResult<Plate>> fetchCommunityPlates(Context context, int communityId, String postId) {
        ResponseData<ListResult<Plate>> responseData;
        ResponseCallExecutor<ListResult<Plate>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listPlates(communityId, postId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityPlates: " + responseData);
        return responseData;
    }

    /**
     * Sends its int argument to listIdentities through the token-free proxy.
     */
    public static ResponseData<ListResult<CommunityRoleGroup>> fetchCommunityIdentityGroups(Context context, int postId) {
        ResponseData<ListResult<CommunityRoleGroup>> responseData;
        ResponseCallExecutor<ListResult<CommunityRoleGroup>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listIdentities(postId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityIdentityGroups: " + responseData);
        return responseData;
    }

    /**
     * Takes the same argument and returns the same type as fetchCommunityIdentityGroups, but reads
     * listAllIdentities.
     */
    public static ResponseData<ListResult<CommunityRoleGroup>> fetchCommunityIdentityGroupsAll(Context context, int postId) {
        ResponseData<ListResult<CommunityRoleGroup>> responseData;
        ResponseCallExecutor<ListResult<CommunityRoleGroup>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listAllIdentities(postId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityIdentityGroupsAll: " + responseData);
        return responseData;
    }

    /**
     * Fetches the top tags with no parameters through the token-free proxy.
     */
    public static ResponseData<ListResult<ArticleTag>> fetchArticleTags(Context context) {
        ResponseData<ListResult<ArticleTag>> responseData;
        ResponseCallExecutor<ListResult<ArticleTag>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listTopTags());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchArticleTags: " + responseData);
        return responseData;
    }

    /**
     * Loads a community's index data as a CommunityPopularResult through the token-free proxy.
     */
    public static ResponseData<CommunityPopularResult> fetchCommunityHomePopular(Context context, int communityId) {
        ResponseData<CommunityPopularResult> responseData;
        ResponseCallExecutor<CommunityPopularResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getCommunityIndex(communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityHomePopular: " + responseData);
        return responseData;
    }

    /**
     * Pages the posts on a community's index with explicit page and pageSize.
     */
    public static ResponseData<ListResult<PopularArticle>> fetchCommunityPopularArticles(Context context, int communityId, int page, int pageSize) {
        ResponseData<ListResult<PopularArticle>> responseData;
        ResponseCallExecutor<ListResult<PopularArticle>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listIndexPosts(communityId, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityPopularArticles: " + responseData);
        return responseData;
    }

    /**
     * Pages recommended posts and returns a OneKeyListResult rather than the ListResult used
     * elsewhere.
     */
    public static ResponseData<OneKeyListResult<PopularArticle>> fetchRecommendArticles(Context context, String communityId, int page) {
        ResponseData<OneKeyListResult<PopularArticle>> responseData;
        ResponseCallExecutor<OneKeyListResult<PopularArticle>> callExecutor = new ResponseCallExecutor<>(context);
        // The third argument does not come from the caller: it is the last planet id NewUserPrefs
        // stores for this Context. The same communityId and page can therefore send a different
        // request once that preference changes.
        callExecutor.setCall(getApi().listRecommendPosts(communityId, page, NewUserPrefs.getLastPlanetId(context)));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchRecommendArticles: " + responseData);
        return responseData;
    }

    /**
     * Pages a community's ranked posts; each item includes a follow state.
     */
    public static ResponseData<ListResult<ArticleWithFollowState>> fetchCommunityRankingArticles(Context context, int communityId, int page) {
        ResponseData<ListResult<ArticleWithFollowState>> responseData;
        ResponseCallExecutor<ListResult<ArticleWithFollowState>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listRankedPosts(communityId, page));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityRankingArticles: " + responseData);
        return responseData;
    }

    /**
     * Fetches the post and reply counts for user uid in one response.
     */
    public static ResponseData<ArticleAndReplyCount> fetchArticleAndReplyCount(Context context, int uid) {
        ResponseData<ArticleAndReplyCount> responseData;
        ResponseCallExecutor<ArticleAndReplyCount> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getArticleAndReplyCount(uid));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchArticleAndReplyCount: " + responseData);
        return responseData;
    }

    /**
     * Pages the posts written by user uid.
     */
    public static ResponseData<ListResult<Article>> fetchPersonalCommunityArticles(Context context, int uid, int page, int pageSize) {
        ResponseData<ListResult<Article>> responseData;
        ResponseCallExecutor<ListResult<Article>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listUserPosts(uid, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPersonalCommunityArticles: " + responseData);
        return responseData;
    }

    /**
     * Takes the same arguments and returns the same type as fetchPersonalCommunityArticles, but
     * reads listCollectedPosts.
     */
    public static ResponseData<ListResult<Article>> fetchPersonalFavoriteArticles(Context context, int uid, int page, int pageSize) {
        ResponseData<ListResult<Article>> responseData;
        ResponseCallExecutor<ListResult<Article>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listCollectedPosts(uid, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPersonalFavoriteArticles: " + responseData);
        return responseData;
    }

    /**
     * Pages the article comments made by user uid, parsed as ArticleReply items.
     */
    public static ResponseData<ListResult<ArticleReply>> fetchPersonalCommunityArticleReply(Context context, int uid, int page, int pageSize) {
        ResponseData<ListResult<ArticleReply>> responseData;
        ResponseCallExecutor<ListResult<ArticleReply>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listUserArticleComments(uid, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPersonalCommunityArticleReply: " + responseData);
        return responseData;
    }

    /**
     * Pages hot communities through the token-free proxy with explicit page and pageSize.
     */
    public static ResponseData<ListResult<Community>> fetchCommunities(Context context, int page, int pageSize) {
        ResponseData<ListResult<Community>> responseData;
        ResponseCallExecutor<ListResult<Community>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listHotCommunities(page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunities: " + responseData);
        return responseData;
    }

    /**
     * Calls listUsers with no arguments and without the token interceptor, and parses the result
     * as a list of Community.
     */
    public static ResponseData<ListResult<Community>> fetchPersonalCommunities(Context context) {
        ResponseData<ListResult<Community>> responseData;
        ResponseCallExecutor<ListResult<Community>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listUsers());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPersonalCommunities: " + responseData);
        return responseData;
    }

    /**
     * Finds communities by a package string, which is passed on unchanged.
     */
    public static ResponseData<ListResult<Community>> fetchCommunitiesByPkg(Context context, String pkg) {
        ResponseData<ListResult<Community>> responseData;
        ResponseCallExecutor<ListResult<Community>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listCommunitiesByPackages(pkg));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunitiesByPkg: " + responseData);
        return responseData;
    }

    /**
     * Reads a switch from checkVoiceRoomOpen; the flag arrives wrapped in BooleanResult inside
     * ResponseData.
     */
    public static ResponseData<BooleanResult> fetchVoiceRoomSwitch(Context context) {
        ResponseData<BooleanResult> responseData;
        ResponseCallExecutor<BooleanResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().checkVoiceRoomOpen());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomSwitch: " + responseData);
        return responseData;
    }

    /**
     * Uses the token proxy to page listPersonalCommunities; its only argument is the page number.
     */
    public static ResponseData<PersonalCommunitiesResult> fetchPersonalCommunitiesById(Context context, int page) {
        ResponseData<PersonalCommunitiesResult> responseData;
        ResponseCallExecutor<PersonalCommunitiesResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().listPersonalCommunities(page));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPersonalCommunities: " + responseData);
        return responseData;
    }

    /**
     * Pages accessible communities through the token proxy, parsed as RecommendCommunity items.
     */
    public static ResponseData<ListResult<RecommendCommunity>> fetchAccessedCommunities(Context context, int page, int pageSize) {
        ResponseData<ListResult<RecommendCommunity>> responseData;
        ResponseCallExecutor<ListResult<RecommendCommunity>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().listAccessibleCommunities(page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchAccessedCommunities: " + responseData);
        return responseData;
    }

    /**
     * Pages listJoinedCommunities through the token proxy, parsed as JoinedCommunity items.
     */
    public static ResponseData<ListResult<JoinedCommunity>> fetchJoinedCommunities(Context context, int page, int pageSize) {
        ResponseData<ListResult<JoinedCommunity>> responseData;
        ResponseCallExecutor<ListResult<JoinedCommunity>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().listJoinedCommunities(page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchJoinedCommunities: " + responseData);
        return responseData;
    }

    /**
     * Loads one topic by int id through the token-free proxy.
     */
    public static ResponseData<Topic> fetchTopicDetail(Context context, int topicId) {
        ResponseData<Topic> responseData;
        ResponseCallExecutor<Topic> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getTopicDetail(topicId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchTopicDetail: " + responseData);
        return responseData;
    }

    /**
     * Pages topic posts. The first int is passed to listTopicPosts as given, followed by page and
     * pageSize.
     */
    public static ResponseData<ListResult<ArticleWithFollowState>> fetchTopicArticles(Context context, int communityId, int page, int pageSize) {
        ResponseData<ListResult<ArticleWithFollowState>> responseData;
        ResponseCallExecutor<ListResult<ArticleWithFollowState>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listTopicPosts(communityId, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchTopicArticles: " + responseData);
        return responseData;
    }

    /**
     * Loads one community's detail through the token-free proxy.
     */
    public static ResponseData<CommunityDetail> fetchCommunityDetail(Context context, int communityId) {
        ResponseData<CommunityDetail> responseData;
        ResponseCallExecutor<CommunityDetail> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getCommunityDetail(communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityDetail: " + responseData);
        return responseData;
    }

    /**
     * Reads listTopPosts for a community and parses the items as CommunityNotice.
     */
    public static ResponseData<ListResult<CommunityNotice>> fetchCommunityNotices(Context context, int communityId) {
        ResponseData<ListResult<CommunityNotice>> responseData;
        ResponseCallExecutor<ListResult<CommunityNotice>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listTopPosts(communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityNotices: " + responseData);
        return responseData;
    }

    /**
     * Calls followCommunity through the token proxy with the second argument fixed at 1.
     */
    public static ResponseData<JoinCommunityResult> joinCommunity(Context context, int communityId) {
        ResponseData<JoinCommunityResult> responseData;
        ResponseCallExecutor<JoinCommunityResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().followCommunity(communityId, 1));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "joinCommunity: " + responseData);
        return responseData;
    }

    /**
     * Pages a community's posts under a top tag, filtered by a type string, with explicit page and
     * pageSize.
     */
    public static ResponseData<ListResult<Article>> fetchPlanetClassifyArticles(Context context, int communityId, int topTagId, String type, int page, int pageSize) {
        ResponseData<ListResult<Article>> responseData;
        ResponseCallExecutor<ListResult<Article>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listPostsByCategory(communityId, topTagId, type, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPlanetClassifyArticles: " + responseData);
        return responseData;
    }

    /**
     * Has the same shape as fetchPlanetClassifyArticles but filters by plateId and calls
     * listPostsByPlate.
     */
    public static ResponseData<ListResult<Article>> fetchPlanetClassifyChildArticles(Context context, int communityId, int plateId, String type, int page, int pageSize) {
        ResponseData<ListResult<Article>> responseData;
        ResponseCallExecutor<ListResult<Article>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listPostsByPlate(communityId, plateId, type, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPlanetClassifyChildArticles: " + responseData);
        return responseData;
    }

    /**
     * Sends status to collectPost. It logs the requested status before the call and the response
     * after it, so a request that fails still leaves the first log line.
     */
    public static ResponseData<FavoriteStatus> setArticleFavoriteStatus(Context context, int postId, int status) {
        LogUtil2.d("CommunitySource", "setArticleFavoriteStatus: " + status);
        ResponseData<FavoriteStatus> responseData;
        ResponseCallExecutor<FavoriteStatus> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().collectPost(postId, status));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "setArticleFavoriteStatus: " + responseData);
        return responseData;
    }

    /**
     * Works like setArticleFavoriteStatus but for post likes; the answer is parsed as LikeStatus.
     */
    public static ResponseData<LikeStatus> setArticleLikeStatus(Context context, int postId, int status) {
        LogUtil2.d("CommunitySource", "setArticleLikeStatus: " + status);
        ResponseData<LikeStatus> responseData;
        ResponseCallExecutor<LikeStatus> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostLike(postId, status));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "setArticleLikeStatus: " + responseData);
        return responseData;
    }

    /**
     * Sends a post-comment like status to setPostCommentLike, with status passed on unchecked.
     */
    public static ResponseData<LikeStatus> setArticleCommentLikeStatus(Context context, int commentId, int status) {
        LogUtil2.d("CommunitySource", "setArticleCommentLikeStatus: " + status);
        ResponseData<LikeStatus> responseData;
        ResponseCallExecutor<LikeStatus> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostCommentLike(commentId, status));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "setArticleCommentLikeStatus: " + responseData);
        return responseData;
    }

    /**
     * Sends a post-reply like status to setPostReplyLike. The four post like and favorite setters
     * share the log-before, log-after pattern.
     */
    public static ResponseData<LikeStatus> setArticleReplyLikeStatus(Context context, int replyId, int status) {
        LogUtil2.d("CommunitySource", "setArticleReplyLikeStatus: " + status);
        ResponseData<LikeStatus> responseData;
        ResponseCallExecutor<LikeStatus> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().setPostReplyLike(replyId, status));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "setArticleReplyLikeStatus: " + responseData);
        return responseData;
    }

    /**
     * Creates a post comment. images, audios and videos are each one string and are passed on as
     * given after the community and post ids.
     */
    public static ResponseData<ArticleComment> commentArticle(Context context, int communityId, int postId, String content, String images, String audios, String videos) {
        ResponseData<ArticleComment> responseData;
        ResponseCallExecutor<ArticleComment> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().createPostComment(communityId, postId, content, images, audios, videos));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "commentArticle: " + responseData);
        return responseData;
    }

    /**
     * Posts a reply with a type and a reasons string. The second int is named postId and fills
     * that position in replyToPostComment.
     */
    public static ResponseData<ArticleCommentReply> replyArticleComment(Context context, int communityId, int postId, String content, int type, String reasons) {
        ResponseData<ArticleCommentReply> responseData;
        ResponseCallExecutor<ArticleCommentReply> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().replyToPostComment(communityId, postId, content, type, reasons));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "replyArticleComment: " + responseData);
        return responseData;
    }

    /**
     * Loads one post together with its follow state; the int argument goes to getPostDetail.
     */
    public static ResponseData<ArticleWithFollowState> fetchArticleDetail(Context context, int communityId) {
        ResponseData<ArticleWithFollowState> responseData;
        ResponseCallExecutor<ArticleWithFollowState> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getPostDetail(communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchArticleDetail: " + responseData);
        return responseData;
    }

    /**
     * Pages a post's comments with a types filter and an int labeled, passed in the order postId,
     * types, page, pageSize, labeled.
     */
    public static ResponseData<ListResult<ArticleComment>> fetchArticleComments(Context context, int postId, String types, int page, int pageSize, int labeled) {
        ResponseData<ListResult<ArticleComment>> responseData;
        ResponseCallExecutor<ListResult<ArticleComment>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listPostComments(postId, types, page, pageSize, labeled));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchArticleComments: " + responseData);
        return responseData;
    }

    /**
     * Loads one post comment's detail through the token-free proxy.
     */
    public static ResponseData<ArticleCommentDetail> fetchArticleCommentDetail(Context context, int commentId) {
        ResponseData<ArticleCommentDetail> responseData;
        ResponseCallExecutor<ArticleCommentDetail> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getPostCommentDetail(commentId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchArticleCommentDetail: " + responseData);
        return responseData;
    }

    /**
     * Pages the replies under one post comment with explicit page and pageSize.
     */
    public static ResponseData<ListResult<ArticleCommentReply>> fetchArticleCommentReplies(Context context, int commentId, int page, int pageSize) {
        ResponseData<ListResult<ArticleCommentReply>> responseData;
        ResponseCallExecutor<ListResult<ArticleCommentReply>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listPostReplies(commentId, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchArticleCommentReplies: " + responseData);
        return responseData;
    }

    /**
     * Calls checkCommunityAdmin through the token proxy; the result uses the same
     * CommunityModerator type the moderation writes return.
     */
    public static ResponseData<CommunityModerator> fetchCommunityModeratorState(Context context, int communityId) {
        ResponseData<CommunityModerator> responseData;
        ResponseCallExecutor<CommunityModerator> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().checkCommunityAdmin(communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityModeratorState: " + responseData);
        return responseData;
    }

    /**
     * Loads a community's welcome data as CommunityWelcome through the token-free proxy.
     */
    public static ResponseData<CommunityWelcome> fetchCommunityWelcome(Context context, int communityId) {
        ResponseData<CommunityWelcome> responseData;
        ResponseCallExecutor<CommunityWelcome> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getCommunityWelcome(communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityWelcome: " + responseData);
        return responseData;
    }

    /**
     * Reads getCommunityGameInfo and parses it as CommunityDesign.
     */
    public static ResponseData<CommunityDesign> fetchCommunityDesign(Context context, int communityId) {
        ResponseData<CommunityDesign> responseData;
        ResponseCallExecutor<CommunityDesign> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getCommunityGameInfo(communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityDesign: " + responseData);
        return responseData;
    }

    /**
     * Reads listCoreMembers for one community, without paging.
     */
    public static ResponseData<CommunityMembersResult> fetchCommunityMembers(Context context, int communityId) {
        ResponseData<CommunityMembersResult> responseData;
        ResponseCallExecutor<CommunityMembersResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listCoreMembers(communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityMembers: " + responseData);
        return responseData;
    }

    /**
     * Pages the members of one identity group in a community.
     */
    public static ResponseData<ListResult<CommunityMember>> fetchCommunityIdentityGroupMembers(Context context, int communityId, int identityId, int page, int pageSize) {
        ResponseData<ListResult<CommunityMember>> responseData;
        ResponseCallExecutor<ListResult<CommunityMember>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listIdentityMembers(communityId, identityId, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityIdentityGroupMembers: " + responseData);
        return responseData;
    }

    /**
     * Pages app recommendations from two package strings. It also sends a flag computed on the
     * device.
     */
    public static ResponseData<AppRecommendResult> fetchAppRecommends(Context context, String pkg, String packages, int page, int pageSize) {
        ResponseData<AppRecommendResult> responseData;
        ResponseCallExecutor<AppRecommendResult> callExecutor = new ResponseCallExecutor<>(context);
        // pkgNumber is 1 when GSUtil.hasLaunchedGame reports true for this Context, and 0
        // otherwise. The same pkg and paging can therefore produce different requests on different
        // devices.
        int pkgNumber = GSUtil.hasLaunchedGame(context) ? 1 : 0;
        callExecutor.setCall(getApi().findMultiRuleGames(pkg, packages, pkgNumber, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchAppRecommends: " + responseData);
        return responseData;
    }

    /**
     * Sends a packages string to findLoseInterestApps through the token-free proxy; the payload is
     * untyped.
     */
    public static ResponseData<Object> unLikeApp(Context context, String packages) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().findLoseInterestApps(packages));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "unLikeApp: " + responseData);
        return responseData;
    }

    /**
     * Calls listPrizes with a fixed "1"; this method offers no way to send another value.
     */
    public static ResponseData<ListResult<PrizeInfo>> fetchCommunityPrizes(Context context) {
        ResponseData<ListResult<PrizeInfo>> responseData;
        ResponseCallExecutor<ListResult<PrizeInfo>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listPrizes("1"));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityPrizes: " + responseData);
        return responseData;
    }

    /**
     * Checks friend state for a user id string through the token proxy.
     */
    public static ResponseData<FriendSate> checkFriendState(Context context, String uid) {
        ResponseData<FriendSate> responseData;
        ResponseCallExecutor<FriendSate> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().checkFriend(uid));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "checkFriendState: " + responseData);
        return responseData;
    }

    /**
     * Sends a new int friend state for uid and returns the server's FriendSate result as it is.
     */
    public static ResponseData<FriendSate> changeFriendState(Context context, String uid, int state) {
        ResponseData<FriendSate> responseData;
        ResponseCallExecutor<FriendSate> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateFriendState(uid, state));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "changeFriendState: " + responseData);
        return responseData;
    }

    /**
     * Checks the stranger-message state for id through the token proxy.
     */
    public static ResponseData<StrangerMsgSate> fetchStrangerMsgState(Context context, String id) {
        ResponseData<StrangerMsgSate> responseData;
        ResponseCallExecutor<StrangerMsgSate> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().checkStrangerMessage(id));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchStrangerMsgState: " + responseData);
        return responseData;
    }

    /**
     * Loads the tag library with no arguments through the token-free proxy.
     */
    public static ResponseData<UserTagLibrary> fetchUserLabelLibrary(Context context) {
        ResponseData<UserTagLibrary> responseData;
        ResponseCallExecutor<UserTagLibrary> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getUserTagLibrary());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchUserLabelLibrary: " + responseData);
        return responseData;
    }

    /**
     * Reads getUserTagList for a user id string and returns a list of UserTag.
     */
    public static ResponseData<ListResult<UserTag>> fetchUserTagsForLook(Context context, String id) {
        ResponseData<ListResult<UserTag>> responseData;
        ResponseCallExecutor<ListResult<UserTag>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getUserTagList(id));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchUserTagsForLook: " + responseData);
        return responseData;
    }

    /**
     * Reads getUserTags for uid and returns a UserTags object, whereas fetchUserTagsForLook
     * returns a list of UserTag.
     */
    public static ResponseData<UserTags> fetchUserTags(Context context, String uid) {
        ResponseData<UserTags> responseData;
        ResponseCallExecutor<UserTags> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getUserTags(uid));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchUserTags: " + responseData);
        return responseData;
    }

    /**
     * Sends exactly four tag ids, by position, to updateUserLabels; the method has four fixed
     * slots.
     */
    public static ResponseData<Object> updateUserTags(Context context, String id1, String id2, String id3, String id4) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateUserLabels(id1, id2, id3, id4));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "updateUserTags: " + responseData);
        return responseData;
    }

    /**
     * Loads a user's personal center through the token-free proxy.
     */
    public static ResponseData<UserInfo> fetchUserInfo(Context context, String uid) {
        ResponseData<UserInfo> responseData;
        ResponseCallExecutor<UserInfo> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getPersonalCenter(uid));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchUserInfo: " + responseData);
        return responseData;
    }

    /**
     * Fetched through the token proxy. Unlike the other wrappers, it checks responseData for null
     * before reading code in its log line.
     */
    public static ResponseData<ImSignature> fetchImSignature(Context context) {
        ResponseData<ImSignature> responseData;
        ResponseCallExecutor<ImSignature> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().getImSignature());
        responseData = callExecutor.execute2();
        // the signature is a credential, so only the result code is logged
        LogUtil2.d("CommunitySource", "fetchImSignature: code=" + (responseData != null ? responseData.code : null));
        return responseData;
    }

    /**
     * Calls sendGreetMessage for uid through the token proxy; each call sends one request.
     */
    public static ResponseData<Object> triggerIssueMsg(Context context, String uid) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().sendGreetMessage(uid));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "triggerIssueMsg: " + responseData);
        return responseData;
    }

    /**
     * Looks up game info for a packages string through the token-free proxy.
     */
    public static ResponseData<ListResult<GameInfo>> fetchGamesInfo(Context context, String pkgs) {
        ResponseData<ListResult<GameInfo>> responseData;
        ResponseCallExecutor<ListResult<GameInfo>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listGameInfoByPackages(pkgs));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchGamesInfo: " + responseData);
        return responseData;
    }

    /**
     * Lists quick phrases through the token proxy. By contrast, fetchQuickReplyWords reads a
     * single QuickPhrase from getWordNotice without the token.
     */
    public static ResponseData<ListResult<QuickPhrase>> fetchQuickPhrase(Context context) {
        ResponseData<ListResult<QuickPhrase>> responseData;
        ResponseCallExecutor<ListResult<QuickPhrase>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().listQuickPhrases());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchQuickPhrase: " + responseData);
        return responseData;
    }

    /**
     * Sends the six profile fields in order. gender is an int; the others are strings passed on
     * unchanged.
     */
    public static ResponseData<Object> updateUserInfo(Context context, String name, String image, String banner, String introduction, int gender, String label) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateUserInfo(name, image, banner, introduction, gender, label));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "updateUserInfo: " + responseData);
        return responseData;
    }

    /**
     * Pages listIdols through the token proxy and returns FollowUserItem entries.
     */
    public static ResponseData<ListResult<FollowUserItem>> fetchIdolList(Context context, int page, int pageSize) {
        ResponseData<ListResult<FollowUserItem>> responseData;
        ResponseCallExecutor<ListResult<FollowUserItem>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().listIdols(page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchIdolList: " + responseData);
        return responseData;
    }

    /**
     * Works like fetchIdolList but reads listFans.
     */
    public static ResponseData<ListResult<FollowUserItem>> fetchFansList(Context context, int page, int pageSize) {
        ResponseData<ListResult<FollowUserItem>> responseData;
        ResponseCallExecutor<ListResult<FollowUserItem>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().listFans(page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchFansList: " + responseData);
        return responseData;
    }

    /**
     * Sends uid to getGameEndAlert through the token-free proxy and parses an InvitationResult.
     */
    public static ResponseData<InvitationResult> fetchInvitation(Context context, String uid) {
        ResponseData<InvitationResult> responseData;
        ResponseCallExecutor<InvitationResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getGameEndAlert(uid));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchInvitation: " + responseData);
        return responseData;
    }

    /**
     * Sends pkg and communityId to getVoiceRoomDialog through the token proxy.
     */
    public static ResponseData<ActivityDialogInfo> fetchActivityDialog(Context context, String pkg, int communityId) {
        ResponseData<ActivityDialogInfo> responseData;
        ResponseCallExecutor<ActivityDialogInfo> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().getVoiceRoomDialog(pkg, communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchActivityDialog: " + responseData);
        return responseData;
    }

    /**
     * Reads the celebration switch from checkCelebration with no arguments.
     */
    public static ResponseData<CommunityCelebration> fetchCommunityCelebrationSwitch(Context context) {
        ResponseData<CommunityCelebration> responseData;
        ResponseCallExecutor<CommunityCelebration> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().checkCelebration());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityCelebrationSwitch: " + responseData);
        return responseData;
    }

    /**
     * Pages listWeeklyGodRanking, passing the type selector and community id on as given.
     */
    public static ResponseData<ListResult<SingleCommunityRanking>> fetchCommunityRankings(Context context, int type, int communityId, int page, int pageSize) {
        ResponseData<ListResult<SingleCommunityRanking>> responseData;
        ResponseCallExecutor<ListResult<SingleCommunityRanking>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listWeeklyGodRanking(type, communityId, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchCommunityRankings: " + responseData);
        return responseData;
    }

    /**
     * Reads listUserGodRanking with a fixed last argument of 1 after the paging values.
     */
    public static ResponseData<ListResult<SingleCommunityRanking>> fetchSingleCommunityRankings(Context context, int communityId, int page, int pageSize) {
        ResponseData<ListResult<SingleCommunityRanking>> responseData;
        ResponseCallExecutor<ListResult<SingleCommunityRanking>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listUserGodRanking(communityId, page, pageSize, 1));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchSingleCommunityRankings: " + responseData);
        return responseData;
    }

    /**
     * Reads one user's rank in one community.
     */
    public static ResponseData<UserCommunityRanking> fetchUserCommunityRanking(Context context, int userId, int communityId) {
        ResponseData<UserCommunityRanking> responseData;
        ResponseCallExecutor<UserCommunityRanking> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getUserGodRank(userId, communityId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchUserCommunityRanking: " + responseData);
        return responseData;
    }

    /**
     * Lists the communities for a uid via listAdminUsers.
     */
    public static ResponseData<ListResult<Community>> fetchModeratorCommunities(Context context, String uid) {
        ResponseData<ListResult<Community>> responseData;
        ResponseCallExecutor<ListResult<Community>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listAdminUsers(uid));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchModeratorCommunities: " + responseData);
        return responseData;
    }

    /**
     * Calls checkHonorUser with no arguments; the result is a list of UserTag.
     */
    public static ResponseData<ListResult<UserTag>> checkHonorLabels(Context context) {
        ResponseData<ListResult<UserTag>> responseData;
        ResponseCallExecutor<ListResult<UserTag>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().checkHonorUser());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "checkHonorLabels: " + responseData);
        return responseData;
    }

    /**
     * One instance feeds the converters of both proxies. fetchCommunityEntrance parses its cache
     * with ApiManager2.getGson() instead of this field.
     */
    private static final Gson gson = new Gson();

    /**
     * Returns a package's entry data, checking a per-package cache before the network. Two keys
     * per pkg live in the sp_favorite_game preferences: the cached value and an expiry time in
     * epoch seconds. Once now reaches the expiry, it fetches, caches a non-null result and moves
     * the expiry one day ahead; otherwise it parses the cached string. It returns null when the
     * response is null, when code is not 1, when data is null, or when the cached string is empty.
     */
    public static CommunityEntrance fetchCommunityEntrance(Context context, String pkg) {
        CommunityEntrance communityEntrance = null;
        // 星球入口，缓存一天。
        long expiredTime = SharedPrefsHelper.open(context, "sp_favorite_game")
                .getLong(String.format("sp_key_community_entrance_expired_time_%s", pkg), 0L);
        Log.d("CommunitySource", "fetchCommunityEntrance: expiredTime=" + expiredTime);
        // Both sides are in seconds. A missing key reads as 0, so a package never seen before
        // always takes the network branch. For example, with the expiry stored as 1,086,400, the
        // cache is used at 1,050,000, and from 1,086,400 on the >= sends it to the network.
        if (System.currentTimeMillis() / 1000 >= expiredTime) {
            ResponseData<CommunityEntrance> responseData;
            ResponseCallExecutor<CommunityEntrance> callExecutor = new ResponseCallExecutor<>(context);
            callExecutor.setCall(getApi().getCommunityEntrance(pkg));
            responseData = callExecutor.execute2();
            LogUtil2.d("CommunitySource", "fetchCommunityEntrance: " + responseData);
            // Only code 1 counts as success. Any other code, or a null response, returns null and
            // leaves an earlier cache entry and its past expiry untouched, so the next call tries
            // the network again.
            if (responseData != null && responseData.code == 1) {
                // If data is null, neither key is written, and the null data is still returned
                // below.
                if (responseData.data != null) {
                    // Stores data.toString(), which the cache branch reads back with Gson as a
                    // CommunityEntrance. The entity's toString output must therefore stay
                    // parseable as that JSON, or every cache hit lands in the catch.
                    SharedPrefsHelper.open(context, "sp_favorite_game")
                            .putString3(String.format("sp_key_community_entrance_value_%s", pkg), responseData.data.toString());
                    // 24 * 60 * 60 is 86,400 seconds, one day, added to the current epoch second.
                    SharedPrefsHelper.open(context, "sp_favorite_game")
                            .putLong3(String.format("sp_key_community_entrance_expired_time_%s", pkg), System.currentTimeMillis() / 1000 + 24 * 60 * 60);
                }
                communityEntrance = responseData.data;
            }
        } else {
            // The cache branch makes no request. An empty string, which is also what a missing
            // value key gives, returns null without going to the network.
            String cache = SharedPrefsHelper.open(context, "sp_favorite_game")
                    .getString(String.format("sp_key_community_entrance_value_%s", pkg), "");
            LogUtil2.d("CommunitySource", "fetchCommunityEntrance: cache = " + cache);
            if (!StringUtils.isEmpty(cache)) {
                try {
                    // Parses with ApiManager2's Gson, not the class's own gson field.
                    communityEntrance = ApiManager2.getGson().fromJson(cache, CommunityEntrance.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the expiry key is removed, so the recursive call reads the default 0
                    // and takes the network branch. That makes the retry recurse once. The bad
                    // value stays until a successful fetch overwrites it.
                    SharedPrefsHelper.open(context, "sp_favorite_game")
                            .remove(String.format("sp_key_community_entrance_expired_time_%s", pkg));
                    return fetchCommunityEntrance(context, pkg);
                }
            }
        }
        return communityEntrance;
    }

    /**
     * Lists emoji categories with no arguments through the token-free proxy.
     */
    public static ResponseData<ListResult<EmojiCategory>> fetchEmojis(Context context) {
        ResponseData<ListResult<EmojiCategory>> responseData;
        ResponseCallExecutor<ListResult<EmojiCategory>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listEmojiFaces());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchEmojis: " + responseData);
        return responseData;
    }

    /**
     * Calls autoSignInPrize through getApi, so the request passes the device-user and domain
     * interceptors but not the token interceptor.
     */
    public static ResponseData<PlanetSignInExp> signInPlanet(Context context) {
        ResponseData<PlanetSignInExp> responseData;
        ResponseCallExecutor<PlanetSignInExp> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().autoSignInPrize());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "signInPlanet: " + responseData);
        return responseData;
    }

    /**
     * Reads listGoodPostComments for a post with only a page size; no page number is sent.
     */
    public static ResponseData<ListResult<ArticleReplyWithFollowState>> fetchArticleReplyRanking(Context context, int postId, int pageSize) {
        ResponseData<ListResult<ArticleReplyWithFollowState>> responseData;
        ResponseCallExecutor<ListResult<ArticleReplyWithFollowState>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listGoodPostComments(postId, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchArticleReplyRanking: " + responseData);
        return responseData;
    }

    /**
     * Sends url to checkUrlWhitelist and returns the server's HyperlinkCheckResult; nothing here
     * inspects the URL on the device.
     */
    public static ResponseData<HyperlinkCheckResult> checkHyperlink(Context context, String url) {
        ResponseData<HyperlinkCheckResult> responseData;
        ResponseCallExecutor<HyperlinkCheckResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().checkUrlWhitelist(url));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "checkHyperlink: " + responseData);
        return responseData;
    }

    /**
     * Searches posts by keyword. The int named pkg is the first argument to searchPosts, followed
     * by keyword, page and pageSize.
     */
    public static ResponseData<ListResult<ArticleSearch>> fetchArticles(Context context, int pkg, String keyword, int page, int pageSize) {
        ResponseData<ListResult<ArticleSearch>> responseData;
        ResponseCallExecutor<ListResult<ArticleSearch>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().searchPosts(pkg, keyword, page, pageSize));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchArticles: " + responseData);
        return responseData;
    }

    /**
     * Reads listVoiceRoomGames with no arguments and parses a list of Community.
     */
    public static ResponseData<ListResult<Community>> fetchVoiceRoomTabs(Context context) {
        ResponseData<ListResult<Community>> responseData;
        ResponseCallExecutor<ListResult<Community>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listVoiceRoomGames());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomTabs: " + responseData);
        return responseData;
    }

    /**
     * Sends the same listVoiceRoomGames request as fetchVoiceRoomTabs; only the log label differs.
     */
    public static ResponseData<ListResult<Community>> fetchVoiceRoomPlanets(Context context) {
        ResponseData<ListResult<Community>> responseData;
        ResponseCallExecutor<ListResult<Community>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listVoiceRoomGames());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomPlanets: " + responseData);
        return responseData;
    }

    /**
     * Creates a room through the token proxy from an int package2, a title and a cover string, and
     * returns the new room's VoiceRoomInfo.
     */
    public static ResponseData<VoiceRoomInfo> createVoiceRoom(Context context, int package2, String title, String cover) {
        ResponseData<VoiceRoomInfo> responseData;
        ResponseCallExecutor<VoiceRoomInfo> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().createVoiceRoom(package2, title, cover));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "createVoiceRoom: " + responseData);
        return responseData;
    }

    /**
     * Lists room ids for package2, parsed as Integers.
     */
    public static ResponseData<ListResult<Integer>> fetchVoiceRoomIds(Context context, int package2) {
        ResponseData<ListResult<Integer>> responseData;
        ResponseCallExecutor<ListResult<Integer>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listVoiceRooms(package2));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomIds: " + responseData);
        return responseData;
    }

    /**
     * Here package2 is a String, unlike the int in fetchVoiceRoomIds, and it goes to
     * listVoiceRoomsByIds unchanged.
     */
    public static ResponseData<ListResult<VoiceRoomInfo>> fetchVoiceRooms(Context context, String package2) {
        ResponseData<ListResult<VoiceRoomInfo>> responseData;
        ResponseCallExecutor<ListResult<VoiceRoomInfo>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listVoiceRoomsByIds(package2));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRooms: " + responseData);
        return responseData;
    }

    /**
     * getVoiceRoomDetail takes two strings. This method puts id in the first and an empty string
     * in the second; fetchVoiceRoomInfoByUserId swaps them.
     */
    public static ResponseData<VoiceRoomInfo> fetchVoiceRoomInfoByRoomId(Context context, String id) {
        ResponseData<VoiceRoomInfo> responseData;
        ResponseCallExecutor<VoiceRoomInfo> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getVoiceRoomDetail(id, ""));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomInfoByRoomId: " + responseData);
        return responseData;
    }

    /**
     * Sends an empty first argument with id as the second; see fetchVoiceRoomInfoByRoomId for the
     * reverse.
     */
    public static ResponseData<VoiceRoomInfo> fetchVoiceRoomInfoByUserId(Context context, String id) {
        ResponseData<VoiceRoomInfo> responseData;
        ResponseCallExecutor<VoiceRoomInfo> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getVoiceRoomDetail("", id));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomInfoByUserId: " + responseData);
        return responseData;
    }

    /**
     * updateVoiceRoom takes roomId plus nine string slots. Each wrapper below fills only the slots
     * it changes and leaves the rest as empty strings; this one puts planetId in slot 1.
     */
    public static ResponseData<VoiceRoomEditResult> voiceRoomSwitchPlanet(Context context, int roomId, String planetId) {
        ResponseData<VoiceRoomEditResult> responseData;
        ResponseCallExecutor<VoiceRoomEditResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateVoiceRoom(roomId, planetId, "", "", "", "", "", "", "", ""));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "voiceRoomSwitchPlanet: " + responseData);
        return responseData;
    }

    /**
     * Fills only slot 2, with the new name.
     */
    public static ResponseData<VoiceRoomEditResult> renameVoiceRoom(Context context, int roomId, String name) {
        ResponseData<VoiceRoomEditResult> responseData;
        ResponseCallExecutor<VoiceRoomEditResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateVoiceRoom(roomId, "", name, "", "", "", "", "", "", ""));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "renameVoiceRoom: " + responseData);
        return responseData;
    }

    /**
     * Fills only slot 6, with the welcome text.
     */
    public static ResponseData<VoiceRoomEditResult> changeVoiceRoomWelcome(Context context, int roomId, String welcome) {
        ResponseData<VoiceRoomEditResult> responseData;
        ResponseCallExecutor<VoiceRoomEditResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateVoiceRoom(roomId, "", "", "", "", "", welcome, "", "", ""));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "changeVoiceRoomWelcome: " + responseData);
        return responseData;
    }

    /**
     * Puts "-1" in slot 4 and leaves password slot 3 empty, whereas lockVoiceRoom puts "1" there
     * along with the password.
     */
    public static ResponseData<VoiceRoomEditResult> unlockVoiceRoom(Context context, int roomId) {
        ResponseData<VoiceRoomEditResult> responseData;
        ResponseCallExecutor<VoiceRoomEditResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateVoiceRoom(roomId, "", "", "", "-1", "", "", "", "", ""));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "unlockVoiceRoom: " + responseData);
        return responseData;
    }

    /**
     * Puts pwd in slot 3 and "1" in slot 4; compare unlockVoiceRoom.
     */
    public static ResponseData<VoiceRoomEditResult> lockVoiceRoom(Context context, int roomId, String pwd) {
        ResponseData<VoiceRoomEditResult> responseData;
        ResponseCallExecutor<VoiceRoomEditResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateVoiceRoom(roomId, "", "", pwd, "1", "", "", "", "", ""));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "lockVoiceRoom: " + responseData);
        return responseData;
    }

    /**
     * Fills only slot 9, converting count with String.valueOf; for example, count 6 sends "6".
     */
    public static ResponseData<VoiceRoomEditResult> updateVoiceRoomMaxPlayers(Context context, int roomId, int count) {
        ResponseData<VoiceRoomEditResult> responseData;
        ResponseCallExecutor<VoiceRoomEditResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateVoiceRoom(roomId, "", "", "", "", "", "", "", "", String.valueOf(count)));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "updateVoiceRoomMaxPlayers: " + responseData);
        return responseData;
    }

    /**
     * Fills slots 1, 2, 7 and 8 with planetId, name, pwd and welcome. Here pwd and welcome go to
     * slots 7 and 8, not the slots 3 and 6 used by lockVoiceRoom and changeVoiceRoomWelcome.
     */
    public static ResponseData<VoiceRoomEditResult> publishVoiceRoom(Context context, int roomId, String name, String pwd, String planetId, String welcome) {
        ResponseData<VoiceRoomEditResult> responseData;
        ResponseCallExecutor<VoiceRoomEditResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateVoiceRoom(roomId, planetId, name, "", "", "", "", pwd, welcome, ""));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "publishVoiceRoom: " + responseData);
        return responseData;
    }

    /**
     * Sends an int state and a game name to updateVoiceRoomStatus through the token proxy.
     */
    public static ResponseData<Object> voiceRoomUpdateGameStatus(Context context, int roomId, int state, String gameName) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().updateVoiceRoomStatus(roomId, state, gameName));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "voiceRoomUpdateGameStatus: " + responseData);
        return responseData;
    }

    /**
     * Calls deleteVoiceRoomUser with the room id and the user id through the token proxy.
     */
    public static ResponseData<Object> deleteVoiceRoomGamePlaymate(Context context, int roomId, int userId) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().deleteVoiceRoomUser(roomId, userId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "deleteVoiceRoomGamePlaymate: " + responseData);
        return responseData;
    }

    /**
     * Passes roomId and pwd on unchanged; the answer comes from the server as a
     * VoiceRoomPasswordCheckResult.
     */
    public static ResponseData<VoiceRoomPasswordCheckResult> checkVoiceRoomPassword(Context context, int roomId, String pwd) {
        ResponseData<VoiceRoomPasswordCheckResult> responseData;
        ResponseCallExecutor<VoiceRoomPasswordCheckResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().checkVoiceRoomPassword(roomId, pwd));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "checkVoiceRoomPassword: " + responseData);
        return responseData;
    }

    /**
     * Searches communities by keyword through the token-free proxy.
     */
    public static ResponseData<ListResult<Community>> searchPlanets(Context context, String keyword) {
        ResponseData<ListResult<Community>> responseData;
        ResponseCallExecutor<ListResult<Community>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().searchCommunities(keyword));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "searchPlanets: " + responseData);
        return responseData;
    }

    /**
     * Calls searchUsers with no arguments through the token-free proxy and returns a list of User.
     */
    public static ResponseData<ListResult<User>> fetchPlanetKolUsers(Context context) {
        ResponseData<ListResult<User>> responseData;
        ResponseCallExecutor<ListResult<User>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().searchUsers());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPlanetKolUsers: " + responseData);
        return responseData;
    }

    /**
     * Calls getWordNotice with a fixed "5"; fetchTipReplyWords is the same except that it sends
     * "6".
     */
    public static ResponseData<QuickPhrase> fetchQuickReplyWords(Context context) {
        ResponseData<QuickPhrase> responseData;
        ResponseCallExecutor<QuickPhrase> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getWordNotice("5"));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchQuickReplyWords: " + responseData);
        return responseData;
    }

    /**
     * Works like fetchQuickReplyWords but sends "6".
     */
    public static ResponseData<QuickPhrase> fetchTipReplyWords(Context context) {
        ResponseData<QuickPhrase> responseData;
        ResponseCallExecutor<QuickPhrase> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().getWordNotice("6"));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchTipReplyWords: " + responseData);
        return responseData;
    }

    /**
     * Lists rooms for package2, filtered by a cate string passed on as given.
     */
    public static ResponseData<ListResult<VoiceRoomInfo>> fetchVoiceRoomsForFloating(Context context, int package2, String cate) {
        ResponseData<ListResult<VoiceRoomInfo>> responseData;
        ResponseCallExecutor<ListResult<VoiceRoomInfo>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listFloatingVoiceRooms(package2, cate));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomsForFloating: " + responseData);
        return responseData;
    }

    /**
     * Reads listVoiceRoomTagGroups for a room through the token proxy.
     */
    public static ResponseData<ListResult<TeamRequirementGroup>> fetchVoiceRoomTeamRequirementsForFighter(Context context, int roomId) {
        ResponseData<ListResult<TeamRequirementGroup>> responseData;
        ResponseCallExecutor<ListResult<TeamRequirementGroup>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().listVoiceRoomTagGroups(roomId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomTeamRequirementsForFighter: " + responseData);
        return responseData;
    }

    /**
     * Reads listVoiceRoomTags with an empty second argument; the variant below sends "float"
     * instead.
     */
    public static ResponseData<ListResult<TeamRequirementGroup>> fetchVoiceRoomTeamRequirements(Context context, int package2) {
        ResponseData<ListResult<TeamRequirementGroup>> responseData;
        ResponseCallExecutor<ListResult<TeamRequirementGroup>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listVoiceRoomTags(package2, ""));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomTeamRequirements: " + responseData);
        return responseData;
    }

    /**
     * Uses the same endpoint as fetchVoiceRoomTeamRequirements, with "float" as the second
     * argument.
     */
    public static ResponseData<ListResult<TeamRequirementGroup>> fetchVoiceRoomTeamRequirementsForFloating(Context context, int package2) {
        ResponseData<ListResult<TeamRequirementGroup>> responseData;
        ResponseCallExecutor<ListResult<TeamRequirementGroup>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listVoiceRoomTags(package2, "float"));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomTeamRequirementsForFloating: " + responseData);
        return responseData;
    }

    /**
     * Lists the groups for a package string through the token-free proxy.
     */
    public static ResponseData<ListResult<WechatGroup>> fetchPlanetsWechatGroup(Context context, String pkg) {
        ResponseData<ListResult<WechatGroup>> responseData;
        ResponseCallExecutor<ListResult<WechatGroup>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listWechatGroups(pkg));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchPlanetsWechatGroup: " + responseData);
        return responseData;
    }

    /**
     * Calls updateSpecialPost with no arguments and parses the answer as BooleanResult.
     */
    public static ResponseData<BooleanResult> fetchEditArticleFunc(Context context) {
        ResponseData<BooleanResult> responseData;
        ResponseCallExecutor<BooleanResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().updateSpecialPost());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchEditArticleFunc: " + responseData);
        return responseData;
    }

    /**
     * Calls randomVoiceRoomTitle for package2 and parses a Title.
     */
    public static ResponseData<Title> fetchVoiceRoomName(Context context, int package2) {
        ResponseData<Title> responseData;
        ResponseCallExecutor<Title> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().randomVoiceRoomTitle(package2));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomName: " + responseData);
        return responseData;
    }

    /**
     * Pages listMatchedVoiceRooms for package2.
     */
    public static ResponseData<ListResult<VoiceRoomInfo>> fetchVoiceRoomList(Context context, int package2, int page) {
        ResponseData<ListResult<VoiceRoomInfo>> responseData;
        ResponseCallExecutor<ListResult<VoiceRoomInfo>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().listMatchedVoiceRooms(package2, page));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchVoiceRoomList: " + responseData);
        return responseData;
    }

    /**
     * Reads checkVoiceRoomMatch with no arguments and parses a TeamEntrance.
     */
    public static ResponseData<TeamEntrance> fetchTeamEntrance(Context context) {
        ResponseData<TeamEntrance> responseData;
        ResponseCallExecutor<TeamEntrance> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().checkVoiceRoomMatch());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchTeamEntrance: " + responseData);
        return responseData;
    }

    /**
     * Reads matchVoiceRoomTags for package2 and parses GameMaps.
     */
    public static ResponseData<GameMaps> fetchGameMaps(Context context, int package2) {
        ResponseData<GameMaps> responseData;
        ResponseCallExecutor<GameMaps> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getApi().matchVoiceRoomTags(package2));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchGameMaps: " + responseData);
        return responseData;
    }

    /**
     * Creates an order through the token proxy from number, pkg, roomId and a float price, passed
     * on in that order.
     */
    public static ResponseData<Fighter> createFighter(Context context, int number, String pkg, int roomId, float price) {
        ResponseData<Fighter> responseData;
        ResponseCallExecutor<Fighter> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().createVoiceRoomOrder(number, pkg, roomId, price));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "createFighter: " + responseData);
        return responseData;
    }

    /**
     * Loads an order by its String id via getVoiceRoomOrderInfo.
     */
    public static ResponseData<Fighter> fetchFighter(Context context, String id) {
        ResponseData<Fighter> responseData;
        ResponseCallExecutor<Fighter> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().getVoiceRoomOrderInfo(id));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchFighter: " + responseData);
        return responseData;
    }

    /**
     * Sends orderId and rid to getOrderUserInfo and returns a list of FighterUserInfo.
     */
    public static ResponseData<ListResult<FighterUserInfo>> fetchFighterUsersInfo(Context context, String orderId, String rid) {
        ResponseData<ListResult<FighterUserInfo>> responseData;
        ResponseCallExecutor<ListResult<FighterUserInfo>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().getOrderUserInfo(orderId, rid));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchFighterUsersInfo: " + responseData);
        return responseData;
    }

    /**
     * Calls joinVoiceRoomOrder for orderId; cancelReadyFighter uses cancelVoiceRoomOrderJoin for
     * the same id.
     */
    public static ResponseData<Object> readyFighter(Context context, String orderId) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().joinVoiceRoomOrder(orderId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "readyFighter: " + responseData);
        return responseData;
    }

    /**
     * Calls cancelVoiceRoomOrderJoin for orderId through the token proxy.
     */
    public static ResponseData<Object> cancelReadyFighter(Context context, String orderId) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().cancelVoiceRoomOrderJoin(orderId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "cancelReadyFighter: " + responseData);
        return responseData;
    }

    /**
     * Calls startVoiceRoomOrder for orderId through the token proxy.
     */
    public static ResponseData<Object> startFighter(Context context, String orderId) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().startVoiceRoomOrder(orderId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "startFighter: " + responseData);
        return responseData;
    }

    /**
     * Calls cancelVoiceRoomOrder for orderId through the token proxy.
     */
    public static ResponseData<Object> cancelFighter(Context context, String orderId) {
        ResponseData<Object> responseData;
        ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().cancelVoiceRoomOrder(orderId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "cancelFighter: " + responseData);
        return responseData;
    }

    /**
     * Ends an order and parses a FighterResult.
     */
    public static ResponseData<FighterResult> finalFighter(Context context, String orderId, boolean isDraw, String info) {
        ResponseData<FighterResult> responseData;
        ResponseCallExecutor<FighterResult> callExecutor = new ResponseCallExecutor<>(context);
        // isDraw becomes 1 or 0, and info is passed on as given; for example, isDraw=true with
        // info "x" sends (orderId, 1, "x").
        callExecutor.setCall(getAuthApi().endVoiceRoomOrder(orderId, isDraw ? 1 : 0, info));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "finalFighter: " + responseData);
        return responseData;
    }

    /**
     * Lists joinable orders with no arguments through the token proxy.
     */
    public static ResponseData<ListResult<FighterRoom>> fetchFighterRoom(Context context) {
        ResponseData<ListResult<FighterRoom>> responseData;
        ResponseCallExecutor<ListResult<FighterRoom>> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().listJoinableVoiceRoomOrders());
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "fetchFighterRoom: " + responseData);
        return responseData;
    }

    /**
     * Calls recruitVoiceRoom for orderId and parses a VoiceRoomEditResult, the same type the room
     * edit wrappers return.
     */
    public static ResponseData<VoiceRoomEditResult> publishFighter(Context context, String orderId) {
        ResponseData<VoiceRoomEditResult> responseData;
        ResponseCallExecutor<VoiceRoomEditResult> callExecutor = new ResponseCallExecutor<>(context);
        callExecutor.setCall(getAuthApi().recruitVoiceRoom(orderId));
        responseData = callExecutor.execute2();
        LogUtil2.d("CommunitySource", "publishFighter: " + responseData);
        return responseData;
    }

    public static ResponseData<ListResult<SimpleAppInfo>> fetchSimpleAppInfoList(Context context, int page, int size) {
        return null;
    }

    public static ResponseData<ListResult<String>> fetchStringList(Context context, int page, int size) {
        return null;
    }
}
