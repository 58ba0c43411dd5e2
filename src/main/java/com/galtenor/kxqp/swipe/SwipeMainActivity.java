/*
 * Hosts the swipe menu's screen and ties its lifetime to SwipeServicer. A package-scoped close
 * broadcast finishes it, a stale launch finishes it at once, and pausing it tells the service to
 * hide the menu. The receiver is registered in onCreate and unregistered in onDestroy, which still
 * runs after a finish called from onCreate.
 */
package com.galtenor.kxqp.swipe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;

public class SwipeMainActivity extends Activity {

    private static String TAG = "SwipeMainActivity";
    private Context context;

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            // The filter already matches this action; the check also guards against a null intent
            // or action.
            if (action != null && action.equals(context.getPackageName() + ".action.close")) {
                SwipeMainActivity.this.finish();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        IntentFilter intentFilter = new IntentFilter(context.getPackageName() + ".action.close");
        registerReceiver(closeReceiver, intentFilter);

        long currentTimeMillis = System.currentTimeMillis();
        // A missing extra defaults to now, giving a diff of 0, so the activity stays. A launch
        // stamped 5000 ms earlier finishes unless SwipeServicer is showing.
        long startTime = getIntent().getLongExtra("start_time", currentTimeMillis);
        long diff = currentTimeMillis - startTime;
        if (diff > 3000L && !SwipeServicer.isShowing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so leaving the screen always hides the menu.
        hideSwipeService();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 通知SwipeServicer隐藏滑动菜单
     */
    private void hideSwipeService() {
        Intent intent = new Intent("com.galtenor.kxqp.action.swpmain");
        // The explicit component and package keep the intent within this app.
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.swipe.SwipeServicer"));
        intent.putExtra("show", false);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        Log.d(TAG, "closeswipe");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Touches are reported to Tracker before normal dispatch, and the dispatch result is
        // unchanged.
        Tracker.dispatchTouchEvent(me);
        return super.dispatchTouchEvent(me);
    }
}
