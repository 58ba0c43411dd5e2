/*
 * Shows a bottom sheet of proxy route nodes as radio buttons and reports the one the user picks.
 * The sheet holds an "optimal" pseudo-node, a "disconnect" pseudo-node, a grid of common nodes, a
 * grid of fast nodes and rows of special nodes. In game-node mode the list comes from
 * OptCityDialogViewModel's LiveData through cityListObserver, bindCityLists and refreshAdapters,
 * and choices are stored per selected package in AccNodeStore. Otherwise initCityList parses a
 * cached JSON list, and refreshFastConnectState restores the checked node from saved region
 * indexes. Checking a node reaches the OnCityClickListener through bindCheckListener and dismisses
 * the sheet. onShow wires the refresh-IP, count-down and download-network controls; switchIp works
 * on an IO thread and hops back to the main thread to close its loading dialog.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.acc.CityBeanList;
import com.galtenor.kxqp.gs.acc.OptCityDialogViewModel;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.abhelper.AbTestAgHelper;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.LeadVipBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.UserAboutInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.FlowInfoHelper;
import com.galtenor.kxqp.gs.helper.LeadVipStateHolder;
import com.galtenor.kxqp.gs.helper.VipCountDownHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.SelectGame;
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo;
import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;
import com.galtenor.kxqp.gs.ui.setting.ExpenseSwitchActivity;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;

import io.github.prototypez.service.account.request.LoginRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The dialog is its own show and dismiss listener, which onCreate registers. It is also an
 * UpdateCallback registered with FlowInfoHelper, so flow-state pushes reach update() while it is
 * attached.
 */
public class OptimalCityListDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, UpdateCallback {

