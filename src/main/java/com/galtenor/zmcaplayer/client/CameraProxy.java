/*
 * Lets a remote client drive an android.hardware.Camera through numbered sub-operations, each of
 * which is posted as a message to a dedicated handler thread so camera calls run in order on that
 * thread. In plain mode one session owns the camera: frames flow from the camera into a
 * SurfaceRenderer, which feeds either a RemoteCameraPreview surface or an H.264 MediaCodec encoder
 * whose output an EncodeThread hands to the MessageListener. In shared preview mode a single
 * process-wide instance keeps one CameraState per session and camera, drives the real camera to
 * the highest state any client of the open camera asks for, and publishes the encoded stream over
 * RTMP, answering each session with the stream URL and the codec config data. Camera infos and
 * parameters are also cached statically, fetched once under a global lock.
 */
package com.galtenor.zmcaplayer.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.galtenor.cloudapp.player.ZMCAPlayerController;
import com.galtenor.cloudapp.player.ZMCAPlayerController.Session;
import com.galtenor.zmcaplayer.client.RemoteCameraPreview.RemoteCameraPreviewBlitRequest;
import com.octiplex.android.rtmp.H264VideoFrame;
import com.octiplex.android.rtmp.RtmpConnectionListener;
import com.octiplex.android.rtmp.RtmpMuxer;
import com.octiplex.android.rtmp.Time;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances come either from the public constructor (plain mode, one session) or from
 * getSharedPreviewCameraProxy (shared mode, session passed per call); each public overload checks
 * mSharedPreview and throws IllegalStateException when called in the wrong mode.
 */
public class CameraProxy {
    private static final String TAG = "CameraProxy";

    /* Handler messages */
    private static final int MSG_CAMERA_OPEN = 1;
    /**
     * Message codes for the plain-mode handlers; they are internal to the handler and numbered
     * differently from the CameraSubOp values a remote client sends, which handleRemoteMessage
     * translates.
     */
    private static final int MSG_CAMERA_RELEASE = 2;
    private static final int MSG_CAMERA_CLOSE = 3;
    private static final int MSG_CAMERA_SET_PARAMETERS = 5;
    private static final int MSG_CAMERA_START_PREVIEW = 6;
    private static final int MSG_CAMERA_STOP_PREVIEW = 7;
    private static final int MSG_CAMERA_TAKE_PICTURE = 8;
    private static final int MSG_CAMERA_JPEG_CALLBACK = 9;
    private static final int MSG_CAMERA_PREVIEW_SYNC_FRAME = 10;
    private static final int MSG_CAMERA_CANCEL_PICTURE = 11;
    private static final int MSG_CAMERA_AUTO_FOCUS = 12;
    private static final int MSG_CAMERA_CANCEL_AUTO_FOCUS = 13;
    private static final int MSG_CAMERA_AUTO_FOCUS_CALLBACK = 14;
    private static final int MSG_CAMERA_PREVIEW_ENABLE_STREAM = 15;
    private static final int MSG_CAMERA_PREVIEW_DISABLE_STREAM = 16;
    private static final int MSG_CAMERA_PREVIEW_REMOTE_CAMERA_PREVIEW_BLIT = 32;

    /**
     * Shared-mode codes are the plain codes plus 256, e.g. 257 = 256 + 1 for open and 266 = 256 +
     * 10 for sync frame; 273 for session teardown has no plain counterpart.
     */
    private static final int MSG_CAMERA_OPEN_SHARED = 257;
    private static final int MSG_CAMERA_RELEASE_SHARED = 258;
    private static final int MSG_CAMERA_CLOSE_SHARED = 259;
    private static final int MSG_CAMERA_SET_PARAMETERS_SHARED = 261;
    private static final int MSG_CAMERA_START_PREVIEW_SHARED = 262;
    private static final int MSG_CAMERA_STOP_PREVIEW_SHARED = 263;
    private static final int MSG_CAMERA_TAKE_PICTURE_SHARED = 264;
    private static final int MSG_CAMERA_JPEG_CALLBACK_SHARED = 265;
    private static final int MSG_CAMERA_PREVIEW_SYNC_FRAME_SHARED = 266;
    private static final int MSG_CAMERA_CANCEL_PICTURE_SHARED = 267;
    private static final int MSG_CAMERA_AUTO_FOCUS_SHARED = 268;
    private static final int MSG_CAMERA_CANCEL_AUTO_FOCUS_SHARED = 269;
    private static final int MSG_CAMERA_AUTO_FOCUS_CALLBACK_SHARED = 270;
    private static final int MSG_CAMERA_PREVIEW_ENABLE_STREAM_SHARED = 271;
    private static final int MSG_CAMERA_PREVIEW_DISABLE_STREAM_SHARED = 272;
    private static final int MSG_CAMERA_DESTROY_SESSION_SHARED = 273;

    /* Shared camera states */
    private static final int CAMERA_STATE_CLOSE = 0;
    /**
     * The states are ordered CLOSE 0 < OPEN 1 < PREVIEW 2, and updateSharedState depends on this
     * numeric order to pick the highest state requested.
     */
    private static final int CAMERA_STATE_OPEN = 1;
    private static final int CAMERA_STATE_PREVIEW = 2;

    /* Callback message type for auto focus */
    private static final int CAMERA_MSG_FOCUS = 2;

    /* Shared preview error notify */
    private static final int SHARED_PREVIEW_RTMP_ERROR = 0;
    /**
     * Error codes reported through SharedPreviewCameraProxyCallback: code 0 when the RTMP
     * connection is not ready within the wait in handleStartPreview, code 1 when a start preview
     * targets a camera disabled in shared preview mode.
     */
    private static final String SHARED_PREVIEW_RTMP_ERROR_DESC = "Rtmp connection establish error";
    private static final int SHARED_PREVIEW_CAMERA_DISABLED = 1;
    private static final String SHARED_PREVIEW_CAMERA_DISABLED_DESC = "camera disabled in shared preview mode";

    /**
     * Process-wide lock guarding the static camera caches; as a ReentrantLock it may be taken
     * again by the thread that already holds it, and each lockCamera must be matched by
     * unlockCamera on the same thread.
     */
    private final static ReentrantLock sCameraLock = new ReentrantLock();

    /**
     * One entry per (session, real camera id) pair in shared mode, holding the state that session
     * last requested; new entries start CLOSE and only the handler thread reads or changes them.
     */
    private static class CameraState {
        public Session mSession;
        public int mCameraId;
        public int mState;
        public CameraState(Session session, int cameraId) {
            mSession = session;
            mCameraId = cameraId;
            mState = CAMERA_STATE_CLOSE;
        }
    }

    /**
     * Packs two objects into Message.obj for shared messages that need a payload besides the
     * session, e.g. the flattened parameter string in mArg1 and the session in mArg2.
     */
    private static class SharedCameraArg {
        public Object mArg1;
        public Object mArg2;

        public SharedCameraArg(Object arg1, Object arg2) {
            mArg1 = arg1;
            mArg2 = arg2;
        }
    }

    /**
     * mWidth x mHeight is the preview size always forced onto the camera; mVideoWidth x
     * mVideoHeight is the rendered and encoded output size, which in plain mode takes the preview
     * size a remote client requested and is reset to 1280x720 on every open.
     */
    private int mWidth = 1280;
    private int mHeight = 720;
    private int mVideoWidth = 1280;
    private int mVideoHeight = 720;
    /**
     * Encoder settings: 2,000,000 bit/s target and 4,000,000 bit/s passed under the "max-bitrate"
     * key, variable bitrate, 30 fps and a key-frame interval of 10 seconds, i.e. about one key
     * frame per 300 frames unless forceSyncFrame requests one earlier.
     */
    private int mBitrate = 2000000;
    private int mMaxBitrate = 4000000;
    private int mFrameRate = 30;
    private int mIFrameInterval = 10;
    private int mBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
    private MediaCodec mEncoder;
    /**
     * Reused by every dequeueOutputBuffer call in EncodeThread; it describes the buffer most
     * recently dequeued.
     */
    private BufferInfo mBufferInfo = new BufferInfo();
    private EncodeThread mEncodeThread;

    /**
     * Input surface created by createVideoEncoder and released with the encoder in
     * closeVideoEncoder; the renderer draws into it to feed the encoder.
     */
    private Surface mSurface;
    private SurfaceRenderer mSurfaceRenderer;
    
    /**
     * Null while no camera is open; closeCamera sets mCameraId to -1, and most plain handlers only
     * log when the requested id differs from it.
     */
    private Camera mCamera;
    private int mCameraId;
    
    /**
     * True from the end of a started preview until stopPreviewSession; it gates picture, focus,
     * sync and stream requests and tells stopPreviewSession there is a renderer and pipeline to
     * tear down.
     */
    private boolean mHasPreviewSession = false;

    /**
     * mTakingPicture marks a pending JPEG capture; mTakenPicture marks that a capture finished or
     * was cancelled, so the next start preview only restarts the camera's own preview instead of
     * rebuilding the pipeline.
     */
    private boolean mTakingPicture = false;
    private boolean mTakenPicture = false;
    /**
     * Set when autoFocus is issued and cleared by cancel or by a delivered result, so a result
     * arriving after cancel is dropped.
     */
    private boolean mInAutoFocus = false;
    
    /* Camera proxy handler thread */
    private HandlerThread mHandlerThread;
    /**
     * Handler bound to mHandlerThread's looper; posting to it serialises open, preview, picture
     * and teardown work on one thread.
     */
    private Handler mH;

    private MessageListener mMsgListener;
    
