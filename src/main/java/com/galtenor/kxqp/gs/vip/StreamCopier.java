package com.galtenor.kxqp.gs.vip;

import com.galtenor.kxqp.gs.util.MiUiUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the split apk install: copying an apk part into the install session, closing
 * quietly, and telling MIUI devices apart (they need the install notice).
 */
public class StreamCopier {

    /**
     * Copies everything from in to out; neither stream is closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static boolean isMiui() {
        return MiUiUtil.isMiui();
    }

    public static boolean isMiuiDevice() {
        return MiUiUtil.isMiui();
    }
}
