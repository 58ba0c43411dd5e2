/*
 * Runs a purchase page for an account product: it asks the presenter for the account data, the pay
 * channels, the page tips and a game list, then shows one of several price layouts chosen by the
 * bean's act value. Every price label follows the quantity picker, the checked pay channel and any
 * coupon. The handler field runs the rebuild: showGAccount stores ggAccBean and posts a message
 * that runs updateAccountInfo, initKwaiPriceLayout and then initialize, in that order, because
 * initialize reads the kwaiV3 visibility set just before it. A buy tap passes a confirm dialog and
 * asks the presenter to load the account with the chosen count. The two-argument showGAccount then
 * runs the real-name checks and sends a PaymentRequest whose callback, built by createPayCallback,
 * reports the result and reloads the page after a successful payment. The fields ggAccBean,
 * coupons, selectedCoupon, opVoucherPrice and originalMoney tie the price getters, the labels and
 * the payment call together.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import com.android.app.util.resource.ViewUtils;
import android.app.Activity;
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
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.mibelor.payment.Goods;
import com.mibelor.payment.PaymentRequest;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bean.PageTransHasType;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.gs.abhelper.AbTestCouponHelper;
import com.galtenor.kxqp.gs.util.StringUtils.SimpleTextWatcher;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.TextConfig;
import com.galtenor.kxqp.gs.callback2.UiHost;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.FeatureSwitch;
import com.galtenor.kxqp.gs.helper.question.QuestionSwitch;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountView;
import com.galtenor.kxqp.gs.ui.googlecard.PayMethodAdapter;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.TvCountTime;
import com.galtenor.kxqp.gs.view.other.CardRadioGroup;
import com.galtenor.kxqp.gs.view.other.PickerView;
import com.galtenor.kxqp.gs.zhifu.PayChannelNames;
import com.galtenor.kxqp.gs.zhifu.PayErrorMessages;
import com.galtenor.kxqp.gs.zhifu.PayPresenter;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.ui.view.CountDownTextView;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.galtenor.kxqp.widget.TopLeftRadioButton;

import io.github.prototypez.service.account.request.LoginRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * rootView, context, activity, presenter, mPageDes, visible and the exposure fields are not
 * declared here, so they come from BaseLazyFragment. The three interfaces are how the presenter
 * and the host reach this page.
 */
