/*
 * Shows the dialog_offer_vip layout as a centered popup whose width leaves a 35dp margin on each
 * side. The close icon and the confirm button both just dismiss it.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class OfferVipDialog extends Dialog {

    private Context context;

    public OfferVipDialog(Context context) {
        this(context, ResourceUtil2.getStyleId(context, "pop_custom_dialog_theme"));
    }

    public OfferVipDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil2.getLayoutId(context, "dialog_offer_vip"));
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // For example, a 1080px-wide screen at density 3 makes 35dp about 105px, giving 1080 - 210
        // = 870px of width.
        layoutParams.width = screenWidth - DensityUtil.dip2px(context, 35) * 2;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        // A back press still cancels the dialog, but touches outside the window do not.
        setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        // Both listeners log the click with Tracker before dismissing. The lookups run after
        // setContentView, so the views exist.
        findViewById(ResourceUtil2.getViewId(context, "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });

        findViewById(ResourceUtil2.getViewId(context, "btn_got_it")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
    }
}
