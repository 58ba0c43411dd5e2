/*
 * Shows the ranking list of one community in a fragment and, when a community id is given, loads
 * that community's details to fill the title. onCreate reads the id from the extra set by start,
 * places the fragment, then observes PlanetDetailViewModel for the name; trackParams tags the page
 * with the same id.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.model.entity.CommunityDetail;
import com.galtenor.kxqp.community.vm.PlanetDetailViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

public class SingleCommunityRankingActivity extends BaseTrackActivity {

    private TextView titleView;
    private CommunityRankingFragment fragment;
    private int communityId;

    /**
     * The id travels in the id extra and is read back with 0 as the default.
     */
    public static void start(Context context, final int communityId) {

        ActivityUtils.startActivity(context, SingleCommunityRankingActivity.class,new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("id", communityId);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_community_ranking);
        StatusBarHelper.setTranslucent(this);
        StatusBarHelper.setLightMode(this);

        //避免系统恢复，创建了两个Fragment
        if (savedInstanceState != null) {
            // After a restore, the fragment already in the container is reused by
            // showRankingFragment instead of building a new one.
            fragment = (CommunityRankingFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }

        // Order matters: titleView must be bound before the observer below uses it, and the id
        // must be read before showRankingFragment builds the fragment from it.
        bindViews();
        readIntentExtras();
        showRankingFragment();

        // With id 0 no detail is requested and the title keeps its layout text.
        if (communityId != 0) {
            PlanetDetailViewModel planetDetailViewModel = ViewModelProviders.of(this).get(PlanetDetailViewModel.class);
            // planetId is set before loadData is called.
            planetDetailViewModel.planetId = communityId;

            planetDetailViewModel.getData().observe(this, new Observer<CommunityDetail>() {

                @Override
                public void onChanged(@Nullable CommunityDetail communityDetail) {
                    updateTitle(communityDetail);
                }

                private void updateTitle(CommunityDetail communityDetail) {
                    if (communityDetail != null && !TextUtils.isEmpty(communityDetail.name)) {
                        // The title is formatted from the planet_name string with the community
                        // name and CommunityHelper2.getCommunityName(); null details or empty
                        // names leave it unchanged.
                        titleView.setText(String.format(getString(R.string.planet_name), communityDetail.name, CommunityHelper2.getCommunityName()));
                    }
                }
            });

            planetDetailViewModel.loadData();
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_community);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            communityId = intent.getIntExtra("id", 0);
        }
    }

    private void showRankingFragment() {
        if (fragment == null) {
            fragment = CommunityRankingFragment.newInstanceWithId(communityId);
        }

        // replace installs either the new fragment or the restored one, and
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        trackParams.setPageName("大神榜页");
        // The tracking key uses the same id, so it gets 0 when no id was passed.
        trackParams.setCommunityKey(TrackReporter.buildCommunityKey(communityId));
    }
}
