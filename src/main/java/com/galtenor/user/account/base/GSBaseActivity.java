/*
 * Base activity whose onCreate runs a fixed order: set the layout, optionally make the status bar
 * transparent, call onBeforeInit and initViews, create the presenter and call its initData, call
 * onPostInit, then install itself as the click listener. onResume calls a foreground hook every
 * time and a long-background hook when consecutive resumes are more than 3000 ms apart. Clicks
 * within 300 ms of the previous one are dropped with a toast. Resources are wrapped through
 * ResourceUtil2, and finish can add a slide animation.
 */
package com.galtenor.user.account.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.user.account.SingleClickListener;

/**
 * activity 的基类
 *
 */
public abstract class GSBaseActivity<P extends BasePresenter> extends FragmentActivity implements
        View.OnClickListener, SingleClickListener {
    /**
     * 页面上下文
     */
    protected Context context;

    /**
     * 页面标签
     */
    protected final String simpleName = getClass().getSimpleName();

    /**
     * 记录最近两次的点击时间
     */
    private long[] clickTimes = new long[2];
    /**
     * 记录最近两次的恢复时间
     */
    private long[] resumeTimes = new long[2];
    /**
     * 单击回调
     */
    protected SingleClickListener clickListener;
    /**
     * presenter
     */
    protected P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Assigned before setContentView and every hook, so subclass hooks can use context.
        context = this;
        setContentView(getLayoutId());
        if (isStatusBarTransparent()) {
            setTransparentStatusBar();
        }

        onBeforeInit();
        initViews();
        // Views exist before the presenter is created. If createPresenter returns null,
        // initPresenter skips initData.
        presenter = createPresenter();
        initPresenter();
        onPostInit();

        // Assigned after all hooks, so a listener set inside them is overwritten.
        clickListener = this;
    }

    /**
     * 初始化presenter
     */
    protected void initPresenter() {
        if (presenter != null) {
            presenter.initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //当前窗口激活
        onForegroundResume();
        //长时间的后台激活
        resumeTimes[0] = resumeTimes[1];
        resumeTimes[1] = System.currentTimeMillis();
        // The first resume leaves index 0 at 0, so the hook is skipped. Resumes at 10000 and 14500
        // ms differ by 4500, which is over 3000, so onLongBackgroundResume runs. The gap runs
        // between two resumes and includes foreground time.
        if (resumeTimes[0] != 0 && (resumeTimes[1] - resumeTimes[0] > 3000)) {
            onLongBackgroundResume();
        }
    }

    /**
     * 设置透明状态栏
     */
    public void setTransparentStatusBar() {
        // On Lollipop and later it drops the translucent flag, lays content out under the status
        // bar and draws that bar transparent. On KitKat it sets the translucent flag instead.
        // Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        //防快速点击双击操作
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        // Uses the same 300 ms rule as the fragment base, and the first click always passes
        // because index 0 starts at 0.
        if (clickTimes[1] - clickTimes[0] < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        }
        if (clickListener != null) {
            clickListener.singleClick(v);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so that it applies to this closing. Animation
        // ids are looked up by name through ResourceUtil2.
        if (context != null && hasSlideAnimation()) {
            Integer in = ResourceUtil2.getAnimResId(context, "slide_left_in");
            Integer out = ResourceUtil2.getAnimResId(context, "slide_right_out");
            overridePendingTransition(in, out);
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup on this activity goes through the wrapper returned by
        // ResourceUtil2.wrapResources.
        return ResourceUtil2.wrapResources(this, super.getResources());
    }

    /**
     * 当前窗口激活
     */
    protected void onForegroundResume() {

    }

    /**
     * 长时间的后台激活
     */
    protected void onLongBackgroundResume() {

    }

    /**
     * 是否具有过程动画
     */
    public abstract boolean hasSlideAnimation();

    /**
     * 决定状态栏是否透明
     *
     * @return true透明
     */
    public abstract boolean isStatusBarTransparent();

    /**
     * 初始化界面view
     */
    protected abstract void initViews();

    /**
     * 初始化完成后调用
     */
    protected void onPostInit() {

    }

    /**
     * 初始化界面之前调用
     */
    protected void onBeforeInit() {

    }

    /**
     * 设置layoutid
     */
    protected abstract int getLayoutId();

    /**
     * 初始化presenter
     */
    public abstract P createPresenter();
}
