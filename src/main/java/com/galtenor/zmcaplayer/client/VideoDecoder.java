/*
 * Decodes a stream of encoded video frames straight into a Surface using MediaCodec.
 * onConfigChanged stores the size, mime type and rotation, creates and starts the codec, then
 * starts two worker threads. DecodeThread takes frames from the shared pending list and queues
 * them as codec input. VideoOutputThread dequeues decoded buffers and releases them to the
 * Surface. onNewFrame is the producer side: it appends to the list under the list's monitor and
 * counts bytes for the bitrate statistics. destroy waits until configuration has finished, stops
 * both threads, and only then stops and releases the codec that both threads share.
 */
package com.galtenor.zmcaplayer.client;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.galtenor.zmcaplayer.utils.VideoDecodeThreadBase;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoDecoder {

    /**
     * Output target passed to configure; decoded frames are rendered onto it rather than copied
     * out of the codec.
     */
    private Surface mDecoderSurface;

    //解码线程
    private DecodeThread mDecodeThread;
    private VideoOutputThread mVideoOutputThread;

    private int mWidth;
    private int mHeight;
    private String mMime;
    //视频显示旋转角度
    private int mDisplayRotation;
    private MediaCodec mCodec;
    /**
     * Filled only on API levels below Lollipop, where input buffers are looked up by index in this
     * array instead of through getInputBuffer.
     */
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;

    /**
     * Soft limit only: reaching it makes onNewFrame log a warning, and no frame is dropped.
     */
    private static int CONFIG_MAX_PENDING_FRAMES = 5;
    /**
     * FIFO of frames waiting to be decoded; it is also the monitor that onNewFrame notifies and
     * getNextFrame waits on.
     */
    private final List<VideoFrame> mVideoFrameList = new ArrayList<VideoFrame>();

    private boolean mDestroyed = false;
    //接收到的帧序列
    private int mFrameSeq = 0;

    //累计接收到的帧字节数
    private long mRxFrameBytes = 0;

    //上次接收到帧的时间
    private long mLastRxTime = 0;
    /**
     * Byte total and wall time at the start of the current bitrate window; a time of 0 means no
     * window has started yet.
     */
    private long mLastCalBitrateTime = 0;
    private long mLastCalBitrateFrameBytes = 0;
    private int mCurrentBitrate = 0;
    /**
     * Highest value mCurrentBitrate has reached so far.
     */
    private int mMaxBitrate = 0;

    /**
     * Set in onConfigChanged's finally block even when codec setup throws, so destroy is released
     * from its wait after a failed init as well.
     */
    private boolean mInitComplete = false;

    public VideoDecoder(Surface decoderSurface) {
        mDecoderSurface = decoderSurface;
    }

    /**
     * Must run before destroy can proceed. A second call throws from initVideoDecoder because
     * mCodec already exists.
     */
    public void onConfigChanged(final int rotation, final int width, final int height, final String mime) {
        mDisplayRotation = rotation;
        mWidth = width;
        mHeight = height;
        mMime = mime;
        try {
            initVideoDecoder();
        } finally {
            synchronized (VideoDecoder.this) {
                mInitComplete = true;
                VideoDecoder.this.notifyAll();
            }
        }
    }

    /**
     * The array is stored as given and queued behind earlier frames. The frame sequence counts
     * every call, while the byte total skips null frames.
     */
    public void onNewFrame(byte[] frame, boolean isConfig, boolean isKeyFrame) {
        VideoFrame videoFrame = new VideoFrame(frame, isConfig, isKeyFrame);
        synchronized (mVideoFrameList) {
            mVideoFrameList.add(videoFrame);
            mVideoFrameList.notifyAll();

            if (mVideoFrameList.size() >= CONFIG_MAX_PENDING_FRAMES) {
                Log.w("VideoDecoder", "mVideoFrameList has " + mVideoFrameList.size() + " pending frames");
            }

            //统计码率
            mFrameSeq++;
            if (frame != null) {
                mRxFrameBytes += frame.length;
            }
        }
    }

    public int getCurrentVideoFrameSeq() {
        return mFrameSeq;
    }

    /**
     * Recomputes the bitrate at most once per second of wall time. For example, 250000 new bytes
     * over 1250 ms gives 250000 * 8 * 1000 / 1250 = 1600000 b/s. The first call only opens the
     * window and leaves mCurrentBitrate at 0.
     */
    private void updateStatistics() {
        long currentTime = System.currentTimeMillis();
        if (mLastCalBitrateTime == 0) {
            mLastCalBitrateTime = currentTime;
            mLastCalBitrateFrameBytes = mRxFrameBytes;
        } else {
            long duration = currentTime - mLastCalBitrateTime;
            if (duration >= 1000) {
                long rxFrameBytes = mRxFrameBytes - mLastCalBitrateFrameBytes;
                long bitrate = rxFrameBytes * 8 * 1000 / duration;
                mCurrentBitrate = (int) bitrate;
                if (bitrate > mMaxBitrate) {
                    mMaxBitrate = mCurrentBitrate;
                }

                mLastCalBitrateTime = currentTime;
                mLastCalBitrateFrameBytes = mRxFrameBytes;
            }
        }
    }

    //获取当前码率，单位b/s
    public int getCurrentBitrate() {
        updateStatistics();
        return mCurrentBitrate;
    }

    /**
     * Blocks until onConfigChanged has completed; a repeated call logs and returns. Both threads
     * are stopped before the codec is released, so no worker is still using it when it goes away.
     */
    public void destroy() {
        synchronized (this) {
            while (!mInitComplete) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    //ignore
                }
            }
            if (mDestroyed) {
                Log.w("VideoDecoder", "call destroy multiple time");
                return;
            }
            mDestroyed = true;
        }

        if (mDecodeThread != null) {
            mDecodeThread.destroyThread();
            mDecodeThread = null;
        }

        if (mVideoOutputThread != null) {
            mVideoOutputThread.destroyThread();
            mVideoOutputThread = null;
        }

        destroyVideoDecoder();
    }

    private void initVideoDecoder() {
        if (mCodec != null) {
            throw new IllegalStateException("mCodec has created");
        }
        try {
            mCodec = MediaCodec.createDecoderByType(mMime);
        } catch (IOException ex) {
            throw new RuntimeException("failed to create codec for mime " + mMime + ", caused by:" + ex.toString());
        }
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mMime, mWidth, mHeight);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The decoder rotation is the inverse of the display rotation: ROTATION_90 maps to 270
        // degrees and ROTATION_270 to 90. Any other rotation leaves KEY_ROTATION unset.
        switch (mDisplayRotation) {
            case Surface.ROTATION_90:
                mediaFormat.setInteger(MediaFormat.KEY_ROTATION, 270);
                break;
            case Surface.ROTATION_270:
                mediaFormat.setInteger(MediaFormat.KEY_ROTATION, 90);
                break;
        }
        mCodec.configure(mediaFormat, mDecoderSurface, null, 0);
        mCodec.start();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mInputBuffers = mCodec.getInputBuffers();
            mOutputBuffers = mCodec.getOutputBuffers();
        }

        // Both workers call into mCodec, so they are started only after configure and start have
        // returned.
        mVideoOutputThread = new VideoOutputThread();
        mVideoOutputThread.start();
        mVideoOutputThread.resumeThread();

        mDecodeThread = new DecodeThread();
        mDecodeThread.start();
        mDecodeThread.resumeThread();
    }

    private void destroyVideoDecoder() {
        if (mCodec == null) {
            return;
        }
        try {
            // A failing stop is logged and ignored so that release still runs.
            mCodec.stop();
        } catch (Exception ex) {
            Log.w("VideoDecoder", "failed to stop video decoder:" + ex.toString());
        }
        mCodec.release();
        mCodec = null;
    }

    /**
     * When the list is empty this waits at most 50 ms and returns null if it is still empty. The
     * head is returned without being removed; the caller calls removeFirstFrame once the frame is
     * consumed.
     */
    private VideoFrame getNextFrame() {
        synchronized (mVideoFrameList) {
            if (mVideoFrameList.size() == 0) {
                try {
                    mVideoFrameList.wait(50l);
                } catch (InterruptedException ex) {
                    //ignore
                }
            }
            if (mVideoFrameList.size() == 0) {
                return null;
            }
            return mVideoFrameList.get(0);
        }
    }

    private void removeFirstFrame() {
        synchronized (mVideoFrameList) {
            if (mVideoFrameList.size() == 0) {
                Log.w("VideoDecoder", "call removeFirstFrame while mVideoFrameList is empty");
                return;
            }
            mVideoFrameList.remove(0);
        }
    }

    /**
     * One pending frame; mIsConfig selects BUFFER_FLAG_CODEC_CONFIG when the frame is queued.
     */
    static class VideoFrame {
        public boolean mIsConfig;
        public boolean mIsKeyFrame;
        public byte[] mFrame;

        public VideoFrame(byte[] frame, boolean isConfig, boolean isKeyFrame) {
            mIsConfig = isConfig;
            mIsKeyFrame = isKeyFrame;
            mFrame = frame;
        }
    }

    class DecodeThread extends VideoDecodeThreadBase {

        @Override
        public boolean loopOnce() {
            readFrameAndDecode();
            return true;
        }

        private void readFrameAndDecode() {
            VideoFrame videoFrame = getNextFrame();
            if (videoFrame == null) {
                Log.w("VideoDecoder", "no more video frame avail");
                return;
            }
            byte[] frame = videoFrame.mFrame;
            boolean isConfig = videoFrame.mIsConfig;
            // Null or empty frames are removed without using up an input buffer.
            if (frame == null || frame.length == 0) {
                Log.w("VideoDecoder", "null frame data, ignore");
                removeFirstFrame();
                return;
            }

            // If no input buffer frees up within 50 ms, the frame stays at the head of the list
            // and is retried on the next loop, so it is neither lost nor reordered.
            int index = mCodec.dequeueInputBuffer(50000);
            if (index < 0) {
                Log.w("VideoDecoder", "no input buffer avail");
                return;
            }
            ByteBuffer buf = null;
            int remaining = frame.length;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                buf = mCodec.getInputBuffer(index);
            } else if (mInputBuffers != null) {
                buf = mInputBuffers[index];
            }

            if (buf != null) {
                buf.clear();
                int bufCap = buf.capacity();
                if (bufCap < frame.length) {
                    Log.w("VideoDecoder", "video frame size " + frame.length + " larger than video decoder input buffer size " + bufCap);
                }

                // Copies at most the buffer capacity: a 300-byte frame going into a 200-byte
                // buffer queues only its first 200 bytes.
                remaining = bufCap > frame.length ? frame.length : bufCap;
                buf.put(frame, 0, remaining);
            } else {
                // When no buffer is obtained, remaining keeps the full frame length and the index
                // is still queued.
                Log.e("VideoDecoder", "readFrameAndDecode input is null");
            }
            // The presentation time is always 0. Frames marked as config carry the codec-config
            // flag so the decoder takes them as parameters rather than picture data.
            mCodec.queueInputBuffer(index, 0 /* offset */, remaining, 0 /* presentationTimeUs */,
                    isConfig ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
            removeFirstFrame();
        }
    }

    class VideoOutputThread extends VideoDecodeThreadBase {

        private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

        @Override
        public boolean loopOnce() {
            drainDecoderOutputBuffer(50);
            return true;
        }

        // 每次调用最多处理一个输出缓冲区
        private void drainDecoderOutputBuffer(int waitTime) {
            while (true) {
                int decoderStatus = mCodec.dequeueOutputBuffer(mBufferInfo, waitTime * 1000);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.i("VideoDecoder", "output buffer changed");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mOutputBuffers = mCodec.getOutputBuffers();
                    }
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.i("VideoDecoder", "output format changed");
                } else if (decoderStatus < 0) {
                    Log.w("VideoDecoder", "unexpected result from decoder.dequeueOutputBuffer:" + decoderStatus);
                    break;
                } else { // decoderStatus >= 0
                    // Renders to the Surface only when the buffer holds data; an empty buffer is
                    // released without rendering.
                    mCodec.releaseOutputBuffer(decoderStatus, mBufferInfo.size != 0);
                    break;
                }
            }
        }

    }

}
