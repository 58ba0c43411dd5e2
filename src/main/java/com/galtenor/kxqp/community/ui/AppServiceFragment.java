/*
 * Builds the service tab's list of entrance rows for a game detail page and wires each row's
 * button and analytics. Arguments written by newInstance are read back in onCreate, and
 * setupEntrances fills the container once the view exists. Each passed entrance gets a row whose
 * button opens either the account purchase page or a confirmation dialog leading to a web page. An
 * A/B flag decides how dividers are laid out and whether extra account-purchase rows are appended
 * from a stored preference. A bus subscription turns visibility messages into focus events for the
 * exposure tracker, and that subscription's lifetime is tied to mCompositeDisposable.
 */
package com.galtenor.kxqp.community.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.viewtracker.ExRelativeLayout;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.ui.common.util.CouponCodeUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AppServiceFragment extends BaseLazyFragment {

    /**
     * The tab constants choose the expose-area label in getExposeArea. The two string constants
     * are the bus messages that switch tracker focus on and off in setupEntrances.
     */
    public static int TAB_DETAIL = 1;
    public static int TAB_SERVICE = 2;
    public static String EXPOSE_BI_VISIBLE = "expose_bi_visible";
    public static String EXPOSE_BI_GONE = "expose_bi_gone";
    private LinearLayout entranceContainer;
    private List<Entrance> entrances;
    private boolean isResumed;
    private String pkgName;
    private boolean isGms;
    private int apkFrom;
    /**
     * The default only holds when there are no arguments. With arguments but no position key,
     * getInt returns 0, which matches neither tab, so getExposeArea returns an empty string.
     */
    private int showPosition = TAB_SERVICE;
    private String gameId;

    public static AppServiceFragment newInstance(ArrayList<Entrance> entrances,String pkgName,boolean isGms,int apkFrom,int position,String gameId){
        AppServiceFragment fragment = new AppServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_entrances", entrances);
        bundle.putString("key_pkg_name", pkgName);
        bundle.putBoolean("key_is_gms", isGms);
        bundle.putInt("key_apk_from", apkFrom);
        bundle.putInt("key_SHOW_POSITION", position);
        bundle.putString("key_game_id", gameId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used, and every piece of data comes from the arguments.
        return null;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its default, entrances stays null, and
        // setupEntrances then returns before building anything.
        Bundle bundle = getArguments();
        if (bundle != null){
            entrances = bundle.getParcelableArrayList("key_entrances");
            pkgName = bundle.getString("key_pkg_name");
            isGms = bundle.getBoolean("key_is_gms");
            apkFrom = bundle.getInt("key_apk_from");
            showPosition = bundle.getInt("key_SHOW_POSITION");
            gameId = bundle.getString("key_game_id");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the rows needs entranceContainer, which setupView looks up by id.
        setupEntrances();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void setupView() {
        entranceContainer = (LinearLayout) findViewById2(R.id.ll_entrances);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_detail_service;
    }

    private void setupEntrances() {
        FragmentActivity activity = getActivity();
        // Returns early if the activity is not valid or there are no entrances. In both cases no
        // rows are built and no bus subscription is made.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (this.entrances == null || entrances.isEmpty()) {
            return;
        }
        // Clearing first means the container only ever holds the rows from this pass.
        entranceContainer.removeAllViews();
        for (int index = 0; index < this.entrances.size(); index++) {
            final Entrance entrance = this.entrances.get(index);
            LogUtil2.debug("AppServiceFragment", "setupAgentRechargeEntrances: " + entrance);
            ExRelativeLayout entranceLayout = (ExRelativeLayout) LayoutInflater.from(context).inflate(R.layout.recharge_entrance_item, entranceContainer, false);
            TextView entranceTitle = entranceLayout.findViewById(R.id.entrance_title);
            entranceTitle.setText(entrance.title);
            Button entranceBtn = entranceLayout.findViewById(R.id.entrance_btn);
            // The exposure tracker gets a 1-based order, the same value used for
            // expose_banner_order below, so the first entrance is reported as "1".
            BiUploadHelper.getInstance().bindTrackerViewEntrance(entranceLayout, true, true, trackRxBus, mCompositeDisposable, entrance, 0,this.pkgName ,getExposeArea(),String.valueOf(index+1),gameId);
            // The content event is built once per row, before any click, and captured as final, so
            // it describes the entrance that row was built for.
            final BiEventContent contentEvent = new BiEventContent();
            contentEvent.current_page = getCurrentPage();
            contentEvent.expose_banner_area = getExposeArea();
            contentEvent.expose_banner_order = index + 1 +"";
            contentEvent.content_type = "详情页";
            contentEvent.link_address = entrance.url;
            contentEvent.link_mapping_name = entrance.title;
            contentEvent.game_packagename = this.pkgName;
            contentEvent.set__items("game", this.pkgName);
            contentEvent.function_name = "代充充值购买";
            entranceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    //谷歌账号跳转游戏账号购买页面
                    if (AbTestConfig.isBuyGameAccountEnabled() && entrance.isAppDetailBuyGa()) {
                        BuyGameAccountActivity.startPage(context);

                        BiEventClick event = new BiEventClick();
                        event.current_page = "详情页";
                        event.button_name = "详情页_账号获取按钮";
                        event.button_function = "进入谷歌账号页";
                        event.game_packagename = pkgName;
                        contentEvent.set__items("game", pkgName);
                        BiUploadHelper.getInstance().reportButtonClick("详情页", "", "", "详情页_账号获取按钮", "进入谷歌账号页", pkgName, pkgName);
                    } else {
                        DialogUtil.showDialog(activity, new ContainerDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogFragment dialog) {
                                // The web page opens first, and a failure in the statistics report
                                // is caught and printed, so it cannot stop the BI content report
                                // or the dialog dismissal that follow.
                                CommonWebViewActivity.startActivity(context, entrance.url);
                                try {
                                    StatisticsManager2 statisticsManager2 = StatisticsManager2.getInstance();
                                    statisticsManager2.report(context, 146000,
                                            "详情页代充入口点击" , CouponCodeUtil.resolve(entrance.id));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                BiUploadHelper.getInstance().reportContent(contentEvent);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }, null, mPageDes.firstPage);
                    }
                }
            });

            // With the A/B switch on, a row is added only when isGms is true, and a divider goes
            // before it unless the container is still empty. So the first added row never has a
            // divider above it.
            if (AbTestConfig.isAbTestOpen(context)) {
                if (isGms) {
                    View divider = new View(activity);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(context, 1));
                    lp.leftMargin = DensityUtil.dp(context, 12);
                    lp.rightMargin = DensityUtil.dp(context, 12);
                    lp.topMargin = DensityUtil.dp(context, 5);
                    lp.bottomMargin = DensityUtil.dp(context, 5);

                    divider.setBackgroundColor(Color.parseColor("#ffe5e5e5"));
                    if (entranceContainer.getChildCount() != 0) {
                        entranceContainer.addView(divider, lp);
                    }

                    entranceContainer.addView(entranceLayout);
                }
            } else {
                // With the switch off, every row is added, with a narrower centred divider after
                // each one except the last. Three entrances give row, divider, row, divider, row.
                entranceContainer.addView(entranceLayout);

                if (index != this.entrances.size() - 1) {
                    View divider = new View(context);
                    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(DensityUtil.dp(context, 312), DensityUtil.dp(context, 0.5f));
                    lps.gravity = Gravity.CENTER;
                    divider.setLayoutParams(lps);
                    divider.setBackgroundColor(Color.rgb(229, 229, 229));
                    entranceContainer.addView(divider);
                }
            }
        }

        // Extra account rows are added only when the A/B switch is on and apkFrom is not 2. They
        // also depend on a stored flag that is false when absent.
        if (AbTestConfig.isAbTestOpen(context) && apkFrom != 2) {
            boolean googleAccountEntrance = SharedPrefsHelper.open(activity, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);

            ExRelativeLayout entranceLayout = (ExRelativeLayout) LayoutInflater.from(context).inflate(R.layout.recharge_entrance_item, entranceContainer, false);
            ImageView entranceImageView = entranceLayout.findViewById(R.id.recharge_entrance_im);
            TextView entranceTitle = entranceLayout.findViewById(R.id.entrance_title);
            Button entranceBtn = entranceLayout.findViewById(R.id.entrance_btn);
            // The layout's background is cleared so the tinted account icon is the only image
            // shown.
            entranceImageView.setBackground(null);
            ThemeColors.setTint(entranceImageView, ResourceUtil2.getDrawableId(context, "enter_google_account"));
            entranceTitle.setText(ResourceUtil2.getString(context, "ga_account"));
            entranceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    BuyGameAccountActivity.startPageWithSource(context, 0);

                    BiEventClick event = new BiEventClick();
                    event.current_page = "游戏详情页";
                    event.button_name = "详情页谷歌账号购买按钮";
                    event.button_function = "跳转谷歌账号购买页面";
                    BiUploadHelper.getInstance().reportClick(event);
                }
            });

            View divider = new View(activity);
            divider.setBackgroundColor(Color.parseColor("#ffe5e5e5"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(context, 1));
            lp.leftMargin = DensityUtil.dp(context, 12);
            lp.rightMargin = DensityUtil.dp(context, 12);
            lp.topMargin = DensityUtil.dp(context, 5);
            lp.bottomMargin = DensityUtil.dp(context, 5);

            // When the flag is set, the first account row gets a leading divider only if earlier
            // rows exist. The second account row always gets a divider, which uses the same layout
            // params as the first.
            if (googleAccountEntrance) {
                if (entranceContainer.getChildCount() > 0) {
                    entranceContainer.addView(divider, lp);
                }

                entranceContainer.addView(entranceLayout);

                ExRelativeLayout entranceRiot = (ExRelativeLayout) LayoutInflater.from(context).inflate(R.layout.recharge_entrance_item, entranceContainer, false);
                ImageView entRiotIm = entranceRiot.findViewById(R.id.recharge_entrance_im);
                TextView entRiotTitle = entranceRiot.findViewById(R.id.entrance_title);
                Button entRiotBtn = entranceRiot.findViewById(R.id.entrance_btn);
                entRiotIm.setBackground(null);
                ThemeColors.setTint(entRiotIm, ResourceUtil2.getDrawableId(context, "enter_riot_account"));
                entRiotTitle.setText(ResourceUtil2.getString(context, "riot_account"));
                entRiotBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        BuyGameAccountActivity.startPageWithSource(context, 1);

                        BiEventClick event = new BiEventClick();
                        event.current_page = "游戏详情页";
                        event.button_name = "详情页拳头账号购买按钮";
                        event.button_function = "跳转拳头账号购买页面";
                        BiUploadHelper.getInstance().reportClick(event);
                    }
                });

                View divider2 = new View(activity);
                divider2.setBackgroundColor(Color.parseColor("#ffe5e5e5"));

                entranceContainer.addView(divider2, lp);
                entranceContainer.addView(entranceRiot);
            }
        }

        // Visibility messages from the app-wide bus are mapped to focus events on the local
        // tracker bus, and any other string is ignored.
        Disposable observe = RxBus.getInstance().toObservable(String.class).subscribe(new Consumer<String>() {
            @Override
            public void accept(String msg) throws Exception {
                if (TextUtils.equals(msg, AppServiceFragment.EXPOSE_BI_VISIBLE)) {
                    trackRxBus.post(new ViewTrackerHolder.ViewTrackFocus(true));
                } else if (TextUtils.equals(msg, AppServiceFragment.EXPOSE_BI_GONE)) {
                    trackRxBus.post(new ViewTrackerHolder.ViewTrackFocus(false));
                }
            }
        });

        // Adding the subscription to the composite lets it be disposed along with the fragment's
        // other disposables.
        mCompositeDisposable.add(observe);
    }

    /**
     * The label follows the tab the fragment was opened in: position 1 maps to the detail tab, 2
     * to the service tab, and anything else to an empty string.
     */
    private String getExposeArea(){
        if (showPosition == TAB_DETAIL){
            return "游戏详情页_详情tab";
        }else if (showPosition == TAB_SERVICE){
            return "游戏详情页_服务tab";
        }
        return "";
    }

    private String getCurrentPage(){
        return "游戏详情页";
    }

    @Override
    public void onExposureEnd() {
        super.onExposureEnd();
        // When exposure ends, the page browse is reported with the exposure helper's elapsed time.
        CommunityTrackHelper.BrowsePageTracker.reportPageBrowse(this, exposureHelper.elapsedTime);
    }
}
