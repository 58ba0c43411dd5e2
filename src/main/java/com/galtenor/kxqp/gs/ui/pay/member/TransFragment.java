/*
 * Runs a membership purchase page that is built from JSON card sections: member package, benefits,
 * translation package and sale service. It keeps the user's chosen goods in goodsMap, keyed by
 * card id, and applies the selected coupon to the prices shown in the purchase footer. It sends
 * the purchase through PaymentRequest. Control starts in initPage, which registers the cards and
 * calls loadPaymentData. The model then calls back into onPageLoaded, onSectionsLoaded,
 * onSectionLoaded and onVouchersLoaded, which fill goodsMap and the card data. A tap on the footer
 * goes through onPayChannelSelected, showCombineGoods and a confirm dialog, then to payCombine or
 * payVip, and finally startPayment, whose callback tracks and refreshes on each outcome. The view
 * models must exist before initPage observes them, so onCreate creates them first.
 */
package com.galtenor.kxqp.gs.ui.pay.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.ggspace.main.R;
import com.mibelor.payment.PaymentRequest;
import com.mibelor.tracker.TrackParams;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.bean.CombineGoodsBean;
import com.galtenor.kxqp.gs.bean.GoodsBean;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBean;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBeanWrapper;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.FlowFragment;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.autorenew.vip.VipAutoRenewConfirmDialog;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.ui.pay.PageTransPaywayPopupWindow;
import com.galtenor.kxqp.gs.ui.pay.member.card.BenefitCard;
import com.galtenor.kxqp.gs.ui.pay.member.card.HeaderCard;
import com.galtenor.kxqp.gs.ui.pay.member.card.MemberPackageCard;
import com.galtenor.kxqp.gs.ui.pay.member.card.SaleServiceCard;
import com.galtenor.kxqp.gs.ui.pay.member.card.TranslationPackageCard;
import com.galtenor.kxqp.gs.ui.pay.member.dialog.EZCouponDialog;
import com.galtenor.kxqp.gs.ui.pay.member.vm.VipMemberViewModel;
import com.galtenor.kxqp.gs.ui.view.VipMemberPurchaseFooter;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.DialogHelper;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.helper.VipManager;

import com.galtenor.kxqp.bitmap.ui.RxBus;

import com.galtenor.kxqp.gs.ui.container.ContainerEngine;

import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.CouponHandler;

import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;

import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.PeriodicalSubscribedDialogFactory;

import com.galtenor.kxqp.gs.ui.pay.PayModels.Label;

import com.galtenor.kxqp.gs.ui.pay.member.model.VipMemberModel;
import com.galtenor.kxqp.gs.ui.pay.member.model.section.PackageSection;

import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.galtenor.kxqp.util.LogUtil;

import com.galtenor.kxqp.gs.router.service.RouterServices;


import org.jetbrains.annotations.NotNull;

import com.galtenor.kxqp.gs.util.NumberUtil;

import com.galtenor.kxqp.gs.zhifu.PayErrorMessages;
import com.galtenor.kxqp.gs.zhifu.PayPresenter;
import com.galtenor.kxqp.gs.zhifu.PayChannelNames;

import com.mibelor.payment.Goods;

import com.galtenor.kxqp.gs.sdk.pay.PayResultCode;

import com.galtenor.kxqp.util.RealNameGuard;
import com.galtenor.kxqp.util.PopupHelper;

import com.zero.support.core.ThreadUtils;

import com.mibelor.tracker.Trackable;

import com.galtenor.kxqp.gs.diamond.DiamondManager;

import purchase.PurchaseHost;

import config.VipStatus;

import com.galtenor.kxqp.publicnumber.WeixinJumper;

