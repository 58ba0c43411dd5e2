/*
 * Decodes AAC frames pushed in through onNewFrame and plays the resulting PCM through a streaming
 * AudioTrack. Incoming frames queue in mAudioFrameList. A decode thread peeks the head, copies it
 * into a MediaCodec input buffer and only then removes it, while an output thread drains decoded
 * buffers into the track. start must run before any frame is consumed, and destroy ends both loops
 * through the volatile flag. Shutdown is ordered by mExitCount under this object's monitor: the
 * decode thread counts out first, then the output thread releases codec and track and counts out,
 * and destroy(true) waits for both.
 */
package com.galtenor.zmcaplayer.client;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AacAudioDecoder extends BaseAudioDecoder {
    private static final String TAG = "AudioDecoder";
    /**
     * Timeout in microseconds (50 ms) for both dequeueInputBuffer and dequeueOutputBuffer, so an
     * idle codec call returns within that time and the loop can recheck mDestroyRequested.
     */
    private static final long DEFAULT_DECODE_TIMEOUT_US = 50000L;

    private String mMime;
    private int mSampleRate;
    private int mChannel;
    private int mSampleEncoding;
    private Context mContext;
    /**
     * Passed as KEY_AAC_PROFILE; the constructor replaces it only for the LC mime, so the ELD mime
     * keeps this initial value.
     */
    private int mProfile = 39;
    private Thread mOutputThread;
    private Thread mDecodeThread;
    private MediaCodec mCodec;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private AudioTrack mAudioTrack;
    /**
     * Read without locking by both worker loops; set only inside destroy, under the monitor.
     */
    private volatile boolean mDestroyRequested = false;
    /**
     * Guarded by this object's monitor: the decode thread raises it to 1, the output thread to 2
     * after releasing resources, and each change is followed by notifyAll.
     */
    private int mExitCount = 0;
    private boolean mStarted = false;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    /**
     * Pending encoded frames, guarded by synchronizing on the list itself; the head is the frame
     * the decode thread is working on.
     */
    private final List<AudioFrame> mAudioFrameList = new ArrayList<>();

    /**
     * Accepts only the two AAC mimes; both configure the generic AAC decoder and differ only in
     * the profile chosen here. Sample rate, channel mask and encoding feed both the AudioTrack and
     * the MediaFormat.
     */
    public AacAudioDecoder(Context ctx, String mime, int sampleRate, int channel, int sampleEncoding) {
        if (!"audio/aac-eld".equals(mime) && !"audio/aac-lc".equals(mime)) {
            throw new IllegalArgumentException("invalid mime:" + mime);
        }
        mContext = ctx;
        mMime = mime;
        mSampleRate = sampleRate;
        mChannel = channel;
        mSampleEncoding = sampleEncoding;
        if ("audio/aac-lc".equals(mMime)) {
            mProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        }
    }

    @Override
    public String getMime() {
        return mMime;
    }

    @Override
    public void start() {
        synchronized (this) {
            // A second start is rejected; mStarted is cleared again only when decoder setup fails,
            // which lets start be retried.
            if (mStarted) {
                throw new IllegalStateException("call start multiple times");
            }
            mStarted = true;
            if (mAudioTrack == null) {
                int minBufferSize = AudioTrack.getMinBufferSize(mSampleRate, mChannel, mSampleEncoding);
                Log.i(TAG, "minBufferSize=" + minBufferSize);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, mChannel, mSampleEncoding, minBufferSize, AudioTrack.MODE_STREAM);
            }
            // Playback begins before the decoder exists, so on setup failure the track is released
            // below and a retry builds a fresh one.
            mAudioTrack.play();
            if (mCodec == null) {
                try {
                    initDecoder();
                } catch (RuntimeException e) {
                    if (mCodec != null) {
                        mCodec.release();
                        mCodec = null;
                    }
                    mAudioTrack.release();
                    mAudioTrack = null;
                    mStarted = false;
                    throw e;
                }
            }
            mCodec.start();
            // Before Lollipop the buffer arrays are fetched once after codec start and cached;
            // later versions look each buffer up by index.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mInputBuffers = mCodec.getInputBuffers();
                mOutputBuffers = mCodec.getOutputBuffers();
            }
            // The output thread starts before the decode thread; both loop until mDestroyRequested
            // is set.
            mOutputThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    outputThreadLoop();
                }
            });
            mOutputThread.start();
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
     * Worker threads call this with false, because waiting for mExitCount to reach 2 from inside a
     * worker would block on its own exit. Calls before start return at once; only the first call
     * sets the flag and stops the track, but any later call with true still waits.
     */
    private void destroy(boolean waitForExit) {
        synchronized (this) {
            if (!mStarted) {
                // never started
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
            if (!waitForExit) {
                return;
            }
            // 等待解码线程和输出线程都退出
            while (mExitCount < 2) {
                try {
                    Log.d(TAG, "start wait");
                    // wait releases the monitor so the workers can enter their synchronized blocks
                    // and bump mExitCount; an interrupt is logged and the wait resumes.
                    wait();
                    Log.d(TAG, "end wait");
                } catch (InterruptedException e) {
                    Log.e(TAG, "destroy wait timeout");
                }
            }
        }
    }

    /**
     * Maps only the stereo and mono output masks, to 2 and 1 channels; any other mask throws
     * IllegalArgumentException, which start catches as a RuntimeException.
     */
    private static int getChannelCount(int channelConfig) {
        if (channelConfig == AudioFormat.CHANNEL_OUT_STEREO) {
            return 2;
        } else if (channelConfig == AudioFormat.CHANNEL_OUT_MONO) {
            return 1;
        }
        throw new IllegalArgumentException("invalid channel config:" + channelConfig);
    }

    /**
     * Builds the decoder format from the stored rate, channel count, profile and PCM encoding;
     * creation and configure failures are rethrown as RuntimeException carrying the cause text.
     */
    private void initDecoder() {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRate, getChannelCount(mChannel));
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, mProfile);
        mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, mSampleEncoding);
        try {
            mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (Exception e) {
            Log.e(TAG, "failed to create audio decoder:" + e.toString());
            throw new RuntimeException("failed to create audio decoder, caused by:" + e.toString());
        }
        try {
            mCodec.configure(mediaFormat, null, null, 0);
        } catch (Exception e) {
            Log.e(TAG, "failed to config audio decoder:" + e.toString());
            throw new RuntimeException("failed to config audio decoder, caused by:" + e.toString());
        }
    }

    /**
     * Writes exactly outDataSize bytes from the buffer's current position, looping over partial
     * writes; returns false if there is no track or write reports a negative error code. Example:
     * 4096 bytes accepted as 2048 and then 2048 ends with totalWrite 4096 and true.
     */
    private boolean writeAudioTrack(ByteBuffer outData, int outDataSize) {
        if (mAudioTrack == null) {
            Log.w(TAG, "No AudioTrack, drop data");
            return false;
        }
        Log.d(TAG, "write AudioTrack " + outDataSize + " bytes data");
        int totalWrite = 0;
        int curWrite = 0;
        while (totalWrite != outDataSize) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The ByteBuffer overload advances outData's position itself, so each pass
                // continues where the last one stopped.
                curWrite = mAudioTrack.write(outData, outDataSize - totalWrite, AudioTrack.WRITE_BLOCKING);
            } else {
                // The byte-array overload leaves outData untouched, so the remaining bytes are
                // copied from a duplicate and the position is advanced by hand by the count
                // written.
                byte[] b = new byte[outDataSize - totalWrite];
                outData.duplicate().get(b);
                curWrite = mAudioTrack.write(b, 0, b.length);
                outData.position(outData.position() + Math.max(curWrite, 0));
            }
            if (curWrite < 0) {
                Log.w(TAG, "failed to write AudioTrack:" + curWrite);
                return false;
            }
            totalWrite += curWrite;
        }
        return true;
    }

    @Override
    public void onNewFrame(byte[] frame, boolean isConfig) {
        AudioFrame audioFrame = new AudioFrame(frame, isConfig);
        synchronized (mAudioFrameList) {
            mAudioFrameList.add(audioFrame);
            mAudioFrameList.notifyAll();
            // Example: the queue [config, a, b, c] loses a and then b, leaving [config, c]. If
            // only config frames remain, the loop stops even at 3 or more. The head is kept: the
            // decode thread may be queueing it and removes it afterwards.
            if (mAudioFrameList.size() >= 3) {
                // 积压过多时丢弃非配置帧，配置帧保留
                Log.w(TAG, "mAudioFrameList has " + mAudioFrameList.size() + " pending frames");
                boolean drop = true;
                int dropped = 0;
                // Each pass removes the first non-config frame after the head; drop stays false
                // when none is found, which ends the loop.
                while (mAudioFrameList.size() >= 3 && drop) {
                    drop = false;
                    for (int i = 1; i < mAudioFrameList.size(); i++) {
                        AudioFrame stale = mAudioFrameList.get(i);
                        if (!stale.mIsConfig) {
                            mAudioFrameList.remove(i);
                            dropped++;
                            drop = true;
                            break;
                        }
                    }
                }
                Log.w(TAG, "dropped " + dropped + " stale audio frames");
            }
        }
    }

    /**
     * Returns the head without removing it, waiting up to 50 ms once when the list is empty, and
     * null if it is still empty. The caller removes the frame only after the codec accepts it, so
     * a frame whose input-buffer dequeue times out is retried on the next pass.
     */
    private AudioFrame getNextFrame() {
        synchronized (mAudioFrameList) {
            if (mAudioFrameList.size() == 0) {
                try {
                    mAudioFrameList.wait(50);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            if (mAudioFrameList.size() == 0) {
                return null;
            }
            return mAudioFrameList.get(0);
        }
    }

    /**
     * Removes the head that decodeAudioFrameOnce just queued; the trimming in onNewFrame starts at
     * index 1, so index 0 is still that frame.
     */
    private void removeFirstFrame() {
        synchronized (mAudioFrameList) {
            if (mAudioFrameList.size() == 0) {
                Log.w(TAG, "call removeFirstFrame while mAudioFrameList is empty");
                return;
            }
            mAudioFrameList.remove(0);
        }
    }

    /* 返回true表示操作正常，false表示出错，需要退出了 */
    private boolean decodeAudioFrameOnce() {
        // Moves at most one frame into the codec; having no frame, or no free input buffer within
        // the timeout, both count as normal and return true.
        long startMS = System.currentTimeMillis();
        AudioFrame frame = getNextFrame();
        long getFrameMS = System.currentTimeMillis();
        if (frame == null) {
            return true;
        }
        int inputIndex = mCodec.dequeueInputBuffer(DEFAULT_DECODE_TIMEOUT_US);
        long dequeueInputMS = System.currentTimeMillis();
        if (inputIndex < 0) {
            return true;
        }
        ByteBuffer inputBuf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mInputBuffers != null) {
                inputBuf = mInputBuffers[inputIndex];
            } else {
                inputBuf = mCodec.getInputBuffer(inputIndex);
            }
        } else {
            if (mInputBuffers != null) {
                inputBuf = mInputBuffers[inputIndex];
            } else {
                inputBuf = mCodec.getInputBuffers()[inputIndex];
            }
        }
        // writeLen is capped by the input buffer capacity, so an oversized frame is cut short:
        // with capacity 4096 and a 5000-byte frame, 4096 bytes are queued and a warning is logged.
        int writeLen = frame.mFrame.length;
        if (inputBuf != null) {
            inputBuf.clear();
            writeLen = inputBuf.capacity();
            if (writeLen > frame.mFrame.length) {
                writeLen = frame.mFrame.length;
            } else {
                Log.w(TAG, "input buffer=" + writeLen + " bytes, audioFrame=" + frame.mFrame.length + " bytes");
            }
            inputBuf.put(frame.mFrame, 0, writeLen);
        }
        // The receive time in milliseconds becomes the presentation time in microseconds, e.g.
        // 1500 ms gives 1500000; config frames carry BUFFER_FLAG_CODEC_CONFIG so the codec takes
        // them as setup data.
        mCodec.queueInputBuffer(inputIndex, 0, writeLen, frame.mRxTime * 1000, frame.mIsConfig ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
        removeFirstFrame();
        return true;
    }

    /**
     * Runs at audio thread priority until destroy is requested, then raises mExitCount and
     * notifies. It releases nothing itself, because the output thread keeps using mCodec until it
     * sees this count.
     */
    private void decodeThreadLoop() {
        Log.i(TAG, "decodeThreadLoop start");
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        while (!mDestroyRequested) {
            if (!decodeAudioFrameOnce()) {
                Log.e(TAG, "error in decode audio frame");
                destroy(false);
            }
        }
        Log.i(TAG, "decodeThreadLoop start exits");
        synchronized (this) {
            mExitCount++;
            notifyAll();
        }
        Log.i(TAG, "decodeThreadLoop end exits");
        Log.i(TAG, "decodeThreadLoop exit");
    }

    /**
     * Stops and releases the codec, then the track, swallowing each failure so the later steps
     * still run; it is called only from the output thread after the decode thread has counted out.
     */
    private void releaseResource() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {
                // ignore
            }
            try {
                mCodec.release();
            } catch (Exception e) {
                // ignore
            }
            mCodec = null;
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

    /**
     * Handles one dequeueOutputBuffer result: the three INFO codes are routine and return true,
     * any other negative index returns false so the loop calls destroy(false), and a real index is
     * played and then released.
     */
    private boolean outputAudioDataOnce() {
        long startMS = System.currentTimeMillis();
        int index = mCodec.dequeueOutputBuffer(mBufferInfo, DEFAULT_DECODE_TIMEOUT_US);
        long dequeueOutputMS = System.currentTimeMillis();
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return true;
        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Log.i(TAG, "output buffer changed");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The cached pre-Lollipop array must be refreshed here, or later indexes would
                // address the old buffers.
                mOutputBuffers = mCodec.getOutputBuffers();
            }
            return true;
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Log.i(TAG, "output format changed");
            return true;
        } else if (index < 0) {
            Log.w(TAG, "unexpected result from decoder.dequeueOutputBuffer:" + index);
            return false;
        }
        ByteBuffer outBuf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mOutputBuffers != null) {
                outBuf = mOutputBuffers[index];
            } else {
                outBuf = mCodec.getOutputBuffer(index);
            }
        } else {
            if (mOutputBuffers != null) {
                outBuf = mOutputBuffers[index];
            } else {
                outBuf = mCodec.getOutputBuffers()[index];
            }
        }
        if (outBuf != null) {
            // Windows the buffer to the decoded bytes, e.g. offset 0 and size 4096 give position 0
            // and limit 4096, matching the size passed to writeAudioTrack.
            outBuf.position(mBufferInfo.offset);
            outBuf.limit(mBufferInfo.offset + mBufferInfo.size);
            if (!writeAudioTrack(outBuf, mBufferInfo.size)) {
                return false;
            }
            long writeMS = System.currentTimeMillis();
        }
        // The buffer goes back to the codec only after writeAudioTrack has consumed its bytes.
        mCodec.releaseOutputBuffer(index, false);
        return true;
    }

    /**
     * Drains output at audio priority. Once the flag is seen it waits for the decode thread's
     * count, so mCodec is released only after no thread can still queue input, then raises
     * mExitCount to 2, which frees destroy.
     */
    private void outputThreadLoop() {
        Log.i(TAG, "outputThreadLoop start");
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        while (!mDestroyRequested) {
            if (!outputAudioDataOnce()) {
                Log.e(TAG, "error in output audio data frame");
                destroy(false);
            }
        }
        Log.i(TAG, "start waiting for decodeThreadLoop to exit");
        synchronized (this) {
            while (mExitCount == 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        Log.i(TAG, "end waiting for decodeThreadLoop to exit");
        Log.i(TAG, "outputThreadLoop start exits");
        releaseResource();
        Log.i(TAG, "release resources");
        synchronized (this) {
            mExitCount++;
            notifyAll();
        }
        Log.i(TAG, "outputThreadLoop end exits");
        Log.i(TAG, "outputThreadLoop exit");
    }

    /**
     * One queued encoded frame, stamped on arrival with the time in milliseconds that later
     * becomes its presentation time.
     */
    static class AudioFrame {
        public long mRxTime;
        public boolean mIsConfig;
        public byte[] mFrame;

        public AudioFrame(byte[] frame, boolean isConfig) {
            mFrame = frame;
            mIsConfig = isConfig;
            mRxTime = System.currentTimeMillis();
        }
    }
}
