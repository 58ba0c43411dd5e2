/*
 * Routes clicks on the accelerate card's views to one handler per view id. Each handler opens a
 * screen or dialog, starts a background proxy refresh, or shows a toast, and most then send an
 * analytics event through BiReportHelper. Both constructors capture the fragment, its activity and
 * a PageDes whose firstPage names the page in most reports, so they need a fragment that is
 * attached to an activity. setModule changes only the help-and-feedback path. The account dialogs
 * opened here hand picked icons back to the inherited account handling.
 */
package com.galtenor.kxqp.gs.ui.component.accelerate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.acc.AccGameManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.bean.IconBean;
import com.galtenor.kxqp.gs.helper.BiReportHelper;
import com.galtenor.kxqp.gs.main.MainHelper;
import com.galtenor.kxqp.gs.ui.component.account.AccountClickHandler;
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.launch.GoogleAccountDialog;
import com.galtenor.kxqp.gs.ui.launch.event.MainTabEvent;
import com.galtenor.kxqp.gs.ui.mine.MineAccountManager;
import com.galtenor.kxqp.gs.util.AccountIconFactory;
import com.galtenor.kxqp.gs.util.BoostHelper;
import com.galtenor.kxqp.gs.util.FunctionSwitch;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import java.util.List;

/**
 * 加速卡点击处理器
 * <p>
 * 统一处理加速卡上各个点击跳转
 */
public class AccelerateClickHandler extends AccountClickHandler implements View.OnClickListener {

    /**
     * Values for setModule; of these, only MODULE_TAB changes behaviour, in onHelpFeedbackClick,
     * which checks for it alone.
     */
    public static int MODULE_DEFAULT = 0;
    public static int MODULE_TAB = 1;


    //标记处于哪一个模块
    private int module = MODULE_DEFAULT;
    /**
     * Both account dialogs share this listener. Every picked icon goes to the inherited
     * handleBeanClick with a fixed 2 as its last argument.
     */
    private GoogleAccountDialog.ActionClickListener iconClickListener = new GoogleAccountDialog.ActionClickListener<IconBean>() {
        @Override
        public void onItemAction(View view, IconBean iconBean, int position, GoogleAccountDialog.DialogCallback callback) {
            handleBeanClick(iconBean, position, 2);
        }
    };

    private Fragment fragment;
    private Activity activity;
    private PageDes pageDes;

    /**
     * Creates two PageDes objects from layoutId with an empty second field, one for the superclass
     * and one for this class, so later changes to either one do not reach the other.
     */
    public AccelerateClickHandler(Fragment fragment, String layoutId) {
        super(fragment.getActivity(), new PageDes(layoutId, ""));
        this.fragment = fragment;
        activity = fragment.getActivity();
        pageDes = new PageDes(layoutId, "");
    }

    /**
     * Takes the page description from the fragment itself and hands what getPageDes returns both
     * to the superclass and to this class.
     */
    public AccelerateClickHandler(LazyLoadFragment fragment) {
        super(fragment.getActivity(), fragment.getPageDes());
        this.fragment = fragment;
        activity = fragment.getActivity();
        pageDes = fragment.getPageDes();
    }

    public void setModule(int where) {
        this.module = where;
    }

    @Override
    public void onClick(View v) {
        // The click is passed to Tracker before dispatch, so it is recorded even when the id
        // matches no branch below and nothing else happens.
        Tracker.onClick(v);
        int id = v.getId();//getId()获取该视图View的自身的id标识
        if (id == R.id.op_accelerate_route_select) {
            onRouteSelectClick();
        } else if (id == R.id.rl_refresh_proxy) {
            onRefreshProxyClick(v);
        } else if (id == R.id.op_accelerate_help_and_feedback) {
            onHelpFeedbackClick();
        } else if (id == R.id.google_action_area) {
            onGoogleActionClick(v);
        } else if (id == R.id.boost_notify) {
            onBoostNotifyClick();
        } else if (id == R.id.customer_service_area) {
            onCustomerServiceClick();
        }
    }

