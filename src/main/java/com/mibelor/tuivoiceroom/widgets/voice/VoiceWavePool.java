/*
 * Recycles VoiceWave objects through a static pool holding up to 50 idle instances. obtain reuses
 * or creates a wave and restamps its start time; recycleAll releases each wave of a list and then
 * empties the list.
 */
package com.mibelor.tuivoiceroom.widgets.voice;

import androidx.core.util.Pools;

import java.util.List;

public class VoiceWavePool {

    private static final Pools.SimplePool<VoiceWave> pool = new Pools.SimplePool<>(50);

    public static VoiceWave obtain() {
        VoiceWave wave = pool.acquire();
        if (wave == null) {
            wave = new VoiceWave();
        }
        wave.markStart();
        return wave;
    }

    public static void recycle(VoiceWave wave) {
        pool.release(wave);
    }

    public static void recycleAll(List<VoiceWave> waves) {
        if (waves == null) {
            return;
        }
        for (VoiceWave wave : waves) {
            pool.release(wave);
        }
        waves.clear();
    }
}
