/*
 * Plays an Opus audio stream: onNewFrame queues incoming packets, and a decode thread started by
 * start() takes the head packet, decodes it into one 20 ms block of 16-bit PCM and writes that
 * block into a streaming AudioTrack. The packet list is shared between the calling thread and the
 * decode thread and is guarded by its own monitor, while lifecycle state is guarded by the
 * object's monitor. start() may be called once. destroy() sets a stop flag, stops the track and
 * waits until the decode thread has released the decoder and the track. The queue is held below
 * ten packets by dropping the oldest non-config ones.
 */
package com.galtenor.zmcaplayer.client;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.score.rahasak.utils.OpusDecoder;

import java.util.ArrayList;
import java.util.List;

public class OpusAudioDecoder extends BaseAudioDecoder {
    private static final String TAG = OpusAudioDecoder.class.getSimpleName();

    private final Context mContext;
    private final String mMime;
    private final int mSampleRate;
    private final int mChannel;
    private final int mSampleEncoding;
    /**
     * Bytes of PCM in one 20 ms frame, for example 48000 * 2 channels * 2 bytes / 50 = 3840 for
     * stereo and 1920 for mono.
     */
    private final int mAudioReadSize;
    /**
     * Samples per channel in one frame, for example 3840 / (2 * 2) = 960, which is the frame size
     * passed to the Opus decoder.
     */
    private final int mFrameSize;
    private AudioTrack mAudioTrack;
    private OpusDecoder mOpusDecoder;
    private final List<AudioFrame> mAudioFrameList = new ArrayList<>();
    private Thread mDecodeThread;

    /**
     * Volatile because the decode loop reads it without a lock, while destroy sets it under the
     * object's monitor.
     */
    private volatile boolean mDestroyRequested = false;
    /**
     * Incremented by the decode thread once it has released its resources; destroy waits for it to
     * reach 1.
     */
    private int mExitCount = 0;

    private boolean mStarted = false;

    public OpusAudioDecoder(Context c, final String mime, final int sampleRateInHz, final int channelConfig,
                            final int audioFormat) {
        // Only Opus at 48 kHz with 16-bit PCM is accepted; getChannelCount below also throws for
        // any channel config other than mono or stereo.
        if (!TextUtils.equals(mime, "audio/opus")) {
            throw new IllegalArgumentException("invalid mime:" + mime);
        }
        if (sampleRateInHz != 48000) {
            throw new IllegalArgumentException("Audio sample rate " + sampleRateInHz + " not supported");
        }
        if (audioFormat != AudioFormat.ENCODING_PCM_16BIT) {
            throw new IllegalArgumentException("Audio format " + audioFormat + " not supported");
        }
        mContext = c;
        mMime = mime;
        mSampleRate = sampleRateInHz;
        mChannel = channelConfig;
        mSampleEncoding = audioFormat;

        // 20ms
        mAudioReadSize = (mSampleRate * getChannelCount(mChannel) * 2) / 50;

        int bytesPerSample = 2;
        mFrameSize = mAudioReadSize / (getChannelCount(mChannel) * bytesPerSample);
    }

    @Override
    public String getMime() {
        return mMime;
    }

