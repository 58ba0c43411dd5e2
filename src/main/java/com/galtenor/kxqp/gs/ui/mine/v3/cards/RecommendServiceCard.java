/*
 * Card of type "recommend-service" that renders a titled four-column grid of service entries from
 * the bound JSON item. Taps on an entry lead to screens such as the game-currency mall, diamond
 * recharge, vouchers, data clearing, screen recording, updates, bought accounts, the Google
 * runtime plugin or a welfare QR popup. createView attaches the one shared ServiceAdapter,
 * bindView sets the title and pushes the item's "items" list into it, and the adapter tags each
 * entry view with its JSON and this card as listener. onClick then reads the action back from that
 * tag, and most handlers end by reporting a page click with getPageDesc().
 */
package com.galtenor.kxqp.gs.ui.mine.v3.cards;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.bean.DiamondSwitch;
import com.galtenor.kxqp.gs.diamond.recharge.DiamondRechargeActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.record.RecordManagerActivity;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.ui.cleardata.ClearDataActivity;
import com.galtenor.kxqp.gs.ui.component.common.ImageLoadHelper;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountActivity;
import com.galtenor.kxqp.gs.ui.medal.GameCurrencyMallActivity;
import com.galtenor.kxqp.gs.ui.membershipvouchers.MembershipVouchersActivity;
import com.galtenor.kxqp.gs.ui.update.UpdateAppActivity;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.util.PopupHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * OtherServiceCard extends this class, keeping its layout, adapter and binding; the protected
 * clearRedDot, playSlideTransition and getPageDesc are also reachable from it.
 */
public class RecommendServiceCard extends BaseCardFragment implements View.OnClickListener {
    /**
     * Title colour used for any entry that has no titleColor.
     */
    private static final int defaultTitleColor = Color.parseColor("");
    /**
     * The adapter is created once per card instance, and every createView call attaches this same
     * adapter, so all views built by this card show one list.
     */
    private ServiceAdapter adapter = new ServiceAdapter();

    @Override
    public String getType() {
        return "recommend-service";
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.op_mine_recommend_service, parent, false);
        RecyclerView recyclerView = view.findViewById(R.id.op_mine_recommend_recyclerview);
        GridLayoutManager layoutManager;
        // Four entries per row, so a list of six entries fills one full row plus two cells of a
        // second row.
        int row = 4;
        layoutManager = new GridLayoutManager(parent.getContext(), row);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void bindView(View view, JSONObject item, int position) {
        // A null item leaves both the title and the grid untouched.
        if (item == null) {
            return;
        }

        String title = item.getString("title");
        TextView titleView = view.findViewById(R.id.op_mine_recommend_title);
        if (!TextUtils.isEmpty(title)) {
            // "planet_services" is a marker rather than a resource name: the title becomes the
            // community name followed by the tab_service string.
            if ("planet_services".equals(title)) {
                titleView.setText(CommunityHelper2.getCommunityName() + view.getContext().getString(R.string.tab_service));
            } else {
                // Any other title is looked up as the name of a string resource through
                // ResourceUtil2; a missing or empty title leaves the previous title text in place.
                titleView.setText(ResourceUtil2.getStringByName(titleView.getContext(), title));
            }
        }

        // The "items" value is cast unchecked to a list of JSON objects. A missing or empty list
        // returns early, so the adapter keeps the entries it showed before instead of being
        // cleared.
        List<JSONObject> items = (List<JSONObject>) item.get("items");
        if (ListUtil.isEmpty(items)) {
            return;
        }
        adapter.setItems(items);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Object tag = v.getTag();
        if (!(tag instanceof JSONObject)) {
            return;
        }
        // Every handler below dereferences the fragment field, so clicks that arrive while it is
        // null are dropped here.
        if (fragment == null) {
            return;
        }

        JSONObject itemJson = (JSONObject) tag;
        // Actions not listed in the switch reach the empty default and do nothing.
        String action = itemJson.getString("");
        Context context = v.getContext();
        Log.d("RecommendCard", "" + action);
        switch (action) {
            case "gameMall":
                openGameCurrencyMall();
                break;
            case "diamond":
                openDiamondRecharge();
                break;
            case "membershipVoucher":
                openMembershipVoucher(context);
                break;
            case "clearData":
                openClearData();
                break;
            case "screenRecorder":
                openRecordManager(context);
                break;
            case "myVoucher":
                openMyVoucher(context);
                break;
            case "updateManager":
                openUpdateApp(v);
                break;
            case "boughtAccount":
                openGameAccount(v);
                break;

            case "downloadOrClearPlugin":
                downloadOrClearPlugin();
                break;
            case "welfare":
                showWelfarePopup(itemJson);
                break;
            default:
        }
    }

