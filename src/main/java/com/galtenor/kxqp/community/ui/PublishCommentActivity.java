/*
 * Lets a user write a new review of a game or edit an existing one, with a star rating, text and
 * an optional device model. initId reads the target game from either a VIEW URI or intent extras
 * and picks new or edit mode by whether an old comment was passed; onCreate then wires the view
 * models to the form. Publishing runs validateAndSubmit, then a word check in
 * SensitiveWordCheckViewModel, then submitToServer on PublishCommentViewModel, whose result
 * LiveData drives handleSubmitResult. The static start methods build the intents this activity
 * reads, all using the same extra keys.
 */
package com.galtenor.kxqp.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.ActivitiesAdapter;
import com.galtenor.kxqp.community.helper.ClickableTextHelper;
import com.galtenor.kxqp.community.helper.GuideBubbleHelper;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.community.helper.SensitiveWordDialogHelper;
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper;
import com.galtenor.kxqp.community.model.entity.ActivitiesResult;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.CreateCommentResult;
import com.galtenor.kxqp.community.model.entity.ReasonResult;
import com.galtenor.kxqp.community.vm.CommunityActivitiesViewModel;
import com.galtenor.kxqp.community.vm.PublishCommentViewModel;
import com.galtenor.kxqp.community.vm.SensitiveWordCheckViewModel;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.community.widgets.banner.IBanner;
import com.galtenor.kxqp.community.widgets.banner.indicator.style.SpringAlphaIndicatorView;
import com.galtenor.kxqp.community.widgets.dialog.DialogActivity;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.widget.SimpleRatingBar;

import java.util.List;

public class PublishCommentActivity extends DeepBaseActivity {

    private static final int COMMENT_MODE_NEW = 0;

    private static final int COMMENT_MODE_EDIT = 1;

    // 交互模式
    private int commentMode = COMMENT_MODE_NEW;

    // 游戏id
    private int gameId;
    // 游戏APP id
    private int appId;
    // 游戏名称
    private String appName;
    // 游戏图标url
    private String appIcon;
    // 游戏海报url
    private String poster;
    // 游戏包名
    private String pkgName;
    //外界传递过来的评论
    private AppComment oldComment;

    private ToolbarView toolbarView;
    private View creatorView;

    private IBanner recommendBanner;
    private SpringAlphaIndicatorView indicatorView;
    private ActivitiesAdapter activitiesAdapter;

    private ImageView iconView;
    private SimpleRatingBar ratingBar;
    private TextView rateLabel;
    private ViewGroup deviceView;
    private TextView deviceText;
    private ImageView deviceChecked;
    private EditText commentInput;

    private TextView tipText;
    private TextView contractText;
    private Button publishButton;

    private SensitiveWordCheckViewModel sensitiveWordCheckViewModel;
    private PublishCommentViewModel publishViewModel;
    private CommunityActivitiesViewModel activitiesViewModel;

    /**
     * Template text supplied by the caller through the comment_hint extra; when it is null,
     * onCreate asks PublishCommentViewModel for one by package name instead, and an empty but
     * non-null value skips both, keeping the layout's own hint.
     */
    private String commentHint; //评论模板

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads commentHint and pkgName, so both must already be filled from the intent by initId
        // before this point; the template is requested only when the caller gave none.
        publishViewModel = ViewModelProviders.of(this).get(PublishCommentViewModel.class);
        //没有外部的template，才显示内部template
        if (commentHint == null) {
            publishViewModel.loadTemplate(pkgName);
        }

        activitiesViewModel = ViewModelProviders.of(this).get(CommunityActivitiesViewModel.class);
        sensitiveWordCheckViewModel = ViewModelProviders.of(this).get(SensitiveWordCheckViewModel.class);

        // Only non-empty templates replace the input hint, so a blank answer from the view model
        // leaves the current hint in place.
        publishViewModel.getTemplate().observe(this, new Observer<String>() {

            @Override
            public void onChanged(@Nullable String template) {
                updateHint(template);
            }

            private void updateHint(String template) {
                if (!TextUtils.isEmpty(template)) {
                    commentInput.setHint(template);
                }
            }
        });

