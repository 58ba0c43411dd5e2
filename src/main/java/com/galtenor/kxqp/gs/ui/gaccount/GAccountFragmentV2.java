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
import com.galtenor.kxqp.community.helper.DisplayHelper;
import com.galtenor.kxqp.community.helper.SpanHelper;
import com.galtenor.kxqp.gs.abhelper.AbTestCouponHelper;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.bean.TextConfig;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountActivity;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.AccountHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.DialogHelper;
import com.galtenor.kxqp.gs.util.PurchaseUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SpUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SystemUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.view.TvCountTime;
import com.galtenor.kxqp.gs.view.other.PickerView;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.RealNameHelper;
import com.galtenor.kxqp.widget.TopLeftRadioButton;

import abtest.AbTestFlags;

import analytics.Analytics;
import analytics.DensityUtil;

import apps.AppInfoLoader;

import coupon.CouponManager;

import diamond.DiamondHelper;

import dialogs.LoadingDialog;
import dialogs.SimpleDialog;

import io.github.prototypez.service.account.request.LoginRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.android.app.util.log.AppLogger;

import login.service.LoginManager;

import order.PayGoods;
import order.PayResult;

import page.ActivityUtil;

import pagetrans.PageTransListener;

import parse.ParseUtil;

import pay.PayCallback;
import pay.PayReporter;
import pay.PayTypeUtil;

import purchase.PurchaseResult;

import report.EventReporter;

import text.TextChangeAdapter;

import com.galtenor.kxqp.gs.util.TimeUtil;

import track.PurchaseTrack;

/**
 * GP账号V2模式：倒计时
 */
