/*
 * A process-wide singleton that builds and shows one arrow popup next to an anchor view. show or
 * showArrowPopup sizes a PopupArrowView, points its arrow at the anchor and wraps it in a
 * focusable PopupWindow, but they do not display it. A later showAsDropDown call displays it using
 * the stored window and anchor. Each build replaces the previous window and anchor.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

public class PopupHelper {
    private PopupWindow popupWindow = null;
    private View anchorView;

    private static PopupHelper instance = null;
    private static final String TAG = PopupHelper.class.getCanonicalName();

    private PopupHelper() {

    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized PopupHelper getInstance() {
        if (instance == null) {
            instance = new PopupHelper();
        }
        return instance;
    }

    public void show(View anchorView, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The default popup is 90% of the screen width and 40% as tall as it is wide: a 1080-pixel
        // screen gives 972 by 388.
        int width = (int) (dm.widthPixels * 0.9f);
        int height = (int) (width * 0.4f);
        showArrowPopup(anchorView, context, width, height);
    }

    public void showArrowPopup(View anchorView, Context context, int width, int height) {
        this.anchorView = anchorView;

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int measuredWidth = this.anchorView.getMeasuredWidth();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        PopupArrowView arrowView = new PopupArrowView(context, width, height);

        //箭头位置
        int arrowPos = (int) ((measuredWidth / 5f) + location[0] - (screenWidth - width) / 2f);
        arrowView.setLocation(arrowPos);

        //测量出全部宽高(包括箭头)
        width = unspecifiedSpec(width);
        height = unspecifiedSpec(height);
        arrowView.measure(width, height);
        // The window is sized from the measured result rather than the requested size.
        width = arrowView.getMeasuredWidth();
        height = arrowView.getMeasuredHeight();

        //创建PopupWindow
        popupWindow = new PopupWindow(arrowView, width, height, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    // 用于测量PopupArrowView
    private int unspecifiedSpec(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);
    }

    /**
     * Does nothing until showArrowPopup has created a window. The fourth argument is passed
     * through as the drop-down gravity.
     */
    public void showAsDropDown(Context context, int accountServer) {
        if (popupWindow != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int width = popupWindow.getWidth();

            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            int x = location[0];
            int adjustX = (int) ((screenWidth - width) / 2f);
            // Passing -offsetX cancels the anchor's x and adds the centering margin, so the
            // popup's left edge lands at (screenWidth - width) / 2. Example: x 200, margin 54
            // gives offsetX 146 and a shift of -146.
            int offsetX = x - adjustX;
            // Moving up by the popup height plus the anchor height places the popup above the
            // anchor instead of below it.
            int offsetY = -popupWindow.getHeight() - anchorView.getMeasuredHeight();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupWindow.showAsDropDown(anchorView, -offsetX, offsetY, accountServer);
            } else {
                // Before KitKat there is no gravity argument, and the y offset is 0, so the popup
                // drops below the anchor.
                popupWindow.showAsDropDown(anchorView, -offsetX, 0);
            }
        }
    }
}
