/*
 * Logs each activity lifecycle callback under the runtime class's simple name. On creation it
 * shows a vertical LinearLayout wrapped in a ScrollView as the whole content.
 */
package com.zero.support.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ButtonActivity extends SupportActivity {
    /**
     * Holds the scrollable column of content. It is null until onCreate builds it.
     */
    private LinearLayout contentLayout;
    /**
     * Taken from getClass() on each instance, so a subclass logs under its own name rather than
     * ButtonActivity.
     */
    String className = getClass().getSimpleName();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(className, "onNewIntent: ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(className, "onCreate: ");
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The column sits inside a ScrollView so that children taller than the screen can still be
        // reached.
        ScrollView sv = new ScrollView(this);
        sv.addView(contentLayout);
        setContentView(sv);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(className, "onStart: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(className, "onRestart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(className, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(className, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(className, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(className, "onDestroy: ");
    }
}
