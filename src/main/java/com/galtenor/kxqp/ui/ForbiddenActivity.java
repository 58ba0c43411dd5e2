package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 全局禁用页：ForbiddenManager 启动它，显示 "tips"，并在 "ttl"（剩余毫秒数）到期后关闭。
 */
public class ForbiddenActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = this::finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tipsView = new TextView(this);
        tipsView.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        tipsView.setPadding(padding, padding, padding, padding);
        tipsView.setText(getIntent().getStringExtra("tips"));
        setContentView(tipsView);
        long ttl = getIntent().getLongExtra("ttl", 0L);
        handler.postDelayed(finishTask, Math.max(0L, ttl));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(finishTask);
        super.onDestroy();
    }
}
