package com.galtenor.kxqp.gs.ui;

import android.content.Intent;
import android.view.View;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.home.HomeHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.FlowFormatter;
import com.galtenor.kxqp.gs.util.IconStore;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.other.InterceptRelativeLayout;
import com.galtenor.kxqp.gs.view.other.SwitchButton;

public class SwitcherActivity extends GSBaseActivity {
    private View layoutView;

    @Override
    protected void initId() {
        ViewFinder viewFinder = ViewFinder.getInstance(mContext);
        // Each tag given here must match a case in singleClick and, for switches, a flag in
        // convertSwitch; keep all three in step.
        View view_back = viewFinder.findViewByNameAndSetTag(layoutView, "back", 0);
        View view_register = viewFinder.findViewByNameAndSetTag(layoutView, "register_switch", 3);
        View view_appeal = viewFinder.findViewByNameAndSetTag(layoutView, "appeal_switch", 4);
        View view_buy_card = viewFinder.findViewByNameAndSetTag(layoutView, "gp_card_switch", 6);
        View view_buy_account = viewFinder.findViewByNameAndSetTag(layoutView, "gp_acc_switch", 7);
        View view_add_account = viewFinder.findViewByNameAndSetTag(layoutView, "gp_add_acc_switch", 9);
        View view_modify = viewFinder.findViewByNameAndSetTag(layoutView, "gp_modify_switch", 10);

        View view_native_function = viewFinder.findViewByNameAndSetTag(layoutView, "gp_show_function_switch", 11);
        View view_free_installation = viewFinder.findViewByNameAndSetTag(layoutView, "gp_show_free_installation_switch", 14);

        View view_newbie = viewFinder.findViewByNameAndSetTag(layoutView, "gp_newbie_switch", 12);
        View view_gp_pay = viewFinder.findViewByNameAndSetTag(layoutView, "gp_pay_switch", 13);

        //添加修改密码
        if (view_modify != null) {
            view_modify.setOnClickListener(this);
        }

        if (view_native_function != null) {
            view_native_function.setOnClickListener(this);
        }

        // The free-install row is always hidden and gets no listener, so tag 14 is registered but
        // not reachable from this screen.
        if (view_free_installation != null) {
            view_free_installation.setVisibility(View.GONE);
        }
        if(view_gp_pay != null){
            view_gp_pay.setOnClickListener(this);
        }

        //是否显示新手引导
        if(GSUtil.isNewbieSwitchEnabled(getContext())){
            view_newbie.setOnClickListener(this);
            view_newbie.setVisibility(View.VISIBLE);
        }else{
            view_newbie.setVisibility(View.GONE);
        }


        if (view_back != null) {
            view_back.setOnClickListener(this);
        }

        if (view_register != null) {
            view_register.setOnClickListener(this);
        }

        if (view_appeal != null) {
            view_appeal.setOnClickListener(this);
        }
        //初始化添加账号
        if (view_add_account != null) {
            view_add_account.setOnClickListener(this);
        }
        //初始化Google代驾
        int cardCount = SharedPrefsHelper.getInstance(getContext(), "global_config").getInt("sp_key_google_card_total_count", 0);
        if (view_buy_card != null) {
            // The card row shows only when all checks pass: not restricted, not blocked,
            // supported, check passed where required, and at least one card.
            if (FlowFormatter.isRestricted() || FlowFormatter.isCardBlocked()
                    || !FlowFormatter.isCardSupported()
                    || (FlowFormatter.needsCardCheck() && !FlowFormatter.isCardCheckPassed())
                    || cardCount == 0) {
                view_buy_card.setVisibility(View.GONE);
            } else {
                view_buy_card.setOnClickListener(this);
            }
        }
        //初始化GP账号
        if (view_buy_account != null) {
            if (AbTestConfig.isBuyAccountEnabled(getContext())) {
                view_buy_account.setOnClickListener(this);
            } else {
                view_buy_account.setVisibility(View.GONE);
            }
        }
        //初始化邮箱注册
        if (GSUtil.isRegisterSwitchHidden(mContext)) {
            view_register.setVisibility(View.GONE);
        }


        //设置界面的样式
        View top_status_root = layoutView.findViewById(mContext.getResources()
                .getIdentifier("activity_switcher_top_status", "id", getPackageName()));
        View top_root = layoutView.findViewById(mContext.getResources()
                .getIdentifier("activity_switcher_top_tv", "id", getPackageName()));
        if (ThemeColors.isStyleEnabled(mContext)) {
            if (top_status_root != null) {
                top_status_root.setBackgroundColor(ThemeColors.themeColor);
            }
            top_root.setBackgroundColor(ThemeColors.themeColor);
        }
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initAfterPresenter() {
        //初始化switcher
        initSwitchStates();
    }

    @Override
    protected View getLayout() {

        return layoutView = ResourceUtil2.inflateLayout(mContext, "activity_switcher");

    }

    @Override
    public void singleClick(View v) {
        // The tag set by findAndTagView decides the action; a view without a numeric tag throws
        // here.
        Integer whichPage = Integer.valueOf(v.getTag().toString());
        switch (whichPage) {
            case 0:
                finish();
                break;
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                convertSwitch(v, whichPage);
                break;
        }
    }

    /**
     * 初始化各个开关状态
     */
    private void initSwitchStates() {
        // Indices follow IconStore's order, not the view tags: for example register is index 4
        // while its tag is 3.
        boolean[] switchStates = IconStore.getSwitchStates(mContext);
        //邮箱注册
        setSwitchChecked("register_switch_btn", switchStates[4]);
        //邮箱申诉
        setSwitchChecked("appeal_switch_btn", switchStates[7]);
        //GP代驾
        setSwitchChecked("gp_card_switch_btn",
                (switchStates[8] && !FlowFormatter.isRestricted()));
        //GP账号代购
        setSwitchChecked("gp_acc_switch_btn",
                (switchStates[2] && !FlowFormatter.isRestricted()));
        //GP账号添加
        setSwitchChecked("gp_add_acc_switch_btn", switchStates[1]);

        //GP账号密码修改
        setSwitchChecked("gp_modify_switch_btn", switchStates[5]);

        setSwitchChecked("gp_newbie_switch_btn", switchStates[0]);

        setSwitchChecked("gp_pay_switch_btn", switchStates[6]);

        // These two states come from their own getters, not from the switchStates array.
        setSwitchChecked("gp_hide_function_switch_btn", IconStore.isFunctionAreaHidden(mContext));

        setSwitchChecked("gp_hide_free_installation_switch_btn", IconStore.isFreeInstallAreaHidden(mContext));
    }

    /**
     * 设置switch状态
     */
    private void setSwitchChecked(String idName, boolean checked) {
        View viewParent = ViewFinder.getInstance(mContext).findViewByName(idName, layoutView);
        if (viewParent != null && viewParent instanceof SwitchButton) {
            ((SwitchButton) viewParent).setChecked(checked);
        }
    }

    /**
     * 转换开关控制
     */
    private void convertSwitch(View v, Integer whichPage) {
        // Clicks are ignored unless the row is an InterceptRelativeLayout with a SwitchButton
        // child tagged "switch_btn".
        if (v != null && v instanceof InterceptRelativeLayout) {
            View childView = ((InterceptRelativeLayout) v).findViewWithTag("switch_btn");
            if (childView != null && childView instanceof SwitchButton) {
                SwitchButton switchBtn = (SwitchButton) childView;
                // This is the state before the toggle; the saved value and the broadcast both use
                // its negation.
                boolean checked = switchBtn.isChecked();

                switchBtn.setChecked(!checked);

                LogUtil2.d("SettingActivity", "convertSwitch checked1: " + checked);

                String flag = null;
                switch (whichPage) {
                    case 3:
                        flag = "REGISTER_ACCOUNT";
                        break;
                    case 4:
                        flag = "APPEAL_ACCOUNT";
                        break;
                    case 6:
                        flag = "GOOGLE_CARD";
                        break;
                    case 7:
                        flag = "BUY_ACCOUNT";
                        break;
                    case 9:
                        flag = "ADD_GP_ACCOUNT";
                        break;
                    case 10:
                        flag = "MODIFY_ACCOUNT";
                        break;
                    case 11:
                        flag = "HIDE_FUNCTION_AREA";
                        break;
                    case 12:
                        flag = "NEWBIE_GUIDE";
                        break;
                    case 13:
                        flag = "GOOGLE_PAY_WAY";
                        break;
                    case 14:
                        // Turning this switch on while free install is limited clears stored flags
                        // with the "flag_free_install_" prefix first.
                        if (GSUtil.isFreeInstallLimited(mContext) && !checked) {
                            HomeHelper.clearFlag(mContext, "flag_free_install_");
                        }
                        flag = "HIDE_FREE_INSTALLATION_AREA";

                        break;
                }
                // Every tag routed here by singleClick maps to a flag above, so flag is set
                // whenever this runs.
                IconStore.saveSwitch(mContext, flag, !checked);
                Intent intent = new Intent();
                intent.putExtra("flag", flag);
                // Receivers must use this same package-based action and read which switch changed
                // from the "flag" extra.
                intent.setAction(mContext.getPackageName() + ".ACTION.REFRESH.FUNCTION.SWITCH");
                mContext.sendBroadcast(intent);
            }
        }
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

}
