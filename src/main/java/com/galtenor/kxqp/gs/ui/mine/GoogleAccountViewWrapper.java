/*
 * Singleton that turns Google account requests into actions inside the app: it tracks one current
 * host and context, forwards account operations as broadcasts with a timed loading dialog, and
 * runs the add-account flow. The add path goes through addGoogleAccount (environment and
 * device-time checks), then addAccountWhenOnline (SMS permission gate), then addAccount (chooser
 * activity started for result), and ends in handleActivityResult, which notifies listeners and
 * posts the outcome on RxBus. refreshGoogleLine can move to a new proxy node before retrying the
 * add. Nearly every entry point returns early while mContext is null, so setHost, attachContext or
 * registerReceiver's caller must supply a context first.
 */
package com.galtenor.kxqp.gs.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.app.util.log.AppLogger;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventStartSwitchNode;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionRequest;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.background_resident.phone.DeviceBrand;
import com.galtenor.kxqp.bean.LastAllProxyInfo;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.ListenerHub;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.dialog.SmsPermissionDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.function.AwTestFunction;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ToastUtil;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;

/**
 * notifyListeners runs after every chooser result and on each login-accounts-changed broadcast;
 * provideData gives listeners null.
 */
public class GoogleAccountViewWrapper extends ListenerHub {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GoogleAccountViewWrapper instance;

    /**
     * Host used to start the chooser for result when mFromContext is false; detachHost clears it
     * and addAccount refuses to run without it unless a context was attached.
     */
    private ActivityResultHost mHost;

    /**
     * Context for dialogs, prefs, broadcasts and network checks; null means detached, and most
     * public methods then return without doing anything.
     */
    private Context mContext;
    // set by attachContext: activities are then started from mContext instead of mHost
    private boolean mFromContext = false;
    /**
     * Context replaced by attachContext, put back by restoreContext; it is only saved when a
     * context existed, so a nested attachContext overwrites the first saved value.
     */
    private Context mPendingContext;

    /**
     * Reused across checkSmsPermission calls; retryAddAccount and addGoogleAccountDirect dismiss
     * or mark it.
     */
    private SmsPermissionDialog mSmsDialog;

    /**
     * Holds the latest dialog from showProgressDialog; the delayed dismiss tasks read this field
     * when they run, not the dialog they were scheduled for.
     */
    private LoadingDialog mProgressDialog;

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * racing threads from each creating one.
     */
    public static GoogleAccountViewWrapper getInstance() {
        if (instance == null) {
            synchronized (GoogleAccountViewWrapper.class) {
                if (instance == null) {
                    instance = new GoogleAccountViewWrapper();
                }
            }
        }
        return instance;
    }

    private GoogleAccountViewWrapper() {
    }

    /**
     * A Context host becomes mContext directly; for a Fragment host getActivity is used, which can
     * be null when the fragment is not attached, leaving the wrapper detached. A host of neither
     * kind leaves the old mContext in place.
     */
    public void setHost(ActivityResultHost host) {
        this.mHost = host;
        this.mFromContext = false;
        if (host instanceof Context) {
            this.mContext = (Context) host;
        } else if (host instanceof Fragment) {
            this.mContext = ((Fragment) host).getActivity();
        }
    }

    /**
     * Example: with activity A set, attachContext(B) stores A as pending and makes B current with
     * mFromContext true; restoreContext then makes A current again.
     */
    public void attachContext(Context context) {
        if (mContext != null) {
            mPendingContext = mContext;
        }
        this.mContext = context;
        this.mFromContext = true;
    }

