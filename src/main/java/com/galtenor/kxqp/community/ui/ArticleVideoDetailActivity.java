/*
 * Shows a vertically paged list of video articles, one per screen, starting from an article id
 * passed in the intent, and handles comments, replies, moderator actions and tracking for the
 * article currently playing. onCreate checks the id, builds views and registers observers, and
 * only then requests the first page, so the adapter and list exist before any LiveData update
 * arrives. The adapter reports the active item through onArticleStarted and onArticleBound, which
 * keep article, communityId and isAdmin in step; the toolbar menu and the reply input read those
 * fields. Shared status hubs and like managers push changes made elsewhere into the view models,
 * and a shared loading flag stops overlapping page requests.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.ArticleVideoAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ActivityLoadingHelper;
import com.galtenor.kxqp.community.helper.ArticleMoreActionHelper;
import com.galtenor.kxqp.community.helper.CommentInputHelper2;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.TimedCacheHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.helper.reply.ArticleCommentReplySubmitter;
import com.galtenor.kxqp.community.helper.reply.ArticleCommentSubmitter;
import com.galtenor.kxqp.community.helper.reply.CheckSensitiveWordsAction;
import com.galtenor.kxqp.community.helper.reply.FailCallback;
import com.galtenor.kxqp.community.helper.reply.ReplyInterceptorChain;
import com.galtenor.kxqp.community.helper.reply.ResultCallback;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityModerator;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;
import com.galtenor.kxqp.community.vm.ArticleDetailViewModel;
import com.galtenor.kxqp.community.vm.ArticleVideoDetailViewModel;
import com.galtenor.kxqp.community.vm.CommunitiesModeratorStateViewModel;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.gs.helper.ViewVisibilityTracker;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSelector;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.List;

/**
 * Acts as the adapter's ArticleVideoListener, so the item being played decides which article the
 * toolbar and comment input act on.
 */
public class ArticleVideoDetailActivity extends BaseTrackActivity implements ArticleVideoAdapter.ArticleVideoListener {

    /**
     * Read once from the "article_id" extra; 0 means it is missing, and the screen closes before
     * any view is built.
     */
    private int articleId;

    /**
     * Community of the active article, or 0 when none is active; moderator responses are compared
     * against it, so a late answer for an earlier community does not set isAdmin.
     */
    private int communityId;

    private ToolbarView toolbar;
    private VideoRecyclerView recyclerView;

    private ArticleVideoAdapter adapter;
    private ArticleVideoDetailViewModel videoViewModel;
    private ArticleDetailViewModel articleViewModel;
    private ArticleCommentViewModel commentViewModel;
    private CommunitiesModeratorStateViewModel moderatorViewModel;

    private ArticleMoreActionHelper moreActionHelper;
    private CommentInputHelper2 inputHelper;
    private ActivityLoadingHelper loadingHelper;

    /**
     * Tracks which item is visible; it is fed the view model's total count and is later asked to
     * add its values to the tracking params.
     */
    private ViewVisibilityTracker playbackHelper;

    /**
     * Article currently playing, set by onArticleStarted and refreshed by onArticleBound; null
     * until the adapter reports one.
     */
    private Article article;
    /**
     * Moderator flag for communityId; reset to false whenever the active community changes, and
     * set only by a moderator response for that same community.
     */
    private boolean isAdmin;
    /**
     * True while a first-page or load-more request is outstanding; cleared when any page state
     * arrives or when the network check in retryLoad fails.
     */
    private boolean loading;

    /**
     * Created on first use of the toolbar menu and reused afterwards.
     */
    public ArticleMoreActionHelper getActionHelper() {
        if (moreActionHelper == null) {
            moreActionHelper = new ArticleMoreActionHelper(this);
        }
        return moreActionHelper;
    }

    /**
     * Creates the input helper once, bound to the input root view; later calls only change its
     * owner id to the given author. Its submit callback reads the article field at submit time,
     * not the article that was active when the helper was created.
     */
    public CommentInputHelper2 getReplyHelper(int authorId) {
        if (inputHelper == null) {
            inputHelper = new CommentInputHelper2(authorId,
                    findViewById(R.id.v_input_root),
                    (comment, content, imagePaths, subjectType, source) -> submitReply(article, comment, content, imagePaths, subjectType, source));
        } else {
            inputHelper.setOwnerId(authorId);
        }
        return inputHelper;
    }