public class GAccountFragment extends BaseLazyFragment
        implements UiHost.UiView, GGAccountContract.View2, GameAccountView {

    /**
     * Read only by isAlipayDisplay, which compares it with this same constant. While it keeps this
     * value, prices and deductions come from the per-channel figures in ggAccBean.account rather
     * than from the bean's flat money fields.
     */
    private int payModeFlag = 76678366;
    private LinearLayout viewContainer;
    private LinearLayout singlePayLayout;
    private CardView buyContentCard;
    private View gameOverseaView;
    private TextView tipsText;
    private TextView noticeText;
    private TextView totalMoneyText;
    private TextView totalText;
    private View containerView;
    private View contentRootView;
    private TvCountTime countDownView;
    private TextView newInfoText;
    private View noResultView;
    private TextView payNowText;
    private TopLeftRadioButton alipayButton;
    private TopLeftRadioButton wechatPayButton;
    private TopLeftRadioButton friendPayButton;
    private TextView oldMoneyText;
    private CardRadioGroup payMethodGroup;
    private PayMethodAdapter payMethodAdapter;
    private PickerView numberPicker;
    /**
     * Account data from the presenter. It stays null until showGAccount runs, and every price
     * getter returns 0 while it is null. showGAccountWithCallback also replaces it with its
     * parameter as its last step.
     */
    private GGAccBean ggAccBean;
    private TextView limitText;
    /**
     * Keeps showModifyDialog from stacking dialogs: it is set right after show and cleared by the
     * dialog's dismiss listener.
     */
    private boolean modifyDialogShowing;
    private TextView giveVipCouponInfoText;
    private LinearLayout giveVipCouponLayout;
    /**
     * Total before any coupon, written by priceWatcher and initialize. showGAccountWithCallback
     * compares it with opVoucherPrice to decide whether a coupon id goes with the payment.
     */
    private double originalMoney;
    /**
     * Id of the coupon sent with the last payment. uploadGcPurchase logs it, and
     * refreshAfterPurchase passes it to CouponUtil.removeUsedCoupon.
     */
    private String couponId;
    /**
     * Coupon-adjusted total shown in the op voucher layout. priceWatcher rounds it to two places;
     * initialize stores the value CouponUtil returns without rounding.
     */
    private double opVoucherPrice;
    private LinearLayout moreDiscountLayout;
    private TextView opVoucherInfoText;
    private TextView opVoucherPriceText;
    private CheckBox voucherCheckBox;
    private TextView opVoucherOriginalPriceText;
    private TextView currentPriceText;
    private TextView currentPriceV2Text;
    private TextView currentPriceV3Text;
    private RelativeLayout kwaiV1Layout;
    private RelativeLayout kwaiV2Layout;
    private RelativeLayout kwaiV3Layout;
    private RelativeLayout googleAccountPayLayout;
    private RadioGroup payTypeGroup;
    private LoadingDialog loadingDialog;
    private GAccountGameOverseaAdapter overseaAdapter;
    /**
     * Quantity of the latest buy attempt. It is set before each payment and read by
     * uploadGcPurchase for account_num and the act-1-to-3 package price.
     */
    private int buyCount;
    private TextView alipayHintText;
    /**
     * Usable vouchers, filled by initialize. In diamond mode the list is empty, so the coupon math
     * sees no vouchers.
     */
    private List<CouponBean> coupons;
    /**
     * Coupon used by the kwaiV3 layout under any of the five coupon AB groups. When it is set, it
     * decides getDeduceAmount, initialize's opVoucherPrice and the coupon id sent with the
     * payment.
     */
    private CouponBean selectedCoupon;
    private LaunchViewModel launchViewModel;
    private View googleVipActionView;
    private View couponViewBe;
    private View commonQuestionsView;

    /**
     * Handler created with the no-argument constructor, so it uses the looper of the thread that
     * builds the fragment. MSG_UPDATE_ACCOUNT rebuilds the page from ggAccBean.
     * MSG_COUNT_DOWN_FINISHED swaps the kwaiV1 discount layout for the standard pay layout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_ACCOUNT:
                    // The order matters. initKwaiPriceLayout binds kwaiV3Layout and sets the
                    // layout visibilities, and initialize then reads that visibility to choose
                    // between the op voucher layout and the standard pay layout.
                    updateAccountInfo();
                    initKwaiPriceLayout(getArguments());
                    initialize(getArguments());
                    if (!QuestionSwitch.getInstance().isHidden()) {
                        showCommonQuestions();
                    }
                    break;
                // initKwaiPriceLayout hands this handler to the kwaiV1 CountDownTextView. This
                // case hides kwaiV1 and shows the standard pay layout again; each view is
                // null-checked because both are bound only after account data arrives.
                case MSG_COUNT_DOWN_FINISHED:
                    Log.d("GAccountActivity", "handleMessage: MSG_COUNT_DOWN_FINISHED::");
                    if (googleAccountPayLayout != null) {
                        googleAccountPayLayout.setVisibility(View.VISIBLE);
                    }
                    if (kwaiV1Layout != null) {
                        kwaiV1Layout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message codes for the handler above; static constants may be used before their declaration.
     */
    private static final int MSG_UPDATE_ACCOUNT = 0;
    private static final int MSG_COUNT_DOWN_FINISHED = 1;


    /**
     * Set on kwaiV3Layout so that taps on the layout itself are taken by the view and do nothing.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * 执行于购买数量pickerview文本发生变化，设置当前总价、设置当前裸价、计算优惠券价格
     */
    private SimpleTextWatcher priceWatcher = new SimpleTextWatcher() {
        // Rebuilds every price label from the current picker count. Example: unit price 9.9 and
        // count 2 give getTotalPrice 19.8. twhkTotalMoneyStr then reads "￥19.8", because plain
        // concatenation uses Java's default double text, while the %.2f strings read 19.80.
        @Override
        public void afterTextChanged(Editable s) {
            Log.d("GAccountActivity", "afterTextChanged editable: " + s);

            double totalPrice = getTotalPrice();
            String twhkTotalMoneyStr = "￥" + totalPrice;
            String actMoneyStr = String.format("%.2f", getTotalActMoney());
            String totalPriceStr = String.format("%.2f", getTotalPrice());
            SpannableString totalPriceSpan = new SpannableString(twhkTotalMoneyStr);
            SpannableString actMoneySpan = new SpannableString(actMoneyStr);
            SpannableString totalPriceSpan2 = new SpannableString(totalPriceStr);

            if (DiamondManager.getInstance().isDiamondShown()) {
                // In diamond mode each value is cast to int, so any fraction is dropped, and the
                // formatter's spans replace the plain strings.
                totalPriceSpan = DiamondTextFormatter.formatDiamondCount((int) totalPrice, true);
                actMoneySpan = DiamondTextFormatter.formatDiamondCount((int) getTotalActMoney());
                totalPriceSpan2 = DiamondTextFormatter.formatDiamondCount((int) getTotalPrice());
            } else {
                // Enlarges everything from index 1 to 1.7 times normal size, so the currency sign
                // at index 0 keeps its normal size.
                totalPriceSpan.setSpan(new RelativeSizeSpan(1.7f),
                        1, twhkTotalMoneyStr.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (totalMoneyText != null) {
                // 设置当前总价
                totalMoneyText.setText(totalPriceSpan);
            }
            if (currentPriceText != null) {
                currentPriceText.setText(actMoneySpan);
            }
            if (currentPriceV2Text != null) {
                currentPriceV2Text.setText(totalPriceSpan2);
            }
            if (currentPriceV3Text != null) {

                // Total minus the deduction, clamped at zero and rounded to two places. For
                // example, 19.80 − 5.00 gives 14.80, while a deduction of 25 gives 0.
                // currentPriceV3Text is only set in the kwaiV3 branch, which also binds
                // voucherCheckBox.
                double actualMoneyV1 = StringUtils.round(getTotalPrice() - getDeduceAmount() >= 0 ? getTotalPrice() - getDeduceAmount() : 0, 2);

                if (DiamondManager.getInstance().isDiamondShown()) {
                    // With the voucher box checked the deducted amount is shown; with it unchecked
                    // the full total is shown.
                    int shownValue2 = (int) (voucherCheckBox.isChecked() ? actualMoneyV1 : getTotalPrice());
                    currentPriceV3Text.setText(DiamondTextFormatter.formatDiamondCount(shownValue2));
                } else {
                    currentPriceV3Text.setText(String.format("%.2f", (voucherCheckBox.isChecked() ? actualMoneyV1 : getTotalPrice())));
                }
            }
            // The coupon-adjusted amount depends on the arguments bundle and the loaded coupons.
            // Storing it together with originalMoney lets showGAccountWithCallback tell whether a
            // coupon changed the price.
            double discountedMoney = CouponUtil.computeDiscountedAmount(getArguments(), totalPrice, GAccountFragment.this.coupons);
            opVoucherPrice = StringUtils.round(discountedMoney, 2);
            originalMoney = totalPrice;

            if (opVoucherOriginalPriceText != null) {
                // The struck-through original price is hidden when the coupon leaves the total
                // exactly unchanged, an exact double comparison.
                opVoucherOriginalPriceText.setVisibility(totalPrice == discountedMoney ? View.GONE : View.VISIBLE);
                opVoucherOriginalPriceText.setText(twhkTotalMoneyStr);
            }
            if (opVoucherPriceText != null) {
                String moneyStr = "￥" + String.format("%.2f", discountedMoney);
                if (DiamondManager.getInstance().isDiamondShown()) {
                    opVoucherPriceText.setText(DiamondTextFormatter.formatDiamondCount((int) discountedMoney));
                } else {
                    opVoucherPriceText.setText(moneyStr);
                }
            }
        }
    };

    /**
     * Builds the presenter with this fragment as its view; createPresenter delegates here.
     */
    public GGAccountPresenter createAccountPresenter() {
        return new GGAccountPresenter(context, this);
    }

    /**
     * The view model comes from the host activity's store, so fragments in that activity share one
     * instance. checkRealNameVerify uses it later to submit the real-name request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchViewModel = ViewModelProviders.of(getActivity()).get(LaunchViewModel.class);
        launchViewModel.init(getActivity());
    }

    /**
     * The layout is looked up by resource name through ResourceUtil2, not by a generated R id.
     */
    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "gaccount_content_new");
    }

    @Override
    protected void setupView() {
        // Each tag is the action code that singleClick switches on: 0 back, 1 my account, 2
        // password settings page, 3 retry, 4 pay. Tag 5 and tag 14 are set further down, tags 11
        // to 13 in initKwaiPriceLayout, and tag 15 in initialize.
        View back = rootView.findViewById(R.id.back);
        back.setTag(0);
        if (back != null) {
            back.setOnClickListener(this);
        }
        View myAccount = rootView.findViewById(R.id.myaccount);
        myAccount.setTag(1);
        // The my-account entry is hidden but still gets its tag-1 listener.
        myAccount.setVisibility(View.GONE);
        if (myAccount != null) {
            myAccount.setOnClickListener(this);
        }
        noResultView = rootView.findViewById(R.id.no_result);
        countDownView = rootView.findViewById(R.id.tv_count_down);
        newInfoText = rootView.findViewById(R.id.tv_new_info);
        noResultView.setTag(3);
        if (noResultView != null) {
            noResultView.setOnClickListener(this);
        }
        payNowText = rootView.findViewById(R.id.pay_now);
        payNowText.setTag(4);
        if (payNowText != null) {
            payNowText.setOnClickListener(this);
        }
        View changePwd = rootView.findViewById(R.id.change_g_pwd);
        changePwd.setTag(2);
        if (changePwd != null) {
            changePwd.setOnClickListener(this);
        }
        tipsText = (TextView) findViewByName("tv_tips");

        View v = rootView.findViewById(R.id.pickerView);
        singlePayLayout = rootView.findViewById(R.id.ll_single_pay);
        alipayHintText = rootView.findViewById(R.id.tv_zfb);
        singlePayLayout.setVisibility(View.VISIBLE);
        buyContentCard = rootView.findViewById(R.id.buy_content);
        viewContainer = rootView.findViewById(R.id.view_container);
        gameOverseaView = rootView.findViewById(R.id.game_oversea);

        // The picker starts capped at one unit; updateAccountInfo raises the cap to the bean's
        // permax once data arrives. priceWatcher is attached as the picker's text-change adapter,
        // so the price labels follow the count.
        if (v != null && v instanceof PickerView) {
            numberPicker = (PickerView) v;
            numberPicker.setMaxNum(1).setNum(1);
            numberPicker.setTextChangeAdapter(priceWatcher);
        }
        v = rootView.findViewById(R.id.pay_method);
        if (v != null && v instanceof CardRadioGroup) {
            payMethodGroup = (CardRadioGroup) v;
            setupPayMethodGroup(payMethodGroup);
        }
        containerView = rootView.findViewById(R.id.container);
        contentRootView = rootView.findViewById(R.id.content_root);
        v = rootView.findViewById(R.id.limit);
        if (v != null && v instanceof TextView) {
            limitText = (TextView) v;
            limitText.setVisibility(View.GONE);
        }
        v = rootView.findViewById(R.id.total_money);
        if (v != null && v instanceof TextView) {
            totalMoneyText = (TextView) v;
        }
        TextView tvTips = rootView.findViewById(R.id.roit_account_tip);
        tvTips.setVisibility(View.GONE);

        TextView desc1 = rootView.findViewById(R.id.desc1);
        TextView desc2 = rootView.findViewById(R.id.desc2);

        // desc2 takes its text from gaccount_tips_2_ck1 before numbering, so its format
        // placeholder is filled like the others below.
        desc2.setText(context.getString(R.string.gaccount_tips_2_ck1));
        TextView desc3 = rootView.findViewById(R.id.desc3);
        TextView desc4 = rootView.findViewById(R.id.desc4);
        TextView desc5 = rootView.findViewById(R.id.desc5);
        // The list order sets each tip's number in the loop below.
        List<TextView> textViews = new ArrayList<>(Arrays.asList(desc1, desc2, desc3, desc4, desc5));

        // With the collapsed-tips setting, desc4 moves to the top of both the layout and the list,
        // so it gets number 1 and is the one tip left visible.
        if (AbTestConfig.isTipsCollapsed()) {
            LinearLayout llTips = rootView.findViewById(R.id.ll_tips);
            llTips.removeView(desc4);
            llTips.addView(desc4, 0);
            textViews.remove(desc4);
            textViews.add(0, desc4);
        } else if (AbTestConfig.isGameOverseaMovedUp()) {
            if (viewContainer.indexOfChild(gameOverseaView) != -1) {
                viewContainer.removeView(gameOverseaView);
                singlePayLayout.addView(gameOverseaView,0);
            }
            if (viewContainer.indexOfChild(buyContentCard) != -1) {
                viewContainer.removeView(buyContentCard);
                singlePayLayout.addView(buyContentCard,1);
            }
        }

        // Each tip's text is a format string whose placeholder gets its 1-based position; the
        // third entry in the list becomes number 3.
        for (int i =0;i<textViews.size();i++) {
            TextView textView = textViews.get(i);
            String t = textView.getText().toString();
            String t1 = String.format(t, i + 1);
            textView.setText(t1);

            // In collapsed mode only the first tip stays visible, with an explore_more suffix.
            // Tapping the suffix shows every tip and sets the first back to its plain numbered
            // text, which drops the link.
            if (AbTestConfig.isTipsCollapsed()) {
                if (i > 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder(t1);
                    String exploreText = context.getString(R.string.explore_more);
                    int exploreLen = exploreText.length();
                    builder.append(exploreText);
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            for (TextView textView: textViews) {
                                textView.setVisibility(View.VISIBLE);
                            }
                            textView.setText(t1);
                        }
                    }, builder.length() - exploreLen, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // This span only sets the text color of the suffix range, using
                    // new_main_color.
                    builder.setSpan(new UnderlineSpan() {
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(getContext().getResources().getColor(R.color.new_main_color));
                        }
                    }, builder.length() - exploreLen, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // LinkMovementMethod lets the ClickableSpan above receive taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(builder);
                }
            }
        }

        // 支付方式
        View payMethodView = ViewUtils.findView("ll_pay_method", rootView);
        // The pay method section is hidden whenever prices are shown in diamonds.
        if (DiamondManager.getInstance().isDiamondShown()) {
            payMethodView.setVisibility(View.GONE);
        } else {
            payMethodView.setVisibility(View.VISIBLE);
        }

        couponViewBe = rootView.findViewById(R.id.coupon_view_be);
        // The coupon entry shows for any of the five coupon AB groups, and its tag 14 opens the
        // voucher list in singleClick. The same five-group check appears again in singleClick,
        // initKwaiPriceLayout, showGAccountWithCallback and getDeduceAmount.
        if (AbTestConfig.isCouponGroupOne() || AbTestConfig.isCouponGroupTwo() || AbTestConfig.isCouponGroupThree() || AbTestConfig.isCouponGroupFour() || AbTestConfig.isCouponGroupFive()) {
            couponViewBe.setVisibility(View.VISIBLE);
            couponViewBe.setTag(14);
            couponViewBe.setOnClickListener(this);
        } else {
            couponViewBe.setVisibility(View.GONE);
        }

        noticeText = rootView.findViewById(R.id.tv_notice);
        noticeText.setTag(5);
        noticeText.setOnClickListener(this);
        oldMoneyText = (TextView) findViewByName("tv_old_money");
        totalText = rootView.findViewById(R.id.heji);
        if (ThemeColors.isThemeEnabled(context)) {
            ScrollView sv_root = (ScrollView) ViewUtils.findView("sv_root", rootView);
            totalText.setTextColor(ThemeColors.textColor);
            tipsText.setTextColor(ThemeColors.textColor);
            totalMoneyText.setTextColor(ThemeColors.textColor);
        }
        // This listener replaces the tag-based one set at the top of setupView, so back finishes
        // the activity directly and never reaches singleClick.
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        payTypeGroup = rootView.findViewById(R.id.rg_pay_type);
        wechatPayButton = rootView.findViewById(R.id.rb_wechat_pay);
        friendPayButton = rootView.findViewById(R.id.rb_friend_pay);
        alipayButton = rootView.findViewById(R.id.rb_alipay);
        // Reacts to a change of pay channel. Calling check with the id that is already checked
        // returns at once in RadioGroup, so the calls here cause no second callback.
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_alipay) {
                    payTypeGroup.check(R.id.rb_alipay);
                    BiUploadHelper.getInstance().uploadButtonClick(mPageDes.secondArea, null, "主页", "支付宝支付按钮", "支付宝支付");
                } else if (i == R.id.rb_wechat_pay) {
                    BiUploadHelper.getInstance().uploadButtonClick(mPageDes.secondArea, null, "主页", "微信支付按钮", "微信支付");
                    payTypeGroup.check(R.id.rb_wechat_pay);
                }
                // The layouts are rebuilt because getUnitMoney and getDeduceAmount read the
                // checked channel, so prices can change with it.
                if (isAlipayDisplay()) {
                    initKwaiPriceLayout(getArguments());
                    initialize(getArguments());
                }

                // With the give-VIP coupon setting, channel type 3 hides the gift slogan, and any
                // other channel shows it when the bean has one. The null checks are needed because
                // these views are bound only under this setting.
                if (AbTestConfig.isGiveVipCouponEnabled()) {
                    PaymentChannel checkedChannel = getSelectedPayChannel();
                    if (checkedChannel != null && checkedChannel.getTypeId() == 3) {
                        if (giveVipCouponLayout != null) {
                            giveVipCouponLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // 显示赠送vip优惠券
                        if (ggAccBean != null && !StringUtils.isEmpty(ggAccBean.getGiveActSlogan())) {
                            if (giveVipCouponLayout != null) {
                                giveVipCouponLayout.setVisibility(View.VISIBLE);
                                if (giveVipCouponInfoText != null) {
                                    giveVipCouponInfoText.setText(ggAccBean.getGiveActSlogan());
                                }
                            }
                        }
                    }
                }

            }
        });
        // When the config prefers wechat and FeatureSwitch allows it, the wechat button is shown
        // and checked, and alipayButton moves to the end of the group. Otherwise alipay keeps its
        // place and wechat shows only if FeatureSwitch allows.
        if (AppConfig.isWechatPreferred(context)) {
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

        // Unless the app's package name matches the one given here, the wechat button is hidden
        // whatever the config said.
        if (context != null && !"com.mibelor.gspace".equals(context.getPackageName())) {
            wechatPayButton.setVisibility(View.GONE);
        }

        // If wechat is the only visible button it becomes checked, so that getSelectedPayChannel
        // can find a selection. updatePayButtons may change the visibilities later.
        if (alipayButton.getVisibility() == View.GONE && wechatPayButton.getVisibility() == View.VISIBLE) {
            wechatPayButton.setChecked(true);
        }

        googleVipActionView = rootView.findViewById(R.id.google_account_vip_action_rl);
        // The VIP action banner shows until sp_key_login_google_action_over is stored as true in
        // sp_total_info. When the feature is off, its visibility is left as the layout set it.
        if (GSUtil.isLoginGaVipEnabled(context)) {
            if (!SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info")
                    .getBoolean("sp_key_login_google_action_over", false)) {
                googleVipActionView.setVisibility(View.VISIBLE);
            } else {
                googleVipActionView.setVisibility(View.GONE);
            }
        }
        googleAccountPayLayout = rootView.findViewById(R.id.google_account_pay);
        updateBackgroundVisibility();
        moreDiscountLayout = rootView.findViewById(R.id.more_discount);
        // Shown at first; showPageTransType hides it again when the tips from the presenter are
        // null or empty.
        moreDiscountLayout.setVisibility(View.VISIBLE);
        moreDiscountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameMallVipActivity.startWithGoodsType(((Activity) context), 0, 2);
            }
        });
        // The gift-VIP views are bound only under this AB setting and stay null otherwise, which
        // is why every use of them checks for null.
        if (AbTestConfig.isGiveVipCouponEnabled()) {
            giveVipCouponLayout = rootView.findViewById(R.id.ll_give_vip_coupon);
            giveVipCouponInfoText = rootView.findViewById(R.id.tv_vip_coupon_info);
        }

    }

    /**
     * Shows a countdown and a new-user or old-user label when a coupon is selected. The end time
     * is stored only once in sp_config, so the same two-hour window carries across visits. The
     * first visit stores now + 7,200,000 ms and counts 7,200 s; a visit with 30 minutes left
     * counts 1,800 s; after the end no countdown shows.
     */
    private void setupDiscountBanner(CouponBean selectedCoupon) {

        if (selectedCoupon != null) {
            // countDownView watches the fragment lifecycle; onDestroyView removes it again.
            getLifecycle().addObserver(countDownView);
            if (GSUtil.isVersionMatchStatistics(context)) {
                boolean hasSavedCountTime =
                        SharedPrefsHelper.open(context, "sp_config")
                                .getPreferences()
                                .contains("sp_key_ga_count_down_end_time");
                if (!hasSavedCountTime) {
                    Long endTime = System.currentTimeMillis() + 2 * 60 * 60 * 1000L;
                    SharedPrefsHelper.open(context, "sp_config")
                            .putLong("sp_key_ga_count_down_end_time", endTime);
                    countDownView.setVisibility(View.VISIBLE);
                    countDownView.startCountDown(2 * 60 * 60L);
                } else {
                    long endTime = SharedPrefsHelper.open(context, "sp_config")
                            .getLong("sp_key_ga_count_down_end_time", Long.valueOf(0L));
                    // Remaining milliseconds turned into whole seconds, with the fraction dropped;
                    // zero or negative means the window is over.
                    long delta = (endTime - System.currentTimeMillis()) / 1000;
                    if (delta > 0) {
                        countDownView.setVisibility(View.VISIBLE);
                        countDownView.startCountDown(delta);
                    }
                }
                newInfoText.setVisibility(View.VISIBLE);
                newInfoText.setText(context.getResources().getString(
                        R.string.new_user_discount));
            }

            // This label replaces the one set just above, so the text finally shown depends only
            // on GSUtil.isNewUserServer.
            String versionText = "";
            if (GSUtil.isNewUserServer()) {
                versionText = context.getString(R.string.new_user_discount);
            } else {
                versionText = context.getString(R.string.old_user_discount);
            }
            if (!TextUtils.isEmpty(versionText)) {
                newInfoText.setText(versionText);
                newInfoText.setVisibility(View.VISIBLE);
            } else {
                newInfoText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pages opened with from = BuyGameAccountActivity show the account icon instead of the colored
     * background; check_account is hidden in every case.
     */
    private void updateBackgroundVisibility() {
        View backgroundView = rootView.findViewById(R.id.new_main_color_background);
        ImageView iconNew = rootView.findViewById(R.id.account_icon);
        Bundle bundle = getArguments();
        if (bundle != null
                && "BuyGameAccountActivity".equals(bundle.getString("from"))) {
            backgroundView.setVisibility(View.GONE);
            iconNew.setVisibility(View.VISIBLE);
        } else {
            backgroundView.setVisibility(View.VISIBLE);
            iconNew.setVisibility(View.GONE);
        }
        View check = rootView.findViewById(R.id.check_account);
        check.setVisibility(View.GONE);
    }

    /**
     * Reports the page-show event each time the lazy fragment becomes visible.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        Log.d("GAccountActivity", "GAccountFragment onVisible");
        StatisticsManager2.getInstance().reportEvent(context, 158000, 1, "GP账号购买页面展示");
    }

    /**
     * Starts loading the account, the pay list, the page tips and the oversea games. The matching
     * view callbacks in this class are showGAccount, showPaySupportList, showPageTransType and
     * showOverseaGames.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (presenter != null) {
            GGAccountContract.Presenter presenter = (GGAccountContract.Presenter) this.presenter;
            presenter.loadGAccount(null, null);
            presenter.loadPayList();
            presenter.loadPageTransType();
        }

        // Without a presenter nothing would fill the oversea block, so it is hidden.
        if (presenter != null) {
            gameOverseaView.setVisibility(View.VISIBLE);
            ((GGAccountContract.Presenter) presenter).loadOverseaGames(getContext());
        } else {
            gameOverseaView.setVisibility(View.GONE);
        }
    }

    /**
     * One adapter is kept across calls; it starts with null data.
     */
    private void setupPayMethodGroup(CardRadioGroup grouper) {
        if (grouper != null) {
            Context ctx = context;
            if (payMethodAdapter == null) {
                payMethodAdapter = new PayMethodAdapter<>(ctx, grouper);
            }
            grouper.setAdapter(payMethodAdapter);
            payMethodAdapter.setData(null);
        }
    }

    /**
     * initData runs on every resume. When the arguments carry show_dialog, the key the success
     * intent in onPaid also sets, updateView also shows the modify dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            ((GGAccountContract.Presenter) presenter).initData();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key counts as false.
            boolean showDialog = bundle.getBoolean("show_dialog", false);
            if (showDialog) {
                updateView();
            }
        }
        StatisticsManager2.getInstance().reportPageResume(context, "com.mibelor.gspace.google.account");
    }

    /**
     * Dispatches on the integer tag set when the view was bound. Every view routed here must carry
     * a tag, because v.getTag().toString() is called first.
     */
    @Override
    public void singleClick(View v) {
        Integer tagId = Integer.valueOf(v.getTag().toString());
        switch (tagId) {
            case 1: {
                Intent intent = new Intent();
                intent.setClass(context, MineAccount.class);
                startActivity(intent);
            }
            break;
            case 2: {
                Intent intent = new Intent();
                intent.setClass(context, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(context, "gpaccount_pwd_setting"));
                intent.putExtra("src", 1);
                startActivity(intent);
            }
            break;
            case 3: {
                noResultView.setVisibility(View.GONE);
                ((GGAccountContract.Presenter) presenter).initData();
            }
            break;
            // Tags 4 and 15 confirm first, then payNowClick checks stock and count. For tag 15 the
            // reported price is adjusted by coupons.
            case 4:
            case 15: {
                LogUtil2.d("GAccountActivity", "PAY_NOW_CLICK ggAccBean = " + ggAccBean);
                final int finalTagId = tagId;
                DialogUtil.showBeforePayDialog(activity, new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        payNowClick(finalTagId);
                    }
                }, null, mPageDes.firstPage);
            }
            break;
            case 5: {
                GAccountNoticeDialog dialog = new GAccountNoticeDialog(context);
                dialog.show();
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = "谷歌账号购买页面";
                biEventClick.button_name = "注意事项";
                BiUploadHelper.getInstance().uploadClickEvent(biEventClick);
            }
            break;
            // Same action as tag 5.
            case 9: {
                GAccountNoticeDialog dialog = new GAccountNoticeDialog(context);
                dialog.show();
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = "谷歌账号购买页面";
                biEventClick.button_name = "注意事项";
                BiUploadHelper.getInstance().uploadClickEvent(biEventClick);
                break;
            }
            // Buy buttons of the discount layouts. The voucher box is checked first, so tag 13
            // reports the deducted price. The reported money is: tag 11, act price × count; tag
            // 12, the full total; tag 13, total − deduction clamped at zero, e.g. 20.00 − 5.00 =
            // 15.00.
            case 11:
            case 12:
            case 13: {
                if (voucherCheckBox != null) {
                    voucherCheckBox.setChecked(true);
                }
                LogUtil2.d("GAccountActivity", "KWAI_ACTIVITY_BTN ggAccBean = " + ggAccBean);
                if (ggAccBean != null) {
                    double money = getTotalActMoney();
                    if (tagId == 12) {
                        money = getTotalPrice();
                    } else if (tagId == 13) {
                        double moneyV1 = (getTotalPrice() - getDeduceAmount()) >= 0 ? getTotalPrice() - getDeduceAmount() : 0;
                        money = voucherCheckBox.isChecked() ? moneyV1 : getTotalPrice();
                    }
                    // The count is read here only for the BI event; it is read again below for the
                    // purchase itself.
                    int num = numberPicker.getNumText();
                    BiUploadHelper.getInstance().uploadPurchaseClick(
                            mPageDes.secondArea,
                            null,
                            "主页",
                            "谷歌账号购买页面购买按钮",
                            "购买Google帐号", "谷歌帐号", null, getUnitMoney() + "", num + "",
                            String.format("%.2f", money));
                }

                if (ggAccBean != null) {
                    // Stock at or below the threshold counts as sold out: totalNum 3 with
                    // threshold 3 is sold out. An event is logged and a dialog shown instead of
                    // paying.
                    if (ggAccBean.getTotalNum() <= ggAccBean.getThreshold()) {
                        uploadGcPurchase(PayResultCode.SOLD_OUT, 0, 0.0f, null);
                        new CustomDialog.CustomDialogBuilder(context)
                                .setLayoutName("dialog_simple_dialog")
                                .setShowClose(false)
                                .setShowLeft(false)
                                .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                                    @Override
                                    public void onClick4(View view, Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(ResourceUtil2.getString(context, "tip_title"))
                                .setMessage(ResourceUtil2.getString(context, "google_account_is_sold_out"))
                                .setRightText(ResourceUtil2.getString(context, "confirm"))
                                .show();
                        return;
                    }
                } else {
                    // No data has loaded yet, so the user is asked to wait.
                    Toast.makeText(context,
                            ResourceUtil2.getString(context, "please_wait"), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (ggAccBean != null) {
                    double price = ggAccBean.getActMoney();
                    // Nothing happens when permax or the act price is not positive, or when the
                    // picker shows zero or less.
                    if (ggAccBean.getPermax() <= 0 || price <= 0) {
                        return;
                    }
                    int num = numberPicker.getNumText();
                    if (num <= 0) {
                        return;
                    }
                    buyCount = num;
                    // The count goes to the presenter under the key gganum after a second confirm
                    // dialog.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("gganum", String.valueOf(num));
                    final PayParamExtraData extraData = new PayParamExtraData("谷歌账号购买页_购买按钮");
                    DialogUtil.showBeforePayDialog(activity, new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // 支付
                            ((GGAccountContract.Presenter) presenter).loadGAccount(map, extraData);
                        }
                    }, null, mPageDes.firstPage);

                }
                break;
            }
            // Opens the voucher list; the click is reported only under the coupon groups.
            case 14: {
                MyVoucherActivity.start(context);
                if (AbTestConfig.isCouponGroupOne() || AbTestConfig.isCouponGroupTwo() || AbTestConfig.isCouponGroupThree() || AbTestConfig.isCouponGroupFour() || AbTestConfig.isCouponGroupFive()) {
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.current_page = "谷歌账号购买页面";
                    biEventClick.button_name = "优惠券区域";
                    BiUploadHelper.getInstance().uploadClickEvent(biEventClick);
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Returns a new main-looper handler on each call, separate from the handler field.
     */
    @Override
    public Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public void showProgress(String message) {
    }

    /**
     * Does nothing for pages opened from BuyGameAccountActivity. Otherwise it reloads the data and
     * shows the modify prompt.
     */
    @Override
    public void updateView() {
        Bundle bundle = getArguments();
        if (bundle != null && "BuyGameAccountActivity".equals(bundle.getString("from", null))) {
            return;
        }
        Log.d("GAccountActivity", "updateView" + Thread.currentThread());
        if (presenter != null) {
            ((GGAccountContract.Presenter) presenter).initData();
        }
        // 显示修改dialog
        showModifyDialog();
    }

    /**
     * Needs a live, non-finishing activity. The flag is checked before the dialog is built and
     * again before show, and the dismiss listener clears it, so at most one prompt is open at a
     * time.
     */
    private void showModifyDialog() {
        if (getActivity() != null && !getActivity().isFinishing() && !modifyDialogShowing) {
            BaseLayoutDialog dialog = new BaseLayoutDialog(getActivity()) {
                @Override
                public String getLayoutName() {
                    return "dialog_google_account_modify";
                }

                @Override
                protected void onContentReady(View contentView) {
                    TextView title = contentView.findViewById(R.id.tv_title);
                    TextView content = contentView.findViewById(R.id.tv_content);
                    TextView confirm = contentView.findViewById(R.id.tv_confirm);
                    confirm.setText(context.getString(R.string.to_modify));
                    // The title template takes two HTML-colored fragments from origin_pwd and
                    // secondary_email, and Html.fromHtml renders them.
                    title.setText(Html.fromHtml(String.format(context.getString(R.string.buy_google_account_to_modify_title),
                            "<font color='#10B8A1'>" + context.getString(R.string.origin_pwd) + "</font>",
                            "<font color='#10B8A1'>" + context.getString(R.string.secondary_email) + "</font>")));
                    content.setText(context.getString(R.string.buy_google_account_to_modify_desc));

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            startActivity(new Intent(getActivity(), ChangeAccountActivity.class));
                            // Stores sp_key_modify_google_account in sp_total_info after opening
                            // ChangeAccountActivity.
                            SharedPrefsHelper.open(getContext(), "sp_total_info").putBoolean("sp_key_modify_google_account", true);
                        }
                    });

                    ImageView ivDismiss = contentView.findViewById(R.id.iv_dismiss);
                    ivDismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            };
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    modifyDialogShowing = false;
                }
            });
            // Set only after show returns, so a show that throws leaves the flag cleared.
            if (!modifyDialogShowing) {
                dialog.show();
                modifyDialogShowing = true;
            }
        }
    }

    /**
     * Stores the bean and posts MSG_UPDATE_ACCOUNT, so the rebuild runs on the handler's looper
     * and not on the caller's thread. It then builds the page-open event, uploads mPageDes and
     * updates the channel badges on the main thread.
     */
    @Override
    public void showGAccount(final GGAccBean ggAccBean) {
        this.ggAccBean = ggAccBean;
        Message message = handler.obtainMessage(MSG_UPDATE_ACCOUNT);
        handler.sendMessage(message);

        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();

        biEventPageOpen.current_page = mPageDes.firstPage;
        biEventPageOpen.expose_banner_area = mPageDes.secondArea;

        List<String> pageFunctionName = new ArrayList<>();
        if (ggAccBean != null) {
            // act 1, 2 and 3 each add one function name. Any other act adds none, so the list
            // prints as "[]".
            int act = ggAccBean.getAct();
            switch (act) {
                case 1:// 限时折扣
                    pageFunctionName.add("谷歌账户购买页含限时折扣");
                    break;
                case 2:
                    pageFunctionName.add("谷歌账户购买页含送会员");
                    break;
                case 3:
                    pageFunctionName.add("谷歌账户购买页含抵扣券");
                    break;
            }
        }
        biEventPageOpen.page_function_name = pageFunctionName.toString();
        BiUploadHelper.getInstance().uploadPageDes(this.mPageDes);
        // Touches buttons, so it runs on the main thread. It reads the field rather than the
        // parameter, so a bean stored later is the one used.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                GGAccBean currentBean = GAccountFragment.this.ggAccBean;
                if (currentBean != null) {
                    String aliDisplaySign = currentBean.account.aliPay.displaySign;
                    String wxDisplaySign = currentBean.account.wxPay.displaySign;
                    // act XOR 3 is zero only when act equals 3. Only then do the buttons show
                    // their display signs and the alipay hint shows.
                    boolean showWelfare = (currentBean.getAct() ^ 3) == 0;
                    if (showWelfare) {
                        alipayButton.setTopLeftText(aliDisplaySign);
                        alipayButton.setShowText(true);
                        wechatPayButton.setTopLeftText(wxDisplaySign);
                        wechatPayButton.setShowText(true);
                        setAlipayHintVisible(true);
                    } else {
                        alipayButton.setShowText(false);
                        wechatPayButton.setShowText(false);
                        setAlipayHintVisible(false);
                    }
                }
            }
        });
    }

    /**
     * 展示海外游戏
     *
     * @param data 游戏列表
     */
    @Override
    public void showOverseaGames(List<GaltenorAppInfo> data) {
        // Null or empty data hides the whole block. The adapter, its RecyclerView and the more
        // link are set up on the first non-empty list only; later calls just submit the new list.
        if (data == null || data.size() == 0) {
            gameOverseaView.setVisibility(View.GONE);
            return;
        }

        // INVISIBLE rather than GONE, so the loading view still takes its space.
        rootView.findViewById(R.id.game_oversea_loading).setVisibility(View.INVISIBLE);
        if (overseaAdapter == null) {
            overseaAdapter = new GAccountGameOverseaAdapter(context);
            // Exposure tracking, the event bus and the disposables come from the base fragment, so
            // item tracking follows this page's state.
            overseaAdapter.setTrackingEnabled(exposed);
            overseaAdapter.setRxBus(trackRxBus);
            overseaAdapter.setDisposables(mCompositeDisposable);
            RecyclerView contentView = rootView.findViewById(R.id.game_oversea_content);
            contentView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            contentView.setAdapter(overseaAdapter);
            rootView.findViewById(R.id.game_oversea_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.current_page = "谷歌账号购买页面";
                    biEventClick.button_name = "更多";
                    biEventClick.button_function = "跳转下载榜";
                    BiUploadHelper.getInstance().uploadClickEvent(biEventClick);
                    Intent intent = new Intent(getActivity(), MainActivity.class);

                    Bundle bundle = new Bundle();
                    // MainActivity gets the ranking tab index inside the notifi_action bundle,
                    // with secondId "3".
                    bundle.putInt("action_jump", MainTabNavigator.getRankingTabIndex());
                    intent.putExtra("secondId", "3");
                    intent.putExtra("notifi_action", bundle);

                    startActivity(intent);
                }
            });
        }

        overseaAdapter.submitList(data);
    }

    /**
     * A null bean shows the retry view. If PluginUtil reports the entrance disabled, the method
     * returns and the content keeps its previous state.
     */
    private void updateAccountInfo() {

        if (ggAccBean == null) {
            contentRootView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            return;
        }

        // Returning here leaves the content root, the limit text and the picker cap as they were.
        if (!PluginUtil.isGoogleAccountEntranceEnabled(context)) {
            return;
        }

        contentRootView.setVisibility(View.VISIBLE);
        containerView.setVisibility(View.GONE);
        int permax = ggAccBean.getPermax();
        int totalmax = ggAccBean.getTotalmax();
        String limit = ResourceUtil2.getString(context, "limit_acc_number");
        // The limit_acc_number template is filled with totalmax through StringUtils.format2.
        String hisLimit = StringUtils.format2(limit, new String[]{String.valueOf(totalmax)});
        limitText.setText(hisLimit);
        if (!TextUtils.isEmpty(ggAccBean.getTip())) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(ggAccBean.getTip());
        } else {
            tipsText.setVisibility(View.GONE);
        }
        if (numberPicker != null) {
            // The picker now allows 0 up to permax and resets to 1; permax 5 gives a range of 0–5.
            numberPicker.setMaxNum(permax).setMinNum(0).setNum(1);
        }
        int threshold = ggAccBean.getThreshold();
        int num = ggAccBean.getTotalNum();
        Log.d("GAccountActivity", "| " + threshold + " | " + num);
        if (num <= threshold) {
            // The sold-out event and toast are raised only while the fragment is visible; the page
            // still loads when it is not.
            if (visible) {
                uploadGcPurchase(PayResultCode.SOLD_OUT, 0, 0.0f, null);
                Toast.makeText(context, ResourceUtil2.getString(context,
                        "google_account_is_sold_out"), Toast.LENGTH_LONG).show();
            }
        }

        // The struck old price shows only for act 3 while isAlipayDisplay holds.
        boolean showAcount = (ggAccBean.getAct() ^ 3) == 0;
        if (!isAlipayDisplay() || !showAcount) {
            oldMoneyText.setVisibility(View.GONE);
        } else {
            oldMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldMoneyText.setVisibility(View.VISIBLE);

            // Count × unit price rounded to two places: 1 × 29.9 gives "¥29.9", since the plain
            // concatenation keeps Java's default double text.
            double origin = numberPicker.getNumText() * getUnitMoney();
            origin = StringUtils.round(origin, 2);

            if (DiamondManager.getInstance().isDiamondShown()) {
                oldMoneyText.setText(DiamondTextFormatter.formatDiamondCount((int) origin));
            } else {
                oldMoneyText.setText("¥" + origin);
            }
        }
    }

    /**
     * Chooses the price layout from act: 0 or 4 the standard pay layout, 1 kwaiV1 with a
     * countdown, 2 kwaiV2 with VIP days, 3 kwaiV3 with a deduction, voucher checkbox and coupon.
     * Any other act hides all four. Each discount branch binds its buy button with tag 11, 12 or
     * 13 for singleClick. It returns at once without ggAccBean.
     */
    public void initKwaiPriceLayout(Bundle bundle) {

        if (ggAccBean == null) {
            return;
        }
        // the stored value keeps the activity group in its top bits and the expiry time below
        long value = SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_kwai_activity_discount", Long.valueOf(-1L));
        // The mask clears bit 60 only. The result is what the kwaiV1 countdown measures against
        // TimeUtil's current time; a missing key reads as −1 before the mask.
        value = value & 0xEFFFFFFFFFFFFFFFL;
        Log.d("GAccountActivity", "initKwaiPriceLayout: expiredTime::" + value);

        kwaiV1Layout = rootView.findViewById(R.id.kwai_activity_discount_layout_v1);
        kwaiV2Layout = rootView.findViewById(R.id.kwai_activity_discount_layout_v2);
        kwaiV3Layout = rootView.findViewById(R.id.kwai_activity_discount_layout_v3);


        int act = ggAccBean.getAct();
        // XOR with a constant is zero only on equality, so these flags are simply act == 0 or 4,
        // == 1, == 2 and == 3.
        boolean googleAccountShow = (act ^ 0) == 0 || (act ^ 4) == 0;
        googleAccountPayLayout.setVisibility(googleAccountShow ? View.VISIBLE : View.GONE);

        boolean kwaiV1Show = (act ^ 1) == 0;
        kwaiV1Layout.setVisibility(kwaiV1Show ? View.VISIBLE : View.GONE);

        boolean kwaiV2Show = (act ^ 2) == 0;
        kwaiV2Layout.setVisibility(kwaiV2Show ? View.VISIBLE : View.GONE);

        boolean kwaiV3Show = (act ^ 3) == 0;
        kwaiV3Layout.setVisibility(kwaiV3Show ? View.VISIBLE : View.GONE);

        // Under any coupon group the kwaiV3 built-in voucher row is hidden; setupView shows
        // couponViewBe for the same groups.
        if (kwaiV3Layout.getVisibility() == View.VISIBLE
                && (AbTestConfig.isCouponGroupOne()
                || AbTestConfig.isCouponGroupTwo()
                || AbTestConfig.isCouponGroupThree()
                || AbTestConfig.isCouponGroupFour()
                || AbTestConfig.isCouponGroupFive())) {
            kwaiV3Layout.findViewById(R.id.discount_voucher_layout)
                    .setVisibility(View.GONE);
        }

        // The tips text shows only with the standard layout or kwaiV1.
        tipsText.setVisibility((googleAccountShow || kwaiV1Show) ? View.VISIBLE : View.GONE);

        Log.d("GAccountActivity", "actValue = " + act + "    ggaccbean = " + ggAccBean.toString());
        if (kwaiV1Show) {
            // kwaiV1: the struck original price is the bean's money and the current price is
            // actMoney; in diamond mode they are diamond and actDiamond, with the currency unit
            // hidden.
            TextView originPrice = rootView.findViewById(R.id.original_price);
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            currentPriceText = rootView.findViewById(R.id.current_price);
            if (DiamondManager.getInstance().isDiamondShown()) {
                rootView.findViewById(R.id.price_unit).setVisibility(View.GONE);
                currentPriceText.setText(DiamondTextFormatter.formatDiamondCount(ggAccBean.account.actDiamond));
                originPrice.setText(DiamondTextFormatter.formatDiamondCount(ggAccBean.account.diamond));
            } else {
                // 原价=ggaccbean.money
                originPrice.setText(String.format("%s%.2f", context.getString(R.string.sign_dialog_money_text), ggAccBean.money));
                // 限时折扣价=ggaccbean.actMoney
                currentPriceText.setText(String.format("%.2f", ggAccBean.actMoney));
            }

            TextView discountPurchase = rootView.findViewById(R.id.kwai_discount_purchase);
            discountPurchase.setTag(11);
            discountPurchase.setOnClickListener(this);

            TextView discountText = rootView.findViewById(R.id.kwai_users_discount_price);
            discountText.setText(ggAccBean.actSlogan);

            // 展示限时折扣的倒计时
            CountDownTextView countDownTextView = rootView.findViewById(R.id.countdown_tv);
            // The countdown length is the stored value minus TimeUtil's current time. setHandler
            // gives it the handler field, whose MSG_COUNT_DOWN_FINISHED case swaps the layouts.
            countDownTextView.startCountDown(value - TimeUtil.getCurrentTime(context));
            countDownTextView.setHandler(handler);

        } else if (kwaiV2Show) {
            // kwaiV2 shows the act price, and its buy button has tag 12, which reports the full
            // total.
            TextView discountPurchase = rootView.findViewById(R.id.kwai_discount_purchase_v2);
            discountPurchase.setTag(12);
            discountPurchase.setOnClickListener(this);

            currentPriceV2Text = rootView.findViewById(R.id.current_price_v2);
            if (DiamondManager.getInstance().isDiamondShown()) {
                rootView.findViewById(R.id.price_unit_v2).setVisibility(View.GONE);
                currentPriceV2Text.setText(DiamondTextFormatter.formatDiamondCount(ggAccBean.account.actDiamond));
            } else {
                currentPriceV2Text.setText(String.format("%.2f", ggAccBean.actMoney));
            }
            TextView buyAndGiving = rootView.findViewById(R.id.buy_vip_and_giving_vip);
            // The VIP day count is placed into the purchase_account_and_giving_vip template as
            // text.
            String str = String.format(context.getString(R.string.purchase_account_and_giving_vip), "" + ggAccBean.getVipDay());
            buyAndGiving.setText(str);
        } else if (kwaiV3Show) {
            // kwaiV3: voucherCheckBox, currentPriceV3Text and the discount labels are bound here.
            // priceWatcher, singleClick and getPayAmount read them later.
            TextView discountPurchase = rootView.findViewById(R.id.kwai_discount_purchase_v3);
            discountPurchase.setTag(13);
            discountPurchase.setOnClickListener(this);
            kwaiV3Layout.setOnClickListener(emptyClickListener);
            voucherCheckBox = rootView.findViewById(R.id.discount_voucher_checkbox);

            TextView haveDiscountText = rootView.findViewById(R.id.have_discount);

            TextView originalPriceText = rootView.findViewById(R.id.original_price_v3);
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            currentPriceV3Text = rootView.findViewById(R.id.current_price_v3);
            // Toggling the voucher recomputes the kwaiV3 price. Checked shows count × unit −
            // deduction clamped at zero, so 1 × 30.00 − 8.00 gives 22.00, with the struck original
            // and the discount label shown. Unchecked shows count × unit, here 30.00, and hides
            // both labels.
            voucherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    haveDiscountText.setVisibility(checked ? View.VISIBLE : View.GONE);
                    originalPriceText.setVisibility((checked
                            ? View.VISIBLE : View.GONE));

                    double price = numberPicker.getNumText() * getUnitMoney() - getDeduceAmount();
                    price = price >= 0 ? price : 0;
                    double money = StringUtils.round(price, 2);

                    if (DiamondManager.getInstance().isDiamondShown()) {
                        int shownValue = (int) (checked ? money : numberPicker.getNumText() * getUnitMoney());
                        currentPriceV3Text.setText(DiamondTextFormatter.formatDiamondCount(shownValue));
                    } else {
                        String text = checked ? String.format("%.2f", money)
                                : String.format("%.2f", StringUtils.round(numberPicker.getNumText() * getUnitMoney(), 2));
                        currentPriceV3Text.setText(text);
                    }
                }
            });

            // Under the coupon groups a coupon from the arguments wins. Otherwise
            // AbTestCouponHelper picks the cheapest one for ggAccBean.money, and buildCouponText
            // colors and words the label, including when no coupon was found.
            if ((AbTestConfig.isCouponGroupOne()
                    || AbTestConfig.isCouponGroupTwo()
                    || AbTestConfig.isCouponGroupThree()
                    || AbTestConfig.isCouponGroupFour()
                    || AbTestConfig.isCouponGroupFive()) && ggAccBean != null){

                //拉取默认选择券
                if (bundle != null) {
                    // With no couponBean key this returns null, so the lookup below runs.
                    selectedCoupon = bundle.getParcelable("couponBean");

                }
                if (selectedCoupon == null) {
                    selectedCoupon =
                            AbTestCouponHelper.INSTANCE.findCheapestCoupon(context, ggAccBean.money);
                }
                // 展示默认券
                TextView couponText = (TextView) couponViewBe.findViewById(R.id.coupon_discount_desc);
                // The label is built against the bean's money, one unit's price, not the picker
                // total.
                TextConfig textConfig = AbTestCouponHelper.INSTANCE.buildCouponText(context, ggAccBean.money, selectedCoupon);
                couponText.setTextColor(textConfig.getColor());
                couponText.setText(textConfig.getText());
            }

            // The labels start from the single-unit figures. The isAlipayDisplay block below may
            // overwrite currentPriceV3Text with the picker-based total.
            if (DiamondManager.getInstance().isDiamondShown()) {
                rootView.findViewById(R.id.price_unit_v3).setVisibility(View.GONE);
                originalPriceText.setText(DiamondTextFormatter.formatDiamondCount(ggAccBean.account.diamond));
                currentPriceV3Text.setText(DiamondTextFormatter.formatDiamondCount(ggAccBean.account.actDiamond));
                haveDiscountText.setText(String.format(getString(R.string.have_discount_5_dx1), DiamondTextFormatter.formatDiamondCount((int) getDeduceAmount())));
            } else {
                originalPriceText.setText(String.format("¥%.2f", ggAccBean.money));
                currentPriceV3Text.setText(String.format("%.2f", ggAccBean.actMoney));
                haveDiscountText.setText(String.format(getString(R.string.have_discount_5), new DecimalFormat("0.00").format(getDeduceAmount())));
            }
            TextView discountTv = rootView.findViewById(R.id.discount_tv);

            if (DiamondManager.getInstance().isDiamondShown()) {
                discountTv.setText(DiamondTextFormatter.formatDiamondCount((int) getDeduceAmount()));
            } else {
                discountTv.setText(String.format("¥%.2f", getDeduceAmount()));
            }
            // Redoes priceWatcher's kwaiV3 price from the current count, so the label matches the
            // checkbox right after the layout is built.
            if (isAlipayDisplay()) {
                // 设置当前总价
                if (currentPriceV3Text != null) {

                    double actualMoneyV1 = StringUtils.round(getTotalPrice() - getDeduceAmount() >= 0 ? getTotalPrice() - getDeduceAmount() : 0, 2);
                    if (DiamondManager.getInstance().isDiamondShown()) {
                        int shownValue2 = (int) (voucherCheckBox.isChecked() ? actualMoneyV1 : StringUtils.round(getTotalPrice(), 2));
                        currentPriceV3Text.setText(DiamondTextFormatter.formatDiamondCount(shownValue2));
                    } else {
                        currentPriceV3Text.setText(String.format("%.2f", (voucherCheckBox.isChecked() ? actualMoneyV1 : StringUtils.round(getTotalPrice(), 2))));
                    }
                }

                // The alipay hint shows only while alipay is checked and the bean carries a
                // non-empty alipay display sign. Each level of that chain is null-checked; any
                // other checked channel hides the hint.
                if (payTypeGroup.getCheckedRadioButtonId() == R.id.rb_alipay) {
                    boolean forced = false;
                    if (ggAccBean.account != null) {
                        if (ggAccBean.account.aliPay != null) {
                            if (!TextUtils.isEmpty(ggAccBean.account.aliPay.displaySign)) {
                                forced = true;
                            }
                        }
                    }
                    setAlipayHintVisible(forced);
                } else {
                    setAlipayHintVisible(false);
                }
            }

            // The banner needs the discount-banner setting. It does nothing when selectedCoupon is
            // null.
            if (AbTestConfig.isDiscountBannerEnabled()) {
                setupDiscountBanner(selectedCoupon);
            }
        }
    }

    /**
     * Loads usable vouchers, then sets up the op voucher layout. While kwaiV3 is hidden, having
     * vouchers decides between the op voucher layout and the standard pay layout. It sets
     * opVoucherPrice and originalMoney for the current total and binds the tag-15 pay button and
     * the gift slogan.
     */
    @Override
    public void initialize(Bundle bundle) {
        if (!DiamondManager.getInstance().isDiamondShown()) {
            coupons = CouponUtil.getUsableVouchers(context, "googleAccount");
        } else {
            coupons = new ArrayList<>();
        }

        // The voucher list is loaded before this check, so coupons is filled even when there is no
        // view yet.
        if (rootView == null) {
            return;
        }

        View opVoucherLayout = rootView.findViewById(R.id.op_voucher_layout);
        // Taps on the layout background are taken here so they do nothing.
        opVoucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // When kwaiV3 is visible, both layouts keep the visibility initKwaiPriceLayout gave them.
        if (kwaiV3Layout == null
                || kwaiV3Layout.getVisibility() == View.GONE) {
            if (coupons != null && coupons.size() > 0) {
                opVoucherLayout.setVisibility(View.VISIBLE);
                googleAccountPayLayout.setVisibility(View.GONE);
            } else {
                opVoucherLayout.setVisibility(View.GONE);
                googleAccountPayLayout.setVisibility(View.VISIBLE);
            }
        }

        opVoucherInfoText = opVoucherLayout.findViewById(R.id.op_voucher_info);
        // The hint text comes from the vouchers and the bundle; tag 14 opens the voucher list.
        CouponUtil.showVoucherHint(context, opVoucherInfoText, coupons, bundle);
        opVoucherInfoText.setTag(14);
        opVoucherInfoText.setOnClickListener(this);
        opVoucherPriceText = rootView.findViewById(R.id.op_voucher_price_tv);
        opVoucherOriginalPriceText = rootView.findViewById(R.id.op_voucher_original_price);
        opVoucherOriginalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        double totalMoney = getTotalPrice();
        originalMoney = totalMoney;

        // Diamond mode has no coupons, so the price equals the total and the struck price is
        // hidden.
        if (DiamondManager.getInstance().isDiamondShown()) {
            opVoucherPrice = totalMoney;
            opVoucherPriceText.setText(DiamondTextFormatter.formatDiamondCount((int) totalMoney));
            opVoucherOriginalPriceText.setVisibility(View.GONE);
        } else {
            // A chosen coupon is applied to the full total. Without one,
            // the discount comes from the arguments and usable coupons against the full total.
            if (selectedCoupon != null && ggAccBean != null) {
                opVoucherPrice = CouponUtil.applyCoupon(totalMoney, selectedCoupon, false);
            } else {
                opVoucherPrice = CouponUtil.computeDiscountedAmount(bundle, totalMoney, coupons);
            }

            // Exact double comparison: the struck original shows only when the coupon changed the
            // amount.
            opVoucherOriginalPriceText.setVisibility(totalMoney == opVoucherPrice ? View.GONE : View.VISIBLE);

            // Both labels show two-decimal ￥ amounts; an opVoucherPrice of 16.8 reads "￥16.80".
            String moneyStr = "￥" + String.format("%.2f", opVoucherPrice);
            Log.d("GAccountActivity", "initOpVoucherLayout1: " + moneyStr);
            SpannableString totalPriceSpan = new SpannableString(moneyStr);
            totalPriceSpan.setSpan(new RelativeSizeSpan(1.7f),
                    1, moneyStr.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            opVoucherPriceText.setText(moneyStr);

            moneyStr = "￥" + String.format("%.2f", totalMoney);
            Log.d("GAccountActivity", "initOpVoucherLayout2: " + moneyStr);
            totalPriceSpan = new SpannableString(moneyStr);
            totalPriceSpan.setSpan(new RelativeSizeSpan(1.7f),
                    1, moneyStr.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            opVoucherOriginalPriceText.setText(moneyStr);
        }

        // Tag 15 takes the confirm-then-pay path in singleClick and reports the coupon-adjusted
        // price.
        TextView payNowByOpVoucherButton = rootView.findViewById(R.id.pay_now_by_op_voucher);
        payNowByOpVoucherButton.setTag(15);
        payNowByOpVoucherButton.setOnClickListener(this);

        // The gift slogan shows only when the bean has one; otherwise the layout is hidden.
        if (AbTestConfig.isGiveVipCouponEnabled()) {
            if (ggAccBean != null && !TextUtils.isEmpty(ggAccBean.getGiveActSlogan())) {
                if (giveVipCouponLayout != null) {
                    giveVipCouponLayout.setVisibility(View.VISIBLE);
                }
                if (giveVipCouponInfoText != null) {
                    giveVipCouponInfoText.setText(ggAccBean.getGiveActSlogan());
                }
            } else {
                if (giveVipCouponLayout != null) {
                    giveVipCouponLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Needs both a FAQ text and a FAQ URL. The card goes into common_question_bottom, replacing
     * the card from an earlier call, and the top slot is hidden.
     */
    private void showCommonQuestions() {
        if (ggAccBean != null && !StringUtils.isEmpty(ggAccBean.getFAQ()) && !StringUtils.isEmpty(ggAccBean.getFAQUrl())) {
            // Inflated with rootView as parent for layout params only; it is attached later to the
            // bottom slot.
            View commonQuestions = LayoutInflater.from(context).inflate(R.layout.google_account_common_question, (ViewGroup) rootView, false);
            ViewGroup top = rootView.findViewById(R.id.common_question_top);
            ViewGroup bottom = rootView.findViewById(R.id.common_question_bottom);
            if (commonQuestionsView != null) {
                bottom.removeView(commonQuestionsView);
            }
            commonQuestionsView = commonQuestions;
            bottom.addView(commonQuestions);
            top.setVisibility(View.GONE);

            commonQuestions.findViewById(R.id.view_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebNoVideoActivity.startActivity(getActivity(), ggAccBean.getFAQUrl());

                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.current_page = "谷歌账号购买页面";
                    biEventClick.button_name = "常见问题查看全部按钮";
                    BiUploadHelper.getInstance().uploadClickEvent(biEventClick);
                }
            });

            String FAQ = ggAccBean.getFAQ();
            // Each "<br>"-separated part becomes one line. The first gets a 14dp top margin and
            // the rest 25.5dp, and the replace changes the phrase inside each non-empty part.
            String[] FAQArray = FAQ.split("<br>");

            LinearLayout container = commonQuestions.findViewById(R.id.normal_question_container);
            for (int i = 0; i < FAQArray.length; i++) {
                TextView question = createQuestionText(i == 0 ? 14.0f : 25.5f);
                if (!StringUtils.isEmpty(FAQArray[i])) {
                    FAQArray[i] = FAQArray[i].replace("谷歌账号", "谷歌游戏账号");
                }
                question.setText(FAQArray[i]);
                container.addView(question);
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebNoVideoActivity.startActivity(getActivity(), ggAccBean.getFAQUrl());
                }
            });

        }
    }

    /**
     * The dp margin is turned into pixels; text is 14sp in app_title_black.
     */
    private TextView createQuestionText(float topMargin) {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtil.dp2px(getContext(), topMargin);
        textView.setLayoutParams(lp);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_title_black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        return textView;
    }

    /**
     * Count × unit price for the checked channel, rounded to two places and never negative; 3 ×
     * 12.5 gives 37.5. It returns 0 without a bean, and it needs numberPicker to be bound.
     */
    private double getTotalPrice() {
        if (ggAccBean == null) {
            return 0;
        }
        double money = getUnitMoney();
        double num = numberPicker.getNumText();
        double total = num * money;
        total = StringUtils.round(total, 2);
        return total >= 0 ? total : 0;
    }

    /**
     * Same as getTotalPrice but with the act price, or actDiamond in diamond mode: 2 × 7.45 gives
     * 14.9.
     */
    private double getTotalActMoney() {

        if (ggAccBean == null) {
            return 0;
        }
        double money = ggAccBean.getActMoney();
        if (DiamondManager.getInstance().isDiamondShown()) {
            money = ggAccBean.account.actDiamond;
        }
        double num = numberPicker.getNumText();
        double total = num * money;
        total = StringUtils.round(total, 2);
        return total >= 0 ? total : 0;
    }

    /**
     * The presenter's answer for an account that may be bought: the payment goes on as below.
     */
    @Override
    public void showGAccount(GGAccBean bean, PayParamExtraData extraData) {
        showGAccountWithCallback(bean, extraData);
    }

    /**
     * Starts the payment for the chosen count. It checks the stored ggAccBean, not the parameter,
     * for positive permax, unit price and count, and then does the rest on the UI thread.
     * runOnUiThread runs the Runnable at once on the UI thread and queues it otherwise. So the
     * assignment of bean to ggAccBean at the end happens after the Runnable when called on the UI
     * thread, and may happen before it when called from another thread.
     */
    @Override
    public void showGAccountWithCallback(GGAccBean bean, final PayParamExtraData extraData) {
        LogUtil2.d("GAccountActivity", "startPay: bean = " + bean);
        if (ggAccBean != null) {
            double price = getUnitMoney();
            if (ggAccBean.getPermax() <= 0 || price <= 0) {
                return;
            }
            final int num = numberPicker.getNumText();
            if (num <= 0) {
                return;
            }

            // Payment needs payMethodAdapter, which setupView creates only when the layout has a
            // CardRadioGroup named pay_method.
            if (payMethodAdapter != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops when a real-name or adult-limit dialog was shown. After a
                        // successful verification the dialog flow calls this method again.
                        if (checkRealNameVerify(ggAccBean, extraData)) {
                            return;
                        }

                        PaymentChannel channel = getSelectedPayChannel();
                        if (channel != null) {
                            String couponId = "";
                            // A coupon counts as used when the adjusted price differs from the
                            // original. Its id is taken unless act is 3 outside the coupon groups:
                            // selectedCoupon's id first, else the one CouponUtil picks from the
                            // arguments.
                            boolean selectCoupon = opVoucherPrice != originalMoney;
                            if (selectCoupon && (ggAccBean.getAct() != 3
                                    || (AbTestConfig.isCouponGroupOne()
                                    || AbTestConfig.isCouponGroupTwo()
                                    || AbTestConfig.isCouponGroupThree()
                                    || AbTestConfig.isCouponGroupFour()
                                    || AbTestConfig.isCouponGroupFive()))) {

                                if (selectedCoupon != null) {
                                    couponId = selectedCoupon.id;
                                } else {
                                    couponId = CouponUtil.getSelectedCouponId(coupons, getArguments());
                                }
                                GAccountFragment.this.couponId = couponId;
                            }

                            // For any act but 3, CouponUtil compares the total with getPayAmount,
                            // which may show a notice.
                            if (ggAccBean.getAct() != 3) {
                                CouponUtil.showAmountNotEnough(context, coupons, getTotalPrice(),
                                        getPayAmount(), getArguments());
                            }

                            Log.d("GAccountActivity", "startPay: mOriginalMoney = " + originalMoney + ", mCouponId = " + GAccountFragment.this.couponId + ", couponId = " + couponId);
                            buyCount = num;
                            ggAccBean.setBuyCount(num);
                            // Channel type 3 requires a logged-in user; otherwise the login flow
                            // opens and no payment starts.
                            if (channel.getTypeId() == 3 && !UserInfoHelper.getInstance().isLogin(context)) {
                                LoginRequest request = new LoginRequest.Builder(context).build();
                                RouterServices.accountRouter.invokeLogin(request);
                            } else {
                                PaymentRequest.Builder builder = new PaymentRequest.Builder();

                                // The coupon id goes into the order id field. The request uses the
                                // fragment view's lifecycle and the callback from
                                // createPayCallback.
                                builder.setContext(activity)
                                        .setLifecycle(getViewLifecycleOwner().getLifecycle())
                                        .setChannel(channel.getPaySceneId())
                                        .setPayType(channel.getPayTypeId())
                                        .setPayMethod(channel.getTypeId())
                                        .setGoods(ggAccBean)
                                        .setOrderId(couponId)
                                        .setCallback(createPayCallback())
                                        .toPay();
                            }
                        }


                    }
                });

            }
        }
        // The bean from the presenter replaces the stored one.
        this.ggAccBean = bean;
    }

    /**
     * Amount the user pays. For act 0, 1, 2 and 4 it is CouponUtil's coupon-adjusted total. For
     * act 3 it is total − deduction clamped at zero when the voucher box is checked, else the
     * total: total 20.00 and deduction 6.00 give 14.00. It is 0 for any other act or without a
     * bean.
     */
    public double getPayAmount() {

        if (ggAccBean == null) {
            return 0;
        }
        double amountValue = 0;
        int act = ggAccBean.getAct();
        boolean googleAccountShow = (act ^ 0) == 0 || (act ^ 4) == 0;

        boolean kwaiV1Show = (act ^ 1) == 0;


        boolean kwaiV2Show = (act ^ 2) == 0;


        boolean kwaiV3Show = (act ^ 3) == 0;

        if (googleAccountShow) {
            double price = getTotalPrice();
            amountValue = CouponUtil.computeDiscountedAmount(getArguments(), price, coupons);
        } else if (kwaiV1Show) {
            double price = getTotalPrice();
            amountValue = CouponUtil.computeDiscountedAmount(getArguments(), price, coupons);
        } else if (kwaiV2Show) {
            double price = getTotalPrice();
            amountValue = CouponUtil.computeDiscountedAmount(getArguments(), price, coupons);
        } else if (kwaiV3Show) {
            // voucherCheckBox is bound only by the kwaiV3 branch of initKwaiPriceLayout, which
            // runs for act 3 before this is reached.
            amountValue = (getTotalPrice() - getDeduceAmount()) >= 0 ? getTotalPrice() - getDeduceAmount() : 0;
            amountValue =
                    voucherCheckBox.isChecked() ? StringUtils.round(amountValue, 2) : getTotalPrice();
        }
        return amountValue;
    }

    /**
     * Reports the click, blocks sold-out stock and unloaded data, checks permax, unit price and
     * count, and then asks the presenter to load the account with gganum. The presenter's answer
     * arrives in the two-argument showGAccount.
     */
    private void payNowClick(int tagId) {

        Log.i("GAccountActivity", "payNowClick: ");
        if (ggAccBean != null) {
            int num = numberPicker.getNumText();
            double money = getTotalPrice();
            // Only the tag-15 button reports the coupon-adjusted amount.
            if (tagId == 15) {
                money = CouponUtil.computeDiscountedAmount(getArguments(), money, coupons);
            }
            BiUploadHelper.getInstance().uploadPurchaseClick(mPageDes.secondArea,
                    null,
                    "主页",
                    "谷歌账号购买页面购买按钮",
                    "购买Google帐号", "谷歌帐号", null,
                    getUnitMoney() + "", num + "",
                    String.format("%.2f", money));
        }

        StatisticsManager2.getInstance().reportEvent(context, 158000, 2, "GP账号购买页面-“购买按钮”点击");

        if (ggAccBean != null) {
            // The sold-out event carries the channel type only when a tagged channel is checked;
            // the dialog shows either way.
            if (ggAccBean.getTotalNum() <= ggAccBean.getThreshold()) {
                PaymentChannel channel = getSelectedPayChannel();
                if (channel != null) {
                    uploadGcPurchase(PayResultCode.SOLD_OUT, channel.getTypeId(), 0f, null);
                }

                new CustomDialog.CustomDialogBuilder(context)
                        .setLayoutName("dialog_simple_dialog")
                        .setShowClose(false)
                        .setShowLeft(false)
                        .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onClick4(View view, Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle(ResourceUtil2.getString(context, "tip_title"))
                        .setMessage(ResourceUtil2.getString(context, "google_account_is_sold_out"))
                        .setRightText(ResourceUtil2.getString(context, "confirm"))
                        .show();
                return;
            }
        } else {
            Toast.makeText(context,
                    ResourceUtil2.getString(context, "please_wait"), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (ggAccBean != null) {
            double price = getUnitMoney();
            // Here the unit price for the checked channel is tested, while singleClick's discount
            // path tests the act price.
            if (ggAccBean.getPermax() <= 0 || price <= 0) {
                return;
            }
            int num = numberPicker.getNumText();
            if (num <= 0) {
                return;
            }
            buyCount = num;

            HashMap<String, String> params = new HashMap<>();
            params.put("gganum", String.valueOf(num));
            PayParamExtraData extraData = new PayParamExtraData("谷歌账号购买页_购买按钮");
            ((GGAccountContract.Presenter) presenter).loadGAccount(params, extraData);
        }

        // The extra action report is sent only when the login-VIP feature is on.
        if (GSUtil.isLoginGaVipEnabled(context)) {
            StatisticsManager2.getInstance().reportAction(context, 7);
        }
    }

    /**
     * Returns true when payment must wait. Logged-in users are checked on their account's
     * verification, others on the device's. If unverified, the real-name dialog opens, and after
     * the view model accepts the data the purchase resumes through showGAccountWithCallback. If
     * verified but not adult, the adult-limit dialog shows and the purchase does not resume.
     */
    public boolean checkRealNameVerify(GGAccBean accountBean, PayParamExtraData extraData) {
        LogUtil2.d("GAccountActivity", "startPay: bean = " + accountBean);
        boolean isLogin = UserInfoHelper.getInstance().isLogin(getContext());
        String deviceId = UserInfoHelper.getInstance().getUserId(context);
        String devicemd5 = UserInfoHelper.getInstance().getDeviceId(context);
        String accountUserName = UserInfoHelper.getInstance().getUserName(context);
        String deviceUserName = UserInfoHelper.getInstance().getDeviceUserName(context);
        Log.e("GAccountActivity", "USER_VERIFY youngOrNotRealNameVerify login " + isLogin + "  userRealNameVerify " + UserInfoHelper.getInstance().isUserRealNameVerified(context) + " userRealNameVerifyAdult " + UserInfoHelper.getInstance().isUserRealNameAdult(context) + " userId " + deviceId + " userName " + accountUserName);
        Log.e("GAccountActivity", "USER_VERIFY youngOrNotRealNameVerify login " + isLogin + "  DeviceRealNameVerify " + UserInfoHelper.getInstance().isDeviceRealNameVerified(context) + " DeviceRealNameVerifyAdult " + UserInfoHelper.getInstance().isDeviceRealNameAdult(context) + " DeviceId  " + devicemd5 + " DeviceUserName " + deviceUserName);

        // The two branches below differ only in which verification flags they read and in the
        // order of the toast and the report.
        if (isLogin) {
            if (!UserInfoHelper.getInstance().isUserRealNameVerified(context)) {
                RealNameAuthenticationDialogUtil.getInstance().showDialog(getActivity(), new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                    @Override
                    public void onSubmit(String userName, String idNumber, ShowLuckyDrawBean bean) {
                        Log.d("BeHappy", "user showRealNameAuthenticationDialogV3 execute");
                        // Without the view model the submission does nothing and the dialog stays
                        // open.
                        if (launchViewModel != null){
                            launchViewModel.requestRealNameAuth(userName, idNumber, new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("BeHappy", "user  youngOrNotRealNameVerify launchViewModel run  userName  ");
                                    RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                    GSBaseActivity.hideKeyboard(getActivity());
                                    String realNameVerify_success = getContext().getString(R.string.real_name_verify_success);
                                    ToastUtil.showToast(getContext(), realNameVerify_success);

                                    //实名认证结果
                                    BiSendContentEvent biSendContentEvent = new BiSendContentEvent();
                                    biSendContentEvent.current_page = "谷歌账号购买页面";
                                    biSendContentEvent.content_type = "实名认证";
                                    BiUploadHelper.getInstance().uploadContentEvent(biSendContentEvent);

                                    RealNameAuthenticationDialogUtil.getInstance().refreshVerifyStatus(context);
                                    // With a lucky-draw config to show, the purchase resumes only
                                    // when that dialog is cancelled. context must be a
                                    // FragmentActivity for its fragment manager.
                                    if (bean != null && bean.isShow()) {
                                        DialogUtil.showLuckyDrawDialog(context, ((FragmentActivity) context).getSupportFragmentManager(), bean.getMiniProgramConfig(), biSendContentEvent.current_page, null, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                showGAccountWithCallback(accountBean, extraData);
                                            }
                                        });
                                    } else {
                                        showGAccountWithCallback(accountBean, extraData);
                                    }
                                }
                            });
                        }
                    }
                    @Override
                    public void run() {

                    }
                }, "谷歌账号购买页面");
                // true tells showGAccountWithCallback to stop; resuming is left to the submit
                // callback.
                return true;
            } else if (!UserInfoHelper.getInstance().isUserRealNameAdult(context)) {
                DialogUtil.showAdultLimitDialog(getActivity(), "谷歌账号购买页面");
                return true;
            }
        } else {
            // Not logged in: the same flow, checked against the device's real-name state.
            if (!UserInfoHelper.getInstance().isDeviceRealNameVerified(context)) {
                RealNameAuthenticationDialogUtil.getInstance().showDialog(getActivity(), new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                    @Override
                    public void onSubmit(String userName, String idNumber, ShowLuckyDrawBean bean) {
                        Log.d("BeHappy", "devices youngOrNotRealNameVerify showRealNameAuthenticationDialogV3 execute");
                        if (launchViewModel != null){
                            launchViewModel.requestRealNameAuth(userName, idNumber, new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("BeHappy", "devices youngOrNotRealNameVerify launchViewModel run  userName  ");
                                    RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                    GSBaseActivity.hideKeyboard(getActivity());
                                    String realNameVerify_success = getContext().getString(R.string.real_name_verify_success);

                                    BiSendContentEvent biSendContentEvent = new BiSendContentEvent();
                                    biSendContentEvent.current_page = "谷歌账号购买页面";
                                    biSendContentEvent.content_type = "实名认证";
                                    BiUploadHelper.getInstance().uploadContentEvent(biSendContentEvent);

                                    ToastUtil.showToast(getContext(), realNameVerify_success);
                                    RealNameAuthenticationDialogUtil.getInstance().refreshVerifyStatus(context);
                                    if (bean != null && bean.isShow()) {
                                        DialogUtil.showLuckyDrawDialog(context, ((FragmentActivity) context).getSupportFragmentManager(), bean.getMiniProgramConfig(), biSendContentEvent.current_page, null, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                showGAccountWithCallback(accountBean, extraData);
                                            }
                                        });
                                    } else {
                                        showGAccountWithCallback(accountBean, extraData);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void run() {

                    }
                }, "谷歌账号购买页面");
                return true;
            } else if (!UserInfoHelper.getInstance().isDeviceRealNameAdult(context)) {
                DialogUtil.showAdultLimitDialog(getActivity(), "谷歌账号购买页面");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the base class's context field rather than the host context of the Fragment.
     */
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Hooks the base class's presenter creation to createAccountPresenter.
     */
    @Override
    public BasePresenter createPresenter() {
        return createAccountPresenter();
    }

    /**
     * Removes the lifecycle observer that setupDiscountBanner may have added.
     */
    @Override
    public void onDestroyView() {
        getLifecycle().removeObserver(countDownView);
        super.onDestroyView();
    }

    /**
     * request and charge are fields of PayErrorMessages filled by the payment flow. Each callback
     * gets its own extraData with the purchase-button source; onFail also stores the error code in
     * it for uploadGcPurchase.
     */
    private PayErrorMessages createPayCallback() {
        final PayParamExtraData extraData = new PayParamExtraData("谷歌账号购买页_购买按钮");
        return new PayErrorMessages() {
            @Override
            public void onChargeReady() {
                // Uploads the pay record once a charge id exists, with isRebuy taken from the
                // goods when they are a GGAccBean.
                if (request != null && charge != null) {
                    String orderId = charge.getChargeId();
                    int payMethod = request.getPayMethod();

                    Goods goods = request.getGoods();
                    String isRebuy = "";
                    if (goods instanceof GGAccBean) {
                        isRebuy = ((GGAccBean) goods).getIsRebuy() == 1 ? "是" : "否";
                    }
                    PayPresenter.uploadPayRecord(context, orderId, payMethod, mPageDes.secondArea
                            , extraData.getSource()
                            , isRebuy);
                }
            }

            // On success: toast, store purchase flags, send broadcasts, open the success page for
            // BuyGameAccountActivity entries, set the gift-VIP red point once, report, refresh and
            // reload.
            @Override
            public void onPaid() {
                super.onPaid();
                if (request != null && charge != null) {
                    ToastUtil.showToast(context,
                            SwipeResourceUtil.getString(context, "goods_pay_success"));

                    // Three flags in two preference files are set to true; nothing here clears
                    // them.
                    SharedPrefsHelper.open(context, "sp_total_info").putBoolean("sp_key_bought_google_account_down", true);
                    SharedPrefsHelper.open(context, "sp_permission_guide").putBoolean("sp_key_buy_google_account_red_point", true);
                    SharedPrefsHelper.open(context, "sp_total_info").putBoolean("sp_key_mine_page_pop_text",  true);
                    BiUploadHelper.getInstance().setUserProperty("is_bought_google_acc", true);

                    if (GSUtil.isLoginGaVipEnabled(appContext)) {
                        // The broadcast action is the package name joined to a fixed suffix, and
                        // it is sent only when the login-VIP feature is on.
                        Intent intent2 = new Intent(appContext.getPackageName() + "LoginGAGetVipActivity.google_account_buy_success");
                        appContext.sendBroadcast(intent2);
                    }
                    Bundle bundle = getArguments();
                    if (getActivity() != null && bundle != null && "BuyGameAccountActivity".equals(bundle.getString("from"))) {
                        Intent intent = new Intent(context, GAccountActivity.class);
                        intent.putExtra("src", 101);
                        intent.putExtra("purchased_success", true);
                        intent.putExtra("show_dialog", true);//是否显示调整密码的弹窗
                        startActivity(intent);
                    }

                    // Written only while the key is absent, so the red point is set at most once.
                    if (AbTestConfig.isGiveVipCouponEnabled() && !SharedPrefsHelper
                            .open(context, "sp_config")
                            .contains("sp_acc_card_open_vip_red_point")) {
                        // 出现红点提醒，开通送的会员
                        SharedPrefsHelper.open(context, "sp_config")
                                .putInt("sp_acc_card_open_vip_red_point", 1);
                    }
                    Intent intent3 = new Intent(appContext.getPackageName() + "GAccountFragment.google_account_buy_success");
                    appContext.sendBroadcast(intent3);

                    trackGameBuyComplete();
                    uploadGcPurchase(PayResultCode.SUCCESS, request.getPayMethod(), charge.getAmount(), extraData);
                    // refreshAfterPurchase runs before the reloads below; for stored groups 2 and
                    // 3 it also calls loadGAccount, so the account may load twice.
                    refreshAfterPurchase();
                    if (presenter != null) {
                        GGAccountContract.Presenter presenter = (GGAccountContract.Presenter) GAccountFragment.this.presenter;
                        presenter.loadGAccount(null, null);
                        presenter.loadPayList();
                        presenter.loadPageTransType();
                    }
                }
            }

            // Ignored without a request. Otherwise it toasts, reports the cancellation with the
            // charge amount or 0, and ends the pay statistics.
            @Override
            public void onCancelled() {
                if (request == null) {
                    return;
                }
                ToastUtil.showToast(context,
                        SwipeResourceUtil.getString(context, "goods_pay_cancel"));
                StatisticsManager2.getInstance().reportEvent(context, 159000, 4,
                        "GP账号页面-吊起微信取消");
                // A missing charge reports a price of 0.
                float price = charge == null ? 0 : charge.getAmount();
                uploadGcPurchase(PayResultCode.CANCEL, request.getPayMethod(), price, extraData);
                StatisticsManager2.getInstance().onPayFinished();
            }

            // Toasts the mapped message, opens login for error code 15 and stores the code in
            // extraData before the request check, so the statistics end even without a request.
            @Override
            public void onFail(int errorCode, String errorMessage) {

                ToastUtil.showToast(context, getErrorMessage(context, errorMessage));
                if (errorCode == 15) {
                    // 登陆
                    RouterServices.accountRouter.invokeLogin(context);
                }
                StatisticsManager2.getInstance().reportEvent(context, 159000, 4,
                        "GP账号页面-吊起微信取消");
                // uploadGcPurchase appends this value to the error reason.
                extraData.setProductId(String.valueOf(errorCode));
                StatisticsManager2.getInstance().onPayFinished();
                if (request == null) {
                    return;
                }
                int payMethod = request.getPayMethod();
                float price = charge == null ? 0 : charge.getAmount();
                uploadGcPurchase(PayResultCode.ERROR, request.getPayMethod(), price, extraData);
                // For pay method 10 with error code 10, the message is parsed as a number and
                // passed with the goods id to the diamond recharge hint.
                if (payMethod == 10 && errorCode == 10) {
                    int couponErrorCode = NumberUtil.parseInt(errorMessage);
                    DiamondManager diamondManager = DiamondManager.getInstance();
                    diamondManager.showRechargeHint(context,
                            getChildFragmentManager(),
                            NumberUtil.parseInt(request.getGoods().getId()),
                            couponErrorCode);
                }
            }

            // Counts as paid only when a charge exists, a presenter exists and the presenter
            // confirms that charge id.
            @Override
            public boolean checkResult() {
                LogUtil2.e("GAccountActivity", "checkPayResult: " + request + "-" + charge);
                return (charge != null
                        && presenter != null
                        && ((GGAccountContract.Presenter) presenter).checkOrderPaid(charge.getChargeId()));
            }
        };
    }

    /**
     * A non-empty list updates the buttons on the main thread; an empty or null list is only
     * logged, leaving the buttons as setupView left them.
     */
    @Override
    public void showPaySupportList(List<PaymentChannel> list) {
        if (!ListUtil.isEmpty(list)) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    updatePayButtons(list);
                }
            });
        } else {
            LogUtil2.d("GAccountActivity", "updatePayList buyGoogleAccountSupportPayResult == null ");
        }
    }

    /**
     * Null data or empty tips hide the more-discount entry; otherwise it shows the tips text.
     */
    @Override
    public void showPageTransType(PageTransHasType pageTransHasType) {
        if (pageTransHasType == null || StringUtils.isEmpty(pageTransHasType.getTips())) {
            moreDiscountLayout.setVisibility(View.GONE);
        } else {
            moreDiscountLayout.setVisibility(View.VISIBLE);
            TextView t = moreDiscountLayout.findViewById(R.id.more_discount_value);
            t.setText(pageTransHasType.getTips());
        }
    }

    /**
     * Stores each channel as the tag of its radio button by type id: 1 alipayButton, 2
     * wechatPayButton, 3 friendPayButton. Buttons whose type is missing are hidden, and a later
     * channel of the same type overwrites the tag.
     */
    private void updatePayButtons(List<PaymentChannel> list) {
        boolean alipay = false, wxpay = false, friendPay = false;
        for (PaymentChannel channel : list) {
            int type = channel.getTypeId();
            switch (type) {
                case 1:
                    if (alipayButton != null) {
                        alipayButton.setTag(channel);
                    }
                    alipay = true;
                    break;
                case 2:
                    if (wechatPayButton != null) {
                        wechatPayButton.setTag(channel);
                    }
                    wxpay = true;
                    break;
                case 3:
                    if (friendPayButton != null) {
                        friendPayButton.setTag(channel);
                    }
                    friendPay = true;
                    break;
                default:
                    break;
            }
        }
        // This overrides the visibility rules of setupView, including the package-name check.
        if (wechatPayButton != null) {
            wechatPayButton.setVisibility(wxpay ? View.VISIBLE : View.GONE);
        }
        if (alipayButton != null) {
            alipayButton.setVisibility(alipay ? View.VISIBLE : View.GONE);
        }
        if (friendPayButton != null) {
            friendPayButton.setVisibility(friendPay ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns null when nothing is checked, when the checked id is not one of the three, or before
     * updatePayButtons tagged the button.
     */
    private PaymentChannel getSelectedPayChannel() {
        Object object = null;
        if (payTypeGroup != null) {
            int checkedId = payTypeGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.rb_alipay) {
                object = alipayButton.getTag();
            } else if (checkedId == R.id.rb_wechat_pay) {
                object = wechatPayButton.getTag();
            } else if (checkedId == R.id.rb_friend_pay) {
                object = friendPayButton.getTag();
            }
        }
        return ((object instanceof PaymentChannel) ? (PaymentChannel) object : null);
    }

    /**
     * Reported only when the arguments' pkg equals the package named here.
     */
    private void trackGameBuyComplete() {
        Bundle bundle = getArguments();
        if (bundle != null && "com.studiowildcard.wardrumstudios.ark".equals(bundle.getString("pkg", ""))) {
            StatisticsManager2.getInstance().reportEvent(context, 156000, 4, "购买谷歌账号完成");
        }
    }

    /**
     * Builds one purchase event from the current bean and sends nothing without one. The result
     * maps to success or failure with a reason, and the error reason adds the code stored in
     * extraData's product id. account_price is set only when money > 0. For act 1, 2 or 3 the
     * package price becomes unit × buyCount, so 9.9 × 2 gives 19.8.
     */
    private void uploadGcPurchase(int result, int payMethod, float money, PayParamExtraData extraData) {
        LogUtil2.d("GAccountActivity", "uploadGcPurchase result = " + result
                + ", mCouponId = " + couponId + ", ggAccBean = " + ggAccBean);
        if (ggAccBean != null) {
            BiEventPurchaseGoods biEventPurchaseGoods = new BiEventPurchaseGoods();
            biEventPurchaseGoods.account_num = "" + buyCount;
            biEventPurchaseGoods.current_page = mPageDes.secondArea;
            biEventPurchaseGoods.vip_package_price = "" + getUnitMoney();
            biEventPurchaseGoods.goods_type = "谷歌帐号";
            biEventPurchaseGoods.vip_package_type = "谷歌帐号";
            if (result == PayResultCode.SUCCESS) {
                biEventPurchaseGoods.is_succeed = "成功";
            } else if (result == PayResultCode.CANCEL) {
                biEventPurchaseGoods.is_succeed = "失败";
                biEventPurchaseGoods.failure_reason = "取消";
            } else if (result == PayResultCode.ERROR) {
                biEventPurchaseGoods.is_succeed = "失败";
                // A code of 15 gives "接口错误-错误码15"; without a code only "接口错误" is sent.
                biEventPurchaseGoods.failure_reason = "接口错误"
                        + ((extraData != null && !StringUtils.isEmpty(extraData.getProductId())) ?
                        ("-错误码" + extraData.getProductId()) : "");
            } else if (result == PayResultCode.SOLD_OUT) {
                biEventPurchaseGoods.is_succeed = "失败";
                biEventPurchaseGoods.failure_reason = "没有库存";
            }
            biEventPurchaseGoods.payment_method = PayChannelNames.getChannelName(payMethod);
            // Sold-out and zero-amount results leave account_price unset.
            if (money > 0) {
                biEventPurchaseGoods.account_price = String.valueOf(money);
            }
            if (result == PayResultCode.SUCCESS) {
                biEventPurchaseGoods.is_succeed = "成功";
                BiUploadHelper.getInstance().markPaidUser(context);
                BiUploadHelper.getInstance().setLastPayTime(context, System.currentTimeMillis());
                BiUploadHelper.getInstance().addPayAmount(context, money);
            }
            // The deduction is formatted with %s, so Java's default double text appears, e.g. 5.0.
            biEventPurchaseGoods.deductible_bond = String.format("折扣券%s元", getDeduceAmount());
            biEventPurchaseGoods.send_members = String.format("%s天会员", ggAccBean.getVipDay());
            if (DiamondManager.getInstance().isDiamondShown()) {
                biEventPurchaseGoods.special_offer = "" + ggAccBean.account.actDiamond;
            } else {
                biEventPurchaseGoods.special_offer = "" + ggAccBean.actMoney;
            }
            int act = ggAccBean.getAct();
            boolean act1 = (act ^ 1) == 0;
            boolean act2 = (act ^ 2) == 0;
            boolean act3 = (act ^ 3) == 0;
            // For any discount act the package type switches and the price covers the whole count.
            if (act1 || act2 || act3) {
                biEventPurchaseGoods.vip_package_type = "谷歌账号";
                biEventPurchaseGoods.vip_package_price = "" + getUnitMoney() * buyCount;
            }
            biEventPurchaseGoods.is_rebuy = ggAccBean.getIsRebuy() == 1 ? "是" : "否";
            if (extraData != null) {
                biEventPurchaseGoods.purchase_entrance = extraData.getSource();
            }

            BiUploadHelper.getInstance().uploadPurchaseEvent(biEventPurchaseGoods);
        }
    }

    /**
     * The browse event is sent when exposure ends.
     */
    @Override
    public void onExposureEnd() {
        super.onExposureEnd();
        uploadBrowsePage();
    }

    /**
     * The dialog is created on first use and shown only when not already showing and the activity
     * is alive.
     */
    @Override
    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.showWithMessage(message);
        }
    }

    /**
     * Dismissed only while showing and while the activity is alive.
     */
    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Only positive elapsed times are reported.
     */
    private void uploadBrowsePage() {
        if (exposureHelper.elapsedTime > 0) {
            BiEventBrowsePage biEventBrowsePage = new BiEventBrowsePage();
            biEventBrowsePage.current_page = mPageDes.secondArea;
            biEventBrowsePage.pageview_duration = "" + DurationUtil.formatDuration(exposureHelper.elapsedTime);

            BiUploadHelper.getInstance().uploadBrowseEvent(biEventBrowsePage);
        }
    }

    /**
     * Amount to subtract. Diamond mode uses deduceAmountDiamond. Under the coupon groups it is
     * total minus the coupon-applied total, so a coupon that turns 30 into 25 gives 5, and 0
     * without selectedCoupon. Otherwise, while isAlipayDisplay holds, wechat (type 2) uses the
     * wechat figure and every other type, or no channel, the alipay figure; else it is the bean's
     * own deduction.
     */
    public double getDeduceAmount() {
        if (ggAccBean == null) {
            return 0;
        } else {
            double deduceAmount = 0;
            if (!DiamondManager.getInstance().isDiamondShown()) {
                if (AbTestConfig.isCouponGroupOne()
                        || AbTestConfig.isCouponGroupTwo()
                        || AbTestConfig.isCouponGroupThree()
                        || AbTestConfig.isCouponGroupFour()
                        || AbTestConfig.isCouponGroupFive()) {
                    if (selectedCoupon != null) {
                        double totalMoney = getTotalPrice();
                        deduceAmount = totalMoney - CouponUtil.applyCoupon(totalMoney, selectedCoupon, false);
                    }
                } else {
                    if (isAlipayDisplay()) {
                        PaymentChannel channel = getSelectedPayChannel();
                        if (channel != null) {
                            int payType = channel.getTypeId();
                            if (payType == 1 || payType == 3) {
                                deduceAmount = ggAccBean.account.aliPay.deduceAmount;
                            } else if (payType == 2) {
                                deduceAmount = ggAccBean.account.wxPay.deduceAmount;
                            } else {
                                deduceAmount = ggAccBean.account.aliPay.deduceAmount;
                            }
                        } else {
                            deduceAmount = ggAccBean.account.aliPay.deduceAmount;
                        }
                    } else {
                        deduceAmount = ggAccBean.getDeduceAmount();
                    }
                }
            } else {
                deduceAmount = ggAccBean.account.deduceAmountDiamond;
            }
            return deduceAmount;
        }
    }

    /**
     * Unit price with the same channel rules as getDeduceAmount: the wechat price for type 2, the
     * alipay price for other types or no channel, the bean's money when isAlipayDisplay is false,
     * and the diamond price in diamond mode.
     */
    public double getUnitMoney() {
        double money = 0;
        if (ggAccBean == null) {
            return 0;
        } else {
            if (!DiamondManager.getInstance().isDiamondShown()) {
                if (isAlipayDisplay()) {
                    PaymentChannel channel = getSelectedPayChannel();
                    if (channel != null) {
                        int payType = channel.getTypeId();
                        if (payType == 1 || payType == 3) {
                            money = ggAccBean.account.aliPay.money;
                        } else if (payType == 2) {
                            money = ggAccBean.account.wxPay.money;
                        } else {
                            money = ggAccBean.account.aliPay.money;
                        }
                    } else {
                        money = ggAccBean.account.aliPay.money;
                    }
                } else {
                    money = ggAccBean.getMoney();
                }
            } else {
                money = ggAccBean.account.diamond;
            }
            return money;
        }
    }

    /**
     * 购买完成后处理显示样式
     */
    private void refreshAfterPurchase() {
        // A missing key reads as 0, which leaves group 0 and skips the reset.
        long value = SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_kwai_activity_discount", Long.valueOf(0L));
        // The top bits, after an arithmetic shift by 60, give the group. Groups 2 and 3 clear the
        // stored value and reload the account, and group 2 also sets the just-purchased flag.
        long groupType = value >> 60;
        if (groupType == 2 || groupType == 3) {
            SharedPrefsHelper.open(context, "sp_config").putLong("sp_key_kwai_activity_discount", 0L);

            if (presenter != null) {
                ((GGAccountContract.Presenter) presenter).loadGAccount(null,null);
            }
            if (groupType == 2) {
                SharedPrefsHelper.open(context, "sp_config").putBoolean("sp_key_just_purchase_google_account_success", true);
            }
        }

        // Syncing user and voucher data runs on an I/O thread, in parallel with the main-thread
        // work below.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GSUtil.syncUserInfo(context);
                GSUtil.syncVoucherInfo(context);
            }
        });
        // Drops the used coupon locally and rebuilds the layouts with null arguments, so no bundle
        // values are read; selectedCoupon keeps its previous value.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                //修改券本地状态
                CouponUtil.removeUsedCoupon(context, couponId);
                initKwaiPriceLayout(null);
                initialize(null);
            }
        });
    }

    /**
     * True while payModeFlag keeps its starting value. It switches prices and deductions to the
     * per-channel figures in ggAccBean.account.
     */
    private boolean isAlipayDisplay() {
        return payModeFlag == 76678366;
    }

    /**
     * In diamond mode the shown hint gets the first_order_li_jian text; otherwise the layout's own
     * text stays.
     */
    private void setAlipayHintVisible(boolean flag) {
        if (flag) {
            alipayHintText.setVisibility(View.VISIBLE);
            if (DiamondManager.getInstance().isDiamondShown()) {
                alipayHintText.setText(getString(R.string.first_order_li_jian));
            }
        } else {
            alipayHintText.setVisibility(View.GONE);
        }
    }
}
