/*
 * Shows ranking categories as tabs, each backed by one RankFragment, loaded through
 * RankingPresenter. Once the presenter exists, a connected device shows the progress bar and
 * requests categories. The presenter answers with onCategoriesLoaded, which builds fragments,
 * titles and numeric ids in parallel lists and wires the pager, tab statistics and tab clicks. It
 * then preselects the tab whose id matches the category_id extra given to start. onLoadFailed or a
 * missing network shows the retry text, whose wording follows the compliance switch through a
 * registered listener. onDestroy releases the presenter, the switch listener, the account host and
 * the shadow helper.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.model.AppCategory;
import com.galtenor.kxqp.bitmap.ui.imp.MyPagerAdapter;
import com.galtenor.kxqp.bitmap.ui.imp.rank.RankFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.GuideFlags;
import com.galtenor.kxqp.gs.ui.component.ranking.RankDialogShadowHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */
public class RankingActivity extends DeepBaseActivity implements GoogleAccountViewWrapper.ActivityResultHost, CategoryContract.CategoryCallback {
    private List<Fragment> fragments;
    private ZmTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView mBackIv;
    private View progressBar;
    private TextView retryText;
    private RankDialogShadowHelper shadowHelper;
    private SwitchConfig complianceManager;
    /**
     * Fires on switch changes, so the retry text follows the compliance notice setting while the
     * page is open.
     */
    private SwitchConfig.SwitchChangeListener complianceListener = new SwitchConfig.SwitchChangeListener() {
        @Override
        public void onSwitchChanged() {
            updateNoticeText();
        }
    };
    /**
     * Timestamps of the previous and the latest click, shifted on each click for the double-click
     * guard.
     */
    private long[] clickTimes = new long[2];

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void loadData() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first because updateNoticeText below reads complianceManager, which
        // is only assigned here. retryText must also already be found by then.
        registerComplianceListener();
        updateNoticeText();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAccountViewWrapper.getInstance().setHost(this);
    }

    @Override
    protected void initId() {
        super.initId();

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setBackgroundResource(R.drawable.bg_ranking_tab);
        progressBar = findViewById(R.id.progress_bar);
        retryText = findViewById(R.id.tv_try);
        // The tags 3 and 4 are the ids that onClick(int) switches on for retry and back.
        retryText.setTag(3);
        retryText.setOnClickListener(this);
        viewPager = findViewById(R.id.viewPager);
        mBackIv = findViewById(R.id.back_btn);
        mBackIv.setOnClickListener(this);
        mBackIv.setTag(4);
        View windowShadow = findViewById(R.id.ranking_window_shadow);
        shadowHelper = new RankDialogShadowHelper(this, windowShadow);
    }

    public RankingPresenter createPresenter() {
        return new RankingPresenter(getApplicationContext(), this);
    }

    @Override
    protected void initAfterPresenter() {
        // An offline start shows the retry text without sending any request, and the retry click
        // checks the network again.
        if (!NetworkStateUtils.isNetworkConnected(mContext)) {
            retryText.setVisibility(View.VISIBLE);
            hideProgress();
        } else {
            if (mPresenter != null) {
                retryText.setVisibility(View.GONE);
                showProgress();
                ((RankingPresenter) mPresenter).initData();
            }
        }
    }

    @Override
    public String getLayoutName() {
        return "activity_ranking_layout";
    }

    @Override
    public void onClick(int id) {
        // Every click, including a rejected one, shifts the timestamps. Clicks at 1000 ms and 1250
        // ms give 250 < 300 and produce only a toast. The first click compares against 0 and
        // always passes.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            Toast.makeText(mContext, "请勿连续点击", Toast.LENGTH_SHORT).show();
        } else {
            switch (id) {
                case 3 -> {
                    if (!NetworkStateUtils.isNetworkConnected(this)) {
                        Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    reloadData();
                }
                case 4 -> finish();
            }
        }
    }

    /**
     * The retry path hides the retry text and shows progress before asking the presenter again.
     * The result comes back through onCategoriesLoaded or onLoadFailed.
     */
    private void reloadData() {
        retryText.setVisibility(View.GONE);

        showProgress();
        if (mPresenter != null) {
            ((RankingPresenter) mPresenter).initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            ((RankingPresenter) mPresenter).release();
        }
        if (complianceManager != null) {
            complianceManager.removeSwitchListener(complianceListener);
        }

        // Detaches the host that onResume set.
        GoogleAccountViewWrapper.getInstance().detachHost(this);
        if (shadowHelper != null) {
            shadowHelper.unregister();
        }
    }

    @Override
    public void onCategoriesLoaded(List<AppCategory> categories) {
        // The presenter may answer after the activity is destroyed, and building fragments is then
        // skipped.
        if (destroyed()) {
            return;
        }
        hideProgress();
        // 创建Fragment列表
        fragments = new ArrayList<>();
        // 设置Adapter并关联TabLayout
        setupFragments(categories);
    }

    private void setupFragments(List<AppCategory> categories) {
        fragments.clear();
        List<String> titles = new ArrayList<>();
        List<Integer> appIds = new ArrayList<>();
        Intent intent = getIntent();
        // Builds three lists by the same index (fragments, titles and appIds), so a tab position
        // finds its category in each.
        for (int i = 0; i < categories.size(); i++) {
            AppCategory category = categories.get(i);
            RankFragment fragment = new RankFragment();
            fragment.setPosition(2);
            Bundle b = new Bundle();
            b.putString("category_id", category.id);
            b.putString("category_name", category.categoryName);
            //传递来源页面信息
            b.putString("source_from", "fromRankingActivity");
            b.putString("key_current_page_first_des", "游戏榜单页");
            b.putString("key_current_page_second_des", "游戏榜单页_" + category.categoryName);
            // The flag comes from the launching intent and is the same for every fragment.
            boolean isSecond = intent.getBooleanExtra("isSecondActivity", false);
            Log.d(TAG, String.format("RankingActivity/initId:thread(%s) isSecond(%s)", Thread.currentThread().getName(), isSecond));
            b.putBoolean("isSecondActivity", isSecond);
            fragment.setArguments(b);
            fragments.add(fragment);
            try {
                // Category ids are strings. A numeric id like "12" becomes 12 and a non-numeric
                // one like "abc" becomes 0, which keeps appIds aligned with the tabs.
                appIds.add(Integer.valueOf(category.id));
            } catch (Exception e) {
                appIds.add(0);
                e.printStackTrace();
            }
            titles.add(category.categoryName);
        }

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments, titles, mContext);
        adapter.setOnTabSelectedListener(new MyPagerAdapter.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Reports event 144000 with the numeric id and the category name of the selected
                // tab. The bounds check guards positions outside the list.
                if (position >= 0 && position < appIds.size()) {
                    Integer gameId = appIds.get(position);
                    StatisticsManager2.getInstance()
                            .reportEvent(
                                    mContext,
                                    144000,
                                    gameId,
                                    "通过详情页进入排行榜点击-" + categories.get(position).categoryName
                            );
                }
            }
        });

        viewPager.setAdapter(adapter);
        // One page on each side of the current one is kept alive.
        viewPager.setOffscreenPageLimit(1);
        // 将ViewPager与TabLayout关联
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabClickListener(
                new ZmTabLayout.OnTabClickListener() {
                    @Override
                    public void onTabClick(View v, int position) {
                        if (position >= 0 && position < appIds.size()) {
                            Log.d(
                                    TAG,
                                    "rankStatisticsGS onPageSelected: "
                                            + position
                                            + "\t"
                                            + appIds.get(position));
                            // Only the category with numeric id 4 reports the 70000 event, and
                            // only while GuideFlags.isTipShown is set.
                            if (appIds.get(position) == 4) {
                                if (GuideFlags.isTipShown) {
                                    StatisticsManager2.getInstance()
                                            .reportEventWithValue(
                                                    mContext, 70000,
                                                    "市场推广应用曝光量", 2);
                                }
                            }
                        }
                    }
                }
        );
        // Called after the adapter is set, because jumpToTargetPage returns early while viewPager
        // has no adapter.
        jumpToTargetPage();
    }

    private void registerComplianceListener() {
        complianceManager = SwitchConfig.getInstance(mContext);
        complianceManager.addSwitchListener(complianceListener);
    }

    private void updateNoticeText() {
        // Chooses the compliance notice when the switch enables it, and otherwise the no-data
        // retry wording.
        retryText.setText(complianceManager.isComplianceNoticeEnabled() ?
                mContext.getString(R.string.compliance_content_notice_text) :
                mContext.getString(R.string.nodata_try));
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed() {
        hideProgress();
        retryText.setVisibility(View.VISIBLE);
    }

    /**
     * The gameId argument travels as the category_id extra that jumpToTargetPage matches. A
     * failure to start the activity is printed and swallowed.
     */
    public static void start(Context context, String gameId, boolean isSecondActivity) {
        try {
            Intent intent = new Intent(context, RankingActivity.class);
            intent.putExtra("category_id", gameId);
            intent.putExtra("isSecondActivity", isSecondActivity);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpToTargetPage() {
        Intent intent = getIntent();
        String categoryId = intent.getStringExtra("category_id");
        LogUtil2.debug(TAG, "jumpToTargetPage: " + categoryId);
        // "-1" means no preselection, and an empty fragment list has nothing to select.
        if ("-1".equals(categoryId) || ListUtil.isEmpty(fragments)) {
            return;
        }
        int index = -1;
        for (int i = 0; i < fragments.size(); i++) {
            Bundle bundle = fragments.get(i).getArguments();
            if (bundle == null) {
                continue;
            }
            String id = bundle.getString("category_id");
            // Compares the string ids null-safely. Extra "7" against fragment ids "3", "7", "9"
            // gives index 1, which is handed to setInitialPosition.
            if (TextUtils.equals(id, categoryId)) {
                index = i;
                break;
            }
        }
        if (index == -1 || viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        tabLayout.setInitialPosition(index);
    }
}
