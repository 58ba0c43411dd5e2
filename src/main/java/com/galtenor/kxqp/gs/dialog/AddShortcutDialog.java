/*
 * Shows a square confirmation dialog with an app's icon and name that the user cannot close with
 * back or an outside tap, and on confirm asks GameUtil to create a home-screen shortcut for that
 * app. onCreate sizes the window and blocks the back key, then bindViews fills in the icon and
 * name and wires the two buttons. Confirm goes through onConfirmClicked to saveShortcutToTable,
 * which briefly rewrites fields on the caller's GaltenorAppInfo and restores most of them
 * afterwards. After that, a permission notice may be shown, depending on a stored flag and the
 * phone model type.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.PermissionNoticeUtil;
import com.galtenor.kxqp.gs.util.PhoneUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class AddShortcutDialog extends Dialog {

    private Context context;
    private GaltenorAppInfo appInfo;

    public AddShortcutDialog(Context context, GaltenorAppInfo appInfo) {
        super(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"));
        this.context = context;
        this.appInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil2.getLayoutId(context, "dialog_add_shortcut"));
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is the screen width less 72dp, and the height copies it so the window is square;
        // on a 1080px-wide screen at density 3 that is 1080 - 216 = 864px each way.
        p.width = context.getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dip2px(context, 72);

        p.height = p.width;
        getWindow().setAttributes(p);
        // Outside taps are ignored and the back key is consumed below, so the dialog closes only
        // through its cancel or confirm button.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        bindViews();
    }

    private void bindViews() {
        ImageView ivIcon = (ImageView) findViewById(ResourceUtil2.getId(context, "iv_icon"));
        TextView tvAppName = (TextView) findViewById(ResourceUtil2.getId(context, "tv_app_name"));
        View btnCancel = findViewById(ResourceUtil2.getId(context, "btn_cancel"));
        View btnConfirm = findViewById(ResourceUtil2.getId(context, "btn_confirm"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                onConfirmClicked(view);
            }
        });

        //加载图标和名字
        Bitmap bitmap = BitmapFactory.decodeFile(appInfo.getAppIconPath());
        Drawable icon = bitmap != null ? new BitmapDrawable(bitmap)
                : ResourceUtil2.getDrawable(context, "default_icon");
        ivIcon.setImageDrawable(icon);
        tvAppName.setText(appInfo.getAppName());

        if (ThemeColors.isThemeEnabled(context)) {
            Button btn = (Button) findViewById(ResourceUtil2.getId(context, "btn_confirm"));
            btn.setTextColor(ThemeColors.themeColor);
        }
    }

    private void onConfirmClicked(View view) {
        // The keyboard is hidden using the clicked view's window token, then the dialog closes
        // before the shortcut is added.
        hideKeyboard(view);
        dismiss();
        addShortcut(appInfo.getAppName(), appInfo.getAppIcon());
        // Once "not_remind" is true in the "permissionSp" preferences, nothing more happens.
        // Otherwise "from" is recorded as "addIcon", and only phones whose model type is not 0 go
        // on to show permission notice 1.
        SharedPreferences spp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        boolean notRemind = spp.getBoolean("not_remind", false);
        if (notRemind) {
            return;
        }
        spp.edit().putString("from", "addIcon").apply();
        if (PhoneUtil.getModelType() == 0) {
            spp.edit().putString("from", "addIcon").apply();
            return;
        }
        PermissionNoticeUtil.showPermissionNotice(context, 1);
    }

    private void addShortcut(String name, Bitmap icon) {
        saveShortcutToTable(context, appInfo, name, icon);
    }

    private void saveShortcutToTable(Context context, GaltenorAppInfo info, String name, Bitmap icon) {
        String backupName = info.getAppName();
        Bitmap backupIcon = info.getAppIcon();
        // Despite its name, pkg holds the icon path; it is saved along with the name and icon so
        // the shared appInfo can be put back after the shortcut call.
        String pkg = info.getIconPath();
        String newPkg = context.getPackageName();
        try {
            GameUtil.getIntance().initContext(context);
            // Together these two checks leave rename equal to !isEmpty(name): a name of "Chess"
            // gives true, and an empty or null name gives false.
            if (info.rename) {
                info.rename = false;
            }
            if (!TextUtils.isEmpty(name)) {
                info.rename = true;
                info.setAppName(name);
            }
            // A non-null icon makes the icon path this app's package name for the duration of the
            // call.
            if (icon != null) {
                info.setIconPath(newPkg);
                info.setIcon(icon);
            }
            GameUtil.getIntance().addShortCut(info);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AddShortcutDialog", "AddShortcutDialog/addIconToTable:" + e.toString());
        }
        // Restoring runs whether or not addShortCut threw, since exceptions are caught above. Only
        // the name, icon and icon path are put back; rename keeps the value set here.
        info.setAppName(backupName);
        info.setIcon(backupIcon);
        info.setIcon(backupIcon);
        info.setIconPath(pkg);
    }


    private void hideKeyboard(View view) {
        // Does nothing when the view or context is null, or when no input method service is
        // returned.
        if (view != null && context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