public class TransFragment extends BaseLazyFragment<VipMemberContract.Presenter>
        implements VipMemberContract.View2, VipMemberContract.PageHost, VipMemberModel.Callback,
        GameMallVipActivity.BackPressHandler, Trackable, PurchaseHost {
    /**
     * Assigned in createPresenter; every use checks it for null because lifecycle callbacks may
     * run before it is set.
     */
    public VipMemberPresenter presenter;
    /**
     * Turns true on the first applyPayload and never goes back to false; onResume shows the
     * presenter notice only after it is set.
     */
    public boolean dataLoaded = false;
    public ContainerEngine cardAdapter;
    public VipMemberPurchaseFooter purchaseFooter;
    /**
     * Comes from "voucherCount" in the page property. It is recounted when a coupon is used and
     * when vouchers load, and refreshFooter passes it to PackageSection.
     */
    public int couponCount;
    /**
     * Holds the id of selectedCoupon only while that coupon matches the current goods, as decided
     * in updatePriceDisplay; otherwise it is empty. It goes to PaymentRequest.setOrderId and into
     * every purchase tracking event.
     */
    public String selectedCouponId = "";
    /**
     * A formatted copy of the member goods price, set in parseProperty. payVipWithDialog parses it
     * back to a float for channel type 3; the default "0" gives an actual price of 0.
     */
    public String vipPrice = "0";
    /**
     * Holds at most two entries, "member-package" and "translation-package". getVipGoods and
     * getPageTransGoods return null when the stored bean has the wrong type.
     */
    public final Map<String, GoodsBean> goodsMap = new HashMap<>();
    public RefreshListener refreshListener;
    /**
     * Read from "isRebuy" in the page property and -1 until the page loads. A value of 1 changes
     * the rebuy fields in tracking and in the charge record.
     */
    public int rebuyType = -1;
    public CustomDialog purchaseDisableDialog;
    /**
     * Set when a channel of type 3 needs a login first. onSectionsLoaded checks it and clicks the
     * footer's purchase again once the sections reload.
     */
    public boolean friendsPayLogin = false;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Recorded in onResume for VIP users and owners; shouldShowVipCoupon refuses to prompt if the
     * current account id differs.
     */
    public String userId = "";
    /**
     * Read from the "finishAfterPay" argument; when true, onPaid finishes the host activity.
     */
    public boolean finishAfterPay = false;
    /**
     * True when the arguments carried no coupon. loadCouponsIfNeeded and onVouchersLoaded then
     * select the first usable voucher and clear the flag.
     */
    public boolean couponLoadPending = false;
    /**
     * A value of 1 picks the suspension-ball upload steps, and onInvisible resets it to 0. The
     * string read from the arguments in initPage is a separate local variable.
     */
    public int entrance;
    public HeaderCard headerPresenter;
    public PaymentChannelViewModel paymentChannelViewModel;
    public LoadingDialog loadingDialog;
    public VipMemberViewModel vipMemberViewModel;
    /**
     * The coupon in effect; null means none. applyCoupon clears it when DiamondManager reports its
     * UI is shown, and it is cleared when the coupon is used or no longer listed.
     */
    public CouponHandler selectedCoupon;
    public VipMemberModel goodsManager;
    /**
     * Parsed from the translation-package property. It supplies the with-VIP prices and the
     * discount flag used by payCombine and isVipDiscounted.
     */
    public PageTransGoodsBeanWrapper transGoodsBeanWrapper;
    /**
     * The coupon dialog currently shown, if any; showCouponDialog replaces it and
     * dismissCouponDialog clears it.
     */
    public EZCouponDialog couponDialog;

    /**
     * Called on the main thread from checkCouponDialogAndSelect. It shows the coupon, makes it the
     * selection, redraws footer and price, and tells the parent that loading finished.
     */
    private void showCouponSelected(CouponBean couponBean) {
        showCouponDialog(couponBean);
        selectedCoupon = CouponUtil.handlerFor(couponBean);
        refreshFooter();
        refreshPriceView();
        postRefresh(true);
    }

    /**
     * Runs on an IO thread, started by loadCouponsIfNeeded. It prefers the model's special coupon,
     * and falls back to any available coupon of the given types when that one is missing or
     * expired.
     */
    private void checkCouponDialogAndSelect(Set couponTypeSet) {
        CouponBean ezCoupon = goodsManager.getEzCoupon(context, couponTypeSet);
        if (ezCoupon == null || ezCoupon.isExpire()) {
            ezCoupon = goodsManager.getAvailableCoupon(context, couponTypeSet);
        }
        LogUtil.d("TransFragment", "checkCouponDialogAndSelect:  getEzCoupon " + ezCoupon);
        // Nothing worth a dialog: vouchers load asynchronously instead, and onVouchersLoaded picks
        // one, while the parent is told loading is done.
        if (ezCoupon == null || !CouponUtil.canShowDialog(ezCoupon)) {
            if (goodsManager != null) {
                goodsManager.loadVouchers(getContext(), couponTypeSet, TransFragment.this);
            }
            postRefresh(true);
        } else {
            // The loop variable is reassigned above, so an effectively final copy is needed for
            // the lambda.
            CouponBean finalEzCoupon = ezCoupon;
            ThreadPool.mainThread(() -> showCouponSelected(finalEzCoupon));
        }
    }

    /**
     * Subscribed in initPage to every Label posted on RxBus; any such event reloads the member
     * header section.
     */
    private void onPaymentEvent(Label rx) throws Exception {
        refreshHeader();
    }

    /**
     * 通知父布局加载状态
     */
    private void notifyParentFlow(boolean finishLoading) {
        // Only a FlowFragment parent receives the loading state; other parents are ignored.
        if (getParentFragment() instanceof FlowFragment) {
            ((FlowFragment) getParentFragment()).setLoadingFinished(finishLoading);
        }
    }

    /**
     * Decides whether the WeChat-config prompt may open. It does when the user is not a real-name
     * minor, the prompt's preference flag is unset, a crop user id is stored, and a VIP user or
     * owner is still on the account recorded in onResume. As a side effect it asks the presenter
     * for the config, which arrives in showWxConfig.
     */
    public final boolean shouldShowVipCoupon() {
        if (UserInfoHelper.getInstance().isUserRealNameMinor(context)) {
            return false;
        }
        //已显示过优惠券弹窗
        boolean getCoupon = SharedPrefsHelper.getInstance(context, "sp_config").getBoolean("sp_key_get_vip_coupon", false);
        if (getCoupon) {
            return false;
        }
        String curCropUserId = SharedPrefsHelper.getInstance(
                context, "sp_config").getString("sp_key_user_crop_id", "");
        if (TextUtils.equals(curCropUserId, "")) {
            return false;
        }
        if (TextUtils.equals(curCropUserId, "")) {
            return false;
        }
        if (VipStatus.isVipUser() || VipStatus.isVipOwner()) {
            // Compared with userId from onResume, so an account switched while the page was paused
            // gets no prompt.
            String curUserId = UserInfoHelper.getInstance().getUserId(context);
            //当前账号与页面恢复时记录的账号不一致
            if (!TextUtils.equals(curUserId, userId)) {
                return false;
            }
            if (presenter != null) {
                presenter.fetchWxConfig();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null to satisfy the Kotlin Unit callback type; dismissing the coupon dialog applies
     * that coupon.
     */
    private Unit onCouponDialogDismissed(CouponBean couponBean) {
        applyCoupon(couponBean);
        return null;
    }

    /**
     * Handles request code 100. Any result other than RESULT_OK is ignored, and a coupon with no
     * handler shows a failure toast.
     */
    public final void onCouponResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CouponBean couponBean = data.getParcelableExtra("couponBean");
        CouponHandler selected = CouponUtil.handlerFor(couponBean);
        PageTransGoodsBean pageTransGoodsBean = getPageTransGoods();
        getVipGoods();
        if (selected == null) {
            ToastUtil.show(context, context.getString(R.string.get_coupon_failed));
            return;
        }
        // The coupon is accepted if it fits the current translation goods, or if it covers all VIP
        // types even with no translation goods.
        boolean match = selected.isApplicableGoods(pageTransGoodsBean) || selected.isAllVipTypes();
        if (match) {
            applyCoupon(couponBean);
        } else {
            ToastUtil.show(context, context.getResources().getString(R.string.coupon_not_match));
        }
    }

    /**
     * Both branches run behind the anti-addiction check and then a pay-confirm dialog. When
     * translation goods are present the combined path is taken; otherwise a VIP-only purchase goes
     * to payVip. When both are null, only an error is logged.
     */
    public final void showCombineGoods(@NonNull PaymentChannel channel,
                                       @NonNull CombineGoodsBean combine) {
        VipGoodsBean combineVip = combine.getVipGoodsBean();
        if (combine.getPageTransGoodsBean() != null) {
            RealNameGuard.checkAntiAddiction(getActivity(), new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showPayConfirmDialog(activity, new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment) {
                            if (dialogFragment != null) {
                                dialogFragment.dismiss();
                            }
                            payCombine(channel, combine);
                        }
                    }, null, mPageDes.firstPage);
                }
            }, true, "", null);
        } else if (combineVip != null) {
            // An entrance of 1 records the suspension-ball variant of the direct-open step; any
            // other value records the plain step.
            if (entrance == 1) {
                VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT_SUSPENSION_BALL);
            } else {
                VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT);
            }
            RealNameGuard.checkAntiAddiction(getActivity(), new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showPayConfirmDialog(activity, new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment) {
                            if (dialogFragment != null) {
                                dialogFragment.dismiss();
                            }
                            payVip(channel, combineVip);
                        }
                    }, null, mPageDes.firstPage);
                }
            }, true, "", null);
        } else {
            LogUtil.e("TransFragment", "showCombineGoodsBean: vipGoodsBean and pageTransGoodsBean is all null");
        }
    }

    /**
     * Needs transGoodsBeanWrapper for the with-VIP prices; without it, or without a combine, the
     * tap does nothing.
     */
    public final void payCombine(@NonNull PaymentChannel channel, CombineGoodsBean combine) {
        if (combine == null || transGoodsBeanWrapper == null) {
            return;
        }
        showPayway(channel, combine,
                isVipDiscounted(combine.getVipGoodsBean()),
                transGoodsBeanWrapper.getWith_vip_original_price(),
                transGoodsBeanWrapper.getWith_vip_dis_price(),
                transGoodsBeanWrapper.getWith_vip_remark());
    }

    /**
     * Shows a pay-way popup that offers only the chosen channel. When combined pay is enabled and
     * both goods exist, the popup shows both beans; otherwise it shows the translation package's
     * best-recommend prices.
     */
    public final void showPayway(@NonNull PaymentChannel channel,
                                 CombineGoodsBean combine,
                                 boolean isDiscount,
                                 float originalPrice,
                                 float disPrice,
                                 String remark) {
        VipGoodsBean vipGoodsBean = combine.getVipGoodsBean();
        PageTransGoodsBean pageTransGoodsBean = combine.getPageTransGoodsBean();
        PageTransPaywayPopupWindow popup = new PageTransPaywayPopupWindow(activity, java.util.Collections.singletonList(channel));
        popup.setListener(new PageTransPaywayPopupWindow.PayWayListener() {
            @Override
            public void onPayWaySelected(View view, PaymentChannel selectedChannel, boolean isDiscount, String price) {
                float actualPrice;
                try {
                    // A price the popup supplies that cannot be parsed becomes 0 rather than
                    // stopping the purchase.
                    actualPrice = Float.parseFloat(price);
                } catch (Exception e) {
                    e.printStackTrace();
                    actualPrice = 0;
                }
                if (VipStatus.isCombinePayEnabled()
                        && vipGoodsBean != null
                        && pageTransGoodsBean != null) {
                    // Combined purchase uses goods type 14. For translation-only, type 11
                    // (discounted) or 10 is also stored as the final buy type, and
                    // onPageTransPaySuccess reads it later.
                    int payType = 14;
                    payCombineWithPopup(channel, combine, payType, actualPrice, popup);
                } else {
                    int payType = 0;
                    if (isDiscount) {
                        payType = 11;
                    } else {
                        payType = 10;
                    }
                    pageTransGoodsBean.setFinalBuyType(payType);
                    payPageTrans(channel, pageTransGoodsBean, payType, actualPrice, popup);
                }
            }
        });
        if (VipStatus.isCombinePayEnabled()
                && vipGoodsBean != null
                && pageTransGoodsBean != null) {
            popup.bindGoods(vipGoodsBean, pageTransGoodsBean, selectedCoupon);
            popup.showAt(activity.findViewById(android.R.id.content));
        } else {
            popup.showBestRecommend(pageTransGoodsBean.getPrice(), pageTransGoodsBean.getVip_price(), originalPrice, disPrice, pageTransGoodsBean.getWith_month_price(), remark, isDiscount);
            popup.showAt(activity.findViewById(android.R.id.content));
        }


        // Reports that the pay-way popup was shown, with the pay methods it lists.
        BiEventDialogShow dialogShow = new BiEventDialogShow();
        dialogShow.current_page = "";
        dialogShow.dialog_type = "";
        dialogShow.dialog_name = "";
        dialogShow.dialog_content = popup.getPayMethods();
        BiUploadHelper.getInstance().reportEvent(dialogShow);
    }

    /**
     * Dismisses the popup and stamps the channel's pay type id and the goods type onto the
     * translation goods. A type-3 channel with no login starts login and stops; onSectionsLoaded
     * resumes the purchase through friendsPayLogin.
     */
    public final void payPageTrans(PaymentChannel channel, PageTransGoodsBean pageTransGoodsBean, int payType, float actualPrice, PageTransPaywayPopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        pageTransGoodsBean.setPayMethod(channel.getPayTypeId());
        pageTransGoodsBean.setGoodsType(payType);
        if (channel.getTypeId() == 3) {
            friendsPayLogin = false;
            if (!UserInfoHelper.getInstance().isLoggedIn(context)) {
                friendsPayLogin = true;
                LogUtil.i("TransFragment", "callPageTransPayment: friendsPayLogin true");
                RouterServices.accountRouter.invokeLogin(context);
                return;
            }

        }
        startPayment(channel, pageTransGoodsBean);
    }

    public final void payVip(@NonNull PaymentChannel channel, @NonNull VipGoodsBean vipGoodsBean) {
        // A purchase_disable of "1" shows the periodical-subscribed dialog instead of paying.
        if (TextUtils.equals(vipGoodsBean.purchase_disable, "1")) {
            showDisabledDialog();
            return;
        }
        if (entrance == 1) {
            VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT_SUSPENSION_BALL);
        } else {
            VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT);
        }
        // The actual payment waits until the anti-addiction check runs this runnable.
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                payVipWithDialog(channel, vipGoodsBean, null);
            }
        };
        RealNameGuard.checkAntiAddiction(getActivity(), initRunnable, true, "", null);
    }

    /**
     * Handles request code 101. On RESULT_OK it pays for the current VIP goods through the channel
     * from PayChannelList2.createAlipayChannel, with no popup to dismiss.
     */
    public final void onVipPayResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            VipGoodsBean vipGoodsBean = getVipGoods();
            if (vipGoodsBean != null) {
                payVipWithDialog(PayChannelList2.createAlipayChannel(), vipGoodsBean, null);
            }

        }
    }

    /**
     * Always returns a CombineGoodsBean, and either part may be null. refreshFooter relies on that
     * type when it casts the result.
     */
    public final GoodsBean buildCombineGoods() {
        VipGoodsBean vipGoodsBean = getVipGoods();
        PageTransGoodsBean pageTransGoodsBean = getPageTransGoods();
        CombineGoodsBean combineGoodsBean = new CombineGoodsBean();
        combineGoodsBean.setVipGoodsBean(vipGoodsBean);
        combineGoodsBean.setPageTransGoodsBean(pageTransGoodsBean);
        return combineGoodsBean;
    }

    public PageTransGoodsBean getPageTransGoods() {
        GoodsBean goodsBean = goodsMap.get("translation-package");
        if (goodsBean instanceof PageTransGoodsBean) {
            return (PageTransGoodsBean) goodsBean;
        }
        return null;
    }

    public VipGoodsBean getVipGoods() {
        GoodsBean goodsBean = goodsMap.get("member-package");
        if (goodsBean instanceof VipGoodsBean) {
            return (VipGoodsBean) goodsBean;
        }
        return null;
    }

    /**
     * Builds the page in a fixed order: header, footer, the four card types, the model,
     * pull-to-refresh, the coupon from the arguments, the view-model observers and the RxBus
     * subscription. loadPaymentData comes last because it needs goodsManager and selectedCoupon.
     */
    public final void initPage(Context context) {
        String entrance = "";
        refreshListener = new RefreshListener(TransFragment.this, context);
        if (getArguments() != null) {
            entrance = getArguments().getString("entrance");
            finishAfterPay = getArguments().getBoolean("finishAfterPay");
        }
        headerPresenter = new HeaderCard(entrance);
        headerPresenter.setFragment(this);
        purchaseFooter = rootView.findViewById(R.id.v_vip_purchase_footer);
        purchaseFooter.setHost(this);
        // Either footer flag shows the new purchase footer; otherwise the older pay layout is made
        // visible.
        if (VipStatus.isPurchaseFooterEnabled() || VipStatus.isPurchaseFooterV2Enabled()) {
            purchaseFooter.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_new_pay_layout).setVisibility(View.VISIBLE);
        }
        cardAdapter = new ContainerEngine(this);
        goodsManager = new VipMemberModel(entrance);
        PullRefreshLayout scrollLayout = rootView.findViewById(R.id.game_mall_pull_refresh);
        cardAdapter.setRefreshLayout(scrollLayout);
        cardAdapter.registerCard("member-package", MemberPackageCard.class);
        cardAdapter.registerCard("member-benefit", BenefitCard.class);
        cardAdapter.registerCard("translation-package", TranslationPackageCard.class);
        cardAdapter.registerCard("sale-service", SaleServiceCard.class);
        scrollLayout.setLoadingColor(Color.parseColor(""));
        scrollLayout.setOnPullRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads member info with no coupon and empties goodsMap, so the user's
                // selection is rebuilt from the reloaded cards.
                goodsManager.loadMemberInfo(rootView.getContext(), null, TransFragment.this);
                goodsMap.clear();
            }
        });

        Bundle bundle = getArguments();
        // A coupon passed in the arguments becomes the selection. Without one, couponLoadPending
        // asks loadCouponsIfNeeded to pick one later. While DiamondManager reports its UI is
        // shown, neither happens.
        if (bundle != null && !DiamondManager.getInstance().isDiamondShown()) {
            CouponBean couponBean = bundle.getParcelable("couponBean");
            if (couponBean != null) {
                selectedCoupon = CouponUtil.handlerFor(couponBean);
            } else {
                couponLoadPending = true;
            }
        }

        paymentChannelViewModel.getChannels().observe(
                getViewLifecycleOwner(),
                new Observer<List<PaymentChannel>>() {
                    @Override
                    public void onChanged(List<PaymentChannel> channels) {
                        purchaseFooter.setPaymentChannels(channels);
                    }
                });
        // The activity-scoped view model announces used coupons. When the used id is the selected
        // one, the selection is dropped; either way the usable voucher count for types "all", "14"
        // and "10" is recomputed.
        vipMemberViewModel.getCouponUsed().observe(getViewLifecycleOwner(),
                new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if (!TextUtils.isEmpty(selectedCouponId) &&
                                TextUtils.equals(selectedCouponId, s)) {
                            selectedCouponId = "";
                            selectedCoupon = null;
                        }
                        //刷新可用优惠券数量
                        Set couponTypeSet = new HashSet<>(Arrays.asList("all", "14", "10"));
                        List<CouponBean> coupons = CouponUtil.getUsableVouchers(
                                context, couponTypeSet);
                        couponCount = coupons != null ? coupons.size() : 0;
                        refreshFooter();
                        refreshPriceView();
                    }
                });
        // A disposed CompositeDisposable cannot take new subscriptions, so it is replaced before
        // subscribing.
        if (mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(RxBus.getInstance().toObservable(Label.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rx -> onPaymentEvent(rx)));
        loadPaymentData();
    }

    @Override
    public void setupView() {
        initPage(getContext());
    }

    @Override
    public VipMemberContract.Presenter createPresenter() {
        // Passes goodsManager as it stands when the base class calls this, and keeps a typed
        // reference in the presenter field.
        VipMemberPresenter presenter = new VipMemberPresenter(this, goodsManager);
        presenter.requestData("TransFragment");
        presenter.setReferent(this);
        this.presenter = presenter;
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vip_member_fragment;
    }

    /**
     * The loading dialog shown here is hidden in onPageLoaded; the current selectedCoupon is sent
     * with the request.
     */
    public final void loadPaymentData() {
        Context context = getContext();
        showLoading(context.getString(R.string.loading));
        goodsManager.loadMemberInfo(context, selectedCoupon, this);
    }

    /**
     * Calls both selectGoods before combining the results, so a matching item is selected on both
     * cards even when the first one matches.
     */
    public final boolean hasPendingGoods() {
        boolean isSelectedDiscount = selectGoods("translation-package");
        boolean isSelectedMember = selectGoods("member-package");
        return isSelectedDiscount || isSelectedMember;
    }

    /**
     * After the sections are applied, a purchase that was waiting on login is retried once. Both
     * pending flags are cleared first, so the retry cannot repeat itself.
     */
    @Override
    public void onSectionsLoaded(List<JSONObject> list) {
        for (JSONObject card : list) {
            onSectionLoaded(card);
        }
        if (friendsPayLogin || PayPresenter.isLoginPending()) {
            friendsPayLogin = false;
            PayPresenter.setLoginPending(false);
            purchaseFooter.onPurchaseClick();
        }
    }

    /**
     * Each section carries its id under the "" key, and a null or empty id is ignored. An id equal
     * to the header presenter's getUserId value refreshes the header instead of a card.
     */
    @Override
    public void onSectionLoaded(JSONObject card) {
        if (card == null) {
            return;
        }
        String cardId = card.getString("");
        if (StringUtils.isEmpty(cardId)) {
            return;
        }
        if (cardId.equals(headerPresenter.getUserId())) {
            headerPresenter.refresh(card, 0);
            return;
        }
        cardAdapter.updateCard(cardId, card);
        // Translation data refreshes the wrapper. For the member package, an existing selection is
        // replaced by the card's selected goods when that is a different instance, through
        // updateGoods.
        if (cardId.equals("translation-package")) {
            parseWrapper(card);
        } else if (cardId.equals("member-package")) {
            GoodsBean oGoods = goodsMap.get(cardId);
            if (oGoods != null) {
                JSONObject property = cardAdapter.findCard(cardId);
                VipGoodsBean nGoods = VipMemberModel.getSelectedVipGoods(property);
                if (nGoods != null && nGoods != oGoods) {
                    updateGoods(cardId, property.getString("price"), nGoods, true);
                }
            }
        }
    }

    @Override
    public void showWxConfig(WXconfig wxConfig) {
        // Shows the prompt only while the activity is alive. Confirm reports a click and opens the
        // configured app id and deeplink; cancel only reports.
        if (wxConfig != null && getActivity() != null && !getActivity().isDestroyed()) {
            final String title = wxConfig.getPopTitle();
            final String content = wxConfig.getPopContent();
            String confirmText = wxConfig.getPopConfirmText();
            String cancelText = wxConfig.getPopCancelText();
            String dialogName = "";
            if (VipStatus.isVipOwner()) {
                dialogName = "";
            } else {
                dialogName = "";
            }
            String finalDialogName = dialogName;
            DialogUtil.showConfirmDialog(activity, title, content, cancelText, confirmText, new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.dialog_name = finalDialogName;
                    biEventClick.button_function = "";
                    biEventClick.button_name = "";
                    BiUploadHelper.getInstance().reportClick(biEventClick);
                    WeixinJumper.jumpWithConfig(getContext(), wxConfig.appid, wxConfig.deeplink, wxConfig, null);
                }
            }, new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.dialog_name = finalDialogName;
                    biEventClick.button_function = "";
                    biEventClick.button_name = "";
                    BiUploadHelper.getInstance().reportClick(biEventClick);
                }
            }, null);

            BiEventDialogShow dialogShow = new BiEventDialogShow();
            dialogShow.dialog_name = dialogName;
            BiUploadHelper.getInstance().reportEvent(dialogShow);

            // Sets the flag that shouldShowVipCoupon checks, so this prompt appears at most once
            // for that preference store.
            SharedPrefsHelper.getInstance(context, "sp_config").putBoolean("sp_key_get_vip_coupon", true);//记录已经显示过
        }
    }

    /**
     * Selects the item that matches selectedCoupon on one card. The translation card keeps its
     * items under "items" with goods in "goodsBean"; the member card uses "mobileItems" and
     * "vipGoodsBean". It returns false for no coupon, no card, an empty list, an unknown card or
     * no match.
     */
    public final boolean selectGoods(String cardId) {
        if (selectedCoupon == null) {
            return false;
        }
        JSONObject property = cardAdapter.findCard(cardId);
        if (property == null) {
            return false;
        }
        String goodsKey = "";
        String itemsKey = "";
        List<JSONObject> mobileItems = null;
        if ("translation-package".equals(cardId)) {
            itemsKey = "items";
            mobileItems = (List<JSONObject>) property.get("items");
        } else if ("member-package".equals(cardId)) {
            itemsKey = "mobileItems";
            mobileItems = (List<JSONObject>) property.get("mobileItems");
        }
        if (ListUtil.isEmpty(mobileItems)) {
            return false;
        }
        if ("translation-package".equals(cardId)) {
            goodsKey = "goodsBean";
        } else if ("member-package".equals(cardId)) {
            goodsKey = "vipGoodsBean";
        }
        if (TextUtils.isEmpty(goodsKey)) {
            return false;
        }
        int index = VipMemberModel.findCouponMatchIndex(selectedCoupon, mobileItems, goodsKey);

        if (index == -1) {
            return false;
        }
        JSONObject selectItem = mobileItems.get(index);
        Object goodsObj = selectItem.get(goodsKey);
        if (!(goodsObj instanceof GoodsBean)) {
            return false;
        }
        // The matched goods enter goodsMap before the card is updated, so price and footer code
        // see the new choice.
        goodsMap.put(cardId, (GoodsBean) goodsObj);
        List<JSONObject> needChanges = new ArrayList<>();
        // Only items whose flag must change are updated. For example, with three items, item 0
        // selected and a match at 2, item 0 gets false and item 2 gets true, while item 1 is left
        // alone.
        for (int i = 0; i < mobileItems.size(); i++) {
            JSONObject currentItem = mobileItems.get(i);
            boolean selected = i == index;
            if (currentItem.getBooleanValue("selected") == selected) {
                continue;
            }
            JSONObject changed = new JSONObject();
            changed.put("", currentItem.getString(""));
            changed.put("selected", selected);
            needChanges.add(changed);
        }
        for (JSONObject changed : needChanges) {
            String id = changed.getString("");
            cardAdapter.updateItem(cardId, id, changed);
        }
        // Reached only with index not -1, so this always returns true.
        return index != -1;
    }

    /**
     * Returns early once the fragment has no context or the card id is empty. A deselection
     * removes the card's goods from goodsMap.
     */
    public void updateGoods(String cardId, String price, GoodsBean goods, boolean isSelected) {
        if (getContext() == null) {
            return;
        }

        if (StringUtils.isEmpty(cardId)) {
            return;
        }
        if (isSelected) {
            goodsMap.put(cardId, goods);
        } else {
            goodsMap.remove(cardId);
        }
        VipGoodsBean vipGoodsBean = getVipGoods();
        // Keeps the model's selected VIP goods in step with the member card, whichever card
        // changed.
        if (TextUtils.equals(cardId, "member-package")) {
            goodsManager.setSelectedVipGoods(vipGoodsBean);
        }
        //非组合支付或已选自动续费时，清除另一张卡片的选中项
        if (!VipStatus.isCombinePayEnabled()
                || vipGoodsBean != null && vipGoodsBean.isAutoRenew()) {
            String otherCardId = "member-package".equals(cardId) ? "translation-package" : "member-package";
            clearSelectedItems(otherCardId);
        }
        refreshFooter();
        updatePriceDisplay();
        // Payment channels are reloaded for the new goods pair, and the footer receives them
        // through the observer in initPage.
        paymentChannelViewModel.loadPaymentChannels(buildCombineGoods());
    }

    /**
     * Builds and starts one payment request for the view lifecycle, with selectedCouponId in the
     * order-id slot. The callback is created per request and reads request and charge from
     * PayErrorMessages.
     */
    public final void startPayment(PaymentChannel channel, GoodsBean goods) {
        new PaymentRequest.Builder()
                .setContext(activity)
                .setLifecycle(getViewLifecycleOwner().getLifecycle())
                .setChannel(channel.getPaySceneId())
                .setPayType(channel.getPayTypeId())
                .setPayMethod(channel.getTypeId())
                .setOrderId(selectedCouponId)
                .setGoods(goods)
                .setCallback(new PayErrorMessages() {
                    @Override
                    public boolean checkResult() {
                        LogUtil.e("TransFragment", "checkPayResult: " + request + "-" + charge);
                        if (charge != null) {
                            VipMemberPresenter presenter = TransFragment.this.presenter;
                            if (presenter != null && presenter.verifyAndWait(charge.getChargeId())) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onCancelled() {
                        LogUtil.e("TransFragment", "onPayCancel: " + request + "-" + charge);
                        ToastUtil.show(context, ResourceUtil2.getString(context, "goods_pay_cancel"));
                        Goods goods = null;
                        VipGoodsBean vipGoodsBean = null;
                        PageTransGoodsBean pageTransGoodsBean = null;
                        if (request != null) {
                            goods = request.getGoods();
                        }
                        int requestCode = -1;
                        if (request != null) {
                            requestCode = request.getPayMethod();
                        }
                        // Splits the goods into their VIP and translation parts so each part is
                        // tracked as cancelled on its own.
                        if (goods instanceof CombineGoodsBean) {
                            CombineGoodsBean won = (CombineGoodsBean) goods;
                            vipGoodsBean = won.getVipGoodsBean();
                            pageTransGoodsBean = won.getPageTransGoodsBean();
                        } else if (goods instanceof VipGoodsBean) {
                            vipGoodsBean = (VipGoodsBean) goods;
                        } else if (goods instanceof PageTransGoodsBean) {
                            pageTransGoodsBean = (PageTransGoodsBean) goods;
                        }

                        if (vipGoodsBean != null) {
                            trackVipPurchase(vipGoodsBean, PayResultCode.CANCEL, requestCode, vipGoodsBean.actualPrice, rebuyType, selectedCouponId);
                        }

                        if (pageTransGoodsBean != null) {
                            trackPageTransPurchase(pageTransGoodsBean, PayResultCode.CANCEL, requestCode, selectedCouponId);
                        }

                        moveTaskToFront();
                    }

                    @Override
                    public void onFail(int code, @Nullable String channelCode) {
                        LogUtil.e("TransFragment", "onPayError: " + code + "-" + channelCode + "-" + request + "-" + charge);
                        ToastUtil.show(context, PayErrorMessages.getErrorMessage(context, channelCode));

                        // Code 15 starts login and marks login pending, so onSectionsLoaded
                        // retries the purchase afterwards.
                        if (code == 15) {
                            RouterServices.accountRouter.invokeLogin(context);
                            PayPresenter.setLoginPending(true);
                        }
                        Goods goods = null;
                        VipGoodsBean vipGoodsBean = null;
                        PageTransGoodsBean pageTransGoodsBean = null;
                        if (request != null) {
                            goods = request.getGoods();
                        }
                        int payType = -1;
                        if (request != null) {
                            payType = request.getPayType();
                        }
                        int requestCode = -1;
                        if (request != null) {
                            requestCode = request.getPayMethod();
                        }
                        // For pay type 10 failing with code 10, the channel code and goods id are
                        // parsed to show a recharge hint. Any exception from this is only logged.
                        if (payType == 10 && code == 10) {
                            int zzrcode = NumberUtil.parseInt(channelCode);
                            try {
                                int vipId = NumberUtil.parseInt(goods.getId());
                                DiamondManager.getInstance()
                                        .showRechargeHint(context, getChildFragmentManager(),
                                                vipId, zzrcode);
                            } catch (Exception e) {
                                LogUtil.e("TransFragment", "onPayError: " + e);
                            }
                        }

                        if (goods instanceof CombineGoodsBean) {
                            CombineGoodsBean won = (CombineGoodsBean) goods;
                            vipGoodsBean = won.getVipGoodsBean();
                            pageTransGoodsBean = won.getPageTransGoodsBean();
                        } else if (goods instanceof VipGoodsBean) {
                            vipGoodsBean = (VipGoodsBean) goods;
                        } else if (goods instanceof PageTransGoodsBean) {
                            pageTransGoodsBean = (PageTransGoodsBean) goods;
                        }

                        if (vipGoodsBean != null) {
                            // The SDK code is stored on the bean so the tracking methods can
                            // report it as the failure reason.
                            vipGoodsBean.sdkPayResultCodeForBi = code;
                            trackVipPurchase(vipGoodsBean, PayResultCode.ERROR, requestCode, vipGoodsBean.actualPrice, rebuyType, selectedCouponId);
                        }

                        if (pageTransGoodsBean != null) {
                            pageTransGoodsBean.setSdkPayResultCodeForBi(code);
                            trackPageTransPurchase(pageTransGoodsBean, PayResultCode.ERROR, requestCode, selectedCouponId);
                        }
                        moveTaskToFront();
                    }

                    @Override
                    public void onChargeReady() {
                        if (request != null && charge != null) {
                            String orderid = charge.getChargeId();
                            int payType = request.getPayType();
                            Goods finalGoods = request.getGoods();
                            // Writes the charged amount into the goods, so later tracking and
                            // success handlers use the amount actually charged.
                            String goodsType = !(finalGoods instanceof VipGoodsBean) && !(finalGoods instanceof CombineGoodsBean) ? ""
                                    : rebuyType == 1 ? "" : "";
                            if (finalGoods instanceof GoodsBean) {
                                ((GoodsBean) finalGoods).actualPrice = charge.getAmount();
                            }
                            PayPresenter.uploadPayRecord(context, orderid, payType,
                                    "",
                                    "", goodsType);
                        }
                    }

                    @Override
                    public void onPaid() {
                        LogUtil.e("TransFragment", "onPaySuccess: " + request + "-" + charge);
                        super.onPaid();
                        ToastUtil.show(context, ResourceUtil2.getString(context,
                                "goods_pay_success"));

                        Goods goods = null;
                        if (request != null) {
                            goods = request.getGoods();
                        }
                        int requestCode = -1;
                        if (request != null) {
                            requestCode = request.getPayMethod();
                        }

                        // Announcing the coupon as used makes the observer in initPage drop the
                        // selection and recount vouchers.
                        if (goods instanceof VipGoodsBean || goods instanceof CombineGoodsBean) {
                            vipMemberViewModel.setCouponUsed(selectedCouponId);
                        }
                        Goods finalGoods = goods;
                        int finalRequestCode = requestCode;
                        // The success handlers and the voucher refresh run on an IO thread.
                        // moveTaskToFront and finishing the activity run right away without
                        // waiting for them.
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                VipGoodsBean vipGoodsBean = null;
                                PageTransGoodsBean pageTransGoodsBean = null;
                                if (finalGoods instanceof CombineGoodsBean) {
                                    CombineGoodsBean won = (CombineGoodsBean) finalGoods;
                                    vipGoodsBean = won.getVipGoodsBean();
                                    pageTransGoodsBean = won.getPageTransGoodsBean();
                                } else if (finalGoods instanceof VipGoodsBean) {
                                    vipGoodsBean = (VipGoodsBean) finalGoods;
                                } else if (finalGoods instanceof PageTransGoodsBean) {
                                    pageTransGoodsBean = (PageTransGoodsBean) finalGoods;
                                }

                                if (vipGoodsBean != null) {
                                    onVipPaySuccess(context, finalRequestCode, vipGoodsBean, selectedCouponId);
                                }

                                if (pageTransGoodsBean != null) {
                                    onPageTransPaySuccess(context, finalRequestCode, pageTransGoodsBean, selectedCouponId);
                                }
                                GSUtil.refreshVoucherInfo(context);
                            }
                        });
                        moveTaskToFront();
                        if (finishAfterPay && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    }

                    @SuppressLint("MissingPermission")
                    public void moveTaskToFront() {
                        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        Activity activity = getActivity();
                        if (manager == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        int id = activity.getTaskId();
                        if (id != -1) {
                            manager.moveTaskToFront(id, ActivityManager.MOVE_TASK_WITH_HOME);
                        }
                    }
                })
                .toPay();
    }

    /**
     * The footer's purchase entry point. It requires translation goods, and requires login when
     * the VIP goods auto-renew.
     */
    @Override
    public void onPayChannelSelected(@NonNull PaymentChannel channel) {
        PageTransGoodsBean pageTransGoodsBean = getPageTransGoods();
        if (pageTransGoodsBean == null) {
            ToastUtil.show(context, "");
            return;
        }
        VipGoodsBean vipGoodsBean = getVipGoods();
        if (vipGoodsBean != null && vipGoodsBean.isAutoRenew()
                && !UserInfoHelper.getInstance().isLoggedIn(context)) {
            RouterServices.accountRouter.invokeLogin(context);
            return;
        }
        CombineGoodsBean combine = new CombineGoodsBean();
        if (vipGoodsBean != null) {
            vipGoodsBean.setGoodsType(1);
            combine.setVipGoodsBean(vipGoodsBean);
        }
        // Auto-renew VIP with a non-zero hasSecondFrame asks for confirmation first. That combine
        // never gets the translation goods, so showCombineGoods takes its VIP-only branch;
        // otherwise translation goods are added as type 10 and the combined branch runs.
        if (vipGoodsBean != null && vipGoodsBean.isAutoRenew() && vipGoodsBean.hasSecondFrame != 0) {
            VipAutoRenewConfirmDialog dialog = VipAutoRenewConfirmDialog.create(vipGoodsBean.internal_desc, vipGoodsBean.getUnit_price(), vipGoodsBean.getPrice(), vipGoodsBean.periodicalVipTitle);
            dialog.setConfirmCallback(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    showCombineGoods(channel, combine);
                    return null;
                }
            });
            dialog.show();
        } else {
            pageTransGoodsBean.setGoodsType(10);
            combine.setPageTransGoodsBean(pageTransGoodsBean);
            showCombineGoods(channel, combine);
        }
    }

    /**
     * Final buy type 11 was set in showPayway for the discounted translation purchase. It extends
     * VIP locally by one month and refreshes the header. The remaining translation count is
     * refreshed in every case.
     */
    public void onPageTransPaySuccess(Context context, int payType, PageTransGoodsBean pageTransGoodsBean, String couponId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (pageTransGoodsBean.getFinalBuyType() == 11) {
                    VipGoodsBean goodsBean = new VipGoodsBean();
                    goodsBean.unit = "month";
                    goodsBean.length = 1;
                    goodsBean.title = "";
                    VipUtil.extendVipTime(getContext(), goodsBean.unit, goodsBean.length, goodsBean.title);
                    RxBus.getInstance().post(new Label("refresh_accelerate_ui"));
                    refreshHeader();//刷新会员头部
                }
                PageTransHelper.getUserPageTransLeaveCount(context, "VipFragment/payOkAfterAction");
            }
        });
        trackPageTransPurchase(pageTransGoodsBean, PayResultCode.SUCCESS, payType, couponId);
    }

    /**
     * Reloads both package sections, extends VIP time on an IO thread and reloads the header. It
     * also marks the red point, broadcasts auto-renew completion inside this app's package, tracks
     * the purchase and refreshes the VIP state.
     */
    public void onVipPaySuccess(Context context, int payType, VipGoodsBean vipGoodsBean, String couponId) {
        goodsManager.loadSection(context, "member-package", TransFragment.this);
        goodsManager.loadSection(context, "translation-package", TransFragment.this);
        VipIncomeUploadUtil.uploadPayForVip(context, vipGoodsBean.getPrice());
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                VipUtil.extendVipTime(context, vipGoodsBean.unit, vipGoodsBean.length, vipGoodsBean.title);
                RxBus.getInstance().post(new Label("refresh_accelerate_ui"));
                //刷新会员头部
                goodsManager.loadSection(context, "member-header", TransFragment.this);
            }
        });
        if (VipStatus.isRedPointEnabled()) {
            markVipRedPoint(couponId);
        }
        if (vipGoodsBean.isAutoRenew()) {
            Intent intent = new Intent(context.getPackageName() + ".action.vip.periodical.pay.finish");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        trackVipPurchase(vipGoodsBean, PayResultCode.SUCCESS, payType, vipGoodsBean.actualPrice, vipGoodsBean.isRebuy, couponId);
        VipManager.getInstance(context).refreshVip();
        if (entrance == 1) {
            VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT_SUSPENSION_BALL_PAY_SUCCESS);
        }
        // The picture preference flag gates the follow-up ad, which is shown only when a
        // "vipbought" config exists, the auto-jump setting is off and the fragment still has a
        // context.
        if (!SharedPrefsHelper.getInstance(context, "sp_config").getBoolean("sp_key_has_save_picture_from_vip_access_dialog", false)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    WXconfig vipConfig = GSUtil.getWxConfig(context, "vipbought");
                    boolean isAutoJump = GSUtil.isSyFriendsEnabled(context);
                    if (vipConfig != null && !isAutoJump && getContext() != null) {
                        PopupHelper.PopupInfo dialogName = new PopupHelper.PopupInfo();
                        dialogName.currentPage = "";
                        WeixinJumper.showAdThenLaunch(context, getChildFragmentManager(), vipConfig, dialogName);
                    }
                }
            };

            // Keeps the config lookup off the main thread. When already on a background thread, as
            // when called from onPaid, it runs inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ThreadPool.io(runnable);
            } else {
                runnable.run();
            }
        }

        // Updates the local pay counters used by BI with this purchase's time and charged amount.
        BiUploadHelper.getInstance().incrementPayCount(context);
        BiUploadHelper.getInstance().setLastPayTime(context, System.currentTimeMillis());
        BiUploadHelper.getInstance().addPayMoney(context, vipGoodsBean.actualPrice);
    }

    @Override
    public void onPageLoaded(JSONObject payload) {
        hideLoading();
        cardAdapter.getRefreshLayout().animateHeaderReset();
        applyPayload(payload);
    }

    @Override
    public void refreshHeader() {
        goodsManager.loadSection(getContext(), "member-header", TransFragment.this);
    }

    @Override
    public boolean canHandleBack() {
        if (UserInfoHelper.getInstance().isUserRealNameMinor(context)) {
            return false;
        }
        if (!VipStatus.isVipUser() && !VipStatus.isVipOwner()) {
            return false;
        }
        return shouldShowVipCoupon();
    }

    /**
     * 刷新价格
     */
    public final void refreshPriceView() {
        updatePriceDisplay();
    }

    /**
     * 刷新底部
     */
    public final void refreshFooter() {
        // Rebuilds the voucher part of the member card and tells the footer whether the coupon
        // allows a discounted purchase. A null voucher property leaves both untouched.
        JSONObject footerProperty = PackageSection.buildVoucherInfo(getContext(), couponCount, selectedCoupon,
                ((CombineGoodsBean) buildCombineGoods()).getVipGoodsBean());
        if (footerProperty == null) {
            return;
        }
        cardAdapter.updateCard("member-package", footerProperty);
        boolean couponAllowDiscountPurchase = PackageSection.isCouponDiscountAllowed(couponCount, selectedCoupon, (CombineGoodsBean) buildCombineGoods());
        purchaseFooter.setCouponDiscountEnabled(couponAllowDiscountPurchase);
    }

    /**
     * 清除指定卡片的所有 items 的 selected 字段
     *
     * @param cardId 卡片 ID
     */
    public final void clearSelectedItems(String cardId) {
        // Drops the card's goods from goodsMap and clears the selected flag on each entry of its
        // "items" list. Entries are matched by their "" id.
        goodsMap.remove(cardId);
        JSONObject cardData = cardAdapter.findCard(cardId);
        if (cardData == null) {
            return;
        }
        List<JSONObject> items = (List<JSONObject>) cardData.get("items");
        if (ListUtil.isEmpty(items)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.get(i);
            if (item.getBooleanValue("selected")) {
                String id = item.getString("");
                JSONObject changed = new JSONObject();
                changed.put("selected", false);
                cardAdapter.updateItem(cardId, id, changed);
            }
        }
    }

    /**
     * An empty coupon id does nothing. When the id is in the voucher list, the red-point
     * preference is set to 3.
     */
    public final void markVipRedPoint(String couponId) {
        if (StringUtils.isEmpty(couponId)) {
            return;
        }
        List<CouponBean> list = CouponUtil.getVoucherList(context);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).id, couponId)) {
                    SharedPrefsHelper.getInstance(context, "sp_config").putInt("sp_acc_card_open_vip_red_point", 3);
                }
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Marks the page loaded, parses the property before handing the payload to the cards, and then
     * re-applies any selected coupon so prices reflect it.
     */
    public void applyPayload(JSONObject payload) {
        if (payload != null) {
            payload.isEmpty();
        }
        if (!dataLoaded) {
            dataLoaded = true;
        }
        parseProperty(payload);
        cardAdapter.setData(payload);
        if (selectedCoupon != null) {
            applyCoupon(selectedCoupon.getCoupon());
            refreshFooter();
            refreshPriceView();
        }
    }

    /**
     * notifyParentFlow touches the parent fragment, so it is always run on the main thread.
     */
    public final void postRefresh(boolean finishLoading) {
        Runnable runnable = () -> notifyParentFlow(finishLoading);
        if (ThreadUtils.isMainThread()) {
            runnable.run();
        } else {
            ThreadPool.mainThread(runnable);
        }

    }

    /**
     * The dialog is built once and reused, and a second show while it is visible is skipped.
     */
    public final void showDisabledDialog() {
        if (purchaseDisableDialog == null) {
            purchaseDisableDialog = PeriodicalSubscribedDialogFactory.buildPeriodicalSubscribedDialog(getContext());
        }
        if (purchaseDisableDialog.isShowing()) {
            return;
        }
        purchaseDisableDialog.show();
    }

    /**
     * Shows the coupon only while the current time in seconds lies within its start and end times,
     * inclusive, and the coupon is unused. Any previous dialog is dismissed first, and exceptions
     * while showing are swallowed.
     */
    public void showCouponDialog(CouponBean couponBean) {
        long current = System.currentTimeMillis() / 1000;
        if (ActivityUtils.isActivityFinished(getActivity())) {
            return;
        }
        if (couponBean != null && current >= couponBean.startTime && current <= couponBean.endTime && !couponBean.alreadyUsed()) {
            try {
                dismissCouponDialog();
                couponDialog = EZCouponDialog.create(couponBean, () -> {
                    return onCouponDialogDismissed(couponBean);
                });
                if (couponDialog.isVisible()) {
                    return;
                }
                // The "dialog_trans" tag lets dismissCouponDialog find the fragment again; the
                // coupon is also recorded as shown.
                couponDialog.showWithTag("dialog_trans");
                CouponUtil.markDialogShown(couponBean.id);
                BiEventDialogShow dialogShow = new BiEventDialogShow();
                dialogShow.current_page = "";
                dialogShow.dialog_name = "\u4f1a\u5458\u9875\u9762_\u4f18\u60e0\u5238\u5f39\u7a97";
                dialogShow.dialog_type = "";
                BiUploadHelper.getInstance().reportEvent(dialogShow);
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Dismisses allowing state loss, then removes any fragment still tagged "dialog_trans"
     * synchronously, so no stale coupon dialog survives. A dialog with no fragment manager is left
     * as is.
     */
    public final void dismissCouponDialog() {
        if (couponDialog == null) {
            return;
        }
        EZCouponDialog dialog = couponDialog;
        if (dialog == null || dialog.getFragmentManager() == null) {
            return;
        }
        dialog.dismissAllowingStateLoss();
        Fragment mDialogFragment = dialog.getFragmentManager().findFragmentByTag("dialog_trans");
        if (mDialogFragment instanceof EZCouponDialog) {
            EZCouponDialog d = (EZCouponDialog) mDialogFragment;
            dialog.getFragmentManager().beginTransaction().remove(d).commitNowAllowingStateLoss();
        }
        couponDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("TransFragment", "onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);
        // 100 is the coupon picker result and 101 the VIP pay retry; other codes only reach the
        // superclass.
        switch (requestCode) {
            case 100:
                onCouponResult(resultCode, data);
                break;
            case 101:
                onVipPayResult(resultCode, data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each login-status broadcast reloads the member header; it is registered in onCreateView and
     * unregistered in onDestroyView.
     */
    public final BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshHeader();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentChannelViewModel = ViewModelProviders.of(this).get(PaymentChannelViewModel.class);
        // The channel model is scoped to this fragment. The member model is scoped to the
        // activity, so coupon-used events are shared with other fragments of the same activity.
        vipMemberViewModel = ViewModelProviders.of(requireActivity()).get(VipMemberViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtenor.check.login.status.finished");
        //Watch the login status
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                loginStatusReceiver, filter);
        return rootView;
    }

    /**
     * Update member price text
     */
    public final void updatePriceDisplay() {
        // Sums the prices and applies the coupon, and sets selectedCouponId only when the coupon
        // matches. For example, VIP "30" with unit "month" gives a discount, so a translation
        // priced 20 counts its vip_price of 15; the original is 45, and a total coupon then
        // discounts 45.
        JSONObject property = new JSONObject();
        VipGoodsBean vipGoodsBean = getVipGoods();
        PageTransGoodsBean pageTransGoodsBean = getPageTransGoods();
        boolean couponSelected = false;
        property.put("autoRenew", false);

        if (selectedCoupon != null && selectedCoupon.matches(vipGoodsBean, pageTransGoodsBean)) {
            selectedCouponId = selectedCoupon.getCoupon().id;
            couponSelected = true;
        } else {
            selectedCouponId = "";
        }
        float originPrice = 0;
        float finalPrice = 0;
        if (vipGoodsBean != null) {
            try {
                // An unparsable VIP price counts as 0, so only the translation price is shown.
                originPrice = Float.parseFloat(vipGoodsBean.getPrice());
                finalPrice = originPrice;
            } catch (Exception e) {
                originPrice = 0;
                finalPrice = 0;
            }
        }
        if (pageTransGoodsBean != null) {
            float pageTransPrice = isVipDiscounted(vipGoodsBean) ? pageTransGoodsBean.getVip_price() : pageTransGoodsBean.getPrice();
            originPrice += pageTransPrice;
            //仅购买翻译套餐时按翻译价格计算优惠
            if (couponSelected && selectedCoupon.appliesToPageTrans() && vipGoodsBean == null && (float) selectedCoupon.applyDiscount(pageTransPrice) > 0) {
                pageTransPrice = (float) selectedCoupon.applyDiscount(pageTransPrice);
            }
            finalPrice += pageTransPrice;
        }
        //按总价计算优惠
        if (couponSelected) {
            if (selectedCoupon.appliesToTotal()) {
                // A total discount that is not positive keeps the undiscounted total. The
                // all-VIP-types branch below applies the discount without that check.
                if ((float) selectedCoupon.applyDiscount(finalPrice) > 0) {
                    finalPrice = (float) selectedCoupon.applyDiscount(finalPrice);
                }
            } else if (selectedCoupon.isAllVipTypes() && selectedCoupon.isApplicableVip(vipGoodsBean)) {
                finalPrice = (float) selectedCoupon.applyDiscount(finalPrice);
            }
        }

        // Non-positive totals are sent as empty price text.
        if (finalPrice > 0) {
            property.put("price", String.format("", finalPrice));
        } else {
            property.put("price", "");
        }


        if (originPrice > 0) {
            property.put("originPrice", String.format("", originPrice));
        } else {
            property.put("originPrice", "");
        }
        purchaseFooter.bindPriceData(property);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onCreate();
        }
        refreshHeader();
        if (dataLoaded) {
            if (presenter != null) {
                presenter.showNotice();
            }
        }
        if (VipStatus.isVipUser() || VipStatus.isVipOwner()) {
            userId = UserInfoHelper.getInstance().getUserId(context);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (presenter != null) {
            presenter.onStop();
        }
        // Every time the page becomes visible, a coupon is picked when one is pending or none is
        // selected.
        loadCouponsIfNeeded();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (presenter != null) {
            presenter.onLoginChanged();
        }
        // Resetting to 0 means the suspension-ball upload steps apply only until the page is first
        // hidden.
        entrance = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onUserInfoChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.release();
        }
        if (refreshListener != null) {
            refreshListener.unregisterActions();
        }
        if (goodsManager != null) {
            goodsManager.quit();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginStatusReceiver);
        dismissCouponDialog();
    }

    /**
     * While DiamondManager reports its UI is shown, the selection is cleared and nothing else
     * happens. A null coupon keeps the current selection, and a coupon with no handler leaves
     * selectedCoupon null.
     */
    public final void applyCoupon(CouponBean couponBean) {
        if (DiamondManager.getInstance().isDiamondShown()) {
            selectedCoupon = null;
            return;
        }
        if (couponBean == null) {
            return;
        }
        selectedCoupon = CouponUtil.handlerFor(couponBean);
        if (selectedCoupon == null) {
            return;
        }

        // The footer always refreshes. The price refreshes only when some card item matched the
        // coupon and was selected.
        boolean isSelect = hasPendingGoods();
        refreshFooter();
        if (isSelect) {
            refreshPriceView();
        }
    }

    /**
     * Only a real PageTransGoodsBeanWrapper replaces the wrapper, so a section without one keeps
     * the previous value.
     */
    public final void parseWrapper(JSONObject property) {
        Object object = property.get("transGoodsBeanWrapper");
        if (object instanceof PageTransGoodsBeanWrapper) {
            transGoodsBeanWrapper = (PageTransGoodsBeanWrapper) object;
        }
    }


    /**
     * 解析property
     */
    public final void parseProperty(JSONObject payload) {
        if (payload == null) {
            return;
        }
        JSONObject property = payload.getJSONObject("property");
        if (property == null) {
            return;
        }
        parseWrapper(property);
        Object object = property.get("vipGoodsBean");
        if (object instanceof VipGoodsBean) {
            VipGoodsBean goodsBean = (VipGoodsBean) object;
            goodsMap.put("member-package", goodsBean);
        }
        couponCount = property.getIntValue("voucherCount");
        rebuyType = property.getIntValue("isRebuy");
        JSONObject header = property.getJSONObject("header");
        if (header != null) {
            View view = rootView.findViewById(R.id.rl_head);
            headerPresenter.setView(view);
            headerPresenter.bindView(view, header, 0);
        }
        JSONObject footer = property.getJSONObject("footer");
        if (footer != null) {
            purchaseFooter.bindPriceData(footer);
        }
        // vipPrice is refreshed from whatever member goods goodsMap holds, including goods
        // selected earlier.
        if (goodsMap.get("member-package") != null) {
            vipPrice = StringUtils.formatPrice(((VipGoodsBean) goodsMap.get("member-package")).getPrice());
        }
    }

    public final boolean isVipDiscounted(VipGoodsBean vipGoodsBean) {
        // True when the wrapper's discount flag is 1, or when VIP goods exist with a unit other
        // than "day". For example, a "month" unit counts as discounted even without a wrapper.
        return (transGoodsBeanWrapper != null && transGoodsBeanWrapper.is_discount() == 1) || (vipGoodsBean != null && !TextUtils.equals(vipGoodsBean.unit, "day"));
    }

    @Override
    public void hideLoading() {
        if (loadingDialog == null) {
            return;
        }
        // Skips dismissing once the activity is finishing.
        if (loadingDialog != null && loadingDialog.isShowing()
                && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLoading(String msg) {
        // Created once and reused. The key listener returns false, so keys such as back keep their
        // default handling, and a dialog already showing is not shown again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context) {
                @Override
                public void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            return false;
                        }
                    });
                }
            };
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.showWithMessage(msg);
    }

    @Override
    public void showProgress(String msg) {
        showLoading(msg);
    }

    /**
     * Skips only when nothing is pending and a coupon is already selected. Otherwise the parent is
     * marked as loading and the coupon is chosen off the main thread.
     */
    public final void loadCouponsIfNeeded() {
        if (!couponLoadPending && selectedCoupon != null) {
            return;
        }
        Set couponTypeSet = new HashSet<>(Arrays.asList("all", "14", "10"));
        postRefresh(false);
        ThreadPool.io(() -> {
            checkCouponDialogAndSelect(couponTypeSet);
        });
    }

    /**
     * Takes the first voucher and stores it in the arguments, so a rebuilt page reads it back in
     * initPage as the preset coupon.
     */
    public final void applyFirstCoupon(List<CouponBean> couponBeans) {
        if (couponBeans == null || couponBeans.size() == 0) {
            return;
        }
        CouponBean couponBean = couponBeans.get(0);
        if (couponBean == null) {
            return;
        }
        getArguments().putParcelable("couponBean", couponBean);
        selectedCoupon = CouponUtil.handlerFor(couponBean);
        applyCoupon(couponBean);
    }

    @Override
    public void trackParams(@NotNull TrackParams params) {
        params.mainPage("");
        params.put("game_from", GSUtil.getForgroundGame());
    }

    @Override
    public void refreshAllGoods() {
        List<String> cardIds = new ArrayList<>();
        cardIds.add("member-package");
        cardIds.add("translation-package");
        // Reloads both package cards, passing the current goods and coupon so the model can keep
        // the selection.
        goodsManager.loadSections(getContext(), cardIds, goodsMap, selectedCoupon, this);
    }

    @Override
    public void onVouchersLoaded(List<CouponBean> list) {
        // A pending pick takes the first loaded voucher before the check below runs.
        if (couponLoadPending && selectedCoupon == null) {
            couponLoadPending = false;
            applyFirstCoupon(list);
        }
        boolean found = false;
        // The selection survives only when selectedCouponId, set by updatePriceDisplay, is
        // non-empty and appears in the list; otherwise both coupon fields are cleared. The count
        // updates only in that lookup case.
        if (list != null && !StringUtils.isEmpty(selectedCouponId)) {
            couponCount = list.size();
            for (CouponBean couponBean : list) {
                if (selectedCouponId.equals(couponBean.id)) {
                    found = true;
                    break;
                }
            }
        }
        //已选优惠券不在列表中时清除选择
        if (!found) {
            selectedCouponId = "";
            selectedCoupon = null;
        }
        refreshFooter();
    }

    @Override
    public void updateView() {
        goodsManager.loadSection(context, "member-header", TransFragment.this);
    }

    /**
     * Dismisses the popup if one is showing. A type-3 channel needs a login, which the purchase
     * waits on through friendsPayLogin, and takes its actual price from vipPrice.
     */
    public final void payVipWithDialog(PaymentChannel channel, VipGoodsBean currentVipGoods, PayWayPopup vipPayDialog) {
        if (vipPayDialog != null && vipPayDialog.isShowing()) {
            vipPayDialog.dismiss();
        }
        currentVipGoods.setPayMethod(channel.getPayTypeId());
        currentVipGoods.setGoodsType(1);
        if (channel.getTypeId() == 3) {
            friendsPayLogin = false;
            if (!UserInfoHelper.getInstance().isLoggedIn(context)) {
                friendsPayLogin = true;
                RouterServices.accountRouter.invokeLogin(context);
                return;
            }
            float price = 0;
            try {
                price = Float.parseFloat(vipPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentVipGoods.actualPrice = price;
            LogUtil.d("TransFragment", "FRIENDS_PAY set actualPrice  " + price);
        }
        // Auto-renew VIP needs a specific app package installed; without it a toast is shown and
        // no payment starts.
        if (currentVipGoods.isAutoRenew() && !PackageManagerHelper.getInstance(context).isAppInstalled("com.eg.android.AlipayGphone")) {
            ToastUtil.show(context, context.getString(R.string.share_sdk_not_install_ali));
            return;
        }
        startPayment(channel, currentVipGoods);
    }

    /**
     * Stamps the popup's price, id "0", the channel's pay type id and the goods type onto the
     * combine before the same login check and payment as payPageTrans.
     */
    public final void payCombineWithPopup(PaymentChannel channel, CombineGoodsBean combine, int payType, float actualPrice, PageTransPaywayPopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        combine.actualPrice = actualPrice;
        combine.setId(String.valueOf(0));

        combine.setPayMethod(channel.getPayTypeId());
        combine.setGoodsType(payType);
        if (channel.getTypeId() == 3) {
            friendsPayLogin = false;
            if (!UserInfoHelper.getInstance().isLoggedIn(context)) {
                friendsPayLogin = true;
                LogUtil.i("TransFragment", "callPageTransPayment: friendsPayLogin true");
                RouterServices.accountRouter.invokeLogin(context);
                return;
            }

        }
        startPayment(channel, combine);
    }

    public final void trackPageTransPurchase(PageTransGoodsBean pageTransGoodsBean, int status, int payType, String deductible_bond) {
        BiEventPurchaseGoods purchaseGoods = new BiEventPurchaseGoods();
        purchaseGoods.current_page = "";
        // Type 10 is reported as translation only. Otherwise the combined split gives the VIP part
        // as actualPrice minus vip_price; for example, 45 minus 15 reports 30 for VIP and 15 for
        // translation.
        if (pageTransGoodsBean.getType() == 10) {
            purchaseGoods.goods_type = "";
            purchaseGoods.trans_package_price = String.valueOf(pageTransGoodsBean.actualPrice);
        } else {
            purchaseGoods.goods_type = "\u6c49\u8bd1\u4f1a\u5458\u7ec4\u5408\u5957\u9910";
            purchaseGoods.vip_package_type = "";
            purchaseGoods.vip_package_price = String.valueOf(pageTransGoodsBean.actualPrice - pageTransGoodsBean.getVip_price());
            purchaseGoods.trans_package_price = String.valueOf(pageTransGoodsBean.getVip_price());
        }
        purchaseGoods.account_price = String.valueOf(pageTransGoodsBean.actualPrice);
        purchaseGoods.account_price = String.valueOf(pageTransGoodsBean.actualPrice);
        purchaseGoods.account_num = "1";
        if (status == PayResultCode.SUCCESS) {
            purchaseGoods.is_succeed = "";
        } else if (status == PayResultCode.CANCEL) {
            purchaseGoods.is_succeed = "";
            purchaseGoods.failure_reason = "";
        } else if (status == PayResultCode.ERROR) {
            purchaseGoods.is_succeed = "";
            // The failure reason carries the SDK code that onFail stored on the bean.
            String c = "" + pageTransGoodsBean.getSdkPayResultCodeForBi();
            purchaseGoods.failure_reason = "" + c;
        } else if (status == PayResultCode.NO_STOCK) {
            purchaseGoods.is_succeed = "";
            purchaseGoods.failure_reason = "";
        }
        purchaseGoods.payment_method = PayChannelNames.getChannelName(payType);
        purchaseGoods.trans_package_type = pageTransGoodsBean.getNum() + "";
        purchaseGoods.purchase_entrance = "";
        purchaseGoods.deductible_bond = deductible_bond;
        BiUploadHelper.getInstance().reportPurchaseGoods(purchaseGoods);
    }

    /**
     * Reports one VIP purchase event. The actual price and rebuy type come from the caller rather
     * than the bean, so onChargeReady's charged amount is used when the caller passes actualPrice.
     */
    public final void trackVipPurchase(VipGoodsBean vipGoodsBean, int status, int payType, float actualPrice, int rebuyType, String couponId) {
        BiEventPurchaseGoods purchaseGoods = new BiEventPurchaseGoods();
        purchaseGoods.account_num = "1";
        purchaseGoods.current_page = "";
        purchaseGoods.vip_package_price = vipGoodsBean.getPrice();
        purchaseGoods.goods_type = "";
        purchaseGoods.vip_package_type = vipGoodsBean.title;

        if (status == PayResultCode.SUCCESS) {
            purchaseGoods.is_succeed = "";
        } else if (status == PayResultCode.CANCEL) {
            purchaseGoods.is_succeed = "";
            purchaseGoods.failure_reason = "";
        } else if (status == PayResultCode.ERROR) {
            purchaseGoods.is_succeed = "";
            String c = "" + vipGoodsBean.sdkPayResultCodeForBi;
            purchaseGoods.failure_reason = "" + c;
        } else if (status == PayResultCode.NO_STOCK) {
            purchaseGoods.is_succeed = "";
            purchaseGoods.failure_reason = "";
        }
        purchaseGoods.is_rebuy = rebuyType == 1 ? "" : "";
        purchaseGoods.payment_method = PayChannelNames.getChannelName(payType);
        purchaseGoods.account_price = "" + actualPrice;
        purchaseGoods.purchase_entrance = "";
        purchaseGoods.deductible_bond = couponId;
        BiUploadHelper.getInstance().reportPurchaseGoods(purchaseGoods);
    }

}
