/*
 * Hosts a three-page pager for buying game accounts. The pages are a Google account page, chosen
 * between two fragments by app config and a stored switch, then RiotAccountFragment, then the
 * user's orders page. The "src" intent extra picks the page index. In initOther, src 0 hands the
 * passed CouponBean to the first page and src 1 to the second. onNewIntent writes a new coupon
 * into the chosen page's existing arguments, re-initialises it and moves the tab cursor.
 * onTabSelected recolours the status bar stub and tab strip and reports events for tab changes.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bitmap.ui.imp.MyPagerAdapter;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountCombineVipFragment;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountFragment;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买游戏帐号的界面
 */
public class BuyGameAccountActivity extends DeepBaseActivity<BasePresenter> {
    private View statusBarStub;
    private View tabsContainer;
    private MyPagerAdapter pagerAdapter;
    private int sourceType;
    private ZmTabLayout tabLayout;

    //遮罩
    private View shadowView;

    /**
     * Shows the shadow on the show action and hides it on the hide action; an intent with no
     * action, or any other action, changes nothing.
     */
    private BroadcastReceiver windowShadowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("buy.google.account.action.show.window.shadow".equals(action)) {
                showWindowShadow();
            } else if ("buy.google.account.action.hide.window.shadow".equals(action)) {
                hideWindowShadow();
            }
        }
    };

    @Override
    protected void initOther() {
        super.initOther();
        // Defaults to 0, so a launch through startPage with no extra treats the first page as the
        // source and gives it any coupon.
        sourceType = getIntent().getIntExtra("src", 0);
        statusBarStub = findViewById(R.id.status_stub);
        tabsContainer = findViewById(R.id.tabs_ll);

        List<String> tabNames = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();

        // The combined-VIP fragment is used only when app config supports it and the stored flag
        // is true; it gets only the "from" argument, with no page descriptors or coupon.
        boolean combineVipEnabled = SharedPrefsHelper.open(mContext, "sp_total_info")
                .getBoolean("sp_key_gaccount_combine_vip_online_status", false);

        if (AppConfig.supportsCombineVip(mContext) && combineVipEnabled) {
            GAccountCombineVipFragment gAccountFragment = new GAccountCombineVipFragment();
            Bundle bundle = new Bundle();
            bundle.putString("from", "BuyGameAccountActivity");
            gAccountFragment.setArguments(bundle);
            fragmentList.add(gAccountFragment);
        } else {
            GAccountFragment gAccountFragment = new GAccountFragment();
            Bundle bundle = new Bundle();
            bundle.putString("from", "BuyGameAccountActivity");
            bundle.putString("key_current_page_first_des", "帐号购买页面");
            bundle.putString("key_current_page_second_des", "谷歌账号购买页面");
            // In initOther the coupon reaches the first page only for src 0 and the second page
            // only for src 1 (below); the orders page gets none here.
            if (sourceType == 0) {
                bundle.putParcelable("couponBean", getIntent().getParcelableExtra("couponBean"));
            }
            gAccountFragment.setArguments(bundle);
            fragmentList.add(gAccountFragment);
        }
        // Tab names are added in the same order as fragments, so one index, also used as src,
        // names the same page in both lists.
        tabNames.add(getString(R.string.google_account));

        RiotAccountFragment riotAccountFragment = new RiotAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", "BuyGameAccountActivity");
        bundle.putBoolean("isRiotFragment", true);
        bundle.putString("key_current_page_first_des", "帐号购买页面");
        bundle.putString("key_current_page_second_des", "拳头账号购买页面");
        if (sourceType == 1) {
            bundle.putParcelable("couponBean", getIntent().getParcelableExtra("couponBean"));
        }
        riotAccountFragment.setArguments(bundle);
        fragmentList.add(riotAccountFragment);
        tabNames.add(getString(R.string.riot_account));

        fragmentList.add(GameAccountFragment.newInstance());//我的帐号，一块集成在了购买帐号里
        tabNames.add(getString(R.string.my_order));

        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList, tabNames, this);
        pagerAdapter.setTextSize(18);
        // Selection reported by the adapter and taps on the tab layout both route to the same
        // onTabSelected.
        pagerAdapter.setOnTabSelectedListener(new MyPagerAdapter.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                BuyGameAccountActivity.this.onTabSelected(position);
            }
        });
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps the other two pages alive while off screen, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabClickListener(new ZmTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(View view, int position) {
                onTabSelected(position);
            }
        });

        View backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new src replaces the stored value and serves as the page index: 0 the first account
        // page, 1 the second, 2 the orders page.
        sourceType = intent.getIntExtra("src", 0);
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getItem(sourceType);
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                // The coupon is written into the page's existing arguments Bundle rather than
                // recreating the page; an intent without the extra stores null, clearing an
                // earlier coupon.
                arguments.putParcelable("couponBean", intent.getParcelableExtra("couponBean"));
                // A GAccountFragment under any price layout variant rebuilds through
                // initKwaiPriceLayout. Every other page must implement gameaccount.BasePresenter to
                // take the new coupon.
                if ((!AbTestConfig.isPriceLayoutVariant1() && !AbTestConfig.isPriceLayoutVariant2() && !AbTestConfig.isPriceLayoutVariant3()
                        && !AbTestConfig.isPriceLayoutVariant4() && !AbTestConfig.isPriceLayoutVariant5())
                        || !(fragment instanceof GAccountFragment))
                    ((com.galtenor.kxqp.gs.ui.gameaccount.BasePresenter) fragment).initialize(arguments);
                else {
                    ((GAccountFragment)fragment).initKwaiPriceLayout(arguments);
                }
            }
        }
        // Moves the tab cursor to the page that was just updated.
        tabLayout.moveCursor(sourceType);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tabLayout != null) {
            // Reads src from getIntent() on every resume and gives it to the tab layout as its
            // initial position; this local hides the sourceType field.
            int sourceType = getIntent().getIntExtra("src", 0);
            tabLayout.setInitialPosition(sourceType);
        }
    }

    private void onTabSelected(int position) {
        // Does nothing until initOther has found both views.
        if (statusBarStub == null || tabsContainer == null) {
            return;
        }

        switch (position) {
            case 0:
            // Positions 0 and 2 share the main colour and send the same button and result names,
            // so selecting the orders page reports like switching to the first account page.
            case 2: {
                statusBarStub.setBackgroundResource(R.color.new_main_color);
                tabsContainer.setBackgroundResource(R.color.new_main_color);
                //谷歌购买页面切换
                String firstPage = mPageDes.firstPage;
                String buttonName = "拳头购买页面切换谷歌账号购买页";
                String resultPage = "去Google帐号购买页面";
                BiUploadHelper.getInstance().reportClickSimple(firstPage, null, "主页", buttonName, resultPage);
                break;
            }
            case 1: {
                // Position 1 uses its own background colour, and before the BI click it also sends
                // a statistics event with module 154000 and action 2. Positions other than 0, 1
                // and 2 change nothing.
                statusBarStub.setBackgroundResource(R.color.riot_account_purchase_bg);
                tabsContainer.setBackgroundResource(R.color.riot_account_purchase_bg);
                //点击拳头账号tab
                int moduleType = 154000;
                int actionType = 2;
                String label1 = "拳头账号购买--点击拳头账号tab";
                StatisticsManager2.getInstance().reportEvent(mContext, moduleType, actionType, label1);
                //拳头购买页面切换
                String firstPage = mPageDes.firstPage;
                String buttonName = "谷歌购买页面切换拳头账号购买页面";
                String resultPage = "去拳头帐号购买页面";
                BiUploadHelper.getInstance().reportClickSimple(firstPage, null, "主页", buttonName, resultPage);
                break;
            }
        }
    }


    @Override
    public String getLayoutName() {
        return "activity_game_purchase";
    }

    /**
     * Sets no src, so the activity behaves as for src 0.
     */
    public static void startPage(Context context) {
        Intent intent = new Intent(context, BuyGameAccountActivity.class);
        context.startActivity(intent);
    }

    public static void startPageWithSource(Context context, int type) {
        Intent intent = new Intent(context, BuyGameAccountActivity.class);
        intent.putExtra("src", type);
        context.startActivity(intent);
    }

    /**
     * type is stored as src and decides which account page receives the coupon: 0 the first, 1 the
     * second.
     */
    public static void startPageWithCoupon(Context context, int type, CouponBean couponBean) {
        Intent intent = new Intent(context, BuyGameAccountActivity.class);
        intent.putExtra("src", type);
        intent.putExtra("couponBean", couponBean);
        context.startActivity(intent);
    }

    @Override
    public void onClick(int pos) {

    }

    /**
     * Called from windowShadowReceiver on the show action; the hide action calls hideWindowShadow
     * below.
     */
    private void showWindowShadow() {
        shadowView.setVisibility(View.VISIBLE);
    }

    private void hideWindowShadow() {
        shadowView.setVisibility(View.GONE);
    }
}
