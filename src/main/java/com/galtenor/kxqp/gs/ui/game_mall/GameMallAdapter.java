/*
 * Builds the game mall feed and runs the purchases started from it. LayoutTypeResolver maps each
 * MallItem to a layout id, and bindItem fills that row. The rows are banners, a paged recharge
 * grid, VIP and translation packages, account items, a free-VIP prompt and a coin-mall entrance.
 * Account purchases go through startAccountPurchase's identity checks, then the pay-method dialog,
 * then the GameMallPresenter, then buyGoogleAccount or buyRiotAccount, and finally PayController.
 * Their progress comes back through payListener, orderCallback and onBuyStatusResult, which write
 * to the shared pending-order, purchaseType and account fields and then clear them. VIP purchases
 * go through purchaseVip, and their results arrive either at the PayHelper callbacks or at
 * payListener. applyPayChannels must run before a pay dialog is used, and setPayCallback must run
 * before any account pay way is chosen.
 */
package com.galtenor.kxqp.gs.ui.game_mall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ExRelativeLayout;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.ui.BusProvider;
import com.galtenor.kxqp.dialog.VipAccessDialogs;
import com.galtenor.kxqp.gs.adapter.PayWayAdapter;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseMultiRecyclerAdapter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.AccountOrderInfo;
import com.galtenor.kxqp.gs.bean.GoodsBean;
import com.galtenor.kxqp.gs.bean.PayChannelItem;
import com.galtenor.kxqp.gs.bean.PayChannelList;
import com.galtenor.kxqp.gs.bean.RiotAccountPriceBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.contract.AccountPayContract;
import com.galtenor.kxqp.gs.dialog.CommonDialog2;
import com.galtenor.kxqp.gs.dialog.PurchaseDialog;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.format.DiamondPriceFormatter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.DownloadPermission;
import com.galtenor.kxqp.gs.helper.SubscribeEventTrigger;
import com.galtenor.kxqp.gs.helper.UiEvents;
import com.galtenor.kxqp.gs.helper.payment.PayRestriction;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.callback3.ItemResolver;
import com.galtenor.kxqp.gs.purchase.AccountPriceCallback;
import com.galtenor.kxqp.gs.purchase.PayController;
import com.galtenor.kxqp.gs.purchase.PayResult;
import com.galtenor.kxqp.gs.router.account.LoginRouter;
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode;
import com.galtenor.kxqp.gs.sdk.pay.channel.PayChannelUtil;
import com.galtenor.kxqp.gs.thread.TaskExecutor;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.MyVoucher.VoucherHelper;
import com.galtenor.kxqp.gs.ui.component.banner.BannerCard;
import com.galtenor.kxqp.gs.ui.component.banner.BannerClickHandler;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.game_mall.bean.AccountItem;
import com.galtenor.kxqp.gs.ui.game_mall.bean.BannerEntry;
import com.galtenor.kxqp.gs.ui.game_mall.bean.FreeVipInfo;
import com.galtenor.kxqp.gs.ui.game_mall.bean.MallItem;
import com.galtenor.kxqp.gs.ui.game_mall.bean.RechargeItem;
import com.galtenor.kxqp.gs.ui.game_mall.bean.TranslationPackageItem;
import com.galtenor.kxqp.gs.ui.game_mall.bean.VipPackageItem;
import com.galtenor.kxqp.gs.ui.game_mall.fragment.GameMallFragment;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountActivity;
import com.galtenor.kxqp.gs.ui.medal.view.entrance.GameCoinMallEntrance;
import com.galtenor.kxqp.gs.ui.pay.PayDialog;
import com.galtenor.kxqp.gs.ui.pay.VipFragment;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.AccountUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VerifyDialogHelper;
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil;
import com.galtenor.kxqp.gs.zhifu.PayHelper;
import com.galtenor.kxqp.gs.zhifu.PayResultRecorder;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.model.YLBuyStatusResult;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.LoginChecker;
import com.galtenor.kxqp.util.RealNameVerifier;
import com.galtenor.kxqp.util.WxDialogHelper;
import com.google.common.collect.Lists;

import io.github.prototypez.service.account.request.LoginRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders every row and also serves as the pay contract views and PayHelper callback. Its onClick
 * routes shared header links by their integer view tags (0 to 4), so every view registered with
 * this listener needs an Integer tag.
 */
