/*
 * Shows a single tip popup under an anchor cell, with a button that broadcasts a launch request
 * for that app when tapped. The held PopupWindow and the selected position track the tip: asking
 * for a different position closes the current popup, and asking again for the same position while
 * it is open does nothing. Any dismiss, whether from the button, an outside touch or dismiss(),
 * clears the window reference, and each show records a first-guide flag in preferences.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class LaunchGuidePopup {
    private GaltenorAppInfo appInfo = null;
    /**
     * -1 means no cell is selected; dismiss() resets it only while the popup is showing, and the
     * window's own dismiss listener does not reset it.
     */
    private int selectedPosition = -1;
    private Context context;
    private PopupWindow popupWindow;

    public LaunchGuidePopup(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when no popup is showing; otherwise it closes the popup and clears the stored
     * app and position.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            this.appInfo = null;
            this.selectedPosition = -1;
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Shows a button below the anchor that launches the given app.
     *
     * @param anchor view
     */
    public void show(View anchor, final GaltenorAppInfo info, int position) {
        // A different position closes the current popup first; for the same position an open popup
        // is kept, and the check below skips rebuilding it.
        if (position != selectedPosition && isShowing()) {
            dismiss();
        }
        // Any popup reference still held blocks a rebuild.
        if (popupWindow != null) return;
        selectedPosition = position;

        appInfo = info;
        popupWindow = new PopupWindow(context);
        Button button = new Button(context);
        FrameLayout layout = new FrameLayout(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = AssetJsonReader.dpToPx(context, 7f);
        layout.addView(button, params);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText("\u70b9\u51fb\u542f\u52a8\u5e94\u7528");
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The popup closes before the broadcast, and its dismiss listener then clears the
                // reference.
                popupWindow.dismiss();
                Intent intent = new Intent();
                // The action is built from this app's package name; the extras carry act 1 and the
                // shown app's package and path.
                intent.setAction(context.getPackageName() + ".operate_tourist_game");
                intent.putExtra("act", 1);
                intent.putExtra("pkg", info.getAppPackageName());
                intent.putExtra("path", info.getPath());
                context.sendBroadcast(intent);
            }
        });

        popupWindow.setContentView(layout);
        popupWindow.setBackgroundDrawable(context.getDrawable(R.drawable.down_top));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // shift left by half the anchor width, then right by 12dp
        int xOffset = -anchor.getWidth() / 2 + AssetJsonReader.dpToPx(context, 12);
        popupWindow.showAsDropDown(anchor, xOffset, 0);

        // Set after showing; it clears the reference on every dismiss, whatever triggered it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });

        // Written on every show, not only the first, so the flag stays true once it is set.
        SharedPrefsHelper.open(context, "global_config").getPreferences().edit().putBoolean("SP_FIRST_GUIDE_IMPORT_DIALOG_SHOW", true).apply();
    }
}
