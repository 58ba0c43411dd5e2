/*
 * Holds three login-related hooks on a lazily created singleton, each of which only logs its name.
 * It also has static helpers that show rule text in a popup below an anchor view and dim the host
 * activity's window until the popup is dismissed.
 */
package com.galtenor.kxqp.task.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class MoneyUtil {

    private static MoneyUtil instance;

    private MoneyUtil(){}

    public static MoneyUtil getInstance() {
        if(instance == null) {
            synchronized (MoneyUtil.class) {
                if(instance == null) {
                    instance = new MoneyUtil();
                }
            }
        }
        return instance;
    }

    public void updateMoneyOnLoginIn(Context context) {
        LogUtil2.d("MoneyUtil", "updateMoneyOnLoginIn");
    }

    public void updateMoneyOnDiffLine(Context context) {
        LogUtil2.d("MoneyUtil", "updateMoneyOndiffLine");
    }

    public void updateMoneyOnLoginOut(Context context) {
        LogUtil2.d("MoneyUtil", "updateMoneyOnLoginOut");
    }

    /**
     * Shows a popup with the rule text below the anchor view.
     * @param act
     * @param str Rule content
     * @param anchor The popup show relative the view anchor.
     */
    public static void showFlowRulePopup(Activity act, String str, View anchor) {
        View source = ResourceUtil2.inflateLayout(act, "dialog_flow_rule");

        TextView ruleTv = source.findViewById(ResourceUtil2.getViewId(act, "tv_msg"));
        ruleTv.setText(str);

        // The popup is 204dp wide with wrap-content height; the final true makes it focusable.
        PopupWindow popupWindow = new PopupWindow(source, DensityUtil.dip2px(act, 204), ViewGroup.
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);// 触摸popupWindow外部，popupWindow消失
        popupWindow.setContentView(source);

        // A background drawable lets outside touches dismiss the popup on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Width is measured exactly at 204dp; height is WRAP_CONTENT and so is measured
        // unconstrained.
        source.measure(toMeasureSpec(popupWindow.getWidth()), toMeasureSpec(popupWindow.getHeight()));

        // An x offset of half the anchor width minus 102dp, half of 204, centers the popup under
        // the anchor. For example, a 300px anchor at density 2 gives 150 - 204 = -54px, and the
        // popup sits 5dp below the anchor.
        popupWindow.showAsDropDown(anchor, anchor.getWidth()/2 - DensityUtil.dip2px(act, 102), DensityUtil.dip2px(act, 5));
        dimWindow(act, popupWindow);
    }

    private static int toMeasureSpec(int mesasureSpec) {
        // WRAP_CONTENT is mapped to UNSPECIFIED; any other value is treated as an exact pixel
        // size.
        int mode = mesasureSpec == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;

        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mesasureSpec), mode);
    }

    /**
     * context must be an Activity, or the cast below throws ClassCastException.
     */
    public static void dimWindow(Context context, PopupWindow popupWindow) {
        // 获取需要设置背景变暗的窗口
        final Window window = ((Activity) context).getWindow();
        // 背景变暗
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the activity window to 70% opacity while the popup is showing.
        params.alpha = 0.7f;
        window.setAttributes(params);
        // 当popupWindow消失时，恢复透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity once the popup is dismissed by any means.
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1.0f;
                window.setAttributes(params);
            }
        });
    }
}
