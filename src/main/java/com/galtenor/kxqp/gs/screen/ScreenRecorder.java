/*
 * Records the screen to an MPEG-4 file and takes screenshots through one MediaProjection, held by
 * a process-wide singleton. A caller first gets the user's consent with requestScreenCapture, then
 * passes the activity result to requestProjection, which creates the projection directly or, on
 * Android Q and later, through ScreenService. startRecord schedules message 3 to configure
 * MediaRecorder and attach a virtual display, and message 1 to tick once a second until recordTime
 * is passed and stopRecord runs; stopRecord tears down recorder and projection, then posts message
 * 2 so RecordListeners hear onRecordStop. captureScreenshot mirrors the screen into an ImageReader
 * and decodes, saves and reports a frame on a separate capture thread. Recording and one-shot
 * captures both stop the shared projection, so another consent is needed afterwards unless
 * captureScreenshot is called with keepAlive.
 */
package com.galtenor.kxqp.gs.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.util.ToastUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class ScreenRecorder {

    /**
     * Application context from getInstance, so the singleton holds no Activity; used for toasts,
     * system services and starting ScreenService.
     */
    private Context context;
    private static ScreenRecorder instance;
    /**
     * Set for each capture and cleared once its frame is saved; acquireBitmap reads from it.
     */
    private ImageReader imageReader;
    /**
     * Runs frame decoding off the caller's thread; created by ensureCaptureHandler and quit by
     * release or by a capture without keepAlive.
     */
    private Handler captureHandler;

    private MediaProjectionManager projectionManager;
    /**
     * Shared by recording and capture; null until createProjection succeeds, and nulled again by
     * stopRecord, release and a capture without keepAlive.
     */
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    /**
     * Mirrors the screen into the recorder's input surface during a recording.
     */
    private VirtualDisplay recordDisplay;
    /**
     * Mirrors the screen into imageReader during a capture.
     */
    private VirtualDisplay captureDisplay;
    /**
     * Set by startRecord; read by setUpMediaRecorder, the tick message and getMediaProfiles.
     */
    private MediaProfiles mediaProfiles;

    /**
     * True from startRecord until the stop runnable finishes or the start step fails; it blocks a
     * second startRecord and makes stopRecord a no-op when idle.
     */
    private boolean recording;
    /**
     * Seconds counted by message 1 since the last startRecord.
     */
    private int recordSeconds = 0;

    public interface ProjectionCallback {
        void onProjectionResult(boolean result);
    }

    public interface RecordListener {
        void onRecordStart();
        void onRecordProgress(int progress);
        void onRecordStop();
    }

    public interface CaptureListener {
        void onCaptured(String filePath, Bitmap bitmap);
    }

    /**
     * HashSets, so adding the same listener twice registers it once; both sets are iterated on the
     * thread that runs the notification.
     */
    private Set<RecordListener> recordListeners = new HashSet<>();
    private Set<CaptureListener> captureListeners = new HashSet<>();

    /**
     * Bound to the looper of the thread that first builds the singleton; message 1 is the
     * one-second tick, 2 reports a finished stop, 3 starts the recorder.
     */
    private Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: with recordTime 10, ticks 1 to 10 reschedule themselves, and tick
                    // 11 finds 11 > 10 and stops, about eleven seconds after startRecord.
                    recordSeconds += 1;
                    if (mediaProfiles != null) {
                        mediaProfiles.duration = recordSeconds;
                    }
                    for (RecordListener listener : recordListeners) {
                        listener.onRecordProgress(recordSeconds);
                    }
                    if ((recordSeconds > mediaProfiles.recordTime)) {
                        if (supportsMediaProjection()) {
                            stopRecord();
                        }
                    } else {
                        // Rescheduling only below the limit makes the tick chain end on its own
                        // once the limit is passed.
                        handler.sendEmptyMessageDelayed(1, 1000L);
                    }
                    break;
                case 2:
                    for (RecordListener listener : recordListeners) {
                        listener.onRecordStop();
                    }
                    break;
                // Sent 50 ms after startRecord, before the first tick.
                case 3:
                    // MediaRecorder only hands out its input surface after prepare, so setup must
                    // run before the display is created.
                    setUpMediaRecorder();
                    try {
                        // Size and dpi come from the profiles; the recorder's surface becomes the
                        // display's output, so whatever the screen shows is encoded.
                        recordDisplay = mediaProjection.createVirtualDisplay("ScreenRecord",
                                mediaProfiles.videoWidth, mediaProfiles.videoHeight, mediaProfiles.dpi,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                mediaRecorder.getSurface(), null, null);
                        mediaRecorder.start();
                        for (RecordListener listener : recordListeners) {
                            listener.onRecordStart();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (recordDisplay != null) {
                            recordDisplay.release();
                            recordDisplay = null;
                        }
                        mediaRecorder.release();
                        mediaRecorder = null;
                        recording = false;
                        handler.removeMessages(1);
                    }
                    break;
            }
        }
    };

    private ProjectionCallback projectionCallback;

    private ScreenRecorder(Context context) {
        this.context = context;
    }

    /**
     * Starts one HandlerThread at display priority and reuses it; after its looper is quit and the
     * field nulled, the next call starts a fresh thread.
     */
    private Handler ensureCaptureHandler() {
        if (captureHandler == null) {
            HandlerThread captureThread = new HandlerThread("screenCapture", Process.THREAD_PRIORITY_DISPLAY);
            captureThread.start();
            captureHandler = new Handler(captureThread.getLooper());
        }
        return captureHandler;
    }

    /**
     * Double-checked lock builds the singleton once; the context of later calls is ignored. The
     * first call also registers a RecordVideoNotifier as a record listener.
     */
    public static ScreenRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder(context.getApplicationContext());
                    instance.addRecordListener(new RecordVideoNotifier(context.getApplicationContext()));
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when a projection already exists; otherwise launches the system consent
     * screen, whose result arrives in the activity's onActivityResult under requestCode, or shows
     * a toast if no activity can handle it, and returns false.
     */
    public boolean requestScreenCapture(Activity activity, int requestCode) {
        if (!hasProjection()) {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mediaProjectionManager != null) {
                Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager.resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    activity.startActivityForResult(captureIntent, requestCode);
                } else {
                    Toast.makeText(activity, "手机不支持录截屏~", Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Rejected before API 21, while a recording runs, or with null profiles. It returns true as
     * soon as the steps are scheduled, so a failed start shows only as recording turning false
     * with no onRecordStart. A projection must exist; otherwise the start step in message 3 fails
     * and is undone.
     */
    public synchronized boolean startRecord(MediaProfiles mediaProfiles) {
        if (!supportsMediaProjection() || isRecording() || mediaProfiles == null) return false;
        this.mediaProfiles = mediaProfiles;
        this.recording = true;
        this.recordSeconds = 0;
        Log.d("ScreenHelper", "mMediaProfiles:" + this.mediaProfiles);
        handler.sendEmptyMessageDelayed(3, 50);
        handler.sendEmptyMessageDelayed(1, 1000);
        return true;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean hasProjection() {
        return mediaProjection != null;
    }

    /**
     * The callback is kept for createProjection. A resultCode of 0 (Activity.RESULT_CANCELED) or
     * missing data reports false at once; on Android Q and later a projection has to be obtained
     * inside a foreground service, so the result is passed to ScreenService in the extras "code"
     * and "data".
     */
    public void requestProjection(int resultCode, Intent data, String title, String content, ProjectionCallback callback) {
        projectionCallback = callback;
        if (resultCode == 0 || data == null) {
            if (callback != null) {
                callback.onProjectionResult(false);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(context, ScreenService.class);
                intent.setAction(context.getPackageName() + ".create.media.projection");
                intent.putExtra("code", resultCode);
                intent.putExtra("data", data);
                intent.putExtra("serviceTitle", title);
                intent.putExtra("serviceContent", content);
                context.startForegroundService(intent);
            } else {
                createProjection(resultCode, data);
            }
        }
    }

    /**
     * Turns a consent result into the shared projection and reports to the callback stored by
     * requestProjection whether one was obtained.
     */
    public void createProjection(int resultCode, Intent data) {
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        if (projectionCallback != null) {
            projectionCallback.onProjectionResult(mediaProjection != null);
        }
    }

    /**
     * Reuses an existing recorder or makes one. The calls follow MediaRecorder's required order:
     * sources, then output format, then file, size and encoders, then prepare. A failing setter is
     * logged and prepare is still tried.
     */
    private void setUpMediaRecorder() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                Log.d("ScreenHelper", "setOnErrorListener/onError: mr:" + mr + " what:" + what + " extra:" + extra);
            }
        });

        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                Log.d("ScreenHelper", "setOnInfoListener/onInfo: mr:" + mr + " what:" + what + " extra:" + extra);
            }
        });

        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(mediaProfiles.videoFilePath);
            mediaRecorder.setVideoSize(mediaProfiles.videoWidth, mediaProfiles.videoHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // About 3.6 bits per pixel per second: 720 x 1280 gives 921600 x 3.6 = 3317760 bps.
            mediaRecorder.setVideoEncodingBitRate((int) (mediaProfiles.videoWidth * mediaProfiles.videoHeight * 3.6d));
            mediaRecorder.setVideoFrameRate(30);
            // recordTime is in seconds and setMaxDuration takes milliseconds, so 60 becomes 60000.
            mediaRecorder.setMaxDuration(mediaProfiles.recordTime * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ScreenHelper", "ScreenHelper/setUpMediaRecorder:" + e.toString());
        }
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a recording is running. On the main thread the teardown runs on a new
     * thread; from any other thread it is posted to handler.
     */
    public synchronized void stopRecord() {
        Log.d("ScreenHelper", "stopRecord invoked");
        if (!recording) return;
        Runnable stopRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mediaRecorder.setOnErrorListener(null);
                    mediaRecorder.setOnInfoListener(null);
                    mediaRecorder.setPreviewDisplay(null);
                    // stop throws a RuntimeException when no data was recorded. The catch lets the
                    // release below still run.
                    try {
                        mediaRecorder.stop();
                    } catch (RuntimeException stopEx) {
                        Log.d("ScreenHelper", "stopRecord/stop ex:" + stopEx);
                    }
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    if (recordDisplay != null) {
                        recordDisplay.release();
                    }
                    // Stopping the projection means the next recording or capture needs a new
                    // consent.
                    mediaProjection.stop();
                } catch (Exception ex) {
                    Log.d("ScreenHelper", "stopRecord/ex:" + ex);
                }
                // Repeated after the try so the state is cleared even when an earlier step threw.
                mediaRecorder = null;
                mediaProjection = null;
                recording = false;
                // Cancels a pending tick before message 2 tells listeners the recording ended.
                handler.removeMessages(1);
                handler.sendEmptyMessage(2);
            }
        };

        if (MainThreadExecutor.isMainThread()) {
            new Thread(stopRunnable) {}.start();
        } else {
            handler.post(stopRunnable);
        }
    }

    /**
     * 是否支持录屏截屏(仅支持21以上的版本)
     */
    public static boolean supportsMediaProjection() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void addRecordListener(RecordListener recordListener) {
        recordListeners.add(recordListener);
    }

    public void removeRecordListener(RecordListener recordListener) {
        recordListeners.remove(recordListener);
    }

    /**
     * Null is ignored.
     */
    public void addCaptureListener (CaptureListener captureListener) {
        if (captureListener != null) {
            captureListeners.add(captureListener);
        }
    }

    public void removeCaptureListener (CaptureListener captureListener) {
        if (captureListener != null) {
            captureListeners.remove(captureListener);
        }
    }

    /**
     * The capture thread is quit whether or not a projection was present.
     */
    public void release () {
        // Leaves mediaRecorder and recordDisplay untouched; a running recording is not stopped
        // here.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (captureHandler != null) {
            captureHandler.getLooper().quit();
            captureHandler = null;
        }
    }

    /**
     * Needs a projection. keepAlive true keeps the projection and capture thread for more captures
     * and skips the save toast; false makes this a one-shot that tears both down after saving. A
     * setup failure is shown as a toast.
     */
    public void captureScreenshot(final MediaProfiles profiles, final boolean keepAlive) {
        Log.d("ScreenHelper", "capture mediaProfiles:" + profiles);
        try {
            if (!supportsScreenshot()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "你的手机不支持截屏", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // Two buffers let acquireLatestImage drop an older frame in favour of the newest.
            imageReader = ImageReader.newInstance(profiles.imageWidth, profiles.imageHeight,
                    PixelFormat.RGBA_8888, 2);
            captureDisplay = mediaProjection.createVirtualDisplay("captureDisplay",
                    profiles.imageWidth, profiles.imageHeight, profiles.dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(),
                    null, null);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(final ImageReader reader) {
                    Log.d("ScreenHelper", "capture/onImageAvailable thread:" + Thread.currentThread());
                    //稍作延迟后再读取图像
                    ensureCaptureHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = acquireBitmap();
                                // A format of 1 selects saveBitmap; any other value selects
                                // saveBitmapDefault.
                                if (profiles.format == 1) {
                                    BitmapUtil.saveBitmap(bitmap, profiles.filePath);
                                } else {
                                    BitmapUtil.saveBitmapDefault(bitmap, profiles.filePath);
                                }
                                // Listeners are called on the capture thread with the same bitmap
                                // that was saved.
                                for (CaptureListener listener : captureListeners) {
                                    listener.onCaptured(profiles.filePath, bitmap);
                                }
                                if (!keepAlive) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "截屏保存：" + profiles.filePath, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                // Closing the reader and releasing the display ends the mirror;
                                // the fields are nulled so the next capture builds its own.
                                reader.close();
                                captureDisplay.release();
                                imageReader = null;
                                captureDisplay = null;
                                if (!keepAlive) {
                                    mediaProjection.stop();
                                    mediaProjection = null;
                                    if (captureHandler != null) {
                                        // This runnable is itself on the capture thread; quitting
                                        // its looper ends the thread once this message returns.
                                        captureHandler.getLooper().quit();
                                        captureHandler = null;
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("ScreenHelper", "capture/ex:" + ex);
                            }
                        }
                    }, 80);
                }
            }, ensureCaptureHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtil.showToast(context, "截屏失败(-100)");
        }
    }

    /**
     * Returns null when no new frame is ready. Rows may be padded: width 1080, pixelStride 4 and
     * rowStride 4352 give 32 bytes of padding, so the whole buffer is copied into a
     * 1088-pixel-wide bitmap, which is then cropped to 1080.
     */
    public Bitmap acquireBitmap() {
        Image image = imageReader.acquireLatestImage();
        if (image == null) return null;
        final int width = image.getWidth();
        final int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        //每个像素的间距
        final int pixelStride = planes[0].getPixelStride();
        //总的间距
        final int rowStride = planes[0].getRowStride();
        final int rowPadding = rowStride - pixelStride * width;
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        return bitmap;
    }

    public static boolean supportsScreenshot() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns the profiles last given to startRecord, or null before any recording.
     */
    public MediaProfiles getMediaProfiles() {
        return mediaProfiles;
    }
}
