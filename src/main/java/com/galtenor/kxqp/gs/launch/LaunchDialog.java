/*
 * Builds and shows a RegionSelectDialog whose text, buttons, layout and reports all depend on
 * Message.what, with extra fields read from a Bundle carried in Message.obj. showDialog does
 * nothing while the activity is finishing or this instance's dialog is still up. Otherwise it
 * wires three callbacks: button presses go to the DialogListener and to click reports, the show
 * listener reports the display, and the checkbox listener reports toggles. Strings are chosen
 * before dialog.show(), but the type, message text and buttons are applied only after show().
 * release() drops both references, after which showDialog returns at once.
 */
package com.galtenor.kxqp.gs.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CompoundButton;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ApkInstallUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.master.UpdateAssistanceHelper;

public class LaunchDialog {
    /**
     * Holds the application context, or the activity itself when getApplicationContext returns
     * null. It is used for resource strings, preferences and reports.
     */
    private Context context;
    private Activity activity;
    private RegionSelectDialog dialog;
    /**
     * Static, so a value set through any instance's setGuideRankingShown is shared by every
     * LaunchDialog.
     */
    private static boolean guideRankingShown;

    public LaunchDialog(Activity activity){
        this.activity = activity;
        Context activityApp = activity.getApplicationContext();
        if (activityApp != null){
            context = activityApp;
        }else {
            context = this.activity;
        }
    }

    public void setGuideRankingShown(boolean shown) {
        guideRankingShown = shown;
    }

    /**
     * Returns without building anything when the activity is null or finishing, when a dialog is
     * already showing, or when what is 2. Otherwise each call builds a fresh dialog. The callbacks
     * read message, bundle, from_show and serverVersion later, so these are captured as final or
     * effectively final locals.
     */
    public void showDialog(Message message, DialogListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only the dialog last created by this instance is checked, so repeated calls made while
        // it is visible are dropped instead of stacking dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (message.what == 2) {
            return;
        }

