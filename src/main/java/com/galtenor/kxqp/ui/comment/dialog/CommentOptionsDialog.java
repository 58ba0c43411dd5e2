package com.galtenor.kxqp.ui.comment.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A list of comment options (edit, share, delete, complain...) shown at the bottom of the screen.
 * A tap closes it and hands the option's position to the listener.
 */
public class CommentOptionsDialog extends PopupWindow {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }

    private final Context context;
    private final LinearLayout container;

    public CommentOptionsDialog(Context context) {
        super(context);
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOptions(List<String> options, final OnOptionSelectedListener listener) {
        container.removeAllViews();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < options.size(); i++) {
            TextView item = new TextView(context);
            item.setText(options.get(i));
            item.setTextColor(Color.parseColor("#333333"));
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onOptionSelected(position);
                    }
                }
            });
            container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show(View anchor) {
        if (anchor != null && !isShowing()) {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }
}
