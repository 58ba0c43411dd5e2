/*
 * Base screen for the package's activities. On API 26 it applies a DensityUtil workaround before
 * super.onCreate, serves resources through ResourceUtil2.wrapResources and reports touches to
 * Tracker. setStatusBarBackground makes the status bar translucent and adds a coloured view of
 * status-bar height to the decor view. It then makes the content root fit system windows so it
 * starts below that view, which needs setContentView to have run first.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

public class BaseActivity extends Activity {

    private View statusBarView;
    private Context activityContext;

    /**
     * 设置状态栏背景色
     *
     * @param context     当前Activity
     * @param statusColor 针对4.4及以上的系统，设置状态栏颜色
     */
    public void setStatusBarBackground(Context context, int statusColor) {
        // Below API 19 the call changes nothing.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // The window comes from context, while the content root below is looked up on this
            // activity.
            Activity activity = ((Activity) context);
            Window window = activity.getWindow();
            int statusBarHeight = getStatusBarHeight();
            //添加 flag 透明状
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            //获取activity最上层的视图
            ViewGroup viewGroup = (ViewGroup) decorView;
            //动态设置状态栏高度
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            //添加状态栏背景View
            statusBarView = new View(this);
            // statusColor is a resource id for setBackgroundResource, not a colour value.
            statusBarView.setBackgroundResource(statusColor);
            statusBarView.setLayoutParams(params);
            viewGroup.addView(statusBarView);
            //根布局
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            // Child 0 exists only after setContentView, which is why callers tint after setting
            // their layout.
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            //解决 顶部空白 fitsSystemWindow会在顶部预留一部分空间，如果原来的布局参数决定了自己需要充满全部界面，加上这一属性后，布局就只会充满顶部变小的剩余空间
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /** The name the other screens of this package use for setStatusBarBackground. */
    public void setStatusBarColor(Context context, int statusColor) {
        setStatusBarBackground(context, statusColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The workaround must run before super.onCreate sets up the activity.
        if (Build.VERSION.SDK_INT == 26) {
            DensityUtil.applyOreoWorkaround(this);
        }
        super.onCreate(savedInstanceState);
        activityContext = this;
    }

    public int getStatusBarHeight() {
        int statusBarHeight = SwipeResourceUtil.getStatusBarHeight(this);
        Log.v("BaseActivity", "statusBarHeight" + statusBarHeight);
        return statusBarHeight;
    }

    @Override
    public Resources getResources() {
        // Every lookup through getResources(), including the by-name getIdentifier calls in
        // subclasses, goes through this wrapper.
        return ResourceUtil2.wrapResources(this, super.getResources());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
