/*
 * Runs the purchase page for a game account. onViewCreated asks RiotAccountPresenter for price
 * configurations and payment channels. onPriceLoaded picks the first configuration, refreshes the
 * price and stock views, rebuilds the voucher section through initialize and builds the region
 * list. onPaymentsLoaded stores each PaymentChannel as the tag of its radio button. A pay click
 * passes real-name, stock, quantity and confirmation checks before doPay builds a PaymentRequest,
 * whose callback from createPayCallback shows a result dialog, writes preference flags and reports
 * analytics. The fields selectedPriceBean, originalTotal, discountedPrice, voucherText and
 * rebuyFlag carry state between these steps, so a price must load before any purchase can proceed.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.ggspace.main.R;
import com.mibelor.payment.PaymentRequest;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.gs.util.StringUtils.SimpleTextWatcher;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.AllRiotAccountPriceBean;
import com.galtenor.kxqp.gs.bean.RiotAccountPriceBean;
import com.galtenor.kxqp.gs.callback2.UiHost;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.FeatureSwitch;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.ui.googlecard.PayMethodAdapter;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.other.CardRadioGroup;
import com.galtenor.kxqp.gs.view.other.PickerView;
import com.galtenor.kxqp.gs.zhifu.PayChannelNames;
import com.galtenor.kxqp.gs.zhifu.PayErrorMessages;
import com.galtenor.kxqp.gs.zhifu.PayPresenter;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.util.DensityUtil;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.google.android.flexbox.FlexboxLayoutManager;

import io.github.prototypez.service.account.request.LoginRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener: each clickable view carries an integer tag, and singleClick
 * switches on it (3 retry, 4 pay, 5 and 6 result-dialog buttons, 7 voucher list, 8 pay with
 * voucher).
 */
public class RiotAccountFragment extends BaseLazyFragment implements UiHost.ResultView, BasePresenter, RiotAccountContract.RiotAccountView {

    /**
     * Quantity is stored only after purchaseAccount has validated it as positive, and
     * reportPurchaseEvent reads it as account_num. An out-of-stock report therefore carries the
     * previous quantity, or 0 before any validated purchase.
     */
    private int purchaseCount;

    /**
     * Full price response from the presenter. It stays null until onPriceLoaded, and
     * bindRegionList reads its configs to build the region chips.
     */
    private AllRiotAccountPriceBean allPriceBean;
    /**
     * The region configuration currently shown. While it is null, refreshPriceInfo shows the
     * no-result view, calculateTotalPrice returns 0 and purchaseAccount only shows a wait toast.
     */
    private RiotAccountPriceBean selectedPriceBean;
    /**
     * 0 第一次购买；1 回购
     */
    private int rebuyFlag;
    private View noResultView;
    private View containerView;
    private View contentRootView;
    private TextView noticeView;
    private TextView tipsView;
    private TextView totalPriceView;
    private RecyclerView regionRecycler;
    private TextView regionLabel;
    private RelativeLayout googleAccountPayLayout;
    private View vipActionView;
    private TextView payNowButton;
    /**
     * Created lazily by the first onPairResult and reused for every later result, so each call
     * must rewrite its title, content and button.
     */
    private Dialog feedbackDialog;

    private LaunchViewModel launchViewModel;

    /**
     * Quantity selector. refreshPriceInfo sets its maximum from the configuration's inventory, and
     * priceTextWatcher recomputes every price whenever its text changes.
     */
    private PickerView numberPicker;
    private LoadingDialog loadingDialog;
    private TextView totalMoneyView;
    private CardRadioGroup payMethodGroup;
    private PayMethodAdapter payMethodAdapter;

    private RadioGroup payTypeGroup;
    private RadioButton wechatRadio;
    private RadioButton friendRadio;
    private RadioButton alipayRadio;

    /**
     * Usable vouchers for this page. It is an empty list in diamond mode, and a non-empty list
     * swaps the normal pay layout for the voucher pay layout in initialize.
     */
    private List<CouponBean> couponList;
    private TextView voucherPriceView;
    private TextView originalPriceView;
    /**
     * originalTotal and discountedPrice hold the last undiscounted and discounted totals, written
     * by initialize and priceTextWatcher. doPay attaches a coupon id only when they differ.
     * Example: 2 × 30.00 = 60.00 discounted to 50.00 sends the selected coupon id as the order id,
     * while equal totals send an empty id.
     */
    private double originalTotal;
    private double discountedPrice;
    /**
     * Coupon id chosen in doPay. After a successful payment, onPurchaseSuccess removes this coupon
     * and clears a matching "couponBean" argument.
     */
    private String voucherText;

    @Override
    public com.galtenor.kxqp.gs.base.BasePresenter createPresenter() {
        // The casts of presenter to RiotAccountPresenter elsewhere in this class depend on this
        // method always returning that type.
        return buildPresenter();
    }

    public RiotAccountPresenter buildPresenter() {
        // Hands this fragment to the presenter as its RiotAccountView, together with the context
        // field.
        return new RiotAccountPresenter(context, this);
    }

