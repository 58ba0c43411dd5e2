/*
 * Shows the about screen: the app name chosen by 32- or 64-bit support, the installed version and
 * a contact entry, plus three hidden tap gestures. Five quick taps on the icon open a dialog whose
 * text is written to a config file on external storage. Three quick taps on the app name open a
 * copyable device and build report. Five quick taps on the title start or stop log capture, under
 * static cooldowns shared by every instance in the process. dialogListener forwards proxy node
 * requests to AboutPresenter, and showServerIp routes a returned node to the dialog matching its
 * call type.
 */
package com.galtenor.kxqp.gs.ui.aboutus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.TestHandleSetProxyBean;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.contactus.ContactUsActivity;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogCaptureUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.StyleCodeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.DisplayStyleConfig;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.android.app.util.device.DeviceInfoUtil;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.adModule.IAdModule;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于页面：显示应用名称与版本，提供联系我们入口以及隐藏的调试功能。
 */
public class AboutActivity extends GSBaseActivity implements AboutContract.AboutView {

    /**
     * Root view inflated by getLayout; initId looks up every child view inside it, so getLayout
     * must run first.
     */
    private View rootView;
    private TextView appNameView;
    /**
     * Proxy dialogs keyed by call type: showServerIp updates dialog N only for callType N, and
     * only while that dialog is showing.
     */
    private ProxySettingDialog proxyDialog1;
    private ProxySettingDialog proxyDialog2;
    private ProxySettingDialog proxyDialog4;
    private ProxySettingDialog proxyDialog3;
    private ProxySettingDialog proxyDialog6;
    private ProxySettingDialog proxyDialog5;
    /**
     * Timestamps of the last five icon taps, oldest first; starting at zero means the gesture
     * cannot fire until five real taps are recorded.
     */
    private long[] iconTapTimes = new long[5];
    /**
     * Timestamps of the last three app-name taps, oldest first, used as a sliding window by the
     * app-name click listener.
     */
    long[] appNameTapTimes = new long[3];
    long[] extraTapTimes = new long[3];
    /**
     * Created with the activity on the main thread, so runnables posted here from the IO pool run
     * on the UI thread, where views, toasts and dialogs may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Static elapsedRealtime stamps for the log-capture cooldowns; being static, they outlive a
     * recreated activity in the same process. lastOpenLogTime blocks restarting capture for 10 s
     * after a share, and lastCloseLogTime blocks stopping it for 20 s after a start.
     */
    private static long lastOpenLogTime;
    private static long lastCloseLogTime;

    /**
     * Supplies the presenter the base class keeps in mPresenter; onDestroy and dialogListener cast
     * it to AboutPresenter, which holds because createPresenter builds one.
     */
    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onDestroy() {
        // Presenter release runs after the base teardown has finished.
        super.onDestroy();
        ((AboutPresenter) mPresenter).release();
    }

    @Override
    protected View getLayout() {
        // Layout is looked up by resource name rather than through an R constant.
        rootView = ResourceUtil2.getLayout(mContext, "activity_about");
        return rootView;
    }

