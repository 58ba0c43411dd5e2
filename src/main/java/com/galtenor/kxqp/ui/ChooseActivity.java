/*
 * Shows a full-screen view backed by the device wallpaper, or plain gray when none can be read,
 * and closes itself shortly after it appears. A delayed finish is queued 500 ms after each
 * onResume, or when a broadcast with action "<package>.action.finish_choose" arrives. The
 * finishPending flag stops a second delayed finish from being queued while one is outstanding.
 * onCreate, onNewIntent and onDestroy all reset that flag. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.Versioning;

public class ChooseActivity extends Activity {
    private static String TAG = "ChooseActivity";
    private Activity activity;
    private static View contentView;
    /**
     * Static, so it is shared by every instance of this activity; true while a delayed finish
     * message is queued.
     */
    private static boolean finishPending = false;
    /**
     * Set in onDestroy so that a broadcast arriving after destruction queues nothing.
     */
    private boolean destroyed = false;
    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs the
     * activity.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1/*MSG_FINISH*/) {
                if(activity != null) {
                    // A second delivered message, or a finish already in progress, does nothing
                    // here.
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                Log.d(TAG, "finish_choose MSG_FINISH");
            }
        }
    };
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Built from the running package name, so it matches the filter registered in
            // onCreate.
            String finishChoose = context.getPackageName() + ".action.finish_choose";
            if (finishChoose.equals(intent.getAction())) {
                // Example: onResume queues a finish at time t, and a broadcast at t+100 ms sees
                // finishPending true and queues nothing.
                if (!finishPending && !destroyed) {
                    Log.d(TAG, "finish_choose");
                    finishPending = true;
                    finishHandler.sendEmptyMessageDelayed(1/*MSG_FINISH*/, 500);
                }
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        activity = this;
        Log.d(TAG, "onCreate");
        IntentFilter chooseFilter = new IntentFilter(getPackageName() + ".action.finish_choose");
        this.registerReceiver(finishReceiver, chooseFilter);
        // Cleared because the static flag may still be true from an earlier instance.
        finishPending = false;
        String pkg = activity.getPackageName();
        // The layout is looked up by name at runtime rather than through a generated R constant.
        int layoutId = getResources().getIdentifier("choose_activity", "layout", pkg);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        contentView = layoutInflater.inflate(layoutId, null, false);
        setContentView(contentView);
        Drawable wallpaper = null;
        // Reading the wallpaper can throw; the exception is ignored and the gray fallback below is
        // used.
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
            wallpaper = wallpaperManager.getDrawable();
        } catch (Exception e) {
        }
        if (wallpaper != null) {
            Versioning.setBackground(contentView, wallpaper);
        } else {
            contentView.setBackgroundColor(Color.GRAY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Cleared so the next instance starts with no finish marked as pending.
        finishPending = false;
        Log.d(TAG, "onDestroy");
        this.unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets the onResume that follows this intent queue a fresh delayed finish.
        finishPending = false;
        Log.d(TAG, "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (!finishPending) {
            finishPending = true;
            finishHandler.sendEmptyMessageDelayed(1/*MSG_FINISH*/, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to Tracker before normal dispatch.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
