/*
 * Builds and shows the real-name verification dialogs: an entry form, an already-verified view, an
 * account-purchase form and an anti-addiction notice. It also tracks a daily limit of three failed
 * submissions and refreshes the cached verification status from the server. Most show methods
 * fetch server copy and lucky-draw config on the IO pool, then inflate one shared layout on the
 * main thread and store the dialog in a single static field that the other methods read. Callers
 * get the typed name and ID number through a VerifySubmitListener and report back through
 * onCommitFailed, updateVerifyError or dismissDialog. A close made through dismissDialog tags the
 * dialog so dismiss listeners can tell it from any other close, and the dialog clears the static
 * field when its window detaches.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.labels.BiLabels;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.AdultInfo;
import com.galtenor.kxqp.bean.RealNameBean;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.helper.AscentTaskHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Kept as one instance so that the view fields below, set by whichever dialog was built last, are
 * the ones that updateVerifyError and onCommitFailed later write to.
 */
public class RealNameAuthenticationDialogUtil {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private volatile static RealNameAuthenticationDialogUtil instance;
    /**
     * Static and shared by every show method. Each new show overwrites it,
     * TaggedDialog.onDetachedFromWindow sets it to null, and isDialogShowing, dismissDialog and
     * showVerifySuccessDialog act on whatever it holds at that moment.
     */
    private static TaggedDialog dialog;
    /**
     * Contact-support line found by setupProtocolLink. updateVerifyError shows it after a failed
     * attempt and hides it again after a success.
     */
    private TextView waiterTv;
    /**
     * Error line of the most recent form. The submit handlers hide it before each submission, and
     * updateVerifyError fills it and makes it visible.
     */
    private TextView errorMsgTv;
    /**
     * Rules text of the most recent dialog, rewritten by updateVerifyError with the
     * remaining-attempts warning.
     */
    private TextView contentTv;
    /**
     * Set only by showRealNameDialogV2, so it reflects the last V2 dialog shown. onCommitFailed
     * reads it to pick the anti-addiction rules text instead of the default rules2 text.
     */
    private boolean antiAddictionMode;

    private RealNameAuthenticationDialogUtil() {
    }

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from creating two instances.
     */
    public static RealNameAuthenticationDialogUtil getInstance() {
        if (instance == null) {
            synchronized (RealNameAuthenticationDialogUtil.class) {
                if (instance == null) {
                    instance = new RealNameAuthenticationDialogUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Callers must implement both methods. onSubmit receives the field text exactly as typed and
     * the lucky-draw bean fetched for the dialog, which may be null; run is what the
     * cancel-verification button in showRealNameDialog calls.
     */
    public interface VerifySubmitListener extends Runnable {
        void onSubmit(String realName, String idNumber, ShowLuckyDrawBean showLuckyDrawBean);
    }

    /**
     * @param isIdentified     是否已实名认证成功
     */
    public void showRealNameDialog(final Activity activity, boolean isIdentified, String realName, String idNumber, VerifySubmitListener submitListener, VerifySubmitListener cancelCallback) {
        // Unlike the other show methods, this one builds and shows the dialog on the calling
        // thread, which Android requires to be the main thread. A null or finishing activity gets
        // no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Replaces whatever dialog the shared field held; an earlier dialog that is still showing
        // is not dismissed here.
        dialog = new TaggedDialog(activity, R.style.theme_dialog_no_title2);
        View view = LayoutInflater.from(activity).inflate(R.layout.real_name_authentication_dialog_layout, null);

        SpannableString s = new SpannableString("已阅读并同意《实名认证服务协议》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the in-app web page by class name and passes the agreement address in the
                // url extra.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(activity.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                intent.putExtra("url", ServerUrls.identifyAgreementUrl);
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(activity.getResources().getColor(R.color.new_main_color));
            }
        };
        // The sentence is 16 characters long, and indices 6 to 16 cover the bracketed agreement
        // title, so only the title responds to taps.
        s.setSpan(clickableSpan, 6, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        final CheckBox checkBox = view.findViewById(R.id.check_box);
        TextView realNameInfoTv = view.findViewById(R.id.tv_real_name_info);
        LinearLayout llPortocol = view.findViewById(R.id.ll_portocol);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the title
        // would not react at all.
        realNameInfoTv.setMovementMethod(LinkMovementMethod.getInstance());
        realNameInfoTv.setText(s);

        // Only reports the change. The submit handler reads isChecked itself, and only while the
        // protocol row is not hidden.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isSelect) {
                BiEventClick click = new BiEventClick();
                click.button_name = "勾选《实名认证服务协议》";
                if (isSelect) {
                    click.button_function = "同意《实名认证服务协议》";
                } else {
                    click.button_function = "取消同意《实名认证服务协议》";
                }
                BiEventUploader.getInstance().uploadClickEvent(click);
            }
        });

        contentTv = view.findViewById(R.id.content_tv);
        // Besides wiring the support link, this sets waiterTv, which updateVerifyError shows after
        // a failed attempt.
        setupProtocolLink(view, activity);

        TextView titleTv = view.findViewById(R.id.title_tv);
        TextView cancelRealName = view.findViewById(R.id.cancel_real_name);
        EditText realNameEt = view.findViewById(R.id.real_name_et);
        EditText idNumberEt = view.findViewById(R.id.id_number_et);
        // Numeric raw input is applied only when the default keyboard is not one of the packages
        // listed in isDefaultInputMethodSupported. For the listed ones, the layout's own input
        // type is kept.
        if (!isDefaultInputMethodSupported(activity)) {
            idNumberEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        TextView commitTv = view.findViewById(R.id.commit_tv);
        //已实名认证成功
        if (isIdentified) {
            // Verified branch: the fields are read-only and show masked values. No fetch is made
            // and no dismiss listener is set, so closing never leads to the success layout.
            realNameEt.setEnabled(false);
            idNumberEt.setEnabled(false);
            contentTv.setVisibility(View.GONE);
            llPortocol.setVisibility(View.GONE);
            titleTv.setText(R.string.finish_identity_authentication);
            maskName(realName, realNameEt);
            maskIdNumber(idNumber, idNumberEt);
            commitTv.setText(R.string.ensure);
            // Plain dismiss without the dismiss_flag tag. Since this branch sets no dismiss
            // listener, nothing follows the close.
            commitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // The cancel-verification button appears only when UserInfoHelper reports the account
            // as not verified, even though the caller passed isIdentified as true.
            if (!UserInfoHelper.getInstance().isRealNameVerified(activity)) {
                cancelRealName.setVisibility(View.VISIBLE);
                llPortocol.setVisibility(View.GONE);
                cancelRealName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //上报点击“注销实名认证”
                        BiEventClick click = new BiEventClick();
                        click.current_page = "我的页面";
                        click.dialog_name = "已实名认证弹窗";
                        click.button_name = "注销实名认证按钮";
                        BiUploadHelper.getInstance().reportClick(click);
                        // Closes the dialog first and then runs the cancel callback, so the
                        // callback runs with the dialog already gone.
                        dismissDialog();
                        if (cancelCallback != null) {
                            cancelCallback.run();
                        }
                    }
                });
            }
        } else {
            // Unverified branch: the dialog is shown below straight away with the bare layout.
            // This IO task fills in the rules text, title and handlers once both blocking fetches
            // return.
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // Both fetches block on the network, so they run here on the IO pool rather
                    // than on the main thread.
                    ShowLuckyDrawBean showLuckyDrawBean = fetchLuckyDrawInfo(activity);
                    RealNameBean realNameBean = fetchRealNameInfo(activity);
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have closed while the fetches ran; touching its
                            // views then would be pointless.
                            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                Log.e("RealNameAuthenticationD", "showRealNameAuthenticationDialog: activity is finishing or destroyed");
                                return;
                            }
                            // A null field means this dialog's window detached while the fetches
                            // ran, so there is nothing left to fill in.
                            if (dialog == null) {
                                return;
                            }
                            contentTv.setVisibility(View.VISIBLE);
                            Spanned content;
                            // Server copy wins when present. Otherwise the test flags pick a
                            // bundled text in the order rules6, direct verify, three-day VIP; the
                            // first true flag is taken, and rules5 is the fallback.
                            if (realNameBean != null && !TextUtils.isEmpty(realNameBean.getCopywriting())) {
                                content = Html.fromHtml(realNameBean.getCopywriting());
                            } else {
                                int contentResId = R.string.real_name_authentication_rules5_with_warn;
                                if (AbTestConfig.isRules6Test()) {
                                    contentResId = R.string.real_name_authentication_rules6_with_warn;
                                } else if (AbTestConfig.isDirectVerifyTest()) {
                                    contentResId = R.string.real_name_authentication_rules8_with_warn;
                                } else if (AbTestConfig.isThreeDayVipTest()) {
                                    contentResId = R.string.real_name_authentication_rules7_with_warn;
                                }

                                // getWarnText also fills today's remaining-attempt count into the
                                // text; for example, after one failed attempt it shows 2.
                                content = Html.fromHtml(RealNameAuthenticationDialogUtil.this.getWarnText(activity, contentResId));
                            }
                            contentTv.setText(content);

