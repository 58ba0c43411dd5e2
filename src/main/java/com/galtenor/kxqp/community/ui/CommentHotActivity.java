/*
 * Hosts two tabbed comment lists, recommended and realtime, in a ViewPager that is kept in step
 * with a segment tab bar, plus a line showing the user's own ranking only on the realtime tab.
 * onCreate reads an optional type from the intent, binds the views, builds the tabs and starts
 * observing the shared author info. Each onResume asks the loader to fetch again, and the observer
 * rewrites the ranking text whenever data arrives.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.UserDataLoader;
import com.galtenor.kxqp.community.listerner.TabSelectListener;
import com.galtenor.kxqp.community.model.entity.AuthorInfo;
import com.galtenor.kxqp.community.widgets.AlphaToolbarView;
import com.galtenor.kxqp.community.widgets.SegmentTabLayout;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentHotActivity extends BaseActivity {

    private AlphaToolbarView toolbar;
    private ImageView headerImage;
    private TextView tipText;
    private TextView rankingText;
    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragments;
    private List<String> tabTitles;
    private PagerAdapter pagerAdapter;

    /**
     * Read from "key_type"; 1 opens the realtime tab, and any other value, including the default
     * 0, leaves the first tab selected.
     */
    private int commentType;

    /**
     * Starts without a type, so the first tab is shown.
     */
    public static void startCommentHot(Context activity) {
        Intent intent = new Intent(activity, CommentHotActivity.class);
        activity.startActivity(intent);
    }

    public static void startCommentHotWithType(Context activity, final int type) {
        ActivityUtils.startActivity(
                activity,
                CommentHotActivity.class,
                new ActivityUtils.IntentParamSetter() {
                    @Override
                    public void putParams(Intent intent) {
                        intent.putExtra("key_type", type);
                    }
                });
    }

    @Override
    public void singleClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_hot);
        StatusBarHelper.applyImmersiveStatusBar(this);
        readIntent();
        initViews();
        setupTabs();
        observeRanking();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            commentType = intent.getIntExtra("key_type", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the ranking is fetched again each time the user returns to this
        // screen.
        UserDataLoader.getInstance(this).startLoad();
        CommunityTrackHelper.PageOpenTracker.trackPageOpen(this);
    }

    private void initViews() {
        toolbar = findViewById(R.id.v_toolbar);
        headerImage = findViewById(R.id.iv_header);
        tipText = findViewById(R.id.tv_tip);
        rankingText = findViewById(R.id.tv_mine_ranking);
        tabLayout = findViewById(R.id.tl_type);
        viewPager = findViewById(R.id.vp_comments);
    }

    private void setupTabs() {
        // This guard makes the setup run only once; the fragments built here are the ones the
        // adapter hands out by position.
        if (fragments != null) {
            return;
        }
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        fragments.add(CommentHotFragment.newRecommendInstance());
        tabTitles.add(getString(R.string.comment_recommend));
        fragments.add(CommentHotFragment.newRealtimeInstance());
        tabTitles.add(getString(R.string.comment_realtime));
        tabLayout.setTabData(tabTitles);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed; returning
        // POSITION_NONE from getItemPosition makes the pager rebuild its pages whenever the
        // adapter reports a change.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Tab taps move the pager, update the ranking line and record a click for the chosen
        // fragment; swipes come back through onPageSelected, which moves the tab indicator
        // instead.
        tabLayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
                updateRankingVisibility(position);
                CommunityTrackHelper.ClickTracker.trackDetailPageClick(fragments.get(position));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                updateRankingVisibility(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after the page listener is added, so switching to page 1 here also syncs the tab
        // bar and shows the ranking line.
        if (commentType == 1) {
            viewPager.setCurrentItem(1);
        }
    }

    private void updateRankingVisibility(int position) {
        // Only the realtime tab at position 1 shows the ranking; INVISIBLE keeps the view's space
        // in the layout while it is hidden.
        if (position == 1) {
            rankingText.setVisibility(View.VISIBLE);
        } else {
            rankingText.setVisibility(View.INVISIBLE);
        }
    }

    private void observeRanking() {
        UserDataLoader.getInstance(this).getAuthorInfo().observe(this, new Observer<AuthorInfo>() {
            @Override
            public void onChanged(@Nullable AuthorInfo authorInfo) {
                handleAuthorInfo(authorInfo);
            }

            public void handleAuthorInfo(AuthorInfo info) {
                // No info or a ranking of 0 or below clears the text; for example, a
                // combinedRanking of 12 is placed into the format string as 12.
                if (info != null && info.combinedRanking > 0) {
                    rankingText.setText(String.format(getString(R.string.cur_game_comment_ranking), info.combinedRanking));
                } else {
                    rankingText.setText("");
                }
            }
        });
    }
}
