/*
 * Starts one of two activities in this package for a result on behalf of a caller, and reports the
 * outcome through a ResultCallback taken from the starting intent. onCreate reads the caller's
 * binder and a taskId. startTargetActivity then picks the target from the bundle's action type and
 * starts it with request code 1000. What the target returns reaches onActivityResult, which passes
 * the extras back under the same taskId and finishes. If no target can be started, an empty bundle
 * is delivered at once instead.
 */
package com.galtenor.kxqp.gs.stub.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.stub.ResultCallback;
import com.galtenor.kxqp.gs.stub.binder.BinderRegistry;

public class ClientStubActivity extends Activity {
    /**
     * Bundle key read by startTargetActivity; a value equal to actionTypeBuy selects the purchase
     * activity, and any other value, including 0 when the key is absent, selects the other target.
     */
    public static String actionTypeKey = "key_action_type";
    public static int actionTypeBuy = 1;
    /**
     * Proxy for the caller's binder; it stays null when no bundle arrived or the API level is
     * below 18, and every delivery is skipped then.
     */
    private ResultCallback callback;
    private String taskId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        Log.d("ClientStubActivity", "onCreate: " + getPackageName());

        Bundle bundle = getIntent().getBundleExtra("bundle");

        // Bundle.getBinder exists only from API 18, hence the version check.
        if (bundle != null && Build.VERSION.SDK_INT >= 18) {
            callback = BinderRegistry.getProxy(bundle.getBinder("binder"), ResultCallback.class);
        }

        //设置任务id，如果没有传则结束
        String taskId = getIntent().getStringExtra("taskId");
        // An empty or missing taskId ends the activity here without any callback delivery, even
        // when callback was obtained.
        if (TextUtils.isEmpty(taskId)) {
            finish();
            return;
        }
        ClientStubActivity.this.taskId = taskId;

        //启动结果页直接结束掉,activity 打开失败需要传递结果callback
        if (bundle == null || !startTargetActivity(this, 1000, bundle)) {
            // Reached when there is no bundle or startTargetActivity found no target; the caller
            // gets Bundle.EMPTY for this taskId right away, and the activity finishes even when
            // callback is null.
            if (callback != null) {
                // Any exception from deliver is printed and swallowed so that finish() still runs.
                try {
                    callback.deliver(taskId, Bundle.EMPTY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("ClientStubActivity", "onNewIntent: " + intent);
        // Replaces the intent that later getIntent calls return; onCreate does not run again, so
        // callback and taskId keep the values read at creation.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ClientStubActivity", "onActivityResult requestCode:" + requestCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code used by startTargetActivity is handled; any other result falls
        // through to the default behaviour and leaves the activity open.
        if (requestCode == 1000) {
            // A null data intent yields Bundle.EMPTY; otherwise the target's extras are forwarded
            // unchanged.
            Bundle resultBundle = Bundle.EMPTY;
            if (data != null) {
                resultBundle = data.getExtras();
            }

            if (callback != null) {
                try {
                    callback.deliver(taskId, resultBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }

    public boolean startTargetActivity(Activity context, int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        // The target's extras are a new Bundle built from the incoming one, so it sees every key
        // the caller sent, including actionTypeKey and "binder".
        intent.replaceExtras(new Bundle(bundle));
        if(bundle.getInt(actionTypeKey) == actionTypeBuy) {
            intent.setClassName(getPackageName(), "com.galtenor.kxqp.gs.zhifu.GameBuyOpGoodsActivity");
            // resolveActivity returns null when no activity with that class name is declared; then
            // nothing is started and the method falls through to return false.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                Log.d("ClientStubActivity", "onCreate 1: " + intent);
                context.startActivityForResult(intent, requestCode);
                return true;
            }
        } else {
            intent.setClassName(getPackageName(), "com.mibelor.lysdk.app.StubActivity");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                Log.d("ClientStubActivity", "onCreate: " + intent);
                context.startActivityForResult(intent, requestCode);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is handed to Tracker first and then dispatched normally, so the return value
        // is the standard one.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
