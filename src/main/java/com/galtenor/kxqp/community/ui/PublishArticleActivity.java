/*
 * Runs the screen for writing a new community post or editing an existing one. It combines a title
 * field, a rich HTML editor, topic chips, a category and planet picker, images or a single video,
 * drafts and publishing. onCreate builds the binding, gets five activity-scoped view models, sets
 * up adapters, reads the intent, attaches listeners and then starts observing, so LiveData from
 * PublishArticleViewModel drives the adapters and views. Picker screens report back through
 * onActivityResult under request codes 100 to 105, and publish runs a text check followed by
 * submission.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.ggspace.main.databinding.ActivityPublishArticleBinding;
import com.mibelor.glide.ImageLoader;
import com.mibelor.permissions.core.PermissionCallback;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.ActivitiesAdapter;
import com.galtenor.kxqp.community.adapter.PlanetClassifyAdapter;
import com.galtenor.kxqp.community.adapter.PlanetClassifyChildAdapter;
import com.galtenor.kxqp.community.adapter.RecommendTopicsAdapter;
import com.galtenor.kxqp.community.adapter.TopicsSelectedAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ActivityLoadingHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.PrePublishArticleHelper;
import com.galtenor.kxqp.community.helper.GuideBubbleHelper;
import com.galtenor.kxqp.community.helper.PhotoFilters;
import com.galtenor.kxqp.community.helper.ProgressLoadingHelper;
import com.galtenor.kxqp.community.helper.PublishStateStore;
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper;
import com.galtenor.kxqp.community.helper.TimedCacheHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.helper.reply.ArticleSubmitter;
import com.galtenor.kxqp.community.helper.reply.CheckTrashWordsAction;
import com.galtenor.kxqp.community.helper.reply.ReplyInterceptorChain;
import com.galtenor.kxqp.community.helper.reply.ResultCallback;
import com.galtenor.kxqp.community.helper.reply.SuccessCallback;
import com.galtenor.kxqp.community.model.entity.ActivitiesResult;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleDraft;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.model.entity.PublishVideoTip;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.model.entity.VideoInfo;
import com.galtenor.kxqp.community.rich.h5.RichEditor;
import com.galtenor.kxqp.community.vm.ArticleFuncViewModel;
import com.galtenor.kxqp.community.vm.AtViewModel;
import com.galtenor.kxqp.community.vm.CommunityActivitiesViewModel;
import com.galtenor.kxqp.community.vm.OnePickerViewModel;
import com.galtenor.kxqp.community.vm.PublishArticleViewModel;
import com.galtenor.kxqp.community.widgets.ArticleFuncView;
import com.galtenor.kxqp.community.widgets.dialog.PickerTopicDialog;
import com.galtenor.kxqp.community.widgets.dialog.PublishVideoTipDialog;
import com.galtenor.kxqp.community.widgets.dialog.SelectAtDialog;
import com.galtenor.kxqp.gs.bean.FollowUserItem;
import com.galtenor.kxqp.gs.bean.ImageInformation;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.DialogFactory;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.medal.ui.TitleDialog;
import com.galtenor.kxqp.photo_selector.activity.ImageShowActivity;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSelector;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSpec;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.ImageEngine;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.impl.GlideEngine;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.guide.bubble.GuideBubble;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick dispatches every view registered in
 * bindClickListeners; trackParams overrides a hook from BaseTrackActivity to name the page and
 * attach a content id.
 */
public class PublishArticleActivity extends BaseTrackActivity implements View.OnClickListener {

    private PublishArticleViewModel publishViewModel;
    private AtViewModel atViewModel;
    private ArticleFuncViewModel articleFuncViewModel;
    private CommunityActivitiesViewModel activitiesViewModel;
    private OnePickerViewModel pickerViewModel;

    private ActivityPublishArticleBinding binding;
    private ActivitiesAdapter activitiesAdapter;
    private PlanetClassifyAdapter planetClassifyAdapter;
    private PlanetClassifyChildAdapter planetClassifyChildAdapter;
    private TopicsSelectedAdapter topicsSelectedAdapter;
    private RecommendTopicsAdapter recommendTopicsAdapter;
    private ProgressLoadingHelper statusHelper;
    private ActivityLoadingHelper loadingHelper;
    private SelectAtDialog selectAtDialog;
    /**
     * Bubble pointing at the community selector; built only while this field is null and cleared
     * by dismissBubble once a community is shown.
     */
    private GuideBubble guideBubble;
    /**
     * Id read from the key_article_id extra: 0 for a new post, while any value above 0 puts
     * parseIntent into edit mode and stops observeViewModels from watching the draft count.
     */
    private int articleId;
    /**
     * Topic preselected through the key_topic extra, kept so trackParams can report its content
     * id; stays null in edit mode or when no topic was passed.
     */
    private Topic topic;
    /**
     * Community from the key_community extra, read only in create mode and used solely for
     * tracking in trackParams.
     */
    private Community community;
    /**
     * Video progress dialog, created lazily the first time a progress value other than 100 arrives
     * and reused for every later update.
     */
    private PublishVideoTipDialog progressDialog;
    /**
     * Save-draft dialog currently shown from onBackPressed, kept so a previous one can be
     * dismissed before another is shown.
     */
    private DialogFragment dialogFragment;

