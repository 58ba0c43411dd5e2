package com.galtenor.kxqp.gs.discover.detail;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

/**
 * The media detail page's share panel: a row of share targets along the bottom of the page. show() puts it
 * on the page (hidden), toggle() opens and closes it, and a tap on a target tells the listener its platform
 * code (2 moments, 4 WeChat, 8 QZone, 16 QQ, 32 Weibo, 64 more).
 */
public class SharePopup {

    public interface OnPlatformSelectedListener {
        void onPlatformSelected(int platform);
    }

    private static final int[] PLATFORMS = {2, 4, 8, 16, 32, 64};
    private static final String[] LABELS = {"share_moments", "share_wechat", "share_qzone", "share_qq",
            "share_weibo", "share_more"};

    private final Activity activity;
    private final String title;
    private OnPlatformSelectedListener listener;
    private LinearLayout panel;

    public SharePopup(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public void setListener(OnPlatformSelectedListener listener) {
        this.listener = listener;
    }

    /** Puts the panel on the page, closed. */
    public void show() {
        if (panel != null) {
            return;
        }
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        int height = (int) (72 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < PLATFORMS.length; i++) {
            final int platform = PLATFORMS[i];
            TextView target = new TextView(activity);
            target.setGravity(Gravity.CENTER);
            target.setTextColor(Color.DKGRAY);
            target.setText(ResourceHelper.getString(activity, LABELS[i]));
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                }
            });
            panel.addView(target, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (title != null) {
            panel.setContentDescription(title);
        }
        panel.setVisibility(View.GONE);
        ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                Gravity.BOTTOM);
        content.addView(panel, params);
    }

    /** Opens the panel when closed, closes it when open. */
    public void toggle() {
        if (panel == null) {
            show();
        }
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void dismiss() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }
}
