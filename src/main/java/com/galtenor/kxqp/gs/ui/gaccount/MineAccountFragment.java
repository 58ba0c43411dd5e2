/*
 * Shows the user's account list with a footer of help links, an after-sales contact row, a notice,
 * a tutorial button and a bind entry, and routes taps to other screens or broadcasts. Views are
 * given integer tags, and singleClick switches on those tags to pick the action. Data arrives
 * through the MineContract callbacks: showWrapper fills the list and builds the footer once, then
 * the bind entry asks the presenter for prepay info, and showPrepayInfo sets whether the entry is
 * visible. A one-time confirm dialog and a one-time purchase alert are gated by persisted flags,
 * and their results are reported as analytics events.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.PrepayInfoBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.ui.VideoPlayerActivity;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PayLoginDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import io.github.prototypez.service.account.request.LoginRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的账户页面 Fragment
 */
public class MineAccountFragment extends BaseLazyFragment implements MineContract.BindCallback, MineContract.View2 {

    /**
     * Address passed to the video player when the tutorial button in the footer is tapped.
     */
    public static final String tutorialVideoUrl = ServerUrls.cdnHost + "";
    /**
     * Notice text from the latest wrapper; the footer reads it only when it is first built.
     */
    public String noticeText;
    private LoadingDialog loadingDialog;
    /**
     * Backing list handed to the adapter; showWrapper clears and refills this same instance rather
     * than replacing it.
     */
    private List<AccountBean> accountList = new ArrayList<>();
    private ListView accountListView;
    private AccountAdapter accountAdapter;
    /**
     * Bind entry inside the footer; it stays null until setupAccountList builds the footer, which
     * is why onResume checks it.
     */
    private View bindAccountView;
    private View googleLoginButton;
    private View modifyDataButton;
    /**
     * Cached bind confirm dialog, created on first need and reused on later wrappers.
     */
    private Dialog bindConfirmDialog;
    /**
     * Message 2 is the auto-close timeout posted by showLoadingDialog; it dismisses the loading
     * dialog only if it is still showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == 2) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };
    /**
     * Set when the A/B variant of the purchase alert is built, so a later call returns before
     * building a second one.
     */
    private boolean loginAlertShowing = false;

    @Override
    public BasePresenter createPresenter() {
        // The presenter gets this fragment as both its view and its bind callback, through
        // createAccountPresenter.
        return createAccountPresenter();
    }

