/*
 * Shows a single notice dialog that guides the user to a settings screen for a numbered permission
 * prop, and records in shared preferences whether each prop's guide was shown or ignored.
 * showGuidelineDialog resolves an AppInfo2 from the device profile (falling back to OtherDevice,
 * or to a placeholder for prop 4) and builds the dialog into the static currentDialog. Its dismiss
 * listener clears that field, so the next call builds a new dialog. The checkbox listener writes
 * assistanceIgnored and propShownState, and the button handlers read them to decide whether to
 * persist an ignore flag. Prop 4 keeps its flag in a different preference file and key from the
 * other props.
 */
package com.galtenor.kxqp.background_resident;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.background_resident.phone.AppInfo2;
import com.galtenor.kxqp.background_resident.phone.OtherDevice;
import com.galtenor.kxqp.background_resident.phone.DeviceProfile;
import com.galtenor.kxqp.background_resident.phone.DeviceBrand;
import com.galtenor.kxqp.background_resident.phone.AppLabelHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;

import java.util.HashMap;
import java.util.Map;

public class GuidelineDialogUtil {

    /**
     * Appends a fixed relative subpath to the resource root built by VersionManager; no separator
     * is added here, so the root must already end with one.
     */
    public static String getGameResDir(Context context) {
        return VersionManager.getInstance().buildResRootPath(context) + "game_res/3rd/res/";
    }


    /**
     * Keys are per prop: prop 2, for example, is stored as "showed_permission_prop_2" in
     * "sp_total_info", and isPermissionPropShown reads the same key with a default of false.
     */
    public static void markPermissionPropShown(Context context, int prop) {
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("showed_permission_prop_" + prop, true);
    }

    public static boolean isPermissionPropShown(Context context, int prop) {
        return SharedPrefsHelper.open(context, "sp_total_info").getBoolean("showed_permission_prop_" + prop, false);
    }

    /**
     * Reads the flag that the left button handler writes when the ignore checkbox was ticked; prop
     * 4 stores its ignore state elsewhere, so this key is only meaningful for other props.
     */
    public static boolean isPermissionPropIgnored(Context context, int prop) {
        return SharedPrefsHelper.open(context, "sp_total_info").getBoolean("ignore_permission_prop_" + prop, false);
    }

    /**
     * Checkbox state per prop for the dialog being shown; it is reset to false each time the
     * dialog is shown and read by the left button handler before persisting the ignore flag.
     */
    public static HashMap<Integer, Boolean> propShownState = new HashMap<>(4);

    /**
     * Checkbox state used only by prop 4, which persists it as "ignore_assistance_prop" in
     * "sp_permission_guide" instead of the per-prop key.
     */
    static boolean assistanceIgnored = false;

    /**
     * Shows the guide without the ignore checkbox and without an external check listener.
     */
    public static boolean showGuideline(FragmentActivity context, DeviceProfile deviceProfile, int prop) {
        return showGuidelineDialog(context, deviceProfile, prop, false, null);
    }

    /**
     * At most one guide dialog exists at a time: it is built only while this is null and reset to
     * null by its dismiss listener, so a call made while a dialog is open reuses that dialog.
     */
    private static Dialog currentDialog;

