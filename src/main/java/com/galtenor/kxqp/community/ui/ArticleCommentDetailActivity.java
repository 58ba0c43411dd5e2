/*
 * Shows one article comment with its paginated replies, and lets a logged-in user reply to the
 * comment or to a single reply. The comment id comes from an int extra or from a view intent's
 * query parameter, and a zero id closes the screen. Loading starts in refreshData. It asks
 * ArticleCommentDetailViewModel for the comment detail while no live comment is held, and for a
 * refresh otherwise. LiveData observers then fill the header list, the reply list and the reply
 * count. Reply input runs through CommentInputHelper, whose submit goes to an interceptor chain
 * that posts through ArticleCommentViewModel. Shared like, follow, role, member and deletion
 * streams are observed and either forwarded to the view model or acted on here.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.ArticleCommentReplyAdapter;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ActivityLoadingHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommentActionHelper;
import com.galtenor.kxqp.community.helper.CommentInputHelper;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.FollowStatusManager;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper;
import com.galtenor.kxqp.community.helper.TimedCacheHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.helper.reply.ArticleCommentReplySubmitter;
import com.galtenor.kxqp.community.helper.reply.CheckSensitiveWordsAction;
import com.galtenor.kxqp.community.helper.reply.FailCallback;
import com.galtenor.kxqp.community.helper.reply.ReplyInterceptorChain;
import com.galtenor.kxqp.community.helper.reply.ReplyToReplySubmitter;
import com.galtenor.kxqp.community.helper.reply.ResultCallback;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentDetail;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.FollowStatus;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.vm.ArticleCommentDetailViewModel;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentDetailActivity extends BaseTrackActivity implements View.OnClickListener {
    private ActivityLoadingHelper loadingHelper;
    /**
     * Id taken from the launch intent. If it is still 0 after parsing, the activity finishes
     * before any view is set up. It is also used to match deletion events and to build the
     * tracking key.
     */
    private int commentId;
    /**
     * Latest detail received from the view model, and null until the first one arrives.
     * isCommentDeleted treats null the same as a deleted comment, which makes refreshData load the
     * detail by id instead of calling refresh.
     */
    private ArticleComment comment;
    // Views
    private AppBarLayout appBarLayout;
    private ToolbarView toolbar;
    private View articleView;
    private View inputBottomView;
    private TextView replyCountView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds exactly one item, the comment header, which is replaced wholesale on each detail or
     * like update. Load-more is switched off for it.
     */
    private MultiAdapter commentAdapter;
    private RecyclerView replyRecyclerView;
    private ArticleCommentReplyAdapter replyAdapter;
    // ViewModel
    private ArticleCommentDetailViewModel detailViewModel;
    private ArticleCommentViewModel commentViewModel;
    // Helper
    private CommentInputHelper replyInputHelper;
    private CommentActionHelper moreHelper;

    /**
     * Static entry point. A zero id only shows a toast and does not start the activity.
     */
    public static void start(Context context, int commentId) {
        if (commentId == 0) {
            ToastUtil.showToast(context, "原回复已删除~");
            return;
        }
        ActivityUtils.startActivity(context, ArticleCommentDetailActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("comment_id", commentId);
            }
        });
    }

    /**
     * Builds the input helper on first use with comment.authorId, so it must only be called once
     * comment is set. Later detail updates do not change the author id it was built with. Its
     * submit listener routes into submitReply.
     */
    public CommentInputHelper getReplyInputHelper() {
        if (replyInputHelper == null) {
            replyInputHelper = new CommentInputHelper(comment.authorId, findViewById(R.id.v_input_root), new CommentInputHelper.OnCommentSubmitListener() {
                @Override
                public void onSubmit(ArticleCommentReply reply, String replyCode, String captcha) {
                    submitReply(reply, replyCode, captcha);
                }
            });
        }
        return replyInputHelper;
    }

    public CommentActionHelper getMoreHelper() {
        if (moreHelper == null) {
            moreHelper = new CommentActionHelper(this);
        }
        return moreHelper;
    }

    public ActivityLoadingHelper getLoadingHelper() {
        if (loadingHelper == null) {
            loadingHelper = new ActivityLoadingHelper(this);
        }
        return loadingHelper;
    }

    /**
     * Submits the text typed in the input helper. A null reply means answering the comment itself;
     * otherwise the answer targets that reply's user. A user who is not logged in stops at the
     * first check. The sensitive-word check is added to the chain before the submitter.
     */
    private void submitReply(ArticleCommentReply reply, String replyCode, String captcha) {
        if (!UserPreferenceHelper.ensureLoggedIn(this)) {
            return;
        }
        ReplyInterceptorChain chain = new ReplyInterceptorChain();
        // The check is keyed by a cache key built from the article id. Its onFail callback is
        // where the submitting loading indicator is shown, and the submitter callbacks below
        // dismiss it.
        chain.addInterceptor(new CheckSensitiveWordsAction(this, TimedCacheHelper.buildKeyB(comment.articleId), replyCode, new FailCallback() {
            @Override
            public void onFail() {
                getLoadingHelper().showLoading(ResourceUtil2.getString(getApplication(), "comment_submitting"));
            }
        }));
        if (reply == null) {
            chain.addInterceptor(new ArticleCommentReplySubmitter(this, commentViewModel,
                    comment.articleId,
                    comment.communityId,
                    comment.id,
                    replyCode, captcha, new ResultCallback<ArticleCommentReply>() {
                @Override
                public void onResult(ArticleCommentReply articleCommentReply) {
                    // On success the input is cleared, the new reply is added through addReply and
                    // the loading indicator is closed. onEmpty only closes the indicator.
                    getReplyInputHelper().clearInput();
                    detailViewModel.addReply(articleCommentReply);
                    getLoadingHelper().dismissLoading();
                }

                @Override
                public void onEmpty() {
                    getLoadingHelper().dismissLoading();
                }
            }));
        } else {
            // Passes the answered reply's user id and nickname along. A success is added with
            // addSubReply rather than addReply.
            chain.addInterceptor(new ReplyToReplySubmitter(this, commentViewModel,
                    comment.articleId,
                    comment.communityId,
                    comment.id,
                    replyCode,
                    reply.getUserId(), reply.getNickname(),
                    captcha, new ResultCallback<ArticleCommentReply>() {
                @Override
                public void onResult(ArticleCommentReply articleCommentReply) {
                    getReplyInputHelper().clearInput();
                    detailViewModel.addSubReply(articleCommentReply);
                    getLoadingHelper().dismissLoading();
                }

                @Override
                public void onEmpty() {
                    getLoadingHelper().dismissLoading();
                }
            }));
        }
        chain.proceed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to this activity, so they survive configuration changes for
        // as long as it lives.
        detailViewModel = ViewModelProviders.of(this).get(ArticleCommentDetailViewModel.class);
        commentViewModel = ViewModelProviders.of(this).get(ArticleCommentViewModel.class);
        setContentView(R.layout.activity_article_comment_detail);
        StatusBarHelper.initStatusBar(this);
        StatusBarHelper.initStatusBarText(this);
        // Views, observers and loading are set up only for a non-zero id. Otherwise parseIntent
        // has already called finish.
        if (parseIntent()) {
            initViews();
            observeData();
            loadInitialData();
        }
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A view intent carries the id as a comment_id query parameter, parsed by NumberUtil.
            // Any other intent reads the int extra, with 0 as the default.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    commentId = NumberUtil.parseInt(uri.getQueryParameter("comment_id"));
                }
            } else {
                commentId = intent.getIntExtra("comment_id", 0);

            }
        }
        if (commentId == 0) {
            finish();
            return false;
        }
        // Hands the id to the view model before observeData and loadInitialData run.
        detailViewModel.setCommentId(commentId);
        return true;
    }

    private void initViews() {
        appBarLayout = findViewById(R.id.v_app_bar);
        toolbar = findViewById(R.id.v_toolbar);
        toolbar.setOnEndClickListener(new ToolbarView.OnEndClickListener() {
            @Override
            public void onEndClick() {
                getMoreHelper().showMoreMenu(comment);
            }
        });

        articleView = findViewById(R.id.v_article);
        articleView.setOnClickListener(this);
        inputBottomView = findViewById(R.id.tv_input_bottom);
        inputBottomView.setOnClickListener(this);
        replyCountView = findViewById(R.id.tv_reply_count);
        refreshLayout = findViewById(R.id.v_refresh);
        // 设置下拉刷新旋转颜色
        if (ThemeColors.isEnabled(this)) {
            refreshLayout.setColorSchemeColors(ThemeColors.primaryColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        RecyclerView rvCommentDetail = findViewById(R.id.rv_comment_detail);
        commentAdapter = new MultiAdapter();
        commentAdapter.noLoadMore();
        rvCommentDetail.setLayoutManager(MultiSpanSizeLookupHelper.createLinearManager(this, commentAdapter));
        rvCommentDetail.setAdapter(commentAdapter);

        replyRecyclerView = findViewById(R.id.rv_reply);
        replyAdapter = new ArticleCommentReplyAdapter();
        // Load-more from the reply adapter goes to loadMore. A retry after an error goes to
        // refreshData.
        replyAdapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onRetry() {
                refreshData();
            }
        });
        replyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        replyRecyclerView.setAdapter(replyAdapter);
        // Pull-to-refresh is enabled only while the app bar is fully expanded, at offset 0. For
        // example, an offset of -120 disables it. setEnabled is called only when that state
        // actually flips.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                boolean atTop = verticalOffset >= 0;
                if (atTop != refreshLayout.isEnabled()) {
                    refreshLayout.setEnabled(atTop);
                }
            }
        });
    }

    private void observeData() {
        detailViewModel.getCommentDetail().observe(this, new Observer<ArticleCommentDetail>() {
            @Override
            public void onChanged(final ArticleCommentDetail detail) {
                // A null detail is handled as a failure: the reply list shows its error state and
                // the spinner stops.
                if (detail == null) {
                    replyAdapter.showRefreshError();
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // A detail with id 0 is treated as removed content. A toast is shown, then finish
                // runs after a 100 ms delay posted on appBarLayout.
                if (detail.id == 0) {
                    ToastUtil.showToast(ArticleCommentDetailActivity.this, "内容已删除～");
                    replyAdapter.showContent();
                    appBarLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                    return;
                }
                // Read before comment is replaced, so it reflects the previous state. On the first
                // load comment is null, so this is true. After the header is shown, the view
                // model's refresh is called and the app bar is made visible. Later details that
                // arrive while a live comment is held skip that step.
                boolean deleted = isCommentDeleted();
                comment = detail;
                articleView.setVisibility(View.VISIBLE);
                commentAdapter.submitList(new ArrayList<AdapterItem>() {
                    {
                        add(detail);
                    }
                });
                // A count of 0 leaves the existing text unchanged.
                if (detail.replyNum > 0) {
                    replyCountView.setText(String.valueOf(detail.replyNum));
                }
                // The reply adapter receives the comment's author id and rid with every detail.
                replyAdapter.setDisplayMode(detail.authorId);
                replyAdapter.setCommenterRid(detail.getRid());
                if (deleted) {
                    detailViewModel.refresh();
                    appBarLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        detailViewModel.getScrollToTop().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // 滚动到顶部
                if (aBoolean != null && aBoolean) {
                    appBarLayout.setExpanded(false, true);
                    replyRecyclerView.scrollToPosition(0);
                }
            }
        });
        detailViewModel.getPageState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pageState) {
                if (pageState != null) {
                    LoadingStateHelper.updateLoadState(refreshLayout, replyAdapter, pageState);
                }
            }
        });
        detailViewModel.getItems().observe(this, new Observer<List<ArticleCommentReply>>() {
            @Override
            public void onChanged(List<ArticleCommentReply> articleCommentReplies) {
                replyAdapter.submitList(articleCommentReplies);
            }
        });
        commentViewModel.getComment().observe(this, new Observer<ArticleComment>() {
            @Override
            public void onChanged(ArticleComment newComment) {
                // Opens the reply input when the comment emitted by the shared comment view model
                // is the one shown on this page.
                if (newComment != null && comment.areItemsTheSame(newComment)) {
                    sendCommentReply();
                }
            }
        });
        commentViewModel.getReply().observe(this, new Observer<ArticleCommentReply>() {
            @Override
            public void onChanged(ArticleCommentReply newReply) {
                if (newReply != null) {
                    sendReplyToReply(newReply);
                }
            }
        });
        // Handles likes on the header comment. When the anchor id matches, a copy of comment with
        // the new count and state is submitted as the only header item. The comment field itself
        // keeps its previous values.
        LikeStateManager.getInstance(this).getCommentLikeData().observeWhileAlive(this, new Observer<LikeStatus>() {
            @Override
            public void onChanged(LikeStatus likeStatus) {
                if (comment != null && comment.getAnchorId() == likeStatus.id) {
                    final ArticleComment newComment = AppRepository.copyParcelable(comment);
                    newComment.setLikeCount(likeStatus.likeNum);
                    newComment.setLikeState(likeStatus.likeStatus);
                    commentAdapter.submitList(new ArrayList<AdapterItem>() {
                        {
                            add(newComment);
                        }
                    });
                }

            }
        });
        LikeStateManager.getInstance(this).getReplyLikeData().observeWhileAlive(this, new Observer<LikeStatus>() {
            @Override
            public void onChanged(LikeStatus likeStatus) {
                // 接收到点赞状态变化，通知到 viewmodel
                detailViewModel.updateReplyLikeStatus(likeStatus);
                // A status value of 1 is also reported to StatisticsManager2 as a like. Other
                // values are only forwarded to the view model.
                if (likeStatus != null && likeStatus.likeStatus == 1) {
                    StatisticsManager2.getInstance().onLiked();
                }
            }
        });
        CommunityStatusHub.getInstance().getIdentityStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus articleStatus) {
                detailViewModel.updateIdentityStatus(articleStatus);
            }
        });

        CommunityStatusHub.getInstance().getRoleGroupUpdate().observeWhileAlive(this, new Observer<CommunityRoleGroup>() {
            @Override
            public void onChanged(CommunityRoleGroup group) {
                detailViewModel.updateRoleGroup(group);
            }
        });

        CommunityStatusHub.getInstance().getRoleGroupSelect().observeWhileAlive(this, new Observer<CommunityRoleGroup>() {
            @Override
            public void onChanged(CommunityRoleGroup group) {
                detailViewModel.selectRoleGroup(group);
            }
        });

        CommunityStatusHub.getInstance().getMemberStatus().observeWhileAlive(this, new Observer<ArticleStatus>() {
            @Override
            public void onChanged(ArticleStatus status) {
                detailViewModel.updateMemberStatus(status);
            }
        });
        // Unlike the other shared streams, this one uses observe. When the deleted id equals this
        // page's id, the screen shows a toast and finishes after 100 ms.
        CommunityStatusHub.getInstance().getDeletedCommentId().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer deletedId) {
                if (deletedId != null && deletedId == commentId) {
                    ToastUtil.showToast(ArticleCommentDetailActivity.this, "内容已删除～");
                    appBarLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            }
        });
        // Non-null values from the deleted-reply stream are passed to updatePageCount.
        CommunityStatusHub.getInstance().getDeletedReplyId().observeWhileAlive(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pageCount) {
                if (pageCount != null) {
                    detailViewModel.updatePageCount(pageCount);
                }
            }
        });
        FollowStatusManager.followStatusLiveData.observeWhileAlive(this, new Observer<FollowStatus>() {
            @Override
            public void onChanged(FollowStatus followStatus) {
                detailViewModel.updateFollowStatus(followStatus);
            }
        });
    }

    /**
     * Initial load. When offline, the reply list shows its error state with no toast. When online,
     * the work is delegated to refreshData. Both paths return false.
     */
    protected boolean loadInitialData() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            replyAdapter.showRefreshError();
            return false;
        }
        refreshData();
        return false;
    }


    /**
     * When offline, shows a toast and stops the spinner. Otherwise, with no live comment (null or
     * deleted), the full detail is loaded by id, and the detail observer then calls refresh. With
     * a live comment, only refresh is called.
     */
    public void refreshData() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        if (isCommentDeleted()) {
            detailViewModel.loadDetail(commentId);
        } else {
            detailViewModel.refresh();
        }
    }

    private boolean isCommentDeleted() {
        return comment == null || comment.isDeleted();
    }

    /**
     * Ignored while a refresh is running, so a next page is not requested alongside a full reload.
     */
    public void loadMore() {
        if (refreshLayout.isRefreshing()) {
            return;
        }
        replyAdapter.showLoadMore();
        detailViewModel.loadMore();
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before the fast-click guard, so repeat taps that are then ignored
        // are still recorded. The bottom input opens a reply to the comment. The article area
        // opens the article, but only once comment is known.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == inputBottomView) {
            sendCommentReply();
        } else if (v == articleView) {
            if (comment != null) {
                ArticleDetailActivity.start(this, comment.articleId);
            }
        }
    }

    /**
     * Both reply entry points need a loaded comment and a logged-in user. If ensureLoggedIn
     * returns false, the method stops there.
     */
    private void sendCommentReply() {
        if (comment == null) {
            return;
        }
        if (!UserPreferenceHelper.ensureLoggedIn(this)) {
            return;
        }
        getReplyInputHelper().replyToComment(comment, toolbar);
    }

    private void sendReplyToReply(ArticleCommentReply specifiedReply) {
        if (comment == null) {
            return;
        }
        if (!UserPreferenceHelper.ensureLoggedIn(this)) {
            return;
        }
        getReplyInputHelper().replyToReply(specifiedReply, toolbar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the activity is paused.
        SoftKeyboardHelper.hideKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        // The input helper gets the first chance to consume the back press, but only if it has
        // already been created.
        if (this.replyInputHelper != null && this.replyInputHelper.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        // Tracking uses a fixed page name and a post key built from commentId.
        trackParams.setPageName("帖子评价详情页");
        trackParams.setPostKey(TrackReporter.buildPostCommentKey(commentId));
    }
}
