/*
 * Runs one screen operation named in the launch intent, either a screenshot ("capture") or a video
 * recording ("record"), and then finishes with no transition animation. It builds a MediaProfiles
 * from the display metrics and asks the shared ScreenRecorder for capture permission. When
 * requestScreenCapture returns true, the work starts at once. Otherwise the system result arrives
 * in onActivityResult with request code 1 for recording or 2 for a screenshot, is passed to
 * requestProjection, and the work starts from that callback. Recording also asks for microphone
 * and storage permissions first.
 */
package com.galtenor.kxqp.gs.screen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.util.PathUtil;

/**
 * 屏幕录制或者截屏Activity
 */
public class ScreenActivity extends BaseActivity {

    private ScreenRecorder screenRecorder;
    private MediaProfiles mediaProfiles;
    /**
     * Stops a second permission request from being issued while one is still outstanding; both
     * permission callbacks reset it.
     */
    private boolean permissionPending = false;
    @Override
    public void singleClick(View v) {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super here and again in finish(), so the activity both opens and closes
        // without animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (getIntent() != null) {
            final String operation = intent.getStringExtra("operation");
            // An intent without an operation finishes at once, before the recorder is fetched.
            if (TextUtils.isEmpty(operation)) {
                Log.e("ScreenActivity", "Lose operation.");
                finish();
                return;
            }
            screenRecorder = ScreenRecorder.getInstance(this);
            // Defers the operation to the view's message queue, so it runs after onCreate returns
            // and once the window is attached.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    handleOperation(operation);
                }
            });
        }
    }

    private void handleOperation(String operation) {
        // An operation string other than these two does nothing here.
        switch (operation) {
            case "capture": {
                prepareCapture();
                break;
            }
            case "record": {
                startRecord();
                break;
            }
        }
    }

    /**
     * 准备截屏
     */
    private void prepareCapture() {
        if (!ScreenRecorder.supportsMediaProjection()) {
            Toast.makeText(this, "您的手机不支持截屏~", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mediaProfiles = new MediaProfiles();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mediaProfiles.imageWidth = dm.widthPixels;
        // The image size is the full display in pixels, for example 1080 by 2340 on a portrait
        // phone.
        mediaProfiles.imageHeight = dm.heightPixels;
        mediaProfiles.filePath = PathUtil.getCapImagePath(this);
        mediaProfiles.dpi = dm.densityDpi;
        Log.d("ScreenActivity", "prepareCapture/mMediaProfiles:" + mediaProfiles);
        // Request code 2 is the one onActivityResult maps back to a screenshot.
        if (screenRecorder.requestScreenCapture(this, 2)) {
            screenRecorder.captureScreenshot(mediaProfiles,false);
            finish();
        }
    }

    private void startRecord() {
        if (!ScreenRecorder.supportsMediaProjection()) {
            Toast.makeText(this, "您的手机不支持录屏~", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Orientation is judged only by which side is longer, so a square display counts as
        // portrait.
        boolean isLandScape = dm.widthPixels > dm.heightPixels;
        Log.d("ScreenActivity", " landscape:" + isLandScape + " widthPixels:" + dm.widthPixels + " heightPixels:" + dm.heightPixels);
        mediaProfiles = new MediaProfiles();
        mediaProfiles.recordTime = MediaProfiles.DEFAULT_MAX_RECORD_TIME;
        mediaProfiles.videoFilePath = PathUtil.getRecordVideoPath(this);
        // The video size is fixed whatever the screen's own pixels are. A 2340x1080 landscape
        // screen gives 1280 wide by 720 high, and a 1080x2340 portrait screen gives 720 by 1280.
        mediaProfiles.videoWidth = isLandScape ? 1280 : 720;
        mediaProfiles.videoHeight = isLandScape ? 720 : 1280;
        mediaProfiles.dpi = dm.densityDpi;
        if (!permissionPending) {
            permissionPending = true;
            PermissionHelper.requestMicrophoneStoragePermissions(this, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // Request code 1 routes a later system result back to recording in
                    // onActivityResult.
                    if (screenRecorder.requestScreenCapture(ScreenActivity.this, 1)) {
                        screenRecorder.startRecord(mediaProfiles);
                        finish();
                    }
                    permissionPending = false;
                }

                @Override
                public void onDenied() {
                    finish();
                    permissionPending = false;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ScreenActivity", "onActivityResult requestCode:" + requestCode + ", resultCode = " + resultCode);
        // For either code, finish() runs straight after requestProjection. Recording or the
        // screenshot then starts from the callback, which uses the profile already held in
        // mediaProfiles.
        if (requestCode == 1) {
            screenRecorder.requestProjection(resultCode, data, getString(R.string.recording_screen),
                    getString(R.string.screen_recording), new ScreenRecorder.ProjectionCallback() {
                @Override
                public void onProjectionResult(boolean granted) {
                    if (granted) {
                        screenRecorder.startRecord(mediaProfiles);
                    } else {
                        Toast.makeText(ScreenActivity.this, "未准备就绪，无法录屏~", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            finish();
        } else if (requestCode == 2) {
            screenRecorder.requestProjection(resultCode, data, "", "", new ScreenRecorder.ProjectionCallback() {
                @Override
                public void onProjectionResult(boolean granted) {
                    if (granted) {
                        screenRecorder.captureScreenshot(mediaProfiles, false);
                    } else {
                        Toast.makeText(ScreenActivity.this, "未准备就绪，无法截屏~", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Repeated after super.finish() to suppress the closing animation.
        overridePendingTransition(0, 0);
    }
}
