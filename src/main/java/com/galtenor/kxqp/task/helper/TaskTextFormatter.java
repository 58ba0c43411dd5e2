package com.galtenor.kxqp.task.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Texts of the task page: a task's goal count, and the rule tip shown under a rule icon.
 */
public class TaskTextFormatter {

    public static String format(int count) {
        return String.valueOf(count);
    }

    /**
     * Shows the rule text in a tip under the anchor; a tap outside closes it.
     */
    public static void showRuleDialog(Activity activity, String rule, View anchor) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        TextView content = new TextView(activity);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setTextColor(Color.WHITE);
        content.setText(rule);
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xCC333333));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
