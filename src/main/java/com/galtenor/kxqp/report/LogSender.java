package com.galtenor.kxqp.report;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.FileUploader;
import com.mibelor.tool.TraceLog;

import java.io.File;
import java.util.HashMap;

/**
 * Sends the trace log (com.mibelor.tool.TraceLog) to its upload address and empties it once the
 * server took it. Nothing is sent before the trace log is configured or while it is empty.
 */
public class LogSender {
    private static final String TAG = "LogSender";

    public static void sendLogAndFlush() {
        final TraceLog traceLog = TraceLog.get();
        if (traceLog == null || !traceLog.isEnabled() || TextUtils.isEmpty(traceLog.getUploadUrl())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (traceLog) {
                    File file = traceLog.getFile();
                    if (!file.exists() || file.length() == 0) {
                        return;
                    }
                    HashMap<String, File> files = new HashMap<>();
                    files.put(file.getName(), file);
                    FileUploader.UploadResult result = FileUploader.upload(traceLog.getUploadUrl(), null, files);
                    if (result != null && result.code == 1) {
                        file.delete();
                    } else {
                        Log.d(TAG, "sendLogAndFlush: not sent " + (result == null ? "" : result.msg));
                    }
                }
            }
        }, TAG).start();
    }
}
