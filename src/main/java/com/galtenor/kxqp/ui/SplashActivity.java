/*
 * Acts as a pass-through launch screen: it shows the main layout, feeds every touch to Tracker,
 * and as soon as its window gains focus it starts MainActivity and finishes itself.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;

public class SplashActivity extends Activity{

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //相当于钩，获取信息在，父控件没有消耗前。
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is looked up by name at runtime. A missing name yields 0.
        setContentView(getResources().getIdentifier("ly_mainactivity", "layout", this.getPackageName()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        int mainRe = getResources().getIdentifier("ly_mainactivity", "layout", this.getPackageName());
        setContentView(mainRe);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This fires on both gaining and losing focus, so MainActivity is started only when
        // focus is gained.
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }
        Intent intent = new Intent();
        // The target class is named by string and is not checked at compile time. An unknown name
        // makes startActivity throw. Finishing right after removes the splash from the back stack.
        intent.setComponent(new ComponentName(this.getPackageName(), "com.galtenor.kxqp.gs.main.MainActivity"));
        startActivity(intent);
        finish();
    }
}
