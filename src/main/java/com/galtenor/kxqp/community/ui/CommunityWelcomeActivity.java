/*
 * Shows a welcome screen for the community whose id comes in the launching intent, loads its list
 * of hot plates through a view model, and lets a logged-in user join the community. The view model
 * is created first because reading the intent hands it the community id. If the id is missing or
 * 0, the screen closes and no views are set up. Otherwise four LiveData observers drive the UI:
 * the header, the plate list, the loading state and the join result. Every reload goes through
 * refresh(), which checks the network before it asks the view model to load.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.HotPlatesAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.CommunityWelcome;
import com.galtenor.kxqp.community.model.entity.JoinCommunityResult;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.vm.CommunityWelcomeViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * 社区welcome页面
 *
 */
public class CommunityWelcomeActivity extends BaseTrackActivity implements View.OnClickListener {
    /**
     * Intent keys for the community id and the image URL. Both are read only in readIntentArgs.
     */
    private static final String KEY_COMMUNITY_ID = "key_community_id";
    private static final String KEY_IMG_URL = "key_img_url";

    /**
     * Key under which a successful join result goes back to the caller through setResult.
     */
    public static final String KEY_JOIN_RESULT = "key_join_result";

    /**
     * 0 means the intent gave no id, and the screen finishes. A valid id is used for the join
     * request and for tracking.
     */
    private int communityId;
    private ImageView headerImage;
    private ImageView appIcon;
    private TextView nameView;
    private TextView introView;
    private View joinButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView platesList;
    private HotPlatesAdapter platesAdapter;
    /**
     * The single intent-supplied URL behind both the blurred header and the rounded icon. It is
     * null when the extra is absent.
     */
    private String imageUrl;

    private CommunityWelcomeViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before readIntentArgs, which calls setCommunityId on this view model.
        viewModel = ViewModelProviders.of(this).get(CommunityWelcomeViewModel.class);
        setContentView(R.layout.activity_community_welcome);
        StatusBarHelper.applyTranslucent(this);
        // When this returns false, finish() has been called and every view field stays null, so
        // nothing below may touch the views.
        if (readIntentArgs()) {
            initViews();
            observeData();
            refreshPlates();
        }
    }

    private boolean readIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            communityId = intent.getIntExtra(KEY_COMMUNITY_ID, 0);
            viewModel.setCommunityId(communityId);
            imageUrl = intent.getStringExtra(KEY_IMG_URL);
        }
        // Also catches a null intent, because the field then keeps its default of 0.
        if (communityId == 0) {
            finish();
            return false;
        }
        return true;
    }

    private void initViews() {
        headerImage = findViewById(R.id.iv_header);
        appIcon = findViewById(R.id.iv_app);
        nameView = findViewById(R.id.tv_name);
        introView = findViewById(R.id.tv_intro);
        joinButton = findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);
        refreshLayout = findViewById(R.id.v_refresh);
        // The spinner uses the theme's primary colour when a theme is applied, and a fixed colour
        // otherwise.
        if (ThemeColors.isThemeApplied(this)) {
            refreshLayout.setColorSchemeColors(ThemeColors.primaryColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        platesList = findViewById(R.id.rv_content);
        platesAdapter = new HotPlatesAdapter();
        platesList.setLayoutManager(new LinearLayoutManager(this));
        // Retry from the adapter's error item takes the same path as pull-to-refresh.
        platesAdapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                refresh();
            }
        });
        platesList.setAdapter(platesAdapter);
    }

    private void observeData() {
        viewModel.getWelcome().observe(this, new Observer<CommunityWelcome>() {
            @Override
            public void onChanged(CommunityWelcome communityWelcome) {
                showWelcome(communityWelcome);
            }

            // The images come from the URL in the intent, not from the welcome object, so only the
            // name and intro change with new data. The header gets a blur of 16 and the icon gets
            // corners rounded by 16, with a placeholder until it loads.
            public void showWelcome(CommunityWelcome welcome) {
                nameView.setText(CommunityWelcome.getName(welcome));
                introView.setText(CommunityWelcome.getIntro(CommunityWelcomeActivity.this, welcome));
                ImageLoader.with(CommunityWelcomeActivity.this)
                        .load(imageUrl)
                        .blur(16)
                        .into(headerImage);
                ImageLoader.with(CommunityWelcomeActivity.this)
                        .load(imageUrl)
                        .roundedCorners(16)
                        .placeholder(R.drawable.default_icon)
                        .into(appIcon);
            }
        });
        viewModel.getData().observe(this, new Observer<List<Plate>>() {
            @Override
            public void onChanged(List<Plate> plates) {
                submitPlates(plates);
            }

            public void submitPlates(List<Plate> plates) {
                platesAdapter.submitList(plates);
            }
        });
        viewModel.getLoadState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                onLoadState(integer);
            }

            public void onLoadState(Integer integer) {
                // Null states are ignored. Every other value is handed to LoadingStateHelper,
                // which applies it to both the spinner and the adapter.
                if (integer == null) {
                    return;
                }
                LoadingStateHelper.updateLoadState(refreshLayout, platesAdapter, integer);
            }
        });
        viewModel.getJoinResult().observe(this, new Observer<JoinCommunityResult>() {
            @Override
            public void onChanged(JoinCommunityResult joinCommunityResult) {
                handleJoinResult(joinCommunityResult);
            }

            public void handleJoinResult(JoinCommunityResult result) {
                // Only a non-null result closes the screen, with RESULT_OK and the result stored
                // under KEY_JOIN_RESULT.
                if (result == null) {
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(KEY_JOIN_RESULT, result));
                finish();
            }
        });
    }

    /**
     * On the first load, having no network shows the adapter's error item instead of the toast
     * that refresh() would show. It always returns false.
     */
    protected boolean refreshPlates() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            platesAdapter.showRefreshError();
        } else {
            refresh();
        }
        return false;
    }

    public void refresh() {
        // Offline, this shows a toast and clears the spinner. Online, it turns the spinner on
        // before it starts the load.
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            viewModel.loadData();
        }
    }

    @Override
    public void onClick(View view) {
        // The tap is recorded before the fast-click guard, so taps that the guard drops are still
        // tracked.
        Tracker.onClick(view);
        if (ClickGuard.isFastClick(view)) {
            return;
        }
        if (view == joinButton) {
            // The join request is sent only when ensureLoggedIn returns true. The click is tracked
            // after the request is sent.
            if (UserPreferenceHelper.ensureLoggedIn(this)) {
                viewModel.joinCommunity(communityId);
                ViewTracker.trackClickWithDesc(view, "加入按钮", "加入游戏社区");
            }
        }
    }

    /**********************************************************************************************
     * 打点
     **********************************************************************************************/

    @Override
    public void trackParams(TrackParams params) {
        params.setPageName("社区欢迎页");
        // The tracking key is built from the community id, so it relies on readIntentArgs having
        // run.
        params.setCommunity(TrackReporter.buildCommunityKey(communityId));
    }
}
