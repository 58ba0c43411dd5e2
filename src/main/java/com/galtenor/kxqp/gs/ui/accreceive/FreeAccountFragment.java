/*
 * Runs the free-account claim page. setupView tags each clickable view with an integer, and
 * singleClick turns that tag into a presenter request. Results come back through the overridden
 * callback setters, and those needing confirmation are packed into a Message whose what code picks
 * the text and button handling in showMessageDialog. A confirm button then calls the next
 * presenter step, so robbing and taking each run as request, confirm dialog, confirm call, result.
 * The loading dialog, booster share dialog, carousel and schedule layouts are held as fields, and
 * the two layouts are released in onDestroyView.
 */
package com.galtenor.kxqp.gs.ui.accreceive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.ui.accreceive.bean.BoosterShare;
import com.galtenor.kxqp.gs.ui.accreceive.bean.BoosterStatus;
import com.galtenor.kxqp.gs.ui.accreceive.bean.FreeAccountBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.RobInfoBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.StatusBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.SubscribeBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.TakeSubscribeBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.UbSubscribeBean;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.googlecard.GoogleCardHelper;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.freeaccount.Carousel;
import com.galtenor.kxqp.gs.view.freeaccount.CarouselItem;
import com.galtenor.kxqp.gs.view.freeaccount.CarouselLayout;
import com.galtenor.kxqp.gs.view.freeaccount.MessageCallback;
import com.galtenor.kxqp.gs.view.freeaccount.ScheduleLayout;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.android.app.util.resource.ViewUtils;

import java.util.List;

