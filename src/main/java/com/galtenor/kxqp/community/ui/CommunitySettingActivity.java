/*
 * Lets a community moderator edit community settings from five entries, for a community id passed
 * in by start. onCreate finishes when the id is 0; otherwise it asks the view model to load the
 * settings and binds the entries, so clicks are only possible for a valid id. Three entries open
 * edit dialogs through CommunityActions, prefilled with the view model's current values, and the
 * dialog results are handed back to the view model. The other two start the plate and
 * identity-group management activities and record the click with a description.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.CommunityActions;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.vm.CommunitySettingViewModel;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.community.widgets.dialog.TwoEditDialog;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

/**
 * 版区管理设置页
 */
public class CommunitySettingActivity extends BaseTrackActivity implements View.OnClickListener {
    private View welcomeView;
    private View rulesView;
    private View ideasView;
    private View platesView;
    private View identityView;

    /**
     * Read from the "key_community_id" extra; 0 means missing, and the activity finishes.
     */
    private int communityId;

    private CommunitySettingViewModel settingViewModel;

    public static void start(Context context, final Community community) {
        // A null community starts nothing; the extra key written here is the one parseCommunityId
        // reads.
        if (community == null) {
            return;
        }
        ActivityUtils.startActivity(context, CommunitySettingActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("key_community_id", community.id);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingViewModel = ViewModelProviders.of(this).get(CommunitySettingViewModel.class);
        setContentView(R.layout.activity_community_settiing);
        StatusBarHelper.applyStatusBar(this);
        // Settings load and view binding both happen only for a valid id, so on the finishing path
        // the entry fields stay null and no click listener is set.
        if (parseCommunityId()) {
            settingViewModel.loadCommunitySettings(communityId);
            bindViews();
        }
    }

    private boolean parseCommunityId() {
        Intent intent = getIntent();
        if (intent != null) {
            communityId = intent.getIntExtra("key_community_id", 0);
        }
        if (communityId == 0) {
            finish();
            return false;
        }
        return true;
    }

    private void bindViews() {
        welcomeView = findViewById(R.id.v_welcome);
        rulesView = findViewById(R.id.v_rules);
        ideasView = findViewById(R.id.v_ideas);
        platesView = findViewById(R.id.v_plates);
        identityView = findViewById(R.id.v_identity);
        welcomeView.setOnClickListener(this);
        rulesView.setOnClickListener(this);
        ideasView.setOnClickListener(this);
        platesView.setOnClickListener(this);
        identityView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is reported before the fast-click check, so clicks that are then ignored are
        // still reported.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) return;

        // Entries are matched by reference against the bound fields, and a view that matches none
        // of them does nothing.
        if (v == welcomeView) {
            // The dialog is prefilled with the current welcome text, and its two fields go to
            // updateWelcome in the order introduce, participate.
            CommunityActions.showWelcomeEdit(this, communityId, settingViewModel.getWelcome(),
                    new TwoEditDialog.TwoEditListener() {
                @Override
                public void onConfirm(String introduce, String participate) {
                    settingViewModel.updateWelcome(introduce, participate);
                }
            });
        } else if (v == rulesView) {
            // The rules entry opens the dialog from showRulesEdit with the current rules;
            // the submitted text goes to updateRules.
            CommunityActions.showRulesEdit(this, communityId, settingViewModel.getRule(),
                    new OneEditDialog.SubmitCallback() {
                        @Override
                        public void onSubmit(String moderator) {
                            settingViewModel.setRule(moderator);
                        }
                    });
        } else if (v == ideasView) {
            // Follows the same pattern as the rules entry, using the current vision value and
            // setVision.
            CommunityActions.showIdeasEdit(this, communityId, settingViewModel.getVision(),
                    new OneEditDialog.SubmitCallback() {
                        @Override
                        public void onSubmit(String moderator) {
                            settingViewModel.setVision(moderator);
                        }
                    });
        } else if (v == platesView) {
            PlatesManagerActivity.start(this, communityId);
            // The management activity is started first, and the click is then recorded with the
            // button and destination descriptions.
            ViewTracker.trackClickWithDesc(v, "编辑板块按钮", "进入版块管理页");
        } else if (v == identityView) {
            IdentityGroupManagerActivity.start(this, communityId);
            ViewTracker.trackClickWithDesc(v, "编辑身份组按钮", "进入身份组管理页");
        }
    }

    @Override
    public void trackParams(TrackParams params) {
        params.setPageName("版区管理页");
        // The community key is built from the id this page was opened with.
        params.setCommunityKey(TrackReporter.buildCommunityKey(communityId));
    }
}
