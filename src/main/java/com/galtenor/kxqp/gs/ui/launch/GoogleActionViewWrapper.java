/*
 * Drives the launch page's account strip. On construction it finds its views and decides whether
 * the strip is shown from A/B flags, consent and the saved account count. It then registers an
 * observer, paints any cached accounts and, two seconds later, fetches the live account list in
 * the background. Each fresh list is saved to preferences, rendered on the UI thread, and compared
 * with the previous saved count so that an increase triggers an account sync. Clicks on the strip
 * open an action dialog whose items go through handleActionClick, which reports analytics and
 * starts the matching screen or the password-change prompt in handleLoginOption. onDestroy sets
 * the destroyed flag, detaches the observer and clears activity, after which the delayed load and
 * observer updates do nothing.
 */
package com.galtenor.kxqp.gs.ui.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.base.CommonDialog;
import com.galtenor.kxqp.gs.bean.IconBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.bi.flag.FeatureConfig;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.task.TaskExecutor;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;
import com.galtenor.kxqp.gs.ui.gaccount.ChangeAccountActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountActivity;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.mine.MineAccountManager;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.view.icon.IconTextBuilder;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.IconBeanLoader;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.social.QqGroupHelper;
import com.android.app.util.resource.ViewUtils;

import java.util.List;

/**
 * Owns one account strip inside rootView. Views are looked up once in initViews; activity stays
 * set until onDestroy nulls it, and the callbacks here test for that null.
 */
public class GoogleActionViewWrapper implements ViewWrapper {

    private View rootView;
    private Activity activity;
    /**
     * Red dot on the strip: any known account hides it; with no accounts, a preference flag that
     * defaults to false decides.
     */
    ImageView redPointView;
    private TextView nameText;
    private TextView loginTipsText;
    /**
     * Password-change prompt, created lazily by handleLoginOption on first need and reused by
     * later calls.
     */
    private CommonDialog accountDialog;
    private PageDes page;
    private MainFragment fragment;

    /**
     * Read by the delayed first load so a wrapper destroyed within the two-second delay skips
     * fetching.
     */
    private boolean destroyed = false;
    /**
     * Set when a click under direct login finds no account and sends the add-account broadcast; if
     * the next render still has an empty list, that render opens the action dialog and clears the
     * flag.
     */
    private boolean pendingAddAccount = false;

    /**
     * initViews runs at once, so rootView must already hold the strip's views and fragment must be
     * non-null, because hasComponent is called on it straight away.
     */
    public GoogleActionViewWrapper(Activity activity, View rootView, PageDes page, MainFragment fragment) {
        this.activity = activity;
        destroyed = false;
        this.rootView = rootView;
        this.page = page;
        this.fragment = fragment;
        initViews();
    }

