/*
 * Common contract for audio decoders: report a MIME, start, destroy, and accept encoded frames
 * marked as config or not.
 */
package com.galtenor.zmcaplayer.client;

public abstract class BaseAudioDecoder {
    abstract public String getMime();
    abstract public void start();
    abstract public void destroy();
    abstract public void onNewFrame(byte[] data, boolean isConfigData);
}
