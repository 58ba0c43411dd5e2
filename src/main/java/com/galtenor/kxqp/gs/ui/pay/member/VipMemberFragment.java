/*
 * Runs a VIP purchase page. VipMemberModel loads the page data, a ContainerEngine shows it as
 * cards between a header card and a footer card, and the fragment keeps track of the member and
 * translation packages the user has picked and an optional voucher, so that it can price the
 * footer. A buy click builds a CombineGoodsBean and passes an anti-addiction check and a confirm
 * dialog. Pay channels are then listed on an IO thread, a pay-way popup opens on the main thread,
 * and the chosen channel goes through a per-goods handler into doPay and its PaymentRequest
 * callback. The selectedGoods map, selectedVoucher, selectedVoucherId and payAmount are read and
 * written by pricing, voucher and payment code alike, so a change to one usually needs
 * refreshVoucherList and refreshPrice after it. When it runs as a tab with a shared
 * VipMemberPurchaseFooter, it hides its own header and pay layout and sends price and channels to
 * that footer only while it is the footer's host.
 */
package com.galtenor.kxqp.gs.ui.pay.member;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.ggspace.main.R;
import com.mibelor.payment.Goods;
import com.mibelor.payment.PaymentRequest;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.CombineGoodsBean;
import com.galtenor.kxqp.gs.bean.GoodsBean;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBean;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBeanWrapper;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.PeriodicalSubscribedDialogFactory;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.CouponHandler;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.pay.PageTransPaywayPopupWindow;
import com.galtenor.kxqp.gs.ui.pay.PayModels.Label;
import com.galtenor.kxqp.gs.ui.pay.member.card.BenefitCard;
import com.galtenor.kxqp.gs.ui.pay.member.card.FooterCard;
import com.galtenor.kxqp.gs.ui.pay.member.card.HeaderCard;
import com.galtenor.kxqp.gs.ui.pay.member.card.MemberPackageCard;
import com.galtenor.kxqp.gs.ui.pay.member.card.SaleServiceCard;
import com.galtenor.kxqp.gs.ui.pay.member.card.TranslationPackageCard;
import com.galtenor.kxqp.gs.ui.pay.member.model.VipMemberModel;
import com.galtenor.kxqp.gs.ui.pay.member.model.section.PackageSection;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil;
import com.galtenor.kxqp.gs.zhifu.PayChannelNames;
import com.galtenor.kxqp.gs.zhifu.PayErrorMessages;
import com.galtenor.kxqp.gs.zhifu.PayPresenter;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.gs.ui.view.VipMemberPurchaseFooter;
import config.VipStatus;
import purchase.PurchaseHost;
import vip.ProVipHelper;
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.util.PopupHelper;
import com.galtenor.kxqp.util.RealNameGuard;