    /**
     * Each launch helper returns without doing anything when ensureLoggedIn reports false; this
     * one and the next two hand the context, plus any community, category or topic, to
     * PrePublishArticleHelper.
     */
    public static void launch(Context context) {
        if (!UserPreferenceHelper.ensureLoggedIn(context)) {
            return;
        }
        PrePublishArticleHelper.openPublish(context);
    }

    public static void launchForPlate(Context context, Community community, PlanetClassify classify) {
        if (!UserPreferenceHelper.ensureLoggedIn(context)) {
            return;
        }
        PrePublishArticleHelper.openPublishWithCommunity(context, community, classify);
    }

    public static void launchForTopic(Context context, Topic topic) {
        if (!UserPreferenceHelper.ensureLoggedIn(context)) {
            return;
        }
        PrePublishArticleHelper.openPublishWithTopic(context, topic);
    }

    /**
     * Starts this activity directly with key_article_id, the one extra that makes parseIntent load
     * the post for editing instead of preparing a new one.
     */
    public static void launchForArticle(Context context, int articleId) {
        if (!UserPreferenceHelper.ensureLoggedIn(context)) {
            return;
        }
        ActivityUtils.startActivity(context, PublishArticleActivity.class, intent -> intent.putExtra("key_article_id", articleId));
        TrackReporter.trackButtonClick(context, "", "");
    }

    /**
     * Creates the blocking loading helper on first use; publish and its callbacks always go
     * through this getter, so they never see the field while it is still null.
     */
    public ActivityLoadingHelper getLoadingHelper() {
        if (loadingHelper == null) {
            loadingHelper = new ActivityLoadingHelper(this);
        }
        return loadingHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPublishArticleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        // 状态栏设置为透明
        StatusBarHelper.applyTransparent(this);
        // 状态栏文字设置为深色
        StatusBarHelper.applyDarkText(this);
        // 输入法保持当前状态，弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // ViewModelProviders.of(this) scopes each view model to this activity, so the same
        // instances come back after a configuration change.
        publishViewModel = ViewModelProviders.of(this).get(PublishArticleViewModel.class);
        articleFuncViewModel = ViewModelProviders.of(this).get(ArticleFuncViewModel.class);
        activitiesViewModel = ViewModelProviders.of(this).get(CommunityActivitiesViewModel.class);
        atViewModel = ViewModelProviders.of(this).get(AtViewModel.class);
        pickerViewModel = ViewModelProviders.of(this).get(OnePickerViewModel.class);
        // Order matters: initAdapters creates statusHelper and the adapters that parseIntent and
        // loadArticle use, and observers are attached after parseIntent has set articleId, which
        // observeViewModels reads to decide whether to watch drafts.
        initAdapters();
        parseIntent();
        bindClickListeners();
        observeViewModels();
        // 加载推荐话题
        publishViewModel.loadRecommendTopics();
        // 加载活动列表
        activitiesViewModel.loadActivities(2);
        // 加载指令按钮
        articleFuncViewModel.loadEnabled();
    }



    /**
     * Chooses between edit and create mode. Example: an intent carrying key_article_id 42 sets
     * articleId to 42 and only calls loadArticle; without that extra articleId is 0, so the topic,
     * community and plate extras are applied and the title gets focus. A null intent leaves
     * articleId at 0 with nothing preselected.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            //编辑帖子
            articleId = intent.getIntExtra("key_article_id", 0);
            if (articleId > 0) {
                loadArticle();
            } else {
                //预选话题
                Topic topic = intent.getParcelableExtra("key_topic");
                this.topic = topic;
                if (topic != null) {
                    addTopic(topic);
                }
                community = intent.getParcelableExtra("key_community");
                //预选星球和星球分类
                PlanetClassify planetClassify = intent.getParcelableExtra("key_plate");
                // Runs even when both extras are null, passing those nulls straight to the view
                // model.
                publishViewModel.selectCommunityClassify(community, planetClassify);
                //发起编辑
                requestEditorFocus();
            }
        }
    }

    /**
     * Posts the work to the title view's queue so it runs after the current setup pass; the cursor
     * moves to the end only when text exists, then the keyboard is shown for the title.
     */
    private void requestEditorFocus() {
        binding.editTitle.post(new Runnable() {
            @Override
            public void run() {
                binding.editTitle.requestFocus();
                Editable editable = binding.editTitle.getText();
                if (!TextUtils.isEmpty(editable)) {
                    binding.editTitle.setSelection(editable.length());
                }
                SoftKeyboardHelper.showKeyboard(binding.editTitle);
            }
        });
    }

