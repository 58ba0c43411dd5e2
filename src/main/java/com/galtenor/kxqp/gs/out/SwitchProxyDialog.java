/*
 * Shows a bottom-anchored dialog for choosing the proxy node (city) used by one host package. It
 * also adds two built-in entries: "optimal" and "noconnection". onCreate fills the node lists
 * through one of two loaders, chosen by AbTestConfig.isAccNodeEnabled: loadNodesFromProxy reads
 * AccNodeStore, and loadNodesFromCache parses JSON from shared prefs and restores the checked
 * node. initViews then builds the radios and grids. Every radio check goes through
 * bindRadioListener, and every selection ends in sendSwitchBroadcast. That method records the
 * choice in the static selectedCities map and broadcasts it, so later dialogs for the same package
 * start from it. A FlowInfoHelper listener is registered in onCreate and removed in
 * onDetachedFromWindow.
 */
package com.galtenor.kxqp.gs.out;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.AttachTrackingDialog;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.abhelper.AbTestAgHelper;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.acc.CityBeanList;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LeadVipBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.FlowInfoHelper;
import com.galtenor.kxqp.gs.helper.LeadVipStateHolder;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;
import com.galtenor.kxqp.gs.ui.setting.ExpenseSwitchActivity;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @descrpt 注释： 选择分线弹窗
 */
public class SwitchProxyDialog extends AttachTrackingDialog implements UpdateCallback {

    private static final String TAG = "SwitchProxyDialog";

    /**
     * Used for inflating, shared prefs, string lookup and sending broadcasts; it is the context
     * passed to the constructor.
     */
    private Context context;
    private ViewGroup rootView;
    private RecyclerView commonList;
    private RecyclerView otherList;
    private RecyclerView fastList;
    private TextView fastTitle;
    private Button openVipButton;
    private TextView switchButton;
    private View blankView;
    /**
     * Shown in the first grid. In cache mode it holds type 0 nodes that pass the group 0 or "bi"
     * test in loadNodesFromCache; in proxy mode it holds AccNodeStore's common list.
     */
    private List<CityBean> commonCities = new ArrayList<>();
    /**
     * Type 1 nodes. Their radios are enabled only while FlowManager.isFlowFeatureEnabled holds,
     * and update() refreshes only this grid.
     */
    private List<CityBean> fastCities = new ArrayList<>();
    private List<CityBean> otherCities = new ArrayList<>();
    /**
     * Every node plus the two built-in entries. In cache mode these two are appended last, so
     * optimal sits at size()-2 and noconnection at size()-1. The index defaults in
     * loadNodesFromCache depend on that order. In proxy mode the list holds only the two built-in
     * entries.
     */
    private List<CityBean> allCities = new ArrayList<>();
    /**
     * Snapshot of allCities taken after status and exclusion filtering but before the built-in
     * entries are appended. Its indexes are the "position" values that are broadcast.
     */
    private List<CityBean> originCities = new ArrayList<>();//过滤前的数据列表
    /**
     * Read only by applyStatusAndFilter in cache mode, so it must be set before the dialog is
     * first shown.
     */
    private HashSet<String> excludedIds;//排除的id  dialogue列表展示的节点排除指定ids
    private List<RadioButton> radioButtons = new ArrayList<>();
    /**
     * Fallback index into allCities, checked when no stored or in-memory selection matches any
     * node id.
     */
    private int preSelectedIndex;
    /**
     * Stays -1 unless loadNodesFromCache reads a value. A negative value, with auto-connect on,
     * makes the optimal entry the default.
     */
    private int savedVpnId = -1;
    private PageDes pageDes = new PageDes();
    /**
     * Passed with tipText to StatisticsManager2.uploadClick when the open-VIP button is pressed.
     */
    private int sourceType = 1;//1游戏内部
    private String tipText = "点击选路选择中的开通按钮";
    /**
     * -1 equals WindowManager.LayoutParams.MATCH_PARENT. It is applied in onCreate, so
     * setDialogWidth only takes effect before the dialog is first created.
     */
    private int dialogWidth = -1;
    private String hostPackage;//宿主app 包名
    /**
     * Static, so it outlives each dialog. It maps host package to the bean last sent by
     * sendSwitchBroadcast. loadNodesFromCache reads it as the first-priority selection, and
     * initViews reads it to know whether "noconnection" is active.
     */
    private static Map<String, CityBean> selectedCities = new HashMap<>();
    /**
     * Found lazily on the first call to showSpeedUpHint.
     */
    private TextView countDownTime;//加速游戏提示

    private TextView refreshHint;
    private View vipLineView;
    private View normalLineView;
    private View otherLineView;
    private TextView commonTitle;
    private LinearLayout otherTitleLayout;
    private TextView fastTitleTwo;
    private RelativeLayout vipRootLayout;
    private RadioButton disconnectRadio;
    /**
     * Built-in entries created by the loaders with type -1; their tags route checks through the id
     * branches of bindRadioListener.
     */
    private CityBean optimalCity;
    private CityBean noConnectionCity;

    /**
     * Only stores its arguments; every view and data step waits for onCreate.
     */
    public SwitchProxyDialog(Context context, String hostPackage) {
        super(context, R.style.pop_custom_dialog_theme);
        this.context = context;
        this.hostPackage = hostPackage;
    }