public class GameMallAdapter extends BaseMultiRecyclerAdapter<MallItem> implements View.OnClickListener,
        AccountPayContract.PurchaseView,
        AccountPayContract.OrderView,
        PayHelper.PayCallback {

    /**
     * The tracker bus is handed to the banner card, the recharge adapter and the free-VIP exposure
     * tracker at bind time. It stays null until setViewTrackerBus is called.
     */
    private ViewTrackerRxBus viewTrackerBus;
    /**
     * Visibility is read only while a row binds, so a later setVisible reaches a row only after
     * that row is bound again.
     */
    protected boolean visible;
    protected io.reactivex.b.a_2 disposable;
    /**
     * The value "1" or "2" selects googleAccount or riotAccount for rebuy lookup, report prices
     * and markAccountPurchased. It is set when a pay way is chosen in showPaymentMethodDialog and
     * cleared by resetPurchaseState.
     */
    private String purchaseType;

    /**
     * Main-thread handler used only for the delayed recharge page appends. bindItem and release
     * clear it with removeCallbacksAndMessages(null).
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Presenter that places account orders and queries order status. showPaymentMethodDialog
     * dereferences it without a null check, so it must be set before a pay way is picked;
     * checkPendingOrders does nothing while it is null.
     */
    private GameMallPresenter payCallback;
    /**
     * PayHelper that handles VIP pay channels 1 and 2 in purchaseVip. Because it is built with
     * this adapter as its callback, those results arrive at onPayOk, onPayCancel and onPayFailure.
     */
    private PayHelper payManager;

    /**
     * Overwritten each time the free-VIP row binds. The click listener reads the field when
     * clicked, so it uses the latest bound info.
     */
    private FreeVipInfo freeVipInfo;
    /**
     * Last banner card bound, kept so release can stop its loader.
     */
    private BannerCard bannerCard;
    private GameMallFragment fragment;
    private Activity activity;
    /**
     * Kept so that showPurchaseDialog opens a new dialog only when none is showing.
     */
    private CommonDialog2 purchaseDialog;
    /**
     * Created once by showPurchaseResult and reused for both the success and the failure text.
     */
    private Dialog feedbackDialog;
    /**
     * Controller for account purchases and the VIP channels 3 and 4. Its pay results reach
     * payListener and its order ids and status reach orderCallback.
     */
    private PayController payController;
    private LaunchViewModel launchViewModel;

    private RiotAccountPriceBean riotAccount;
    private GGAccBean googleAccount;


    /**
     * Either "google_payment" or "riot_payment", set by the buy methods. onPayResult uses it to
     * decide whether to open GAccountActivity, and showPurchaseResult returns early for
     * "google_payment".
     */
    private String paymentChannel;

    /**
     * A non-null order means a purchase is awaiting confirmation. Accounts create one only for
     * resolved channels 3 or 4, and the VIP path only for channels 3 or 4. The fields are
     * volatile, so a write from a callback thread is visible to the thread that later reads it.
     */
    private volatile AccountOrderInfo googleOrder;
    private volatile AccountOrderInfo riotOrder;
    private volatile AccountOrderInfo vipOrder;

    /**
     * The callbacks carry no hint of which order they belong to, so each one writes the same value
     * onto every non-null pending order. Normally only one order is pending.
     */
    private PayHelper.OrderCallback orderCallback = new PayHelper.OrderCallback() {
        @Override
        public void callbackPrepraId(long orderId, String oderInfo) {
            LogUtil.d("GameMallAdapter", "callbackPrepraId oderId " + orderId + " merOrderId:" + oderInfo
                    + " mGoogleOderInfo:" + String.valueOf(googleOrder));
            if (googleOrder != null) {
                googleOrder.oderInfo = oderInfo;
            }
            if (riotOrder != null) {
                riotOrder.oderInfo = oderInfo;
            }
            if (vipOrder != null) {
                vipOrder.oderInfo = oderInfo;
            }
        }

        @Override
        public void callbackOderStatus(long orderId, int status) {
            LogUtil.d("GameMallAdapter", "callbackOderStatus oderId " + orderId + " Status:" + status
                    + " mGoogleOderInfo:" + String.valueOf(googleOrder));
            if (googleOrder != null) {
                googleOrder.status = status;
            }
            if (riotOrder != null) {
                riotOrder.status = status;
            }
            if (vipOrder != null) {
                vipOrder.status = status;
            }
        }

        @Override
        public void callbackOderId(long oderId) {
            LogUtil.d("GameMallAdapter", "callbackOderId oderId " + oderId + " mGoogleOderInfo:" + String.valueOf(googleOrder));
            if (googleOrder != null) {
                googleOrder.oderId = oderId;
            }
            if (riotOrder != null) {
                riotOrder.oderId = oderId;
            }
            if (vipOrder != null) {
                vipOrder.oderId = oderId;
            }
        }

        @Override
        public void unifyPayButtonCallBack(int status) {
            LogUtil.d("GameMallAdapter", "unifyPayButtonCallBack status:" + status + " mGoogleOderInfo:" + String.valueOf(googleOrder));
            // A successful unified pay button records the account purchase and clears
            // uploadServer. onBuyStatusResult reports purchase stats or onVipPaid only while
            // uploadServer is true, so a later status query for the same order skips those steps.
            if (googleOrder != null && status == PayResultCode.SUCCESS) {
                markAccountPurchased();
                googleOrder.uploadServer = false;
            }
            if (riotOrder != null && status == PayResultCode.SUCCESS) {
                markAccountPurchased();
                riotOrder.uploadServer = false;
            }
            if (vipOrder != null && status == PayResultCode.SUCCESS) {
                vipOrder.uploadServer = false;
            }
        }
    };

    /**
     * lastCallback keeps the callback from onOrderCreate so that onPayResult, which receives none,
     * can still report the entrance and error code.
     */
    private PayController.PayListener payListener = new PayController.PayListener() {
        AccountPriceCallback lastCallback;

        @Override
        public void onOrderCreate(int payMethod, int orderType, AccountPriceCallback callback) {
            lastCallback = callback;
            if (callback != null) {
                // Rebuy comes from whichever account matches purchaseType. For example,
                // purchaseType "2" with riotAccount set uses riotAccount.getIsRebuy(), and 1
                // becomes "是" while any other value becomes "否". With no match it stays 0, which
                // gives "否".
                int isRebuy = 0;
                if (TextUtils.equals(purchaseType, "1") && googleAccount != null) {
                    isRebuy = googleAccount.getIsRebuy();
                } else if (TextUtils.equals(purchaseType, "2") && riotAccount != null) {
                    isRebuy = riotAccount.getIsRebuy();
                }
                String rebuy = isRebuy == 1 ? "是" : "否";
                PayHelper.reportPayStart(mContext, callback.getGoodsInfo(), payMethod, mPageDes.firstPage, callback.getEntrance(), rebuy);
            }
        }

        @Override
        public void onPayResult(int result, int payMethod, int goodsType, int channel, PayResult payResult) {
            LogUtil.d("GameMallAdapter", "result = " + result);
            // Only channels that PayChannelUtil reports as recordable feed PayResultRecorder.
            if (PayChannelUtil.isRecordable(channel)) {
                PayResultRecorder.INSTANCE.record(result);
            }
            if (result == PayResultCode.SUCCESS) {
                // Only the "google_payment" path opens GAccountActivity with the purchased_success
                // and show_dialog extras. Both broadcast actions are the package name plus a fixed
                // suffix, and the first is sent only when isLoginGaVipEnabled.
                if (TextUtils.equals(paymentChannel, "google_payment")) {
                    if (GSUtil.isLoginGaVipEnabled(mContext)) {
                        Intent intent = new Intent(mContext.getPackageName()
                                + "LoginGAGetVipActivity.google_account_buy_success");
                        mContext.sendBroadcast(intent);
                    }
                    Intent intent = new Intent(mContext, GAccountActivity.class);
                    intent.putExtra("src", 101);
                    intent.putExtra("purchased_success", true);
                    intent.putExtra("show_dialog", true);
                    mContext.startActivity(intent);
                    Intent successIntent = new Intent(mContext.getPackageName()
                            + "GAccountFragment.google_account_buy_success");
                    mContext.sendBroadcast(successIntent);
                }
                // reportOrderEvent reports only when purchaseType matches a stored account. VIP
                // success is reported through onVipPaid below instead.
                reportOrderEvent(result, payMethod, lastCallback);
                // Goods type 6 is set only by the channel 3 and 4 branches of purchaseVip.
                // Together with a pending vipOrder, this limits the VIP bookkeeping to payments
                // made through payController.
                if (goodsType == 6 && vipOrder != null && payController != null) {
                    GoodsBean goodsBean = payController.getGoodsBean();
                    if (goodsBean instanceof VipGoodsBean) {
                        VipGoodsBean vipGoodsBean = (VipGoodsBean) goodsBean;
                        vipGoodsBean.actualPrice = payController.getActualPrice();
                        // The bean takes the current rebuyFlag, and the flag is then forced to 1.
                        // Every later VIP purchase through this adapter therefore counts as a
                        // rebuy.
                        vipGoodsBean.isRebuy = rebuyFlag;
                        onVipPaid(mContext, payMethod, vipGoodsBean);
                        rebuyFlag = 1;
                    }
                }
                // Each terminal result clears the pending orders and the account context, so
                // checkPendingOrders has nothing left to query. The cancel and failure branches
                // below do the same.
                clearOrders();
                resetPurchaseState();
                StatisticsManager2.getInstance().resetPayState();
            } else if (result == PayResultCode.CANCEL) {
                reportOrderEvent(result, payMethod, lastCallback);
                if (goodsType == 6 && vipOrder != null && payController != null) {
                    GoodsBean goodsBean = payController.getGoodsBean();
                    if (goodsBean instanceof VipGoodsBean) {
                        VipGoodsBean vipGoodsBean = (VipGoodsBean) goodsBean;
                        vipGoodsBean.actualPrice = payController.getActualPrice();
                        reportPurchaseEvent(PayResultCode.CANCEL, vipGoodsBean.getPrice(), vipGoodsBean.title,
                                vipGoodsBean.isRebuy, 1, "会员", payMethod, vipGoodsBean.actualPrice, lastCallback);
                    }
                }
                clearOrders();
                resetPurchaseState();
                StatisticsManager2.getInstance().resetPayState();
            } else if (result == PayResultCode.FAILED) {
                reportOrderEvent(result, payMethod, lastCallback);
                if (goodsType == 6 && vipOrder != null && payController != null) {
                    GoodsBean goodsBean = payController.getGoodsBean();
                    if (goodsBean instanceof VipGoodsBean) {
                        VipGoodsBean vipGoodsBean = (VipGoodsBean) goodsBean;
                        vipGoodsBean.actualPrice = payController.getActualPrice();
                        reportPurchaseEvent(PayResultCode.FAILED, vipGoodsBean.getPrice(), vipGoodsBean.title,
                                vipGoodsBean.isRebuy, 1, "会员", payMethod, vipGoodsBean.actualPrice, lastCallback);
                    }
                }
                clearOrders();
                resetPurchaseState();
                StatisticsManager2.getInstance().resetPayState();
            } else if (result == PayResultCode.DIAMOND_NOT_ENOUGH) {
                int goodsId = TextUtils.equals(purchaseType, "1") && googleAccount != null
                        ? googleAccount.getGoodsId()
                        : TextUtils.equals(purchaseType, "2") && riotAccount != null
                        ? riotAccount.getGoodsid() : 0;
                int amount = payResult != null ? payResult.getAmount() : 0;
                StatisticsManager2.getInstance().resetPayState();
                DiamondManager.getInstance()
                        .showRechargeDialog(mContext, fragment.getChildFragmentManager(), goodsId, amount);
            }
        }
    };

    /**
     * context must be an Activity, because it is cast to one and used later for dialogs and
     * FragmentActivity casts.
     */
    public GameMallAdapter(Context context, List<MallItem> datas, GameMallFragment fragment) {
        super(context, datas, new LayoutTypeResolver());
        payManager = new PayHelper(mContext, this);
        payManager.setSource(getClass().getSimpleName());

        payController = new PayController(mContext, 3);
        // Attaching payListener, orderCallback and this adapter as callback routes all controller
        // events back into this class.
        payController.setPayListener(payListener);
        payController.setOrderCallback(orderCallback);
        payController.setSource("GameMallFragment");
        payController.setCallback(this);

        this.fragment = fragment;
        this.activity = (Activity) context;
    }

    public void setViewTrackerBus(ViewTrackerRxBus viewTrackerBus) {
        this.viewTrackerBus = viewTrackerBus;
    }

    /**
     * Affects only rows bound after this call.
     */
    public void setVisible(boolean visible) {
        Log.d("GameMallAdapter", "setVisible visible:" + visible);
        this.visible = visible;
    }

    public void setDisposable(io.reactivex.b.a_2 disposable) {
        this.disposable = disposable;
    }

    public void setLaunchViewModel(LaunchViewModel launchViewModel1) {
        this.launchViewModel = launchViewModel1;
    }

    /**
     * The view type is the layout id returned by LayoutTypeResolver, so each branch compares
     * against a layout id. An unknown item type falls back to the VIP layout.
     */
    @Override
    protected void bindItem(ViewHolder holderForGameText, int position) {
        int type = holderForGameText.getItemViewType();
        MallItem item = getItem(position);
        if (type == R.layout.op_banner_layout) {
            List<BannerEntry> mBannerEntryList = item.bannerEntries;
            BannerCard bannerCard1 = (BannerCard) holderForGameText.itemView;
            // Remembered for release; only the most recently bound banner is kept.
            bannerCard = bannerCard1;
            // A null or empty banner list hides the card with GONE, so it takes no space.
            if (mBannerEntryList != null && mBannerEntryList.size() > 0) {
                int padding = DensityUtil.dip2px(mContext, 12);
                bannerCard1.setPadding(padding, padding, padding, 0);
                bannerCard1.setVisibility(View.VISIBLE);
                List<BannerItemBean> items = new ArrayList<>();
                BannerBean bannerBean = new BannerBean();
                float size = 0.29761904F;
                bannerBean.ratio = size;
                bannerBean.radius = DensityUtil.dip2px(mContext, 8);
                bannerBean.items = items;
                bannerBean.disableIndicator = true;
                // Each entry becomes a BannerItemBean carrying the image, the url, the current
                // first page and bannerTypeId 3.
                for (BannerEntry entry : mBannerEntryList) {
                    BannerItemBean itemBean = new BannerItemBean();
                    itemBean.img = entry.image;
                    itemBean.url = entry.url;
                    itemBean.fromPage = mPageDes.firstPage;
                    itemBean.bannerTypeId = 3;
                    items.add(itemBean);
                }
                // Copying keeps the secondArea change from leaking into the shared mPageDes.
                PageDes pd = mPageDes.copy();
                pd.secondArea = "banner";
                bannerCard1.setTrackingInfo(pd, visible, viewTrackerBus);
                bannerCard1.setDisposable(disposable);
                bannerCard1.setData(bannerBean);
                bannerCard1.setBannerClickHandler(new BannerClickHandler(mContext) {
                    @Override
                    public void onBannerClick(BannerItemBean item) {
                        // A null item is ignored. Otherwise the url opens in CommonWebViewActivity
                        // and the click is reported with the item's position.
                        if (item == null) {
                            return;
                        }
                        String str = item.url;
                        CommonWebViewActivity.startActivity(GameMallAdapter.this.mContext, str);
                        reportClick(item, item.position);
                    }
                });
            } else {
                bannerCard1.setVisibility(View.GONE);
            }
        } else if (type == R.layout.game_mall_recharge_layout) {
            List<RechargeItem> mRechargeItemList = item.rechargeItems;
            if (mRechargeItemList != null && mRechargeItemList.size() > 0) {
                RecyclerView recyclerView = (RecyclerView) holderForGameText.findView(R.id.recycler_view);
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
                // Guava splits the list into pages of 20; for example, 45 items give pages of 20,
                // 20 and 5. The list is known to be non-empty here, so pages.get(0) exists. The
                // first page fills the adapter at once.
                List<List<RechargeItem>> pages = Lists.partition(mRechargeItemList, 20);
                final RechargeAdapter adapter = new RechargeAdapter(mContext, pages.get(0));
                adapter.setShowMore(false);
                PageDes pd = mPageDes.copy();
                pd.secondArea = pd.firstPage;
                adapter.setPageDes(pd);
                adapter.setCompositeDisposable(disposable);
                adapter.setViewTracker(viewTrackerBus);
                adapter.setTrackEnabled(visible);
                recyclerView.setAdapter(adapter);
                recyclerView.setFocusableInTouchMode(false);
                TextView tv = (TextView) holderForGameText.getView(R.id.recharge_entrance_title);

                // Clearing first stops appends scheduled by an earlier bind from landing on this
                // new adapter and duplicating items.
                mainHandler.removeCallbacksAndMessages(null);
                // 其余分页延迟追加到列表
                for (int i = 1, pagesSize = pages.size(); i < pagesSize; i++) {
                    final List<RechargeItem> list = pages.get(i);
                    // Every remaining page is posted with the same 200 ms delay, so the pages are
                    // appended in the order they were posted. Each page is copied into an
                    // ArrayList before appendData.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<RechargeItem> recharge = new ArrayList<>(list);
                            adapter.appendData(recharge);
                        }
                    }, 200L);
                }
                if (tv != null) {
                    // The title depends on the "game" flag in "sp_customization", which is treated
                    // as true when absent.
                    if (SharedPrefsHelper.getInstance(mContext, "sp_customization").getBoolean("game", true)) {
                        tv.setText(R.string.recommend_for_you_game_props_and_charge);
                    } else {
                        tv.setText(R.string.game_props_and_charge);
                    }
                }
            }
        } else if (type == R.layout.game_mall_vip_layout) {
            View emptyView = holderForGameText.getView(R.id.vip_parent_layout);
            // When VIP purchase is hidden, only a link row is shown. Its tag 0 makes onClick open
            // GameMallVipActivity.
            if (GSUtil.isVipPurchaseHidden(mContext)) {
                emptyView.setVisibility(View.GONE);
                View toVipPurchasedDetailedPageView = holderForGameText.getView(R.id.to_vip_purchased_detailed_page);
                toVipPurchasedDetailedPageView.setVisibility(View.VISIBLE);
                toVipPurchasedDetailedPageView.setTag(0);
                toVipPurchasedDetailedPageView.setOnClickListener(this);
                TextView ourplayTv = (TextView) holderForGameText.getView(R.id.ourplay_tv);
                ourplayTv.setText(String.format("(%s)", mContext.getString(R.string.space)));
            } else {
                emptyView.setVisibility(View.VISIBLE);
                List<VipPackageItem> mVipPackageList = item.vipPackages;
                List<TranslationPackageItem> list = item.translationPackages;

                // The section is filled only when at least one of the two package lists has items;
                // otherwise nothing below runs.
                if ((mVipPackageList != null && mVipPackageList.size() > 0)
                        || (list != null && list.size() > 0)) {

                    LinearLayout layout = (LinearLayout) holderForGameText.findView(R.id.purchase_vip_layout);

                    //用于复用
                    layout.removeAllViews();

                    if (mVipPackageList != null && mVipPackageList.size() > 0) {
                        for (VipPackageItem vipPackageItem : mVipPackageList) {
                            View view = LayoutInflater.from(mContext).inflate(R.layout.game_mall_purchase_item, layout, false);

                            ((TextView) view.findViewById(R.id.item_tv)).setText(vipPackageItem.title);
                            TextView itemPrice = view.findViewById(R.id.item_price);
                            // Prices are formatted in diamonds when diamond pay is on; otherwise
                            // they show the ¥ sign followed by the raw price.
                            if (DiamondManager.getInstance().isDiamondPay()) {
                                itemPrice.setText(DiamondPriceFormatter.formatPrice(vipPackageItem.getPrice()));
                            } else {
                                itemPrice.setText(String.format("\u00a5%s", vipPackageItem.getPrice()));
                            }
                            // In the price-detail style, the price gets smaller grey text, and a
                            // per-unit line appears only when both the unit price and unitLabel
                            // are non-empty. For example, unit price "15" with label "月" shows "¥
                            // 15/月".
                            if (GSUtil.isPriceDetailStyle(mContext) || AbTestConfig.isPriceDetailGroup(mContext)) {
                                itemPrice.setTextColor(mContext.getResources().getColor(R.color.notice_content));
                                itemPrice.setTextSize(10);
                                TextView tvPriceEveryMonth = view.findViewById(R.id.price_every_month);
                                if (TextUtils.isEmpty(vipPackageItem.getUnitPrice()) ||
                                        TextUtils.isEmpty(vipPackageItem.unitLabel)) {
                                    tvPriceEveryMonth.setVisibility(View.GONE);
                                } else {
                                    tvPriceEveryMonth.setVisibility(View.VISIBLE);
                                    if (!DiamondManager.getInstance().isDiamondPay()) {
                                        tvPriceEveryMonth.setText(String.format("\u00a5 %s/%s", vipPackageItem.getUnitPrice(), vipPackageItem.unitLabel));
                                    } else {
                                        String price = DiamondPriceFormatter.formatPrice(vipPackageItem.getUnitPrice()).toString();
                                        tvPriceEveryMonth.setText(String.format("%s/%s", price, vipPackageItem.unitLabel));
                                    }
                                }
                            }

                            ((TextView) view.findViewById(R.id.purchase_btn)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    // The event name depends on length and unit, as worked in
                                    // getPurchaseEventName.
                                    String purchaseEventName = getPurchaseEventName(vipPackageItem.length, vipPackageItem.unit);
                                    BiUploadHelper.getInstance().reportGoodsClick("游戏商城页", null, "主页", purchaseEventName, "进入会员购买页", "会员",
                                            vipPackageItem.title, vipPackageItem.getPrice(), "1", vipPackageItem.getPrice());

                                    // A package with limitFlag "1" shows the purchase dialog
                                    // instead of continuing.
                                    if (TextUtils.equals(vipPackageItem.limitFlag, "1")) {
                                        showPurchaseDialog();
                                        return;
                                    }

                                    // A length that does not parse becomes 0.
                                    VipGoodsBean vipGoodsBean = new VipGoodsBean();
                                    vipGoodsBean.id = vipPackageItem.id;
                                    vipGoodsBean.setPrice(vipPackageItem.getPrice());
                                    vipGoodsBean.title = vipPackageItem.title;
                                    try {
                                        vipGoodsBean.length = Integer.parseInt(vipPackageItem.length);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        vipGoodsBean.length = 0;
                                    }
                                    vipGoodsBean.unit = vipPackageItem.unit;
                                    // rebuyFlag takes the package's isRebuy only while it is not
                                    // yet 1, so a confirmed rebuy is never downgraded.
                                    if (rebuyFlag != 1) {
                                        rebuyFlag = vipPackageItem.isRebuy;
                                    }

                                    // If login is required and the user is not logged in, the bean
                                    // goes into the login bundle with flag 2 and the click stops
                                    // there. Otherwise the bean is not used, and the VIP activity
                                    // opens.
                                    if (DownloadPermission.isLoginRequired()) {
                                        if (!UserInfoHelper.getInstance().isLogin(mContext)) {
                                            //未登录
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("flag", 2);
                                            bundle.putParcelable("data", vipGoodsBean);
                                            LoginRouter.accountService.invokeLoginWithBundle(fragment, 1, bundle);
                                            return;
                                        }
                                    }

                                    GameMallVipActivity.start(mContext, 1);
                                }
                            });
                            view.setPadding(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16), 0, 0);

                            layout.addView(view);
                        }
                    }

                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            final TranslationPackageItem itemTrans = list.get(i);
                            View view = LayoutInflater.from(mContext).inflate(R.layout.game_mall_purchase_item, layout, false);

                            ((TextView) view.findViewById(R.id.item_tv)).setText(mContext.getString(R.string.han_page));
                            TextView itemPrice = view.findViewById(R.id.item_price);
                            if (!DiamondManager.getInstance().isDiamondPay()) {
                                itemPrice.setText(String.format("\u00a5%s", itemTrans.getPrice()));
                            } else {
                                // In diamond mode the price is cast to int before formatAmount, so
                                // any fraction is dropped; for example, 12.5 is shown as 12.
                                itemPrice.setText(DiamondPriceFormatter.formatAmount((int) itemTrans.getPrice()));
                            }
                            TextView itemTvSubtitle = view.findViewById(R.id.goods_subtitle);

                            if (!TextUtils.isEmpty(itemTrans.getSubtitle())) {
                                itemTvSubtitle.setVisibility(View.VISIBLE);
                                itemTvSubtitle.setText(itemTrans.getSubtitle());
                            } else {
                                itemTvSubtitle.setVisibility(View.GONE);
                            }

                            ((TextView) view.findViewById(R.id.purchase_btn)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    BiEventClick biEvent = new BiEventClick();
                                    biEvent.current_page = "游戏商城页";
                                    biEvent.button_name = "游戏商城页_购买汉译套餐按钮";
                                    biEvent.button_function = "进入会员购买页";
                                    BiUploadHelper.getInstance().reportClick(biEvent);

                                    // Opens the VIP page preselected on this package's id.
                                    GameMallVipActivity.startWithPackage(mContext, 1, String.valueOf(itemTrans.getId()));

                                }
                            });

                            // Only the last translation row hides its divider.
                            if (i == list.size() - 1) {
                                View viewById = view.findViewById(R.id.divider);
                                viewById.setVisibility(View.GONE);
                            }

                            view.setPadding(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16), 0, 0);

                            layout.addView(view);
                        }
                    }

                    TextView tvSup = (TextView) holderForGameText.findView(R.id.vip_text_supplement);
                    tvSup.setText(String.format("(%s)", mContext.getString(R.string.space)));
                    TextView tvPurchaseVip = (TextView) holderForGameText.findView(R.id.to_purchase_vip_page);
                    // Tags 0 and 4 both lead onClick to GameMallVipActivity. Only tag 4 is
                    // reported with the same event before opening.
                    tvPurchaseVip.setTag(0);
                    tvPurchaseVip.setOnClickListener(this);
                    TextView tvCheckVip = (TextView) holderForGameText.getView(R.id.check_vip_detail);
                    View view = holderForGameText.findView(R.id.to_purchase_vip_page_area);
                    view.setTag(4);
                    view.setOnClickListener(this);
                    if (GSUtil.isPriceDetailStyle(mContext) || AbTestConfig.isPriceDetailGroup(mContext)) {
                        tvCheckVip.setTextColor(mContext.getResources().getColor(R.color.notice_content));
                        tvCheckVip.setText(R.string.more_equities);
                    }
                }
            }
        } else if (type == R.layout.game_mall_account_layout) {
            // Account rows are rebuilt from scratch on every bind, because the layout is emptied
            // before the loop.
            final List<AccountItem> mAccountList = item.accountItems;
            if (mAccountList != null && mAccountList.size() > 0) {
                LinearLayout layout = (LinearLayout) holderForGameText.getView(R.id.purchase_account_layout);

                //用于复用
                layout.removeAllViews();

                for (final AccountItem accountItem : mAccountList) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.game_mall_purchase_item, layout, false);

                    TextView tvName = view.findViewById(R.id.item_tv);
                    tvName.setText(accountItem.name);

                    tvName.setText(accountItem.name);
                    TextView tvPrice = view.findViewById(R.id.item_price);
                    if (!DiamondManager.getInstance().isDiamondPay()) {
                        tvPrice.setText(String.format("\u00a5%s", accountItem.getPrice()));
                    } else {
                        tvPrice.setText(DiamondPriceFormatter.formatPrice(accountItem.getPrice()));
                    }
                    ((TextView) view.findViewById(R.id.purchase_btn)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            // Type "1" only opens BuyGameAccountActivity. Type "2" starts the
                            // purchase flow with a callback naming its entrance. Any other type
                            // records only the Tracker click.
                            if ("1".equals(accountItem.type)) {
                                BiUploadHelper.getInstance().reportGoodsClick("游戏商城页", null, "主页", "游戏商城页_谷歌账号购买按钮", "进入帐号购买页面", "谷歌帐号", accountItem.name, accountItem.getPrice(), "1", accountItem.getPrice());
                                BuyGameAccountActivity.start(mContext);
                            } else if ("2".equals(accountItem.type)) {
                                AccountPriceCallback callback = new AccountPriceCallback("游戏商城页_拳头账号购买按钮");
                                BiUploadHelper.getInstance().reportGoodsClick("游戏商城页", null, "主页", "游戏商城页_拳头账号购买按钮", "购买账号", "拳头帐号", accountItem.name, accountItem.getPrice(), "1", accountItem.getPrice());
                                startAccountPurchase(accountItem, callback);
                            }

                        }
                    });

                    view.setPadding(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16), 0, 0);

                    layout.addView(view);
                }


                TextView tvSup = (TextView) holderForGameText.getView(R.id.game_account_text_supplement);
                tvSup.setText(String.format("(%s)", mContext.getString(R.string.google_and_riot)));
                TextView tvPurchaseGameAccount = (TextView) holderForGameText.getView(R.id.to_purchase_game_account_page);
                // Both the header text and its area carry tag 1, so each opens
                // BuyGameAccountActivity from onClick.
                tvPurchaseGameAccount.setTag(1);
                tvPurchaseGameAccount.setOnClickListener(this);
                TextView tvCheckGameAccount = (TextView) holderForGameText.getView(R.id.check_game_account_detail);
                View view = holderForGameText.getView(R.id.to_purchase_game_account_page_area);
                view.setTag(1);
                view.setOnClickListener(this);

                if (GSUtil.isPriceDetailStyle(mContext) || AbTestConfig.isPriceDetailGroup(mContext)) {
                    tvCheckGameAccount.setTextColor(mContext.getResources().getColor(R.color.notice_content));
                    tvCheckGameAccount.setText(R.string.more_equities);
                }
            }
        } else if (type == R.layout.gain_free_vip_layout) {
            freeVipInfo = item.freeVipInfo;
            if (freeVipInfo != null) {
                BiEventContent biEvent = new BiEventContent();
                biEvent.current_page = mPageDes.firstPage;
                biEvent.content_type = "小程序";
                biEvent.expose_banner_area = "商城页账号VIP售卖区";
                biEvent.expose_banner_order = "2";
                biEvent.mini_program_page = "小程序加企微二维码页面";

                // The row's item view must be an ExRelativeLayout for exposure tracking; the same
                // event fields are reported again when the button is clicked.
                ExRelativeLayout exRelativeLayout = (ExRelativeLayout) holderForGameText.getItemView();
                ViewTrackerUtil.getInstance().bindData(exRelativeLayout, biEvent, true, visible, viewTrackerBus,
                        disposable, 0, true, 0);

                TextView textView = (TextView) holderForGameText.getView(R.id.gain_free_vip_title);
                textView.setText(freeVipInfo.title);

                TextView showGainVipDialog = (TextView) holderForGameText.findView(R.id.show_gain_vip_dialog);
                showGainVipDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        //显示获取会员弹框
                        WXconfig wxconfig = freeVipInfo.wxConfig;
                        if (wxconfig != null) {
                            WxDialogHelper.Params params = new WxDialogHelper.Params();
                            params.pageArea = "主页";
                            params.buttonFunction = "展示二维码";
                            params.currentPage = mPageDes.firstPage;
                            params.buttonName = "保存图片";
                            params.dialogName = "游戏商城私域弹窗";
                            WxDialogHelper.showQrCodeDialog(mContext, wxconfig, params, false, "游戏商城");


                            BiEventContent biEvent = new BiEventContent();
                            biEvent.current_page = mPageDes.firstPage;
                            biEvent.content_type = "小程序";
                            biEvent.expose_banner_area = "商城页账号VIP售卖区";
                            biEvent.expose_banner_order = "2";
                            biEvent.mini_program_page = "小程序加企微二维码页面";
                            BiUploadHelper.getInstance().reportContent(biEvent);
                        } else {
                            Toast.makeText(mContext, R.string.get_mini_program_and_qr_code_info_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (type == GameCoinMallEntrance.LAYOUT_ID) {
            // The click listener comes from GameCoinMallEntrance and carries the page and area
            // names.
            holderForGameText.itemView.setOnClickListener(GameCoinMallEntrance.createClickListener(mPageDes.firstPage, "主页", "游戏商城游戏币商城"));
        }
    }

    /**
     * A status query goes out for each pending order whose toPay() is true. All of them use the
     * controller's current pay method, and nothing happens unless both the presenter and the
     * controller exist.
     */
    public void checkPendingOrders() {
        if (payCallback != null && payController != null) {
            if (googleOrder != null && googleOrder.toPay()) {
                payCallback.queryOrderStatus(googleOrder.oderInfo, payController.getPayMethod());
            }

            if (riotOrder != null && riotOrder.toPay()) {
                payCallback.queryOrderStatus(riotOrder.oderInfo, payController.getPayMethod());
            }

            if (vipOrder != null && vipOrder.toPay()) {
                payCallback.queryOrderStatus(vipOrder.oderInfo, payController.getPayMethod());
            }
        }
    }

    public void setPayCallback(GameMallPresenter callback) {
        this.payCallback = callback;
    }

    /**
     * Set only to true by applyPayChannels, apart from the WeChat restriction that clears 2, 3 and
     * 6. A channel reported once therefore stays enabled for the life of the adapter.
     */
    private boolean channel1Enabled = false;
    private boolean channel2Enabled = false;
    private boolean channel3Enabled = false;
    private boolean channel4Enabled = false;
    private boolean channel6Enabled = false;
    private boolean channel9Enabled = false;
    private boolean channel11Enabled = false;
    private boolean channel12Enabled = false;

    /**
     * PayDialog.setChannelEnabled is static, so these groupings also apply to any other PayDialog.
     * Dialog entry 1 is on if channel 1 or 4 is enabled, entry 2 if any of 2, 3, 6, 11 or 12 is,
     * and entry 9 follows channel 9.
     */
    private void showPaymentMethodDialog(final AccountItem accountItem, final AccountPriceCallback callback) {
        final PayDialog payDialog = new PayDialog(activity);
        PayDialog.setChannelEnabled(1, channel4Enabled || channel1Enabled);
        PayDialog.setChannelEnabled(2, channel2Enabled || channel3Enabled || channel6Enabled || channel11Enabled || channel12Enabled);
        PayDialog.setChannelEnabled(9, channel9Enabled);

        payDialog.setPayDialogListener(new PayDialog.PayDialogListener() {
            @Override
            public void onPayWaySelected(View v, PayWayAdapter.PayWayItem selectItem) {

                // The selected pay type is first resolved to a concrete channel, and the click
                // labels are chosen from that resolved value. A diamond-mode value matches no
                // branch, so both labels stay null.
                int type = resolvePayChannel(selectItem.payType);
                String button_function = null;
                String button_function_detail = null;
                if (type == 2 || type == 3 || type == 11 || type == 12) {
                    button_function = "微信支付按钮";
                    button_function_detail = "微信支付";
                } else if (type == 1 || type == 4) {
                    button_function = "支付宝支付按钮";
                    button_function_detail = "支付宝支付";
                } else if (type == 9) {
                    button_function = "他人代付按钮";
                    // Channel 9 needs a logged-in user. Otherwise login starts, the click is
                    // reported, and no purchase is made.
                    if (!UserInfoHelper.getInstance().isLogin(mContext)) {
                        LoginRequest request = new LoginRequest.Builder(mContext).build();
                        LoginRouter.accountService.invokeLogin(request);
                        reportDialogClick(mPageDes.firstPage, "", "他人代付按钮", "跳转op账号登录");
                        return;
                    }
                    button_function_detail = "他人代付";
                }
                BiUploadHelper.getInstance().reportButtonClick(mPageDes.firstPage, null, "弹框页", button_function, button_function_detail);


                // This check uses the raw selected payType 2, while the next one uses the resolved
                // type 4.
                if (selectItem.payType == 2 && !GSUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                    String tip = ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat");
                    ToastUtil.show(mContext, tip);
                    return;
                }
                if (type == 4 && !GSUtil.isAppInstalled(mContext, "com.eg.android.AlipayGphone")) {
                    String tip = ResourceUtil2.getString(mContext, "share_sdk_not_install_ali");
                    ToastUtil.show(mContext, tip);
                    return;
                }

                // purchaseType is set before calling the presenter, so later reports and
                // markAccountPurchased know which account is being bought.
                if ("1".equals(accountItem.type)) {
                    purchaseType = "1";
                    payCallback.buyGoogleAccount(selectItem.payType, callback);
                } else if ("2".equals(accountItem.type)) {
                    purchaseType = "2";
                    payCallback.buyRiotAccount(selectItem.payType, callback);
                }
            }
        });

        // The coupon count is set only when usable "riotAccount" coupons exist.
        List<CouponBean> couponList = VoucherHelper.getUsableCoupons(mContext, "riotAccount");
        if (couponList != null && couponList.size() > 0) {
            payDialog.setCouponCount(couponList.size());
        }
        payDialog.setAccountMode();
        payDialog.show(activity.findViewById(android.R.id.content));
    }

    public void reportDialogClick(String currentPage, String dialogName, String buttonName, String buttonFunction) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = currentPage;
        biEventClick.dialog_name = dialogName;
        biEventClick.button_name = buttonName;
        biEventClick.button_function = buttonFunction;
        BiUploadHelper.getInstance().reportClick(biEventClick);
    }

    /**
     * Logged-in users need account real-name verification and then adulthood; guests need device
     * real-name verification and device adulthood. A failed adulthood check shows the
     * adult-required dialog and goes no further. A missing verification opens the verify dialog,
     * and on submit the payment dialog appears only after requestRealNameAuth succeeds. If
     * launchViewModel is null, submit does nothing.
     */
    public void startAccountPurchase(final AccountItem accountItem, final AccountPriceCallback callback) {
        boolean isLogin = UserInfoHelper.getInstance().isLogin(getContext());
        if (isLogin) {
            boolean isRealName = UserInfoHelper.getInstance().isRealNameVerified(mContext);
            if (!isRealName) {
                RealNameVerifier.getInstance().showVerifyDialog(activity, new RealNameVerifier.Callback() {
                    @Override
                    public void onSubmit(String realName, String idCardNum, ShowLuckyDrawBean showLuckyDrawBean) {
                        Log.d("BeHappy", "user showPaymentMethodWindowCheckRealName execute");

                        if (launchViewModel != null) {
                            launchViewModel.requestRealNameAuth(realName, idCardNum, new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("BeHappy", "user showPaymentMethodWindowCheckRealNameyoungOrNotRealNameVerify launchViewModel run  userName  ");
                                    RealNameVerifier.getInstance().dismissDialog();//关闭掉实名认证 不然会一直显示
                                    GSBaseActivity.hideKeyboard(activity);

                                    String realNameVerifySuccess = getContext().getString(R.string.real_name_verify_success);
                                    ToastUtil.show(getContext(), realNameVerifySuccess);

                                    RealNameVerifier.getInstance().onVerified(mContext);

                                    // When a lucky draw is offered, the payment dialog opens only
                                    // after that dialog is cancelled; otherwise it opens at once.
                                    if (showLuckyDrawBean != null && showLuckyDrawBean.isShow()) {
                                        VerifyDialogHelper.showLuckyDrawDialog(activity, ((FragmentActivity) activity).getSupportFragmentManager(), showLuckyDrawBean.getMiniProgramConfig(), "游戏商城页", null, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                showPaymentMethodDialog(accountItem, callback);
                                            }
                                        });
                                    } else {
                                        showPaymentMethodDialog(accountItem, callback);
                                    }
                                }
                            });
                        }
                    }

                    // Nothing happens when the verify dialog's run callback fires.
                    @Override
                    public void run() {

                    }
                }, "谷歌账号购买页面");
            } else {
                // Verified but not adult: the flow stops at the adult-required dialog.
                boolean isAdult = UserInfoHelper.getInstance().isAdult(mContext);
                if (!isAdult) {
                    VerifyDialogHelper.showAdultRequiredDialog(((FragmentActivity) activity)
                            , "谷歌账号购买页面");
                } else {
                    showPaymentMethodDialog(accountItem, callback);
                }
            }
        } else {
            // Guest path, checked against the device rather than an account.
            boolean isVisitRealUser = UserInfoHelper.getInstance().isDeviceRealNameVerified(mContext);
            if (!isVisitRealUser) {
                RealNameVerifier.getInstance().showVerifyDialog(activity, new RealNameVerifier.Callback() {
                    @Override
                    public void onSubmit(String realName, String idCardNum, ShowLuckyDrawBean showLuckyDrawBean) {
                        Log.d("BeHappy", "devices youngOrNotRealNameVerify showRealNameAuthenticationDialogV3 execute");

                        if (launchViewModel != null) {
                            launchViewModel.requestRealNameAuth(realName, idCardNum, new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("BeHappy", "devices youngOrNotRealNameVerify launchViewModel run  userName  ");
                                    RealNameVerifier.getInstance().dismissDialog();//关闭掉实名认证 不然会一直显示

                                    GSBaseActivity.hideKeyboard(activity);
                                    String realNameVerifySuccess = getContext().getString(R.string.real_name_verify_success);
                                    ToastUtil.show(getContext(), realNameVerifySuccess);

                                    RealNameVerifier.getInstance().onVerified(mContext);

                                    // Same order as the logged-in branch: the lucky-draw dialog
                                    // first if offered, then the payment dialog.
                                    if (showLuckyDrawBean != null && showLuckyDrawBean.isShow()) {
                                        VerifyDialogHelper.showLuckyDrawDialog(activity, ((FragmentActivity) activity).getSupportFragmentManager(), showLuckyDrawBean.getMiniProgramConfig(), "游戏商城页", null, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                showPaymentMethodDialog(accountItem, callback);
                                            }
                                        });
                                    } else {
                                        showPaymentMethodDialog(accountItem, callback);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void run() {

                    }
                }, "谷歌账号购买页面");
            } else {
                // Verified guests still need device adulthood before the payment dialog opens.
                boolean isVisitor = UserInfoHelper.getInstance().isDeviceAdult(mContext);
                if (!isVisitor) {
                    VerifyDialogHelper.showAdultRequiredDialog(((FragmentActivity) activity),
                            "谷歌账号购买页面");
                } else {
                    showPaymentMethodDialog(accountItem, callback);
                }
            }
        }
    }

    private void showPurchaseDialog() {
        // A new dialog is built only when none exists or the last one was closed, so repeated
        // clicks never stack dialogs.
        if (purchaseDialog == null || !purchaseDialog.isShowing()) {
            purchaseDialog = PurchaseDialog.create(mContext);
            purchaseDialog.show();
        }
    }


    /**
     * The whole flow runs only after LoginChecker confirms login. The pay-channel query result is
     * applied and the dialog built on the UI thread through TaskExecutor.runOnUiThread.
     */
    public void purchaseVip(final VipGoodsBean vipGoodsBean) {
        final Runnable loginRunnable = new Runnable() {
            @Override
            public void run() {
                ResponseData responseData = payController.queryPayChannels(String.valueOf(1), String.valueOf(1));
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Channels 1 and 2 are the default. A response with code 1 disables both
                        // and enables only the listed ids; for example, ids "2" and "4" enable 2
                        // and 4 and leave 1 off. An id that does not parse turns into 0, and 0 is
                        // enabled.
                        PayDialog.setChannelEnabled(1, true);
                        PayDialog.setChannelEnabled(2, true);
                        if (responseData != null && responseData.code == 1) {
                            PayDialog.setChannelEnabled(1, false);
                            PayDialog.setChannelEnabled(2, false);
                            List<PayChannelItem> list = null;
                            if (responseData.data != null) {
                                list = ((PayChannelList) responseData.data).payList;
                            }
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    PayChannelItem item = list.get(i);
                                    int channelId = 0;
                                    try {
                                        channelId = Integer.parseInt(item.id);
                                    } catch (Exception e) {
                                    }
                                    PayDialog.setChannelEnabled(channelId, true);
                                }
                            }
                        }

                        final PayDialog payDialog = new PayDialog(activity);

                        payDialog.setPayDialogListener(new PayDialog.PayDialogListener() {
                            @Override
                            public void onPayWaySelected(View v, PayWayAdapter.PayWayItem selectItem) {
                                // Channels 1 and 2 pay through payManager, so their results reach
                                // onPayOk, onPayCancel and onPayFailure. Channels 3 and 4 use
                                // payController with goods type 6 and a fresh vipOrder, so their
                                // results reach payListener.onPayResult. Any other channel does
                                // nothing.
                                switch (selectItem.payChannel) {
                                    case 1:
                                        BiUploadHelper.getInstance().reportButtonClick(mPageDes.firstPage, null, "弹框页", "支付宝支付按钮", "支付宝支付");
                                        //改用支付宝
                                        vipGoodsBean.setPayMethod(1);
                                        vipGoodsBean.setGoodsType(1);
                                        payManager.pay(vipGoodsBean, GameMallAdapter.this.getClass().getSimpleName(), "");
                                        break;
                                    case 2:
                                        BiUploadHelper.getInstance().reportButtonClick(mPageDes.firstPage, null, "弹框页", "微信支付按钮", "微信支付");
                                        //改用微信
                                        if (GSUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                                            vipGoodsBean.setPayMethod(2);
                                            vipGoodsBean.setGoodsType(1);
                                            payManager.pay(vipGoodsBean, GameMallAdapter.this.getClass().getSimpleName(), "");
                                        } else {
                                            String tip = ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat");
                                            ToastUtil.show(mContext, tip);
                                        }
                                        break;
                                    case 3:
                                        BiUploadHelper.getInstance().reportButtonClick(mPageDes.firstPage, null, "弹框页", "微信支付按钮", "微信支付");
                                        //改用微信小程序IM
                                        if (GSUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                                            vipGoodsBean.setPayMethod(3);
                                            vipGoodsBean.setGoodsType(1);
                                            payController.setGoodsType(6);
                                            vipOrder = new AccountOrderInfo();
                                            payController.buyVip(vipGoodsBean);
                                        } else {
                                            String tip = ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat");
                                            ToastUtil.show(mContext, tip);
                                        }
                                        break;
                                    case 4:
                                        BiUploadHelper.getInstance().reportButtonClick(mPageDes.firstPage, null, "弹框页", "支付宝支付按钮", "支付宝支付");
                                        //改用支付宝IM
                                        vipGoodsBean.setPayMethod(4);
                                        vipGoodsBean.setGoodsType(1);
                                        payController.setGoodsType(6);
                                        vipOrder = new AccountOrderInfo();
                                        payController.buyVip(vipGoodsBean);
                                        break;
                                }
                            }
                        });

                        // Only coupons usable for "vip" are counted, and only when there are any.
                        List<CouponBean> couponList = VoucherHelper.getUsableCoupons(mContext, "vip");
                        if (couponList != null && couponList.size() > 0) {
                            payDialog.setCouponCount(couponList.size());
                        }
                        payDialog.show(activity.findViewById(android.R.id.content));
                    }
                });
            }
        };


        final FragmentActivity fragmentActivity = (FragmentActivity) activity;
        LoginChecker.runAfterLogin(fragmentActivity, loginRunnable, false, mPageDes.firstPage, null);
    }

    @Override
    public Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Intentionally empty: no progress UI for account payments.
     */
    @Override
    public void showProgress(String payTo) {

    }

    /**
     * Intentionally empty: the view has nothing to refresh.
     */
    @Override
    public void updateView() {

    }

    @Override
    public void showPurchaseResult(String type, String msg) {
        // Nothing is shown once the activity is finishing, or for the "google_payment" path.
        if (activity == null || activity.isFinishing()) return;
        if (paymentChannel.equals("google_payment")) return;

        // On first use, the dialog is built with a width of the screen minus 60dp and centred;
        // later calls reuse it.
        if (feedbackDialog == null) {
            feedbackDialog = new Dialog(mContext, R.style.theme_dialog_no_title2);
            feedbackDialog.setContentView(R.layout.buy_riot_account_feedback_dialog);
            Window window = feedbackDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mContext, 60);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
            }
            feedbackDialog.show();
        } else {
            feedbackDialog.show();
        }
        TextView title = feedbackDialog.findViewById(R.id.title);
        TextView content = feedbackDialog.findViewById(R.id.content);
        TextView button = feedbackDialog.findViewById(R.id.button);
        // Only "vip_success" shows success, with button tag 2; any other type shows failure with
        // tag 3. When msg is empty, the content view keeps the text it already had.
        if ("vip_success".equals(type)) {
            title.setText(R.string.purchase_successful);
            content.setText(R.string.riot_purchase_dialog_content);
            button.setText(R.string.click_to_check);
            button.setTag(2);
            button.setOnClickListener(this);
        } else {
            title.setText(R.string.purchase_failed);
            if (!TextUtils.isEmpty(msg)) {
                content.setText(String.format("“错误原因”:%s", msg));
            }
            button.setText(R.string.re_purchase);
            button.setTag(3);
            button.setOnClickListener(this);
        }
    }

    /**
     * Sold out when total is at or below the threshold; for example, total 5 with threshold 5
     * shows the sold-out dialog and stops. A permax of 0 or less returns without any message.
     */
    public void buyGoogleAccount(GGAccBean googleAccount1, int pay_type, AccountPriceCallback callback) {
        int totalnum = googleAccount1.getTotalNum();
        int threshold = googleAccount1.getThreshold();
        if (totalnum <= threshold) {
            new CommonDialog2.CommonDialogBuilder(mContext)
                    .setLayoutName("dialog_simple_dialog")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveListener(new CommonDialog2.CommonDialogListener() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(ResourceUtil2.getString(mContext, "tip_title"))
                    .setContent(ResourceUtil2.getString(mContext, "google_account_is_sold_out"))
                    .setPositiveText(ResourceUtil2.getString(mContext, "confirm")).show();
            return;
        }

        if (googleAccount1.getPermax() <= 0) {
            return;
        }

        int id = googleAccount1.getGoodsId();
        int goodstype = googleAccount1.getType();
        int channel = 0;

        // The first matching GSUtil check picks the channel 1 to 4, and the channel stays 0 when
        // none matches.
        if (GSUtil.isFirstChannel(mContext)) {
            channel = 1;
        } else if (GSUtil.isSecondChannel(mContext)) {
            channel = 2;
        } else if (GSUtil.isThirdChannel(mContext)) {
            channel = 3;
        } else if (GSUtil.isFourthChannel(mContext)) {
            channel = 4;
        }

        int type = resolvePayChannel(pay_type);
        // A pending order is created only for resolved channels 3 or 4, and only if none exists
        // yet; other channels rely on payListener alone.
        if ((type == 3 || type == 4) && googleOrder == null) {
            googleOrder = new AccountOrderInfo();
        }
        this.paymentChannel = "google_payment";
        this.googleAccount = googleAccount1;

        // Goods type 3 marks an account purchase, as opposed to VIP type 6 or the type 7 used for
        // the other account kind.
        payController.setGoodsType(3);
        payController.buyAccount(type, 1, channel, id, goodstype, callback);
    }

    public void buyRiotAccount(RiotAccountPriceBean riotAccount1, int pay_type, AccountPriceCallback callback) {
        String inventory = riotAccount1.getInventory();
        // parseIntSafe maps "0", null and non-numeric text all to 0, so each of them shows the
        // sold-out dialog.
        if (parseIntSafe(inventory) == 0) {
            new CommonDialog2.CommonDialogBuilder(mContext)
                    .setLayoutName("dialog_simple_dialog")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveListener(new CommonDialog2.CommonDialogListener() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(ResourceUtil2.getString(mContext, "tip_title"))
                    .setContent(ResourceUtil2.getString(mContext, "google_account_is_sold_out"))
                    .setPositiveText(ResourceUtil2.getString(mContext, "confirm")).show();
            return;
        }

        String price = riotAccount1.getPrice();
        // An empty price stops the purchase without any message.
        if (TextUtils.isEmpty(price)) {
            return;
        }

        int id = riotAccount1.getGoodsid();
        int goodstype = riotAccount1.getType();
        int channel = 0;

        if (GSUtil.isFirstChannel(mContext)) {
            channel = 1;
        } else if (GSUtil.isSecondChannel(mContext)) {
            channel = 2;
        } else if (GSUtil.isThirdChannel(mContext)) {
            channel = 3;
        } else if (GSUtil.isFourthChannel(mContext)) {
            channel = 4;
        }

        int type = resolvePayChannel(pay_type);
        if ((type == 3 || type == 4) && riotOrder == null) {
            riotOrder = new AccountOrderInfo();
        }
        this.paymentChannel = "riot_payment";
        this.riotAccount = riotAccount1;

        payController.setGoodsType(7);
        // In the pay-by-others test group, resolved channel 9 sends a pay-by-others request
        // instead of a normal order.
        if (AbTestConfig.isPayByOthersGroup() && type == 9) {
            payController.requestPayByOthers(mContext, 4, channel, riotAccount1.getPrice(), id, goodstype, 1, "");
        } else {
            payController.buyAccount(type, 1, channel, id, goodstype, callback);
        }
    }

    /**
     * Diamond pay overrides everything. Pay type 2 takes the first enabled of 2, 3, 6, 11 and 12,
     * and keeps 2 if none is enabled. Any other type becomes 9 when it is 9 in the test group,
     * otherwise 1 or 4 if enabled. For example, type 1 with only channel 4 enabled resolves to 4.
     */
    private int resolvePayChannel(int payType) {
        if (DiamondManager.getInstance().isDiamondPay()) {
            return Integer.MAX_VALUE;//特殊处理 此范围内不与 正常渠道id 重合
        }
        if (payType == 2) {
            if (channel2Enabled) {
                return 2;
            } else if (channel3Enabled) {
                return 3;
            } else if (channel6Enabled) {
                return 6;
            } else if (channel11Enabled) {
                return 11;
            } else if (channel12Enabled) {
                return 12;
            }
        } else if (AbTestConfig.isPayByOthersGroup() && payType == 9) {//ab实验 他人代付 优先级比支付宝高
            return 9;
        } else if (channel1Enabled) {
            return 1;
        } else if (channel4Enabled) {
            return 4;
        }

        return payType;
    }

    /**
     * 刷新支付通道
     */
    public void applyPayChannels(List<PayChannelItem> channels) {
        // Ids are compared as strings, and unknown ids are ignored. Flags are only ever raised
        // here, so calling this again can add channels but never remove them.
        for (PayChannelItem payChannelItem : channels) {
            if (TextUtils.equals(payChannelItem.id, "2")) {
                channel2Enabled = true;
            } else if (TextUtils.equals(payChannelItem.id, "1")) {
                channel1Enabled = true;
            } else if (TextUtils.equals(payChannelItem.id, "3")) {
                channel3Enabled = true;
            } else if (TextUtils.equals(payChannelItem.id, "4")) {
                channel4Enabled = true;
            } else if (TextUtils.equals(payChannelItem.id, String.valueOf(6))) {
                channel6Enabled = true;
            } else if (TextUtils.equals(payChannelItem.id, String.valueOf(9))) {//他人代付
                channel9Enabled = true;
            } else if (TextUtils.equals(payChannelItem.id, String.valueOf(11))) {
                channel11Enabled = true;
            } else if (TextUtils.equals(payChannelItem.id, String.valueOf(12))) {
                channel12Enabled = true;
            }
        }

        // The WeChat restriction clears channels 2, 3 and 6 after the loop, so it wins over the
        // list; 11 and 12 are left as they are.
        if (PayRestriction.getInstance().isWechatDisabled()) {
            channel2Enabled = false;
            channel3Enabled = false;
            channel6Enabled = false;
        }
    }

    /**
     * Status 1 is success and 2 is failure. Any other status keeps the orders for a later query,
     * and a null result simply clears everything.
     */
    public void onBuyStatusResult(YLBuyStatusResult result) {
        if (result != null) {
            LogUtil.d("GameMallAdapter", "queryOderStatusResponse mGoogleOderInfo:" + googleOrder);
            if (result.status == 1) {
                // This has effect only while purchaseType and the matching account are still set,
                // so it must run before resetPurchaseState below.
                markAccountPurchased();
                if (googleOrder != null &&
                        !TextUtils.isEmpty(googleOrder.oderInfo) &&
                        googleOrder.uploadServer) {
                    StatisticsManager2.getInstance().onAccountPurchased(mContext);
                }
                // A pending riotOrder shows the success dialog. showPurchaseResult still returns
                // early if paymentChannel is "google_payment".
                if (riotOrder != null) {
                    showPurchaseResult("vip_success", null);
                }

                // VIP success is booked here only for an order with oderInfo whose uploadServer is
                // still true and whose controller goods type is 6. As in onPayResult, rebuyFlag
                // becomes 1 afterwards.
                if (vipOrder != null &&
                        !TextUtils.isEmpty(vipOrder.oderInfo) &&
                        vipOrder.uploadServer) {
                    if (payController != null && payController.getGoodsType() == 6) {
                        GoodsBean goodsBean = payController.getGoodsBean();
                        if (goodsBean instanceof VipGoodsBean) {
                            ((VipGoodsBean) goodsBean).actualPrice = payController.getActualPrice();
                            ((VipGoodsBean) goodsBean).isRebuy = rebuyFlag;
                            if (payController != null) {
                                onVipPaid(mContext, payController.getPayMethod(), (VipGoodsBean) goodsBean);
                            }
                            rebuyFlag = 1;
                        }
                    }
                }

                ToastUtil.show(mContext, ResourceHelper.getString(mContext, "goods_pay_success"));

                if (payController != null) {
                    // No callback is available here, so the report carries no entrance or error
                    // code.
                    reportOrderEvent(PayResultCode.SUCCESS, payController.getPayMethod(), null);
                }

                clearOrders();
                resetPurchaseState();
            } else if (result.status == 2) {
                //失败
                ToastUtil.show(mContext, ResourceHelper.getString(mContext, "goods_pay_fail"));

                if (vipOrder != null &&
                        !TextUtils.isEmpty(vipOrder.oderInfo) &&
                        vipOrder.uploadServer) {
                    if (payController != null && payController.getGoodsType() == 6) {
                        GoodsBean goodsBean = payController.getGoodsBean();
                        if (goodsBean instanceof VipGoodsBean) {
                            ((VipGoodsBean) goodsBean).actualPrice = payController.getActualPrice();
                            if (payController != null) {
                                reportPurchaseEvent(PayResultCode.CANCEL, ((VipGoodsBean) goodsBean).getPrice(), ((VipGoodsBean) goodsBean).title,
                                        ((VipGoodsBean) goodsBean).isRebuy, 1, "会员", payController.getPayMethod(), ((VipGoodsBean) goodsBean).actualPrice, null);
                            }
                        }
                    }
                }

                if (payController != null) {
                    reportOrderEvent(PayResultCode.FAILED, payController.getPayMethod(), null);
                }

                clearOrders();
                resetPurchaseState();
            }
        } else {
            LogUtil.d("GameMallAdapter", "queryOderStatusResponse buyGoogleAccountStatusResult == null ");

            //删除订单信息
            clearOrders();
            resetPurchaseState();
        }
    }

    /**
     * Reports a success without touching pending orders or purchase context.
     */
    public void notifyPurchaseSuccess() {
        StatisticsManager2.getInstance().onAccountPurchased(mContext);
        showPurchaseResult("vip_success", null);
        ToastUtil.show(mContext, ResourceHelper.getString(mContext, "goods_pay_success"));

        if (payController != null) {
            reportOrderEvent(PayResultCode.SUCCESS, payController.getPayMethod(), null);
        }
    }

    /**
     * Starts at 0, is copied from a package's isRebuy until it becomes 1, and is set to 1 after
     * every booked VIP payment.
     */
    private int rebuyFlag;

    @Override
    public void onPayRequested(Context context, AccountPriceCallback callback, GoodsBean goodsBean) {
        // A null callback skips the report. Only VIP goods get a yes/no rebuy label; other goods
        // send an empty string.
        if (callback == null) return;
        String rebuy = "";
        if (goodsBean instanceof VipGoodsBean) {
            rebuy = rebuyFlag == 1 ? "是" : "否";
        }
        PayHelper.reportPayStart(context, callback.getGoodsInfo(), callback.getPayMethod(), mPageDes.firstPage, callback.getEntrance(),
                rebuy);
    }

    @Override
    public void onPayOk(final Context context, final Intent intent) {
        // VIP bookkeeping and the VIP refresh run on a background thread, while the access-dialog
        // check below runs on the calling thread. payMethod is -1 when the intent has no "type".
        Log.d("GameMallAdapter", "onPayOk: " + Thread.currentThread());
        TaskExecutor.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Parcelable extra = intent.getParcelableExtra("PAY_EXTRA");
                int payMethod = intent.getIntExtra("type", -1);
                LogUtil.d("GameMallAdapter", "onPayOk: " + extra);
                if (extra instanceof VipGoodsBean) {
                    ((VipGoodsBean) extra).isRebuy = rebuyFlag;

                    onVipPaid(context, payMethod, (VipGoodsBean) extra);
                    rebuyFlag = 1;
                }
                GSUtil.refreshVipInfo(context);
                StatisticsManager2.getInstance().onPaySuccess();
            }
        });
        //尚未保存过会员获取弹框的图片时弹出
        if (!SharedPrefsHelper.getInstance(context, "sp_config").getBoolean("sp_key_has_save_picture_from_vip_access_dialog", false)) {
            // The dialog appears only if a stored config parses to a non-null WXconfig and no
            // picture has been saved from it yet.
            String wxConfigJson = SharedPrefsHelper.getInstance(context, "sp_config").getString("sp_key_get_vip_access_dialog_config_info2", null);
            WXconfig config = WxDialogHelper.parseConfig(wxConfigJson);
            if (config != null) {
                WxDialogHelper.Params params = new WxDialogHelper.Params();
                params.currentPage = mPageDes.firstPage;
                params.buttonName = WxDialogHelper.getButtonName(mContext);
                params.buttonFunction = WxDialogHelper.getButtonFunction(mContext);
                params.dialogName = WxDialogHelper.getDialogName(mContext);
                WxDialogHelper.showDialog(mContext, config, params);
            }
        }
    }

    /**
     * Only VIP extras are reported and reset. The report uses the adapter's rebuyFlag, not the
     * bean's isRebuy.
     */
    @Override
    public void onPayCancel(Context context, Intent intent) {
        Parcelable extra = intent.getParcelableExtra("PAY_EXTRA");
        Log.d("GameMallAdapter", "onPayCancel: extra:" + extra);
        int payMethod = intent.getIntExtra("type", -1);
        if (extra instanceof VipGoodsBean) {
            VipGoodsBean goodsBean = (VipGoodsBean) extra;
            reportPurchaseEvent(PayResultCode.CANCEL, goodsBean.getPrice(), goodsBean.title, rebuyFlag,
                    1, "会员", payMethod, goodsBean.actualPrice, null);

            resetPurchaseState();
            StatisticsManager2.getInstance().onPayFailed();
        }
    }

    @Override
    public void onPayFailure(Context context, Intent intent) {
        Parcelable extra = intent.getParcelableExtra("PAY_EXTRA");
        Log.d("GameMallAdapter", "onPayFailure: extra:" + extra);
        int payMethod = intent.getIntExtra("type", -1);
        // The intent's "result" code becomes the callback error code; for example, 42 becomes a
        // failure reason ending in "-错误码42". It is -1 when absent.
        int result = intent.getIntExtra("result", -1);
        if (extra instanceof VipGoodsBean) {
            VipGoodsBean goodsBean = (VipGoodsBean) extra;
            AccountPriceCallback callback = new AccountPriceCallback("");
            callback.setErrorCode(String.valueOf(result));
            reportPurchaseEvent(PayResultCode.FAILED, goodsBean.getPrice(), goodsBean.title, rebuyFlag,
                    1, "会员", payMethod, goodsBean.actualPrice, callback);

            resetPurchaseState();
            StatisticsManager2.getInstance().onPayFailed();
        }
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch ((int) v.getTag()) {
            case 0:
                //会员账号
                GameMallVipActivity.start(mContext, 1);
                BiUploadHelper.getInstance().reportButtonClick("游戏商城页", null, "主页", "游戏商城页_查看VIP详情", "进入会员购买页");
                break;
            case 1:
                //谷歌账号
                BuyGameAccountActivity.start(mContext);
                BiUploadHelper.getInstance().reportButtonClick("游戏商城页", null, "主页", "游戏商城页_查看账号购买详情", "进入帐号购买页面");
                break;
            // Tag 2 is the success button: it closes the dialog and opens the account list. Tag 3
            // only closes the dialog.
            case 2:
                //谷歌账号(购买成功时)
                if (feedbackDialog != null && feedbackDialog.isShowing()) {
                    feedbackDialog.dismiss();
                }
                GameAccountActivity.start(mContext);
                break;
            case 3:
                //谷歌账号(购买失败时)
                if (feedbackDialog != null) {
                    feedbackDialog.dismiss();
                }
                break;
            case 4:
                BiUploadHelper.getInstance().reportButtonClick("游戏商城页", null, "主页", "游戏商城页_查看VIP详情", "进入会员购买页");
                GameMallVipActivity.start(mContext, 1);
                break;

        }
    }

    /**
     * Returns 0 for null or non-numeric text, so "0" and "abc" cannot be told apart.
     */
    private int parseIntSafe(String integer) {
        int i = 0;
        try {
            i = Integer.parseInt(integer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Returns 0.0 on bad input; for example, "12.5" gives 12.5, which prints as "12.5", and "abc"
     * prints as "0.0".
     */
    private double parseDoubleSafe(String doubleString) {
        double d = 0;
        try {
            d = Double.parseDouble(doubleString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Stops the banner loader, cancels pending recharge appends and releases both pay objects.
     * They are not recreated, so purchases should not be started afterwards.
     */
    public void release() {
        if (bannerCard != null) {
            bannerCard.releaseLoader();
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (payManager != null) {
            payManager.release();
        }
        if (payController != null) {
            payController.release();
        }
    }

    /**
     * Builds one purchase event. Success also marks a paid user, stores the pay time and adds
     * actualPrice. Cancel, failure and out-of-stock set is_succeed and a failure reason; any other
     * state leaves both unset.
     */
    private void reportPurchaseEvent(int purchase_state, String vip_package_price,
                                     String vip_package_type, int is_rebuy, int account_num, String goods_type, int pay_method,
                                     float actualPrice, AccountPriceCallback callback) {
        BiEventPurchaseGoods purchaseGoods = new BiEventPurchaseGoods();
        purchaseGoods.account_num = account_num + "";
        purchaseGoods.current_page = mPageDes.firstPage;
        purchaseGoods.vip_package_price = vip_package_price;
        purchaseGoods.goods_type = goods_type;
        purchaseGoods.vip_package_type = vip_package_type;
        if (purchase_state == PayResultCode.SUCCESS) {
            purchaseGoods.is_succeed = "成功";
            BiUploadHelper.getInstance().markPaidUser(mContext);
            BiUploadHelper.getInstance().setLastPayTime(mContext, System.currentTimeMillis());
            BiUploadHelper.getInstance().addPayAmount(mContext, actualPrice);
        } else if (purchase_state == PayResultCode.CANCEL) {
            purchaseGoods.is_succeed = "失败";
            purchaseGoods.failure_reason = "取消";
        } else if (purchase_state == PayResultCode.FAILED) {
            purchaseGoods.is_succeed = "失败";
            // The error code is appended only when a callback has a non-empty one; for example,
            // code "42" gives "接口错误-错误码42".
            purchaseGoods.failure_reason = "接口错误"
                    + ((callback == null || StringUtils.isEmpty(callback.getErrorCode())) ? "" : "-错误码" + callback.getErrorCode());
        } else if (purchase_state == PayResultCode.OUT_OF_STOCK) {
            purchaseGoods.is_succeed = "失败";
            purchaseGoods.failure_reason = "没有库存";
        }
        String paymentMethodName = getPaymentMethodName(pay_method);
        // Integer.MAX_VALUE is the diamond marker from resolvePayChannel, so only diamond payments
        // record a diamond count.
        if (pay_method == Integer.MAX_VALUE) {
            purchaseGoods.pay_diam_cnt = actualPrice + "";
        }

        purchaseGoods.payment_method = paymentMethodName;

        if (payController != null) {
            purchaseGoods.account_price = actualPrice + "";
        }

        purchaseGoods.is_rebuy = is_rebuy == 1 ? "是" : "否";

        if (callback != null) {
            String source = callback.getEntrance();
            purchaseGoods.purchase_entrance = source;
        }

        BiUploadHelper.getInstance().reportPurchase(purchaseGoods);
    }

    /**
     * The second argument is passed on as pay_method, and callers pass the pay method. Reports are
     * made only when purchaseType matches a stored account. Riot prices go through
     * parseDoubleSafe, so "30" is reported as "30.0".
     */
    private void reportOrderEvent(int state, int orderId, AccountPriceCallback callback) {
        float actualPrice = 0;
        if (payController != null) {
            actualPrice = payController.getActualPrice();
        }
        if (TextUtils.equals(purchaseType, "1") && googleAccount != null) {
            reportPurchaseEvent(state, googleAccount.getMoney() + "", null, googleAccount.getIsRebuy(), 1, "谷歌帐号", orderId, actualPrice, callback);
        } else if (TextUtils.equals(purchaseType, "2") && riotAccount != null) {
            reportPurchaseEvent(state, parseDoubleSafe(riotAccount.getPrice()) + "", null, riotAccount.getIsRebuy(), 1, "拳头帐号", orderId, actualPrice, callback);
        }
    }

    private void resetPurchaseState() {
        // Clears only the account context. Pending orders and paymentChannel are left as they are.
        googleAccount = null;
        riotAccount = null;
        this.purchaseType = null;
    }

    /**
     * 获取购买事件名
     *
     * @param month 时长数值
     * @param unit  月卡时 month
     *              年卡时 year
     * @return 月卡会员购买按钮 年卡会员购买按钮
     */
    private String getPurchaseEventName(String month, String unit) {
        // For example, ("1", "month") gives the monthly-card name and ("1", "year") the yearly
        // one. ("12", "month") or a non-numeric length, which parses to 0, gives the generic "购买".
        int parseInt = 0;
        try {
            parseInt = Integer.parseInt(month);
        } catch (Exception e) {

        }
        if (parseInt == 1 && TextUtils.equals(unit, "month")) {
            return "游戏商城页_购买月卡会员按钮";
        } else if (parseInt == 1 && TextUtils.equals(unit, "year")) {
            return "游戏商城页_购买年卡会员按钮";
        }
        return "购买";
    }

    /**
     * 购买成功 保存购买状态
     */
    private void markAccountPurchased() {
        // Writes a bought flag into "sp_total_info" and, for the refresh test groups, posts a
        // TabRefresh whose second value is 1 or 2 by account kind. Only the first account kind
        // also sets a user property.
        if (TextUtils.equals(purchaseType, "1") && googleAccount != null) {
            //谷歌账号
            SharedPrefsHelper.getInstance(mContext, "sp_total_info").putBoolean("sp_key_bought_google_account_down", true);
            BiUploadHelper.getInstance().setUserProperty("is_bought_google_acc", true);
            //ab实验 购买谷歌账号后刷新
            if (AbTestConfig.isAccountRefreshGroup(mContext) || AbTestConfig.isAccountRefreshGroupB(mContext)) {
                BusProvider.getInstance().post(new UiEvents.TabRefresh(1, 1));
            }
        } else if (TextUtils.equals(purchaseType, "2") && riotAccount != null) {
            //拳头
            SharedPrefsHelper.getInstance(mContext, "sp_total_info").putBoolean("sp_key_bought_ratio_account", true);
            //ab实验 购买拳头账号后刷新
            if (AbTestConfig.isAccountRefreshGroup(mContext) || AbTestConfig.isAccountRefreshGroupB(mContext)) {
                BusProvider.getInstance().post(new UiEvents.TabRefresh(1, 2));
            }
        }
    }

    /**
     * Books a VIP payment: it uploads income, saves the VIP period, reports success and marks the
     * paid user. It then triggers subscribe events for the listed test groups, posts the
     * accelerate refresh and clears the account context.
     */
    public void onVipPaid(Context context, int pay_method, VipGoodsBean goodsBean) {
        VipIncomeUploadUtil.upload(context, goodsBean.getPrice());
        AccountUtil2.saveVipPeriod(getContext(), goodsBean.unit, goodsBean.length, goodsBean.title);

        reportPurchaseEvent(PayResultCode.SUCCESS, goodsBean.getPrice(), goodsBean.title, goodsBean.isRebuy, 1, "会员", pay_method, goodsBean.actualPrice,
                null);

        BiUploadHelper.getInstance().markPaidUser(mContext);
        BiUploadHelper.getInstance().setLastPayTime(mContext, System.currentTimeMillis());
        BiUploadHelper.getInstance().addPayAmount(mContext, goodsBean.actualPrice);
        if (AbTestConfig.isAccelerateGroup(mContext) || AbTestConfig.isTurboGroup(mContext)
                || AbTestConfig.isFreeTrialGroup(mContext)) {
            SubscribeEventTrigger.getInstance(mContext).trigger();
        }
        //记录充值金额
        VipIncomeUploadUtil.upload(context, goodsBean.getPrice());
        //VIP购买成功后 刷新加速界面
        BusProvider.getInstance().post(new VipFragment.RefreshEvent("refresh_accelerate_ui"));
        resetPurchaseState();
        //尚未保存过会员获取弹框的图片时弹出
        if (!SharedPrefsHelper.getInstance(context, "sp_config").getBoolean("sp_key_has_save_picture_from_vip_access_dialog", false)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    WXconfig wxConfig = GSUtil.getVipAccessConfig(mContext, 2);
                    boolean dialogHasBeenShowing = GSUtil.isVipAccessDialogShown(mContext);
                    if (wxConfig != null && !dialogHasBeenShowing) {
                        WxDialogHelper.Params params = new WxDialogHelper.Params();
                        params.currentPage = mPageDes.firstPage;
                        VipAccessDialogs.show(mContext, ((FragmentActivity) activity).getSupportFragmentManager(), wxConfig, params);
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                TaskExecutor.runOnBackground(runnable);
            } else {
                runnable.run();
            }
        }
    }

    //清除订单信息
    public void clearOrders() {
        // Nulls every pending order, so checkPendingOrders and orderCallback have nothing left to
        // update.
        if (googleOrder != null) {
            googleOrder = null;
        }

        if (riotOrder != null) {
            riotOrder = null;
        }

        if (vipOrder != null) {
            vipOrder = null;
        }
    }

    /**
     * Pay methods 2, 3, 11 and 12 share one label and 1 and 4 share another. Integer.MAX_VALUE
     * gets the diamond label, and every other value, such as 6, 9 or -1, gives null.
     */
    private String getPaymentMethodName(int pay_method) {
        String pay_mode = null;
        if (pay_method == 2 || pay_method == 3 || pay_method == 11 || pay_method == 12) {
            pay_mode = "微信";
        } else if (pay_method == 1 || pay_method == 4) {
            pay_mode = "支付宝";
        } else if (pay_method == Integer.MAX_VALUE) {
            pay_mode = "钻石";
        }
        return pay_mode;
    }

    /**
     * Item types 0 to 5 map to their layouts, and any other type falls back to the VIP layout.
     * View types are layout ids, so getViewType returns its input unchanged.
     */
    public static class LayoutTypeResolver implements ItemResolver<MallItem> {

        @Override
        public int getViewTypeFor(MallItem item, int position) {
            int type = item.itemType;
            switch (type) {
                case 0:
                    return R.layout.op_banner_layout;

                case 1:
                    return R.layout.game_mall_recharge_layout;

                case 2:
                    return R.layout.game_mall_vip_layout;

                case 3:
                    return R.layout.game_mall_account_layout;

                case 4:
                    return R.layout.gain_free_vip_layout;

                case 5:
                    return GameCoinMallEntrance.LAYOUT_ID;
            }

            return R.layout.game_mall_vip_layout;
        }

        @Override
        public int getViewType(int layoutType) {
            return layoutType;
        }

    }
}
