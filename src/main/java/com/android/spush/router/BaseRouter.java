/*
 * Starts a target activity intent by a path chosen from the context type. An Activity context
 * starts the intent directly. Any other context starts MainActivity in a new task and hands over
 * the target as the "targetIntent" extra, which MainActivity then forwards.
 */
package com.android.spush.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.gs.main.MainActivity;

public abstract class BaseRouter implements IRouter {
    private static final String TAG = "BaseRouter";

    @Override
    public void doLaunch(Context context, Intent intent) {
        if(context instanceof Activity) {
            launchFromForeground(context, intent);
        } else {
            launchFromBackground(context, intent);
        }
    }

    /**
     * 从前台跳转
     */
    private void launchFromForeground(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * 从后台跳转，经主界面转发目标 Intent
     */
    private void launchFromBackground(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("targetIntent", intent);
        context.startActivity(mainIntent);
    }
}