    /**
     * Hides both draft controls, since the draft count is observed only for new posts, then asks
     * the view model for the post; the result arrives in the getArticleResult observer. Also
     * serves as statusHelper's retry action.
     */
    private void loadArticle() {
        binding.draftCountText.setVisibility(View.GONE);
        binding.draftsText.setVisibility(View.GONE);
        statusHelper.showToast((String) null);
        publishViewModel.loadArticle(articleId);
    }

    /**
     * Builds every adapter and helper that parseIntent, the observers and the click handlers rely
     * on, so it must run before all of them.
     */
    private void initAdapters() {
        binding.communityText.setText(String.format(getString(R.string.choose_community), CommunityHelper2.getCommunityName()));
        binding.richEditor.setPlaceholder(getString(R.string.article_content_hint));
        binding.richEditor.setEditorFontSize(13);

        //初始化指令操作
        binding.articleFuncView.richEditor = binding.richEditor;
        // 轮播图
        binding.tipPager.setIndicator(binding.indicatorView);
        // The activities adapter starts with no data; the activities observer fills it later.
        binding.tipPager.setAdapter(activitiesAdapter = new ActivitiesAdapter(null));
        //分类
        planetClassifyAdapter = new PlanetClassifyAdapter();
        // A null item is ignored after the planet selection is cleared, so the planet choice is
        // dropped while the category in the view model stays as it was.
        planetClassifyAdapter.setListener(new OnItemClickListener2<PlanetClassify>() {
            @Override
            public void onClick(int position, PlanetClassify data) {
                //需要清除星球状态，再加载星球列表
                planetClassifyChildAdapter.clearSelection();
                if (data != null) {
                    publishViewModel.selectClassify(data);
                }
            }
        });
        binding.classifyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.classifyRecycler.setAdapter(planetClassifyAdapter);
        //星球
        planetClassifyChildAdapter = new PlanetClassifyChildAdapter(0);
        binding.classifyChildRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.classifyChildRecycler.setAdapter(planetClassifyChildAdapter);
        // 选择话题
        topicsSelectedAdapter = new TopicsSelectedAdapter();
        // Tapping a selected topic chip removes it from the view model; the topic list observer
        // then refreshes the chips and the publish button.
        topicsSelectedAdapter.setListener(new TopicsSelectedAdapter.TopicSelectedListener() {
            @Override
            public void onTopicSelected(Topic topic) {
                publishViewModel.removeTopic(topic);
            }
        });
        binding.topicsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.topicsRecycler.setAdapter(topicsSelectedAdapter);
        // 热门话题
        recommendTopicsAdapter = new RecommendTopicsAdapter();
        // Recommended topics go through addTopic, so the three-topic limit in canAddTopic applies
        // to them as well.
        recommendTopicsAdapter.setItemClickListener(new OnItemClickListener2<Topic>() {
            @Override
            public void onClick(int position, Topic data) {
                addTopic(data);
            }
        });
        binding.recommendTopicsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.recommendTopicsRecycler.setAdapter(recommendTopicsAdapter);

        // statusHelper overlays innerRootLayout; the article observer shows its error state when
        // the post comes back null, and this action retries loadArticle unless ClickGuard flags a
        // fast repeat click.
        statusHelper = new ProgressLoadingHelper(this);
        statusHelper.attachView(binding.innerRootLayout, null);
        statusHelper.setActionListener(v -> {
            Tracker.onClick(v);
            if(!ClickGuard.isFastClick(v)){
                loadArticle();
            }
        });
        // Opaque white as ARGB 0xFFFFFFFF.
        statusHelper.setRetryLayoutBackgroundColor(0XFFFFFFFF);
    }