    @Override
    public void start() {
        synchronized (this) {
            if (mStarted) {
                throw new IllegalStateException("call start multiple times");
            }
            mStarted = true;
            // The track is created with the platform's minimum buffer size for this rate, channel
            // config and encoding.
            if (mAudioTrack == null) {
                final int minBufferSize = AudioTrack.getMinBufferSize(
                        mSampleRate, mChannel, mSampleEncoding);
                Log.i(TAG, "minBufferSize=" + minBufferSize);

                mAudioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        mSampleRate, mChannel, mSampleEncoding,
                        minBufferSize,
                        AudioTrack.MODE_STREAM);
            }
            // Playback starts before the decode thread does, so the first write goes to a playing
            // track.
            mAudioTrack.play();
            if (mOpusDecoder == null) {
                initDecoder();
            }
            mDecodeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    decodeThreadLoop();
                }
            });
            mDecodeThread.start();
        }
    }

    @Override
    public void destroy() {
        destroy(true);
    }

    /**
     * The first call sets the flag and stops the track, and later calls skip that step. With
     * doWait false, used by the decode thread itself, it returns at once, because waiting there
     * would block on its own exit. It returns immediately if start was never called.
     */
    private void destroy(boolean doWait) {
        synchronized (this) {
            if (!mStarted) {
                return;
            }
            if (!mDestroyRequested) {
                mDestroyRequested = true;
                if (mAudioTrack != null) {
                    try {
                        mAudioTrack.stop();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

            if (!doWait) {
                return;
            }

            // wait until the decode thread has exited
            int maxCount = 1;
            // wait() releases the monitor so the decode thread can enter it to raise mExitCount.
            // An interrupt is only logged and waiting goes on.
            while (mExitCount < maxCount) {
                try {
                    Log.d(TAG, "start wait");
                    wait();
                    Log.d(TAG, "end wait");
                } catch (InterruptedException e) {
                    Log.e(TAG, "destroy wait time out");
                }
            }
        }
    }

    private static int getChannelCount(int channelConfig) {
        if (channelConfig == AudioFormat.CHANNEL_OUT_MONO) {
            return 1;
        }
        if (channelConfig == AudioFormat.CHANNEL_OUT_STEREO) {
            return 2;
        }
        throw new IllegalArgumentException("invalid channel config:" + channelConfig);
    }

    private void initDecoder() {
        mOpusDecoder = new OpusDecoder();
        mOpusDecoder.init(mSampleRate, getChannelCount(mChannel));
    }

    /**
     * Loops until all len bytes are accepted, since a write may take fewer bytes than offered. A
     * negative result or a missing track returns false, which makes the decode loop request
     * destroy.
     */
    private boolean writeAudioTrack(byte[] buf, int len) {
        if (mAudioTrack != null) {
            Log.d(TAG, "write AudioTrack " + len + " bytes data");
            int nBytesLeft = len;
            int writeOffset = 0;
            while (nBytesLeft != 0) {
                int nWriteByte;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    nWriteByte = mAudioTrack.write(buf, writeOffset, nBytesLeft,
                            AudioTrack.WRITE_BLOCKING);
                } else {
                    nWriteByte = mAudioTrack.write(buf, writeOffset, nBytesLeft);
                }
                if (nWriteByte < 0) {
                    Log.w(TAG, "failed to write AudioTrack:" + nWriteByte);
                    return false;
                }
                writeOffset += nWriteByte;
                nBytesLeft -= nWriteByte;
            }
            return true;
        } else {
            Log.w(TAG, "No AudioTrack, drop data");
        }
        return false;
    }

    @Override
    public void onNewFrame(byte[] data, boolean config) {
        Log.i(TAG, "new audio frame size=" + (data == null ? 0 : data.length) + ", config=" + config);
        final AudioFrame frame = new AudioFrame(data, config);
        synchronized (mAudioFrameList) {
            Log.i(TAG, "mAudioFrameList.size()=" + mAudioFrameList.size());
            // notifyAll wakes getNextFrame if it is waiting on an empty list.
            mAudioFrameList.add(frame);
            mAudioFrameList.notifyAll();

            // drop data if too much frames
            final int maxAudioFrameCount = 10;
            // The new frame is added first, then the oldest non-config frames after the head are
            // removed until fewer than 10 remain. The head may be the frame the decode thread is
            // playing, so it is kept. Config frames are never dropped, so the loop also stops when
            // only those are left.
            if (mAudioFrameList.size() >= maxAudioFrameCount) {
                Log.w(TAG, "mAudioFrameList has " + mAudioFrameList.size() + " pending frames");
                boolean hasDropped = true;
                int dropCount = 0;
                // For example, when the 10th frame arrives the oldest non-config frame after the
                // head is removed, leaving 9. hasDropped ends the loop when nothing can be
                // dropped.
                while (mAudioFrameList.size() >= maxAudioFrameCount && hasDropped) {
                    hasDropped = false;
                    for (int i = 1; i < mAudioFrameList.size(); i++) {
                        if (!mAudioFrameList.get(i).mIsConfig) {
                            mAudioFrameList.remove(i);
                            dropCount++;
                            hasDropped = true;
                            break;
                        }
                    }
                }
                Log.w(TAG, "dropped " + dropCount + " stale audio frames");
            }
        }
    }

    /**
     * Holds one packet as received, its config flag and its arrival time in milliseconds.
     */
    static class AudioFrame {
        public AudioFrame(byte[] frame, boolean config) {
            this.mFrame = frame;
            this.mIsConfig = config;
            this.mRxTime = System.currentTimeMillis();
        }

        public byte[] mFrame;
        public boolean mIsConfig;
        public long mRxTime;
    }

    /**
     * Waits once, up to 50 ms, if the list is empty. The head is returned without being removed so
     * that the drop loop in onNewFrame leaves it alone; the caller removes it after playback.
     */
    private AudioFrame getNextFrame() {
        synchronized (mAudioFrameList) {
            if (mAudioFrameList.size() == 0) {
                try {
                    mAudioFrameList.wait(50);
                } catch (InterruptedException ignored) {
                }
            }
            if (mAudioFrameList.size() == 0) {
                return null;
            }
            return mAudioFrameList.get(0);
        }
    }

    private void removeFirstFrame() {
        synchronized (mAudioFrameList) {
            if (mAudioFrameList.size() == 0) {
                Log.w(TAG, "call removeFirstFrame while mAudioFrameList is empty");
                return;
            }
            mAudioFrameList.remove(0);
        }
    }

    /**
     * Returns true when no frame arrived, so the loop checks mDestroyRequested again about every
     * 50 ms while idle.
     */
    private boolean decodeAudioFrameOnce() {
        final long before = System.currentTimeMillis();

        final AudioFrame frame = getNextFrame();
        final long after = System.currentTimeMillis();
        Log.i(TAG, "getFrame() cost " + (after - before) + "ms");

        if (frame == null) {
            Log.i(TAG, "no audio frame available");
            return true;
        }

        final byte[] outputBuffer = new byte[mAudioReadSize];
        // A decoded sample count other than mFrameSize is only logged, and the full mAudioReadSize
        // buffer is still written.
        int ret = mOpusDecoder.decode(frame.mFrame, outputBuffer, mFrameSize);
        if (ret != mFrameSize) {
            Log.e(TAG, "OpusDecoder.decode() return " + ret);
        }
        final boolean written = writeAudioTrack(outputBuffer, mAudioReadSize);
        // Removed only after the write, so the frame stays at the head while it is being played.
        removeFirstFrame();
        return written;
    }

    /**
     * Runs on the decode thread until destroy is requested. A failed step calls destroy(false),
     * which sets the flag so the loop ends on its next check.
     */
    private void decodeThreadLoop() {
        Log.i(TAG, "decodeThreadLoop start");
        // Raises the thread to audio priority to reduce playback gaps.
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        while (!mDestroyRequested) {
            if (!decodeAudioFrameOnce()) {
                // some error happened, request destroy without waiting
                Log.e(TAG, "error in decode audio frame");
                destroy(false);
            }
        }
        Log.i(TAG, "decodeThreadLoop start exits");
        // Resources are released on this thread, after the loop can no longer use them.
        releaseResource();
        Log.i(TAG, "release resources");

        // Wakes a destroy() call that is waiting for this thread to exit.
        synchronized (this) {
            mExitCount++;
            notifyAll();
        }
        Log.i(TAG, "decodeThreadLoop end exits");

        Log.i(TAG, "decodeThreadLoop exit");
    }

    /**
     * Each call is wrapped so that a failure in close or stop is ignored and the later steps still
     * run. Fields are set to null afterwards, so writeAudioTrack would drop data rather than use a
     * released track.
     */
    private void releaseResource() {
        if (mOpusDecoder != null) {
            try {
                mOpusDecoder.close();
            } catch (Exception ignored) {
            }
            mOpusDecoder = null;
        }

        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
            } catch (Exception e) {
                // ignore
            }
            try {
                mAudioTrack.release();
            } catch (Exception e) {
                // ignore
            }
            mAudioTrack = null;
        }
    }
}