import io.github.prototypez.service.account.request.LoginRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipMemberFragment extends BaseLazyFragment implements GameMallVipActivity.BackPressHandler, VipMemberModel.Callback, VipMemberContract.View2, VipMemberContract.PageHost, PurchaseHost {
    /**
     * Created in initPage and unregistered in onDestroyView. The other presenters and the
     * container below are also created in initPage, so they are null until setupView has run.
     */
    RefreshListener refreshListener;
    VipMemberModel memberPresenter;
    HeaderCard headerPresenter;
    FooterCard footerPresenter;
    ContainerEngine pageContainer;
    /**
     * Assigned in initPresenter. Every lifecycle call on it is null-checked, because it can still
     * be unset when those callbacks arrive.
     */
    VipMemberPresenter payPresenter;

    private LoadingDialog loadingDialog;
    /**
     * Set by the first applyVipData and never cleared. onResume and onPageSelected refresh the
     * page only after a first load, so nothing is refreshed against empty cards.
     */
    private boolean hasLoadedData = false;
    /**
     * The number of usable vouchers shown on the member-package card. It comes from page data,
     * from onVouchersLoaded (only while a voucher id is selected) and from onPaid.
     */
    private int voucherCount;
    /**
     * The id of the voucher that currently applies to the priced goods, or empty. refreshPrice
     * rewrites it on every call, doPay sends it as the request's order id, and onPaid uses it to
     * remove the spent coupon.
     */
    private String selectedVoucherId = "";
    /**
     * The payable amount as text. parseProperty sets it to the trimmed package price, and
     * refreshPrice sets it to the price after any voucher. The friends-pay branch of
     * handleVipPayType parses it, and a parse failure there counts as 0.
     */
    private String payAmount = "0";
    /**
     * The goods the user has picked, keyed by card type: "member-package" holds a VipGoodsBean and
     * "translation-package" a PageTransGoodsBean. getVipGoods and getTransGoods return null when
     * the entry is missing or has another type.
     */
    private final Map<String, GoodsBean> selectedGoods = new HashMap<>();
    /**
     * Built from the CouponBean in the page arguments or from the voucher-picker result. It is set
     * to null when a diamond is shown, when the voucher list no longer holds the selected id, and
     * after a paid order used it.
     */
    private CouponHandler selectedVoucher;
    private PageTransGoodsBeanWrapper transGoodsWrapper;
    /**
     * Filled from page data by parseProperty. The value 1 makes the pay-record and purchase
     * reports say the order is a rebuy; the start value -1 and every other value report it as not
     * a rebuy.
     */
    private int isRebuy = -1;
    private CustomDialog tipDialog;
    /**
     * Set when friends pay needs a login first. onSectionsLoaded reads it after the next reload
     * and restarts the purchase through the footer card, then clears it.
     */
    private boolean waitingFriendsLogin = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set from outside through setEntranceType and reset to 0 in onInvisible. Only the value 1
     * changes which VipIncomeUploadUtil steps are uploaded.
     */
    private int entranceType;
    /**
     * Despite its name, this holds the user's membership end date as read in onResume.
     * shouldShowVipCoupon compares it with the current end date.
     */
    private String lastUserId = "";
    /**
     * Read from the "finishAfterPay" argument. When true, a successful payment finishes the
     * hosting activity unless it is already finishing or destroyed.
     */
    private boolean finishAfterPay = false;
    /**
     * On the VIP group page (VipGroupFragment) this page is one tab: the group's header and purchase
     * footer serve it and it lists that tab's packages. Without a footer the page stands alone.
     */
    private VipMemberPurchaseFooter purchaseFooter;
    /**
     * The tab index on the group page. It stays -1 when the page was built with the no-argument
     * constructor and stands alone.
     */
    private int tab = -1;
    /**
     * Created only in footer mode; refreshPrice calls loadPaymentChannels on it only when
     * purchaseFooter is set, and its channels LiveData feeds the shared footer.
     */
    private PaymentChannelViewModel channelModel;

    /**
     * The standalone form: no purchase footer and tab -1, so initPage keeps its own header and pay
     * layout visible.
     */
    public VipMemberFragment() {
    }

    /**
     * The tab form used by the group page: keeping the footer switches initPage into footer mode,
     * and the bundle becomes the fragment arguments that initPage reads.
     */
    public VipMemberFragment(VipMemberPurchaseFooter purchaseFooter, int tab, Bundle bundle) {
        this.purchaseFooter = purchaseFooter;
        this.tab = tab;
        setArguments(bundle);
    }

    @Override
    public BasePresenter createPresenter() {
        return initPresenter();
    }

    @Override
    protected void setupView() {
        initPage(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vip_member_fragment;
    }

    public void setEntranceType(int entranceType) {
        this.entranceType = entranceType;
    }

    /**
     * Builds the page in a fixed order. Presenters and the container come first, then the card
     * types are registered and the pull-to-refresh listener is set, the voucher from the arguments
     * is taken up, and only after that does the first load start, because its callbacks use all of
     * these.
     */
    private void initPage(Context context) {
        refreshListener = new RefreshListener(this, context);
        String entranceName = "";
        if (getArguments() != null) {
            entranceName = getArguments().getString("entrance");
            // A missing "finishAfterPay" key reads as false, so a purchase leaves the activity
            // open by default.
            finishAfterPay = getArguments().getBoolean("finishAfterPay");
        }
        headerPresenter = new HeaderCard(entranceName);
        headerPresenter.setFragment(this);
        footerPresenter = new FooterCard();
        footerPresenter.setFragment(this);
        pageContainer = new ContainerEngine(this);
        memberPresenter = new VipMemberModel(entranceName);
        if (purchaseFooter != null) {
            // In footer mode the model is limited to this tab's goods kind, and the shared footer
            // replaces this page's own header and pay layout.
            memberPresenter.setGoodsKind(goodsKindOfTab());
            rootView.findViewById(R.id.rl_head).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_new_pay_layout).setVisibility(View.GONE);
            channelModel = new ViewModelProvider(this).get(PaymentChannelViewModel.class);
            // The observer is tied to the view lifecycle. Channels reach the shared footer only
            // while this tab is its host, so a tab that is not visible cannot overwrite the footer
            // of the tab that is.
            channelModel.getChannels().observe(getViewLifecycleOwner(), channels -> {
                if (purchaseFooter.isHost(this)) {
                    purchaseFooter.setPaymentChannels(channels);
                }
            });
        }

        PullRefreshLayout refreshLayout = rootView.findViewById(R.id.game_mall_pull_refresh);
        pageContainer.setRefreshLayout(refreshLayout);
        // These four card types are the ones the container can build from page sections;
        // refreshSaleServiceCard and the voucher and goods code refer to cards by these same keys.
        pageContainer.registerCard("member-package", MemberPackageCard.class);
        pageContainer.registerCard("member-benefit", BenefitCard.class);
        pageContainer.registerCard("translation-package", TranslationPackageCard.class);
        pageContainer.registerCard("sale-service", SaleServiceCard.class);

        refreshLayout.setLoadingColor(Color.parseColor("#999999"));
        refreshLayout.setOnPullRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the whole page without a voucher. The selection is
                // cleared right after the load starts, and the reloaded page data can put the
                // default member package back through parseProperty.
                memberPresenter.loadMemberInfo(rootView.getContext(),
                        null,
                        VipMemberFragment.this);
                selectedGoods.clear();
            }
        });

        Bundle bundle = getArguments();
        // The voucher passed in the arguments is ignored while a diamond is shown, in the same way
        // that applyVoucher drops a voucher in that state.
        if (bundle != null && !DiamondManager.getInstance().isDiamondShown()) {
            CouponBean voucherBean = bundle.getParcelable("couponBean");
            if (voucherBean != null) {
                selectedVoucher = CouponUtil.handlerFor(voucherBean);
            }
        }

        loadPageData();
        // A user who is not real-name verified gets the prepay check from GSUtil when the page
        // opens.
        initLoginState();
    }

    /**
     * Tab 0 sells the mobile VIP packages. Tab 1 is the mobile PRO+ tab on the v2 page and for a
     * PRO+ user, the all-platform one otherwise (as VipGroupFragment titles it).
     */
    private int goodsKindOfTab() {
        if (tab == 0) {
            return PackageSection.GOODS_MOBILE;
        }
        // Any tab other than 0 (including the standalone -1) takes this branch, but tab is only
        // not -1 when a purchase footer is present, and only then is the goods kind set.
        return VipStatus.isPurchaseFooterV2Enabled() || ProVipHelper.isProVip()
                ? PackageSection.GOODS_MOBILE_PRO : PackageSection.GOODS_PLATFORM_PRO;
    }

    /**
     * The group page shows this tab and made it its footer's host: the footer takes this page's
     * price and pay channels.
     */
    public void onPageSelected(int position) {
        // Before the first load there is no price to show, so the footer is left alone until
        // applyVipData prices it.
        if (purchaseFooter != null && hasLoadedData) {
            refreshPrice(payAmount);
        }
    }

    /**
     * The group's footer passed its checks: the selected member package is paid through the
     * chosen channel, as the pay-way popup's choice is. Without one the usual purchase runs.
     */
    @Override
    public void onPayChannelSelected(@NonNull PaymentChannel channel) {
        VipGoodsBean vipGoods = getVipGoods();
        // Without a selected member package, for example when only a translation package is
        // picked, the call falls back to onBuyClick and its confirm dialogs.
        if (vipGoods == null) {
            onBuyClick();
            return;
        }
        if (TextUtils.equals(vipGoods.purchase_disable, "1")) {
            showNoStockTip();
            return;
        }
        // A null popup is passed because no pay-way popup was opened for this channel, so the
        // friends-pay branch has nothing to dismiss.
        RealNameGuard.checkAntiAddiction(getActivity(), () -> handleVipPayType(channel, vipGoods, null), true, "会员购买页", null);
    }

    @Override
    public void onResume() {
        // Each resume restarts the pay presenter, reloads the voucher list and stores the current
        // end date for the back-press coupon check. Header, notice and sale-service refresh happen
        // only once data has loaded.
        super.onResume();
        if (payPresenter != null) {
            payPresenter.onCreate();
        }
        if (hasLoadedData) {
            refreshHeader();
            if (payPresenter != null) {
                payPresenter.showNotice();
            }
            refreshSaleServiceCard();
        }
        if (memberPresenter != null) {
            memberPresenter.loadVouchers(getContext(), "vip", this);
        }
        // The end date is stored only in the two A/B variants, which are also the only cases in
        // which canHandleBack calls shouldShowVipCoupon to compare it.
        if (AbTestConfig.isVariantA() || AbTestConfig.isVariantB()) {
            lastUserId = UserInfoHelper.getInstance().getEndDate(context);
        }
    }

    private void loadPageData() {
        Context context = getContext();
        // The loading dialog opened here is closed by onPageLoaded through hideLoading once the
        // model answers.
        showLoading(context.getString(R.string.loading));
        memberPresenter.loadMemberInfo(context, selectedVoucher, this);
    }

    /**
     * Keeps the sale-service card in step with VIP status. A VIP without the card gets it appended
     * after the last card, built from the model's "sale-service" section, and a non-VIP who has
     * the card loses it.
     */
    private void refreshSaleServiceCard() {
        int currentIndex = pageContainer.getCardIndex("sale-service");
        boolean canShow = currentIndex != -1;
        if (UserInfoHelper.getInstance().isVip(context)) {
            if (!canShow) {
                int position = pageContainer.getCardCount();
                // getCardCount is the index just past the last card, so insertion there appends.
                // With 3 cards the new card goes to index 3.
                if (position >= 0) {
                    JSONObject data = memberPresenter.getSection(context, "sale-service");
                    pageContainer.insertCard(position, data);
                }
            }
        } else {
            if (canShow) {
                pageContainer.removeCard("sale-service");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (payPresenter != null) {
            payPresenter.onUserInfoChanged();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (payPresenter != null) {
            payPresenter.onStop();
        }
        // Each time the page becomes visible it reports a page-show statistic and the page-open
        // event for mPageDes.
        StatisticsManager2.getInstance().report(context, 157000, 1, "会员开通页面展示");
        BiUploadHelper.getInstance().reportPageOpenFromDes(mPageDes);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (payPresenter != null) {
            payPresenter.onLoginChanged();
        }
        // The entrance type counts for one visit only: after the page is hidden, later payments
        // upload the direct steps rather than the ones for entrance 1.
        entranceType = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (payPresenter != null) {
            payPresenter.release();
        }
        if (refreshListener != null) {
            refreshListener.unregisterActions();
        }
        if (memberPresenter != null) {
            memberPresenter.quit();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles a full page load: the property block is parsed first, because the card data and the
     * prices below rely on the goods and counts it stores. A carried-over voucher then re-prices
     * the page; without one only footer mode is re-priced.
     */
    void applyVipData(JSONObject data) {
        boolean empty = data == null || data.isEmpty();
        if (!hasLoadedData) {
            hasLoadedData = true;
        }
        parseProperty(data);
        pageContainer.setData(data);
        // With a voucher, refreshVipPrice goes through refreshPrice, which also updates the shared
        // footer, so the footer branch below is needed only when no voucher is selected.
        if (selectedVoucher != null) {
            refreshVoucherList();
            refreshVipPrice();
        } else if (purchaseFooter != null) {
            refreshPrice(payAmount);
        }
    }

    /**
     * Reads the "property" object from the page data and keeps the translation wrapper, the
     * default member package, voucher count, rebuy flag, header and footer data. Entries of an
     * unexpected type are skipped and the old value is kept.
     */
    private void parseProperty(JSONObject data) {
        JSONObject property = data.getJSONObject("property");
        if (property == null) {
            return;
        }
        Object o = property.get("transGoodsBeanWrapper");
        if (o instanceof PageTransGoodsBeanWrapper) {
            transGoodsWrapper = (PageTransGoodsBeanWrapper) o;
        }

        o = property.get("vipGoodsBean");
        if (o instanceof VipGoodsBean) {
            VipGoodsBean vipBean = (VipGoodsBean) o;
            selectedGoods.put("member-package", vipBean);
        }

        // getIntValue gives 0 for a missing key, so page data without these keys resets the
        // voucher count to 0 and makes isRebuy 0 (not a rebuy).
        voucherCount = property.getIntValue("voucherCount");
        isRebuy = property.getIntValue("isRebuy");

        JSONObject header = property.getJSONObject("header");
        if (header != null) {
            View view = rootView.findViewById(R.id.rl_head);
            headerPresenter.setView(view);
            // The header and footer cards are bound to their fixed views here rather than inside
            // the container; in footer mode those views are hidden but are still bound.
            headerPresenter.bindView(view, header, 0);
        }

        JSONObject footer = property.getJSONObject("footer");
        if (footer != null) {
            View view = rootView.findViewById(R.id.ll_new_pay_layout);
            footerPresenter.setView(view);
            footerPresenter.bindView(view, footer, 0);
        }

        if (selectedGoods.get("member-package") != null) {
            // For example, a price of "30.00" is expected to become "30" through trimZeros; this
            // text is what payAmount holds until refreshPrice runs.
            payAmount = StringUtils.trimZeros(((VipGoodsBean) selectedGoods.get("member-package")).getPrice());
        }
    }

    public void refreshHeader() {
        memberPresenter.loadSection(getContext(), "member-header", this);
    }

    @Override
    public void onPageLoaded(JSONObject data) {
        hideLoading();
        // The pull-to-refresh header is reset on every full load, whether the load came from a
        // pull or from loadPageData.
        pageContainer.getRefreshLayout().animateHeaderReset();
        applyVipData(data);
    }

    @Override
    public void onSectionLoaded(JSONObject data) {
        if (data == null) return;;
        // A section is routed by its "id". One equal to the header card's getUserId value
        // refreshes the header; any other id updates the container card of that type.
        String cardType = data.getString("id");
        if (StringUtils.isEmpty(cardType)) {
            return;
        }
        if (cardType.equals(headerPresenter.getUserId())) {
            headerPresenter.refresh(data, 0);
        } else {
            pageContainer.updateCard(cardType, data);
        }
    }

    /**
     * Applies each section in turn. If a friends-pay login or a login after error code 15 is
     * pending, both flags are cleared and the footer card's purchase runs again, so a reload after
     * login resumes the purchase.
     */
    @Override
    public void onSectionsLoaded(List<JSONObject> sections) {
        for (JSONObject section : sections) {
            onSectionLoaded(section);
        }
        if (waitingFriendsLogin || PayPresenter.isLoginPending()) {
            waitingFriendsLogin = false;
            PayPresenter.setLoginPending(false);
            footerPresenter.onPurchase();
        }
    }

    @Override
    public void onVouchersLoaded(List<CouponBean> vouchers) {
        // The count is updated and the list searched only when there is a list and a selected id.
        // In every other case the check below clears the selection. For example, with id "v7" and
        // a list without "v7", both the id and the handler are reset and the card shows no
        // voucher.
        boolean hasTargetVoucher = vouchers != null && !StringUtils.isEmpty(selectedVoucherId);
        boolean targetVoucherExist = false;
        if (hasTargetVoucher) {
            voucherCount = vouchers.size();
            for (CouponBean voucher : vouchers) {
                if (selectedVoucherId.equals(voucher.id)) {
                    targetVoucherExist = true;
                    break;
                }
            }
        }
        if (!targetVoucherExist) {
            selectedVoucherId = "";
            selectedVoucher = null;
        }
        refreshVoucherList();
    }

    /**
     * Removes one kind from the selection and unticks its selected items in the container. It is
     * used to keep member and translation packages from being picked together.
     */
    private void resetGoodsSelection(String type) {
        selectedGoods.remove(type);
        JSONObject card = pageContainer.findCard(type);
        if (card == null) {
            return;
        }
        // Only items whose "selected" flag is true are sent to updateItem, each with a patch that
        // sets it to false.
        List<JSONObject> items = (List<JSONObject>) card.get("items");
        if (ListUtil.isEmpty(items)) {
            return;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            JSONObject item = items.get(i);
            boolean selected = item.getBooleanValue("selected");
            if (selected) {
                String id = item.getString("id");
                JSONObject obj = new JSONObject();
                obj.put("selected", false);
                pageContainer.updateItem(type, id, obj);
            }
        }
    }

    /**
     * Called by the cards when the user ticks or unticks a package. An empty type is ignored. The
     * card's total price is passed on, but refreshPrice computes the price from the selection and
     * does not read it.
     */
    public void onGoodsSelected(String type, String totalPrice, GoodsBean goods, boolean selected) {
        if (StringUtils.isEmpty(type)) return;

        if (selected) {
            selectedGoods.put(type, goods);
        } else {
            selectedGoods.remove(type);
        }
        // Without combine pay only one kind can be picked, so any change to one kind, selecting or
        // deselecting, clears the other. For example, ticking a translation package clears the
        // member package and its price.
        if (!AbTestConfig.isCombinePayEnabled()) {
            if ("member-package".equals(type)) {
                resetGoodsSelection("translation-package");
            } else {
                resetGoodsSelection("member-package");
            }
        }
        refreshVoucherList();
        refreshPrice(totalPrice);
    }

    /**
     * Computes the footer price from the selected member package, the voucher and, with combine
     * pay, the translation package. It writes payAmount and selectedVoucherId as it goes, then
     * pushes "price" and "originPrice" to the footer card and, when this tab hosts it, to the
     * shared footer.
     */
    private void refreshPrice(String totalPrice) {
        JSONObject priceInfo = new JSONObject();
        VipGoodsBean vipGoods = getVipGoods();
        float price;
        float originPrice;
        if (vipGoods != null) {
            // The voucher is used only when it applies to this package. originPrice is then the
            // full price, which the footer can show next to the lower one.
            boolean useVoucher = selectedVoucher != null && selectedVoucher.isApplicableVip(vipGoods);
            price = 0.0F;
            try {
                price = Float.parseFloat(vipGoods.getPrice());
            } catch (Exception e) {
                // an unparsable price counts as 0
            }
            if (useVoucher) {
                // For example, a "30" package with a voucher whose applyDiscount returns 25 gives
                // price 25 and originPrice 30, and the footer shows "25.00" and "30.00".
                float discountedPrice = (float) selectedVoucher.applyDiscount(Double.parseDouble(vipGoods.getPrice()));
                selectedVoucherId = selectedVoucher.getCoupon().id;
                originPrice = price;
                price = discountedPrice;
            } else {
                selectedVoucherId = "";
                originPrice = 0.0F;
            }
            // payAmount is only written when a member package is selected. With only a translation
            // package it keeps its last value.
            payAmount = String.valueOf(price);
            if (AbTestConfig.isVoucherActTypeEnabled() && useVoucher) {
                priceInfo.put("actType", selectedVoucher.getCoupon().actType);
            }
        } else {
            price = 0.0F;
            originPrice = 0.0F;
        }
        PageTransGoodsBean transGoods = getTransGoods();
        // A translation package adds to the total only with combine pay. A non-VIP user who has
        // not picked a member package pays its normal price; any other case uses its VIP price.
        if (transGoods != null && AbTestConfig.isCombinePayEnabled()) {
            float transPrice;
            if (!UserInfoHelper.getInstance().isVip(getContext()) && vipGoods == null) {
                transPrice = transGoods.getPrice();
            } else {
                transPrice = transGoods.getVip_price();
            }
            // This rewrites selectedVoucherId once more, so with a translation package selected
            // the id kept for payment follows whether the voucher fits that package. For example,
            // 25 after the voucher plus a VIP translation price of 10 gives "35.00".
            if (vipGoods != null && selectedVoucher != null && selectedVoucher.isApplicableGoods(transGoods)) {
                transPrice = (float) selectedVoucher.applyDiscount(transPrice);
                selectedVoucherId = selectedVoucher.getCoupon().id;
            } else {
                selectedVoucherId = "";
            }
            price += transPrice;
        }
        // A total of 0 or less, which includes no selection and an unparsable price, shows an
        // empty price instead of "0.00".
        if (price > 0.0F) {
            priceInfo.put("price", String.format("%.2f", price));
        } else {
            priceInfo.put("price", "");
        }
        if (originPrice > 0.0F) {
            priceInfo.put("originPrice", String.format("%.2f", originPrice));
        } else {
            priceInfo.put("originPrice", "");
        }
        footerPresenter.refresh(priceInfo, 0);
        if (purchaseFooter != null && purchaseFooter.isHost(this)) {
            // The shared footer also gets the auto-renew flag of the chosen package, and the pay
            // channels are reloaded for that package, which reaches the footer through the
            // LiveData observer in initPage.
            priceInfo.put("autoRenew", vipGoods != null && vipGoods.isAutoRenew());
            purchaseFooter.bindPriceData(priceInfo);
            channelModel.loadPaymentChannels(vipGoods);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.debug("VipMemberFragment", "onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);
        // Request code 100 returns from the voucher picker; 101 returns from the login opened for
        // a periodical package in handleVipPayType.
        switch (requestCode) {
            case 100:
                onVoucherResult(resultCode, data);
                break;
            case 101:
                onLoginForPay(resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After a successful login the member package is paid again, through the channel that
     * PayChannelList2.createAlipayChannel builds. A cancelled login or a missing package does
     * nothing.
     */
    private void onLoginForPay(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            VipGoodsBean vipGoods = getVipGoods();
            if (vipGoods != null) {
                PaymentChannel alipay = PayChannelList2.createAlipayChannel();
                handleVipPayType(alipay, vipGoods, null);
            }
        }
    }

    private void onVoucherResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CouponBean bean = data.getParcelableExtra("couponBean");
        applyVoucher(bean);
    }

    /**
     * Takes a picked voucher. With a diamond shown, any voucher is dropped. Otherwise the handler
     * is built, the matching member package is selected if one exists, and then the translation
     * selection is cleared and the page re-priced; the voucher card is refreshed either way.
     */
    private void applyVoucher(CouponBean bean) {
        if (DiamondManager.getInstance().isDiamondShown()) {
            selectedVoucher = null;
            return;
        }
        if (bean == null) return;
        selectedVoucher = CouponUtil.handlerFor(bean);
        if (selectedVoucher == null) return;
        boolean applied = applyVoucherToVip();
        refreshVoucherList();
        if (applied) {
            resetGoodsSelection("translation-package");
            refreshVipPrice();
        }
    }

    /**
     * Selects the member package that the model matches to the voucher. It returns false, leaving
     * the selection as it was, when there is no voucher, no card, no items, no match, or the
     * matched item carries no VipGoodsBean.
     */
    private boolean applyVoucherToVip() {
        if (selectedVoucher == null) return false;
        JSONObject card = pageContainer.findCard("member-package");
        if (card == null) return false;
        List<JSONObject> items = (List<JSONObject>) card.get("items");
        if (ListUtil.isEmpty(items)) return false;

        int selectIndex = VipMemberModel.findVipGoodsIndex(selectedVoucher, items);
        if (selectIndex == -1) {
            return false;
        }

        Object object = items.get(selectIndex).get("vipGoodsBean");
        if (object instanceof VipGoodsBean) {
            selectedGoods.put("member-package", (VipGoodsBean) object);
        } else {
            return false;
        }

        // Only items whose selected state actually changes are sent. For example, with items A
        // (selected), B and C and a match at index 2, A is cleared and C is set, and B is not
        // touched.
        List<JSONObject> needRefresh = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject variant = items.get(i);
            boolean selected = i == selectIndex;
            if (variant.getBooleanValue("selected") != selected) {
                JSONObject obj = new JSONObject();
                obj.put("id", variant.getString("id"));
                obj.put("selected", selected);
                needRefresh.add(obj);
            }
        }
        for (JSONObject item : needRefresh) {
            String id = item.getString("id");
            pageContainer.updateItem("member-package", id, item);
        }
        return selectIndex != -1;
    }

    /**
     * Re-prices from the current member package. refreshPrice ignores its argument, so a null
     * price when nothing is selected still gives an empty footer.
     */
    private void refreshVipPrice() {
        VipGoodsBean vipGoods = getVipGoods();
        refreshPrice(vipGoods != null ? vipGoods.getPrice() : null);
    }

    /**
     * Whether the user already has an auto-renewing membership (the purchase footer then refuses a
     * second membership). This page loads no auto-renew subscription state (that is
     * VipAutoRenewManagerFragment's), so none counts as opened here.
     */
    public boolean isAutoRenewOpened() {
        return false;
    }

    public VipGoodsBean getVipGoods() {
        GoodsBean bean = selectedGoods.get("member-package");
        if (bean instanceof VipGoodsBean) {
            return (VipGoodsBean) bean;
        }
        return null;
    }

    private PageTransGoodsBean getTransGoods() {
        GoodsBean bean = selectedGoods.get("translation-package");
        if (bean instanceof PageTransGoodsBean) {
            return (PageTransGoodsBean) bean;
        }
        return null;
    }

    /**
     * Rebuilds the voucher row of the member-package card from the count, voucher and package; a
     * null result from PackageSection leaves the card unchanged.
     */
    private void refreshVoucherList() {
        JSONObject vipCard = PackageSection.buildVoucherInfo(getContext(), voucherCount, selectedVoucher, getVipGoods());
        if (vipCard == null) return;
        pageContainer.updateCard("member-package", vipCard);
    }

    /**
     * Reloads both package cards with the current selection and voucher; the answers arrive
     * through onSectionsLoaded.
     */
    public void refreshAllGoods() {
        List<String> cardTypes = new ArrayList<>();
        cardTypes.add("member-package");
        cardTypes.add("translation-package");
        memberPresenter.loadSections(getContext(), cardTypes, selectedGoods, selectedVoucher, this);
    }

    /**
     * The buy-button path. On the channel that VivoChannelHelper detects, an unverified user is
     * sent to login and nothing is bought. Otherwise the selected goods are tagged with type 1
     * (member) and 10 (translation) and put into one CombineGoodsBean for showPayDialog.
     */
    public void onBuyClick() {
        if (VivoChannelHelper.isVivoChannel() && !UserInfoHelper.getInstance().isRealNameVerified(context)) {
            LoginRequest request = new LoginRequest.Builder(context)
                    .build();
            RouterServices.accountRouter.invokeLogin(request);
            return;
        }

        VipGoodsBean vipGoodsBean = getVipGoods();
        CombineGoodsBean combineGoodsBean = new CombineGoodsBean();
        if (vipGoodsBean != null) {
            vipGoodsBean.setGoodsType(1);
            combineGoodsBean.setVipGoodsBean(vipGoodsBean);
        }
        PageTransGoodsBean pageTransGoodsBean = getTransGoods();
        if (pageTransGoodsBean != null) {
            pageTransGoodsBean.setGoodsType(10);
            combineGoodsBean.setPageTransGoodsBean(pageTransGoodsBean);
        }
        showPayDialog(combineGoodsBean);
    }

    /**
     * Opens the translation/combine pay popup with the discount data of the translation wrapper
     * from the page data; without that wrapper nothing happens.
     */
    private void startCombinePayment(CombineGoodsBean combineGoodsBean) {
        if (combineGoodsBean == null || transGoodsWrapper == null) return;
        showPayWayPopup(combineGoodsBean, transGoodsWrapper.is_discount() == 1,
                transGoodsWrapper.getWith_vip_original_price(),
                transGoodsWrapper.getWith_vip_dis_price(),
                transGoodsWrapper.getWith_vip_remark());
    }

    /**
     * Chooses the flow from what is selected. Both goods with combine pay, or a translation
     * package alone, go to startCombinePayment. A member package alone goes to startVipPayment.
     * Each flow opens behind the anti-addiction check and a confirm dialog. With nothing selected
     * only an error is logged.
     */
    private void showPayDialog(CombineGoodsBean combineGoodsBean) {
        VipGoodsBean vipGoodsBean = combineGoodsBean.getVipGoodsBean();
        PageTransGoodsBean pageTransGoodsBean = combineGoodsBean.getPageTransGoodsBean();

        if (vipGoodsBean != null && pageTransGoodsBean != null && AbTestConfig.isCombinePayEnabled()) {
            Runnable showDialogAction = new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showConfirmDialog(activity, new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment fragment) {
                            if (fragment != null) {
                                fragment.dismiss();
                            }
                            startCombinePayment(combineGoodsBean);
                        }
                    }, null, mPageDes.firstPage);
                }
            };
            RealNameGuard.checkAntiAddiction(getActivity(), showDialogAction, true, "会员购买页", null);
        } else if (vipGoodsBean != null) {
            // The income step uploaded depends on the entrance: entrance type 1 has its own step.
            if (entranceType == 1) {
                VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT_SUSPENSION_BALL);
            } else {
                VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT);
            }
            Runnable showDialogAction = new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showConfirmDialog(activity, new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment fragment) {
                            if (fragment != null) {
                                fragment.dismiss();
                            }
                            startVipPayment(vipGoodsBean);
                        }
                    }, null, mPageDes.firstPage);
                }
            };
            RealNameGuard.checkAntiAddiction(getActivity(), showDialogAction, true, "会员购买页", null);
            BiUploadHelper.getInstance().reportEvent("会员购买页", null,"主页",
                    "会员购买页_开通按钮",
                    "购买汉译套餐/会员",
                    "会员",
                    vipGoodsBean.title,
                    vipGoodsBean.getPrice(),
                    "1",
                    vipGoodsBean.getPrice());
        } else if (pageTransGoodsBean != null) {
            BiEventClick eventClick = new BiEventClick();
            eventClick.current_page = "会员购买页";
            eventClick.button_name = "会员购买页_开通按钮";
            eventClick.button_function = "购买汉译套餐/会员";
            BiUploadHelper.getInstance().reportClick(eventClick);
            Runnable showDialogAction = new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showConfirmDialog(activity, new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment fragment) {
                            if (fragment != null) {
                                fragment.dismiss();
                            }
                            startCombinePayment(combineGoodsBean);
                        }
                    }, null, mPageDes.firstPage);
                }
            };
            RealNameGuard.checkAntiAddiction(getActivity(), showDialogAction, true, "会员购买页", null);
        } else {
            LogUtil2.error("VipMemberFragment", "showCombineGoodsBean: vipGoodsBean and pageTransGoodsBean is all null");
        }
    }

    /**
     * A package marked purchase_disable "1" only shows the no-stock dialog. Otherwise, after the
     * anti-addiction check, the channels for its type and periodical flag are loaded on an IO
     * thread and the popup is built back on the main thread.
     */
    private void startVipPayment(VipGoodsBean vipGoods) {
        if (TextUtils.equals(vipGoods.purchase_disable, "1")) {
            showNoStockTip();
            return;
        }
        Runnable showDialogAction = new Runnable() {
            @Override
            public void run() {
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        List<PaymentChannel> channels = PayChannelList2.getChannels(context, vipGoods.getType(), vipGoods.periodical);
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The channel lookup runs off the main thread, so the activity may
                                // have finished by the time it returns; in that case no popup is
                                // shown.
                                if (ActivityUtils.isActivityFinished(getActivity())) return;
                                PayWayPopup popup = new PayWayPopup(getActivity(), channels);
                                popup.setOnPayWaySelectListener(new PayWayPopup.OnPayWaySelectListener() {
                                    @Override
                                    public void onPayWaySelected(View view, PaymentChannel channel) {
                                        handleVipPayType(channel, vipGoods, popup);
                                    }
                                });
                                popup.showAtAnchor(getActivity().findViewById(android.R.id.content));
                                String content = popup.getSelection();
                                BiEventDialogShow eventDialogShow = new BiEventDialogShow();
                                eventDialogShow.current_page = "会员购买页";
                                eventDialogShow.dialog_type = "弹窗";
                                eventDialogShow.dialog_name = "会员购买页_选择支付方式弹窗";
                                eventDialogShow.dialog_content = content;
                                BiUploadHelper.getInstance().reportEvent(eventDialogShow);
                            }
                        });
                    }
                });
            }
        };
        RealNameGuard.checkAntiAddiction(getActivity(), showDialogAction, true, "会员购买页", null);
    }

    /**
     * Loads the channels for the combined goods type off the main thread and opens
     * PageTransPaywayPopupWindow with them. With combine pay and both goods it shows both packages
     * and the voucher; otherwise it shows the translation package's recommended prices and reports
     * the dialog show.
     */
    private void showPayWayPopup(CombineGoodsBean combineGoodsBean,
                                 boolean discount,
                                 float originalPrice,
                                 float discountPrice,
                                 String remark) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                VipGoodsBean vipGoods = combineGoodsBean.getVipGoodsBean();
                PageTransGoodsBean transGoods = combineGoodsBean.getPageTransGoodsBean();
                List<PaymentChannel> channels = PayChannelList2.getChannels(context, combineGoodsBean.getType());
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        final PageTransPaywayPopupWindow popupWindow = new PageTransPaywayPopupWindow(activity, channels);
                        popupWindow.setListener(new PageTransPaywayPopupWindow.PayWayListener() {
                            @Override
                            public void onPayWaySelected(View view, PaymentChannel channel, boolean isDiscountTrans, String amount) {
                                // The amount from the popup is parsed as a float. If it cannot be
                                // parsed, the amount becomes 0 and only the stack trace is
                                // printed.
                                float final_amount;
                                try {
                                    final_amount = Float.parseFloat(amount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    final_amount = 0;
                                }
                                // Combine orders use buy type 14. A translation-only order uses 11
                                // when the popup's discount option was chosen and 10 otherwise,
                                // and the same type is written to the goods for onTransPaySuccess
                                // and the purchase report.
                                if (AbTestConfig.isCombinePayEnabled() && vipGoods != null && transGoods != null) {
                                    handleCombinePayType(channel, combineGoodsBean, 14, final_amount, popupWindow);
                                } else {
                                    int finalBuyType;
                                    if (isDiscountTrans) {
                                        finalBuyType = 11;
                                    } else {
                                        finalBuyType = 10;
                                    }
                                    transGoods.setFinalBuyType(finalBuyType);
                                    handleTransPayType(channel, transGoods, finalBuyType, final_amount, popupWindow);
                                }
                            }
                        });
                        if (AbTestConfig.isCombinePayEnabled() && vipGoods != null && transGoods != null) {
                            popupWindow.bindGoods(vipGoods, transGoods, selectedVoucher);
                            popupWindow.showAt(activity.findViewById(android.R.id.content));
                        } else {
                            popupWindow.showBestRecommend(transGoods.getPrice(), transGoods.getVip_price(), originalPrice, discountPrice, transGoods.getWith_month_price(), remark, discount);
                            popupWindow.showAt(activity.findViewById(android.R.id.content));
                            BiEventDialogShow eventDialogShow = new BiEventDialogShow();
                            eventDialogShow.current_page = "会员购买页";
                            eventDialogShow.dialog_type = "弹窗";
                            eventDialogShow.dialog_name = "会员购买页_选择支付方式弹窗";
                            eventDialogShow.dialog_content = popupWindow.getPayMethods();
                            BiUploadHelper.getInstance().reportEvent(eventDialogShow);
                        }
                    }
                });
            }
        });

    }

    /**
     * Prepares a member package for payment: it starts the pay trace, stores the pay method, marks
     * it as standalone member goods, and branches on the channel type id before doPay. A branch
     * that needs a login first returns without paying.
     */
    private void handleVipPayType(PaymentChannel channel, VipGoodsBean vipGoods, PayWayPopup popup) {
        StatisticsManager2.getInstance().startPayTrace();
        vipGoods.setPayMethod(channel.getPayTypeId());
        vipGoods.setGoodsType(1); // 独立支付的会员设置 goodsType=1
        switch (channel.getTypeId()) {
            case 1: {
                // For a periodical package on channel type 1 an unverified user is sent to login
                // with request code 101, and onLoginForPay retries the payment once the login
                // succeeds.
                if (TextUtils.equals(vipGoods.periodical, "1") && !UserInfoHelper.getInstance().isRealNameVerified(context)) {
                    RouterServices.accountRouter.invokeLoginWithBundle(VipMemberFragment.this, 101, new Bundle());
                    trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "支付宝支付按钮", "跳转op账号登录");
                    return;
                }
                trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "支付宝支付按钮", "支付宝支付");
                break;
            }
            case 2: {
                trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "微信支付按钮", "微信支付");
                break;
            }
            case 3: {
                // Friends pay closes the popup first. An unverified user is sent to login and the
                // flag makes onSectionsLoaded restart the purchase later. A verified user pays,
                // and actualPrice is taken from payAmount, so the voucher discount counts.
                waitingFriendsLogin = false;
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                if (!UserInfoHelper.getInstance().isRealNameVerified(context)) {
                    waitingFriendsLogin = true;
                    RouterServices.accountRouter.invokeLogin(context);
                    trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "他人代付按钮", "跳转op账号登录");
                    return;
                } else {
                    trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "他人代付按钮", "去发起代付页");
                    float amount;
                    try {
                        amount = Float.parseFloat(payAmount);
                    } catch (Exception e) {
                        amount = 0;
                        e.printStackTrace();
                    }
                    vipGoods.actualPrice = amount;
                    LogUtil2.debug("VipMemberFragment", "FRIENDS_PAY set actualPrice  " + amount);
                }
                break;
            }
        }
        doPay(channel, vipGoods);
    }

    /**
     * The translation-only counterpart of handleVipPayType: the buy type chosen in the popup
     * becomes the goods type, and friends pay has the same login detour. final_amount is received
     * here but is not written to the goods.
     */
    private void handleTransPayType(PaymentChannel channel,
                                    PageTransGoodsBean pageTransGoodsBean,
                                    int finalBuyType,
                                    float final_amount,
                                    final PageTransPaywayPopupWindow selectPayWayPopup) {
        StatisticsManager2.getInstance().startPayTrace();
        pageTransGoodsBean.setPayMethod(channel.getPayTypeId());
        pageTransGoodsBean.setGoodsType(finalBuyType);
        switch (channel.getTypeId()) {
            case 1: {
                trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "支付宝支付按钮", "支付宝支付");
                break;
            }
            case 2: {
                trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "微信支付按钮", "微信支付");
                break;
            }
            case 3: {
                waitingFriendsLogin = false;
                if (selectPayWayPopup != null && selectPayWayPopup.isShowing()) {
                    selectPayWayPopup.dismiss();
                }
                if (!UserInfoHelper.getInstance().isRealNameVerified(context)) {
                    waitingFriendsLogin = true;
                    LogUtil2.info("VipMemberFragment", "callPageTransPayment: friendsPayLogin true");
                    RouterServices.accountRouter.invokeLogin(context);
                    trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "他人代付按钮", "跳转op账号登录");
                    return;
                } else {
                    trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "他人代付按钮", "去发起代付页");
                }
                break;
            }
        }
        doPay(channel, pageTransGoodsBean);
    }

    /**
     * The combined-order counterpart. The popup amount becomes actualPrice, the id is set to "0"
     * and the buy type (14) becomes the goods type before the channel branch runs.
     */
    private void handleCombinePayType(PaymentChannel channel,
                                      CombineGoodsBean combineGoodsBean,
                                      int finalBuyType,
                                      float final_amount,
                                      final PageTransPaywayPopupWindow selectPayWayPopup) {
        StatisticsManager2.getInstance().startPayTrace();
        combineGoodsBean.actualPrice = final_amount;
        combineGoodsBean.setId(String.valueOf(0));
        combineGoodsBean.setPayMethod(channel.getPayTypeId());
        combineGoodsBean.setGoodsType(finalBuyType);
        switch (channel.getTypeId()) {
            case 1: {
                trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "支付宝支付按钮", "支付宝支付");
                break;
            }
            case 2: {
                trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "微信支付按钮", "微信支付");
                break;
            }
            case 3: {
                waitingFriendsLogin = false;
                if (selectPayWayPopup != null && selectPayWayPopup.isShowing()) {
                    selectPayWayPopup.dismiss();
                }
                if (!UserInfoHelper.getInstance().isRealNameVerified(context)) {
                    waitingFriendsLogin = true;
                    LogUtil2.info("VipMemberFragment", "callPageTransPayment: friendsPayLogin true");
                    RouterServices.accountRouter.invokeLogin(context);
                    trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "他人代付按钮", "跳转op账号登录");
                    return;
                } else {
                    trackPayClick("会员购买页", "会员购买页_选择支付方式弹窗", "他人代付按钮", "去发起代付页");
                }
                break;
            }
        }
        doPay(channel, combineGoodsBean);
    }

    /**
     * Starts one payment with the channel's scene, pay type and method, the selected voucher id as
     * the order id, and the goods. The callback below handles the charge, the result and the
     * front-task switch. The request is bound to the view lifecycle.
     */
    private void doPay(PaymentChannel channel, GoodsBean goods) {
        new PaymentRequest.Builder()
                .setContext(activity)
                .setLifecycle(getViewLifecycleOwner().getLifecycle())
                .setChannel(channel.getPaySceneId())
                .setPayType(channel.getPayTypeId())
                .setPayMethod(channel.getTypeId())
                .setOrderId(selectedVoucherId)
                .setGoods(goods)
                .setCallback(new PayErrorMessages() {
                    @Override
                    public void onChargeReady() {
                        // Records the created charge: the order is uploaded with the pay type,
                        // page and rebuy text, and the goods price is replaced by the amount
                        // actually charged, which later reports read as actualPrice.
                        if (request == null || charge == null) {
                            return;
                        }
                        String orderId = charge.getChargeId();
                        int payType = request.getPayType();
                        Goods goods = request.getGoods();
                        String isRebuyStr = "";
                        // Only orders that contain a member package carry a rebuy answer;
                        // translation-only orders send an empty string.
                        if (goods instanceof VipGoodsBean || goods instanceof CombineGoodsBean) {
                            isRebuyStr = isRebuy == 1 ? "是" : "否";
                        }
                        if (goods instanceof GoodsBean) {
                            ((GoodsBean) goods).actualPrice = charge.getAmount();
                        }
                        PayPresenter.uploadPayRecord(context,
                                orderId,
                                payType,
                                mPageDes.firstPage,
                                "会员购买页_开通按钮",
                                isRebuyStr);
                    }

                    @Override
                    public void onPaid() {
                        LogUtil2.error("VipMemberFragment", "onPaySuccess: " + request + "-" + charge);
                        super.onPaid();
                        ToastUtil.show(context, SwipeResourceUtil.getString(context, "goods_pay_success"));
                        Goods goods = null;
                        if (request != null) {
                            goods = request.getGoods();
                        }
                        int payTypeId = -1;
                        if (request != null) {
                            payTypeId = request.getPayMethod();
                        }
                        // The voucher id is copied before it is cleared below, so the success
                        // handlers on the IO thread still report the voucher that paid this order.
                        String usedVoucherId = selectedVoucherId;
                        // After a member or combined order the spent voucher is removed and the
                        // selection is cleared, the count is read again from the usable vouchers
                        // (a null list counts as 0), and the card and price are refreshed.
                        if (goods instanceof VipGoodsBean || goods instanceof CombineGoodsBean) {
                            if (!StringUtils.isEmpty(selectedVoucherId)) {
                                CouponUtil.removeUsedCoupon(context, selectedVoucherId);
                                selectedVoucherId = "";
                                selectedVoucher = null;
                            }
                            // 更新代金券数量
                            List<CouponBean> vouchers = CouponUtil.getUsableVouchers(context, "vip");
                            voucherCount = vouchers != null ? vouchers.size() : 0;
                            refreshVoucherList();
                            refreshVipPrice();
                        }
                        Goods finalGoods = goods;
                        int finalPayTypeId = payTypeId;
                        // The success work runs on an IO thread. A combined order runs both the
                        // member and the translation success handlers, and single goods run their
                        // own. Afterwards the pay trace is closed and the voucher info refreshed.
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                VipGoodsBean vipGoodsBean = null;
                                PageTransGoodsBean pageTransGoodsBean = null;
                                if (finalGoods instanceof CombineGoodsBean) {
                                    CombineGoodsBean combineGoodsBean = (CombineGoodsBean) finalGoods;
                                    vipGoodsBean = combineGoodsBean.getVipGoodsBean();
                                    pageTransGoodsBean = combineGoodsBean.getPageTransGoodsBean();
                                } else if (finalGoods instanceof VipGoodsBean){
                                    vipGoodsBean = (VipGoodsBean) finalGoods;
                                } else if (finalGoods instanceof PageTransGoodsBean){
                                    pageTransGoodsBean = (PageTransGoodsBean) finalGoods;
                                }
                                if (vipGoodsBean != null) {
                                    onVipPaySuccess(context, finalPayTypeId, vipGoodsBean, usedVoucherId);
                                }
                                if (pageTransGoodsBean != null) {
                                    onTransPaySuccess(context, finalPayTypeId, pageTransGoodsBean, usedVoucherId);
                                }
                                StatisticsManager2.getInstance().finishPaySuccessTrace();
                                GSUtil.refreshVoucherInfo(context);
                            }
                        });
                        bringAppToFront();
                        if (finishAfterPay) {
                            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                                getActivity().finish();
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // A cancel reports the goods as cancelled with the current voucher id and
                        // records a channel statistic only for channel types 1 and 2, then closes
                        // the fail trace.
                        LogUtil2.error("VipMemberFragment", "onPayCancel: " + request + "-" + charge);
                        ToastUtil.show(context, SwipeResourceUtil.getString(context, "goods_pay_cancel"));
                        Goods goods = null;
                        if (request != null) {
                            goods = request.getGoods();
                        }
                        int payTypeId = -1;
                        if (request != null) {
                            payTypeId = request.getPayMethod();
                        }
                        VipGoodsBean vipGoodsBean = null;
                        PageTransGoodsBean pageTransGoodsBean = null;
                        if (goods instanceof CombineGoodsBean) {
                            CombineGoodsBean combineGoodsBean = (CombineGoodsBean) goods;
                            vipGoodsBean = combineGoodsBean.getVipGoodsBean();
                            pageTransGoodsBean = combineGoodsBean.getPageTransGoodsBean();
                        } else if (goods instanceof VipGoodsBean){
                            vipGoodsBean = (VipGoodsBean) goods;
                        } else if (goods instanceof PageTransGoodsBean){
                            pageTransGoodsBean = (PageTransGoodsBean) goods;
                        }
                        if (vipGoodsBean != null) {
                            trackVipPurchase(vipGoodsBean, PayResultCode.CANCEL, payTypeId, vipGoodsBean.actualPrice, isRebuy, selectedVoucherId);
                        }
                        if (pageTransGoodsBean != null) {
                            trackTransPurchase(pageTransGoodsBean, PayResultCode.CANCEL, payTypeId, selectedVoucherId);
                        }
                        if (channel.getTypeId() == 2) {
                            StatisticsManager2.getInstance().report(context, 34000, 5, "微信支付取消");
                        } else if (channel.getTypeId() == 1) {
                            StatisticsManager2.getInstance().report(context, 34000, 4, "支付宝取消");
                        }
                        StatisticsManager2.getInstance().finishPayFailTrace();
                        bringAppToFront();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        LogUtil2.error("VipMemberFragment", "onPayError: " + code + "-" + message + "-" + request + "-" + charge);
                        ToastUtil.show(context, getErrorMessage(context, message));
                        // Code 15 sends the user to login and sets the shared pending-login flag,
                        // so the next reload in onSectionsLoaded runs the purchase again.
                        if (code == 15) {
                            RouterServices.accountRouter.invokeLogin(context);
                            PayPresenter.setLoginPending(true);
                        }
                        Goods goods = null;
                        if (request != null) {
                            goods = request.getGoods();
                        }
                        int innerPayCode = -1;
                        if (request != null) {
                            innerPayCode = request.getPayType();
                        }
                        int payTypeId = -1;
                        if (request != null) {
                            payTypeId = request.getPayMethod();
                        }
                        // A recharge hint is shown only for pay type 10 with error code 10. Both
                        // the message and the goods id are parsed by NumberUtil. Any
                        // exception, including from null goods, is logged and no hint is shown.
                        if (innerPayCode == 10) {
                            if (code == 10) {
                                int voucherCodeHint = NumberUtil.parseInt(message);
                                try {
                                    int code_ = NumberUtil.parseInt(goods.getId());
                                    DiamondManager.getInstance().showRechargeHint(context, getChildFragmentManager(), code_, voucherCodeHint);
                                } catch (Exception e) {
                                    LogUtil2.error("VipMemberFragment", "onPayError: " + e);
                                }
                            }
                        }
                        VipGoodsBean vipGoodsBean = null;
                        PageTransGoodsBean pageTransGoodsBean = null;
                        if (goods instanceof CombineGoodsBean) {
                            CombineGoodsBean combineGoodsBean = (CombineGoodsBean) goods;
                            vipGoodsBean = combineGoodsBean.getVipGoodsBean();
                            pageTransGoodsBean = combineGoodsBean.getPageTransGoodsBean();
                        } else if (goods instanceof VipGoodsBean){
                            vipGoodsBean = (VipGoodsBean) goods;
                        } else if (goods instanceof PageTransGoodsBean){
                            pageTransGoodsBean = (PageTransGoodsBean) goods;
                        }
                        // The SDK code is stored on the goods before reporting, so the failure
                        // reason contains it, for example an error text ending in code 7.
                        if (vipGoodsBean != null) {
                            vipGoodsBean.sdkPayResultCodeForBi = code;
                            trackVipPurchase(vipGoodsBean, PayResultCode.ERROR, payTypeId, vipGoodsBean.actualPrice, isRebuy, selectedVoucherId);
                        }
                        if (pageTransGoodsBean != null) {
                            pageTransGoodsBean.setSdkPayResultCodeForBi(code);
                            trackTransPurchase(pageTransGoodsBean, PayResultCode.ERROR, payTypeId, selectedVoucherId);
                        }
                        StatisticsManager2.getInstance().finishPayFailTrace();
                        bringAppToFront();
                    }

                    // Brings this activity's task back to the front after the external pay flow,
                    // together with the home screen, if the activity is still alive and has a task
                    // id other than -1.
                    public void bringAppToFront() {
                        Log.d("VipMemberFragment", "onPayFinish: ");
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        Activity activity = getActivity();
                        if (am != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            int taskId = activity.getTaskId();
                            if (taskId != -1) {
                                am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
                            }
                        }
                    }

                    @Override
                    public boolean checkResult() {
                        LogUtil2.error("VipMemberFragment", "checkPayResult: " + request + "-" + charge);
                        // The result counts as confirmed only when a charge exists and the pay
                        // presenter confirms its charge id through verifyAndWait; with either
                        // missing it is false.
                        return charge != null && payPresenter != null && payPresenter.verifyAndWait(charge.getChargeId());
                    }
                })
                .toPay();
    }

    /**
     * Reports a pay-button click with the page, dialog, button and function names given.
     */
    public void trackPayClick(String page, String dialog, String button, String function) {
        BiEventClick eventClick = new BiEventClick();
        eventClick.current_page = page;
        eventClick.dialog_name = dialog;
        eventClick.button_name = button;
        eventClick.button_function = function;
        BiUploadHelper.getInstance().reportClick(eventClick);
    }

    /**
     * The no-stock dialog is built once and reused, and a second call while it is showing does
     * nothing.
     */
    private void showNoStockTip() {
        if (tipDialog == null) {
            tipDialog = PeriodicalSubscribedDialogFactory.buildPeriodicalSubscribedDialog(getContext());
        }
        if (tipDialog.isShowing()) return;
        tipDialog.show();
    }

    /**
     * Runs after a paid member package; it is reached from the IO thread that onPaid starts. It
     * reloads the package and header sections, extends the local VIP time, sends the periodical
     * broadcast, reports the purchase and updates the pay totals.
     */
    public void onVipPaySuccess(Context context,
                                int finalPayTypeId,
                                VipGoodsBean vipGoodsBean,
                                String voucherId) {
        memberPresenter.loadSection(context, "member-package", VipMemberFragment.this);
        StatisticsManager2.getInstance().report(context, 34000, 3, "支付成功");
        VipIncomeUploadUtil.uploadPayForVip(context, vipGoodsBean.getPrice());
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The header is reloaded only after extendVipTime, on the same worker, so it shows
                // the new end date.
                VipUtil.extendVipTime(context, vipGoodsBean.unit, vipGoodsBean.length, vipGoodsBean.title);
                memberPresenter.loadSection(context, "member-header", VipMemberFragment.this);
            }
        });

        if (AbTestConfig.isVoucherActTypeEnabled()) {
            markVoucherRedPoint(voucherId);
        }

        // 包月购买成功 发送广播消息
        if (TextUtils.equals(vipGoodsBean.periodical, "1")) {
            // The broadcast is limited to this app's package, so only receivers inside the app get
            // the periodical-purchase notice.
            Intent intent = new Intent(context.getPackageName() + ".action.vip.periodical.pay.finish");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        // The rebuy flag here comes from the goods bean, not from the isRebuy field of the page as
        // in the cancel and error reports.
        trackVipPurchase(vipGoodsBean, PayResultCode.SUCCESS, finalPayTypeId, vipGoodsBean.actualPrice, vipGoodsBean.isRebuy, voucherId);
        VipManager.getInstance(this.context).refreshVip();
        if (entranceType == 1) {
            VipIncomeUploadUtil.uploadStep(this.context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT_SUSPENSION_BALL_PAY_SUCCESS);
        }
        RxBus.getInstance().post(new Label("refresh_accelerate_ui"));
        // The follow-up message popup is considered only while the saved-picture flag in
        // "sp_config" is false. It needs a message config, friends adding turned off and an
        // attached fragment.
        if (!SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_has_save_picture_from_vip_access_dialog", false)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    WXconfig wxConfig = GSUtil.getWxConfig(VipMemberFragment.this.context, "vipbought");
                    boolean addFriends = GSUtil.isSyFriendsEnabled(VipMemberFragment.this.context);
                    if (wxConfig != null && !addFriends && getContext() != null) {
                        PopupHelper.PopupInfo info = new PopupHelper.PopupInfo();
                        info.currentPage = "VIP购买页";
                        WeixinJumper.showAdThenLaunch(VipMemberFragment.this.context, getChildFragmentManager(), wxConfig, info);
                    }
                }
            };
            // The runnable always runs off the main thread: from the main thread it moves to the
            // IO pool, and from a worker it runs in place.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ThreadPool.io(runnable);
            } else {
                runnable.run();
            }
        }
        BiUploadHelper.getInstance().incrementPayCount(this.context);
        BiUploadHelper.getInstance().setLastPayTime(this.context, System.currentTimeMillis());
        BiUploadHelper.getInstance().addPayMoney(this.context, vipGoodsBean.actualPrice);
    }

    /**
     * Runs after a paid translation order. Buy type 11 also extends VIP time by one month and
     * refreshes the header, and every order reloads the user's remaining translation count on an
     * IO thread before the success is reported.
     */
    public void onTransPaySuccess(Context context,
                                  int finalPayTypeId,
                                  PageTransGoodsBean pageTransGoodsBean,
                                  String voucherId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (pageTransGoodsBean.getFinalBuyType() == 11) {
                    VipUtil.extendVipTime(getContext(), "month", 1, "月卡");
                    refreshHeader();
                }
                PageTransHelper.getUserPageTransLeaveCount(context, "VipFragment/payOkAfterAction");

            }
        });
        trackTransPurchase(pageTransGoodsBean, PayResultCode.SUCCESS, finalPayTypeId, voucherId);
    }

    /**
     * When the used voucher id is found in the stored voucher list, the red-point state in
     * "sp_config" is set to 3. An empty id or an empty list changes nothing.
     */
    private void markVoucherRedPoint(String voucherId) {
        if (StringUtils.isEmpty(voucherId)) {
            return;
        }
        List<CouponBean> voucherList = CouponUtil.getVoucherList(context);
        if (voucherList != null && voucherList.size() > 0) {
            for (int i = 0; i < voucherList.size(); i++) {
                if (TextUtils.equals(voucherList.get(i).id, voucherId)) {
                    // mark fetch coupon red dot status
                    SharedPrefsHelper.open(context, "sp_config").putInt2( "sp_acc_card_open_vip_red_point", 3);
                }
            }
        }
    }

    /**
     * Builds the purchase report for a translation order. Goods type 10 is reported as translation
     * only. Other types are split into a monthly member part and a translation part, for example
     * actualPrice 40 with a VIP price of 10 gives a member price of 30 and a translation price of
     * 10.
     */
    private void trackTransPurchase(PageTransGoodsBean pageTransGoodsBean, int resultCode, int payTypeId, String voucherId) {
        BiEventPurchaseGoods eventPurchaseGoods = new BiEventPurchaseGoods();
        eventPurchaseGoods.current_page = "会员购买页";
        if (pageTransGoodsBean.goodsType == 10) {
            eventPurchaseGoods.goods_type = "汉译套餐";
            eventPurchaseGoods.trans_package_price = String.valueOf(pageTransGoodsBean.actualPrice);
        } else {
            eventPurchaseGoods.goods_type = "汉译会员组合套餐";
            eventPurchaseGoods.vip_package_type = "月会员";
            eventPurchaseGoods.vip_package_price = String.valueOf(pageTransGoodsBean.actualPrice - pageTransGoodsBean.getVip_price());
            eventPurchaseGoods.trans_package_price = String.valueOf(pageTransGoodsBean.getVip_price());
        }
        eventPurchaseGoods.account_price = String.valueOf(pageTransGoodsBean.actualPrice);
        eventPurchaseGoods.account_price = String.valueOf(pageTransGoodsBean.actualPrice);
        eventPurchaseGoods.account_num = "1";
        if (resultCode == PayResultCode.SUCCESS) {
            eventPurchaseGoods.is_succeed = "成功";
        } else if (resultCode == PayResultCode.CANCEL) {
            eventPurchaseGoods.is_succeed = "失败";
            eventPurchaseGoods.failure_reason = "取消";
        } else if (resultCode == PayResultCode.ERROR) {
            eventPurchaseGoods.is_succeed = "失败";
            eventPurchaseGoods.failure_reason = "接口错误" + (pageTransGoodsBean != null ? "-错误码" + pageTransGoodsBean.getSdkPayResultCodeForBi() : "");
        } else if (resultCode == PayResultCode.NO_STOCK) {
            eventPurchaseGoods.is_succeed = "失败";
            eventPurchaseGoods.failure_reason = "没有库存";
        }
        eventPurchaseGoods.payment_method = PayChannelNames.getChannelName(payTypeId);
        // The package type is built from getNum followed by the card suffix, for example 5 gives
        // "5" plus the suffix.
        eventPurchaseGoods.trans_package_type = (pageTransGoodsBean.getNum()) + "次卡";
        eventPurchaseGoods.purchase_entrance = "会员购买页_开通按钮";
        eventPurchaseGoods.deductible_bond = voucherId;
        BiUploadHelper.getInstance().reportPurchaseGoods(eventPurchaseGoods);
    }

    /**
     * Builds the purchase report for a member order. The amount and rebuy flag come from the
     * caller, and result codes outside the four handled ones leave the success and reason fields
     * unset.
     */
    private void trackVipPurchase(VipGoodsBean vipGoodsBean, int resultCode, int payTypeId, float amount, int isRebuy, String voucherId) {
        BiEventPurchaseGoods eventPurchaseGoods = new BiEventPurchaseGoods();
        eventPurchaseGoods.account_num = "1";
        eventPurchaseGoods.current_page = mPageDes.firstPage;
        eventPurchaseGoods.vip_package_price = vipGoodsBean.getPrice();
        eventPurchaseGoods.goods_type = "会员";
        eventPurchaseGoods.vip_package_type = vipGoodsBean.title;
        if (resultCode == PayResultCode.SUCCESS) {
            eventPurchaseGoods.is_succeed = "成功";
        } else if (resultCode == PayResultCode.CANCEL) {
            eventPurchaseGoods.is_succeed = "失败";
            eventPurchaseGoods.failure_reason = "取消";
        } else if (resultCode == PayResultCode.ERROR) {
            eventPurchaseGoods.is_succeed = "失败";
            eventPurchaseGoods.failure_reason = "接口错误" + (vipGoodsBean != null ? "-错误码" + vipGoodsBean.sdkPayResultCodeForBi : "");
        } else if (resultCode == PayResultCode.NO_STOCK) {
            eventPurchaseGoods.is_succeed = "失败";
            eventPurchaseGoods.failure_reason = "没有库存";
        }
        eventPurchaseGoods.is_rebuy = (isRebuy == 1 ? "是" : "否");
        eventPurchaseGoods.payment_method = PayChannelNames.getChannelName(payTypeId);
        eventPurchaseGoods.account_price = "" + amount;
        eventPurchaseGoods.purchase_entrance = "会员购买页_开通按钮";
        eventPurchaseGoods.deductible_bond = voucherId;
        BiUploadHelper.getInstance().reportPurchaseGoods(eventPurchaseGoods);
    }

    /**
     * Creates the pay presenter with this view and the current model, starts its data request and
     * stores it in payPresenter, which the lifecycle and result code read.
     */
    public VipMemberContract.Presenter initPresenter() {
        VipMemberPresenter payPresenter = new VipMemberPresenter(this, memberPresenter);
        payPresenter.requestData("VipMemberFragment");
        payPresenter.setReferent(this);
        this.payPresenter = payPresenter;
        return payPresenter;
    }

    @Override
    public void showProgress(String message) {
        showLoading(message);
    }

    @Override
    public void updateView() {
        memberPresenter.loadSection(context, "member-header", this);
    }

    @Override
    public Handler getHandler() {
        // The handler is bound to the main looper, so work the presenter posts through it runs on
        // the UI thread.
        return mainHandler;
    }

    @Override
    public void showLoading(String message) {
        // The dialog is created once. Its key listener returns false, so key events such as back
        // are not consumed by the listener and go on to the dialog's normal handling.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                }
            };
        }
        if (loadingDialog.isShowing()) return;
        loadingDialog.showWithMessage(message);
    }

    /**
     * Shows the message-coupon dialog for the given config and reports show and clicks under the
     * dialog name of the current A/B variant. The confirm button jumps with the config's app id
     * and deeplink. Setting "sp_key_get_vip_coupon" at the end makes shouldShowVipCoupon return
     * false from then on.
     */
    @Override
    public void showWxConfig(WXconfig config) {
        if (config == null || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        String title = config.getPopTitle();
        String content = config.getPopContent();
        String rightBt = config.getPopConfirmText();
        String cancelBt = config.getPopCancelText();
        String clickBiResult;
        String showBiResult;
        if (AbTestConfig.isVariantB()) {
            clickBiResult = "VIP退出界面私域优惠券引流2";
            showBiResult = "VIP退出界面私域优惠券引流2";
        } else {
            clickBiResult = "VIP退出界面私域优惠券引流1";
            showBiResult = "VIP退出界面私域优惠券引流1";
        }
        DialogUtil.showConfirmDialog(activity, title, content, cancelBt, rightBt, new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment fragment) {
                fragment.dismiss();
                BiEventClick always = new BiEventClick();
                always.dialog_name = clickBiResult;
                always.button_function = "跳转私域领取优惠券";
                always.button_name = "跳转微信领取";
                BiUploadHelper.getInstance().reportClick(always);
                WeixinJumper.jumpWithConfig(getContext(), config.appid, config.deeplink, config, null);
            }
        }, new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment fragment) {
                fragment.dismiss();
                BiEventClick always = new BiEventClick();
                always.dialog_name = clickBiResult;
                always.button_function = "跳转私域领取优惠券";
                always.button_name = "下次再说";
                BiUploadHelper.getInstance().reportClick(always);
            }
        }, null);

        BiEventDialogShow eventDialogShow = new BiEventDialogShow();
        eventDialogShow.dialog_name = showBiResult;
        BiUploadHelper.getInstance().reportEvent(eventDialogShow);
        SharedPrefsHelper.open(context, "sp_config").putBoolean2( "sp_key_get_vip_coupon", true);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog == null) {
            return;
        }
        // The dialog is only closed while it is showing and the activity is not finishing.
        if (!loadingDialog.isShowing() || activity.isFinishing()) return;
        loadingDialog.dismiss();
    }

    private void initLoginState() {
        if (!UserInfoHelper.getInstance().isRealNameVerified(context)) {
            GSUtil.checkPrepayAndShowDialog(context, true);
        }
    }

    /**
     * Decides whether back should bring up the coupon offer. The offer must not have been shown
     * yet, the stored corp id must not be either listed value, one of the A/B variants must be
     * active, and the membership end date must equal the one stored at the last resume. When all
     * hold, the message config is fetched.
     */
    private boolean shouldShowVipCoupon() {
        if (SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_get_vip_coupon", false)) {
            return false;
        }
        String cropId = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_user_crop_id", "");
        if (!TextUtils.equals(cropId, "YOUR_CORP_ID_1") && !TextUtils.equals(cropId, "YOUR_CORP_ID_2")
                && (AbTestConfig.isVariantA() || AbTestConfig.isVariantB())
                && TextUtils.equals(UserInfoHelper.getInstance().getEndDate(context), lastUserId)) {
            if (payPresenter != null) {
                payPresenter.fetchWxConfig();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean canHandleBack() {
        // Returns true only in the two A/B variants and only when shouldShowVipCoupon accepts.
        // That call also starts the config fetch, so evaluating it has a side effect.
        if ((AbTestConfig.isVariantA() || AbTestConfig.isVariantB()) && shouldShowVipCoupon()) {
            return true;
        }
        return false;
    }
}
