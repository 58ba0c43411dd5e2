/*
 * Hosts the SMS permission dialog from SmsPermissionUtil and stays alive while guide screens are
 * open. While the dialog shows, it listens for two package-prefixed broadcasts sent by
 * SmsPermissionGuideActivity: the launch action reopens the guide for the given layout, and either
 * action finishes this activity. Dismissing the dialog also finishes it.
 */
package com.galtenor.kxqp.background_resident;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class SmsPermissionActivity extends Activity {
    private static final String TAG = "SmsPermissionActivity";
    /**
     * Set only after registerReceiver succeeds, so onDestroy unregisters only a receiver that was
     * registered.
     */
    boolean receiverRegistered = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : "";
            // Any action other than the launch action, in practice the finish action, just closes
            // the activity.
            boolean showNext = TextUtils.equals(action, context.getPackageName() + ".action.launch.shade.activity.SmsPermissionActivity");
            if (showNext) {
                Log.d(TAG, "onReceive: .action.launch.shade.activity.SmsPermissionActivity");
                String layout = intent.getStringExtra("layout");
                SmsPermissionUtil.launchSmsGuide(layout, context);
                finish();
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The API 26 density adjustment runs before super.onCreate, so it is in place before any
        // layout work.
        if (Build.VERSION.SDK_INT == 26) {
            DensityUtil.adjustForOreo(this);
        }
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        setContentView(getResources().getIdentifier("ly_mainactivity", "layout", getPackageName()));

        Intent intent = getIntent();
        boolean showing = false;
        if (intent != null) {
            // isGranted defaults to true when the extra is missing; the dismiss listener ends this
            // activity together with the dialog.
            showing = SmsPermissionUtil.showSmsPermissionDialog(this, intent.getBooleanExtra("isGranted", true),
                    intent.getStringExtra("pkg"), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        }
        // When no dialog was shown there is nothing to wait for, so the activity closes without
        // registering the receiver.
        if (!showing) {
            finish();
        } else {
            IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.launch.shade.activity.SmsPermissionActivity");
            intentFilter.addAction(getPackageName() + ".action.finish.SmsPermissionActivity");
            registerReceiver(receiver, intentFilter);
            receiverRegistered = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to Tracker before normal dispatch.
        Tracker.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }
}
