/*
 * Shows a purchase page with two offers, an account alone or an account bundled with a membership,
 * and places the order for the chosen one. The presenter loads the offers, and showAccountAllowed
 * stores the two beans and posts LOAD_DATA so bindData fills in prices, limits and the quantity
 * picker. The pay button validates the input and asks the presenter to load again with a count.
 * The presenter then answers through showGAccountWithCallback, which picks a pay type and channel
 * and calls PayClient.pay. Pay and order callbacks fill googleOrderInfo, which onResume uses to
 * query the order status until showOrderStatus sees success or failure. payMode, the channel flags
 * and the two beans are shared state read by the price, order and click paths.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import com.android.app.util.resource.ViewUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.StringUtils.SimpleTextWatcher;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.AccountOrderInfo;
import com.galtenor.kxqp.gs.bean.PayChannelItem;
import com.galtenor.kxqp.gs.callback2.UiHost;
import com.galtenor.kxqp.gs.data.PayClient;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
import com.galtenor.kxqp.gs.data.ProxyMetrics;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.helper.FeatureSwitch;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gameaccount.AccountPageView;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.googlecard.PayMethodAdapter;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.view.other.CardRadioGroup;
import com.galtenor.kxqp.gs.view.other.PickerView;
import com.galtenor.kxqp.gs.zhifu.PayPresenter;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.task.model.BuyGoogleAccountSupportPayResult;
import com.galtenor.kxqp.task.model.YLBuyStatusResult;

import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 *    desc   : 已有谷歌账号、购买谷歌账号页
 * </pre>
 */
