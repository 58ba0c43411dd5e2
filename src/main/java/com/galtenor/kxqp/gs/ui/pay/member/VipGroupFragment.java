/*
 * Hosts the VIP membership pager and decides from the fragment arguments and feature flags whether
 * it shows one, two or three tabs. initViews runs from onViewCreated and sets up the shared
 * fields: tab layout, pager, adapter, header card and purchase footer. It then starts
 * VipMemberModel, whose callbacks later fill the header and footer. Each tab selection restyles
 * the tab strip and cursor, informs the header card, passes the selection to the page now shown
 * and notifies the parent fragment. Every callback relies on initViews having run first, and
 * onDestroyView releases the refresh listener and the loader.
 */
package com.galtenor.kxqp.gs.ui.pay.member;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.gs.exchange.VipFeatureFlags;
import com.galtenor.kxqp.gs.exchange.VipThemeManager;
import com.galtenor.kxqp.gs.ui.FlowFragment;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.pay.member.adapter.MemberPackageTabLayoutAdapter;
import com.galtenor.kxqp.gs.ui.pay.member.theme.VipThemeStyle;
import com.galtenor.kxqp.gs.ui.pay.member.card.VipPlatformFragment;
import com.galtenor.kxqp.gs.ui.pay.member.card.HeaderCard;
import com.galtenor.kxqp.gs.ui.view.VipMemberPurchaseFooter;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout2;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import com.android.app.util.log.AppLogger;
import com.zero.support.core.AppContext;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.ui.pay.member.model.VipMemberModel;
import bus.EventBus;
import vip.ProVipHelper;
import event.VipTabSelectEvent;
import com.galtenor.kxqp.gs.util.NetworkHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import config.VipStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心碎片组
 */
public class VipGroupFragment extends LazyLoadFragment implements VipMemberModel.Callback, VipMemberContract.PageHost, GameMallVipActivity.BackPressHandler {

    private static final String TAG = "VipGroupFragment";

    public ZmTabLayout2 tabLayout;
    public ViewPager2 viewPager;
    public TextView tabTextView;
    public FrameLayout tabContainer;
    public MemberPackageTabLayoutAdapter pagerAdapter;
    public View headerView;
    public HeaderCard headerPresenter;
    public VipMemberPurchaseFooter purchaseFooter;
    /**
     * Created at the end of initViews and unregistered in onDestroyView.
     */
    public RefreshListener refreshListener;
    
    // 头布局数据加载器
    public VipMemberModel headerLoader;

    /**
     * One default colour per tab, used when the v2 footer has three tabs. Entries pair by index
     * with gradientEndColors and are passed to the theme style as fallbacks.
     */
    public int[] gradientStartColors = {
            Color.parseColor("#E7F7F5"),
            Color.parseColor("#FFF2E5"),
            Color.parseColor("#6BCDD3FE")
    };

    public int[] gradientEndColors = {
            Color.parseColor("#10B8A1"),
            Color.parseColor("#2C1400"),
            Color.parseColor("#FF161E3A")
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept so onPageLoaded can find rl_head again later.
        headerView = inflater.inflate(R.layout.vip_member_group_fragment, container, false);
        return headerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view tree exists before any findViewById call.
        initViews(view);
    }

    /**
     * 根据参数计算初始选中的Tab索引
     *
     * @return 目标Tab索引
     */
    public final int getEntryPageIndex(Bundle bundle) {
        // Trace: with a null bundle or presets disabled the result is 0. entry_type 1 gives 0. A
        // coupon of all/VIP/ad-VIP type gives 0, an all-platform coupon gives 2 and any other
        // coupon gives 1. With no coupon, vipType 1 gives 1, otherwise 0. Index 2 is the third
        // tab, which exists only in v2 mode.
        int targetPageIndex = 0;
        if (bundle != null && !AppConfig.getInstance().isTabPresetDisabled()) {
            int entryType = bundle.getInt("entry_type", 0);

            if (entryType == 1) {
                targetPageIndex = 0;
            } else {
                CouponBean couponBean = bundle.getParcelable("couponBean");
                if (couponBean != null) {
                    if (couponBean.isAllTypeCoupon() ||
                            couponBean.isVipTypeCoupon() ||
                            couponBean.isAdVipTypeCoupon()) {
                        targetPageIndex = 0;
                    } else if (couponBean.isAllPlatformTypeCoupon() ||
                            couponBean.isAllPlatformProTypeCoupon()) {
                        targetPageIndex = 2;
                    } else {
                        targetPageIndex = 1;
                    }
                } else {
                    int vipType = bundle.getInt("vipType");
                    if (vipType == 1) {
                        targetPageIndex = 1;
                    }
                }
            }
        }
        return targetPageIndex;
    }

