/*
 * Decides whether to prompt the user about SMS read access and shows one of two dialogs. isGranted
 * combines the runtime permission with a test query of the SMS content provider.
 * showPermissionDialog checks the app first and, if that showed no dialog, checks an assistant
 * package through PlatSdkHelper. From an Activity context the dialog is shown directly; from any
 * other context SmsPermissionActivity is started with the package and grant flag as extras. A
 * per-package counter in DownloadPrefs limits the manual-permission dialog, and when that dialog
 * is not due, a one-time brand-specific verification-code dialog governed by a global
 * "showCodeDialog" flag may appear instead.
 */
package com.galtenor.kxqp.background_resident;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.background_resident.phone.DeviceBrand;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.DownloadPrefs;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

public class SmsPermissionUtil {
    /**
     * Below API 23 the permission check is skipped and only the query decides. A granted
     * permission still yields false when the SMS store is empty, because hasSmsRecords needs at
     * least one row. If the query throws, it is tried once more, and a second failure leaves the
     * result false.
     */
    public static boolean isGranted(Context ctx) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ctx.checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
        }
        try {
            if (result) {
                result = hasSmsRecords(ctx);
            }
        } catch (Exception e) {
            Log.d("SmsPermissionUtil", "isGranted: ");
            result = false;
            try {
                result = hasSmsRecords(ctx);
            } catch (Exception e1) {
            }
        }

        return result;
    }

    /**
     * Returns true only for a cursor with one or more rows; a null cursor or zero rows gives
     * false. The first row is read and logged, but the row count alone decides the result.
     */
    private static boolean hasSmsRecords(Context ctx) {
        Cursor query = ctx.getContentResolver().query(Uri.parse("content://sms/"),
                new String[]{"_id", "address"}, null, null, null);
        boolean result = false;
        if (query != null) {
            if (query.getCount() > 0) {
                if (query.moveToNext()) {
                    query.getInt(0);
                    Log.d("SmsPermissionUtil", "readSms: " + query.getString(1));
                }
                result = true;
            }
            query.close();
        }

        return result;
    }

    /**
     * NEW_TASK allows this to start from a non-Activity context, and any failure to start the
     * details screen is swallowed.
     */
    public static void openAppSettings(Context ctx, String pkg) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", pkg, null));
            ctx.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static boolean showPermissionDialog(Context ctx){
        // The result is true when showSmsPermissionDialog showed a dialog, or, for a non-Activity
        // context, when access was already granted.
        boolean result = showPermissionPrompt(ctx, isGranted(ctx), ctx.getPackageName());
        Log.d("SmsPermissionUtil", "showDialog: " + result);
        // The assistant's READ_SMS state is checked and prompted for its replacement package only
        // when the app's own prompt returned false and an assistant is available.
        if (!result) {
            if (PlatSdkHelper.isAssistantAvailable(ctx)) {
                boolean smsGranted = PlatSdkHelper.checkPermissionOfAssistance(ctx, Manifest.permission.READ_SMS);
                String pkg = GamePluginUtils.getReplacementPackageName(ctx);
                result = showPermissionPrompt(ctx, smsGranted, pkg);
                Log.d("SmsPermissionUtil", "showDialog: " + result + "\t" + smsGranted);
            }
        }

        return result;
    }

    /**
     * From a non-Activity context the dialog cannot be attached, so SmsPermissionActivity is
     * launched with "pkg" and "isGranted" extras, and the return value is just isGranted rather
     * than whether anything appeared.
     */
    public static boolean showPermissionPrompt(Context ctx, boolean isGranted, String pkg) {
        boolean result = false;
        if (ctx instanceof Activity) {
            result = showSmsPermissionDialog(ctx, isGranted, pkg, null);
        } else {
            Log.d("SmsPermissionUtil", "showDialog:aa ");
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(ctx, SmsPermissionActivity.class));
                intent.putExtra("pkg", pkg);
                intent.putExtra("isGranted", isGranted);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = isGranted;
        }

        return result;
    }

    /**
     * 是否显示短信提醒对话框(手动获取短信权限)
     *
     * @param isSmsGranted 是否已授予获取短信权限
     * @return true-显示,false-不显示
     */
    public static boolean shouldShowSmsDialog(Context ctx, boolean isSmsGranted, String pkg) {
        // Each confirm adds 1 to the counter and ticking the box adds 4, so a tick from 0 gives 4,
        // which is above the limit of 3. The dialog is therefore due only for counts 0 through 3
        // while access is not granted.
        int showed = DownloadPrefs.getInstance(ctx).getInt(pkg+"showSmsDialog", 0);
        LogUtil2.d("SmsPermissionUtil", "showDialog: " + showed + "\t" + isSmsGranted + "\t" + pkg);
        return !isSmsGranted && showed <= 3;
    }

    public static boolean showSmsPermissionDialog(final Context ctx, final boolean isGranted, final String pkg, final DialogInterface.OnDismissListener listener){
        boolean result;
        // When the manual dialog is not due, the verification-code dialog is tried instead, and
        // whether that dialog is needed becomes the result.
        if(!shouldShowSmsDialog(ctx, isGranted, pkg)){
            result = showCodeDialog(ctx, listener);
        }else
        {
            result = true;
            final Dialog dialog = new BaseLayoutDialog(ctx) {

                @Override
                protected void onContentReady(View contentView) {
                    CheckBox checkBox = contentView.findViewById(R.id.cb_noToast);
                    TextView tvContent = contentView.findViewById(R.id.tv_content);
                    tvContent.setText(Html.fromHtml(context.getResources().getString(R.string.sms_permission)));
                    contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            // Counts this prompt against the per-package limit before leaving for
                            // the settings screen.
                            DownloadPrefs.getInstance(ctx).putInt(pkg+"showSmsDialog", DownloadPrefs.getInstance(ctx).getInt(pkg+"showSmsDialog", 0) + 1);
                            openAppSettings(ctx, pkg);
                            boolean opened = false;

                            String brand = DeviceBrand.getBrand(ctx);
                            // The guide overlay is skipped for one brand and when that system
                            // property equals "8". opened becomes true whenever launchSmsGuide
                            // returns without throwing, including when no layout exists and
                            // nothing starts.
                            if (!TextUtils.equals("meizu", brand) && !TextUtils.equals(VersionManager.getSystemProperty("ro.miui.ui.version.code"), "8")) {
                                try {
                                    launchSmsGuide("sms_permission_guide", ctx);
                                    opened = true;
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            // With a guide launched, the dialog stays open for 2000 ms before
                            // dismissing; otherwise it is dismissed on the next message loop pass.
                            // isShowing skips dialogs that have already closed by then.
                            long delay = 0;
                            if (opened) {
                                delay = 2000;
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (isShowing()) {
                                            dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, delay);
                        }
                    });

                    contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            dismiss();
                        }
                    });

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Tracker.onCheckedChanged(buttonView, isChecked);
                            if(isChecked){
                                // Ticking adds 4 to the counter, which pushes it past 3 and stops
                                // future prompts; unticking resets it to 0, which also erases
                                // earlier confirm counts.
                                DownloadPrefs.getInstance(ctx).putInt(pkg+"showSmsDialog", DownloadPrefs.getInstance(ctx).getInt(pkg+"showSmsDialog", 0) + 4);
                            }else{
                                DownloadPrefs.getInstance(ctx).putInt(pkg+"showSmsDialog", 0);
                            }
                        }
                    });
                }

                @Override
                protected int getLayoutId() {
                    return R.layout.dialog_sms_permission;
                }
            };

            // Listeners are attached after show. The dismiss listener passes null instead of the
            // dialog to the caller's listener.
            dialog.show();
            // Consuming Back, together with disabling cancel on outside touch, means only the
            // buttons can close the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(KeyEvent.KEYCODE_BACK == keyCode){
                        return true;
                    }
                    return false;
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(listener != null){
                        listener.onDismiss(null);
                    }
                }
            });
        }
        Log.d("SmsPermissionUtil", "showDialog: " + result);
        return result;
    }

    /**
     * 是否显示验证码权限的提醒
     */
    public static boolean needShowCodeDialog(Context ctx){
        // Only three listed brands qualify, and only until either button of the code dialog sets
        // "showCodeDialog" to false; that flag is global, not per package.
        String brand = DeviceBrand.getBrand(ctx);
        LogUtil2.d("SmsPermissionUtil", "needShowCodeDialog: " + brand);
        boolean result = false;
        if (TextUtils.equals(brand, "huawei")
                || TextUtils.equals(brand, "vivo")
                || TextUtils.equals(brand, "oppo")
        ) {
            result = true;
        }
        return DownloadPrefs.getInstance(ctx).getBoolean("showCodeDialog", true) && result;
    }

    private static boolean showCodeDialog(final Context ctx, final DialogInterface.OnDismissListener listener){
        boolean result = needShowCodeDialog(ctx);
        if (result) {
            final String brand = DeviceBrand.getBrand(ctx);
            LogUtil2.d("SmsPermissionUtil", "showCodeDialog: " + brand);
            // The generic SMS text is only a default, since needShowCodeDialog lets just the three
            // brands reach this point; two of those brands share one message key.
            String message = ctx.getResources().getString(R.string.sms_permission);
            if (TextUtils.equals(brand, "huawei")) {
                message = SwipeResourceUtil.getString(ctx, "sms_huawei");
            } else if (TextUtils.equals(brand, "vivo")) {
                message = SwipeResourceUtil.getString(ctx, "sms_vivo");
            } else if (TextUtils.equals(brand, "oppo")) {
                message = SwipeResourceUtil.getString(ctx, "sms_vivo");
            }
            final String content = message;
            final Dialog dialog = new BaseLayoutDialog(ctx) {

                @Override
                protected void onContentReady(View contentView) {
                    // The code dialog reuses the manual dialog's layout but hides the checkbox
                    // row.
                    contentView.findViewById(R.id.ll_checkbox).setVisibility(View.GONE);
                    TextView tvContent = contentView.findViewById(R.id.tv_content);
                    tvContent.setText(Html.fromHtml(content));
                    contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            // The flag is cleared before the jump, so the dialog is not offered
                            // again even if starting the settings screen fails.
                            DownloadPrefs.getInstance(ctx).putBoolean("showCodeDialog", false);

                            try {
                                if (TextUtils.equals(brand, "vivo") || TextUtils.equals(brand, "oppo")){
                                    Intent intent = new Intent("android.settings.SETTINGS");
                                    ctx.startActivity(intent);
                                }else if (TextUtils.equals(brand, "huawei")){
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setType("vnd.android-dir/mms-sms");
                                    ctx.startActivity(intent);
                                }
                                // The guide layout name is built from the brand, so "huawei" gives
                                // "huawei_sms_code_permission_guide". This runs only if the
                                // settings start above did not throw, and it starts nothing if no
                                // such layout exists.
                                launchSmsGuide(brand + "_sms_code_permission_guide", ctx);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            dismiss();
                        }
                    });

                    contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            DownloadPrefs.getInstance(ctx).putBoolean("showCodeDialog", false);
                            dismiss();
                        }
                    });
                }

                @Override
                protected int getLayoutId() {
                    return R.layout.dialog_sms_permission;
                }
            };

            dialog.show();
            // A missing tv_right view is tolerated here by the null check.
            if(ThemeColors.isThemeEnabled(ctx.getApplicationContext())){
                final TextView view = dialog.findViewById(SwipeResourceUtil.getId(ctx, "tv_right"));
                if(view != null){
                    view.setTextColor(ThemeColors.themeColor);
                }
            }
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(KeyEvent.KEYCODE_BACK == keyCode){
                        return true;
                    }
                    return false;
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(listener != null){
                        listener.onDismiss(null);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Resolves the layout by name and starts SmsPermissionGuideActivity only when the id is
     * nonzero. The name, not the id, is passed under "layout", and NEW_TASK allows starting from
     * non-Activity contexts.
     */
    public static void launchSmsGuide(String guideLayout, Context ctx) {
        if (SwipeResourceUtil.getLayoutId(ctx, guideLayout) != 0) {
            Intent intent = new Intent(ctx, SmsPermissionGuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("layout", guideLayout);
            ctx.startActivity(intent);
        }
    }
}
