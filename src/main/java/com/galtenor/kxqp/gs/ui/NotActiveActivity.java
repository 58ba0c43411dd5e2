/*
 * Hosts a feedback dialog from NotActiveFeedbackHelper without a layout of its own. The dialog is
 * shown when the window gains focus, and the activity finishes when the helper runs the callback.
 */
package com.galtenor.kxqp.gs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.helper.NotActiveFeedbackHelper;

public class NotActiveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain, not only the first, so regaining focus calls
        // showFeedbackDialog again.
        if (hasFocus){
            NotActiveFeedbackHelper.getInstance(this).showFeedbackDialog(this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