    @Override
    protected void setupView() {
        // The tag values set here are the keys that singleClick switches on: 3 for the sign-in
        // action and 9 for the change-account screen.
        View listView = rootView.findViewById(R.id.account_list);
        googleLoginButton = rootView.findViewById(R.id.btn_login_google);
        googleLoginButton.setTag(3);
        modifyDataButton = rootView.findViewById(R.id.btn_modify_data);
        modifyDataButton.setTag(9);
        googleLoginButton.setOnClickListener(this);
        modifyDataButton.setOnClickListener(this);

        // The result is kept only if it really is a ListView; otherwise accountListView stays null
        // and the footer is never attached.
        if (listView != null && listView instanceof ListView) {
            accountListView = (ListView) listView;
        }

        // With the new store theme, the sign-in button gets that theme's background drawable.
        if (ThemeColors.isNewStoreEnabled(context)) {
            ThemeColors.applyNewStoreBackground(googleLoginButton, getResources().getDrawable(R.drawable.bg_login_google_account_new_store));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mygpaccount_content;
    }

    @Override
    public void singleClick(View v) {
        // Every view sent here must carry a tag whose string form parses as an integer; a missing
        // or non-numeric tag throws before any case runs.
        switch (Integer.parseInt(v.getTag().toString())) {
            case 1:
                //问题及意见反馈
                Intent intent2 = new Intent(getActivity(), OpinionActivity.class);
                intent2.putExtra("complainType", "4");
                startActivity(intent2);
                break;
            case 2:
                // Tag 2 asks the matching user apps to change account affinity, passing value 3.
                sendAccountAffinity(3);
                break;
            case 3:
                BiUploadHelper.getInstance().reportClickSimple("", null, null,
                        "",
                        "");
                //登录google
                if (GoogleAccountHelper.checkGmsEnvironment(context)) {
                    return;
                }
                // The broadcast action is the host package name plus a fixed suffix, and the same
                // suffix travels as the intentUrl extra.
                Intent intent = new Intent(context.getPackageName() + ".action.main.start.google.gp.app");
                intent.putExtra("intentUrl", ".action.main.start.google.gp.app");
                context.sendBroadcast(intent);
                break;
            case 4:
                //谷歌密码设置
                Intent intent1 = new Intent();
                intent1.setClass(context, CommonWebViewActivity.class);
                intent1.putExtra("title", getString(R.string.gpaccount_pwd_setting));
                // Tells the web view screen which page source to load, with value 1.
                intent1.putExtra("src", 1);
                startActivity(intent1);
                break;
            case 5:
                //修改谷歌账号资料
                CommonWebViewActivity.startActivityWithTitle(context, ServerUrls.modifyInfoUrl, getString(R.string.gaccount_modity_gaccount_data));
                break;
            case 7:
                CommonWebViewActivity.startActivityWithTitle(context, ServerUrls.loginProblemUrl, getString(R.string.gaccount_login_answer));
                break;
            case 8:
                CommonWebViewActivity.startActivityWithTitle(context, ServerUrls.useProblemUrl, getString(R.string.gaccount_common_answer));
                break;
            case 9:
                BiUploadHelper.getInstance().reportClickSimple("", null, null,
                        "",
                        "");
                // Tag 9, the modify-data button, opens the change-account screen after reporting
                // the click.
                Intent i = new Intent(getActivity(), ChangeAccountActivity.class);
                startActivity(i);
                break;
            case 10:
                // Tag 10 is the bind entry in the footer; the login request is built and sent
                // through the account router only from inside the dialog's runnable.
                PayLoginDialog.showLoginDialog(context, "", new Runnable() {
                    @Override
                    public void run() {
                        // The login request is marked with login source 0.
                        final LoginRequest.Builder builder = new LoginRequest.Builder(context)
                                .setLoginFrom(0);
                        RouterServices.accountRouter.invokeLogin(builder.build());
                    }
                });
                break;
            default:
                break;
        }
    }

    public MinePresenter createAccountPresenter() {
        return new MinePresenter(getActivity(), this, this);
    }

    /**
     * 刷新数据（供外部调用）
     */
    public void refreshData() {
        // Does nothing if no presenter exists yet; otherwise it asks the presenter to load the
        // data again.
        if (presenter != null) {
            ((MinePresenter) presenter).initData();
        }
    }

    @Override
    public void showWrapper(AccountBeansWrapper accountWrapper) {
        // Results that arrive after the host activity is gone or finishing are dropped, so no view
        // is touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A null list hides both action buttons and leaves the current list and footer as they
        // are.
        if (accountWrapper.getAccountBeanList() != null) {
            accountList.clear();
            accountList.addAll(accountWrapper.getAccountBeanList());
            // The notice is stored before setupAccountList so that the first footer build can show
            // it.
            noticeText = accountWrapper.getExtra();
            setupAccountList();
            // The footer is built first, so refreshBindEntry then finds bindAccountView assigned
            // on this call path.
            showBindDialog(accountWrapper);
            refreshBindEntry();
            googleLoginButton.setVisibility(View.VISIBLE);
            modifyDataButton.setVisibility(View.VISIBLE);
        } else {
            googleLoginButton.setVisibility(View.GONE);
            modifyDataButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bindAccountView != null) {
            refreshBindEntry();
        }
    }

    /**
     * 刷新绑定谷歌账号入口
     * 未实名认证且有谷歌账号时请求预付信息，否则隐藏入口
     */
    private void refreshBindEntry() {
        // The entry is worth showing only for a user who is not real-name verified and has at
        // least one account; the final decision waits for prepay info.
        List<AccountItem> allAccounts = GSUtil.getAllAccounts();
        boolean verified = UserInfoHelper.getInstance().isRealNameVerified(context);
        boolean show = !verified && allAccounts.size() > 0;
        // 获取预付信息以判断是否 combination
        if (show) {
            if (presenter != null) {
                ((MinePresenter) presenter).loadPrepayInfo();
            }
        } else {
            // This branch dereferences bindAccountView, so callers must run after the footer has
            // been built, as showWrapper and the guarded onResume do.
            bindAccountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPrepayInfo(final PrepayInfoBean prepayInfo) {
        // Posted to the main thread because this callback can arrive off the UI thread, and only
        // the main thread may change view visibility.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // A null result is treated like one without a combination and hides the entry.
                if (prepayInfo != null && prepayInfo.hasCombination) {
                    bindAccountView.setVisibility(View.VISIBLE);
                } else {
                    bindAccountView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBindResult(boolean success) {
        // Reports the result of the bind started from the confirm dialog, then closes the loading
        // dialog shown by that confirm button.
        Toast.makeText(context, getString(success
                                              ? R.string.google_account_bind_success
                                              : R.string.google_account_bind_failure), Toast.LENGTH_SHORT).show();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showBindDialog(AccountBeansWrapper accountWrapper) {
        // The flag lives in a store of one-shot flags: the dialog is offered only while it is true
        // and the wrapper says the account is bound.
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info");
        String key = "sp_key_google_account_bind_need_request";
        Boolean needRequest = helper.getBoolean(key, false);
        if (accountWrapper.isBound() && needRequest) {
            if (bindConfirmDialog == null) {
                // The anonymous dialog inflates the named layout and wires its two buttons once
                // the content view is ready.
                BaseLayoutDialog dialog = new BaseLayoutDialog(context) {
                    @Override
                    protected void onContentReady(View contentView) {
                        View cancelView = contentView.findViewById(R.id.btn_cancel);
                        View confirmView = contentView.findViewById(R.id.btn_confirm);
                        cancelView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            protected void onDebouncedClick(View v) {
                                // Cancel only dismisses; the dismiss listener below still clears
                                // the flag, so declining also stops the dialog from returning.
                                dismiss();
                            }
                        });
                        confirmView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            protected void onDebouncedClick(View v) {
                                // Confirm reuses the shared loading dialog, shows the requesting
                                // message, then asks the presenter to bind; the result comes back
                                // through onBindResult.
                                dismiss();
                                if (loadingDialog == null) {
                                    loadingDialog = new LoadingDialog(context);
                                }
                                if (!loadingDialog.isShowing()) {
                                    loadingDialog.showWithMessage(getString(R.string.requesting));
                                }
                                ((MinePresenter) presenter).bindAccount();
                            }
                        });
                    }

                    @Override
                    public String getLayoutName() {
                        return "dialog_google_account_bind";
                    }
                };
                bindConfirmDialog = dialog;
                // Clearing the flag on every dismiss means the dialog appears at most once until
                // the flag is set true again.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                SharedPrefsHelper helper = SharedPrefsHelper.open(context,
                                        ".sp.common.disposable.flag.info");
                                helper.putBoolean2("sp_key_google_account_bind_need_request", false);
                            }
                        });
            }
            // The cached dialog is shown again only if it is not already on screen, so repeated
            // wrappers never stack it.
            if (!bindConfirmDialog.isShowing()) {
                bindConfirmDialog.show();
            }
        }
    }

    private void setupAccountList() {
        if (accountList != null) {
            // The purchase alert is checked on every wrapper; it returns at once when its shown
            // flag is set.
            showLoginAlert(accountList);
            // Only the first call creates the adapter and builds the footer; later calls just push
            // the refilled list into the adapter.
            if (accountAdapter == null) {
                accountAdapter = new AccountAdapter(getContext(), accountList);
                accountAdapter.setShowNameRegister(false);
                if (accountListView != null) {
                    accountListView.setAdapter(accountAdapter);
                    View footerView = View.inflate(context, R.layout.footer_gaccount_answer, null);
                    // The footer view is added as a header, so it sits above the account rows.
                    accountListView.addHeaderView(footerView);
                    highlightUsageNotice((TextView) footerView.findViewById(R.id.tv_use_tip_msg));
                    // 通用解答
                    TextView commonAnswerView = footerView.findViewById(R.id.tv_common_answer);
                    // Tags 8 and 7 route these links to the general and login answer pages in
                    // singleClick.
                    commonAnswerView.setTag(8);
                    commonAnswerView.setOnClickListener(this);
                    // 登录解答
                    TextView loginAnswerView = footerView.findViewById(R.id.tv_login_answer);
                    loginAnswerView.setTag(7);
                    loginAnswerView.setOnClickListener(this);
                    LinearLayout footerQqLayout = footerView.findViewById(R.id.ll_footer_qq);
                    // In this runtime the QQ group row and both answer links are hidden.
                    if (PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
                        //funplay版本下需要隐藏QQ群、问题解答内容
                        if (footerQqLayout != null) {
                            footerQqLayout.setVisibility(View.GONE);
                        }
                        commonAnswerView.setVisibility(View.GONE);
                        loginAnswerView.setVisibility(View.GONE);
                    }

                    // 绑定谷歌账号入口以代码控制显隐
                    bindAccountView = footerView.findViewById(R.id.to_bind_account_rl);
                    // The entry starts hidden; refreshBindEntry and showPrepayInfo decide later
                    // whether it shows.
                    bindAccountView.setVisibility(View.GONE);
                    bindAccountView.setTag(10);
                    bindAccountView.setOnClickListener(this);

                    View qqAfterSalesLayout = footerView.findViewById(R.id.qq_after_sales_layout);
                    // The after-sales row appears only if a persisted flag records a purchase; the
                    // QQ number and key are read from the same store.
                    boolean bought = SharedPrefsHelper.open(context.getApplicationContext(),
                            "sp_total_info").getBoolean("sp_key_bought_google_account_down", false);
                    if (bought) {
                        qqAfterSalesLayout.setVisibility(View.VISIBLE);
                        String qqNumber = SharedPrefsHelper.open(context, "sp_total_info").getString("google_account_sell_qq", "");
                        final String qqGroupKey = SharedPrefsHelper.open(context, "sp_total_info").getString("google_account_sell_qq_qgk", "");
                        String tip = getString(R.string.gaccount_sell_qq_group);
                        TextView qqGroupNumberView = footerView.findViewById(R.id.tv_qq_group);
                        Button button = footerView.findViewById(R.id.btn_join_qq);
                        // A key starting with http switches the button to the after-sales label
                        // and the tip to the single-QQ text; any other non-empty key uses the join
                        // label and group tip; an empty key keeps the default group tip.
                        if (!TextUtils.isEmpty(qqGroupKey)) {
                            //设置文字
                            button.setText(qqGroupKey.startsWith("http") ? R.string.contact_after_sales : R.string.click_join);
                            //如果是http链接，文字显示为“联系售后”
                            tip = getString(qqGroupKey.startsWith("http") ? R.string.gaccount_sell_qq : R.string.gaccount_sell_qq_group);
                        }
                        if (ThemeColors.isNewStoreEnabled(context)) {
                            button.setTextColor(ThemeColors.newStoreTextColor);
                        }
                        //点击事件
                        button.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            protected void onDebouncedClick(View v) {
                                QqPublicNumber qq = new QqPublicNumber();
                                // The stored key, link or group key, is passed as is to the QQ
                                // launcher.
                                qq.launchQq(context, qqGroupKey);
                            }
                        });

                        // The QQ number is placed into the chosen tip template by format2.
                        qqGroupNumberView.setText(StringUtils.format2(tip, new String[]{qqNumber}));
                    } else {
                        qqAfterSalesLayout.setVisibility(View.GONE);
                    }

                    //显示通知公告信息
                    if (!TextUtils.isEmpty(noticeText)
                            && !PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
                        RelativeLayout noticeInfoRl = footerView.findViewById(R.id.notice_info_rl);
                        noticeInfoRl.setVisibility(View.VISIBLE);
                        TextView noticeInfoTv = noticeInfoRl.findViewById(R.id.notice_info);
                        TextViewUtils.setTextWithLinks(noticeInfoTv, noticeText, context);
                    }
                    //观看教程
                    footerView.findViewById(R.id.btn_watch_tutorial).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            // With no network the user gets a toast, and playback is still started
                            // right after.
                            if (!NetworkStateUtils.isNetworkConnected(context)) {
                                Toast.makeText(context, R.string.net_unusable, Toast.LENGTH_SHORT).show();
                            }
                            VideoPlayerActivity.start(context, tutorialVideoUrl, 1);
                        }
                    });
                }
            } else {
                accountAdapter.updateData(accountList);
            }
        }
    }

    private void highlightUsageNotice(TextView noticeTextView) {
        String noticeText = context.getString(R.string.google_account_usage_notice_new);
        String highNoticeText = context.getString(R.string.google_account_usage_notice_child_new);
        // Colors the child string where it first appears inside the full notice, for example a
        // child at index 10 with length 6 spans 10 to 16; the child must occur in the notice,
        // since indexOf would give -1 otherwise.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(noticeText);
        spannableString.setSpan(new ForegroundColorSpan(
                        Color.parseColor("")), noticeText.indexOf(highNoticeText),
                noticeText.indexOf(highNoticeText) + highNoticeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeTextView.setText(spannableString);
    }

    private void showLoginAlert(List<AccountBean> accountList) {
        // Nothing is shown for an empty or null list, and the persisted flag makes the alert
        // one-time once confirmed.
        if (accountList != null && accountList.size() > 0) {
            boolean shown = SharedPrefsHelper.open(getContext(), "sp_total_info")
                    .getBoolean("SP_SHOW_GP_ACCOUNT_LOGIN_ALERT", false);
            if (shown) {
                return;
            }
            // 0 表示点击了确定按钮
            final int[] showBindDialog = new int[]{1};
            final ContainerDialog.Builder builder = new ContainerDialog.Builder()
                    .setTitle(ResourceUtil2.getStringByName(getActivity(), "purchase_successful"))
                    .setHtmlMessage(ResourceUtil2.getStringByName(getActivity(), "google_account_alert_v2"))
                    .setRightText(ResourceUtil2.getStringByName(getActivity(), "agree_and_continue"))
                    .setBorderHidden(true)
                    .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment) {
                            // Only the confirm button sets the shown flag; dismissing in any other
                            // way leaves it false, so the alert can return on the next wrapper.
                            SharedPrefsHelper.open(getContext(), "sp_total_info").putBoolean2("SP_SHOW_GP_ACCOUNT_LOGIN_ALERT", true);
                            showBindDialog[0] = 0;
                            dialogFragment.dismiss();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Every dismiss reports a click event, with the button name chosen by
                            // whether confirm set the holder to 0.
                            BiEventClick eventClick = new BiEventClick();
                            eventClick.current_page = "";
                            eventClick.dialog_name = "";
                            if (showBindDialog[0] == 0) {
                                eventClick.button_name = "弹窗确定（进入下一步）";
                            } else {
                                eventClick.button_name = "";
                            }
                            BiEventUploader.getInstance().uploadClickEvent(eventClick);
                        }
                    });
            // The A/B variant replaces the dialog content with a custom view whose coupon text
            // holds a tappable, colored range.
            if (AbTestConfig.isEnabled() && getActivity() != null && !getActivity().isFinishing()) {
                // This return leaves the whole method, so no dialog is shown and no show event is
                // sent on repeat calls.
                if (loginAlertShowing) return;
                loginAlertShowing = true;
                View customView = LayoutInflater.from(getActivity()).inflate(R.layout
                        .dialog_buy_ga_success, null);
                TextView tvGoToCoupon = customView.findViewById(R.id.tv_go_mine_coupon_page);
                String couponTxt = getActivity().getString(R.string.coupon_in_my_coupon_list);
                SpannableStringBuilder spanned = new SpannableStringBuilder(couponTxt);
                // The span range is 8 to 16 by default, so the text needs at least 16 characters;
                // text of 56 or more, say 60, uses 20 to 56 instead.
                int start = 8, end = 16;
                if (!StringUtils.isEmpty(couponTxt) && couponTxt.length() >= 56) {
                    start = 20;
                    end = 56;
                }
                final ContainerDialog finalDialog = null;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Tapping the range opens the voucher list.
                        MyVoucherActivity.start(getActivity());
                        if (finalDialog != null && finalDialog.getDialog() != null
                                && finalDialog.getDialog().isShowing()) {
                            finalDialog.getDialog().dismiss();
                        }
                    }
                };
                spanned.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan underlineSpan = new UnderlineSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The underline span also sets the text color of the range to the theme's
                        // main color.
                        ds.setColor(getActivity().getResources().getColor(R.color.new_main_color));
                    }
                };
                spanned.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                tvGoToCoupon.setMovementMethod(LinkMovementMethod.getInstance());
                tvGoToCoupon.setText(spanned);
                builder.setCustomView(customView);
            }
            ContainerDialog dialog = builder.build();
            // The dialog is added through the activity's fragment manager under this class's name,
            // and a show event is reported right after.
            dialog.show(getActivity().getSupportFragmentManager(), "MineAccountFragment");
            BiEventDialogShow eventDialogShow = new BiEventDialogShow();
            eventDialogShow.current_page = "";
            eventDialogShow.dialog_type = "";
            eventDialogShow.dialog_name = "";
            BiEventUploader.getInstance().uploadDialogShowEvent(eventDialogShow);
        }
    }

    private void sendAccountAffinity(int accountAffinity) {
        // Downloads are refreshed first so the user app list read next is current.
        DownloadHelper.refreshDownloads(context);
        List<GaltenorAppInfo> list = GSUtil.getUserApps(context);
        if (list != null && list.size() > 0) {
            for (GaltenorAppInfo info : list) {
                // For each app that matches, a broadcast carrying act 1, the package, the path and
                // the affinity value is sent, and a loading dialog is opened for it.
                if (TextUtils.equals(info.getAppPackageName(), "")) {
                    Intent intent3 = new Intent(context.getPackageName() + ".operate_tourist_game");
                    intent3.putExtra("act", 1);
                    intent3.putExtra("pkg", info.getAppPackageName());
                    intent3.putExtra("path", info.getPath());
                    intent3.putExtra("accountAffinity", accountAffinity);
                    context.sendBroadcast(intent3);
                    showLoadingDialog(getString(R.string.google_account_setting));
                }

            }
        }
    }

    private void showLoadingDialog(String text) {
        // A new dialog is made on every call and replaces the field, so the handler timeout and
        // onBindResult act on the latest one.
        loadingDialog = new LoadingDialog(context);
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage(text);
            // 10 秒后自动关闭加载框
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 10000);
        } else {
            loadingDialog.dismiss();
        }
    }
}