@SuppressLint("SetTextI18n")
public class GAccountFragmentV2 extends BaseLazyFragment<GAccountPresenter> implements GAccountView,
        AppInfoLoader.Callback, PageTransListener {
    /**
     * Payment type ids used throughout: 1 is the Alipay button, 2 the WeChat Pay button and 3 the
     * friend-pay button, matching how updatePaymentChannels assigns channels to buttons.
     * Pay-button clicks are routed by view tag: 13 buy, 5 notice, 14 coupon area, 3 reload.
     */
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

    private int accountCount;
    private String couponId;
    private double originalMoney;
    private double payMoney;

    private LoadingDialog loadingDialog;
    private GAccountViewModel viewModel;
    LaunchViewModel launchViewModel;
    private List<CouponBean> couponList;

    private GGAccBean accountBean;
    private boolean dialogShown;
    private CouponBean coupon;


    /**
     * Bound to the main looper, so message 0 always updates views on the UI thread, whatever
     * thread onAccountLoaded runs on.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                // Order matters: updateStockView resets the picker to 1 with the new per-purchase
                // max before the price methods read the picker count.
                updateStockView();
                bindPriceInfo(getArguments());
                calculatePrice(getArguments());
                updateFaqView();
            }
        }
    };

    private final TextChangeAdapter textChangeListener = new TextChangeAdapter() {

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputes every price figure whenever the picker count changes. The result is
            // clamped at zero: a total of 37.50 with a 40.00 deduction shows 0.00.
            double totalAmount = calculateTotalPrice();
            double deductAmount = getDeductAmount();
            double payAmount = StringUtils.round(
                    (totalAmount - deductAmount >= 0) ? (totalAmount - deductAmount) : 0, 2);
            currentPriceView.setText(String.format(Locale.getDefault(), "%.2f", payAmount));
            // Floored at 1 so the per-unit division never divides by zero.
            int buyNum = Math.max(1, numberPicker.getNumText());
            double perUnitPrice = (payAmount / buyNum);
            perPriceView.setText(String.format(Locale.getDefault(), getString(R.string.per_price), perUnitPrice));
            double payMoney = CouponManager.getPayMoney(getArguments(), totalAmount,
                    couponList);
            // Kept separately from the displayed amount; startPay compares it with originalMoney
            // to decide whether to send a coupon id.
            GAccountFragmentV2.this.payMoney = StringUtils.round(payMoney, 2);
            originalMoney = totalAmount;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gaccount;
    }

    @Override
    public GAccountPresenterImpl createPresenter() {
        return new GAccountPresenterImpl(mContext, this);
    }

    @Override
    public void initId() {
        countDownView = mRootView.findViewById(R.id.tv_count_down);
        newInfoView = mRootView.findViewById(R.id.tv_new_info);
        currentPriceView = mRootView.findViewById(R.id.current_price_v3);
        perPriceView = mRootView.findViewById(R.id.tv_google_per_price_delivered);
        numberPicker = mRootView.findViewById(R.id.pickerView);
        // Limited to exactly 1 until an account loads and updateStockView raises the max to the
        // bean's per-purchase limit.
        numberPicker.setMaxNum(1).setMinNum(1).setNum(1);

        numberPicker.setTextChangeAdapter(textChangeListener);

        containerView = mRootView.findViewById(R.id.container);
        progressView = mRootView.findViewById(R.id.progressWheel);
        noResultView = mRootView.findViewById(R.id.no_result);
        noResultView.setOnClickListener(this);

        couponDiscountDesc = mRootView.findViewById(R.id.coupon_discount_desc);
        // Tag 14 routes clicks to the coupon branch of singleClick.
        couponDiscountDesc.setTag(14);
        couponDiscountDesc.setOnClickListener(this);

        qaView = mRootView.findViewById(R.id.tv_qa);

        View tvNotice = mRootView.findViewById(R.id.tv_notice);
        // Tag 5 routes clicks to the notice dialog branch of singleClick.
        tvNotice.setTag(5);
        tvNotice.setOnClickListener(this);

        payTypeGroup = mRootView.findViewById(R.id.rg_pay_type);
        wechatPayButton = mRootView.findViewById(R.id.rb_wechat_pay);
        friendPayButton = mRootView.findViewById(R.id.rb_friend_pay);
        alipayButton = mRootView.findViewById(R.id.rb_alipay);

        payTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Tracker.onCheckedChanged(group, checkedId);
            if (checkedId == R.id.rb_alipay) {
                payTypeGroup.check(R.id.rb_alipay);
                Analytics.getInstance().reportPayTypeClick(mPageDes.secondArea, null, "主页",
                        "支付宝支付按钮", "支付宝支付");
            } else if (checkedId == R.id.rb_wechat_pay) {
                Analytics.getInstance().reportPayTypeClick(mPageDes.secondArea, null, "主页",
                        "微信支付按钮", "微信支付");
                payTypeGroup.check(R.id.rb_wechat_pay);
            }
            // Switching channel changes both unit price and deduction, since each payment type
            // carries its own figures.
            bindPriceInfo(getArguments());
            calculatePrice(getArguments());
        });

        alipayButton.setVisibility(View.VISIBLE);
        if (DensityUtil.isWechatPayEnabled()) {
            wechatPayButton.setVisibility(View.VISIBLE);
        }
        // WeChat Pay is hidden unless the app's package name equals this exact string, even when
        // the flag above enabled it. updatePaymentChannels later sets visibility again from the
        // loaded channels.
        if (mContext != null && !"com.mibelor.gspace".equals(mContext.getPackageName())) {
            wechatPayButton.setVisibility(View.GONE);
        }
        if (alipayButton.getVisibility() == View.GONE
                && wechatPayButton.getVisibility() == View.VISIBLE) {
            wechatPayButton.setChecked(true);
        }
        TextView tipsView = mRootView.findViewById(R.id.tv_account_tips);
        CharSequence span = SpanHelper.buildTipsText(
                getContext(), R.string.gaccount_tips, DisplayHelper.dp2px(8f));
        tipsView.setText(span);
        // Relies on viewModel, which onCreate creates.
        viewModel.getGameNameData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String name) {
                TextView tipView = mRootView.findViewById(R.id.tv_account_tip);
                String text;
                // An empty or null game name yields an empty prefix; otherwise the name is
                // followed by "等".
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
        StatisticsManager2.getInstance().reportEvent(mContext, 158000,
                1, "GP账号购买页面展示");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(GAccountViewModel.class);
        launchViewModel = ViewModelProviders.of(requireActivity()).get(LaunchViewModel.class);
        launchViewModel.init(getActivity());
        viewModel.loadLastLaunchGameName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Account info reloads on every resume, so stock and prices reflect server state after
        // returning from payment or other pages.
        if (mPresenter != null) {
            ((GAccountPresenter) mPresenter).loadAccountInfo(null, null);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The reminder dialog is offered only when the "show_dialog" argument is true, and it
            // is re-checked on every resume.
            boolean needShow = arguments.getBoolean("show_dialog", false);
            if (needShow) {
                updateView();
            }
        }

        //google account 包名
        StatisticsManager2.getInstance().reportPageEnter(mContext, "com.mibelor.gspace.google.account");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mPresenter != null) {
            ((GAccountPresenter) mPresenter).loadAccountInfo(null, null);
            mPresenter.loadData();
        }
    }

    @Override
    public void disExposure() {
        super.disExposure();
        reportBrowsePage();
    }

    @Override
    public void updateView() {
        Bundle args = getArguments();
        if (args != null) {
            String from = args.getString("from", null);
            // Opened from the game-account purchase flow: no data init and no modify dialog.
            if ("BuyGameAccountActivity".equals(from)) {
                return;
            }
        }
        if (mPresenter != null) {
            ((GAccountPresenter) mPresenter).initData();
        }
        showModifyDialog();
    }

    /**
     * Shows the "modify original password / secondary email" reminder at most once at a time.
     * dialogShown blocks stacking and is cleared when the dialog is dismissed.
     */
    private void showModifyDialog() {
        if (ActivityUtil.isDestroyed(getActivity())) {
            return;
        }
        if (!dialogShown) {
            BaseDialog modifyDialog = new BaseDialog(getActivity()) {
                @Override
                public String getLayoutName() {
                    return "dialog_google_account_modify";
                }

                @Override
                public void initView(View root) {
                    TextView tvTitle = root.findViewById(R.id.tv_title);
                    TextView tvContent = root.findViewById(R.id.tv_content);
                    TextView tvConfirm = root.findViewById(R.id.tv_confirm);
                    tvConfirm.setText(mContext.getString(R.string.to_modify));
                    tvTitle.setText(Html.fromHtml(String.format(mContext.getString(R.string.buy_google_account_to_modify_title),
                            "<font color='#10B8A1'>" + mContext.getString(R.string.origin_pwd) + "</font>",
                            "<font color='#10B8A1'>" + mContext.getString(R.string.secondary_email) + "</font>")));
                    tvContent.setText(mContext.getString(R.string.buy_google_account_to_modify_desc));
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            dismiss();
                            startActivity(new Intent(getActivity(), ChangeAccountActivity.class));
                            // Recorded only after the user chose to modify, not when the dialog is
                            // closed.
                            SpUtil.getInstance(getContext(), "sp_total_info").putBoolean("sp_key_modify_google_account", true);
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
    public void onPageTransChanged(PageTransHasType hasType) {

    }

    /**
     * Stores the bean, schedules the UI refresh and reports a page-open event whose function name
     * depends on the bean's act value.
     */
    @Override
    public void onAccountLoaded(GGAccBean bean) {
        accountBean = bean;
        Message msg = handler.obtainMessage(0);
        handler.sendMessage(msg);

        BiEventPageOpen event = new BiEventPageOpen();
        event.current_page = mPageDes.firstPage;
        event.expose_banner_area = mPageDes.secondArea;
        List<String> functionNameList = new ArrayList<>();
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
        // List.toString gives "[]" for a null bean or an unknown act, and "[label]" for act 1, 2
        // or 3.
        event.page_function_name = functionNameList.toString();
        event.game_from = LocalConfig.getGameFrom();
        EventReporter.getInstance().reportPageOpen(event);

        //通知ui显示
        ThreadPool.mainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field rather than the parameter, so the latest loaded bean
                        // wins if several loads finish close together. Assumes account, aliPay and
                        // wxPay are non-null whenever the bean is.
                        GGAccBean tmp = accountBean;
                        if (tmp != null) {
                            GGAccBean.Account account = tmp.account;
                            String alipayText = account.aliPay.displaySign;
                            String wxText = account.wxPay.displaySign;
                            // Only act 3 shows each channel's displaySign as corner text; any
                            // other act hides it.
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
        // The FAQ entry is hidden when there is no bean or its FAQ URL is empty.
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
                    Analytics.getInstance().reportClick(eventBean);
                }
            });
        }
    }

    /**
     * Chooses between the retry view, the "cannot purchase" view and the purchase form.
     */
    private void updateStockView() {
        if (accountBean == null) {
            containerView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            // Tag 3 makes a tap on the empty view reload account info (see singleClick).
            noResultView.setTag(3);
            noResultView.setText(R.string.no_data_click_get);
            noResultView.setVisibility(View.VISIBLE);
            return;
        }

        if (!PurchaseUtil.canPurchase(mContext)) {
            containerView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            // A null tag makes singleClick ignore taps, so this message cannot trigger a reload.
            noResultView.setTag(null);
            noResultView.setText(R.string.ga_no_purchase);
            noResultView.setVisibility(View.VISIBLE);
            return;
        }

        containerView.setVisibility(View.GONE);

        //创建购入数量的简单选择器
        numberPicker.setMaxNum(accountBean.getPermax()).setMinNum(1).setNum(1);

        // Sold out when remaining stock is at or below the threshold, e.g. threshold 5 and total
        // 5. The toast and report happen only while the page is visible.
        int threshold = accountBean.getThreshold();
        int totalNum = accountBean.getTotalNum();
        if (totalNum <= threshold && mVisible) {
            uploadPurchaseResult(PurchaseResult.SOLD_OUT, 0, 0, null);
            Toast.makeText(mContext, ResourceUtil2.getString(mContext, "google_account_is_sold_out"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void singleClick(View v) {
        if (v.getTag() == null) {
            return;
        }
        // The tag is parsed as an int; a tag not set by this class falls to the default branch.
        int id = ParseUtil.toInt(v.getTag().toString());
        switch (id) {
            case 13: {
                AppLogger.d(TAG, "KWAI_ACTIVITY_BTN ggAccBean = " + accountBean);
                GGAccBean ggAccBean = this.accountBean;
                // The buy click is reported before any checks, so it is logged even when the
                // purchase is then refused.
                if (ggAccBean != null) {
                    double totalAmount = calculateTotalPrice();
                    double deductAmount = getDeductAmount();
                    double payAmount = totalAmount - deductAmount >= 0 ? (totalAmount - deductAmount) : 0;
                    int buyNum = numberPicker.getNumText();
                    Analytics.getInstance().reportBuyButtonClick(mPageDes.secondArea, null, "主页",
                            "谷歌账号购买页面购买按钮", "购买Google帐号",
                            "谷歌帐号", null, String.valueOf(getUnitPrice()), String.valueOf(buyNum),
                            String.format(Locale.getDefault(), "%.2f", payAmount));
                }

                if (ggAccBean == null) {
                    Toast.makeText(mContext, ResourceUtil2.getString(mContext, "please_wait"), Toast.LENGTH_SHORT).show();
                    break;
                }

                int threshold = ggAccBean.getThreshold();
                int totalNum = ggAccBean.getTotalNum();
                // Stock is checked before price and quantity, so a sold-out page always shows the
                // dialog.
                if (totalNum <= threshold) {//优先判断库存是否耗尽
                    uploadPurchaseResult(PurchaseResult.SOLD_OUT, 0, 0, null);
                    new SimpleDialog.Builder(mContext)
                            .setLayoutName("dialog_simple_dialog")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveCallback(new SimpleDialog.ButtonCallback() {
                                @Override
                                public void onClick(View root, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(ResourceUtil2.getString(mContext, "tip_title"))
                            .setContent(ResourceUtil2.getString(mContext, "google_account_is_sold_out"))
                            .setPositiveText(ResourceUtil2.getString(mContext, "confirm"))
                            .show();
                    break;
                }

                double unitPrice = ggAccBean.getActMoney();
                int max = ggAccBean.getPermax();
                // A non-positive per-purchase max or price aborts silently, with no message to the
                // user.
                if (max <= 0 || unitPrice <= 0) {
                    break;
                }

                int buyNum = numberPicker.getNumText();
                if (buyNum <= 0) {
                    break;
                }
                accountCount = buyNum;

                Map<String, String> params = new HashMap<>();
                // The chosen quantity goes to the presenter under "gganum" once the pre-payment
                // dialog is confirmed.
                params.put("gganum", String.valueOf(buyNum));
                PurchaseTrack trackInfo = new PurchaseTrack("谷歌账号购买页_购买按钮");
                DialogHelper.showPayBeforeDialog(mActivity, new ContainerDialog.OnClickCallback() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ((GAccountPresenter) mPresenter).loadAccountInfo(params, trackInfo);
                    }
                }, null, mPageDes.firstPage);
            }
            break;
            case 5: {
                //显示注意事项
                GAccountNoticeDialog notice = new GAccountNoticeDialog(mContext);
                notice.show();
                //上报数数
                BiEventClick eventBean = new BiEventClick();
                eventBean.current_page = "谷歌账号购买页面";
                eventBean.button_name = "注意事项";
                Analytics.getInstance().reportClick(eventBean);
            }
            break;
            case 14: {
                MyVoucherActivity.start(mContext);
                if (AbTestFlags.isCouponGroupB() || AbTestFlags.isCouponGroupC()
                        || AbTestFlags.isCouponGroupD() || AbTestFlags.isCouponGroupE()
                        || AbTestFlags.isCouponGroupF()) {
                    BiEventClick eventBean = new BiEventClick();
                    eventBean.current_page = "谷歌账号购买页面";
                    eventBean.button_name = "优惠券区域";
                    Analytics.getInstance().reportClick(eventBean);
                }
            }
            break;
            case 3: {
                // Shows the progress wheel while retrying the account load.
                noResultView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                ((GAccountPresenter) mPresenter).loadAccountInfo(null, null);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Validates quantity and price again, runs the real-name check, then builds the payment
     * request on the UI thread. The real-name callbacks call this method again after verification.
     */
    @Override
    public void startPay(GGAccBean bean, PurchaseTrack trackInfo) {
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

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A true result means a dialog was shown instead; payment stops here and
                    // resumes only through the verification callbacks.
                    boolean verifyBeforePay = checkVerifyBeforePay(accountBean, trackInfo);
                    if (verifyBeforePay) {
                        return;
                    }

                    PaymentChannel channel = getSelectedPaymentChannel();
                    if (channel != null) {
                        String couponId = "";
                        // A coupon id is sent only when the coupon changed the price, and, for act
                        // 3, only in coupon groups B to F. The explicitly chosen coupon takes
                        // precedence over one picked from the list.
                        if (payMoney != originalMoney
                                && (accountBean.getAct() != 3
                                || AbTestFlags.isCouponGroupB()
                                || AbTestFlags.isCouponGroupC() || AbTestFlags.isCouponGroupD()
                                || AbTestFlags.isCouponGroupE() || AbTestFlags.isCouponGroupF())) {
                            if (coupon != null) {
                                couponId = coupon.id;
                            } else {
                                couponId = CouponManager.getCouponId(couponList, getArguments());
                            }
                            GAccountFragmentV2.this.couponId = couponId;
                        }
                        // Coupon usage is saved only for acts other than 3.
                        if (accountBean.getAct() != 3) {
                            CouponManager.saveCouponUsage(mContext, couponList, calculateTotalPrice(), getPayAmount(),
                                    getArguments());
                        }
                        accountCount = buyNum;
                        accountBean.setBuyCount(buyNum);

                        // Friend pay (type 3) requires login. Without it the login flow starts and
                        // this payment is dropped, not queued.
                        if (channel.getTypeId() == 3
                                && !AccountHelper.getInstance().isLogin(mContext)) {
                            LoginRequest request = new LoginRequest.Builder(mContext).build();
                            LoginManager.invokeLogin(request);
                            return;
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        final String finalCouponId = couponId;

                        new PaymentRequest.Builder()
                                .setActivity(mActivity)
                                .setLifecycle(getViewLifecycleOwner().getLifecycle())
                                .setChannel(channel.getChannel())
                                .setPayTypeId(channel.getPayTypeId())
                                .setTypeId(channel.getTypeId())
                                .setGoods(accountBean)
                                .setCouponId(finalCouponId)
                                .setCallback(createPayCallback())
                                .start();
                    }
                }
            });
        }

        // Replaces the cached bean only after the payment block. runOnUiThread runs that block at
        // once when already on the UI thread, so it then sees the bean held before this call.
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
        if (AbTestFlags.isCouponGroupB() || AbTestFlags.isCouponGroupC() || AbTestFlags.isCouponGroupD()
                || AbTestFlags.isCouponGroupE() || AbTestFlags.isCouponGroupF()) {
            if (coupon != null) {
                double totalAmount = calculateTotalPrice();
                // Deduction is total minus discounted price, e.g. 30.00 total discounted to 25.00
                // gives 5.00. With no coupon in these groups the deduction is 0.
                double deductAmount = totalAmount
                        - CouponManager.getDiscountedPrice(totalAmount, coupon, false);
                return deductAmount;
            }
            return 0;
        }
        PaymentChannel channel = getSelectedPaymentChannel();
        if (channel != null) {
            int typeId = channel.getTypeId();
            // Types 1 and 3 both use the Alipay figure. Type 2 uses the WeChat Pay figure. No
            // selection also falls back to Alipay.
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
        // The channel is read from the checked button's tag, set in updatePaymentChannels. Before
        // channels load, or with nothing checked, this returns null.
        PaymentChannel channel = null;
        Object ptag = null;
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
        if (channel != null) {
            int typeId = channel.getTypeId();
            // Same mapping as getDeductAmount: types 1 and 3 use the Alipay money, type 2 the
            // WeChat Pay money, and no selection falls back to Alipay.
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
        TextView kwaiActivity = mRootView.findViewById(R.id.kwai_discount_purchase_v3);
        // The buy button's tag 13 is set here, so it does nothing until an account has loaded.
        kwaiActivity.setTag(13);
        kwaiActivity.setOnClickListener(this);
        TextView originalPriceView = mRootView.findViewById(R.id.have_discount);
        TextView tvOriginalPrice = mRootView.findViewById(R.id.original_price_v3);
        TextView tvGoogleOriPrice = mRootView.findViewById(R.id.tv_google_ori_price);
        tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        if (arguments != null) {
            // With arguments present, the coupon is replaced by the "couponBean" argument, and by
            // the cheapest matching coupon if that is absent. With null arguments the previous
            // coupon is kept.
            coupon = arguments.getParcelable("couponBean");
        }
        if (coupon == null) {
            coupon = AbTestCouponHelper.INSTANCE.findCheapestCoupon(mContext, ggAccBean.money);
        }
        TextConfig textConfig = AbTestCouponHelper.INSTANCE.buildCouponTextConfig(mContext,
                ggAccBean.money, coupon);
        couponDiscountDesc.setTextColor(textConfig.getColor());
        couponDiscountDesc.setText(textConfig.getText());

        String oldPrice = String.format(Locale.getDefault(), "¥%.2f", ggAccBean.money);
        tvOriginalPrice.setText(oldPrice);
        tvGoogleOriPrice.setText(oldPrice);

        double deductAmount = getDeductAmount();
        originalPriceView.setText(String.format(getString(R.string.have_discount_6),
                new DecimalFormat("0.00").format(deductAmount)));
        // Displayed total is clamped at zero and rounded to 2 places. With 3 units at 12.50 and a
        // 5.00 deduction it shows 32.50 and a per-unit price of 10.83.
        double priceValue = StringUtils.round(calculateTotalPrice() - getDeductAmount() >= 0
                ? calculateTotalPrice() - getDeductAmount() : 0, 2);
        currentPriceView.setText(String.format(Locale.getDefault(), "%.2f", priceValue));
        int buyNum = Math.max(1, numberPicker.getNumText());
        double perUnitPrice = (priceValue / buyNum);
        perPriceView.setText(String.format(Locale.getDefault(), getString(R.string.per_price), perUnitPrice));
        if (AbTestFlags.isCountDownEnabled()) {
            showDiscountInfo(coupon);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with addObserver in showDiscountInfo. Both use the fragment's lifecycle, not the
        // view's.
        getLifecycle().removeObserver(countDownView);
        super.onDestroyView();
    }

    private void showDiscountInfo(CouponBean coupon) {
        if (coupon != null) {
            // Adding the same observer again is ignored by androidx Lifecycle, so repeated price
            // binds register it only once.
            getLifecycle().addObserver(countDownView);
            if (SystemUtil.shouldShowNewUserCountDown(mContext)) {
                SpUtil spConfig = SpUtil.getInstance(mContext, "sp_config");
                if (!spConfig.getSharedPreferences().contains("sp_key_ga_count_down_end_time")) {
                    // The first eligible visit fixes the end 2 hours ahead: 2 × 60 × 60 = 7200
                    // seconds, stored as now + 7,200,000 ms.
                    long endTime = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
                    SpUtil.getInstance(mContext, "sp_config").putLong(
                            "sp_key_ga_count_down_end_time", endTime);
                    countDownView.setVisibility(View.VISIBLE);
                    countDownView.start(2 * 60 * 60);
                } else {
                    long endTime = spConfig.getLong("sp_key_ga_count_down_end_time", 0);
                    // Later visits resume from the stored end time, e.g. 5,400,000 ms left gives
                    // 5400 seconds. Once expired, the countdown view is not shown.
                    long seconds = (endTime - System.currentTimeMillis()) / 1000;
                    if (seconds > 0) {
                        countDownView.setVisibility(View.VISIBLE);
                        countDownView.start(seconds);
                    }
                }
                newInfoView.setVisibility(View.VISIBLE);

                newInfoView.setText(mContext.getResources().getString(R.string.new_user_discount));
            }
            // Overrides the text set above: new users get the new-user text, others the old-user
            // text. An empty resource hides the view.
            if (SystemUtil.isNewUser()) {
                String text = mContext.getString(R.string.new_user_discount);
                if (!TextUtils.isEmpty(text)) {
                    newInfoView.setText(text);
                    newInfoView.setVisibility(View.VISIBLE);
                } else {
                    newInfoView.setVisibility(View.GONE);
                }
            } else {
                String text = mContext.getString(R.string.old_user_discount);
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
    private PayCallback createPayCallback() {
        // One track object is shared by every callback of this payment, so the error code set in
        // onFailed appears in the report.
        PurchaseTrack trackInfo = new PurchaseTrack("谷歌账号购买页_购买按钮");

        PayCallback payCallback = new PayCallback() {

            @Override
            public boolean checkPayResult() {
                AppLogger.e(TAG, "checkPayResult: " + request + "-" + result);
                // With no pay result the order cannot be verified, so the check is treated as
                // failed.
                if (result == null) {
                    return false;
                }
                return mPresenter != null && ((GAccountPresenter) mPresenter).checkPayResult(result.getOutTradeNo());
            }

            @Override
            public void onCancel() {
                // Without a request there is nothing to report and the cancel is ignored silently.
                if (request == null) {
                    return;
                }
                ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "goods_pay_cancel"), null, 1);
                StatisticsManager2.getInstance().reportEvent(mContext, 159000, 4, "GP账号页面-吊起微信取消");

                PayResult payResult = result;
                float price = 0;
                if (payResult != null) {
                    price = payResult.getPrice();
                }
                uploadPurchaseResult(PurchaseResult.CANCEL, request.getPayType(), price, trackInfo);
                StatisticsManager2.getInstance().uploadEvents();
            }

            @Override
            public void onFailed(int errorCode, @Nullable String desc) {
                String errorDesc = PayCallback.getErrorMessage(mContext, desc);
                ToastUtil.showToast(mContext, errorDesc, null, 1);
                // Error 15 starts the login flow in addition to the error toast.
                if (errorCode == 15) {
                    LoginManager.invokeLogin(mContext);
                }

                StatisticsManager2.getInstance().reportEvent(mContext, 159000, 4, "GP账号页面-吊起微信取消");
                trackInfo.setErrorCode(String.valueOf(errorCode));
                StatisticsManager2.getInstance().uploadEvents();
                // The toast and event are sent even without a request; only the purchase report
                // needs one.
                if (request == null) {
                    return;
                }
                int requestType = request.getRequestType();
                PayResult payResult = result;
                float price = 0;
                if (payResult != null) {
                    price = payResult.getPrice();
                }
                uploadPurchaseResult(PurchaseResult.FAILED, request.getPayType(), price, trackInfo);
                // The diamond error dialog applies only to request type 10 with error 10. There
                // desc is parsed as an int error code.
                if (requestType != 10) {
                    return;
                }
                if (errorCode == 10) {
                    int errorCodeByMsg = ParseUtil.toInt(desc);
                    DiamondHelper.getInstance()
                            .showPayErrorDialog(mContext, getChildFragmentManager(),
                                    ParseUtil.toInt(request.getGoods().getId()), errorCodeByMsg);
                }
            }

            @Override
            public void onOrderCreated() {
                if (request == null || result == null) {
                    return;
                }
                String outTradeNo = result.getOutTradeNo();
                int paySource = request.getRequestType();
                PayGoods gaAccount = request.getGoods();
                String rebuy;
                // The rebuy label is "是" for isRebuy 1, "否" otherwise, and empty for goods that
                // are not a GGAccBean.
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
                PayReporter.reportOrder(mContext, outTradeNo, paySource, mPageDes.secondArea,
                        trackInfo.getEntrance(), rebuy);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (request == null || result == null) {
                    return;
                }
                ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "goods_pay_success"), null, 1);
                SpUtil.getInstance(mContext, "sp_total_info").putBoolean("sp_key_bought_google_account_down", true);
                SpUtil.getInstance(mContext, "sp_permission_guide")
                        .putBoolean("sp_key_buy_google_account_red_point", true);
                SpUtil.getInstance(mContext, "sp_total_info")
                        .putBoolean("sp_key_mine_page_pop_text", true);
                //标识购买了谷歌账号
                Analytics.getInstance().setUserProperty("is_bought_google_acc", true);

                Bundle arguments = getArguments();
                if (getActivity() != null && arguments != null) {
                    String srcClassName = arguments.getString("from");
                    if ("BuyGameAccountActivity".equals(srcClassName)) {
                        GameAccountActivity.notifyBuySuccess(mContext, true);
                    }
                }

                //通知其他界面
                Intent intent = new Intent(mAppContext.getPackageName() + "GAccountFragment.google_account_buy_success");
                mAppContext.sendBroadcast(intent);

                PayResult payResult = result;
                float price = 0;
                if (payResult != null) {
                    price = payResult.getPrice();
                }
                uploadPurchaseResult(PurchaseResult.SUCCESS, request.getPayType(), price, trackInfo);
                refreshAfterPurchase();
                if (mPresenter != null) {
                    ((GAccountPresenter) mPresenter).loadAccountInfo(null, null);
                    ((GAccountPresenter) mPresenter).loadData();
                }
            }
        };
        return payCallback;
    }

    /**
     * Returns true when a blocking dialog was shown and payment must not continue. Logged-in users
     * are checked by user real-name state, others by device state.
     */
    public boolean checkVerifyBeforePay(GGAccBean bean, PurchaseTrack trackInfo) {
        AppLogger.d(TAG, "startPay: bean = " + bean);
        //判断实名认证，未认证时弹出实名认证
        boolean login = AccountHelper.getInstance().isLogin(getContext());
        String userId = AccountHelper.getInstance().getUserId(mContext);
        String deviceId = AccountHelper.getInstance().getDeviceId(mContext);
        String userName = AccountHelper.getInstance().getUserName(mContext);
        String DeviceUserName = AccountHelper.getInstance().getDeviceUserName(mContext);
        Log.e(TAG, "USER_VERIFY youngOrNotRealNameVerify login " + login
                + "  userRealNameVerify " + AccountHelper.getInstance().isUserRealNameVerified(mContext)
                + " userRealNameVerifyAdult " + AccountHelper.getInstance().isUserRealNameAdult(mContext)
                + " userId " + userId + " userName " + userName);
        Log.e(TAG, "USER_VERIFY youngOrNotRealNameVerify login " + login
                + "  DeviceRealNameVerify " + AccountHelper.getInstance().isDeviceRealNameVerified(mContext)
                + " DeviceRealNameVerifyAdult " + AccountHelper.getInstance().isDeviceRealNameAdult(mContext)
                + " DeviceId  " + deviceId + " DeviceUserName " + DeviceUserName);
        if (login) {
            if (!AccountHelper.getInstance().isUserRealNameVerified(mContext)) {
                // Verification not done: the callback resumes startPay after a successful submit.
                RealNameHelper.getInstance().showRealNameDialog(
                        getActivity(), new UserRealNameCallback(GAccountFragmentV2.this, bean, trackInfo),
                        "谷歌账号购买页面");
                return true;
            } else if (!AccountHelper.getInstance().isUserRealNameAdult(mContext)) {
                // Verified but not adult: the dialog blocks payment with no path back to startPay.
                DialogHelper.showYoungUserDialog(requireActivity(), "谷歌账号购买页面");
                return true;
            }
            return false;
        } else {
            if (!AccountHelper.getInstance().isDeviceRealNameVerified(mContext)) {
                RealNameHelper.getInstance().showRealNameDialog(
                        getActivity(), new DeviceRealNameCallback(GAccountFragmentV2.this, bean, trackInfo),
                        "谷歌账号购买页面");
                return true;
            } else if (!AccountHelper.getInstance().isDeviceRealNameAdult(mContext)) {
                DialogHelper.showYoungUserDialog(requireActivity(), "谷歌账号购买页面");
                return true;
            }
            return false;
        }
    }

    private void refreshAfterPurchase() {
        long kwaiActivityDiscount = SpUtil.getInstance(mContext, "sp_config")
                .getLong("sp_key_kwai_activity_discount", 0);
        // The top bits of the stored long select the discount type, e.g. a value of 2L << 60 gives
        // 2. Only types 2 and 3 are cleared after a purchase.
        long discountType = kwaiActivityDiscount >> 60;
        if (discountType == 2 || discountType == 3) {
            SpUtil.getInstance(mContext, "sp_config").putLong("sp_key_kwai_activity_discount", 0);
            if (mPresenter != null) {
                ((GAccountPresenter) mPresenter).loadAccountInfo(null, null);
            }

            if (discountType == 2) {
                SpUtil.getInstance(mContext, "sp_config")
                        .putBoolean("sp_key_just_purchase_google_account_success", true);
            }
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                SystemUtil.syncUserState(mContext);
                SystemUtil.syncCouponState(mContext);
            }
        });
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // couponId is the one recorded in startPay, or null or empty when no coupon was
                // sent.
                CouponManager.useCoupon(mContext, couponId);
                //刷新界面
                bindPriceInfo(null);
                calculatePrice(null);
            }
        });
    }

    /**
     * 更新页面上金额的计算
     */
    @Override
    public void calculatePrice(Bundle bundle) {
        // The coupon list is refreshed even when the view is gone; only the money fields need the
        // view.
        this.couponList = CouponManager.getCoupons(mContext, "googleAccount");
        if (mRootView == null) {
            return;
        }

        double totalAmount = calculateTotalPrice();
        originalMoney = totalAmount;
        if (coupon != null && accountBean != null) {
            // With a selected coupon, the discounted price is computed from the bean's money, not
            // from the quantity-based total.
            payMoney = CouponManager.getDiscountedPrice(accountBean.money, coupon, false);
        } else {
            payMoney = CouponManager.getPayMoney(bundle, totalAmount, couponList);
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
        // Total is quantity × unit price, rounded to 2 places, e.g. 3 × 12.50 = 37.50. Zero when
        // no account is loaded.
        double totalAmount = StringUtils.round(numberPicker.getNumText() * getUnitPrice(), 2);
        return totalAmount >= 0 ? totalAmount : 0;
    }

    private void reportBrowsePage() {
        // Nothing is reported unless the page timer was started.
        if (mPageTimer.startTime > 0) {
            BiEventBrowsePage eventBean = new BiEventBrowsePage();
            eventBean.current_page = mPageDes.secondArea;
            eventBean.pageview_duration = TimeUtil.getDuration(mPageTimer.startTime) + "";
            Analytics.getInstance().reportBrowsePage(eventBean);
        }
    }

    /**
     * 用来统计上报数数
     */
    private void uploadPurchaseResult(int type, int purchaseType, float price, PurchaseTrack trackInfo) {
        AppLogger.d(TAG, "uploadGcPurchase result = " + type
                + ", mCouponId = " + couponId + ", ggAccBean = " + accountBean);
        // Nothing is reported before an account has loaded.
        if (accountBean != null) {
            BiEventPurchaseGoods eventBean = new BiEventPurchaseGoods();
            eventBean.account_num = accountCount + "";
            eventBean.current_page = mPageDes.secondArea;
            eventBean.vip_package_price = getUnitPrice() + "";
            eventBean.goods_type = "谷歌帐号";
            eventBean.vip_package_type = "谷歌帐号";
            if (type == PurchaseResult.SUCCESS) {
                //数数：购买成功
                eventBean.is_succeed = "成功";
            } else if (type == PurchaseResult.CANCEL) {
                eventBean.is_succeed = "失败";
                eventBean.failure_reason = "取消";
            } else if (type == PurchaseResult.FAILED) {
                eventBean.is_succeed = "失败";
                String msg = "";
                if (trackInfo != null) {
                    if (!StringUtils.isEmpty(trackInfo.getErrorCode())) {
                        msg += "-错误码" + trackInfo.getErrorCode();
                    }
                }
                eventBean.failure_reason = "接口错误" + msg;
            } else if (type == PurchaseResult.SOLD_OUT) {
                eventBean.is_succeed = "失败";
                eventBean.failure_reason = "没有库存";
            }
            eventBean.payment_method = PayTypeUtil.getPayTypeName(purchaseType);
            // The price field is left unset when the price is 0, e.g. for sold-out reports.
            if (price > 0) {
                eventBean.account_price = price + "";
            }

            if (type == PurchaseResult.SUCCESS) {
                eventBean.is_succeed = "成功";
                Analytics.getInstance().increasePayCount(mContext);
                Analytics.getInstance().setLastPayTime(mContext, System.currentTimeMillis());
                Analytics.getInstance().addPayAmount(mContext, price);
            }
            eventBean.deductible_bond = String.format("折扣券%s元", getDeductAmount());
            eventBean.send_members = String.format("%s天会员", accountBean.getVipDay());
            if (DiamondHelper.getInstance().isDiamondMode()) {
                eventBean.special_offer = accountBean.account.actDiamond + "";
            } else {
                eventBean.special_offer = accountBean.actMoney + "";
            }
            int act = accountBean.getAct();
            if (act == 1 || act == 2 || act == 3) {
                eventBean.vip_package_type = "谷歌账号";
                // For acts 1 to 3 the package price becomes the total for the bought count, e.g.
                // 12.5 × 3 reported as "37.5".
                eventBean.vip_package_price = (getUnitPrice() * accountCount) + "";
            }
            eventBean.is_rebuy = accountBean.getIsRebuy() == 1 ? "是" : "否";
            if (trackInfo != null) {
                eventBean.purchase_entrance = trackInfo.getEntrance();
            }
            Analytics.getInstance().reportPurchaseGoods(eventBean);
        }
    }

    @Override
    public void onAppInfosLoaded(List<GaltenorAppInfo> appInfos) {
    }

    public double getPayAmount() {
        GGAccBean ggAccBean = this.accountBean;
        if (ggAccBean == null) {
            return 0.0;
        }
        double totalAmount = calculateTotalPrice();
        double deductAmount = getDeductAmount();
        // Same clamp-and-round as the displayed price, so the saved coupon usage matches what the
        // user saw.
        double payAmount = totalAmount - deductAmount >= 0 ? (totalAmount - deductAmount)
                : 0;
        return StringUtils.round(payAmount, 2);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public Handler getHandler() {
        // Each call returns a new main-looper handler, not the fragment's own handler.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        if (!loadingDialog.isShowing()) {
            // Showing or dismissing is skipped while the activity is gone or finishing, which
            // would fail on a dead window.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            loadingDialog.showMessage(msg);
        }
    }

    @Override
    public void hideLoading() {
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
    public void onPayChannelsLoaded(List<PaymentChannel> channels) {
        // An empty or null list leaves the buttons as they are and only logs.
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

    /**
     * Stores each channel as its button's tag and hides buttons with no matching channel. A later
     * channel of the same type replaces the earlier tag.
     */
    private void updatePaymentChannels(List<PaymentChannel> channels) {
        boolean hasAlipay = false;
        boolean hasWeChat = false;
        boolean hasFriendPay = false;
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