    /**
     * A host that is not the current one is ignored, so an old screen detaching late cannot clear
     * a newer host.
     */
    public void detachHost(ActivityResultHost host) {
        if (host != this.mHost) {
            return;
        }
        // The 2 s delay lets a loading dialog stay briefly after the host leaves; it is only
        // dismissed if it still has a window, is showing and is attached.
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.getWindow() != null
                        && mProgressDialog.isShowing() && mProgressDialog.attached) {
                    mProgressDialog.dismiss();
                }
            }
        }, 2000);
        // mPendingContext is kept, so a later restoreContext can bring a context back after this
        // detach.
        this.mHost = null;
        this.mContext = null;
    }

    /**
     * Dismisses any loading dialog after the same 2 s delay as detachHost, then restores the saved
     * context if one was stored and drops back to host-based launching.
     */
    public void restoreContext() {
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.getWindow() != null
                        && mProgressDialog.isShowing() && mProgressDialog.attached) {
                    mProgressDialog.dismiss();
                }
            }
        }, 2000);
        if (mPendingContext != null) {
            mContext = mPendingContext;
        }
        mPendingContext = null;
        mFromContext = false;
    }

    /**
     * Type 0 is passed for the default notice; showLoading forwards any other type unchanged.
     */
    public void showDefaultLoading(Context ctx) {
        GooglePlayInterceptor.showGiftCardNotice(ctx, 0);
    }

    public void showLoading(Context ctx, int type) {
        GooglePlayInterceptor.showGiftCardNotice(ctx, type);
    }

    /**
     * Operation codes sent as accountAffinity: 1 register, 2 appeal, 3 modify, 4 language, 5
     * password, 6 email, 7 phone, 8 common URL; showProgressDialog picks its text from the same
     * code.
     */
    public void startRegister() {
        StatisticsManager2.getInstance().reportRegisterGoogleAccount(mContext);
        sendOperateBroadcast(1);
    }

    public void startAppeal() {
        StatisticsManager2.getInstance().reportAppealGoogleAccount(mContext);
        sendOperateBroadcast(2);
    }

    public void startModifyAccount() {
        sendOperateBroadcast(3);
    }

    public void startModifyLanguage() {
        sendOperateBroadcast(4);
    }

    /**
     * Code 8 has no branch in showProgressDialog, so its loading dialog shows a null message at
     * default size.
     */
    public void openCommonUrl(String commonUrl) {
        sendOperateBroadcastWithUrl(8, commonUrl);
    }

    public void startAddEmail() {
        sendOperateBroadcast(6);
    }

    public void startAddPhone() {
        sendOperateBroadcast(7);
    }

    public void startAddPassword() {
        sendOperateBroadcast(5);
    }

    /**
     * Stops when checkGmsEnvironment returns true. If device time is not synced, the time dialog
     * is shown only when the network is up and the user has not ticked the opt-out; offline or
     * opted out, the flow continues despite the time mismatch.
     */
    public void addGoogleAccount() {
        AppLogger.d("GoogleAccountViewWrapper", "startAddGoogle");
        if (GoogleAccountHelper.checkGmsEnvironment(mContext)) {
            return;
        }
        if (!TimeUtil.isTimeSynced(mContext)) {
            SharedPrefsHelper sp = SharedPrefsHelper.open(mContext, "global_config");
            boolean notNotice = sp.getBoolean("sp_disable_time_error_not_notice", false);
            boolean connected = NetworkStateUtils.isNetworkConnected(mContext);
            if (connected && !notNotice) {
                showTimeErrorDialog();
                return;
            }
        }
        startAddFlow();
    }

    /**
     * Shared by addGoogleAccount and the time dialog's negative button, so both resume the same
     * gated flow.
     */
    private void startAddFlow() {
        if (mContext == null) {
            return;
        }
        addAccountWhenOnline();
    }

    /**
     * The checkbox saves the opt-out that addGoogleAccount reads. The positive button opens system
     * date settings and ends the flow; the negative button dismisses and carries on with
     * startAddFlow. Width 300 and height 227 are passed to the dialog as given.
     */
    private void showTimeErrorDialog() {
        int layout = ResourceUtil2.getStyleId(mContext, "theme_dialog_no_title2");
        RegionSelectDialog dialog = new RegionSelectDialog(mContext, layout, "time_error_dialog");
        dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Tracker.onCheckedChanged(compoundButton, isChecked);
                SharedPrefsHelper sp = SharedPrefsHelper.open(mContext, "global_config");
                sp.putBoolean("sp_disable_time_error_not_notice", isChecked);
            }
        });
        dialog.setWidth(300);
        dialog.setDefaultHeight(227);
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int flag, Message message, int isChecked) {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                mContext.startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public void onNegative(int flag, Message message, int isChecked) {
                dialog.dismiss();
                startAddFlow();
            }
        });
        if (!dialog.isShowing()) {
            String positiveText = ResourceUtil2.getString(mContext, "go_setting");
            String noText = ResourceUtil2.getString(mContext, "no_check");
            String subText = ResourceUtil2.getString(mContext, "title");
            String messageText = ResourceUtil2.getString(mContext, "content_device_time_check_sync");
            // Texts and buttons are applied after show, once the dialog's views exist.
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setSubText(subText);
            dialog.setMessage(messageText);
            dialog.updateDownloadButtons(true, positiveText, noText);
        }
    }

    /**
     * The runnable checks mContext again because it may run later from the SMS dialog's dismiss
     * listener, after the wrapper was detached.
     */
    private void addAccountWhenOnline() {
        if (mContext == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }
                if (NetworkStateUtils.isNetworkConnected(mContext)) {
                    addAccount(0, "com.google", "none");
                } else {
                    String netError = ResourceUtil2.getString(mContext, "net_unusable");
                    Toast.makeText(mContext, netError, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // checkSmsPermission returning true means a dialog now owns the runnable; running it here
        // as well would start the flow twice.
        boolean needShowDialog = checkSmsPermission(runnable);
        if (!needShowDialog) {
            runnable.run();
        }
    }

    /**
     * Skips the GMS, time and SMS-permission gates and calls addAccount at once when online;
     * inside GAccountActivity it also closes a showing SMS dialog, ignoring any error from
     * dismiss.
     */
    public void addGoogleAccountDirect() {
        if (mContext == null) {
            return;
        }
        if (NetworkStateUtils.isNetworkConnected(mContext)) {
            addAccount(0, "com.google", "none");
        } else {
            String netError = ResourceUtil2.getString(mContext, "net_unusable");
            Toast.makeText(mContext, netError, Toast.LENGTH_SHORT).show();
        }
        if (mContext instanceof GAccountActivity) {
            try {
                if (mSmsDialog != null && mSmsDialog.isShowing()) {
                    mSmsDialog.dismiss();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * 检测短信权限
     *
     * @param runnable run when the dialog is dismissed with dismissEnabled set
     * @return true, dialog show.
     * false, no dialog is shown.
     */
    public boolean checkSmsPermission(final Runnable runnable) {
        // Returns true when any of READ_SMS, ACCESS_FINE_LOCATION or READ_PHONE_STATE is missing
        // and the per-package opt-out flag is unset; it returns true whether or not the dialog
        // could be shown. The dialog is only shown on an Activity context that is not finishing.
        if (mContext == null) {
            return false;
        }
        String packageName = mContext.getPackageName();
        SharedPrefsHelper sp = SharedPrefsHelper.open(mContext, "global_config");
        // The opt-out key carries the package name, so each package keeps its own setting.
        boolean aBoolean = sp.getBoolean(packageName + "_login_google_show_smsDialog_not_notice", false);

        boolean resultSms = PermissionRequest.hasPermissions(mContext, Manifest.permission.READ_SMS);
        boolean resultLocation = PermissionRequest.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean resultPhoneState = PermissionRequest.hasPermissions(mContext, Manifest.permission.READ_PHONE_STATE);
        boolean granted = (resultSms && resultLocation && resultPhoneState);

        AppLogger.d("GoogleAccountViewWrapper", "checkSmsPermission() aBoolean = " + aBoolean + ", granted = " + granted);
        if (!granted && !aBoolean) {
            if (mSmsDialog != null && mSmsDialog.isShowing()) {
                if (!mSmsDialog.isShowing()) {
                    if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        mSmsDialog.show();
                    }
                }
            } else {
                // A new dialog is built only when none is showing, so its dismiss listener always
                // holds the runnable from the call that created it.
                mSmsDialog = new SmsPermissionDialog(mContext);
                mSmsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Only a dismiss with dismissEnabled set continues the flow; any other
                        // dismiss drops it.
                        if (dialogInterface instanceof SmsPermissionDialog && ((SmsPermissionDialog) dialogInterface).dismissEnabled) {
                            runnable.run();
                        }
                    }
                });
                if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    mSmsDialog.show();
                }
            }
            return true;
        } else {
            AppLogger.d("GoogleAccountViewWrapper", "checkSmsPermission() else granted = " + granted + ", aBoolean=" + aBoolean);
            return false;
        }
    }

    /**
     * Only logs the event.
     */
    public void onVmInitCompleted() {
        AppLogger.d("GoogleAccountViewWrapper", "onVmInitCompleted");

    }

    /**
     * Runs on a serial IO queue, so add requests run one at a time in call order. The current
     * account is saved under sp_pre_account_config before switching. The system add-account
     * intent, limited to the given account types, is wrapped in an intent for the package's
     * chooser activity and started with request code 1, which handleActivityResult matches.
     */
    public void addAccount(int id, String accounts, String name) {
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                final Context context = mContext;
                // Needs a context and either an attached context or a host; otherwise there is
                // nothing that could start the chooser.
                if (context == null || !(mFromContext || mHost != null)) {
                    return;
                }

                GoogleAccountHelper.addGoogleAccount(context);

                String preAccount = GSUtil.getCurrentGoogleAccount();
                AppLogger.d("GoogleAccountViewWrapper", "addAccount : " + preAccount);
                SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_pre_account_config");
                sp.putString("sp_pre_account_config", preAccount);

                GSUtil.switchGoogleAccount(context, 0, name);

                Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                intent.putExtra("allowableAccountTypes", new String[]{accounts});
                Intent target = new Intent();
                // Checked again because the wrapper may have been detached while the account
                // helper calls above were running.
                if (mContext == null || !(mFromContext || mHost != null)) {
                    return;
                }
                target.setClassName(context.getPackageName(), "com.galtenor.kxqp.platform.ChooseTypeAndAccountActivity");
                target.putExtra("extra.target.userid", id);
                target.putExtra("extra.target.intent", intent);
                target.putExtra("extra_invoke", "OurPlay");
                try {
                    // An attached context wins over the host; casting a non-Activity context
                    // throws ClassCastException, which the catch below logs, and a host that is
                    // neither Activity nor Fragment starts nothing.
                    if (mFromContext) {
                        ((Activity) mContext).startActivityForResult(target, 1);
                    } else if (mHost instanceof Activity) {
                        ((Activity) mHost).startActivityForResult(target, 1);
                    } else if (mHost instanceof Fragment) {
                        ((Fragment) mHost).startActivityForResult(target, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent even when launching failed or did nothing.
                BiUploadHelper.getInstance().reportClickSimple(null, null, null,
                        "调用登录google帐号api", null);
            }
        });
    }

    /**
     * Only acts when the last proxy info has a special region bean. With disconnection enabled,
     * acceleration runs asynchronously and the callback reports the result and re-adds the
     * account, returning early so the tail block does not run too. Otherwise a new node is
     * requested, saved and switched to synchronously, and the tail block posts the kill-and-add to
     * the main thread.
     */
    public void refreshGoogleLine(boolean addAccount) {
        if (mContext != null) {
            LastAllProxyInfo proxyInfo = GoogleAccountHelper.loadLastProxyInfo(mContext);
            if (proxyInfo.mSpecialReginBean != null) {
                if (GSUtil.isDisconnectionEnabled(mContext)) {
                    reportSwitchStart(null);
                    long startTime = SystemClock.elapsedRealtime();
                    AwTestFunction.startAccelerate(mContext, new Function1() {
                        @Override
                        public Object invoke(Object o) {
                            return handleResult((Integer) o);
                        }

                        public Unit handleResult(final Integer result) {
                            // Elapsed milliseconds since the start, taken from elapsedRealtime,
                            // which is not affected by wall-clock changes.
                            final int switch_duration = (int) (SystemClock.elapsedRealtime() - startTime);
                            // No before-node here; the current special bean is reported as the
                            // after-node.
                            reportSwitchEnd(result, switch_duration, null, proxyInfo.mSpecialReginBean);
                            if (addAccount) {
                                GSUtil.killGp(mContext);
                                addGoogleAccount();
                            }
                            return null;
                        }
                    });
                    return;
                } else {
                    ReginBean reginBean = proxyInfo.mSpecialReginBean;
                    String oldIp = reginBean.ip;
                    String oldPort = reginBean.port;
                    // Clearing at five entries caps the set; example: with five nodes stored, the
                    // sixth refresh clears them and sends only the current node.
                    if (mRecentNodes.size() >= 5) {
                        mRecentNodes.clear();
                    }
                    mRecentNodes.add(oldIp + "_" + oldPort);
                    // Falls back to the bean's own id when no special city id is stored.
                    String cityId = proxyInfo.citySpecial;
                    if (TextUtils.isEmpty(cityId)) {
                        cityId = proxyInfo.mSpecialReginBean.id;
                    }
                    String cityIdShort = "";
                    // Example: "12_3" gives "12"; an id without an underscore leaves the short id
                    // empty.
                    if (!TextUtils.isEmpty(cityId) && cityId.contains("_")) {
                        cityIdShort = cityId.split("_")[0];
                    }
                    JSONArray jsonArray = new JSONArray(mRecentNodes);
                    Log.d("GoogleAccountViewWrapper", "refreshGoogleLine: cityId=" + cityId
                            + ",cityIdShort=" + cityIdShort + ",outDloads=" + jsonArray);
                    Response<ReginBean> response = (Response<ReginBean>) ApiManager2.create(ServerApi.class).refreshDeployments(cityIdShort, jsonArray).execute().get();
                    if (response != null && response.isSuccess() && response.getData() != null) {
                        String newIp = response.getData().ip;
                        String newPort = response.getData().port;
                        Log.d("GoogleAccountViewWrapper", String.format("refreshGoogleLine: old(%s,%s),new(%s,%s)", oldIp, oldPort, newIp, newPort));
                        ReginBean bean = response.getData();
                        // An empty pwd is filled from up when up is present.
                        if (!TextUtils.isEmpty(bean.up) && TextUtils.isEmpty(bean.pwd)) {
                            bean.pwd = bean.up;
                        }
                        // The full city id is kept on the bean so the ploy target and the switch
                        // use the same key.
                        bean.id = cityId;
                        List<ReginBean> list = new ArrayList<>();
                        list.add(bean);
                        ProxyConfig.getInstance().putPloyTargets(bean.id, list);
                        final ReginBean beforeBean = reginBean;
                        final ReginBean afterBean = response.getData();
                        reportSwitchStart(beforeBean);
                        long startTime = SystemClock.elapsedRealtime();
                        int code = GoogleAccountHelper.switchSpecialProxy(mContext, response.getData(), cityId);
                        int switch_duration = (int) (SystemClock.elapsedRealtime() - startTime);
                        reportSwitchEnd(code, switch_duration, beforeBean, afterBean);
                    } else {
                        // Code 123 clears the recent list so the next request can reuse earlier
                        // nodes; any other failure is only logged.
                        if (response != null && response.getCode() == 123) {
                            Log.e("GoogleAccountViewWrapper", "onChanged: refreshGoogleLine,no more nodes");
                            mRecentNodes.clear();
                        } else {
                            Log.e("GoogleAccountViewWrapper", "onChanged: refreshGoogleLine,response=" + response);
                        }
                    }
                }
            }
        }
        // Reached when the non-disconnection branch finishes or when there was no context or
        // special region bean; the kill and add are posted to the main thread.
        if (addAccount) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    GSUtil.killGp(mContext);
                    addGoogleAccount();
                }
            });
        }
    }

    /**
     * The node item is only set when a bean is given; the disconnection path passes null.
     */
    private void reportSwitchStart(ReginBean reginBean) {
        BiEventStartSwitchNode startSwitchNode = new BiEventStartSwitchNode();
        if (reginBean != null) {
            startSwitchNode.set__items("node", reginBean.ip + ":" + reginBean.port);
        }
        startSwitchNode.current_situation = "发起切换";
        startSwitchNode.node_function = "谷歌账号登录";
        BiUploadHelper.getInstance().reportStartSwitchNodeEvent(startSwitchNode);
    }

    /**
     * Success means result equals 1; any other value is recorded as the failure code. afterBean's
     * ip and port are read without a null check, so it must be non-null.
     */
    private void reportSwitchEnd(final int result, final int switch_duration, ReginBean beforeBean,
                                 final ReginBean afterBean) {
        boolean success = (result == 1);
        BiEventStartSwitchNode startSwitchNode = new BiEventStartSwitchNode();
        if (beforeBean != null) {
            startSwitchNode.set__items("node", beforeBean.ip + ":" + beforeBean.port);
        }
        startSwitchNode.current_situation = "结束切换";
        startSwitchNode.node_function = "谷歌账号登录";
        startSwitchNode.is_succeed = success ? "成功" : "失败";
        if (!success) {
            startSwitchNode.switch_failure_reason = "错误码:" + result;
        }
        startSwitchNode.switch_duration = switch_duration;
        startSwitchNode.after_node_ID = afterBean.ip + ":" + afterBean.port;
        if (!TextUtils.isEmpty(afterBean.id)) {
            String afterCityId = afterBean.id;
            // Example: after id "12_3" is reported as area "12"; an id without an underscore is
            // used whole.
            if (afterCityId.contains("_")) {
                afterCityId = afterCityId.split("_")[0];
            }
            startSwitchNode.after_node_app_area = afterCityId;
        }
        BiUploadHelper.getInstance().reportStartSwitchNodeEvent(startSwitchNode);
    }

    /**
     * Looks for one package among the user apps and, for each matching entry, sends the operation
     * broadcast and shows a loading dialog. With no match, nothing is sent or shown.
     */
    private void sendOperateBroadcast(int id) {
        if (mContext == null) {
            return;
        }
        DownloadHelper.init(mContext);
        List<GaltenorAppInfo> apps = GSUtil.getUserApps(mContext);
        if (apps != null && apps.size() > 0) {
            for (GaltenorAppInfo appInfo : apps) {
                if (TextUtils.equals(appInfo.getAppPackageName(), "com.exce.wv")) {
                    // The action is built from the package name, so it differs per package.
                    Intent intent = new Intent(mContext.getPackageName() + ".operate_tourist_game");
                    intent.putExtra("act", 1);
                    intent.putExtra("pkg", appInfo.getAppPackageName());
                    intent.putExtra("path", appInfo.getPath());
                    intent.putExtra("accountAffinity", id);
                    mContext.sendBroadcast(intent);
                    showProgressDialog(id);
                }
            }
        }
    }

    /**
     * Same as sendOperateBroadcast, with the URL added as the commonUrl extra.
     */
    private void sendOperateBroadcastWithUrl(int id, String commonUrl) {
        if (mContext == null) {
            return;
        }
        DownloadHelper.init(mContext);
        List<GaltenorAppInfo> apps = GSUtil.getUserApps(mContext);
        if (apps != null && apps.size() > 0) {
            for (GaltenorAppInfo appInfo : apps) {
                if (TextUtils.equals(appInfo.getAppPackageName(), "com.exce.wv")) {
                    Intent intent = new Intent(mContext.getPackageName() + ".operate_tourist_game");
                    intent.putExtra("act", 1);
                    intent.putExtra("pkg", appInfo.getAppPackageName());
                    intent.putExtra("path", appInfo.getPath());
                    intent.putExtra("accountAffinity", id);
                    intent.putExtra("commonUrl", commonUrl);
                    mContext.sendBroadcast(intent);
                    showProgressDialog(id);
                }
            }
        }
    }

    /**
     * A fresh dialog replaces the field on each call. Code 1 uses size 100x160 and codes 2 to 7
     * use 82x82; other codes keep the default size and a null message.
     */
    private void showProgressDialog(int id) {
        mProgressDialog = new LoadingDialog(mContext);
        if (!mProgressDialog.isShowing()) {
            String registerDescribe = null;
            if (id == 1) {
                mProgressDialog.setSize(100, 160);
                registerDescribe = ResourceUtil2.getString(mContext, "progress_enter_google_register");
            } else if (id == 2) {
                mProgressDialog.setSize(82, 82);
                registerDescribe = ResourceUtil2.getString(mContext, "progress_enter_google_appeal");
            } else if (id == 3) {
                mProgressDialog.setSize(82, 82);
                registerDescribe = ResourceUtil2.getString(mContext, "google_account_setting");
            } else if (id == 4) {
                mProgressDialog.setSize(82, 82);
                registerDescribe = ResourceUtil2.getString(mContext, "progress_enter_google_account_language");
            } else if (id == 5) {
                mProgressDialog.setSize(82, 82);
                registerDescribe = ResourceUtil2.getString(mContext, "progress_enter_google_account_password");
            } else if (id == 6) {
                mProgressDialog.setSize(82, 82);
                registerDescribe = ResourceUtil2.getString(mContext, "progress_enter_google_account_email");
            } else if (id == 7) {
                mProgressDialog.setSize(82, 82);
                registerDescribe = ResourceUtil2.getString(mContext, "progress_enter_google_account_phone");
            }
            mProgressDialog.showWithMessage(registerDescribe);
            // Dismisses after 7 s, but only while the dialog stays attached, so a dialog whose
            // window has gone is left alone.
            ThreadPool.mainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.attached) {
                        mProgressDialog.dismiss();
                    }
                }
            }, 7000);
        } else {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Most actions are prefixed with the package name, and one action is fixed.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of the shared receiver.
     */
    public void registerReceiver(Activity activity) {
        if (activity != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(activity.getPackageName() + ".user_login_out");
            intentFilter.addAction(activity.getPackageName() + ".ACTION.FUNCTION.REGISTER.GOOGLE.ACCOUNT");
            intentFilter.addAction(activity.getPackageName() + ".ACTION.FUNCTION.APPEAL.GOOGLE.ACCOUNT");
            intentFilter.addAction(activity.getPackageName() + ".ACTION.FUNCTION.MODIFY.GOOGLE.ACCOUNT");
            intentFilter.addAction(activity.getPackageName() + ".ACTION_FUNCTION_MODIFY_GOOGLE_LANGUAGE_ACCOUNT");
            intentFilter.addAction(activity.getPackageName() + ".ACTION_FUNCTION_ADD_GOOGLE_ACCOUNT");
            intentFilter.addAction(activity.getPackageName() + ".ACTION_FUNCTION_PURCHASE_GOOGLE_ACCOUNT");
            intentFilter.addAction(activity.getPackageName() + ".ACTION_FUNCTION_PURCHASE_GAME_ACCOUNT");
            intentFilter.addAction("com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED");
            ContextCompat.registerReceiver(activity, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Errors from unregistering, such as a receiver never registered on this activity, are caught
     * and logged. mContext is cleared even when activity is null.
     */
    public void unregisterReceiver(Activity activity) {
        if (mReceiver != null && activity != null) {
            try {
                activity.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.mContext = null;
    }

    /**
     * Stores "ip_port" keys of nodes already used; refreshGoogleLine sends them as a JSON array
     * with each refresh request.
     */
    private HashSet<String> mRecentNodes = new HashSet<>();

    /**
     * Each action calls the matching method on the singleton, so the work uses the wrapper's
     * current mContext, not the receiver's context. The purchase actions start their screens from
     * the receiver's context instead.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, context.getPackageName() + ".ACTION.FUNCTION.REGISTER.GOOGLE.ACCOUNT")) {
                startRegister();
            } else if (TextUtils.equals(action, context.getPackageName() + ".ACTION.FUNCTION.APPEAL.GOOGLE.ACCOUNT")) {
                startAppeal();
            } else if (TextUtils.equals(action, context.getPackageName() + ".ACTION.FUNCTION.MODIFY.GOOGLE.ACCOUNT")) {
                startModifyAccount();
            } else if (TextUtils.equals(action, context.getPackageName() + ".ACTION_FUNCTION_MODIFY_GOOGLE_LANGUAGE_ACCOUNT")) {
                startModifyLanguage();
            } else if (TextUtils.equals(action, context.getPackageName() + ".ACTION_FUNCTION_ADD_GOOGLE_ACCOUNT")) {
                addGoogleAccount();
            } else if (TextUtils.equals(action, context.getPackageName() + ".ACTION_FUNCTION_PURCHASE_GOOGLE_ACCOUNT")) {
                Intent gaccIntent = new Intent(context, GAccountActivity.class);
                context.startActivity(gaccIntent);
            } else if (TextUtils.equals(action, "com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED")) {
                notifyListeners();
            } else if (TextUtils.equals(action, context.getPackageName() + ".ACTION_FUNCTION_PURCHASE_GAME_ACCOUNT")) {
                BuyGameAccountActivity.startPage(context);
            }
        }
    };

    /**
     * on retry add google account
     */
    public void retryAddAccount() {
        // Offline shows a toast and stops. On special brands it only handles a showing SMS dialog,
        // marking it visited when the protect status is 1 and dismissing it otherwise, and never
        // adds directly. Elsewhere a showing dialog is dismissed and the add is left to its
        // listener; with no dialog showing, addAccount runs at once.
        AppLogger.d("GoogleAccountViewWrapper", "onRequestPermissionsResult/requestCode:%d");
        if (mContext == null) {
            return;
        }
        if (!NetworkStateUtils.isNetworkConnected(mContext)) {
            ToastUtil.showToast(mContext, R.string.net_unusable);
            return;
        }
        if (DeviceBrand.isSpecialBrand(mContext)) {
            if (mSmsDialog != null && mSmsDialog.isShowing()) {
                if (SmsPermissionDialog.getVerifyCodeProtectStatus(mContext) == 1) {
                    mSmsDialog.smsPermissionVisited = true;
                } else {
                    mSmsDialog.dismiss();
                }
            }
            return;
        } else if (mSmsDialog != null && mSmsDialog.isShowing()) {
            mSmsDialog.dismiss();
            return;
        }
        GoogleAccountViewWrapper.this.addAccount(0, "com.google", "none");
    }

    /**
     * Request code 1 is the chooser started by addAccount. Listeners are notified on any result;
     * only RESULT_OK posts success, and cancel or any other code posts failure.
     */
    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        AppLogger.d("GoogleAccountViewWrapper", "onActivityResult() requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 1) {
            notifyListeners();
            if (resultCode == Activity.RESULT_OK) {
                RxBus.getInstance().post(new SubscribeInterceptor.SourcedAppInfo(null, "login_gp_success"));
            } else {
                RxBus.getInstance().post(new SubscribeInterceptor.SourcedAppInfo(null, "login_gp_failed"));
            }
        }
    }

    /**
     * True after detachHost, unregisterReceiver or a Fragment host without an activity.
     */
    public boolean isContextDetached() {
        return mContext == null;
    }

    @Override
    protected Object provideData() {
        return null;
    }

    /**
     * Hosts passed to setHost implement this interface; addAccount starts the chooser by casting
     * the host to Activity or Fragment, not by calling this method.
     */
    public interface ActivityResultHost {
        void startActivityForResult(Intent intent, int requestCode);
    }
}
