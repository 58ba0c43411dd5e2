/*
 * Drives the page for buying Google Play accounts. The presenter delivers an account bean to
 * showGAccount, which posts message 0 so the UI thread rebuilds the stock state, prices, coupon
 * text and FAQ entry. Payment channels arrive separately through showPaySupportList and are stored
 * as tags on the pay radio buttons. Every price is derived from the selected channel, the picker
 * count and either an A/B-test coupon or a per-channel deduction, and originalMoney and payMoney
 * are kept in fields for startPay. A buy click checks stock and price, shows a pre-pay dialog and
 * calls the presenter with the count; startPay then requires real-name verification and submits a
 * PaymentRequest whose callback reports each outcome and refreshes the page after success.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.ggspace.main.R;
import com.mibelor.payment.PaymentRequest;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.LocalConfig;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bean.PageTransHasType;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.SpannableTextHelper;
import com.galtenor.kxqp.gs.abhelper.AbTestCouponHelper;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.bean.TextConfig;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountActivity;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.DialogHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.view.TvCountTime;
import com.galtenor.kxqp.gs.view.other.PickerView;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.galtenor.kxqp.widget.TopLeftRadioButton;

import com.mibelor.ab_builder.config.AbTestConfig;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.FeatureSwitch;

import com.galtenor.kxqp.gs.callback2.UiHost;

import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;

import com.galtenor.kxqp.gs.diamond.DiamondManager;

import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.CustomDialog;

import io.github.prototypez.service.account.request.LoginRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.android.app.util.log.AppLogger;

import com.galtenor.kxqp.gs.router.service.RouterServices;

import com.mibelor.payment.Goods;
import com.mibelor.payment.Charge;

import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import com.mibelor.bytedancebi.util.DurationUtil;

import com.galtenor.kxqp.gs.util.NumberUtil;

import com.galtenor.kxqp.gs.zhifu.PayErrorMessages;
import com.galtenor.kxqp.gs.zhifu.PayPresenter;
import com.galtenor.kxqp.gs.zhifu.PayChannelNames;

import com.galtenor.kxqp.gs.sdk.pay.PayResultCode;

import com.galtenor.kxqp.gs.util.StringUtils.SimpleTextWatcher;

import com.galtenor.kxqp.gs.util.TimeUtil;

import com.galtenor.kxqp.gs.data.PayParamExtraData;

/**
 * GP账号V2模式：倒计时
 */