    public void setPageDes(PageDes pageDes) {
        // pageDes.firstPage is sent as the page field of the click reports.
        this.pageDes = pageDes;
    }

    /**
     * 设置排除的ids
     */
    public void setExcludedIds(HashSet<String> excludedIds) {
        this.excludedIds = excludedIds;
    }

    /**
     * Clears the remembered choice for a package, so the next cache-mode dialog falls back to
     * stored prefs. Null or empty names are ignored.
     */
    public static void removeSelectedCity(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (selectedCities.containsKey(packageName)) {
            selectedCities.remove(packageName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; size and position come from the window attributes set below
        // rather than from the layout root.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_in_game_city_list, null);
        setContentView(rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams attributes = window.getAttributes();

        // Width comes from dialogWidth, which defaults to MATCH_PARENT. Height wraps the content
        // and gravity pins the dialog to the bottom edge.
        attributes.width = dialogWidth;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;

        window.setAttributes(attributes);
        // Data must be loaded before initViews, because initViews reads optimalCity,
        // noConnectionCity and the three lists to decide which sections to show.
        if (AbTestConfig.isAccNodeEnabled()) {

            loadNodesFromProxy();
        } else {
            loadNodesFromCache();
        }

        initViews(rootView);

        // Registers this dialog as a FlowInfoHelper listener; the matching removal is in
        // onDetachedFromWindow.
        init();

    }


    private void init() {

        registerObserver();
    }

    private void registerObserver() {
        FlowInfoHelper.getInstance(context).addListener(this);
    }

    /**
     * Binds the two built-in radios and the three grids, wires the VIP, refresh and
     * download-network controls, and then shows the refresh and speed-up hints. It expects one of
     * the loaders to have run first.
     */
    protected void initViews(View rootView) {
        commonList = rootView.findViewById(R.id.rc_common);
        otherList = rootView.findViewById(R.id.rc_other);
        fastList = rootView.findViewById(R.id.rc_fast);
        vipRootLayout = rootView.findViewById(R.id.proxy_select_open_vip_root_rl);
        vipRootLayout.setVisibility(View.VISIBLE);
        // fastTitle and fastTitleTwo look up the same view id, so the empty-fast-list branch below
        // replaces the text set here.
        fastTitle = rootView.findViewById(R.id.tv_fast_title_2);
        fastTitle.setText(context.getString(R.string.fast_connect_node));
        openVipButton = rootView.findViewById(R.id.btn_open_vip);
        switchButton = rootView.findViewById(R.id.tv_switch);
        blankView = rootView.findViewById(R.id.view_blank);
        vipLineView = rootView.findViewById(R.id.vip_line_smooth);
        normalLineView = rootView.findViewById(R.id.normal_line_full);
        otherLineView = rootView.findViewById(R.id.other_line_full);
        commonTitle = rootView.findViewById(R.id.gv_common_title_flag);
        fastTitleTwo = rootView.findViewById(R.id.tv_fast_title_2);
        otherTitleLayout = rootView.findViewById(R.id.ll_other_node_title);


        // Label choice: VIP users see the renewal text; other users see the v3 or price text,
        // depending on the AB flag.
        if (UserInfoHelper.getInstance().isVip(context)) {
            openVipButton.setText(context.getString(R.string.vip_renewal));
        } else {
            if (AbTestConfig.isOpenVipV3()) {
                openVipButton.setText(context.getString(R.string.open_vip_v3));
            } else {
                openVipButton.setText(context.getString(R.string.vip_price_button));
            }
        }
        openVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // When expense is disabled, the click only dismisses the dialog and uploads the
                // statistic; no purchase page opens.
                if (FlowManager.isExpenseEnabled()) {
                    VipUtil.openGameMallVip(context);
                    BiUploadHelper.getInstance().reportIoClickWithDialog(
                            context.getApplicationContext(), pageDes.firstPage, null,
                            "弹框页", "游戏内_悬浮球_选择线路弹窗_开通按钮", "进入会员购买页", hostPackage,
                            "游戏内_悬浮球_选择线路弹窗");
                }
                dismiss();
                StatisticsManager2.getInstance().uploadClick(context, 150000, sourceType, tipText);
            }
        });
        sourceType = 1;
        tipText = "点击选路选择中的开通按钮";
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (FlowManager.isExpenseEnabled()) {
            openVipButton.setVisibility(View.VISIBLE);
        } else {
            openVipButton.setVisibility(View.INVISIBLE);
        }
        RadioButton optimalNodeRadio = rootView.findViewById(R.id.rb_optimal_node);
        if (ThemeColors.isNewStyle(context)) {
            optimalNodeRadio.setButtonDrawable(R.drawable.selector_regin_select_radio_group_new);
        }
        radioButtons.add(optimalNodeRadio);
        // Both loaders always append the two built-in entries, so after onCreate this guard
        // passes.
        if (allCities != null && allCities.size() > 0) {
            optimalNodeRadio.setTag(optimalCity);
            // The checked state is set before the listener is attached, so restoring it does not
            // trigger a selection, broadcast and dismiss.
            optimalNodeRadio.setChecked(optimalCity.isChecked);
            bindRadioListener(optimalNodeRadio);
        }

        disconnectRadio = rootView.findViewById(R.id.rb_disconnect_node);
        if (ThemeColors.isNewStyle(context)) {
            disconnectRadio.setButtonDrawable(R.drawable.selector_regin_select_radio_group_new);
        }
        radioButtons.add(disconnectRadio);
        if (allCities != null && allCities.size() > 0) {
            disconnectRadio.setTag(noConnectionCity);
            disconnectRadio.setChecked(noConnectionCity.isChecked);
            bindRadioListener(disconnectRadio);
        }

        // Replaces a section's title when that section has no nodes to show.
        String unAvailable = context.getResources().getString(R.string.node_expand);

        if (commonCities != null && commonCities.size() > 0) {
            // Column count follows the node count, capped at 3. For example, 2 nodes give 2
            // columns, and 5 nodes give 3 columns laid out as rows of 3 and 2.
            commonList.setLayoutManager(new GridLayoutManager(context, Math.min(commonCities.size(), 3)));
            commonAdapter = new CityNodeAdapter(context, commonCities);
            commonAdapter.setLoadMoreEnabled(false);
            commonList.setAdapter(commonAdapter);
        } else {
            if (commonTitle != null) {
                commonTitle.setText(unAvailable);
            }

            commonList.setVisibility(View.GONE);
        }

        if (fastCities != null && fastCities.size() > 0) {
            fastList.setLayoutManager(new GridLayoutManager(context, Math.min(fastCities.size(), 3)));
            fastAdapter = new CityNodeAdapter(context, fastCities);
            fastAdapter.setLoadMoreEnabled(false);
            fastList.setAdapter(fastAdapter);
        } else {
            if (fastTitleTwo != null) {
                fastTitleTwo.setText(unAvailable);
            }

            fastList.setVisibility(View.GONE);
        }

        if (otherCities != null && otherCities.size() > 0) {
            // The other-nodes grid always uses 2 columns, whatever its size.
            otherList.setLayoutManager(new GridLayoutManager(context, 2));
            otherAdapter = new CityNodeAdapter(context, otherCities);
            otherAdapter.setLoadMoreEnabled(false);
            otherList.setAdapter(otherAdapter);
        } else {
            // Unlike the common and fast sections, the whole title row is hidden here instead of
            // showing the unavailable text.
            otherTitleLayout.setVisibility(View.GONE);
            otherList.setVisibility(View.GONE);
        }


        switchButton.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.GONE);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                BiEventClick click = new BiEventClick();
                click.dialog_name = "游戏内_悬浮球_选择线路弹窗";
                click.button_name = "刷新线路按钮";
                BiEventUploader.getInstance().uploadClickEvent(click);
                // Asks the receiver to refresh nodes for hostPackage; the dialog closes right away
                // without waiting for the result.
                sendRefreshBroadcast();
                dismiss();
            }
        });


        refreshHint = rootView.findViewById(R.id.tv_please_refresh_node);
        refreshDateHint();


        // The download-network controls appear only if the host package has extra data whose XArea
        // JSON parses into a valid DownloadAreaBean.
        if (!TextUtils.isEmpty(hostPackage)) {
            AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(hostPackage);
            if (appExtraBean != null && !TextUtils.isEmpty(appExtraBean.getXArea())) {
                DownloadAreaBean downloadAreaBean = JsonUtil.parseDownloadAreaBean(appExtraBean.getXArea());
                if (downloadAreaBean != null && downloadAreaBean.isValid()) {
                    CityBean cityBean = selectedCities.get(hostPackage);
                    // Disconnection is judged only from the static selectedCities map, not from
                    // noConnectionCity.isChecked.
                    boolean noConnectionChecked = cityBean != null && "noconnection".equals(cityBean.getId());
                    // Two AB layouts are possible: a single toggle button (aj1) or a
                    // local/accelerated radio pair (aj2). If neither flag is set, no download
                    // control is shown.
                    if (AbTestConfig.isDownNetButtonStyle()) {
                        LinearLayout downloadLayout = this.rootView.findViewById(R.id.switch_down_net_aj1);
                        downloadLayout.setVisibility(View.VISIBLE);
                        // Moves the refresh button into the download row at index 0, with width 0
                        // and weight 1, so it shares the row. The parent check stops it from being
                        // moved twice.
                        if (switchButton != null && switchButton.getParent() != downloadLayout) {
                            ((ViewGroup) switchButton.getParent()).removeView(switchButton);
                            downloadLayout.addView(switchButton, 0);
                            LinearLayout.LayoutParams checkSwListParams = (LinearLayout.LayoutParams) switchButton.getLayoutParams();
                            checkSwListParams.width = 0;
                            checkSwListParams.weight = 1;
                            switchButton.setLayoutParams(checkSwListParams);

                            switchButton.setPadding(0, DensityUtil.dip2px(context, 6.0f), 0, DensityUtil.dip2px(context, 6.0f));
                        }

                        View switchDownNetView = this.rootView.findViewById(R.id.tv_switch_down_net);
                        // While disconnected, the toggle is disabled and has no click listener,
                        // and the game state is forced to true, the local-network value.
                        switchDownNetView.setEnabled(!noConnectionChecked);
                        if (noConnectionChecked) {
                            LeadVipStateHolder.INSTANCE.putGameState(hostPackage, true);
                            switchDownNetView.setOnClickListener(null);
                        } else {
                            switchDownNetView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    BiEventClick click = new BiEventClick();
                                    click.dialog_name = "游戏内_悬浮球_选择线路弹窗";
                                    click.button_name = "切换下载线路按钮";
                                    BiUploadHelper.getInstance().reportClick(click);
                                    // Flips the stored state, then broadcasts the currently
                                    // checked bean with changeDownNet set to true.
                                    LeadVipStateHolder.INSTANCE.toggleGameState(hostPackage);
                                    applyCheckedCity();
                                    dismiss();
                                }
                            });
                        }
                    } else if (AbTestConfig.isDownNetRadioStyle()) {
                        this.rootView.findViewById(R.id.switch_down_net_aj2).setVisibility(View.VISIBLE);
                        RadioButton localNetRB = this.rootView.findViewById(R.id.local_net);
                        RadioButton acceleratedNetRB = this.rootView.findViewById(R.id.accelerate_net);
                        // Listeners are cleared before the programmatic setChecked calls so that
                        // restoring state does not run the report, broadcast and dismiss path.
                        localNetRB.setOnCheckedChangeListener(null);
                        acceleratedNetRB.setOnCheckedChangeListener(null);

                        // When disconnected, local network is forced and the accelerated option
                        // cannot be chosen.
                        if (noConnectionChecked) {
                            LeadVipStateHolder.INSTANCE.putGameState(hostPackage, true);
                            localNetRB.setChecked(true);
                            acceleratedNetRB.setChecked(false);
                            acceleratedNetRB.setEnabled(false);
                        } else {
                            // Otherwise the radios mirror the stored per-game state: true means
                            // local network, false means accelerated network.
                            boolean checked = LeadVipStateHolder.INSTANCE.getGameState(hostPackage);
                            if (checked) {
                                localNetRB.setChecked(true);
                                acceleratedNetRB.setChecked(false);
                                acceleratedNetRB.setEnabled(true);
                            } else {
                                localNetRB.setChecked(false);
                                acceleratedNetRB.setChecked(true);
                                acceleratedNetRB.setEnabled(true);
                            }
                        }
                        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Tracker.onCheckedChanged(buttonView, isChecked);
                                // isChecked is not consulted. The state stored is true exactly
                                // when the button that changed is localNetRB, whichever way its
                                // state went.
                                LeadVipStateHolder.INSTANCE.putGameState(hostPackage, buttonView.getId() == localNetRB.getId());
                                BiEventClick click = new BiEventClick();
                                click.dialog_name = "游戏内_悬浮球_选择线路弹窗";
                                // The reported label comes from getLeadVipFlag, not from the game
                                // state that was just stored.
                                if (LeadVipStateHolder.INSTANCE.getLeadVipFlag()) {
                                    click.button_name = "选中本地网络";
                                } else {
                                    click.button_name = "选中加速网络";
                                }
                                BiUploadHelper.getInstance().reportClick(click);
                                applyCheckedCity();
                                dismiss();
                            }
                        };
                        localNetRB.setOnCheckedChangeListener(listener);
                        acceleratedNetRB.setOnCheckedChangeListener(listener);
                    }
                }
            }
        }
        // Runs last, once rootView is fully set up; it finds its TextView in rootView.
        showSpeedUpHint();
    }


    /**
     * 默认未选择自定义节点的时候，默认 选中 自动选择 最优线路，其他的不选中，有选择默认选中
     */
    private void loadNodesFromProxy() {
        // Clearing first keeps a repeated onCreate on the same instance from duplicating entries.
        allCities.clear();
        commonCities.clear();
        otherCities.clear();
        fastCities.clear();
        originCities.clear();

        /* 创建 最优节点 数据，类型为自定义 */
        optimalCity = new CityBean();
        optimalCity.setId("optimal");
        optimalCity.setName(context.getString(R.string.optimal_node));
        optimalCity.setType(-1);
        optimalCity.setGroup(-1);
        allCities.add(optimalCity);

        /* 创建 断开连接 数据，类型为自定义 */
        noConnectionCity = new CityBean("noconnection",  context.getString(R.string.noconnection));
        noConnectionCity.setType(-1);
        noConnectionCity.setGroup(2);
        allCities.add(noConnectionCity);

        /* 获取节点-普通 */
        CityBeanList commonNodeList = AccNodeStore.instance.getCachedCountry(hostPackage);
        boolean disAccGame = AccNodeStore.instance.isDisAccGame(hostPackage);
        CityBean selectedCity = AccNodeStore.instance.getSelectedCity(hostPackage);
        // Both a selected city and the cached country list are needed. Without either, the common
        // and fast grids stay empty and show the unavailable title.
        if (selectedCity != null && commonNodeList != null) {
            CityBeanList selectedCityList = commonNodeList.selectItem(selectedCity, disAccGame);
            commonCities.addAll(selectedCityList.getCommonList());
            fastCities.addAll(selectedCityList.getVipList());
        }

        // Optimal is checked when the package has no node set, and noconnection is checked when
        // acceleration is disabled for the game.
        optimalCity.isChecked = AccNodeStore.instance.isPkgUnset(hostPackage);
        noConnectionCity.isChecked = disAccGame;
    }

    /**
     * 默认未选择自定义节点的时候，默认选中自动选择 最优线路
     */
    private void loadNodesFromCache() {
        allCities.clear();
        commonCities.clear();
        otherCities.clear();
        fastCities.clear();
        originCities.clear();
        // If the stored JSON yields no beans, allCities holds only the two built-in entries after
        // this method.
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_city_config");
        List<CityBean> cityBeans = JsonUtil.parseCityBeans(sp.getString("sp_city_config", ""), true);
        if (!ListUtil.isEmpty(cityBeans)) {
            allCities.addAll(cityBeans);
        }
        // Filtering runs before the snapshot, so excluded ids get no position and positions count
        // only the remaining nodes.
        applyStatusAndFilter();
        originCities.addAll(allCities);

        // Hidden nodes (hide == 1) stay in allCities but go into no grid. Only nodes with
        // showTypePosition 0 are shown.
        for (CityBean cityBean : allCities) {
            cityBean.out = true;
            if (cityBean.getHide() == 1) {
                continue;
            }

            // Example: type 0, group 1, id "jp1" goes to other; type 0, group 1, id "bi3", hide 0
            // goes to common. Type 3, group 2, hide 2 passes the outer test, but the "bi" clause
            // needs group != 2, so it goes to other.
            if ((cityBean.getType() == 0) || (cityBean.getGroup() == 2 && cityBean.getHide() == 2)) {
                if (cityBean.getGroup() == 0 || (cityBean.getId().contains("bi") && cityBean.getGroup() != 2 && cityBean.getHide() != 2)) {
                    if (cityBean.getShowTypePosition() == 0) {
                        commonCities.add(cityBean);
                    }
                } else {
                    if (cityBean.getShowTypePosition() == 0) {
                        otherCities.add(cityBean);
                    }
                }

            } else if ((cityBean.getType() == 1) && cityBean.getShowTypePosition() == 0) {
                fastCities.add(cityBean);
            }


        }

        // Built-in beans from an earlier onCreate on this instance are reused, so they keep their
        // earlier isChecked value.
        if (optimalCity == null) {
            optimalCity = new CityBean();
            optimalCity.setId("optimal");
            optimalCity.setName(context.getString(R.string.optimal_node));
            optimalCity.setType(-1);
            optimalCity.setGroup(-1);
        }
        // Appended after the snapshot, so indexOfCity finds neither entry in originCities.
        allCities.add(optimalCity);
        if (noConnectionCity == null) {
            noConnectionCity = new CityBean("noconnection", context.getString(R.string.noconnection));
            noConnectionCity.setType(-1);
            noConnectionCity.setGroup(2);
        }
        allCities.add(noConnectionCity);

        if (!AbTestConfig.isAccNodeEnabled()) {

            // Default order: the stored region index, then disconnect moves it to size()-1, then
            // auto-connect with no saved id moves it to size()-2. The last rule applied wins. For
            // example, 10 nodes give size 12, so disconnect sets 11 and auto-connect then sets 10.
            preSelectedIndex = GSUtil.getPreVpnRegionIndex(context);

            savedVpnId = GSUtil.getPreVpnRegionIndexShowOnly(context);
            LogUtil2.d(TAG, "preReginVpnId:" + preSelectedIndex);

            SharedPrefsHelper spTotal = SharedPrefsHelper.open(context, "sp_total_info");
            Boolean disConnection = spTotal.getBoolean("sp_disconnectioin", false);
            if (disConnection) {
                preSelectedIndex = allCities.size() - 1;
            }
            SharedPrefsHelper spDelay = SharedPrefsHelper.open(context, "sp_proxy_delay_config");
            Boolean autoConnectOptimal = spDelay.getBoolean("auto_connect_optimal_proxy_v2", true);
            if (autoConnectOptimal && savedVpnId < 0) {
                preSelectedIndex = allCities.size() - 2;
            }

            LogUtil2.d(TAG, "preReginVpnId:" + preSelectedIndex + "disConnection:" + disConnection + " autoConnectOptimal:" + autoConnectOptimal);

            boolean isFound = false;
            String currentId = null;
            // Selection priority: first the in-memory choice for this package, then the persisted
            // "optimal" flag, then the persisted area id.
            CityBean cityBean = selectedCities.get(hostPackage);
            if (cityBean != null) {
                currentId = cityBean.getId();
            }
            if (TextUtils.isEmpty(currentId)) {
                SharedPrefsHelper cacheSharedPrefs = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
                boolean isOptimalCache = cacheSharedPrefs.getBoolean("sp_key_config_vpn_pkg_is_optimal_prefix_" + hostPackage, false);
                LogUtil2.d(TAG, "initData cache gameOptimal:" + isOptimalCache);
                // Sets the optimal index and leaves currentId empty, so the id search below is
                // skipped.
                if (isOptimalCache) {
                    preSelectedIndex = allCities.size() - 2;
                } else {
                    currentId = cacheSharedPrefs.getString("sp_key_config_vpn_pkg_area_prefix" + hostPackage, "");
                }
            }

            if (!TextUtils.isEmpty(currentId)) {
                LogUtil2.d(TAG, "initData cache currentId:" + currentId);
                // Only the first bean with a matching id is checked, because of the break.
                for (int i = 0; i < allCities.size(); i++) {
                    cityBean = allCities.get(i);
                    LogUtil2.d(TAG, "initData current cbean:" + cityBean);
                    if (TextUtils.equals(currentId, cityBean.getId())) {
                        cityBean.isChecked = true;
                        isFound = true;
                        break;
                    }
                }
            }
            LogUtil2.d(TAG, "initData cacheFound:" + isFound);
            // Fallback: an index in range is checked; an out-of-range value such as -1 leaves
            // nothing checked by this step.
            if (!isFound) {
                if (preSelectedIndex > -1 && preSelectedIndex < allCities.size()) {
                    cityBean = allCities.get(preSelectedIndex);
                    cityBean.isChecked = true;
                    // When the fallback lands on optimal, the stored area bean is checked too.
                    // That bean sits earlier in allCities, so applyCheckedCity picks it over
                    // optimal.
                    if (TextUtils.equals(cityBean.getId(), "optimal")) {


                        SharedPrefsHelper cacheSharedPrefs = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
                        String currentId1 = cacheSharedPrefs.getString("sp_key_config_vpn_pkg_area_prefix" + hostPackage, "");
                        if (!TextUtils.isEmpty(currentId1)) {
                            for (int i = 0; i < allCities.size(); i++) {
                                cityBean = allCities.get(i);
                                LogUtil2.d(TAG, "initData current cbean:" + cityBean);
                                if (TextUtils.equals(currentId1, cityBean.getId())) {
                                    cityBean.isChecked = true;
                                    break;
                                }
                            }
                        }

                    }
                }
            } else {
                // An in-memory "optimal" choice likewise also checks the bean that matches the
                // persisted area id.
                if (TextUtils.equals(currentId, "optimal")) {

                    SharedPrefsHelper cacheSharedPrefs = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
                    String currentId1 = cacheSharedPrefs.getString("sp_key_config_vpn_pkg_area_prefix" + hostPackage, "");
                    for (int i = 0; i < allCities.size(); i++) {
                        cityBean = allCities.get(i);
                        LogUtil2.d(TAG, "initData current cbean:" + cityBean + "  currentId  " + currentId1);
                        if (TextUtils.equals(currentId1, cityBean.getId())) {
                            cityBean.isChecked = true;
                            break;
                        }
                    }
                }
            }

        }


    }


    /**
     * Shows the speed-up hint only to non-VIP users, and only when none of the three hide-tip AB
     * plans is active.
     */
    private void showSpeedUpHint() {
        //显示加速提示
        if (!AbTestConfig.hideSpeedTipPlanA() &&
                !AbTestConfig.hideSpeedTipPlanB() &&
                !AbTestConfig.hideSpeedTipPlanC() &&
                !UserInfoHelper.getInstance().isVip(context)
        ) {
            if (countDownTime == null) {
                countDownTime = rootView.findViewById(R.id.count_down_time_tv);
                // This first-lookup color is always replaced by the resource color set two lines
                // below.
                countDownTime.setTextColor(Color.parseColor("#FF1E11"));
            }
            countDownTime.setVisibility(View.VISIBLE);
            countDownTime.setTextColor(context.getResources().getColor(R.color.height_speed_text_color));
            countDownTime.setText(context.getResources().getString(R.string.game_speed_up));
        }
    }


    /**
     * 显示请刷新节点的提示在线路下方
     */
    private void refreshDateHint() {
        // The first call stores TimeUtil.getDeadline() as the refresh date. After that, the hint
        // shows while now is before the stored date and is hidden once that time is reached.
        if (refreshHint != null) {
            SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config");
            long refreshDate = sp.getLong("sp_show_refresh_date", 0L);
            long nowDate = System.currentTimeMillis();
            if (refreshDate == 0) {
                refreshDate = TimeUtil.getDeadline();
                SharedPrefsHelper.open(context, "sp_config").putLong("sp_show_refresh_date", refreshDate);
            }

            if (nowDate < refreshDate) {
                refreshHint.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) refreshHint.getLayoutParams();
                // A -6dp top margin is applied once, only while the margin is still 0, which pulls
                // the hint up under the lines.
                if (layoutparams.topMargin == 0) {
                    layoutparams.topMargin = -DensityUtil.dip2px(context, 6.0f);
                }
            } else if (refreshHint.getVisibility() != View.GONE) {
                refreshHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each adapter is created only when its list is non-empty and stays null otherwise, which
     * update() checks.
     */
    CityNodeAdapter commonAdapter;
    CityNodeAdapter otherAdapter;
    CityNodeAdapter fastAdapter;


    /**
     * Copies server status onto the beans: a value of 1 means true, and any other value means
     * false. Ids missing from the map keep their current status. The excluded ids are then
     * removed.
     */
    private void applyStatusAndFilter() {
        Map<String, Integer> statuses = ProxyConfig.getInstance().getStatuses();
        if (statuses != null && !ListUtil.isEmpty(allCities)) {
            for (CityBean cityBean : allCities) {
                Integer status = statuses.get(cityBean.getId());
                if (status != null) {
                    cityBean.status = status == 1;
                }
            }
        }
        if (excludedIds != null && excludedIds.size() > 0 && !ListUtil.isEmpty(allCities)) {
            // The iterator is used so that removing beans while walking the list does not throw
            // ConcurrentModificationException.
            Iterator<CityBean> iterator = allCities.iterator();
            while (iterator.hasNext()) {
                CityBean cityBean = iterator.next();
                if (excludedIds.contains(cityBean.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Uses List.indexOf and so CityBean.equals. It returns -1 for the built-in entries, for null,
     * and for every bean in proxy mode, where originCities stays empty.
     */
    public int indexOfCity(CityBean cityBean) {
        if (originCities != null && originCities.size() > 0 && cityBean != null) {
            return originCities.indexOf(cityBean);
        }
        return -1;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in onCreate, so FlowInfoHelper stops calling update on this
        // dialog.
        FlowInfoHelper.getInstance(context).removeListener(this);
    }

    @Override
    public void update(Object o) {
        // Only Boolean payloads count. Just the fast grid is rebound, because only type 1 radios
        // depend on flow state in bindItem.
        if (o != null && o instanceof Boolean) {
            if (fastAdapter != null) {
                fastAdapter.notifyDataSetChanged();
            }
        }
    }

    class CityNodeAdapter extends BaseRecyclerAdapter<CityBean> {

        public CityNodeAdapter(Context context, List<CityBean> items) {
            super(context, items);
        }

        @Override
        protected int getLayoutType(int viewType, ViewGroup parent) {
            // The item layout is looked up by resource name through ResourceUtil2.
            return ResourceUtil2.getLayoutId(context, "node_child");
        }

        @Override
        protected void bindItem(ViewHolder holder, int position) {
            CityBean cityBean = getItem(position);
            RadioButton radioButton = (RadioButton) holder.findView(ResourceUtil2.getId(context, "node_rd"));
            if (ThemeColors.isNewStyle(context)) {
                radioButton.setButtonDrawable(R.drawable.selector_regin_select_radio_group_new);
            }
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            radioButton.setText(cityBean.getName());
            // The bean is stored as the radio's tag so the shared listener can tell which node was
            // checked.
            radioButton.setTag(cityBean);
            radioButton.setChecked(cityBean.isChecked);

            LogUtil2.d(TAG, "type:" + (cityBean.getType() == 1)
                    + " time:" + FlowManager.isVipOfferShown());
            // Type 1 nodes can be chosen only while the flow feature is on; other types start
            // enabled.
            if (cityBean.getType() == 1) {
                if (FlowManager.isFlowFeatureEnabled(context)) {
                    radioButton.setEnabled(true);
                } else {
                    radioButton.setEnabled(false);
                }
            } else {
                radioButton.setEnabled(true);
            }

            // Text size is set in sp: 16 for the checked node and 12 for all others.
            if (cityBean.isChecked) {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }


            // Runs after the type check, so a node whose status is false is disabled whatever its
            // type.
            if (!cityBean.status) {
                radioButton.setEnabled(false);
            }
            bindRadioListener(radioButton);
        }
    }

    /**
     * 选择地区之后，判断是否是高速线路，根据情况弹框，
     * 或调用 {@link #selectCity(CityBean)} 来向宿主发送广播
     */
    private void bindRadioListener(RadioButton radioButton) {
        // Acts only when a radio becomes checked, and every such check ends in dismiss. Type 1:
        // VIP users select the node; otherwise, with the offer shown and the expense switch off,
        // the flow tip opens; otherwise, with the offer shown, the VIP page opens. If the offer is
        // not shown, nothing but dismiss happens. Type 0 nodes and the two built-in ids are
        // selected directly.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                if (isChecked) {
                    Object tag = buttonView.getTag();
                    if (tag != null && tag instanceof CityBean) {
                        CityBean city = (CityBean) tag;
                        if (city.getType() == 1) {
                            GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(hostPackage);
                            String datafinderGameId = app != null ? app.datafinder_game_id : "";
                            if (UserInfoHelper.getInstance().isVip(context)) {
                                BiUploadHelper.getInstance().reportDialogClickWithGame(
                                        pageDes.firstPage, "游戏内_悬浮球_选择线路弹窗",
                                        "游戏内_悬浮球_选择线路弹窗_点击高速线路", "进入会员购买页",
                                        hostPackage, datafinderGameId);
                                //已经是vip加速
                                selectCity(city);
                            } else if (FlowManager.isVipOfferShown() && !FlowManager.isExpenseSwitchOn()) {
                                BiUploadHelper.getInstance().reportDialogClickWithGame(
                                        pageDes.firstPage, "游戏内_悬浮球_选择线路弹窗",
                                        "游戏内_悬浮球_选择线路弹窗_点击高速线路", "进入会员购买页",
                                        hostPackage, datafinderGameId);
                                /* 开启流量付费提示 */
                                showFlowTipDialog(context);
                            } else if (FlowManager.isVipOfferShown() && !UserInfoHelper.getInstance().isVip(context)) {
                                BiUploadHelper.getInstance().reportDialogClickWithGame(
                                        pageDes.firstPage, "游戏内_悬浮球_选择线路弹窗",
                                        "游戏内_悬浮球_选择线路弹窗_点击高速线路", "进入会员购买页",
                                        hostPackage, datafinderGameId);
                                // 打开会员购买页
                                VipUtil.openGameMallVip(context);
                            }
                        } else if (city.getType() == 0) {
                            // Same group 0 or "bi" test used to place nodes in the common grid; it
                            // only picks the report label here.
                            if (city.getGroup() == 0 || city.getId().contains("bi")) {
                                BiUploadHelper.getInstance().reportDialogClick(pageDes.firstPage,
                                        "节点切换弹窗普通节点切换区域",
                                        "游戏内部选择线路弹框中-高速线路",
                                        "选择线路");
                            } else {
                                BiUploadHelper.getInstance().reportDialogClick(pageDes.firstPage,
                                        "节点切换弹窗其他节点节点切换区域",
                                        "游戏内部选择线路弹框中-普通线路",
                                        "选择线路");
                            }
                            /* 普通线路直接选择 */
                            selectCity(city);
                        } else if (city.getId().equals("noconnection")) {
                            /* 直接选择 */
                            selectCity(city);
                        } else if (city.getId().equals("optimal")) {
                            /* 直接选择 */
                            selectCity(city);
                        }
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * 选择高速线路时提示开启流量付费，可前往设置页
     */
    public static void showFlowTipDialog(Context context) {
        // Static, so it can be shown without a dialog instance. With the offer shown, the message
        // is the later text and confirm opens ExpenseSwitchActivity; otherwise the earlier text
        // with "1" filled in is used and confirm only closes.
        String tips = String.format(context.getString(R.string.before_three_day_flow_j_tips), "1");
        DialogUtil2.createDialog(context, FlowManager.isVipOfferShown() ? context.getString(R.string.after_three_day_flow_jk_tips) :
                tips,
                true, "取消", context.getString(
                        FlowManager.isVipOfferShown() ? R.string.go_setting : R.string.agree_and_continue)
                , new DialogUtil2.ConfirmCallback() {
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                if (FlowManager.isVipOfferShown()) {
                    Intent intentflow = new Intent(context, ExpenseSwitchActivity.class);
                    context.startActivity(intentflow);
                }
            }
        }).show();
    }

    public void setDialogWidth(int dialogWidth) {
        // Read only in onCreate, so it must be called before the first show.
        this.dialogWidth = dialogWidth;
    }

    /**
     * 为当前选中的地区发送切换下载线路的广播
     */
    private void applyCheckedCity() {
        // Broadcasts the first checked bean in allCities order; if nothing is checked, no
        // broadcast is sent. It always marks the broadcast as a download-network change.
        CityBean checkedCity = null;
        for (CityBean cityBean : allCities) {
            if (cityBean.isChecked) {
                checkedCity = cityBean;
                break;
            }
        }
        if (checkedCity != null) {
            sendSwitchBroadcast(checkedCity, true);
        }
    }

    private void selectCity(CityBean city) {
        // In acc-node mode the choice is also stored in AccNodeStore, which loadNodesFromProxy
        // reads next time.
        if (AbTestConfig.isAccNodeEnabled()) {
            AccNodeStore.instance.selectCity(city, hostPackage);
        }
        sendSwitchBroadcast(city, false);
    }

    private void sendSwitchBroadcast(CityBean cityBean, boolean isDownRegion) {
        LogUtil2.d(TAG, " sendBroadcastToSwitchCityBean mCurrentHostPkg:"
                + hostPackage + ", cityBean = " + cityBean);
        // The choice is recorded before broadcasting, so the next dialog for this package sees it
        // even if no receiver handles the intent.
        selectedCities.put(hostPackage, cityBean);
        Intent intentSwitch = new Intent(context.getPackageName() +
                ".ACTION_SWITCH_PROXY_PERFORM_RADIO_CLICK");
        intentSwitch.putExtra("cityBean", cityBean);
        // position is -1 for the built-in entries and in proxy mode. count includes the two
        // built-in entries, so 10 nodes give a count of 12.
        intentSwitch.putExtra("position", indexOfCity(cityBean));
        intentSwitch.putExtra("changeDownNet", isDownRegion);//是下载信息
        intentSwitch.putExtra("key_host_app_pkg", hostPackage);
        intentSwitch.putExtra("count", allCities.size());
        context.sendBroadcast(intentSwitch);
    }

    /**
     * 刷新线路的广播
     */
    private void sendRefreshBroadcast() {
        Log.d("SwitchProxyDialog", "SWITCH_IP in game send broadcast refreshIp()");
        // The action is prefixed with this app's package name, and only the host package is sent.
        Intent intent = new Intent(context.getPackageName() + ".ACTION_SWITCH_PROXY_FOR_REFRESH");
        intent.putExtra("key_host_app_pkg", hostPackage);
        context.sendBroadcast(intent);
    }

    @Override
    public void show() {
        // The show event is reported after super.show; the game id is an empty string when no app
        // record is found for hostPackage.
        super.show();
        BiEventDialogShow event = new BiEventDialogShow();
        event.dialog_type = "弹窗";
        event.current_page = "游戏内";
        event.dialog_name = "游戏内_悬浮球_选择线路弹窗";
        event.game_packagename = hostPackage;
        GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(hostPackage);
        String gameId = app != null ? app.datafinder_game_id : "";
        event.set__items("game", gameId);
        BiEventUploader.getInstance().uploadDialogShowEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The line-card visibility is updated only once a game has been launched.
        if (GSUtil.hasLaunchedGame(context)) {
            LeadVipBean leadVipBean = LeadVipStateHolder.INSTANCE.getLeadVipBean();
            AbTestAgHelper.INSTANCE.updateCardVisibility(context, leadVipBean,
                    normalLineView, otherLineView, vipLineView, hostPackage);
        }
    }
}
