/*
 * Manages one floating overlay view that is attached directly to a WindowManager. A lazily created
 * singleton holds a single BaseFlowView. createFloatBoll builds it once and adds it to the window
 * whenever it has no parent, while showFlowView and hideFlowView attach and detach a given view.
 * Every attach uses getLayoutParams, which places the view at the position saved through ViewUtil.
 */
package com.galtenor.zmcaplayer.gs.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.galtenor.zmcaplayer.gs.view.BaseFlowView;
import com.galtenor.zmcaplayer.gs.view.FlowView;

/**
 * @title 应用窗口工具类
 */
public class WindowUtil {
    private static WindowUtil instance;
    /**
     * Passed to FlowView, and decides in getLayoutParams whether the overlay spans the full width.
     */
    private static boolean isFirst;
    private BaseFlowView mFlowView = null;
    private WindowUtil(){}

    /**
     * The context is not kept, so both constructors produce the same empty instance.
     */
    private WindowUtil(Context context){}

    public static synchronized WindowUtil getInstance(){
        if(instance == null){
            instance = new WindowUtil();
        }

        return instance;
    }

    /**
     * Returns any existing instance whatever context is passed; the context matters only for the
     * first creation.
     */
    public static synchronized WindowUtil getInstance(Context context){
        if(instance == null){
            instance = new WindowUtil(context);
        }

        return instance;
    }

    /**
     * 创建流量球
     */
    public synchronized BaseFlowView createFloatBoll(final WindowManager windowManager,
            Context context, String imageUrl, String welfareUrl) {
        Log.d("WindowUtil", "createFloatBoll pkg:"+context.getPackageName());
        // The view is created on the first call only; later calls reuse it even when imageUrl or
        // welfareUrl differ.
        if(mFlowView == null){
            /** 流量球(即上浮窗)实现view层*/
            mFlowView = new FlowView(context, windowManager, imageUrl, welfareUrl, isFirst);
        }

        // Adds the view only when it is detached, because WindowManager rejects a view that
        // already has a parent.
        if (mFlowView.getParent() == null){
            WindowManager.LayoutParams wmParams = getLayoutParams(context);
            mFlowView.setLayoutParams(wmParams);
            windowManager.addView(mFlowView, wmParams);
        }

        return mFlowView;
    }

    public void showFlowView(WindowManager wm, Context context, BaseFlowView flowView){
        WindowManager.LayoutParams layoutParams = getLayoutParams(context);
        // Detaches the view first if it is attached, so each call re-adds it with freshly built
        // params that pick up the saved position.
        if (flowView.getParent() != null) {
            hideFlowView(context, flowView);
        }
        wm.addView(flowView, layoutParams);
    }

    public void hideFlowView(Context context, BaseFlowView flowView) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(flowView);
    }

    /**
     * Anchors the overlay at the top left, so the saved x and y are offsets from that corner. The
     * window takes no focus and passes touches outside it to the windows behind. RGBA_8888 gives
     * it an alpha channel for a transparent background.
     */
    private WindowManager.LayoutParams getLayoutParams(Context context) {
        final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

        // 设置window flags
        wmParams.flags =
                  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL //不阻塞事件传递到后面的窗口
                | WindowManager.LayoutParams.FLAG_FULLSCREEN //全屏
        ;

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗口到左上角
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;

        int[] position = ViewUtil.getPosition(context);
        wmParams.x = position[0];
        wmParams.y = position[1];

        // 设置悬浮窗口长宽数据
        if (isFirst){
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }else {
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return wmParams;
    }
}
