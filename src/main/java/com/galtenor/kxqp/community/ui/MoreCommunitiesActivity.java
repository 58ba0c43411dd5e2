/*
 * Hosts a tabbed ViewPager2 of community lists, with a back button and page tracking. initPages
 * builds the fragment and title lists once, binds a FragmentStateAdapter that serves them by
 * position, and links the tab strip to the pager. The adapter and the tab titles read the same two
 * lists, so those lists must stay the same length and in the same order.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * describe : 更多星球
 * {@link AllPlanetsFragment}
 */
public class MoreCommunitiesActivity extends BaseTrackActivity implements View.OnClickListener {

    private View backButton;
    private SlidingTabLayout tabLayout;
    private ViewPager2 viewPager;

    private List<Fragment> fragments;
    private List<String> pageTitles;

    public static void start(final Context context) {
        ActivityUtils.startActivity(context, MoreCommunitiesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_communities);
        StatusBarHelper.apply(this);
        StatusBarHelper.applyTextStyle(this);
        initViews();
        initPages();
    }

    protected void initViews() {
        backButton = findViewById(R.id.iv_back);
        tabLayout = findViewById(R.id.tab_types);
        viewPager = findViewById(R.id.vp_content);
        backButton.setOnClickListener(this);
    }

    private void initPages() {
        // The lists double as the marker that setup already ran, so a second call builds nothing.
        if (fragments != null) {
            return;
        }
        fragments = new ArrayList<>();
        pageTitles = new ArrayList<>();

        // There is a single page for now; adding a page needs a fragment and a title at the same
        // index.
        fragments.add(AllPlanetsFragment.newInstance());
        pageTitles.add("星球列表");
        viewPager.setAdapter(new TabPagerAdapter(this));
        tabLayout.setViewPager(viewPager);
        findViewById(R.id.v_line).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to tracking first, including repeats that the guard then drops.
        Tracker.onClick(v);
        if (ClickGuard.isRepeatedClick(v)) {
            return;
        }
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void trackParams(TrackParams params) {
        params.setPageName("更多社区页");
    }

    private class TabPagerAdapter extends FragmentStateAdapter implements SlidingTabLayout.TabTitleProvider {

        public TabPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the instance built in initPages rather than a new one, so the same fragment
            // object is handed out for a given position.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }
}
