/*
 * Shows a short text bubble above one tab of a tab bar container, reusing one lazily built
 * PopupWindow. show defers the work through ThreadPool.mainThread. showTipAt maps the tab key to a
 * child position through MainTabNavigator and picks a left- or right-pointing background by which
 * half the tab is in. It then measures the bubble and offsets it so it sits above the container
 * near the tab's centre. getCurrentText, isShowing and dismiss all read the same popup, so they
 * report nothing until a tip has been shown.
 */
package com.galtenor.kxqp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class DropDownPopup {

    private PopupWindow popupWindow;
    private ViewGroup container;
    /**
     * Holds the tab key of the last shown tip, not the bubble text; getCurrentText returns it only
     * while the popup is visible.
     */
    private String currentText;
    private View.OnClickListener clickListener;
    private Context context;
    private TextView tipView;

    public DropDownPopup(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /**
     * 在tab页后显示小tip
     *
     * @param text     要显示的文本
     * @param location 在哪个tab后面显示
     * @param l        点击事件回调
     */
    public void show(final String text, final String location, final View.OnClickListener l) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                showTipAt(text, location, l);
            }
        });
    }

    /**
     * Returns without showing when the context is not a live Activity or when the tab key does not
     * map to an existing child.
     */
    private void showTipAt(String text, String tab, View.OnClickListener l) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        int index = indexOfChild(tab);
        if (index < 0) {
            return;
        }
        currentText = tab;
        clickListener = l;
        float count = container.getChildCount();
        // count is a float so the ratio is not truncated; with five tabs, index 2 gives 0.4 and
        // counts as left, and index 3 gives 0.6 and counts as right.
        boolean isLeft = index / count <= 0.5;
        ensurePopup();
        //左半边和右半边显示的箭头气泡不同
        int res = isLeft ? R.drawable.store_update_popup_bg : R.drawable.bob_r;
        tipView.setText(text);
        tipView.setBackgroundResource(res);
        tipView.setOnClickListener(clickListener);
        // A visible popup is dismissed first so the show below applies the new text and position.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        int itemWidth = (int) (container.getWidth() / count);
        View item = container.getChildAt(index);
        //水平偏移(dp)
        int adjust = isLeft ? 19 : 21;
        int dp = DensityUtil.dpToPx(context, adjust);
        int[] size = measureTipView();
        // The arrow side is anchored near the tab centre. With a 1000 px container of five tabs,
        // density 2 and a 150 px bubble, left tab 1 gives 300 - 38 = 262 and right tab 3 gives 700
        // + 42 - 150 = 592.
        int x = index * itemWidth + itemWidth / 2 + (isLeft ? -dp : dp - size[0]);
        // showAsDropDown places the popup below the anchor, so shifting up by the container height
        // plus the bubble height puts it just above the container.
        int y = -(container.getHeight() + size[1]);
        try {
            // Any exception from showing is dropped without a retry.
            PopupWindowCompat.showAsDropDown(popupWindow, container, x, y, Gravity.START);
        } catch (Exception e) {}
    }

    public String getCurrentText() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return currentText;
        }
        return null;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }

    /**
     * Returns -1 when there is no container, when the key is unknown, or when the tab position has
     * no matching child.
     */
    private int indexOfChild(String tabName) {
        if (container == null) {
            return -1;
        }
        int result = MainTabNavigator.indexOfTabKey(tabName);
        int count = container.getChildCount();
        if (count == 0 || result < 0 || result >= count) {
            return -1;
        }
        return result;
    }

    /**
     * When the view has no measured size yet, it measures with zero specs, which mean UNSPECIFIED,
     * to get the natural size of the text and background.
     */
    private int[] measureTipView() {
        int width = tipView.getMeasuredWidth();
        int height = tipView.getMeasuredHeight();
        if (height <= 0 || width <= 0) {
            tipView.measure(0, 0);
            width = tipView.getMeasuredWidth();
            height = tipView.getMeasuredHeight();
        }
        return new int[]{width, height};
    }

    /**
     * Creates the popup and its text view once and reuses both afterwards, so tipView is non-null
     * whenever popupWindow is.
     */
    private void ensurePopup() {
        if (popupWindow != null) {
            return;
        }
        tipView = createTipView();
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(tipView);
        popupWindow.setAnimationStyle(R.style.store_update_anim);
        popupWindow.setBackgroundDrawable(null);
    }

    private TextView createTipView() {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                popupWindow.dismiss();
            }
        });
        return tv;
    }
}
