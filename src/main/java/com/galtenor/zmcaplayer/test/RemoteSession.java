/*
 * Connects a local Android surface, sensors, location, microphone and cameras to one remote
 * session from ZMCAPlayerController, and plays or decodes what that session sends back. The
 * constructor reads settings from the Bundle and shared preferences, and initConnection then calls
 * createSession to build SessionParams and open the session with this object as its callback. The
 * session's Session.Callback calls deliver stream URLs, raw audio and video frames, sensor,
 * location, camera, notification and remote codec requests, which are routed to players, decoders
 * and device services. Local input goes back through mSession, and the send helpers and listeners
 * skip sending while mSession is null. mSeq and mHasSession track the current connection, and
 * destroyConnection tears it down only for the matching sequence number.
 */
package com.galtenor.zmcaplayer.test;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galtenor.cloudapp.player.ZMCAPlayerController;
import com.galtenor.cloudapp.player.ZMCAPlayerController.Session;
import com.galtenor.cloudapp.player.ZMCAPlayerController.SessionParams;
import com.galtenor.zmcaplayer.client.AacAudioDecoder;
import com.galtenor.zmcaplayer.client.AudioEncoder;
import com.galtenor.zmcaplayer.client.BaseAudioDecoder;
import com.galtenor.zmcaplayer.client.CameraProxy;
import com.galtenor.zmcaplayer.client.OpusAudioDecoder;
import com.galtenor.zmcaplayer.client.R;
import com.galtenor.zmcaplayer.client.RemoteVideoDecoder;
import com.galtenor.zmcaplayer.client.RemoteVideoDecoderBase;
import com.galtenor.zmcaplayer.client.RemoteVideoDecoderSync;
import com.galtenor.zmcaplayer.client.RemoteVideoEncoder;
import com.galtenor.zmcaplayer.client.SimpleLocationMockTest;
import com.galtenor.zmcaplayer.client.VideoDecoder;
import com.galtenor.zmcaplayer.ime.ImeInput;
import com.galtenor.zmcaplayer.uuid.UUIDTools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RemoteSession implements Session.Callback {
    private static final String TAG = "RemoteSession";

    /**
     * Built on first use by getTag from TAG and mId, then reused for status logging.
     */
    private String mTag;

    private int mId;
    private Context mContext;
    private int mWidth;
    private int mHeight;
    private int mDensityDpi;
    private Surface mSurface;
    private Bundle mExtra;

    /**
     * These four values come from the constructor's Bundle and go straight into SessionParams in
     * createSession; a missing token is replaced with the device UUID.
     */
    private String mRemoteAddr;
    private int mRemotePort;
    private String mHomePackage;
    private String mToken;

    private SharedPreferences mPrefs;
    /**
     * Read once from the "pref_remote_render" preference. When true the session draws into
     * mSurface itself through updateDisplay, and setEnableVideoStreamEnc throws while
     * updateSurface returns at once; when false, video arrives as a stream URL or as raw frames
     * for mRawVideoDecoder.
     */
    private boolean mRemoteRender;
    private boolean mEnableAudioOutput;
    private boolean mEnableVideoOutput;
    private boolean mEnableSharedCameraPreview;

    private IjkMediaPlayer mPlayer = null;
    private IjkMediaPlayer mAudioPlayer = null;

    private VideoDecoder mRawVideoDecoder = null;
    private BaseAudioDecoder mAudioDecoder = null;

    /**
     * Per-sensor rate settings, keyed in mSensorsState by the 1-based handle. A batch op in
     * onSensorOp stores the rates, and a later activate op passes them to registerListener; the
     * constructor starts each sensor at 0 and 0.
     */
    static class SensorState {
        Sensor mSensor;
        boolean mEnabled;
        int mSamplingPeriodUs;
        int mMaxReportLatencyUs;

        public SensorState(Sensor s, boolean enabled, int samplingPeriodUs, int maxReportLatencyUs) {
            mSensor = s;
            mEnabled = enabled;
            mSamplingPeriodUs = samplingPeriodUs;
            mMaxReportLatencyUs = maxReportLatencyUs;
        }
    }

    private SensorManager mSensorManager;
    private List<Sensor> mSensorList;
    /**
     * Handle h maps to mSensorList index h - 1; the same i + 1 numbering is used by createSession
     * when it advertises sensors and by getSensorHandle when events are sent, so all three must
     * stay in step.
     */
    private HashMap<Integer, SensorState> mSensorsState;

    private LocationManager mLocationManager;
    private AudioEncoder mAudioRecordEncoder;

    private boolean mMockLocation;

    private CameraProxy mCameraProxy;

    /**
     * mHasSession is true between initConnection and destroyConnection; mSeq grows by one for each
     * new connection so a teardown request carrying an older sequence number is ignored.
     */
    private boolean mHasSession = false;
    private int mSeq = 0;

    private Session mSession = null;

    /**
     * Created with the no-argument constructor, so it runs its tasks on the looper of the thread
     * that constructs this object; the status, mock-location and QoS tasks and the network-error
     * notice are all posted here.
     */
    private final Handler mH = new Handler();
    /**
     * Refreshes the status line every 500 ms by posting itself again; onResumed starts the chain
     * and onPaused removes it.
     */
    private final Runnable mR = new Runnable() {
        @Override
        public void run() {
            updateStatus();
            mH.postDelayed(mR, 500);
        }
    };

    private long mLastResumeTime = 0;

    private long mLastUpdateTime = 0;
    private int mCurDelay = 0;
    private long mTotalRxBytes = 0;
    private int mThrottle = 1000;
    private boolean mInjectNetworkError = false;
    private String mStatus;

    private int mLastImeHeight = 0;

    private SimpleLocationMockTest mLocationMockTest = null;
    /**
     * Feeds one simulated location per second to the session. It stops rescheduling itself as soon
     * as mock mode is off or no SimpleLocationMockTest exists, so it must be posted again after a
     * mock source is created.
     */
    private final Runnable mMockLocationR = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mMockLocationR run");
            if (!mMockLocation || mLocationMockTest == null) {
                return;
            }
            Location location = mLocationMockTest.getNextLocation();
            sendRemoteLocationEvent(location);
            mH.postDelayed(this, 1000);
        }
    };

    /**
     * Once a second reports the stream player's current video frame sequence number; it keeps
     * rescheduling itself even while no player or session exists, so it only sends when both are
     * present.
     */
    private final Runnable mQosR = new Runnable() {
        @Override
        public void run() {
            if (mSession != null && mPlayer != null) {
                mSession.sendQosEvent(mPlayer.getCurrentVideoFrameSeq(), 0, 0);
            }
            mH.postDelayed(this, 1000);
        }
    };

    /**
     * Remote decoder and encoder instances keyed by the handle the session assigns; each map is
     * guarded by synchronizing on the map itself, both in the op handlers and in
     * destroyConnection.
     */
    private Map<Integer, RemoteVideoDecoderBase> mRemoteVideoDecoderMap = new HashMap<>();
    /**
     * Holds frames that arrived for a decoder handle before that decoder was created; the list is
     * replayed once and then removed on the first VideoFrame op that finds the decoder.
     */
    private Map<Integer, List<VideoFrame>> mCachedVideoFramesMap = new HashMap<>();
    private Map<Integer, RemoteVideoEncoder> mRemoteVideoEncoderMap = new HashMap<>();

    /**
     * Starting bitrate in bits per second, here 2,000,000; the encoder configs set maxBitrate to
     * twice this, so 4,000,000. In non-remote-render mode the Bundle key
     * "video_stream_start_bitrate" can replace it.
     */
    private int mVideoStreamStartBitrate = 2000 * 1000; // 2M
    private boolean mEnableVideoStreamEnc = true;
    private boolean mEnableAudioStreamEnc = true;

    private boolean mEnableMonkeyTest = true;

    /**
     * Order matters: the Bundle and preferences are read first because createSession, reached
     * through initConnection, needs the address, token, size, bitrate and render mode. The session
     * then exists before updateDisplay and before onResumed sends its wake-up keys and starts the
     * periodic tasks. A null surface turns off video stream encoding and later adds the remote
     * test-mode GL extension.
     */
    public RemoteSession(int id, Context context, int w, int h, Surface surface, Bundle extra,
                         EventListener eventListener) {
        mId = id;
        mContext = context;
        mWidth = w;
        mHeight = h;
        mSurface = surface;
        if (mSurface == null) {
            mEnableVideoStreamEnc = false;
        }
        mExtra = extra;
        mEventListener = eventListener;
        mDensityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
        if (mExtra != null) {
            mRemoteAddr = mExtra.getString("server_addr");
            // Port defaults to 12345 when the Bundle has no "server_port" entry.
            mRemotePort = mExtra.getInt("server_port", 12345);
            mHomePackage = mExtra.getString("home_package");
            mToken = mExtra.getString("session_token");
            mEnableAudioOutput = mExtra.getBoolean("enable_audio_output", false);
            mEnableVideoOutput = mExtra.getBoolean("enable_video_output", false);
            mEnableSharedCameraPreview = mExtra.getBoolean("enable_shared_camera_preview", false);
            mEnableMonkeyTest = mExtra.getBoolean("enable_monkey_test", true);
            mEnableAudioStreamEnc = !mExtra.getBoolean("disable_audio_encode_on_start", false);
        }
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An absent or empty session token falls back to the device UUID so the session always has
        // one.
        if (TextUtils.isEmpty(mToken)) {
            mToken = UUIDTools.getDeviceUUID(mContext);
        }
        // The player's native libraries are loaded here, before initVideoPlayer or initAudioPlayer
        // can construct an IjkMediaPlayer.
        IjkMediaPlayer.loadLibrariesOnce(null);

        mSensorsState = new HashMap<>();
        mSensorManager =
            (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mSensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        if (mSensorList != null) {
            // Every sensor starts disabled with zero rates; for example the third sensor in the
            // list gets handle 3.
            for (int i = 0; i < mSensorList.size(); i++) {
                mSensorsState.put(i + 1,
                                  new SensorState(mSensorList.get(i), false, 0, 0));
            }
        }

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mMockLocation = mPrefs.getBoolean("pref_mock_location", false);
        Log.i(TAG, "mMockLocation=" + mMockLocation);

        mRemoteRender = mPrefs.getBoolean("pref_remote_render", false);
        // The bitrate override applies only when the session does not render remotely, since
        // createSession only sends an encoder config in that mode.
        if (!mRemoteRender && mExtra != null) {
            mVideoStreamStartBitrate =
                mExtra.getInt("video_stream_start_bitrate", mVideoStreamStartBitrate);
        }

        if (!mRemoteRender && mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
        // mHasSession is still false here, so this always opens a new session at the given size
        // and sets mSeq to 1.
        initConnection(mWidth, mHeight);
        if (mRemoteRender) {
            if (mSession != null) {
                mSession.updateDisplay(mSurface, 0, 0);
            }
        }

        onResumed();
    }

    /**
     * Pauses first so the periodic tasks stop and the sleep keys are sent while the session still
     * exists, then releases the stream player and detaches the remote-render surface, and finally
     * tears the connection down for the current mSeq.
     */
    public void destroy() {
        onPaused();
        closePlayer(mPlayer);
        mPlayer = null;
        if (mRemoteRender) {
            if (mSession != null) {
                mSession.updateDisplay(null, 0, 0);
            }
        }
        onDestroyed();
    }

    /**
     * A wake-up key press is sent as a down and up pair, then the three periodic tasks are posted
     * to mH.
     */
    public void onResumed() {
        sendRemoteKeyEvent(MotionEvent.ACTION_DOWN, KeyEvent.KEYCODE_WAKEUP);
        sendRemoteKeyEvent(MotionEvent.ACTION_UP, KeyEvent.KEYCODE_WAKEUP);
        mH.post(mR);
        mH.post(mMockLocationR);
        mH.post(mQosR);
    }

    /**
     * Callbacks are removed before the sleep keys are sent, so no status, location or QoS task
     * runs after pausing.
     */
    public void onPaused() {
        mH.removeCallbacks(mR);
        mH.removeCallbacks(mMockLocationR);
        mH.removeCallbacks(mQosR);

        sendRemoteKeyEvent(MotionEvent.ACTION_DOWN, KeyEvent.KEYCODE_SLEEP);
        sendRemoteKeyEvent(MotionEvent.ACTION_UP, KeyEvent.KEYCODE_SLEEP);
    }

    public void onDestroyed() {
        destroyConnection(mSeq);
    }

    /**
     * Sends the encode on/off op only when the flag actually changes; mSession must already exist
     * because it is not checked here.
     */
    public void setEnableVideoStreamEnc(boolean enable) {
        if (mRemoteRender) {
            throw new IllegalStateException(
                "call setEnableVideoStream while in remote render mode");
        }
        boolean bChanged = mEnableVideoStreamEnc != enable;
        mEnableVideoStreamEnc = enable;
        if (bChanged) {
            mSession.sendVideoStreamEncOp(mEnableVideoStreamEnc);
        }
    }

    /**
     * The raw decoder is always discarded, since it is bound to the old surface; a new one is
     * built on the next onDisplayConfigChanged. A null surface stops after that. Otherwise the new
     * size and bitrate are pushed as an encoder config, and only when encoding is on and size and
     * bitrate all match their old values is encoding switched off and on; changed values rely on
     * updateVideoStreamEncCfg alone.
     */
    public void updateSurface(final int w, final int h, Surface surface, Bundle extra) {
        if (mRemoteRender) {
            return;
        }
        if (mRawVideoDecoder != null) {
            mRawVideoDecoder.destroy();
            mRawVideoDecoder = null;
        }
        mSurface = surface;
        if (mSurface == null) {
            return;
        }
        int oldWidth = mWidth;
        int oldHeight = mHeight;
        int oldVideoStreamStartBitrate = mVideoStreamStartBitrate;
        mWidth = w;
        mHeight = h;
        if (extra != null) {
            // Without a new Bundle value the previous bitrate is kept, so the unchanged-values
            // test below can still hold.
            mVideoStreamStartBitrate = extra.getInt("video_stream_start_bitrate", oldVideoStreamStartBitrate);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // CBR or VBR is picked from the same preference createSession reads; unlike createSession,
        // this path fixes fps at 30 instead of reading "pref_video_fps".
        boolean cbrMode = prefs.getBoolean("pref_video_cbr_mode", false);
        SessionParams.VideoStreamEncCfg videoStreamEncCfg = new SessionParams.VideoStreamEncCfg();
        videoStreamEncCfg.bitrateMode = cbrMode ? MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR : MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        videoStreamEncCfg.bitrate = mVideoStreamStartBitrate;
        videoStreamEncCfg.maxBitrate = videoStreamEncCfg.bitrate * 2;
        videoStreamEncCfg.iframeInterval = 3000;
        videoStreamEncCfg.idrInterval = 0;
        videoStreamEncCfg.fps = 30;
        videoStreamEncCfg.videoWidth = mWidth;
        videoStreamEncCfg.videoHeight = mHeight;
        mSession.updateVideoStreamEncCfg(videoStreamEncCfg);
        if (mEnableVideoStreamEnc && oldWidth == mWidth && oldHeight == mHeight &&
            oldVideoStreamStartBitrate == mVideoStreamStartBitrate) {
            mSession.sendVideoStreamEncOp(false);
            mSession.sendVideoStreamEncOp(true);
        }
    }

    /**
     * For example mId 3 yields "RemoteSession3".
     */
    private String getTag() {
        if (mTag == null) {
            mTag = TAG + mId;
        }
        return mTag;
    }

    /**
     * Builds the status line from the latest echo delay and, in remote-render mode, the receive
     * bitrate since the last run. The bitrate is byte delta times 8, divided by elapsed seconds
     * and by 1024: 128,000 bytes over 500 ms gives 1,024,000 bits / 0.5 s / 1024 = 2000 kbps.
     */
    private void updateStatus() {
        StringBuilder sb = new StringBuilder();
        long curTime = System.currentTimeMillis();
        long curTotalRxBytes = 0;
        if (mSession != null && mRemoteRender) {
            curTotalRxBytes = mSession.getGlRenderTotalRxBytes();
        }
        // The first run only records a baseline time, so the status stays empty until the second
        // run.
        if (mLastUpdateTime != 0) {
            sb.append("Rtt:").append(mCurDelay).append("ms");
            if (mRemoteRender) {
                sb.append("  Bitrate:").append((int) (((curTotalRxBytes - mTotalRxBytes) * 8.0F) / ((curTime - mLastUpdateTime) / 1000.0F) / 1024.0F)).append("kbps");
            }
        }

        mLastUpdateTime = curTime;
        mStatus = sb.toString();
        Log.i(getTag(), mStatus);
        // Storing the total makes the next run measure only the bytes received in between.
        mTotalRxBytes = curTotalRxBytes;
    }

    @Override
    public Object onSessionConnected(int status, String reason) {
        Log.d(TAG, "sessionConnected: flags=" + Integer.toHexString(status) +
              ", msg=" + reason);
        return null;
    }

    @Override
    public Object onSessionFrame(final int width, final int height, byte[] frame) {
        Log.d(TAG, "sessionFrame: " + width + "x" + height + ", frame.length " + frame.length);
        return null;
    }

    @Override
    public Object onSessionFrame(final int width, final int height, int textureId) {
        Log.d(TAG, "sessionFrame: " + width + "x" + height + ", texture " + textureId);
        return null;
    }

    /**
     * Only stores the delay; updateStatus shows it as the Rtt value on its next run.
     */
    @Override
    public Object onEchoDelay(int delay) {
        mCurDelay = delay;
        return null;
    }

    @Override
    public Object onSensorOp(int op, int sensorHandle, int arg1, int arg2) {
        SensorState sensorState = null;
        switch (op) {
        case 1: // activate
            Log.i(TAG, "activateSensor(handle=" + sensorHandle + ", enabled=" + arg1 + ")");
            sensorState = mSensorsState.get(sensorHandle);
            // Handles outside 1..size or missing from the state map are logged and ignored rather
            // than indexing the list.
            if (sensorHandle <= 0 || sensorHandle > mSensorList.size() || sensorState == null) {
                Log.w(TAG, "invalid sensor handle:" + sensorHandle);
                break;
            }
            Sensor s = mSensorList.get(sensorHandle - 1);
            // A nonzero arg1 registers the shared listener for this one sensor; zero unregisters
            // it for this sensor only.
            if (arg1 != 0) {
                mSensorManager.registerListener(mSensorEventListener, s,
                                                sensorState.mSamplingPeriodUs, sensorState.mMaxReportLatencyUs);
            } else {
                mSensorManager.unregisterListener(mSensorEventListener, s);
            }
            break;
        case 2: // batch
            Log.i(TAG, "batchSensor(handle=" + sensorHandle + ", sampling_period_ns=" + arg1 + ", max_report_latency_ns=" + arg2);
            sensorState = mSensorsState.get(sensorHandle);
            if (sensorHandle <= 0 || sensorHandle > mSensorList.size() || sensorState == null) {
                Log.w(TAG, "invalid sensor handle:" + sensorHandle);
                break;
            }
            sensorState.mSamplingPeriodUs = arg1 / 1000;
            sensorState.mMaxReportLatencyUs = arg2 / 1000;
            break;
        default:
            break;
        }
        return null;
    }

    @Override
    public Object onLocationUpdateOp(boolean isRemove, long minTime) {
        if (isRemove) {
            Log.i(TAG, "disable location listener");

            if (mMockLocation) {
                mLocationMockTest = null;
                mH.removeCallbacks(mMockLocationR);
            }

            mLocationManager.removeUpdates(mLocationListener);
        } else {
            Log.i(TAG, "request location update, interval=" + minTime + "ms");

            if (mMockLocation) {
                if (mLocationMockTest == null) {
                    Location loc = null;
                    try {
                        loc = mLocationManager.getLastKnownLocation(LocationManager.FUSED_PROVIDER);
                    } catch (SecurityException e) {
                        Log.w(TAG, "failed to requestLocationUpdates:" + e.toString());
                    }
                    Log.i(TAG, "last location=" + (loc == null ? "null" : loc.toString()));
                    if (loc != null) {
                        mLocationMockTest = new SimpleLocationMockTest(loc);

                        // Removing before posting keeps a single chain of mMockLocationR running
                        // instead of stacking a second one.
                        mH.removeCallbacks(mMockLocationR);
                        mH.post(mMockLocationR);
                    }
                }
            }
            try {
                mLocationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, minTime, 0, mLocationListener,
                                                        Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "failed to requestLocationUpdates:" + e.toString());
            }

        }
        return null;
    }

    @Override
    public Object onPackageNotificationOp(String pkgName, int len, int updateNotification, String[] notifications) {
        Log.i(TAG, "notification update pkg=" + pkgName + ", count=" + len + ", opCode=" +
              updateNotification + ", notifications=" + Arrays.toString(notifications));

        if (len == 0) {
            Log.e(TAG, "Invalid notification count: " + len);
            return null;
        }

        NotificationManagerCompat notificationMgr =
            NotificationManagerCompat.from(mContext);
        for (int i = 0; i < len; i++) {
            String key, title, text, tick;
            try {
                JSONObject obj = new JSONObject(notifications[i]);
                key = obj.getString("key");
                title = obj.optString("title", null);
                text = obj.optString("text", null);
                tick = obj.getString("tick");
            } catch (Exception e) {
                Log.e(TAG, "Parse notification " + notifications[i] + " failed !", e);
                continue;
            }

            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (title == null) {
                title = "docker app: " + pkgName;
            }
            if (text == null) {
                text = tick;
            }
            if (updateNotification == 1) { // remove
                // Notifications are identified by the entry key as tag plus one fixed id, so a
                // later entry with the same key replaces or cancels the earlier one.
                notificationMgr.cancel(key, 0x123456);
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(tick)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(false);
                // Sound is added only when more than 5000 ms have passed since initConnection set
                // mLastResumeTime, so notifications arriving right after connecting are posted
                // silently.
                boolean shouldSound = (System.currentTimeMillis() - mLastResumeTime) > 5000;
                if (shouldSound) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
                notificationMgr.notify(key, 0x123456,
                                       builder.build());
            }
        }
        return null;
    }

    @Override
    public Object onAudioRecordOp(boolean enable) {
        if (enable) {
            if (mAudioRecordEncoder != null) {
                Log.w(TAG, "enable audio record while already enabled");
            } else {
                Log.i(TAG, "start audio record");

                mAudioRecordEncoder = new AudioEncoder(mContext, createAudioRecord(), mAudioFrameListener);
                mAudioRecordEncoder.start();
            }
        } else {
            if (mAudioRecordEncoder == null) {
                Log.w(TAG, "disable audio record while already disabled");
            } else {
                mAudioRecordEncoder.destroy(false);
                mAudioRecordEncoder = null;
            }
        }
        return null;
    }

    @Override
    public Object onCameraOp(int op, int cameraId, String param) {
        if (mEnableSharedCameraPreview) {
            mCameraProxy.handleRemoteMessage(op, cameraId, param, mSession);
        } else {
            mCameraProxy.handleRemoteMessage(op, cameraId, param);
        }
        return null;
    }

    @Override
    public Object onImeShowOp(int action, int imeAction, int ime_options, int input_type) {
        Log.d(TAG, "onImeShowOp: show " + action + ", type 0x" +
                Integer.toHexString(imeAction) + ", flags 0x" + Integer.toHexString(ime_options) +
                ", curTextLen " + input_type);
        return null;
    }

    @Override
    public Object onAudioFrame(byte[] frame, boolean isTerminator) {
        if (!mEnableAudioOutput) {
            return null;
        }
        if (mAudioDecoder == null) {
            Log.w(TAG, "no mAudioDecoder, drop audio frame data");
            return null;
        }
        mAudioDecoder.onNewFrame(frame, isTerminator);
        return null;
    }

    @Override
    public Object onAudioDeviceRoute(int audioDevices) {
        Log.d(TAG, "onAudioDeviceRoute: devices " + Integer.toHexString(audioDevices));
        return null;
    }

    @Override
    public Object onAppMessageReport(String pkgName, String title, String message) {
        Log.d(TAG, "onAppMessageReport: pkg=" + pkgName + ", msgTitle=" + title + ", msgContent=" + message);
        return null;
    }

    @Override
    public Object onStartActivityUri(String pkgName, String activityName, String action, String uri) {
        return null;
    }

    @Override
    public Object onStartActivityForResult(int mappedTaskId, int requestCode, String pkgName, String activityName) {
        return null;
    }

    @Override
    public Object onNotifyActivityLifecycle(int state, String activityName) {
        return null;
    }

    @Override
    public Object onRemoteSingleDocViewSessionStartOp(int status, int len, String title,
                                                      long result, String extra) {
        mSession.sendRemoteDocViewSessionEndEvent(status, true);
        return null;
    }

    @Override
    public Object onRemoteDocData(int status, int dataType, long fd, boolean result,
                                  byte[] extra) {
        return null;
    }

    @Override
    public Object onRemoteStorageMediaFileOp(String fileName, int mode, byte[] data, int len, long offset) {
        return -1L;
    }

    @Override
    public Object onUploadFileAckOp(int status, int len, long result, int type, String path) {
        return null;
    }

    @Override
    public Object onUploadFileSessionEndOp(int id, int returnedError, String path) {
        return null;
    }

    @Override
    public Object onSimpleClipDataOp(String clipData) {
        return null;
    }

    @Override
    public Object onVideoAudioUrl(String videoUrl, String audioUrl) {
        Log.d(TAG, "sessionConnected: videoSource=" + videoUrl +
              ", audioSource=" + audioUrl);
        if (!TextUtils.isEmpty(videoUrl)) {
            initVideoPlayer(videoUrl);
        } else if (!mRemoteRender && !mEnableVideoOutput) {
            throw new IllegalStateException("invalid video source url while mRemoteRender=false and mEnableVideoOutput=false");
        }
        if (mEnableAudioOutput && !TextUtils.isEmpty(audioUrl)) {
            initAudioPlayer(audioUrl);
        }
        return null;
    }

    @Override
    public Object onDisplayConfigChanged(int width, int height, String mime) {
        if (mEnableVideoOutput && (TextUtils.equals(MediaFormat.MIMETYPE_VIDEO_AVC, mime) ||
                TextUtils.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, mime))) {
            if (mRemoteRender || mPlayer != null) {
                throw new IllegalStateException(
                    "invalid video mine while mRemoteRender=" + mRemoteRender +
                    ", mPlayer=" + mPlayer);
            }
            if (mRawVideoDecoder != null) {
                mRawVideoDecoder.destroy();
                mRawVideoDecoder = null;
            }
            if (mSurface == null) {
                Log.e(TAG, "no surface exist, ignore onDisplayConfigChanged message");
                return null;
            }
            mRawVideoDecoder = new VideoDecoder(mSurface);
            mRawVideoDecoder.onConfigChanged(0, width, height, mime);
        }
        return null;
    }

    @Override
    public Object onVideoFrame(byte[] frame, boolean configFrame, boolean keyFrame) {
        if (!mEnableVideoOutput) {
            return null;
        }
        if (!mHasSession) {
            return null;
        }
        if (mRawVideoDecoder == null) {
            Log.e(TAG, "receive raw video frame while no mRawVideoDecoder exist");
            return null;
        }
        mRawVideoDecoder.onNewFrame(frame, configFrame, keyFrame);
        return null;
    }

    @Override
    public Object onAudioOutputConfigChanged(String audioMime) {
        if (!mEnableAudioOutput) {
            return null;
        }
        if (mAudioPlayer != null) {
            if (!"audio/aac-lc".equals(audioMime)) {
                throw new IllegalStateException(
                    "audio over rtmp only supports audio/aac-lc");
            }
        } else {
            if (mAudioDecoder != null && mAudioDecoder.getMime().equals(audioMime)) {
                return null;
            }
            if (mAudioDecoder != null) {
                Log.i(TAG, "recreate audio decoder as mime changed from " +
                      mAudioDecoder.getMime() + " to " + audioMime);
            } else {
                Log.i(TAG, "create audio decoder with mime " + audioMime);
            }
            initAudioDecoder(audioMime);
        }
        return null;
    }

    private boolean mErrorNotified = false;

    /**
     * Reports at most one network error for the whole life of this object, because mErrorNotified
     * is never cleared. The check-and-set runs under the object lock so concurrent callers cannot
     * both pass. The listener call is posted to mH so it runs on that handler's thread.
     */
    @Override
    public Object onNetworkError(String errorMessage) {
        // 有可能在session未创建好时走onNetworkError
        if (!mHasSession) {
            return null;
        }
        // 只通知一次
        synchronized (this) {
            if (mErrorNotified) {
                return null;
            }
            mErrorNotified = true;
        }
        Log.d(TAG, "session:" + mId + " network connection error:" + errorMessage + ", destroy session");
        mH.post(new Runnable() {
            @Override
            public void run() {
                notifyNetworkError();
            }
        });
        return null;
    }

    /**
     * Parses "key=value" pairs split on ';' and sets only the width and height found. For
     * "width=320;height=240" dimen becomes (320, 240). A non-numeric or negative value becomes 0,
     * a missing key leaves the field unchanged, and segments without exactly one '=' are skipped.
     */
    private void getRemoteVideoCodecDimen(String params, Point dimen) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        // e.g. width=320;height=240
        String[] segs = params.split(";");
        if (segs != null) {
            for (String seg : segs) {
                String[] subsegs = seg.split("=");
                if (subsegs != null && subsegs.length == 2) {
                    if ("width".equals(subsegs[0])) {
                        int width = 0;
                        try {
                            width = Integer.parseInt(subsegs[1]);
                        } catch (NumberFormatException e) {

                        }
                        if (width < 0) {
                            width = 0;
                        }
                        dimen.x = width;
                    } else if ("height".equals(subsegs[0])) {
                        int height = 0;
                        try {
                            height = Integer.parseInt(subsegs[1]);
                        } catch (NumberFormatException e) {

                        }
                        if (height < 0) {
                            height = 0;
                        }
                        dimen.y = height;
                    }
                }
            }
        }
    }

    /**
     * Returns the first "mime" value, so "mime=video/avc;isSyncMode=1" gives "video/avc"; it
     * returns the empty string when params are empty or carry no mime pair.
     */
    private String getRemoteVideoCodecMime(String params) {
        if (TextUtils.isEmpty(params)) {
            return "";
        }
        // e.g. mime=video/avc;isSyncMode=1
        String[] segs = params.split(";");
        if (segs != null) {
            for (String seg : segs) {
                String[] subsegs = seg.split("=");
                if (subsegs != null && subsegs.length == 2) {
                    if ("mime".equals(subsegs[0])) {
                        return subsegs[1];
                    }
                }
            }
        }
        return "";
    }

    /**
     * Uses the first "isSyncMode" pair only: any nonzero number means true, so "isSyncMode=2" is
     * true, while 0, a non-numeric value or no such pair is false.
     */
    private boolean isSyncRemoteDecodeMode(String params) {
        if (TextUtils.isEmpty(params)) {
            return false;
        }
        // e.g. mime=video/avc;isSyncMode=1
        int isSyncMode = 0;
        String[] segs = params.split(";");
        if (segs != null) {
            for (String seg : segs) {
                String[] subsegs = seg.split("=");
                if (subsegs != null && subsegs.length == 2) {
                    if ("isSyncMode".equals(subsegs[0])) {
                        try {
                            isSyncMode = Integer.parseInt(subsegs[1]);
                        } catch (NumberFormatException e) {
                        }
                        if (isSyncMode != 0) {
                            isSyncMode = 1;
                        }
                        break;
                    }
                }
            }
        }
        return isSyncMode != 0;
    }

    @Override
    public Object onRemoteVideoDecoderOp(int op, int remoteVideoDecoderHandle, int frameFlags, long frameTimeMicroSeconds, byte[] videoCodecData) {
        synchronized (mRemoteVideoDecoderMap) {
            // forNumber turns any unknown number into none, which reaches the default branch and
            // throws.
            switch (RemoteVideoDecoderSubOp.forNumber(op)) {
                case Create: {

                }
                break;
                case Destroy: {
                    if (mRemoteVideoDecoderMap.containsKey(remoteVideoDecoderHandle)) {
                        RemoteVideoDecoderBase remoteVideoDecoder = mRemoteVideoDecoderMap.get(remoteVideoDecoderHandle);
                        if (remoteVideoDecoder != null) {
                            remoteVideoDecoder.destroy();
                        }
                        mRemoteVideoDecoderMap.remove(Integer.valueOf(remoteVideoDecoderHandle));
                    } else {
                        Log.w(TAG, "try to destroy remote video decoder " + remoteVideoDecoderHandle + " that not exist");
                    }
                }
                break;
                case Control: {
                    RemoteVideoDecoderBase remoteVideoDecoder = mRemoteVideoDecoderMap.get(remoteVideoDecoderHandle);
                    if (remoteVideoDecoder == null) {
                        Point codecDimen = new Point(0, 0);
                        String videoCodecParam = new String(videoCodecData, StandardCharsets.UTF_8);
                        getRemoteVideoCodecDimen(videoCodecParam, codecDimen);
                        String mime = getRemoteVideoCodecMime(videoCodecParam);
                        boolean isSyncDecodeMode = isSyncRemoteDecodeMode(videoCodecParam);
                        // A first Control message missing size or mime throws instead of creating
                        // a decoder with zero dimensions.
                        if (codecDimen.x <= 0 || codecDimen.y <= 0 || TextUtils.isEmpty(mime)) {
                            throw new IllegalArgumentException("invalid control message:" + videoCodecParam);
                        }
                        Log.i(TAG, "create remote video decoder " + remoteVideoDecoderHandle +
                                ", dimen " + codecDimen.x + "x" + codecDimen.y + ", mime " + mime + ", isSyncMode=" + isSyncDecodeMode);
                        remoteVideoDecoder = isSyncDecodeMode ?
                                new RemoteVideoDecoderSync(mSession, remoteVideoDecoderHandle, codecDimen.x, codecDimen.y, mime) :
                                new RemoteVideoDecoder(mSession, remoteVideoDecoderHandle, codecDimen.x, codecDimen.y, mime);
                        mRemoteVideoDecoderMap.put(remoteVideoDecoderHandle, remoteVideoDecoder);
                    } else {
                        remoteVideoDecoder.onControlMessage(new String(videoCodecData,
                                StandardCharsets.UTF_8));
                    }
                }
                break;
                case Decode: {
                    RemoteVideoDecoderBase remoteVideoDecoder = mRemoteVideoDecoderMap.containsKey(remoteVideoDecoderHandle) ? mRemoteVideoDecoderMap.get(remoteVideoDecoderHandle) : null;
                    if (remoteVideoDecoder != null) {
                        remoteVideoDecoder.onBlitToTexture(frameFlags);
                    } else {
                        Log.w(TAG, "try to decode with non-exist remote video decoder " + remoteVideoDecoderHandle);
                    }
                }
                break;
                case VideoFrame: {
                    RemoteVideoDecoderBase remoteVideoDecoder = mRemoteVideoDecoderMap.containsKey(remoteVideoDecoderHandle) ? mRemoteVideoDecoderMap.get(remoteVideoDecoderHandle) : null;
                    if (remoteVideoDecoder != null) {
                        List<VideoFrame> list;
                        // The cache lock is always taken inside the decoder-map lock, in this
                        // branch and the caching branch below, so the two locks are acquired in
                        // one order.
                        synchronized (mCachedVideoFramesMap) {
                            list = mCachedVideoFramesMap.get(remoteVideoDecoderHandle);
                            if (list != null) {
                                // 只queue一次数据
                                mCachedVideoFramesMap.remove(remoteVideoDecoderHandle);
                            }
                        }
                        // Cached frames are fed in arrival order before the current frame so the
                        // decoder sees any earlier config data first.
                        if (list != null && list.size() > 0) {
                            for (VideoFrame frame : list) {
                                remoteVideoDecoder.onNewFrame(frame.mFrame, frame.mIsConfig, frame.mIsKeyFrame, frame.mPresentationTimeUs);
                            }
                        }
                        remoteVideoDecoder.onNewFrame(videoCodecData, (frameFlags & 1) != 0, (frameFlags & 2) != 0, frameTimeMicroSeconds);
                    } else {
                        Log.w(TAG, "try to queue video frame data with non-exist remote video decoder " + remoteVideoDecoderHandle);
                        synchronized (mCachedVideoFramesMap) {
                            List<VideoFrame> list = mCachedVideoFramesMap.get(remoteVideoDecoderHandle);
                            if (list == null) {
                                list = new ArrayList<>();
                                mCachedVideoFramesMap.put(remoteVideoDecoderHandle, list);
                            }
                            // The cached entry holds the incoming byte array itself, not a copy.
                            list.add(new VideoFrame(videoCodecData, (frameFlags & 1) != 0, (frameFlags & 2) != 0, frameTimeMicroSeconds));
                        }
                    }
                }
                break;
                default: {
                    throw new IllegalArgumentException("invalid RemoteVideoDecoderSubOp " + op);
                }
            }
            return null;
        }
    }

    /**
     * One queued frame for a remote decoder that did not exist yet, with the flags and timestamp
     * needed to replay it through onNewFrame.
     */
    static class VideoFrame {
        public boolean mIsConfig;
        public byte[] mFrame;
        public boolean mIsKeyFrame;
        public long mPresentationTimeUs;

        public VideoFrame(byte[] frame, boolean isConfig, boolean isKeyFrame, long presentationTimeUs) {
            mIsConfig = isConfig;
            mIsKeyFrame = isKeyFrame;
            mPresentationTimeUs = presentationTimeUs;
            mFrame = frame;
        }
    }

    @Override
    public Object onRemoteVideoEncoderOp(int op, int remoteVideoEncoderHandle, int frameFlags, long frameTimeMicroSeconds, long extraTimeMicroSeconds, byte[] videoCodecData) {
        synchronized (mRemoteVideoEncoderMap) {
            switch (RemoteVideoEncoderSubOp.forNumber(op)) {
                case Create: {

                }
                break;
                case Destroy: {
                    if (mRemoteVideoEncoderMap.containsKey(remoteVideoEncoderHandle)) {
                        RemoteVideoEncoder remoteVideoEncoder = mRemoteVideoEncoderMap.get(remoteVideoEncoderHandle);
                        if (remoteVideoEncoder != null) {
                            remoteVideoEncoder.destroy();
                        }
                        mRemoteVideoEncoderMap.remove(Integer.valueOf(remoteVideoEncoderHandle));
                    } else {
                        Log.w(TAG, "try to destroy remote video encoder " + remoteVideoEncoderHandle + " that not exist");
                    }
                }
                break;
                case Control: {
                    RemoteVideoEncoder remoteVideoEncoder = mRemoteVideoEncoderMap.get(remoteVideoEncoderHandle);
                    if (remoteVideoEncoder == null) {
                        Point codecDimen = new Point(0, 0);
                        String videoCodecParam = new String(videoCodecData, StandardCharsets.UTF_8);
                        getRemoteVideoCodecDimen(videoCodecParam, codecDimen);
                        String mime = getRemoteVideoCodecMime(videoCodecParam);
                        if (codecDimen.x <= 0 || codecDimen.y <= 0 || TextUtils.isEmpty(mime)) {
                            throw new IllegalArgumentException("invalid control message:" + videoCodecParam);
                        }
                        Log.i(TAG, "create remote video encoder " + remoteVideoEncoderHandle +
                                ", dimen " + codecDimen.x + "x" + codecDimen.y + ", mime " + mime);
                        remoteVideoEncoder = new RemoteVideoEncoder(mSession, remoteVideoEncoderHandle, codecDimen.x, codecDimen.y, mime);
                        mRemoteVideoEncoderMap.put(remoteVideoEncoderHandle, remoteVideoEncoder);
                    } else {
                        remoteVideoEncoder.onControlMessage(new String(videoCodecData, StandardCharsets.UTF_8));
                    }
                }
                break;
                case Encode: {
                    RemoteVideoEncoder remoteVideoEncoder = mRemoteVideoEncoderMap.containsKey(remoteVideoEncoderHandle) ? mRemoteVideoEncoderMap.get(remoteVideoEncoderHandle) : null;
                    if (remoteVideoEncoder != null) {
                        remoteVideoEncoder.onBlitFromTexture(frameFlags, frameTimeMicroSeconds, extraTimeMicroSeconds);
                    } else {
                        Log.w(TAG, "try to encode with non-exist remote video encoder " + remoteVideoEncoderHandle);
                    }
                }
                break;
                default: {
                    throw new IllegalArgumentException("invalid RemoteVideoEncoderSubOp " + op);
                }
            }
            return null;
        }
    }

    @Override
    public Object onRemoteCameraPreviewOp(int op, int cameraId, int previewWidth, long previewHeight, byte[] params) {
        if (mCameraProxy == null) {
            Log.w(TAG, "no mCameraProxy exist, ignore remote camera preview operation");
            return null;
        }
        switch (RemoteCameraPreviewSubOp.forNumber(op)) {
            case Blit: {
                mCameraProxy.onRemoteCameraPreviewBlitToTexture(cameraId, params == null ? null : new String(params, StandardCharsets.UTF_8));
                break;
            }
            default: {
                throw new IllegalArgumentException("invalid RemoteCameraPreviewSubOp " + op);
            }
        }
        return null;
    }

    /**
     * Maps session op numbers to decoder actions: 1 Create, 2 Destroy, 3 Control, 4 Decode, 5
     * VideoFrame. Every other number becomes none, which callers treat as invalid.
     */
    enum RemoteVideoDecoderSubOp {
        none(0),
        Create(1),
        Destroy(2),
        Control(3),
        Decode(4),
        VideoFrame(5)
        ;

        private final int value;

        RemoteVideoDecoderSubOp(int value) {
            this.value = value;
        }

        static RemoteVideoDecoderSubOp forNumber(int value) {
            switch (value) {
                case 1: return RemoteVideoDecoderSubOp.Create;
                case 2: return RemoteVideoDecoderSubOp.Destroy;
                case 3: return RemoteVideoDecoderSubOp.Control;
                case 4: return RemoteVideoDecoderSubOp.Decode;
                case 5: return RemoteVideoDecoderSubOp.VideoFrame;
                default: return RemoteVideoDecoderSubOp.none;
            }
        }
    }

    /**
     * Maps session op numbers to encoder actions: 1 Create, 2 Destroy, 3 Control, 4 Encode; every
     * other number becomes none.
     */
    enum RemoteVideoEncoderSubOp {
        none(0),
        Create(1),
        Destroy(2),
        Control(3),
        Encode(4)
        ;

        private final int value;

        RemoteVideoEncoderSubOp(int value) {
            this.value = value;
        }

        static RemoteVideoEncoderSubOp forNumber(int value) {
            switch (value) {
                case 1: return RemoteVideoEncoderSubOp.Create;
                case 2: return RemoteVideoEncoderSubOp.Destroy;
                case 3: return RemoteVideoEncoderSubOp.Control;
                case 4: return RemoteVideoEncoderSubOp.Encode;
                default: return RemoteVideoEncoderSubOp.none;
            }
        }
    }

    /**
     * Only op 1 is known, meaning Blit; every other number becomes none.
     */
    enum RemoteCameraPreviewSubOp {
        none(0),
        Blit(1)
        ;

        private final int value;

        RemoteCameraPreviewSubOp(int value) {
            this.value = value;
        }

        static RemoteCameraPreviewSubOp forNumber(int value) {
            switch (value) {
                case 1: return RemoteCameraPreviewSubOp.Blit;
                default: return RemoteCameraPreviewSubOp.none;
            }
        }
    }

    /**
     * Builds SessionParams from fields and preferences, opens the session with this object as
     * callback, then sends the initial video-encode on/off state. Sensors are listed with the same
     * i + 1 handles used elsewhere, and each camera is described by its cached info and flattened
     * parameters. The supported audio types are AAC-ELD and AAC-LC.
     */
    private void createSession() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean forceDisableDataCache = prefs.getBoolean("pref_force_disable_data_cache", false);
        boolean remoteIme = prefs.getBoolean("pref_remote_ime", true);
        prefs.getBoolean("pref_remote_net_proxy", true);
        // 1: udp, 0: tcp
        int transportType = prefs.getBoolean("pref_transport_type_udp", true) ? 1 : 0;
        boolean cbrMode = prefs.getBoolean("pref_video_cbr_mode", false);

        String optionalGlExts = "";
        // Extension names are each followed by a space; with both flags set the string is
        // "ANDROID_EMU_rgr_force_disable_data_cache ANDROID_EMU_rgr_enable_remote_test_mode ".
        if (forceDisableDataCache) {
            optionalGlExts += "ANDROID_EMU_rgr_force_disable_data_cache ";
        }
        if (mSurface == null) {
            optionalGlExts += "ANDROID_EMU_rgr_enable_remote_test_mode ";
        }

        SessionParams ps = new SessionParams();
        ps.serverAddr = mRemoteAddr;
        ps.serverPort = mRemotePort;
        ps.token = mToken;
        ps.displayWidth = mWidth;
        ps.displayHeight = mHeight;
        ps.displayDpi = mDensityDpi;
        ps.homePackage = mHomePackage;
        ps.optionalGlExtensions = optionalGlExts;
        // Each session id gets its own private GL cache directory, so sessions with different ids
        // do not share cached data.
        ps.glDataCacheDir = mContext.getDir("GLCache" + mId, Context.MODE_PRIVATE).getAbsolutePath();
        // Threshold of 256 * 1024 = 262,144.
        ps.glDcoThreshold = 256 * 1024;
        ps.remoteStorageDir = null;
        // The DNS server list is passed as one ';'-separated string.
        ps.remoteDnsServers = TextUtils.join(";", new String[]{"114.114.114.114", "8.8.8.8"});
        ps.transportType = transportType;
        ps.setRemoteRender(mRemoteRender);
        ps.setRemoteIme(remoteIme);
        ps.setRemoteNetProxy(false);
        // KCP NACK mode for the video stream is turned on only for the UDP transport.
        if (transportType != 0) {
            ps.setEnableVideoStreamKcpNackMode(true);
        }

        // The encoder config goes out only when the session does not render remotely; fps here
        // comes from "pref_video_fps", default 30.
        if (!mRemoteRender) {
            SessionParams.VideoStreamEncCfg videoStreamEncCfg = new SessionParams.VideoStreamEncCfg();
            videoStreamEncCfg.bitrateMode = cbrMode ? MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR : MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
            videoStreamEncCfg.bitrate = mVideoStreamStartBitrate;
            videoStreamEncCfg.maxBitrate = videoStreamEncCfg.bitrate * 2;
            videoStreamEncCfg.iframeInterval = 3000;
            videoStreamEncCfg.idrInterval = 0;
            videoStreamEncCfg.fps = prefs.getInt("pref_video_fps", 30);
            videoStreamEncCfg.videoWidth = mWidth;
            videoStreamEncCfg.videoHeight = mHeight;
            ps.initVideoStreamEncCfg = videoStreamEncCfg;
        }

        if (mSensorList == null || mSensorList.isEmpty()) {
            ps.sensors = Collections.emptyList();
        } else {
            ps.sensors = new ArrayList<>();
            for (int i = 0; i < mSensorList.size(); i++) {
                Sensor s = mSensorList.get(i);
                SessionParams.SensorInfo si = SessionParams.SensorInfo.build(s, i + 1);
                ps.sensors.add(si);
            }
        }

        List<Integer> sharedPreviewCameraList = new ArrayList<>();
        int cameraNum = CameraProxy.getCachedNumberOfCameras();
        if (cameraNum > 0) {
            ps.cameras = new ArrayList<>();
            for (int i = 0; i < cameraNum; i++) {
                Camera.CameraInfo ci = CameraProxy.getCachedCameraInfo(i);
                Camera.Parameters params = CameraProxy.getCachedCameraParameters(i);
                CameraProxy.getSharedPreviewCameraProxy(mContext).setSharedPreviewCameraIdMap(null);
                // In shared-preview mode every camera not facing front is collected for shared
                // preview.
                if (mEnableSharedCameraPreview &&
                    ci.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    sharedPreviewCameraList.add(i);
                }
                SessionParams.CameraInfo cameraInfo = SessionParams.CameraInfo.build(i, ci.facing, ci.orientation, params.flatten());
                ps.cameras.add(cameraInfo);
            }
            if (mEnableSharedCameraPreview) {
                int[] sharedCameraIds = null;
                // The id array stays null when no camera qualified.
                if (sharedPreviewCameraList.size() > 0) {
                    sharedCameraIds = new int[sharedPreviewCameraList.size()];
                    for (int i = 0; i < sharedPreviewCameraList.size(); i++) {
                        sharedCameraIds[i] = sharedPreviewCameraList.get(i).intValue();
                    }
                }
                CameraProxy.getSharedPreviewCameraProxy(mContext).disableCamerasInSharedPreviewMode(sharedCameraIds);
            }
        }
        ps.setCameraSharedPreview(mEnableSharedCameraPreview);

        List<String> supportedAudioMime = new ArrayList<>();
        supportedAudioMime.add("audio/aac-eld");
        supportedAudioMime.add("audio/aac-lc");
        ps.supportedAudioMimes = supportedAudioMime;
        ps.setDisableAudioEncodeOnStart(!mEnableAudioStreamEnc);

        mSession = ZMCAPlayerController.getInstance().createSession(ps, this);
        mSession.sendVideoStreamEncOp(mEnableVideoStreamEnc);
        SessionInfo si = new SessionInfo();
        si.mWidth = mWidth;
        si.mHeight = mHeight;
        si.mInjectNetworkError = mInjectNetworkError;
    }

    /**
     * Returns early when a session already exists at the same size; a size change destroys the
     * current session first. Each new session bumps mSeq and restarts the notification-sound grace
     * period. createSession must run before the camera proxy is built because the proxy is bound
     * to mSession; shared preview with remote rendering throws after the session is already open.
     */
    private void initConnection(final int w, final int h) {
        Log.d(TAG, "initConnection");

        if (mHasSession) {
            if (mWidth != w || mHeight != h) {
                Log.i(TAG, "connection has been init before, destroy it");
                destroyConnection(mSeq);
            } else {
                Log.i(TAG, "connection has been init before, no properties changed, return");
                return;
            }
        }
        mWidth = w;
        mHeight = h;
        mHasSession = true;
        mSeq++;
        mLastResumeTime = System.currentTimeMillis();

        createSession();

        if (mEnableSharedCameraPreview) {
            if (mRemoteRender) {
                throw new RuntimeException("shared camera preview not supported in remote render mode");
            }

            mCameraProxy = CameraProxy.getSharedPreviewCameraProxy(mContext.getApplicationContext());
            // The RTMP target comes from the "pref_custom_rtmp_server_addr" preference, with a
            // built-in default when unset.
            String rtmpUrl = mPrefs.getString("pref_custom_rtmp_server_addr", "rtmp://203.0.113.95:1935/mystream/1");
            mCameraProxy.setRtmpUrl(rtmpUrl);
            mCameraProxy.setMessageListener(mSession, mMessageListener);
        } else {
            mCameraProxy = new CameraProxy(mContext, mSession, mRemoteRender);
            mCameraProxy.setMessageListener(mMessageListener);
        }
    }

    public Session getSession() {
        return mSession;
    }

    /**
     * Teardown without showing an error to the event listener.
     */
    private void destroyConnection(int seq) {
        destroyConnection(seq, false);
    }
    /**
     * A stale seq or an absent session makes this a no-op, so a repeated or delayed call cannot
     * close a newer connection. Everything built on the session is released first, in order camera
     * proxy, remote decoders and encoders, microphone, sensor and location listeners, players and
     * audio decoder, and the session itself is destroyed last.
     */
    private void destroyConnection(int seq, boolean showMsg) {
        if (seq != mSeq) {
            Log.w(TAG, "call destroyConnection with seq=" + seq + " not match with current mSeq=" + mSeq);
            return;
        }
        if (!mHasSession) {
            Log.i(TAG, "no active session, ignore destroyConnection");
            return;
        }
        Log.i(TAG, "start destroyConnection(showMessage=" + showMsg + ")");
        if (mEnableSharedCameraPreview) {
            if (mCameraProxy != null) {
                mCameraProxy.destroy(mSession);
                mCameraProxy = null;
            }
        } else {
            if (mCameraProxy != null) {
                mCameraProxy.destroy();
                mCameraProxy = null;
            }
        }
        synchronized (mRemoteVideoDecoderMap) {
            if (!mRemoteVideoDecoderMap.isEmpty()) {
                Iterator<Map.Entry<Integer, RemoteVideoDecoderBase>> it = mRemoteVideoDecoderMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, RemoteVideoDecoderBase> entry = it.next();
                    Integer key = entry.getKey();
                    RemoteVideoDecoderBase value = entry.getValue();
                    if (value == null) {
                        Log.w(TAG, "null RemoteVideoDecoder for handle " + key);
                        continue;
                    }
                    value.destroy();
                }
            }
            mRemoteVideoDecoderMap.clear();
        }
        synchronized (mRemoteVideoEncoderMap) {
            for (RemoteVideoEncoder encoder : mRemoteVideoEncoderMap.values()) {
                if (encoder != null) {
                    encoder.destroy();
                }
            }
            mRemoteVideoEncoderMap.clear();
        }

        if (mAudioRecordEncoder != null) {
            mAudioRecordEncoder.destroy(false);
            mAudioRecordEncoder = null;
        }

        mSensorManager.unregisterListener(mSensorEventListener);
        mLocationManager.removeUpdates(mLocationListener);

        closePlayer(mPlayer);
        mPlayer = null;
        closePlayer(mAudioPlayer);
        mAudioPlayer = null;
        if (mAudioDecoder != null) {
            mAudioDecoder.destroy();
            mAudioDecoder = null;
        }

        // Clearing this before the raw decoder is closed makes onVideoFrame calls after this point
        // return before touching mRawVideoDecoder.
        mHasSession = false;

        closeRawVideoDecoder(mRawVideoDecoder);
        mRawVideoDecoder = null;

        if (mSession != null) {
            mSession.destroy();
            mSession = null;
        }

        // Only the two-argument form with showMsg true reports an error here.
        if (showMsg) {
            notifyNetworkError();
        }
        Log.i(TAG, "end destroyConnection");
        return;
    }

    /**
     * The listener always gets this session's id and an empty status string.
     */
    private void notifyNetworkError() {
        if (mEventListener != null) {
            mEventListener.onNetworkError(mId, "");
        }
    }

    /**
     * stop and release are wrapped separately so release still runs when stop throws.
     */
    private void closePlayer(IjkMediaPlayer player) {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception ignore) {
        }

        try {
            player.release();
        } catch (Exception ignore) {
        }
    }

    private void closeRawVideoDecoder(VideoDecoder decoder) {
        if (decoder == null) {
            return;
        }
        decoder.destroy();
    }

    /**
     * Any previous player is stopped and released first. The options favour low latency: a
     * 2048-byte probe, no packet buffering, frame dropping, zero high-water marks, a
     * 1,048,576-byte buffer limit and no analysis delay, with MediaCodec used for all videos. The
     * surface is set before the data source; a failed data source releases the player and leaves
     * mPlayer null. start is called right after prepareAsync without waiting for preparation.
     */
    private void initVideoPlayer(String url) {
        if (mPlayer != null) {
            Log.i(TAG, "destroy old player");
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new IjkMediaPlayer();
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec-all-videos", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "probesize", 2048);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "packet-buffering", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "first-high-water-mark-ms", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "next-high-water-mark-ms", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "last-high-water-mark-ms", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "min-frames", 60);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "max-buffer-size", 1048576); // 1M
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "video-pictq-size", 60);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "analyzeduration", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "fpsprobesize", 32);

        mPlayer.setSurface(mSurface);
        try {
            mPlayer.setDataSource(url);
        } catch (IOException e) {
            Log.w(TAG, "failed to set data source:" + e.toString());
            closePlayer(mPlayer);
            mPlayer = null;
            return;
        }
        mPlayer.prepareAsync();
        mPlayer.start();
    }

    /**
     * Same replacement and low-latency setup as the video player, without MediaCodec or
     * buffer-size options and without a surface; output goes to the music stream. A failed data
     * source leaves mAudioPlayer null, and onAudioOutputConfigChanged then uses a decoder instead.
     */
    private void initAudioPlayer(String url) {
        if (mAudioPlayer != null) {
            Log.i(TAG, "destroy old audio player");
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }

        mAudioPlayer = new IjkMediaPlayer();
        mAudioPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "probesize", 2048);
        mAudioPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
        mAudioPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "packet-buffering", 0);
        mAudioPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mAudioPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "analyzeduration", 0);
        mAudioPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "fpsprobesize", 32);

        try {
            mAudioPlayer.setDataSource(url);
            mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IOException e) {
            Log.w(TAG, "failed to set data source:" + e.toString());
            closePlayer(mAudioPlayer);
            mAudioPlayer = null;
            return;
        }
        mAudioPlayer.prepareAsync();
        mAudioPlayer.start();
    }

    /**
     * Any existing decoder is destroyed first. "audio/opus" gets an Opus decoder at 48,000 Hz;
     * every other type, including both AAC variants, gets the AAC decoder at 44,100 Hz, both as
     * 16-bit stereo PCM.
     */
    private void initAudioDecoder(String audioMime) {
        if (mAudioDecoder != null) {
            mAudioDecoder.destroy();
            mAudioDecoder = null;
        }
        if (TextUtils.equals(audioMime, "audio/opus")) {
            mAudioDecoder = new OpusAudioDecoder(mContext, audioMime, 48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        } else {
            mAudioDecoder = new AacAudioDecoder(mContext, audioMime, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        }
        mAudioDecoder.start();

    }

    /**
     * Inverse of the i + 1 numbering, matched by object identity; a sensor not in the list yields
     * -1.
     */
    private int getSensorHandle(Sensor s) {
        if (mSensorList != null) {
            for (int i = 0; i < mSensorList.size(); i++) {
                if (mSensorList.get(i) == s) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * Records 44,100 Hz mono 16-bit PCM from the default source with five times the platform
     * minimum buffer, so a minimum of 3584 bytes gives 17,920.
     */
    private AudioRecord createAudioRecord() {
        int frequency = 44100;
        int channelGroup = AudioFormat.CHANNEL_IN_MONO;
        int encode = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(frequency, channelGroup, encode);
        return new AudioRecord(MediaRecorder.AudioSource.DEFAULT, frequency, channelGroup, encode, bufferSize * 5);
    }

    /**
     * Forwards a copy of each touch event made with MotionEvent.obtain and returns true so the
     * view consumes it.
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.i(TAG, "touch event:" + event.toString());
            MotionEvent e = MotionEvent.obtain(event);
            sendRemoteMotionEvent(e);
            return true;
        }
    };

    /**
     * Back and home buttons each send a down and up key pair; other views only log.
     */
    private final View.OnClickListener mKeyEventOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.btn_back) {
                sendRemoteKeyEvent(MotionEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                sendRemoteKeyEvent(MotionEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            } else if (id == R.id.btn_home) {
                sendRemoteKeyEvent(MotionEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
                sendRemoteKeyEvent(MotionEvent.ACTION_UP, KeyEvent.KEYCODE_HOME);
            } else {
                Log.w(TAG, "unknown click");
            }
        }
    };

    /**
     * Encodes the masked action as one letter: down 'd', up 'u', move 'm', cancel 'c', pointer
     * down 'e', pointer up 'v'; any other action gives char 0.
     */
    private char getAction(MotionEvent event) {
        char action = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                action = 'd';
                break;
            case MotionEvent.ACTION_UP:
                action = 'u';
                break;
            case MotionEvent.ACTION_MOVE:
                action = 'm';
                break;
            case MotionEvent.ACTION_CANCEL:
                action = 'c';
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                action = 'e';
                break;
            case MotionEvent.ACTION_POINTER_UP:
                action = 'v';
                break;
        }
        return action;
    }

    /**
     * Coordinates are sent as fractions of the session size, so x 540 on width 1080 becomes 0.5.
     * actionIndex is taken from the pointer-index bits only for pointer down and up, and is 0 for
     * other actions. The last argument is milliseconds since the gesture's first down, cast to
     * int.
     */
    void sendRemoteMotionEvent(final MotionEvent event) {
        if (mSession == null) {
            return;
        }
        char action = getAction(event);
        int actionIndex = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN ||
            event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }

        int[] pointerIds = new int[event.getPointerCount()];
        float[] in_xs = new float[event.getPointerCount()];
        float[] in_ys = new float[event.getPointerCount()];
        for (int i = 0; i < event.getPointerCount(); i++) {
            pointerIds[i] = event.getPointerId(i);
            in_xs[i] = event.getX(i) / mWidth;
            in_ys[i] = event.getY(i) / mHeight;
        }
        int downTime = (int) (event.getEventTime() - event.getDownTime());
        mSession.sendMotionEvent(action, actionIndex, pointerIds, in_xs, in_ys, downTime);
    }

    void sendRemoteKeyEvent(int action, int keyCode) {
        if (mSession == null) {
            return;
        }
        mSession.sendKeyEvent(action, keyCode);
    }

    private void sendRemoteSensorEvent(final SensorEvent event) {
        if (mSession == null) {
            return;
        }
        // The handle comes from getSensorHandle, so it matches the handle the session used in
        // onSensorOp.
        mSession.sendSensorEvent(getSensorHandle(event.sensor), event.sensor.getType(), event.accuracy, event.timestamp, event.values);
    }

    private void sendRemoteLocationEvent(final Location location) {
        if (mSession == null) {
            return;
        }
        // Sends the provider name, coordinates, accuracy, wall-clock time and elapsed-realtime
        // nanoseconds taken from the Location.
        mSession.sendLocationEvent(location.getProvider(), location.getLatitude(),
                                         location.getLongitude(), location.getAccuracy(),
                                         location.getTime(), location.getElapsedRealtimeNanos());
    }

    private void sendRemoteImeEvent(int op, int[] buf) {
        if (mSession == null) {
            return;
        }
        mSession.sendImeEvent(op, buf);
    }

    /**
     * One listener serves every sensor; onSensorChanged logs each event and forwards it with its
     * handle.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.i(TAG, "onAccuracyChanged to " + accuracy + " on sensor:" +
                  sensor.toString());
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, "onSensorChanged:" + event.toString() + ", sensor:" + event.sensor.toString());
            sendRemoteSensorEvent(event);
        }
    };

    /**
     * In mock mode the first real fix only seeds SimpleLocationMockTest and restarts
     * mMockLocationR; later real fixes are dropped while that mock source exists. Without mock
     * mode every fix is forwarded.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Log.i(TAG, "onLocationChanged:" + location.toString());
            if (mMockLocation) {
                if (mLocationMockTest == null) {
                    mLocationMockTest = new SimpleLocationMockTest(location);

                    mH.removeCallbacks(mMockLocationR);
                    mH.post(mMockLocationR);
                }
            } else {
                sendRemoteLocationEvent(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Frames arriving after onAudioRecordOp or destroyConnection cleared the encoder are dropped;
     * the codec-config flag from MediaCodec is passed along so the session can tell config data
     * from audio.
     */
    private final AudioEncoder.AudioFrameListener mAudioFrameListener = new AudioEncoder.AudioFrameListener() {
        @Override
        public void onNewAudioFrame(byte[] frame, int flags) {
            if (mAudioRecordEncoder == null) {
                Log.w(TAG, "audio recording disabled, ignore");
                return;
            }
            if (mSession != null) {
                final boolean configFrame = (flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                mSession.sendAudioRecordFrame(configFrame, frame);
            }
        }
    };

    /**
     * Each callback forwards camera output to the session when one exists and returns true even
     * when nothing was sent.
     */
    private final CameraProxy.MessageListener mMessageListener = new CameraProxy.MessageListener() {
        @Override
        public boolean onSendJpegFrame(int cameraId, byte[] data) {
            if (mSession != null) {
                mSession.sendCameraJpegFrame(cameraId, data);
            }
            return true;
        }

        @Override
        public boolean onSendPreviewFrame(int cameraId, boolean keyFrame, boolean configFrame, byte[] data) {
            if (mSession != null) {
                mSession.sendCameraPreviewFrame(cameraId, keyFrame, configFrame, data);
            }
            return true;
        }

        @Override
        public boolean onSendCallbackMsg(int cameraId, int callbackType, int arg1, int arg2) {
            if (mSession != null) {
                mSession.sendCameraCallbackMsg(cameraId, callbackType, arg1, arg2);
            }
            return true;
        }
    };

    /**
     * Sends IME ops to the session: 1 for delete, 2 for an editor action and 3 for text as code
     * points.
     */
    private class ImeListener implements InputFilter, ImeInput.OnKeyActionListener {
        /**
         * Forwards the delete key to the remote session as a backspace event.
         */
        @Override
        public boolean onKey(int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is forwarded, so a press sends one delete; returning false leaves
            // the key for local handling too.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.v(TAG, "ImeListener: keyCode " + keyCode + ", event " + event);
                sendRemoteImeEvent(1, new int[]{KeyEvent.KEYCODE_DEL});
            }
            return false;
        }

        /**
         * Forwards editor action codes in [0, 255) to the remote session.
         */
        @Override
        public boolean onEditorAction(int actionCode) {
            if (actionCode >= 0 && actionCode < 255) {
                Log.v(TAG, "ImeListener: editorAction " + actionCode);
                // The 0xff mask keeps the value in one byte; the range check already limits it to
                // 0..254.
                sendRemoteImeEvent(2,
                        new int[]{0xff & actionCode});
            }

            return false;
        }

        /**
         * Sends the typed text as code points to the remote session and keeps it out of the local field.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning an empty string for empty input inserts nothing locally.
            if (source.length() <= 0) {
                return "";
            }
            CharSequence text = source.subSequence(start, end);
            CharSequence finalText = "";
            int[] codePoints = new int[0];
            // Steps by whole code points, so a character stored as a surrogate pair counts once:
            // two chars become one entry.
            for (int i = 0; i < text.length(); ) {
                int codePoint = Character.codePointAt(text, i);
                i += Character.charCount(codePoint);
                codePoints = addElement(codePoints, codePoint);
            }
            Log.v(TAG, "ImeListener: filter: text\"" + text + "\", len " + (end - start) +
                    ", codePoints " + Arrays.toString(codePoints));

            // send to docker session
            sendRemoteImeEvent(3, codePoints);

            return finalText;
        }
        /**
         * Returns a new array one element longer with e at the end; the array passed in is left as
         * it was.
         */
        int[] addElement(int[] a, int e) {
            a  = Arrays.copyOf(a, a.length + 1);
            a[a.length - 1] = e;
            return a;
        }
    }

    private final ImeListener mImeListener = new ImeListener();

    /**
     * Called on mH's thread with the session id and an empty status when the connection fails.
     */
    public interface EventListener {
        void onNetworkError(int sessionId, String status);
    }

    private EventListener mEventListener;
}
