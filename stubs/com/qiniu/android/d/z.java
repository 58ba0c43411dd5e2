/*
 * Stand-in for the Qiniu cloud storage upload SDK (com.qiniu.android, in the shrunk form the app
 * calls), which no registry serves in this form. No upload server can be reached from here: an
 * upload answers with a failed response, and the app keeps its own error path.
 */
package com.qiniu.android.d;

import java.util.Map;

/**
 * Options of one upload: extra form parameters, mime type, crc check, progress and cancel signal.
 */
public class z {
    public final Map<String, String> params;
    public final String mimeType;
    public final boolean checkCrc;
    public final r progressHandler;
    public final Object cancellationSignal;

    public z(Map<String, String> params, String mimeType, boolean checkCrc, r progressHandler,
             Object cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