        // Only types 7 and 10 get a named layout theme; every other type passes null to the
        // RegionSelectDialog constructor.
        String themeName = null;
        if (message.what == 7) {
            themeName = "dialog_with_image";
        }
        if (message.what == 10) {
            themeName = "dialog_update";
        }
        final Object msgObj = message.obj;
        Bundle args = new Bundle();
        // When obj is missing or is not a Bundle, an empty Bundle is used, so the later getInt and
        // getString calls return their defaults (0 or null) instead of failing.
        if (msgObj != null && msgObj instanceof Bundle) {
            args = (Bundle) msgObj;
        }
        final Bundle bundle = args;
        // A from_show of 1 turns on the extra simple click and show reports for type 10; the
        // default of 0 leaves them out.
        int from_show = bundle.getInt("key_from_show", 0);
        String serverVersion = bundle.getString("serverVersionCode");
        // Replaces the earlier dialog reference, which the check above has already found not
        // showing.
        dialog = new RegionSelectDialog(activity, R.style.theme_dialog_no_title2, themeName);
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message refreshHandle, int index) {
                if (listener != null) {
                    listener.onDialogActionDone(activity, dialog, type, refreshHandle, index);
                    // 13、23: 安装到本地的提示
                    if (refreshHandle.what == 23
                            || refreshHandle.what == 13) {
                        String key = bundle.getString("appName");
                        if (!TextUtils.isEmpty(key)) {
                            StatisticsManager2.getInstance().reportClick(context, 3, key);
                        }
                    } else if (refreshHandle.what == 10) {
                        if (from_show == 1) {
                            BiUploadHelper.getInstance().reportClickSimple(null, null, "", "启动应用-OP自更新弹框", "");
                        }
                        //埋点Dialog 名称  版本更新弹窗 点击
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.dialog_name = serverVersion + "版本更新弹窗";
                        biEventClick.button_name = "";
                        BiUploadHelper.getInstance().reportClick(biEventClick);
                    }
                }
            }

            @Override
            public void onNegative(int type, Message refreshHandle, int index) {
                if (listener != null) {
                    listener.onDialogAction(activity, dialog, type, refreshHandle, index);
                }
                if (refreshHandle.what == 10) {
                    if (from_show == 1) {
                        BiUploadHelper.getInstance().reportClickSimple(null, null, "", "启动应用-OP自更新弹框", "");
                    }
                    //埋点Dialog 名称  版本更新弹窗 点击
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.dialog_name = serverVersion + "版本更新弹窗";
                    biEventClick.button_name = "";
                    BiUploadHelper.getInstance().reportClick(biEventClick);
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                // The checks run in order and only the first match reports. The ApkInstallUtil
                // test comes first, then types 13 and 23 by appName, then type 10 only when
                // from_show is 1. So a message that passes the first test never reaches the later
                // branches.
                if (ApkInstallUtil.isB64MainUpdate(message, message.what)) {
                    StatisticsManager2.getInstance().reportEvent(activity, 79000, "弹出更新OurPlay弹框");
                } else if ((message.what == 23
                        || message.what == 13)) {
                    String key = bundle.getString("appName");
                    if (!TextUtils.isEmpty(key)) {
                        StatisticsManager2.getInstance().reportShow(context, 3, key);
                    }
                } else if (message.what == 10 && from_show == 1) {
                    //统计版本更新弹窗 展示
                    BiUploadHelper.getInstance().reportDialogShow("启动应用-OP自更新弹框");
                }
            }
        });
        dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Tracker.onCheckedChanged(compoundButton, isChecked);
                // Only type 10 turns a toggle into a click event; for other types the tracker call
                // above is the only effect.
                if (message.what == 10) {
                    //埋点Dialog 名称  版本更新弹窗 点击
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.dialog_name = serverVersion + "版本更新弹窗";
                    biEventClick.button_name = "";
                    if (isChecked) {
                        biEventClick.button_function = "";
                    } else {
                        biEventClick.button_function = "";
                    }
                    BiUploadHelper.getInstance().reportClick(biEventClick);
                }
            }
        });

        // Picks the body text and the button labels for each type. negativeMessage stays null for
        // type 1. Any type not listed keeps empty text and an empty positive label, and all of
        // these values are applied after show().
        if (!dialog.isShowing()) {
            BiEventDialogShow biEventDialogShow = null;
            String text = "";
            String negativeMessage = null;
            String positiveMessage = "";
            if (message.what == 1) {
                text = ResourceUtil2.getString(context, "pre_add_account");
                positiveMessage = ResourceUtil2.getString(context, "pre_add_account_btn");
            } else if (message.what == 2) {
                text = ResourceUtil2.getString(context, "pre_view_rank");
                positiveMessage = ResourceUtil2.getString(context, "dialog_sure");
                setGuideRankingShown(true);
                //修改提示框的高度
                dialog.setHeight(140);
                //对提示框向上偏移
                dialog.setYOffset(130);
                dialog.setMargin(45);
                SharedPrefsHelper
                        .open(context, "sp_total_info")
                        .putBoolean2("guideRankingDialog", true);
            } else if (message.what == 7) {
                // Writes the shown flag into the "sp_total_info" preferences before show() is
                // attempted, so it is recorded even if show() then fails.
                SharedPrefsHelper sharedPreferences = SharedPrefsHelper.open(context, "sp_total_info");
                sharedPreferences.putBoolean2(".sp.register.toast.dialog", true);
                text = ResourceUtil2.getString(context, "register_dialog_content");
                negativeMessage = ResourceUtil2.getString(context, "btn_register_google_account");
                positiveMessage = ResourceUtil2.getString(context, "btn_enter_google_play");
                dialog.setCentered(true);
            } else if (message.what == 10) {
                dialog.setCentered(true);
                // Type 10 reads its strings through the activity rather than the application
                // context, and takes its body text from the bundle's "content" key. It is the only
                // type that builds a show event, and that event is sent right after show()
                // returns.
                positiveMessage = ResourceUtil2.getString(activity, "update_apk_now");
                negativeMessage = ResourceUtil2.getString(activity, "update_apk_nocare");
                text = bundle.getString("content");
                biEventDialogShow = new BiEventDialogShow();
                biEventDialogShow.dialog_name = serverVersion + "版本更新弹窗";
                biEventDialogShow.current_page = "";
                //绑定游戏信息
                GaltenorAppInfo galtenorAppInfo = bundle.getParcelable("appinfo");
                if (galtenorAppInfo != null) {
                    biEventDialogShow.game_packagename = galtenorAppInfo.appPackageName;
                    biEventDialogShow.set__items("game", galtenorAppInfo.appPackageName);
                }
            } else if (message.what == 12) {
                positiveMessage = ResourceUtil2.getString(context, "go_to_close");
                negativeMessage = ResourceUtil2.getString(context, "dialog_cancel");
                text = ResourceUtil2.getString(context, "adb_debug_enable");
            } else if (message.what == 23 || message.what == 13) {
                positiveMessage = ResourceUtil2.getString(context, "dialog_sure");
                negativeMessage = ResourceUtil2.getString(context, "dialog_cancel");
                // Types 23 and 13 use different body strings. Type 23 also replaces the positive
                // label with R.string.install_immediately, overriding the "dialog_sure" value set
                // just above.
                text = ResourceUtil2.getString(context, message.what == 23
                        ? "legal_alert_dialog_ex_fgo_install_to_native" : "legal_alert_dialog_ex_install_to_native");
                if (message.what == 23) {
                    positiveMessage = activity.getString(R.string.install_immediately);
                }
            } else if (message.what == 19) {
                positiveMessage = ResourceUtil2.getString(activity, "take_now_");
                negativeMessage = ResourceUtil2.getString(activity, "think_about_again_");
                String time = bundle.getString("time");
                // The bundle's "time" string is put into the expiry template through
                // StringUtils.format2. If the key is missing, the array holds null.
                text = StringUtils.format2(ResourceUtil2.getString(activity, "you_subscribe_expired_soon"), new String[]{time});
            }
            // If show() throws, the exception is logged and swallowed and the show event is
            // skipped. The setters below still run on the dialog that did not show.
            try {
                dialog.show();
                if (biEventDialogShow != null) {
                    BiUploadHelper.getInstance().reportShowEvent(biEventDialogShow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //新商店主题下替换按钮样式
            if (message.what == 12) {
                if (ThemeColors.isNewStoreTheme(activity)) {
                    dialog.setPositiveIcon(ThemeColors.mainColor);
                    dialog.setNegativeIcon(ThemeColors.mainColor);
                }
            } else if (message.what == 13 || message.what == 23 || message.what == 1) {
                if (ThemeColors.isNewStoreTheme(activity)) {
                    dialog.setPositiveIcon(ThemeColors.mainColor);
                }
            }
            // The type, the original message and the body text are handed to the dialog only now,
            // so a dialog that did show gets its content while already visible.
            dialog.setType(message.what);
            dialog.setResultMessage(message);
            dialog.setMessage(text);

            boolean bold = true;
            // Labels are set once for every type. Type 10 may call this again below to swap in a
            // different positive label.
            dialog.updateDownloadButtons(bold, positiveMessage, negativeMessage);
            if (message.what == 10) {
                dialog.setScrollEnabled(true);
                // A tag of 0 shows the checkbox and the secondary button, leaves keys unhandled
                // and lets back cancel. Any other tag hides both, handles keys, and lets back
                // cancel only when forceUpdateAssistForGame is true. Example: tag 3 with the flag
                // false gives a dialog that back cannot cancel.
                final int tag = bundle.getInt("tag");
                boolean assistance = bundle.getBoolean("forceUpdateAssistForGame", false);
                Log.d("LaunchDialog", "showUpdateDialog: " + tag);
                dialog.setCheckBoxVisible2(tag == 0);
                dialog.setKeyHandled(tag != 0);
                dialog.setSecondaryVisible(tag == 0);
                dialog.setBackCancelable(tag == 0 || assistance);

                dialog.updateVersionInfo(bundle);
                short Status = bundle.getShort("", (short) 0);
                if (Status == 1) {
                    dialog.setSubText(ResourceUtil2.getString(context, "find_newest") + "");
                }

                // When shouldSkipUpdate accepts the bundle, the sub-text set just above is
                // overwritten and the positive label is replaced by "exit_dialog_yes". The
                // negative label stays as chosen earlier.
                if (UpdateAssistanceHelper.shouldSkipUpdate(bundle)) {
                    String now = context.getString(R.string.now_is_new_version);
                    dialog.setSubText(new StringBuilder()
                            .append(now)
                            .append(Status == 1 ? "" : "")
                            .toString());
                    String positive = SwipeResourceUtil.getString(activity, "exit_dialog_yes");
                    dialog.updateDownloadButtons(bold, positive, negativeMessage);
                }

                // Saves the bundle's version through UpdateAssistanceHelper each time this dialog
                // is dismissed. It uses the captured application context, not the activity.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        UpdateAssistanceHelper.saveVersionFromBundle(context, bundle);
                    }
                });
                // Under the new store theme, type 10 swaps the positive background drawable and
                // turns off message scrolling, which is applied after setScrollEnabled(true)
                // above.
                if (ThemeColors.isNewStoreTheme(activity)) {
                    dialog.setPositiveIcon(ResourceUtil2.getDrawable(activity, "update_pos_btn_bg_new_store"));
                    dialog.setMessageScrollable(false);
                }
            } else if (message.what == 23) {
                dialog.setSecondaryVisible(false);
            }
        }
    }

    /**
     * Only clears the references; the dialog is not dismissed here. Later showDialog calls return
     * at once because activity is null.
     */
    public void release() {
        activity = null;
        dialog = null;
    }

    /**
     * Positive presses arrive at onDialogActionDone and negative ones at onDialogAction. Both
     * receive the activity as the context.
     */
    public interface DialogListener {
        void onDialogAction(Context context, RegionSelectDialog dialog, int type, Message refreshHandle, int index);
        void onDialogActionDone(Context context, RegionSelectDialog dialog, int type, Message refreshHandle, int index);
    }
}
