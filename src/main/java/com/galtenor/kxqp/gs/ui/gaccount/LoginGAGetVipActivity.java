/*
 * Shows two reward actions, logging into a Google account and buying one, each driven by a state
 * in a GaActionBean: 0 means not done, 1 means the gift can be claimed, and any other value means
 * claimed. The presenter delivers the bean through showGaAction. Clicks arrive as integer view
 * tags in onClick(int): state 0 starts the login or purchase flow, and state 1 calls
 * performAction. showSingleGaAction then marks the action claimed and may show a one-time gift
 * dialog. A receiver registered in initOther reloads the single action after login or purchase
 * broadcasts. Activity results go first to the GoogleAccountViewWrapper singleton, which holds
 * this activity as host between onResume and onDestroy.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.account.GaActionBean;
import com.galtenor.kxqp.gs.ui.account.SingleGaActionGetResult;
import com.galtenor.kxqp.gs.ui.googlecard.GoogleCardHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.share.MoneyUtil;

import java.util.List;

public class LoginGAGetVipActivity extends DeepBaseActivity implements GaActionContract.View2,
    GoogleAccountViewWrapper.ActivityResultHost {

    private View backButton;
    private TextView ruleTitle;
    private TextView loginGoogleButton;
    private TextView buyGoogleButton;

    private View loginActionContainer;
    private View buyActionContainer;
    private View failView;
    private TextView failText;

    /**
     * Built lazily on the first call to showGiftDialog that needs it, then reused, so later claims
     * show the same dialog instance.
     */
    private BaseLayoutDialog giftDialog;

    @Override
    public BasePresenter initPresenter() {
        // Delegates to createPresenter; mPresenter is later cast to GaActionContract.Presenter, so
        // the two must keep returning that type.
        return this.createPresenter();
    }

    @Override
    protected void initId() {
        // Each clickable view gets an Integer tag that onClick(int) switches on: 0 back, 1 login,
        // 2 buy, 3 rule. Tag 4 on failText has no matching case there.
        this.backButton = findViewById(R.id.back);
        this.backButton.setTag(Integer.valueOf(0));
        this.backButton.setOnClickListener(this);

        this.loginActionContainer = findViewById(R.id.login_google_action_cv);
        this.buyActionContainer = findViewById(R.id.buy_google_action_cv);

        this.ruleTitle = findViewById(R.id.rule_title);
        this.ruleTitle.setTag(Integer.valueOf(3));
        this.ruleTitle.setOnClickListener(this);

        this.loginGoogleButton = findViewById(R.id.login_google_btn);
        this.loginGoogleButton.setTag(Integer.valueOf(1));
        this.loginGoogleButton.setOnClickListener(this);

        this.buyGoogleButton = findViewById(R.id.buy_google_btn);
        this.buyGoogleButton.setTag(Integer.valueOf(2));
        this.buyGoogleButton.setOnClickListener(this);

        this.failView = findViewById(R.id.fail_view);

        this.failText = findViewById(R.id.fail_tv);
        this.failText.setTag(Integer.valueOf(4));
        this.failText.setOnClickListener(this);
        // Both action cards stay hidden until showGaAction supplies a bean whose showSate is
        // nonzero.
        hideGoogleActions();
    }

    private void hideGoogleActions() {
        this.loginActionContainer.setVisibility(View.GONE);
        this.buyActionContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initOther() {
        super.initOther();
        // Paired with unregisterReceiver in onDestroy; the receiver field must already be
        // initialised, which field initialisers guarantee before this runs.
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Action strings are the package name plus a suffix, and onReceive rebuilds them the same
        // way, so the sender and this code must concatenate identically. onReceive has no branch
        // for this first action, so it is received but does nothing.
        filter.addAction(getPackageName() + "refresh_updatedata");
        filter.addAction(getPackageName() + ".user_login_in");
        filter.addAction(getPackageName() + "LoginGAGetVipActivity.google_account_buy_success");
        mContext.registerReceiver(this.loginReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(this.loginReceiver);
        ((GaActionContract.Presenter) this.mPresenter).loadActions();
        // Releases the singleton's reference to this activity, set in onResume, so results are no
        // longer routed here.
        GoogleAccountViewWrapper.getInstance().detachHost(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on every resume so the singleton routes addGoogleAccount and results to
        // whichever instance is in front.
        GoogleAccountViewWrapper.getInstance().setHost(this);
    }

    public GaActionContract.Presenter createPresenter() {
        return new LoginGoogleVipPresenter(this.mContext, this);
    }

    @Override
    public void onClick(int tag) {
        switch (tag) {
            case 0:
                finish();
                break;
            case 1:
                onLoginClick();
                break;
            case 2:
                onBuyClick();
                break;
            case 3:
                // Shows the rule text in a popup anchored to the title, then reports click type 3.
                MoneyUtil.showFlowRulePopup(this, mContext.getString(R.string.login_google_account_get_vip_rule),
                    this.ruleTitle);
                StatisticsManager2.getInstance().reportGaActionClick(mContext, 3);
                break;
        }
    }

    /**
     * Shows the dialog only if at least one requested gift has not yet had its "gift_get"
     * preference set. For example, a login claim with that flag already true and no buy claim
     * returns without showing. The OnShowListener is replaced on every call so it sets the flags
     * for the current claim, and only when the dialog actually appears.
     */
    private void showGiftDialog(boolean need_add_login_gift, boolean need_add_buy_gift) {
        boolean showDialog = false;
        if (need_add_login_gift && !SharedPrefsHelper.open(mContext.getApplicationContext(), "sp_total_info").getBoolean("sp_key_login_google_account_gift_get", false)) {
            showDialog = true;
        }
        if (need_add_buy_gift && !SharedPrefsHelper.open(mContext.getApplicationContext(), "sp_total_info").getBoolean("sp_key_buy_google_account_gift_get", false)) {
            showDialog = true;
        }
        if (!showDialog) {
            return;
        }
        if (this.giftDialog == null) {
            this.giftDialog = new BaseLayoutDialog(this) {
                @Override
                protected void onContentReady(View root) {
                    root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            dismiss();
                        }
                    });
                }

                @Override
                public String getLayoutName() {
                    return "dialog_about_google_account_gift_get";
                }
            };
        }
        this.giftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (need_add_login_gift) {
                    SharedPrefsHelper.open(mContext.getApplicationContext(), "sp_total_info").putBoolean2("sp_key_login_google_account_gift_get", true);
                }
                if (need_add_buy_gift) {
                    SharedPrefsHelper.open(mContext.getApplicationContext(), "sp_total_info").putBoolean2("sp_key_buy_google_account_gift_get", true);
                }
            }
        });
        // Skips showing while the activity is finishing or the dialog is already up or attached,
        // so a second claim arriving quickly does not show it twice.
        if (mContext != null && !isFinishing() && !this.giftDialog.isShowing() && !this.giftDialog.isAttached()) {
            this.giftDialog.show();
        }
    }

    @Override
    public void showLoading(String tip) {
        super.showLoading(tip);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    /**
     * Does nothing before the first bean arrives or when loginstate is 2. In state 0 a toast
     * replaces the login flow whenever isPrepareEnvironmentResult returns true. In state 1 an
     * unverified user is sent to login instead. Otherwise performAction(0) runs behind a loading
     * dialog that showSingleGaAction later hides.
     */
    private void onLoginClick() {
        if (this.gaActionBean != null) {
            if (this.gaActionBean.loginstate == 0) {
                if (GSUtil.isPrepareEnvironmentResult(mContext, false)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.prepare_environment));
                    return;
                }
                GoogleAccountViewWrapper.getInstance().addGoogleAccount();
                StatisticsManager2.getInstance().reportGaActionClick(mContext, 4);
            } else if (this.gaActionBean.loginstate == 1) {
                if (!UserInfoHelper.getInstance().isRealNameVerified(this.mContext)) {
                    startLogin();
                } else {
                    StatisticsManager2.getInstance().reportGaActionClick(mContext, 5);
                    showLoading(mContext.getString(R.string.get_doing));
                    ((GaActionContract.Presenter) this.mPresenter).performAction(0);
                }
            }
        }
    }

    private void startLogin() {
        RouterServices.accountRouter.invokeLogin(this.mContext);
    }

    private void onBuyClick() {
        // Mirrors onLoginClick for the buy card. State 0 opens GAccountActivity with request code
        // 102. State 1 claims action index 1, which matches giftType 1 in showSingleGaAction.
        if (this.gaActionBean.buyState == 0) {
            GoogleCardHelper.startActivity(this.mContext, GAccountActivity.class, 102);
            StatisticsManager2.getInstance().reportGaActionClick(this.mContext, 6);
        } else if (this.gaActionBean.buyState == 1) {
            if (!UserInfoHelper.getInstance().isRealNameVerified(this.mContext)) {
                startLogin();
            } else {
                StatisticsManager2.getInstance().reportGaActionClick(this.mContext, 8);
                showLoading(mContext.getString(R.string.get_doing));
                ((GaActionContract.Presenter) this.mPresenter).performAction(1);
            }
        }
    }

    /**
     * Null until the first showGaAction. showSingleGaAction edits it in place so the buttons
     * update without reloading from the presenter.
     */
    private GaActionBean gaActionBean;

    @Override
    public void showGaAction(GaActionBean bean) {
        // Loading is hidden even when the bean is null; a null bean keeps the previous state and
        // buttons.
        hideLoading();
        if (bean != null) {
            gaActionBean = bean;
            refreshActionButtons();
        }
    }

    @Override
    public void showSingleGaAction(SingleGaActionGetResult bean) {
        hideLoading();
        // Only getState 1 counts as a successful claim. For example, giftType 1 sets buyState to
        // 2, relabels the buy button "has_get" and calls showGiftDialog(false, true). The gift
        // dialog is attempted even if no bean has arrived yet.
        if (bean != null && bean.getState == 1) {
            if (this.gaActionBean != null) {
                if (bean.giftType == 0) {
                    this.gaActionBean.loginstate = 2;
                } else if (1 == bean.giftType) {
                    this.gaActionBean.buyState = 2;
                }
                refreshActionButtons();
            }
            showGiftDialog(bean.giftType == 0, 1 == bean.giftType);
        }
    }

    /**
     * Login and purchase broadcasts both trigger loadSingleAction(1). The presenter null check
     * guards deliveries that arrive before it exists.
     */
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                String packageName = context.getPackageName();
                if (TextUtils.equals(action, packageName + ".user_login_in")) {
                    if (mPresenter != null) {
                        ((GaActionContract.Presenter) mPresenter).loadSingleAction(1);
                    }
                } else if (TextUtils.equals(action, packageName + "LoginGAGetVipActivity.google_account_buy_success")) {
                    if (mPresenter != null) {
                        ((GaActionContract.Presenter) mPresenter).loadSingleAction(1);
                    }
                }
            }
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginGAGetVipActivity.class));
    }

    /**
     * showSate 0 hides both cards. Otherwise both are shown and each button is labelled by its
     * state: 0 gives login or buy, 1 gives get_gift, and anything else gives has_get.
     */
    private void refreshActionButtons() {
        if (this.gaActionBean != null) {
            if (this.gaActionBean.showSate == 0) {
                hideGoogleActions();
            } else {
                this.loginActionContainer.setVisibility(View.VISIBLE);
                this.buyActionContainer.setVisibility(View.VISIBLE);
                if (this.gaActionBean.loginstate == 0) {
                    this.loginGoogleButton.setText(this.mContext.getString(R.string.login));
                } else if (this.gaActionBean.loginstate == 1) {
                    this.loginGoogleButton.setText(this.mContext.getString(R.string.get_gift));
                } else {
                    this.loginGoogleButton.setText(this.mContext.getString(R.string.has_get));
                }
                if (this.gaActionBean.buyState == 0) {
                    this.buyGoogleButton.setText(this.mContext.getString(R.string.buy));
                } else if (this.gaActionBean.buyState == 1) {
                    this.buyGoogleButton.setText(this.mContext.getString(R.string.get_gift));
                } else {
                    this.buyGoogleButton.setText(this.mContext.getString(R.string.has_get));
                }
            }
        }
    }

    /**
     * Handles message 1, which onActivityResult posts 200 ms after an account is added
     * successfully. It reloads single action 2, clears the saved previous-account config, and
     * reports every non-empty account name joined by ";". For example, accounts A, one with a null
     * account, and B give "A;B".
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mPresenter != null) {
                        ((GaActionContract.Presenter) mPresenter).loadSingleAction(2);
                    }
                    // Once cleared, a later cancelled result finds an empty config and does not
                    // switch back.
                    SharedPrefsHelper.open(LoginGAGetVipActivity.this.mContext,
                        "sp_pre_account_config").putString3("sp_pre_account_config", "");
                    List<AccountItem> accountInfo = GSUtil.getAllAccounts();
                    int accountInfoNum = accountInfo != null ? accountInfo.size() : 0;
                    boolean isFirst = true;
                    StringBuilder googleAccount = new StringBuilder();
                    for (int i = 0; i < accountInfoNum; i++) {
                        AccountItem account = accountInfo.get(i);
                        if (account.account != null && !TextUtils.isEmpty(account.account.name)) {
                            if (isFirst) {
                                isFirst = false;
                            } else {
                                googleAccount.append(";");
                            }
                            googleAccount.append(account.account.name);
                        }
                    }
                    // The toast and report are skipped when no account has a name.
                    if (googleAccount.length() > 0) {
                        ToastUtil.showToast(LoginGAGetVipActivity.this.mContext,
                            ResourceUtil2.getString(LoginGAGetVipActivity.this.mContext, "msg_login_google_account"));
                        StatisticsManager2.getInstance().reportGoogleAccounts(LoginGAGetVipActivity.this.mContext, googleAccount.toString());
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("LoginGAGetVipActivity", "[data: " + data + ",code:" + resultCode + "]");
        // The wrapper sees every result, whatever the request code, before the request-code-1
        // handling below.
        GoogleAccountViewWrapper.getInstance().handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Passes the success result and its data on to whoever started this activity.
                setResult(RESULT_OK, data);
                Message message = messageHandler.obtainMessage(1);
                messageHandler.sendMessageDelayed(message, 200);
                // Starts the service by explicit component name with a package-prefixed action.
                // Any exception is caught and printed so the rest of the result handling is
                // unaffected.
                try {
                    Intent intent = new Intent();
                    String pkg = mContext.getPackageName();
                    intent.setComponent(new ComponentName(pkg,
                        "com.galtenor.kxqp.gs.service.CustomIntentService"));
                    intent.setAction(pkg + ".google.account.add.success");
                    mContext.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, on the serial pool, restores the account config saved before the add
                // attempt, if any, then clears it so the restore happens only once.
                ThreadPool.serial(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(mContext,
                            "sp_pre_account_config");
                        String old_account_config = prefsHelper.getString("sp_pre_account_config", "");
                        LogUtil2.i("LoginGAGetVipActivity", "onActivityResult: ----config: " + old_account_config);
                        if (!TextUtils.equals(old_account_config, "")) {
                            GSUtil.switchGoogleAccount(mContext, 0, old_account_config);
                            prefsHelper.putString3("sp_pre_account_config", "");
                        }
                    }
                });
            }
        }

    }

    @Override
    public String getLayoutName() {
        // Layout resource name the base class resolves for this screen.
        return "login_gaccout_get_vip_activity";
    }
}
