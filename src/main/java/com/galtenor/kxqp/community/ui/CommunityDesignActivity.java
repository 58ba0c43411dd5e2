/*
 * Shows the rules page of one game community: its level icon and text, heat progress and value,
 * vision text and management rules, with built-in hint text when the vision or rules are empty.
 * The community id arrives from start() under "key_community_id". onCreate passes the id to
 * CommunityDesignViewModel, binds the views, subscribes to the load state and the design data, and
 * then calls loadData. The load state drives a ProgressLoadingHelper cover over the root view, and
 * the design data fills the fields. Taps on the heat value or the agreement line open web pages
 * through CommunityWebHelper.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.ProgressLoadingHelper;
import com.galtenor.kxqp.community.helper.SpannableTextHelper;
import com.galtenor.kxqp.community.helper.ProgressBarHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.CommunityDesign;
import com.galtenor.kxqp.community.vm.CommunityDesignViewModel;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

/*
 * 游戏社区规则页
 */
public class CommunityDesignActivity extends BaseTrackActivity implements View.OnClickListener {
    /**
     * Read from the intent and left at 0 when the extra is missing; trackParams builds its key
     * from this value.
     */
    private int communityId;

    private CommunityDesignViewModel viewModel;

    /**
     * 等级-图标
     */
    private ImageView levelIcon;
    /**
     * 等级-文字
     */
    private TextView levelText;
    /**
     * 热度进度条
     */
    private ProgressBar levelProgress;
    /**
     * 热度数值
     */
    private TextView hotText;
    /**
     * 社区的理想
     */
    private TextView visionText;
    /**
     * 同意协议
     */
    private TextView agreementText;
    /**
     * 游戏社区管理规则
     */
    private TextView rulesText;

    /**
     * Loading and error cover attached to R.id.v_root; its action button reloads the data.
     */
    private UiCallback emptyView;

