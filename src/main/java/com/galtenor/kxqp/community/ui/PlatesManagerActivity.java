/*
 * Lets a user manage one community's plates: list them, reorder by dragging, add, delete, rename
 * and save the new order. The community id comes from the launching intent; without a nonzero id
 * the activity finishes before wiring anything. PlatesManagerViewModel holds the list and drives
 * the adapter, the add and save buttons and a loading dialog through LiveData. Plate events
 * published on CommunityStatusHub are forwarded to the view model as add, delete and rename.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.PlatesManagerAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ActivityLoadingHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityActions;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.listerner.SortedCallback;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.vm.PlatesManagerViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

import java.util.List;

public class PlatesManagerActivity extends BaseTrackActivity implements View.OnClickListener {

    private PlatesManagerViewModel viewModel;
    private RecyclerView platesRecyclerView;
    private PlatesManagerAdapter platesAdapter;
    private View saveOrderView;
    private View addView;
    private int communityId;
    private ActivityLoadingHelper loadingHelper;

    /**
     * The extra key must match the one read in loadCommunityId.
     */
    public static void start(Context context, int communityId) {
        ActivityUtils.startActivity(context, PlatesManagerActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("key_community_id", communityId);
            }
        });
    }

    /**
     * Created on first use, so the loading dialog helper exists only once a message has to be
     * shown or dismissed.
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
        // Obtained before loadCommunityId, which passes the id to this view model.
        viewModel = ViewModelProviders.of(this).get(PlatesManagerViewModel.class);
        setContentView(R.layout.activity_plates_manager);
        StatusBarHelper.setup(this);
        // When the id is missing, finish has already been called, so no views, observers or loads
        // are set up.
        if (loadCommunityId()) {
            initViews();
            observeViewModel();
            viewModel.loadData();
        }
    }

    private boolean loadCommunityId() {
        Intent intent = getIntent();
        if (intent != null) {
            communityId = intent.getIntExtra("key_community_id", 0);
        }
        // A null intent or a missing extra leaves the id at 0, which is treated as invalid.
        if (communityId == 0) {
            finish();
            return false;
        }
        viewModel.setGroupId(communityId);
        return true;
    }

    private void initViews() {
        saveOrderView = findViewById(R.id.v_save_order);
        addView = findViewById(R.id.v_add);
        saveOrderView.setOnClickListener(this);
        addView.setOnClickListener(this);
        platesRecyclerView = findViewById(R.id.rv_plates);
        // The adapter receives the view model directly, so list operations started from rows go to
        // the same view model.
        platesAdapter = new PlatesManagerAdapter(viewModel);
        platesAdapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                viewModel.loadData();
            }
        });
        // The adapter gets the ItemTouchHelper as well as the RecyclerView. The helper is attached
        // only after the layout manager and adapter are set.
        ItemTouchHelper touchCallback = new ItemTouchHelper(new SortedCallback(platesAdapter));
        platesAdapter.setItemTouchHelper(touchCallback);
        platesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        platesRecyclerView.setAdapter(platesAdapter);
        touchCallback.attachToRecyclerView(platesRecyclerView);
    }

    private void observeViewModel() {
        viewModel.getMessage().observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleMessage((String) obj);
            }

            public void handleMessage(final String message) {
                // Null or empty text closes the loading dialog; any other text shows it with that
                // message.
                if (TextUtils.isEmpty(message)) {
                    getLoadingHelper().dismissLoading();
                } else {
                    getLoadingHelper().showLoading(message);
                }
            }
        });
        viewModel.getData().observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handlePlates((List) obj);
            }

            public void handlePlates(final List<Plate> plates) {
                platesAdapter.submitList(plates);
            }
        });
        viewModel.getLoadState().observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleLoadState((Integer) obj);
            }

            public void handleLoadState(final Integer state) {
                if (state == null) {
                    return;
                }
                // Only states 2, 1 and 6 change the UI; any other value leaves the adapter and add
                // button as they are. The add button is hidden only in state 2.
                switch (state) {
                    case 2: {
                        platesAdapter.showRefreshError();
                        addView.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 1: {
                        platesAdapter.showContent();
                        addView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 6: {
                        platesAdapter.showEmpty();
                        addView.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });
        viewModel.getSaveState().observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleSaveState((Boolean) obj);
            }

            public void handleSaveState(final Boolean state) {
                // A null value counts as false. INVISIBLE keeps the button's layout space, so the
                // toolbar does not shift when it appears.
                boolean show = state != null && state;
                saveOrderView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
        CommunityStatusHub.getInstance().getCurrentPlate().observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleAdd((Plate) obj);
            }

            public void handleAdd(final Plate plate) {
                viewModel.addPlate(plate);
            }
        });
        CommunityStatusHub.getInstance().getSelectedPlate().observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleDelete((Plate) obj);
            }

            public void handleDelete(final Plate plate) {
                viewModel.deletePlate(plate);
            }
        });
        CommunityStatusHub.getInstance().getDefaultPlate().observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleRename((Plate) obj);
            }

            public void handleRename(final Plate plate) {
                viewModel.renamePlate(plate);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Clicks rejected by the guard are still reported to the tracker.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == addView) {
            // Opens plate creation for this community; the new plate comes back through the hub's
            // current-plate stream observed above.
            CommunityActions.showPlateCreate(this, communityId);
        } else if (v == saveOrderView) {
            viewModel.savePlateOrder();
        }
    }

    @Override
    public void trackParams(TrackParams info) {
        info.setPageName("版块管理页");
        info.setCommunityKey(TrackReporter.buildCommunityKey(communityId));
    }
}
