/*
 * Shows a guide screen whose layout is named by the "layout" extra, and reports back to
 * SmsPermissionActivity through package-prefixed broadcasts when it stops. onStart records the
 * time the screen became visible, and onStop measures the stay from it to choose between the
 * relaunch broadcast and the finish broadcast. The "steps_to_turn_off_verify_code_protect" layout
 * sends neither broadcast and is closed by its i_know_button.
 */
package com.galtenor.kxqp.background_resident;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;

/**
 * <p> 按传入的 layout 显示引导页面 Activity</p>
 * <p> 非关闭验证码保护引导页时，若停留不足 1 秒即离开，通知 SmsPermissionActivity 重新展示该引导页，否则通知其关闭 </p>
 */
public class SmsPermissionGuideActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SmsPermissionGuideActiv";
    private String layoutKey;
    /**
     * Reset in every onStart, so the measured stay covers only the latest visible span.
     */
    private long openTime = 0L;
    /**
     * Set once the named layout is applied; the relaunch in onStop also requires it.
     */
    private boolean layoutShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        View view = null;
        if (intent != null) {
            layoutKey = intent.getStringExtra("layout");
            if (layoutKey != null) {
                view = SwipeResourceUtil.getLayout(this, layoutKey);
            }
            Log.d(TAG, "onCreate: " + view);
        }
        if (view != null) {
            layoutShown = true;
            setContentView(view);
            if ("steps_to_turn_off_verify_code_protect".equals(layoutKey)) {
                Button button = view.findViewById(R.id.i_know_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);

                        finish();
                    }
                });
            } else {
                // Other layouts tag their dismiss views with "event_dismiss" and route clicks to
                // onClick below.
                TextViewUtils.bindClickEvent(view, this, "event_dismiss");
            }
            Intent launchIntent = new Intent();
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // With no key or an unknown layout there is nothing to show, so the activity closes at
            // once.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        openTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);

        if (v != null) {
            // The event tag is read as a string; a view without that tag gives "null" and is
            // ignored.
            String tag = String.valueOf(v.getTag(TextViewUtils.getEventTagKey()));
            if (TextUtils.equals(tag, "event_dismiss")) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        if (!"steps_to_turn_off_verify_code_protect".equals(layoutKey)) {
            // For example, a screen shown at 10000 ms and stopped at 10400 ms has a stay of 400,
            // under 1000, so the launch broadcast carries the layout back for
            // SmsPermissionActivity to reopen. A stay of 1000 ms or more sends the finish
            // broadcast instead.
            long stay = System.currentTimeMillis() - openTime;
            if (layoutShown && stay < 1000L) {
                Log.d(TAG, "onStop: " + stay + "\t" + layoutKey);
                Intent intent = new Intent(getPackageName() + ".action.launch.shade.activity.SmsPermissionActivity");
                intent.putExtra("layout", layoutKey);
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent(getPackageName() + ".action.finish.SmsPermissionActivity"));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to Tracker first, then normal dispatch continues.
        Tracker.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }
}