public class GAccountCombineVipFragment extends BaseLazyFragment implements UiHost.UiView, BuyGAccountContract.View2,
    AccountPageView {
    /**
     * Floor for the computed total, so getTotalPrice never returns a negative amount.
     */
    private static final double MINIMUM_PRICE = 0D;
    private RelativeLayout onlyAccountLayout;
    private RelativeLayout combineAccountLayout;
    private PickerView pickerView;
    private TextView totalMoneyView, tipsView;
    private CardRadioGroup payMethodGroup;
    private com.galtenor.kxqp.gs.ui.googlecard.PayMethodAdapter payAdapter;
    private GGAccBean ggAccBean;
    private GAccountCombineBean combineBean;
    private TextView limitView;
    private View contentRootView;
    private View containerView;
    private View noResultView;
    private RadioButton wechatPayButton;
    private RadioButton alipayButton;


    private RadioGroup payTypeGroup;
    private boolean modifyDialogShowing;
    /**
     * Built with no Looper, so it binds to the looper of the thread that constructs the fragment;
     * showAccountAllowed posts LOAD_DATA here so that bindData runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_DATA) {
                bindData();
            }
        }
    };
    private static final int LOAD_DATA = 0;
    /**
     * Each flag is set only from the server's supported-pay list in updatePayChannels and is read
     * by resolvePayType to map the selected button to a concrete pay type; all start false until
     * that list arrives.
     */
    private boolean channel1Enabled = false;
    private boolean channel2Enabled = false;
    private boolean channel3Enabled = false;
    private boolean channel4Enabled = false;
    private boolean channel6Enabled = false;

    /**
     * Created in setupView and released in onDestroyView; its result listener, order callback and
     * view are all wired to this fragment.
     */
    private PayClient payManager;

    private TextView payNowView;
    private TextView noticeView;
    /**
     * 页面模式 0单独游戏账号 1游戏账号+会员
     */
    private int payMode = PAY_MODE_ONLY;

    /**
     * Values of payMode, switched by tapping the cards tagged 6 and 7.
     */
    private static final int PAY_MODE_ONLY = 0, PAY_MODE_COMBINE = 1;
    private TextView descView;
    private ConstraintLayout onlyCardLayout;
    private ConstraintLayout combineCardLayout;
    private TextView onlyPriceView;
    private TextView combinePriceView;
    private TextView combineOriginPriceView;
    private TextView perDayOnlyView;
    private LinearLayout combineBottomLayout;
    private LinearLayout combineOrOnlySelectLayout;
    private LinearLayout equityTopLayout;
    /**
     * At most one tip popup exists at a time; showTipPopup dismisses the previous one, and its
     * timer, before creating the next.
     */
    private PopupWindow tipPopup;
    /**
     * Auto-dismiss runnable posted on the popup's content view; kept so it can be removed when a
     * popup is replaced early.
     */
    private Runnable dismissTipTask;
    private TextView totalLabelView;

    @Override
    public BasePresenter createPresenter() {
        // Delegates to createPresenter3, so the presenter is always a BuyGAccountPresenter bound
        // to this view.
        return createPresenter3();
    }


    @Override
    protected void setupView() {
        // Each clickable view gets an integer tag that singleClick parses to pick its action; the
        // tags are 0 to 7 and 11 to 18.
        View backView = rootView.findViewById(R.id.back);
        backView.setTag(0);
        if (backView != null) {
            backView.setOnClickListener(this);
        }
        View myAccountView = rootView.findViewById(R.id.myaccount);
        myAccountView.setTag(1);

        // The my-account entry is hidden, so tag 1 is reachable only if something else makes it
        // visible.
        myAccountView.setVisibility(View.GONE);


        if (myAccountView != null) {
            myAccountView.setOnClickListener(this);
        }

        noResultView = rootView.findViewById(R.id.no_result);
        noResultView.setTag(3);
        if (noResultView != null) {
            noResultView.setOnClickListener(this);
        }

        payNowView = rootView.findViewById(R.id.pay_now);
        payNowView.setTag(4);
        if (payNowView != null) {
            payNowView.setOnClickListener(this);
        }
        onlyAccountLayout = rootView.findViewById(R.id.layout_account_only);

        combineAccountLayout = rootView.findViewById(R.id.layout_account_combine);
        combineBottomLayout = rootView.findViewById(R.id.combine_equity_ll_bottom);

        equityTopLayout = rootView.findViewById(R.id.gaccount_equity_ll_top);
        combineOrOnlySelectLayout = rootView.findViewById(R.id.combine_or_only_select_ll);
        onlyCardLayout = rootView.findViewById(R.id.gaccount_only_cl);
        combineCardLayout = rootView.findViewById(R.id.gaccount_combine_cl);
        onlyPriceView = rootView.findViewById(R.id.gaccount_only_price_tv);
        combinePriceView = rootView.findViewById(R.id.gaccount_combine_price_tv);
        combineOriginPriceView = rootView.findViewById(R.id.gaccount_combine_origin_price_tv);
        perDayOnlyView = rootView.findViewById(R.id.per_day_only_tv);
        onlyCardLayout.setTag(6);
        onlyCardLayout.setOnClickListener(this);
        combineCardLayout.setTag(7);
        combineCardLayout.setOnClickListener(this);
        View modifyView = rootView.findViewById(R.id.change_g_pwd);
        modifyView.setTag(2);
        if (modifyView != null) {
            modifyView.setOnClickListener(this);
        }
        View picker = rootView.findViewById(R.id.pickerView);
        if (picker != null && picker instanceof PickerView) {
            pickerView = (PickerView) picker;
            // Starts with a maximum of 1 and a value of 1; bindData later widens the range to the
            // offer's per-purchase maximum.
            pickerView.setMaxNum(1).setNum(1);
            // Every change to the picker text recomputes the displayed total through textWatcher.
            pickerView.setTextChangeAdapter(textWatcher);
        }
        View payContainer = rootView.findViewById(R.id.pay_method);
        if (payContainer != null && payContainer instanceof CardRadioGroup) {
            payMethodGroup = (CardRadioGroup) payContainer;
            setupPayAdapter(payMethodGroup);
        }
        containerView = rootView.findViewById(R.id.container);
        contentRootView = rootView.findViewById(R.id.content_root);
        View limitCandidate = rootView.findViewById(R.id.limit);
        if (limitCandidate != null && limitCandidate instanceof TextView) {
            limitView = (TextView) limitCandidate;
            limitView.setVisibility(View.GONE);
        }

        View totalMoneyCandidate = rootView.findViewById(R.id.total_money);
        if (totalMoneyCandidate != null && totalMoneyCandidate instanceof TextView) {
            totalMoneyView = (TextView) totalMoneyCandidate;

        }
        // The PayClient must be wired before any order is placed, because showGAccountWithCallback
        // calls payManager.pay and the results come back through these two callbacks.
        payManager = new com.galtenor.kxqp.gs.data.PayClient(context, 2);
        payManager.setPayResultListener(payResultListener);
        payManager.setOrderCallback(payCallback);
        payManager.setUiView(this);

        ViewUtils.findView("ll_pay_method", rootView).setVisibility(View.VISIBLE);

        descView = (TextView) rootView.findViewById(R.id.desc2);
        noticeView = rootView.findViewById(R.id.tv_notice);
        noticeView.setTag(5);
        noticeView.setOnClickListener(this);
        // Initial mode is account-only, without a price refresh, since no offer has been loaded
        // yet and the total would be zero.
        switchMode(PAY_MODE_ONLY, false);

        tipsView = (TextView) findViewByName("tv_tips");
        totalLabelView = rootView.findViewById(R.id.heji);
        // With a custom theme the total, its label and the tips text take the theme text color.
        if (ThemeColors.isCustomTheme(context)) {
            ScrollView scrollView = (ScrollView) ViewUtils.findView("sv_root", rootView);
            totalLabelView.setTextColor(ThemeColors.textColor);
            tipsView.setTextColor(ThemeColors.textColor);
            totalMoneyView.setTextColor(ThemeColors.textColor);
        }
        // This listener replaces the tag-0 one set above, so back finishes the host activity
        // instead of going through singleClick.
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                getActivity().finish();
            }
        });
        payTypeGroup = rootView.findViewById(R.id.rg_pay_type);
        wechatPayButton = rootView.findViewById(R.id.rb_wechat_pay);
        alipayButton = rootView.findViewById(R.id.rb_alipay);
        // Under flag F with the feature switch on, wechatPayButton is shown and preselected, and
        // alipayButton is removed and re-added so it moves to the end of the group.
        if (AppConfig.isFlagF(context)) {
            if (FeatureSwitch.isEnabled()) {
                wechatPayButton.setVisibility(View.VISIBLE);
                wechatPayButton.setChecked(true);
                payTypeGroup.removeView(alipayButton);
                payTypeGroup.addView(alipayButton);
            }
            alipayButton.setVisibility(View.VISIBLE);
        } else {
            alipayButton.setVisibility(View.VISIBLE);
            if (FeatureSwitch.isEnabled()) {
                wechatPayButton.setVisibility(View.VISIBLE);
            }
        }
        // Outside one specific package name wechatPayButton is always hidden, whatever the flags
        // chose above.
        if (context != null && !"com.mibelor.gspace".equals(context.getPackageName())) {
            wechatPayButton.setVisibility(View.GONE);
        }
        // If only wechatPayButton is left visible it is checked, so the group never submits a
        // hidden choice.
        if (alipayButton.getVisibility() == View.GONE && wechatPayButton.getVisibility() == View.VISIBLE) {
            wechatPayButton.setChecked(true);
        }
        googleVipActionLayout = rootView.findViewById(R.id.google_account_vip_action_rl);
        if (AppConfig.isFlagY(context)) {
            // Under flag Y the action banner stays visible until a preference records that it is
            // over.
            boolean hasOver = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info").getBoolean("sp_key_login_google_action_over", false);
            if (!hasOver) {
                googleVipActionLayout.setVisibility(View.VISIBLE);
            } else {
                googleVipActionLayout.setVisibility(View.GONE);
            }
        }
        TextView purchasedGAccTV = rootView.findViewById(R.id.purchased_gaccount);
        // The purchased-accounts link appears only when the locally stored account list is
        // non-empty.
        purchasedGAccTV.setVisibility(ListUtil.isEmpty(GSUtil.getAccountList(context)) ? View.GONE : View.VISIBLE);
        purchasedGAccTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Inside GAccountActivity the click only refreshes its own account list; from
                // BuyGameAccountActivity it opens GAccountActivity with src 101.
                if (getActivity() instanceof GAccountActivity) {
                    ((GAccountActivity) getActivity()).refreshMineAccount();
                }
                if (getActivity() instanceof BuyGameAccountActivity) {
                    Intent intent = new Intent(getActivity(), GAccountActivity.class);
                    intent.putExtra("src", 101);
                    startActivity(intent);
                }
            }
        });
        // The eight benefit rows, tags 11 to 18, each open a tip popup with their own layout and
        // string in singleClick.
        rootView.findViewById(R.id.gaccount_equity_ll_1).setTag(11);
        rootView.findViewById(R.id.gaccount_equity_ll_1).setOnClickListener(this);
        rootView.findViewById(R.id.gaccount_equity_ll_2).setTag(12);
        rootView.findViewById(R.id.gaccount_equity_ll_2).setOnClickListener(this);
        rootView.findViewById(R.id.gaccount_equity_ll_3).setTag(13);
        rootView.findViewById(R.id.gaccount_equity_ll_3).setOnClickListener(this);
        rootView.findViewById(R.id.gaccount_equity_ll_4).setTag(14);
        rootView.findViewById(R.id.gaccount_equity_ll_4).setOnClickListener(this);

        rootView.findViewById(R.id.op_equity_ll_1).setTag(15);
        rootView.findViewById(R.id.op_equity_ll_1).setOnClickListener(this);
        rootView.findViewById(R.id.op_equity_ll_2).setTag(16);
        rootView.findViewById(R.id.op_equity_ll_2).setOnClickListener(this);
        rootView.findViewById(R.id.op_equity_ll_3).setTag(17);
        rootView.findViewById(R.id.op_equity_ll_3).setOnClickListener(this);
        rootView.findViewById(R.id.op_equity_ll_4).setTag(18);
        rootView.findViewById(R.id.op_equity_ll_4).setOnClickListener(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null argument asks for the offer data only, while a non-null map with a count is
        // what the pay button sends; the supported-pay list drives updatePayChannels.
        if (presenter != null) {
            ((BuyGAccountContract.Presenter) presenter).loadGAccount(null);
            ((BuyGAccountContract.Presenter) presenter).loadSupportPayList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gaccount_combine_content_new;
    }

    /**
     * Reuses an existing adapter when present and starts it with no data.
     */
    private void setupPayAdapter(CardRadioGroup payMethodGroup) {
        if (payMethodGroup != null) {
            Context context = this.context;
            if (payAdapter == null) {
                payAdapter = new com.galtenor.kxqp.gs.ui.googlecard.PayMethodAdapter(context, payMethodGroup);
            }
            payMethodGroup.setAdapter(payAdapter);
            payAdapter.setData(null);
        }
    }


    @Override
    public void singleClick(View v) {
        // Relies on every view routed here having an integer tag set in setupView; an untagged
        // view would make the parse fail.
        int integer = Integer.valueOf(v.getTag().toString());
        Intent intent;
        switch (integer) {
            case 1:
                intent = new Intent();
                intent.setClass(context, MineAccount.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent();
                intent.setClass(context, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(context, "gpaccount_pwd_setting"));
                intent.putExtra("src", 1);
                startActivity(intent);
                break;
            // The no-result view acts as a retry: it hides itself and asks the presenter to
            // initialise again.
            case 3:
                noResultView.setVisibility(View.GONE);
                ((BuyGAccountContract.Presenter) presenter).initData();
                break;
            case 4:
                StatisticsManager2.getInstance().reportEvent(context, 158000, 2, "GP账号购买页面-“购买按钮”点击");
                // The checked radio maps to 1 for alipayButton and 2 for anything else;
                // resolvePayType later turns this into a concrete channel.
                int payType = payTypeGroup.getCheckedRadioButtonId() == R.id.rb_alipay ? 1 : 2;
                // Choice 2 requires a specific app package to be installed; without it a toast is
                // shown and nothing is ordered.
                if (payType == 2 && !GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                    String msg = ResourceUtil2.getString(context, "share_sdk_not_install_wechat");
                    ToastUtil.showToast(context, msg);
                    return;
                }
                if (ggAccBean != null) {
                    // Stock at or below the threshold counts as sold out, for example 5 left with
                    // a threshold of 5, and a non-cancellable dialog blocks the purchase.
                    if (ggAccBean.getTotalNum() <= ggAccBean.getThreshold()) {
                        new CustomDialog.CustomDialogBuilder(context)
                            .setLayoutName("dialog_simple_dialog").setCancelable3(false).setCanceledOnTouchOutside(false).setPositiveListener(new CustomDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onClick4(View button, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(ResourceUtil2.getString(context, "tip_title"))
                            .setContent(ResourceUtil2.getString(context, "google_account_is_sold_out")).setPositiveText(ResourceUtil2.getString(context, "confirm"))
                            .show();
                        return;
                    }
                    if (payMode == PAY_MODE_ONLY) {
                        if (ggAccBean == null) {
                            return;
                        }
                        double price = ggAccBean.getMoney();
                        final int max = ggAccBean.getPermax();
                        // A zero maximum or a non-positive price means the offer cannot be bought,
                        // so the click is ignored silently.
                        if (max <= 0 || price <= 0) {
                            return;
                        }
                        final int num = pickerView.getNumText();
                        if (num <= 0) {
                            return;
                        }

                        HashMap<String, String> payParam = new HashMap<>();
                        // The count is sent as the "gganum" parameter; the order itself is placed
                        // later in showGAccountWithCallback.
                        payParam.put("gganum", String.valueOf(num));
                        ((BuyGAccountContract.Presenter) presenter).loadGAccount(payParam);
                    } else {
                        // The combined branch applies the same checks as the account-only branch,
                        // but to the bundle's price and per-purchase maximum.
                        if (combineBean != null) {
                            double price = combineBean.combination_price;
                            final int max = combineBean.permax;
                            if (max <= 0 || price <= 0) {
                                return;
                            }
                            final int num = pickerView.getNumText();
                            if (num <= 0) {
                                return;
                            }

                            HashMap<String, String> payParam = new HashMap<>();
                            payParam.put("gganum", String.valueOf(num));
                            ((BuyGAccountContract.Presenter) presenter).loadGAccount(payParam);
                        }
                    }

                    if (AppConfig.isFlagY(context)) {
                        StatisticsManager2.getInstance().reportStep(context, 7);
                    }
                } else {
                    // Before any offer has arrived, ggAccBean is null and the user is only asked
                    // to wait.
                    Toast.makeText(context, ResourceUtil2.getString(context, "please_wait"), Toast.LENGTH_SHORT).show();
                }

                break;
            case 5:
                // The notice link opens the notice dialog in account-only mode; in combined mode
                // it opens the membership mall and closes this screen.
                if (payMode == PAY_MODE_ONLY) {
                    GAccountNoticeDialog dialog = new GAccountNoticeDialog(context);
                    dialog.show();
                } else {
                    VipUtil.openGameMallVip(context);
                    getActivity().finish();
                }
                break;
            case 6:
                switchMode(PAY_MODE_ONLY, true);
                break;
            case 7:
                StatisticsManager2.getInstance().reportEvent(context, 158000, 3, "点击GP账号+会员套餐");
                switchMode(PAY_MODE_COMBINE, true);
                break;
            case 11:
                showTipPopup(v, R.layout.equity_pop_one_forth, R.string.gaccount_tips_1);
                break;
            case 12:
                showTipPopup(v, R.layout.equity_pop_half, R.string.gaccount_tips_2);
                break;
            case 13:
                showTipPopup(v, R.layout.equity_pop_third_forth, R.string.gaccount_tips_3);
                break;
            case 14:
                showTipPopup(v, R.layout.equity_pop_end, R.string.gaccount_tips_4);
                break;
            case 15:
                showTipPopup(v, R.layout.equity_pop_one_forth, R.string.op_vip_tips_1);
                break;
            case 16:
                showTipPopup(v, R.layout.equity_pop_half, R.string.op_vip_tips_2);
                break;
            case 17:
                showTipPopup(v, R.layout.equity_pop_third_forth, R.string.op_vip_tips_3);
                break;
            case 18:
                showTipPopup(v, R.layout.equity_pop_end, R.string.op_vip_tips_4);
                break;

            default:
                break;
        }
    }

    /**
     * Each call builds a fresh popup, because dismissTipPopup always nulls tipPopup first; the
     * popup is focusable and spans the full width below the anchor.
     */
    private void showTipPopup(View anchor, int popLayout, int tipString) {
        dismissTipPopup(true);
        if (tipPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(popLayout, null);
            TextView icon = (TextView) view.findViewById(R.id.pop_content_tv);
            icon.setText(tipString);
            tipPopup = new PopupWindow(view, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, true);
        }
        tipPopup.showAsDropDown(anchor, 0, 0);
        // The runnable clears dismissTipTask after dismissing, so a later dismissTipPopup(true)
        // does not try to remove a task that already ran.
        dismissTipTask = new Runnable() {
            @Override
            public void run() {
                dismissTipPopup(false);
                dismissTipTask = null;
            }
        };
        // The popup closes by itself after 3000 ms unless another tip replaces it first.
        tipPopup.getContentView().postDelayed(dismissTipTask, 3000L);
    }

    /**
     * removeTask is true when a popup is replaced early and false when called from the timer
     * itself. A popup that is no longer showing is released without being dismissed again.
     */
    private void dismissTipPopup(boolean removeTask) {
        if (tipPopup != null) {
            if (removeTask && dismissTipTask != null && tipPopup.getContentView() != null) {
                tipPopup.getContentView().removeCallbacks(dismissTipTask);
                dismissTipTask = null;
            }
            if (tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            tipPopup = null;
        }
    }

    @Override
    public void onVisible() {
        // Reports a page-shown event each time the lazy fragment becomes visible.
        super.onVisible();
        Log.d("GAccountActivity", "GAccountFragment onVisible");
        StatisticsManager2.getInstance().reportEvent(context, 158000, 1, "GP账号购买页面展示");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.d("GAccountActivity", "onResume");

        super.onResume();
        if (presenter != null) {
            ((BuyGAccountContract.Presenter) presenter).initData();
            LogUtil2.d("GAccountActivity", "onResume mGoogleOderInfo:" + googleOrderInfo);
            // A pending order, one for which googleOrderInfo.toPay() is true, is queried with the
            // PayClient's current channel; showOrderStatus receives the answer.
            if (googleOrderInfo != null && googleOrderInfo.toPay() && payManager != null) {
                ((BuyGAccountContract.Presenter) presenter).queryOrderStatus(googleOrderInfo.oderInfo, payManager.getPayChannel());
            }
        }

        Bundle bundle = getArguments();
        // A "show_dialog" argument makes resume go straight to updateView, which reloads the
        // offers and shows the modify-password dialog.
        if (bundle != null && bundle.getBoolean("show_dialog", false)) {
            updateView();
        }

        StatisticsManager2.getInstance().reportPageShow(context, "com.mibelor.gspace.google.account");
    }

    @Override
    public void updateView() {
        Bundle bundle = getArguments();
        // When opened from BuyGameAccountActivity the reload and the dialog are skipped entirely.
        if (bundle != null && "BuyGameAccountActivity".equals(bundle.getString("from", null))) {
            return;
        }
        Log.d("GAccountActivity", "updateView" + Thread.currentThread());
        if (presenter != null) {
            ((BuyGAccountContract.Presenter) presenter).initData();
        }
        showModifyDialog();
    }

    private void showModifyDialog() {
        // modifyDialogShowing stops a second copy while one is open; the dismiss listener resets
        // it, so the dialog can show again after it closes.
        if (getActivity() != null && !getActivity().isFinishing() && !modifyDialogShowing) {
            BaseLayoutDialog dialog = new BaseLayoutDialog(getActivity()) {

                @Override
                protected void onContentReady(View contentView) {
                    TextView tvTitle = contentView.findViewById(R.id.tv_title);
                    TextView tvContent = contentView.findViewById(R.id.tv_content);
                    TextView tvConfirm = contentView.findViewById(R.id.tv_confirm);
                    tvConfirm.setText(context.getString(R.string.to_modify));
                    // The two inserted strings are wrapped in HTML font tags, so Html.fromHtml
                    // renders them in the accent color inside the title format.
                    tvTitle.setText(Html.fromHtml(String.format(context.getString(R.string.buy_google_account_to_modify_title),
                        "<font color='#10B8A1'>" + context.getString(R.string.origin_pwd) + "</font>",
                        "<font color='#10B8A1'>" + context.getString(R.string.secondary_email) + "</font>")));
                    tvContent.setText(context.getString(R.string.buy_google_account_to_modify_desc));
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            dismiss();
                            GAccountCombineVipFragment.this.startActivity(new Intent(GAccountCombineVipFragment.this.getActivity(), ChangeAccountActivity.class));
                            // Records in the "sp_total_info" preferences that the user went on to
                            // modify the account.
                            SharedPrefsHelper.open(getContext(), "sp_total_info").putBoolean2("sp_key_modify_google_account", true);
                        }
                    });
                    ImageView ivDismiss = contentView.findViewById(R.id.iv_dismiss);
                    ivDismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            dismiss();
                        }
                    });
                }

                @Override
                public String getLayoutName() {
                    return "dialog_google_account_modify";
                }
            };
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    modifyDialogShowing = false;
                }
            });
            if (!modifyDialogShowing) {
                dialog.show();
                modifyDialogShowing = true;
            }
        }
    }


    public BuyGAccountContract.Presenter createPresenter3() {
        return new BuyGAccountPresenter(context, this);
    }

    @Override
    public void initialize(Bundle bundle) {

    }

    @Override
    public void showProgress(String info) {

    }


    @Override
    public Handler getHandler() {
        // Returns a new main-looper Handler on each call rather than the field handler.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public void showAccountAllowed(GGAccBean ggAccBean, GAccountCombineBean combineBean) {
        // Both beans are stored before the message is sent, so bindData sees the new pair
        // together.
        this.ggAccBean = ggAccBean;
        this.combineBean = combineBean;

        Message msg = handler.obtainMessage(LOAD_DATA);
        handler.sendMessage(msg);
    }

    private void updatePriceText() {
        double price = getTotalPrice();
        // With a total of 29.7 the text is "￥29.7"; the span from index 1 enlarges only the digits
        // by 1.7 times and leaves the currency sign at normal size.
        String priceStr = "￥" + price;
        SpannableString spannableString = new SpannableString(priceStr);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.7f);
        spannableString.setSpan(relativeSizeSpan, 1, priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (totalMoneyView != null) {
            totalMoneyView.setText(spannableString);
        }
    }

    /**
     * Multiplies the picker count by the unit price of the current mode and rounds to 2 places;
     * for example 3 × 9.9 gives 29.700000000000003, which rounds to 29.7. With no bean the result
     * is 0.
     */
    private double getTotalPrice() {
        if (payMode == PAY_MODE_ONLY) {
            if (ggAccBean == null) {
                return 0;
            }
            double price = ggAccBean.getMoney();

            double priceAmount = pickerView.getNumText() * price;

            double rounded = StringUtils.round(priceAmount, 2);

            return rounded >= MINIMUM_PRICE ? rounded : MINIMUM_PRICE;
        } else {
            if (combineBean == null) {
                return 0;
            }
            double price = combineBean.combination_price;

            double priceAmount = pickerView.getNumText() * price;

            double rounded = StringUtils.round(priceAmount, 2);

            return rounded >= MINIMUM_PRICE ? rounded : MINIMUM_PRICE;
        }
    }

    /**
     * The presenter's answer for an account that may be bought: the order goes on as below.
     */
    @Override
    public void showAccountDenied(GGAccBean ggAccBean, GAccountCombineBean combineBean) {
        showGAccountWithCallback(ggAccBean, combineBean);
    }

    @Override
    public void showGAccountWithCallback(GGAccBean ggAccBean, GAccountCombineBean combineBean) {
        // 按当前保存的数据下单，之后再更新为新数据
        if (payMode == PAY_MODE_ONLY) {
            // The checks and the order use the beans stored before this call, not the arguments;
            // the arguments replace them only at the end.
            if (this.ggAccBean != null) {
                double price = this.ggAccBean.getMoney();
                final int goodId = this.ggAccBean.getGoodsId();
                final int goodType = this.ggAccBean.getType();
                final int max = this.ggAccBean.getPermax();
                if (max <= 0 || price <= 0) {
                    return;
                }
                final int num = pickerView.getNumText();
                if (num <= 0) {
                    return;
                }
                // Runs on the UI thread because it reads the radio group and starts the payment
                // UI.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int payType = payTypeGroup.getCheckedRadioButtonId() == R.id.rb_alipay ? 1 : 2;
                        if (payType >= 1) {
                            // The first true flag among B, C, D and E sets the channel to 1, 2, 3
                            // or 4; with none set it stays 0.
                            int channel = 0;
                            if (AppConfig.isFlagB(context)) {
                                channel = 1;
                            } else if (AppConfig.isFlagC(context)) {
                                channel = 2;
                            } else if (AppConfig.isFlagD(context)) {
                                channel = 3;
                            } else if (AppConfig.isFlagE(context)) {
                                channel = 4;
                            }

                            payType = resolvePayType(payType);
                            // Only pay type 3 creates googleOrderInfo, so only that path gets
                            // order tracking through payCallback and the onResume status query.
                            if (payType == 3 && googleOrderInfo == null) {
                                googleOrderInfo = new AccountOrderInfo();
                            }
                            payManager.pay(payType, num, channel, goodId, goodType, null);
                        }
                    }
                });
            }
        } else {
            if (this.combineBean != null) {
                double price = this.combineBean.combination_price;
                final int goodId = this.combineBean.goodsId;
                final int goodType = this.combineBean.type;
                final int max = this.combineBean.permax;
                if (max <= 0 || price <= 0) {
                    return;
                }
                final int num = pickerView.getNumText();
                if (num <= 0) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int payType = payTypeGroup.getCheckedRadioButtonId() == R.id.rb_alipay ? 1 : 2;
                        if (payType >= 1) {
                            int channel = 0;
                            if (AppConfig.isFlagB(context)) {
                                channel = 1;
                            } else if (AppConfig.isFlagC(context)) {
                                channel = 2;
                            } else if (AppConfig.isFlagD(context)) {
                                channel = 3;
                            } else if (AppConfig.isFlagE(context)) {
                                channel = 4;
                            }

                            payType = resolvePayType(payType);
                            if (payType == 3 && googleOrderInfo == null) {
                                googleOrderInfo = new AccountOrderInfo();
                            }
                            payManager.pay(payType, num, channel, goodId, goodType, null);
                        }
                    }
                });
            }
        }
        // Replaced after the order is placed, so the next purchase and the displayed data use the
        // newly loaded values.
        this.ggAccBean = ggAccBean;
        this.combineBean = combineBean;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onDestroyView() {
        // Releases the pay client before the view goes away, since its callbacks refer to this
        // fragment's views.
        if (payManager != null) {
            payManager.release();
        }
        super.onDestroyView();
    }


    @Override
    public void showOrderStatus(YLBuyStatusResult buyGoogleAccountStatusResult) {
        if (buyGoogleAccountStatusResult != null) {
            LogUtil2.d("GAccountActivity", "queryOderStatusResponse mGoogleOderInfo:" + googleOrderInfo);
            // Status 1 is success and status 2 is failure; any other status leaves googleOrderInfo
            // intact, so the next onResume queries again.
            if (buyGoogleAccountStatusResult.status == 1) {
                if (googleOrderInfo != null) {
                    // The success report is sent only for an order that has a merchant order id
                    // and whose uploadServer flag is still set; onPayCodeResult clears that flag
                    // on a direct success.
                    if (!TextUtils.isEmpty(googleOrderInfo.oderInfo)) {
                        if (googleOrderInfo.uploadServer) {
                            StatisticsManager2.getInstance().reportPaySuccess(context);
                        }
                    }
                    googleOrderInfo.clear();
                }
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "goods_pay_success"));
                // The success follow-up runs on the main thread because updateView may show a
                // dialog.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });

            } else if (buyGoogleAccountStatusResult.status == 2) {
                if (googleOrderInfo != null) {
                    googleOrderInfo.clear();
                }
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "goods_pay_fail"));
            }
        } else {
            LogUtil2.d("GAccountActivity", "queryOderStatusResponse buyGoogleAccountStatusResult == null ");
        }
    }

    @Override
    public void showSupportPayList(BuyGoogleAccountSupportPayResult buyGoogleAccountSupportPayResult) {
        if (buyGoogleAccountSupportPayResult != null) {
            // An empty or missing pay list leaves the buttons as setupView configured them.
            if (!ListUtil.isEmpty(buyGoogleAccountSupportPayResult.payList)) {
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePayChannels(buyGoogleAccountSupportPayResult.payList);

                    }
                });

            }
        } else {
            LogUtil2.d("GAccountActivity", "updatePayList buyGoogleAccountSupportPayResult == null ");
        }
    }

    /**
     * Flags are only ever set to true here, so channels from an earlier list stay enabled and
     * duplicate ids make no difference. Ids are compared as strings: "1" to "4" and "6".
     */
    private void updatePayChannels(List<PayChannelItem> list) {
        for (PayChannelItem channelItem : list) {
            if (TextUtils.equals(channelItem.id, "2")) {
                channel2Enabled = true;
            } else if (TextUtils.equals(channelItem.id, "1")) {
                channel1Enabled = true;
            } else if (TextUtils.equals(channelItem.id, "3")) {
                channel3Enabled = true;
            } else if (TextUtils.equals(channelItem.id, "4")) {
                channel4Enabled = true;
            } else if (TextUtils.equals(channelItem.id, String.valueOf(6))) {
                channel6Enabled = true;
            }

        }
        // When PackageChecker is initialized, channels 2, 3 and 6 are switched off, which hides
        // wechatPayButton below.
        if (PackageChecker.Companion.getInstance().isInitialized()) {
            channel2Enabled = false;
            channel3Enabled = false;
            channel6Enabled = false;
        }
        // wechatPayButton is shown when any of channels 2, 3 or 6 is on; alipayButton when channel
        // 1 or 4 is on.
        if (channel2Enabled || channel3Enabled || channel6Enabled) {
            if (wechatPayButton != null) {
                wechatPayButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (wechatPayButton != null) {
                wechatPayButton.setVisibility(View.GONE);
            }
        }

        if (channel4Enabled||channel1Enabled){
            if (alipayButton!=null){
                alipayButton.setVisibility(View.VISIBLE);
            }
        }else {
            if (alipayButton!=null){
                alipayButton.setVisibility(View.GONE);
            }
        }

    }


    private PayPresenter.PayCallback payCallback = new PayPresenter.PayCallback() {
        @Override
        public void onPayCodeResult(int status) {
            LogUtil2.d("GAccountActivity", "unifyPayButtonCallBack status:" + status + " mGoogleOderInfo:" + googleOrderInfo);
            if (googleOrderInfo != null) {
                if (status == PayResultCode.SUCCESS) {
                    googleOrderInfo.uploadServer = false;
                }
            }
        }

        @Override
        public void onOrderCreated(long oderId) {
            LogUtil2.d("GAccountActivity", "callbackOderId oderId " + oderId + " mGoogleOderInfo:" + googleOrderInfo);
            if (googleOrderInfo != null) {
                googleOrderInfo.oderId = oderId;
            }
        }

        @Override
        public void onMerOrderIdReceived(long oderId, String merOrderId) {
            LogUtil2.d("GAccountActivity", "callbackPrepraId oderId " + oderId + " merOrderId:" + merOrderId + " mGoogleOderInfo:" + googleOrderInfo);
            if (googleOrderInfo != null) {
                googleOrderInfo.oderInfo = merOrderId;
            }
        }

        @Override
        public void onOrderStatusChanged(long orderId, int payResultState) {
            LogUtil2.d("GAccountActivity", "callbackOderStatus oderId " + orderId + " Status:" + payResultState + " mGoogleOderInfo:" + googleOrderInfo);
            if (googleOrderInfo != null) {
                googleOrderInfo.status = payResultState;
            }
        }
    };

    private void bindData() {

        // The content is shown only when both offers are present; otherwise the no-result view
        // appears and offers a retry through tag 3.
        if (combineBean != null && ggAccBean != null) {
            // Each card shows a price with the digits at 24 dp and the currency sign at 12 dp.
            setPriceSpan(onlyPriceView, 24, 12, String.valueOf(ggAccBean.getMoney()));
            setPriceSpan(combinePriceView, 24, 12, String.valueOf(combineBean.combination_price));

            combineOriginPriceView.setText(String.format(getString(R.string.origin_price_format), "￥" + combineBean.combination_original));
            perDayOnlyView.setText(String.format(getString(R.string.only_per_day_format), combineBean.combination_day_price));
            contentRootView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
            final int max = ggAccBean.getPermax();
            int totalLimit = ggAccBean.getTotalmax();
            String limitString = ResourceUtil2.getString(context, "limit_acc_number");
            String limitConcat = StringUtils.format2(limitString, new String[]{String.valueOf(totalLimit)});
            limitView.setText(limitConcat);


            if (!TextUtils.isEmpty(ggAccBean.getTip())) {

                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(ggAccBean.getTip());
            } else {
                tipsView.setVisibility(View.GONE);
            }
            if (pickerView != null) {
                // The picker range becomes 0 to the per-purchase maximum and is reset to 1 on
                // every bind, which drops any earlier selection.
                pickerView.setMaxNum(max).setMinNum(0).setNum(1);
            }

            final int threshold = ggAccBean.getThreshold();
            int totalNum = ggAccBean.getTotalNum();
            Log.d("GAccountActivity", "| " + threshold + " | " + totalNum);
            // The sold-out toast is shown only while the fragment is visible, so background
            // reloads stay quiet.
            if (totalNum <= threshold && visible) {
                Toast.makeText(context, ResourceUtil2.getString(context, "google_account_is_sold_out"), Toast.LENGTH_LONG).show();
            }
        } else {
            contentRootView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For "12.5" the text is "￥12.5": the span 1 to 5 gets bigSize over the digits and the span 0
     * to 1 gets smallSize over the sign, both in dp.
     */
    private void setPriceSpan(TextView priceTv, int bigSize, int smallSize, String targetString) {
        SpannableStringBuilder spannableStringBuilder
            = new SpannableStringBuilder("￥" + targetString);
        spannableStringBuilder.setSpan(
            new AbsoluteSizeSpan(bigSize, true), 1, targetString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
            new AbsoluteSizeSpan(smallSize, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceTv.setText(spannableStringBuilder);
    }

    /**
     * Reapplies every view state even when the mode has not changed, so the first call from
     * setupView sets up the layout.
     */
    private void switchMode(int targetMode, boolean needRefreshMoney) {
        if (payMode != targetMode) {
            payMode = targetMode;
        }

        onlyCardLayout.setBackgroundResource(payMode == PAY_MODE_ONLY ? R.drawable.account_only_selected : R.drawable.gaccount_combine_top_unselect);
        combineCardLayout.setBackgroundResource(payMode == PAY_MODE_COMBINE ? R.drawable.combine_selected : R.drawable.gaccount_combine_top_unselect);

        onlyAccountLayout.setVisibility(payMode == PAY_MODE_ONLY ? View.VISIBLE : View.GONE);
        combineAccountLayout.setVisibility(payMode == PAY_MODE_COMBINE ? View.VISIBLE : View.GONE);
        combineBottomLayout.setVisibility(payMode == PAY_MODE_COMBINE ? View.VISIBLE : View.GONE);
        descView.setVisibility(payMode == PAY_MODE_COMBINE ? View.VISIBLE : View.GONE);

        noticeView.setText(payMode == PAY_MODE_ONLY ? R.string.gaccount_notice : R.string.see_more_vip_type);

        // The total is recomputed only on user-driven switches; the setupView call passes false.
        if (needRefreshMoney) {
            updatePriceText();
        }
    }

    private PayClient.PayCallback payResultListener = new PayClient.PayCallback() {
        @Override
        public void onPayStarted(int payType, int count, PayParamExtraData extraData) {
            // Rebuy is "是" when the bean's flag is 1, "否" otherwise, and empty when no offer is
            // loaded.
            String isRebuy = ggAccBean != null
                ? ggAccBean.getIsRebuy() == 1 ? "是" : "否" : "";
            String couponName;
            String couponId;
            // Without extra data the record is uploaded with an empty id and source.
            if (extraData != null) {
                couponId = extraData.getOrderId();
                couponName = extraData.getSource();
            } else {
                couponId = "";
                couponName = "";
            }
            PayPresenter.uploadPayRecord(context, couponId, payType, "谷歌账号登录页面优惠券", couponName, isRebuy);
        }

        @Override
        public void onPayFinished(int result, int themeId, int dialogId, int resultMsgCode, ProxyMetrics metrics) {
            LogUtil2.d("GAccountActivity", "result = " + result);


            if (result == PayResultCode.SUCCESS) {

                // Under flag Y a broadcast is sent that is named from the package name plus a
                // fixed suffix.
                if (AppConfig.isFlagY(appContext)) {
                    Intent intent = new Intent(appContext.getPackageName() + "LoginGAGetVipActivity.google_account_buy_success");
                    appContext.sendBroadcast(intent);
                }

                Bundle bundle = getArguments();
                // From BuyGameAccountActivity a success opens GAccountActivity with
                // purchase-success extras; otherwise the success is announced only by broadcast.
                if (getActivity() != null && bundle != null && "BuyGameAccountActivity".equals(bundle.getString("from"))) {
                    Intent intent = new Intent(getActivity(), GAccountActivity.class);
                    intent.putExtra("src", 101);
                    intent.putExtra("purchased_success", true);
                    intent.putExtra("show_dialog", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(appContext.getPackageName() + "GAccountFragment.google_account_buy_success");
                    appContext.sendBroadcast(intent);
                }
            } else if (result == PayResultCode.CANCEL) {
                // CANCEL and PAY_LATER report the same statistics event.
                StatisticsManager2.getInstance().reportEvent(GAccountCombineVipFragment.this.context, 159000, 4, "GP账号页面-吊起微信取消");
            } else if (result == PayResultCode.PAY_LATER) {
                StatisticsManager2.getInstance().reportEvent(context, 159000, 4, "GP账号页面-吊起微信取消");
            } else if (result == PayResultCode.NOT_ENOUGH_BALANCE) {
                // Low balance opens the recharge hint with the account offer's goods id, or 0
                // before any offer loads, and the metrics' speed level, or 0 without metrics.
                int gameId = 0;
                if (GAccountCombineVipFragment.this.ggAccBean != null) {
                    gameId = GAccountCombineVipFragment.this.ggAccBean.getGoodsId();
                }
                int speedLevel = 0;
                if (metrics != null) {
                    speedLevel = metrics.getSpeedLevel();
                }
                DiamondManager.getInstance().showRechargeHint(context, getChildFragmentManager(), gameId, speedLevel);
            }
        }
    };


    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            Log.d("GAccountActivity", "afterTextChanged editable: " + editable);
            updatePriceText();
        }
    };
    /**
     * Written inside the UI-thread runnable and read by pay callbacks and onResume; volatile makes
     * each reference write visible across threads.
     */
    private volatile AccountOrderInfo googleOrderInfo;

    // 按已开通的渠道确定实际的支付方式
    private int resolvePayType(int payType) {
        // While the diamond UI is shown, every order uses pay type 10 whatever button is selected.
        if (DiamondManager.getInstance().isDiamondShown()) {
            payType = 10;
        } else {
            // Choice 2 picks the first enabled channel among 2, 3 and 6; for example with 2 off
            // and 3 on it becomes 3. With none enabled it stays 2.
            if (payType == 2) {
                if (channel2Enabled) {
                    payType = 2;
                } else if (channel3Enabled) {
                    payType = 3;
                } else if (channel6Enabled) {
                    payType = 6;
                }
            } else {
                // Choice 1 prefers channel 1, then 4, and stays 1 when neither is enabled.
                if (channel1Enabled) {
                    payType = 1;
                } else if (channel4Enabled) {
                    payType = 4;
                }
            }
        }

        return payType;
    }

    /**
     * Shown under flag Y until the "sp_key_login_google_action_over" preference is set.
     */
    private View googleVipActionLayout;
}
