package com.galtenor.kxqp.utils;

import android.content.Context;
import android.os.Bundle;

import com.galtenor.kxqp.util.master.UpdateAssistanceHelper;

/**
 * The launcher's update dialog (type 10): version name and size from the update bundle, and the
 * shown server version saved so the same version is not offered again.
 */
public class CustomDialog extends BaseDialog {
    private boolean showVersionInfo = false;

    public CustomDialog(Context context, int themeResId, String layoutName) {
        super(context, themeResId, layoutName);
    }

    public static void saveUpdateInfo(Context context, Bundle info) {
        UpdateAssistanceHelper.saveVersionFromBundle(context, info);
    }

    public static boolean isLatestVersion(Bundle info) {
        return UpdateAssistanceHelper.shouldSkipUpdate(info);
    }

    public void setUpdateStyle(boolean update) {
        setScrollEnabled(update);
    }

    public void setShowVersionInfo(boolean show) {
        showVersionInfo = show;
    }

    public void setUpdateInfo(Bundle info) {
        if (showVersionInfo) {
            updateVersionInfo(info);
        }
    }

    /**
     * A checked (forced) update keeps the key events to the dialog.
     */
    public void setCheckVersion(boolean check) {
        setKeyHandled(check);
    }

    public void setShowCloseButton(boolean show) {
        setCancelable(show);
    }
}