    private void initViews() {

        redPointView = (ImageView) ViewUtils.findView("iv_red_point", rootView);
        nameText = (TextView) ViewUtils.findView("tv_name", rootView);
        loginTipsText = rootView.findViewById(R.id.tv_login_google_account_tips);

        // The count rule applies only when neither visibility test is on; otherwise the root keeps
        // its layout visibility. Example: consent given and saved count 3 gives VISIBLE, saved
        // count 0 gives GONE.
        if (!AbTestConfig.isFirstVisibilityTest(activity) && !AbTestConfig.isSecondVisibilityTest(activity)) {
            if (ComplianceManager.getInstance(activity).isAgreed()) {
                int accountCount = GSUtil.getAccountCount(activity);
                if (accountCount > 0) {
                    setServiceVisibility(View.VISIBLE);
                } else {
                    setServiceVisibility(View.GONE);
                }
            } else {
                setServiceVisibility(View.GONE);
            }
        }

        // A login component in the fragment hides the strip outright, and setServiceVisibility
        // returns early in that case, so later calls never show it again.
        if(fragment.hasComponent("login")){
            rootView.setVisibility(View.GONE);
        }
        // Every observer update triggers a fresh loadAccounts; onDestroy removes this listener.
        GoogleAccountViewWrapper.getInstance().addListener(accountObserver);

        // Paints the cached list right away, so the strip shows known accounts before the
        // background load finishes.
        updateRedPoint();

        if (activity != null) {
            // The application context is captured here because onDestroy nulls the activity field
            // before the delayed task may run.
            final Context context = activity.getApplicationContext();
            TaskExecutor.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    loadAccounts(context);
                }
            }, 2000);
        }
    }

    /**
     * Decides the red dot from the cached list, then re-renders only a non-empty cache, so an
     * empty cache leaves the labels as they already are.
     */
    private void updateRedPoint() {
        final List<AccountItem> cachedList = GSUtil.getCachedAccounts(activity);
        //有登录过google账号 取消显示red point
        if (cachedList != null && cachedList.size() > 0) {
            redPointView.setVisibility(View.GONE);
        } else {
            Boolean isRedDotVisible = SharedPrefsHelper.get(activity, "sp_permission_guide").getBoolean("sp_key_buy_google_account_red_point", false);
            if (isRedDotVisible) {
                redPointView.setVisibility(View.VISIBLE);
            } else {
                redPointView.setVisibility(View.GONE);
            }
        }

        if (cachedList != null && cachedList.size() != 0) {
            renderAccounts(cachedList);
        }
    }


    /**
     * Public entry that re-reads the cached accounts without fetching anything.
     */
    public void refresh() {
        updateRedPoint();
    }

    /**
     * Reads the previously saved count before fetching, then saves the new count and list.
     * Rendering is posted to the UI thread, while the login-state update and the increase check
     * stay on the background thread.
     */
    private void loadAccounts(final Context context) {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                int accountCount = GSUtil.getAccountCount(context);
                final List<AccountItem> list = GSUtil.getAccounts();
                int size = list.size();
                // Saving the count here means the next load compares against this fetch, not
                // against an older one.
                GSUtil.saveAccountCount(context, size);
                GSUtil.saveAccounts(context, list);
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderAccounts(list);
                    }
                });

                // The login state is true exactly when at least one account was fetched.
                BiUploadHelper.getInstance().setState("is_google_acc_login", list.size() > 0);
                checkAccountIncrease(context, accountCount, size);
            }
        });
    }

    /**
     * Only growth triggers a sync. Example: saved 1 and fetched 2 syncs; 2 to 2 or 2 to 1 does
     * nothing.
     */
    private void checkAccountIncrease(Context context, int before, int after) {
        if (after > before) {
            BiUploadHelper.getInstance().syncAccount(context, true, null);
        }
    }

    /**
     * Every dialog item click is handled with mode 2, which getSecondAreaName maps to the
     * account-area label.
     */
    private ItemClickListener<IconBean> itemClickListener = new ItemClickListener<IconBean>() {
        @Override
        public void onItemClick(View view, IconBean item, int position, ReceivePresenterImpl.ItemClickListener clickListener) {
            handleActionClick(item, position, 2);
        }
    };

    /**
     * Binds each IconBean into the item layout. The view ids, drawable and layout are all resolved
     * by name through ResourceUtil2 against the wrapper's page descriptor.
     */
    public class ActionAdapter extends BaseRecyclerAdapter<IconBean> {

        @Override
        protected void bindItem(ViewHolder viewHolder, int position) {
            IconBean item = (IconBean) getItem(position);
            ImageView iconView = (ImageView) viewHolder.getView(ResourceUtil2.getId(page, "iv_icon"));
            TextView nameTv = (TextView) viewHolder.getView(ResourceUtil2.getId(page, "tv_name"));

            iconView.setImageResource(ResourceUtil2.getDrawable(page, item.iconName));
            nameTv.setText(item.titleName);
        }

        @Override
        protected int getLayoutType(int viewType, ViewGroup parent) {
            return ResourceUtil2.getLayout(page, "item_google_action_pager");
        }

        protected ActionAdapter() {
            super(null, null);
        }
    }

    /**
     * Steps in order: return if the activity is missing or finishing, or consent is absent; then
     * the service area, a pending dialog, the red dot, the click listeners, and finally the labels
     * and avatar for the active UI variant.
     */
    private void renderAccounts(final List<AccountItem> accounts) {
        if (activity == null) {
            return;
        } else if (activity.isFinishing()) {
            return;
        }

        LogUtil.d("GoogleActionViewWrapper", "renderGoogleAccount account size : " + (accounts == null ? 0 : accounts.size()));
        if (!ComplianceManager.getInstance(activity).isAgreed()) {
            return;
        }

        renderServiceArea(accounts);

        // Fires only when direct login is on, an earlier strip click set pendingAddAccount, and
        // this render still sees no account.
        if (AbTestConfig.isDirectLoginEnabled(activity) && pendingAddAccount && accounts != null && accounts.size() <= 0) {
            List<IconBean> actionList = loadActionIcons();
            ReceivePresenterImpl dialog = new ReceivePresenterImpl(activity, actionList, itemClickListener);
            PageDes tmpPage = page.copy();
            tmpPage.secondArea = "底部谷歌帐号区";
            dialog.setPageDes(tmpPage);
            dialog.show();
            reportDialogShow("底部谷歌帐号区");
            pendingAddAccount = false;
        }

        // Unlike updateRedPoint, a false preference flag leaves the dot in its current state
        // rather than hiding it.
        if (accounts != null && accounts.size() > 0) {
            //有google账号，取消显示红点
            redPointView.setVisibility(View.GONE);
        } else {
            Boolean isRedDotVisible = SharedPrefsHelper.get(activity, "sp_permission_guide").getBoolean("sp_key_buy_google_account_red_point", false);
            if (isRedDotVisible) {
                redPointView.setVisibility(View.VISIBLE);
            }
        }

        final ImageView avatarView = (ImageView) ViewUtils.findView("iv_icon", rootView);
        if (rootView != null) {
            // Listeners are re-attached on every render, so each click acts on the list from the
            // latest render.
            rootView.findViewById(R.id.google_action_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (activity == null) {
                        return;
                    }
                    if (MineAccountManager.getInstance().shouldRedirectToMine()) {
                        GoogleAccountViewWrapper.getInstance().setHost(MainPageConfig.getMineFragment());
                    }
                    // Direct login with an empty list sends the add-account broadcast, named by
                    // prefixing the package name, and marks the add as pending instead of opening
                    // the dialog.
                    if (AbTestConfig.isDirectLoginEnabled(activity) && accounts != null && accounts.size() <= 0) {
                        activity.sendBroadcast(new Intent(activity.getPackageName() + ".ACTION_FUNCTION_ADD_GOOGLE_ACCOUNT"));
                        pendingAddAccount = true;
                        return;
                    }
                    // Otherwise it opens the action dialog with freshly loaded icons and a page
                    // copy labelled with the account area, then reports the click twice.
                    reportEvent(104, "已登录google账号点击");

                    List<IconBean> actionList = loadActionIcons();
                    ReceivePresenterImpl dialog = new ReceivePresenterImpl(activity, actionList, itemClickListener);
                    PageDes tmpPage = page.copy();
                    tmpPage.secondArea = "底部谷歌帐号区";
                    dialog.setPageDes(tmpPage);
                    dialog.show();

                    BiUploadHelper.getInstance().reportButtonClick("启动页_中间登录谷歌账号按钮", "启动页", "弹窗", "'");
                    reportClickWithFunction(null, "启动页_中间登录谷歌账号按钮", "去中间登录谷歌账号弹窗");
                }
            });
            rootView.findViewById(R.id.customer_service_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // The dialog opens only when a login-guide test is on and both purchase flags
                    // are false. Otherwise the stored QQ group key, which defaults to an empty
                    // string, is passed to joinQqGroup.
                    boolean isPurchased = SharedPrefsHelper.get(activity.getApplicationContext(), "sp_total_info").getBoolean("sp_key_bought_google_account_down", false);
                    boolean isBuyGoogleAccount = GSUtil.isAccountBought();
                    if ((AbTestConfig.isFirstLoginGuideTest(activity) || AbTestConfig.isSecondLoginGuideTest(activity)) && !isPurchased && !isBuyGoogleAccount) {
                        List<IconBean> actionList = loadActionIcons();
                        ReceivePresenterImpl dialog = new ReceivePresenterImpl(activity, actionList, itemClickListener);
                        PageDes tmpPage = page.copy();
                        tmpPage.secondArea = "底部谷歌帐号区";
                        dialog.setPageDes(tmpPage);
                        dialog.show();

                        BiUploadHelper.getInstance().reportButton("启动页", null, null, "启动页_中间登录谷歌账号按钮", "去中间登录谷歌账号弹窗");

                        reportDialogShow("底部谷歌帐号区");
                        return;
                    }
                    String qq = SharedPrefsHelper.get(activity, "sp_total_info").getString("google_account_sell_qq_qgk", "");
                    QqGroupHelper qqGroupHelper = new QqGroupHelper();
                    qqGroupHelper.joinQqGroup(activity, qq);

                    BiUploadHelper.getInstance().reportButton(page.firstPage, null, null, "启动页登录谷歌账号旁人工客服按钮", "跳转人工客服");
                }
            });
        }

        // New UI variant: only the name text and the tip text and colour change, and the avatar is
        // left as is. Whether the first list entry holds an account decides logged-in versus not.
        if (AbTestConfig.isNewAccountUiEnabled() && ComplianceManager.getInstance(activity).isAgreed()) {
            List<AccountItem> googleAccountList = accounts;
            if (!ListUtil.isEmpty(googleAccountList) && googleAccountList.get(0) != null &&
                    googleAccountList.get(0).account != null) {
                nameText.setText(R.string.check_my_account);
                if (loginTipsText != null) {
                    loginTipsText.setText(R.string.logined_google_account);
                    loginTipsText.setTextColor(ContextCompat.getColor(activity, R.color.myvip_power));
                }
            } else {
                nameText.setText(R.string.login_account_dr);
                if (loginTipsText != null) {
                    loginTipsText.setText(R.string.not_login_google_account);
                    if (AbTestConfig.isOrangeTipEnabled() && ComplianceManager.getInstance(activity).isAgreed()) {
                        loginTipsText.setTextColor(Color.parseColor("#FF8733"));
                    } else {
                        loginTipsText.setTextColor(ContextCompat.getColor(activity, R.color.new_main_color));
                    }
                }
            }
        } else {
            // Old UI variant: builds an 18dp grey placeholder avatar lettered "G". A real account
            // later swaps in its initial and a blue fill.
            IconTextBuilder iconTextBuilder = new IconTextBuilder()
                    .width(DensityUtil.dp2px(activity, 18.0F))
                    .height(DensityUtil.dp2px(activity, 18.0F))
                    .color(Color.parseColor("#999999"))
                    .text("G")
                    .textColor(Color.WHITE)
                    .textSize(DensityUtil.sp2px(activity, 16.0F));
            if (!ListUtil.isEmpty(accounts)) {
                AccountItem accountItem = accounts.get(0);
                // A null first entry or a missing account shows the logged-out text and the grey
                // avatar, then returns before pendingAddAccount is reset at the end.
                if (accountItem == null || accountItem.account == null) {
                    nameText.setTextColor(Color.parseColor("#999999"));
                    if ((AbTestConfig.isFirstLoginGuideTest(activity) || AbTestConfig.isSecondLoginGuideTest(activity))) {
                        nameText.setText(R.string.log_in_google_account);
                        nameText.setTextColor(activity.getResources().getColor(R.color.image_item_text_color));
                    } else {
                        nameText.setText(R.string.log_out_google_account);
                    }
                    avatarView.setImageDrawable(iconTextBuilder.build(activity));
                    return;
                }
                nameText.setTextColor(Color.parseColor("#333333"));
                nameText.setText(accountItem.account.name);
                String name = accountItem.account.name;
                // Takes the upper-cased first character only when the name is longer than one
                // character. Example: "alice" gives "A", while a one-letter name or a null name
                // falls back to "G".
                if (name != null && name.length() > 1) {
                    name = name.substring(0, 1).toUpperCase();
                } else {
                    name = "G";
                }
                iconTextBuilder.text(name);
                iconTextBuilder.color(Color.parseColor("#4285F4"));
            } else {
                nameText.setTextColor(Color.parseColor("#999999"));
                if ((AbTestConfig.isFirstLoginGuideTest(activity) || AbTestConfig.isSecondLoginGuideTest(activity))) {
                    nameText.setText(R.string.log_in_google_account);
                    nameText.setTextColor(activity.getResources().getColor(R.color.image_item_text_color));
                } else {
                    nameText.setText(R.string.log_out_google_account);
                }
            }
            avatarView.setImageDrawable(iconTextBuilder.build(activity));
        }
        // Resets the pending flag so that it affects at most the one render that follows the
        // click.
        pendingAddAccount = false;
    }

    /**
     * Called on every dialog opening, so each dialog shows a freshly loaded icon list.
     */
    private List<IconBean> loadActionIcons() {
        return IconBeanLoader.load(activity);
    }

    /**
     * Dispatches on the item's keyName; a key with no matching case does nothing. Mode 2 comes
     * from the dialog, while 1 and 3 name other click sources; mode 3 suppresses some click
     * reports.
     */
    private void handleActionClick(IconBean item, int position, int mode) {
        switch (item.keyName) {
            case "ADD_GP_ACCOUNT": {
                reportEvent(202, "登录google账号");
                handleLoginOption(activity, item.keyName, mode);
                break;
            }
            case "BUY_ACCOUNT": {
                reportEvent(203, "购买google账号");
                String funcName = "启动页_中间登录谷歌账号弹窗";
                // Mode 2 gets the dialog button's function name; every other mode gets the name
                // for the row below the launch bar.
                if (2 == mode) {
                    funcName = "启动页_中间登录谷歌账号弹窗_购买谷歌账号按钮";
                } else {
                    //function_name:启动页_启动栏下方_购买谷歌账号按钮
                    funcName = "启动页_启动栏下方_购买谷歌账号按钮";
                }
                String dialogName = null;
                // Every mode except 1 and 3 carries the dialog name. Example: mode 2 reports the
                // dialog name, mode 1 reports null.
                if (!(mode == 1 || mode == 3)) {
                    // 中间的弹窗
                    dialogName = "启动页_中间登录谷歌账号弹窗";
                }
                BiUploadHelper.getInstance().reportFunctionButton("启动页", getSecondAreaName(mode), "主页", funcName, "进入帐号购买页面", dialogName);
                BuyGameAccountActivity.startPage(activity);
                break;
            }
            case "MY_ACCOUNTS": {
                reportEvent(210, "已购买的google账号");
                // Clears the preference as well as the view, so later updateRedPoint and
                // renderAccounts calls keep the dot hidden.
                redPointView.setVisibility(View.GONE);
                SharedPrefsHelper spHelper = SharedPrefsHelper.get(activity, "sp_permission_guide");
                spHelper.putBoolean("sp_key_buy_google_account_red_point", false);
                GameAccountActivity.start(activity);
                if (mode != 3) {
                    reportClick("底部谷歌帐号区", "已购买账号", "底部谷歌帐号区");
                }
                break;
            }
            case "GOOGLE_PAY_WAY": {
                reportEvent(208, "google付款方式");
                handleLoginOption(activity, item.keyName, mode);
                break;
            }
            case "NEWBIE_GUIDE": {
                if (mode != 3) {
                    reportClick("底部谷歌帐号区", "购买游戏账号", "底部谷歌帐号区");
                }
                reportEvent(201, "新手教程");
                // Opens the web view with source 5 and the localized guide title.
                Intent i = new Intent(activity, CommonWebViewActivity.class);
                i.putExtra("src", 5);
                i.putExtra("title", ResourceUtil2.getString(activity, "new_hand_guide"));
                activity.startActivity(i);
            }
            // The break sits after the case block but still ends this case.
            break;
            case "MODIFY_ACCOUNT": {
                reportEvent(205, "修改账号资料");
                SharedPrefsHelper helper = SharedPrefsHelper.get(activity, "sp_total_info");
                // initView reads this flag to choose between the first-time notice and the
                // "already modified" variant of the prompt.
                helper.putBoolean("sp_key_modify_google_account", true);

                Intent intent = new Intent(activity, ChangeAccountActivity.class);
                activity.startActivity(intent);
                if (mode != 3) {
                    reportClickWithFunction("启动页_中间登录谷歌账号弹窗", "启动页_中间登录谷歌账号弹窗_修改账号资料按钮", "进入修改账号资料页");
                }
                break;
            }
        }
    }

    /**
     * With consent, fetches accounts in the background and redraws only the service area; names,
     * avatar and saved preferences stay untouched. Without consent, it hides the strip. In both
     * branches the red dot is refreshed at once from the cache, before any fetch completes.
     */
    @Override
    public void reload() {
        if (ComplianceManager.getInstance(activity).isAgreed()) {
            TaskExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final List<AccountItem> googleAccountList = GSUtil.getAccounts();
                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null) {
                                return;
                            }
                            renderServiceArea(googleAccountList);
                        }
                    });
                }
            });
        } else if (rootView != null) {
            setServiceVisibility(View.GONE);
        }
        updateRedPoint();
    }

    /**
     * Forces the strip visible, subject to setServiceVisibility's rules, then styles the
     * customer-service row. The hide-service flag wins first, then the new UI (which returns),
     * then the login-guide tests, then the purchase flag alone.
     */
    private void renderServiceArea(List<AccountItem> googleAccountList) {
        if (rootView != null) {
            SharedPrefsHelper helper = SharedPrefsHelper.get(activity.getApplicationContext(), "sp_total_info");
            boolean isPurchasedGoogleAccount = helper.getBoolean("sp_key_bought_google_account_down", false);
            setServiceVisibility(View.VISIBLE);
            View cSArea = rootView.findViewById(R.id.customer_service_area);
            boolean isFilled = !ListUtil.isEmpty(googleAccountList);
            ImageView arrow = rootView.findViewById(R.id.iv_service_arrow);
            LogUtil.d("GoogleActionViewWrapper", "isPurchasedGoogleAccount   " + isPurchasedGoogleAccount + "    " + isFilled);
            if (FeatureConfig.getInstance().isHideServiceArea()) {
                cSArea.setVisibility(View.GONE);
            } else {
                if (AbTestConfig.isNewAccountUiEnabled() && ComplianceManager.getInstance(activity).isAgreed()) {
                    return;
                }
                if (AbTestConfig.isFirstLoginGuideTest(activity) || AbTestConfig.isSecondLoginGuideTest(activity)) {
                    // Under a guide test, the row shows only when a purchase is recorded. Example:
                    // no purchase and 2 accounts gives the service styling but GONE; a recorded
                    // purchase gives VISIBLE.
                    if (isPurchasedGoogleAccount || isFilled) {
                        TextView cSText = rootView.findViewById(R.id.tv_go_login);
                        cSText.setTextColor(activity.getResources().getColor(R.color.set_item_tx_c));
                        cSText.setText(activity.getString(R.string.artificial_customer_service_for_account_problem));
                        arrow.setBackgroundResource(R.drawable.right_arrow_grew);
                        cSArea.setVisibility(isPurchasedGoogleAccount ? View.VISIBLE : View.GONE);
                        rootView.findViewById(R.id.iv_customer_service).setVisibility(View.VISIBLE);
                    } else {
                        // No purchase and no accounts turns the row into a green login prompt and
                        // hides the service icon.
                        cSArea.setVisibility(View.VISIBLE);
                        TextView cSText = rootView.findViewById(R.id.tv_go_login);
                        cSText.setTextColor(activity.getResources().getColor(R.color.toast_dialog_green_msg_text));
                        cSText.setText(activity.getString(R.string.task_to_be_login));
                        rootView.findViewById(R.id.iv_customer_service).setVisibility(View.GONE);
                        arrow.setBackgroundResource(R.drawable.toast_right_green);
                    }
                    nameText.setTextColor(activity.getResources().getColor(R.color.image_item_text_color));
                    // The name text is set here only for an empty list; for a filled list,
                    // renderAccounts writes it afterwards.
                    if (isFilled) {
                        rootView.findViewById(R.id.iv_extend).setVisibility(View.VISIBLE);
                    } else {
                        nameText.setText(R.string.log_in_google_account);
                        rootView.findViewById(R.id.iv_extend).setVisibility(View.GONE);
                    }
                } else {
                    cSArea.setVisibility(isPurchasedGoogleAccount ? View.VISIBLE : View.GONE);
                    arrow.setBackgroundResource(R.drawable.right_arrow_grew);
                }
            }
        }
    }


    /**
     * The receiver is unregistered only while activity is still set, and activity is nulled last
     * so that call can use it. Afterwards renderAccounts and observer updates return early.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (accountObserver != null) {
            GoogleAccountViewWrapper.getInstance().removeListener(accountObserver);
            if (activity != null) {
                GoogleAccountViewWrapper.getInstance().unregisterReceiver(activity);
            }
        }
        activity = null;
    }

    /**
     * Ignored; account changes reach this class through accountObserver instead.
     */
    @Override
    public void onEventReceived(String msg, String data) {

    }

    /**
     * Ignored as well; the login state is derived from the fetched list in loadAccounts.
     */
    @Override
    public void onAccountStateChanged(boolean isLogin, String data) {

    }

    /**
     * First performs the action for the type, then, separately, may show the password-change
     * prompt when an account is bought or its download flag is set and the prompt has not yet been
     * shown. Contexts are taken from the field, not from the parameter of the same name.
     */
    private void handleLoginOption(Activity activity, final String type, int mode) {
        SharedPrefsHelper spHelper = SharedPrefsHelper.get(this.activity.getApplicationContext(), "sp_total_info");
        final boolean isBought = spHelper.getBoolean("sp_key_bought_google_account", false);
        boolean isModifyPopup = spHelper.getBoolean("sp_key_modify_google_account_is_show", false);
        boolean isBtnDownBusy = spHelper.getBoolean("sp_key_bought_google_account_down", false);
        // A one-element array lets the anonymous dialog class write a value back. initView sets
        // it to 1 in the modify-prompt branch, and the dialog-show event below is reported only if
        // that has happened by the time show() returns.
        final int[] pageType = new int[1];

        Log.d("GoogleActionViewWrapper", "page  " + page.toString());

        if (MineAccountManager.getInstance().shouldRedirectToMine()) {
            GoogleAccountViewWrapper.getInstance().setHost(MainPageConfig.getMineFragment());
        }

        if (TextUtils.equals(type, "ADD_GP_ACCOUNT")) {
            BiUploadHelper.getInstance().reportFunctionButton(page.firstPage, getSecondAreaName(mode), "主页", "启动页_启动栏下方_登录谷歌账号按钮", "进入谷歌账号登录页", null);
            this.activity.sendBroadcast(new Intent(this.activity.getPackageName() + ".ACTION_FUNCTION_ADD_GOOGLE_ACCOUNT"));
        } else if (TextUtils.equals(type, "GOOGLE_PAY_WAY")) {
            // Login channel by mode: 2 gives 3, 3 gives 2, and any other mode gives 0 without a
            // report.
            int channel = 0;
            if (mode == 2) {
                BiUploadHelper.getInstance().reportFunctionButton(page.firstPage, null, "主页", "启动页_中间登录谷歌账号弹窗_谷歌付款方式按钮", "去引导登录谷歌账号弹窗", "启动页_中间登录谷歌账号弹窗");
                channel = 3;
            } else if (mode == 3) {
                BiUploadHelper.getInstance().reportFunctionButton(page.firstPage, null, "主页", "启动页_启动栏下方_谷歌付款方式按钮", "去引导登录谷歌账号弹窗", null);
                channel = 2;
            }
            MineAccountManager.getInstance().openGoogleLogin(this.activity, channel);
        }

        // Example: bought true and shown false opens the prompt. Once onShow stores the shown
        // flag, every later call skips it for as long as that flag stays true.
        if (!isModifyPopup && (isBought || isBtnDownBusy)) {
            // The dialog is built once per wrapper and then reused. Inside initView, `type` and
            // `pageType` refer to the call that created the dialog, not to later calls.
            if (accountDialog == null) {
                accountDialog = new CommonDialog(activity) {
                    // context below is the dialog's own host context
                    @Override
                    protected void initView(View dialogView) {
                        SharedPrefsHelper spHelper = SharedPrefsHelper.get(context.getApplicationContext(), "sp_total_info");
                        boolean isModify = spHelper.getBoolean("sp_key_modify_google_account", false);

                        TextView content = dialogView.findViewById(R.id.tv_content);
                        TextView left = dialogView.findViewById(R.id.tv_left);
                        TextView right = dialogView.findViewById(R.id.tv_right);

                        // First-time variant: the account is bought but not yet modified, so only
                        // the modify button shows. Every other case gets two buttons and sets
                        // pageType.
                        if (!isModify && isBought) {
                            left.setVisibility(View.GONE);
                            right.setText(context.getString(R.string.modify_immediately));
                            // The green-wrapped notice fills the format placeholder of the outer
                            // notice string, and Html.fromHtml renders the font colour.
                            content.setText(Html.fromHtml(String.format(context.getString(R.string.modify_google_account_notice_3), "<font color='#0F9D58'>" + context.getString(R.string.modify_google_account_notice_2) + "</font>")));
                        } else {
                            //修改弹窗埋点
                            content.setText(Html.fromHtml(String.format(context.getString(R.string.modify_google_account_notice_1), "<font color='#0F9D58'>" + context.getString(R.string.modify_google_account_notice_2) + "</font>")));
                            left.setText(context.getString(R.string.modify_complete));
                            // setBackground needs API 16; older devices use setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                left.setBackground(context.getResources().getDrawable(R.drawable.btn_modify_gacc_now));
                            } else {
                                left.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_modify_gacc_now));
                            }
                            left.setTextColor(context.getResources().getColor(R.color.app_text_color_white));
                            right.setText(context.getString(R.string.to_modify));
                            // The completed button dismisses the prompt, reports the click, and
                            // then repeats the add-account broadcast or the login jump for the
                            // type that created the dialog.
                            left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    dismiss();
                                    {
                                        BiEventClick click = new BiEventClick();
                                        click.current_page = "启动页";
                                        click.button_name = "我已修改";
                                        click.dialog_name = "提示修改谷歌账号初始密码弹窗";
                                        BiUploadHelper.getInstance().reportClickEvent(click);
                                    }
                                    //需要跳转到谷歌登录页，点击之后关闭弹窗
                                    if (TextUtils.equals(type, "ADD_GP_ACCOUNT")) {
                                        context.sendBroadcast(new Intent(context.getPackageName() + ".ACTION_FUNCTION_ADD_GOOGLE_ACCOUNT"));
                                    } else if (TextUtils.equals(type, "GOOGLE_PAY_WAY")) {
                                        GoogleAccountHelper.jumpToGoogleLogin(activity);
                                    }
                                }
                            });
                            pageType[0] = 1;
                        }
                        // In both variants the right button dismisses the prompt and opens the
                        // account-change screen.
                        right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.onClick(v);
                                dismiss();
                                Intent i = new Intent(context, ChangeAccountActivity.class);
                                context.startActivity(i);
                                BiEventClick click = new BiEventClick();
                                click.current_page = "启动页";
                                click.button_name = "前往修改";
                                click.dialog_name = "提示修改谷歌账号初始密码弹窗";
                                BiUploadHelper.getInstance().reportClickEvent(click);
                            }
                        });

                        ImageView close = dialogView.findViewById(R.id.iv_dismiss);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.onClick(v);
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public String getLayoutName() {
                        return "dialog_common_new_style";
                    }
                };
            }

            // The shown flag is stored only when the dialog actually appears, so a prompt blocked
            // by the checks below stays eligible for a later call.
            accountDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    SharedPrefsHelper spHelper = SharedPrefsHelper.get(GoogleActionViewWrapper.this.activity.getApplicationContext(), "sp_total_info");
                    spHelper.putBoolean("sp_key_modify_google_account_is_show", true);
                }
            });

            // Shows only while the activity is alive and the dialog is not already visible or
            // destroyed.
            if (activity != null && !activity.isFinishing() && !accountDialog.isShowing() && !accountDialog.isDestroyed()) {
                accountDialog.show();
                if (pageType[0] == 1) {
                    BiEventDialogShow show = new BiEventDialogShow();
                    show.current_page = "启动页";
                    show.dialog_name = "提示修改谷歌账号初始密码弹窗";
                    BiUploadHelper.getInstance().reportDialogEvent(show);
                }
            }
        }
    }

    /**
     * Every action event shares category 124000 and differs by code. Example: login reports code
     * 202.
     */
    private void reportEvent(int code, String msg) {
        StatisticsManager2.getInstance().trackEvent(activity, 124000, code, msg);
    }

    /**
     * An empty or null area or dialog name leaves that field unset on the event.
     */
    public void reportClick(String dialogName, String buttonName, String area) {
        BiEventClick click = new BiEventClick();
        click.current_page = "启动页";
        click.button_name = buttonName;
        if (!TextUtils.isEmpty(area)) {
            click.expose_banner_area = area;
        }
        if (!TextUtils.isEmpty(dialogName)) {
            click.dialog_name = dialogName;
        }
        BiUploadHelper.getInstance().reportClickEvent(click);
    }

    public void reportClickWithFunction(String dialogName, String buttonName, String function) {
        BiEventClick click = new BiEventClick();
        click.current_page = "启动页";
        click.button_name = buttonName;
        click.button_function = function;
        if (!TextUtils.isEmpty(dialogName)) {
            click.dialog_name = dialogName;
        }
        BiUploadHelper.getInstance().reportClickEvent(click);
    }

    /**
     * Reports a dialog-show event on the launch page under the given dialog name.
     */
    public void reportDialogShow(String dialogName) {
        BiEventDialogShow show = new BiEventDialogShow();
        show.current_page = "启动页";
        show.dialog_name = dialogName;
        BiUploadHelper.getInstance().reportDialogEvent(show);
    }

    /**
     * Every update re-fetches accounts through loadAccounts; after onDestroy nulls activity,
     * updates are ignored.
     */
    private UpdateCallback accountObserver = new UpdateCallback() {
        @Override
        public void update(Object msg) {
            LogUtil.d("GoogleActionViewWrapper", "GoogleAccountObserver/update");
            if (activity != null) {
                Context ctx = activity.getApplicationContext();
                loadAccounts(ctx);
            }
        }
    };

    /**
     * Changes the root only when the fragment has no login component and the new UI is off or
     * consent is missing. Example: new UI on with consent leaves the root's visibility unchanged.
     */
    private void setServiceVisibility(int visible) {
        if (fragment.hasComponent("login")) {
            return;
        }
        if (!AbTestConfig.isNewAccountUiEnabled()
                || !ComplianceManager.getInstance(activity).isAgreed()) {
            rootView.setVisibility(visible);
        }
    }

    // Maps the click source to the second-area label used in reports
    private String getSecondAreaName(int mode) {
        // Dialog clicks (mode 2) get the account-area label; modes 1 and 3 share the
        // horizontal-scroll label; any other mode gives null.
        if (mode == 2) {
            return "底部谷歌帐号区";
        }
        if (mode == 1 || mode == 3) {
            return "横向滑动区";
        }
        return null;
    }

    /**
     * Item click callback for the action dialog; this class's listener ignores the view, the
     * position and the fourth argument.
     */
    public interface ItemClickListener<T> {
        void onItemClick(View view, T item, int position, ReceivePresenterImpl.ItemClickListener clickListener);
    }

}