    @Override
    protected void setupView() {
        // Tags 0, 3 and 4 are parsed as integers by singleClick. Tag 0 matches no case there, so
        // the switch does nothing for it.
        View v = rootView.findViewById(R.id.back);
        v.setTag(0);
        if (v != null) v.setOnClickListener(this);
        noResultView = rootView.findViewById(R.id.no_result);
        noResultView.setTag(3);
        if (noResultView != null) noResultView.setOnClickListener(this);
        payNowButton = rootView.findViewById(R.id.pay_now);
        payNowButton.setTag(4);
        if (payNowButton != null) payNowButton.setOnClickListener(this);
        // The view model is scoped to the hosting activity. checkPurchasePrerequisites later uses
        // it to submit real-name details.
        launchViewModel = ViewModelProviders.of(getActivity()).get(LaunchViewModel.class);
        launchViewModel.init(getActivity());
        numberPicker = rootView.findViewById(R.id.pickerView);
        // Starts with a fixed range of 1 to 1. refreshPriceInfo widens the maximum to the
        // inventory once a configuration has loaded.
        numberPicker.setMaxNum(1).setMinNum(1);
        numberPicker.setTextChangeAdapter(priceTextWatcher);
        payMethodGroup = rootView.findViewById(R.id.pay_method);
        bindPayMethodGroup(payMethodGroup);

        containerView = rootView.findViewById(R.id.container);
        contentRootView = rootView.findViewById(R.id.content_root);

        regionRecycler = rootView.findViewById(R.id.rv_account_region);
        regionLabel = rootView.findViewById(R.id.tv_account_region);

        totalMoneyView = rootView.findViewById(R.id.total_money);

        // Each text below is a format string from the layout. The loop inserts its 1-based
        // position, so desc2 at index 2 receives 3. A text without a format specifier is left
        // unchanged, because String.format ignores surplus arguments.
        TextView[] descViews = new TextView[6];
        descViews[0] = rootView.findViewById(R.id.roit_account_tip);
        descViews[1] = rootView.findViewById(R.id.desc1);
        descViews[2] = rootView.findViewById(R.id.desc2);
        descViews[3] = rootView.findViewById(R.id.desc3);
        descViews[4] = rootView.findViewById(R.id.desc4);
        descViews[5] = rootView.findViewById(R.id.desc5);

        for (int i = 0; i < descViews.length; i++) {
            TextView textView = descViews[i];
            textView.setText(String.format(textView.getText().toString(), i + 1));
        }

        // The pay-method row is hidden in diamond mode, where prices are formatted as diamond
        // counts rather than currency.
        View rl = TextViewUtils.findView("ll_pay_method", rootView);
        if (DiamondManager.getInstance().isDiamondShown()) {
            rl.setVisibility(View.GONE);
        } else {
            rl.setVisibility(View.VISIBLE);
        }

        noticeView = rootView.findViewById(R.id.tv_notice);
        noticeView.setVisibility(View.GONE);

        tipsView = (TextView) findViewByName("tv_tips");
        totalPriceView = rootView.findViewById(R.id.heji);

        payTypeGroup = rootView.findViewById(R.id.rg_pay_type);
        // This listener only reports analytics clicks. The channel actually used is read from the
        // checked button at pay time by getSelectedPayChannel.
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Tracker.onCheckedChanged(group, checkedId);
                if (checkedId == R.id.rb_alipay) {
                    BiUploadHelper.getInstance().reportClickSimple(mPageDes.secondArea, null, "主页", "支付宝支付按钮", "支付宝支付");
                } else if (checkedId == R.id.rb_wechat_pay) {
                    BiUploadHelper.getInstance().reportClickSimple(mPageDes.secondArea, null, "主页", "微信支付按钮", "微信支付");
                }
            }
        });
        wechatRadio = rootView.findViewById(R.id.rb_wechat_pay);
        friendRadio = rootView.findViewById(R.id.rb_friend_pay);
        alipayRadio = rootView.findViewById(R.id.rb_alipay);
        // When the config prefers the rb_wechat_pay option and FeatureSwitch is enabled, that
        // option is shown and checked, and rb_alipay is removed and re-added so it moves to the
        // end of the group. rb_alipay is made visible on both paths.
        if (AppConfig.isWechatFirst(context)) {
            if (FeatureSwitch.isEnabled()) {
                wechatRadio.setVisibility(View.VISIBLE);
                wechatRadio.setChecked(true);
                payTypeGroup.removeView(alipayRadio);
                payTypeGroup.addView(alipayRadio);
            }
            alipayRadio.setVisibility(View.VISIBLE);
        } else {
            alipayRadio.setVisibility(View.VISIBLE);
            if (FeatureSwitch.isEnabled()) {
                wechatRadio.setVisibility(View.VISIBLE);
            }
        }
        // Outside the one package name checked here, the rb_wechat_pay option is always hidden,
        // even if the earlier step showed and checked it.
        if (context != null && !"com.mibelor.gspace".equals(context.getPackageName())) {
            wechatRadio.setVisibility(View.GONE);
        }
        // If the only visible option is rb_wechat_pay, it is checked so that a channel is selected
        // without a tap. bindPayChannels later resets all three visibilities from the server's
        // channel list.
        if (alipayRadio.getVisibility() == View.GONE && wechatRadio.getVisibility() == View.VISIBLE) {
            wechatRadio.setChecked(true);
        }
        vipActionView = rootView.findViewById(R.id.google_account_vip_action_rl);
        // The banner shows only while the action-over flag in "sp_total_info" is false. When the
        // config check fails, its visibility is left as the layout defines it.
        if (AppConfig.isGoogleVipActionEnabled(context)) {
            boolean isActionOver = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info")
                    .getBoolean("sp_key_login_google_action_over", false);
            if (!isActionOver)  {
                vipActionView.setVisibility(View.VISIBLE);
            } else {
                vipActionView.setVisibility(View.GONE);
            }
        }
        googleAccountPayLayout = rootView.findViewById(R.id.google_account_pay);
        // Runs after tipsView, totalPriceView, payNowButton and totalMoneyView have been looked
        // up, because bindRiotStyle restyles those fields directly.
        bindRiotStyle();
        rootView.findViewById(R.id.game_oversea).setVisibility(View.GONE);
    }

    /**
     * 应用拳头皮肤
     */
    private void bindRiotStyle(){
        // The layout is shared (gaccount_content_new), so this method swaps the background, icons,
        // texts and colours in place instead of inflating its own layout.
        rootView.findViewById(R.id.new_main_color_background).setVisibility(View.GONE);
        ImageView accountUI = rootView.findViewById(R.id.account_icon);
        accountUI.setVisibility(View.VISIBLE);
        TextView certificationView = rootView.findViewById(R.id.certification_company);
        accountUI.setImageResource(R.drawable.riot_icon);
       rootView.<ImageView>findViewById(R.id.account_icon1).setImageResource(R.drawable.ic_riot_account_equity_1);
        rootView.<ImageView>findViewById(R.id.account_icon2).setImageResource(R.drawable.ic_riot_account_equity_2);
        rootView.<ImageView>findViewById(R.id.account_icon3).setImageResource(R.drawable.ic_riot_account_equity_3);
        rootView.<ImageView>findViewById(R.id.account_icon4).setImageResource(R.drawable.ic_riot_account_equity_4);

        certificationView.setText(R.string.gaccount_equity_3);
        rootView.<TextView>findViewById(R.id.account_rights).setText(R.string.riot_account_equity);

        tipsView.setBackgroundResource(R.drawable.shape_riot_account_tips_bg);

        tipsView.setTextColor(ContextCompat.getColor(context,R.color.riot_account_purchase_bg));
        totalPriceView.setTextColor(ContextCompat.getColor(context,R.color.riot_account_purchase_bg));
        payNowButton.setBackgroundResource(R.drawable.selector_riot_account_pay);

        totalMoneyView.setTextColor(ContextCompat.getColor(context,R.color.riot_account_purchase_bg));

        TextView desc2View = rootView.findViewById(R.id.desc2);
        // replaceAll treats the first string resource as a regular expression and replaces every
        // match with the second. It runs on desc2's text after setupView has already applied the
        // numbering format.
        desc2View.setText(desc2View.getText().toString().replaceAll(getContext().getResources().getString(R.string.google), getContext().getResources().getString(R.string.riot)));


        TextView checkAccountView = rootView.findViewById(R.id.check_account);
        checkAccountView.setVisibility(View.VISIBLE);
        // Plain literal replacement of one word in the check-account text. Unlike the desc2 step
        // above, no regular expression is involved.
        checkAccountView.setText(checkAccountView.getText().toString().replace("谷歌", "拳头"));
    }

    @Override
    public void initialize(Bundle arguments) {
        // Rebuilds the voucher section. It is called from onPriceLoaded, from region selection,
        // and with null arguments after a successful purchase. It does nothing before the root
        // view exists.
        if (null == rootView) {
            return;
        }

        Log.i("RiotAccount_335_hotgame", "initOpVoucherLayout: arguments " + arguments);
        // Diamond mode always gets an empty list, which takes the else branch below and keeps the
        // normal pay layout.
        if (!(DiamondManager.getInstance().isDiamondShown())) {
            couponList = CouponUtil.getUsableVouchers(context, "riotAccount");
        } else {
            couponList = new ArrayList<>();
        }
        View rl = rootView.findViewById(R.id.op_voucher_layout);
        // With at least one coupon, the voucher layout replaces the normal pay layout. Its info
        // text (tag 7) opens the voucher list, and its pay button (tag 8) starts the purchase.
        if (couponList != null && couponList.size() > 0) {
            Log.i("RiotAccount_343_hotgame", "initOpVoucherLayout: 当前拳头优惠券个数是 " + couponList.size());
            rl.setVisibility(View.VISIBLE);
            googleAccountPayLayout.setVisibility(View.GONE);
            TextView opVoucherInfo = rl.findViewById(R.id.op_voucher_info);
            CouponUtil.showVoucherHint(context, opVoucherInfo, couponList, arguments);
            opVoucherInfo.setTag(7);
            opVoucherInfo.setOnClickListener(this);
            voucherPriceView = rootView.findViewById(R.id.op_voucher_price_tv);
            voucherPriceView.setTextColor(ContextCompat.getColor(context, R.color.riot_account_purchase_bg));
            originalPriceView = rootView.findViewById(R.id.op_voucher_original_price);
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The total comes from the current picker count × unit price. Recording it in
            // originalTotal lets doPay tell whether a voucher discount applies.
            double total = calculateTotalPrice();
            originalTotal = total;
            double discount;
            // In diamond mode the discounted price equals the total, which keeps doPay from
            // attaching a coupon id. The diamond count truncates the double to an int.
            if (DiamondManager.getInstance().isDiamondShown()) {
                discountedPrice = total;
                voucherPriceView.setText(DiamondTextFormatter.formatDiamondCount((int) (total)));
                originalPriceView.setVisibility(View.GONE);
            } else {
                // CouponUtil computes the discount from the arguments, the total and the coupons.
                // The struck-through original price shows only when the two amounts differ.
                // Example: total 60.00, discount 50.00 shows "￥50.00" and a struck "￥60.00".
                discount = CouponUtil.computeDiscountedAmount(arguments, total, couponList);
                discountedPrice = discount;
                originalPriceView.setVisibility(total != discount ? View.VISIBLE : View.GONE);
                // Uses two decimals in the default locale, so 49.5 becomes "￥49.50".
                String text = "￥" + String.format("%.2f", discount);
                SpannableString span = new SpannableString(text);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.7f);
                span.setSpan(sizeSpan, 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                voucherPriceView.setText(text);
                String originalTxt = "￥" + String.format("%.2f", total);
                SpannableString originalSpan = new SpannableString(originalTxt);
                sizeSpan = new RelativeSizeSpan(1.7f);
                originalSpan.setSpan(sizeSpan, 1, originalTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                originalPriceView.setText(originalTxt);
            }

            TextView opVoucherTxt = rootView.findViewById(R.id.op_voucher_tv);
            opVoucherTxt.setTextColor(ContextCompat.getColor(context, R.color.riot_account_purchase_bg));

            TextView payByOpVoucher = rootView.findViewById(R.id.pay_now_by_op_voucher);
            payByOpVoucher.setBackgroundResource(R.drawable.selector_riot_account_pay);

            payByOpVoucher.setTag(8);
            payByOpVoucher.setOnClickListener(this);
        } else {
            rl.setVisibility(View.GONE);
            googleAccountPayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 回调 ： {@link #onPriceLoaded(AllRiotAccountPriceBean)}及 {@link #onPaymentsLoaded(List)}时， 更新界面
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both loads start here, and each result comes back through its own callback, so prices
        // and payment channels can fill in either order. Without a presenter the page stays empty.
        super.onViewCreated(view, savedInstanceState);
        if (null != presenter) {
            ((RiotAccountPresenter) presenter).loadRiotPrices();
            ((RiotAccountPresenter) presenter).loadPaymentList();
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout is resolved by name at runtime, which is why bindRiotStyle has to restyle a
        // layout shared with another page.
        return ResourceUtil2.getLayoutId(context, "gaccount_content_new");
    }


    private void bindPayMethodGroup(CardRadioGroup payMethodGroup) {
        // The adapter is created once and reused, and setSelected(null) clears its selection.
        // doPay refuses to pay while payMethodAdapter is null, so setupView must call this before
        // any purchase.
        if (null != payMethodGroup){
            Context context = this.context;
            if (payMethodAdapter == null) {
                payMethodAdapter = new PayMethodAdapter<>(context, payMethodGroup);
            }
            payMethodGroup.setAdapter(payMethodAdapter);

            payMethodAdapter.setSelected(null);
        }
    }

    @Override
    public void singleClick(View v) {
        // Every view registered with this listener needs a numeric tag. A non-numeric tag makes
        // Integer.valueOf throw NumberFormatException.
        final int id = Integer.valueOf(v.getTag().toString());

        switch (id) {
            // Retry after a failed load: hides the no-result view and asks the presenter to load
            // again.
            case 3: {
                noResultView.setVisibility(View.GONE);
                ((RiotAccountPresenter) presenter).initData();
            }
            break;
            case 4: {
                // Analytics are reported only when a configuration is selected, but
                // purchaseAccount runs either way and shows a wait toast if none is.
                if (null != selectedPriceBean) {
                    int count = numberPicker.getNumText();
                    BiUploadHelper.getInstance().reportRiotPurchaseClick(
                            mPageDes.secondArea, null, "主页", "拳头账号购买页面购买按钮", "购买拳头帐号", "拳头帐号", null,
                            selectedPriceBean.getPrice() + "", count + "", calculateTotalPrice() + ""
                    );
                }
                StatisticsManager2.getInstance().recordEvent(context, 154000,3, "拳头账号购买--点击购买");
                purchaseAccount(new PayParamExtraData("拳头账号购买页_购买按钮"));
            }
            break;
            case 5: {
                // Success-dialog button (tag 5): closes the dialog and opens GameAccountActivity.
                if (feedbackDialog != null) {
                    feedbackDialog.dismiss();
                }
                GameAccountActivity.start(context);
            }
            break;
            case 6: {
                // Failure-dialog button (tag 6) only closes the dialog, which leaves the user on
                // this page to try again.
                if (feedbackDialog != null) {
                    feedbackDialog.dismiss();
                }
            }
            break;
            case 7: {
                MyVoucherActivity.start(context);
            }
            break;
            case 8: {
                // Same purchase path as tag 4, but the reported amount is the voucher-discounted
                // total instead of the full total.
                if (null != selectedPriceBean) {
                    int count = numberPicker.getNumText();
                    double total = calculateTotalPrice();
                    double discount = CouponUtil.computeDiscountedAmount(getArguments(), total, couponList);
                    BiUploadHelper.getInstance().reportRiotPurchaseClick(
                            mPageDes.secondArea, null, "主页", "拳头账号购买页面购买按钮", "购买拳头帐号", "拳头帐号", null,
                            selectedPriceBean.getPrice() + "", count + "", discount + ""
                    );
                }
                purchaseAccount(new PayParamExtraData("拳头账号购买页_购买按钮"));
            }
            break;
            default:
                break;
        }
    }

    private void purchaseAccount(PayParamExtraData extraData) {
        // The real-name gate runs first. A true result means a dialog was shown and this call
        // stops. A later lucky-draw cancel in that flow calls this method again with the same
        // extraData.
        if (checkPurchasePrerequisites(extraData)) return;
        if (null != selectedPriceBean) {
            // An empty or unparsable inventory parses to 0 and is treated as sold out. An
            // out-of-stock event is reported only when a channel is selected, then the sold-out
            // dialog is shown.
            int inventory = parseIntSafe(selectedPriceBean.getInventory());
            if (inventory == 0) {  //已售罄
                PaymentChannel channel = getSelectedPayChannel();
                if (channel != null) {
                    reportPurchaseEvent(PayResultCode.RESULT_OUT_OF_STOCK, channel.getTypeId(), 0f, null);
                }
                new CustomDialog.CustomDialogBuilder(context).setLayoutName("dialog_simple_dialog")
                        .setShowClose(false).setShowLeft(false).setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View paramView, Dialog paramDialog) {
                        paramDialog.dismiss();
                    }
                }).setTitle(ResourceUtil2.getString(context, "tip_title"))
                        .setMessage(ResourceUtil2.getString(context, "google_account_is_sold_out"))
                        .setRightText(ResourceUtil2.getString(context, "confirm"))
                        .show();
                return;
            }

            // An empty price also stops the purchase here, silently.
            if (TextUtils.isEmpty(selectedPriceBean.getInventory()) ||
                    TextUtils.isEmpty(selectedPriceBean.getPrice())) {
                return;
            }

            int count = numberPicker.getNumText();
            if (count <= 0) return;

            purchaseCount = count;

            // A limit of 0, or one that does not parse, means no limit. Otherwise any count of at
            // least the limit is rejected: limit 3 rejects 3 and 4 but accepts 2.
            int limitCount = parseIntSafe(selectedPriceBean.getLimitnum());
            if (limitCount != 0 && count >= limitCount) {
                Toast.makeText(context, "超过最大可购买数量", Toast.LENGTH_SHORT).show();
                return;
            }

            // doPay runs only after the user confirms in this dialog, and the dialog is dismissed
            // before payment starts.
            ContainerDialog.OnButtonClickListener listener = new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dlgFragment) {
                    if (dlgFragment != null) {
                        dlgFragment.dismiss();
                    }
                    doPay(extraData);
                }
            };

            DialogUtil.showPurchaseConfirmDialog(activity, listener, null,
                    mPageDes.firstPage);
        } else {
            Toast.makeText(context, ResourceUtil2.getString(context, "please_wait"), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 视图主机回调接口
     */
    @Override
    public Handler getHandler() {
        // Each call returns a new Handler on the main looper, so anything posted through it runs
        // on the UI thread.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * 视图主机回调接口
     */
    @Override
    public void onPairResult(String result, String errorMessage) {
        // Returns early once the activity is gone, so no dialog is shown on a finishing activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (feedbackDialog == null) {
            feedbackDialog = new Dialog(context, R.style.theme_dialog_no_title2);
            feedbackDialog.setContentView(R.layout.buy_riot_account_feedback_dialog);
            Window window = feedbackDialog.getWindow();
            if (null != window){
                WindowManager.LayoutParams params = window.getAttributes();
                // Width is the screen width in pixels minus 60dp, converted to pixels by
                // DensityUtil. Height wraps the content and the dialog is centred.
                params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(context, 60F);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
            }
            feedbackDialog.show();
        } else {
            feedbackDialog.show();
        }
        TextView title = feedbackDialog.findViewById(R.id.title);
        TextView content = feedbackDialog.findViewById(R.id.content);
        TextView button = feedbackDialog.findViewById(R.id.button);
        // Only the exact string "vip_success" counts as success. Any other result, such as
        // "vip_exception_error" from onFail, shows the failure texts. On success the content shows
        // the configuration's notice when one exists.
        if ("vip_success".equals(result)) {//购买成功
            title.setText(R.string.purchase_successful);
            if (selectedPriceBean != null && !TextUtils.isEmpty(selectedPriceBean.getNotice())) {
                Log.d("RiotAccountFragment","updateView: "+selectedPriceBean.getNotice());
                content.setText(selectedPriceBean.getNotice());
            } else {
                content.setText(R.string.riot_purchase_dialog_content);
            }
            button.setText(R.string.click_to_check);
            button.setTag(5);
            button.setOnClickListener(this);
        } else {//购买失败
            title.setText(R.string.purchase_failed);
            // Content is replaced only when errorMessage is non-empty. Otherwise the reused dialog
            // keeps the content text it already had.
            if (!TextUtils.isEmpty(errorMessage)) {
                content.setText(String.format("“错误原因”:%s",errorMessage));
            }
            button.setText(R.string.re_purchase);
            button.setTag(6);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void updateView() {
        // Treated as a successful purchase: shows the success dialog with an empty error message.
        onPairResult("vip_success", "");
    }

    /**
     * 视图主机回调接口
     */
    @Override
    public void onPriceLoaded(AllRiotAccountPriceBean allRiotAccountPriceBean) {
        // Order matters here. refreshPriceInfo sets the picker's range before initialize computes
        // the voucher total from it, and the region list is built last. A null response leaves any
        // earlier selection in place.
        this.allPriceBean = allRiotAccountPriceBean;
        if (null != allRiotAccountPriceBean){
            selectedPriceBean = allRiotAccountPriceBean.findFirstRiotAccountPriceBean();
        }
        LogUtil2.debug("RiotAccountFragment", "response: riotAccBean:" + selectedPriceBean);
        refreshPriceInfo();
        initialize(getArguments());
        bindRegionList();
    }

    /**
     * Builds a new adapter on each call. Picking a region replaces selectedPriceBean and reruns
     * refreshPriceInfo and initialize, but leaves the region list itself untouched.
     */
    private void bindRegionList() {
        if (null != allPriceBean) {
            if (null != allPriceBean && null != allPriceBean.getConfigs()) {
                regionRecycler.setVisibility(View.VISIBLE);
                regionLabel.setVisibility(View.VISIBLE);
                List<RiotAccountPriceBean> datas = allPriceBean.getConfigs();
                RiotAccountRegionAdapter adapter = new RiotAccountRegionAdapter(datas, new RegionClickListener() {
                    @Override
                    public void onRegionSelected(RiotAccountPriceBean riotBean, int index) {
                        if (null == riotBean) return;
                        selectedPriceBean = riotBean;
                        refreshPriceInfo();
                        initialize(getArguments());
                    }
                });
                FlexboxLayoutManager manager = new FlexboxLayoutManager(getContext());
                // In the flexbox library these values are row direction, wrapping onto new lines,
                // and items packed at the start, so the region chips flow left to right across
                // several rows.
                manager.setFlexDirection(0);
                manager.setFlexWrap(1);
                manager.setJustifyContent(0);

                regionRecycler.setLayoutManager(manager);
                regionRecycler.setAdapter(adapter);
            } else {
                regionRecycler.setVisibility(View.GONE);
                regionLabel.setVisibility(View.GONE);
            }
        }
    }

    private void refreshPriceInfo() {
        // With no configuration, the content is hidden and the no-result view (tag 3, retry) is
        // shown instead.
        if (selectedPriceBean == null) {
            contentRootView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            return;
        }
        // Shows the content and hides containerView whenever a configuration is present.
        rebuyFlag = selectedPriceBean.isRebuy;
        contentRootView.setVisibility(View.VISIBLE);
        containerView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(selectedPriceBean.getTip())) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(selectedPriceBean.getTip());
        } else {
            tipsView.setVisibility(View.GONE);
        }

        if (numberPicker != null) {
            // An unparsable inventory gives a maximum of 0, and purchaseAccount then treats the
            // configuration as sold out.
            int count = parseIntSafe(selectedPriceBean.getInventory());
            Log.d("RiotAccountFragment", "initPickViewForRiot: " + count);
            numberPicker.setMaxNum(count).setNum(0).setMinNum(1);
        }
    }

    private double calculateTotalPrice() {
        // Multiplies the unit price by the picker count and rounds to two decimals with
        // StringUtils.round. Example: "19.9" × 3 = 59.699999… becomes 59.7. An unparsable price
        // gives 0.
        if (selectedPriceBean == null) return 0.0d;
        double price = parsePrice(selectedPriceBean.getPrice());
        int currNum = numberPicker.getNumText();
        double totalPrice = price * currNum;
        totalPrice = StringUtils.round(totalPrice, 2);
        // Written as !(x >= 0) so that both negative values and NaN fall back to 0.
        if (!(totalPrice >= 0)) {
            totalPrice = 0;
        }
        return totalPrice;
    }


    /**
     * Runs on every picker change. It refreshes the total and the voucher prices, and it updates
     * originalTotal and discountedPrice so that doPay compares current amounts.
     */
    private SimpleTextWatcher priceTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            Log.d("RiotAccountFragment", "afterTextChanged editable: " + s);
            double totalPrice = calculateTotalPrice();
            // Concatenates the raw double without formatting, so 59.7 shows as "￥59.7". The
            // voucher price below uses %.2f instead. In diamond mode the (int) cast truncates, so
            // 59.7 becomes 59.
            String text = "￥" + totalPrice;
            SpannableString span = new SpannableString(text);
            if (DiamondManager.getInstance().isDiamondShown()) {
                span = DiamondTextFormatter.formatDiamondCount((int) (totalPrice), true);
            } else {
                span.setSpan(new RelativeSizeSpan(1.7f), 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (totalMoneyView != null) {
                totalMoneyView.setText(span);
            }
            originalTotal = totalPrice;
            if (voucherPriceView != null) {
                if (DiamondManager.getInstance().isDiamondShown()) {
                    discountedPrice = totalPrice;
                    voucherPriceView.setText(DiamondTextFormatter.formatDiamondCount((int) (totalPrice)));
                    if (originalPriceView != null) {
                        originalPriceView.setVisibility(View.GONE);
                    }
                } else {
                    // Same computation as in initialize. The struck-through original price shows
                    // only when the discount actually changes the total.
                    double discounted = CouponUtil.computeDiscountedAmount(getArguments(), totalPrice, couponList);
                    discountedPrice = discounted;
                    if (originalPriceView != null) {
                        originalPriceView.setVisibility(totalPrice != discounted ? View.VISIBLE : View.GONE);
                        originalPriceView.setText(text);
                    }
                    String discountTxt = "￥" + String.format("%.2f", discounted);
                    voucherPriceView.setText(discountTxt);
                }
            }

        }
    };

    private void doPay(PayParamExtraData extraData) {
        // Repeats the stock, price and count checks, because the confirm dialog can return after
        // the selection or picker has changed. Any failed check returns silently.
        if (null == selectedPriceBean) return;
        double singlePrice = parsePrice(selectedPriceBean.getPrice());
        int inventory = parseIntSafe(selectedPriceBean.getInventory());
        if (inventory <= 0 || singlePrice <= 0.0d) return;

        int count = numberPicker.getNumText();
        if (count <= 0) return;

        if (payMethodAdapter == null) {
            return;
        }

        PaymentChannel channel = getSelectedPayChannel();
        if (channel == null) {
            return;
        }

        // Channel type 3 (the rb_friend_pay option's tag) is used only when isRealNameVerified is
        // true. Otherwise a login request is sent and the payment is not started.
        if (channel.getTypeId() == 3 &&
                !UserInfoHelper.getInstance().isRealNameVerified(context)) {
            LoginRequest request = new LoginRequest.Builder(context).build();
            RouterServices.accountRouter.invokeLogin(request);
            return;
        }

        // 优惠券
        double totalMoney = singlePrice * count;
        totalMoney = StringUtils.round(totalMoney, 2);
        Log.d("RiotAccountFragment", "totalmoney: " + totalMoney);

        // An empty order id means no coupon is used. A coupon id is set only when the last
        // computed discounted total differs from the undiscounted one.
        String payOrderId = "";
        double discount = CouponUtil.computeDiscountedAmount(getArguments(), totalMoney, couponList);
        if (discountedPrice != originalTotal) {
            String id = CouponUtil.getSelectedCouponId(couponList, getArguments());
            payOrderId = id;
            voucherText = id;
        }
        CouponUtil.showAmountNotEnough(context, couponList, totalMoney, discount, getArguments());
        // The chosen count is stored on the goods object, and the PaymentRequest is tied to the
        // view lifecycle.
        selectedPriceBean.setCount(count);
        new PaymentRequest.Builder()
                .setContext(activity)
                .setLifecycle(getViewLifecycleOwner().getLifecycle())
                .setChannel(channel.getPaySceneId())
                .setPayType(channel.getPayTypeId())
                .setPayMethod(channel.getTypeId())
                .setGoods(selectedPriceBean)
                .setOrderId(payOrderId)
                .setCallback(createPayCallback())
                .toPay();
    }

    private PaymentChannel getSelectedPayChannel() {
        // The channel comes from the checked radio's tag, set in bindPayChannels. The result is
        // null when nothing is checked or channels have not loaded yet, which makes doPay return.
        Object tag = null;
        if (payTypeGroup != null) {
            int id = payTypeGroup.getCheckedRadioButtonId();
            if (id == R.id.rb_alipay) {
                tag = alipayRadio.getTag();
            } else if (id == R.id.rb_wechat_pay) {
                tag = wechatRadio.getTag();
            } else if (id == R.id.rb_friend_pay) {
                tag = friendRadio.getTag();
            }
        }
        return tag instanceof PaymentChannel ? (PaymentChannel) tag : null;
    }

    @Override
    public Context getContext() {
        // Returns the fragment's context field rather than Fragment's own lookup. The real-name
        // callbacks depend on it.
        return context;
    }

    @Override
    public void onDestroyView() {
        // The presenter is released before the base class tears down the view.
        if (null != presenter) {
            ((RiotAccountPresenter) presenter).release();//销毁一些资源
        }
        super.onDestroyView();
    }

    public PayErrorMessages createPayCallback() {
        // Each call builds a new callback with its own PayParamExtraData. The request and charge
        // fields used below come from PayErrorMessages.
        PayParamExtraData extraData = new PayParamExtraData("拳头账号购买页_购买按钮");
        return new PayErrorMessages() {
            @Override
            public boolean checkResult() {
                LogUtil2.error("RiotAccountFragment", "checkPayResult: " + request + "-" + charge);
                // Counts as confirmed only when a charge exists and the presenter's
                // purchaseAccount call, passed the charge id, returns true.
                return charge != null && presenter != null &&
                        ((RiotAccountPresenter) presenter).purchaseAccount(charge.getChargeId());
            }

            @Override
            public void onChargeReady() {
                if (request == null || charge == null) {
                    return;
                }
                // Uploads the pay record with the charge id as the trade number and the current
                // rebuy label.
                String outTradeNo = charge.getChargeId();
                int channelTypeId = request.getPayType();
                String reBuy = rebuyFlag == 1 ? "是" : "否";
                PayPresenter.uploadPayRecord(context, outTradeNo, channelTypeId,
                        mPageDes.secondArea, extraData.getSource(), reBuy
                );
            }

            @Override
            public void onPaid() {
                super.onPaid();
                // Success path: result dialog, three preference flags, a broadcast, analytics,
                // then coupon cleanup.
                onPairResult("vip_success", null);
                SharedPrefsHelper.open(context, "sp_permission_guide")
                        .putBoolean("sp_key_buy_google_account_red_point", true);
                SharedPrefsHelper.open(context, "sp_total_info")
                        .putBoolean("sp_key_mine_page_pop_text", true);
                SharedPrefsHelper.open(context, "sp_total_info")
                        .putBoolean("sp_key_bought_ratio_account", true);
                // The action is the package name joined directly to the suffix with no separator,
                // so receivers must build exactly the same string.
                Intent intent = new Intent(appContext.getPackageName() + "GAccountFragment.google_account_buy_success");
                appContext.sendBroadcast(intent);

                if (request != null && charge != null) {
                    // Reported before rebuyFlag becomes 1, so this purchase still carries the
                    // rebuy label it had before payment.
                    reportPurchaseEvent(PayResultCode.RESULT_SUCCESS, request.getPayMethod(), charge.getAmount(), extraData);
                }
                rebuyFlag = 1;
                onPurchaseSuccess();
            }

            @Override
            public void onFail(int errorCode, String errMessage) {
                // Always shows the failure dialog. Error code 15 also opens login. Analytics carry
                // the error code in the productId field, and reportPurchaseEvent appends it to the
                // failure reason.
                onPairResult("vip_exception_error", errMessage);
                if (errorCode == 15) {
                    RouterServices.accountRouter.invokeLogin(context);
                }
                if (request == null) {
                    return;
                }
                float money = charge == null ? 0f : charge.getAmount();
                int payType = request.getPayType();
                extraData.setProductId(String.valueOf(errorCode));
                reportPurchaseEvent(PayResultCode.RESULT_ERROR, request.getPayMethod(), money, extraData);
                // When both the pay type and the error code are 10, the error message is parsed as
                // an order id and passed with the goods id to DiamondManager.showRechargeHint.
                if (payType == 10 && errorCode == 10) {
                    int payOrderId = NumberUtil.parseInt(errMessage);
                    DiamondManager.getInstance().showRechargeHint(context, getChildFragmentManager(),
                            NumberUtil.parseInt(request.getGoods().getId()), payOrderId
                    );
                }
            }

            @Override
            public void onCancelled() {
                // Shows a cancel toast. A report is sent only when a request exists, with the
                // amount taken from the charge or 0.
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "goods_pay_cancel"));
                if (request != null) {
                    float money = charge == null ? 0f : charge.getAmount();
                    reportPurchaseEvent(PayResultCode.RESULT_CANCEL, request.getPayMethod(), money, extraData);
                }
            }
        };
    }

    private double parsePrice(String price) {
        // Returns 0.0 for null or unparsable text, because the NullPointerException or
        // NumberFormatException is caught. Callers treat 0 as an invalid price.
        double priceValue = 0.0d;
        try {
            priceValue = Double.parseDouble(price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return priceValue;
    }

    private int parseIntSafe(String num) {
        // Returns 0 for null, empty or non-integer text, so "3.0" gives 0. Callers read 0 as sold
        // out or as no purchase limit.
        int value = 0;
        try {
            value = Integer.parseInt(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void onPaymentsLoaded(List<PaymentChannel> paymentChannels) {
        // A null or empty list is ignored, leaving the radio visibilities set in setupView.
        // Otherwise binding runs through ThreadPool.mainThread.
        if (ListUtil.isEmpty(paymentChannels)) {
            LogUtil2.debug("RiotAccountFragment", "updatePayList buyGoogleAccountSupportPayResult == null ");
            return;
        }
        if (!ListUtil.isEmpty(paymentChannels)) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    bindPayChannels(paymentChannels);
                }
            });
        }
    }

    @Override
    public void onVisible() {
        // Reports a page-open event each time the page becomes visible.
        super.onVisible();
        Log.d("RiotAccountFragment", "onVisible QUERY_ORDER exposure " + exposed);
        BiUploadHelper.getInstance().reportPageOpenFromDes(mPageDes);
    }

    @Override
    public void showProgress(String message) {
    }

    private void bindPayChannels(List<PaymentChannel> paymentChannels) {
        // Type ids 1, 2 and 3 map to the rb_alipay, rb_wechat_pay and rb_friend_pay radios. Other
        // ids are ignored, and a repeated id keeps the last channel as the tag. Visibility comes
        // only from this list, and checked states are left unchanged.
        boolean visibleWechat = false;
        boolean visibleAlipay = false;
        boolean visibleFriend = false;
        for (PaymentChannel channel : paymentChannels) {
            Object tag = channel;
            switch (channel.getTypeId()) {
                case 2:
                    visibleWechat = true;
                    if (wechatRadio != null) {
                        wechatRadio.setTag(tag);
                    }
                    break;
                case 1:
                    visibleAlipay = true;
                    if (alipayRadio != null) {
                        alipayRadio.setTag(tag);
                    }
                    break;
                case 3:
                    visibleFriend = true;
                    if (friendRadio != null) {
                        friendRadio.setTag(tag);
                    }
                    break;
            }
        }
        if (wechatRadio != null) {
            wechatRadio.setVisibility(visibleWechat ? View.VISIBLE : View.GONE);
        }
        if (alipayRadio != null) {
            alipayRadio.setVisibility(visibleAlipay ? View.VISIBLE : View.GONE);
        }
        if (friendRadio != null) {
            friendRadio.setVisibility(visibleFriend ? View.VISIBLE : View.GONE);
        }
    }

    private void reportPurchaseEvent(int resultCode, int channelTypeId, float money, PayParamExtraData payParamExtraData) {
        // Sends nothing without a selected configuration. Result codes map to a success or failure
        // label and a reason. Example: error code 15 gives "接口错误-错误码15". Out-of-stock calls pass
        // amount 0 and no extra data, so purchase_entrance stays unset.
        if (null != selectedPriceBean){
            BiEventPurchaseGoods purchaseGoods = new BiEventPurchaseGoods();
            purchaseGoods.account_num = purchaseCount + "";
            purchaseGoods.current_page = mPageDes.secondArea;
            purchaseGoods.goods_type = "拳头帐号";
            purchaseGoods.vip_package_type = "拳头帐号";
            purchaseGoods.vip_package_price = parsePrice(selectedPriceBean.getPrice()) + "";
            if (resultCode == PayResultCode.RESULT_SUCCESS) {
                purchaseGoods.is_succeed = "成功";
            } else if (resultCode == PayResultCode.RESULT_CANCEL) {
                purchaseGoods.is_succeed = "失败";
                purchaseGoods.failure_reason = "取消";
            } else if (resultCode == PayResultCode.RESULT_ERROR) {
                purchaseGoods.is_succeed = "失败";
                String failReason = "接口错误";
                String productId = (payParamExtraData != null) ? payParamExtraData.getProductId() : "";
                if (!StringUtils.isEmpty(productId)) {
                    failReason = failReason + "-错误码" + productId;
                }
                purchaseGoods.failure_reason = failReason;
            } else if (resultCode == PayResultCode.RESULT_OUT_OF_STOCK) {
                purchaseGoods.is_succeed = "失败";
                purchaseGoods.failure_reason = "没有库存";
            }

            purchaseGoods.payment_method = PayChannelNames.getChannelName(channelTypeId);
            purchaseGoods.account_price = String.valueOf(money);
            if (resultCode == PayResultCode.RESULT_SUCCESS) {
                purchaseGoods.is_succeed = "成功";
                // Only successful payments update the stored pay count, last pay time and total
                // paid amount.
                BiUploadHelper.getInstance().incrementPayCount(context);
                BiUploadHelper.getInstance().setLastPayTime(context, System.currentTimeMillis());
                BiUploadHelper.getInstance().addPayMoney(context, money);
            }
            purchaseGoods.is_rebuy = rebuyFlag == 1 ? "是" : "否";
            if (payParamExtraData != null) {
                purchaseGoods.purchase_entrance = payParamExtraData.getSource();
            }
            BiUploadHelper.getInstance().reportPurchaseGoods(purchaseGoods);
        }
    }
    private void onPurchaseSuccess() {
        // Refreshes voucher info, then on the main thread removes the used coupon, drops a
        // "couponBean" argument whose id matches it, and rebuilds the voucher section with null
        // arguments.
        GSUtil.refreshVoucherInfo(context);
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                CouponUtil.removeUsedCoupon(context, voucherText);
                if (getArguments() != null) {
                    CouponBean couponBean = getArguments().getParcelable("couponBean");
                    if (couponBean != null && TextUtils.equals(couponBean.id, voucherText)) {
                        getArguments().remove("couponBean");
                    }
                }
                initialize(null);
            }
        });
    }

    //购买前检查是否实名认证
    public boolean checkPurchasePrerequisites(PayParamExtraData extraData) {
        // Returns true when the purchase must stop because a dialog is shown, and false when it
        // may go on. The outer branch picks account-level checks (verified, then adult) or
        // device-level ones.
        if (UserInfoHelper.getInstance().isRealNameVerified(getContext())) {
            if (!UserInfoHelper.getInstance().isUserRealNameVerified(context)) {
                RealNameAuthenticationDialogUtil.getInstance().showRealNameDialogForBuyAccount(getActivity(), new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                    @Override
                    public void onSubmit(final String userName, final String idNumber, final ShowLuckyDrawBean luckyDrawBean) {
                        Log.d("BeHappy","showRealNameAuthenticationDialogV3 execute");
                        if (launchViewModel != null) {
                            // After the server accepts the details, the dialog closes and a toast
                            // and analytics follow. The purchase resumes only if a lucky-draw
                            // dialog is shown and then cancelled. Without one, the user has to tap
                            // buy again.
                            launchViewModel.requestRealNameAuth(userName, idNumber, new Runnable() {
                                @Override
                                public void run() {
                                    RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                    GSBaseActivity.hideKeyboard(getActivity());

                                    String message = getContext().getString(R.string.real_name_verify_success);
                                    ToastUtil.showToast(getContext(), message);
                                    BiSendContentEvent sendContentEvent = new BiSendContentEvent();
                                    sendContentEvent.current_page = "拳头账号购买页面";
                                    sendContentEvent.content_type = "实名认证";
                                    BiUploadHelper.getInstance().reportSendContentEvent(sendContentEvent);
                                    RealNameAuthenticationDialogUtil.getInstance().checkThreeDayVip(context);
                                    if(luckyDrawBean!=null&&luckyDrawBean.isShow()){
                                        // Casting context to FragmentActivity requires the hosting
                                        // context to be a FragmentActivity.
                                        DialogUtil.showLuckyDrawDialog(context,
                                                ((FragmentActivity) context).getSupportFragmentManager(),
                                                luckyDrawBean.getMiniProgramConfig(),
                                                sendContentEvent.current_page,null, new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        purchaseAccount(extraData);
                                                    }
                                                });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void run() {

                    }
                }, "拳头账号购买页面");
                return true;
            }

            // A verified but non-adult user gets a tip dialog and the purchase stops.
            if (!UserInfoHelper.getInstance().isUserRealNameAdult(context)) {
                DialogUtil.showRealNameTipDialog(getActivity(), "拳头账号购买页面");
                return true;
            } else {
                return false;
            }

        } else {
            // Device-level branch. It uses the same dialog and resume flow as the account branch,
            // but checks device verification and device adulthood.
            if (!UserInfoHelper.getInstance().isDeviceIdVerified(context)) {
                RealNameAuthenticationDialogUtil.getInstance().showRealNameDialogForBuyAccount(getActivity(), new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                    @Override
                    public void onSubmit(final String userName, final String idNumber, final ShowLuckyDrawBean luckyDrawBean) {
                        Log.d("BeHappy","showRealNameAuthenticationDialogV3 execute");
                        if (launchViewModel != null) {
                            launchViewModel.requestRealNameAuth(userName, idNumber, new Runnable() {
                                @Override
                                public void run() {
                                    RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                    GSBaseActivity.hideKeyboard(getActivity());
                                    String message = getContext().getString(R.string.real_name_verify_success);
                                    ToastUtil.showToast(getContext(), message);
                                    BiSendContentEvent sendContentEvent = new BiSendContentEvent();
                                    sendContentEvent.current_page = "拳头账号购买页面";
                                    sendContentEvent.content_type = "实名认证";
                                    BiUploadHelper.getInstance().reportSendContentEvent(sendContentEvent);
                                    RealNameAuthenticationDialogUtil.getInstance().checkThreeDayVip(context);
                                    if(luckyDrawBean!=null&&luckyDrawBean.isShow()){
                                        DialogUtil.showLuckyDrawDialog(context,
                                                ((FragmentActivity) context).getSupportFragmentManager(),
                                                luckyDrawBean.getMiniProgramConfig(),
                                                sendContentEvent.current_page,null, new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        purchaseAccount(extraData);
                                                    }
                                                });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void run() {

                    }
                },"拳头账号购买页面");
                return true;
            }

            if (!UserInfoHelper.getInstance().isDeviceAdult(context)) {
                DialogUtil.showRealNameTipDialog(getActivity(), "拳头账号购买页面");
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void showLoading(String loadingTxt) {
        // Creates the dialog once and shows it only when it is not already showing and the
        // activity is not finishing. getActivity() must be non-null here.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.showWithMessage(loadingTxt);
        }
    }

    @Override
    public void hideLoading() {
        // Dismisses only a showing dialog, and only while the activity is not finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }
}
