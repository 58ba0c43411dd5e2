/*
 * Shows a blocking dialog-style screen whose main exit is the positive button, which closes every
 * activity held by ActivityStack. The back key and outside touches are both suppressed. A listener
 * registered with SwitchConfig in onCreate also finishes the screen when a switch change is
 * signalled, and onDestroy unregisters it. Clicks and touch events are forwarded to the Tracker
 * hooks, and each creation sends one statistics report.
 */
package com.galtenor.kxqp.gs.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.data.ActivityStack;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 检测可用性弹窗界面
 */
public class AvailableActivity extends Activity {

    private SwitchConfig watcher;
    /**
     * Kept in a field so that onDestroy can remove the same instance that onCreate registered; an
     * inline anonymous listener could not be unregistered later.
     */
    private SwitchConfig.SwitchChangeListener finishListener = new SwitchConfig.SwitchChangeListener() {
        @Override
        public void onSwitchChanged() {
            AvailableActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The density adjustment applies only on API level 26. It runs before super.onCreate and
        // setContentView, so the inflated layout already uses it.
        if (Build.VERSION.SDK_INT == 26) {
            DensityUtil.adaptDensity(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil2.getLayoutId(this, "dialog_available"));
        TextView tvOk = findViewById(ResourceUtil2.getId(this, "positive"));
        if (ThemeColors.isThemeEnabled(getApplicationContext())) {
            tvOk.setTextColor(ThemeColors.themeColor);
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Finishes every activity in the stack, not just this one. With back blocked, this
                // button is the user's only way out.
                ActivityStack.getInstance().finishAll();
            }
        });
        watcher = SwitchConfig.getInstance(this);
        watcher.addSwitchListener(finishListener);
        // Together with the back-key interception in onKeyDown, this leaves the button or a switch
        // change as the only ways to close the screen.
        setFinishOnTouchOutside(false);
        reportSimInfo();//上报SIM卡信息
    }

    /**
     * 上报SIM卡信息
     */
    private void reportSimInfo() {
        StatisticsManager2.getInstance().report(this, "SIM卡信息上报");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//拦截返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, SwitchConfig would keep a reference to a destroyed activity and
        // call finish on it later.
        watcher.removeSwitchListener(finishListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

}
