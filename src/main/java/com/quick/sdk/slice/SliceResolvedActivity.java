package com.quick.sdk.slice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.quick.sdk.passport.R;
import com.zero.support.core.AppContext;
import com.zero.support.core.task.Response;

public class SliceResolvedActivity extends AppCompatActivity {

    private String packageName;
    private Intent intent;

    /**
     * Opens the resolver in its own document task. The caller's intent travels unchanged as the
     * "intent" extra.
     */
    public static void startActivity(Context context, String pkg, Intent request) {
        Intent intent = new Intent(context, SliceResolvedActivity.class);
        intent.putExtra("pkg", pkg);
        intent.putExtra("intent", request);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists from API 21; older releases get RESET_TASK_IF_NEEDED
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.packageName = getIntent().getStringExtra("pkg");
        this.intent = getIntent().getParcelableExtra("intent");
        setContentView(R.layout.activity_slice_resolved);
        // A nonzero id means the package already has a task, so it is brought forward instead of
        // being loaded again.
        int taskId = SliceManager.getInstance().getTaskId(packageName);
        if (taskId != 0) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(taskId, 0);
            finish();
        } else {
            // Otherwise the slice is fetched and the wrapped intent launched once a response
            // arrives. On failure the message is shown in a toast. The activity finishes in both
            // cases.
            SliceTask.forPackage(packageName).fetch().asLiveData().observe(this, new Observer() {
                @Override
                public void onChanged(Object o) {
                    handleResponse((Response<PluginPackage>) o);
                }

                public void handleResponse(Response<PluginPackage> response) {
                    response.getData();
                    if (response.isSuccess()) {
                        startActivity(SliceManager.getInstance().wrapIntent(packageName, intent));
                        finish();
                    } else {
                        AppContext.showToast("错误：" + response.getMessage());
                        finish();
                    }
                }
            });
        }
    }
}