    public static void start(Context context, final Community community) {
        // With a null community nothing is started.
        if (community == null) {
            return;
        }
        ActivityUtils.startActivity(context, CommunityDesignActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override public void putParams(Intent intent) {
                intent.putExtra("key_community_id", community.id);
            }
        });
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before readCommunityId, which hands the id to it.
        viewModel = ViewModelProviders.of(this).get(CommunityDesignViewModel.class);
        setContentView(R.layout.activity_community_design);
        StatusBarHelper.setup(this);
        // Without a valid id, finish() has already been called; returning here skips view binding
        // and loading, so the view fields stay null.
        if (!readCommunityId()) {
            return;
        }
        bindViews();
        observeViewModel();
        viewModel.loadData();
    }

    private boolean readCommunityId() {
        Intent intent = getIntent();
        if (intent != null) {
            communityId = intent.getIntExtra("key_community_id", 0);
        }
        // 0, which is the default for a missing extra, and negative ids are rejected; an intent
        // built without start() yields 0 and closes the page.
        if (communityId <= 0) {
            finish();
            return false;
        }
        viewModel.setDesignId(communityId);
        return true;
    }

    private void bindViews() {
        levelIcon = findViewById(R.id.iv_level);
        levelText = findViewById(R.id.tv_level);
        levelProgress = findViewById(R.id.pb_level);
        hotText = findViewById(R.id.tv_hot);
        visionText = findViewById(R.id.tv_conceive);
        agreementText = findViewById(R.id.tv_community_agreement);
        rulesText = findViewById(R.id.tv_rules);

        // Fills the community_agreements format with the community name.
        agreementText.setText(String.format(getString(R.string.community_agreements), CommunityHelper2.getCommunityName()));

        hotText.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        emptyView = new ProgressLoadingHelper(this);
        final View v_root = findViewById(R.id.v_root);
        emptyView.attachView((ViewGroup) v_root, null);
        // A retry reloads through the ViewModel, and the resulting state reaches this cover
        // through the load-state observer.
        emptyView.setActionListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Tracker.onClick(v);
                if (!ClickGuard.isFastClick(v)) {
                    viewModel.loadData();
                }
            }
        });
    }

    private void observeViewModel() {
        viewModel.getLoadState().observe(this, new Observer<Integer>() {
            @Override public void onChanged(Integer state) {
                handleLevelState(state);
            }

            private void handleLevelState(Integer state) {
                if (state == null) {
                    return;
                }
                // Only states 1, 2 and 6 change the cover: 1 calls onSuccess, 2 shows
                // recommend_nodata_try and 6 shows no_content; any other value leaves it
                // unchanged.
                switch (state) {
                    case 1:
                        emptyView.onSuccess();
                        break;
                    case 2:
                        emptyView.showError(getString(R.string.recommend_nodata_try));
                        break;
                    case 6:
                        emptyView.showError(getString(R.string.no_content));
                        break;
                }
            }
        });
        viewModel.getData().observe(this, new Observer<CommunityDesign>() {
            @Override public void onChanged(CommunityDesign design) {
                handleDesign(design);
            }

            private void handleDesign(CommunityDesign design) {
                bindDesign(design);
            }
        });
    }

    private void bindDesign(CommunityDesign design) {
        // A null design leaves every field as it was.
        if (design == null) {
            return;
        }

        // 等级
        int iconRes = levelIconRes(design.level);
        // Level 0 maps to -1, so the icon is hidden; any other level makes it visible again, since
        // an earlier update may have hidden it.
        if (iconRes == -1) {
            levelIcon.setVisibility(View.GONE);
        }
        else {
            levelIcon.setImageResource(iconRes);
            levelIcon.setVisibility(View.VISIBLE);
        }

        // The level number is shown even at level 0, when the icon is hidden.
        levelText.setText(String.format(getString(R.string.level_value), design.level));

        // 进度条
        ProgressBarHelper.setProgressCompat(levelProgress, design.hotProgress);

        // 当前热度
        hotText.setText(String.format(getString(R.string.hot_value), design.getHot()));
        // vision社区理想，如果为空，显示默认内容并格式化成段落
        if (TextUtils.isEmpty(design.vision)) {
            // The community name fills both format slots, and the hint is turned into paragraph
            // text with a spacing of 6dp converted to pixels.
            String visionFormat = String.format(getString(R.string.community_edit_ideas_hint), CommunityHelper2.getCommunityName(), CommunityHelper2.getCommunityName());
            visionText.setText(SpannableTextHelper.toParagraphText(this, visionFormat, DisplayUtils.dpToPx(6f)));
        }
        else {
            // Non-empty text from the server is shown as it is, without paragraph formatting.
            visionText.setText(design.vision);
        }
        // rule社区管理规则，如果为空，显示默认内容并格式化成段落
        if (TextUtils.isEmpty(design.rule)) {
            rulesText.setText(SpannableTextHelper.toParagraphTextRes(this, R.string.community_edit_rules_hint, DisplayUtils.dpToPx(6f)));
        }
        else {
            rulesText.setText(design.rule);
        }
    }

    /**
     * 根据等级获取图标
     *
     * @param level 等级
     * @return 等级图标，等级为0时返回-1
     */
    public static int levelIconRes(int level) {
        // Levels 1 to 5 each map to their own drawable, and only 0 gives -1; any other value, such
        // as 6, 9 or a negative level, falls through to the level-six icon.
        switch (level) {
            case 0:
                return -1;
            case 1:
                return R.drawable.ic_community_level_one;
            case 2:
                return R.drawable.ic_community_level_two;
            case 3:
                return R.drawable.ic_community_level_three;
            case 4:
                return R.drawable.ic_community_level_four;
            case 5:
                return R.drawable.ic_community_level_five;
            default:
                return R.drawable.ic_community_level_six;
        }
    }

    @Override public void onClick(View v) {
        Tracker.onClick(v);
        // Clicks that ClickGuard.isFastClick flags are ignored, so a double tap cannot open a page
        // twice.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        // The heat value opens the grade description, and the agreement line opens the community
        // convention.
        if (v == hotText) {
            CommunityWebHelper.openGradeDescription(this);
        }
        else if (v == agreementText) {
            CommunityWebHelper.openCommunityConvention(this);
        }
    }

    @Override public void trackParams(TrackParams params) {
        params.setPageName("游戏社区规则/构想页");
        // The community key is built from communityId, which is still 0 if the page closed because
        // the id was missing.
        params.setCommunityKey(TrackReporter.buildCommunityKey(communityId));
    }
}