    /**
     * 展示福利社群 二维码
     */
    private void showWelfarePopup(JSONObject itemJson) {
        Object wxObj = itemJson.get("wxConfig");
        // The value stored under "wxConfig" must already be a WXconfig instance placed into the
        // JSON; any other value, or a null fragment, means no dialog appears.
        if (wxObj instanceof WXconfig && fragment != null) {
            WXconfig wxConfig = (WXconfig) wxObj;
            DialogUtil.showConfirmDialog(fragment.getActivity(),
                    wxConfig.getPopContent(),//内容
                    wxConfig.getPopTitle(),//title
                    wxConfig.getPopCancelText(),//取消
                    wxConfig.getPopConfirmText(),//确定
                    new ContainerDialog.OnButtonClickListener() {//确定监听
                        @Override
                        public void onClick(final DialogFragment fragment) {
                            // This fragment parameter is the dialog and shadows the card's field,
                            // which is why the next line qualifies
                            // RecommendServiceCard.this.fragment to reach the host activity.
                            fragment.dismiss();
                            FragmentActivity activity = RecommendServiceCard.this.fragment.getActivity();
                            BiEventContent biEventContent = new BiEventContent();
                            biEventContent.current_page = "";
                            biEventContent.content_type = "";
                            biEventContent.expose_banner_area = "我的页面菜单栏";
                            biEventContent.expose_banner_order = "1";
                            biEventContent.mini_program_page = "小程序加企微二维码页面";
                            // The content exposure is reported before the WeChat popup is shown,
                            // and only when the user confirms.
                            BiUploadHelper.getInstance().reportContent(biEventContent);
                            PopupHelper.PopupInfo popupInfo = new PopupHelper.PopupInfo();
                            popupInfo.currentPage = "";
                            popupInfo.dialogName = "我的页面私域弹窗";
                            PopupHelper.showWxPopup(activity, wxConfig, popupInfo, false, "");
                        }
                    });
        }
    }

    /**
     * 打开钻石充值页或运营钻石入口
     */
    private void openDiamondRecharge() {
        FragmentActivity activity = fragment.getActivity();
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = "";
        biEventClick.button_name = "我的页面_推荐服务_钻石";
        DiamondManager diamondManager = DiamondManager.getInstance();
        // Either branch reports the click first. With the diamond entry shown, the recharge screen
        // opens. Otherwise the diamond switch decides: a showType of 1 launches QQ with the
        // switch's item URL, while a null switch or any other showType only shows a toast.
        boolean isDiamondShown = diamondManager.isDiamondShown();
        if (isDiamondShown) {
            biEventClick.button_function = "";
            BiUploadHelper.getInstance().reportClick(biEventClick);
            DiamondRechargeActivity.start(activity);
        } else {
            biEventClick.button_function = "";
            BiUploadHelper.getInstance().reportClick(biEventClick);
            //打开运营钻石
            DiamondSwitch ds = diamondManager.getDiamondSwitch(activity);
            boolean jumpFashionDiamond = ds != null && ds.getShowType() == 1;
            if (jumpFashionDiamond) {
                QqPublicNumber.launchQq(activity, ds.getShowItemUrl());
            } else {
                ToastUtil.showToast(activity, "");
            }
        }
    }

    /**
     * 我的页面优惠券奖励
     */
    private void openMembershipVoucher(Context context) {
        FragmentActivity activity = fragment.getActivity();
        // The action value 162000 is reported with value 1 before the verification check, so it is
        // counted whether or not the voucher screen opens.
        StatisticsManager2.getInstance().reportActionWithValue(context, 162000, 1, "");
        // Users who are not real-name verified go to login through the account router instead,
        // passing the fragment, the value 2 and a bundle whose "flag" is 1. The page click below
        // is reported on both paths.
        if (UserInfoHelper.getInstance().isRealNameVerified(context)) {
            MembershipVouchersActivity.start(activity);
        } else {
            Bundle extra = new Bundle();
            extra.putInt("flag", 1);
            RouterServices.accountRouter.invokeLoginWithBundle(fragment, 2, extra);
        }

        BiUploadHelper.getInstance().reportPageClick(getPageDesc(), "");
    }

