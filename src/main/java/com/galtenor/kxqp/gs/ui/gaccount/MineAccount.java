/*
 * Lists the user's Google accounts. MinePresenter calls showWrapper, which copies the beans into
 * accountList and posts message 0 so refreshAccountView runs on the handler. The first refresh
 * creates the adapter and attaches a footer with feedback, settings and QQ contact views. Later
 * refreshes only swap the adapter data. Every refresh with a non-empty list may show a one-time
 * notice dialog guarded by a preference flag. Clicks are dispatched by view tags 0 to 2 in
 * singleClick, and tag 2 broadcasts a tourist-game operation behind a loading dialog that the
 * handler dismisses after ten seconds.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.PrepayInfoBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的谷歌账号列表
 */
@Deprecated
public class MineAccount extends GSBaseActivity implements MineContract.View2 {

    /**
     * Set by showProgressDialog and dismissed when the handler receives message 2.
     */
    private LoadingDialog progressDialog;
    private ListView accountListView;
    private View layoutView;

    /**
     * The same list instance is cleared and refilled by showWrapper and handed to the adapter.
     */
    private List<AccountBean> accountList = new ArrayList<>();
    private AccountAdapter accountAdapter;

    @Override
    public BasePresenter initPresenter() {
        return this.createPresenter();
    }

    @Override
    protected View getLayout() {
        // initId searches inside this view, so it depends on getLayout having stored it first.
        this.layoutView =
                ResourceUtil2.getLayoutView(this.mContext, "activity_my_gpaccount");
        return this.layoutView;
    }

    @Override
    protected void initId() {
        ViewFinder viewFinder = ViewFinder.getInstance(mContext);
        View btnBack = viewFinder.findViewByNameAndSetTag(this.layoutView, "back", 0);
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        View tvList = viewFinder.findViewByName("account_list", this.layoutView);
        if (tvList != null) {
            // Kept only if the view is a ListView; otherwise the field stays null and
            // refreshAccountView skips attaching the adapter and footer.
            if (tvList instanceof ListView) {
                this.accountListView = (ListView) tvList;
            }
        }
    }

