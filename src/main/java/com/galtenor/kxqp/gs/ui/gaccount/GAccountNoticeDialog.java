/*
 * Notice dialog with a no-title theme. Its style and layout are looked up by resource name, and
 * tapping the close view dismisses it.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class GAccountNoticeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    public GAccountNoticeDialog(Context context) {
        // The style id must be resolved before the superclass constructor runs, since the theme is
        // passed there.
        super(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil2.getLayout(context, "dialog_layout_gaccount_notice"));
        View closeTv = findViewById(ResourceUtil2.getId(context, "tv_dialog_close"));
        // The close view is the only view given a click listener in this dialog.
        closeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        dismiss();
    }
}
