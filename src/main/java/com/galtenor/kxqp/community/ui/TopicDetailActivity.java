/*
 * Shows one topic: a header with its name, intro, cover, counts and community, above a paged
 * pull-to-refresh feed in a VideoRecyclerView tied to the activity lifecycle. The topic id comes
 * from the intent. The header is filled from the parcelled topic when there is one, then redrawn
 * from each topic TopicViewModel emits. The view model's item list feeds the MultiAdapter, its
 * page state feeds LoadingStateHelper, and refresh and load-more requests go back to it. Shared
 * like, digest, delete and follow streams are forwarded to the view model.
 */
package com.galtenor.kxqp.community.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.FollowStatusManager;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.FollowStatus;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.vm.TopicViewModel;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.NumberUtil;

import java.util.List;

/**
 * Description:话题详情页
 */
public class TopicDetailActivity extends BaseTrackActivity implements View.OnClickListener {
    /**
     * Parcels the topic under "key_topic". Link opens arrive instead as an ACTION_VIEW intent that
     * carries only an id.
     */
    public static void start2(final Context context, final Topic topic) {
        ActivityUtils.startActivity(context, TopicDetailActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("key_topic", topic);
            }
        });
    }

    private ToolbarView toolbar;
    private View communityLayout;
    private ImageView communityIcon;
    private TextView communityName;
    private ImageView topPicImage;
    private ImageView headerImage;
    private TextView topicName;
    private TextView topicDesc;
    private TextView articlesNumText;
    private TextView usersNumText;
    private SwipeRefreshLayout refreshLayout;
    private VideoRecyclerView contentRecycler;
    private View addButton;
    private View addArticleText;
    private MultiAdapter adapter;

    private TopicViewModel viewModel;
    /**
     * Starts as the intent's topic, or null for a link open, and is replaced by every view model
     * emission. Refresh, publishing, the community link and tracking all read it.
     */
    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(TopicViewModel.class);
        setContentView(R.layout.activity_topic_detail);
        StatusBarHelper.applyStatusBar(this);
        StatusBarHelper.applyStatusBarStyle(this);
        // initViews must run first, because loadTopicFromIntent writes into the header views.
        initViews();
        // When no topic id is found the activity is already finishing, so the observers, the video
        // list's lifecycle hook and the first load are all skipped.
        if (loadTopicFromIntent()) {
            getLifecycle().addObserver(contentRecycler);
            observeViewModel();
            refreshIfNetworkAvailable();
        }
    }

    private boolean loadTopicFromIntent() {
        int topicId = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // A link intent yields only the number in its "id" query parameter (for example
            // "id=15" gives 15) and leaves topic null, so the header waits for the view model. Any
            // other intent supplies the full topic.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    topicId = NumberUtil.parseInt(uri.getQueryParameter("id"));
                }
            } else {
                topic = intent.getParcelableExtra("key_topic");
                if (topic != null) {
                    topicId = topic.id;
                }
            }
        }
        // An id of 0 means neither source supplied a topic, so the page closes.
        if (topicId == 0) {
            finish();
            return false;
        }

        viewModel.setTopicId(topicId);

        // The parcelled topic fills the header at once instead of waiting for the first network
        // response.
        if (topic != null) {
            toolbar.setTitle(topic.name);
            topicName.setText("#" + topic.name);
            topicDesc.setVisibility(TextUtils.isEmpty(topic.intro) ? View.GONE : View.VISIBLE);
            topicDesc.setText(topic.intro);
            if (topic.community != null && topic.community.id > 0) {
                communityLayout.setVisibility(View.VISIBLE);
                ImageLoader.with(this)
                        .load(topic.community.icon)
                        .into(communityIcon);
                communityName.setText(topic.community.name);
            } else {
                communityLayout.setVisibility(View.GONE);
            }
        }
        return true;
    }

    private void initViews() {
        toolbar = (ToolbarView) findViewById(R.id.v_toolbar);
        communityLayout = findViewById(R.id.v_community);
        communityIcon = (ImageView) findViewById(R.id.iv_community);
        communityName = (TextView) findViewById(R.id.tv_community);
        communityLayout.setOnClickListener(this);
        topPicImage = (ImageView) findViewById(R.id.iv_top_pic);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        topicName = (TextView) findViewById(R.id.tv_topic);
        topicDesc = (TextView) findViewById(R.id.tv_topic_desc);
        articlesNumText = (TextView) findViewById(R.id.tv_articles_num);
        usersNumText = (TextView) findViewById(R.id.tv_users_num);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh);
        // The refresh spinner uses the custom theme color when one is set, otherwise a fixed
        // green.
        if (ThemeColors.hasCustomTheme(this)) {
            refreshLayout.setColorSchemeColors(ThemeColors.themeColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        contentRecycler = (VideoRecyclerView) findViewById(R.id.rv_content);
        adapter = new MultiAdapter();
        contentRecycler.setLayoutManager(MultiSpanSizeLookupHelper.createLinearManager(this, adapter));
        // Load-more requests the next page, while retry runs a full refresh.
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public void onRetry() {
                refreshData();
            }
        });
        contentRecycler.setAdapter(adapter);
        addButton = findViewById(R.id.v_add);
        addArticleText = findViewById(R.id.tv_add_article);
        addButton.setOnClickListener(this);

        // Five seconds after setup, if the add button is wider than it is tall, its width shrinks
        // to its height over one second while its label fades and is then hidden. For example, a
        // 300x120 px button animates its width from 300 to 120. The alive check keeps the delayed
        // task from touching the views of a finished activity.
        addButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityAlive(TopicDetailActivity.this)) {
                    int w = addButton.getWidth();
                    int h = addButton.getHeight();
                    if (w > h) {
                        ValueAnimator animator = ValueAnimator.ofInt(w, h);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                ViewGroup.LayoutParams params = addButton.getLayoutParams();
                                params.width = (int) animation.getAnimatedValue();
                                addButton.setLayoutParams(params);
                                // Alpha is one minus the animated fraction clamped to 0..1, so
                                // halfway through the label is at 0.5.
                                addArticleText.setAlpha(1 - Math.max(0, Math.min(1, animation.getAnimatedFraction())));
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                addArticleText.setVisibility(View.GONE);
                            }
                        });
                        animator.setDuration(1000).start();
                    }
                }
            }
        }, 5000L);
    }

    private void observeViewModel() {
        viewModel.getItems().observe(this, new Observer<List<AdapterItem>>() {
            @Override
            public void onChanged(List<AdapterItem> adapterItems) {
                // Whether the list already had items is read before submitList. The first fill
                // then calls postCheck, and later updates call postCheckDelayed on the video list.
                boolean hasData = adapter.getItemCount() > 0;
                adapter.submitList(adapterItems);
                if (hasData) {
                    contentRecycler.postCheckDelayed();
                } else {
                    contentRecycler.postCheck();
                }
            }
        });
        viewModel.getPageState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                // Null states are ignored; other states go to LoadingStateHelper together with the
                // refresh layout and the adapter.
                if (state != null) {
                    LoadingStateHelper.updateLoadState(refreshLayout, adapter, state);
                }
            }
        });
        viewModel.getTopic().observe(this, new Observer<Topic>() {
            @Override
            public void onChanged(Topic data) {
                // The field is overwritten even with null, so later refreshes pass the latest
                // topic to updateTopic.
                topic = data;
                // A non-empty cover shows the top picture; otherwise the plain header image shows.
                if (data != null && !TextUtils.isEmpty(data.cover)) {
                    headerImage.setVisibility(View.GONE);
                    topPicImage.setVisibility(View.VISIBLE);
                    ImageLoader.with(TopicDetailActivity.this)
                            .load(data.cover)
                            .into(topPicImage);
                } else {
                    topPicImage.setVisibility(View.GONE);
                    headerImage.setVisibility(View.VISIBLE);
                }
                // A null topic hides the intro and shows zero counts.
                if (data == null) {
                    topicDesc.setVisibility(View.GONE);
                    articlesNumText.setText("0讨论");
                    usersNumText.setText("0人参与");
                } else {
                    toolbar.setTitle(data.name);
                    topicName.setText("#" + data.name);
                    topicDesc.setVisibility(TextUtils.isEmpty(data.intro) ? View.GONE : View.VISIBLE);
                    topicDesc.setText(data.intro);
                    articlesNumText.setText(data.articlesNum + "讨论");
                    usersNumText.setText(data.usersNum + "次围观");
                    if (data.community != null && data.community.id > 0) {
                        communityLayout.setVisibility(View.VISIBLE);
                        ImageLoader.with(TopicDetailActivity.this)
                                .load(data.community.icon)
                                .into(communityIcon);
                        communityName.setText(data.community.name);
                    } else {
                        communityLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The like, digest, delete and follow streams below are each passed straight to the view
        // model, so list items can follow state published through these shared objects.
        // observeWhileAlive binds each one to this activity.
        LikeStateManager.getInstance(this)
                .getArticleLikeData()
                .observeWhileAlive(this, new Observer<LikeStatus>() {
                    @Override
                    public void onChanged(LikeStatus likeStatus) {
                        viewModel.applyLike(likeStatus);
                    }
                });
        LikeStateManager.getInstance(this)
                .getCommentLikeData()
                .observeWhileAlive(this, new Observer<LikeStatus>() {
                    @Override
                    public void onChanged(LikeStatus likeStatus) {
                        viewModel.cancelLike(likeStatus);
                    }
                });
        CommunityStatusHub.getInstance()
                .getDigestStatus()
                .observeWhileAlive(this, new Observer<ArticleStatus>() {
                    @Override
                    public void onChanged(ArticleStatus articleStatus) {
                        viewModel.applyArticleStatus(articleStatus);
                    }
                });
        CommunityStatusHub.getInstance()
                .getDeleteStatus()
                .observeWhileAlive(this, new Observer<ArticleStatus>() {
                    @Override
                    public void onChanged(ArticleStatus articleStatus) {
                        viewModel.clearArticleStatus(articleStatus);
                    }
                });
        FollowStatusManager.followStatusLiveData.observeWhileAlive(this, new Observer<FollowStatus>() {
            @Override
            public void onChanged(FollowStatus followStatus) {
                viewModel.applyFollow(followStatus);
            }
        });
    }

    protected boolean refreshIfNetworkAvailable() {
        // When offline on first load, the adapter shows its refresh error instead of the toast
        // that refreshData would show. The method always returns false, and onCreate ignores the
        // result.
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            adapter.showRefreshError();
        } else {
            refreshData();
        }
        return false;
    }

    public void refreshData() {
        // When offline, a toast with the "net_unusable" string appears and the spinner stops,
        // which also ends a pull gesture. When online, the spinner starts and the current topic
        // goes to updateTopic before refresh is called.
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            viewModel.updateTopic(topic);
            viewModel.refresh();
        }
    }

    public void loadMoreData() {
        // Paging is skipped while a refresh is running, so a next-page request never overlaps a
        // reload.
        if (!refreshLayout.isRefreshing()) {
            adapter.showLoadMore();
            viewModel.loadMore();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == addButton) {
            // The topic field is passed as it stands; after a link open it stays null until the
            // view model delivers a topic.
            PublishArticleActivity.launchForTopic(this, topic);
        } else if (v == communityLayout && topic != null && topic.community != null) {
            CommunityDetailActivity.start(this, topic.community.id);
        }
    }

    @Override
    public void trackParams(TrackParams params) {
        // The page name is always set; the content id is added only once a topic is known.
        params.setPageName("话题详情页");
        if (topic != null) {
            params.setBiContentId(topic.getBiContentId());
        }
    }
}
