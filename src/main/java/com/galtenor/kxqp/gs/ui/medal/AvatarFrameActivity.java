/*
 * Screen listing the user's avatar frames in a three-column grid, with an empty message when there
 * are none. onCreate gets the DecorationsViewModel, finds the views, builds the adapter,
 * subscribes to the frames LiveData and then asks the view model to load. Each emitted list goes
 * to the adapter and switches between the section title and the empty text. Every resume reports a
 * page-open event, and the back button finishes the activity.
 */
package com.galtenor.kxqp.gs.ui.medal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.medal.adapter.AvatarFrameAdapter;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.ui.medal.vm.DecorationsViewModel;

import java.util.List;

/**
 * 头像框页面
 */
public class AvatarFrameActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private RecyclerView avatarRecycler;
    private TextView emptyView;
    private AvatarFrameAdapter adapter;
    private DecorationsViewModel viewModel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AvatarFrameActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(DecorationsViewModel.class);
        setContentView(R.layout.activity_avatar_frame);
        StatusBarHelper.apply(this);
        // initViews must run before setupRecycler, which uses the RecyclerView it finds. Both must
        // run before the observer, whose callback needs the adapter and the text views.
        initViews();
        setupRecycler();
        observeDecorations();
        loadAvatarFrames();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen reports the page again.
        reportPageOpen();
    }

    private void loadAvatarFrames() {
        viewModel.loadAvatarFrames();
    }

    private void observeDecorations() {
        viewModel.getAvatarFrames().observe(this, new Observer<List<DecorationsResult.AvatarFrameInfo>>() {
            @Override
            public void onChanged(List<DecorationsResult.AvatarFrameInfo> avatarFrameInfos) {
                updateFrames(avatarFrameInfos);
            }

            public void updateFrames(List<DecorationsResult.AvatarFrameInfo> avatarFrameInfos) {
                // Ignores an emission that arrives before the adapter exists.
                if (adapter == null) {
                    return;
                }
                // A null or empty list hides the title and shows the empty text. The list is still
                // handed to the adapter, even when it is null.
                if (avatarFrameInfos == null || avatarFrameInfos.isEmpty()) {
                    titleView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                }
                adapter.setFrames(avatarFrameInfos);
            }
        });
    }

    private void setupRecycler() {
        // 三列网格布局
        avatarRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new AvatarFrameAdapter();
        avatarRecycler.setAdapter(adapter);
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        // Clicks on the back button come back to this activity as listener, and singleClick
        // finishes the page for that view only.
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.tv_avatar_frame);
        avatarRecycler = findViewById(R.id.rv_avatar_frame);
        emptyView = findViewById(R.id.tv_empty);
    }

    @Override
    public void singleClick(View view) {
        if (view == backButton) {
            finish();
        }
    }

    private void reportPageOpen() {
        BiEventPageOpen pageOpen = new BiEventPageOpen();
        // Fixed page name and a fixed "no" value for is_elses_page are sent with every page-open
        // report.
        pageOpen.current_page = "头像框";
        pageOpen.is_elses_page = "否";
        BiUploadHelper.getInstance().reportPageOpenEvent(pageOpen);
    }
}
