package com.galtenor.kxqp.gs.download.delta;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a gzipped download in place: "x.delta.gz" becomes "x.delta" beside it (a name without
 * ".gz" is replaced by its unpacked content). A damaged file throws.
 */
public class GzipUtil {

    public static File decompress(File gzipFile, boolean deleteSource) throws IOException {
        String path = gzipFile.getAbsolutePath();
        boolean hasSuffix = path.endsWith(".gz");
        File target = new File(hasSuffix ? path.substring(0, path.length() - 3) : path + ".unzipped");
        try (InputStream in = new GZIPInputStream(new FileInputStream(gzipFile));
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        if (!hasSuffix) {
            if (!gzipFile.delete() || !target.renameTo(gzipFile)) {
                throw new IOException("cannot replace " + path);
            }
            return gzipFile;
        }
        if (deleteSource) {
            gzipFile.delete();
        }
        return target;
    }
}