    public ActivityLoadingHelper getLoadingHelper() {
        if (loadingHelper == null) {
            loadingHelper = new ActivityLoadingHelper(this);
        }
        return loadingHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four view models are scoped to this activity, so the adapter, which is handed the
        // comment and article view models, works on the same instances as these observers.
        videoViewModel = ViewModelProviders.of(this).get(ArticleVideoDetailViewModel.class);
        articleViewModel = ViewModelProviders.of(this).get(ArticleDetailViewModel.class);
        commentViewModel = ViewModelProviders.of(this).get(ArticleCommentViewModel.class);
        moderatorViewModel = ViewModelProviders.of(this).get(CommunitiesModeratorStateViewModel.class);
        playbackHelper = new ViewVisibilityTracker();
        setContentView(R.layout.activity_article_video_detail);
        StatusBarHelper.applyStatusBar(this, 0, Color.BLACK);
        // Stops here when the id is missing; checkArticleId has already called finish, so no
        // views, observers or loads are set up.
        if (!checkArticleId()) {
            return;
        }
        initViews();
        observeData();
        // Registered after initViews because recyclerView is only assigned there; the list then
        // receives this activity's lifecycle events.
        getLifecycle().addObserver(recyclerView);
        // Runs after observeData so the first page state and item list reach observers that are
        // already registered.
        loadFirstPage();
    }

    private boolean checkArticleId() {
        Intent intent = getIntent();
        if (intent != null) {
            articleId = intent.getIntExtra("article_id", 0);
        }
        // Also covers a null intent, since articleId then keeps its default of 0.
        if (articleId == 0) {
            finish();
            return false;
        }
        return true;
    }

    private void initViews() {
        toolbar = findViewById(R.id.v_toolbar);
        toolbar.setOnClickListener(new ToolbarView.ToolbarClickAdapter() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onEndClick() {
                // The more-actions menu opens only when an article is active and the list does not
                // report its first item as playable.
                if (article != null && !recyclerView.isFirstItemPlayable()) {
                    getActionHelper().show(article, isAdmin);
                }
            }
        });

