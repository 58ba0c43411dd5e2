/*
 * Lists and manages the role groups of one community, whose id comes from the "key_community_id"
 * extra. A missing or zero id finishes the activity before views, observers or loading are set up.
 * Otherwise the view model receives the id, observers are attached and the first load starts.
 * Observers feed the list into the adapter and turn load states into adapter modes and add-button
 * visibility. They also forward three shared CommunityStatusHub events to the view model. The add
 * button opens role-group creation for the same community.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.IdentityGroupsManagerAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityActions;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.vm.IdentityGroupManagerViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

import java.util.List;

/**
 * 身份组管理页面。
 */
public class IdentityGroupManagerActivity extends BaseTrackActivity implements View.OnClickListener {
    private View addButton;
    private RecyclerView contentList;
    private IdentityGroupsManagerAdapter groupsAdapter;

    private IdentityGroupManagerViewModel viewModel;

    private int communityId;

    /**
     * Launches the screen with the community id as an int extra, which initCommunityId reads back.
     */
    public static void start(Context context, int communityId) {
        ActivityUtils.startActivity(context, IdentityGroupManagerActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("key_community_id", communityId);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(IdentityGroupManagerViewModel.class);

        setContentView(R.layout.activity_identity_group_manager);

        StatusBarHelper.applyImmersive(this);

        // After finish() the method returns at once, so no views are bound and no observers or
        // loads exist for an activity that is closing.
        if (!initCommunityId()) {
            return;
        }

        initViews();
        observeViewModel();

        // Loading starts only after the observers are attached, so the first results reach the
        // adapter.
        viewModel.loadData();
    }

    private boolean initCommunityId() {
        Intent intent = getIntent();
        if (intent != null) {
            // communityId keeps its default 0 when there is no Intent, and that case falls into
            // the finish branch below.
            communityId = intent.getIntExtra("key_community_id", 0);
        }
        if (communityId == 0) {
            finish();
            return false;
        }

        // The community id is handed to the view model through setGroupType before any loadData
        // call.
        viewModel.setGroupType(communityId);

        return true;
    }

    private void initViews() {
        addButton = findViewById(R.id.v_add);
        addButton.setOnClickListener(this);

        contentList = findViewById(R.id.rv_content);
        groupsAdapter = new IdentityGroupsManagerAdapter();
        groupsAdapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                // The adapter's retry row reloads the whole list through the same view-model call
                // used at start-up.
                viewModel.loadData();
            }
        });
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.setAdapter(groupsAdapter);
    }

    private void observeViewModel() {
        viewModel.getData().observe(this, new Observer<List<CommunityRoleGroup>>() {
            @Override
            public void onChanged(List<CommunityRoleGroup> list) {
                updateGroups(list);
            }

            public void updateGroups(List<CommunityRoleGroup> list) {
                groupsAdapter.submitList(list);
            }
        });

        viewModel.getLoadState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                handleLoadState(state);
            }

            // State 1 shows content and 6 shows the empty view, both with the add button visible.
            // State 2 shows a refresh error and makes the button INVISIBLE, so it keeps its space.
            // Null or other states change nothing.
            public void handleLoadState(Integer state) {
                if (state == null) {
                    return;
                }
                switch (state) {
                    case 1:
                        groupsAdapter.showContent();
                        addButton.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        groupsAdapter.showEmpty();
                        addButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        groupsAdapter.showRefreshError();
                        addButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        // CommunityStatusHub is a process-wide instance, so role-group events raised on other
        // screens reach this list. This event goes to applyGroup, getRoleGroupSelect to
        // updateGroup and getRoleGroupUpdate to removeGroup.
        CommunityStatusHub.getInstance().getRoleGroup().observe(this, new Observer<CommunityRoleGroup>() {
            @Override
            public void onChanged(CommunityRoleGroup roleGroup) {
                onGroupApplied(roleGroup);
            }

            public void onGroupApplied(CommunityRoleGroup group) {
                viewModel.applyGroup(group);
            }
        });

        CommunityStatusHub.getInstance().getRoleGroupSelect().observe(this, new Observer<CommunityRoleGroup>() {
            @Override
            public void onChanged(CommunityRoleGroup roleGroup) {
                onGroupUpdated(roleGroup);
            }

            public void onGroupUpdated(CommunityRoleGroup group) {
                viewModel.updateGroup(group);
            }
        });

        CommunityStatusHub.getInstance().getRoleGroupUpdate().observe(this, new Observer<CommunityRoleGroup>() {
            @Override
            public void onChanged(CommunityRoleGroup roleGroup) {
                onGroupRemoved(roleGroup);
            }

            public void onGroupRemoved(CommunityRoleGroup group) {
                viewModel.removeGroup(group);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Repeat taps that the guard flags are dropped after the tracker has recorded them.
        if (ClickGuard.isFastClick(v)) {
            return;
        }

        if (v == addButton) {
            // Creation gets the same communityId this screen was opened with, and the new group
            // comes back through the hub observers.
            CommunityActions.showRoleGroupCreate(this, communityId);
        }
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        trackParams.setPageName("身份组管理页");
        // The community key is built from the same id, so tracking events carry the community
        // being managed.
        trackParams.setCommunityKey(TrackReporter.buildCommunityKey(communityId));
    }
}