    @Override
    public void singleClick(View view) {
        // Parses the tag's string form, so every view wired to this listener needs an integer tag;
        // this class sets 0 on back and 1 and 2 on the footer buttons.
        int tag = Integer.valueOf(view.getTag().toString());
        switch (tag) {
            case 0:
                this.finish();
                break;
            case 1:
                Intent intent = new Intent(this, OpinionActivity.class);
                // The complaint type is passed as the string "4", not an int extra.
                intent.putExtra("complainType", "4");
                this.startActivity(intent);
                break;
            case 2: {
                notifyTouristGames(3);
            }
            break;
        }
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    public MinePresenter createPresenter() {
        return new MinePresenter(this.getContext(), this);
    }

    @Override
    public void showWrapper(AccountBeansWrapper wrapper) {
        // A null list posts message 1, which the handler ignores, so the current list and adapter
        // stay as they are.
        if (wrapper.getAccountBeanList() != null) {
            this.accountList.clear();
            this.accountList.addAll(wrapper.getAccountBeanList());
            // Refreshing through the handler runs the view work on the looper of the thread that
            // created the activity.
            Message msg = messageHandler.obtainMessage(0);
            messageHandler.sendMessage(msg);
        } else {
            Message msg = messageHandler.obtainMessage(1);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void showPrepayInfo(PrepayInfoBean prepayInfoBean) {

    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 refreshes the list, 1 is a no-op, and 2 closes the loading dialog when its
            // ten-second timeout fires.
            switch (msg.what) {
                case 0:
                    refreshAccountView();
                    break;
                case 1:
                    break;
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private void refreshAccountView() {
        if (accountList != null) {
            showGoogleAccountAlert(accountList);
            if (this.accountAdapter == null) {
                this.accountAdapter = new AccountAdapter(getContext(), accountList);
                if (this.accountListView != null) {
                    this.accountListView.setAdapter(this.accountAdapter);
                    // The footer is added only on the first refresh, together with the adapter, so
                    // it is never added twice.
                    View footContainer = View.inflate(mContext,
                            ResourceUtil2.getLayoutId(mContext, "card_list_tail"), null);
                    this.accountListView.addFooterView(footContainer);
                    View opinionBtn = footContainer.findViewById(ResourceUtil2.getId(mContext,
                            "opinion"));
                    opinionBtn.setOnClickListener(this);
                    opinionBtn.setTag(1);

                    View googleSettingBtn = footContainer.findViewById(ResourceUtil2.getId(mContext,
                            "google_mt_setting"));
                    googleSettingBtn.setOnClickListener(this);
                    googleSettingBtn.setTag(2);
                    TextView googleQq = footContainer.findViewById(ResourceUtil2.getId(mContext,
                            "google_card_qq"));
                    // The string resource is used as a format pattern, filled with the QQ number
                    // and the group label.
                    String qqColor = ResourceUtil2.getString(mContext, "google_account_qq");
                    String qq = SharedPrefsHelper.open(mContext, "sp_total_info").getString("google_account_sell_qq", "");
                    String qqgk = SharedPrefsHelper.open(mContext, "sp_total_info").getString("google_account_sell_qq_qgk", "");
                    Log.d("MineAccount", "initUi: " + qqgk);
                    String qgName = SwipeResourceUtil.getString(mContext, "click_add_qq_group");
                    // With no stored group key the label is blanked, so the text has nothing
                    // clickable and the plain branch below is used.
                    if (TextUtils.isEmpty(qqgk)) {
                        qgName = "";
                    }
                    String text = StringUtils.format2(qqColor, new Object[]{qq, qgName});
                    if (!TextUtils.isEmpty(qgName)) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        // The clickable range starts at the first occurrence of the label in the
                        // formatted text; a missing label gives -1, which is clamped to 0 below.
                        int start = text.indexOf(qgName);
                        int end = start + qgName.length();
                        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(0xff3859ff);
                            }

                            @Override
                            public void onClick(View widget) {
                                new QqPublicNumber().launchQq(mContext, qqgk);
                            }
                        }, start >= 0 ? start : 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        googleQq.setText(builder);
                        // A movement method is required for taps to reach the ClickableSpan.
                        googleQq.setMovementMethod(TextViewFixTouchConsume.TouchLinkMovementMethod.getSharedInstance());
                    } else {
                        googleQq.setText(text);
                    }
                }
            } else {
                // Later refreshes only push the new data into the existing adapter.
                this.accountAdapter.updateData(accountList);
            }
        }
    }

    /***
     * 记录数据： 首次进入的时候弹出弹窗，点击弹窗确认后，该设备不再弹出；
     ***/
    private void showGoogleAccountAlert(List<AccountBean> list) {
        // Returns without showing when the list is empty or the flag is already set. The flag is
        // written only by the right button, so closing the dialog any other way lets it appear
        // again on the next refresh. dismissFlag is a one-element array so the listeners can share
        // it: it starts at 1, the right button sets it to 0, and onDismiss reports the button name
        // based on that value.
        if (list != null && list.size() > 0) {
            Boolean showGaPop = Boolean.valueOf(SharedPrefsHelper.open(getContext(),
                    "sp_total_info").getBoolean("SP_SHOW_GP_ACCOUNT_LOGIN_ALERT", false));
            if (showGaPop) {
                return;
            }
            final int[] dismissFlag = {1};
            ContainerDialog.Builder builder = new ContainerDialog.Builder()
                    .setTitle(ResourceUtil2.getString(this,
                            "purchase_successful"));

            builder.setHtmlMessage(ResourceUtil2.getString(this, "google_account_alert_v2")).setRightText(ResourceUtil2.getString(this, "agree_and_continue"))
                    .setBorderHidden(true)
                    .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment) {
                            SharedPrefsHelper.open(getContext(), "sp_total_info").putBoolean2("SP_SHOW_GP_ACCOUNT_LOGIN_ALERT", true);
                            dismissFlag[0] = 0;
                            dialogFragment.dismiss();
                        }
                    })
                    .setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            BiEventClick biEventClick = new BiEventClick();
                            biEventClick.current_page = "";
                            biEventClick.dialog_name = "";
                            if (dismissFlag[0] == 0) {
                                //功能按钮被点击
                                biEventClick.button_name = "弹窗确定（进入下一步）";
                            } else {
                                //其他点击方式(点击空白处)
                                biEventClick.button_name = "";
                            }
                            BiEventUploader.getInstance().uploadClickEvent(biEventClick);
                        }
                    });

            // Under this A/B config, and only while the activity is not finishing, the dialog body
            // is replaced by a custom view with a link to the coupon list.
            if (AbTestConfig.showBuyGaSuccessCoupon()) { //购买成功，修改弹窗内容
                if (!isFinishing()) {
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_buy_ga_success, null);
                    TextView tvPurchaseSuccess = dialogView.findViewById(R.id.tv_go_mine_coupon_page);
                    String purchaseSuccessText = getString(R.string.coupon_in_my_coupon_list);
                    SpannableStringBuilder purchaseSuccessStringBuilder = new SpannableStringBuilder(purchaseSuccessText);
                    // The link spans characters 8 to 16 by default, or 20 to 56 when the text has
                    // at least 56 characters; both spans below use the same range.
                    int indexStartCoupon = 8;
                    int indexEndCoupon = 16;
                    if (!StringUtils.isEmpty(purchaseSuccessText) && purchaseSuccessText.length() >= 56) {
                        indexStartCoupon = 20;
                        indexEndCoupon = 56;
                    }
                    purchaseSuccessStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            MyVoucherActivity.start(MineAccount.this);
                            ContainerDialog dialog = null;
                            if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                                dialog.getDialog().dismiss();
                            }
                        }
                    }, indexStartCoupon, indexEndCoupon, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    purchaseSuccessStringBuilder.setSpan(new UnderlineSpan() {
                        @Override
                        public void updateDrawState(TextPaint tp) {
                            tp.setColor(getResources().getColor(R.color.new_main_color));
                        }
                    }, indexStartCoupon, indexEndCoupon, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvPurchaseSuccess.setMovementMethod(LinkMovementMethod.getInstance());
                    tvPurchaseSuccess.setText(purchaseSuccessStringBuilder);
                    builder.setCustomView(dialogView);
                }
            }
            // Shown as a fragment dialog under a fixed tag, and a dialog-show event is uploaded
            // right after.
            builder.build().show(getSupportFragmentManager(), "MineAccountFragment");
            BiEventDialogShow dialogShow = new BiEventDialogShow();
            dialogShow.current_page = "";
            dialogShow.dialog_type = "";
            dialogShow.dialog_name = "";
            BiEventUploader.getInstance().uploadDialogShowEvent(dialogShow);
        }
    }

    /**
     * @param type 点击目标按钮后通知游客应用设置
     */
    private void notifyTouristGames(int type) {
        // For each user app matching the package-name check, sends an operate_tourist_game
        // broadcast with act 1, the app's package and path, and the type as accountAffinity. It
        // also opens the loading dialog once per match.
        DownloadHelper.init(mContext);
        List<GaltenorAppInfo> list = GSUtil.getUserApps(mContext);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                GaltenorAppInfo info = list.get(i);
                if (TextUtils.equals(info.getAppPackageName(), "")) {
                    Intent intent = new Intent(this.mContext.getPackageName() + ".operate_tourist_game");
                    intent.putExtra("act", 1);
                    intent.putExtra("pkg", info.getAppPackageName());
                    intent.putExtra("path", info.getPath());
                    intent.putExtra("accountAffinity", type);
                    mContext.sendBroadcast(intent);
                    showProgressDialog("google_account_setting");
                }
            }
        }
    }

    /**
     * Each call replaces the stored dialog with a new one showing the named string resource. Any
     * earlier timeout is removed before message 2 is scheduled 10 * 1000 = 10,000 ms later, so
     * only the latest timeout closes the dialog.
     */
    private void showProgressDialog(String tipRes) {
        this.progressDialog = new LoadingDialog(this.mContext);
        if (!this.progressDialog.isShowing()) {
            String msg = ResourceUtil2.getString(this.mContext, tipRes);
            this.progressDialog.showWithMessage(msg);
            this.messageHandler.removeMessages(2);
            this.messageHandler.sendEmptyMessageDelayed(2, 10 * 1000);
        } else {
            this.progressDialog.dismiss();
        }
    }
}
