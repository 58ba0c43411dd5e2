/*
 * Base activity that sets up each page in a fixed order in onCreate: content view, optional status
 * bar style, views, data, then presenter attach and the onPresenterReady hook. onDestroy detaches
 * the presenter. Each click goes through onClick, which reports it to Tracker and drops it if it
 * follows the previous click within 300 ms; otherwise it is forwarded to
 * clickListener.singleClick. onResume records a timestamp on every resume, and a gap of more than
 * 3 seconds fires onSessionRestart. The TaskCallback methods are empty defaults for subclasses,
 * and getResources routes every resource lookup through ResourceUtil2.wrapResources.
 */
package com.galtenor.kxqp.task.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.callback2.ClickListener;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.callback.TaskCallback;

/**
 * Activity 基类
 */
public abstract class BaseActivity<P extends BasePresenter, D> extends FragmentActivity implements View.OnClickListener,
        ClickListener, TaskCallback<D> {

    protected final String tag = getClass().getSimpleName();
    protected Context context;
    protected ClickListener clickListener;
    protected P presenter;
    /**
     * Cached transition animation ids; zero means not yet resolved, so applyTransitionAnim looks
     * each one up by name only once.
     */
    private int enterAnim, exitAnim;
    //2位数组来判断点击间隔
    private long[] clickTimes = new long[2];
    //2位数组来判断onResume间隔
    private long[] resumeTimes = new long[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The content view is set first so that initViews and every later hook run against an
        // inflated layout; createContentView is supplied by the subclass.
        setContentView(createContentView());
        if (isStatusBarEnabled()) {
            applyStatusBarStyle();
        }
        initViews();
        initData();
        //presenter生命周期与activity同步
        presenter = createPresenter();
        // createPresenter may return null, in which case the page runs without a presenter and
        // onDestroy skips the detach.
        if (presenter != null) {
            presenter.attachView(this);
        }
        //操作presenter和view
        onPresenterReady();
        //最后赋值监听按钮事件
        clickListener = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
        // The previous resume time moves to slot 0. On the first resume slot 0 is still 0, so
        // onSessionRestart does not fire. Example: resumes at 10000 and 14000 ms give a gap of
        // 4000 > 3000 and fire it, while resumes at 10000 and 12000 do not.
        resumeTimes[0] = resumeTimes[1];
        resumeTimes[1] = System.currentTimeMillis();
        if (resumeTimes[0] != 0 && resumeTimes[1] - resumeTimes[0] > 3000) {
            //距离上一次>3s作为会话重启
            onSessionRestart();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy makes the presenter drop its view and context
        // references while the activity is being torn down.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }


    /**
     * 设置状态栏背景状态
     */
    public void applyStatusBarStyle() {
        // On Lollipop and later, content is laid out beneath a transparent status bar that the
        // window draws itself. On KitKat only the translucent-status flag is available. Below
        // KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //去除半透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //布局延伸到状态栏下
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //由窗口绘制系统栏背景
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);  //上报点击事件
        // clickTimes starts at zero, so the first click's gap is the whole current time and
        // passes. Clicks at 1000 and 1250 ms give 250 < 300, so a toast shows and singleClick is
        // skipped. The dropped click still becomes the new reference, so a third click at 1500 is
        // dropped as well.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if ((clickTimes[1] - clickTimes[0]) < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
        } else {
            if (clickListener != null) {
                clickListener.singleClick(v);
            }
        }
    }


    /**
     * Empty TaskCallback defaults, so a subclass overrides only the results it handles.
     */
    @Override
    public void onSuccess(D data) {
    }

    @Override
    public void onFailure(String errorMessage) {
    }

    @Override
    public void onTaskStart() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * 页面切换动画
     */
    public void applyTransitionAnim() {
        // Must be called right after startActivity, because overridePendingTransition only affects
        // the transition that has just been requested.
        if (exitAnim == 0) {
            //退出动画
            exitAnim = ResourceUtil2.getAnimId(context, "slide_left_out");
        }
        if (enterAnim == 0) {
            //进入动画
            enterAnim = ResourceUtil2.getAnimId(context, "slide_right_in");
        }
        overridePendingTransition(enterAnim, exitAnim);
    }



    @Override
    public void finish() {
        // overridePendingTransition has to follow super.finish to affect this exit. The left-in,
        // right-out pair mirrors applyTransitionAnim, and these locals shadow the cached fields
        // without changing them.
        super.finish();
        if (shouldAnimateFinish()) {
            Integer enterAnim = ResourceUtil2.getAnimId(context, "slide_left_in");
            Integer exitAnim = ResourceUtil2.getAnimId(context, "slide_right_out");
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    protected void initViews() {
    }

    protected abstract void initData();

    public abstract P createPresenter();

    /**
     * 操作presenter和view
     */
    protected void onPresenterReady() {

    }

    /**
     * 每次显示当前页面会调用
     */
    protected void onPageResume() {

    }

    /**
     * 距上次onResume超过3秒时调用
     */
    protected void onSessionRestart() {

    }

    /**
     * Read in onCreate to decide whether applyStatusBarStyle runs, just as shouldAnimateFinish is
     * read in finish.
     */
    public abstract boolean isStatusBarEnabled();

    protected abstract View createContentView();

    public abstract boolean shouldAnimateFinish();


    @Override
    public Resources getResources() {
        // Applies to every getResources call on this activity, whether it comes from the framework
        // or from subclasses.
        return ResourceUtil2.wrapResources(this, super.getResources());
    }

}
