/*
 * Hosts a vertically scrolling video page. start() packs a starting video index and a game package
 * name into the launch intent, initOther copies them into fields, and initId forwards them in a
 * Bundle to a PopularGameFragment placed in layout_container. initId also creates a
 * ScrollVideoViewModel whose video list is observed with this activity as lifecycle owner, and it
 * reports a page-open event. onDestroy detaches that observer and reports how long the page was
 * browsed, measured by the inherited mPageBrowseHandle.
 */
package com.galtenor.kxqp.gs.ui.scroll_video_play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.video.PopularGameFragment;

import java.util.ArrayList;

public class ScrollPlayVideoActivity extends DeepBaseActivity {

    private PopularGameFragment fragment;

    private int videoIndex = 0;
    private String gamePkgName;

    private ScrollVideoViewModel viewModel;

    /**
     * The extra keys written here are the ones initOther reads back, so renaming either side loses
     * the values.
     */
    public static void start(Context context, int videoIndex, String gamePkgName) {
        Intent intent = new Intent(context, ScrollPlayVideoActivity.class);
        intent.putExtra("START_VIDEO_INDEX", videoIndex);
        intent.putExtra("GAMER_VIDEO_PKG_NAME", gamePkgName);
        context.startActivity(intent);
    }

    /**
     * Kept in a field so onDestroy can pass this same instance to removeObserver; a fresh instance
     * there would leave this one attached.
     */
    private final Observer<ArrayList<GamerVideoBean>> videoObserver = new Observer<ArrayList<GamerVideoBean>>() {
        @Override
        public void onChanged(ArrayList<GamerVideoBean> videoBeans) {
            int size = videoBeans.size();
        }
    };

    @Override
    protected void initId() {
        viewModel = new ScrollVideoViewModel(this);
        viewModel.getVideoList().observe(this, videoObserver);

        BiEventPageOpen pageOpen = new BiEventPageOpen();
        pageOpen.current_page = "";
        BiUploadHelper.getInstance().reportPageOpenEvent(pageOpen);
        Bundle bundle = new Bundle();
        // The bundle carries whatever videoIndex and gamePkgName hold when this runs; they are
        // only filled from the intent in initOther.
        bundle.putInt("START_VIDEO_INDEX", videoIndex);
        bundle.putString("GAMER_VIDEO_PKG_NAME", gamePkgName);
        fragment = new PopularGameFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).commit();
    }

    @Override
    protected void initOther() {
        super.initOther();
        // Falls back to 0, the first video, when the launch intent has no index extra.
        videoIndex = getIntent().getIntExtra("START_VIDEO_INDEX", 0);
        gamePkgName = getIntent().getStringExtra("GAMER_VIDEO_PKG_NAME");
    }

    @Override
    public void onClick(int id) {

    }

    @Override
    public String getLayoutName() {
        return "scroll_play_video_layout";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.getVideoList().removeObserver(videoObserver);
        // Stopping the timer first makes elapsedTime cover the visit up to destruction before it
        // is formatted.
        mPageBrowseHandle.stop();
        BiEventBrowsePage browsePage = new BiEventBrowsePage();
        browsePage.current_page = "";
        browsePage.pageview_duration = DurationUtil.format(mPageBrowseHandle.elapsedTime) + "";
        BiUploadHelper.getInstance().reportBrowsePage(browsePage);
    }
}
