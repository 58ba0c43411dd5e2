/*
 * Captures PCM from a caller-supplied AudioRecord, encodes it with MediaCodec to mono AAC-LC at
 * 44100 Hz and 128 kbps, and hands each encoded buffer with its flags to an AudioFrameListener. A
 * read thread fills codec input buffers from the recorder while an encode thread drains the
 * output; both poll the volatile mDestroyRequested. On shutdown the read thread releases the
 * recorder and counts out first, then the encode thread releases the codec and counts out, and
 * destroy(true) waits for both counts under this object's monitor.
 */
package com.galtenor.zmcaplayer.client;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioEncoder {
    private static final String TAG = "AudioEncoder";

    private Context mContext;
    private AudioRecord mAudioRecord;
    private MediaCodec mCodec;
    private int mBitrate = 128000;
    private int mSampleRate = 44100;
    private int mProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Scratch array for the gain path; its length caps each read at 1772 samples, or 3544 bytes.
     */
    private short[] mAudioBuf = new short[1772];
    private AudioFrameListener mListener;
    private volatile boolean mDestroyRequested = false;
    private int mExitCount = 0;
    private Thread mEncodeThread;
    private Thread mThread;
    /**
     * Copied once per read in readRawAudioData; when false, samples go straight into the codec
     * buffer.
     */
    private boolean mEnableGain = false;
    private float mGainValue = 1.0f;

    /**
     * The recorder must be non-null, and from here on the read thread stops and releases it when
     * it exits.
     */
    public AudioEncoder(Context context, AudioRecord audioRecord, AudioFrameListener listener) {
        if (audioRecord == null) {
            throw new IllegalArgumentException("audioRecord is null");
        }
        mContext = context;
        mAudioRecord = audioRecord;
        mListener = listener;
    }

    /**
     * Each thread is created only while its field is null, so a repeated call starts no extra
     * loops; an initEncoder failure propagates before recording or any thread starts.
     */
    public void start() {
        synchronized (this) {
            if (mCodec == null) {
                initEncoder();
            }
            mCodec.start();
            mAudioRecord.startRecording();
            if (mThread == null) {
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        threadLoop();
                    }
                });
                mThread.start();
            }
            if (mEncodeThread == null) {
                mEncodeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        encodeThreadLoop();
                    }
                });
                mEncodeThread.start();
            }
        }
    }

    /**
     * Only the first call sets the flag and stops recording; any later call returns at once, even
     * with block true. Worker threads pass false, since waiting for mExitCount to reach 2 would
     * wait on themselves.
     */
    public void destroy(boolean block) {
        synchronized (this) {
            if (mDestroyRequested) {
                return;
            }
            mDestroyRequested = true;
            if (mAudioRecord != null) {
                try {
                    mAudioRecord.stop();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (!block) {
                return;
            }
            while (mExitCount < 2) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Creation and configure failures are rethrown as RuntimeException carrying the cause text.
     */
    private void initEncoder() {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", mSampleRate, 1);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, mProfile);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        try {
            mCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        } catch (Exception e) {
            Log.e(TAG, "failed to create audio encoder:" + e.toString());
            throw new RuntimeException("failed to create audio encoder, caused by:" + e.toString());
        }
        try {
            mCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            Log.e(TAG, "failed to config audio encoder:" + e.toString());
            throw new RuntimeException("failed to config audio encoder, caused by:" + e.toString());
        }
    }

    /* 成功返回true，失败返回false */
    private boolean readRawAudioData() {
        int readCount;
        // A timeout of -1 blocks until an input buffer becomes free.
        int index = mCodec.dequeueInputBuffer(-1);
        ByteBuffer buf = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buf = mCodec.getInputBuffer(index);
        } else {
            buf = mCodec.getInputBuffers()[index];
        }
        // Read mEnableGain & mGainValue only once.
        boolean enableGain = mEnableGain;
        float gainValue = mGainValue;
        if (buf != null) {
            buf.clear();
            // Bytes to read are the smaller of the buffer capacity and 3544, e.g. a capacity of
            // 8192 gives 3544 bytes, or 1772 samples on the gain path.
            int needRead = buf.capacity();
            if (needRead > mAudioBuf.length * 2) {
                needRead = mAudioBuf.length * 2;
            }
            Log.i(TAG, "start read AudioRecord");
            if (enableGain) {
                int sampleRead = mAudioRecord.read(mAudioBuf, 0, needRead / 2);
                ByteBuffer dst = buf.order(ByteOrder.nativeOrder());
                for (int i = 0; i < sampleRead; i++) {
                    // Each sample is scaled and truncated to 16 bits in native byte order, e.g.
                    // 1000 with gain 2.0 becomes 2000.
                    dst.putShort((short)((int)(((int)mAudioBuf[i] & 0xFFFF) * gainValue) & 0xFFFF));
                }
                dst.position(0);
                readCount = sampleRead * 2;
            } else {
                readCount = mAudioRecord.read(buf, needRead);
            }
        } else {
            Log.e(TAG, "readRawAudioData input is null");
            readCount = -1;
        }
        if (readCount < 0) {
            Log.w(TAG, "failed to read audio buffer");
            return false;
        } else {
            Log.i(TAG, "read " + readCount + " bytes audio data");
            // The timestamp is wall-clock time in microseconds, e.g. 1500 ms becomes 1500000.
            mCodec.queueInputBuffer(index, 0, readCount, System.currentTimeMillis() * 1000, 0);
            return true;
        }
    }

    /* 成功返回true，失败返回false */
    private boolean readEncodedAudioData() {
        ByteBuffer buf;
        Log.i(TAG, "start read encoded audio frame");
        // Waits up to two seconds; any negative result, including format- and buffer-change codes,
        // is treated as no frame and the loop tries again.
        int index = mCodec.dequeueOutputBuffer(mBufferInfo, 2000000);
        if (index < 0) {
            Log.i(TAG, "no encoded audio frame available");
            // failed to read encoded audio data is not fatal error
            return true;
        }
        Log.i(TAG, "end read encoded audio frame");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buf = mCodec.getOutputBuffer(index);
        } else {
            buf = mCodec.getOutputBuffers()[index];
        }
        if (buf != null) {
            buf.position(mBufferInfo.offset);
            buf.limit(mBufferInfo.offset + mBufferInfo.size);
            // A fresh copy lets the listener keep the bytes after the buffer returns to the codec;
            // the passed flags show whether it is codec config.
            byte[] audioFrame = new byte[mBufferInfo.size];
            buf.get(audioFrame, 0, mBufferInfo.size);
            Log.i(TAG, ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 ? "codec config frame size=" : "audio frame size=") + mBufferInfo.size);
            buf.position(mBufferInfo.offset);
            if (mListener != null) {
                mListener.onNewAudioFrame(audioFrame, mBufferInfo.flags);
            } else {
                Log.w(TAG, "no audio frame listener, drop audio frame");
            }
        } else {
            Log.e(TAG, "readEncodedAudioData output is null");
        }
        mCodec.releaseOutputBuffer(index, false);
        return true;
    }

    /**
     * which is a bit mask: 0x01 releases the recorder and 0x02 the codec, so each thread frees
     * only what it uses.
     */
    private void releaseResource(int which) {
        if ( (which & 0x01) != 0) {
            if (mAudioRecord != null) {
                try {
                    mAudioRecord.stop();
                } catch (Exception e) {
                    // ignore
                }
                try {
                    mAudioRecord.release();
                } catch (Exception e) {
                    // ignore;
                }
                mAudioRecord = null;
            }
        }
        if ( (which & 0x02) != 0) {
            if (mCodec != null) {
                mCodec.stop();
                mCodec.release();
                mCodec = null;
            }
        }
    }

    /**
     * Feeds the encoder until destroy; after a failed read it calls destroy(false), so the loop
     * ends, releases the recorder and raises mExitCount to 1.
     */
    private void threadLoop() {
        while (!mDestroyRequested) {
            if (!readRawAudioData()) {
                Log.e(TAG, "error in read audio record");
                destroy(false);
            }
        }
        Log.i(TAG, "threadLoop start exits");
        releaseResource(0x01);
        Log.i(TAG, "release resources");
        synchronized (this) {
            mExitCount++;
            notifyAll();
        }
        Log.i(TAG, "threadLoop end exits");
    }

    /**
     * Drains encoded frames until destroy, then waits for the read thread's count so the codec is
     * not stopped while input may still be queued, releases the codec and raises mExitCount to 2.
     */
    private void encodeThreadLoop() {
        while (!mDestroyRequested) {
            if (!readEncodedAudioData()) {
                Log.e(TAG, "error in read encoded audio data frame");
                destroy(false);
            }
        }
        Log.i(TAG, "start waiting for AudioRecord read thread to exit");
        synchronized (this) {
            while (mExitCount == 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        Log.i(TAG, "end waiting for AudioRecord read thread to exit");
        Log.i(TAG, "encodeThreadLoop start exits");
        releaseResource(0x02);
        Log.i(TAG, "release resources");
        synchronized (this) {
            mExitCount++;
            notifyAll();
        }
        Log.i(TAG, "encodeThreadLoop end exits");
    }

    /**
     * Receives a copied encoded frame together with the MediaCodec buffer flags.
     */
    public interface AudioFrameListener {
        void onNewAudioFrame(byte[] audioFrame, int flags);
    }
}
