/*
 * Runs purchases for the game mall fragment. It checks real-name status and age before a buy,
 * shows a pay-way popup, builds a PaymentRequest for the chosen channel and handles the payment
 * callback. In the account flow, showPayMethodDialog hands the picked channel to the
 * GameMallPresenter listener, and showGGAccountPay or showRiotAccountPay later take a loaded goods
 * item, check its stock and call startPayment. VIP packs go from purchaseVip straight to
 * startPayment after the anti-addiction guard passes. Every request gets a fresh callback from
 * createPayCallback, which uploads order records, BI purchase events and statistics, and opens
 * pages or dialogs based on the outcome. setListener and setPayMethods must be called before the
 * account popup is used, because both fields are read there without a null check.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.mibelor.payment.Goods;
import com.mibelor.payment.PaymentRequest;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.GoodsBean;
import com.galtenor.kxqp.gs.bean.RiotAccountPriceBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.callback2.UiHost;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.game_mall.account.PurchaseMode;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountActivity;
import com.galtenor.kxqp.gs.ui.pay.PayModels;
import com.galtenor.kxqp.gs.ui.pay.member.PayChannelList2;
import com.galtenor.kxqp.gs.ui.pay.member.PayWayPopup;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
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
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.util.DensityUtil;
import com.galtenor.kxqp.util.PopupHelper;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.galtenor.kxqp.util.RealNameGuard;

import io.github.prototypez.service.account.request.LoginRequest;

import java.util.List;
import java.util.Objects;

public class GameMallPurchaseHelper implements View.OnClickListener, UiHost.ResultView {
    /**
     * Only release uses this handler, to clear its queue. getHandler hands out a new main-looper
     * Handler instead of this one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Created on the first onPairResult and reused on later ones. The button tags 2 and 3 that
     * onPairResult sets on it dismiss it through onClick.
     */
    private Dialog feedbackDialog;
    /**
     * Channels listed in the account pay-way popup, supplied through setPayMethods. purchaseVip
     * builds its own list and does not read this one.
     */
    private List<PaymentChannel> payMethods;
    private LaunchViewModel launchViewModel;
    /**
     * Taken once at construction. Its firstPage is the current-page value for every BI click and
     * purchase report in this helper.
     */
    private PageDes pageDes;
    /**
     * Presenter that loads account goods after a channel is picked and answers checkResult. Both
     * uses happen inside callbacks, so it must be set before a popup is shown or a payment is
     * started.
     */
    private GameMallPresenter listener;
    private GameMallFragment2 fragment;
    private Activity activity;
    /**
     * Starts at 0 and becomes 1 after the first VIP payment that succeeds through this helper. It
     * is copied into the VIP order record and into VipGoodsBean.isRebuy, so the first VIP success
     * counts as a first buy and later ones count as rebuys.
     */
    private int rebuyFlag;

    /**
     * Set to "google_payment" or "riot_payment" just before an account payment starts, and never
     * set by the VIP flow. onPairResult calls equals on it, so it has to be assigned before that
     * result arrives.
     */
    private String payType;

    /**
     * The context is cast to Activity at once, so anything that is not an Activity fails here with
     * a ClassCastException. The fragment supplies the lifecycle for payment requests and the child
     * fragment manager for the recharge hint.
     */
    public GameMallPurchaseHelper(Context context, GameMallFragment2 fragment) {
        this.context = context;
        this.pageDes = fragment.getPageDes().copy();
        this.fragment = fragment;
        activity = (Activity) context;
    }

    public void setLaunchViewModel(LaunchViewModel launchViewModel) {
        this.launchViewModel = launchViewModel;
    }


    public void setListener(GameMallPresenter listener) {
        this.listener = listener;
    }

    /**
     * Shows the account pay-way popup over the activity's content root. When a channel is picked,
     * it reports the click and then asks the presenter to load goods for that channel. mode.type
     * "1" goes to loadGoogleAccount and "2" goes to loadRiotAccount. Any other type stops after
     * the click report.
     */
    private void showPayMethodDialog(final PurchaseMode mode, final PayParamExtraData extraData) {
        PayWayPopup popup = new PayWayPopup(activity, payMethods);
        popup.setOnPayWaySelectListener(new PayWayPopup.OnPayWaySelectListener() {
            @Override
            public void onPayWaySelected(View anchor, PaymentChannel channel) {
                String buttonName;
                String buttonFunction;
                // Chooses the BI button labels for the picked channel type. Types other than 1 to
                // 3 report null labels.
                switch (channel.getTypeId()) {
                    case 1:
                        buttonName = "";
                        buttonFunction = "";
                        break;
                    case 2:
                        buttonName = "";
                        buttonFunction = "";
                        break;
                    case 3:
                        // For channel type 3, a user who fails this check is sent to login and no
                        // goods are loaded. The click is still reported with its own button name,
                        // and the return skips the shared report below.
                        if (!UserInfoHelper.getInstance().isRealNameVerified(context)) {
                            LoginRequest request = new LoginRequest.Builder(context).build();
                            RouterServices.accountRouter.invokeLogin(request);
                            reportClickEvent(pageDes.firstPage, "", "他人代付按钮", "");
                            return;
                        }
                        buttonName = "";
                        buttonFunction = "";
                        break;
                    default:
                        buttonName = null;
                        buttonFunction = null;
                        break;
                }
                BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, null, "", buttonName, buttonFunction);
                if ("1".equals(mode.type)) {
                    listener.loadGoogleAccount(channel, extraData);
                } else if ("2".equals(mode.type)) {
                    listener.loadRiotAccount(channel, extraData);
                }
            }
        });
        // The voucher badge counts usable "riotAccount" vouchers whatever mode.type is. No badge
        // is shown when there are none or the list is null.
        List<CouponBean> list = CouponUtil.getUsableVouchers(context, "riotAccount");
        if (list != null && list.size() > 0) {
            popup.showVoucherCount(list.size());
        }
        popup.showAtAnchor(activity.findViewById(android.R.id.content));
    }

    /**
     * Copies the four labels into a BiEventClick and uploads it unchanged, including null or empty
     * values.
     */
    public void reportClickEvent(String current_page, String dialog_name, String button_name, String button_function){
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = current_page;
        biEventClick.dialog_name = dialog_name;
        biEventClick.button_name = button_name;
        biEventClick.button_function = button_function;
        BiUploadHelper.getInstance().reportClick(biEventClick);
    }

    /**
     * Reads the goods type, title and price from the JSON, reports a goods click and shows a
     * purchase confirmation dialog. Confirming it runs payWithRealNameCheck with a PurchaseMode
     * built from the type. A null object is ignored, and any exception thrown while reading or
     * showing the dialog is printed and dropped, so the user sees nothing.
     */
    public void purchaseFromJson(JSONObject params) {
        if (params == null) {
            return;
        }
        try {
            String type = params.getString("");
            final String name = params.getString("title");
            final String price = params.getString("price");
            // This extra data is created once and passed unchanged through the confirmation, the
            // real-name checks and the popup to the presenter.
            PayParamExtraData extraData = new PayParamExtraData("");
            BiUploadHelper.getInstance().reportGoodsClick("", null, "", "", "", "",
                    name, price, "1", price);
            final PurchaseMode mode = new PurchaseMode();
            mode.type = type;
            DialogUtil.showPurchaseConfirmDialog((FragmentActivity) activity, new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment fragment) {
                    payWithRealNameCheck(mode, extraData);
                }
            }, null, pageDes.firstPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gates the account pay-way popup behind identity checks. The outer isRealNameVerified result
     * decides whether user-level or device-level checks apply. Each side works the same way. If
     * the user or device is not verified, a real-name form is shown and the popup appears only
     * after the submitted details pass requestRealNameAuth. If verified but not adult, the
     * underage dialog ends the flow. Only a verified adult goes straight to showPayMethodDialog.
     */
    public void payWithRealNameCheck(final PurchaseMode mode, final PayParamExtraData extraData) {
        if (UserInfoHelper.getInstance().isRealNameVerified(getContext())) {
            if (!UserInfoHelper.getInstance().isUserRealNameVerified(context)) {
                RealNameAuthenticationDialogUtil.getInstance().showRealNameDialogForBuyAccount(activity, new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                    @Override
                    public void onSubmit(String userName, String idNumber, ShowLuckyDrawBean showLuckyDrawBean) {
                        Log.d("BeHappy", "user "
                                + "showPaymentMethodWindowCheckRealName execute");
                        // With no LaunchViewModel set, submitting the form does nothing and the
                        // flow stops there.
                        if (launchViewModel != null) {
                            // The Runnable is the success path of the auth request. It closes the
                            // form, hides the keyboard, shows a toast and runs the three-day VIP
                            // check before continuing.
                            launchViewModel.requestRealNameAuth(userName, idNumber, new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("BeHappy", "user " + "showPaymentMethodWindowCheckRealNameyoungOrNotRealNameVerify launchViewModel run  userName  ");
                                    RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                    GSBaseActivity.hideKeyboard(activity);
                                    String msg = getContext().getString(R.string.real_name_verify_success);
                                    ToastUtil.showToast(getContext(), msg);
                                    RealNameAuthenticationDialogUtil.getInstance().checkThreeDayVip(context);

                                    // When a lucky-draw dialog is to be shown, the pay-way popup
                                    // waits until that dialog is cancelled. Without one, the popup
                                    // opens at once.
                                    if (showLuckyDrawBean != null && showLuckyDrawBean.isShow()) {
                                        DialogUtil.showLuckyDrawDialog(activity,
                                                ((FragmentActivity) activity).getSupportFragmentManager(),
                                                showLuckyDrawBean.getMiniProgramConfig(), "",
                                                null, new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        showPayMethodDialog(mode, extraData);
                                                    }
                                                });
                                    } else {
                                        showPayMethodDialog(mode, extraData);
                                    }
                                }
                            });
                        }
                    }

                    // The listener's run callback is empty, so a form closed through it never
                    // reaches the pay-way popup.
                    @Override
                    public void run() {

                    }
                }, "谷歌账号购买页面");
            } else {
                if (!UserInfoHelper.getInstance().isUserRealNameAdult(context)) {
                    DialogUtil.showUnderageDialog((FragmentActivity) activity, "谷歌账号购买页面");
                } else {
                    showPayMethodDialog(mode, extraData);
                }
            }
        } else {
            // Device-level counterpart of the user branch above. It runs the same steps but checks
            // isDeviceIdVerified and isDeviceAdult.
            if (!UserInfoHelper.getInstance().isDeviceIdVerified(context)) {
                RealNameAuthenticationDialogUtil.getInstance().showRealNameDialogForBuyAccount(activity, new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                    @Override
                    public void onSubmit(String userName, String idNumber, ShowLuckyDrawBean showLuckyDrawBean) {
                        Log.d("BeHappy", "devices "
                                + "youngOrNotRealNameVerify showRealNameAuthenticationDialogV3 execute");
                        if (launchViewModel != null) {
                            launchViewModel.requestRealNameAuth(userName, idNumber, new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("BeHappy", "devices "
                                            + "youngOrNotRealNameVerify launchViewModel run  userName  ");
                                    RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                    GSBaseActivity.hideKeyboard(activity);
                                    String msg = getContext().getString(R.string.real_name_verify_success);
                                    ToastUtil.showToast(getContext(), msg);
                                    RealNameAuthenticationDialogUtil.getInstance().checkThreeDayVip(context);

                                    if (showLuckyDrawBean != null && showLuckyDrawBean.isShow()) {
                                        DialogUtil.showLuckyDrawDialog(activity,
                                                ((FragmentActivity) activity).getSupportFragmentManager(),
                                                showLuckyDrawBean.getMiniProgramConfig(), "",
                                                null, new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        showPayMethodDialog(mode, extraData);
                                                    }
                                                });
                                    } else {
                                        showPayMethodDialog(mode, extraData);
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
                if (!UserInfoHelper.getInstance().isDeviceAdult(context)) {
                    DialogUtil.showUnderageDialog((FragmentActivity) activity, "谷歌账号购买页面");
                } else {
                    showPayMethodDialog(mode, extraData);
                }
            }

        }
    }


    /**
     * Buys a VIP pack. The runnable runs only if RealNameGuard.checkAntiAddiction lets it through.
     * It builds the channel list with PayChannelList2.getChannels(context, 1, pack.periodical) on
     * whatever thread the guard uses, then moves to the main thread to show the popup. Picking a
     * channel writes the channel's pay type id and goods type 1 into the caller's pack before
     * startPayment, so the same pack object carries those values afterwards.
     */
    public void purchaseVip(VipGoodsBean pack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final List<PaymentChannel> channels = PayChannelList2.getChannels(context, 1, pack.periodical);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        PayWayPopup popup = new PayWayPopup(activity, channels);
                        popup.setOnPayWaySelectListener(new PayWayPopup.OnPayWaySelectListener() {
                            @Override
                            public void onPayWaySelected(View anchor, PaymentChannel channel) {
                                pack.setPayMethod(channel.getPayTypeId());
                                pack.setGoodsType(1);
                                // Only the BI click report differs by channel type. Every type,
                                // including unknown ones, goes on to startPayment.
                                switch (channel.getTypeId()) {
                                    case 1:
                                        BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, null, "", "", "");
                                        break;
                                    case 2:
                                        BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, null, "", "", "");
                                        break;
                                    case 3:
                                        BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, null, "", "他人代付按钮", "");
                                        break;
                                    default:
                                        break;
                                }
                                startPayment(channel, pack);
                            }
                        });
                        // The voucher badge counts "vip" vouchers, not the account vouchers the
                        // account popup uses.
                        List<CouponBean> list = CouponUtil.getUsableVouchers(context, "vip");
                        if (list != null && !list.isEmpty()) {
                            popup.showVoucherCount(list.size());
                        }
                        popup.showAtAnchor(activity.findViewById(android.R.id.content));
                    }
                });
            }
        };

        RealNameGuard.checkAntiAddiction((FragmentActivity) activity, runnable, false, pageDes.firstPage, null);

    }

    @Override
    public Handler getHandler() {
        // Each call returns a new main-looper Handler, so posts made through it are not cleared by
        // release.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Shows the buy-result feedback dialog unless the activity is gone or finishing, or the last
     * account payment was "google_payment". The dialog is built once, at the screen width minus
     * 60dp (about 900px on a 1080px, density-3 screen), and shown again on later calls. Its texts
     * and button tag are refreshed on every call. When show equals "vip_success", the button
     * carries tag 2, which opens GameAccountActivity. Anything else shows the failure texts with
     * tag 3, which only dismisses.
     */
    @Override
    public void onPairResult(String show, String message) {
        Activity activity = this.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (payType.equals("google_payment")) {
            return;
        }
        if (feedbackDialog == null) {
            feedbackDialog = new Dialog(context, R.style.theme_dialog_no_title2);
            feedbackDialog.setContentView(R.layout.buy_riot_account_feedback_dialog);
            Window window = feedbackDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 60.0F);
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
        if ("vip_success".equals(show)) {
            title.setText(R.string.purchase_successful);
            content.setText(R.string.riot_purchase_dialog_content);
            button.setText(R.string.click_to_check);
            button.setTag(2);
            button.setOnClickListener(this);
        } else {
            title.setText(R.string.purchase_failed);
            // Content changes on failure only when the message is non-empty. Because the dialog is
            // reused, an empty message leaves whatever content the previous call set.
            if (!TextUtils.isEmpty(message)) {
                content.setText(String.format("", message));
            }
            button.setText(R.string.re_purchase);
            button.setTag(3);
            button.setOnClickListener(this);
        }
    }

    /**
     * Starts payment for a GGAccBean after two stock checks. The item counts as sold out when
     * getTotalNum is not above getThreshold, e.g. threshold 5 with total 5 shows the sold-out
     * dialog while total 6 goes on. A permax of zero or less stops the payment without any
     * message.
     */
    public void showGGAccountPay(GGAccBean goodsItem, PaymentChannel channel, PayParamExtraData data) {
        int minBuyRequire = goodsItem.getThreshold();

        int nowBuyTimes = goodsItem.getTotalNum();
        if (nowBuyTimes <= minBuyRequire) {
            showSoldOutDialog();
            return;
        }

        int pemax = goodsItem.getPermax();
        if (pemax <= 0) {
            return;
        }
        // Set before the request starts so that onPairResult can tell this account payment apart.
        payType = "google_payment";

        startPayment(channel, goodsItem);
    }


    /**
     * Builds and sends one PaymentRequest tied to the fragment's lifecycle. The channel's scene id
     * becomes the request channel, its pay type id becomes the pay type and its type id becomes
     * the pay method. Each request gets a new callback from createPayCallback, which later reads
     * the request and charge it was given.
     */
    private void startPayment(PaymentChannel channel, Goods goods) {
        new PaymentRequest.Builder()
                .setContext(activity)
                .setLifecycle(fragment.getLifecycle())
                .setChannel(channel.getPaySceneId())
                .setPayType(channel.getPayTypeId())
                .setPayMethod(channel.getTypeId())
                .setGoods(goods)
                .setCallback(createPayCallback())
                .toPay();
    }

    /**
     * One-button notice whose title, message and button text are looked up by resource name. The
     * single right button only dismisses the dialog.
     */
    private void showSoldOutDialog() {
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
    }

    /**
     * Starts payment for a RiotAccountPriceBean. The inventory string goes through parseIntSafely,
     * so "3" goes on while null, empty or non-numeric values read as 0 and show the sold-out
     * dialog. An empty price stops the payment without any message.
     */
    public void showRiotAccountPay(RiotAccountPriceBean goodsItem, PaymentChannel channel, PayParamExtraData extraData) {
        int inventory = parseIntSafely(goodsItem.getInventory());
        if (inventory == 0) {
            showSoldOutDialog();
            return;
        }
        String priceString = goodsItem.getPrice();
        if (TextUtils.isEmpty(priceString)) {
            return;
        }
        payType = "riot_payment";

        startPayment(channel, goodsItem);
    }

    public void setPayMethods(List<PaymentChannel> payMethods) {
        this.payMethods = payMethods;
    }

    /**
     * Creates the callback shared by account and VIP payments. request and charge are fields of
     * PayErrorMessages, and each callback checks them for null before using them. Goods are told
     * apart by instanceof on GGAccBean, RiotAccountPriceBean and VipGoodsBean, except in onPaid,
     * which first branches on the goods type codes 4 and 7.
     */
    private PayErrorMessages createPayCallback() {
        PayErrorMessages callback = new PayErrorMessages() {

            @Override
            public void onChargeReady() {
                // Runs once an order exists. It uploads the pay record with the charge id as order
                // number, the request's pay type and the current page. The rebuy marker comes from
                // the goods' own isRebuy for account goods and from rebuyFlag for VIP packs. Goods
                // of any other class keep isRebuy 0.
                if (request != null && charge != null) {
                    String orderType = "";
                    int isRebuy = 0;
                    String orderNo = charge.getChargeId();
                    int payWay = request.getPayType();
                    Goods goods = request.getGoods();
                    if (goods instanceof GGAccBean) {
                        isRebuy = ((GGAccBean) goods).getIsRebuy();
                        orderType = "";
                    } else if (goods instanceof RiotAccountPriceBean) {
                        isRebuy = ((RiotAccountPriceBean) goods).getIsRebuy();
                        orderType = "";
                    } else if (goods instanceof VipGoodsBean) {
                        isRebuy = rebuyFlag;
                        orderType = "";
                    }

                    String rebuy = isRebuy == 1 ? "" : "";

                    // Set actual price for GoodsBean
                    if (goods instanceof GoodsBean) {
                        ((GoodsBean) goods).actualPrice = charge.getAmount();
                    }

                    PayPresenter.uploadPayRecord(context, orderNo, payWay, pageDes.firstPage,
                            orderType, rebuy);
                }
            }

            // Success path, run after the parent's onPaid. Type code 4 sends a purchase broadcast
            // and opens GAccountActivity with its success extras. It also sends a second
            // broadcast, when the login-VIP feature is enabled, but reports BI only when the goods
            // really are a GGAccBean. Type code 7 only reports and counts. For VIP packs, isRebuy
            // is stamped from rebuyFlag before the flag is raised to 1, so the current purchase
            // still carries the old value. Goods that match none of these get only the toast.
            @Override
            public void onPaid() {
                super.onPaid();
                if (request == null || charge == null) {
                    return;
                }

                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "goods_pay_success"));

                int payMethod = request.getPayMethod();
                Goods goods = request.getGoods();
                int goodsType = request.getGoods().getType();
                // The broadcast actions are built by prefixing the package name, so only receivers
                // registered with the same prefixed names see them.
                if (goodsType == 4) {
                    if (GSUtil.isLoginGaVipEnabled(context)) {
                        Intent intent = new Intent(context.getPackageName() + "LoginGAGetVipActivity.google_account_buy_success");
                        context.sendBroadcast(intent);
                    }
                    Intent intent = new Intent(context, GAccountActivity.class);
                    intent.putExtra("src", 101);
                    intent.putExtra("purchased_success", true);
                    intent.putExtra("show_dialog", true);
                    context.startActivity(intent);
                    intent = new Intent(context.getPackageName() + "GAccountFragment.google_account_buy_success");
                    context.sendBroadcast(intent);
                    if (goods instanceof GGAccBean) {
                        reportPurchaseResult(PayResultCode.SUCCESS, payMethod,
                                String.valueOf(((GGAccBean) goods).getMoney()),
                                charge.getAmount(), ((GGAccBean) goods).getIsRebuy(),
                                "", new PayParamExtraData(""));
                    }
                    StatisticsManager2.getInstance().onAccountPurchased(context);
                } else if (goodsType == 7) {
                    if (goods instanceof RiotAccountPriceBean) {
                        reportPurchaseResult(PayResultCode.SUCCESS, payMethod,
                                String.valueOf(parseDoubleSafely(((RiotAccountPriceBean) goods).getPrice())),
                                charge.getAmount(), ((RiotAccountPriceBean) goods).getIsRebuy(),
                                "", new PayParamExtraData(""));
                    }
                    StatisticsManager2.getInstance().onAccountPurchased(context);
                } else if (goods instanceof VipGoodsBean) {
                    Goods vipGoods = request.getGoods();
                    if (vipGoods instanceof VipGoodsBean) {
                        VipGoodsBean pack = (VipGoodsBean) vipGoods;
                        if (charge != null) {
                            pack.actualPrice = charge.getAmount();
                        }
                        pack.isRebuy = rebuyFlag;
                        onVipPurchaseSuccess(context, payMethod, pack);
                        rebuyFlag = 1;
                    }

                    GSUtil.refreshVoucherInfo(context);
                    StatisticsManager2.getInstance().onVipPurchased();
                }
            }

            // The cancel toast is shown even when there is no request. Without a charge, the
            // reported actual price is 0. Account goods also count a failed purchase in
            // statistics, while VIP packs only send a BI event built from the pack's price and
            // title.
            @Override
            public void onCancelled() {
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "goods_pay_cancel"));

                if (request == null) {
                    return;
                }

                float actualPrice = (charge == null) ? 0 : charge.getAmount();
                int payMethod = request.getPayMethod();
                Goods goods = request.getGoods();
                if (goods instanceof GGAccBean) {
                    reportPurchaseResult(PayResultCode.CANCEL, payMethod,
                            String.valueOf(((GGAccBean) goods).getMoney()),
                            actualPrice, ((GGAccBean) goods).getIsRebuy(),
                            "", new PayParamExtraData(""));
                    StatisticsManager2.getInstance().onPurchaseFailed();
                } else if (goods instanceof RiotAccountPriceBean) {
                    reportPurchaseResult(PayResultCode.CANCEL, payMethod,
                            String.valueOf(parseDoubleSafely(((RiotAccountPriceBean) goods).getPrice())),
                            actualPrice, ((RiotAccountPriceBean) goods).getIsRebuy(),
                            "", new PayParamExtraData(""));
                    StatisticsManager2.getInstance().onPurchaseFailed();
                } else if (goods instanceof VipGoodsBean) {
                    VipGoodsBean pack = (VipGoodsBean) goods;
                    pack.actualPrice = actualPrice;
                    reportPurchaseEvent(PayResultCode.CANCEL, pack.getPrice(), pack.title,
                            pack.isRebuy, 1, "", payMethod,
                            pack.actualPrice, new PayParamExtraData(""));
                }
            }

            // Failure path. The toast and the login handling for error code 15 come before the
            // request check, so they happen even without a request. Each goods branch stores the
            // error code as the extra data's product id, which reportPurchaseEvent turns into the
            // failure reason. For account goods, error code 4 also shows the sold-out dialog.
            @Override
            public void onFail(int errorCode, String message) {
                ToastUtil.showToast(context, getErrorMessage(context, message));

                if (errorCode == 15) {
                    RouterServices.accountRouter.invokeLogin(context);
                    PayPresenter.setLoginPending(true);
                }
                if (request == null) {
                    return;
                }

                float actualPrice = (charge == null) ? 0 : charge.getAmount();
                int payChannel = request.getPayType();
                int payMethod = request.getPayMethod();
                Goods goods = request.getGoods();
                if (goods instanceof GGAccBean) {
                    PayParamExtraData extraData = new PayParamExtraData("");
                    extraData.setProductId(String.valueOf(errorCode));
                    reportPurchaseResult(PayResultCode.FAIL, payMethod,
                            String.valueOf(((GGAccBean) goods).getMoney()),
                            actualPrice, ((GGAccBean) goods).getIsRebuy(),
                            "", extraData);
                    StatisticsManager2.getInstance().onPurchaseFailed();

                    if (errorCode == 4) {
                        showSoldOutDialog();
                    }
                } else if (goods instanceof RiotAccountPriceBean) {
                    PayParamExtraData extraData = new PayParamExtraData("");
                    extraData.setProductId(String.valueOf(errorCode));
                    reportPurchaseResult(PayResultCode.FAIL, payMethod,
                            String.valueOf(parseDoubleSafely(((RiotAccountPriceBean) goods).getPrice())),
                            actualPrice, ((RiotAccountPriceBean) goods).getIsRebuy(),
                            "", extraData);
                    StatisticsManager2.getInstance().onPurchaseFailed();

                    if (errorCode == 4) {
                        showSoldOutDialog();
                    }
                } else if (goods instanceof VipGoodsBean) {
                    VipGoodsBean pack = (VipGoodsBean) goods;
                    pack.actualPrice = actualPrice;
                    PayParamExtraData extraData = new PayParamExtraData("");
                    extraData.setProductId(String.valueOf(errorCode));
                    reportPurchaseEvent(PayResultCode.FAIL, pack.getPrice(), pack.title,
                            pack.isRebuy, 1, "", payMethod,
                            pack.actualPrice, extraData);
                }
                // Pay type 10 with error 10 reads the message as a user id and the goods id as the
                // main user id. For example, message "12345" gives userId 12345. This branch also
                // adds one more onPurchaseFailed call, on top of any made by the goods branches
                // above.
                if (payChannel == 10 && errorCode == 10) {
                    int userId = NumberUtil.parseInt(message);
                    StatisticsManager2.getInstance().onPurchaseFailed();

                    int mainUserId = NumberUtil.parseInt(goods.getId());
                    DiamondManager.getInstance().showRechargeHint(context,
                            fragment.getChildFragmentManager(), mainUserId, userId);
                }

            }

            @Override
            public boolean checkResult() {
                LogUtil2.e("PurchaseHelper", "checkPayResult: " + request + "-" + charge);
                if (request != null && charge != null && listener != null) {
                    return listener.checkStoreResult(charge.getChargeId(), request.getGoods().getType());
                }
                return false;
            }
        };

        return callback;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void showProgress(String msg) {

    }

    @Override
    public void updateView() {

    }

    /**
     * Click dispatch for views whose tag is an Integer. Any other tag makes the cast throw. Tags 0
     * and 4 both open the VIP page but report and start in opposite order, and tag 1 opens the
     * account buy page. onPairResult sets tags 2 and 3 on the feedback button. Unknown tags do
     * nothing after the tracker call.
     */
    @Override
    public void onClick(View v) {
        // Click tracking runs before the tag is read, so every click is tracked whatever its tag.
        Tracker.onClick(v);
        int tag = (int) v.getTag();
        switch (tag) {
            case 0:
                GameMallVipActivity.start(context, 0);
                BiUploadHelper.getInstance().reportClickSimple("", null, "", "", "进入会员购买页");
                break;
            case 1:
                BuyGameAccountActivity.startPage(context);
                BiUploadHelper.getInstance().reportClickSimple("", null, "", "", "进入帐号购买页面");
                break;
            case 2:
                if (feedbackDialog != null && feedbackDialog.isShowing()) {
                    feedbackDialog.dismiss();
                }
                GameAccountActivity.start(context);
                break;
            case 3:
                if (feedbackDialog != null) {
                    feedbackDialog.dismiss();
                }
                break;
            case 4:
                BiUploadHelper.getInstance().reportClickSimple("", null, "", "", "进入会员购买页");
                GameMallVipActivity.start(context, 0);
                break;
        }
    }

    /**
     * Turns a string into an int, using 0 when it is null or not a number and printing the stack
     * trace. Callers such as showRiotAccountPay treat that 0 as out of stock.
     */
    private int parseIntSafely(String intStr) {
        int result = 0;
        try {
            result = Integer.parseInt(intStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as parseIntSafely for prices. For example, "12.5" gives 12.5, while null or "abc" gives
     * 0.0, which String.valueOf reports as "0.0".
     */
    private double parseDoubleSafely(String doubleStr) {
        double result = 0;
        try {
            result = Double.parseDouble(doubleStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void release() {
        // Only the handler field's queue is cleared. feedbackDialog, any open popup and Handlers
        // returned by getHandler are left as they are.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds and uploads one BiEventPurchaseGoods. The success branch also updates the stored pay
     * count, last pay time and total pay money. A result code that matches none of the four
     * branches leaves the success and failure fields unset. The account price is filled only for
     * the order types checked below, and the purchase entrance only when extra data is given.
     */
    private void reportPurchaseEvent(int result, String vipPackagePrice, String vipPackageType,
                                     int isRebuy, int buyCount, String orderType,
                                     int payMethod, float actualPrice, PayParamExtraData extraData) {
        BiEventPurchaseGoods ev = new BiEventPurchaseGoods();
        ev.account_num = "" + buyCount;
        ev.current_page = pageDes.firstPage;
        ev.vip_package_price = vipPackagePrice;
        ev.goods_type = orderType;
        ev.vip_package_type = vipPackageType;
        if (result == PayResultCode.SUCCESS) {
            ev.is_succeed = "";
            BiUploadHelper.getInstance().incrementPayCount(context);
            BiUploadHelper.getInstance().setLastPayTime(context, System.currentTimeMillis());
            BiUploadHelper.getInstance().addPayMoney(context, actualPrice);
        } else if (result == PayResultCode.CANCEL) {
            ev.is_succeed = "";
            ev.failure_reason = "";
        } else if (result == PayResultCode.FAIL) {
            ev.is_succeed = "";
            // Adds the product id, which the onFail branches set to the error code, to the failure
            // reason when it is non-empty.
            ev.failure_reason = "" + ((extraData != null && !StringUtils.isEmpty(extraData.getProductId()))
                    ? "" + extraData.getProductId() : "");
        } else if (result == PayResultCode.PENDING) {
            ev.is_succeed = "";
            ev.failure_reason = "";
        }
        ev.payment_method = PayChannelNames.getChannelName(payMethod);
        if (Objects.equals(orderType, "")
                || Objects.equals(orderType, "")) {
            ev.account_price = "" + actualPrice;
        }
        ev.is_rebuy = isRebuy == 1 ? "" : "";
        if (extraData != null) {
            ev.purchase_entrance = extraData.getSource();
        }
        BiUploadHelper.getInstance().reportPurchaseGoods(ev);
    }

    /**
     * Reports an account purchase, with no package type and a count of 1, through
     * reportPurchaseEvent.
     */
    private void reportPurchaseResult(int result, int payMethod, String amount,
                                      float actualPrice, int isRebuy, String orderType,
                                      PayParamExtraData extraData) {
        reportPurchaseEvent(result, amount, null, isRebuy, 1, orderType,
                payMethod, actualPrice, extraData);
    }

    /**
     * Applies a successful VIP payment. It uploads the income, extends the local VIP time by the
     * pack's unit and length, reports the event, refreshes VIP state and posts a UI refresh on
     * RxBus. The context parameter is used for the income uploads and the preference read, while
     * the field context is used for the rest. The pay-count, last-pay-time and pay-money updates
     * here come on top of the same updates reportPurchaseEvent makes on its SUCCESS branch.
     */
    public void onVipPurchaseSuccess(Context context, int payMethod, VipGoodsBean pack) {
        VipIncomeUploadUtil.uploadPayForVip(context, pack.getPrice());
        VipUtil.extendVipTime(getContext(), pack.unit, pack.length, pack.title);
        reportPurchaseEvent(PayResultCode.SUCCESS, pack.getPrice(), pack.title,
                pack.isRebuy, 1, "",
                payMethod, pack.actualPrice, null);
        BiUploadHelper.getInstance().incrementPayCount(this.context);
        BiUploadHelper.getInstance().setLastPayTime(this.context, System.currentTimeMillis());
        BiUploadHelper.getInstance().addPayMoney(this.context, pack.actualPrice);
        VipManager.getInstance(this.context).refreshVip();
        VipIncomeUploadUtil.uploadPayForVip(context, pack.getPrice());

        RxBus.getInstance().post(new PayModels.Label("refresh_accelerate_ui"));

        // The follow-up popup is considered only while this preference flag is still false. It
        // then needs a "vipbought" WeChat config and the friends switch turned off before
        // WeixinJumper shows its ad.
        boolean hasSavePic = SharedPrefsHelper.getInstance(context, "sp_config")
                .getBoolean("sp_key_has_save_picture_from_vip_access_dialog", false);
        if (!hasSavePic) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    WXconfig wxConfig = GSUtil.getWxConfig(GameMallPurchaseHelper.this.context, "vipbought");
                    boolean vipFriendsSwitchEnable = GSUtil.isSyFriendsEnabled(GameMallPurchaseHelper.this.context);
                    if (wxConfig != null && !vipFriendsSwitchEnable) {
                        PopupHelper.PopupInfo info = new PopupHelper.PopupInfo();
                        info.currentPage = pageDes.firstPage;
                        WeixinJumper.showAdThenLaunch(GameMallPurchaseHelper.this.context,
                                ((FragmentActivity) activity).getSupportFragmentManager(), wxConfig, info);
                    }
                }
            };
            // On the main thread the work goes to the io pool, otherwise it runs in place
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ThreadPool.io(run);
            } else {
                run.run();
            }
        }
    }
}