    /**
     * Called through viewPager.post, so the pager already has its adapter and layout when the
     * index is applied.
     */
    private void restoreTabPosition(int targetPageIndex) {
        // 更新tab指示器位置
        tabLayout.setInitialPosition(targetPageIndex);
        
        // 恢复ViewPager位置
        viewPager.setCurrentItem(targetPageIndex, false);
        
        // 手动触发初始状态的底色设置（只在第一个页面时）
        if (targetPageIndex == 0) {
            // A pager already on item 0 sees no page change from setCurrentItem(0), so the first
            // tab's styling is applied directly here.
            onTabSelected(targetPageIndex);
        }
    }

    public void setPagerPosition(int targetPageIndex) {
        pagerAdapter.setSelectedPosition(targetPageIndex);
    }

    /**
     * Example: with the v2 footer on, the theme enabled and position 2, the v2 branch skips the
     * theme and paints plain #F7F7F7. In the non-v2 branch, a theme style drawable replaces
     * backgroundRes.
     */
    public void updateTabBackground(int position) {
        int backgroundRes;
        // 检查是否有入口类型传入
        int entryType = 0;
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            entryType = bundle.getInt("entry_type", 0);
        }
        
        // entry_type 1 shows a single tab, so the left drawable is used whatever the position.
        if (entryType == 1) {
            backgroundRes = VipFeatureFlags.instance.isProjectMoon() ? R.drawable.bg_tab_member_wrap_left_project_moon : R.drawable.bg_tab_member_wrap_left;
        } else {
            backgroundRes = position == 0 ? (VipFeatureFlags.instance.isProjectMoon() ? R.drawable.bg_tab_member_wrap_left_project_moon : R.drawable.bg_tab_member_wrap_left)
                    : R.drawable.bg_tab_member_wrap_right;
        }
        if (!VipStatus.isPurchaseFooterV2Enabled()) {
            if (VipThemeManager.instance.isThemeEnabled()) {
                VipThemeStyle themeStyle = VipThemeManager.instance.getThemeStyle();
                if(null != themeStyle){
                    Drawable cursor = position == 0 ?
                            themeStyle.getFirstTabBackground() : themeStyle.getOtherTabBackground();
                    tabLayout.setBackground(cursor);
                    return;
                }
            }
            tabLayout.setBackgroundResource(backgroundRes);
        } else {
            // v2 版本处理
            if (VipThemeManager.instance.isThemeEnabled() && position < 2) {
                if (null != tabLayout) {
                    VipThemeStyle themeStyle = VipThemeManager.instance.getThemeStyle();
                    if (null != themeStyle) {
                        tabLayout.setBackgroundColor(themeStyle.getTabBackgroundColor(Color.parseColor("#F7F7F7"), position));
                    }else {
                        // 兜底-主题场景会执行这里
                        tabLayout.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    }
                    return;
                }
            }
            tabLayout.setBackgroundColor(Color.parseColor("#F7F7F7"));
        }
    }

    /**
     * Returns 0 before initViews sets viewPager. getCurrentTabIndex returns -1 instead, so callers
     * can tell "no pager" apart from the first tab.
     */
    public int getCurrentTabIndexOrZero(){
        if(viewPager != null){
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    public int getCurrentTabIndex() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return -1;
    }

    /**
     * 获取当前显示的Fragment
     */
    public final Fragment getCurrentFragment() {
        // Reads the pager's current index and asks the adapter for that page. Both fields are null
        // until initViews has run.
        int currentItem = viewPager.getCurrentItem();
        return pagerAdapter.createFragment(currentItem);
    }

    public final void initViews(View view) {
        tabLayout = view.findViewById(R.id.vip_group_tab);
        viewPager = view.findViewById(R.id.vip_group_view_pager);
        tabTextView = view.findViewById(R.id.vip_group_tab_text);
        tabContainer = view.findViewById(R.id.fl_tab_container);
        String entrance = getArguments().getString("entrance");
        View viewHeader = view.findViewById(R.id.rl_head);
        // The default header colour is used only when no theme style exists; otherwise the theme
        // supplies the background.
        if (VipThemeManager.instance.getThemeStyle() == null){
            viewHeader.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.new_main_color));
        }
        headerPresenter = new HeaderCard(entrance);
        headerPresenter.setView(viewHeader);
        headerPresenter.setFragment(this);
        purchaseFooter = view.findViewById(R.id.vip_group_footer);
        
        // 先判断用户当前会员类型
        boolean isProVip = ProVipHelper.isProVip();
        List<String> titles = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();

        // entry_type 为 1 时只显示移动会员
        Bundle bundle = getArguments();
        int entryType = bundle != null ? bundle.getInt("entry_type", 0) : 0;

        // Single-tab mode: one VipMemberFragment at index 0, with the tab strip replaced by a
        // static text view.
        if (entryType == 1) {
            // 只显示移动会员Tab
            titles.add(getString(R.string.mobile_vip));
            VipMemberFragment vipMemberFragment = new VipMemberFragment(purchaseFooter, 0, bundle);
            vipMemberFragment.setArguments(bundle);
            fragmentList.add(vipMemberFragment);
            
            // 隐藏TabLayout，显示静态TextView
            tabLayout.setVisibility(View.GONE);
            tabTextView.setVisibility(View.VISIBLE);
            tabContainer.setBackgroundResource(R.drawable.bg_buy_no_ad_vip);
        } else {
            // 正常流程：按原有逻辑显示Tab
            tabLayout.setVisibility(View.VISIBLE);
            tabTextView.setVisibility(View.GONE);
            
            titles.add(getString(R.string.mobile_vip));
            titles.add(getString(isProVip ? R.string.mobile_pro_vip : R.string.all_platform_vip));

            // 默认加载原有布局
            for (int i = 0; i < titles.size(); i++) {
                // Creates one VipMemberFragment per title, at indices 0 and 1, so each page knows
                // which tab it represents.
                fragmentList.add(new VipMemberFragment(purchaseFooter, i, bundle));
            }

            // v2 版本
            if (VipStatus.isPurchaseFooterV2Enabled()) {
                titles.clear();
                titles.add(AppContext.getContext().getString(R.string.mobile_vip_v2));
                titles.add(AppContext.getContext().getString(R.string.mobile_pro_vip_v2));
                titles.add(AppContext.getContext().getString(R.string.all_platform_vip_v2));
                fragmentList.add(VipPlatformFragment.Companion.newInstance(bundle, headerPresenter, purchaseFooter));
                
                // 启用图片游标模式
                tabLayout.setUseImageCursor(true);
                tabLayout.setCornerRadiusDp(12f);
                tabLayout.setImageCursorHorizontalMargin(1);
                tabLayout.setImageCursorCornerRadiusDp(12f);

                // Starts from the field defaults; a theme style overrides them with its colours
                // for tab 0.
                int[] startColors = gradientStartColors;
                int[] endColors = gradientEndColors;

                // 皮肤渐变色计算
                if (VipThemeManager.instance.getThemeStyle() != null) {
                    VipThemeStyle themeStyle = VipThemeManager.instance.getThemeStyle();
                    startColors = themeStyle.getStartColors(startColors, 0);
                    endColors = themeStyle.getEndColors(endColors, 0);
                    tabLayout.setBackgroundColor(themeStyle.getTabLayoutBackgroundColor());
                    // 皮肤模式开启 配置刷新位置Tab配置
                    tabLayout.setRefreshAllTabsOnSelectionChange(true);
                }

                tabLayout.setTabColors(startColors, endColors);
            }
        }
        
        pagerAdapter = new MemberPackageTabLayoutAdapter(this, fragmentList, titles);
        // 设置 Adapter 类型
        MemberPackageTabLayoutAdapter.TabType adapterType = 
                VipThemeManager.instance.getThemeStyle() != null ? 
                        MemberPackageTabLayoutAdapter.TabType.TYPE_GAME : 
                        MemberPackageTabLayoutAdapter.TabType.TYPE_SELECT_GOLD;
        pagerAdapter.setType(adapterType);
        
        // Example: three tabs give a limit of 3, which keeps every page alive. Math.max prevents
        // 0, since ViewPager2 accepts only positive limits or its default constant.
        int offscreenLimit = Math.max(1, titles.size());
        viewPager.setOffscreenPageLimit(offscreenLimit);
        
        viewPager.setAdapter(pagerAdapter);

        // Bound after setAdapter so the tab layout can read the adapter's pages.
        tabLayout.setViewPager(viewPager);

        // Tab changes reported by the adapter go through onTabChanged, which styles the tabs and
        // also sends analytics.
        pagerAdapter.setOnTabSelectedListener(position -> onTabChanged(position));

        headerLoader = new VipMemberModel(entrance);
        // Results come back asynchronously through onPageLoaded and the section callbacks on this
        // fragment.
        headerLoader.loadMemberInfo(getContext(), null, this);

        int targetPageIndex = getEntryPageIndex(bundle);
        // Posted so the initial index is applied after the pager's first layout pass.
        viewPager.post(() -> restoreTabPosition(targetPageIndex));

        refreshListener = new RefreshListener(this, getContext());
    }

    /**
     * Only adapter-reported changes are reported as clicks. The direct onTabSelected call in
     * restoreTabPosition sends no analytics.
     */
    private void onTabChanged(int position) {
        onTabSelected(position);
        // 上报点击事件
        reportTabClick(position);
    }

    /**
     * 上报Tab点击事件
     *
     * @param position Tab位置
     */
    public final void reportTabClick(int position) {
        // 判断用户当前会员类型
        boolean isProVip = ProVipHelper.isProVip();
        
        BiEventClick biEventClick = new BiEventClick();
        String tabName;

        if (position == 0) {
            tabName = "移动会员-VIP";
        } else if (position == 1 && isProVip) {
            tabName = "移动端pro+-VIP";
        } else {
            tabName = "全平台-VIP";
        }

        biEventClick.current_page = tabName;
        biEventClick.button_name = tabName;
        BiUploadHelper.getInstance().reportClick(biEventClick);

        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
        biEventPageOpen.current_page = tabName;
        BiUploadHelper.getInstance().reportPageOpen(biEventPageOpen);
    }

    public void onTabSelected(int position) {
        // Without network the method stops here, before any styling, header update, page dispatch
        // or parent notification.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) return;
        // Background and cursor are set first. In three-tab theme mode, the block below then
        // replaces both the background colour and the gradients.
        updateTabBackground(position);
        updateCursorColor(position);
        // 皮肤渐变色处理：按 tab 索引刷新配色
        if (VipThemeManager.instance.getThemeStyle() != null &&
                null != pagerAdapter && pagerAdapter.getItemCount() == 3) {
            VipThemeStyle themeStyle = VipThemeManager.instance.getThemeStyle();

            // 动态渐变色方案-皮肤配色优先 - 适配全平台配色
            int[] startColors = themeStyle.getStartColors(gradientStartColors, position);
            int[] endColors = themeStyle.getEndColors(gradientEndColors, position);

            // 设置tabLayout背景色
            tabLayout.setBackgroundColor(themeStyle.getTabBackgroundColor(Color.parseColor("#F7F7F7"), position));
            tabLayout.setTabColors(startColors, endColors);
            tabLayout.requestLayout();
            // 皮肤自适应重新换肤
            VipThemeManager.instance.applyTheme(position,getActivity().findViewById(R.id.flow_parent_layout));
        }
        // The header card learns of the selection before the posted page dispatch runs.
        headerPresenter.onTabSelected(position);
        // Posted so the page lookup uses the pager's settled current item rather than a position
        // that is still changing.
        viewPager.post(() -> dispatchPageSelect(position));
        // Example: with the theme enabled and project-moon off, position 2 calls onVipTabSelected
        // directly. Positions 0 and 1 go out as a VipTabSelectEvent on the event bus instead.
        if (getParentFragment() instanceof FlowFragment) {
            if (VipFeatureFlags.instance.isProjectMoon() && position < 2) {
                EventBus.getInstance().post(new VipTabSelectEvent(position));
            } else {
                if (VipThemeManager.instance.isThemeEnabled() && position < 2) {
                    EventBus.getInstance().post(new VipTabSelectEvent(position));
                } else {
                    ((FlowFragment) getParentFragment()).onVipTabSelected(position);
                }
            }
        }
    }

    /**
     * 调度页面选择事件到当前Fragment
     */
    private void dispatchPageSelect(int position) {
        // The purchase footer is re-pointed only for VipMemberFragment pages. A
        // VipPlatformFragment page receives the position but leaves the footer host as it was.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof VipMemberFragment) {
            purchaseFooter.setHost(currentFragment);
            ((VipMemberFragment) currentFragment).onPageSelected(position);
        } else if (currentFragment instanceof VipPlatformFragment) {
            ((VipPlatformFragment) currentFragment).onPageSelected(position);
        }
    }

    /**
     * 更新游标颜色
     */
    public final void updateCursorColor(int position) {
        Context context = getContext();
        // The context is null while the fragment is detached, and in that case the cursor is left
        // unchanged.
        if (context == null) return;
        
        int cursorColor;
        
        // 检查是否启用皮肤游标
        VipThemeStyle themeStyle = VipThemeManager.instance.getThemeStyle();
        // A theme cursor colour applies to every position, and the position-based defaults below
        // are skipped.
        if (themeStyle != null) {
            // 皮肤模式：使用皮肤配置的游标颜色
            cursorColor = themeStyle.getCursorColor();
            tabLayout.setCursorColor(cursorColor);
            return;
        }
        
        // 默认游标颜色逻辑
        Resources resources = context.getResources();
        if (position == 0) {
            // 移动会员Tab：使用主题色
            cursorColor = VipFeatureFlags.instance.isProjectMoon()
                    ? Color.parseColor("#F1C737")
                    : resources.getColor(R.color.new_main_color);
        } else {
            // 其他Tab
            cursorColor = resources.getColor(R.color.cor_7F5415);
        }
        // 设置游标颜色
        tabLayout.setCursorColor(cursorColor);
    }

    @Override
    public void onPageLoaded(JSONObject page) {
        // Expects the page's "property" object to contain "header" and "footer" objects. A null
        // page or a missing or empty property leaves the UI unchanged.
        JSONObject data = page == null ? null : page.getJSONObject("property");
        // 更新UI
        if (data != null && !data.isEmpty()) {
            if (!NetworkHelper.isNetworkAvailable(getActivity())) return;
            JSONObject header = data.getJSONObject("header");
            AppLogger.d(TAG, "onDataLoaded header : " + header);
            if (header != null) {
                // rl_head is looked up again from the kept root and rebound to the header card,
                // always with index 0.
                View root = headerView.findViewById(R.id.rl_head);
                headerPresenter.setView(root);
                headerPresenter.bindView(root, header, 0);
            }

            JSONObject footer = data.getJSONObject("footer");
            if (footer != null) {
                // 底部
                purchaseFooter.bindPriceData(footer);
            }

        }

    }

    @Override
    public void refreshHeader() {
        AppLogger.d(TAG, "refreshHeaderCard");
        // Reloads only the "member-header" module. The result returns through onSectionLoaded.
        headerLoader.loadSection(getContext(), "member-header", this);
    }

    @Override
    public void onSectionLoaded(JSONObject section) {
        if (section != null && headerPresenter != null) {
            // Null sections are ignored. The header is always refreshed with index 0.
            headerPresenter.refresh(section, 0);
        }
    }

    @Override
    public void onSectionsLoaded(List<JSONObject> sections) {
        // Each section is handed to onSectionLoaded, which drops null entries.
        for (JSONObject section : sections) {
            onSectionLoaded(section);
        }
    }

    /**
     * Vouchers delivered by the model are not used by this fragment.
     */
    @Override
    public void onVouchersLoaded(List<CouponBean> vouchers) {
    }

    @Override
    protected boolean loadData() {
        // The page loads in initViews; showing it again loads nothing more.
        return false;
    }

    @Override
    public boolean canHandleBack() {
        Fragment currentFragment = getCurrentFragment();
        // Pages other than VipMemberFragment never consume back, so the activity handles back on
        // the platform tab.
        if (!(currentFragment instanceof VipMemberFragment)) {
            return false;
        }
        return ((VipMemberFragment) currentFragment).canHandleBack();
    }

    @Override
    public void refreshAllGoods() {
        Fragment currentFragment = getCurrentFragment();
        // Only VipMemberFragment pages reload goods, so the call does nothing on the platform tab.
        if (currentFragment instanceof VipMemberFragment) {
            ((VipMemberFragment) currentFragment).refreshAllGoods();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks cover a view destroyed before initViews had set these fields.
        if (null != refreshListener) {
            refreshListener.unregisterActions();
        }
        if (null != headerLoader) {
            headerLoader.quit();
        }
    }
}