@SuppressLint("SetTextI18n")
public class GAccountFragmentV2 extends BaseLazyFragment<GGAccountContract.Presenter> implements GGAccountContract.View2,
        UiHost.UiView {
    private static final String TAG = "GAccountFragmentV2";
    private TvCountTime countDownView;
    private TextView newInfoView;
    private TextView currentPriceView;
    private TextView perPriceView;

    private View containerView;
    private View progressView;
    private TextView noResultView;
    private TextView couponDiscountDesc;
    private View qaView;

    private RadioGroup payTypeGroup;
    private TopLeftRadioButton wechatPayButton;
    private TopLeftRadioButton friendPayButton;
    private TopLeftRadioButton alipayButton;

    private PickerView numberPicker;

    /**
     * Number of accounts in the current purchase. It is set on a buy click and in startPay, and
     * uploadPurchaseResult reads it for the reported count and package price.
     */
    private int accountCount;
    /**
     * Coupon id chosen by the last startPay. After a successful payment, refreshAfterPurchase
     * passes it to CouponUtil.removeUsedCoupon.
     */
    private String couponId;
    /**
     * Undiscounted total for the current count, set by calculatePrice and by the picker's text
     * listener.
     */
    private double originalMoney;
    /**
     * Amount after coupons. When it differs from originalMoney, startPay treats the order as
     * discounted and looks up a coupon id.
     */
    private double payMoney;

    private LoadingDialog loadingDialog;
    private GAccountViewModel viewModel;
    /**
     * Package-private so the real-name callbacks can call requestRealNameAuth on it. It is scoped
     * to the hosting activity, not to this fragment.
     */
    LaunchViewModel launchViewModel;
    /**
     * Usable vouchers for this page, refreshed by calculatePrice. They are used when no single
     * coupon field is set.
     */
    private List<CouponBean> couponList;

    private GGAccBean accountBean;
    /**
     * True while the modify-account dialog is showing. Its dismiss listener resets it so the
     * dialog can be shown again later.
     */
    private boolean dialogShown;
    /**
     * Coupon applied on this page. bindPriceInfo takes it from the couponBean argument or, when
     * that is missing, from the cheapest match for the bean's money.
     */
    private CouponBean coupon;


    /**
     * Bound to the main looper, so message 0 always updates views on the UI thread, whatever
     * thread showGAccount runs on.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The order matters: bindPriceInfo sets the coupon field before calculatePrice reads
            // it to compute payMoney.
            if (msg.what == 0) {
                updateStockView();
                bindPriceInfo(getArguments());
                calculatePrice(getArguments());
                updateFaqView();
            }
        }
    };

    /**
     * Recomputes the visible prices whenever the picker's number text changes. Example: unit price
     * 10.00, count 3 and deduction 5.00 give a total of 30.00, a shown price of 25.00 and about
     * 8.33 per unit.
     */
    private final SimpleTextWatcher textChangeListener = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            double totalAmount = calculateTotalPrice();
            double deductAmount = getDeductAmount();
            // The pay amount is clamped at 0, so a deduction larger than the total never shows a
            // negative price.
            double payAmount = StringUtils.round(
                    (totalAmount - deductAmount >= 0) ? (totalAmount - deductAmount) : 0, 2);
            currentPriceView.setText(String.format(Locale.getDefault(), "%.2f", payAmount));
            // Divides by at least 1, so an empty or zero count cannot cause division by zero.
            int buyNum = Math.max(1, numberPicker.getNumText());
            double perUnitPrice = (payAmount / buyNum);
            perPriceView.setText(String.format(Locale.getDefault(), getString(R.string.per_price), perUnitPrice));
            // This stored amount comes from the voucher list rather than from the deduction shown
            // above. It becomes the payMoney field that startPay compares with originalMoney.
            double payMoney = CouponUtil.computeDiscountedAmount(getArguments(), totalAmount,
                    couponList);
            GAccountFragmentV2.this.payMoney = StringUtils.round(payMoney, 2);
            originalMoney = totalAmount;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gaccount;
    }

    @Override
    public GGAccountPresenter createPresenter() {
        return new GGAccountPresenter(context, this);
    }

    @Override
    public void setupView() {
        countDownView = rootView.findViewById(R.id.tv_count_down);
        newInfoView = rootView.findViewById(R.id.tv_new_info);
        currentPriceView = rootView.findViewById(R.id.current_price_v3);
        perPriceView = rootView.findViewById(R.id.tv_google_per_price_delivered);
        numberPicker = rootView.findViewById(R.id.pickerView);
        // The picker is held at exactly 1 until updateStockView raises its maximum to the bean's
        // per-order limit.
        numberPicker.setMaxNum(1).setMinNum(1).setNum(1);

        numberPicker.setTextChangeAdapter(textChangeListener);

        containerView = rootView.findViewById(R.id.container);
        progressView = rootView.findViewById(R.id.progressWheel);
        noResultView = rootView.findViewById(R.id.no_result);
        noResultView.setOnClickListener(this);

        couponDiscountDesc = rootView.findViewById(R.id.coupon_discount_desc);
        // Tags are click codes read by singleClick: 14 opens vouchers, 5 shows the notice, 3
        // retries loading (set in updateStockView) and 13 buys (set in bindPriceInfo).
        couponDiscountDesc.setTag(14);
        couponDiscountDesc.setOnClickListener(this);

        qaView = rootView.findViewById(R.id.tv_qa);

        View tvNotice = rootView.findViewById(R.id.tv_notice);
        tvNotice.setTag(5);
        tvNotice.setOnClickListener(this);

        payTypeGroup = rootView.findViewById(R.id.rg_pay_type);
        wechatPayButton = rootView.findViewById(R.id.rb_wechat_pay);
        friendPayButton = rootView.findViewById(R.id.rb_friend_pay);
        alipayButton = rootView.findViewById(R.id.rb_alipay);

        // Unit price and deduction both depend on the selected channel, so every channel change
        // reruns bindPriceInfo and calculatePrice.
        payTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Tracker.onCheckedChanged(group, checkedId);
            if (checkedId == R.id.rb_alipay) {
                payTypeGroup.check(R.id.rb_alipay);
                BiUploadHelper.getInstance().uploadButtonClick(mPageDes.secondArea, null, "主页",
                        "支付宝支付按钮", "支付宝支付");
            } else if (checkedId == R.id.rb_wechat_pay) {
                BiUploadHelper.getInstance().uploadButtonClick(mPageDes.secondArea, null, "主页",
                        "微信支付按钮", "微信支付");
                payTypeGroup.check(R.id.rb_wechat_pay);
            }
            bindPriceInfo(getArguments());
            calculatePrice(getArguments());
        });

        alipayButton.setVisibility(View.VISIBLE);
        if (FeatureSwitch.isEnabled()) {
            wechatPayButton.setVisibility(View.VISIBLE);
        }
        // WeChat is hidden in any app whose package name differs from this literal, even when the
        // feature switch showed it.
        if (context != null && !"com.mibelor.gspace".equals(context.getPackageName())) {
            wechatPayButton.setVisibility(View.GONE);
        }
        if (alipayButton.getVisibility() == View.GONE
                && wechatPayButton.getVisibility() == View.VISIBLE) {
            wechatPayButton.setChecked(true);
        }
        TextView tipsView = rootView.findViewById(R.id.tv_account_tips);
        CharSequence span = SpannableTextHelper.toParagraphTextRes(
                getContext(), R.string.gaccount_tips, DisplayUtils.dpToPx(8f));
        tipsView.setText(span);
        // The game name fills the gaccount_tips_one template. An empty name inserts nothing;
        // otherwise the name followed by 等 is inserted.
        viewModel.getGameName().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String name) {
                TextView tipView = rootView.findViewById(R.id.tv_account_tip);
                String text;
                if (TextUtils.isEmpty(name)) {
                    text = "";
                } else {
                    text = name + "等";
                }
                tipView.setText(String.format(Locale.getDefault(), getString(R.string.gaccount_tips_one), text));
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        //页面可见的时候上报数数
        StatisticsManager2.getInstance().reportEvent(context, 158000,
                1, "GP账号购买页面展示");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page view model is owned by this fragment. The launch view model comes from the
        // activity and is initialised here before any real-name callback uses it.
        viewModel = ViewModelProviders.of(this).get(GAccountViewModel.class);
        launchViewModel = ViewModelProviders.of(requireActivity()).get(LaunchViewModel.class);
        launchViewModel.init(getActivity());
        // Starts the load whose result the game-name observer in setupView displays.
        viewModel.loadGameName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account is fetched again every time the page resumes, without parameters or tracking
        // data.
        if (presenter != null) {
            presenter.loadGAccount(null, null);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A true show_dialog argument runs updateView, which may open the modify-account
            // dialog.
            boolean needShow = arguments.getBoolean("show_dialog", false);
            if (needShow) {
                updateView();
            }
        }

        //google account 包名
        StatisticsManager2.getInstance().reportPageEnter(context, "com.mibelor.gspace.google.account");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Also loads the payment channels, which onResume does not. On first display the account
        // load therefore runs both here and in onResume.
        if (presenter != null) {
            presenter.loadGAccount(null, null);
            presenter.loadPayList();
        }
    }

    @Override
    public void onExposureEnd() {
        super.onExposureEnd();
        reportBrowsePage();
    }

    @Override
    public void updateView() {
        Bundle args = getArguments();
        if (args != null) {
            String from = args.getString("from", null);
            // A page opened from BuyGameAccountActivity skips both initData and the modify dialog.
            if ("BuyGameAccountActivity".equals(from)) {
                return;
            }
        }
        if (presenter != null) {
            presenter.initData();
        }
        showModifyDialog();
    }

    private void showModifyDialog() {
        // Nothing is shown for a finished activity, because a dialog cannot be attached to it.
        if (ActivityUtils.isActivityFinished(getActivity())) {
            return;
        }
        // The dialogShown flag stops a second dialog from being stacked on one that is still open.
        if (!dialogShown) {
            BaseLayoutDialog modifyDialog = new BaseLayoutDialog(getActivity()) {
                @Override
                public String getLayoutName() {
                    return "dialog_google_account_modify";
                }

                @Override
                public void onContentReady(View root) {
                    TextView tvTitle = root.findViewById(R.id.tv_title);
                    TextView tvContent = root.findViewById(R.id.tv_content);
                    TextView tvConfirm = root.findViewById(R.id.tv_confirm);
                    tvConfirm.setText(context.getString(R.string.to_modify));
                    tvTitle.setText(Html.fromHtml(String.format(context.getString(R.string.buy_google_account_to_modify_title),
                            "<font color='#10B8A1'>" + context.getString(R.string.origin_pwd) + "</font>",
                            "<font color='#10B8A1'>" + context.getString(R.string.secondary_email) + "</font>")));
                    tvContent.setText(context.getString(R.string.buy_google_account_to_modify_desc));
                    // Confirm closes the dialog, opens ChangeAccountActivity and records in
                    // sp_total_info that the user was sent to modify the account.
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            dismiss();
                            startActivity(new Intent(getActivity(), ChangeAccountActivity.class));
                            SharedPrefsHelper.getInstance(getContext(), "sp_total_info").putBoolean("sp_key_modify_google_account", true);
                        }
                    });

                    ImageView closeView = root.findViewById(R.id.iv_dismiss);
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            dismiss();
                        }
                    });
                }
            };
            // Clearing the flag on dismiss, whether by confirm or by close, lets a later
            // updateView show the dialog again.
            modifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShown = false;
                }
            });
            if (!dialogShown) {
                modifyDialog.show();
                dialogShown = true;
            }
        }
    }


    @Override
    public void showPageTransType(PageTransHasType hasType) {

    }

    @Override
    public void showGAccount(GGAccBean bean) {
        accountBean = bean;
        // Views are updated only through message 0 on the main-looper handler, so this method may
        // be called from any thread.
        Message msg = handler.obtainMessage(0);
        handler.sendMessage(msg);

        BiEventPageOpen event = new BiEventPageOpen();
        event.current_page = mPageDes.firstPage;
        event.expose_banner_area = mPageDes.secondArea;
        List<String> functionNameList = new ArrayList<>();
        // The act value selects the page-function label: 1 is the limited-time discount, 2 is free
        // membership, 3 is the deduction coupon. Any other value, or a null bean, leaves the list
        // empty, which toString reports as [].
        if (bean != null) {
            int act = bean.getAct();
            switch (act) {
                case 1:
                    functionNameList.add("谷歌账户购买页含限时折扣");
                    break;
                case 2:
                    functionNameList.add("谷歌账户购买页含送会员");
                    break;
                case 3:
                    functionNameList.add("谷歌账户购买页含抵扣券");
                    break;
                default:
                    break;
            }
        }
        event.page_function_name = functionNameList.toString();
        event.game_from = LocalConfig.getGameFrom();
        BiUploadHelper.getInstance().reportPageOpen(event);

        //通知ui显示
        ThreadPool.mainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Reads the accountBean field when the runnable runs, not the parameter.
                        // With act 3, each pay button shows its channel's displaySign as corner
                        // text; otherwise the corner text is hidden.
                        GGAccBean tmp = accountBean;
                        if (tmp != null) {
                            GGAccBean.Account account = tmp.account;
                            String alipayText = account.aliPay.displaySign;
                            String wxText = account.wxPay.displaySign;
                            if (tmp.getAct() == 3) {
                                alipayButton.setTopLeftText(alipayText);
                                alipayButton.setShowText(true);

                                wechatPayButton.setTopLeftText(wxText);
                                wechatPayButton.setShowText(true);
                            } else {
                                alipayButton.setShowText(false);
                                wechatPayButton.setShowText(false);
                            }
                        }
                    }
                }
        );
    }

    private void updateFaqView() {
        // The FAQ entry stays hidden while there is no bean or no FAQ URL. The click listener
        // reads the URL again at tap time.
        if (accountBean == null || StringUtils.isEmpty(accountBean.getFAQUrl())) {
            qaView.setVisibility(View.GONE);
        } else {
            qaView.setVisibility(View.VISIBLE);
            qaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    WebNoVideoActivity.startActivity(getActivity(), accountBean.getFAQUrl());
                    //上报数数
                    BiEventClick eventBean = new BiEventClick();
                    eventBean.current_page = "谷歌账号购买页面";
                    eventBean.button_name = "常见问题查看全部按钮";
                    BiUploadHelper.getInstance().reportClick(eventBean);
                }
            });
        }
    }

    private void updateStockView() {
        // No bean yet: the message view gets tag 3 and a tap-to-load text, so tapping it reloads
        // through singleClick.
        if (accountBean == null) {
            containerView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            noResultView.setTag(3);
            noResultView.setText(R.string.no_data_click_get);
            noResultView.setVisibility(View.VISIBLE);
            return;
        }

        // Purchase entrance turned off: the message gets a null tag, which singleClick ignores, so
        // tapping it does nothing.
        if (!PluginUtil.isGoogleAccountEntranceEnabled(context)) {
            containerView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            noResultView.setTag(null);
            noResultView.setText(R.string.ga_no_purchase);
            noResultView.setVisibility(View.VISIBLE);
            return;
        }

        // Hides the message container. The picker is then capped at the bean's per-order maximum
        // and reset to 1.
        containerView.setVisibility(View.GONE);

        //创建购入数量的简单选择器
        numberPicker.setMaxNum(accountBean.getPermax()).setMinNum(1).setNum(1);

        // Stock counts as sold out when totalNum is at or below threshold; for example, threshold
        // 5 with 5 left is sold out. The report and toast happen only while the page is visible.
        int threshold = accountBean.getThreshold();
        int totalNum = accountBean.getTotalNum();
        if (totalNum <= threshold && visible) {
            uploadPurchaseResult(PayResultCode.SOLD_OUT, 0, 0, null);
            Toast.makeText(context, ResourceUtil2.getString(context, "google_account_is_sold_out"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void singleClick(View v) {
        if (v.getTag() == null) {
            return;
        }
        int id = NumberUtil.parseInt(v.getTag().toString());
        switch (id) {
            // Buy button. The click is reported before any check, with pay amount equal to total
            // minus deduction, clamped at 0.
            case 13: {
                AppLogger.d(TAG, "KWAI_ACTIVITY_BTN ggAccBean = " + accountBean);
                GGAccBean ggAccBean = this.accountBean;
                if (ggAccBean != null) {
                    double totalAmount = calculateTotalPrice();
                    double deductAmount = getDeductAmount();
                    double payAmount = totalAmount - deductAmount >= 0 ? (totalAmount - deductAmount) : 0;
                    int buyNum = numberPicker.getNumText();
                    BiUploadHelper.getInstance().uploadPurchaseClick(mPageDes.secondArea, null, "主页",
                            "谷歌账号购买页面购买按钮", "购买Google帐号",
                            "谷歌帐号", null, String.valueOf(getUnitPrice()), String.valueOf(buyNum),
                            String.format(Locale.getDefault(), "%.2f", payAmount));
                }

                // Without a bean the purchase is refused with a short please-wait toast.
                if (ggAccBean == null) {
                    Toast.makeText(context, ResourceUtil2.getString(context, "please_wait"), Toast.LENGTH_SHORT).show();
                    break;
                }

                int threshold = ggAccBean.getThreshold();
                int totalNum = ggAccBean.getTotalNum();
                // Sold-out stock is checked before price and count. It is reported as a SOLD_OUT
                // result and shown in a non-cancelable dialog.
                if (totalNum <= threshold) {//优先判断库存是否耗尽
                    uploadPurchaseResult(PayResultCode.SOLD_OUT, 0, 0, null);
                    new CustomDialog.CustomDialogBuilder(context)
                            .setLayoutName("dialog_simple_dialog")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveListener(new CustomDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onClick4(View root, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(ResourceUtil2.getString(context, "tip_title"))
                            .setContent(ResourceUtil2.getString(context, "google_account_is_sold_out"))
                            .setPositiveText(ResourceUtil2.getString(context, "confirm"))
                            .show();
                    break;
                }

                double unitPrice = ggAccBean.getActMoney();
                int max = ggAccBean.getPermax();
                // A zero or negative act price or per-order limit ends the click without any
                // message.
                if (max <= 0 || unitPrice <= 0) {
                    break;
                }

                int buyNum = numberPicker.getNumText();
                if (buyNum <= 0) {
                    break;
                }
                accountCount = buyNum;

                // gganum carries the chosen count. The presenter is called with it only after the
                // user confirms the pre-pay dialog.
                Map<String, String> params = new HashMap<>();
                params.put("gganum", String.valueOf(buyNum));
                PayParamExtraData trackInfo = new PayParamExtraData("谷歌账号购买页_购买按钮");
                DialogHelper.showPayBeforeDialog(activity, new ContainerDialog.OnClickCallback() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        presenter.loadGAccount(params, trackInfo);
                    }
                }, null, mPageDes.firstPage);
            }
            break;
            case 5: {
                //显示注意事项
                GAccountNoticeDialog notice = new GAccountNoticeDialog(context);
                notice.show();
                //上报数数
                BiEventClick eventBean = new BiEventClick();
                eventBean.current_page = "谷歌账号购买页面";
                eventBean.button_name = "注意事项";
                BiUploadHelper.getInstance().reportClick(eventBean);
            }
            break;
            case 14: {
                MyVoucherActivity.start(context);
                // The voucher-area click is reported only for users in one of the five coupon test
                // groups.
                if (AbTestConfig.isCouponGroupOne() || AbTestConfig.isCouponGroupTwo()
                        || AbTestConfig.isCouponGroupThree() || AbTestConfig.isCouponGroupFour()
                        || AbTestConfig.isCouponGroupFive()) {
                    BiEventClick eventBean = new BiEventClick();
                    eventBean.current_page = "谷歌账号购买页面";
                    eventBean.button_name = "优惠券区域";
                    BiUploadHelper.getInstance().reportClick(eventBean);
                }
            }
            break;
            case 3: {
                // Retry: replaces the message with the progress wheel and loads the account again.
                noResultView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                presenter.loadGAccount(null, null);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The presenter's answer for an account that may be bought: the payment goes on as below.
     */
    @Override
    public void showGAccount(GGAccBean bean, PayParamExtraData trackInfo) {
        // The bean passed here becomes the accountBean field only at the end of startPay.
        startPay(bean, trackInfo);
    }

    /**
     * Pays for the count in the picker. It returns at once unless there is a bean, a positive unit
     * price, a positive per-order limit and a positive count. On the UI thread it then checks
     * real-name status, picks the channel and coupon, and submits a PaymentRequest. The real-name
     * success and cancel handlers call this method again after verification.
     */
    public void startPay(GGAccBean bean, PayParamExtraData trackInfo) {
        AppLogger.d(TAG, "startPay: bean = " + bean);
        GGAccBean ggAccBean = this.accountBean;
        if (ggAccBean != null) {
            double unitPrice = getUnitPrice();
            int max = ggAccBean.getPermax();
            if (max <= 0 || unitPrice <= 0) {
                return;
            }

            int buyNum = numberPicker.getNumText();
            if (buyNum <= 0) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When a verification or under-age dialog is shown, payment stops here. The
                    // real-name callbacks call startPay again once verification succeeds.
                    boolean verifyBeforePay = checkVerifyBeforePay(accountBean, trackInfo);
                    if (verifyBeforePay) {
                        return;
                    }

                    // With no checked button, or a button whose tag has no channel, nothing is
                    // paid and no message is shown.
                    PaymentChannel channel = getSelectedPaymentChannel();
                    if (channel != null) {
                        String couponId = "";
                        // A coupon id is sent only when a discount changed the amount; for act 3
                        // that also requires a coupon test group. The coupon field takes
                        // precedence over the voucher list's selection.
                        if (payMoney != originalMoney
                                && (accountBean.getAct() != 3
                                || AbTestConfig.isCouponGroupOne()
                                || AbTestConfig.isCouponGroupTwo() || AbTestConfig.isCouponGroupThree()
                                || AbTestConfig.isCouponGroupFour() || AbTestConfig.isCouponGroupFive())) {
                            if (coupon != null) {
                                couponId = coupon.id;
                            } else {
                                couponId = CouponUtil.getSelectedCouponId(couponList, getArguments());
                            }
                            // Kept in the field so refreshAfterPurchase can remove the used coupon
                            // after payment succeeds.
                            GAccountFragmentV2.this.couponId = couponId;
                        }
                        if (accountBean.getAct() != 3) {
                            CouponUtil.showAmountNotEnough(context, couponList, calculateTotalPrice(), getPayAmount(),
                                    getArguments());
                        }
                        accountCount = buyNum;
                        accountBean.setBuyCount(buyNum);

                        // Channel type 3 needs a logged-in user. Without one, a login is started
                        // and this payment attempt ends.
                        if (channel.getTypeId() == 3
                                && !UserInfoHelper.getInstance().isLogin(context)) {
                            LoginRequest request = new LoginRequest.Builder(context).build();
                            RouterServices.accountRouter.invokeLogin(request);
                            return;
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        final String finalCouponId = couponId;

                        // The coupon id is passed as the request's order id, the bean as the
                        // goods, and a fresh callback from createPayCallback receives the result.
                        new PaymentRequest.Builder()
                                .setContext(activity)
                                .setLifecycle(getViewLifecycleOwner().getLifecycle())
                                .setChannel(channel.getPaySceneId())
                                .setPayType(channel.getPayTypeId())
                                .setPayMethod(channel.getTypeId())
                                .setGoods(accountBean)
                                .setOrderId(finalCouponId)
                                .setCallback(createPayCallback())
                                .toPay();
                    }
                }
            });
        }

        // The field takes the bean passed in, so later price and report calls use it.
        accountBean = bean;
    }

    /**
     * 谷歌账号购买时选择的抵扣金额
     */
    public double getDeductAmount() {
        GGAccBean ggAccBean = this.accountBean;
        if (ggAccBean == null) {
            return 0;
        }
        // In any coupon test group, the deduction is what the chosen coupon takes off the total;
        // for example, total 30.00 with a coupon price of 25.00 gives 5.00. Without a coupon it is
        // 0.
        if (AbTestConfig.isCouponGroupOne() || AbTestConfig.isCouponGroupTwo() || AbTestConfig.isCouponGroupThree()
                || AbTestConfig.isCouponGroupFour() || AbTestConfig.isCouponGroupFive()) {
            if (coupon != null) {
                double totalAmount = calculateTotalPrice();
                double deductAmount = totalAmount
                        - CouponUtil.applyCoupon(totalAmount, coupon, false);
                return deductAmount;
            }
            return 0;
        }
        // Outside the test groups, the selected channel's server deduction applies. Types 1 and 3
        // use the Alipay value, type 2 uses the WeChat value, and no channel or any other type
        // falls back to Alipay.
        PaymentChannel channel = getSelectedPaymentChannel();
        if (channel != null) {
            int typeId = channel.getTypeId();
            if (typeId == 1
                    || typeId == 3) {
                return ggAccBean.account.aliPay.deduceAmount;
            } else if (typeId == 2) {
                return ggAccBean.account.wxPay.deduceAmount;
            }
        }
        return ggAccBean.account.aliPay.deduceAmount;
    }

    /**
     * 获取当前选中的支付方式，未选中时返回null。
     *
     * @see #getUnitPrice()
     */
    private PaymentChannel getSelectedPaymentChannel() {
        PaymentChannel channel = null;
        Object ptag = null;
        // The channel is the tag that updatePaymentChannels put on the checked button. An
        // unchecked group, a missing tag or a tag of another type gives null.
        if (payTypeGroup != null) {
            int checkedRadioButtonId = payTypeGroup.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.rb_alipay) {
                ptag = alipayButton.getTag();
            } else if (checkedRadioButtonId == R.id.rb_wechat_pay) {
                ptag = wechatPayButton.getTag();
            } else if (checkedRadioButtonId == R.id.rb_friend_pay) {
                ptag = friendPayButton.getTag();
            }
        }
        if (ptag instanceof PaymentChannel) {
            channel = (PaymentChannel) ptag;
        }
        return channel;
    }

    /**
     * 获取购买单价
     */
    public double getUnitPrice() {
        GGAccBean ggAccBean = this.accountBean;
        if (ggAccBean == null) {
            return 0;
        }
        PaymentChannel channel = getSelectedPaymentChannel();
        // Uses the same channel mapping as getDeductAmount: types 1 and 3 use the Alipay price,
        // type 2 the WeChat price, anything else the Alipay price.
        if (channel != null) {
            int typeId = channel.getTypeId();
            if (typeId == 1
                    || typeId == 3) {
                return ggAccBean.account.aliPay.money;
            } else if (typeId == 2) {
                return ggAccBean.account.wxPay.money;
            }
        }
        return ggAccBean.account.aliPay.money;
    }

    /**
     * 绑定价格、抵扣券及折扣信息
     */
    public void bindPriceInfo(Bundle arguments) {
        GGAccBean ggAccBean = this.accountBean;
        if (ggAccBean == null) {
            return;
        }
        TextView kwaiActivity = rootView.findViewById(R.id.kwai_discount_purchase_v3);
        // The buy button gets its click code here, so it responds only once a bean has been bound.
        kwaiActivity.setTag(13);
        kwaiActivity.setOnClickListener(this);
        TextView originalPriceView = rootView.findViewById(R.id.have_discount);
        TextView tvOriginalPrice = rootView.findViewById(R.id.original_price_v3);
        TextView tvGoogleOriPrice = rootView.findViewById(R.id.tv_google_ori_price);
        tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // A couponBean argument replaces the field. With null arguments, as after a purchase, the
        // current coupon is kept, and the cheapest is looked up only when none is set.
        if (arguments != null) {
            coupon = arguments.getParcelable("couponBean");
        }
        if (coupon == null) {
            coupon = AbTestCouponHelper.INSTANCE.findCheapestCoupon(context, ggAccBean.money);
        }
        TextConfig textConfig = AbTestCouponHelper.INSTANCE.buildCouponText(context,
                ggAccBean.money, coupon);
        couponDiscountDesc.setTextColor(textConfig.getColor());
        couponDiscountDesc.setText(textConfig.getText());

        // The original price is the bean's money, shown struck through in two places.
        String oldPrice = String.format(Locale.getDefault(), "¥%.2f", ggAccBean.money);
        tvOriginalPrice.setText(oldPrice);
        tvGoogleOriPrice.setText(oldPrice);

        double deductAmount = getDeductAmount();
        originalPriceView.setText(String.format(getString(R.string.have_discount_6),
                new DecimalFormat("0.00").format(deductAmount)));
        // The shown price is total minus deduction, clamped at 0 and rounded to two places. For
        // example, 2 × 9.90 − 3.00 = 16.80, or 8.40 per unit.
        double priceValue = StringUtils.round(calculateTotalPrice() - getDeductAmount() >= 0
                ? calculateTotalPrice() - getDeductAmount() : 0, 2);
        currentPriceView.setText(String.format(Locale.getDefault(), "%.2f", priceValue));
        int buyNum = Math.max(1, numberPicker.getNumText());
        double perUnitPrice = (priceValue / buyNum);
        perPriceView.setText(String.format(Locale.getDefault(), getString(R.string.per_price), perUnitPrice));
        // The countdown and discount text appear only when the banner switch is on and a coupon
        // exists.
        if (AbTestConfig.isDiscountBannerEnabled()) {
            showDiscountInfo(coupon);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the countdown view that showDiscountInfo registered as a lifecycle observer.
        getLifecycle().removeObserver(countDownView);
        super.onDestroyView();
    }

    private void showDiscountInfo(CouponBean coupon) {
        if (coupon != null) {
            getLifecycle().addObserver(countDownView);
            // The countdown end is stored in sp_config only once, so later visits continue the
            // same two hours: 2 × 60 × 60 × 1000 = 7,200,000 ms, started as 7,200 seconds.
            if (GSUtil.isVersionMatchStatistics(context)) {
                SharedPrefsHelper spConfig = SharedPrefsHelper.getInstance(context, "sp_config");
                if (!spConfig.getPreferences().contains("sp_key_ga_count_down_end_time")) {
                    long endTime = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
                    SharedPrefsHelper.getInstance(context, "sp_config").putLong(
                            "sp_key_ga_count_down_end_time", endTime);
                    countDownView.setVisibility(View.VISIBLE);
                    countDownView.startCountDown(2 * 60 * 60);
                } else {
                    long endTime = spConfig.getLong("sp_key_ga_count_down_end_time", 0);
                    // Remaining seconds come from the stored end; for example, an end 30 minutes
                    // away gives 1,800. Once the end has passed, no countdown is shown.
                    long seconds = (endTime - System.currentTimeMillis()) / 1000;
                    if (seconds > 0) {
                        countDownView.setVisibility(View.VISIBLE);
                        countDownView.startCountDown(seconds);
                    }
                }
                newInfoView.setVisibility(View.VISIBLE);

                newInfoView.setText(context.getResources().getString(R.string.new_user_discount));
            }
            // Whatever was set above, the label is then overwritten with the new-user or old-user
            // text, and hidden when that string is empty.
            if (GSUtil.isNewUserServer()) {
                String text = context.getString(R.string.new_user_discount);
                if (!TextUtils.isEmpty(text)) {
                    newInfoView.setText(text);
                    newInfoView.setVisibility(View.VISIBLE);
                } else {
                    newInfoView.setVisibility(View.GONE);
                }
            } else {
                String text = context.getString(R.string.old_user_discount);
                if (!TextUtils.isEmpty(text)) {
                    newInfoView.setText(text);
                    newInfoView.setVisibility(View.VISIBLE);
                } else {
                    newInfoView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 绑定支付方式的回调。在这个里面能拿到支付结果
     */
    private PayErrorMessages createPayCallback() {
        // One tracking object per callback. onFail stores the error code in it so the failure
        // report can include that code.
        PayParamExtraData trackInfo = new PayParamExtraData("谷歌账号购买页_购买按钮");

        PayErrorMessages payCallback = new PayErrorMessages() {

            @Override
            public boolean checkResult() {
                // Checking the result counts as paid only when a charge exists and the presenter
                // confirms that charge id's order.
                AppLogger.e(TAG, "checkPayResult: " + request + "-" + charge);
                if (charge == null) {
                    return false;
                }
                return presenter != null && presenter.checkOrderPaid(charge.getChargeId());
            }

            @Override
            public void onCancelled() {
                // A cancel without a request is ignored. The reported price is 0 when no charge
                // was created.
                if (request == null) {
                    return;
                }
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "goods_pay_cancel"), null, 1);
                StatisticsManager2.getInstance().reportEvent(context, 159000, 4, "GP账号页面-吊起微信取消");

                Charge payResult = charge;
                float price = 0;
                if (payResult != null) {
                    price = payResult.getAmount();
                }
                uploadPurchaseResult(PayResultCode.CANCEL, request.getPayMethod(), price, trackInfo);
                StatisticsManager2.getInstance().uploadEvents();
            }

            @Override
            public void onFail(int errorCode, @Nullable String desc) {
                String errorDesc = PayErrorMessages.getErrorMessage(context, desc);
                ToastUtil.showToast(context, errorDesc, null, 1);
                // Error code 15 also opens the login flow after the toast.
                if (errorCode == 15) {
                    RouterServices.accountRouter.invokeLogin(context);
                }

                StatisticsManager2.getInstance().reportEvent(context, 159000, 4, "GP账号页面-吊起微信取消");
                // The error code is kept as the product id, which uploadPurchaseResult adds to the
                // failure reason.
                trackInfo.setProductId(String.valueOf(errorCode));
                StatisticsManager2.getInstance().uploadEvents();
                if (request == null) {
                    return;
                }
                int requestType = request.getPayMethod();
                Charge payResult = charge;
                float price = 0;
                if (payResult != null) {
                    price = payResult.getAmount();
                }
                uploadPurchaseResult(PayResultCode.FAILED, request.getPayMethod(), price, trackInfo);
                // Only pay method 10 goes on. With error 10, the description is parsed as a number
                // and passed with the goods id to the diamond recharge hint.
                if (requestType != 10) {
                    return;
                }
                if (errorCode == 10) {
                    int errorCodeByMsg = NumberUtil.parseInt(desc);
                    DiamondManager.getInstance()
                            .showRechargeHint(context, getChildFragmentManager(),
                                    NumberUtil.parseInt(request.getGoods().getId()), errorCodeByMsg);
                }
            }

            @Override
            public void onChargeReady() {
                if (request == null || charge == null) {
                    return;
                }
                // Records the charge id and pay method. The rebuy label is 是 or 否 for an account
                // bean and empty for any other goods.
                String outTradeNo = charge.getChargeId();
                int paySource = request.getPayMethod();
                Goods gaAccount = request.getGoods();
                String rebuy;
                if (gaAccount instanceof GGAccBean) {
                    int isRebuy = ((GGAccBean) gaAccount).getIsRebuy();
                    if (isRebuy == 1) {
                        rebuy = "是";
                    } else {
                        rebuy = "否";
                    }
                } else {
                    rebuy = "";
                }
                PayPresenter.uploadPayRecord(context, outTradeNo, paySource, mPageDes.secondArea,
                        trackInfo.getSource(), rebuy);
            }

            @Override
            public void onPaid() {
                super.onPaid();
                if (request == null || charge == null) {
                    return;
                }
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "goods_pay_success"), null, 1);
                // Stores persistent flags that mark the account as bought and turn on the related
                // red point and mine-page text.
                SharedPrefsHelper.getInstance(context, "sp_total_info").putBoolean("sp_key_bought_google_account_down", true);
                SharedPrefsHelper.getInstance(context, "sp_permission_guide")
                        .putBoolean("sp_key_buy_google_account_red_point", true);
                SharedPrefsHelper.getInstance(context, "sp_total_info")
                        .putBoolean("sp_key_mine_page_pop_text", true);
                //标识购买了谷歌账号
                BiUploadHelper.getInstance().setUserProperty("is_bought_google_acc", true);

                Bundle arguments = getArguments();
                if (getActivity() != null && arguments != null) {
                    String srcClassName = arguments.getString("from");
                    // Only a page opened from BuyGameAccountActivity notifies that screen of the
                    // success.
                    if ("BuyGameAccountActivity".equals(srcClassName)) {
                        GameAccountActivity.notifyBuySuccess(context, true);
                    }
                }

                //通知其他界面
                Intent intent = new Intent(appContext.getPackageName() + "GAccountFragment.google_account_buy_success");
                // The broadcast action is the app package name followed by
                // GAccountFragment.google_account_buy_success.
                appContext.sendBroadcast(intent);

                Charge payResult = charge;
                float price = 0;
                if (payResult != null) {
                    price = payResult.getAmount();
                }
                uploadPurchaseResult(PayResultCode.SUCCESS, request.getPayMethod(), price, trackInfo);
                // refreshAfterPurchase clears the used coupon and rebinds prices. The account and
                // the channel list are then loaded again.
                refreshAfterPurchase();
                if (presenter != null) {
                    presenter.loadGAccount(null, null);
                    presenter.loadPayList();
                }
            }
        };
        return payCallback;
    }

    /**
     * Returns true when payment must wait. A logged-in user is checked by account status,
     * otherwise the device is checked. An unverified user or device gets the real-name dialog,
     * whose callback restarts startPay on success; a verified minor gets the young-user dialog.
     * False means payment may go on.
     */
    public boolean checkVerifyBeforePay(GGAccBean bean, PayParamExtraData trackInfo) {
        AppLogger.d(TAG, "startPay: bean = " + bean);
        //判断实名认证，未认证时弹出实名认证
        boolean login = UserInfoHelper.getInstance().isLogin(getContext());
        String userId = UserInfoHelper.getInstance().getUserId(context);
        String deviceId = UserInfoHelper.getInstance().getDeviceId(context);
        String userName = UserInfoHelper.getInstance().getUserName(context);
        String DeviceUserName = UserInfoHelper.getInstance().getDeviceUserName(context);
        Log.e(TAG, "USER_VERIFY youngOrNotRealNameVerify login " + login
                + "  userRealNameVerify " + UserInfoHelper.getInstance().isUserRealNameVerified(context)
                + " userRealNameVerifyAdult " + UserInfoHelper.getInstance().isUserRealNameAdult(context)
                + " userId " + userId + " userName " + userName);
        Log.e(TAG, "USER_VERIFY youngOrNotRealNameVerify login " + login
                + "  DeviceRealNameVerify " + UserInfoHelper.getInstance().isDeviceRealNameVerified(context)
                + " DeviceRealNameVerifyAdult " + UserInfoHelper.getInstance().isDeviceRealNameAdult(context)
                + " DeviceId  " + deviceId + " DeviceUserName " + DeviceUserName);
        if (login) {
            if (!UserInfoHelper.getInstance().isUserRealNameVerified(context)) {
                RealNameAuthenticationDialogUtil.getInstance().showDialog(
                        getActivity(), new UserRealNameCallback(GAccountFragmentV2.this, bean, trackInfo),
                        "谷歌账号购买页面");
                return true;
            } else if (!UserInfoHelper.getInstance().isUserRealNameAdult(context)) {
                DialogHelper.showYoungUserDialog(requireActivity(), "谷歌账号购买页面");
                return true;
            }
            return false;
        } else {
            if (!UserInfoHelper.getInstance().isDeviceRealNameVerified(context)) {
                RealNameAuthenticationDialogUtil.getInstance().showDialog(
                        getActivity(), new DeviceRealNameCallback(GAccountFragmentV2.this, bean, trackInfo),
                        "谷歌账号购买页面");
                return true;
            } else if (!UserInfoHelper.getInstance().isDeviceRealNameAdult(context)) {
                DialogHelper.showYoungUserDialog(requireActivity(), "谷歌账号购买页面");
                return true;
            }
            return false;
        }
    }

    private void refreshAfterPurchase() {
        long kwaiActivityDiscount = SharedPrefsHelper.getInstance(context, "sp_config")
                .getLong("sp_key_kwai_activity_discount", 0);
        // Shifting right by 60 keeps the top bits of the stored long as the discount type; for
        // example, 2L << 60 gives 2. Types 2 and 3 are cleared after a purchase, and type 2 also
        // sets a just-purchased flag.
        long discountType = kwaiActivityDiscount >> 60;
        if (discountType == 2 || discountType == 3) {
            SharedPrefsHelper.getInstance(context, "sp_config").putLong("sp_key_kwai_activity_discount", 0);
            if (presenter != null) {
                presenter.loadGAccount(null, null);
            }

            if (discountType == 2) {
                SharedPrefsHelper.getInstance(context, "sp_config")
                        .putBoolean("sp_key_just_purchase_google_account_success", true);
            }
        }
        // User and voucher info are synced off the main thread, while coupon removal and the price
        // rebind run on it.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GSUtil.syncUserInfo(context);
                GSUtil.syncVoucherInfo(context);
            }
        });
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // Removes the coupon id chosen in startPay, then rebinds with null arguments so
                // the couponBean argument is not read again.
                CouponUtil.removeUsedCoupon(context, couponId);
                //刷新界面
                bindPriceInfo(null);
                calculatePrice(null);
            }
        });
    }

    /**
     * 更新页面上金额的计算
     */
    public void calculatePrice(Bundle bundle) {
        // The voucher list is refreshed even when the view is gone, so later price calls use
        // current vouchers.
        this.couponList = CouponUtil.getUsableVouchers(context, "googleAccount");
        if (rootView == null) {
            return;
        }

        double totalAmount = calculateTotalPrice();
        originalMoney = totalAmount;
        // With a coupon and a bean, payMoney is the coupon applied to the bean's money; otherwise
        // the voucher list is applied to the total. originalMoney is the total in both cases, and
        // startPay sees a discount whenever the two differ.
        if (coupon != null && accountBean != null) {
            payMoney = CouponUtil.applyCoupon(accountBean.money, coupon, false);
        } else {
            payMoney = CouponUtil.computeDiscountedAmount(bundle, totalAmount, couponList);
        }
    }

    /**
     * 计算总价（单价 * 购买数量）
     */
    private double calculateTotalPrice() {
        GGAccBean ggAccBean = this.accountBean;

        if (ggAccBean == null) {
            return 0.0;
        }
        // Count times unit price, rounded to two places; for example, 3 × 9.99 = 29.97. A negative
        // result becomes 0.
        double totalAmount = StringUtils.round(numberPicker.getNumText() * getUnitPrice(), 2);
        return totalAmount >= 0 ? totalAmount : 0;
    }

    private void reportBrowsePage() {
        // Only exposures with measured time are reported, formatted by DurationUtil.
        if (exposureHelper.elapsedTime > 0) {
            BiEventBrowsePage eventBean = new BiEventBrowsePage();
            eventBean.current_page = mPageDes.secondArea;
            eventBean.pageview_duration = DurationUtil.formatDuration(exposureHelper.elapsedTime) + "";
            BiUploadHelper.getInstance().reportBrowsePage(eventBean);
        }
    }

    /**
     * 用来统计上报数数
     */
    private void uploadPurchaseResult(int type, int purchaseType, float price, PayParamExtraData trackInfo) {
        AppLogger.d(TAG, "uploadGcPurchase result = " + type
                + ", mCouponId = " + couponId + ", ggAccBean = " + accountBean);
        // Nothing is reported before a bean is loaded, including sold-out results.
        if (accountBean != null) {
            BiEventPurchaseGoods eventBean = new BiEventPurchaseGoods();
            eventBean.account_num = accountCount + "";
            eventBean.current_page = mPageDes.secondArea;
            eventBean.vip_package_price = getUnitPrice() + "";
            eventBean.goods_type = "谷歌帐号";
            eventBean.vip_package_type = "谷歌帐号";
            if (type == PayResultCode.SUCCESS) {
                //数数：购买成功
                eventBean.is_succeed = "成功";
            } else if (type == PayResultCode.CANCEL) {
                eventBean.is_succeed = "失败";
                eventBean.failure_reason = "取消";
            } else if (type == PayResultCode.FAILED) {
                eventBean.is_succeed = "失败";
                String msg = "";
                // A failure reason includes the error code stored by onFail; for example, code 15
                // gives 接口错误-错误码15.
                if (trackInfo != null) {
                    if (!StringUtils.isEmpty(trackInfo.getProductId())) {
                        msg += "-错误码" + trackInfo.getProductId();
                    }
                }
                eventBean.failure_reason = "接口错误" + msg;
            } else if (type == PayResultCode.SOLD_OUT) {
                eventBean.is_succeed = "失败";
                eventBean.failure_reason = "没有库存";
            }
            eventBean.payment_method = PayChannelNames.getChannelName(purchaseType);
            // The account price is filled in only when positive, so a missing charge leaves it
            // unset.
            if (price > 0) {
                eventBean.account_price = price + "";
            }

            // Success also marks the user as paying, stores the time and adds the price to the
            // user's paid total.
            if (type == PayResultCode.SUCCESS) {
                eventBean.is_succeed = "成功";
                BiUploadHelper.getInstance().markPaidUser(context);
                BiUploadHelper.getInstance().setLastPayTime(context, System.currentTimeMillis());
                BiUploadHelper.getInstance().addPayAmount(context, price);
            }
            eventBean.deductible_bond = String.format("折扣券%s元", getDeductAmount());
            eventBean.send_members = String.format("%s天会员", accountBean.getVipDay());
            // special_offer is the diamond price while diamonds are shown, and the bean's act
            // money otherwise.
            if (DiamondManager.getInstance().isDiamondShown()) {
                eventBean.special_offer = accountBean.account.actDiamond + "";
            } else {
                eventBean.special_offer = accountBean.actMoney + "";
            }
            int act = accountBean.getAct();
            // For act 1 to 3, the package type is relabelled and the price becomes unit price
            // times accountCount.
            if (act == 1 || act == 2 || act == 3) {
                eventBean.vip_package_type = "谷歌账号";
                eventBean.vip_package_price = (getUnitPrice() * accountCount) + "";
            }
            eventBean.is_rebuy = accountBean.getIsRebuy() == 1 ? "是" : "否";
            if (trackInfo != null) {
                eventBean.purchase_entrance = trackInfo.getSource();
            }
            BiUploadHelper.getInstance().reportPurchaseGoods(eventBean);
        }
    }

    @Override
    public void showOverseaGames(List<GaltenorAppInfo> appInfos) {
    }

    /**
     * Same amount as shown on the page: total minus deduction, clamped at 0 and rounded to two
     * places. It is 0 without a bean.
     */
    public double getPayAmount() {
        GGAccBean ggAccBean = this.accountBean;
        if (ggAccBean == null) {
            return 0.0;
        }
        double totalAmount = calculateTotalPrice();
        double deductAmount = getDeductAmount();
        double payAmount = totalAmount - deductAmount >= 0 ? (totalAmount - deductAmount)
                : 0;
        return StringUtils.round(payAmount, 2);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Handler getHandler() {
        // A new main-looper handler is created on each call.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public void showLoading(String msg) {
        // The dialog is created once and reused. Nothing is shown while the activity is missing or
        // finishing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            loadingDialog.showWithMessage(msg);
        }
    }

    @Override
    public void dismissLoading() {
        // Dismissing is skipped when the activity is missing or finishing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showProgress(String msg) {

    }

    @Override
    public void showPaySupportList(List<PaymentChannel> channels) {
        // An empty list leaves the buttons as they are. Otherwise the buttons are updated on the
        // main thread.
        if (!ListUtil.isEmpty(channels)) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    updatePaymentChannels(channels);
                }
            });
        } else {
            AppLogger.d(TAG, "updatePayList buyGoogleAccountSupportPayResult == null ");
        }
    }

    private void updatePaymentChannels(List<PaymentChannel> channels) {
        boolean hasAlipay = false;
        boolean hasWeChat = false;
        boolean hasFriendPay = false;
        // Type 1 is Alipay, 2 WeChat and 3 friend pay. Each channel becomes its button's tag, so a
        // later channel of the same type replaces an earlier one.
        for (PaymentChannel channel : channels) {
            int typeId = channel.getTypeId();
            if (typeId == 1) {
                if (alipayButton != null) {
                    alipayButton.setTag(channel);
                }

                hasAlipay = true;
            } else if (typeId == 2) {

                if (wechatPayButton != null) {
                    wechatPayButton.setTag(channel);
                }
                hasWeChat = true;
            } else if (typeId == 3) {

                if (friendPayButton != null) {
                    friendPayButton.setTag(channel);
                }
                hasFriendPay = true;
            }
        }

        // A button with no channel in the list is hidden, overriding the visibility chosen in
        // setupView.
        if (wechatPayButton != null) {
            wechatPayButton.setVisibility(hasWeChat ? View.VISIBLE : View.GONE);
        }

        if (alipayButton != null) {
            alipayButton.setVisibility(hasAlipay ? View.VISIBLE : View.GONE);
        }

        if (friendPayButton != null) {
            friendPayButton.setVisibility(hasFriendPay ? View.VISIBLE : View.GONE);
        }
    }
}
