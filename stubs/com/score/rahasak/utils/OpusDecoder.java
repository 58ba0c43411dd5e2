/*
 * Stand-in for the Opus decoder of the JNI library com.score.rahasak.utils (opus), which no
 * registry serves: there is no native codec here, so decode() fills the output with silence and
 * answers Opus's "unimplemented" error code; init() and close() only keep the decoder's state.
 */
package com.score.rahasak.utils;

import java.util.Arrays;

public class OpusDecoder {
    /** Opus's OPUS_UNIMPLEMENTED. */
    public static final int OPUS_UNIMPLEMENTED = -5;
    /** Opus's OPUS_INVALID_STATE. */
    public static final int OPUS_INVALID_STATE = -6;

    private int sampleRate;
    private int channels;
    private boolean open;

    public void init(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.open = true;
    }

    /** Decodes one packet into frameSize samples per channel of 16-bit PCM: silence here. */
    public int decode(byte[] encoded, byte[] pcm, int frameSize) {
        if (!open) {
            return OPUS_INVALID_STATE;
        }
        if (pcm != null) {
            Arrays.fill(pcm, 0, Math.min(pcm.length, frameSize * channels * 2), (byte) 0);
        }
        return OPUS_UNIMPLEMENTED;
    }

    public void close() {
        open = false;
    }
}
