/*
 * Store home screen: a header with avatar, name, level, K-coin and diamond balances and VIP
 * expiry, and below it three store tabs. onViewCreated creates a StoreDataLoader that holds this
 * fragment, and it registers a local receiver for three cost actions; onDestroyView undoes both.
 * loadData, onResume, the retry button and some cost broadcasts ask the loader for user info.
 * showUserInfo fills the header from a StoreUserInfo and builds the tabs on its first call only,
 * while showLoadFailed switches the fail view. K-coin and diamond totals are kept as ints so cost
 * broadcasts can lower them locally.
 */
package com.galtenor.kxqp.task.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.galtenor.kxqp.gs.discover.common.SafeClickListener;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.UserUtil;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.SwipeTheme.ResourceHelper;
import com.galtenor.kxqp.task.helper.TaskMarkHelper;
import com.galtenor.kxqp.task.model.StoreUserInfo;
import com.galtenor.kxqp.widget.CircleTransform;
import com.galtenor.kxqp.task.store.common.FailAndTryView;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.task.store.common.PagerSlidingTabStrip;
import com.galtenor.kxqp.task.store.common.DebouncedClickListener;
import com.galtenor.kxqp.task.store.diamond.DiamondMarketFragment;
import com.galtenor.kxqp.task.store.kcoin.CoinStoreFragment;
import com.galtenor.kxqp.task.store.record.StoreRecordFragment;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends LazyLoadFragment {

    private View backButton;
    private TextView buyRecordView;

    private ScrollView scrollView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FailAndTryView failView;

    // 用户信息
    private ImageView avatarView;
    private TextView userNameView;
    private TextView rankNumView, rankNameView;
    private TextView kcoinNumView;
    private TextView diamondNumView;
    private View vipIcon;
    private TextView vipTimeView;

    // 数据加载器
    private StoreDataLoader dataLoader;

    /**
     * Set by the first showUserInfo, so the tabs, and the visit id they carry, are built only once
     * for this fragment instance.
     */
    private boolean initialized = false;
    private StoreUserInfo userInfo;
    /**
     * Integer copies of the balance strings so cost broadcasts can subtract from them; both stay 0
     * until a showUserInfo call parses the strings.
     */
    private int kcoinCount;
    private int diamondCount;

    /**
     * Taken from taskInfoId of the latest user info, but handed to the tabs only when they are
     * first built.
     */
    private String visitId;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(ResourceUtil2.getLayoutId(getActivity(), "store_fragment"), container, false);
        return mainLayout;
    }

    @Override
    protected boolean loadData() {
        // When offline, no request is made and the fail view gets state 2, the same state
        // showLoadFailed sets; otherwise the loader is asked for user info. The method returns
        // true in both cases.
        boolean networkConnected = NetworkStateUtils.isNetworkConnected(getActivity());
        if (!networkConnected) {
            failView.setState(2);
        } else {
            refreshData();
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader exists only between this call and onDestroyView, and onResume calls it
        // without a null check, so this call must run first.
        dataLoader = new StoreDataLoader(this, getActivity());
        bindViews(view);
        bindListeners();

        // The three actions go to the app-local broadcast manager and are dispatched in
        // handleCostIntent; registering here and unregistering in onDestroyView keeps one
        // registration per view.
        IntentFilter intentFilter = new IntentFilter("action.store.cost.kcoin");
        intentFilter.addAction("action.store.cost.diamond");
        intentFilter.addAction("action.store.cost.money");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(costReceiver, intentFilter);
    }

    /**
     * Created together with the fragment, so the same instance is registered in onViewCreated and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver costReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCostIntent(intent);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The receiver is unregistered before the loader is released, so cost broadcasts stop
        // reaching handleCostIntent before dataLoader becomes null.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(costReceiver);

        dataLoader.release();
        dataLoader = null;
    }

    private void bindViews(View view) {
        // 返回按钮
        backButton = ViewUtils.findView("iv_back", view);

        // Scroll View
        scrollView = (ScrollView) ViewUtils.findView("scroll_view", view);

        // 标签页
        viewPager = (ViewPager) ViewUtils.findView("view_pager", view);
        tabStrip = (PagerSlidingTabStrip) ViewUtils.findView("tab", view);

        // 购买记录(Buy record)
        buyRecordView = (TextView) ViewUtils.findView("tv_buy_record", view);

        // 用户信息(User info)
        avatarView = (ImageView) ViewUtils.findView("iv_user_image", view);
        userNameView = (TextView) ViewUtils.findView("tv_user_name", view);
        rankNumView = (TextView) ViewUtils.findView("tv_rank_num", view);
        rankNameView = (TextView) ViewUtils.findView("tv_rank_name", view);
        kcoinNumView = (TextView) ViewUtils.findView("tv_kcoin_num", view);
        diamondNumView = (TextView) ViewUtils.findView("tv_diamond_num", view);
        vipIcon = ViewUtils.findView("iv_vip", view);
        vipTimeView = (TextView) ViewUtils.findView("tv_vip_time", view);

        // 错误占位图
        failView = (FailAndTryView) ViewUtils.findView("fail_view", view);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                getActivity().finish();
            }
        });

        // Runs only when StoreAuthUtils.canPay allows it. The record page is added rather than
        // replaced into the activity's "fl_content", so this screen stays underneath;
        // addToBackStack lets the back key remove it. anim1 serves as the enter and pop-enter
        // animation and anim2 as the exit and pop-exit animation.
        buyRecordView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (StoreAuthUtils.canPay(getActivity())) {
                    StoreRecordFragment storeRecordFragment = new StoreRecordFragment();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    int anim2 = StoreAuthUtils.getExitAnim(getActivity());
                    int anim1 = StoreAuthUtils.getEnterAnim(getActivity());
                    transaction.setCustomAnimations(anim1, anim2, anim1, anim2)
                            .add(ResourceHelper.getId(getActivity(), "fl_content"), storeRecordFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        userNameView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The result of canPay is ignored here; nothing else follows the call.
                StoreAuthUtils.canPay(getActivity());
            }
        });

        failView.setCallback(new FailAndTryView.Callback() {
            @Override
            public void onRetry() {
                refreshData();
            }
        });
    }

    /**
     * Shared by loadData and the retry button of the fail view.
     */
    private void refreshData() {
        dataLoader.loadUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for user info each time the fragment resumes, so the header is reloaded whenever
        // the screen comes back to the front.
        dataLoader.loadUserInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds the K-coin store, DiamondStoreFragment and diamond market tabs. Each child gets a
     * Bundle with visitId, and DiamondStoreFragment reads it in createView, so visitId must
     * already be set when this runs, as showUserInfo ensures.
     */
    private void setupTabs() {
        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        // Add CoinStoreFragment
        fragments.add(new CoinStoreFragment());
        titles.add(ResourceHelper.getString(getActivity(), "store_kcoin"));

        // Add DiamondStoreFragment
        fragments.add(new DiamondStoreFragment());
        titles.add(ResourceHelper.getString(getActivity(), "store_diamond"));

        // Add DiamondMarketFragment
        fragments.add(new DiamondMarketFragment());
        titles.add(ResourceHelper.getString(getActivity(), "buy_diamond"));

        // 传递数据
        final Bundle args = new Bundle();
        args.putString("visit_id", visitId);
        for (Fragment fragment : fragments) {
            fragment.setArguments(args);
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Three pages give a limit of 2, so all tabs, including the nested pager in
        // DiamondStoreFragment, stay alive when the user switches between them.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        tabStrip.setDividerColor(0);
        tabStrip.setTextColor(Color.parseColor("#333333"));
        tabStrip.setIndicatorColor(Color.parseColor("#ff0f9d58"));
        tabStrip.setSelectedTextColor(Color.parseColor("#ff0f9d58"));
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Public so a caller that holds this fragment can pass in loaded user info; the first call
     * also builds the tabs.
     */
    public void showUserInfo(StoreUserInfo userInfo) {
        this.userInfo = userInfo;
        // Set before setupTabs below, so the child tabs receive this id.
        visitId = userInfo.taskInfoId;
        if (!initialized) {
            // 首次加载网络数据时初始化Tab
            setupTabs();
            initialized = true;
        }

        // LV、等级
        rankNumView.setText(String.format("LV.%s", userInfo.rankNum));
        rankNameView.setText(userInfo.rankName);

        try {
            // For example "1200" and "35" become 1200 and 35. If a string is not a number, the
            // exception is caught: that count keeps its old value (0 at first) while the view
            // below still shows the raw string. If only diamondNum fails, kcoinCount has already
            // been updated.
            kcoinCount = Integer.valueOf(userInfo.kcoinNum);
            diamondCount = Integer.valueOf(userInfo.diamondNum);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // K币、钻石数量
        kcoinNumView.setText(userInfo.kcoinNum);
        diamondNumView.setText(userInfo.diamondNum);

        // VIP过期时间
        if (UserUtil.getInstance().isLogin(getActivity()) && UserUtil.getInstance().isVip(getActivity())) {
            String vipExpireTime = UserUtil.getInstance().getVipExpireTime(getActivity());
            vipTimeView.setText(String.format(ResourceHelper.getString(getActivity(), "me_login_tips_vip") + "%s", vipExpireTime));
            vipTimeView.setVisibility(View.VISIBLE);
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
            vipTimeView.setVisibility(View.GONE);
        }

        // 用户名与头像
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String headicon = UserInfoHelper.getInstance().getDecryptedString(sharedPreferences, SpKeys.USER_HEAD_ICON);
        String userName = UserInfoHelper.getInstance().getDecryptedString(sharedPreferences, SpKeys.USER_NICKNAME);
        userNameView.setText(userName);
        // CenterCrop runs before CircleTransform, so the image is first cropped to fill the view
        // and then clipped to a circle; the default avatar shows while loading and on error.
        Glide.with(this)
                .load(headicon)
                .transform(
                        new CenterCrop(),
                        new CircleTransform(getActivity())
                )
                .placeholder(AvatarManager.getDefaultAvatarRes())
                .error(AvatarManager.getDefaultAvatarRes())
                .into(avatarView);

        //默认展示"登录"时的钻石数
        if (!UserUtil.getInstance().isLogin(getActivity())) {
            userNameView.setText(ResourceHelper.getString(getActivity(), "me_login"));
            diamondNumView.setText("0");
        }

        // State 1 is set at the end of every display, in contrast to state 2 in showLoadFailed and
        // in loadData.
        failView.setState(1);
    }

    private void handleCostIntent(Intent intent) {
        String action = intent.getAction();
        // K-coin costs are applied locally with no reload. For example, a count of 500 and a
        // "cost_kcoin" of "120" show 380, and 380 is also passed to TaskMarkHelper under
        // "markTotalMoneyK".
        if ("action.store.cost.kcoin".equals(action)) {
            String costKcoin = intent.getStringExtra("cost_kcoin");
            Log.d("StoreFragment", "StoreFragment/receive ACTION_COST_KCOIN:" + costKcoin);

            if (!TextUtils.isEmpty(costKcoin) && kcoinNumView != null) {
                kcoinCount -= Integer.valueOf(costKcoin);
                kcoinNumView.setText(String.valueOf(kcoinCount));
                TaskMarkHelper.INSTANCE.mark(getActivity(), "markTotalMoneyK", String.valueOf(kcoinCount));
            }
        } else if ("action.store.cost.diamond".equals(action)) {
            String costDiamond = intent.getStringExtra("cost_diamond");
            // Diamond costs are subtracted locally, and then the loader is still asked for fresh
            // user info.
            if (!TextUtils.isEmpty(costDiamond) && diamondNumView != null) {
                diamondCount -= Integer.valueOf(costDiamond);
                diamondNumView.setText(String.valueOf(diamondCount));
            }

            // dataLoader is null after onDestroyView, hence the check.
            if (dataLoader != null) {
                dataLoader.loadUserInfo();
            }
        } else if ("action.store.cost.money".equals(action)) {
            if (dataLoader != null) {
                dataLoader.loadUserInfo();
            }
        }
    }

    public void showLoadFailed() {
        failView.setState(2);
    }

    /**
     * Always false, so StoreActivity never stops a back press here.
     */
    public boolean isBackIntercepted() {
        return false;
    }
}
