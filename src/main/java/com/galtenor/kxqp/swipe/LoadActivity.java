/*
 * Shows a full-screen loading screen while a target package is brought up: the wallpaper sits
 * behind a spinning progress dialog, and the screen closes itself once the wait is judged over.
 * onCreate reads the target package and cache path from the launching intent. It marks the launch
 * cold when the intent's start time is more than two seconds old. onResume either finishes at once
 * or schedules a 3-second check loop and a 30-second timeout on the shared handler. The check loop
 * asks GameUtil for the foreground component; onPause, onStop and the timeout each lead to finish.
 */
package com.galtenor.kxqp.swipe;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.AppLaunchHelper;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class LoadActivity extends Activity {

    public static boolean enabled = true;
    Context context;
    private Dialog progressDialog;
    private View loadingView;
    private long startTime;
    private String className, pkgName;

    /**
     * Message codes for the handler: stop and timeout both just finish the screen, while check
     * re-reads the foreground component and decides whether to keep waiting.
     */
    final int stopMsg = 0, timeoutMsg = 1, checkMsg = 2;
    /**
     * Longest time in milliseconds the screen stays up after its first resume, unless the check or
     * a pause ends it sooner.
     */
    final int timeoutDelay = 30 * 1000;
    /**
     * Delay in milliseconds between onStop and the finish it posts.
     */
    int stopDelay = 300;
    int state = 0;
    /**
     * started is set by the first resume and saved across recreation, so any later resume finishes
     * instead of re-arming the timers; coldStart is fixed in onCreate from the intent's start
     * time.
     */
    boolean started = false, coldStart = false;

    /**
     * Created on the thread that builds the activity, so finish and the dialog calls below run on
     * that thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case stopMsg:
                case timeoutMsg:
                    // Guarded so a message arriving after finish has begun does not call finish a
                    // second time.
                    if (LoadActivity.this != null && !LoadActivity.this.isFinishing()) {
                        finish();
                    }
                    break;
                case checkMsg: {
                    // context is only set in onCreate; a check that arrives before then is
                    // dropped.
                    if (context == null) {
                        break;
                    }
                    // Only a cold launch looks up the app index; the default of -1 keeps the first
                    // clause of the test below true.
                    int appindex = -1;
                    if (coldStart) {
                        appindex = GameUtil.getIntance().getAppIndex(context, pkgName);
                    }
                    String[] classnames = GameUtil.getIntance().getTopComponent(context);
                    // Keeps waiting while both names are non-null and the foreground package is
                    // either this host or the target. The foreground must also be in the target
                    // package or be this loading screen. On a cold launch the app index must also
                    // be 0 or less. Example: the target in front means poll again in 3 s; another
                    // host screen in front means dismiss and finish.
                    if ((!coldStart || appindex <= 0) && classnames[0] != null && classnames[1] != null
                            && ((classnames[0].equals(context.getPackageName()) || classnames[0].equals(pkgName)))
                            && (!(!classnames[0].equals(pkgName) && !(classnames[1].equals("com.galtenor.kxqp.swipe.LoadActivity"))))) {
                        // still loading: check again later
                        handler.removeMessages(checkMsg);
                        handler.sendEmptyMessageDelayed(checkMsg, 3000L);
                    } else {
                        // The dialog is closed before finish, and its reference is dropped so a
                        // later show would build it again.
                        dismissLoadingDialog();
                        if (LoadActivity.this != null && !LoadActivity.this.isFinishing()) {
                            finish();
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = LoadActivity.this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView = ResourceHelper.getLayout(this, "ly_loading");
        Drawable wallpaperDrawable;
        try {
            // Reading the wallpaper may throw; any exception falls back to a plain gray background
            // below.
            wallpaperDrawable = WallpaperManager.getInstance(context).getDrawable();
        } catch (Exception e) {
            Log.e("LoadActivity", "wallpaperDrawable Exception");
            wallpaperDrawable = null;
        }
        if (wallpaperDrawable != null)
            Versioning.setBackground(loadingView, wallpaperDrawable);
        else
            loadingView.setBackgroundColor(Color.GRAY);
        setContentView(loadingView);
        showLoadingDialog();
        className = getComponentName().getClassName();

        // The pkg and path extras are read only when AppLaunchHelper.skipInstall is false;
        // otherwise pkgName stays null and no cache is built.
        if (!AppLaunchHelper.skipInstall) {
            String fileName = getIntent().getStringExtra("path");
            pkgName = getIntent().getStringExtra("pkg");
            if (fileName != null) {
                PlatSdk.getInstance().makeAppCache(context, fileName, false);
            }
        }

        long launchTime = System.currentTimeMillis();
        // A missing start_time extra defaults to now, giving a difference of 0 and a warm start.
        // Example: a start_time 2500 ms before onCreate gives 2500 > 2000, so coldStart is true
        // and the first onResume finishes at once.
        startTime = getIntent().getLongExtra("start_time", launchTime);
        if (launchTime - startTime > 2000) {
            coldStart = true;
        } else {
            coldStart = false;
        }
        // Restoring started makes a recreated instance finish on its next resume instead of
        // waiting again.
        if (savedInstanceState != null) {
            started = savedInstanceState.getBoolean("started");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("started", started);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cold start, or any resume after the first, cancels the pending check and timeout and
        // closes the screen straight away.
        if (coldStart || started) {
            handler.removeMessages(timeoutMsg);
            handler.removeMessages(checkMsg);
            dismissLoadingDialog();
            finish();
        } else {
            // First resume: any earlier check or timeout is removed before posting, so one of each
            // is pending.
            started = true;
            handler.removeMessages(checkMsg);
            handler.sendEmptyMessageDelayed(checkMsg, 3000L);
            handler.removeMessages(timeoutMsg);
            handler.sendEmptyMessageDelayed(timeoutMsg, timeoutDelay);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In the background the check loop stops and the 30-second timeout is swapped for a
        // 3-second one, so a paused screen closes itself; a resume before then finishes anyway
        // because started is already true.
        handler.removeMessages(checkMsg);
        handler.removeMessages(timeoutMsg);
        handler.sendEmptyMessageDelayed(timeoutMsg, 3 * 1000);
        dismissLoadingDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timeout is not removed here, so whichever message arrives first finishes the screen
        // and the other is skipped by the isFinishing guard.
        handler.sendEmptyMessageDelayed(stopMsg, stopDelay);
    }

    /**
     * Empty override: the back key does nothing while loading.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Builds the dialog only when the field is null and reuses it otherwise. Every layout, id,
     * drawable, animation, string and style is resolved by name in this app's package through
     * getIdentifier.
     */
    public void showLoadingDialog() {
        if (progressDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View progressDialogView = inflater.inflate(getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName()), null);
            int spinnerOuterLayoutId = getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());
            ImageView spinner = (ImageView) progressDialogView.findViewById(getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
            int spinnerDrawableId = getResources().getIdentifier("spinner", "drawable", getPackageName());
            spinner.setImageDrawable(getResources().getDrawable(spinnerDrawableId));
            Animation animation = AnimationUtils.loadAnimation(this, getResources().getIdentifier("progress_animator", "anim", getPackageName()));
            spinner.startAnimation(animation);
            TextView progressNote = (TextView) progressDialogView.findViewById(getResources().getIdentifier("progress_note", "id", getPackageName()));
            int progressNoteStringId = getResources().getIdentifier("loading2", "string", getPackageName());
            progressNote.setText(progressNoteStringId);
            int progressDialogCustomThemeId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
            progressDialog = new Dialog(this, progressDialogCustomThemeId);
            int progressDialogBgShapeId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(progressDialogBgShapeId));
            progressDialog.setContentView(progressDialogView);
            progressDialog.setCanceledOnTouchOutside(false);
            // Consumes BACK so the dialog cannot be dismissed by the user; every other key is
            // passed on.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            LinearLayout llMoreTips = (LinearLayout) progressDialogView.findViewById(getResources().getIdentifier("ll_more_info", "id", getPackageName()));
            ImageView ivMoreTips = (ImageView) progressDialogView.findViewById(getResources().getIdentifier("iv_more_info", "id", getPackageName()));
        }

        // Shown only if not already visible, so repeated calls do not show it twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (progressDialog != null) {
            // Nulling the field makes later calls from onPause, onResume or the check do nothing.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is handed to the Tracker first, then dispatched normally; the return value
        // is the normal dispatch result.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
