/*
 * Opens a full-screen feed of player test videos. start() packs the video list, the index to begin
 * at and an optional package name into the launching intent. initOther copies those extras into
 * fields, and addFragment passes the same three values, under the same keys, as arguments to a
 * GamerVideoFragment placed in the container, which does all loading and playback.
 */
package com.galtenor.kxqp.ui.detail.gamervideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;

import java.util.ArrayList;

/**
 * 玩家实测视频流页面
 */
public class GamerVideoActivity extends DeepBaseActivity {

    /**
     * The keys written here must match those read back in initOther and in
     * GamerVideoFragment.initView; a null or empty pkgName makes the fragment page through the
     * general feed instead.
     */
    public static void start(Context context, ArrayList<GamerVideoBean> list, int startIndex, String pkgName) {
        Intent intent = new Intent(context, GamerVideoActivity.class);
        intent.putParcelableArrayListExtra("START_VIDEO_LIST", list);
        intent.putExtra("START_VIDEO_INDEX", startIndex);
        intent.putExtra("GAMER_VIDEO_PKG_NAME", pkgName);
        context.startActivity(intent);
    }

    @Override
    public String getLayoutName() {
        return "activity_gamer_video_detail";
    }

    private FrameLayout fragmentContainer;
    private ImageView backButton;

    private GamerVideoFragment fragment;

    private int startIndex = 0;
    private ArrayList<GamerVideoBean> videoList;
    private String pkgName;

    @Override
    protected void initId() {
        super.initId();
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // The bundle copies whatever startIndex, videoList and pkgName hold at this moment, so it
        // carries the intent extras only if initOther has already run.
        addFragment();
    }

    @Override
    public void onClick(int id) {

    }

    @Override
    protected void initOther() {
        super.initOther();
        startIndex = getIntent().getIntExtra("START_VIDEO_INDEX", 0);
        videoList = getIntent().getParcelableArrayListExtra("START_VIDEO_LIST");
        pkgName = getIntent().getStringExtra("GAMER_VIDEO_PKG_NAME");
    }

    private void addFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("START_VIDEO_INDEX", startIndex);
        bundle.putParcelableArrayList("START_VIDEO_LIST", videoList);
        bundle.putString("GAMER_VIDEO_PKG_NAME", pkgName);
        fragment = new GamerVideoFragment();
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commit throws IllegalStateException once the activity state has been saved; the
        // exception is only logged and the fragment is not added.
        try {
            ft
                    .replace(fragmentContainer.getId(), fragment)
                    .commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