        // The check result arrives here after submitComment: true submits at once, false shows a
        // dialog whose continue action submits anyway and whose cancel action only hides the
        // loading indicator, and null is ignored.
        sensitiveWordCheckViewModel.getCheckResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isBlacklist) {
                handleSensitiveCheck(isBlacklist);
            }

            private void handleSensitiveCheck(Boolean isBlacklist) {
                if (isBlacklist == null) return;

                if (isBlacklist) {
                    submitToServer();
                } else {
                    // Each dialog choice is tracked, true for continue and false for cancel, and
                    // showing the dialog is tracked once right after it is requested.
                    SensitiveWordDialogHelper.showSensitiveWordDialog(getSupportFragmentManager(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    submitToServer();

                                    CommunityTrackHelper.ClickTracker.trackWarmTipContinueClick(PublishCommentActivity.this, pkgName, true);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();

                                    CommunityTrackHelper.ClickTracker.trackWarmTipContinueClick(PublishCommentActivity.this, pkgName, false);
                                }
                            });

                    CommunityTrackHelper.DialogTracker.trackWarmTipDialog(PublishCommentActivity.this, pkgName);
                }
            }
        });

        // The view model drives the loading overlay through this value: any non-empty text shows
        // the overlay with that text, while an empty or null value hides it.
        publishViewModel.getHint().observe(this, new Observer<String>() {

            @Override
            public void onChanged(@Nullable String hint) {
                updateLoading(hint);
            }

            private void updateLoading(String hint) {
                if (TextUtils.isEmpty(hint)) {
                    hideLoading();
                } else {
                    showLoading(hint);
                }
            }
        });

        publishViewModel.getResult().observe(this, new Observer<ReasonResult>() {

            @Override
            public void onChanged(@Nullable ReasonResult result) {
                handleReasonResult(result);
            }

            private void handleReasonResult(ReasonResult result) {
                if (result == null) return;

                // The prize result is cleared after handling, so a later delivery of the same
                // ReasonResult object passes null for it and cannot reopen the prize dialog.
                handleSubmitResult(result.isSuccess, result.id, result.createCommentResult);

                result.setCreateCommentResult(null);

                CommunityTrackHelper.ContentEventTracker.trackReviewResult(PublishCommentActivity.this, result, pkgName, appId);
            }
        });

        activitiesViewModel.getActivities().observe(this, new Observer<List<ActivitiesResult.Activities>>() {

            @Override
            public void onChanged(@Nullable List<ActivitiesResult.Activities> activities) {
                updateActivities(activities);
            }

            private void updateActivities(List<ActivitiesResult.Activities> activities) {
                activitiesAdapter.setActivities((activities));
            }
        });

        //如果是编辑的话，不显示新人指南
        if (oldComment == null) {
            GuideBubbleHelper.showPublishCommentGuide(this, pkgName);
        }

        // Requests the banner's activities with argument 0; the list arrives through the observer
        // above and replaces the adapter's data.
        activitiesViewModel.loadActivities(0);
        // recommendBanner is bound in initId, so it must be non-null by now; registering it ties
        // the banner to this activity's lifecycle.
        getLifecycle().addObserver(recommendBanner);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this page while still unverified opens the login
        // flow again.
        ensureLoggedIn();

        CommunityTrackHelper.PageOpenTracker.trackPageOpenWithGame(this, pkgName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard whenever the page leaves the foreground, including when the login
        // flow from onResume takes over.
        SoftKeyboardHelper.hideKeyboard(this);
    }

    /**
     * Checks real-name verification only; validateAndSubmit separately refuses to post when the
     * user id is empty.
     */
    private void ensureLoggedIn() {
        if(!UserInfoHelper.getInstance().isRealNameVerified(this)) {
            RouterServices.accountRouter.invokeLogin(this);
        }
    }

    /**
     * Binds views and listeners, then fills the game fields and mode from the intent; the mode
     * must be settled before the two mode blocks at the end, which set the title, button text,
     * rating and device text.
     */
    @Override
    protected void initId() {
        toolbarView = findViewById(R.id.v_toolbar);
        creatorView = findViewById(R.id.v_creator);
        creatorView.setOnClickListener(this);

        recommendBanner = findViewById(R.id.bvp_recommend);
        indicatorView = findViewById(R.id.v_indicator);
        recommendBanner.setIndicator(indicatorView);

        activitiesAdapter = new ActivitiesAdapter(null);
        recommendBanner.setAdapter(activitiesAdapter);

        iconView = findViewById(R.id.iv_icon);
        rateLabel = findViewById(R.id.tv_rate_label);
        ratingBar = findViewById(R.id.rating_bar);
        // Each change reported by the bar refreshes the label through getRatingDescription.
        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float ratting, boolean fromUser) {
                rateLabel.setText(getRatingDescription(ratting));
            }
        });

        deviceView = findViewById(R.id.v_device);
        deviceView.setOnClickListener(this);
        deviceText = findViewById(R.id.tv_device);
        deviceChecked = findViewById(R.id.iv_device_checked);
        // Ticked by default, so a new comment includes the device model unless the user unticks
        // the row; edit mode overrides this from the old comment.
        deviceChecked.setSelected(true);   // 默认选中

        commentInput = findViewById(R.id.et_comment);

        tipText = findViewById(R.id.tv_tip);
        tipText.setText(Html.fromHtml(getString(R.string.comment_recommend_tip)));

        contractText = findViewById(R.id.tv_contract);
        //funplay上屏蔽
        if(PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
            contractText.setVisibility(View.GONE);
        }
        // The runnable given here only records a tracking event when the agreement text is
        // clicked.
        ClickableTextHelper.linkConventionText(contractText, R.string.read_app_comment_agreement, new Runnable() {

            @Override
            public void run() {
                CommunityTrackHelper.ClickTracker.trackContextConventionClick(PublishCommentActivity.this, pkgName);
            }
        });

        publishButton = findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // A VIEW intent carries everything as URI query parameters and never carries an old
            // comment or a hint, so it always opens in new mode with a template loaded by package
            // name; a VIEW intent without data closes the activity.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri data = intent.getData();
                if (data == null) {
                    finish();
                    return;
                }
                gameId = NumberUtil.parseInt(data.getQueryParameter("game_id"));
                appId = NumberUtil.parseInt(data.getQueryParameter("app_id"));
                appName = data.getQueryParameter("app_name");
                appIcon = data.getQueryParameter("app_icon");
                poster = data.getQueryParameter("poster");
                pkgName = data.getQueryParameter("pkg");
            } else {
                // Extras path used by the static start methods: game_id is an int defaulting to
                // -1, which handleSubmitResult treats as absent, while app_id is read as a String
                // and parsed, matching how start puts it.
                gameId = intent.getIntExtra("game_id", -1);
                appId = NumberUtil.parseInt(intent.getStringExtra("app_id"));
                appName = intent.getStringExtra("app_name");
                appIcon = intent.getStringExtra("app_icon");
                poster = intent.getStringExtra("poster");
                pkgName = intent.getStringExtra("pkg");
                oldComment = intent.getParcelableExtra("old_comment");
                commentHint = intent.getStringExtra("comment_hint");
            }
            ImageLoader.with(this).load(appIcon).roundedCorners(12).placeholder(R.drawable.default_icon).into(iconView);

            // The mode is decided once here, and every submit, toast and title branch reads it.
            commentMode = oldComment == null ? COMMENT_MODE_NEW : COMMENT_MODE_EDIT;
        }

        //有外部的template，先显示外部template
        if (!TextUtils.isEmpty(commentHint)) {
            commentInput.setHint(commentHint);
        }

        // Restores the old comment into the form: the row is ticked only if a model was saved, the
        // text shows that model or else Build.BRAND, and the cursor goes to the end of the text.
        // Stars go through the same clamp that isModified compares against, so an untouched form
        // counts as unchanged.
        if (commentMode == COMMENT_MODE_EDIT) {
            if (oldComment != null) {
                //是否有手机型号的评论
                boolean hasModel = !TextUtils.isEmpty(oldComment.model);
                deviceChecked.setSelected(hasModel);

                deviceText.setText(hasModel ? oldComment.model : Build.BRAND);
                ratingBar.setRating(RatingScale.clampRating(oldComment.stars));

                commentInput.setText(oldComment.content);
                commentInput.setSelection(oldComment.content.length());

                toolbarView.setTitle(R.string.comment_edit_title);
                publishButton.setText(R.string.comment_edit_submit);
            }
        }

        if (commentMode == COMMENT_MODE_NEW) {
            deviceText.setText(Build.BRAND);

            // New comments start from the comment_stars extra, or 5 when it is absent or there is
            // no intent; among the launchers only startWithStars sets it.
            float stars = intent == null ? 5f : intent.getFloatExtra("comment_stars", 5f);
            ratingBar.setRating(stars);

            toolbarView.setTitle(R.string.comment_title);
            publishButton.setText(R.string.comment_submit);
        }
    }

    /**
     * Called from the result observer. On success it toasts by mode, then either opens the prize
     * dialog when a prize with a positive id came back, or builds a local AppComment from the
     * current form to show in a dialog; after either branch it returns RESULT_OK and closes. On
     * failure it only toasts and leaves the form open for another try.
     */
    private void handleSubmitResult(boolean success, int reviewId, CreateCommentResult result) {
        if (success) {
            if (commentMode == COMMENT_MODE_NEW) {
                Toast.makeText(mContext, R.string.comment_submit_success, Toast.LENGTH_SHORT).show();
            } else if (commentMode == COMMENT_MODE_EDIT) {
                Toast.makeText(mContext, R.string.comment_edit_success, Toast.LENGTH_SHORT).show();
            }

            if (result != null && result.getPrize != null && result.getPrize.id > 0) {
                result.pkgName = pkgName;
                DialogActivity.startAppCommentPrizes(this, result);
            } else {
                AppComment appComment = new AppComment(reviewId, commentInput.getText().toString(), ratingBar.getRating());
                GaltenorAppInfo gameInfo = new GaltenorAppInfo();
                // A gameId of -1, the extra's default, falls back to appId: with gameId -1 and
                // appId 123 the id is 123, while gameId 45 gives 45.
                gameInfo.setSeoGameId(gameId == -1 ? appId : gameId);
                gameInfo.setAppName(appName);
                gameInfo.setIconPath(appIcon);
                gameInfo.coverUrl = poster;
                appComment.appInfo = gameInfo;
                appComment.header = AvatarManager.readAvatarPref(PublishCommentActivity.this);
                appComment.avatarFrame = AvatarStore.readAvatarPref(PublishCommentActivity.this);
                appComment.reviewed = false;

                DialogActivity.startAppComment(this, appComment);
            }

            // The result is set before finishing, so callers that used startActivityForResult
            // learn that the comment went through.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            if (commentMode == COMMENT_MODE_NEW) {
                Toast.makeText(mContext, R.string.comment_submit_failed, Toast.LENGTH_SHORT).show();
            } else if (commentMode == COMMENT_MODE_EDIT) {
                Toast.makeText(mContext, R.string.comment_edit_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(int id) {

    }

    /**
     * Dispatches the three views registered in initId by identity; the device row only toggles its
     * tick, which getDeviceModel and isModified read later.
     */
    @Override
    public void singleClick(View v) {
        if (v == deviceView) {
            deviceChecked.setSelected(!deviceChecked.isSelected());
        } else if (v == publishButton) {
            validateAndSubmit();
        } else if (v == creatorView) {
            CommunityWebHelper.openCreatorCenter(this);
            CommunityTrackHelper.ClickTracker.trackContextCreatorCenterClick(this, pkgName);
        }
    }

    /**
     * First step after validation: shows the loading overlay and starts the word check, and the
     * actual upload waits for the check observer in onCreate to call submitToServer.
     */
    private void submitComment(String comment) {
        showLoading(ResourceUtil2.getStringByName(getApplication(), "comment_submitting"));
        sensitiveWordCheckViewModel.requestCheck(comment);
    }

    /**
     * Returns an empty string when the row is unticked; when ticked it sends the displayed text,
     * falling back to Build.BRAND if that text is empty.
     */
    private String getDeviceModel() {
        if (!deviceChecked.isSelected()) return "";

        CharSequence model = deviceText.getText();
        return TextUtils.isEmpty(model) ? Build.BRAND : model.toString();
    }

    /**
     * New mode posts against appId and tracks with id 0; edit mode replies on the old comment's
     * id, which is present because edit mode is set only when oldComment is non-null.
     */
    private void submitToServer() {
        if (commentMode == COMMENT_MODE_NEW) {
            publishViewModel.submitComment(appId, ratingBar.getRating(), commentInput.getText().toString(), getDeviceModel());

            CommunityTrackHelper.ContentEventTracker.trackGameReview(this, 0, pkgName, appId);
        } else if (commentMode == COMMENT_MODE_EDIT) {
            publishViewModel.submitReply(oldComment.id, ratingBar.getRating(),
                    commentInput.getText().toString(), getDeviceModel());

            CommunityTrackHelper.ContentEventTracker.trackGameReview(this, oldComment.id, pkgName, appId);
        }
    }

    /**
     * Checks run in order: empty text, empty user id, negative rating, then an unchanged edit. The
     * first failing check shows its toast and stops, and only when all pass is the click tracked
     * and the check-then-submit chain started.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(commentInput.getText())) {
            Toast.makeText(mContext, R.string.please_input_comment, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(UserInfoHelper.getInstance().getUserId(mContext))) {
            Toast.makeText(mContext, R.string.comment_not_login, Toast.LENGTH_SHORT).show();
        } else if (ratingBar.getRating() < 0f) {
            Toast.makeText(mContext, R.string.comment_no_star_selected, Toast.LENGTH_SHORT).show();
        } else if (!isModified()) {
            Toast.makeText(mContext, R.string.comment_not_be_modified, Toast.LENGTH_SHORT).show();
        } else {
            CommunityTrackHelper.ClickTracker.trackPublishClick(this, pkgName);

            submitComment(commentInput.getText().toString());
        }
    }

    //是否被修改
    private boolean isModified() {
        // New mode always counts as modified; in edit mode any one difference is enough: clamped
        // stars, whether a model is included, or the text.
        if (commentMode != COMMENT_MODE_EDIT) return true;
        if (oldComment == null) return true;

        //星级有变化
        if (ratingBar.getRating() != RatingScale.clampRating(oldComment.stars)) return true;

        //型号勾选状态有变化
        boolean oldModelEmpty = TextUtils.isEmpty(oldComment.model);
        boolean newModelEmpty = !deviceChecked.isSelected();
        // True when exactly one side is empty, meaning the tick was turned on or off; the model
        // text itself is not compared. For example, a saved model with the row now unticked gives
        // true.
        if ((!oldModelEmpty && newModelEmpty) || (oldModelEmpty && !newModelEmpty)) {
            return true;
        }

        //内容有变化
        if (!TextUtils.equals(oldComment.content, commentInput.getText().toString())) return true;

        return false;
    }

    /**
     * 发布评论
     */
    public static void start(Activity activity, int gameId, int appId,
                             String appName, String pkgName, String appIcon, String poster, String commentTemplate) {
        // Puts app_id as a String, matching how initId reads it, and no old comment, so the page
        // opens in new mode; it is started without a request code, so no result comes back.
        Intent intent = new Intent(activity, PublishCommentActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("app_id", String.valueOf(appId));
        intent.putExtra("app_name", appName);
        intent.putExtra("pkg", pkgName);
        intent.putExtra("app_icon", appIcon);
        intent.putExtra("poster", poster);
        intent.putExtra("comment_hint", commentTemplate);

        activity.startActivity(intent);
    }

    /**
     * Does nothing for a null detailInfo and starts for a result so the fragment sees RESULT_OK
     * after a publish; it also puts app_type, which this activity does not read.
     */
    public static void startFromFragment(Fragment fragment, int requestCode, RankingDetailInfo detailInfo) {
        if (detailInfo == null) return;

        Intent intent = new Intent(fragment.getContext(), PublishCommentActivity.class);
        intent.putExtra("game_id", detailInfo.getSeoGameId());
        intent.putExtra("app_id", detailInfo.getId());
        intent.putExtra("app_name", detailInfo.getName());
        intent.putExtra("pkg", detailInfo.getPkgname());
        intent.putExtra("app_icon", detailInfo.getIcon());
        intent.putExtra("poster", detailInfo.getTitlepic());
        intent.putExtra("app_type", detailInfo.apkType);
        intent.putExtra("comment_hint", detailInfo.commentTemplate);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startFromFragment plus comment_stars, which sets the starting rating in new mode.
     */
    public static void startWithStars(Fragment fragment, int requestCode, RankingDetailInfo detailInfo, float stars) {
        if (detailInfo == null) return;

        Intent intent = new Intent(fragment.getContext(), PublishCommentActivity.class);
        intent.putExtra("game_id", detailInfo.getSeoGameId());
        intent.putExtra("app_id", detailInfo.getId());
        intent.putExtra("app_name", detailInfo.getName());
        intent.putExtra("pkg", detailInfo.getPkgname());
        intent.putExtra("app_icon", detailInfo.getIcon());
        intent.putExtra("poster", detailInfo.getTitlepic());
        intent.putExtra("app_type", detailInfo.apkType);
        intent.putExtra("comment_stars", stars);
        intent.putExtra("comment_hint", detailInfo.commentTemplate);
        fragment.startActivityForResult(intent, requestCode);
    }

    // 星级对应的文字描述
    private String getRatingDescription(float rating) {
        // Upper bounds are inclusive: 1 or less gives 很差, 2.5 passes the 2 bound and stops at the
        // 3 bound giving 一般, and anything above 4 gives 力荐.
        if (rating <= 1f) {
            return "很差";
        } else if (rating <= 2f) {
            return "不推荐";
        } else if (rating <= 3f) {
            return "一般";
        } else if (rating <= 4f) {
            return "推荐";
        } else {
            return "力荐";
        }
    }

    /**
     * Passing a comment opens the page in edit mode with its content, stars and model prefilled.
     */
    public static void startEdit(Activity activity, int requestCode, RankingDetailInfo detailInfo, AppComment comment) {
        if (detailInfo == null) return;

        Intent intent = new Intent(activity, PublishCommentActivity.class);
        intent.putExtra("game_id", detailInfo.getSeoGameId());
        intent.putExtra("app_id", detailInfo.getId());
        intent.putExtra("app_name", detailInfo.getName());
        intent.putExtra("pkg", detailInfo.getPkgname());
        intent.putExtra("app_icon", detailInfo.getIcon());
        intent.putExtra("poster", detailInfo.getTitlepic());
        intent.putExtra("old_comment", comment);
        intent.putExtra("comment_hint", detailInfo.commentTemplate);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void startEditFromFragment(Fragment fragment, int requestCode, RankingDetailInfo detailInfo, AppComment comment) {
        if (detailInfo == null) return;

        Intent intent = new Intent(fragment.getContext(), PublishCommentActivity.class);
        intent.putExtra("game_id", detailInfo.getSeoGameId());
        intent.putExtra("app_id", detailInfo.getId());
        intent.putExtra("app_name", detailInfo.getName());
        intent.putExtra("pkg", detailInfo.getPkgname());
        intent.putExtra("app_icon", detailInfo.getIcon());
        intent.putExtra("poster", detailInfo.getTitlepic());
        intent.putExtra("old_comment", comment);
        intent.putExtra("comment_hint", detailInfo.commentTemplate);

        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike the other launchers it sets no comment_hint, so onCreate loads a template by package
     * name.
     */
    public static void startEditFromAppInfo(Fragment fragment, int requestCode, GaltenorAppInfo detailInfo, AppComment comment) {
        if (detailInfo == null) return;

        Intent intent = new Intent(fragment.getContext(), PublishCommentActivity.class);
        intent.putExtra("game_id", detailInfo.getSeoGameId());
        intent.putExtra("app_id", detailInfo.getGameId());
        intent.putExtra("app_name", detailInfo.getAppName());
        intent.putExtra("pkg", detailInfo.getAppPackageName());
        intent.putExtra("app_icon", detailInfo.getIconPath());
        intent.putExtra("poster", detailInfo.coverUrl);
        intent.putExtra("old_comment", comment);

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getLayoutName() {
        return "activity_app_comment_publish";
    }
}