    /**
     * Returns true whenever an AppInfo2 was resolved, including when the dialog was already
     * showing, and false when the prop has no entry. The listener argument is not handed to the
     * dialog; the built-in check listener below is used instead.
     */
    public static boolean showGuidelineDialog(FragmentActivity context, DeviceProfile deviceProfile, int prop, boolean ignore, CustomNoticeDialogUtil.CheckChangeListener listener) {
        if (deviceProfile == null) {
            deviceProfile = OtherDevice.getInstance();
        }
        AppInfo2 appInfo;
        // A prop 4 with no profile entry gets a placeholder whose activity name is empty, which
        // turns the dialog into a purely informational one.
        if (deviceProfile != null && deviceProfile.getAppInfo(prop) != null) {
            appInfo = deviceProfile.getAppInfo(prop);
        } else if (prop == 4) {
            // 4 is the "other assistance" prop
            appInfo = new AppInfo2("", "", "other_assistance_prop", "");
        } else {
            appInfo = null;
        }
        boolean appInfoEmpty;
        // An empty activity name means there is no screen to open: both buttons then read
        // "i_know", and the right button only records state.
        if (appInfo != null && !TextUtils.isEmpty(appInfo.getActivityName())) {
            appInfoEmpty = false;
        } else {
            appInfoEmpty = true;
        }
        String commonSetGuideline = null;
        // The brand text is appended only for prop 4 without a target activity; getBrandPropPath
        // returns null for unlisted brands, which leaves the hint unchanged.
        if (prop == 4 && appInfoEmpty) {
            commonSetGuideline = getBrandPropPath(context.getApplicationContext());
        }
        Log.d("ShowGuideline", "showDefaultAssistanceStartDialog: " + appInfo + "\t" + prop);
        if (appInfo != null) {
            if (currentDialog == null) {
                String hint = appInfo.getHint(context);
                if (commonSetGuideline != null) {
                    hint = hint + commonSetGuideline;
                }
                String model = deviceProfile != null ? DeviceProfile.getDrawableName(context, deviceProfile.getModel(), prop, deviceProfile.getManufacturer()) : "";
                currentDialog = CustomNoticeDialogUtil.createDrawableNoticeDialog(context, hint, model, appInfoEmpty, SwipeResourceUtil.getString(context, appInfoEmpty ? "i_know" : "not_care"), SwipeResourceUtil.getString(context, appInfoEmpty ? "i_know" : "go_set"), new CustomNoticeDialogUtil.DialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                        if (prop == 4) {
                            if (ignore && assistanceIgnored) {
                                SharedPrefsHelper.open(context, "sp_permission_guide").putBoolean2("ignore_assistance_prop", assistanceIgnored);
                            }
                            return;
                        }
                        // propShownState.get is unboxed here, so the prop must already have an
                        // entry; the put just before show supplies it.
                        if (ignore && propShownState.get(prop)) {
                            SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("ignore_permission_prop_" + prop, propShownState.get(prop));
                        }

                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                        // Prop 4 path: persist the ignore flag only for informational dialogs,
                        // mark the assistance prompt as shown, then try to open the target
                        // activity.
                        if (prop == 4) {
                            if (appInfoEmpty && ignore && assistanceIgnored) {
                                SharedPrefsHelper.open(context, "sp_permission_guide").putBoolean2("ignore_assistance_prop", assistanceIgnored);
                            }

                            if (!PluginUtil.hasShownAssistancePrompt(context) && prop == 4) {
                                SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("showed_asistance_prop", true);
                            }
                            if (TextUtils.isEmpty(appInfo.getActivityName())) {
                                return;
                            }
                            Intent intent = new Intent();
                            try {
                                intent.setComponent(new ComponentName(appInfo.getPackageName(), appInfo.getActivityName()));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Log.e("ShowGuideline", "onClickLeft: " + e);
                                // When the device-specific component cannot be started, the guide
                                // is shown again with the generic OtherDevice entry.
                                showGuideline(context, OtherDevice.getInstance(), prop);
                            }
                            return;
                        }
                        // Other props are marked shown before the jump, so the mark stays even
                        // when the activity is missing or fails to start.
                        markPermissionPropShown(context, prop);
                        if (TextUtils.isEmpty(appInfo.getActivityName())) {
                            return;
                        }
                        Intent intent = new Intent();
                        try {
                            intent.setComponent(new ComponentName(appInfo.getPackageName(), appInfo.getActivityName()));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Log.e("ShowGuideline", "onClickLeft: " + e);
                        }

                    }
                }, ignore, new CustomNoticeDialogUtil.CheckChangeListener() {
                    @Override
                    public void onCheckChanged(boolean checked) {
                        // Both fields are written for every prop; each handler reads only the
                        // field that belongs to its prop.
                        assistanceIgnored = checked;
                        propShownState.put(prop, checked);
                    }
                });
                if (currentDialog != null) {
                    currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            currentDialog = null;
                        }
                    });
                }
            }

            // Resetting both ignore states before show makes an unticked checkbox the default for
            // each showing; a dialog that is already visible is left untouched.
            if (currentDialog != null && !currentDialog.isShowing()) {
                assistanceIgnored = false;
                propShownState.put(prop, false);
                currentDialog.show();
                if (ThemeColors.isThemeEnabled(context.getApplicationContext())) {
                    // tv_right is looked up after show, once the dialog content exists, and is
                    // recolored with the theme color.
                    TextView view = currentDialog.findViewById(SwipeResourceUtil.getId(context, "tv_right"));
                    view.setTextColor(ThemeColors.themeColor);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a key from the app label, lowercased with spaces replaced by underscores: a label "My
     * App" with key "_x" gives "my_app_x".
     */
    public static String buildPrefixedKey(Context ctx, String key) {
        return AppLabelHelper.getLabel(ctx).toLowerCase().replace(" ", "_").concat(key);
    }


    private static Map<String, Long> lastShowTimes = new HashMap<>(3);

    /**
     * Parameters go into the bundle under keys that differ from their names: defGirPath becomes
     * "packageName", jumpAction becomes "activityName", needClose becomes "is_asset" and girLayout
     * becomes "keyOfProp", while "jumpAction" is always empty. The fragment is shown only if no
     * fragment with the same tag exists, but true is returned either way. False is returned only
     * when the fragment manager throws.
     */
    public static boolean showDialogFragment(String tag, String dirName, String defGirPath, String jumpAction, FragmentActivity context, int layout, boolean needClose, String content, String girLayout) {
        ShowDialogFragment dialog = new ShowDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutName", layout);
        bundle.putString("packageName", defGirPath);
        bundle.putString("activityName", jumpAction);
        bundle.putString("jumpAction", "");
        bundle.putString("girParentPath", dirName);
        bundle.putBoolean("is_asset", needClose);
        bundle.putString("tx_message", "　　"+content);
        bundle.putString("keyOfProp", girLayout);
        dialog.setArguments(bundle);
        try {
            FragmentManager manager = context.getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment == null) {
                dialog.show(manager, tag);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ShowGuideline", "e:" + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Starts from a common path string and appends the text for the detected brand. An unmatched
     * brand returns null rather than the bare common text, and showGuidelineDialog uses that null
     * to skip the appendix.
     */
    public static String getBrandPropPath(Context ctx) {
        String brand = DeviceBrand.getBrand(ctx);
        String value;
        value = ctx.getString(R.string.common_set_assistance_prop_path);
        if ("huawei".equals(brand)) {
            value += ctx.getString(R.string.huawei_common_set_assistance_prop);
        } else if ("vivo".equals(brand)) {
            value += ctx.getString(R.string.vivo_common_set_assistance_prop);
        } else if ("oppo".equals(brand)) {
            value += ctx.getString(R.string.oppo_common_set_assistance_prop);
        } else if ("xiaomi".equals(brand)) {
            value += ctx.getString(R.string.xiaomi_common_set_assistance_prop);
        } else if ("meizu".equals(brand)) {
            value += ctx.getString(R.string.meizu_common_set_assistance_prop);
        } else if ("oneplus".equals(brand)) {
            value += ctx.getString(R.string.oneplus_common_set_assistance_prop);
        } else if ("nubia".equals(brand)) {
            value += ctx.getString(R.string.nubia_common_set_assistance_prop);
        } else if ("360".equals(brand)) {
            value += ctx.getString(R.string.qiku360_common_set_assistance_prop);
        } else if ("samsung".equals(brand)) {
            value += ctx.getString(R.string.samsung_common_set_assistance_prop);
        } else if ("lenovo".equals(brand)) {
            value += ctx.getString(R.string.lenovo_common_set_assistance_prop);
        } else if ("sony".equals(brand)) {
            value += ctx.getString(R.string.sony_common_set_assistance_prop);
        } else {
            return null;
        }
        return value;
    }
}