    /**
     * 人工客服（谷歌账号旁边）
     * <p>
     * 未购买谷歌账号时弹出账号弹窗，否则唤起客服
     */
    private void onCustomerServiceClick() {
        // Either of two sources counts as already owning an account: a stored purchase flag (false
        // when unset) or the downloaded state. Either one sends the user to customer service
        // instead of the purchase dialog.
        boolean boughtGoogle = SharedPrefsHelper.getInstance(activity.getApplicationContext(), "sp_total_info").getBoolean("sp_key_bought_google_account_down", false);
        boolean isDownGoogleAccount = GSUtil.isGoogleAccountDownloaded();
        if (boughtGoogle || isDownGoogleAccount) {
            // The contact read here defaults to an empty string when the key is unset and is
            // handed to the launcher unchanged.
            String qq = SharedPrefsHelper.getInstance(activity, "sp_total_info").getString(
              "google_account_sell_qq_qgk", "");
            QqPublicNumber.launchQq(activity, qq);
            BiReportHelper.getInstance()
              .trackButtonClick(pageDes.firstPage, null, null,
                "启动页登录谷歌账号旁人工客服按钮",
                "跳转人工客服");

        } else {
            //购买谷歌
            List<IconBean> inData = AccountIconFactory.getIconBeans(activity);
            GoogleAccountDialog dialog =
              new GoogleAccountDialog(activity, inData, iconClickListener);
            String secondArea = "底部谷歌帐号区";
            // The copy keeps the shared pageDes, which later reports read, free of this dialog's
            // secondArea.
            PageDes pdFragment = pageDes.copy();
            pdFragment.secondArea = secondArea;
            dialog.setPageDes(pdFragment);
            dialog.show();
            BiReportHelper.getInstance()
              .trackButtonClick("启动页", null, null,
                pageDes.firstPage + "_中间登录谷歌账号按钮",
                "去中间登录谷歌账号弹窗");
            // The exposure report reuses the same area name that was given to the dialog's page
            // description.
            reportDialogShow(secondArea);
        }
    }

    /**
     * 开通高速按钮
     */
    private void onBoostNotifyClick() {
        // This stays empty unless the red-point branch below runs, so the area report carries a
        // view id only for that case.
        String viewId = "";
        // The mall opens only when VIP is switched on and the user is not VIP; in every case the
        // area click is still reported.
        if (FunctionSwitch.isVipEnabled() && !UserInfoHelper.getInstance().isVip(activity)) {
            VipUtil.openGameMallVip(activity);
            // The red-point pref moves from 2 to 3 on this click. Any other value, including -1
            // when unset, is left alone, so the tag is attached only on the click that consumes
            // state 2.
            if (AbTestConfig.isRedPointGroup()
              && SharedPrefsHelper.getInstance(activity, "sp_config").getInt("sp_acc_card_open_vip_red_point", -1)
              == 2) {
                SharedPrefsHelper.getInstance(activity, "sp_config").putInt("sp_acc_card_open_vip_red_point",
                  3);

                viewId = "开通高速红点提示";
            }
        }
        BiReportHelper.getInstance().trackAreaClick(pageDes.firstPage,
          "加速区", "主页",
          "启动页_开通高速按钮", "进入会员购买页", viewId);
    }

    /**
     * Refreshes the cached account info first when MineAccountManager says it is stale. After that
     * it always opens the account dialog, whereas onCustomerServiceClick opens it only when no
     * account is owned.
     */
    public void onGoogleActionClick(View v) {
        if (MineAccountManager.getInstance().needRefresh()) {
            MineAccountManager.AccountInfo account = MainHelper.getAccountInfo();
            MineAccountManager.getInstance().setAccountInfo(account);
        }
        List<IconBean> inData = AccountIconFactory.getIconBeans(activity);
        // Reported through the inherited reportEvent before the dialog is built and shown.
        reportEvent(104, "已登录google账号点击");
        GoogleAccountDialog dialog =
          new GoogleAccountDialog(activity, inData, iconClickListener);
        String secondArea = "底部谷歌帐号区";
        PageDes pdFragment = pageDes.copy();
        pdFragment.secondArea = secondArea;
        dialog.setPageDes(pdFragment);
        dialog.show();
        BiReportHelper.getInstance()
          .trackDialogOpen(pageDes.firstPage + "_中间登录谷歌账号按钮", "启动页",
            "弹窗", "'");
        reportClick(null, pageDes.firstPage + "_中间登录谷歌账号按钮",
          "去中间登录谷歌账号弹窗");
    }

