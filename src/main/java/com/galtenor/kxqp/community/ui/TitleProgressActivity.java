/*
 * Shows one medal's progress list and large image, and lets the user put the medal on or take it
 * off. The medal arrives parcelled in the intent, and onCreate reads it before binding views,
 * because the image, the button label, whether the button is enabled and the list adapter all come
 * from it. A tap disables the button and asks MedalProgressViewModel to toggle. The wear-result
 * observer then re-enables the button and either stores the new wear flag and relabels the button,
 * or shows the returned message.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.TitlesProgressAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.gs.base.FixedScaleActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.ui.medal.model.WearResult;
import com.galtenor.kxqp.gs.ui.medal.vm.MedalProgressViewModel;
import com.galtenor.kxqp.util.ToastUtil;

public class TitleProgressActivity extends FixedScaleActivity implements View.OnClickListener {
    /**
     * Parcels the medal under "key_medal_info", the same key loadIntentData reads back.
     */
    public static void start(Context context, DecorationsResult.MedalInfo medalInfo) {
        Intent intent = new Intent(context, TitleProgressActivity.class);
        intent.putExtra("key_medal_info", medalInfo);
        context.startActivity(intent);
    }

    private RecyclerView recyclerView;
    private Button wearButton;
    private ImageView highestImage;

    private TitlesProgressAdapter adapter;
    private MedalProgressViewModel viewModel;
    private DecorationsResult.MedalInfo medalInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(MedalProgressViewModel.class);
        setContentView(R.layout.activity_title_progress);
        StatusBarHelper.applyStatusBar(this);
        // loadIntentData must run before initViews, which reads medalInfo to bind the image, the
        // button and the list.
        loadIntentData();
        initViews();

        // Each result re-enables the button that onClick disabled. On success the local medalInfo
        // takes the returned wear flag so the label flips; on failure the returned message is
        // shown and the old state stays.
        viewModel.getWearResult().observe(this, new Observer<WearResult>() {
            @Override
            public void onChanged(WearResult wearResult) {
                wearButton.setEnabled(true);
                if (wearResult.isSuccess) {
                    medalInfo.isWear = wearResult.isWear;
                    updateWearButton();
                } else {
                    ToastUtil.showToast(TitleProgressActivity.this, wearResult.msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommunityTrackHelper.PageOpenTracker.trackPageOpen(this);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            medalInfo = intent.getParcelableExtra("key_medal_info");
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_title_progress);
        wearButton = (Button) findViewById(R.id.btn_wear);
        highestImage = (ImageView) findViewById(R.id.iv_title_highest);
        // With no medal in the intent the views stay unbound: no image, no button text or click
        // listener, and no list adapter.
        if (medalInfo == null) {
            return;
        }
        ImageLoader.with(this)
                .load(medalInfo.img)
                .into(highestImage);
        updateWearButton();
        // The button is usable only when the medal is reached or already worn, so an unreached
        // medal that is not worn cannot be put on.
        wearButton.setEnabled(medalInfo.isReach() || medalInfo.isWear());
        wearButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TitlesProgressAdapter(medalInfo.info);
        recyclerView.setAdapter(adapter);
    }

    private void updateWearButton() {
        // Runs at setup and after each successful toggle, so the label follows medalInfo's wear
        // flag.
        wearButton.setText(medalInfo.isWear() ? R.string.take_off : R.string.wear);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        if (ClickGuard.isFastClick(view)) {
            return;
        }
        if (view == wearButton) {
            // Disabling the button first blocks further taps until the observer re-enables it. The
            // current wear flag is sent along with the medal id.
            wearButton.setEnabled(false);
            viewModel.toggleWearAt(medalInfo.id, 2, medalInfo.isWear);
        }
    }
}
