/*
 * Shows two tabs for one rid, published articles and replies, in a ViewPager2 paired with a
 * SegmentTabLayout that stays in sync both ways. createView inflates the layout and builds the
 * tabs. onViewCreated then watches the view model's counts and rewrites both tab titles to include
 * them. The counts are fetched on each exposure through loadData.
 */
package com.galtenor.kxqp.community.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.listerner.TabSelectListener;
import com.galtenor.kxqp.community.model.entity.ArticleAndReplyCount;
import com.galtenor.kxqp.community.vm.PersonalHomeArticleViewModel;
import com.galtenor.kxqp.community.widgets.SegmentTabLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class PersonalHomeArticleFragment extends BaseTrackFragment {

    private SegmentTabLayout tabLayout;
    private ViewPager2 viewPager;
    private PersonalHomeArticleViewModel viewModel;

    private List<Fragment> fragments;
    private List<String> titles;

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int rid;

    public static PersonalHomeArticleFragment newInstance(int rid) {
        PersonalHomeArticleFragment fragment = new PersonalHomeArticleFragment();
        Bundle args = new Bundle();
        args.putInt("key_rid", rid);
        fragment.setArguments(args);
        fragment.setVisibleType(3);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(PersonalHomeArticleViewModel.class);
        Bundle args = getArguments();
        if (args != null) {
            rid = args.getInt("key_rid");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_home_article, container, false);
        // initViews must run before initTabs, which uses tabLayout and viewPager.
        initViews(view);
        initTabs();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LifecycleOwner owner = getViewLifecycleOwner();
        viewModel.getArticleCountLive().observe(owner, new Observer<ArticleAndReplyCount>() {
            @Override
            public void onChanged(ArticleAndReplyCount articleAndReplyCount) {
                if (articleAndReplyCount == null) {
                    return;
                }
                // Indices 0 and 1 match the order tabs are added in initTabs. For example, counts
                // of 12 and 3 give "<publish> 12" and "<reply> 3". The list is changed in place,
                // so notifyDataSetChanged is needed to redraw it.
                titles.set(0, getString(R.string.publish) + " " + articleAndReplyCount.articleCount);
                titles.set(1, getString(R.string.reply) + " " + articleAndReplyCount.replyCount);
                tabLayout.notifyDataSetChanged();
            }
        });
    }

    protected void initViews(View view) {
        tabLayout = view.findViewById(R.id.tab_types);
        viewPager = view.findViewById(R.id.vp_content);
    }

    private void initTabs() {
        // The tab and fragment lists are built only once per fragment instance. Later calls reuse
        // them for the new views.
        if (fragments == null) {
            fragments = new ArrayList<>();
            titles = new ArrayList<>();

            // The order here fixes the tab indices: articles at 0, replies at 1. The title list
            // must keep the same order.
            fragments.add(PersonalArticleFragment.newInstance(rid));
            titles.add(getString(R.string.publish));
            fragments.add(PersonalArticleReplyFragment.newInstance(rid));
            titles.add(getString(R.string.reply));
        }

        tabLayout.setTabData(titles);
        // The pager pages come straight from the fragments list. createFragment(position) returns the entry at
        // that index.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });
        tabLayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab tap moves the pager, and the page callback below moves the tab when the
                // user swipes. Together they keep both in step.
                viewPager.setCurrentItem(position);
                // The tracked label is the current title, so it includes the count once counts
                // have loaded.
                TrackReporter.trackFragmentButton(PersonalHomeArticleFragment.this, titles.get(position));
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }
        });
    }

    @Override
    protected boolean loadData() {
        // The false return is the same on every call.
        viewModel.loadArticleCount(rid);
        return false;
    }

    @Override
    public void exposure() {
        // Each exposure reloads the counts, so the tab titles refresh every time the tab becomes
        // visible.
        super.exposure();
        loadData();
    }

    @Override
    public void trackParams(TrackParams p) {
        p.setTabName("帖子tab");
    }
}