    @Override
    protected void initId() {
        // The third argument becomes the view's tag, and singleClick switches on it: 0 closes, 4
        // opens ContactUsActivity, and 5 has no branch there because the title gets its own
        // listener below.
        ViewFinder finder = ViewFinder.getInstance(mContext);
        View back = finder.findViewByNameAndSetTag(rootView, "back", 0);
        View contactUs = finder.findViewByNameAndSetTag(rootView, "contact_us", 4);
        View aboutTitle = finder.findViewByNameAndSetTag(rootView, "about_title", 5);


        // The 38dp top margin applies only when contact_us sits in a RelativeLayout; other parent
        // types keep the margins from the layout.
        ViewGroup.LayoutParams params = contactUs.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).topMargin = DensityUtil.dip2px(mContext, 38f);
        }

        //设置app name，根据当前支持32位或者64位来动态切换
        appNameView = (TextView) finder.findViewByName("appName", rootView);
        // 64-bit support picks app_name64, otherwise app_name32.
        boolean supportArm64 = ArchCompatManager.getInstance(mContext).is64Bit();
        String appName = getString(supportArm64 ? R.string.app_name64 : R.string.app_name32);
        appNameView.setText(appName);

        appNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Slides the window left by one and stores the new tap last. Firing needs the
                // oldest of the three taps to be under 1000 ms old: taps at 0, 400 and 800 ms fire
                // on the third tap, while 0, 600 and 1200 ms do not. The window is not cleared
                // after firing, so a fourth tap within the same second fires again.
                System.arraycopy(appNameTapTimes, 1, appNameTapTimes, 0, appNameTapTimes.length - 1);
                appNameTapTimes[appNameTapTimes.length - 1] = System.currentTimeMillis();
                if (System.currentTimeMillis() - appNameTapTimes[0] < 1000) {//连续点击三下
                    showDeviceInfoDialog();
                }
            }
        });

        if (aboutTitle != null) {
            aboutTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Counts taps each within 1000 ms of the previous one, not within one fixed
                    // window: taps 900 ms apart still reach five, after 3.6 s, while any gap over
                    // a second restarts the count at one. The count returns to zero after firing,
                    // so the next toggle needs five new taps.
                    long now = System.currentTimeMillis();
                    if (now - lastLogTapTime > 1000) {
                        logTapCount = 0;
                    }
                    lastLogTapTime = now;
                    logTapCount++;
                    if (logTapCount >= 5) {
                        logTapCount = 0;
                        // Toggles capture: an active capture is stopped and shared, otherwise a
                        // new capture is requested.
                        boolean isLogEnabled = LogCaptureUtil.Companion.getInstance().isLogEnabled(mContext);
                        if (isLogEnabled) {
                            closeLogger2();
                        } else {
                            requestUploadLog();
                        }
                    }
                }
            });
        }

        View company = finder.findViewByName("icon", rootView);
        back.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        if (company != null) {
            company.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Shifts the five stamps left and stores the current time last. The gesture
                    // fires when the span from the oldest to the newest of the five is under 1000
                    // ms, e.g. taps at 0, 200, 400, 600 and 800 ms give a span of 800.
                    for (int i = 0; i < iconTapTimes.length; i++) {
                        if (i == iconTapTimes.length - 1) {
                            iconTapTimes[iconTapTimes.length - 1] = System.currentTimeMillis();
                        } else {
                            iconTapTimes[i] = iconTapTimes[i + 1];
                        }
                    }
                    if (iconTapTimes[iconTapTimes.length - 1] - iconTapTimes[0] < 1000) {//连续点击五下
                        showAbTestDialog();
                    }
                }
            });
        }

        TextView tvVersionName = (TextView) finder.findViewByName("version_name", rootView);
        if (tvVersionName != null) {
            getPackageManager();
            try {
                // Reads versionName through PackageManagerHelper for this package; any failure is
                // printed and leaves the label as laid out.
                String versionName = PackageManagerHelper.getInstance(this).getNativePackageInfo(getPackageName(), 0).versionName;
                String gfver = "";
                if (!TextUtils.isEmpty(gfver)) {
                    versionName = gfver;
                }
                if (!TextUtils.isEmpty(versionName)) {
                    // Label reads the localized current_version string, a full-width colon, "V "
                    // and the version name.
                    tvVersionName.setText(ResourceUtil2.getString(getContext(), "current_version") + "：V " + versionName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Contact us is hidden only when both PluginUtil checks hold.
        boolean pluginOrFabricatedPackage = (PluginUtil.isFeatureDisabled() && PluginUtil.isPluginUnavailable(mContext));
        if (pluginOrFabricatedPackage) {
            contactUs.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.company1);
    }

    private void requestUploadLog() {
        // Enforces a 10 s wait after the last share. The toast shows remaining whole seconds by
        // integer division: with diff 3500 ms it shows (10000 − 3500) / 1000 = 6. At process start
        // lastOpenLogTime is 0, so the time since boot usually passes the check at once.
        long diff = SystemClock.elapsedRealtime() - lastOpenLogTime;
        if (diff < 10 * 1000) {
            ToastUtil.showToast(getApplicationContext(), String.format(ResourceUtil2.getString(mContext, "log_open_so_frequent"), (10 * 1000 - diff) / 1000));
            return;
        }
        // Capture starts only after all-file access is granted; no branch here handles a refusal.
        PermissionHelper.requestAllFileAccess(mContext, R.string.upload_log, new PermissionCallback() {
            @Override
            public void onGranted() {
                boolean isOK = LogCaptureUtil.Companion.getInstance().startLogCapture(mContext, TAG);
                if (isOK) {
                    // A successful start stamps lastCloseLogTime so stopping must wait 20 s, and
                    // clears lastOpenLogTime so the open cooldown no longer applies.
                    lastCloseLogTime = SystemClock.elapsedRealtime();
                    lastOpenLogTime = 0L;
                }
            }
        });
    }


    private void closeLogger2() {
        // When capture was started under another tag, the close stamp is zeroed so diff becomes
        // the time since boot and the 20 s wait is normally skipped; the wait only guards captures
        // started here.
        if (!LogCaptureUtil.Companion.getInstance().isCurrentTag(TAG)) {
            lastCloseLogTime = 0;
        }
        long diff = Math.abs(SystemClock.elapsedRealtime() - lastCloseLogTime);
        // Remaining seconds use integer division: diff 5200 ms shows (20000 − 5200) / 1000 = 14.
        if (diff < 20 * 1000) {
            ToastUtil.showToast(getApplicationContext(), String.format(mContext.getString(R.string.log_close_tips), (20 * 1000 - diff) / 1000));
            return;
        }
        // A non-null share intent means capture was stopped; the close stamp is cleared and the
        // open stamp set, so a new capture waits 10 s. A failed startActivity is only logged, with
        // the stamps already updated.
        Intent intent = LogCaptureUtil.Companion.getInstance().closeAndShareLog(mContext);
        if (intent != null) {
            lastCloseLogTime = 0;
            lastOpenLogTime = SystemClock.elapsedRealtime();
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "AboutActivity/closeLogger(),no activity can deal log sending");
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "AboutActivity/closeLogger(),intent = null");
            ToastUtil.showToast(mContext, getString(R.string.userinfo_error));
        }
    }

    /**
     * Reads a proxy node stored as JSON under the given key in the global_config preferences. A
     * missing or empty value returns a fresh ReginBean untouched. optString yields empty strings
     * for absent fields and optInt yields 0 for supportKcp; malformed JSON throws in the
     * constructor before any field is set, so the fresh bean is returned.
     */
    public static ReginBean loadProxyConfig(Context context, String prefix) {
        SharedPrefsHelper configPrefs = SharedPrefsHelper.open(context, "global_config");
        ReginBean bean = new ReginBean();
        String proxyJson = configPrefs.getString(prefix, "");
        if (TextUtils.isEmpty(proxyJson)) {
            return bean;
        }
        try {
            JSONObject out = new JSONObject(proxyJson);
            bean.ip = out.optString("ip");
            bean.port = out.optString("port");
            bean.pluginOptions = out.optString("pluginOptions");
            bean.key = out.optString("key");
            bean.pwd = out.optString("pwd");
            bean.setSupportKcp(out.optInt("supportKcp"));
            // The toast telling the user a fixed node is in use fires only when both ip and port
            // are non-empty.
            if (!TextUtils.isEmpty(bean.ip) && !TextUtils.isEmpty(bean.port)) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.hide_setting_fixed_proxy_node_using), Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public AboutPresenter createPresenter() {
        return new AboutPresenter(mContext, this);
    }

    @Override
    public void singleClick(View v) {
        // The tag must be a numeric string; the values set in initId map 0 to finish and 4 to
        // ContactUsActivity, and any other value does nothing.
        switch (Integer.valueOf(v.getTag().toString())) {
            case 0:
                finish();
                break;
            case 4:
                startActivity(new Intent(this, ContactUsActivity.class));
                overridePendingTransition();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    /**
     * Tap counter and last tap time for the title gesture; only that listener reads or writes
     * them.
     */
    private int logTapCount = 0;
    private long lastLogTapTime = 0L;

    private void showAbTestDialog() {
        // Theme and layout are resolved by name at run time; a zero layout id leaves the dialog
        // without the custom content.
        int theme = SwipeResourceUtil.getIdOfStyle(mContext, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(mContext, theme);
        int layId = getResources().getIdentifier("dialog_abtest_setting", "layout", getPackageName());
        dialog.setCanceledOnTouchOutside(false);
        if (layId != 0) {
            dialog.getWindow().setContentView(layId);
        }
        final EditText editText = (EditText) dialog.findViewById(SwipeResourceUtil.getId(mContext, "et_nickname"));
        editText.setHint(ResourceUtil2.getString(getContext(), "about_activity_nickname"));
        TextView tv_title = (TextView) dialog.findViewById(SwipeResourceUtil.getId(mContext, "tv_title"));
        tv_title.setText(ResourceUtil2.getString(getContext(), "about_activity_title"));
        // Keyboard is requested 200 ms later with appNameView as the anchor view, giving the
        // dialog time to show first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (appNameView != null) {
                    showKeyBoard(appNameView);
                }
            }
        }, 200);
        final ImageView clearButton = (ImageView) dialog.findViewById(SwipeResourceUtil.getId(mContext, "iv_clear"));
        // Clear icon starts hidden for empty text and then follows the text in afterTextChanged.
        clearButton.setVisibility(editText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView confirm = (TextView) dialog.findViewById(SwipeResourceUtil.getId(mContext, "tv_ok"));
                // OK label uses button_ok while text is present and button_cancel when empty;
                // empty input is still accepted and means clear.
                confirm.setTextColor(SwipeResourceUtil.getcolor(mContext,TextUtils.isEmpty(s) ? "button_cancel" : "button_ok"));
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // IME "Go" saves like the OK button; other editor actions return false so default
                // handling continues.
                if (i == EditorInfo.IME_ACTION_GO) {
                    saveAbTestConfig(editText, dialog);
                    return true;
                } else {
                    return false;
                }
            }
        });
        TextView cancel = (TextView) dialog.findViewById(SwipeResourceUtil.getId(mContext, "tv_cancle"));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Cancel empties the field before dismissing, so no input is kept.
                editText.setText("");
                editText.setSelection(0);
                hideKeyboard(AboutActivity.this);
                dialog.dismiss();
            }
        });
        TextView confirm = (TextView) dialog.findViewById(SwipeResourceUtil.getId(mContext, "tv_ok"));
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                saveAbTestConfig(editText, dialog);
            }
        });
        // Shows only when not already showing and the host activity is not finishing; mContext
        // must be an Activity for this cast.
        if (!dialog.isShowing() && !((Activity) mContext).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 保存Ab测试
     */
    private void saveAbTestConfig(EditText editText, Dialog dialog) {
        // Works only with mounted external storage; otherwise nothing happens and the dialog stays
        // open.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (editText != null) {
                // Builds <external storage>/.<package name>/.test.cfg, a hidden file inside a
                // hidden folder named after the package.
                String configPath = Environment.getExternalStorageDirectory().toString() + "/."
                        + mContext.getPackageName() + "/";
                final File configFile = new File(configPath + ".test.cfg");
                // Text is read and trimmed on the UI thread before the IO task, which only sees
                // the final string: input "  b2 " is written as "b2".
                final String inputText = editText.getText().toString().trim();
                Log.d(TAG, "handleChangeAbResult: " + inputText);
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        // Empty input clears the config: an existing file is deleted, a missing
                        // one counts as already cleared, and both paths toast and dismiss. If
                        // delete returns false nothing is posted and the dialog stays open.
                        if (TextUtils.isEmpty(inputText)) {
                            if (configFile != null && configFile.exists()) {
                                if (configFile != null && configFile.exists()) {
                                    if (configFile.delete()) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "toast_clear_ab_test"));
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                    hideKeyboard(AboutActivity.this);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "toast_clear_ab_test"));
                                        if (dialog != null) {
                                            dialog.dismiss();
                                            hideKeyboard(AboutActivity.this);
                                        }
                                    }
                                });
                            }
                        } else if (configFile != null) {
                            // Non-empty input replaces the file: delete any old one, create the
                            // parent folder when missing, then write the text as UTF-8.
                            if (configFile.exists()) {
                                configFile.delete();
                            }
                            if (!configFile.getParentFile().exists()) {
                                configFile.getParentFile().mkdirs();
                            }
                            try {
                                configFile.createNewFile();
                                OutputStream outputStream = new FileOutputStream(configFile);
                                String encoding = "UTF-8";
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, encoding);
                                BufferedWriter bw = new BufferedWriter(outputStreamWriter);
                                Log.d(TAG, "onClick: changeInfo = " + inputText);
                                bw.write(inputText);
                                bw.flush();
                                bw.close();
                                // Success feedback and dismissal are posted to the main-thread
                                // handler because this runs on the IO pool. On an exception only
                                // the stack trace is printed and the dialog stays open.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "toast_has_update_ab_test"));
                                        if (dialog != null) {
                                            dialog.dismiss();
                                            hideKeyboard(AboutActivity.this);
                                        }
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a plain-text report line by line in a StringBuilder, shows it in a dialog sized to
     * the screen, and lets the copy button put the same text on the clipboard.
     */
    private void showDeviceInfoDialog() {

        StringBuilder sb = new StringBuilder();

        String appName = mContext.getPackageName();
        // Suffix is the last package segment: for a package a.b.app it is "app".
        String appSuffix = appName.substring(appName.lastIndexOf(".") + 1);
        getPackageManager();
        String ver = "";
        ArchCompatManager apm = ArchCompatManager.getInstance(this);
        String ver2 = null;
        String processPkgName = null;

        try {
            String versionName = PackageManagerHelper.getInstance(this).getNativePackageInfo(getPackageName(), 0).versionName;
            String gfver = "";
            if (!TextUtils.isEmpty(gfver)) {
                versionName = gfver;
            }
            // ver becomes "<versionName>/64" or "<versionName>/32" from the current bit width.
            ver = versionName + "/";
            ver += apm.is64Bit() ? "64" : "32";
            // When a companion process package exists, ver2 holds its versionName labelled with
            // the opposite width. Without one, or after an exception, ver2 stays null and the
            // Assist line prints "null".
            processPkgName = apm.getProcessPackageName();
            if (!StringUtils.isEmpty(processPkgName)) {
                ver2 = PackageManagerHelper.getInstance(this).getNativePackageInfo(processPkgName, 0).versionName + "/";
                ver2 += apm.is64Bit() ? "32" : "64";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Debug builds add "-l" to the suffix shown in parentheses.
        if (LogUtil2.isDebug) {
            appSuffix += "-l";
        }

        String apkVersionCode = String.valueOf(DualaidApkInfoUser.getApkVersion(mContext));
        // For apk version 120 and versionName 3.1.0 on 64-bit with suffix app, this line reads
        // "VerCode: 120-3.1.0/64 (app)".
        sb.append("VerCode: " + apkVersionCode + "-" + ver + " (" + appSuffix + ")" +"\n");
        sb.append("SouceCodeVer: " + 9520  +"\n");
        sb.append("Assist: " + ver2 + "\n");
        String androidVer = DeviceInfoUtil.getSdkVersion();
        sb.append("AndroidVer:" + androidVer + "\n");
        String chidStr = DualaidApkInfoUser.getMainChId(mContext)+"-"+DualaidApkInfoUser.getSubChId(mContext);
        sb.append("ChId: " + chidStr);

        String androidId = ApkInfo.getAndroidId(mContext);
        String rid = UserInfoHelper.getInstance().getRid(mContext);
        String ssidStr = BiManager.getSSID();
        String imei = ApkInfo.getImei(mContext);
        List<String> imies = DeviceInfoUtil.getImeiList(mContext);
        // The builder is never empty here, so the newline ending the ChId line depends only on a
        // non-empty Android ID.
        if (!TextUtils.isEmpty(sb.toString()) && !TextUtils.isEmpty(androidId)) {
            sb.append("\n");
        }

        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(mContext);
        // VersionManager gets its context set before getUid is read.
        String uid = versionManager.getUid();
        if (!TextUtils.isEmpty(uid)) {
            sb.append("Uid: " + uid + "\n");
        }
        sb.append("Uqid: " + GameUtil.getIntance().getStatisticsUqid(mContext) + "\n");

        boolean isSy = SharedPrefsHelper.open(mContext, "sp_config").getBoolean("sp_key_is_sy_friends", false);
        sb.append("assistant: " + (isSy ? "1" : "0") + "\n");

        // Group line prints the display style code, then the formatted code and the base code in
        // parentheses.
        int code = DisplayStyleConfig.getDisplayStyle(mContext);
        sb.append("Group: " + code + " (" +
                StyleCodeUtil.formatStyleCodeWithSuffix(code, false) + "-" + StyleCodeUtil.getBaseStyleCode() +
                ")" + "\n");

        if (!TextUtils.isEmpty(androidId)) {
            sb.append("AndroidId: " + androidId + "\n");
        }

        if (!StringUtils.isEmpty(rid)) {
            sb.append("rid: " + rid + "\n");
        }

        if (!StringUtils.isEmpty(ssidStr)) {
            sb.append("ssid: " + ssidStr + "\n");
        }

        // The AB info line is added only when that info is non-empty.
        if(!TextUtils.isEmpty(AbTestConfig.getAbOutInfo()))
            sb.append("ab_info: " + AbTestConfig.getAbOutInfo()  +"\n");

        // Device line is brand/device/model/ro.product.name and ends without a newline.
        sb.append("Device: ");
        sb.append(Build.BRAND);
        sb.append("/");
        sb.append(Build.DEVICE);
        sb.append("/");
        sb.append(Build.MODEL);
        sb.append("/");
        sb.append(VersionManager.getSystemProperty("ro.product.name"));

        // A newline precedes IMEI only if it exists; list entries are joined by newlines with none
        // after the last, which is why the Jar line begins with one.
        if (!TextUtils.isEmpty(sb.toString()) && !TextUtils.isEmpty(imei)) {
            sb.append("\n");
        }
        if (!TextUtils.isEmpty(imei)) {
            sb.append("IMEI: " + imei);
        }
        if (!TextUtils.isEmpty(sb.toString()) && imies.size() > 0) {
            sb.append("\n");
        }
        for (int i = 0; i < imies.size(); i++) {
            sb.append("IMIES[" + i + "]: " + imies.get(i));
            if (i < imies.size() - 1) {
                sb.append("\n");
            }
        }

        // Jar line carries the ad module's version JSON obtained through AppJoint.
        sb.append("\nJar: " + AppJoint.service(IAdModule.class).getAdJarVerJson(mContext)+"\n");

        // Each of the three fixed package lookups adds a "name,versionCode" line only when
        // AppRepository knows the app and it reports a version.
        GaltenorAppInfo gms = AppRepository.getInstance(mContext).getAppByPackage("com.google.android.gms");
        if (gms != null){
            AppVersionBean versionBean = gms.getAppVersion(mContext);
            if (versionBean != null){
                String ssss = "GMS: " + versionBean.versionName+","+versionBean.versionCode;
                sb.append(ssss+"\n");
            }
        }

        GaltenorAppInfo appInfo = AppRepository.getInstance(mContext).getAppByPackage("com.android.vending");
        if (appInfo != null){
            AppVersionBean versionBean = appInfo.getAppVersion(mContext);
            if (versionBean != null){
                String ssss = "Play: " + versionBean.versionName+","+versionBean.versionCode;
                sb.append(ssss+"\n");
            }
        }

        GaltenorAppInfo gms_play = AppRepository.getInstance(mContext).getAppByPackage("com.google.android.play.games");
        if (gms_play != null){
            AppVersionBean versionBean = gms_play.getAppVersion(mContext);
            if (versionBean != null){
                String ssss = "Games: " + versionBean.versionName+","+versionBean.versionCode;
                sb.append(ssss+"\n");
            }
        }


        final Dialog infoDialog = new Dialog(mContext, R.style.pop_custom_dialog_theme);
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View curView = inflater.inflate(R.layout.dialog_info_layout, null, false);
        TextView textView = (TextView) curView.findViewById(R.id.tv_copy);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Copies the builder's text as it stands at click time, then closes the dialog.
                copyToClipboard(mContext, sb.toString());
                if (infoDialog.isShowing()) {
                    infoDialog.dismiss();
                }
            }
        });
        TextView tvContent = (TextView) curView.findViewById(R.id.tv_content);
        // Adds 15 extra pixels between lines with a multiplier of 1.0.
        tvContent.setLineSpacing(15, 1.0f);
        tvContent.setText(sb);
        infoDialog.setContentView(curView);
        infoDialog.setCanceledOnTouchOutside(false);
        Window window = infoDialog.getWindow();
        if (window != null) {
            // Dialog is screen width minus 50dp wide and two thirds of screen height tall: on 1080
            // × 2340 px at density 3 it is 930 × 1560 px.
            int height = getResources().getDisplayMetrics().heightPixels;
            int width = getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams param = window.getAttributes();
            param.width = width - DensityUtil.dip2px(mContext, 50f);
            param.height = 2 * height / 3;
            param.gravity = Gravity.CENTER;
            window.setAttributes(param);
        }
        if (!infoDialog.isShowing()) {
            infoDialog.show();
        }
    }


    /**
     * Uses the legacy text clipboard API; any failure is printed and the copied toast is skipped.
     */
    private void copyToClipboard(Context context, String content) {
        try {
            ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(content); // 复制
            ToastUtil.showToast(context, ResourceUtil2.getString(mContext,"toast_copyed"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showServerIp(TestHandleSetProxyBean bean, int callType) {
        if (bean != null) {
            ReginBean proxyInfo = new ReginBean();
            proxyInfo.ip = bean.ip;
            proxyInfo.port = bean.port;
            proxyInfo.pwd = bean.pwd;
            proxyInfo.key = bean.key;
            proxyInfo.setSupportKcp(bean.supportKcp);
            if (callType == 1) {
                if (proxyDialog1 != null && proxyDialog1 .isShowing() && !isFinishing()) {
                    proxyDialog1.update(proxyInfo);
                }
            } else if (callType == 2) {
                if (proxyDialog2 != null && proxyDialog2 .isShowing() && !isFinishing()) {
                    proxyDialog2.update(proxyInfo);
                }
            } else if (callType == 3) {
                if (proxyDialog3 != null && proxyDialog3 .isShowing() && !isFinishing()) {
                    proxyDialog3.update(proxyInfo);
                }
            } else if (callType == 6) {
                if (proxyDialog6 != null && proxyDialog6 .isShowing() && !isFinishing()) {
                    proxyDialog6.update(proxyInfo);
                }
            } else if (callType == 5) {
                if (proxyDialog5 != null && proxyDialog5 .isShowing() && !isFinishing()) {
                    proxyDialog5.update(proxyInfo);
                }
            } else if (callType == 4) {
                if (proxyDialog4 != null && proxyDialog4 .isShowing() && !isFinishing()) {
                    proxyDialog4.update(proxyInfo);
                }
            }
        }
    }

    /**
     * Shared listener for the proxy dialogs: a request for a remote node is forwarded to the
     * presenter with the dialog's prefix and connect flags, and is dropped when no presenter
     * exists.
     */
    private ProxySettingDialog.ProxySettingListener dialogListener = new ProxySettingDialog.ProxySettingListener() {
        @Override
        public void onRemoteIpRequested(int prefix, int connectFlags) {
            if (mPresenter != null) {
                ((AboutPresenter) mPresenter).requestServerIp(prefix, connectFlags);
            }

        }

    };

    @Override
    public void showLoading(String info) {
        super.showLoading(info);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }
}
