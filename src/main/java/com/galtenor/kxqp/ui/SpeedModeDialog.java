package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;

/**
 * Asked before a game starts while speed mode is on (LockAppActivity): the game starts in speed
 * mode or in the normal one. The "don't remind" box stores "&lt;package&gt;_never_remind" in the
 * "settings" store, which the caller reads before it shows this dialog again.
 */
public class SpeedModeDialog {

    /** Told the user's choice: 1 for speed mode, 0 for the normal mode. */
    public interface SpeedModeListener {
        void onResult(int i);
    }

    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void show(final String packageName, final SpeedModeListener listener) {
        final SharedPreferences settings = context.getSharedPreferences("settings",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String msg = ResourceHelper.getString(context, "speed_mode_dialog_tips");
        String normalText = ResourceHelper.getString(context, "speed_mode_normal_start");
        String speedText = ResourceHelper.getString(context, "speed_mode_speed_start");
        Dialog dialog = CustomNoticeDialogUtil.createNoticeDialog(context, msg, false, normalText, speedText,
                new CustomNoticeDialogUtil.DialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                        listener.onResult(0);
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                        listener.onResult(1);
                    }
                }, true, new CustomNoticeDialogUtil.CheckChangeListener() {
                    @Override
                    public void onCheckChanged(boolean isChecked) {
                        settings.edit().putBoolean(packageName + "_never_remind", isChecked).commit();
                    }
                });
        if (dialog == null) {
            // No dialog could be made (no layout, or the screen is closing): start as chosen before.
            listener.onResult(0);
            return;
        }
        dialog.setCancelable(false);
        dialog.show();
    }
}