                            // When the protocol row is hidden, the submit check below also skips
                            // the checkbox, so a submit goes through without it being ticked.
                            if (AbTestConfig.isProtocolHidden()) {
                                llPortocol.setVisibility(View.GONE);
                            } else {
                                llPortocol.setVisibility(View.VISIBLE);
                            }
                            titleTv.setText(R.string.real_name_authentication_title);
                            realNameEt.setEnabled(true);
                            idNumberEt.setEnabled(true);
                            commitTv.setText(R.string.comment_edit_submit);
                            // Stored on the instance so that updateVerifyError can reach this
                            // form's error line after the caller learns the result.
                            errorMsgTv = view.findViewById(R.id.error_msg_tv);
                            commitTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Checks run in this order: agreement, daily limit, empty
                                    // fields. Each failure returns before the listener is called.
                                    if (!checkBox.isChecked() && !AbTestConfig.isProtocolHidden()) {
                                        Toast.makeText(activity, R.string.please_check_protocol, Toast.LENGTH_SHORT).show();
                                        BiEventDialogShow show = new BiEventDialogShow();
                                        show.current_page = "我的页面";
                                        show.dialog_type = "toast";
                                        show.toast_name = "请勾选同意《实名认证服务协议》";
                                        BiEventUploader.getInstance().uploadDialogShowEvent(show);
                                        return;
                                    }
                                    // With three or more stored attempts, submitting stays blocked
                                    // until a later dialog build finds the server time past the
                                    // stored reset time and zeroes the count.
                                    if(isOverCommitLimit(activity)) {
                                        Toast.makeText(activity, R.string.over_test_times, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String realName = realNameEt.getText().toString();
                                    String idNumber = idNumberEt.getText().toString();

                                    // Only emptiness is checked here; any other text is passed on
                                    // exactly as typed.
                                    if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idNumber)) {
                                        ToastUtil.showToast(activity, activity.getString(R.string.info_error));
                                        return;
                                    }
                                    errorMsgTv.setVisibility(View.GONE);
                                    // The dialog stays open after a submit. It closes only through
                                    // dismissDialog or the user, and only a close made through
                                    // dismissDialog then shows the success layout.
                                    if (submitListener != null) {
                                        submitListener.onSubmit(realName, idNumber, showLuckyDrawBean);
                                    }
                                    BiEventClick click = new BiEventClick();
                                    click.dialog_name = "实名认证弹窗（可加速）";
                                    click.current_page = "我的页面";
                                    click.page_type = "弹框页";
                                    click.button_name = "提交按钮";
                                    BiUploadHelper.getInstance().reportClick(click);
                                }
                            });

                            // This listener is set only in the unverified branch. A close tagged
                            // by dismissDialog reuses the dialog for the success layout, while any
                            // other close just ends it.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if ("dismiss_flag".equals(((TaggedDialog) dialog).getTag())) {
                                        // The window's detach cleared the shared field before this
                                        // listener runs; the success layout reuses this dialog.
                                        RealNameAuthenticationDialogUtil.dialog = (TaggedDialog) dialog;
                                        showVerifySuccessDialog(activity);
                                    }
                                }
                            });
                            // Daily reset: once server time passes the stored next-midnight time,
                            // the attempt count goes back to 0. With no stored time, the default
                            // of 0 means any positive server time resets the count.
                            long lastCheckTime = SharedPrefsHelper.open(activity, "sp_config").getLong("sp_key_last_time_identification_authentication", 0L);
                            if (TimeUtil.getServerTime(activity) > lastCheckTime) {
                                SharedPrefsHelper.open(activity, "sp_config").putInt2("sp_key_real_name_commit_times", 0);
                            }
                        }
                    });
                }
            });
        }
        // This runs before the IO task finishes, so the views that task changes are already part
        // of this content.
        dialog.setContentView(view);

        // Width is the screen width less 60 dp, and the height wraps the content. For example, on
        // a 1080 px wide screen at 3.0 density, 60 dp is 180 px, giving 900 px.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            lp.width = mScreenWidth - DensityUtil.dpToPx(activity, 60.0F);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // The dialog name starts as the verified label and switches to the accelerated-form label
        // when isIdentified is false, so the report matches the branch taken.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            BiEventDialogShow show = new BiEventDialogShow();
            show.current_page = "我的页面";
            show.dialog_type = "弹窗";
            show.dialog_name = "已实名认证弹窗";
            if (!isIdentified) {
                show.dialog_name = "实名认证弹窗（可加速）";
            }
            BiUploadHelper.getInstance().reportDialogShow(show);
        }
    }

    /**
     * False both when no dialog has been built and after the last dialog's window detached,
     * because detaching clears the shared field.
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Reads the stored attempt count. Three or more, the same ceiling formatRemainingTimes and
     * showVerifyFailedToast use, blocks a submit.
     */
    private boolean isOverCommitLimit(Context context) {
        int commitTimes = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_real_name_commit_times", 0);
        final int MAX_COMMIT_COUNT = 3;
        if (commitTimes >= MAX_COMMIT_COUNT) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the first character and replaces each remaining one with an asterisk; a
     * three-character name becomes its first character followed by two asterisks. An empty name
     * leaves the field as it is.
     */
    private void maskName(String name, EditText realNameEt) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        realNameEt.setEnabled(false);
        final StringBuilder sb = new StringBuilder();
        String first = name.substring(0, 1);
        String surplus = name.substring(1);
        sb.append(first);
        for (int i = 0; i < surplus.length(); i++) {
            sb.append("*");
        }
        realNameEt.setText(sb);
    }

    /**
     * Keeps the first four and last four characters and stars the middle. An 18-character number
     * becomes 4 characters, 10 asterisks and 4 characters.
     */
    private void maskIdNumber(String idNumber, EditText idNumberEt) {
        if (TextUtils.isEmpty(idNumber)) {
            return;
        }
        idNumberEt.setEnabled(false);
        String first = idNumber.substring(0, 4);
        String last = idNumber.substring(idNumber.length() - 4);
        final StringBuilder sb = new StringBuilder();
        sb.append(first);
        for (int i = 0; i < idNumber.length() - 8; i++) {
            sb.append("*");
        }
        sb.append(last);
        idNumberEt.setText(sb);
    }

    /**
     * Tags the dialog before dismissing so listeners treat this as a close made through this
     * method. The unverified form's listener then shows the success layout, and the
     * ShortCutActivity listeners do not finish the activity. Does nothing when no dialog is
     * showing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setTag("dismiss_flag");
            dialog.dismiss();
        }
    }

    /**
     * An auth of -1 counts as success here and hides the support line. Any other value shows the
     * line and reports the display, but only when the line was not already visible. An empty
     * errorMsg falls back to the bundled error text, and the warning is rebuilt from toastRes with
     * the current remaining count.
     */
    public void updateVerifyError(Activity activity, int toastRes, String errorMsg, int auth) {
        boolean isSuccess = auth == -1;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (errorMsgTv != null) {
            errorMsgTv.setText(StringUtils.isEmpty(errorMsg) ? activity.getString(R.string.real_name_error_msg) : errorMsg);
            errorMsgTv.setVisibility(View.VISIBLE);
        }
        if (contentTv != null) {
            contentTv.setText(Html.fromHtml(getWarnText(activity, toastRes)));
        }
        if (waiterTv != null) {
            if (waiterTv.getVisibility() != View.VISIBLE && !isSuccess) {
                BiEventFeatureDisplay display = new BiEventFeatureDisplay();
                display.current_page = "实名认证弹窗（可加速）";
                display.setFunction_name("实名认证失败请联系客服，港澳台用户请联系客服");
                BiUploadHelper.getInstance().reportFeatureDisplay(display);
                waiterTv.setVisibility(View.VISIBLE);
            } else if (isSuccess && waiterTv.getVisibility() == View.VISIBLE) {
                waiterTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses the closed form dialog. It needs a non-null field and a dialog that is not showing,
     * which holds inside the form's dismiss listener once that listener has restored the field.
     */
    private void showVerifySuccessDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        //设置dialog宽度
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            lp.width = mScreenWidth - DensityUtil.dpToPx(activity, 60.0F);
        }
        // The form's listener is still attached. Clearing the tag keeps the success layout's own
        // close from passing the dismiss_flag test there, so the success layout is not shown a
        // second time.
        dialog.setTag(null);
        View view = LayoutInflater.from(activity).inflate(R.layout.real_name_authentication_succeed_layout, null);
        view.findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Untagged dismiss, so the form's listener ignores it and the flow ends here.
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Loads the resource text and passes it through formatRemainingTimes to fill in the attempt
     * count.
     */
    private String getWarnText(Context context, int resId) {
        String warn = context.getString(resId);
        warn = formatRemainingTimes(context, warn);
        return warn;
    }

    /**
     * Remaining equals 3 minus the stored attempts, floored at 0; 1 attempt gives 2, and 5 give 0.
     * Text that lacks the remaining-count phrase is returned unchanged, so String.format runs only
     * on texts that contain it.
     */
    private String formatRemainingTimes(Context context, String warn) {
        int maxCount = 3;
        int commitCount = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_real_name_commit_times", 0);
        int surplusNumber = maxCount - commitCount;
        if (surplusNumber < 0) {
            surplusNumber = 0;
        }
        if (warn.contains("今日剩余%s次")) {
            warn = String.format(warn, surplusNumber);
        }
        return warn;
    }

    /**
     * Makes a blocking network call, so callers run it on the IO pool. Returns null when the
     * package checked below is not installed, when the stored friends flag is true, when no
     * lucky-draw test is active, or when the response or its data is null.
     */
    public ShowLuckyDrawBean fetchLuckyDrawInfo(Context context) {
        boolean isInstallWX = GSUtil.isPackageInstalled(context, "com.tencent.mm");
        SharedPrefsHelper spConfig = SharedPrefsHelper.open(context, "sp_config");
        boolean isFriends = spConfig.getBoolean("sp_key_is_sy_friends", false);
        Log.d("RealNameAuthenticationD", "getLuckDrawInfo hasWx  " + isInstallWX + " isFriends " + isFriends);
        String txtCode = "";
        // The tests are checked in priority order, and the first true flag picks the config code
        // sent to the server.
        if (AbTestConfig.isAddGroupTest()) {
            txtCode = "identification_addgroup";
        } else if (AbTestConfig.isIdentificationTest()) {
            txtCode = "identification";
        } else if (AbTestConfig.isCsTest()) {
            txtCode = "identification_CS";
        }
        if (!isInstallWX || isFriends || StringUtils.isEmpty(txtCode)) {
            return null;
        }
        ShowLuckyDrawBean showLuckyDrawBean = null;
        Response<NewWxConfig> data = (Response) ApiManager2.create(ServerApi.class).getWxGuideConfig(NewWxConfig.getRequestBody(txtCode)).execute().result();
        if (data != null && data.getData() != null) {
            WXconfig wxconfig = data.getData().findNewWxConfig(txtCode);
            // A bean is returned whenever data arrived. Its flag is 1 when the code has a config
            // entry and 0 otherwise, and in the 0 case the attached config is null.
            boolean uploadFlag = wxconfig != null;
            showLuckyDrawBean = new ShowLuckyDrawBean(uploadFlag ? 1 : 0);
            showLuckyDrawBean.setMiniProgramConfig(wxconfig);
        }
        return showLuckyDrawBean;
    }

    /**
     * Blocking fetch of the server rules copy with 3000 ms timeouts. Returns null when execute2
     * gives no response, so callers fall back to bundled texts.
     */
    public RealNameBean fetchRealNameInfo(Context context) {
        ResponseCallExecutor responseCallExecutor = new ResponseCallExecutor<>(context);
        responseCallExecutor.setCall(ApiManager.getInstance().createCustomApi(context, 3000L, 3000L, "https://api.app-backend.example/").getRealNameInfo());
        ResponseData response = responseCallExecutor.execute2();
        if (response != null) {
            return (RealNameBean) response.data;
        }
        return null;
    }

    /**
     * Fetches on the IO pool, then builds the form on the main thread. antiAddiction selects the
     * rules text and the report labels, and is remembered for onCommitFailed.
     */
    public void showRealNameDialogV2(final Activity activity, final VerifySubmitListener listener, boolean antiAddiction, String currentPage, final GaltenorAppInfo appInfo) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Checked before the fetches to skip network work for a closing activity, and
                // again after them because the activity may close in between.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                final ShowLuckyDrawBean luckyDrawBeanValue =
                        fetchLuckyDrawInfo(activity);
                final RealNameBean realNameBean = fetchRealNameInfo(activity);

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            Log.e("RealNameAuthenticationD", "showRealNameAuthenticationDialogV2: activity is finishing or destroyed");
                            return;
                        }
                        dialog = new TaggedDialog(activity, R.style.theme_dialog_no_title2);
                        // Stored before the form is built so that an onCommitFailed for this form
                        // picks the matching warning text.
                        antiAddictionMode = antiAddiction;
                        if (appInfo != null && !TextUtils.equals(appInfo.fromPage, "启动页")
                                && !TextUtils.equals(appInfo.fromPage, "游戏详情页")
                                && !TextUtils.equals(appInfo.fromPage, "游戏榜单页")) {
                            TextUtils.equals(appInfo.fromPage, BiLabels.SearchResultLabels.searchResultPage);
                        }
                        View view = LayoutInflater.from(activity).inflate(R.layout.real_name_authentication_dialog_layout, null);

                        contentTv = view.findViewById(R.id.content_tv);
                        // Anti-addiction mode uses the same copy selection as the other forms;
                        // otherwise the bundled rules2 text is the fallback. Unlike
                        // showRealNameDialog, neither path fills in the remaining-attempt count
                        // here.
                        if (antiAddiction) {
                            Spanned content;
                            if (realNameBean != null && !TextUtils.isEmpty(realNameBean.getCopywriting())) {
                                content = Html.fromHtml(realNameBean.getCopywriting());
                            } else {
                                int contentResId = R.string.real_name_authentication_rules5_with_warn;
                                if (AbTestConfig.isRules6Test()) {
                                    contentResId = R.string.real_name_authentication_rules6_with_warn;
                                } else if (AbTestConfig.isDirectVerifyTest()) {
                                    contentResId = R.string.real_name_authentication_rules8_with_warn;
                                } else if (AbTestConfig.isThreeDayVipTest()) {
                                    contentResId = R.string.real_name_authentication_rules7_with_warn;
                                }
                                content = Html.fromHtml(activity.getString(contentResId));
                            }
                            contentTv.setText(content);
                        } else {
                            Spanned content = Html.fromHtml(activity.getString(R.string.real_name_authentication_rules2));
                            if (realNameBean != null && !TextUtils.isEmpty(realNameBean.getCopywriting())) {
                                content = Html.fromHtml(realNameBean.getCopywriting());
                            }
                            contentTv.setText(content);
                        }

                        // Called after contentTv is set; it also points waiterTv at this dialog's
                        // support line.
                        setupProtocolLink(view, activity);

                        SpannableString s = new SpannableString("已阅读并同意《实名认证服务协议》");
                        ClickableSpan clickableSpan = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(activity.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                                intent.putExtra("url", ServerUrls.identifyAgreementUrl);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(activity.getResources().getColor(R.color.new_main_color));
                            }
                        };
                        // Same span as in showRealNameDialog: only the bracketed title, indices 6
                        // to 16, opens the agreement.
                        s.setSpan(clickableSpan, 6, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        final CheckBox checkBox = view.findViewById(R.id.check_box);
                        TextView realNameInfoTv = view.findViewById(R.id.tv_real_name_info);
                        realNameInfoTv.setMovementMethod(LinkMovementMethod.getInstance());
                        realNameInfoTv.setText(s);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton checkBox, boolean isSelect) {
                                BiEventClick click = new BiEventClick();
                                click.button_name = "勾选《实名认证服务协议》";
                                if (isSelect) {
                                    click.button_function = "同意《实名认证服务协议》";
                                } else {
                                    click.button_function = "取消同意《实名认证服务协议》";
                                }
                                BiEventUploader.getInstance().uploadClickEvent(click);
                            }
                        });


                        TextView titleTv = view.findViewById(R.id.title_tv);
                        EditText realNameEt = view.findViewById(R.id.real_name_et);
                        EditText idNumberEt = view.findViewById(R.id.id_number_et);
                        // Same keyboard rule as showRealNameDialog: numeric raw input only when
                        // the default keyboard is not one of the listed packages.
                        if (!isDefaultInputMethodSupported(activity)) {
                            idNumberEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        TextView commitTv = view.findViewById(R.id.commit_tv);
                        contentTv.setVisibility(View.VISIBLE);
                        titleTv.setText(R.string.real_name_authentication_title);
                        realNameEt.setEnabled(true);
                        idNumberEt.setEnabled(true);
                        commitTv.setText(R.string.comment_edit_submit);
                        errorMsgTv = view.findViewById(R.id.error_msg_tv);

                        View llPortocol = view.findViewById(R.id.ll_portocol);

                        if (AbTestConfig.isProtocolHidden()) {
                            llPortocol.setVisibility(View.GONE);
                        } else {
                            llPortocol.setVisibility(View.VISIBLE);
                        }

                        // Same checks as showRealNameDialog, except that empty fields are ignored
                        // without a toast and the report page comes from currentPage.
                        commitTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!checkBox.isChecked() && !AbTestConfig.isProtocolHidden()) {
                                    Toast.makeText(activity, R.string.please_check_protocol, Toast.LENGTH_SHORT).show();
                                    BiEventDialogShow show = new BiEventDialogShow();
                                    show.current_page = currentPage;
                                    show.dialog_type = "toast";
                                    show.toast_name = "请勾选同意《实名认证服务协议》";
                                    BiEventUploader.getInstance().uploadDialogShowEvent(show);
                                    return;
                                }
                                if(isOverCommitLimit(activity)) {
                                    Toast.makeText(activity, R.string.over_test_times, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String realName = realNameEt.getText().toString();
                                String idNumber = idNumberEt.getText().toString();

                                if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idNumber)) {
                                    errorMsgTv.setVisibility(View.GONE);
                                    if (listener != null) {
                                        listener.onSubmit(realName, idNumber, luckyDrawBeanValue);
                                    }
                                    BiEventClick click = new BiEventClick();
                                    // The report's dialog label follows the mode, matching the
                                    // show report made below.
                                    if (antiAddiction) {
                                        click.dialog_name = "实名认证弹窗（可加速）";
                                    } else {
                                        click.dialog_name = "实名认证弹窗(玩游戏)";
                                    }
                                    click.current_page = currentPage;
                                    click.page_type = "弹框页";
                                    click.button_name = "提交按钮";
                                    BiUploadHelper.getInstance().reportClick(click);
                                }
                            }
                        });
                        dialog.setContentView(view);
                        // Only inside ShortCutActivity does a close not made through dismissDialog
                        // finish the activity. A tagged close leaves the activity running.
                        if (activity instanceof ShortCutActivity) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!"dismiss_flag".equals(((TaggedDialog) dialog).getTag())) {
                                        activity.finish();
                                    }
                                }
                            });
                        }
                        Window window = dialog.getWindow();
                        if (window != null) {
                            WindowManager.LayoutParams lp = window.getAttributes();
                            int mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                            int mScreenHeight = activity.getResources().getDisplayMetrics().heightPixels;
                            // In landscape, the screen height less 60 dp sets the width, so the
                            // dialog width is taken from the screen's other side than in portrait.
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                //竖屏宽度
                                lp.width = mScreenWidth - DensityUtil.dpToPx(activity, 60.0F);
                            } else {
                                //横屏宽度
                                lp.width = mScreenHeight - DensityUtil.dpToPx(activity, 60.0F);
                            }
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            // Applies the edited width and height to the window.
                            window.setAttributes(lp);
                        }
                        // Same daily reset as in showRealNameDialog, run each time this form is
                        // built.
                        long lastCheckTime = SharedPrefsHelper.open(activity, "sp_config").getLong("sp_key_last_time_identification_authentication", 0L);
                        if (TimeUtil.getServerTime(activity) > lastCheckTime) {
                            SharedPrefsHelper.open(activity, "sp_config").putInt2("sp_key_real_name_commit_times", 0);
                        }
                        // Shows the dialog only if it is not already showing.
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                        BiEventDialogShow show = new BiEventDialogShow();
                        show.current_page = currentPage;
                        show.dialog_type = "弹窗";
                        // The game package and id are attached to the report only when appInfo is
                        // given.
                        if (appInfo != null) {
                            show.game_packagename = appInfo.appPackageName;
                            show.set__items("game", appInfo.datafinder_game_id);
                        }
                        if (antiAddiction) {
                            show.dialog_name = "实名认证弹窗（可加速）";
                        } else {
                            show.dialog_name = "实名认证弹窗(玩游戏)";
                        }
                        BiUploadHelper.getInstance().reportDialogShow(show);
                    }
                });
            }
        });
    }

    /**
     * 购号专用
     */
    public void showRealNameDialogForBuyAccount(final Activity activity, final VerifySubmitListener listener, String currentPage) {
        // Same flow as showRealNameDialogV2 in anti-addiction form, but antiAddictionMode is left
        // unchanged and the report labels are fixed to the accelerated form.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                final ShowLuckyDrawBean luckyDrawBeanValue =
                        fetchLuckyDrawInfo(activity);
                final RealNameBean realNameBean = fetchRealNameInfo(activity);

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            Log.e("RealNameAuthenticationD", "showRealNameAuthenticationDialogV2ForBuyAccount: activity is finishing or destroyed");

                            return;
                        }
                        dialog = new TaggedDialog(activity, R.style.theme_dialog_no_title2);
                        View view = LayoutInflater.from(activity).inflate(R.layout.real_name_authentication_dialog_layout, null);

                        contentTv = view.findViewById(R.id.content_tv);
                        Spanned content;
                        if (realNameBean != null && !TextUtils.isEmpty(realNameBean.getCopywriting())) {
                            content = Html.fromHtml(realNameBean.getCopywriting());
                        } else {
                            int contentResId = R.string.real_name_authentication_rules5_with_warn;
                            if (AbTestConfig.isRules6Test()) {
                                contentResId = R.string.real_name_authentication_rules6_with_warn;
                            } else if (AbTestConfig.isDirectVerifyTest()) {
                                contentResId = R.string.real_name_authentication_rules8_with_warn;
                            } else if (AbTestConfig.isThreeDayVipTest()) {
                                contentResId = R.string.real_name_authentication_rules7_with_warn;
                            }
                            content = Html.fromHtml(activity.getString(contentResId));
                        }
                        contentTv.setText(content);

                        setupProtocolLink(view, activity);

                        SpannableString s = new SpannableString("已阅读并同意《实名认证服务协议》");
                        ClickableSpan clickableSpan = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(activity.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                                intent.putExtra("url", ServerUrls.identifyAgreementUrl);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(activity.getResources().getColor(R.color.new_main_color));
                            }
                        };
                        s.setSpan(clickableSpan, 6, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        final CheckBox checkBox = view.findViewById(R.id.check_box);
                        TextView realNameInfoTv = view.findViewById(R.id.tv_real_name_info);
                        realNameInfoTv.setMovementMethod(LinkMovementMethod.getInstance());
                        realNameInfoTv.setText(s);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton checkBox, boolean isSelect) {
                                BiEventClick click = new BiEventClick();
                                click.button_name = "勾选《实名认证服务协议》";
                                if (isSelect) {
                                    click.button_function = "同意《实名认证服务协议》";
                                } else {
                                    click.button_function = "取消同意《实名认证服务协议》";
                                }
                                BiEventUploader.getInstance().uploadClickEvent(click);
                            }
                        });


                        TextView titleTv = view.findViewById(R.id.title_tv);
                        EditText realNameEt = view.findViewById(R.id.real_name_et);
                        EditText idNumberEt = view.findViewById(R.id.id_number_et);
                        if (!isDefaultInputMethodSupported(activity)) {
                            idNumberEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        TextView commitTv = view.findViewById(R.id.commit_tv);
                        contentTv.setVisibility(View.VISIBLE);
                        titleTv.setText(R.string.real_name_authentication_title);
                        realNameEt.setEnabled(true);
                        idNumberEt.setEnabled(true);
                        commitTv.setText(R.string.comment_edit_submit);
                        errorMsgTv = view.findViewById(R.id.error_msg_tv);

                        View llPortocol = view.findViewById(R.id.ll_portocol);

                        if (AbTestConfig.isProtocolHidden()) {
                            llPortocol.setVisibility(View.GONE);
                        } else {
                            llPortocol.setVisibility(View.VISIBLE);
                        }

                        commitTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!checkBox.isChecked() && !AbTestConfig.isProtocolHidden()) {
                                    Toast.makeText(activity, R.string.please_check_protocol, Toast.LENGTH_SHORT).show();
                                    BiEventDialogShow show = new BiEventDialogShow();
                                    show.current_page = currentPage;
                                    show.dialog_type = "toast";
                                    show.toast_name = "请勾选同意《实名认证服务协议》";
                                    BiEventUploader.getInstance().uploadDialogShowEvent(show);
                                    return;
                                }
                                if(isOverCommitLimit(activity)) {
                                    Toast.makeText(activity, R.string.over_test_times, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String realName = realNameEt.getText().toString();
                                String idNumber = idNumberEt.getText().toString();

                                if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idNumber)) {
                                    errorMsgTv.setVisibility(View.GONE);
                                    if (listener != null) {
                                        listener.onSubmit(realName, idNumber, luckyDrawBeanValue);
                                    }
                                    BiEventClick click = new BiEventClick();
                                    click.dialog_name = "实名认证弹窗（可加速）";
                                    click.current_page = currentPage;
                                    click.page_type = "弹框页";
                                    click.button_name = "提交按钮";
                                    BiUploadHelper.getInstance().reportClick(click);
                                }
                            }
                        });
                        dialog.setContentView(view);
                        if (activity instanceof ShortCutActivity) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!"dismiss_flag".equals(((TaggedDialog) dialog).getTag())) {
                                        activity.finish();
                                    }
                                }
                            });
                        }
                        Window window = dialog.getWindow();
                        if (window != null) {
                            WindowManager.LayoutParams lp = window.getAttributes();
                            int mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                            int mScreenHeight = activity.getResources().getDisplayMetrics().heightPixels;
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                //竖屏宽度
                                lp.width = mScreenWidth - DensityUtil.dpToPx(activity, 60.0F);
                            } else {
                                //横屏宽度
                                lp.width = mScreenHeight - DensityUtil.dpToPx(activity, 60.0F);
                            }
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(lp);
                        }
                        long lastCheckTime = SharedPrefsHelper.open(activity, "sp_config").getLong("sp_key_last_time_identification_authentication", 0L);
                        if (TimeUtil.getServerTime(activity) > lastCheckTime) {
                            SharedPrefsHelper.open(activity, "sp_config").putInt2("sp_key_real_name_commit_times", 0);
                        }
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                        BiEventDialogShow show = new BiEventDialogShow();
                        show.current_page = currentPage;
                        show.dialog_type = "弹窗";
                        show.dialog_name = "实名认证弹窗（可加速）";
                        BiUploadHelper.getInstance().reportDialogShow(show);
                    }
                });
            }
        });
    }

    /**
     * 展示防沉迷提示弹窗
     */
    public void showAntiAddictionDialog(Activity activity, Runnable startGame, VerifySubmitListener listener, String currentPage, final GaltenorAppInfo appInfo, boolean wantToCheckLuckDraw) {
        // Only the activity state is checked before the IO task; the later main-thread step checks
        // again.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The lucky-draw result is discarded here; the form opened afterwards fetches its
                // own.
                fetchLuckyDrawInfo(activity);
                final RealNameBean realNameBean = fetchRealNameInfo(activity);
                // In the direct-verify test, unless the caller asked to check the lucky draw, the
                // notice is skipped and the form opens at once. The click report mimics a press of
                // the verify button. Calling showRealNameDialogV2 from this IO thread works
                // because it does its own thread switching.
                if (AbTestConfig.isDirectVerifyTest() && !wantToCheckLuckDraw) {
                    showRealNameDialogV2(activity, listener, true, currentPage, appInfo);
                    BiEventClick click = new BiEventClick();
                    click.dialog_name = "防沉迷提示弹窗";
                    click.current_page = currentPage;
                    click.page_type = "弹框页";
                    click.button_name = "实名认证按钮";
                    BiUploadHelper.getInstance().reportClick(click);
                    return;
                }

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            Log.e("RealNameAuthenticationD", "showRealNameAuthenticationDialogV3: activity is finishing or destroyed");
                            return;
                        }
                        dialog = new TaggedDialog(activity, R.style.theme_dialog_no_title2);
                        View view = LayoutInflater.from(activity).inflate(R.layout.real_name_authentication_dialog_layout, null);

                        contentTv = view.findViewById(R.id.content_tv);
                        View llPortocol = view.findViewById(R.id.ll_portocol);

                        // The notice has no agreement row. The input fields and submit button are
                        // hidden below, leaving only the two choice buttons.
                        llPortocol.setVisibility(View.GONE);

                        Spanned content;
                        if (realNameBean != null && !TextUtils.isEmpty(realNameBean.getCopywriting())) {
                            content = Html.fromHtml(realNameBean.getCopywriting());
                        } else {
                            int contentResId = R.string.real_name_authentication_rules5_with_warn;
                            if (AbTestConfig.isRules6Test()) {
                                contentResId = R.string.real_name_authentication_rules6_with_warn;
                            } else if (AbTestConfig.isDirectVerifyTest()) {
                                contentResId = R.string.real_name_authentication_rules8_with_warn;
                            } else if (AbTestConfig.isThreeDayVipTest()) {
                                contentResId = R.string.real_name_authentication_rules7_with_warn;
                            }
                            content = Html.fromHtml(activity.getString(contentResId));
                        }
                        if (appInfo != null && !TextUtils.equals(appInfo.fromPage, "启动页")
                                && !TextUtils.equals(appInfo.fromPage, "游戏详情页")
                                && !TextUtils.equals(appInfo.fromPage, "游戏榜单页")) {
                            TextUtils.equals(appInfo.fromPage, BiLabels.SearchResultLabels.searchResultPage);
                        }
                        contentTv.setText(content);

                        setupProtocolLink(view, activity);


                        TextView titleTv = view.findViewById(R.id.title_tv);
                        EditText realNameEt = view.findViewById(R.id.real_name_et);
                        EditText idNumberEt = view.findViewById(R.id.id_number_et);
                        realNameEt.setVisibility(View.GONE);
                        idNumberEt.setVisibility(View.GONE);
                        TextView commitTv = view.findViewById(R.id.commit_tv);
                        commitTv.setVisibility(View.GONE);
                        contentTv.setVisibility(View.VISIBLE);
                        titleTv.setText(R.string.anti_addiction_warn);

                        view.findViewById(R.id.real_name_verify_layout).setVisibility(View.VISIBLE);
                        // Closes through dismissDialog first, so the ShortCutActivity listener
                        // does not finish the activity, then starts the game.
                        view.findViewById(R.id.launch_game).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                                startGame.run();
                                BiEventClick click = new BiEventClick();
                                click.dialog_name = "防沉迷提示弹窗";
                                click.current_page = currentPage;
                                click.page_type = "弹框页";
                                click.button_name = "启动游戏（不加速）按钮";
                                BiUploadHelper.getInstance().reportClick(click);
                            }
                        });
                        // Closes the notice the same tagged way and opens the form in
                        // anti-addiction mode, which fetches again on the IO pool.
                        view.findViewById(R.id.show_real_name_verify_dialog).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                                showRealNameDialogV2(activity, listener, true, currentPage, appInfo);
                                BiEventClick click = new BiEventClick();
                                click.dialog_name = "防沉迷提示弹窗";
                                click.current_page = currentPage;
                                click.page_type = "弹框页";
                                click.button_name = "实名认证按钮";
                                BiUploadHelper.getInstance().reportClick(click);
                            }
                        });

                        dialog.setContentView(view);
                        if (activity instanceof ShortCutActivity) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!"dismiss_flag".equals(((TaggedDialog) dialog).getTag())) {
                                        activity.finish();
                                    }
                                }
                            });
                        }
                        Window window = dialog.getWindow();
                        if (window != null) {
                            WindowManager.LayoutParams lp = window.getAttributes();
                            int mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                            lp.width = mScreenWidth - DensityUtil.dpToPx(activity, 60.0F);
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        }
                        long lastCheckTime = SharedPrefsHelper.open(activity, "sp_config").getLong("sp_key_last_time_identification_authentication", 0L);
                        if (TimeUtil.getServerTime(activity) > lastCheckTime) {
                            SharedPrefsHelper.open(activity, "sp_config").putInt2("sp_key_real_name_commit_times", 0);
                        }
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                        BiEventDialogShow show = new BiEventDialogShow();
                        show.current_page = currentPage;
                        show.dialog_type = "弹窗";
                        show.dialog_name = "防沉迷提示弹窗";
                        if (appInfo != null) {
                            show.game_packagename = appInfo.appPackageName;
                            show.set__items("game", appInfo.datafinder_game_id);
                        }
                        BiUploadHelper.getInstance().reportDialogShow(show);
                    }
                });
            }
        });
    }

    /**
     * Finds the support line, stores it in waiterTv and makes its tail a link to the contact
     * configured in sp_total_info. When the layout has no such line, waiterTv becomes null and the
     * method returns.
     */
    public void setupProtocolLink(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        waiterTv = view.findViewById(R.id.tv_connect_waiter);
        if (waiterTv == null) {
            return;
        }
        String tips = activity.getResources().getString(R.string.real_name_info);
        // The link starts at index 74 for text beginning with Real and longer than 74 characters,
        // and at 14 otherwise. In both cases it runs to the end of the text.
        int start = !StringUtils.isEmpty(tips) && tips.startsWith("Real") && tips.length() > 74 ? 74 : 14;
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(tips);
        spannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SharedPrefsHelper sp = SharedPrefsHelper.open(activity, "sp_total_info");
                // An empty stored value is passed to QqPublicNumber.launchQq as it is.
                String qqConfig = sp.getString("google_account_sell_qq_qgk", "");
                QqPublicNumber.launchQq(activity, qqConfig);
                BiUploadHelper.getInstance().reportDialogClick("实名认证弹窗（可加速）", "实名认证弹窗（可加速）", "实名认证失败/港澳台用户，请联系客服", "");
            }
        }, start, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        waiterTv.setMovementMethod(LinkMovementMethod.getInstance());
        waiterTv.setText(spannableBuilder);
    }

    /**
     * Stores the next midnight after the current server time, in the default time zone, as the
     * reset time. Milliseconds are not cleared, so a server time of 15:20:07.450 becomes
     * 00:00:00.450 the next day. The show methods compare server time against this value to reset
     * the attempt count.
     */
    public static void setLastTimeToTomorrow(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtil.getServerTime(context));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        SharedPrefsHelper.open(context, "sp_config").putLong3("sp_key_last_time_identification_authentication", calendar.getTimeInMillis());
    }

    /**
     * Counts a failed attempt, except for auth -101, and starts the reset window on the first one.
     * Refreshes the open form's error line and warning on the main thread.
     */
    public void onCommitFailed(final Activity activity, final String errorMsg, final int auth) {
        int commitTimes = SharedPrefsHelper.open(activity, "sp_config").getInt("sp_key_real_name_commit_times", 0);
        // 返回 -101 时不计入提交次数
        if (auth != -101) {
            commitTimes++;
        }
        // Only a count of exactly 1 sets the reset time, so the window runs to the next midnight
        // after the first attempt. Going from 0 to 1 sets it; going from 1 to 2 leaves it.
        if (commitTimes == 1) {
            setLastTimeToTomorrow(activity);
        }
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // Uses the rules2 text unless the last V2 dialog was in anti-addiction mode, which
                // uses the same test-flag selection as the forms.
                int resId = R.string.real_name_authentication_rules2_with_warn;
                if (antiAddictionMode) {
                    resId = R.string.real_name_authentication_rules5_with_warn;
                    if (AbTestConfig.isRules6Test()) {
                        resId = R.string.real_name_authentication_rules6_with_warn;
                    } else if (AbTestConfig.isDirectVerifyTest()) {
                        resId = R.string.real_name_authentication_rules8_with_warn;
                    } else if (AbTestConfig.isThreeDayVipTest()) {
                        resId = R.string.real_name_authentication_rules7_with_warn;
                    }
                }
                // getInstance returns this same object, so the fields written by the last dialog
                // built are the ones updated.
                getInstance().updateVerifyError(activity, resId, errorMsg, auth);
            }
        });
        // When this is called on the main thread, the write is issued before the posted runnable
        // runs, so the warning's remaining count already includes this failure.
        SharedPrefsHelper.open(activity, "sp_config").putInt2("sp_key_real_name_commit_times", commitTimes);
    }

    /**
     * Same counting as onCommitFailed, but without the -101 exception and without touching the
     * dialog.
     */
    public void increaseCommitTimes(Context context) {
        int commitTimes = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_real_name_commit_times", 0);
        commitTimes++;
        if (commitTimes == 1) {
            setLastTimeToTomorrow(context);
        }
        SharedPrefsHelper.open(context, "sp_config").putInt2("sp_key_real_name_commit_times", commitTimes);
    }

    /**
     * Remaining equals 3 minus the stored attempts, floored at 0. At 0 the final-failure text is
     * shown; otherwise the count is formatted into the text, so 1 attempt gives 2. The shown text
     * is also the reported toast name.
     */
    public void showVerifyFailedToast(Context context, String currentPage) {
        int maxCount = 3;
        int commitTimes = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_real_name_commit_times", 0);
        int remainingTimes = maxCount - commitTimes;
        if (remainingTimes < 0) {
            remainingTimes = 0;
        }
        BiEventDialogShow show = new BiEventDialogShow();
        show.dialog_type = "toast";
        String text = remainingTimes == 0 ? context.getString(R.string.real_name_verify_failed2) : String.format(context.getString(R.string.real_name_verify_failed), remainingTimes);
        ToastUtil.showToast(context, text, Toast.LENGTH_SHORT);
        show.toast_name = text;
        show.current_page = currentPage;
        BiUploadHelper.getInstance().reportDialogShow(show);
    }

    /**
     * Shows the message and reports it as a toast for the given page.
     */
    public void showToast(Context context, String currentPage, String msg) {
        BiEventDialogShow show = new BiEventDialogShow();
        show.dialog_type = "toast";
        ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
        show.toast_name = msg;
        show.current_page = currentPage;
        BiUploadHelper.getInstance().reportDialogShow(show);
    }

    /**
     * 判断默认输入法是否为列表中的输入法
     */
    private boolean isDefaultInputMethodSupported(Context context) {
        // The setting holds a component name in package/class form, and only the part before the
        // first slash is compared with the three packages below. An empty or missing setting
        // returns false.
        String defaultInput = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        Log.d("RealNameAuthenticationD", "defaultInput = " + defaultInput);
        if (!TextUtils.isEmpty(defaultInput)) {
            String[] temp = defaultInput.split("/");
            if (temp != null && temp.length > 0) {
                if (TextUtils.equals(temp[0], "com.samsung.android.honeyboard")
                        || TextUtils.equals(temp[0], "com.google.android.inputmethod.latin")
                        || TextUtils.equals(temp[0], "com.baidu.input_bbk.service")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The action is the package name followed directly by the suffix, with no separator between
     * them, so receivers must build it the same way.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + "action.refresh.real.name.verify");
        context.sendBroadcast(intent);
    }

    /**
     * Re-reads verification from the server at most once a day for each status, stores the result
     * under user or device keys, and broadcasts a refresh.
     */
    public static void refreshVerifyStatus(Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                // hasLogined holds isRealNameVerified. It drives both the cache test and the
                // choice between the USER_ and DEVICE_ keys.
                boolean hasLogined = UserInfoHelper.getInstance().isRealNameVerified(context);
                long lastRefreshTime = sp.getLong("REAL_NAME_FRESH_TIME", 0);
                boolean lastLoginStatus = sp.getBoolean("REAL_NAME_FRESH_LOGIN_STATUS", false);
                // Math.abs makes a stored time in the future count as recent as well.
                long delta = Math.abs(System.currentTimeMillis() - lastRefreshTime);
                // The request is skipped only when a refresh time exists, is less than 24 hours
                // (86,400,000 ms) old, and was saved with the same status. A change of status
                // forces a new request.
                if (!(sp.contains("REAL_NAME_FRESH_TIME") && (delta < 24 * 60 * 60 * 1000L) && hasLogined == lastLoginStatus)) {
                    Map map = new HashMap<>();
                    map.put("rid", UserInfoHelper.getInstance().getUserId(context));
                    map.put("aid", GameUtil2.getInstance().getAppChannel(context));
                    Log.d("RealNameAuthenticationD", "subscribe: requestBody:" + map);
                    ResponseCallExecutor responseCallExecutor = new ResponseCallExecutor<>(context);
                    responseCallExecutor.setCall(ApiManager.getInstance().createJsonObjectApi(context, 15000L, 15000L, "https://api.app-backend.example/").reportWxUnionId(map));
                    ResponseData responseData = responseCallExecutor.execute2();
                    Log.e("RealNameAuthenticationD", "USER_VERIFY RealNameAuthenticationDialogUtil/responseData code: " + (responseData != null ? String.valueOf(responseData.code) : "null"));
                    // Code 0 means success here. The time and status are saved even when no data
                    // comes back, and that still holds off requests for a day with no broadcast
                    // sent.
                    if (responseData != null && responseData.code == 0) {
                        sp.edit().putLong("REAL_NAME_FRESH_TIME", System.currentTimeMillis()).apply();
                        sp.edit().putBoolean("REAL_NAME_FRESH_LOGIN_STATUS", hasLogined).apply();
                        UserInfoHelper helper = UserInfoHelper.getInstance();
                        AdultInfo adultInfo = (AdultInfo) responseData.data;
                        if (adultInfo != null) {
                            // A verified result stores flag 1, the adult value, the name and the
                            // ID number. An unverified one sets them to 0 and empty strings.
                            if (adultInfo.isVerified) {
                                if (hasLogined) {
                                    helper.putEncryptedInt(sp, "USER_REAL_NAME_VERIFY", 1);
                                    helper.putEncryptedInt(sp, "USER_IS_ADULT", adultInfo.isAdult);
                                    helper.putEncryptedString(sp, "USER_REAL_NAME", adultInfo.realUsername);
                                    helper.putEncryptedString(sp, "USER_ID_NUMBER", adultInfo.idNumber);
                                } else {
                                    helper.putEncryptedInt(sp, "DEVICE_ID_VERIFY", 1);
                                    helper.putEncryptedInt(sp, "DEVICE_IS_ADULT", adultInfo.isAdult);
                                    helper.putEncryptedString(sp, "DEVICE_REAL_NAME", adultInfo.realUsername);
                                    helper.putEncryptedString(sp, "DEVICE_ID_NUMBER", adultInfo.idNumber);
                                }
                            } else {
                                if (hasLogined) {
                                    helper.putEncryptedInt(sp, "USER_REAL_NAME_VERIFY", 0);
                                    helper.putEncryptedInt(sp, "USER_IS_ADULT", 0);
                                    helper.putEncryptedString(sp, "USER_REAL_NAME", "");
                                    helper.putEncryptedString(sp, "USER_ID_NUMBER", "");
                                } else {
                                    helper.putEncryptedInt(sp, "DEVICE_ID_VERIFY", 0);
                                    helper.putEncryptedInt(sp, "DEVICE_IS_ADULT", 0);
                                    helper.putEncryptedString(sp, "DEVICE_REAL_NAME", "");
                                    helper.putEncryptedString(sp, "DEVICE_ID_NUMBER", "");
                                }
                            }
                            // The broadcast is sent only after data was written.
                            sendRefreshBroadcast(context);
                        }
                    }
                } else {
                    Log.e("RealNameAuthenticationD", "refreshVerify: ignore");
                }
            }
        });
    }

    /**
     * Only the three-day VIP test triggers the prize request.
     */
    public void checkThreeDayVip(Context context) {
        if (!AbTestConfig.isThreeDayVipTest()) {
            return;
        }
        requestThreeDayVip(context);
    }

    private void requestThreeDayVip(final Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    com.galtenor.kxqp.gs.appstore.model.ResponseData data = AscentTaskHelper.getInstance(context).fetchPrize(context, "userTrueNameAuth");
                    // This endpoint signals success with code 1, unlike the refresh call in
                    // refreshVerifyStatus, which uses 0.
                    if (data != null && data.code == 1) {
                        AscentTaskHelper.AscentPrize ascentPrize = (AscentTaskHelper.AscentPrize) data.data;
                        if (ascentPrize != null) {
                            // Opens USERINFO in multi-process mode on API 11 and later.
                            SharedPreferences sp = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

                            // Updates the VIP level, stores the end time as a string and sets the
                            // offer flag, then broadcasts update_user_info with the new level.
                            VipManager.getInstance(context).updateVipLevel(ascentPrize.vip);
                            UserInfoHelper.getInstance().putEncryptedString(sp, "END_TIME", String.valueOf(ascentPrize.endTime));
                            UserInfoHelper.getInstance().putEncryptedInt(sp, "OFFER_VIP", 1);

                            Intent intent = new Intent("update_user_info");
                            intent.putExtra("vip", ascentPrize.vip);
                            context.sendBroadcast(intent);

                            ToastUtil.showToast(context, context.getString(R.string.toast_get_three_days_vip));
                            BiUploadHelper.getInstance().reportToastShowWithType("3天VIP领取成功，可使用高速线路加速游戏~", "", "toast");
                        }
                    } else {
                        // On failure, the server message is shown if present; otherwise a generic
                        // busy text is shown.
                        String msg = data != null ? data.msg : "";
                        if (!StringUtils.isEmpty(msg)) {
                            ToastUtil.showToast(context, msg);
                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.server_busy));
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the fetch or the writes is printed and swallowed, so the
                    // caller gets no signal.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Dialog with a string tag. dismissDialog sets the tag to dismiss_flag so dismiss listeners
     * can tell a close made through it from any other close.
     */
    public static class TaggedDialog extends Dialog {
        private String tag;

        public TaggedDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Clearing the shared field on detach makes isDialogShowing return false. It also
            // stops both the form's pending fill-in and showVerifySuccessDialog, unless a listener
            // restores the field first.
            dialog = null;
        }
    }

    // ---- Other names the callers use ----

    /** The account-purchase form of the dialog. */
    public void showDialog(Activity activity, VerifySubmitListener listener, String currentPage) {
        // Passes the arguments on unchanged; currentPage goes into the click and show reports.
        showRealNameDialogForBuyAccount(activity, listener, currentPage);
    }

    public void show(Activity activity, VerifySubmitListener listener, boolean antiAddiction, String currentPage, GaltenorAppInfo appInfo) {
        // Passes the arguments on to showRealNameDialogV2 unchanged.
        showRealNameDialogV2(activity, listener, antiAddiction, currentPage, appInfo);
    }

    /**
     * The skippable form of the launch: the anti-addiction notice, whose skip runs startGame
     * (ShortCutActivity and AntiAddictionFunction call it under these names).
     */
    public void show(Activity activity, Runnable startGame, VerifySubmitListener listener, String currentPage,
                     GaltenorAppInfo appInfo, boolean wantToCheckLuckDraw) {
        showAntiAddictionDialog(activity, startGame, listener, currentPage, appInfo, wantToCheckLuckDraw);
    }

    public void showRealNameDialog(Activity activity, Runnable startGame, VerifySubmitListener listener, String currentPage,
                                   GaltenorAppInfo appInfo, boolean wantToCheckLuckDraw) {
        // Same delegation as the six-argument show method.
        showAntiAddictionDialog(activity, startGame, listener, currentPage, appInfo, wantToCheckLuckDraw);
    }

    public void dismiss() {
        // A tagged close: no ShortCutActivity finish, and an open unverified form goes on to its
        // success layout.
        dismissDialog();
    }

    /** After a verification: the same refresh broadcast AntiAddictionFunction sends at this point. */
    public static void clearVerifyCache(Context context) {
        sendRefreshBroadcast(context);
    }

    /** After a verification: the three-day VIP offer, as AntiAddictionFunction does next. */
    public void showShareDialog(Context context) {
        // Does nothing outside the three-day VIP test, and shows no dialog itself.
        checkThreeDayVip(context);
    }
}
