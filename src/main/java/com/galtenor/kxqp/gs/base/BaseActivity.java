/*
 * Base activity that passes every click through tracking and a double-click filter before handing
 * it to singleClick, which subclasses supply. It also draws a coloured strip behind a translucent
 * status bar, plays a slide animation on finish and wraps Resources through ResourceUtil2.
 * onCreate sets activity, appContext and clickListener; the status-bar code reads activity, so it
 * must run after onCreate.
 */
package com.galtenor.kxqp.gs.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.callback2.ClickListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, ClickListener {
    /**
     * Minimum gap in milliseconds after the previous click for a new click to reach singleClick.
     */
    private int clickInterval = 500;//点击最小间隔
    /**
     * Timestamps of the last two clicks; slot 0 is the previous click and the last slot is the
     * current one.
     */
    public long[] clickTimes = new long[2];
    protected Context activity;
    protected Context appContext;
    protected ClickListener clickListener;
    private View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Oreo-only DensityUtil fix runs before super.onCreate, and only on API 26.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            DensityUtil.applyOreoFix(this);
        }
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
        clickListener = this;
    }

    @Override
    public void onClick(View v) {
        // Tracking records every click, including the ones the filter below then drops.
        Tracker.onClick(v);

        if (isFastClick()) {
            return;
        }
        singleClick(v);
    }

    @Override
    public void finish() {
        super.finish();
        if (activity != null && hasExitAnimation()) {
            // Calling overridePendingTransition right after finish sets the exit animation;
            // subclasses opt out through hasExitAnimation.
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    /**
     * 使用主题绿色设置状态栏
     */
    public void applyStatusBarTheme() {
        // The colour is looked up by name; a result of 0 or less means it was not found, and the
        // status bar is then left unchanged.
        int greenMainThemeId = SwipeResourceUtil.getIdOfColor(this, "green_main_theme");
        if (greenMainThemeId > 0) {
            setStatusBarColor(this, greenMainThemeId);
        }
    }

    /**
     * context must be an Activity because of the cast. One strip view is created per activity and
     * reused; a dynamic theme colour takes priority over statusColorResId.
     */
    public void setStatusBarColor(Context context, int statusColorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = ((Activity) context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();

            // The strip is full width and exactly as tall as the status bar.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil2.getStatusBarHeight(context));
            if (statusBarView == null) {
                statusBarView = new View(this);
            }
            // 有动态主题色时使用主题色
            if (ThemeColors.hasThemeColor(activity)) {
                statusBarView.setBackgroundColor(ThemeColors.themeColor);
            } else {
                // 取出当前主题的对应值
                int color = getResources().getColor(statusColorResId);
                statusBarView.setBackgroundColor(color);
            }
            statusBarView.setLayoutParams(layoutParams);
            // 为了避免多次添加，先移除
            removeStatusBarView(context);
            decorView.addView(statusBarView);

            // The first child of the content view is made to fit system windows, which pads its
            // content below the strip. If no layout has been set, getChildAt(0) is null and this
            // step is skipped.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        }
    }

    /**
     * 移除statusbar view
     *
     * @param context
     */
    public void removeStatusBarView(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (statusBarView != null) {
                try {
                    Window window = ((Activity) context).getWindow();
                    // The translucent flag is set here as well, so removing the strip still leaves
                    // the status bar translucent.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    ViewGroup decorView = (ViewGroup) window.getDecorView();//获得activity最外层的View
                    decorView.removeView(statusBarView);
                } catch (Exception e) {
                    // Failures such as a non-Activity context are printed and swallowed.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 快速点击处理
     *
     * @return
     */
    private boolean isFastClick() {
        //每次点击时，数组向前移动一位
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        //为数组最后一位赋值
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        // Example: with a previous click at 1000 and this one at 1300, 1000 >= 1300 - 500, so the
        // click is dropped. A later click at 1600 is compared with 1300 and is dropped too, so the
        // gap is measured from the last click, accepted or not.
        if (clickTimes[0] >= System.currentTimeMillis() - (clickInterval)) {
            clickTimes[0] = 0;
            return true;
        }
        return false;
    }

    @Override
    public Resources getResources() {
        // Every getResources call goes through this wrapper, including the colour lookup in
        // setStatusBarColor.
        return ResourceUtil2.wrapResources(this, super.getResources());
    }

    /**
     * 是否有退出动画
     *
     * @return
     */
    protected boolean hasExitAnimation() {
        // Default is true; override it to return false to skip the slide animation in finish.
        return true;
    }
}
