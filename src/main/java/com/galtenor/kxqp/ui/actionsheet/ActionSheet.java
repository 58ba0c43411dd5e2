package com.galtenor.kxqp.ui.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import java.util.List;

/**
 * A sheet of actions at the bottom of the screen, one row per item and a cancel row under them.
 * Tapping a row runs its action; the sheet closes when the item asks for it.
 */
public class ActionSheet {

    private final Context context;
    private Dialog dialog;

    public ActionSheet(Context context) {
        this.context = context;
    }

    public void showActions(List<ActionItem> items) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        for (final ActionItem item : items) {
            TextView row = createRow(item.title, item.color, item.textSize);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.dismissOnClick) {
                        dialog.dismiss();
                    }
                    if (item.action != null) {
                        item.action.run();
                    }
                }
            });
            content.addView(row);
        }
        TextView cancel = createRow(context.getString(R.string.exit_dialog_no), Color.DKGRAY, 16);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(cancel);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView createRow(String text, int color, int textSizeSp) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        row.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    /**
     * One row: its text, text colour and size (sp), what it does, and whether the sheet closes.
     */
    public static class ActionItem {
        final String title;
        final int color;
        final int textSize;
        final Runnable action;
        final boolean dismissOnClick;

        public ActionItem(String title, int color, int textSize, Runnable action, boolean dismissOnClick) {
            this.title = title;
            this.color = color;
            this.textSize = textSize;
            this.action = action;
            this.dismissOnClick = dismissOnClick;
        }
    }
}