/** 免费能用版的账号领取的fragment页面 */
public class FreeAccountFragment extends BaseLazyFragment
    implements ShareDialog.OnShareMediaListener,
        FreeAccountView.Callback,
        MessageCallback<Message> {

    /**
     * Shows the reminder built in setupView from several string resources.
     */
    private TextView reminderText;
    /**
     * Visible once a status bean arrives; hidden when the status is null so only the retry view
     * shows.
     */
    private View contentLayout;
    private View containerView;
    /**
     * Retry view shown for a null status; clicking it (tag 5) reloads the status.
     */
    private View noResultView;

    private CarouselLayout carouselLayout;
    /**
     * Holds the rob, subscribe and booster state that singleClick and lineUpBooster read; it also
     * reports events back through onMessage.
     */
    private ScheduleLayout scheduleLayout;

    /**
     * Created lazily in showLoadingDialog and reused for every request afterwards.
     */
    private LoadingDialog loadingDialog;
    /**
     * Rebuilt on every lineUpBooster call; onShare dismisses whichever one is current.
     */
    private ShareDialog boosterDialog;

    public static FreeAccountFragment newInstance() {
        return new FreeAccountFragment();
    }

    @Override
    protected int getLayoutId() {
        // The layout is looked up by resource name at runtime through ResourceUtil2, not through a
        // generated R constant.
        return ResourceUtil2.getLayoutId(context, "account_activity_content");
    }

    @Override
    protected void setupView() {
        contentLayout = ViewUtils.findView("content_layout", rootView);
        reminderText = (TextView) ViewUtils.findView("id_expand_textview_txt", rootView);
        // Fills the account_activity_Reminder format with seven arguments in a fixed order: two
        // colored spans, a break, a break, a plain string, a break and a plain string.
        // Html.fromHtml turns the markup into styled text, so the placeholders in that resource
        // must match this count and order.
        reminderText.setText(
            Html.fromHtml(
                String.format(
                    ResourceUtil2.getString(context, "account_activity_Reminder"),
                    "<font color='#0F9D58'>" + ResourceUtil2.getString(context, "account_activity_Reminder_1") + "</font>",
                    "<br>",
                    "<font color='#0F9D58'>" + ResourceUtil2.getString(context, "account_activity_Reminder_2") + "</font>",
                    "<br>",
                    ResourceUtil2.getString(context, "account_activity_Reminder_3"),
                    "<br>",
                    ResourceUtil2.getString(context, "account_activity_Reminder_4"))));
        scheduleLayout = (ScheduleLayout) ViewUtils.findView("schedule", rootView);
        scheduleLayout.setCallback(this);
        carouselLayout = (CarouselLayout) ViewUtils.findView("carousel_layout", rootView);
        containerView = ViewUtils.findView("container", rootView);
        noResultView = ViewUtils.findView("no_result", rootView);
        // Each clickable view gets this fragment as its listener and an integer tag; singleClick
        // switches on that tag, so a tag changed here must change the matching case there.
        noResultView.setOnClickListener(this);
        noResultView.setTag(5);
        View myAccount = ViewUtils.findView("view_my_account", rootView);
        myAccount.setOnClickListener(this);
        myAccount.setTag(1);
        View goBuy = ViewUtils.findView("go_buy_straight", rootView);
        goBuy.setOnClickListener(this);
        goBuy.setTag(0);
        View robAccount = ViewUtils.findView("grab_account", rootView);
        robAccount.setOnClickListener(this);
        robAccount.setTag(2);
        View subscribeAccount = ViewUtils.findView("subscribe_account", rootView);
        subscribeAccount.setOnClickListener(this);
        subscribeAccount.setTag(3);
        View lineUpBooster = ViewUtils.findView("booster_line_up", rootView);
        lineUpBooster.setOnClickListener(this);
        lineUpBooster.setTag(4);
        Log.d("FreeAccountFragment", "initId: over");
    }

    /**
     * The presenter gets the host activity and this fragment as its view; every cast to
     * FreeAccountPresenter below relies on this being the object initPresenter returns.
     */
    public FreeAccountPresenter createPresenter() {
        return new FreeAccountPresenter(getActivity(), this);
    }

    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FreeAccountFragment", "onResume: over");
    }

    @Override
    public void singleClick(View v) {
        // Views without a tag are ignored; the tags set in setupView are all Integers, so toString
        // gives a string that Integer.valueOf can parse.
        Object tag = v.getTag();
        if (tag == null) return;
        int id = Integer.valueOf(tag.toString());
        switch (id) {
            case 0:
                Intent intent = new Intent(context, GAccountActivity.class);
                getActivity().startActivity(intent);
                Log.d("FreeAccountFragment", ": 直接购买");
                StatisticsGS.getInstance().uploadUserAction(context, 150, 1, 1);
                break;
            case 1:
                // Opening the own-accounts page (PAGER 2, with a title extra) only happens when
                // checkGoogleCard passes.
                if (GoogleCardHelper.checkGoogleCard(context)) {
                    Intent intent2 = new Intent(getActivity(), FreeAccountActivity.class);
                    intent2.putExtra("PAGER", 2);
                    intent2.putExtra("PAGER_TITLE", ResourceUtil2.getString(context, "mine_pick_account"));
                    getActivity().startActivity(intent2);
                    Log.d("FreeAccountFragment", ": 查看我的帐号");
                }
                break;
            case 2:
                if (GoogleCardHelper.checkGoogleCard(context)) {
                    // A rob request is sent only when the schedule layout reports 1; any other
                    // value does nothing after the card check.
                    int status = scheduleLayout.getRobFreeAccount();
                    Log.d("FreeAccountFragment", ": 抢👍");
                    if (status == 1) {
                        showLoadingDialog("rob_free_account");
                        StatisticsGS.getInstance().uploadUserAction(context, 150, 2, 1);
                        ((FreeAccountPresenter) presenter).robFreeAccount();
                    }
                }
                break;
            case 3:
                // Only the take branch (3) is gated by checkGoogleCard; subscribing (1) sends the
                // request directly.
                int status = scheduleLayout.getSubscribeStatus();
                Log.d("FreeAccountFragment", ": 预约");
                // 1 未预约，2 已预约，3 可领取
                if (status == 1) {
                    showLoadingDialog("subscribing");
                    ((FreeAccountPresenter) presenter).subscribe();
                    StatisticsGS.getInstance().uploadUserAction(context, 150, 3, 1);
                } else if (status == 2) {
                    // A what-17 Message carries both queue counts to showMessageDialog, which
                    // fills unsubscribe_content with Before then Behind; that dialog's onNegative
                    // callback starts the unsubscribe.
                    Message message = new Message();
                    message.what = 17;
                    Bundle bundle = new Bundle();
                    bundle.putString("Behind", scheduleLayout.getGuysBehind());
                    bundle.putString("Before", scheduleLayout.getGuysBefore());
                    message.obj = bundle;
                    showMessageDialog(message);
                } else if (status == 3) {
                    // The event is uploaded before the card check, so it is reported even when the
                    // check fails and no take request is sent.
                    StatisticsGS.getInstance().uploadUserAction(context, 150, 6, 1);
                    if (GoogleCardHelper.checkGoogleCard(context)) {
                        showLoadingDialog("taking_subscribe");
                        ((FreeAccountPresenter) presenter).takeSubscribe();
                    }
                }
                break;
            case 4:
                lineUpBooster();
                break;
            case 5:
                // Reveals the container and hides the retry view before reloading;
                // setFreeAccountStatus then decides which view stays visible.
                containerView.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
                ((FreeAccountPresenter) presenter).loadFreeAccountStatus();
                break;
        }
    }

    /**
     * Reached from tag 4 and from the positive button of the what-16 dialog. The
     * booster_share_dialog text is filled with three counts in the order share, read, down, and
     * the channel the user picks comes back through onShare.
     */
    private void lineUpBooster() {
        Log.d("FreeAccountFragment", "lineUpBooster: 加速排队");
        boosterDialog = new ShareDialog(getActivity());
        boosterDialog.setShareListener(this);
        boosterDialog.init();
        String usedString = ResourceUtil2.getString(context, "booster_share_dialog");
        String[] args =
            new String[] {
                String.valueOf(scheduleLayout.getShareBoosterNum()),
                String.valueOf(scheduleLayout.getReadBoosterNum()),
                String.valueOf(scheduleLayout.getDownBoosterNum())
            };
        String result = StringUtils.format(usedString, args);
        boosterDialog.setContent(result);
        boosterDialog.setShareType(10);
        boosterDialog.showDialog();

        StatisticsGS.getInstance().uploadUserAction(context, 150, 7, 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the carousel started in setCarouselData and clears the schedule that bind filled,
        // tying both to the view lifecycle.
        carouselLayout.stop();
        scheduleLayout.clear();
    }

    @Override
    public void setFreeAccountStatus(FreeAccountBean accountBean) {
        // A null bean shows the container with the retry view and hides the content; a non-null
        // bean hides the container and binds the schedule. Any exception during these view updates
        // is caught and only printed.
        try {
            Log.d("FreeAccountFragment", "setFreeAccountStatus: " + accountBean);
            if (accountBean == null) {
                containerView.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                containerView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                scheduleLayout.bind(accountBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRobInfoResponse(RobInfoBean robInfoBean) {
        try {
            Log.d("FreeAccountFragment", "setRobInfoResponse: " + robInfoBean);
            // Status 1 opens a what-14 confirm dialog carrying the bean and its diamond cost, and
            // its confirm calls confirmRob with that same bean. Status 2 opens the activity with
            // PAGER 3 and PAGER_STYLE 1, passing the bean along. Status 3 shows a toast, and any
            // other status does nothing.
            if (robInfoBean.status == 1) {
                Message message = new Message();
                message.what = 14;
                Bundle bundle = new Bundle();
                bundle.putParcelable("robBean", robInfoBean);
                bundle.putInt("diamonds", robInfoBean.buyDiamond);
                message.obj = bundle;
                showMessageDialog(message);
            } else if (robInfoBean.status == 2) {
                // 钻石不足，跳到钻石商店
                Intent intent = new Intent(getActivity(), FreeAccountActivity.class);
                intent.putExtra("PAGER", 3);
                intent.putExtra("PAGER_STYLE", 1);
                intent.putExtra("diamondBean", robInfoBean);
                getActivity().startActivity(intent);
                StatisticsGS.getInstance().uploadUserAction(context, 150, 5, 1);
            } else if (robInfoBean.status == 3) {
                // 账号库存不足
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "rob_free_no_repository"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRobStatus(StatusBean statusBean) {
        // LocalBroadcastManager delivers the intent only inside this app process; any status other
        // than 1 or 2 shows nothing.
        if (statusBean.status == 1) {
            // 抢成功了，通知界面钻石发生变化
            Intent intent = new Intent("action.store.cost.money");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            StatisticsGS.getInstance().uploadUserAction(context, 150, 4, 1);
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "rob_free_success"));
        } else if (statusBean.status == 2) {
            // toast 打印 rob_free_no_repository
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "rob_free_no_repository"));
        }
    }

    @Override
    public void setCarouselData(List<CarouselItem> data) {
        // A null or empty list leaves the title hidden and the carousel not started.
        if (data != null && data.size() > 0) {
            View carouselTitle = ViewUtils.findView("carousel_title", rootView);
            carouselTitle.setVisibility(View.VISIBLE);
            Context context = this.context;
            int tempX = 0;
            // 最多展示6条
            int size = data.size() > 6 ? 6 : data.size();
            for (int index = 0; index < size; index++) {
                Carousel carousel = new Carousel(context);
                carousel.setStartX(tempX);
                carousel.setStartY(0);
                carousel.inflateLayout(ResourceUtil2.getLayoutId(context, "user_order_item"));
                carouselLayout.addCarousel(carousel);
                // Each view starts where the previous one ends. With widths of 300 the start
                // positions are 0, 300 and 600. This read relies on inflateLayout having set the
                // layout params.
                tempX += carousel.getLayoutParams().width;
            }
            carouselLayout.setItems(data);
            carouselLayout.start();
        }
    }

    @Override
    public void setSubscribeResponse(SubscribeBean response) {
        // Success opens a what-16 dialog showing curRank, whose positive button starts
        // lineUpBooster; a null response or another status shows nothing.
        if (response != null && response.status == 1) {
            Message message = new Message();
            message.what = 16;
            Bundle bundle = new Bundle();
            bundle.putInt("curRank", response.curRank);
            message.obj = bundle;
            showMessageDialog(message);
        }
    }

    @Override
    public void setUnsubscribeResponse(UbSubscribeBean response) {
        // Only status 1 gives feedback; other statuses are silent.
        if (response.status == 1) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "ubsubscribe_success"));
        }
    }

    @Override
    public void setTakeStatus(TakeSubscribeBean takeBean) {
        try {
            Log.d("FreeAccountFragment", "setTakeStatus: " + takeBean);
            // Has the same shape as setRobInfoResponse, but uses what code 18 so the confirm
            // button calls confirmTake. In the status-2 branch the event is uploaded before the
            // store activity starts.
            if (takeBean.status == 1) {
                Message message = new Message();
                message.what = 18;
                Bundle bundle = new Bundle();
                bundle.putParcelable("robBean", takeBean);
                bundle.putInt("diamonds", takeBean.buyDiamond);
                message.obj = bundle;
                showMessageDialog(message);
            } else if (takeBean.status == 2) {
                // 钻石不足，跳到钻石商店
                Intent intent = new Intent(getActivity(), FreeAccountActivity.class);
                intent.putExtra("PAGER", 3);
                intent.putExtra("PAGER_STYLE", 1);
                intent.putExtra("diamondBean", takeBean);
                StatisticsGS.getInstance().uploadUserAction(context, 150, 9, 1);
                getActivity().startActivity(intent);
            } else if (takeBean.status == 3) {
                // 账号库存不足
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "rob_free_no_repository"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTakeResult(StatusBean statusBean) {
        // Sends the same local action as a successful rob; any other status shows nothing.
        if (statusBean.status == 1) {
            // 钻石发生变化
            Intent intent = new Intent("action.store.cost.money");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "take_success"));
            StatisticsGS.getInstance().uploadUserAction(context, 150, 8, 1);
        }
    }

    @Override
    public void setBoosterStatus(BoosterStatus status) {
        if (status.status == 1) {
            // 账号加速成功
            String usedString = ResourceUtil2.getString(context, "booster_success");
            // The booster_success text takes one argument, status.forward; other statuses show no
            // toast.
            usedString = StringUtils.format(usedString, new String[] {String.valueOf(status.forward)});
            ToastUtil.showToast(context, usedString);
        }
    }

    @Override
    public void onShare(int channel, String text) {
        // Only channels 2 and 8 are handled. Each first checks that its native share app is
        // installed, and channel 8 accepts either of two packages. It then shows the loading
        // dialog and asks the presenter for share content for the matching media; if the app is
        // missing it shows a toast, and other channel values do nothing.
        if (boosterDialog != null) boosterDialog.dismissDialog();
        context.getPackageName();
        switch (channel) {
            case 2:
                if (ShareHelper.checkNativeInstall(context, "com.tencent.mm")) {
                    showLoadingDialog("try_booster");
                    ((FreeAccountPresenter) presenter).requestBoosterShare(SocializeMedia.WEIXIN_MONMENT);
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                }
                break;
            case 8:
                if (ShareHelper.checkNativeInstall(context, "com.tencent.mobileqq")
                    || ShareHelper.checkNativeInstall(context, "com.tencent.tim")) {
                    showLoadingDialog("try_booster");
                    ((FreeAccountPresenter) presenter).requestBoosterShare(SocializeMedia.QZONE);
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                }
                break;
        }
    }

    @Override
    public void setBoosterShare(BoosterShare share, SocializeMedia media) {
        // A null bean or one that reports itself empty ends in a toast; otherwise the media chosen
        // in onShare is passed on with the share content.
        if (share == null || share.beanIsNull()) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_share_no_info"));
            return;
        }
        ((FreeAccountPresenter) presenter).shareBooster(media, share);
    }

    @Override
    public void onMessage(Message message) {
        // Receives events from the schedule layout, registered in setupView. What 0 expects a
        // SubscribeBean in obj and reissues it as a what-20 dialog carrying pveNum as a string.
        // What 1 forwards obj unchanged as what 21, which must be a Bundle holding "time". Other
        // codes are ignored.
        if (message.what == 0) {
            SubscribeBean bean = (SubscribeBean) message.obj;
            Message msg = new Message();
            msg.what = 20;
            Bundle bundle = new Bundle();
            bundle.putString("pveNum", bean.pveNum + "");
            msg.obj = bundle;
            showMessageDialog(msg);
        } else if (message.what == 1) {
            Message msg = new Message();
            msg.what = 21;
            msg.obj = message.obj;
            showMessageDialog(msg);
        }
    }

    /**
     * Builds a new CommonDialog3 on every call, with text and callbacks chosen by msg.what. The
     * four strings start empty, a title is set only when one was chosen, and custom buttons are
     * set only for codes 17, 16 and 20.
     */
    private void showMessageDialog(Message msg) {
        String tipsString = "";
        String titleString = "";
        String negativeString = "";
        String positiveString = "";
        int index = msg.what;

        int dialogStyle = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");
        CommonDialog3 dialog = new CommonDialog3(context, dialogStyle, "common_dialog");
        dialog.setButtonListener(
            new BaseDialog.DialogCallback() {
                @Override
                public void onPositive(int index, Message message, int key) {
                    // index and message are the ones stored through setIndex and setMessage below,
                    // so this reads the same Bundle the sender built.
                    if (index == 14) {
                        showLoadingDialog("rob_free_account");
                        Bundle bundle = (Bundle) message.obj;
                        RobInfoBean robInfoBean = bundle.getParcelable("robBean");
                        ((FreeAccountPresenter) presenter).confirmRob(robInfoBean);
                    } else if (index == 16) {
                        // 加速排队弹窗
                        lineUpBooster();
                    } else if (index == 18) {
                        showLoadingDialog("taking_subscribe");
                        TakeSubscribeBean takeBean = ((Bundle) message.obj).getParcelable("robBean");
                        ((FreeAccountPresenter) presenter).confirmTake(takeBean);
                    } else if (index == 21) {
                        // Code 21 retries the take request, again gated by checkGoogleCard.
                        if (GoogleCardHelper.checkGoogleCard(context)) {
                            showLoadingDialog("taking_subscribe");
                            ((FreeAccountPresenter) presenter).takeSubscribe();
                        }
                    }
                }

                @Override
                public void onNegative(int index, Message message, int key) {
                    // Code 17 is the only one with a negative action.
                    if (index == 17) {
                        showLoadingDialog("unsubscribing");
                        ((FreeAccountPresenter) presenter).unsubscribe();
                    }
                }
            });
        // The tip text for each code is a format string filled through StringUtils.format. The
        // number of args must match the placeholders in that resource.
        if (!dialog.isShowing()) {
            // Codes 14 and 18 share the same alert text filled with the diamond cost; 30 diamonds
            // gives args {"30"}.
            if (index == 14) {
                Bundle bundle = (Bundle) msg.obj;
                int diamonds = bundle.getInt("diamonds");
                tipsString = ResourceUtil2.getString(context, "rob_free_dialog_alert");
                String[] args = {String.valueOf(diamonds)};
                tipsString = StringUtils.format(tipsString, args);
            } else if (index == 17) {
                Bundle bundle = (Bundle) msg.obj;
                String behind = bundle.getString("Behind");
                String before = bundle.getString("Before");
                tipsString = ResourceUtil2.getString(context, "unsubscribe_content");
                String[] args = {before, behind};
                tipsString = StringUtils.format(tipsString, args);
                positiveString = ResourceUtil2.getString(context, "cancel_subscribe");
                negativeString = ResourceUtil2.getString(context, "think_again");
            } else if (index == 16) {
                Bundle bundle = (Bundle) msg.obj;
                int rank = bundle.getInt("curRank");
                tipsString = ResourceUtil2.getString(context, "subscribe_successfully_content");
                String[] args = {String.valueOf(rank)};
                tipsString = StringUtils.format(tipsString, args);
                titleString = ResourceUtil2.getString(context, "title");
                positiveString = ResourceUtil2.getString(context, "confirm");
                negativeString = ResourceUtil2.getString(context, "line_up_booster");
            } else if (index == 20) {
                Bundle bundle = (Bundle) msg.obj;
                String pveNum = bundle.getString("pveNum");
                tipsString = ResourceUtil2.getString(context, "subscribe_lineup_forward");
                // The single pveNum value fills both placeholders of subscribe_lineup_forward.
                String[] args = {pveNum, pveNum};
                tipsString = StringUtils.format(tipsString, args);
                negativeString = ResourceUtil2.getString(context, "dialog_sure");
            } else if (index == 18) {
                Bundle bundle = (Bundle) msg.obj;
                int diamonds = bundle.getInt("diamonds");
                tipsString = ResourceUtil2.getString(context, "rob_free_dialog_alert");
                String[] args = {String.valueOf(diamonds)};
                tipsString = StringUtils.format(tipsString, args);
            } else if (index == 21) {
                Bundle bundle = (Bundle) msg.obj;
                String time = bundle.getString("time");
                tipsString = ResourceUtil2.getString(context, "you_subscribe_expired_soon");
                String[] args = {time};
                tipsString = StringUtils.format(tipsString, args);
            }
            dialog.show();
            // Index and message are stored on the dialog so the button callbacks above can branch
            // on them and reach the original Bundle.
            dialog.setIndex(index);
            dialog.setMessage(msg);
            dialog.setContent(tipsString);
            if (!TextUtils.isEmpty(titleString)) {
                dialog.setTitleText(titleString);
            }
            if (index == 17
                || index == 16
                || index == 20) {
                dialog.setButtons(true, negativeString, positiveString);
            }
        }
    }

    /**
     * Toggles the dialog: if it is not showing, it opens with the text of the string resource
     * named by key; if it is already showing, it is dismissed instead. Two calls in a row
     * therefore leave it closed.
     */
    private void showLoadingDialog(String key) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            String tips = ResourceUtil2.getString(context, key);
            loadingDialog.showWithMessage(tips);
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void hideLoading() {
        // The null check covers the case where no request has ever opened the loading dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
