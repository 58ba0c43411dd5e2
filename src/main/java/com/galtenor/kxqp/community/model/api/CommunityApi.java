/*
 * Declares, as one Retrofit service interface, the remote calls behind the app's community
 * features. These cover sections, posts with their comments and replies, game comments and their
 * replies, member identities, rankings, user profiles and relations, prizes, and voice rooms with
 * their orders. Each method only describes a request. Retrofit generates the implementation, and
 * calling a method builds a Call that does nothing until it is executed or enqueued. Five methods
 * are GETs that carry query parameters; every other method is a POST, usually with a form-encoded
 * body. Every return type wraps its endpoint's payload in ResponseData, and the methods share no
 * state with one another.
 */
package com.galtenor.kxqp.community.model.api;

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
import com.galtenor.kxqp.community.model.entity.PrizeRecordResult;
import com.galtenor.kxqp.community.model.entity.QuickPhrase;
import com.galtenor.kxqp.community.model.entity.RecommendCommunity;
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
import com.galtenor.kxqp.im.entity.Fighter;
import com.galtenor.kxqp.im.entity.FighterResult;
import com.galtenor.kxqp.im.entity.FighterRoom;
import com.galtenor.kxqp.im.entity.FighterUserInfo;
import com.galtenor.kxqp.im.entity.VoiceRoomEditResult;
import com.galtenor.kxqp.im.entity.VoiceRoomInfo;
import com.galtenor.kxqp.im.entity.VoiceRoomPasswordCheckResult;
import com.galtenor.kxqp.im.entity.WechatGroup;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommunityApi {
    /**
     * The identity is sent under the key id and the community under gameid. Because all four
     * parameters are primitive ints, every field is always present in the body, including zeros,
     * while page and pageSize pass through unchanged.
     */
    @FormUrlEncoded
    @POST("community/identity/user/list")
    Call<ResponseData<ListResult<CommunityMember>>> listIdentityMembers(@Field("gameid") int gameId, @Field("id") int identityId, @Field("page") int page, @Field("pageSize") int pageSize);

    @POST("community/post/list/searchs")
    Call<ResponseData<ListResult<User>>> searchUsers();

    /**
     * Like searchUsers, this posts an empty body; its payload is a list of Community entries.
     */
    @POST("community/user/list")
    Call<ResponseData<ListResult<Community>>> listUsers();

    /**
     * CommunityModerator is also the payload type of the plate, detail-update, post-moderation,
     * reply and comment deletion, and identity-change calls below. Callers of those actions read
     * one response shape.
     */
    @FormUrlEncoded
    @POST("community/admin/check")
    Call<ResponseData<CommunityModerator>> checkCommunityAdmin(@Field("gameid") int gameId);

    /**
     * updatePlate sends the same title and desc keys but names the section by id instead of
     * gameid, so the two requests differ only in that last field.
     */
    @FormUrlEncoded
    @POST("community/plate/create")
    Call<ResponseData<Plate>> createPlate(@Field("title") String title, @Field("desc") String desc, @Field("gameid") int gameId);

    @FormUrlEncoded
    @POST("community/plate/update")
    Call<ResponseData<Plate>> updatePlate(@Field("title") String title, @Field("desc") String desc, @Field("id") int id);

    /**
     * Deletion is by section id alone, with no gameid field.
     */
    @FormUrlEncoded
    @POST("community/plate/delete")
    Call<ResponseData<CommunityModerator>> deletePlate(@Field("id") int id);

    /**
     * source is forwarded as an arbitrary string. If it is null, Retrofit leaves the source field
     * out of the body rather than sending an empty value.
     */
    @FormUrlEncoded
    @POST("community/plate/list")
    Call<ResponseData<ListResult<Plate>>> listPlates(@Field("gameid") int gameId, @Field("source") String source);

    /**
     * The v1 path selects sections by an integer category instead of the source string used by
     * listPlates.
     */
    @FormUrlEncoded
    @POST("community/plate/list/v1")
    Call<ResponseData<ListResult<Plate>>> listPlatesByCategory(@Field("gameid") int gameId, @Field("category") int category);

    /**
     * The whole new order travels in the single ids string, which Retrofit URL-encodes as one form
     * value. The interface does not fix how the ids are joined.
     */
    @FormUrlEncoded
    @POST("community/plate/sort")
    Call<ResponseData<CommunityModerator>> sortPlates(@Field("gameid") int gameId, @Field("ids") String ids);

    //--------------------------------------------------------------------

    @FormUrlEncoded
    @POST("community/list/form/pkglist")
    Call<ResponseData<ListResult<Community>>> listCommunitiesByPackages(@Field("pkglist") String packages);

    /**
     * Both values are strings, so istype is sent exactly as the caller formats it, and a null for
     * either drops that field.
     */
    @FormUrlEncoded
    @POST("community/get-user-title-list")
    Call<ResponseData<TitlesResult>> getUserTitles(@Field("checkRid") String checkRid, @Field("istype") String isType);


    //-----------------------------------------
    //community module
    //-----------------------------------------
    @FormUrlEncoded
    @POST("community/detail")
    Call<ResponseData<CommunityDetail>> getCommunityDetail(@Field("id") int gameId);

    /**
     * A plain paged list; page and pageSize are passed through unchanged.
     */
    @FormUrlEncoded
    @POST("community/hotlist")
    Call<ResponseData<ListResult<Community>>> listHotCommunities(@Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * One endpoint serves both directions of the follow action. actionType is sent as a bare
     * integer whose meaning this interface does not define.
     */
    @FormUrlEncoded
    @POST("community/follow")
    Call<ResponseData<JoinCommunityResult>> followCommunity(@Field("gameid") int gameId, @Field("type") int actionType);

    /**
     * community/detail/update is shared with updateCommunityVision and updateCommunityWelcome.
     * Each of the three posts only its own text fields plus gameid.
     */
    @FormUrlEncoded
    @POST("community/detail/update")
    Call<ResponseData<CommunityModerator>> updateCommunityRule(@Field("rule") String rule, @Field("gameid") int gameId);

    /**
     * Returns RecommendCommunity entries rather than Community, although the paging fields match
     * listHotCommunities.
     */
    @FormUrlEncoded
    @POST("community/user/access")
    Call<ResponseData<ListResult<RecommendCommunity>>> listAccessibleCommunities(@Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * userid is a String here, unlike the int userid of listUserPosts. A null value removes the
     * field from the body.
     */
    @FormUrlEncoded
    @POST("community/admin/user/list")
    Call<ResponseData<ListResult<Community>>> listAdminUsers(@Field("userid") String userId);

    /**
     * Posts only the vision text and gameid to the shared detail/update path.
     */
    @FormUrlEncoded
    @POST("community/detail/update")
    Call<ResponseData<CommunityModerator>> updateCommunityVision(@Field("vision") String vision, @Field("gameid") int gameId);

    /**
     * Fetches the CommunityWelcome payload. The matching write is updateCommunityWelcome, which
     * sends welcomeTitle and welcomeContent through detail/update.
     */
    @FormUrlEncoded
    @POST("community/welcome/info")
    Call<ResponseData<CommunityWelcome>> getCommunityWelcome(@Field("gameid") int gameId);

    /**
     * Two text fields plus gameid. If either text is null, Retrofit omits it, so the body then
     * carries only the other text and gameid.
     */
    @FormUrlEncoded
    @POST("community/detail/update")
    Call<ResponseData<CommunityModerator>> updateCommunityWelcome(@Field("welcomeTitle") String welcomeTitle, @Field("welcomeContent") String welcomeContent, @Field("gameid") int gameId);

    /**
     * Returns a CommunityDesign payload keyed by the community's gameid.
     */
    @FormUrlEncoded
    @POST("community/game/info")
    Call<ResponseData<CommunityDesign>> getCommunityGameInfo(@Field("gameid") int gameId);

    /**
     * Parameterless POST with an empty body, returning emoji categories.
     */
    @POST("community/face/list")
    Call<ResponseData<ListResult<EmojiCategory>>> listEmojiFaces();

    /**
     * first is sent as an int flag; its values are not interpreted here.
     */
    @FormUrlEncoded
    @POST("community/index")
    Call<ResponseData<CommunityPopularResult>> getCommunityIndex(@Field("first") int first);

    /**
     * Sends pageSize with no page field, unlike the other paged lists in this interface.
     */
    @FormUrlEncoded
    @POST("community/user/page")
    Call<ResponseData<PersonalCommunitiesResult>> listPersonalCommunities(@Field("pageSize") int pageSize);

    /**
     * Page-based list of communities the user has joined, returned as JoinedCommunity entries.
     */
    @FormUrlEncoded
    @POST("community/user/join")
    Call<ResponseData<ListResult<JoinedCommunity>>> listJoinedCommunities(@Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Returns a single CommunityMembersResult for the community, not a ListResult page.
     */
    @FormUrlEncoded
    @POST("community/user/core/list")
    Call<ResponseData<CommunityMembersResult>> listCoreMembers(@Field("gameid") int gameId);

    /**
     * Looks up a community entrance by one package name, sent under pkgname.
     */
    @FormUrlEncoded
    @POST("community/detail/form/pkg")
    Call<ResponseData<CommunityEntrance>> getCommunityEntrance(@Field("pkgname") String pkgName);

    /**
     * type is a string key; the result is a single QuickPhrase, whereas listQuickPhrases returns a
     * list of them.
     */
    @FormUrlEncoded
    @POST("community/word/notice/one")
    Call<ResponseData<QuickPhrase>> getWordNotice(@Field("type") String type);

    /**
     * The keyword goes under word and is percent-encoded by Retrofit, so spaces and non-ASCII text
     * arrive as encoded form data.
     */
    @FormUrlEncoded
    @POST("community/list/search")
    Call<ResponseData<ListResult<Community>>> searchCommunities(@Field("word") String keyword);

    /**
     * Returns plain strings rather than entity objects.
     */
    @POST("community/post/recommend/reason")
    Call<ResponseData<ListResult<String>>> listRecommendReasons();

    /**
     * Carries no fields at all; the request is an empty-body POST.
     */
    @POST("community/post/update/special")
    Call<ResponseData<BooleanResult>> updateSpecialPost();

    /**
     * Empty-body POST whose payload summarizes unread messages.
     */
    @POST("community/getmsginfo")
    Call<ResponseData<CommunityUnreadResult>> getUnreadMessageInfo();

    /**
     * Lives under the voiceroom/ prefix but is grouped with the community calls; the payload is a
     * BooleanResult.
     */
    @POST("voiceroom/open/check")
    Call<ResponseData<BooleanResult>> checkVoiceRoomOpen();

    /**
     * type selects the message category, and page and pageSize page through it; all three are
     * always sent because they are ints.
     */
    @FormUrlEncoded
    @POST("community/v1/msglist")
    Call<ResponseData<CommunityMsgResult>> listCommunityMessages(@Field("type") int type, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * A single int type filter with no paging fields.
     */
    @FormUrlEncoded
    @POST("community/activity/list")
    Call<ResponseData<ActivitiesResult>> listActivities(@Field("type") int type);

    /**
     * ids is one string holding several identifiers; each WechatGroup in the result corresponds to
     * a requested id.
     */
    @FormUrlEncoded
    @POST("community/mini/info")
    Call<ResponseData<ListResult<WechatGroup>>> listWechatGroups(@Field("ids") String ids);

    //----------------------------
    //community topic
    //----------------------------
    @FormUrlEncoded
    @POST("community/topic/list")
    Call<ResponseData<ListResult<Topic>>> listTopics(@Field("gameid") int gameId);

    /**
     * Empty-body POST that returns the topics offered when creating a post.
     */
    @POST("community/topic/post/create/list")
    Call<ResponseData<ListResult<Topic>>> listCreatableTopics();

    /**
     * Creates a topic from a title and content only; no community id is sent.
     */
    @FormUrlEncoded
    @POST("community/topic/create")
    Call<ResponseData<Topic>> createTopic(@Field("title") String title, @Field("content") String content);

    /**
     * The topic id goes under the key id.
     */
    @FormUrlEncoded
    @POST("community/topic/detail")
    Call<ResponseData<Topic>> getTopicDetail(@Field("id") int topicId);

    /**
     * Empty-body POST returning Topic entries.
     */
    @POST("community/topic/popularity")
    Call<ResponseData<ListResult<Topic>>> listPopularTopics();

    /**
     * Paged topic ranking; page and pageSize pass through unchanged.
     */
    @FormUrlEncoded
    @POST("community/topic/rank/list")
    Call<ResponseData<ListResult<Topic>>> listTopicRanking(@Field("page") int page, @Field("pageSize") int pageSize);

    //-----------------------------------
    //post
    //-----------------------------------
    @FormUrlEncoded
    @POST("community/post/index/list")
    Call<ResponseData<ListResult<PopularArticle>>> listIndexPosts(@Field("index") int index, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Unlike the page-based lists, this v1 route takes key, refresh and lastId and returns a
     * OneKeyListResult. Paging state therefore travels in those three values rather than in page
     * and pageSize.
     */
    @FormUrlEncoded
    @POST("v1/community/post/index/list")
    Call<ResponseData<OneKeyListResult<PopularArticle>>> listRecommendPosts(@Field("key") String key, @Field("refresh") int refresh, @Field("lastId") int lastId);

    /**
     * categoryId is sent under id and the community under gameid. sort is a free string, omitted
     * from the body when null.
     */
    @FormUrlEncoded
    @POST("community/post/list/category")
    Call<ResponseData<ListResult<Article>>> listPostsByCategory(@Field("gameid") int gameId, @Field("id") int categoryId, @Field("sort") String sort, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * The key here is lowercase postid, while deletePost and the set/ calls use postId. Each key
     * must stay as written.
     */
    @FormUrlEncoded
    @POST("community/post/detail")
    Call<ResponseData<ArticleWithFollowState>> getPostDetail(@Field("postid") int postId);

    /**
     * reason is optional in the request: a null reason drops the field, and postId is always sent.
     */
    @FormUrlEncoded
    @POST("community/post/delete")
    Call<ResponseData<CommunityModerator>> deletePost(@Field("postId") int postId, @Field("reason") String reason);

    /**
     * type is an int sent as given; the same postId/type pair shape is used by setPostGood.
     */
    @FormUrlEncoded
    @POST("community/post/set/down")
    Call<ResponseData<CommunityModerator>> setPostDown(@Field("postId") int postId, @Field("type") int type);

    /**
     * Same request shape as setPostDown on a different path.
     */
    @FormUrlEncoded
    @POST("community/post/set/good")
    Call<ResponseData<CommunityModerator>> setPostGood(@Field("postId") int postId, @Field("type") int type);

    /**
     * Sends both the new category and a plateId in one request. Both are ints, so a plateId of 0
     * is still transmitted.
     */
    @FormUrlEncoded
    @POST("community/post/set/category")
    Call<ResponseData<CommunityModerator>> setPostCategory(@Field("postId") int postId, @Field("category") int category, @Field("plateId") int plateId);

    /**
     * Moves a post to another section by plateId.
     */
    @FormUrlEncoded
    @POST("community/post/set/plate")
    Call<ResponseData<CommunityModerator>> setPostPlate(@Field("postId") int postId, @Field("plateId") int plateId);

    /**
     * Sends the fourteen fields of createPost plus id. The int fields category, plateId,
     * videoWidth and videoHeight are always present, even as 0. Any null string, for example a
     * null video or cover, is left out of the body entirely.
     */
    @FormUrlEncoded
    @POST("community/post/update")
    Call<ResponseData<Article>> updatePost(@Field("id") int postId, @Field("title") String title, @Field("content") String content, @Field("model") String model
            , @Field("gameid") int gameId, @Field("category") int category, @Field("plateId") int plateId
            , @Field("imglist") String images, @Field("video") String video, @Field("cover") String cover
            , @Field("topics") String topics, @Field("videoWidth") int videoWidth, @Field("videoHeight") int videoHeight
            , @Field("recommendWord") String recommendWord, @Field("atUsers") String atUsers);

    /**
     * imglist, topics and atUsers each carry several values joined into one string; the interface
     * does not fix the separator. The created post comes back as an Article.
     */
    @FormUrlEncoded
    @POST("community/post/create")
    Call<ResponseData<Article>> createPost(@Field("title") String title, @Field("content") String content, @Field("model") String model
            , @Field("gameid") int gameId, @Field("category") int category, @Field("plateId") int plateId
            , @Field("imglist") String images, @Field("video") String video, @Field("cover") String cover
            , @Field("topics") String topics, @Field("videoWidth") int videoWidth, @Field("videoHeight") int videoHeight
            , @Field("recommendWord") String recommendWord, @Field("atUsers") String atUsers);

    /**
     * Returns CommunityNotice entries rather than Article ones.
     */
    @FormUrlEncoded
    @POST("community/post/top/list")
    Call<ResponseData<ListResult<CommunityNotice>>> listTopPosts(@Field("gameid") int gameId);

    /**
     * type is an int action sent as given; the response is the resulting LikeStatus.
     */
    @FormUrlEncoded
    @POST("community/post/setlike")
    Call<ResponseData<LikeStatus>> setPostLike(@Field("postid") int postId, @Field("type") int type);

    /**
     * The topic id goes under the key id and is paired with ordinary page and pageSize.
     */
    @FormUrlEncoded
    @POST("community/post/topic/list")
    Call<ResponseData<ListResult<ArticleWithFollowState>>> listTopicPosts(@Field("id") int topicId, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * The post id travels under the key dataid, not postid.
     */
    @FormUrlEncoded
    @POST("community/post/collect")
    Call<ResponseData<FavoriteStatus>> collectPost(@Field("dataid") int postId, @Field("type") int type);

    /**
     * The v1 plate list mirrors listPostsByCategory, with plateId under id and sort passed as a
     * free string.
     */
    @FormUrlEncoded
    @POST("community/post/list/plate/v1")
    Call<ResponseData<ListResult<Article>>> listPostsByPlate(@Field("gameid") int gameId, @Field("id") int plateId, @Field("sort") String sort, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Paged ranking of posts, returned as ArticleWithFollowState entries.
     */
    @FormUrlEncoded
    @POST("community/post/rank/list")
    Call<ResponseData<ListResult<ArticleWithFollowState>>> listRankedPosts(@Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * gameid limits the search and word is the encoded query text.
     */
    @FormUrlEncoded
    @POST("community/post/list/search")
    Call<ResponseData<ListResult<ArticleSearch>>> searchPosts(@Field("gameid") int gameId, @Field("word") String word, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * userid is an int here; compare the String userid of getPersonalCenter and getUserTags.
     */
    @FormUrlEncoded
    @POST("community/post/user/list")
    Call<ResponseData<ListResult<Article>>> listUserPosts(@Field("userid") int userId, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Returns a single count object for the given user rather than a list.
     */
    @FormUrlEncoded
    @POST("community/user/post/num")
    Call<ResponseData<ArticleAndReplyCount>> getArticleAndReplyCount(@Field("userid") int userId);

    /**
     * Pinning takes a tagId alongside postId and type; all three are ints and are always sent.
     */
    @FormUrlEncoded
    @POST("community/post/set/top")
    Call<ResponseData<CommunityModerator>> setPostTop(@Field("postId") int postId, @Field("type") int type, @Field("tagId") int tagId);

    /**
     * Empty-body POST returning the tags available for top posts.
     */
    @POST("community/post/top/tags")
    Call<ResponseData<ListResult<ArticleTag>>> listTopTags();

    /**
     * The Java parameter is cids but it is sent under the key ids as one joined string.
     */
    @FormUrlEncoded
    @POST("community/post/category/news/max")
    Call<ResponseData<ListResult<ContentMaxId>>> getNewsMaxIds(@Field("gameid") int gameId, @Field("ids") String cids);

    /**
     * Same user/page/pageSize shape as listUserPosts, on the collect path.
     */
    @FormUrlEncoded
    @POST("community/post/list/collect")
    Call<ResponseData<ListResult<Article>>> listCollectedPosts(@Field("userid") int userId, @Field("page") int page, @Field("pageSize") int pageSize);

    //-----------------------------------
    //post&comment
    //-----------------------------------

    @FormUrlEncoded
    @POST("community/post/reply/delete")
    Call<ResponseData<CommunityModerator>> deletePostReply(@Field("id") int replyId, @Field("reason") String reason);

    /**
     * Replies are paged within a single comment, identified by commentid.
     */
    @FormUrlEncoded
    @POST("community/post/reply/list")
    Call<ResponseData<ListResult<ArticleCommentReply>>> listPostReplies(@Field("commentid") int commentId, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * commentid picks the comment thread and reply carries replyId. atUsers is one joined string
     * that is dropped when null.
     */
    @FormUrlEncoded
    @POST("community/post/reply")
    Call<ResponseData<ArticleCommentReply>> replyToPostComment(@Field("gameid") int gameId, @Field("commentid") int commentId, @Field("content") String content, @Field("reply") int replyId, @Field("atUsers") String atUsers);

    /**
     * Fetches one comment by commentid as an ArticleCommentDetail.
     */
    @FormUrlEncoded
    @POST("community/post/comment/detail")
    Call<ResponseData<ArticleCommentDetail>> getPostCommentDetail(@Field("commentid") int commentId);

    /**
     * Same postid/type pattern as setPostLike, keyed by commentid.
     */
    @FormUrlEncoded
    @POST("community/post/comment/setlike")
    Call<ResponseData<LikeStatus>> setPostCommentLike(@Field("commentid") int commentId, @Field("type") int type);

    /**
     * type is a String and userid an int, so a zero userid is still sent. A null type is omitted.
     */
    @FormUrlEncoded
    @POST("community/post/comment/list")
    Call<ResponseData<ListResult<ArticleComment>>> listPostComments(@Field("postid") int postId, @Field("type") String type, @Field("userid") int userId, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * The comment id goes under id, and reason is dropped when null.
     */
    @FormUrlEncoded
    @POST("community/post/comment/delete")
    Call<ResponseData<CommunityModerator>> deletePostComment(@Field("id") int commentId, @Field("reason") String reason);

    /**
     * A complaint about a game comment (type 1) or a reply to one (type 2), with the chosen reason and the
     * user's own words.
     */
    @FormUrlEncoded
    @POST("community/comment/complaint")
    Call<ResponseData<Object>> complainComment(@Field("id") String commentId, @Field("type") int type, @Field("reason") String reason, @Field("content") String content);

    /**
     * The parameter is named planetId but is sent under the key gameid.
     */
    @FormUrlEncoded
    @POST("community/category/list/plate")
    Call<ResponseData<ListResult<PlanetClassify>>> listPlanetPlates(@Field("gameid") int planetId);

    /**
     * gameId is sent under the key id and plateId under plateId.
     */
    @FormUrlEncoded
    @POST("community/detail/plate")
    Call<ResponseData<PlanetClassifyDetail>> getPlateDetail(@Field("id") int gameId, @Field("plateId") int plateId);

    /**
     * The reply id goes under replyid, all lowercase.
     */
    @FormUrlEncoded
    @POST("community/post/reply/setlike")
    Call<ResponseData<LikeStatus>> setPostReplyLike(@Field("replyid") int replyId, @Field("type") int type);

    /**
     * The path has no community/ prefix, so it resolves directly under the base URL.
     */
    @FormUrlEncoded
    @POST("comment/updatesharenum")
    Call<ResponseData<Object>> updateShareNum(@Field("id") int commentId);

    /**
     * Creates a comment on postid within gameid; imglist, recommendWord and atUsers are optional
     * strings that disappear when null.
     */
    @FormUrlEncoded
    @POST("community/post/comment/create")
    Call<ResponseData<ArticleComment>> createPostComment(@Field("gameid") int gameId, @Field("postid") int postId, @Field("content") String content, @Field("imglist") String images, @Field("recommendWord") String recommendWord, @Field("atUsers") String atUsers);

    //----------------------------------
    //comment
    //----------------------------------

    @FormUrlEncoded
    @POST("community/comment/list")
    Call<ResponseData<AppCommentsResult>> listComments(@Field("dataid") int dataId, @Field("sort") String sort, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * The comment id goes under id.
     */
    @FormUrlEncoded
    @POST("community/comment/detail")
    Call<ResponseData<AppComment>> getCommentDetail(@Field("id") int commentId);

    /**
     * Looks up a comment by dataid rather than by comment id.
     */
    @FormUrlEncoded
    @POST("community/comment/datauser")
    Call<ResponseData<AppComment>> getCommentUser(@Field("dataid") int dataId);

    /**
     * score is a float and is converted with toString. For example, 4.5f is sent as "4.5" and 5f
     * as "5.0".
     */
    @FormUrlEncoded
    @POST("community/comment/create")
    Call<ResponseData<CreateCommentResult>> createComment(@Field("dataid") int dataId, @Field("score") float score, @Field("content") String content, @Field("model") String model);

    /**
     * Identifies the comment by cid, unlike the pid used for delete, like and reply, but sends the
     * same score, content and model fields as createComment.
     */
    @FormUrlEncoded
    @POST("community/comment/update")
    Call<ResponseData<Object>> updateComment(@Field("cid") int cid, @Field("score") float score, @Field("content") String content, @Field("model") String model);

    /**
     * The comment is named by pid.
     */
    @FormUrlEncoded
    @POST("community/comment/delete")
    Call<ResponseData<Object>> deleteComment(@Field("pid") int pid);

    /**
     * Returns LikeStatus, whereas setReplyLike returns the reply itself.
     */
    @FormUrlEncoded
    @POST("community/comment/setlike")
    Call<ResponseData<LikeStatus>> setCommentLike(@Field("pid") int pid, @Field("type") int actionType);

    /**
     * The result type is the nested AppComment.AppCommentReply. pid names the comment and reply
     * carries replyId.
     */
    @FormUrlEncoded
    @POST("community/comment/reply")
    Call<ResponseData<AppComment.AppCommentReply>> replyComment(@Field("pid") int pid, @Field("reply") int replyId, @Field("content") String content);

    /**
     * Replies of one comment, paged by page and pageSize.
     */
    @FormUrlEncoded
    @POST("community/comment/replylist")
    Call<ResponseData<AppCommentReplyResult>> listCommentReplies(@Field("pid") int pid, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * replyId is sent under the key pid, the same key the comment calls use.
     */
    @FormUrlEncoded
    @POST("community/reply/delete")
    Call<ResponseData<Object>> deleteReply(@Field("pid") int replyId);

    /**
     * Returns the updated AppComment.AppCommentReply rather than a LikeStatus.
     */
    @FormUrlEncoded
    @POST("community/reply/setlike")
    Call<ResponseData<AppComment.AppCommentReply>> setReplyLike(@Field("pid") int pid, @Field("type") int actionType);

    /**
     * Paged list with no data id, returning AppCommentsResult.
     */
    @FormUrlEncoded
    @POST("community/comment/recommendlist")
    Call<ResponseData<AppCommentsResult>> listRecommendedComments(@Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Same request and result shapes as listRecommendedComments on a different path.
     */
    @FormUrlEncoded
    @POST("community/comment/realtimelist")
    Call<ResponseData<AppCommentsResult>> listRealtimeComments(@Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Empty-body POST returning plain strings for comments, parallel to listRecommendReasons for
     * posts.
     */
    @POST("community/post/comment/recommend/reason")
    Call<ResponseData<ListResult<String>>> listCommentRecommendReasons();

    /**
     * The path lacks the community/ prefix, and the result reuses AppCommentsResult.
     */
    @FormUrlEncoded
    @POST("comment/userlist")
    Call<ResponseData<AppCommentsResult>> listUserComments(@Field("userid") int userId, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Returns ArticleReply entries for one user, with page and pageSize.
     */
    @FormUrlEncoded
    @POST("community/user/comment/list")
    Call<ResponseData<ListResult<ArticleReply>>> listUserArticleComments(@Field("userid") int userId, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Top-level postcomment/ path with paging only.
     */
    @FormUrlEncoded
    @POST("postcomment/list/good")
    Call<ResponseData<ListResult<ArticleReplyWithFollowState>>> listGoodPostComments(@Field("page") int page, @Field("pageSize") int pageSize);

    //-----------------------------------------
    //identity
    //-----------------------------------------

    @FormUrlEncoded
    @POST("community/identity/list")
    Call<ResponseData<ListResult<CommunityRoleGroup>>> listIdentities(@Field("gameid") int gameId);

    /**
     * Same request as listIdentities on the list/all path.
     */
    @FormUrlEncoded
    @POST("community/identity/list/all")
    Call<ResponseData<ListResult<CommunityRoleGroup>>> listAllIdentities(@Field("gameid") int gameId);

    /**
     * free is sent as a String, so its exact text is whatever the caller passes.
     */
    @FormUrlEncoded
    @POST("community/identity/create")
    Call<ResponseData<CommunityRoleGroup>> createIdentity(@Field("title") String title, @Field("content") String content, @Field("free") String free, @Field("gameid") int gameId);

    /**
     * Sends no userid; updateUserIdentity adds one to target another member.
     */
    @FormUrlEncoded
    @POST("community/user/identity/choice")
    Call<ResponseData<CommunityModerator>> chooseUserIdentity(@Field("gameid") int gameId, @Field("identityId") int identityId);

    /**
     * Assigns identityId to the member given by the int userid.
     */
    @FormUrlEncoded
    @POST("community/user/identity/update")
    Call<ResponseData<CommunityModerator>> updateUserIdentity(@Field("gameid") int gameId, @Field("identityId") int identityId, @Field("userid") int userId);

    /**
     * Updates title and content by identity id; no gameid is sent.
     */
    @FormUrlEncoded
    @POST("community/identity/update")
    Call<ResponseData<CommunityRoleGroup>> updateIdentity(@Field("title") String title, @Field("content") String content, @Field("id") int id);

    /**
     * The identity id goes under the key id.
     */
    @FormUrlEncoded
    @POST("community/identity/delete")
    Call<ResponseData<CommunityModerator>> deleteIdentity(@Field("id") int identityId);

    //--------------------------------------------
    //rank
    //--------------------------------------------

    @FormUrlEncoded
    @POST("community/god/list/user")
    Call<ResponseData<ListResult<SingleCommunityRanking>>> listUserGodRanking(@Field("gameid") int gameId, @Field("page") int page, @Field("pageSize") int pageSize, @Field("type") int type);

    /**
     * Same four fields as listUserGodRanking but on the week path; type is an int selector passed
     * through unchanged.
     */
    @FormUrlEncoded
    @POST("community/god/list/week")
    Call<ResponseData<ListResult<SingleCommunityRanking>>> listWeeklyGodRanking(@Field("gameid") int gameId, @Field("page") int page, @Field("pageSize") int pageSize, @Field("type") int type);

    /**
     * Returns the current user's single rank entry; no userid is sent.
     */
    @FormUrlEncoded
    @POST("community/god/rank/user")
    Call<ResponseData<UserCommunityRanking>> getUserGodRank(@Field("gameid") int gameId, @Field("type") int type);

    //--------------------------------------------
    //category plate
    //--------------------------------------------
    @FormUrlEncoded
    @POST("community/category/list")
    Call<ResponseData<ListResult<PlanetClassify>>> listPlanets(@Field("gameid") int gameId, @Field("source") String source);

    //----------------------------------------------
    //app
    //----------------------------------------------

    @FormUrlEncoded
    @POST("v1/app/find-multi-rule-games")
    Call<ResponseData<AppRecommendResult>> findMultiRuleGames(@Field("startupPkg") String startupPkg, @Field("showPageType") String showPageType, @Field("isActivation") int isActivation, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * A GET: apkpkg becomes a query parameter, and Retrofit omits it from the URL when the value
     * is null.
     */
    @GET("app/find-lose-interest")
    Call<ResponseData<Object>> findLoseInterestApps(@Query("apkpkg") String apkPkg);

    /**
     * Several package names travel in one pkgname string, the same key getAppDetail uses for a
     * single package.
     */
    @FormUrlEncoded
    @POST("app/basic/list/frompkgs")
    Call<ResponseData<ListResult<GameInfo>>> listGameInfoByPackages(@Field("pkgname") String packages);

    /**
     * Returns RankingDetailInfo for one package.
     */
    @FormUrlEncoded
    @POST("app/detail/v1")
    Call<ResponseData<RankingDetailInfo>> getAppDetail(@Field("pkgname") String packageName);

    //--------------------------------------------
    //interaction
    //--------------------------------------------
    @FormUrlEncoded
    @POST("user/friend/check")
    Call<ResponseData<FriendSate>> checkFriend(@Field("friendId") String friendId);

    /**
     * type is an int action sent with friendId, and the response is the resulting FriendSate.
     */
    @FormUrlEncoded
    @POST("user/friend/update")
    Call<ResponseData<FriendSate>> updateFriendState(@Field("friendId") String friendId, @Field("type") int type);

    /**
     * Checks by friendId and returns a StrangerMsgSate payload.
     */
    @FormUrlEncoded
    @POST("user/stranger/msg/check")
    Call<ResponseData<StrangerMsgSate>> checkStrangerMessage(@Field("friendId") String friendId);

    /**
     * Empty-body POST returning all QuickPhrase entries.
     */
    @POST("easyword/list")
    Call<ResponseData<ListResult<QuickPhrase>>> listQuickPhrases();

    /**
     * Only friendId is sent, and the payload is untyped Object.
     */
    @FormUrlEncoded
    @POST("user/greet/msg/send")
    Call<ResponseData<Object>> sendGreetMessage(@Field("friendId") String friendId);

    /**
     * The URL is sent as a form value in the body, percent-encoded by Retrofit, not as part of the
     * request path.
     */
    @FormUrlEncoded
    @POST("community/url/white/check")
    Call<ResponseData<HyperlinkCheckResult>> checkUrlWhitelist(@Field("url") String url);

    /**
     * Empty-body POST returning an ImSignature.
     */
    @POST("user/im/signature")
    Call<ResponseData<ImSignature>> getImSignature();

    //-----------------------------------------
    //rabbit
    //-----------------------------------------

    @POST("rabbit/check")
    Call<ResponseData<CommunityCelebration>> checkCelebration();


    //-----------------------------
    //user---info,impression,honor
    //-----------------------------

    @FormUrlEncoded
    @POST("user/info/update")
    Call<ResponseData<Object>> updateUserInfo(@Field("header") String headerUrl, @Field("nickname") String nickname
            , @Field("signature") String signature, @Field("background") String backgroundUrl
            , @Field("sex") int sex, @Field("birthday") String birthday);

    /**
     * userid is a String here, and a null value drops the field.
     */
    @FormUrlEncoded
    @POST("user/personal/center")
    Call<ResponseData<UserInfo>> getPersonalCenter(@Field("userid") String userid);

    /**
     * All four values are strings; any that is null is omitted, so the body can carry fewer than
     * four fields.
     */
    @FormUrlEncoded
    @POST("user/label/update")
    Call<ResponseData<Object>> updateUserLabels(@Field("impression1") String impression1
            , @Field("impression2") String impression2, @Field("label") String label, @Field("honor") String honor);

    /**
     * Empty-body POST returning the tag library.
     */
    @POST("user/label/library")
    Call<ResponseData<UserTagLibrary>> getUserTagLibrary();

    /**
     * Returns a UserTags object, while the v1 route below returns a ListResult of UserTag.
     */
    @FormUrlEncoded
    @POST("user/label/list")
    Call<ResponseData<UserTags>> getUserTags(@Field("userid") String userId);

    /**
     * The v1 prefix selects a different route for the same userid key.
     */
    @FormUrlEncoded
    @POST("v1/user/label/list")
    Call<ResponseData<ListResult<UserTag>>> getUserTagList(@Field("userid") String userId);

    //-----------------------------
    //report specify types
    //-----------------------------
    @FormUrlEncoded
    @POST("community/complaint/submit")
    Call<ResponseData<Object>> submitComplaint(@Field("dataid") int dataId, @Field("type") int type, @Field("title") String title
            , @Field("content") String content, @Field("imglist") String images, @Field("package_name") String packageName, @Field("contact") String contact);

    /**
     * Reasons are plain strings chosen by an int type.
     */
    @FormUrlEncoded
    @POST("community/complaint/reason")
    Call<ResponseData<ListResult<String>>> listComplaintReasons(@Field("type") int type);

    //-----------------------
    //prize
    //
    //-----------------------------

    @GET("community/prize/getlist")
    Call<ResponseData<ListResult<PrizeInfo>>> listPrizes(@Query("istype") String type);

    /**
     * A GET whose draw count goes in the query as num; an int is always included.
     */
    @GET("community/prize/user-draw-lottery")
    Call<ResponseData<LotteryResult>> drawLottery(@Query("num") int count);

    /**
     * GET with no parameters.
     */
    @GET("community/prize/get-user-prize")
    Call<ResponseData<PrizeRecordResult>> getUserPrizeRecords();

    /**
     * The package name goes in the query under apkpkg and is dropped when null.
     */
    @GET("community/prize/get-invited-prize-list")
    Call<ResponseData<PrizeInfoResult>> listInvitedPrizes(@Query("apkpkg") String packageName);

    /**
     * prizeId is an int and is always sent. Null contact fields among phone, qqAccount, wxAccount
     * and address are left out of the body.
     */
    @FormUrlEncoded
    @POST("community/prize/set-prize-information")
    Call<ResponseData<Object>> setPrizeInformation(@Field("phone") String phone, @Field("qqAccount") String qqAccount
            , @Field("wxAccount") String wxAccount, @Field("address") String address, @Field("prizeId") int prizeId);

    //-----------------------
    // info list
    //
    // -----------------------------
    @FormUrlEncoded
    @POST("voiceroom/list")
    Call<ResponseData<ListResult<Integer>>> listVoiceRooms(@Field("gameid") int pkgId);

    /**
     * pkgId is sent under gameid and targetId under tagid.
     */
    @FormUrlEncoded
    @POST("voiceroom/list/match")
    Call<ResponseData<ListResult<VoiceRoomInfo>>> listMatchedVoiceRooms(@Field("gameid") int pkgId, @Field("tagid") int targetId);

    /**
     * Room ids travel as one joined string under ids.
     */
    @FormUrlEncoded
    @POST("voiceroom/list/ids")
    Call<ResponseData<ListResult<VoiceRoomInfo>>> listVoiceRoomsByIds(@Field("ids") String ids);

    /**
     * Combines a gameid filter with an ids string.
     */
    @FormUrlEncoded
    @POST("voiceroom/list/float")
    Call<ResponseData<ListResult<VoiceRoomInfo>>> listFloatingVoiceRooms(@Field("gameid") int gameId, @Field("ids") String ids);

    /**
     * Empty-body POST returning a TeamEntrance.
     */
    @POST("voiceroom/match/check")
    Call<ResponseData<TeamEntrance>> checkVoiceRoomMatch();

    /**
     * Returns a single GameMaps payload for the community.
     */
    @FormUrlEncoded
    @POST("voiceroom/tag/list/match")
    Call<ResponseData<GameMaps>> matchVoiceRoomTags(@Field("gameid") int gameId);

    /**
     * source is a free string, omitted when null.
     */
    @FormUrlEncoded
    @POST("voiceroom/tag/list")
    Call<ResponseData<ListResult<TeamRequirementGroup>>> listVoiceRoomTags(@Field("gameid") int gameId, @Field("source") String source);

    /**
     * The v1 route takes only gameid, without source.
     */
    @FormUrlEncoded
    @POST("voiceroom/tag/list/v1")
    Call<ResponseData<ListResult<TeamRequirementGroup>>> listVoiceRoomTagGroups(@Field("gameid") int gameId);

    /**
     * Returns a single Title for the given gameid.
     */
    @FormUrlEncoded
    @POST("voiceroom/title/random")
    Call<ResponseData<Title>> randomVoiceRoomTitle(@Field("gameid") int gameId);

    /**
     * The password is sent in the form body, so it does not appear in the request URL.
     */
    @FormUrlEncoded
    @POST("voiceroom/password/check")
    Call<ResponseData<VoiceRoomPasswordCheckResult>> checkVoiceRoomPassword(@Field("id") int roomId, @Field("password") String password);


    //-----------------------------
    // own
    //
    // -----------------------------
    @POST("voiceroom/game/list")
    Call<ResponseData<ListResult<Community>>> listVoiceRoomGames();

    /**
     * Both ids are Strings, unlike the int room ids of updateVoiceRoomStatus.
     */
    @FormUrlEncoded
    @POST("voiceroom/detail")
    Call<ResponseData<VoiceRoomInfo>> getVoiceRoomDetail(@Field("id") String roomId, @Field("userid") String userId);

    /**
     * tags is one joined string, and the created room comes back as VoiceRoomInfo.
     */
    @FormUrlEncoded
    @POST("voiceroom/create")
    Call<ResponseData<VoiceRoomInfo>> createVoiceRoom(@Field("gameid") int gameId, @Field("name") String name, @Field("tags") String tags);

    //-----------------------------
    // edit
    //
    // -----------------------------
    @FormUrlEncoded
    @POST("voiceroom/update")
    Call<ResponseData<VoiceRoomEditResult>> updateVoiceRoom(@Field("id") int chatRoomId, @Field("gameid") String gameId, @Field("name") String name, @Field("password") String password, @Field("status") String status, @Field("brief") String brief, @Field("greeting") String greeting, @Field("recruit") String recruit, @Field("tags") String tags, @Field("maxNumber") String maxNumber);

    /**
     * The room id is a String here, returning a VoiceRoomEditResult.
     */
    @FormUrlEncoded
    @POST("voiceroom/recruit")
    Call<ResponseData<VoiceRoomEditResult>> recruitVoiceRoom(@Field("id") String id);

    /**
     * id and status are ints and always sent, while userids is one joined string dropped when
     * null.
     */
    @FormUrlEncoded
    @POST("voiceroom/update/status")
    Call<ResponseData<Object>> updateVoiceRoomStatus(@Field("id") int id, @Field("status") int status, @Field("userids") String userIds);

    /**
     * Both values are ints, so both are always present.
     */
    @FormUrlEncoded
    @POST("voiceroom/user/delete/one")
    Call<ResponseData<Object>> deleteVoiceRoomUser(@Field("id") int id, @Field("userid") int userid);

    //-----------------------------
    // list
    //
    // -----------------------------
    @POST("voiceroom/order/list/canjoin")
    Call<ResponseData<ListResult<FighterRoom>>> listJoinableVoiceRoomOrders();

    //-----------------------------
    // product
    //
    // -----------------------------
    @FormUrlEncoded
    @POST("voiceroom/order/info")
    Call<ResponseData<Fighter>> getVoiceRoomOrderInfo(@Field("id") String roomId);

    /**
     * userids is one joined string and id the order's id; both are dropped when null.
     */
    @FormUrlEncoded
    @POST("voiceroom/order/user/info")
    Call<ResponseData<ListResult<FighterUserInfo>>> getOrderUserInfo(@Field("userids") String userIds, @Field("id") String id);

    /**
     * price is a float sent via toString, so 9.9f goes out as "9.9". number and pkgId (under
     * gameid) are ints.
     */
    @FormUrlEncoded
    @POST("voiceroom/order/create")
    Call<ResponseData<Fighter>> createVoiceRoomOrder(@Field("gameid") int pkgId, @Field("tags") String tags, @Field("number") int number, @Field("price") float price);

    //-----------------------------
    // operate
    //
    // -----------------------------
    @FormUrlEncoded
    @POST("voiceroom/order/cancel")
    Call<ResponseData<Object>> cancelVoiceRoomOrder(@Field("roomId") String roomId);

    /**
     * Uses the key id, whereas cancelVoiceRoomOrder sends the same kind of value under roomId.
     */
    @FormUrlEncoded
    @POST("voiceroom/order/join/cancel")
    Call<ResponseData<Object>> cancelVoiceRoomOrderJoin(@Field("id") String roomId);

    /**
     * The room id goes under id.
     */
    @FormUrlEncoded
    @POST("voiceroom/order/join")
    Call<ResponseData<Object>> joinVoiceRoomOrder(@Field("id") String roomId);

    /**
     * The key is lowercase roomid.
     */
    @FormUrlEncoded
    @POST("voiceroom/order/start")
    Call<ResponseData<Object>> startVoiceRoomOrder(@Field("roomid") String roomId);

    /**
     * isSuccess is an int flag. The images go under imgList, camel-cased unlike the imglist key of
     * posts and complaints.
     */
    @FormUrlEncoded
    @POST("voiceroom/order/end")
    Call<ResponseData<FighterResult>> endVoiceRoomOrder(@Field("roomid") String roomId, @Field("isSuccess") int isSuccess
            , @Field("imgList") String imgList);

    //-----------------------------
    // game
    //
    // -----------------------------
    //----------------announce(dialog)----------------
    @FormUrlEncoded
    @POST("voiceroom/custom/dialog")
    Call<ResponseData<ActivityDialogInfo>> getVoiceRoomDialog(@Field("pkgs") String pkgs, @Field("location") int location);

    /**
     * Empty-body POST returning AuthorInfo.
     */
    @POST("author/info")
    Call<ResponseData<AuthorInfo>> getAuthorDetail();

    /**
     * Paged list of followed users as FollowUserItem entries.
     */
    @FormUrlEncoded
    @POST("user/idol/list")
    Call<ResponseData<ListResult<FollowUserItem>>> listIdols(@Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Same paging and item type as listIdols on the fans path.
     */
    @FormUrlEncoded
    @POST("user/fans/list")
    Call<ResponseData<ListResult<FollowUserItem>>> listFans(@Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * The package name goes under apkpkg in the form body, not in a query.
     */
    @FormUrlEncoded
    @POST("game_end/alert/info")
    Call<ResponseData<InvitationResult>> getGameEndAlert(@Field("apkpkg") String pkgName);

    /**
     * Empty-body POST returning a PlanetSignInExp payload.
     */
    @POST("community/signin/prize/auto")
    Call<ResponseData<PlanetSignInExp>> autoSignInPrize();

    /**
     * Empty-body POST returning UserTag entries.
     */
    @POST("label/honor/user/check")
    Call<ResponseData<ListResult<UserTag>>> checkHonorUser();
}
