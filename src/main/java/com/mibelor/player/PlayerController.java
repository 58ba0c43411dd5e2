package com.mibelor.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen-level helpers for full-screen playback: action bar and status bar, orientation and the
 * window brightness.
 */
public final class PlayerController {
    private PlayerController() {
    }

    /**
     * Hides the action bar and the status bar for full-screen playback.
     */
    public static void hideActionBar(Context context) {
        Activity activity = PlayerUtils.findActivity(context);
        if (activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.hide();
            }
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Undoes hideActionBar.
     */
    public static void showActionBar(Context context) {
        Activity activity = PlayerUtils.findActivity(context);
        if (activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.show();
            }
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * The content below the video slid away: the video has the screen, so bars are hidden.
     */
    public static void onLayoutCollapsed(Context context) {
        hideActionBar(context);
    }

    /**
     * The content below the video came back: bars show again.
     */
    public static void onLayoutExpanded(Context context) {
        showActionBar(context);
    }

    public static void setLandscape(Context context) {
        Activity activity = PlayerUtils.findActivity(context);
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public static void setPortrait(Context context) {
        Activity activity = PlayerUtils.findActivity(context);
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Window brightness, 0 to 1.
     */
    public static final class Brightness {
        private Brightness() {
        }

        /**
         * The window's own brightness, or the system brightness when the window follows it.
         */
        public static float getBrightness(Context context) {
            Activity activity = PlayerUtils.findActivity(context);
            if (activity != null) {
                float brightness = activity.getWindow().getAttributes().screenBrightness;
                if (brightness >= 0) {
                    return brightness;
                }
            }
            try {
                return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } catch (Settings.SettingNotFoundException e) {
                return 0.5f;
            }
        }
    }
}
