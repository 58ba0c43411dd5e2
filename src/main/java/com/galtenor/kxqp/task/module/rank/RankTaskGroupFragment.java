/*
 * Hosts two ranking list pages in a child ViewPager and keeps two buttons in step with the visible
 * page. The type read from the arguments is copied into both pages, with type1 1 for page 0 and
 * type1 3 for page 1. Both a button click (through its tag) and a swipe (through onPageSelected)
 * end in selectLevelTab or selectRichTab. Each resets its list to load action 0 and page 0, moves
 * the pager and restyles the buttons. Those methods take pages from listFragments, which
 * instantiateItem fills, so a page must exist before it is selected.
 */
package com.galtenor.kxqp.task.module.rank;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class RankTaskGroupFragment extends BaseLazyFragment<BasePresenter> implements ViewPager.OnPageChangeListener {
    private Button levelRankButton;//等级排行按钮
    private Button richRankButton;//财富排行按钮

    // 外部传入的类型
    private int type;

    private FragmentPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * Holds the pager index chosen by the last select call: 0 for level, 1 for wealth.
     */
    private int currentPage = 0;

    /**
     * Indexed by pager position; slots stay null until their position is instantiated.
     */
    private List<RankTaskListFragment> listFragments = new ArrayList<>();//fragment集合


    @Override
    public BasePresenter createPresenter() {
        // This presenter only logs from initData; the fragment loads no ranking data itself.
        return new BasePresenter() {
            @Override
            public void initData() {

                LogUtil2.d("RankTaskGroupFragment", " load_data");
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments must be set before onCreate, or getArguments() returns null and getInt throws;
        // RankActivity supplies type 1.
        type = arguments.getInt("type", 0);
    }

    @Override
    protected void setupView() {
        ViewFinder mViewFinder = ViewFinder.getInstance(activity);
        // 获取核心控件
        viewPager = (ViewPager) findViewByName("view_pager");
        // The values 1 and 2 passed here are the tags singleClick switches on.
        levelRankButton = (Button) mViewFinder.findViewByNameAndSetTag(rootView, "btn_level_rank", 1);
        levelRankButton.setOnClickListener(this);
        richRankButton = (Button) mViewFinder.findViewByNameAndSetTag(rootView, "btn_rich_rank", 2);
        richRankButton.setOnClickListener(this);

        // instantiateItem stores each page, new or restored, at its position in listFragments.
        // selectLevelTab and selectRichTab rely on index 0 being the level page and index 1 the wealth page.
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 builds the level list (type1 1); every other position builds the
                // wealth list (type1 3).
                if (position == 0) {
                    RankTaskListFragment listFragment = new RankTaskListFragment();
                    Bundle args = new Bundle();
                    args.putInt("type", type);
                    args.putInt("type1", 1);
                    listFragment.setArguments(args);
                    return listFragment;
                } else {
                    RankTaskListFragment listFragment = new RankTaskListFragment();
                    Bundle args = new Bundle();
                    args.putInt("type", type);
                    args.putInt("type1", 3);
                    listFragment.setArguments(args);
                    return listFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                RankTaskListFragment listFragment = (RankTaskListFragment) super.instantiateItem(container, position);
                // Pads with nulls so set(position) is in range. Example: if position 1 arrives
                // first, the list becomes [null, page1].
                while (listFragments.size() <= position) {
                    listFragments.add(null);
                }
                listFragments.set(position, listFragment);
                return listFragment;
            }
        };
        viewPager.setAdapter(adapter);
        // Swipes reach onPageSelected through this listener.
        viewPager.setOnPageChangeListener(this);

        // The level button starts selected with white text; the wealth button keeps its layout
        // text colour until a select call sets it.
        levelRankButton.setSelected(true);
        levelRankButton.setTextColor(Color.WHITE);
        richRankButton.setSelected(false);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_task_rank_group_layout");
    }

    @Override
    public void singleClick(View v) {
        // The tag is cast to Integer and unboxed by the switch, so each clicked view must carry an
        // Integer tag; only 1 and 2 act.
        Integer head = (Integer) v.getTag();
        LogUtil2.d("zch1", "head >>" + head);
        switch (head) {
            case 1:
                LogUtil2.d("RankTaskGroupFragment", "KLevel_tab");
                selectLevelTab();
                break;
            case 2:
                LogUtil2.d("RankTaskGroupFragment", "KRich_tab");
                selectRichTab();
                break;
        }
    }

    /**
     * 选择等级排行 tab
     */
    private void selectLevelTab() {
        LogUtil2.d("RankTaskGroupFragment", "KLevel_tab");
        currentPage = 0;
        // Position 0 must already be instantiated, or get fails or returns null. Resetting load
        // action and page index to 0 prepares the list for a fresh first-page request.
        final RankTaskListFragment fragment = listFragments.get(0);
        fragment.setLoadAction(0);
        fragment.setPage(0);
        viewPager.setCurrentItem(currentPage);
        levelRankButton.setSelected(true);
        richRankButton.setSelected(false);
        levelRankButton.setTextColor(Color.WHITE);
        richRankButton.setTextColor(ResourceUtil2.getColor(context, "green_main_theme"));
    }

    /**
     * 选择财富排行 tab
     */
    private void selectRichTab() {
        LogUtil2.d("RankTaskGroupFragment", "KRich_tab");
        currentPage = 1;
        // Same steps as selectLevelTab, applied to position 1.
        final RankTaskListFragment fragment = listFragments.get(1);
        fragment.setLoadAction(0);
        fragment.setPage(0);
        viewPager.setCurrentItem(currentPage);

        levelRankButton.setSelected(false);
        richRankButton.setSelected(true);
        richRankButton.setTextColor(Color.WHITE);
        levelRankButton.setTextColor(ResourceUtil2.getColor(context, "green_main_theme"));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe runs the same reset and restyling as a button click; the setCurrentItem inside
        // targets the page already shown.
        switch (position) {
            case 0:
                selectLevelTab();
                break;
            case 1:
                selectRichTab();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