    /**
     * 打开清理数据页面
     */
    private void openClearData() {
        // Clear-data reports a click event rather than a page click, the same as the diamond
        // entry.
        Activity activity = fragment.getActivity();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, ClearDataActivity.class));
        activity.startActivity(intent);
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = "";
        biEventClick.button_name = "";
        BiUploadHelper.getInstance().reportClick(biEventClick);
    }

    /**
     * 屏幕录制
     */
    private void openRecordManager(Context context) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, RecordManagerActivity.class);
        activity.startActivity(intent);
        BiUploadHelper.getInstance().reportPageClick(getPageDesc(), "");
    }

    /**
     * The click view's context is used directly here; unlike the other entries, no fragment
     * activity is looked up.
     */
    private void openMyVoucher(Context context) {
        MyVoucherActivity.start(context);
        BiUploadHelper.getInstance().reportPageClick(getPageDesc(), "");
    }

    private void openGameAccount(View view) {
        // The view passed in is the tapped entry view, which clearRedDot needs for its tag and its
        // dot child.
        Context context = fragment.getContext();
        GameAccountActivity.start(context);
        // Writing false to the stored red-dot key and then clearing the in-memory flag turns the
        // dot off both for later loads and for this displayed list.
        SharedPrefsHelper.open(context, "sp_permission_guide").
                putBoolean2("sp_key_buy_google_account_red_point", false);
        clearRedDot(view);
        BiUploadHelper.getInstance().reportPageClick(getPageDesc(), "");
    }

    /**
     * 打开游戏币商城
     */
    private void openGameCurrencyMall() {
        // Instead of a page-click report, the page description from getPageDesc() is passed to the
        // mall screen as an argument.
        GameCurrencyMallActivity.start(fragment.getActivity(), getPageDesc(), "", "我的页面游戏币商城");
    }

    /**
     * 下载或卸载运行环境
     */
    private void downloadOrClearPlugin() {
        final Context appContext = fragment.getContext();
        // There are two branches. When AbTestCnHelper reports a disposable cache, an uninstall
        // confirmation dialog is offered. Otherwise an event is posted on the LiveDataBus and the
        // launch page opens.
        if (AbTestCnHelper.INSTANCE.hasDisposableCache(appContext)) {

            // When GSUtil reports a prepare-environment result, a toast replaces the dialog and
            // nothing is uninstalled.
            if (GSUtil.isPrepareEnvironmentResult(appContext, true)) {
                ToastUtil.showToast(appContext, appContext.getString(R.string.google_suites_instiling));
                return;
            }
            new ContainerDialog.Builder()
                    .setTitle(appContext.getString(R.string.tips))
                    .setMessage(appContext.getString(R.string.uninstall_plugin_tips))
                    .setLeftText(appContext.getString(R.string.cancel))
                    .setRightText(appContext.getString(R.string.reset_sure))
                    .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment fragment) {
                            // Cancel only closes the dialog; dismissAllowingStateLoss avoids the
                            // exception a plain dismiss throws after state has been saved.
                            fragment.dismissAllowingStateLoss();
                        }
                    })
                    .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment fragment) {
                            fragment.dismissAllowingStateLoss();

                            List<String> pkgs = new ArrayList<>();
                            pkgs.add("com.google.android.gsf.login");
                            pkgs.add("com.google.android.gsf");
                            pkgs.add("com.google.android.gms");
                            // Each of the three Google packages that AppRepository knows is passed
                            // to PlatSdk.onPackageInstalled with its path; packages it cannot find
                            // are skipped.
                            for (String p : pkgs) {
                                GaltenorAppInfo pkgInfo = AppRepository.getInstance(appContext).getAppByPackage(p);
                                if (pkgInfo != null) {
                                    PlatSdk.getInstance().onPackageInstalled(pkgInfo.getPath(), pkgInfo.appPackageName, appContext);
                                }
                            }
                            // After the loop, the stored environment result is cleared, the user
                            // is told by toast, sp_key_uninstall_plugin_hand is set in sp_config,
                            // and a broadcast is sent whose action is the app package name
                            // followed by refresh_google_action_view.
                            GSUtil.clearPrepareEnvironmentResult(appContext);
                            ToastUtil.showToast(appContext, appContext.getString(R.string.uninstall_tip, appContext.getString(R.string.googlebasicpluginv2)));
                            SharedPrefsHelper.open(appContext, "sp_config").putBoolean2("sp_key_uninstall_plugin_hand", true);
                            Intent intent = new Intent();
                            intent.setAction(appContext.getPackageName() + "refresh_google_action_view");
                            appContext.sendBroadcast(intent);
                        }
                    }).build()
                    .show(fragment.getChildFragmentManager(), "");
        } else { //展示引流到下载页
            // The true value is posted before the launch page opens; LiveData's postValue delivers
            // it on the main thread to observers of that key.
            LiveDataBus.getInstance().with("event_home_down_switcher_perform_click", Boolean.class).postValue(true);
            MainTabNavigator.openLaunchPage(fragment.getActivity());
        }
    }

    /**
     * 清除小红点
     */
    protected void clearRedDot(View view) {
        // Works on the tapped entry view: its tag is the same JSON object held in the adapter's
        // list, so setting showRedDot to false there keeps the dot hidden when that row is bound
        // again.
        Object tag = view.getTag();
        if (!(tag instanceof JSONObject)) {
            return;
        }
        JSONObject itemJson = (JSONObject) tag;
        boolean showRedDot = itemJson.getBooleanValue(
                "showRedDot");
        // Entries whose showRedDot is false or absent return early, and their views are left
        // untouched.
        if (!showRedDot) {
            return;
        }

        itemJson.put("showRedDot", Boolean.valueOf(false));
        View dotView = view.findViewById(R.id.op_mine_recommend_item_red_dot);
        if (dotView != null) {
            dotView.setVisibility(View.GONE);
        }
    }

    private void openUpdateApp(View v) {
        Activity activity = fragment.getActivity();
        activity.startActivity(new Intent(activity, UpdateAppActivity.class));
        playSlideTransition(activity);
        BiUploadHelper.getInstance().reportPageClick(getPageDesc(), "");
    }

    protected void playSlideTransition(Activity activity) {
        // overridePendingTransition only affects the transition when it is called right after
        // startActivity or finish, so callers invoke this right after starting the new screen.
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * The adapter is a non-static inner class so each bound entry view can use the enclosing card
     * as its click listener.
     */
    class ServiceAdapter extends RecyclerView.Adapter<ServiceViewHolder> {
        private List<JSONObject> items = new ArrayList<>();

        public void setItems(List<JSONObject> items) {
            // A null or empty list is ignored and the current entries stay. A non-empty list
            // replaces them all and redraws every row.
            if (ListUtil.isEmpty(items)) {
                return;
            }
            this.items.clear();
            // The references are copied into the adapter's own list, so later changes to the
            // caller's list do not change the rows; the JSON objects themselves stay shared.
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = R.layout.op_mine_recommend_service_item;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout,
                    parent, false);
            return new ServiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ServiceViewHolder holder, final int position) {
            // Binds from the keys icon, title, subTitle, titleColor, msgCount and showRedDot.
            // Every view state is set on both branches, so a recycled row never keeps an earlier
            // entry's colour, bubble, dot or subtitle.
            final JSONObject itemData = items.get(position);
            View view = holder.itemView;
            String iconUrl = itemData.getString("icon");
            String title = itemData.getString("title");
            String subTitle = itemData.getString("subTitle");
            String titleColor = itemData.getString("titleColor");
            String msgCount = itemData.getString("msgCount");
            boolean showRedDot = itemData.getBooleanValue(
                    "showRedDot");
            final ImageView iconView = view.findViewById(R.id.op_mine_recommend_item_icon);
            TextView titleView = view.findViewById(R.id.op_mine_recommend_item_title);
            TextView subTitleView = view.findViewById(R.id.op_mine_recommend_item_subtitle);
            TextView tvMsgCount = view.findViewById(R.id.op_mine_recommend_item_bubble);

            View iVRedDot = view.findViewById(R.id.op_mine_recommend_item_red_dot);

            Context context = view.getContext();

            if (!TextUtils.isEmpty(titleColor)) {
                // titleColor must be a string that Color.parseColor accepts, for example
                // "#FF3300"; other text makes it throw IllegalArgumentException.
                titleView.setTextColor(Color.parseColor(titleColor));
            } else {
                titleView.setTextColor(defaultTitleColor);
            }

            // For example, a msgCount of "3" shows the bubble and hides the dot even when
            // showRedDot is true. With no count, the bubble is INVISIBLE (it keeps its space) and
            // the dot follows showRedDot.
            boolean notEmpty = !TextUtils.isEmpty(msgCount);
            if (notEmpty) {
                tvMsgCount.setVisibility(View.VISIBLE);
                tvMsgCount.setText(msgCount);
            } else {
                tvMsgCount.setVisibility(View.INVISIBLE);
            }

            //如果有数量显示就不显示小红点
            iVRedDot.setVisibility(showRedDot && !notEmpty ? View.VISIBLE : View.GONE);

            if (!TextUtils.isEmpty(subTitle)) {
                subTitleView.setText(subTitle);
                subTitleView.setVisibility(View.VISIBLE);
            } else {
                // Without a subtitle the view is GONE, so the title and icon take up the freed
                // space.
                subTitleView.setVisibility(View.GONE);
            }

            ImageLoadHelper.loadImage(context, iconUrl, iconView);
            // The entry title is a string-resource name resolved through ResourceUtil2, not
            // display text.
            titleView.setText(ResourceUtil2.getStringByName(context, title));

            // onClick and clearRedDot read this tag back. It has to be set on every bind because
            // holders are recycled between entries.
            view.setTag(itemData);
            view.setOnClickListener(RecommendServiceCard.this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        public ServiceViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected String getPageDesc() {
        // When the fragment field is not a LazyLoadFragment (null included), a fixed fallback
        // string is returned; otherwise the result is the firstPage of its page description.
        if (!(fragment instanceof LazyLoadFragment)) {
            return "";
        }

        return ((LazyLoadFragment) fragment).getPageDes().firstPage;
    }
}
