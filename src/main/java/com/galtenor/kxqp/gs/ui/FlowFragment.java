/*
 * Hosts the VIP page as a ViewPager with two tabs: the VIP purchase page at position 0 and the
 * make-money page at position 1. The views are bound in createView, but the pager and its children
 * are built only on the first onVisible. That first build also publishes the page list to
 * FlowManager.fragments for index lookups. A broadcast with the action
 * <package>.action.switch.child.fragment switches tabs, or is remembered in pendingChildIndex
 * while the pager does not exist yet. Visibility changes are forwarded to the VIP child, and back
 * presses go to the current child when it implements BackPressHandler.
 */
package com.galtenor.kxqp.gs.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.imp.MyPagerAdapter;
import com.galtenor.kxqp.community.ui.GameMallActivity;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.make_money.MakeMoneyFragmentV2;
import com.galtenor.kxqp.gs.ui.pay.member.VipMemberFragment;
import com.galtenor.kxqp.gs.ui.pay.member.card.HeaderCard;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员页面的Fragment容器。
 * <p>
 * 包含会员购买与去赚钱两个tab，并为子Fragment配置入口参数。
 */
public class FlowFragment extends LazyLoadFragment implements GameMallVipActivity.BackPressHandler {

    /**
     * The host activity, set in onCreate. The receiver is registered on it there and must be
     * unregistered on the same context in onDestroy.
     */
    private Context context;
    private ViewPager viewPager;
    private View statusBarView;
    private ZmTabLayout tabLayout;
    private List<String> tabTitles;
    private View rootView;
    private VipMemberFragment vipFragment;
    private MakeMoneyFragmentV2 makeMoneyFragment;
    /**
     * Last selected pager position, updated by onPageSelected. The switch receiver compares
     * incoming childIndex values against it.
     */
    private int currentIndex = 0;
    /**
     * Guards initPager so the children are created only once per fragment instance. It is reset in
     * onCreate.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("FlowFragment", "onCreate: xyz");
        // Removing the saved child-fragment state under this key before super.onCreate keeps old
        // child pages from being restored. initPager then creates fresh ones.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        context = getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ".action.switch.child.fragment");
        // Unregistered in onDestroy through the same context field.
        context.registerReceiver(switchReceiver, filter);
        dataLoaded = false;
    }

    @Override
    public void onVisible() {
        super.onVisible();

        LogUtil2.d("FlowFragment", String.format("FlowFragment/onVisible:thread(%s)", Thread.currentThread().getName()));

        if (!dataLoaded) {
            initPager();
            dataLoaded = true;
        }

        // Only the VIP child is told about visibility, and only while it is the page on screen.
        // The make-money page gets no call here.
        if (viewPager != null && viewPager.getCurrentItem() == FlowManager.findVipFragmentIndex()) {
            vipFragment.dispatchVisible(isVisible);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        LogUtil2.d("FlowFragment", String.format("FlowFragment/onInvisible: thread(%s)", Thread.currentThread().getName()));

        if (viewPager != null && viewPager.getCurrentItem() == FlowManager.findVipFragmentIndex() && vipFragment != null) {
            vipFragment.dispatchVisible(isVisible);
        }

        // Resets the entrance type to 0 on hide, so a source passed by an earlier switch broadcast
        // does not carry over to the next visit.
        if (vipFragment != null) {
            vipFragment.setEntranceType(0);
        }
    }

    @Override
    protected boolean loadData() {
        return false;
    }

    /**
     * 接收切换子页面的广播，多tab切换；
     */
    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.d("FlowFragment", "action:" + action);
            if (action != null) {
                if (TextUtils.equals(action, context.getPackageName() + ".action.switch.child.fragment")) {
                    // Missing extras default to 0, which means the VIP page. Nothing happens when
                    // the index equals currentIndex, the last selected pager position.
                    int childIndex = intent.getIntExtra("childIndex", 0);
                    int fromVipSrc = intent.getIntExtra("fromVipSrc", 0);
                    LogUtil2.d("FlowFragment", "onReceive: " + childIndex + " current: " + childIndex + " fromVipSrc:" + fromVipSrc);
                    if (childIndex != currentIndex) {
                        // With the pager built, the tab is switched now and the entrance type goes
                        // to the VIP child. Before that, only the index is kept for initPager and
                        // fromVipSrc is not stored.
                        if (viewPager != null) {
                            selectOuterTab(childIndex);

                            if (vipFragment != null) {
                                vipFragment.setEntranceType(fromVipSrc);
                            }
                        } else {
                            //页面尚未加载，记录待切换的tab
                            pendingChildIndex = childIndex;
                        }
                    }
                }
            }
        }
    };
    private int pendingChildIndex = 0;

    /**
     * Maps childIndex 0 to the VIP page and 1 to the make-money page through FlowManager. Any
     * other value, or a negative index from FlowManager, leaves the tab unchanged.
     */
    private void selectOuterTab(int childIndex) {
        LogUtil2.d("FlowFragment", String.format("FlowFragment/switchOuterTab:thread(%s) childIndex(%s)", Thread.currentThread().getName(), "" + childIndex));
        if (childIndex == 0) {
            int index = FlowManager.findVipFragmentIndex();
            if (index >= 0 && viewPager != null) {
                tabLayout.setInitialPosition(index);
            }
        } else if (childIndex == 1) {
            int index = FlowManager.findMakeMoneyFragmentIndex();
            if (index >= 0 && viewPager != null) {
                tabLayout.setInitialPosition(index);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared list that initPager put into FlowManager, so index lookups no longer
        // see this page's children.
        FlowManager.clearFragments();
        context.unregisterReceiver(switchReceiver);
    }

    protected void bindViews() {
        // Needs both the inflated root and an attached activity. Without them no views are bound,
        // and viewPager and tabLayout stay null.
        if (rootView == null || getActivity() == null) return;
        viewPager = rootView.findViewById(R.id.viewPager);
        statusBarView = rootView.findViewById(R.id.include_status_bar);
        tabLayout = rootView.findViewById(R.id.tabs);
        View tabLayoutContainer = rootView.findViewById(R.id.tab_layout);
        if (ThemeColors.isGreenTheme(context)) {
            if (statusBarView != null) {
                statusBarView.setBackgroundColor(ThemeColors.themeColor);
            }
            tabLayoutContainer.setBackgroundColor(ThemeColors.themeColor);
        }

        //a/b
        if (AbTestConfig.isEnabled(getContext())) {
            ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tabLayout.setLayoutParams(params);
            tabLayout.setCursorColor(0);
            tabLayout.setBackgroundColor(this.getResources().getColor(R.color.c1_black));
            View include_status_bar = rootView.findViewById(R.id.include_status_bar);
            View tab_layout = rootView.findViewById(R.id.tab_layout);
            if (include_status_bar != null) {
                include_status_bar.setBackgroundColor(this.getResources().getColor(R.color.c1_black));
            }
            if (tab_layout != null) {
                tab_layout.setBackgroundColor(this.getResources().getColor(R.color.c1_black));
            }
        }

        final View backView = rootView.findViewById(R.id.back);
        // Under A/B test A or B, the back arrow first lets the current child consume the press and
        // finishes only when it does not. Otherwise it always finishes.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (getActivity() != null) {
                    if (AbTestConfig.isAbTestAEnabled() || AbTestConfig.isAbTestBEnabled()) {
                        if (!canHandleBack()) {
                            getActivity().finish();
                        }
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });

        FragmentActivity activity = getActivity();
        // The back arrow is shown only inside GameMallVipActivity or GameMallActivity, and hidden
        // in any other host.
        if (activity instanceof GameMallVipActivity || activity instanceof GameMallActivity) {
            // 会员页面显示返回按钮
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    private void initPager() {
        // Titles come from the tab_flow_titles array and are matched to pages by position, so the
        // array order must follow the fragment order below.
        String[] titles = ResourceUtil2.getStringArray(context, "tab_flow_titles");
        tabTitles = new ArrayList<>();
        for (String temp : titles) {
            tabTitles.add(temp);
        }
        List<Fragment> fragments = new ArrayList<>();
        //会员fragment
        vipFragment = new VipMemberFragment();
        Bundle vipBundle = new Bundle();
        // The VIP child receives fixed page descriptors plus the purchase extras copied from this
        // fragment's arguments. Without arguments, only the descriptors are set.
        vipBundle.putString("key_current_page_first_des", "会员购买页");
        vipBundle.putString("key_current_page_second_des", "会员购买页");
        Bundle arguments = getArguments();
        if (arguments != null) {
            vipBundle.putParcelable("couponBean", arguments.getParcelable("couponBean"));
            vipBundle.putString("goodsId", arguments.getString("goodsId"));
            vipBundle.putInt("goodsType", arguments.getInt("goodsType", 0));
            vipBundle.putString("entrance", arguments.getString("entrance"));
            vipBundle.putBoolean("finishAfterPay", arguments.getBoolean("finishAfterPay"));
        }
        vipFragment.setArguments(vipBundle);
        fragments.add(vipFragment);

        //赚钱fragment
        makeMoneyFragment = new MakeMoneyFragmentV2();
        fragments.add(makeMoneyFragment);
        // The list order fixes the positions: VIP at 0 and make-money at 1. FlowManager.fragments
        // shares this list for the index lookups in selectOuterTab, onVisible and onInvisible.
        FlowManager.fragments = fragments;
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments, tabTitles, context);
        myPagerAdapter.setOnTabSelectedListener(new MyPagerAdapter.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                if (position == 1) {
                    // Event 153000 is reported when position 1, the make-money page, is selected
                    // through the adapter. The tab click listener below reports the same event on
                    // a click of that tab.
                    StatisticsManager2.getInstance().reportEvent(context, 153000, "vip会员页，点击“去赚钱”");
                }
            }
        });
        viewPager.setAdapter(myPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }
        });
        // With two pages, an offscreen limit of 1 keeps both children alive while either one is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager);
        // An initial tab from the arguments takes precedence. pendingChildIndex is used only when
        // there are no arguments; it is applied directly as a pager position and then cleared. For
        // example, a broadcast with childIndex 1 before the first onVisible leaves
        // pendingChildIndex at 1, and a fragment without arguments then opens on position 1.
        if (getArguments() != null) {
            int childIndex = getArguments().getInt("childIndex", 0);
            if (childIndex != 0) {
                selectOuterTab(childIndex);
            }
        } else if (pendingChildIndex != 0) {
            tabLayout.setInitialPosition(pendingChildIndex);
            pendingChildIndex = 0;
        }

        tabLayout.setOnTabClickListener(new ZmTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(View tab, int position) {
                Log.d("FlowFragment", "rankStatisticsGS onPageSelected: " + position);
                if (position == 0) {

                } else if (position == 1) {
                    StatisticsManager2.getInstance().reportEvent(context, 153000, "vip会员页，点击“去赚钱”");
                }
            }
        });
    }

    protected int getLayoutId() {
        return SwipeResourceUtil.getResourceId(context, "flow_fragment");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a view prepared under the name flow_fragment when ViewRepository has one, and
        // inflates the layout otherwise. Either way, bindViews runs on it before it is returned.
        View view = ViewRepository.getInstance(getContext()).getView("flow_fragment");
        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
        }
        rootView = view;
        bindViews();
        return view;
    }

    /**
     * The VIP group page (VipGroupFragment) selected a tab: the top bar takes the colour of the
     * header under it.
     */
    public void onVipTabSelected(int position) {
        // Ignored until the view exists. HeaderCard.tabColor picks the colour for the VIP tab
        // position, and it replaces any theme or A/B colour set in bindViews.
        if (rootView == null) return;
        int color = HeaderCard.tabColor(rootView.getContext(), position);
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
        View tabLayoutContainer = rootView.findViewById(R.id.tab_layout);
        if (tabLayoutContainer != null) {
            tabLayoutContainer.setBackgroundColor(color);
        }
    }

    private LoadingDialog childLoadingDialog;

    /**
     * A VIP child page (TransFragment) reports its loading state here: the page shows the loading
     * dialog until the child has finished.
     */
    public void setLoadingFinished(boolean finished) {
        // A finished state only dismisses the dialog. An unfinished state creates the dialog on
        // first use and shows it unless it is already up, so repeated false calls keep a single
        // dialog. Nothing is shown once the activity is gone or finishing.
        if (finished) {
            if (childLoadingDialog != null && childLoadingDialog.isShowing()) {
                childLoadingDialog.dismiss();
            }
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (childLoadingDialog == null) {
            childLoadingDialog = new LoadingDialog(getActivity());
        }
        if (!childLoadingDialog.isShowing()) {
            childLoadingDialog.showWithMessage(getString(R.string.loading));
        }
    }

    @Override
    public boolean canHandleBack() {
        // Asks the current page whether it consumed the back press. It returns false for a missing
        // pager or adapter, an out-of-range item, or a page without BackPressHandler, which lets
        // the caller finish.
        if (this.viewPager != null && viewPager.getCurrentItem() >= 0 && this.viewPager.getAdapter() != null) {
            final int currentItem = this.viewPager.getCurrentItem();
            MyPagerAdapter adapter = (MyPagerAdapter) this.viewPager.getAdapter();
            if (adapter.getCount() > currentItem) {
                Fragment fragment = adapter.getItem(currentItem);
                if (fragment != null && fragment instanceof GameMallVipActivity.BackPressHandler) {
                    return ((GameMallVipActivity.BackPressHandler) fragment).canHandleBack();
                }
            }
        }
        return false;
    }
}