    /**
     * Re-posts the JPEG with its camera to the handler, so handleJpegCallback can compare that
     * camera with mCamera and drop pictures from a camera closed in the meantime.
     */
    private PictureCallback mJpegCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "receive jpeg pic");
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_JPEG_CALLBACK, 
                        new JpegCallbackArg(camera, data)));
        }
    };
    
    /**
     * Packs success as arg1 (1 or 0) and the camera as obj, so handleAutoFocusCallback can forward
     * the flag and reject results from another camera instance.
     */
    private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.i(TAG, "receive auto focus callback");
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_AUTO_FOCUS_CALLBACK,
                        (success ? 1 : 0), 0, camera));
        }
    };
    
    /**
     * Filled by openCamera; its facing field makes handleStartPreview mirror the image
     * horizontally for a front camera.
     */
    private CameraInfo mCameraInfo = new CameraInfo();

    /* Context */
    private Context mContext;
    
    private ZMCAPlayerController.Session mSession;
    /**
     * When true, preview frames go to a RemoteCameraPreview surface and the encoder is created
     * only once streaming is enabled; when false, the encoder is the renderer's sole output from
     * the start.
     */
    private boolean mRemoteRender = false;

    /* Remote camera preview */
    private RemoteCameraPreview mRemoteCameraPreview = null;
    /**
     * Reset to false on each handleStartPreview and toggled by handlePreviewEnableStream, which
     * only acts on it in remote-render mode.
     */
    private boolean mEnablePreviewStream = false;
    /**
     * Fixed at construction; selects shared behaviour in sendPreviewFrame, filterRemoteParameters
     * and stopPreviewSession, and which public overloads may be called.
     */
    private boolean mSharedPreview = false;
    /**
     * Indexed by the camera id a client sends; the value is the real camera id. Null means ids
     * pass through unchanged.
     */
    private int [] mSharedPreviewCameraIdMap = null;
    /**
     * Real camera ids (after mapping) for which shared-mode requests are rejected; null disables
     * none.
     */
    private int [] mSharedPreviewDisabledCameras = null;

    /* RTMP */
    private RtmpMuxer mRtmpMuxer = null;
    /**
     * mRtmpLock pairs with mRtmpReady for waitRtmpReady; mRtmpReady is set on both the success and
     * the error paths, so mRtmpError must be checked to tell them apart.
     */
    private final Object mRtmpLock = new Object();
    private boolean mRtmpReady = false;
    private boolean mRtmpError = false;

    /* Shared camera state */
    private int mSharedState = CAMERA_STATE_CLOSE;

    /* Shared codec config data */
    private final Object mConfigDataLock = new Object();
    /**
     * First codec-config buffer produced after a preview starts in shared mode, written by the
     * encode thread and read by the handler thread; it is kept until stopPreviewSession so later
     * sessions joining a running preview receive the same data.
     */
    private byte [] mConfigData = null;
    
    /**
     * Callbacks from the muxer's connection: connecting triggers stream creation, a ready stream
     * wakes the waiter, and failures set mRtmpError before waking it so handleStartPreview sees
     * the error.
     */
    private RtmpConnectionListener mRtmpListener = new RtmpConnectionListener() {
        @Override
        public void onConnected() {
            Log.i(TAG, "onConnected");
            try {
                // Creates the stream under the path parsed from setRtmpUrl; an IOException is
                // treated like a connection error so the waiter is not left hanging until its
                // timeout.
                mRtmpMuxer.createStream(getRtmpPath());
            } catch(IOException e) {
                Log.w(TAG, "failed to create stream:" + e.toString());
                mRtmpError = true;
                notifyRtmpReadyToPublish();
            }
        }

        @Override
        public void onReadyToPublish() {
            Log.i(TAG, "onReadyToPublish");
            notifyRtmpReadyToPublish();
        }

        @Override
        public void onConnectionError(IOException ex) {
            Log.w(TAG, "onConnectionError:" + ex.toString());
            mRtmpError = true;
            notifyRtmpReadyToPublish();
        }
    };
    
    /* Shared camera */
    private final List<CameraState> mSharedCameraClients = new ArrayList<CameraState>();
    /**
     * Session-to-listener map written from callers' threads and read on the handler thread, so
     * every access synchronises on the map itself.
     */
    private final Map<Session, MessageListener> mSharedCameraMsgListenerMap
            = new HashMap<Session, MessageListener>();

    /* Shared camera error notify callback */
    private SharedPreviewCameraProxyCallback mSharedPreviewCameraProxyCallback = null;

    /**
     * Lazily created singleton for shared preview mode, guarded by the class monitor in
     * getSharedPreviewCameraProxy.
     */
    private static CameraProxy sSharedCameraProxy;

    /**
     * Pieces of the RTMP URL as parsed by setRtmpUrl; the port stays a string and is parsed on
     * each getRtmpPort call.
     */
    private String mRtmpHost;
    private String mRtmpPort;
    private String mRtmpApp;
    private String mRtmpPath;
    private String mRtmpUrl;

    private SharedPreferences mPrefs;

    /**
     * Static caches indexed by camera id; an entry stays null when that camera could not be opened
     * during prefetch, and sCachedCamerasFetched is set regardless so the prefetch runs once per
     * process.
     */
    private static Camera.CameraInfo [] sCachedCameraInfos;
    private static Camera.Parameters [] sCachedCameraParameters;
    private static boolean sCachedCamerasFetched;

    /**
     * Plain mode fills only the camera and data; shared mode passes a null camera plus the
     * requesting session and the camera id that session used, so the JPEG is returned under the
     * client's own numbering.
     */
    class JpegCallbackArg {
        public Camera mCamera;
        public byte [] mData;

        /* Only valid in shared preview mode, indicate session and original id */
        public Session mSession;
        public int mOrigCameraId;

        public JpegCallbackArg(Camera camera, byte [] data) {
            this(camera, data, null, 0);
        }

        public JpegCallbackArg(Camera camera, byte [] data, 
                Session session, int origCameraId) {
            mCamera = camera;
            mData = data;
            mSession = session;
            mOrigCameraId = origCameraId;
        }
    }
    
    /**
     * Receives shared-mode errors with code 0 or 1 and a Bundle holding "camera_id"; the session
     * argument is null for RTMP errors because the connection is shared by all sessions.
     */
    public static interface SharedPreviewCameraProxyCallback {
        public void onSharedPreviewCameraError(Session session,
                int what, String desc, Bundle extras);
    }
    
    /**
     * <pre>
     * Message listener used by camera proxy to communicate with player.
     * The methods are called on the camera proxy handler thread or the
     * encode thread.
     * </pre>
     */
    public static interface MessageListener {
        /**
         * Send preview stream or sps packet
         * 
         * @param isSPS True, if data is sps packet
         * @param isKeyFrame True, if data is key frame
         * @param data 
         */
        public boolean onSendPreviewFrame(int cameraId, boolean isSPS, 
                boolean isKeyFrame, byte [] data);

        /**
         * Send take picture jpeg data
         * 
         * @param data 
         */
        public boolean onSendJpegFrame(int cameraId, byte [] data);
        
        /**
         * Send callback message, such as auto focus result
         *  
         * @param msgType callback message type
         * @param ext1 
         * @param ext2 
         */
        public boolean onSendCallbackMsg(int cameraId, int msgType, 
                int ext1, int ext2);
    }

    /*
     * Encode Thread
     */
    class EncodeThread extends Thread {
        /**
         * Handshake flags: destroyThread sets mDestroyRequested under the thread's monitor and
         * waits, and run sets mDestroyed under the same monitor after its loop ends and notifies.
         */
        private boolean mDestroyRequested = false;
        private boolean mDestroyed = false;

        /**
         * Blocks the calling thread (the handler thread, via stopPreviewSession) until the run
         * loop has exited; the loop checks the request once per dequeue wait of up to 50 ms.
         * Interrupts are swallowed and the wait resumes, and a second call throws.
         */
        public void destroyThread() {
            synchronized(this) {
                if (mDestroyRequested) {
                    throw new IllegalStateException("call destroyThread twice");
                }
                mDestroyRequested = true;

                while (!mDestroyed) {
                    try {
                        wait();
                    } catch(InterruptedException e) {
                        /* Try again */
                    }
                }
            }
        }

        public void run() {
            setName("CameraProxyEncodeThread");

            // loopOnce returns true on every path, so in practice only the destroy request ends
            // this loop.
            while (!mDestroyRequested) {
                if (!loopOnce()) {
                    break;
                }
            }

            // Publishing mDestroyed under the monitor and notifying wakes destroyThread, after
            // which the caller may safely release the encoder.
            synchronized(this) {
                mDestroyed = true;
                notifyAll();
            }
        }

        /**
         * Waits up to 50,000 microseconds (50 ms) for encoded output; any negative index (timeout
         * or an encoder status code) just returns to the loop so the destroy flag is checked
         * again.
         */
        private boolean loopOnce() {
            /* Get output bufffer */
            int outBufIndex = 
                mEncoder.dequeueOutputBuffer(mBufferInfo, 50000); // 50ms timeout
            if (outBufIndex < 0) {
                return true;
            }

            final ByteBuffer buf;
            // API 21 and later return the single buffer for the index; older releases index into
            // the output buffer array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                buf = mEncoder.getOutputBuffer(outBufIndex);
            } else {
                buf = mEncoder.getOutputBuffers()[outBufIndex];
            }
            if (buf != null) {
                // Limits the buffer to the valid region, e.g. offset 0 and size 4096 give position
                // 0 and limit 4096, then copies it into a new array so the data outlives
                // releaseOutputBuffer.
                buf.position(mBufferInfo.offset);
                buf.limit(mBufferInfo.offset + mBufferInfo.size);

                /* Write data out */
                final byte [] data = new byte[mBufferInfo.size];
                buf.get(data, 0, mBufferInfo.size);

                // A codec-config buffer carries the stream parameter sets rather than a picture;
                // both flags travel with the data to the listener or the RTMP muxer.
                boolean isSPS = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                boolean isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                buf.position(mBufferInfo.offset);
                sendPreviewFrame(data, isSPS, isKeyFrame);
            }

            /* Release output buffer */
            mEncoder.releaseOutputBuffer(outBufIndex, false);

            return true;
        }
    }
    
    /**
     * Runs each camera request on the handler thread; arg1 holds the (real) camera id, obj holds
     * the session or a payload, and shared take picture also puts the client's camera id in arg2.
     */
    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAMERA_OPEN:
                    handleOpenCamera(msg.arg1);
                    break;
                case MSG_CAMERA_RELEASE:
                    handleReleaseCamera(msg.arg1);
                    break;
                case MSG_CAMERA_CLOSE:
                    handleCloseCamera(msg.arg1);
                    break;
                case MSG_CAMERA_START_PREVIEW:
                    handleStartPreview(msg.arg1);
                    break;
                case MSG_CAMERA_STOP_PREVIEW:
                    handleStopPreview(msg.arg1);
                    break;
                case MSG_CAMERA_TAKE_PICTURE:
                    handleTakePicture(msg.arg1);
                    break;
                case MSG_CAMERA_CANCEL_PICTURE:
                    handleCancelPicture(msg.arg1);
                    break;
                case MSG_CAMERA_AUTO_FOCUS:
                    handleAutoFocus(msg.arg1);
                    break;
                case MSG_CAMERA_CANCEL_AUTO_FOCUS:
                    handleCancelAutoFocus(msg.arg1);
                    break;
                case MSG_CAMERA_SET_PARAMETERS:
                    handleSetParameters(msg.arg1, (String)msg.obj);
                    break;
                case MSG_CAMERA_PREVIEW_SYNC_FRAME:
                    handlePreviewSyncFrame(msg.arg1);
                    break;
                case MSG_CAMERA_PREVIEW_ENABLE_STREAM:
                    handlePreviewEnableStream(msg.arg1, true);
                    break;
                case MSG_CAMERA_PREVIEW_DISABLE_STREAM:
                    handlePreviewEnableStream(msg.arg1, false);
                    break;
                case MSG_CAMERA_JPEG_CALLBACK:
                    handleJpegCallback((JpegCallbackArg)msg.obj);
                    break;
                case MSG_CAMERA_AUTO_FOCUS_CALLBACK:
                    handleAutoFocusCallback(msg.arg1, (Camera)msg.obj);
                    break;
                case MSG_CAMERA_PREVIEW_REMOTE_CAMERA_PREVIEW_BLIT:
                    handleRemoteCameraPreviewBlitToTexture(
                            (RemoteCameraPreviewBlitRequest) msg.obj);
                    break;
                case MSG_CAMERA_OPEN_SHARED:
                    handleOpenCameraShared(msg.arg1, (Session) msg.obj);
                    break;
                case MSG_CAMERA_RELEASE_SHARED:
                    handleReleaseCameraShared(msg.arg1, (Session) msg.obj);
                    break;
                case MSG_CAMERA_CLOSE_SHARED:
                    handleCloseCameraShared(msg.arg1, (Session) msg.obj);
                    break;
                case MSG_CAMERA_START_PREVIEW_SHARED:
                    handleStartPreviewShared(msg.arg1, (Session) msg.obj);
                    break;
                case MSG_CAMERA_STOP_PREVIEW_SHARED:
                    handleStopPreviewShared(msg.arg1, (Session) msg.obj);
                    break;
                case MSG_CAMERA_TAKE_PICTURE_SHARED:
                    handleTakePictureShared(msg.arg1, msg.arg2, (Session) msg.obj);
                    break;
                case MSG_CAMERA_CANCEL_PICTURE_SHARED:
                    handleCancelPictureShared(msg.arg1, (Session) msg.obj);
                    break;
                case MSG_CAMERA_AUTO_FOCUS_SHARED:
                    handleAutoFocusShared(msg.arg1, (Session) msg.obj);
                    break;
                case MSG_CAMERA_CANCEL_AUTO_FOCUS_SHARED:
                    handleCancelAutoFocusShared(msg.arg1, (Session) msg.obj);
                    break;
                case MSG_CAMERA_SET_PARAMETERS_SHARED:
                    handleSetParametersShared(msg.arg1, 
                            (String)((SharedCameraArg)msg.obj).mArg1, 
                            (Session)((SharedCameraArg)msg.obj).mArg2);
                    break;
                case MSG_CAMERA_PREVIEW_SYNC_FRAME_SHARED:
                    handlePreviewSyncFrameShared(msg.arg1, (Session) msg.obj);
                    break;
                case MSG_CAMERA_PREVIEW_ENABLE_STREAM_SHARED:
                    handlePreviewEnableStreamShared(msg.arg1, 
                            true, (Session) msg.obj);
                    break;
                case MSG_CAMERA_PREVIEW_DISABLE_STREAM_SHARED:
                    handlePreviewEnableStreamShared(msg.arg1, 
                            false, (Session) msg.obj);
                    break;
                case MSG_CAMERA_JPEG_CALLBACK_SHARED:
                    handleJpegCallbackShared(
                            (JpegCallbackArg) msg.obj,
                            ((JpegCallbackArg) msg.obj).mSession);
                    break;
                case MSG_CAMERA_AUTO_FOCUS_CALLBACK_SHARED:
                    handleAutoFocusCallbackShared(msg.arg1,
                            (Camera) ((SharedCameraArg)msg.obj).mArg1,
                            (Session) ((SharedCameraArg)msg.obj).mArg2);
                    break;
                case MSG_CAMERA_DESTROY_SESSION_SHARED:
                    handleDestroySessionShared(
                            (Session) msg.obj);
                    break;
                default:
                    Log.w(TAG, "unknown msg type:" + msg.what);
                    break;
            }
        }
    }

    /**
     * Operation numbers as sent by the remote client; they differ from the internal MSG codes,
     * e.g. START_PREVIEW is 4 here but MSG_CAMERA_START_PREVIEW is 6.
     */
    public enum CameraSubOp {
        CAMERA_OPEN(1),
        CAMERA_RELEASE(2),
        CAMERA_CLOSE(3),
        CAMERA_START_PREVIEW(4),
        CAMERA_STOP_PREVIEW(5),
        CAMERA_SET_PARAMETERS(6),
        CAMERA_TAKE_PICTURE(7),
        CAMERA_CANCEL_PICTURE(8),
        CAMERA_AUTO_FOCUS(9),
        CAMERA_CANCEL_AUTO_FOCUS(10),
        CAMERA_PREVIEW_SYNC_FRAME(11),
        CAMERA_PREVIEW_ENABLE_STREAM(12),
        CAMERA_PREVIEW_DISABLE_STREAM(13),
        NONE(0),
        ;
        /**
         * @param value the value of the enum
         */
        private CameraSubOp(int value) {
            this.value = value;
        }

        /** The value of the enum. */
        private final int value;

        /**
         * Unknown numbers map to NONE, which the handleRemoteMessage switches send to their
         * default branch and only log.
         */
        public static CameraSubOp forNumber(int value) {
            switch (value) {
                case 1: return CAMERA_OPEN;
                case 2: return CAMERA_RELEASE;
                case 3: return CAMERA_CLOSE;
                case 4: return CAMERA_START_PREVIEW;
                case 5: return CAMERA_STOP_PREVIEW;
                case 6: return CAMERA_SET_PARAMETERS;
                case 7: return CAMERA_TAKE_PICTURE;
                case 8: return CAMERA_CANCEL_PICTURE;
                case 9: return CAMERA_AUTO_FOCUS;
                case 10: return CAMERA_CANCEL_AUTO_FOCUS;
                case 11: return CAMERA_PREVIEW_SYNC_FRAME;
                case 12: return CAMERA_PREVIEW_ENABLE_STREAM;
                case 13: return CAMERA_PREVIEW_DISABLE_STREAM;
                default: return NONE;
            }
        }
    }

    /**
     * Starts a dedicated HandlerThread immediately, so each instance owns one looper thread; the
     * default shared preferences supply the display orientation used at preview start.
     */
    private CameraProxy(Context context, Session session, 
            boolean remoteRender, boolean sharedPreview) {
        mContext = context;
        mSession = session;
        mRemoteRender = remoteRender;
        mSharedPreview = sharedPreview;

        /* Initialize camera proxy */
        mHandlerThread = new HandlerThread("CameraProxy HandlerThread");
        mHandlerThread.start();
        mH = new EventHandler(mHandlerThread.getLooper());

        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String getRtmpHost() {
        return mRtmpHost;
    }

    /**
     * Throws NumberFormatException if the stored port is not numeric; it is parsed anew for each
     * muxer start and each URL rebuild.
     */
    private int getRtmpPort() {
        return Integer.parseInt(mRtmpPort);
    }

    private String getRtmpApp() {
        return mRtmpApp;
    }

    private String getRtmpPath() {
        return mRtmpPath;
    }

    public void setRtmpUrl(String url) {
        mRtmpUrl = url;
        if (!TextUtils.isEmpty(url) && url.length() > 7) {
            String [] parts = url.substring(7).split("/"); // skip rtmp://
            if (parts != null && parts.length == 3) {
                String [] addrs = parts[0].split(":");
                if (addrs != null && addrs.length == 2) {
                    mRtmpHost = addrs[0];
                    mRtmpPort = addrs[1];
                }
                mRtmpApp = parts[1];
                mRtmpPath = parts[2];
            }
        }
    }

    /**
     * Rebuilds the URL from the parsed parts instead of returning the stored string, so a port
     * written as "01935" comes back as "1935".
     */
    private String getRtmpUrl() {
        return "rtmp://" + getRtmpHost() + ":" + getRtmpPort() 
            + "/" + getRtmpApp() + "/" + getRtmpPath();
    }

    /**
     * Callers must hold sCameraLock. Each camera is opened only long enough to read its parameters
     * and is released in the finally block even when reading fails; with zero cameras the arrays
     * stay null and the getters report nothing.
     */
    private static void prefetchCameraInfosLocked() {
        if (sCachedCamerasFetched) {
            return;
        }
        
        int n = Camera.getNumberOfCameras();
        if (n > 0) {
            sCachedCameraInfos = new Camera.CameraInfo[n];
            sCachedCameraParameters = new Camera.Parameters[n];
            for (int i = 0; i < n; i++) {
                CameraInfo info;
                Camera camera = null;
                Camera.Parameters params = null;
                try {
                    info = new CameraInfo();
                    Camera.getCameraInfo(i, info);
                    // Parameters are only available from an opened camera, so a camera already in
                    // use elsewhere throws here and its cache entries stay null.
                    camera = Camera.open(i);
                    params = camera.getParameters();
                } catch (Exception e) {
                    Log.w(TAG, "failed to get camera info for camera " + i);
                    continue;
                } finally {
                    if (camera != null) {
                        camera.release();
                    }
                }

                sCachedCameraInfos[i] = info;
                sCachedCameraParameters[i] = params;
            }
        }

        sCachedCamerasFetched = true;
    }

    /**
     * Returns 0 when no cameras exist; a camera that failed during prefetch still counts, since
     * the array length is the hardware count.
     */
    public static int getCachedNumberOfCameras() {
        int n;
        
        lockCamera();
        prefetchCameraInfosLocked();
        n = sCachedCameraInfos != null ? sCachedCameraInfos.length : 0;
        unlockCamera();
        
        return n;
    }

    /**
     * Returns null when no cameras exist or when this camera failed during prefetch; the lock is
     * released before the IllegalArgumentException so an invalid id does not leave it held.
     */
    public static Camera.CameraInfo getCachedCameraInfo(int cameraId) {
        lockCamera();

        CameraInfo info = null;
        prefetchCameraInfosLocked();
        if (sCachedCameraInfos != null) {
            if (cameraId >= 0 && cameraId < sCachedCameraInfos.length) {
                info = sCachedCameraInfos[cameraId];
            } else {
                unlockCamera();
                throw new IllegalArgumentException("invalid cameraId " + cameraId);
            }
        }

        unlockCamera();

        return info;
    }

    /**
     * Same locking and range rules as getCachedCameraInfo; the returned Parameters object is the
     * cached instance itself.
     */
    public static Camera.Parameters getCachedCameraParameters(int cameraId) {
        lockCamera();

        Camera.Parameters params = null;
        prefetchCameraInfosLocked();
        if (sCachedCameraParameters != null) {
            if (cameraId >= 0 && cameraId < sCachedCameraParameters.length) {
                params = sCachedCameraParameters[cameraId];
            } else {
                unlockCamera();
                throw new IllegalArgumentException("invalid cameraId " + cameraId);
            }
        }

        unlockCamera();

        return params;
    }

    /**
     * Guarded by this instance's monitor because the map is read by handleRemoteMessage on the
     * caller's thread.
     */
    public void setSharedPreviewCameraIdMap(int [] cameraIdMap) {
        synchronized(this) {
            if (!mSharedPreview) {
                throw new IllegalStateException(
                        "call setSharedPreviewCameraIdMap on non shared preview CameraProxy");
            }
            mSharedPreviewCameraIdMap = cameraIdMap;
        }
    }

    public void disableCamerasInSharedPreviewMode(int [] disabledCameras) {
        synchronized(this) {
            if (!mSharedPreview) {
                throw new IllegalStateException(
                        "call disableCamerasInSharedPreviewMode on non shared preview CameraProxy");
            }
            mSharedPreviewDisabledCameras = disabledCameras;
        }
    }

    /**
     * Example: with map {1, 0}, client id 0 becomes real id 1 and client id 1 becomes 0; client id
     * 2 is out of range, logs an error and returns -1, which handleRemoteMessage drops.
     */
    private int getRealCameraIdInSharedPreviewMode(int cameraId) {
        synchronized(this) {
            if (mSharedPreviewCameraIdMap == null) {
                return cameraId;
            }

            if (cameraId >= 0 && cameraId < mSharedPreviewCameraIdMap.length) {
                return mSharedPreviewCameraIdMap[cameraId];
            } else {
                Log.e(TAG, "invalid cameraId " + cameraId + " in shared preview mode, " 
                        + "with mSharedPreviewCameraIdMap.length=" 
                        + mSharedPreviewCameraIdMap.length);
                return -1;
            }
        }
    }

    /**
     * Linear scan of the disabled list under the instance monitor; expects the real id, not the
     * client's id.
     */
    private boolean isCameraDisabledInSharedPreviewMode(int cameraId) {
        synchronized(this) {
            if (mSharedPreviewDisabledCameras == null) {
                return false;
            }

            for (int disabledCameraId : mSharedPreviewDisabledCameras) {
                if (cameraId == disabledCameraId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Marks the connection attempt as finished, successful or not, and wakes waitRtmpReady.
     */
    private void notifyRtmpReadyToPublish() {
        synchronized(mRtmpLock) {
            mRtmpReady = true;
            mRtmpLock.notifyAll();
        }
    }

    /**
     * Runs on a throwaway thread started by handleStartPreview; timestamps come from the wall
     * clock in milliseconds, and readiness is signalled later through mRtmpListener.
     */
    private void initRtmpMuxer() {
        mRtmpMuxer = new RtmpMuxer(getRtmpHost(), getRtmpPort(), 
                new Time() {
                    public long getCurrentTimestamp() {
                        return System.currentTimeMillis();
                    }
                });
        mRtmpMuxer.start(mRtmpListener, getRtmpApp(), null, null);
    }

    /**
     * Deletes the stream and then stops the muxer, each in its own try so the stop still happens
     * when deleting the stream fails.
     */
    private void destroyRtmpMuxer(RtmpMuxer mux) {
        if (mux != null) {
            try {
                mux.deleteStream();
            } catch(Exception e) {
                Log.e(TAG, "failed to delete stream:" + e.toString());
            }
            try {
                mux.stop();
            } catch(Exception e) {
                Log.e(TAG, "failed to stop muxer:" + e.toString());
            }
        }
    }

    /**
     * Returns at once if already ready; a timeout of 0 returns false without waiting. Otherwise it
     * waits in a loop that recomputes the remaining time after each wake-up, e.g. a 2000 ms wait
     * woken after 500 ms waits 1500 ms more, and returns mRtmpReady when the deadline passes.
     */
    private boolean waitRtmpReady(long timeout) {
        if (mRtmpReady) {
            return true;
        }

        long now = System.currentTimeMillis();
        long end = now + timeout;

        /* wait timeout not specified */
        if (timeout == 0) {
            return false;
        }

        synchronized(mRtmpLock) {
            while (!mRtmpReady) {
                try {
                    mRtmpLock.wait(timeout);
                } catch(InterruptedException e) {}
                now = System.currentTimeMillis();
                if (now >= end) {
                    break;
                }
                timeout = end - now;
            }

            return mRtmpReady;
        }
    }

    /**
     * The first caller's Context is kept for the process lifetime; the shared instance has no
     * session of its own and never renders remotely.
     */
    public static CameraProxy getSharedPreviewCameraProxy(Context context) {
        synchronized(CameraProxy.class) {
            if (sSharedCameraProxy == null) {
                sSharedCameraProxy = new CameraProxy(context, 
                        null, false, true /* sharedPreview */);
            }
        }

        return sSharedCameraProxy;
    }

    /**
     * Installed without locking; handlers copy the field to a local before using it so a
     * concurrent replacement cannot swap it mid-call.
     */
    public void setSharedPreviewCameraProxyCallback(SharedPreviewCameraProxyCallback cb) {
        if (!mSharedPreview) {
            throw new IllegalStateException(
                    "call setSharedPreviewCameraProxyCallback on non-shared preview CameraProxy");
        }
        mSharedPreviewCameraProxyCallback = cb;
    }

    /**
     * Pair every lockCamera with unlockCamera on the same thread; ReentrantLock throws
     * IllegalMonitorStateException when a thread that does not hold it unlocks.
     */
    public static void lockCamera() {
        sCameraLock.lock();
    }

    public static void unlockCamera() {
        sCameraLock.unlock();
    }

    /**
     * Plain-mode constructor; the session is the one passed to RemoteCameraPreview.create.
     */
    public CameraProxy(Context context, Session session, boolean remoteRender) {
        this(context, session, remoteRender, false);
    }

    private CameraState getCameraStateWithSession(Session session, int cameraId) {
        return getCameraStateWithSession(session, cameraId, false);
    }

    /**
     * Matches sessions by reference and camera by real id. Only handleOpenCameraShared passes
     * allowCreate, so any other request from a session that never opened that camera throws
     * IllegalStateException on the handler thread.
     */
    private CameraState getCameraStateWithSession(Session session, int cameraId,
            boolean allowCreate) {
        if (!mSharedPreview) {
            throw new IllegalStateException(
                    "call getCameraStateWithSession in non-shared mode");
        }

        Iterator<CameraState> it = mSharedCameraClients.iterator();
        while (it.hasNext()) {
            CameraState cs = it.next();
            if (cs.mSession == session && cameraId == cs.mCameraId) {
                return cs;
            }
        }

        if (!allowCreate) {
            throw new IllegalStateException("invalid state: no CameraState exist for session:" 
                    + session);
        }

        CameraState cs = new CameraState(session, cameraId);
        mSharedCameraClients.add(cs);
        return cs;
    }

    /**
     * <pre>
     * Set message listener, if you have not set listener, ignore all
     * send stream/jpeg
     * </pre>
     */
    public void setMessageListener(MessageListener listener) {
        // Without a listener, plain-mode preview frames, JPEGs and focus results are logged and
        // dropped.
        if (mSharedPreview) {
            throw new IllegalStateException("call setMessageListener without session param in shared mode");
        }
        mMsgListener = listener;
    }

    /**
     * Listeners are keyed by session reference; a later call for the same session replaces the
     * previous listener.
     */
    public void setMessageListener(Session session, MessageListener listener) {
        if (!mSharedPreview) {
            throw new IllegalStateException("call setMessageListener with session param in non-shared mode");
        }
        synchronized(mSharedCameraMsgListenerMap) {
            mSharedCameraMsgListenerMap.put(session, listener);
        }
    }

    /**
     * Returns null when the session never registered a listener or has been destroyed.
     */
    public MessageListener getMessageListenerWithSession(Session session) {
        if (!mSharedPreview) {
            throw new IllegalStateException("call getMessageListenerWithSession with session param in non-shared mode");
        }

        if (session == null) {
            throw new IllegalArgumentException("session is null");
        }
        
        synchronized(mSharedCameraMsgListenerMap) {
            return mSharedCameraMsgListenerMap.get(session);
        }
    }

    /**
     * <pre>
     * Close camera and quit camera thread.
     * </pre>
     */
    public void destroy() {
        // Queues a close for the open camera and then quits the looper safely, so messages already
        // queued, including this close, still run before the thread ends; later posts to mH no
        // longer run.
        if (mSharedPreview) {
            throw new IllegalStateException("call destroy without session param in shared mode");
        }

        Log.i(TAG, "start destroy CameraProxy");
        mH.sendMessage(mH.obtainMessage(MSG_CAMERA_CLOSE, 0, 0));
        mHandlerThread.quitSafely();
        Log.i(TAG, "end destroy CameraProxy");
    }

    /**
     * Only removes this session's state on the handler thread; the shared handler thread keeps
     * running for other sessions.
     */
    public void destroy(Session session) {
        if (!mSharedPreview) {
            throw new IllegalStateException("call destroy with session param in non-shared mode");
        }

        mH.sendMessage(mH.obtainMessage(MSG_CAMERA_DESTROY_SESSION_SHARED, 0, 0, session));
    }

    /**
     * Blocks the calling thread while the handler performs the blit; waitReqResult gets 1000, and
     * a false result is logged as a timeout and returned from without checking mBlitted.
     */
    public void onRemoteCameraPreviewBlitToTexture(int destTex, String msg) {
        if (mSharedPreview) {
            throw new IllegalStateException("onRemoteCameraPreviewBlitToTexture not supported in shared preview mode");
        }

        Log.i(TAG, "onRemoteCameraPreviewBlitToTexture(destTex=" + destTex + ", extra=" + msg + ")");

        RemoteCameraPreviewBlitRequest req = new RemoteCameraPreviewBlitRequest(destTex, msg);
        mH.sendMessage(mH.obtainMessage(MSG_CAMERA_PREVIEW_REMOTE_CAMERA_PREVIEW_BLIT, req));

        if (!req.waitReqResult(1000)) {
            Log.e(TAG, "timeout in waiting for RemoteCameraPreviewBlitRequest to be handled");
            return;
        }

        if (!req.mBlitted) {
            Log.w(TAG, "RemoteCameraPreviewBlitRequest to tex " + destTex + " not blitted successfully");
        }
    }
    
    /**
     * Translates a remote CameraSubOp into a handler message carrying the camera id, with param
     * used only for set parameters; it returns true even for unknown operations.
     */
    public boolean handleRemoteMessage(int type, int cameraId, String param) {
        if (mSharedPreview) {
            throw new IllegalStateException("call handleRemoteMessage without session param in shared mode");
        }

        switch (CameraSubOp.forNumber(type)) {
        case CAMERA_OPEN:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_OPEN, cameraId, 0));
            break;
        case CAMERA_SET_PARAMETERS:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_SET_PARAMETERS, cameraId, 0, param));
            break;
        case CAMERA_START_PREVIEW:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_START_PREVIEW, cameraId, 0));
            break;
        case CAMERA_TAKE_PICTURE:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_TAKE_PICTURE, cameraId, 0));
            break;
        case CAMERA_CANCEL_PICTURE:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_CANCEL_PICTURE, cameraId, 0));
            break;
        case CAMERA_AUTO_FOCUS:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_AUTO_FOCUS, cameraId, 0));
            break;
        case CAMERA_CANCEL_AUTO_FOCUS:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_CANCEL_AUTO_FOCUS, cameraId, 0));
            break;
        case CAMERA_STOP_PREVIEW:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_STOP_PREVIEW, cameraId, 0));
            break;
        case CAMERA_RELEASE:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_RELEASE, cameraId, 0));
            break;
        case CAMERA_CLOSE:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_CLOSE, cameraId, 0));
            break;
        case CAMERA_PREVIEW_SYNC_FRAME:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_PREVIEW_SYNC_FRAME, cameraId, 0));
            break;
        case CAMERA_PREVIEW_ENABLE_STREAM:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_PREVIEW_ENABLE_STREAM, cameraId, 0));
            break;
        case CAMERA_PREVIEW_DISABLE_STREAM:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_PREVIEW_DISABLE_STREAM, cameraId, 0));
            break;
            default:
                Log.w(TAG, "invalid camera operation msg type:" 
                        + type);
                break;
        }

        return true;
    }

    
    /**
     * The client's camera id is mapped to the real id first; the real id routes every message,
     * while take picture also carries the original id so the JPEG reply uses the client's
     * numbering.
     */
    public boolean handleRemoteMessage(int type, int cameraId, String param, Session session) {
        if (!mSharedPreview) {
            throw new IllegalStateException("call handleRemoteMessage with session param in non-shared mode");
        }

        int realCameraId = getRealCameraIdInSharedPreviewMode(cameraId);
        if (realCameraId < 0) {
            Log.e(TAG, "invalid camera id " + realCameraId 
                    + " in shared preview mode, ignore remote message");
            return true;
        }

        // Requests for a disabled camera are dropped, but start preview gets a reply: an error
        // through the callback plus a preview URL message with an empty URL and a one-byte config
        // array.
        if (isCameraDisabledInSharedPreviewMode(realCameraId)) {
            Log.w(TAG, "camera " + realCameraId + " disabled in shared preview mode, "
                    + "drop remote message");
            SharedPreviewCameraProxyCallback cb = mSharedPreviewCameraProxyCallback;
            switch (CameraSubOp.forNumber(type)) {
            case CAMERA_START_PREVIEW:
                if (cb != null) {
                    Bundle extra = new Bundle();
                    extra.putInt("camera_id", realCameraId);
                    cb.onSharedPreviewCameraError(session, SHARED_PREVIEW_CAMERA_DISABLED, 
                            SHARED_PREVIEW_CAMERA_DISABLED_DESC, extra);
                } else {
                    Log.w(TAG, "no SharedPreviewCameraProxyCallback exist");
                }

                /* Send empty url and codec config data to remote client */
                session.sendCameraPreviewUrl(realCameraId, "" /* url */, new byte[1]); 
                break;
                default:
                    /* Ignore silently */
                    break;
            }
            return true;
        }

        switch (CameraSubOp.forNumber(type)) {
        case CAMERA_OPEN:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_OPEN_SHARED, realCameraId, 0, session));
            break;
        case CAMERA_SET_PARAMETERS:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_SET_PARAMETERS_SHARED, realCameraId, 0,
                        new SharedCameraArg(param, session)));
            break;
        case CAMERA_START_PREVIEW:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_START_PREVIEW_SHARED, realCameraId, 0, session));
            break;
        case CAMERA_TAKE_PICTURE:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_TAKE_PICTURE_SHARED, realCameraId, cameraId, session));
            break;
        case CAMERA_CANCEL_PICTURE:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_CANCEL_PICTURE_SHARED, realCameraId, 0, session));
            break;
        case CAMERA_AUTO_FOCUS:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_AUTO_FOCUS_SHARED, realCameraId, 0, session));
            break;
        case CAMERA_CANCEL_AUTO_FOCUS:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_CANCEL_AUTO_FOCUS_SHARED, realCameraId, 0, session));
            break;
        case CAMERA_STOP_PREVIEW:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_STOP_PREVIEW_SHARED, realCameraId, 0, session));
            break;
        case CAMERA_RELEASE:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_RELEASE_SHARED, realCameraId, 0, session));
            break;
        case CAMERA_CLOSE:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_CLOSE_SHARED, realCameraId, 0, session));
            break;
        case CAMERA_PREVIEW_SYNC_FRAME:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_PREVIEW_SYNC_FRAME_SHARED, realCameraId, 0, session));
            break;
        case CAMERA_PREVIEW_ENABLE_STREAM:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_PREVIEW_ENABLE_STREAM_SHARED, realCameraId, 0, session));
            break;
        case CAMERA_PREVIEW_DISABLE_STREAM:
            mH.sendMessage(mH.obtainMessage(MSG_CAMERA_PREVIEW_DISABLE_STREAM_SHARED, realCameraId, 0, session));
            break;
        default:
            Log.w(TAG, "invalid camera operation msg type:" 
                    + type);
            break;
        }

        return true;
    }

    /**
     * Accepts positive sizes up to 1280x720 whose sides are multiples of 16: 640x480 passes (40 x
     * 16 and 30 x 16), 1280x720 passes (720 = 45 x 16), while 800x600 fails since 600 / 16 = 37.5.
     */
    private boolean checkPreviewSize(Camera.Size size) {
        if (size == null) {
            return false;
        }

        if (size.width <= 0 || size.width > 1280 || size.height <= 0 || size.height > 720) {
            return false;
        }

        return (size.width % 16) == 0 && (size.height % 16) == 0;
    }

    /**
     * Validates the client's requested preview size; in plain mode that size becomes the output
     * video size, and in both modes the camera's own preview size is then reset to mWidth x
     * mHeight. Returns null when the size is rejected or any parameter call throws, so callers
     * skip setParameters.
     */
    private Camera.Parameters filterRemoteParameters(Camera.Parameters params) {
        if (params == null) {
            return null;
        }

        try {
            /* Check preview size */
            if (!checkPreviewSize(params.getPreviewSize())) {
                Log.w(TAG, "invalid remote requested preview size:"
                        + ((params.getPreviewSize() == null) ? "null" : params.getPreviewSize().toString()));
                return null;
            }

            if (!mSharedPreview) {
                mVideoWidth = params.getPreviewSize().width;
                mVideoHeight = params.getPreviewSize().height;
            }
            params.setPreviewSize(mWidth, mHeight);
        } catch (Exception e) {
            Log.w(TAG, "failed to filter remote camera parameters:" + e.toString());
            return null;
        }

        return params;
    }

    /**
     * The config flag maps to isHeader and only non-config buffers can be key frames; every frame
     * is posted with timestamp 0. Returns -1 without a muxer or after an RTMP error.
     */
    private int sendVideoOnRtmp(final byte [] data, final boolean isSps, final boolean isKeyFrame) 
            throws IOException, IllegalStateException {
        if (mRtmpMuxer != null && !mRtmpError) {
            mRtmpMuxer.postVideo(new H264VideoFrame() {
                @Override
                public boolean isHeader() {
                    return isSps;
                }

                @Override
                public boolean isKeyframe() {
                    return !isSps && isKeyFrame;
                }

                @Override
                public byte[] getData() {
                    return data;
                }

                @Override
                public long getTimestamp() {
                    return 0;
                }
            });
        } else {
            Log.e(TAG, "no rtmp muxer");
            return -1;
        }

        return 0;
    }

    /**
     * Cleared when a shared preview session stops, so the next preview start waits for fresh
     * config from the new encoder.
     */
    private void resetCodecConfigData() {
        synchronized(mConfigDataLock) {
            mConfigData = null;
        }
    }

    /**
     * Waits once for up to 2000 ms rather than looping; if no config buffer arrived by then it
     * throws RuntimeException on the handler thread, after the preview has already been started.
     */
    private void waitCodecConfigData() {
        synchronized(mConfigDataLock) {
            if (mConfigData == null) {
                try {
                    mConfigDataLock.wait(2000);
                } catch (InterruptedException ex) {}
            }

            if (mConfigData == null) {
                throw new RuntimeException("timeout in waiting for codec config data");
            }
        }
    }

    /**
     * Called on the encode thread. In shared mode the first config buffer is stored and its waiter
     * woken, later config buffers do not replace it until reset, and every buffer including config
     * goes to RTMP unless the connection has failed. In plain mode the buffer goes to the listener
     * with the current camera id.
     */
    private boolean sendPreviewFrame(byte [] data, boolean isSps, boolean isKeyFrame) {
        if (mSharedPreview) {
            if (isSps) {
                synchronized(mConfigDataLock) {
                    if (mConfigData == null) {
                        mConfigData = data;

                        /* Notify to startPreview thread */
                        mConfigDataLock.notifyAll();
                    }
                }
            }

            if (mRtmpError) {
                Log.e(TAG, "error in rtmp, ignore preview frame");
                return false;
            }

            try {
                sendVideoOnRtmp(data, isSps, isKeyFrame);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "failed to send preview on rtmp:" + e.toString());
                return false;
            }
        } else {
            if (mMsgListener == null) {
                Log.w(TAG, "no mMsgListener, drop preview frame");
                return false;
            }

            return mMsgListener.onSendPreviewFrame(mCameraId, isSps, isKeyFrame, data);
        }
    }
    
    /**
     * Builds a surface-input AVC encoder at the output video size, replacing any existing one;
     * createInputSurface has to sit between configure and start, as MediaCodec requires.
     */
    private void createVideoEncoder() {
        if (mEncoder != null) {
            closeVideoEncoder();
        }

        MediaFormat format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, mVideoWidth, mVideoHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 
                CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        format.setInteger("max-bitrate", mMaxBitrate);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, mBitrateMode);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);

        try {
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch(IOException e) {
            Log.w(TAG, "failed to init mEncoder:" + e.toString());
        }
        
        mEncoder.configure(
                format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mEncoder.createInputSurface();

        mEncoder.start();
    }
    
    /**
     * stop may throw when the codec never started or already failed; release and the input surface
     * release still run, and both fields end up null.
     */
    private void closeVideoEncoder() {
        if (mEncoder == null) {
            return;
        }

        try {
            mEncoder.stop();
        } catch(Exception e) {
            Log.w(TAG, "failed to stop mEncoder:" + e.toString());
        }
        mEncoder.release();
        mEncoder = null;

        mSurface.release();
        mSurface = null;
    }
    
    /**
     * Failures are only logged; when Camera.open throws, mCamera stays null and later handlers
     * check for that.
     */
    private void openCamera() {
        try {
            mCamera = Camera.open(mCameraId);
            Camera.getCameraInfo(mCameraId, mCameraInfo);
        } catch(Exception e) {
            Log.w(TAG, "failed to open camera " + mCameraId + ":" + e.toString());
        }
    }

    /**
     * Requires an open camera; preview is stopped before release, and the id becomes -1 so
     * id-mismatch checks treat later requests as not matching.
     */
    private void closeCamera() {
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mCameraId = -1;
    }

    /**
     * Order matters: the camera stops first so no frames reach a renderer being destroyed, and the
     * encode thread is joined before closeVideoEncoder so it never dequeues from a released codec.
     * In shared mode the RTMP connection and config data are reset too, so the next start
     * reconnects and waits for new config.
     */
    private void stopPreviewSession() {
        if (!mHasPreviewSession) {
            return;
        }

        /* Stop camera */
        mCamera.stopPreview();

        /* Release surface renderer */
        mSurfaceRenderer.destroy();
        mSurfaceRenderer = null;

        /* Stop remote camera preview */
        if (mRemoteCameraPreview != null) {
            mRemoteCameraPreview.destroy();
            mRemoteCameraPreview = null;
        }
        
        /* Stop encode thread if it has been started */
        if (mEncodeThread != null) {
            mEncodeThread.destroyThread();
            mEncodeThread = null;
        }
        
        /* Stop encoder */
        closeVideoEncoder();

        mHasPreviewSession = false;

        if (mSharedPreview) {
            /* Destroy RTMP muxer */
            destroyRtmpMuxer(mRtmpMuxer);
            mRtmpMuxer = null;
            mRtmpReady = false;
            mRtmpError = false;

            /* Reset codec config data */
            resetCodecConfigData();
        }
    }

    /**
     * Reopening closes any current camera with its preview pipeline first; picture flags reset,
     * and the output size returns to 1280x720 so a size set for the previous camera does not carry
     * over.
     */
    private void handleOpenCamera(int cameraId) {
        Log.i(TAG, "handleOpenCamera(" + cameraId + ")");

        if (mCamera != null) {
            stopPreviewSession();
            closeCamera();
        }

        mCameraId = cameraId;
        
        openCamera();

        /* Reset take picture states */
        mTakingPicture = false;
        mTakenPicture = false;

        /* Reset video size */
        mVideoWidth = mWidth;
        mVideoHeight = mHeight;
    }
    
    /**
     * Releasing only tears down the preview pipeline; the camera itself stays open.
     */
    private void handleReleaseCamera(int cameraId) {
        Log.i(TAG, "handleReleaseCamera(" + cameraId + ")");

        stopPreviewSession();
    }

    /**
     * Closing with no camera open is a logged no-op, which makes the close queued by destroy
     * harmless.
     */
    private void handleCloseCamera(int cameraId) {
        Log.i(TAG, "handleCloseCamera(" + cameraId + ")");
        
        if (mCamera == null) {
            Log.w(TAG, "no camera opened");
            return;
        }

        stopPreviewSession();
        closeCamera();
    }

    /**
     * A camera id mismatch only logs, and the parameters still go to whatever camera is open. The
     * client's string is unflattened over the current parameters, so keys it omits keep their
     * present values.
     */
    private void handleSetParameters(int cameraId, String params) {
        Log.i(TAG, "handleSetParameters(" 
                + "cameraId=" + cameraId + ", " 
                + "prams=" + params);

        if (TextUtils.isEmpty(params)) {
            Log.w(TAG, "empty parameters, ignore");
            return;
        }

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to set parameters on camera " + cameraId 
                    + " while current open camera is " + mCameraId);
        }

        if (mCamera != null) {
            try {
                /* De-serialize first */
                Parameters p = mCamera.getParameters();
                p.unflatten(params);

                Parameters filtered = filterRemoteParameters(p);
                if (filtered == null) {
                    Log.w(TAG, "invalid remote requested parameters:" + p.flatten());
                    return;
                }

                /* Commit given parameters */
                mCamera.setParameters(filtered);
            } catch(Exception e) {
                Log.w(TAG, "failed to set parameters:" + e.toString());
                return;
            }
        }
    }
    
    /**
     * Builds the whole preview pipeline: camera setup, an output surface (remote preview or
     * encoder), the renderer, then camera preview. In shared mode it first brings up RTMP and
     * finally waits for codec config data.
     */
    private void handleStartPreview(int cameraId) {
        Log.i(TAG, "handleStartPreview(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to start preview on camera " + cameraId
                    + " while current open camera is " + mCameraId);
        }

        // takePicture stops the camera's own preview while the pipeline stays up, so after a
        // finished or cancelled picture only the camera preview is restarted.
        if (mHasPreviewSession) {
            if (mTakenPicture) { // take picture would stop preview
                mTakenPicture = false;
                mCamera.startPreview();
                return;
            } else {
                Log.w(TAG, "camera preview has been started");
                return;
            }
        }

        // The muxer connects on its own thread while this thread waits up to 2000 ms. On timeout
        // or error the callback gets code 0 with a null session and setup continues; frames are
        // then refused by sendPreviewFrame because of mRtmpError, and mRtmpReady is left as is
        // until stopPreviewSession resets it.
        if (mSharedPreview && !mRtmpReady) {
            /* Create RTMP muxer */
            mRtmpError = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initRtmpMuxer();
                }
            }).start();

            long start = System.currentTimeMillis();
            if (!waitRtmpReady(2000) || mRtmpError) {
                /* Rtmp connection error */
                SharedPreviewCameraProxyCallback cb = mSharedPreviewCameraProxyCallback;
                if (cb != null) {
                    Bundle extra = new Bundle();
                    extra.putInt("camera_id", cameraId);
                    cb.onSharedPreviewCameraError(null /* session */, 
                            SHARED_PREVIEW_RTMP_ERROR, SHARED_PREVIEW_RTMP_ERROR_DESC, extra);
                } else {
                    Log.e(TAG, "no mSharedPreviewCameraProxyCallback exist"
                            + ", lost rtmp connection establish error notify");
                }
                /* Keep continue initialize camera */
            } else {
                long end = System.currentTimeMillis();
                Log.i(TAG, "waiting for rtmp connection establishment cost " + (end - start) + "ms");
            }
        }

        // The camera always previews at mWidth x mHeight; the display orientation comes from the
        // "pref_camera_orientation" preference, default 0, and a failure here is logged without
        // stopping the start.
        try {
            /* Setup camera */
            Camera.Parameters params = mCamera.getParameters();
            params.setPreviewSize(mWidth, mHeight);
            mCamera.setParameters(params);
            mCamera.setDisplayOrientation(mPrefs.getInt(
                        "pref_camera_orientation", 0));
        } catch(Exception e) {
            Log.w(TAG, "failed to setup camera:" + e.toString());
        }
        
        Surface surfaces[] = new Surface[1];
        int sizesW[] = new int[1];
        int sizesH[] = new int[1];

        // Remote render routes frames to a RemoteCameraPreview and leaves the encoder off until
        // streaming is enabled; otherwise the encoder and its drain thread are created if absent
        // and the encoder surface becomes the renderer's output.
        mEnablePreviewStream = false;
        if (mRemoteRender) {
            mRemoteCameraPreview = RemoteCameraPreview.create(mContext,
                    mSession, mCameraId, mVideoWidth, mVideoHeight);

            surfaces[0] = mRemoteCameraPreview.getInputSurface();
        } else {
            /* Create encoder */
            if (mEncoder == null) {
                createVideoEncoder();
            }

            surfaces[0] = mSurface;
            if (mEncodeThread == null) {
                mEncodeThread = new EncodeThread();
                mEncodeThread.start();
            }
        }

        // The renderer takes camera frames at mWidth x mHeight and draws its output surface at the
        // video size, e.g. 640x480 after a client requested that preview size.
        sizesW[0] = mVideoWidth;
        sizesH[0] = mVideoHeight;
        mSurfaceRenderer = SurfaceRenderer.create(
                mContext, surfaces, sizesW, sizesH, mWidth, mHeight, true);
        /* Set flip h for front camera */
        if (mCameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            mSurfaceRenderer.setFlipH(true);
        }
        // The camera draws into the renderer's input texture; a failure is logged and preview
        // still starts, with no frames reaching the renderer.
        try {
            mCamera.setPreviewTexture(mSurfaceRenderer.getInputSurfaceTexture());
        } catch (IOException e) {
            Log.w(TAG, "failed to setPreviewDisplay:" + e.toString());
        }
        
        // Rendering starts before camera preview so the first frames already have a consumer; the
        // session flag is set only after both.
        mSurfaceRenderer.startRender();
        mCamera.startPreview();
        mHasPreviewSession = true;

        // Blocks until the encoder emits config data, so handleStartPreviewShared can hand
        // mConfigData to the session right after updateSharedState returns.
        if (mSharedPreview) {
            waitCodecConfigData();
        }
    }

    /**
     * Requires a running preview and rejects a second request while one is pending; only the JPEG
     * callback is registered, with no shutter or raw callbacks.
     */
    private void handleTakePicture(int cameraId) {
        Log.i(TAG, "handleTakePicture(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to take picture on camera " + cameraId
                    + " while current open camera is " + mCameraId);
        }

        if (!mHasPreviewSession) {
            Log.w(TAG, "no preview session, cannot take picture");
            return;
        }

        if (mTakingPicture) {
            Log.w(TAG, "camera is taking picture");
            return;
        }
        
        mCamera.takePicture(null, null, mJpegCallback);
        mTakingPicture = true;
    }

    /**
     * The hardware capture is not aborted: the flags change so the later JPEG is dropped by
     * handleJpegCallback and the next start preview restarts the camera preview.
     */
    private void handleCancelPicture(int cameraId) {
        Log.i(TAG, "handleCancelPicture(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to cancel picture on camera " + cameraId
                    + " while current open camera is " + mCameraId);
        }

        if (!mTakingPicture) {
            Log.w(TAG, "no taking picture");
            return;
        }
        
        mTakingPicture = false;
        mTakenPicture = true;
    }

    /**
     * Issued only with a running preview; a second request while one is pending just reissues
     * autoFocus and keeps the flag set.
     */
    private void handleAutoFocus(int cameraId) {
        Log.i(TAG, "handleAutoFocus(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to auto focus on camera " + cameraId
                    + " while current open camera is " + mCameraId);
        }

        if (!mHasPreviewSession) {
            Log.w(TAG, "no preview session, cannot auto focus");
            return;
        }

        mCamera.autoFocus(mAutoFocusCallback);
        mInAutoFocus = true;
    }

    /**
     * Needs only an open camera, not a preview session; clearing the flag makes a late result be
     * dropped.
     */
    private void handleCancelAutoFocus(int cameraId) {
        Log.i(TAG, "handleCancelAutoFocus(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to cancel auto focus on camera " + cameraId
                    + " while current open camera is " + mCameraId);
        }

        if (mCamera == null) {
            Log.w(TAG, "no camera opened");
            return;
        }
        
        mCamera.cancelAutoFocus();
        mInAutoFocus = false;
    }

    /**
     * The result is forwarded once as CAMERA_MSG_FOCUS with ext1 = 1 on success or 0 on failure,
     * and the flag clears so duplicates are ignored.
     */
    private void handleAutoFocusCallback(int success, Camera camera) {
        if (!mInAutoFocus) {
            /* Don't send back to client */
            Log.w(TAG, "auto focus has been canceled, ignore auto focus callback");
            return;
        }

        if (mCamera != camera) {
            Log.w(TAG, "auto focus callback camera not match with current opened camera");
            return;
        }

        mInAutoFocus = false;
        if (mMsgListener == null) {
            Log.w(TAG, "no mMsgListener, drop auto focus callback msg");
        } else {
            mMsgListener.onSendCallbackMsg(mCameraId, CAMERA_MSG_FOCUS, success, 0);
        }
    }

    /**
     * Stopping without a preview session is a no-op; otherwise the full pipeline is torn down
     * while the camera stays open.
     */
    private void handleStopPreview(int cameraId) {
        Log.i(TAG, "handleStopPreview(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to stop preview on camera " + cameraId
                    + " while current open camera is " + mCameraId);
        }

        if (!mHasPreviewSession) {
            return;
        }

        stopPreviewSession();
    }

    /**
     * A JPEG is forwarded only if it came from the currently open camera and a capture is still
     * pending; afterwards the picture counts as taken so the next start preview restarts the
     * camera preview.
     */
    private void handleJpegCallback(JpegCallbackArg data) {
        Log.i(TAG, "handleJpegCallback()");

        if (mCamera != data.mCamera) {
            Log.w(TAG, "jpeg callback camera not match with current opened camera");
            return;
        }

        if (!mTakingPicture) {
            Log.w(TAG, "no taking picture, drop jpeg frame");
            return;
        }

        if (mMsgListener == null) {
            Log.w(TAG, "no mMsgListener, drop jpeg frame");
        } else {
            mMsgListener.onSendJpegFrame(mCameraId, data.mData);
        }

        mTakingPicture = false;
        mTakenPicture = true;
    }
    
    /**
     * Asks the encoder for an immediate key frame so a client joining or recovering the stream can
     * start decoding; does nothing without a preview session.
     */
    private void handlePreviewSyncFrame(int cameraId) {
        Log.i(TAG, "handlePreviewSyncFrame(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to sync preview frame on camera " + cameraId
                    + " while current open camera is " + mCameraId);
        }

        if (!mHasPreviewSession) {
            return;
        }

        if (!forceSyncFrame()) {
            Log.w(TAG, "failed to sync frame");
        }
    }

    /**
     * Only remote-render mode reacts: enabling creates the encoder if needed and adds its surface
     * as a second renderer output, while disabling removes that output but leaves the encoder and
     * its thread running without input. Requests matching the current state are logged and
     * ignored.
     */
    private void handlePreviewEnableStream(int cameraId, boolean enable) {
        Log.i(TAG, "handlePreviewEnableStream(enable=" + enable + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to handlePreviewEnableStream on camera " 
                    + cameraId + " while current open camera is " + mCameraId);
        }

        if (!mHasPreviewSession) {
            Log.w(TAG, "try to handlePreviewEnableStream while no current preview session exist");
            return;
        }

        if (enable == mEnablePreviewStream) {
            Log.w(TAG, "mEnablePreviewStream=" + mEnablePreviewStream 
                    + ", enable=" + enable);
            return;
        }

        mEnablePreviewStream = enable;
        if (mRemoteRender) {
            if (mEnablePreviewStream) {
                /* Encode and stream video data as well */
                /* Create encoder */
                if (mEncoder == null) {
                    createVideoEncoder();
                }

                mSurfaceRenderer.addOutputSurface(mSurface, mVideoWidth, mVideoHeight);
                if (mEncodeThread == null) {
                    mEncodeThread = new EncodeThread();
                    mEncodeThread.start();
                }
            } else {
                /* Only render data to surface */
                mSurfaceRenderer.removeOutputSurface(mSurface);
            }
        } else {
            /* Do nothing as encoder is always encoding stream */
        }
    }
    
    /* Remote preview surface support */
    private void handleRemoteCameraPreviewBlitToTexture(RemoteCameraPreviewBlitRequest req) {
        // In encoder mode no remote preview exists yet, so one is created on demand and added as
        // an extra renderer output before the blit; without a preview session the request is
        // completed with false so the waiting caller is released.
        Log.i(TAG, "handleRemoteCameraPreviewBlitToTexture");

        if (!mHasPreviewSession) {
            Log.w(TAG, "try to handleRemoteCameraPreviewBlitToTexture while no current preview session exist");
            req.setReqResult(false);
            return;
        }

        if (mRemoteCameraPreview == null) {
            Log.i(TAG, "mRemoteCameraPreview not exist, create on demand");
            
            mRemoteCameraPreview = RemoteCameraPreview.create(mContext,
                    mSession, mCameraId, mVideoWidth, mVideoHeight);
            mSurfaceRenderer.addOutputSurface(mRemoteCameraPreview.getInputSurface(), 
                    mVideoWidth, mVideoHeight);
        }

        mRemoteCameraPreview.onBlitToTexture(req);
    }

    /**
     * "request-sync" asks a running encoder for a key frame as soon as possible; returns false
     * when no encoder exists, e.g. remote render without streaming, or when the encoder rejects
     * the call with IllegalStateException.
     */
    private boolean forceSyncFrame() {
        if (mEncoder == null) {
            return false;
        } else {
            boolean retVal = false;
            final Bundle param = new Bundle();
            Log.i(TAG, "start force sync frame");
            param.putInt("request-sync", 0);
            try {
                mEncoder.setParameters(param);
                retVal = true;
            } catch (IllegalStateException e) {
                retVal = false;
            }
            Log.i(TAG, "end force sync frame");

            return retVal;
        }
    }

    /* Shared camera */
    private void genSharedStateChangeAction(int cameraId, int oldState, int newState) {
        // Turns a change of the shared state into plain handler calls: CLOSE to PREVIEW opens then
        // starts preview, PREVIEW to OPEN stops the preview pipeline, and any move to CLOSE closes
        // the camera.
        if (oldState == newState) {
            return;
        }

        switch (oldState) {
        case CAMERA_STATE_CLOSE:
            switch (newState) {
            case CAMERA_STATE_OPEN:
                handleOpenCamera(cameraId);
                break;
            case CAMERA_STATE_PREVIEW:
                handleOpenCamera(cameraId);
                handleStartPreview(cameraId);
                break;
            default:
                throw new IllegalStateException("invalid new state:" + newState);
            }
            break;
        case CAMERA_STATE_OPEN:
            switch (newState) {
            case CAMERA_STATE_CLOSE:
                handleCloseCamera(cameraId);
                break;
            case CAMERA_STATE_PREVIEW:
                handleStartPreview(cameraId);
                break;
            default:
                throw new IllegalStateException("invalid new state:" + newState);
            }
            break;
        case CAMERA_STATE_PREVIEW:
            switch (newState) {
            case CAMERA_STATE_CLOSE:
                handleCloseCamera(cameraId);
                break;
            case CAMERA_STATE_OPEN:
                handleReleaseCamera(cameraId);
                break;
            default:
                throw new IllegalStateException("invalid new state:" + newState);
            }
            break;
        default:
            throw new IllegalStateException("invalid old state:" + oldState);
        }
    }

    /**
     * Picks the highest state among clients, considering only clients of the open camera when one
     * is open. Example: A (camera 0, PREVIEW), B (camera 0, OPEN), C (camera 1, PREVIEW) with
     * camera 0 open gives PREVIEW on camera 0 and ignores C. With no camera open the first client
     * holding the highest state wins, because equal states are skipped. No clients gives CLOSE.
     */
    private void updateSharedState() {
        /* Highest state requested by clients of the current camera */
        int newState = CAMERA_STATE_CLOSE;
        int newCameraId = -1;
        for (CameraState cs : mSharedCameraClients) {
            if ((mCamera != null && cs.mCameraId != mCameraId) || cs.mState <= newState) {
                continue;
            }
            newState = cs.mState;
            newCameraId = cs.mCameraId;
        }

        if (mSharedState != newState) {
            Log.i(TAG, "shared camera state changed from " + mSharedState + " to " + newState);
            int oldState = mSharedState;
            mSharedState = newState;
            // The open camera's id is kept when one is open; otherwise the chosen client's camera
            // is used, which is -1 only when the new state is CLOSE.
            genSharedStateChangeAction(mCamera != null ? mCameraId : newCameraId,
                    oldState, newState);
        }
    }

    /**
     * Creates this session's entry on first open and sets OPEN even if the session was previewing,
     * which ends the shared preview when no other client of that camera previews.
     */
    private void handleOpenCameraShared(int cameraId, Session session) {
        Log.i(TAG, "handleOpenCameraShared(" + cameraId + ")");

        CameraState cs = getCameraStateWithSession(session, cameraId, true);
        cs.mState = CAMERA_STATE_OPEN;

        /* Update shared camera state */
        updateSharedState();
    }

    /**
     * Release moves this client back to OPEN, as stop preview does; the camera's preview stops
     * only if no other client still asks for it.
     */
    private void handleReleaseCameraShared(int cameraId, Session session) {
        Log.i(TAG, "handleReleaseCameraShared(" + cameraId + ")");

        CameraState cs = getCameraStateWithSession(session, cameraId);
        cs.mState = CAMERA_STATE_OPEN;

        /* Update shared camera state */
        updateSharedState();
    }
    
    /**
     * The entry stays in the list with CLOSE until the session is destroyed; the camera closes
     * once no client of it asks for more.
     */
    private void handleCloseCameraShared(int cameraId, Session session) {
        Log.i(TAG, "handleCloseCameraShared(" + cameraId + ")");

        CameraState cs = getCameraStateWithSession(session, cameraId);
        cs.mState = CAMERA_STATE_CLOSE;

        /* Update shared camera state */
        updateSharedState();
    }
    
    /**
     * Unlike plain mode, a request for a camera other than the open one is ignored, and the output
     * video size is never taken from the client because filterRemoteParameters skips that in
     * shared mode.
     */
    private void handleSetParametersShared(int cameraId, String params, Session session) {
        Log.i(TAG, "handleSetParametersShared(" 
                + "cameraId=" + cameraId + ", " 
                + "prams=" + params);

        if (TextUtils.isEmpty(params)) {
            Log.w(TAG, "empty parameters, ignore");
            return;
        }

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to set parameters on camera " + cameraId 
                    + " while current open camera is " + mCameraId);
            return;
        }

        if (mCamera != null) {
            try {
                /* De-serialize first */
                Parameters p = mCamera.getParameters();
                p.unflatten(params);

                Parameters filtered = filterRemoteParameters(p);
                if (filtered == null) {
                    Log.w(TAG, "invalid remote requested parameters:" + p.flatten());
                    return;
                }

                /* Commit given parameters */
                mCamera.setParameters(filtered);
            } catch(Exception e) {
                Log.w(TAG, "failed to set parameters:" + e.toString());
                return;
            }
        }
    }

    /**
     * Raises this client to PREVIEW, which starts the real preview only if none runs yet, then
     * replies with the RTMP URL and the stored config data. A second session joining a running
     * preview gets the same URL and the config kept from the first start; without stored config
     * this throws IllegalStateException on the handler thread.
     */
    private void handleStartPreviewShared(int cameraId, Session session) {
        Log.i(TAG, "handleStartPreviewShared(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to start preview on camera " + cameraId
                    + " while current open camera is " + mCameraId);
        }

        CameraState cs = getCameraStateWithSession(session, cameraId);
        if (cs.mState == CAMERA_STATE_PREVIEW) {
            Log.i(TAG, "camera " + cameraId + " in session " + session
                    + " already in preview state, ignore handleStartPreviewShared");
            return;
        }
        cs.mState = CAMERA_STATE_PREVIEW;

        updateSharedState();
        
        /* Response url and codec config data to client */
        byte [] configData = mConfigData;
        if (configData == null) {
            throw new IllegalStateException("codec config data not exist");
        }
        session.sendCameraPreviewUrl(cameraId, getRtmpUrl(), configData);
    }

    /**
     * Does not call Camera.takePicture, which would interrupt the preview other sessions watch: it
     * grabs the next frame rendered to the encoder surface and compresses it to JPEG on a new
     * thread. Rotation falls back to 0 and quality to 90 when the camera parameters cannot supply
     * them.
     */
    private void handleTakePictureShared(int cameraId, int origCameraId, Session session) {
        Log.i(TAG, "handleTakePictureShared(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to take picture on camera " + cameraId
                    + " while current open camera is " + mCameraId);
            return;
        }

        CameraState cs = getCameraStateWithSession(session, cameraId);
        if (cs.mState != CAMERA_STATE_PREVIEW) {
            Log.w(TAG, "try to take picture while not preview on camera " + cameraId);
            return;
        }

        Camera.Parameters params = mCamera.getParameters();
        int rotation;
        int quality;
        final Session pictureSession = session;
        final int pictureOrigCameraId = origCameraId;

        try {
            rotation = params.getInt("rotation");
        } catch(Exception e) {
            Log.w(TAG, "failed to get jpeg rotation:" + e.toString());
            rotation = 0;
        }

        try {
            quality = params.getJpegQuality();
        } catch(Exception e) {
            Log.w(TAG, "failed to get jpeg quality:" + e.toString());
            quality = 90;
        }

        final int jpegRotation = rotation;
        final int jpegQuality = quality;

        mSurfaceRenderer.addOneshotFrameContentObserver(mSurface, 
                new SurfaceRenderer.FrameContentObserver() {
            public void onNewFrame(Surface surface, final Buffer data) {
                /* Compress the frame on a separate thread */
                new Thread(new Runnable() {
                    public void run() {
                        long t0 = System.currentTimeMillis();
                        Log.i(TAG, "start compress shared camera take picture jpeg" 
                                + ", rotation=" + jpegRotation + ", quality=" + jpegQuality);
                        // An ARGB_8888 bitmap of the output size, e.g. 1280 x 720 x 4 = 3,686,400
                        // bytes, which the frame buffer must hold for copyPixelsFromBuffer.
                        final Bitmap bitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, 
                                Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(data);
                        Bitmap finalBitmap;
                        // A non-zero rotation creates a rotated copy, e.g. 90 degrees turns
                        // 1280x720 into 720x1280; 0 reuses the bitmap as is.
                        if (jpegRotation != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(jpegRotation);
                            finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
                                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } else {
                            finalBitmap = bitmap;
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        finalBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
                        // The JPEG goes back to the handler thread for delivery, with a null
                        // camera, the requesting session and the client's camera id.
                        final JpegCallbackArg arg = new JpegCallbackArg(null, baos.toByteArray(), 
                                pictureSession, pictureOrigCameraId);
                        mH.sendMessage(mH.obtainMessage(MSG_CAMERA_JPEG_CALLBACK_SHARED, arg));
                        long t1 = System.currentTimeMillis();
                        Log.i(TAG, "end compress shared camera take picture jpeg, cost " 
                                + (t1 - t0) + "ms");
                    }
                }).start();
            }
        });
    }

    /**
     * Only checks the camera id; a shared picture in progress cannot be cancelled and still gets
     * delivered.
     */
    private void handleCancelPictureShared(int cameraId, Session session) {
        Log.i(TAG, "handleCancelPictureShared(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to cancel picture on camera " + cameraId
                    + " while current open camera is " + mCameraId);
            return;
        }

        Log.e(TAG, "cancel picture on shared camera not supported");
    }
    
    /**
     * Validates the request and logs that auto focus is not supported on the shared camera;
     * nothing reaches the hardware.
     */
    private void handleAutoFocusShared(int cameraId, Session session) {
        Log.i(TAG, "handleAutoFocusShared(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to auto focus on camera " + cameraId
                    + " while current open camera is " + mCameraId);
            return;
        }

        CameraState cs = getCameraStateWithSession(session, cameraId);
        if (cs.mState != CAMERA_STATE_PREVIEW) {
            Log.w(TAG, "try to auto focus while not preview on camera " + cameraId);
            return;
        }

        Log.e(TAG, "auto focus on shared camera not supported");
    }

    /**
     * Like shared auto focus, nothing reaches the hardware; only the camera id is checked.
     */
    private void handleCancelAutoFocusShared(int cameraId, Session session) {
        Log.i(TAG, "handleCancelAutoFocusShared(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to cancel auto focus on camera " + cameraId
                    + " while current open camera is " + mCameraId);
            return;
        }
        
        Log.e(TAG, "cancel auto focus on shared camera not supported");
    }

    /**
     * Throws IllegalStateException on the handler thread if this message is ever dispatched.
     */
    private void handleAutoFocusCallbackShared(int cameraId, 
            Camera camera, Session session) {
        throw new IllegalStateException("handleAutoFocusCallbackShared not supported");
    }
    
    /**
     * Lowers this client to OPEN; the shared preview keeps running while any other client of the
     * camera is in PREVIEW.
     */
    private void handleStopPreviewShared(int cameraId, Session session) {
        Log.i(TAG, "handleStopPreviewShared(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to stop preview on camera " + cameraId
                    + " while current open camera is " + mCameraId);
            return;
        }

        CameraState cs = getCameraStateWithSession(session, cameraId);
        cs.mState = CAMERA_STATE_OPEN;
        updateSharedState();
    }
    
    /**
     * The listener is looked up at delivery time, so a JPEG finished after its session was
     * destroyed is dropped; the client's original camera id labels it.
     */
    private void handleJpegCallbackShared(JpegCallbackArg arg, Session session) {
        MessageListener msgListener = getMessageListenerWithSession(session);
        if (msgListener != null) {
            msgListener.onSendJpegFrame(arg.mOrigCameraId, arg.mData);
        }
    }
    
    /**
     * Requests a key frame from the single shared encoder, so every session watching the stream
     * receives it.
     */
    private void handlePreviewSyncFrameShared(int cameraId, Session session) {
        Log.i(TAG, "handlePreviewSyncFrameShared(" + cameraId + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to sync preview frame on camera " + cameraId
                    + " while current open camera is " + mCameraId);
            return;
        }

        CameraState cs = getCameraStateWithSession(session, cameraId);
        if (cs.mState != CAMERA_STATE_PREVIEW) {
            return;
        }

        if (!forceSyncFrame()) {
            Log.w(TAG, "failed to sync frame");
        }
    }

    /**
     * Only validates that this client is previewing; the shared stream is always encoded, so
     * enabling or disabling changes nothing.
     */
    private void handlePreviewEnableStreamShared(int cameraId, boolean enable, 
            Session session) {
        Log.i(TAG, "handlePreviewEnableStreamShared(enable=" + enable + ")");

        if (mCameraId != cameraId) {
            Log.w(TAG, "try to handlePreviewEnableStream on camera " 
                    + cameraId + " while current open camera is " + mCameraId);
        }

        CameraState cs = getCameraStateWithSession(session, cameraId);
        if (cs.mState != CAMERA_STATE_PREVIEW) {
            Log.w(TAG, "try to handlePreviewEnableStream while no current preview session exist");
            return;
        }

        /* Ignore */
    }

    /**
     * Iterates backwards so removing by index does not skip the element that shifts into the
     * removed slot; once the listener is removed the state is recomputed, which closes the camera
     * if this was its last client asking for it.
     */
    private void handleDestroySessionShared(Session session) {
        Log.i(TAG, "handleDestroySessionShared");

        for (int i = mSharedCameraClients.size() - 1; i >= 0; --i) {
            CameraState cs = mSharedCameraClients.get(i);
            if (cs.mSession == session) {
                mSharedCameraClients.remove(i);
            }
        }

        synchronized(mSharedCameraMsgListenerMap) {
            mSharedCameraMsgListenerMap.remove(session);
        }

        /* Update shared camera state */
        updateSharedState();
    }
}