    /**
     * 选择线路
     */
    private void onRouteSelectClick() {
        BiEventClick biBean = new BiEventClick();
        biBean.current_page = "启动页";
        biBean.button_name = "启动页_选择线路按钮";
        BiReportHelper.getInstance().trackClick(biBean);
        // The route dialog is reached only through MainFragment; for any other fragment this
        // handler only reports the click.
        boolean isMainFragment = fragment instanceof MainFragment;
        if (isMainFragment && ((MainFragment) fragment).getOptimalCitiesDialogHelper() != null) {
            ((MainFragment) fragment).getOptimalCitiesDialogHelper().toggleOptimalCitiesDialog(isMainFragment);
        }
    }

    /**
     * 跳转帮助与反馈
     */
    private void onHelpFeedbackClick() {
        // The statistics upload runs before navigation, so it is sent even if starting the
        // activity fails.
        StatisticsManager2.getInstance().upload(activity, 124000,
          101, "点击主页帮助与反馈");
        Intent intent = new Intent(activity, ActivityFeedbackQuestions.class);
        Bundle bundle = new Bundle();
        // Extras always carry "from" = 2. In MODULE_TAB mode, "TAB_INDEX" = 1 is added and a
        // MainTabEvent is posted before the activity starts.
        bundle.putInt("from", 2);
        if (module == MODULE_TAB) {
            bundle.putInt("TAB_INDEX", 1);
            //通知主页跳转栏改变
            RxBus.getInstance().post(new MainTabEvent(false, false, true));
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
        //右滑进入
        overrideTransition();
        BiEventClick biBean = new BiEventClick();
        biBean.button_name = "帮助与反馈";
        biBean.current_page = pageDes.firstPage;
        BiReportHelper.getInstance().trackClick(biBean);
    }

    /**
     * 右滑进入
     */
    private void overrideTransition() {
        // Animation ids are looked up by name at runtime: the new screen slides in from the right
        // while the current one slides out to the left.
        int out = ResourceUtil2.getAnimResId(activity, "slide_left_out");
        int in = ResourceUtil2.getAnimResId(activity, "slide_right_in");
        activity.overridePendingTransition(in, out);
    }

    /**
     * 刷新代理
     */
    private void onRefreshProxyClick(View v) {
        // There are three outcomes. Offline shows the failure toast. Online with high speed active
        // shows the net_ok toast and skips the refresh. Online otherwise refreshes on the IO pool.
        if (NetworkStateUtils.isNetworkConnected(activity)) {
            if (BoostHelper.getInstance().isHighSpeedActive(activity)) {
                Toast.makeText(activity, activity.getString(R.string.net_ok), Toast.LENGTH_LONG).show();

            } else {
                // The refreshed state comes back as the ".refresh.proxy.interface" broadcast, which
                // ProxyChangedHelper turns into the ProxyUiEvent this card observes.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; the activity reference stays held until this
                        // task finishes.
                        AccGameManager.refreshProxyState(activity);
                    }
                });
            }

        } else {
            Toast.makeText(activity, R.string.boost_failure1, Toast.LENGTH_LONG).show();
        }
    }

    //上报弹窗曝光
    private void reportDialogShow(String secondArea) {
        // Always reports under the fixed start-page name, not pageDes.firstPage.
        BiEventDialogShow biBean = new BiEventDialogShow();
        biBean.current_page = "启动页";
        biBean.dialog_name = secondArea;
        BiReportHelper.getInstance().trackDialogShow(biBean);
    }
}
