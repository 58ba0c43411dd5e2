/*
 * A bottom action sheet built from a list of OptionItem entries. showOptions rebuilds one 48dp
 * centered text row per item, dims the activity window to half opacity, and shows the popup 20dp
 * above the bottom edge. Each row runs its action and then, if asked, dismisses. Every dismissal
 * restores full opacity through the dismiss listener. The context must be an Activity for the
 * window casts.
 */
package com.galtenor.game.collection.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.util.DensityUtils;

import java.util.List;

public class OptionsPopup extends PopupWindow {

    private Context context;
    private ViewGroup container;

    public OptionsPopup(Activity context) {
        super(context);
        this.context = context;
        setContentView(createContentView());

        // The width is the screen width less 24dp, which leaves about 12dp on each side, since the
        // popup is centered horizontally when shown.
        setWidth(context.getWindowManager().getDefaultDisplay().getWidth()
                - DensityUtils.dp2px(this.context, 24));//设置Pop窗口的宽
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//设置Pop窗口的高
        setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.collection_bg_popup_options));//设置Pop窗口的背景图片
        setAnimationStyle(R.style.collection_pop_window_translate_animation);//设置Pop窗口进出动画
        setFocusable(true);
        // Being focusable and outside-touchable lets a tap outside close the popup, and that path
        // also goes through the dismiss listener that undims the window.
        setOutsideTouchable(true);
        update();

        setupDismissListener();
    }

    private View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.collection_popup_collection_options, null);
        // The inflated root itself holds the rows, so it must be a ViewGroup; the rows get
        // LinearLayout params, matching a LinearLayout root.
        container = (ViewGroup) view;

        return view;
    }

    private void setupDismissListener() {
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undimming here covers every way the popup closes: a row tap, an outside tap or
                // back.
                Window window = ((Activity) context).getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 1f;
                window.setAttributes(layoutParams);
            }
        });
    }

    public void showOptions(List<OptionItem> items) {
        // Old rows are removed first so repeated calls do not stack duplicate options.
        container.removeAllViews();
        // A null or empty list still dims the window and shows an empty popup.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                OptionItem item = items.get(i);
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(context, 48)));
                textView.setGravity(Gravity.CENTER);
                textView.setText(item.text);
                // textColor is a color value, not a resource id, because setTextColor(int) takes
                // the color itself.
                textView.setTextColor(item.textColor);
                // The one-argument setTextSize treats the value as scaled pixels (sp).
                textView.setTextSize(item.textSize);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // The action runs before any dismissal, so it runs while the window is
                        // still dimmed.
                        if (item.action != null) {
                            item.action.run();
                        }
                        if (item.dismissOnClick) {
                            OptionsPopup.this.dismiss();
                        }
                    }
                });
                container.addView(textView);
            }
        }
        showDimmed();
    }

    private void showDimmed() {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 0.5 alpha fades the whole activity window behind the popup, and the dismiss listener
        // sets it back to 1.
        layoutParams.alpha = 0.5f;
        window.setAttributes(layoutParams);

        showAtLocation(window.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dp2px(context ,20));
    }

    /**
     * A plain holder for one row: its text, color value, size in sp, an optional action, and
     * whether a tap closes the popup.
     */
    public static class OptionItem {
        public String text;
        public int textColor;
        public float textSize;
        public Runnable action;
        public boolean dismissOnClick;

        public OptionItem(String text, int textColor, float textSize, Runnable action, boolean dismissOnClick) {
            this.text = text;
            this.textColor = textColor;
            this.textSize = textSize;
            this.action = action;
            this.dismissOnClick = dismissOnClick;
        }
    }
}