    /**
     * In game-node mode this context is cast to FragmentActivity and to LifecycleOwner, so it must
     * be an activity of that kind.
     */
    private Context context;
    private RadioButton optimalRadio, disconnectRadio;
    private GridView commonGrid, fastGrid;
    private CityAdapter commonAdapter, fastAdapter;
    private LinearLayout specialNodeContainer;
    /**
     * commonCities, fastCities and specialCities hold only the visible subsets. allCities keeps
     * the full parsed list in saved order, and stored region indexes and getCityIndex refer to it.
     * cityList is that same list with the optimal and disconnect pseudo-nodes appended at the end.
     */
    private List<CityBean> commonCities, fastCities, specialCities, allCities;
    /**
     * Receives both the chosen node (onCityItemSelected) and the download-network switch node
     * (onCityChecked).
     */
    private CityListDialog.OnCityClickListener selectListener;
    /**
     * Pseudo-nodes with ids "optimal" and "noconnection" and type -1. refreshAdapters matches
     * these ids to choose their text colours.
     */
    private CityBean optimalCity, disconnectCity;
    /**
     * Holds the buttons outside the grids: optimal, disconnect and each special node.
     * refreshAdapters syncs them by hand, while grid buttons follow their beans through
     * notifyDataSetChanged.
     */
    private List<RadioButton> radioButtons;
    private View progressBar;
    private LinearLayout contentParent;
    /**
     * Waits for the refresh broadcast when no cached list exists. onDetachedFromWindow disposes it
     * only once the list has loaded.
     */
    private Disposable cityLoadDisposable;
    private TextView fastConnectTitle, fastConnectTitle2;
    /**
     * Supplied by the caller. observeSelectGame adds to it, and nothing in this class disposes it.
     */
    private CompositeDisposable disposables;
    private TextView refreshHintText;
    private TextView limitUseVipText;
    private View fastLayout;
    private View normalLineFull;
    private View otherLineFull;
    private View vipLineSmooth;
    private ViewGroup rootView;
    private View specialNodeTitleFlag;
    private int vipActionType = 1; //1购买会员，2 续费会员
    /**
     * Sent together with vipActionType in the open-button click report. bindViews resets both, and
     * updateVipButton switches both to the renewal pair.
     */
    private String vipActionTip = "点击选路选择中的开通按钮";
    /**
     * When true, the open-VIP button starts the login flow and updateVipButton labels it with the
     * login string.
     */
    private boolean loggedIn = false;
    private LeadVipBean leadVipBean = null;
    /**
     * Its firstPage is passed to every report here and picks the dialog name in switchIp.
     * setPageDes replaces it.
     */
    private PageDes pageDes = new PageDes();

    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }


    /**
     * Backs both grids. It keeps the list it is given by reference, so bindCityLists can clear and
     * refill commonCities or fastCities and then call notifyDataSetChanged without building a new
     * adapter.
     */
    private class CityAdapter extends BaseAdapter {
        private List<CityBean> cities;
        private Context context;

        public CityAdapter(Context context, List<CityBean> cl) {
            this.context = context;
            this.cities = cl;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int i) {
            return getCity(i);
        }

        @Override
        public long getItemId(int i) {
            // The grids do not rely on stable ids, so every item reports 0.
            return 0;
        }

        public CityBean getCity(int p) {
            return cities.get(p);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final CityBean city = getCity(i);
            RadioButton rb = (RadioButton) View.inflate(context,
                    R.layout.node_child, null);
            // The new theme swaps the radio drawable. The same check is repeated for every button
            // built in this class.
            if (com.galtenor.kxqp.gs.newappstore.theme.ThemeColors.isNewTheme(context)) {
                rb.setButtonDrawable(R.drawable.selector_regin_select_radio_group_new);
            }
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            rb.setText(city.getName());
            rb.setTag(city);
            // A freshly inflated button has no listener yet, so this call and the one in the
            // disabled branch restore state without triggering a selection.
            rb.setChecked(city.isChecked);
            LogUtil2.d("OptimalCityListDailog", "type:" + (city.getType() == 1) + " time:" +
                    FlowManager.isVipOfferShown());
            // While switching is allowed, a type 1 (fast) node is enabled only when the flow
            // feature is on, and a node whose status is false is disabled whatever its type.
            // Checked nodes get 16sp text, others 12sp. While switching is off, every grid button
            // is unchecked and disabled.
            if (switchEnabled) {
                if (city.getType() == 1) {
                    if (FlowManager.isFlowFeatureEnabled(context)) {
                        rb.setEnabled(true);
                    } else {
                        rb.setEnabled(false);
                    }
                } else {
                    rb.setEnabled(true);
                }

                if (city.isChecked) {
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
                if (city.status == false) {
                    rb.setEnabled(false);
                }
            } else {
                rb.setChecked(false);
                rb.setEnabled(false);
            }
            // The listener is attached last so the setChecked calls above cannot fire it.
            bindCheckListener(rb);
            return rb;
        }
    }

    /**
     * Refills the existing list objects instead of replacing them, because the adapters hold those
     * exact references. Either argument may be null and then leaves that grid empty. The
     * pseudo-nodes, allCities and the adapters are created only on the first call, so later calls
     * only swap contents and redraw.
     */
    public void bindCityLists(List<CityBean> vipList, List<CityBean> commonList) {
        if (commonCities == null) {
            commonCities = new ArrayList<>();
        } else {
            commonCities.clear();
        }

        if (fastCities == null) {
            fastCities = new ArrayList<>();
        } else {
            fastCities.clear();
        }
        // specialCities is only emptied here and never filled, so the data path through this
        // method shows no special rows.
        if (specialCities != null) {
            specialCities.clear();
        }
        if (vipList != null) {
            fastCities.addAll(vipList);
        }

        if (commonList != null) {
            commonCities.addAll(commonList);
        }

        if (cityList == null) {
            cityList = new ArrayList<>();
        }
        // The radio gets its tag and listener here only if bindViews has already inflated it.
        // Otherwise bindViews binds it later.
        if (optimalCity == null) {
            //网络优化
            optimalCity = new CityBean();
            optimalCity.setId("optimal");
            optimalCity.setName(context.getString(R.string.optimal_node));
            optimalCity.setType(-1);
            optimalCity.setGroup(-1);
            cityList.add(optimalCity);

            if(optimalRadio != null){
                optimalRadio.setTag(optimalCity);
                bindCheckListener(optimalRadio);
            }
        }
        if (disconnectCity == null) {
            disconnectCity = new CityBean("noconnection", context.getString(R.string.noconnection));
            disconnectCity.setType(-1);
            disconnectCity.setGroup(2);
            cityList.add(disconnectCity);
            if(disconnectRadio != null){
                disconnectRadio.setTag(disconnectCity);
                bindCheckListener(disconnectRadio);
            }
        }
        if (allCities == null) {
            allCities = new ArrayList<>();
        }

        if (fastAdapter == null) {
            fastAdapter = new CityAdapter(context, fastCities);
        }
        if (commonAdapter == null) {
            commonAdapter = new CityAdapter(context, commonCities);
        }
        if (commonGrid != null) {
            // Columns are min(size, 3) with a floor of 1. For example, 2 nodes give 2 columns, 7
            // give 3, and an empty list still gives 1.
            commonGrid.setNumColumns(Math.max(Math.min(commonCities.size(), 3), 1));
        }
        if (fastGrid != null) {
            fastGrid.setNumColumns(Math.max(Math.min(fastCities.size(), 3), 1));
        }
        fastAdapter.notifyDataSetChanged();
        commonAdapter.notifyDataSetChanged();
    }

    /**
     * LiveData observer for game-node mode. Data missing either list is not bound but still posts
     * the change event. For complete data it replaces cityList with the common nodes followed by
     * the VIP nodes, rebinds the grids, then sets the pseudo-node checks from AccNodeStore for the
     * current package before redrawing.
     */
    public Observer cityListObserver = new Observer<CityBeanList>() {

        @Override
        public void onChanged(@Nullable CityBeanList e) {
            if (e != null) {
                if (e.getCommonList() != null && e.getVipList() != null) {
                    if (cityList != null) {
                        cityList.clear();
                        cityList.addAll(e.getCommonList());
                        cityList.addAll(e.getVipList());
                    }
                    bindCityLists(e.getVipList(), e.getCommonList());

                    if(optimalCity != null){
                        optimalCity.isChecked = AccNodeStore.instance.isCurrentPkgUnset();
                    }
                    if(optimalRadio != null){
                        optimalRadio.setChecked(optimalCity.isChecked);
                    }
                    if(disconnectCity != null){
                        disconnectCity.isChecked = AccNodeStore.instance.isCurrentDisAccGame();
                    }
                    if(disconnectRadio != null){
                        disconnectRadio.setChecked(disconnectCity.isChecked);
                    }
                    refreshAdapters();
                }
                // Posted for any non-null update, including updates whose lists were skipped
                // above.
                RxBus.getInstance().post("select_country_change");
            }
        }

    };

    /**
     * Every SelectGame event on the bus reloads the node list on the main thread, so the checks
     * follow the newly selected game. The subscription lives in the caller's composite.
     */
    private void observeSelectGame() {
        disposables.add(RxBus.getInstance().toObservable(SelectGame.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SelectGame>() {
                    @Override
                    public void accept(SelectGame receive) throws Exception {
                        viewModel.loadCountryAsync();
                    }
                }));
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    private boolean switchEnabled = true;

    /**
     * Has no effect in game-node mode. Otherwise the flag gates every node button and the
     * refresh-IP view. onDismiss sets it back to true, so a disabled state lasts for one showing
     * only.
     */
    public void setSwitchEnabled(boolean enabled) {
        if (AbTestConfig.isGameNodeMode()) {
            return;
        }
        this.switchEnabled = enabled;
        if (switchIpView != null) {
            switchIpView.setEnabled(enabled);
        }
    }

    private boolean showVipTip = false;

    /**
     * refreshVipTip does nothing at all unless this is true.
     */
    public void setShowVipTip(boolean showVipTip) {
        this.showVipTip = showVipTip;
    }

    /** When set, the open-VIP button buys (prepays) even while expense is disabled. */
    private boolean prepayEnabled = false;

    public void setPrepayEnabled(boolean prepayEnabled) {
        this.prepayEnabled = prepayEnabled;
    }

    public void setLeadVipBean(LeadVipBean leadVipBean) {
        this.leadVipBean = leadVipBean;
    }

    public OptimalCityListDialog(Context context, CompositeDisposable subscription,
                                 CityListDialog.OnCityClickListener listener) {
        // Passes 0 for n.
        this(context, subscription, 0, listener);
    }

    /**
     * In game-node mode it attaches the view model and the SelectGame subscription and creates the
     * pseudo-nodes with empty grids. Otherwise it loads the cached list and reads the saved region
     * indexes. cityList has no initializer, so it is still null here and the cached path is taken
     * whenever game-node mode is off.
     */
    public OptimalCityListDialog(Context context, CompositeDisposable subscription, int n,
                                 CityListDialog.OnCityClickListener listener) {
        super(context, R.style.pop_custom_dialog_theme);
        this.context = context;
        this.disposables = subscription;
        this.selectListener = listener;
        if (AbTestConfig.isGameNodeMode()) {
            viewModel = ViewModelProviders.of((FragmentActivity) this.context).get(OptCityDialogViewModel.class);
            viewModel.getCountryData().observe((LifecycleOwner) this.context, cityListObserver);

            observeSelectGame();
            radioButtons = new ArrayList<>();
            // 初始化城市数据
            bindCityLists(null, null);
        } else if (cityList == null || cityList.size() < 1) {
            initCityList();
            radioButtons = new ArrayList<>();
            reginVpnId = GSUtil.getPreVpnRegionIndex(this.context);
            reginPosition = GSUtil.getPreVpnRegionIndexShowOnly(this.context);
            // With the disconnect flag saved, reginVpnId is moved to the last index of cityList,
            // which initCityList fills with the disconnect pseudo-node.
            Boolean isDisconnection = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
            if (isDisconnection) {
                reginVpnId = cityList.size() - 1;
            }
        }
        // One LoadingDialog per sheet, shown and dismissed by switchIp.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this.context);
        }
    }

    /**
     * Saved indexes into allCities from GSUtil: reginVpnId is the saved VPN region and
     * reginPosition the show-only choice. Negative values mean nothing is saved, and every use
     * checks the bounds first.
     */
    private int reginVpnId;
    private int reginPosition;

    /**
     * Parses the cached node JSON, applies live statuses and sorts nodes into the three groups.
     * Hidden nodes (hide 1) stay in allCities so that saved indexes still line up, but they are
     * not shown. A type 0 node in group 0, or one whose id contains "bi" and that has neither
     * group 2 nor hide 2, becomes common. Any other type 0 node, and any node with both group 2
     * and hide 2, becomes special. Type 1 nodes become fast. Only nodes whose showTypePosition is
     * 0 are shown.
     */
    private void initCityList() {
        String cityConfig = SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", "");
        cityList = JsonUtil.parseCityBeans(cityConfig, true);
        updateCityStatus();
        allCities = new ArrayList<>();
        if (cityList != null && cityList.size() > 0) {
            // This branch also runs when the refresh broadcast fills an empty cache, so it swaps
            // the spinner for the content that onCreate hid.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (contentParent != null) {
                contentParent.setVisibility(View.VISIBLE);
            }
            allCities.addAll(cityList);
            commonCities = new ArrayList<>();
            fastCities = new ArrayList<>();
            specialCities = new ArrayList<>();
            for (CityBean city : cityList) {
                LogUtil2.d("OptimalCityListDailog", "initCityList: " + city);
                if (city.getHide() == 1) {
                    continue;
                }
                if (city.getType() == 0 || ((city.getGroup() == 2) && (city.getHide() == 2))) {
                    //是否特殊线路标记
                    if (city.getGroup() == 0 || ((city.getId().contains("bi")) && (city.getGroup() != 2) && (city.getHide() != 2))) {
                        if (city.getShowTypePosition() == 0) {
                            commonCities.add(city);
                        }
                    } else {
                        //特殊线路
                        if (city.getShowTypePosition() == 0) {
                            specialCities.add(city);
                        }
                    }
                } else if (city.getType() == 1) {
                    // 1加速节点
                    if (city.getShowTypePosition() == 0) {
                        fastCities.add(city);
                    }
                }
            }
            //网络优化
            optimalCity = new CityBean();
            optimalCity.setId("optimal");
            optimalCity.setName(context.getString(R.string.optimal_node));
            optimalCity.setType(-1);
            optimalCity.setGroup(-1);
            cityList.add(optimalCity);
            disconnectCity = new CityBean("noconnection", context.getString(R.string.noconnection));
            disconnectCity.setType(-1);
            disconnectCity.setGroup(2);
            cityList.add(disconnectCity);
        } else {
            //没有缓存
            cityLoadDisposable = RxBus.getInstance().toObservable(String.class)
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            if ("com.galtenor.kxqp.gs.dialog.refresh_city_list_action".equals(s)) {
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initCityList();
                                        bindViews(rootView);
                                        show();
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * A status of 1 enables a node and any other value disables it. Nodes whose id is absent from
     * the map keep their previous status.
     */
    private void updateCityStatus() {
        Map<String, Integer> statuses = ProxyConfig.getInstance().getStatuses();
        if (statuses != null && !ListUtil.isEmpty(cityList)) {
            for (CityBean city : cityList) {
                Integer status = statuses.get(city.getId());
                if (status != null) {
                    city.status = status == 1;
                }
            }

        }
    }

    /**
     * Builds a full-width, bottom-anchored window with animation. When the list exists but is
     * empty, it shows the progress bar and hides the content until the refresh broadcast arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_optimal_city_list, null);

        bindViews(rootView);
        setContentView(rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        w.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        w.setAttributes(lp);
        // onAttachedToWindow later removes and re-adds this registration.
        registerStatusListener();

        setOnShowListener(this);
        setOnDismissListener(this);
        if (cityList != null && cityList.size() < 1) {
            progressBar = rootView.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            contentParent = rootView.findViewById(R.id.content_parent);
            contentParent.setVisibility(View.GONE);
        } else {
            bindViews(rootView);
        }
    }

    private void registerStatusListener() {
        FlowInfoHelper.getInstance(context).addListener(this);
    }

    /**
     * Looks up the views, wires the click handlers and resets the VIP-button state. It runs from
     * onCreate, from the refresh broadcast and from onShow in game-node mode, so each step must
     * survive being repeated on the same root.
     */
    private void bindViews(View root) {

        commonGrid = root.findViewById(R.id.gv_common);
        fastGrid = root.findViewById(R.id.gv_fast);
        fastConnectTitle = root.findViewById(R.id.tv_fast_title);
        fastLayout = root.findViewById(R.id.ll_fast_layout);
        // Shows the flow run-out tips when the flow feature is on, otherwise the flow tip dialog,
        // then closes the sheet.
        fastConnectTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (FlowManager.isFlowFeatureEnabled(context)) {
                    FlowManager.getInstance().showFlowRunOutTipsBasic(context,1);
                } else {
                    showFlowTipDialog(context);
                }
                dismiss();
            }
        });
        fastConnectTitle2 = root.findViewById(R.id.tv_fast_title_2);
        fastConnectTitle2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        fastConnectTitle2.setCompoundDrawablePadding(0);
        fastConnectTitle2.setText(context.getString(R.string.fast_connect_node));
        openVipRoot = root.findViewById(R.id.proxy_select_open_vip_root_rl);
        countDownTimeText = root.findViewById(R.id.count_down_time_tv);
        countDownTimeText.setTextColor(Color.parseColor("#FF1E11"));
        openVipButton = root.findViewById(R.id.btn_open_vip);
        openVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // When loggedIn is not set, the purchase page opens only if expense or prepay is enabled.
                // The click always dismisses and reports the current vipActionType.
                if (loggedIn) {
                    //调用登录页面
                    LoginRequest.Builder builder = new LoginRequest.Builder(context).setLoginFrom(0);
                    RouterServices.accountRouter.invokeLogin(builder.build());
                    BiUploadHelper.getInstance().reportDialogClickWithFunction(pageDes.firstPage,"启动页_选择线路弹窗","启动页_选择线路弹窗_开通按钮","进入会员购买页");
                } else {
                    if (FlowManager.isExpenseEnabled() || prepayEnabled) {
                        VipUtil.openGameMallVip(context);
                        BiUploadHelper.getInstance().reportDialogClickWithFunction(pageDes.firstPage,"启动页_选择线路弹窗","启动页_选择线路弹窗_开通按钮","进入会员购买页");
                    }
                }
                dismiss();
                StatisticsManager2.getInstance().reportEvent(context, 150000, vipActionType, vipActionTip);
            }
        });
        // Resets the count-down label and the action type on every bind. updateVipButton and
        // showSpeedUpText may change them again once user info is read.
        countDownTimeText.setVisibility(View.INVISIBLE);
        vipActionType = 1;
        vipActionTip = "点击选路选择中的开通按钮";
        if (AbTestConfig.isOpenVipV3()) {
            openVipButton.setText(context.getString(R.string.open_vip_v3));
        } else {
            openVipButton.setText(context.getString(R.string.vip_price_button));
        }
        // The button stays visible only when expense is enabled or prepay was allowed by the
        // caller.
        if (FlowManager.isExpenseEnabled() || prepayEnabled) {
            openVipButton.setVisibility(View.VISIBLE);
        } else {
            openVipButton.setVisibility(View.INVISIBLE);
        }

        specialNodeContainer = root.findViewById(R.id.ll_special_node);
        specialNodeTitleFlag = root.findViewById(R.id.ll_special_node_title_flag);
        optimalRadio = root.findViewById(R.id.rb_optimal_node);
        if (com.galtenor.kxqp.gs.newappstore.theme.ThemeColors.isNewTheme(context)) {
            optimalRadio.setButtonDrawable(R.drawable.selector_regin_select_radio_group_new);
        }
        // Cleared first so that buttons from an earlier bind are not synced a second time.
        radioButtons.clear();
        radioButtons.add(optimalRadio);
        // Tags and listeners go on only once a list exists. Optimal starts checked, and
        // refreshFastConnectState later sets the real state through refreshAdapters.
        if(cityList != null && cityList.size() > 0){
            optimalRadio.setTag(optimalCity);
            optimalRadio.setChecked(true);
            bindCheckListener(optimalRadio);
        }

        disconnectRadio = root.findViewById(R.id.rb_disconnect_node);
        if (com.galtenor.kxqp.gs.newappstore.theme.ThemeColors.isNewTheme(context)) {
            disconnectRadio.setButtonDrawable(R.drawable.selector_regin_select_radio_group_new);
        }
        radioButtons.add(disconnectRadio);
        if(cityList != null && cityList.size() > 0){
            disconnectRadio.setTag(disconnectCity);
            disconnectRadio.setChecked(false);
            bindCheckListener(disconnectRadio);
        }

        if (commonCities != null) {
            if (commonAdapter == null) {
                commonAdapter = new CityAdapter(context, commonCities);
            }
            commonGrid.setNumColumns(Math.max(Math.min(commonCities.size(), 3), 1));
            commonGrid.setAdapter(commonAdapter);
        }


        // A fast list, even an empty one, shows the open-VIP row. The title is hidden in both
        // branches.
        if (fastCities != null) {
            if (fastAdapter == null) {
                fastAdapter = new CityAdapter(context, fastCities);
            }
            fastGrid.setNumColumns(Math.max(Math.min(fastCities.size(), 3), 1));
            fastGrid.setAdapter(fastAdapter);
            fastConnectTitle.setVisibility(View.GONE);
            openVipRoot.setVisibility(View.VISIBLE);
        } else {
            fastConnectTitle.setVisibility(View.GONE);
            openVipRoot.setVisibility(View.GONE);
        }

        //特殊线路
        if (specialCities != null && specialCities.size() > 0) {
            if (specialNodeTitleFlag != null) {
                specialNodeTitleFlag.setVisibility(View.VISIBLE);
            }
            specialNodeContainer.removeAllViews();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < specialCities.size(); i++) {
                if (i % 2 == 0) {
                    layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                }
                RadioButton child = (RadioButton) View.inflate(context, R.layout.child, null);
                if (ThemeColors.isNewTheme(this.context)) {
                    child.setButtonDrawable(R.drawable.selector_regin_select_radio_group_new);
                }
                child.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                params.gravity = Gravity.CENTER_VERTICAL;
                CityBean specialCity = specialCities.get(i);
                String cityName = specialCity.getName();
                child.setTag(specialCity);
                child.setVisibility(View.VISIBLE);
                child.setText(cityName);
                child.setEnabled(specialCity.status);

                //检查已保存选路状态
                if (reginPosition > -1 && reginPosition < cityList.size()
                        && reginPosition < allCities.size()) {
                    CityBean reginCity = allCities.get(reginPosition);
                    if (reginCity != null && TextUtils.equals(reginCity.getId(), specialCity.getId())) {
                        specialCity.isChecked = true;
                        child.setChecked(specialCity.isChecked);
                    }
                }
                bindCheckListener(child);
                radioButtons.add(child);
                layout.addView(child, params);
                if (layout.getParent() == null) {
                    specialNodeContainer.addView(layout, params1);
                }
            }
        } else {

            if (specialNodeTitleFlag != null) {
                specialNodeTitleFlag.setVisibility(View.GONE);
            }
            // Only game-node mode clears leftover special rows when none remain.
            if(AbTestConfig.isGameNodeMode()){
                if (specialNodeContainer != null) {
                    specialNodeContainer.removeAllViews();
                }
            }

        }

        vipLineSmooth = root.findViewById(R.id.vip_line_smooth);
        normalLineFull = root.findViewById(R.id.normal_line_full);
        otherLineFull = root.findViewById(R.id.other_line_full);

        refreshHintText = root.findViewById(R.id.tv_please_refresh_node);
        limitUseVipText = root.findViewById(R.id.tv_limit_use_vip);
        refreshRefreshHint();
        refreshVipTip();
    }


    /**
     * Shows the free-VIP hint and a green frame on the fast block only for a non-VIP user with no
     * stored one-day-VIP timestamp (still 0). The early return keeps that state; every other case
     * hides the hint and removes the frame.
     */
    public void refreshVipTip() {
        if (showVipTip) {
            long flowTime = SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_buy_one_day_vip", 0L);
            if (!UserInfoHelper.getInstance().isVip(context) && flowTime == 0L) {
                if (limitUseVipText != null && fastLayout != null) {
                    limitUseVipText.setVisibility(View.VISIBLE);
                    limitUseVipText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            GSUtil.requestFreeVip(context, limitUseVipText);
                        }
                    });
                    fastLayout.setBackgroundResource(R.drawable.bg_toast_dialog_green_8dp);
                    return;
                }
            }
            limitUseVipText.setVisibility(View.GONE);
            fastLayout.setBackground(null);
        }
    }

    /**
     * Skips showing while the host activity is finishing. After showing, an empty list stops here,
     * otherwise the hint and the node checks are refreshed.
     */
    @Override
    public void show() {
        if (this.context != null && this.context instanceof Activity) {
            if (((Activity) this.context).isFinishing()) {
                return;
            }
        }
        super.show();

        if (cityList != null && cityList.size() <= 0) {
            return;
        }
        refreshRefreshHint();
        refreshFastConnectState();
    }

    /**
     * The card visibility update runs only after a game has been launched at least once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        boolean hasLaunchedGame = GSUtil.hasLaunchedGame(context);
        if (hasLaunchedGame) {
            AbTestAgHelper.INSTANCE.updateCardVisibility(context, leadVipBean, normalLineFull, otherLineFull, vipLineSmooth, null);
        }
    }

    /**
     * The hint's cut-off time is taken from TimeUtil the first time (when the stored value is 0)
     * and saved. The hint stays visible while the current time is before it. For example, a saved
     * cut-off one hour ahead keeps it visible for that hour.
     */
    private void refreshRefreshHint() {
        if (refreshHintText != null) {
            long date = SharedPrefsHelper.open(context, "sp_config").getLong("sp_show_refresh_date", 0L);
            long curDate = System.currentTimeMillis();
            if (date == 0) {
                date = TimeUtil.getShowRefreshDate();
                SharedPrefsHelper.open(context, "sp_config").putLong3("sp_show_refresh_date", date);
            }
            if (curDate < date) {
                refreshHintText.setVisibility(View.VISIBLE);
            } else if (refreshHintText.getVisibility() != View.GONE) {
                refreshHintText.setVisibility(View.GONE);
            }
        }
        refreshVipTip();
    }

    TextView switchIpView;
    private RelativeLayout openVipRoot;
    private TextView countDownTimeText;
    private Button openVipButton;
    private CountDownTimer countDownTimer;

    /**
     * END_TIME holds epoch seconds, so remaining = END_TIME * 1000 - now. A timer starts only when
     * the remaining time is within (0, 172,800,000] ms, that is up to 2 days. For example, an end
     * 100 seconds away gives about 100 one-second ticks. An empty or unparsable value counts as 0
     * and starts no timer.
     */
    private void startCountDown() {
        if (context == null) return;
        SharedPreferences pre = context
                .getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                                : Context.MODE_MULTI_PROCESS);

        String encryptEndTime = UserInfoHelper.getInstance().getDecryptedString(pre, "END_TIME");
        long time = 0L;
        if (!TextUtils.isEmpty(encryptEndTime)) {
            try {
                time = Long.parseLong(encryptEndTime) * 1000L - System.currentTimeMillis();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                time = 0;
            }
        }

        if ((time > 0) && time <= 2 * 24 * 60 * 60 * 1000) {
            // Kept in a field so that onDismiss can cancel it.
            countDownTimer = new CountDownTimer(time, 1000L) {

                @Override
                public void onTick(long day) {
                    String toastStr;
                    if (UserInfoHelper.getInstance().isVip(OptimalCityListDialog.this.context)) {
                        toastStr = "(已开通" + TimeUtil.formatSeconds(day / 1000L) + ")";
                    } else {
                        toastStr = "(未开通)";
                    }
                    if (ThemeColors.isNewTheme(OptimalCityListDialog.this.context)) {
                        fastConnectTitle.setText(Html.fromHtml(OptimalCityListDialog.this.context.getString(R.string.fast_connect_node) + "<font color='#10B8A1'>" + toastStr + "</font>"));
                    } else {
                        fastConnectTitle.setText(Html.fromHtml(OptimalCityListDialog.this.context.getString(R.string.fast_connect_node) + "<font color='#0F9D58'>" + toastStr + "</font>"));
                    }
                }

                @Override
                public void onFinish() {
                    String toastStr;
                    if (UserInfoHelper.getInstance().isVip(OptimalCityListDialog.this.context)) {
                        toastStr = "(已开通)";
                    } else {
                        toastStr = "(未开通)";
                    }
                    if (ThemeColors.isNewTheme(OptimalCityListDialog.this.context)) {
                        fastConnectTitle.setText(Html.fromHtml(OptimalCityListDialog.this.context.getString(R.string.fast_connect_node) + "<font color='#10B8A1'>" + toastStr + "</font>"));
                    } else {
                        fastConnectTitle.setText(Html.fromHtml(OptimalCityListDialog.this.context.getString(R.string.fast_connect_node) + "<font color='#0F9D58'>" + toastStr + "</font>"));
                    }
                }
            }
                    .start();
        }
    }

    /**
     * Sets the title's VIP suffix, then recomputes the checks. Game-node mode only redraws.
     * Otherwise all beans are unchecked and the checks are chosen from saved state. With
     * auto-connect on (default true) and no show-only index, optimal is checked and
     * autoSelectOptimal also checks allCities[reginVpnId]. If that does not apply, a saved
     * disconnect checks the disconnect node. Failing both, the show-only index is used, then the
     * VPN index.
     */
    public void refreshFastConnectState() {
        String preVip;
        if (UserInfoHelper.getInstance().isVip(context)) {
            preVip = "(已开通)";
        } else {
            preVip = "(未开通)";
        }
        if (ThemeColors.isNewTheme(context)) {
            if (fastConnectTitle != null) {
                fastConnectTitle.setText(Html.fromHtml(context.getString(R.string.fast_connect_node) + "<font color='#10B8A1'>" + preVip + "</font>"));
            }
        } else {
            if (fastConnectTitle != null) {
                fastConnectTitle.setText(Html.fromHtml(context.getString(R.string.fast_connect_node) + "<font color='#0F9D58'>" + preVip + "</font>"));
            }
        }
        if (AbTestConfig.isGameNodeMode()) {
            refreshAdapters();
        } else if (cityList != null && cityList.size() > 0) {
            updateCityStatus();
            reginVpnId = GSUtil.getPreVpnRegionIndex(context);
            reginPosition = GSUtil.getPreVpnRegionIndexShowOnly(context);
            LogUtil2.d("OptimalCityListDailog", "preReginVpnId:" + reginVpnId);
            for (CityBean city : cityList) {
                city.isChecked = false;
            }
            Boolean isDisconnection = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
            Boolean autoConnectOptimal = SharedPrefsHelper.open(context, "sp_proxy_delay_config").getBoolean("auto_connect_optimal_proxy_v2", true);
            if (optimalCity != null && autoConnectOptimal && reginPosition < 0) {
                optimalCity.isChecked = autoConnectOptimal;
                autoSelectOptimal(isDisconnection, autoConnectOptimal, reginVpnId, reginPosition);
            } else {
                if (isDisconnection) {
                    disconnectCity.isChecked = true;
                } else {
                    if (reginPosition > -1 && reginPosition < cityList.size()
                            && reginPosition < allCities.size()) {
                        CityBean reginCity = allCities.get(reginPosition);
                        reginCity.isChecked = true;
                    } else if (reginVpnId > -1 && reginVpnId < cityList.size()
                            && reginVpnId < allCities.size()) {
                        CityBean reginCity = allCities.get(reginVpnId);
                        reginCity.isChecked = true;
                    }
                }
            }
            refreshAdapters();
        }
        // The VIP button and speed-up text are refreshed from the cached user info after the
        // checks are set.
        onUserInfoUpdated(VipCountDownHelper.getInstance(context).getUserInfo());
        showSpeedUpText();
    }

    /**
     * Checks the city at reginVpnId next to optimal when there is no disconnect, auto-connect is
     * on and no show-only index exists. reginVpnId is compared only with the size of allCities.
     */
    private void autoSelectOptimal(boolean isDisconnection, boolean autoConnectOptimal, int reginVpnId, int reginPosition) {
        if (!isDisconnection && autoConnectOptimal && reginPosition < 0) {
            if (cityList != null && cityList.size() > 0) {
                if (reginVpnId < allCities.size()) {
                    CityBean reginCity = allCities.get(reginVpnId);
                    reginCity.isChecked = true;
                }
            }
        }
    }

    /**
     * Grids redraw from their beans, and the loose radio buttons are synced here. When switching
     * is off they are unchecked, disabled and the pseudo-nodes greyed. When it is on, each button
     * follows its bean's status and check. The disconnect node shows red when checked and black
     * otherwise.
     */
    public void refreshAdapters() {
        if (commonAdapter != null) {
            commonAdapter.notifyDataSetChanged();
        }
        if (fastAdapter != null) {
            fastAdapter.notifyDataSetChanged();
        }
        if (radioButtons != null) {
            for (RadioButton radioButton : radioButtons) {
                CityBean bean = (CityBean) radioButton.getTag();
                if (bean != null) {
                    if (bean.isChecked) {
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    } else {
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    }
                    // Disables unavailable nodes. In the enabled branch below,
                    // setEnabled(bean.status) reapplies the same rule.
                    if (!bean.status) {
                        radioButton.setEnabled(false);
                    }

                    if (!switchEnabled) {
                        radioButton.setChecked(false);
                        radioButton.setEnabled(false);
                        if (TextUtils.equals(bean.getId(), "optimal")) {
                            radioButton.setTextColor(context.getResources().getColor(R.color.user_item_normal));
                        } else if (TextUtils.equals(bean.getId(), "noconnection")) {
                            radioButton.setTextColor(context.getResources().getColor(R.color.user_item_normal));
                        }
                    } else {
                        if (TextUtils.equals(bean.getId(), "optimal")) {
                            radioButton.setTextColor(context.getResources().getColor(R.color.text_color_black));
                        }
                        radioButton.setEnabled(bean.status);
                        // The listener from bindCheckListener is detached around this setChecked,
                        // so restoring the state here does not select a city or dismiss the dialog.
                        radioButton.setOnCheckedChangeListener(null);
                        radioButton.setChecked(bean.isChecked);
                        bindCheckListener(radioButton);
                    }
                    if (TextUtils.equals(bean.getId(), "noconnection") && switchEnabled) {
                        if (bean.isChecked) {
                            radioButton.setTextColor(switchEnabled ? Color.RED : context.getResources().getColor(R.color.text_color_black));
                        } else {
                            radioButton.setTextColor(switchEnabled ? Color.BLACK : context.getResources().getColor(R.color.text_color_black));
                        }
                    }

                }
            }
        }
    }

    /**
     * Only a user press counts in game-node mode, so setChecked calls from redraws are ignored
     * there. On a check, the bean is marked and the node is reported with its allCities index and
     * the size of cityList. A VIP node without the flow feature gets the flow tip instead. With a
     * listener present, the sheet closes after any check. An uncheck only marks the bean and
     * passes it to selectCity.
     */
    private void bindCheckListener(RadioButton radioButton) {
        //触发选中接口
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                if(AbTestConfig.isGameNodeMode() && !buttonView.isPressed()){
                    return;
                }
                if ((selectListener != null) && isChecked) {
                    Object tag = buttonView.getTag();
                    if (tag != null && tag instanceof CityBean) {
                        CityBean city = (CityBean) tag;
                        city.isChecked = isChecked;
                        // A VIP node is exempt from the flow-feature gate only when it has both
                        // group 2 and hide 2.
                        if (city.isVipType() && ((city.getGroup() != 2) || (city.getHide() != 2))) {
                            if (FlowManager.isFlowFeatureEnabled(context)) {
                                selectCity(city);
                                selectListener.onCityItemSelected(getCityIndex(city), (CityBean) buttonView.getTag(), cityList.size());
                            } else {
                                showFlowTipDialog(context);
                            }
                        } else {
                            selectCity(city);
                            selectListener.onCityItemSelected(getCityIndex(city), (CityBean) buttonView.getTag(), cityList.size());
                        }
                    }
                    OptimalCityListDialog.this.dismiss();
                } else if (!isChecked) {
                    Object tag = buttonView.getTag();
                    if (tag != null && tag instanceof CityBean) {
                        CityBean city = (CityBean) tag;
                        city.isChecked = isChecked;
                        selectCity(city);
                    }
                }
            }
        });
    }

    /**
     * Acts only in game-node mode with a selected package. A non-VIP user picking a VIP node is
     * ignored. Otherwise the choice is stored for that package; auto-connect nodes reload the list
     * so the resolved node can show, and others just redraw.
     */
    private void selectCity(CityBean city) {
        if (AbTestConfig.isGameNodeMode() && city != null) {
            String pkg = GameOrderRepo.instance.getSelectPkg();
            if (!TextUtils.isEmpty(pkg)) {
                if (!UserInfoHelper.getInstance().isVip(context) && city.isVipType()) {
                    //该节点为vip节点
                    return;
                }
                AccNodeStore.instance.selectCity(city, GameOrderRepo.instance.getSelectPkg());
                if (city.isAutoConnection()) {
                    if (viewModel != null) {
                        viewModel.loadCountryAsync();
                    }
                } else {
                    refreshAdapters();
                }
            }
        }

    }

    private OptCityDialogViewModel viewModel;

    private List<CityBean> cityList;
    private LoadingDialog loadingDialog;


    /**
     * The message and confirm label depend on whether the VIP offer was shown, and "1" fills the
     * placeholder in the first tip. Confirm opens ExpenseSwitchActivity only when the offer was
     * shown; otherwise both buttons just close the dialog.
     */
    public static void showFlowTipDialog(final Context context) {
        String toast = String.format(context.getString(R.string.before_three_day_flow_j_tips), "1");
        DialogUtil2.createConfirmDialog(context, FlowManager.isVipOfferShown() ?
                context.getString(R.string.after_three_day_flow_jk_tips)
                : toast, true, "取消", context.getString(FlowManager.isVipOfferShown() ?
                R.string.go_setting : R.string.agree_and_continue), new DialogUtil2.ConfirmCallback() {
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                if (FlowManager.isVipOfferShown()) {
                    Intent intent = new Intent(context, ExpenseSwitchActivity.class);
                    context.startActivity(intent);
                }
            }
        }).show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed first so the registration from onCreate is not doubled.
        FlowInfoHelper.getInstance(context).removeListener(this);
        registerStatusListener();
    }

    @Override
    public void onDetachedFromWindow() {
        // Pairs with registerStatusListener in onAttachedToWindow.
        FlowInfoHelper.getInstance(context).removeListener(this);
        super.onDetachedFromWindow();
        // While the list is still empty the subscription is kept, so a later refresh broadcast can
        // still fill the sheet.
        if (cityList != null && cityList.size() > 0) {
            if (cityLoadDisposable != null && !cityLoadDisposable.isDisposed()) {
                cityLoadDisposable.dispose();
            }
        }
    }

    /**
     * Only Boolean payloads redraw the fast grid, whose enabled state depends on the flow feature.
     */
    @Override
    public void update(Object data) {
        if (data != null && data instanceof Boolean && fastAdapter != null) {
            fastAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing for an empty list. In game-node mode it reloads, or does the first-time
     * view-model setup if the sheet was built outside that mode. It then starts the count-down,
     * wires the refresh button, sets up whichever download-network variant is active, and reports
     * the show.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if (cityList != null && cityList.size() <= 0) {
            return;
        }

        if (AbTestConfig.isGameNodeMode()) {
            if (viewModel != null) {
                viewModel.loadCountryAsync();
            } else {
                viewModel = ViewModelProviders.of((FragmentActivity) context).get(OptCityDialogViewModel.class);
                viewModel.getCountryData().observe((LifecycleOwner) context, cityListObserver);

                observeSelectGame();
                if (radioButtons == null) {
                    radioButtons = new ArrayList<>();
                }
                bindCityLists(null, null);
                bindViews(rootView);
                viewModel.loadCountryAsync();
            }
        }
        startCountDown();
        bindSwitchButton();
        Boolean isDisconnection = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
        if (AbTestConfig.isSwitchDownNetAj1()) {
            // Moves the refresh view into this row once with weight 1 (the parent check stops a
            // second move) and hides its spacer. When disconnected, the tip is disabled and the
            // flag forced to true. Otherwise a click toggles the flag, reports, sends the
            // change-download-network node and closes the sheet.
            LinearLayout leadTipsLayout = rootView.findViewById(R.id.switch_down_net_aj1);
            leadTipsLayout.setVisibility(View.VISIBLE);
            if (switchIpView != null && switchIpView.getParent() != leadTipsLayout) {
                ((ViewGroup) switchIpView.getParent()).removeView(switchIpView);
                leadTipsLayout.addView(switchIpView, 0);
                LinearLayout.LayoutParams leadTipsLayoutParams = (LinearLayout.LayoutParams) switchIpView.getLayoutParams();
                leadTipsLayoutParams.width = 0;
                leadTipsLayoutParams.weight = 1;
                switchIpView.setLayoutParams(leadTipsLayoutParams);
                switchIpView.setPadding(0, DensityUtil.dip2px(context, 6), 0, DensityUtil.dip2px(context, 6));
                rootView.findViewById(R.id.ip_space).setVisibility(View.GONE);
            }
            TextView leadTips = rootView.findViewById(R.id.tv_switch_down_net);
            leadTips.setEnabled(!isDisconnection);
            if (isDisconnection) {
                LeadVipStateHolder.INSTANCE.setLeadVipFlag(true);
                leadTips.setOnClickListener(null);
            } else {
                leadTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        BiEventClick event = new BiEventClick();
                        event.dialog_name = "启动页_选择线路弹窗";
                        event.button_name = "切换下载线路按钮";
                        BiUploadHelper.getInstance().reportClick(event);
                        LeadVipStateHolder.INSTANCE.setLeadVipFlag(!LeadVipStateHolder.INSTANCE.getLeadVipFlag());
                        if (selectListener != null) {
                            selectListener.onCityChecked(CityBean.buildChangeDownNetNode());
                            dismiss();
                        }
                    }
                });
            }
        } else if (AbTestConfig.isSwitchDownNetAj2()) {
            rootView.findViewById(R.id.switch_down_net_aj2).setVisibility(View.VISIBLE);
            RadioButton localNet = rootView.findViewById(R.id.local_net);
            RadioButton accelerateNet = rootView.findViewById(R.id.accelerate_net);
            // Listeners are removed before the state is restored so that the setChecked calls
            // below do not report or dismiss.
            localNet.setOnCheckedChangeListener(null);
            accelerateNet.setOnCheckedChangeListener(null);
            // Disconnected: local checked and accelerate disabled. Otherwise the flag picks local
            // (true) or accelerate (false), both enabled.
            if (isDisconnection) {
                LeadVipStateHolder.INSTANCE.setLeadVipFlag(true);
                localNet.setChecked(true);
                accelerateNet.setChecked(false);
                accelerateNet.setEnabled(false);
            } else {
                if (LeadVipStateHolder.INSTANCE.getLeadVipFlag()) {
                    localNet.setChecked(true);
                    accelerateNet.setChecked(false);
                    accelerateNet.setEnabled(true);
                } else {
                    localNet.setChecked(false);
                    accelerateNet.setChecked(true);
                    accelerateNet.setEnabled(true);
                }
            }
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Tracker.onCheckedChanged(buttonView, isChecked);
                    // The flag is true exactly when the local-network button fired.
                    LeadVipStateHolder.INSTANCE.setLeadVipFlag(buttonView.getId() == localNet.getId());
                    BiEventClick event = new BiEventClick();
                    event.dialog_name = "启动页_选择线路弹窗";
                    if (LeadVipStateHolder.INSTANCE.getLeadVipFlag()) {
                        event.button_name = "选中本地网络";
                    } else {
                        event.button_name = "选中加速网络";
                    }
                    BiUploadHelper.getInstance().reportClick(event);
                    if (selectListener != null) {
                        selectListener.onCityChecked(CityBean.buildChangeDownNetNode());
                        dismiss();
                    }
                }
            };
            localNet.setOnCheckedChangeListener(listener);
            accelerateNet.setOnCheckedChangeListener(listener);
        }
        BiUploadHelper.getInstance().reportDialogShowWithType("启动页_选择线路弹窗", "启动页", "弹窗", "");
    }

    /**
     * Resets switchEnabled so that a setSwitchEnabled(false) lasts for one showing, and stops the
     * count-down.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        switchEnabled = true;
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * In game-node mode the button is enabled only when the selected package is in a task.
     * Otherwise it keeps the state from setSwitchEnabled. A click refreshes the node, reports and
     * closes the sheet.
     */
    private void bindSwitchButton() {
        switchIpView = rootView.findViewById(R.id.tv_switch);
        if (AbTestConfig.isGameNodeMode()) {
            String pkg = GameOrderRepo.instance.getSelectPkg();
            boolean inTask = PlatSdk.isPackageInTask(pkg);
            if (inTask) {
                switchIpView.setEnabled(true);
            } else {
                switchIpView.setEnabled(false);
            }
        }
        rootView.findViewById(R.id.ip_space).setVisibility(View.VISIBLE);
        switchIpView.setVisibility(View.VISIBLE);
        switchIpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                refreshNode();
                BiEventClick event = new BiEventClick();
                event.dialog_name = "启动页_选择线路弹窗";
                event.button_name = "刷新线路按钮";
                BiEventUploader.getInstance().uploadClickEvent(event);
                dismiss();
            }
        });

    }

    /**
     * Position of the node in allCities. It is 0 when allCities is empty or the city is null, and
     * -1 when the node is missing. For example, the optimal pseudo-node gives -1 in cached mode
     * and 0 in game-node mode, where allCities stays empty.
     */
    public int getCityIndex(CityBean city) {
        int index = 0;
        if (allCities != null && allCities.size() > 0) {
            if (city != null) {
                index = allCities.indexOf(city);
            }
        }
        return index;
    }

    /**
     * Null info skips the button update, but the speed-up text is still refreshed.
     */
    public void onUserInfoUpdated(final UserAboutInfo info) {
        if (info != null) {
            updateVipButton(info.countDownTime);
        }
        showSpeedUpText();
    }

    /**
     * The remaining-time label shows only for a VIP with 0 < restTime < 259,200,000 ms (3 days)
     * and none of the three tip switches off. Under 1 day it shows formatted seconds, under 2 days
     * the 2-day label, otherwise the 3-day label. For example, 30 hours (108,000,000 ms) gives the
     * 2-day label. With expense enabled, a VIP with time left gets renewal (type 2); others get
     * open (type 1) or the login text. Without expense or prepay the button is hidden.
     */
    private void updateVipButton(long restTime) {
        if (openVipRoot != null) {
            openVipRoot.setVisibility(View.VISIBLE);
            boolean isVip = UserInfoHelper.getInstance().isVip(context);
            if (countDownTimeText != null) {
                if (!AbTestConfig.isVipCountDownOff() && !AbTestConfig.isVipTimeTipOff() && !AbTestConfig.isSpeedUpTipOff()) {
                    if (isVip && restTime < (3 * 24 * 60 * 60 * 1000) && restTime > 0) {
                        countDownTimeText.setVisibility(View.VISIBLE);
                        if (restTime < 24 * 60 * 60 * 1000) {
                            countDownTimeText.setText(context.getString(R.string.time_remaining) + TimeUtil.formatSeconds(restTime / 1000));
                        } else if (restTime < 2 * 24 * 60 * 60 * 1000) {
                            countDownTimeText.setText(context.getString(R.string.time_remaining) + context.getString(R.string.sign_2_day));
                        } else {
                            countDownTimeText.setText(context.getString(R.string.time_remaining) + context.getString(R.string.sign_3_day));
                        }
                    } else {
                        countDownTimeText.setVisibility(View.INVISIBLE);
                    }
                }
            }

            if (openVipButton != null) {
                if (FlowManager.isExpenseEnabled()) {
                    if (isVip && restTime > 0) {
                        vipActionType = 2;
                        vipActionTip = "点击选路选择中的续费按钮";
                        openVipButton.setText(context.getString(R.string.vip_renewal));
                    } else {
                        vipActionType = 1;
                        vipActionTip = "点击选路选择中的开通按钮";
                        if (loggedIn) {
                            openVipButton.setText(context.getString(R.string.login));
                        } else {
                            if (AbTestConfig.isOpenVipV3()) {
                                openVipButton.setText(context.getString(R.string.open_vip_v3));
                            } else {
                                openVipButton.setText(context.getString(R.string.vip_price_button));
                            }
                        }
                    }
                } else if (!prepayEnabled) {
                    openVipButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * For non-VIP users, unless any of the three switches is off, the count-down label is
     * overwritten with the speed-up text. The view is looked up here if bindViews has not run.
     */
    private void showSpeedUpText() {
        if (AbTestConfig.isVipCountDownOff()) {
            return;
        }
        if (AbTestConfig.isVipTimeTipOff()) {
            return;
        }
        if (AbTestConfig.isSpeedUpTipOff()) {
            return;
        }
        if (UserInfoHelper.getInstance().isVip(context)) {
            return;
        }
        if (countDownTimeText == null) {
            countDownTimeText = rootView.findViewById(R.id.count_down_time_tv);
        }
        countDownTimeText.setVisibility(View.VISIBLE);
        countDownTimeText.setTextColor(context.getResources().getColor(R.color.height_speed_text_color));
        countDownTimeText.setText(context.getResources().getString(R.string.game_speed_up));
    }

    /**
     * Uses the current package, or the selected game in game-node mode, and passes an empty string
     * when neither is known.
     */
    public void refreshNode() {
        String pkg = GSUtil.getCurrentPackageName();
        if (AbTestConfig.isGameNodeMode()) {
            pkg = GameOrderRepo.instance.getSelectPkg();
        }
        Log.i("OptimalCityListDailog", "SWITCH_IP  change pkg : " + pkg);
        switchIp(TextUtils.isEmpty(pkg) ? "" : pkg);
    }

    /**
     * Offline: toast and report only. Otherwise it shows the loading dialog and works on an IO
     * thread. It reads the current region id for the report, fetches a ReginBean, builds and
     * applies a refreshed box, then switches the proxy, with the second argument true when the
     * package is not in the foreground. A result of 1 counts as success. A null bean or any other
     * result shows the failure toast.
     */
    public void switchIp(String pkg) {
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.net_not_connect));
            BiUploadHelper.getInstance().reportToastShowWithType("网络未连接", pageDes.firstPage, "toast");
        } else {
            if (loadingDialog != null) {
                loadingDialog.showWithMessage(context.getResources().getString(R.string.loading));
            }
            Log.d("OptimalCityListDailog", "" + "SWITCH_IP " + "switchIpWithPackageName: pkg is = " + pkg);
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    String currentRegionId = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id")
                            .getString("sp_key_config_vpn_ip_and_port", "");
                    ReginBean data = GSUtil.getReginBean(context, pkg);
                    if (data == null) {
                        ToastUtil.showToast(context, context.getResources().getString(R.string.ip_switch_fail));
                        BiUploadHelper.getInstance().reportToastShowWithType("线路刷新失败，请切换其他线路后重试", pageDes.firstPage, "toast");
                    } else {
                        String dialogName = "主页选择节点弹框";
                        // When firstPage is the in-game page label, the report uses the
                        // startup-page dialog name instead.
                        if (!TextUtils.isEmpty(pageDes.firstPage) && pageDes.firstPage.equals("游戏内")) {
                            dialogName = "启动页_选择线路弹窗";
                        }
                        BiUploadHelper.getInstance().reportSwitchNodeSimple(context,pageDes.firstPage,dialogName,currentRegionId,"刷新线路按钮","否");
                        ReginBean.ReginBeanBox reginBeanBox = data.buildRefreshIpBeanFromReginBean(null, data);

                        GSUtil.applyReginBeanBox(context, reginBeanBox);
                        boolean isForground = GSUtil.isPackageForeground(context, pkg);
                        LogUtil2.d("OptimalCityListDailog", "switchIpWithPackageName: forground = " + isForground + ", pkg = " + pkg);
                        int success = ProxyConfigHelper.getInstance(context).switchProxyForABOutCR(reginBeanBox.reginBean, !isForground, pkg, "启动页");
                        if (success == 1) {
                            ToastUtil.showToast(context, context.getResources().getString(R.string.ip_switch_success));
                            BiUploadHelper.getInstance().reportToastShowWithType("线路刷新成功，请进入游戏", pageDes.firstPage, "toast");
                        } else {
                            ToastUtil.showToast(context, context.getResources().getString(R.string.ip_switch_fail));
                            BiUploadHelper.getInstance().reportToastShowWithType("线路刷新失败，请切换其他线路后重试", pageDes.firstPage, "toast");
                        }
                    }
                    // Runs after both success and failure so that the loading dialog closes on the
                    // main thread.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                // Dismisses only while the host activity is alive, since its
                                // window may already be gone.
                                if (context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