    /**
     * Sends ten views to onClick and attaches the title, editor, touch, focus and function
     * listeners; every content change ends in updatePublishButton.
     */
    private void bindClickListeners() {
        binding.closeImage.setOnClickListener(this);
        binding.communityText.setOnClickListener(this);
        binding.publishLayout.setOnClickListener(this);
        binding.draftsText.setOnClickListener(this);
        binding.titleTipText.setOnClickListener(this);
        binding.addTopicText.setOnClickListener(this);
        binding.addImageView.setOnClickListener(this);
        binding.addVideoView.setOnClickListener(this);
        binding.changeCoverText.setOnClickListener(this);
        binding.delVideoLayout.setOnClickListener(this);

        // Only afterTextChanged does work, because the title is one of the inputs to the publish
        // button rule.
        binding.editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updatePublishButton();
            }
        });

        // HTML edits refresh the publish button, image changes are copied into the view model's
        // screenshot list (which in turn enables or disables video), style changes update the
        // toolbar decorations, and @ or link requests open the matching dialog.
        binding.richEditor.setEditorCallback(new RichEditor.EditorCallback() {
            @Override
            public void onHtmlChanged(String html) {
                updatePublishButton();
            }

            @Override
            public void onImagesChanged(List<AppScreenshot> screenshots) {
                publishViewModel.setScreenshots(screenshots);
            }

            @Override
            public void onStyleSelected(List<String> styles) {
                binding.articleFuncView.setDecorations(styles);
            }

            @Override
            public void onFriendListRequested() {
                showAtDialog();
            }

            @Override
            public void onLinkRequested(String url, String title) {
                binding.articleFuncView.showAddLinkDialog(url, title);
            }
        });

        //输入框的触摸事件
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            // Returning false lets the touch continue to the view, so cursor placement and typing
            // still work; only ACTION_DOWN calls showContainer with 0.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    binding.articleFuncView.showContainer(0);
                }
                return false;
            }
        };

        binding.editTitle.setOnTouchListener(touchListener);
        binding.richEditor.setOnTouchListener(touchListener);

        // Function buttons stay enabled only while the rich editor holds focus.
        binding.richEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                binding.articleFuncView.setFuncButtonsEnabled(hasFocus);
            }
        });

        binding.articleFuncView.funcListener = new ArticleFuncView.FuncListener() {
            @Override
            public void onFuncSelected(int func) {
                // Function codes map as 1 to image picking, 2 to video picking and 3 to the @
                // dialog; any other value is ignored.
                if (func == 1) {
                    pickImage();
                } else if (func == 2) {
                    pickVideo();
                } else if (func == 3) {
                    showAtDialog();
                }
            }
        };
    }

    private void observeViewModels() {
        // 编辑帖子
        publishViewModel.getArticleResult().observe(this, new Observer<Article>() {
            @Override
            public void onChanged(Article article) {
                // A null post shows the retry error, and a deleted post shows a toast and closes
                // the screen. Otherwise the title and body are filled, the cursor goes to the end
                // of the title and the view model is given the post.
                if (article == null) {
                    statusHelper.showError(getString(R.string.recommend_nodata_try));
                    return;
                } else if (article.isDeleted()) {
                    ToastUtil.show(PublishArticleActivity.this, "内容已删除～");
                    finish();
                    return;
                }
                binding.editTitle.setText(article.title);
                binding.editTitle.setSelection(binding.editTitle.getText().length());
                binding.richEditor.setHtml(article.content);
                publishViewModel.bindArticle(article);
                // The overlay is cleared and focus requested only 300 ms after setHtml is issued,
                // so both happen after the editor has been handed the body.
                binding.richEditor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusHelper.onSuccess();
                        requestEditorFocus();
                    }
                }, 300);
            }
        });
        // 预选分类
        publishViewModel.getClassifyIndex().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                // The index from the view model selects a planet in the child list; null falls
                // back to position 0.
                planetClassifyChildAdapter.setSelectedPosition(index == null ? 0 : index);
            }
        });
        //分类
        publishViewModel.getClassifyList().observe(this, new Observer<List<PlanetClassify>>() {
            @Override
            public void onChanged(List<PlanetClassify> planetClassifies) {
                planetClassifyAdapter.submitList(planetClassifies);
            }
        });
        //星球
        publishViewModel.getPlateList().observe(this, new Observer<List<Plate>>() {
            @Override
            public void onChanged(List<Plate> plates) {
                planetClassifyChildAdapter.submitList(plates);
            }
        });
        //话题
        publishViewModel.getTopicList().observe(this, new Observer<List<Topic>>() {
            @Override
            public void onChanged(List<Topic> topics) {
                // The topic list drives both the chips and the publish button, because selected
                // topics alone are enough to enable it.
                topicsSelectedAdapter.setTopics(topics);
                updatePublishButton();
            }
        });
        //图片
        publishViewModel.getScreenshotList().observe(this, new Observer<List<AppScreenshot>>() {
            // Video stays allowed only while the screenshot list is null or empty; the video
            // observer below does the reverse for images.
            @Override
            public void onChanged(List<AppScreenshot> screenshots) {
                // 已有图片时不能添加视频
                binding.articleFuncView.setVideoFuncEnable(screenshots == null || screenshots.isEmpty());
            }
        });
        //视频
        publishViewModel.getVideoInfo().observe(this, new Observer<VideoInfo>() {
            @Override
            public void onChanged(VideoInfo videoInfo) {
                // A video counts only when its path is non-empty. The preview loads coverPath when
                // set, otherwise the video path itself is handed to ImageLoader.
                boolean hasVideo = videoInfo != null && !TextUtils.isEmpty(videoInfo.path);
                binding.articleFuncView.setImgFuncEnable(!hasVideo);
                if (hasVideo) {
                    binding.videoLayout.setVisibility(View.VISIBLE);
                    binding.delVideoLayout.setVisibility(View.VISIBLE);
                    String path = TextUtils.isEmpty(videoInfo.coverPath) ? videoInfo.path : videoInfo.coverPath;
                    ImageLoader.with(PublishArticleActivity.this).load(path).into(binding.videoImage);
                } else {
                    binding.delVideoLayout.setVisibility(View.GONE);
                    binding.videoLayout.setVisibility(View.GONE);
                }
                updatePublishButton();
            }
        });
        //社区引导
        publishViewModel.getCommunityMissing().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean missing) {
                // Creates the guide bubble only when missing is true and none exists yet;
                // showCommunity removes it once a community arrives.
                if(missing != null && missing && guideBubble == null){
                    guideBubble = GuideBubbleHelper.createSelectCommunityGuide(binding.innerRootLayout, binding.communityText);
                }
            }
        });
        publishViewModel.getCommunity().observe(this, new Observer<Community>() {
            @Override
            public void onChanged(Community community) {
                showCommunity(community);
            }
        });
        publishViewModel.getEmptyState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The banner tip group is shown only for true; null or false hides it.
                binding.bannerTipGroup.setVisibility(aBoolean != null && aBoolean ? View.VISIBLE : View.GONE);
            }
        });
        //热门话题
        publishViewModel.getRecommendedTopics().observe(this, new Observer<List<Topic>>() {
            @Override
            public void onChanged(List<Topic> topics) {
                recommendTopicsAdapter.setTopics(topics);
            }
        });
        //草稿数量
        if (articleId <= 0) {
            // Only new posts watch the draft count, matching loadArticle, which hides the draft
            // controls in edit mode.
            publishViewModel.getDraftCount().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer count) {
                    // Null or 0 becomes empty text and hides the badge; a count of 3 shows "3".
                    String countStr = "";
                    if (count != null && count > 0) {
                        countStr = String.valueOf(count);
                    }
                    binding.draftCountText.setVisibility(TextUtils.isEmpty(countStr) ? View.GONE : View.VISIBLE);
                    binding.draftCountText.setText(countStr);
                }
            });
        }
        //@选择
        atViewModel.getSelectedUser().observe(this, new Observer<FollowUserItem>() {
            @Override
            public void onChanged(FollowUserItem followUserItem) {
                // Null selections are skipped; otherwise the user is inserted into the editor by
                // target id and nickname.
                if (followUserItem != null) {
                    binding.richEditor.insertUser(followUserItem.targetRid, followUserItem.targetNickname);
                }
            }
        });
        //键盘
        SoftKeyboardHelper.attach(this, keyboardListener);
        //活动列表
        activitiesViewModel.getActivities().observe(this, new Observer<List<ActivitiesResult.Activities>>() {
            @Override
            public void onChanged(List<ActivitiesResult.Activities> activities) {
                activitiesAdapter.setActivities(activities);
            }
        });
        //视频发布进度
        publishViewModel.getVideoTip().observe(this, new Observer<PublishVideoTip>() {
            @Override
            public void onChanged(PublishVideoTip publishVideoTip) {
                // Null values are ignored. Progress 100 gives the dialog its final text and
                // dismisses it, but only when it is showing; any other value creates the dialog on
                // first use, updates it and shows it if hidden. Example: 40 opens and updates the
                // dialog, and a later 100 closes it.
                if (publishVideoTip != null) {
                    if (publishVideoTip.progress == 100) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.bindViews(publishVideoTip.tip, publishVideoTip.progress);
                            progressDialog.dismiss();
                        }
                    } else {
                        if (progressDialog == null) {
                            progressDialog = new PublishVideoTipDialog(PublishArticleActivity.this);
                        }
                        progressDialog.bindViews(publishVideoTip.tip, publishVideoTip.progress);
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                }
            }
        });
        //指令
        articleFuncViewModel.getEnabled().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                // The change-text-color control is visible only for true.
                binding.articleFuncView.setChangeTxtColorVisible(enabled != null && enabled);
            }
        });
    }

    /**
     * The null check makes repeated calls harmless, and clearing the field lets the
     * community-missing observer build a new bubble later.
     */
    private void dismissBubble() {
        if (guideBubble != null) {
            GuideBubbleHelper.dismissGuide(guideBubble);
            guideBubble = null;
        }
    }

    /**
     * Enabled when any one of four holds: non-empty title, non-empty editor HTML, at least one
     * selected topic, or a non-null VideoInfo. Example: an empty title and body with one topic
     * still enables it, and onClick then enforces the five-character title minimum.
     */
    private void updatePublishButton() {
        binding.publishText.setEnabled(!TextUtils.isEmpty(binding.editTitle.getText()) ||
                !TextUtils.isEmpty(binding.richEditor.getHtml()) ||
                topicsSelectedAdapter.getItemCount() > 0 || publishViewModel.getVideoInfo().getValue() != null);
    }

    /**
     * Only results with data are handled. RESULT_OK carries a community (100), a topic (101),
     * images (102), a video (103) or a draft (105), while cover selection (104) reports result
     * code 1 with the image inside a Bundle extra. super is called last in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (resultCode == RESULT_OK) {
                //选择社区
                if (requestCode == 100) {
                    Community community = data.getParcelableExtra("key_community");
                    publishViewModel.selectCommunity(community);
                }
                //添加话题
                else if (requestCode == 101) {
                    // Goes through addTopic, so a topic returned when three are already chosen is
                    // dropped after the toast.
                    addTopic((Topic) data.getParcelableExtra("key_topic"));
                }
                //添加图片
                else if (requestCode == 102) {
                    insertImages(PhotoSelector.obtainPathResult(data));
                }
                //添加视频
                else if (requestCode == 103) {
                    // The selected path list goes to setVideoPath; the video observer then shows
                    // the preview and blocks images.
                    setPendingImages(PhotoSelector.obtainPathResult(data));
                }
                //选择草稿
                else if (requestCode == 105) {
                    // Title and body are replaced only by non-empty draft values, so an empty
                    // draft title keeps whatever is already typed; loadDraft receives the draft
                    // even when it is null.
                    ArticleDraft draft = data.getParcelableExtra("key_draft");
                    if (draft != null) {
                        if (!TextUtils.isEmpty(draft.getTitle())) {
                            binding.editTitle.setText(draft.getTitle());
                        }
                        if (!TextUtils.isEmpty(draft.getHtml())) {
                            binding.richEditor.setHtml(draft.getHtml());
                        }
                    }
                    publishViewModel.loadDraft(draft);
                }
            } else if (resultCode == 1) {
                //选择封面
                if (requestCode == 104) {
                    // The cover comes back as a Serializable ImageInformation nested in a Bundle
                    // under the key image, and each level is null-checked.
                    Bundle bundle = data.getBundleExtra("image");
                    if (bundle != null) {
                        ImageInformation information = (ImageInformation) bundle.getSerializable("image");
                        if (information != null) {
                            setCoverImage(information.path);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null clears the label; a real community shows its name and removes the guide bubble.
     */
    private void showCommunity(Community community) {
        if (community == null) {
            binding.communityText.setText("");
        } else {
            binding.communityText.setText(community.name);
            dismissBubble();
        }
    }



    /**
     * When three topics are already selected, canAddTopic shows a toast and the topic is dropped.
     */
    private void addTopic(Topic topic) {
        if (canAddTopic()) {
            publishViewModel.addTopic(topic);
        }
    }

    /**
     * Focus is requested before the empty check, so the editor gains focus even when the picker
     * returned nothing; the paths are inserted one by one in list order.
     */
    private void insertImages(List<String> images) {
        if (!binding.richEditor.hasFocus()) {
            binding.richEditor.requestFocus();
        }
        if (images == null || images.isEmpty()) {
            return;
        }
        for (String image : images) {
            binding.richEditor.insertImage(image);
        }
    }

    private void setPendingImages(List<String> images) {
        publishViewModel.setVideoPath(images);
    }

    private void setCoverImage(String path) {
        publishViewModel.setVideoCover(path);
    }

    /**
     * Both pickers open only from the granted callback; this code does nothing on denial.
     */
    private void pickImage() {
        PermissionHelper.requestWriteStorage(PublishArticleActivity.this, new PermissionCallback() {
            @Override
            public void onGranted() {
                openImagePicker();
            }
        });
    }

    private void pickVideo() {
        PermissionHelper.requestWriteStorage(PublishArticleActivity.this, new PermissionCallback() {
            @Override
            public void onGranted() {
                openVideoPicker();
            }
        });
    }

    /**
     * GlideEngine created on first picker use and shared by the image and video pickers.
     */
    private ImageEngine photoSelectorCallback;

    /**
     * Caps the post at 30 images by letting the picker select only the remaining slots. Example:
     * 12 existing screenshots allow 18 more; at 30 a toast shows and no picker opens.
     */
    private void openImagePicker() {
        List<AppScreenshot> screenshots = publishViewModel.getScreenshotList().getValue();
        int size = screenshots == null ? 0 : screenshots.size();
         //最多30张图
        int maxCount = 30;
        if (size < maxCount) {
            if (photoSelectorCallback == null) {
                photoSelectorCallback = new GlideEngine();
            }
            PhotoSelector.from(this)
                    .choose(PhotoSpec.ofImage())
                    .countable(true)
                    .theme(R.style.Matisse_Theme)
                    .spanCount(3)
                    .capture(true)
                    .maxSelectable(maxCount - size)
                    .addFilter(PhotoFilters.getOversizeFilter())
                    .imageEngine(photoSelectorCallback)
                    .forResult(102);
        } else {
            ToastUtil.show(this, "最多添加30张图片");
        }
    }

    /**
     * Allows one video: the picker opens only while the view model holds no VideoInfo, filters by
     * duration and single media type, and returns under request code 103.
     */
    private void openVideoPicker() {
        if (publishViewModel.getVideoInfo().getValue() == null) {
            if (photoSelectorCallback == null) {
                photoSelectorCallback = new GlideEngine();
            }
            PhotoSelector.from(this)
                    .choose(PhotoSpec.ofVideo())
                    .countable(true)
                    .theme(R.style.Matisse_Theme)
                    .spanCount(3)
                    .singleMediaType(true)
                    .addFilter(PhotoFilters.getDurationFilter())
                    .imageEngine(photoSelectorCallback)
                    .forResult(103);
        } else {
            ToastUtil.show(this, "最多添加1个视频");
        }
    }

    /**
     * Reuses one dialog instance across calls; the chosen user arrives through AtViewModel's
     * selected user observer.
     */
    private void showAtDialog() {
        if (selectAtDialog == null) {
            selectAtDialog = SelectAtDialog.newInstance();
        }
        selectAtDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * The cast requires the topic LiveData to hold an ArrayList or null. The picked topic goes
     * through addTopic, so the limit is checked again.
     */
    private void showTopicPicker() {
        if (canAddTopic()) {
            PickerTopicDialog.newInstance((ArrayList<Topic>) publishViewModel.getTopicList().getValue(), new PickerTopicDialog.TopicSelectListener() {
                @Override
                public void onTopicSelected(Topic topic) {
                    addTopic(topic);
                }
            }).showIn(getSupportFragmentManager());
        }
    }

    /**
     * 最多添加三个话题
     *
     * @return true可以添加
     */
    private boolean canAddTopic() {
        // A null list counts as empty, so with no topics the first one is always allowed.
        List<Topic> topicList = publishViewModel.getTopicList().getValue();
        if (topicList != null && topicList.size() >= 3) {
            ToastUtil.show(this, "最多添加三个话题");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each click is reported to the tracker before ClickGuard drops fast repeats; the view is
        // then matched by identity against the bound views.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        // 选择社区
        if (v == binding.communityText) {
            CommunitiesActivity.startForResult(this, 100);
            ViewTracker.trackClickWithDesc(v, "", "");
        } else if (v == binding.addTopicText) {
            showTopicPicker();
        } else if (v == binding.addImageView) {
            pickImage();
        } else if (v == binding.addVideoView) {
            pickVideo();
        } else if (v == binding.changeCoverText) {
            ImageShowActivity.start(this, 104);
        } else if (v == binding.delVideoLayout) {
            publishViewModel.clearVideo();
        } else if (v == binding.publishLayout) {
            // A disabled publish text blocks publishing, then the title must have at least 5
            // characters. Example: a 4-character title stops with a toast even when the body is
            // full.
            if (!binding.publishText.isEnabled()) {
                return;
            }
            //标题过短
            if (binding.editTitle.getText().length() < 5) {
                ToastUtil.show(this, "帖子标题至少5个字哦~");
                return;
            }
            publish();
        } else if (v == binding.closeImage) {
            // Goes through onBackPressed so the save-draft prompt also applies to the close
            // button.
            onBackPressed();
        } else if (v == binding.titleTipText) {
            CommunityWebHelper.openNamedTitle(this);
        } else if (v == binding.draftsText) {
            ArticleDraftsActivity.start(this, 105);
        }
    }

    /**
     * 发布
     */
    private void publish() {
        // Returns quietly when the user is not logged in or no community is selected; any prompt
        // comes from those calls.
        if (!UserPreferenceHelper.ensureLoggedIn(this)) {
            return;
        }
        if (!publishViewModel.hasSelectedCommunity()) {
            return;
        }

        // Loading shows before the chain starts; the text-check callback and both submitter
        // outcomes dismiss it.
        getLoadingHelper().showLoading(getString(R.string.update_opinion_now));
        final String title = binding.editTitle.getText().toString();
        final String html = binding.richEditor.getHtml();
        // The picker selection becomes the tag through toString, or empty text when nothing is
        // picked.
        Object pickerValue = pickerViewModel.selection.getValue();
        String tag = pickerValue == null ? "" : pickerValue.toString();

        String atParams = binding.richEditor.getAtParams();

        // Interceptors are added with the text check first and the submission second; proceed
        // starts the chain.
        ReplyInterceptorChain chain = new ReplyInterceptorChain();
        //检查屏蔽
        chain.addInterceptor(new CheckTrashWordsAction(this, title, html, new SuccessCallback() {
            @Override
            public void onDone() {
                getLoadingHelper().dismissLoading();
            }
        }));
        //发布文章
        chain.addInterceptor(new ArticleSubmitter(this, publishViewModel,
                planetClassifyAdapter.getSelectedId(), planetClassifyChildAdapter.getSelectedId(),
                title, html, tag, atParams, new ResultCallback<Article>() {
            @Override
            public void onResult(Article sendResult) {
                // On success it records that a post was published, caches title plus HTML, reports
                // statistics, hides loading, hands the title and HTML to replaceDraft and closes
                // the screen.
                PublishStateStore.getInstance(PublishArticleActivity.this).markPublishedArticle();
                TimedCacheHelper.cacheArticle(title + html);
                StatisticsManager2.getInstance().report();
                getLoadingHelper().dismissLoading();
                publishViewModel.replaceDraft(binding.editTitle.getText().toString(), html);
                finish();
            }

            @Override
            public void onEmpty() {
                // An empty result only hides loading and any visible video progress dialog, so the
                // screen stays open for another attempt.
                getLoadingHelper().dismissLoading();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }));
        chain.proceed();
    }


    /**
     * Registered in observeViewModels. When the keyboard shows, the container is sized to its
     * height and setAnonymous gets true; when it hides, the panel resets and setAnonymous follows
     * whether the container is still shown.
     */
    private final SoftKeyboardHelper.KeyboardListener keyboardListener = new SoftKeyboardHelper.KeyboardListener() {
        @Override
        public void onKeyboardShown(int keyboardHeight) {
            binding.articleFuncView.showContainer(keyboardHeight);
            publishViewModel.setAnonymous(true);
        }

        @Override
        public void onKeyboardHidden() {
            binding.articleFuncView.resetPanelState();
            publishViewModel.setAnonymous(binding.articleFuncView.isContainerShown());
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause hides the keyboard and saves title, HTML and plain text as a draft, so
        // leaving the screen by any route stores the current content.
        SoftKeyboardHelper.hideKeyboard(this);
        publishViewModel.saveDraft(binding.editTitle.getText().toString(), binding.richEditor.getHtml(), binding.richEditor.getText());
    }

    @Override
    public void onBackPressed() {
        // The dialog appears only when hasDraftChanges reports edits. Confirm saves title, HTML
        // and text, cancel calls updateDraft, and both finish through super.onBackPressed,
        // bypassing this override.
        final String title = binding.editTitle.getText().toString();
        final String html = binding.richEditor.getHtml();
        //有修改
        if (publishViewModel.hasDraftChanges(title, html)) {
            dismissDialogFragment();
            dialogFragment = DialogFactory.showSaveDraftDialog(this, new TitleDialog.TitleDialogCallback() {
                @Override
                public void onConfirm() {
                    publishViewModel.saveDraft(title, html, binding.richEditor.getText());
                    dismissDialogFragment();
                    PublishArticleActivity.super.onBackPressed();
                }

                @Override
                public void onCancel() {
                    publishViewModel.updateDraft(title, html);
                    PublishArticleActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dismisses and forgets the dialog only while it is visible; a hidden one stays referenced.
     */
    private void dismissDialogFragment() {
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    @Override
    public void trackParams(TrackParams params) {
        params.setPageName("社区帖子编辑页");
        // When both a topic and a community came through the intent, the community's id is set
        // last and is the one reported.
        if (topic != null) {
            params.setBiContentId(topic.getBiContentId());
        }
        if (community != null) {
            params.setBiContentId(community.getBiContentId());
        }
    }
}