        recyclerView = findViewById(R.id.rv_articles);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Snaps the vertical list so that a fling settles on exactly one article.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        adapter = new ArticleVideoAdapter(commentViewModel, articleViewModel);
        adapter.noLoadMore();
        adapter.setListener(this);
        // Footer taps come back into this activity, so both retry and load-more go through the
        // loading flag.
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                ArticleVideoDetailActivity.this.loadMore();
            }

            @Override
            public void onRetry() {
                retryLoad();
            }
        });
        recyclerView.setAdapter(adapter);

        // The tracker reads the total through the supplier each time it needs it, so it sees the
        // count after later pages load.
        playbackHelper.bindView(recyclerView, () -> videoViewModel.getTotal());
    }

    private void observeData() {
        moderatorViewModel.getModeratorState().observe(this, new Observer<CommunityModerator>() {
            @Override
            public void onChanged(@Nullable CommunityModerator moderator) {
                handleModerator(moderator);
            }

            public void handleModerator(CommunityModerator moderatorState) {
                if (moderatorState != null) {
                    // Drops answers for any other community; for example, a slow response for
                    // community 5 that arrives after the user swiped to community 8 leaves isAdmin
                    // false.
                    if (moderatorState.id == communityId) {
                        isAdmin = moderatorState.isAdmin;
                    }
                }
            }
        });
        LoginStateManager.getInstance(this).getLoginState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLogin) {
                handleLoginState(isLogin);
            }

            public void handleLoginState(Boolean isLogin) {
                // Goes on when the user is logged in or already admin; a null login value counts
                // as logged out, so a logged-out non-admin makes no moderator request.
                if (!(isLogin != null && isLogin) && !isAdmin) {
                    return;
                }
                // Uses communityId as it is now, which is 0 if no article has started yet.
                moderatorViewModel.loadModeratorState(communityId);

            }
        });
        videoViewModel.getDeleteSuccess().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean deleted) {
                handleDeleteSuccess(deleted);
            }

            public void handleDeleteSuccess(Boolean success) {
                if (success) {
                    ToastUtil.showToast(ArticleVideoDetailActivity.this, "内容已删除～");
                    adapter.showContent();
                    // Posted through the toolbar with a 100 ms delay, so back runs after this
                    // observer has returned and the toast and adapter update are already done.
                    toolbar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    }, 100);
                }
            }
        });
        videoViewModel.getPageState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer pageState) {
                handlePageState(pageState);
            }

            public void handlePageState(Integer state) {
                // Any non-null state ends the current request, so loadMore can run again after
                // either success or failure.
                if (state != null) {
                    LoadingStateHelper.updateAdapterState(adapter, state);
                    loading = false;
                }
            }
        });
        videoViewModel.getItems().observe(this, new Observer<List<Article>>() {
            @Override
            public void onChanged(@Nullable List<Article> articles) {
                handleItems(articles);
            }

            public void handleItems(List<Article> articles) {
                // Checked before submitList: filling an empty list gets an immediate playback
                // check, while updates to a list that already has items get the delayed one.
                boolean exists = adapter.getItemCount() > 0;
                adapter.submitList(articles);
                if (exists) {
                    recyclerView.postCheckDelayed();
                } else {
                    recyclerView.postCheck();
                }
            }
        });
        // An article emitted here opens the input in article-reply mode; openArticleReply drops
        // null values.
        commentViewModel.getArticle().observe(this, new Observer<Article>() {
            @Override
            public void onChanged(@Nullable Article article) {
                handleArticle(article);
            }

            public void handleArticle(Article article) {
                openArticleReply(article);
            }
        });
        // A non-null comment emitted here opens the input in comment-reply mode for the active
        // article.
        commentViewModel.getComment().observe(this, new Observer<ArticleComment>() {
            @Override
            public void onChanged(@Nullable ArticleComment comment) {
                handleComment(comment);
            }

            public void handleComment(ArticleComment comment) {
                if (comment != null) {
                    openCommentReply(comment);
                }
            }
        });
        // Shared singletons forward like and status changes made on other screens into the view
        // models that hold the displayed items, for as long as this activity is alive.
        LikeStateManager.getInstance(this).getArticleLikeData().observeWhileAlive(this, new Observer<LikeStatus>() {
            @Override
            public void onChanged(@Nullable LikeStatus likeStatus) {
                handleArticleLike(likeStatus);
            }

            public void handleArticleLike(LikeStatus status) {
                videoViewModel.applyVideoLike(status);
            }
        });
        LikeStateManager.getInstance(this).getCommentLikeData().observeWhileAlive(this, new Observer<LikeStatus>() {
            @Override
            public void onChanged(@Nullable LikeStatus likeStatus) {
                handleCommentLike(likeStatus);
            }

            public void handleCommentLike(LikeStatus status) {
                articleViewModel.applyCommentLike(status);
            }
        });
        CommunityStatusHub.getInstance().getTopStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(@Nullable ArticleStatus articleStatus) {
                handleTopStatus(articleStatus);
            }

            public void handleTopStatus(ArticleStatus state) {
                videoViewModel.applyVideoStatusA(state);
            }
        });
        CommunityStatusHub.getInstance().getSinkStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(@Nullable ArticleStatus articleStatus) {
                handleSinkStatus(articleStatus);
            }

            public void handleSinkStatus(ArticleStatus state) {
                videoViewModel.applyVideoStatusB(state);
            }
        });
        CommunityStatusHub.getInstance().getDigestStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(@Nullable ArticleStatus articleStatus) {
                handleDigestStatus(articleStatus);
            }

            public void handleDigestStatus(ArticleStatus state) {
                videoViewModel.applyVideoStatusC(state);
            }
        });
        CommunityStatusHub.getInstance().getPlateStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(@Nullable ArticleStatus articleStatus) {
                handlePlateStatus(articleStatus);
            }

            public void handlePlateStatus(ArticleStatus state) {
                videoViewModel.applyVideoStatusD(state);
            }
        });
        CommunityStatusHub.getInstance().getSelectedPlate().observeWhileAlive(this, new Observer<Plate>() {
            @Override
            public void onChanged(@Nullable Plate plate) {
                handlePlate(plate);
            }

            public void handlePlate(Plate plate) {
                videoViewModel.applyVideoPlate(plate);
            }
        });
        CommunityStatusHub.getInstance().getIdentityStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(@Nullable ArticleStatus articleStatus) {
                handleIdentityStatus(articleStatus);
            }

            // Identity, member and role-group changes are applied to both the article view model,
            // which holds the comments, and the video view model.
            public void handleIdentityStatus(ArticleStatus state) {
                articleViewModel.applyArticleStatusF(state);
                videoViewModel.applyVideoStatusE(state);
            }
        });
        CommunityStatusHub.getInstance().getRoleGroupUpdate().observeWhileAlive(this, new Observer<CommunityRoleGroup>() {
            @Override
            public void onChanged(@Nullable CommunityRoleGroup roleGroup) {
                handleRoleGroupUpdate(roleGroup);
            }

            public void handleRoleGroupUpdate(CommunityRoleGroup group) {
                articleViewModel.applyRoleGroupA(group);
                videoViewModel.applyVideoRoleGroupA(group);
            }
        });
        CommunityStatusHub.getInstance().getRoleGroupSelect().observeWhileAlive(this, new Observer<CommunityRoleGroup>() {
            @Override
            public void onChanged(@Nullable CommunityRoleGroup roleGroup) {
                handleRoleGroupSelect(roleGroup);
            }

            public void handleRoleGroupSelect(CommunityRoleGroup group) {
                articleViewModel.applyRoleGroupB(group);
                videoViewModel.applyVideoRoleGroupB(group);
            }
        });
        CommunityStatusHub.getInstance().getDeleteStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(@Nullable ArticleStatus articleStatus) {
                handleDeleteStatus(articleStatus);
            }

            public void handleDeleteStatus(ArticleStatus state) {
                videoViewModel.applyVideoStatusG(state);
            }
        });
        CommunityStatusHub.getInstance().getMemberStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(@Nullable ArticleStatus articleStatus) {
                handleMemberStatus(articleStatus);
            }

            public void handleMemberStatus(ArticleStatus state) {
                articleViewModel.applyArticleStatusG(state);
                videoViewModel.applyVideoStatusF(state);
            }
        });
        CommunityStatusHub.getInstance().getDeletedCommentId().observeWhileAlive(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer count) {
                handleItemCount(count);
            }

            public void handleItemCount(Integer itemCount) {
                // A null value is ignored; any other value is passed to removeComment on the
                // article view model.
                if (itemCount != null) {
                    articleViewModel.removeComment(itemCount);
                }
            }
        });
    }

    private void openArticleReply(Article targetArticle) {
        // Needs a login; the article's own author becomes the input owner.
        if (targetArticle == null) return;
        if (UserPreferenceHelper.ensureLoggedIn(this)) {
            getReplyHelper(targetArticle.getUserId()).replyToArticle(targetArticle);
        }
    }

    private void openCommentReply(ArticleComment comment) {
        // Needs an active article; the article's author, not the comment's, is passed as the input
        // owner.
        if (article == null) return;
        if (UserPreferenceHelper.ensureLoggedIn(this)) {
            getReplyHelper(article.getUserId()).replyToComment(comment);
        }
    }

    /**
     * Builds an interceptor chain with a sensitive-word check first, then either a new-comment
     * submit when comment is null or a reply submit for the given comment. Ids come from the
     * article when it is present, otherwise from the comment; for example, a null article with a
     * comment uses comment.articleId and comment.communityId.
     */
    private void submitReply(Article targetArticle, ArticleComment comment, String content, List<String> imagePaths, String subjectType, String source) {
        if (!UserPreferenceHelper.ensureLoggedIn(this)) return;
        // With both null there are no ids to use, so nothing is sent.
        if (targetArticle == null && comment == null) return;
        int articleId = targetArticle == null ? comment.articleId : targetArticle.id;
        int communityId = targetArticle == null ? comment.communityId : targetArticle.communityId;

        ReplyInterceptorChain interceptorChain = new ReplyInterceptorChain();
        interceptorChain.addInterceptor(new CheckSensitiveWordsAction(
                this,
                TimedCacheHelper.buildKeyA(articleId),
                content,
                new FailCallback() {
                    @Override
                    public void onFail() {
                        getLoadingHelper().showLoading(getString(R.string.comment_submitting));
                    }
                }));
        // A null comment means a top-level comment; the earlier guard then ensures targetArticle
        // is non-null, which onResult relies on when it calls getUserId.
        if (comment == null) {
            interceptorChain.addInterceptor(new ArticleCommentSubmitter(
                    this,
                    commentViewModel,
                    communityId,
                    articleId,
                    content,
                    imagePaths,
                    subjectType,
                    source,
                    new ResultCallback<ArticleComment>() {
                        @Override
                        public void onResult(ArticleComment comment) {
                            // reset clears the input; getReplyHelper only updates the owner id
                            // here because the helper already exists.
                            getReplyHelper(targetArticle.getUserId()).reset();
                            articleViewModel.addComment(comment);
                            getLoadingHelper().dismissLoading();
                        }

                        @Override
                        public void onEmpty() {
                            // The loading dialog is dismissed even when no comment comes back.
                            getLoadingHelper().dismissLoading();
                        }
                    }));
        } else {
            // The argument order here is articleId then communityId, the reverse of the comment
            // submitter above.
            interceptorChain.addInterceptor(new ArticleCommentReplySubmitter(
                    this,
                    commentViewModel,
                    articleId,
                    communityId,
                    comment.id,
                    content,
                    source,
                    new ResultCallback<ArticleCommentReply>() {
                        @Override
                        public void onResult(ArticleCommentReply reply) {
                            // inputHelper is non-null here because submitReply is only reached
                            // through that helper's own submit callback.
                            inputHelper.reset();
                            articleViewModel.addReply(reply);
                            getLoadingHelper().dismissLoading();
                        }

                        @Override
                        public void onEmpty() {
                            getLoadingHelper().dismissLoading();
                        }
                    }));
        }
        interceptorChain.proceed();
    }

    @Override
    public void onBackPressed() {
        // The input helper gets the first chance to consume back; after that, back is also
        // swallowed whenever the first item reports playable, and only otherwise does the activity
        // close.
        if (inputHelper != null && inputHelper.handleBackPressed()) {
            return;
        }
        if (recyclerView.isFirstItemPlayable()) {
            return;
        }
        super.onBackPressed();
    }

    protected boolean loadFirstPage() {
        // When offline at start, the adapter shows its refresh error state instead of a toast; the
        // return value is always false.
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            adapter.showRefreshError();
        } else {
            retryLoad();
        }
        return false;
    }

    public void retryLoad() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getStringByName(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            loading = false;
            return;
        }
        // Sets the flag before calling the view model, so loadMore ignores requests until a page
        // state clears it.
        loading = true;
        adapter.showContent();
        videoViewModel.deleteArticle(articleId);
    }

    public void loadMore() {
        // A second footer trigger while a page is still in flight does nothing.
        if (loading) return;
        loading = true;
        adapter.showLoadMore();
        videoViewModel.loadMore();
    }

    @Override
    public void onArticleStarted(Article article) {
        this.article = article;
        if (article == null) {
            isAdmin = false;
            communityId = 0;
        } else {
            if (communityId != article.communityId) {
                isAdmin = false;
                communityId = article.communityId;
                moderatorViewModel.loadModeratorState(article.communityId);
            }
        }
    }

    @Override
    public void onArticleBound(final Article article) {
        // Accepts a newer copy only when the id matches, so binding a neighbouring item does not
        // replace the active article.
        if (this.article != null && this.article.id == article.id) {
            this.article = article;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data and have request code 101 add the selected image
        // paths, and only if the input helper exists; super still runs for every result.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 101) {
                if (inputHelper != null) inputHelper.addImages(PhotoSelector.obtainPathResult(data));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        trackParams.setPageName("帖子详情页");
        // Both keys are built from the article id the screen was opened with, not from the article
        // currently playing.
        trackParams.setPostsKey(TrackReporter.buildPostsKey(articleId));
        trackParams.setContentKey(TrackReporter.buildPostsKey(articleId));
        // The visibility tracker adds its own values after the page keys.
        playbackHelper.fillParams(trackParams);
    }
}
