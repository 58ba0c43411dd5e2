package com.galtenor.kxqp.apkparser;

import com.galtenor.kxqp.apkparser.bean.ApkMeta;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the binary AndroidManifest.xml of an apk file.
 */
public class ApkParser implements Closeable {
    private static final int CHUNK_RESOURCE_MAP = 0x0180;
    private static final int CHUNK_START_ELEMENT = 0x0102;
    private static final int TYPE_INT_BOOLEAN = 0x12;
    /** android.R.attr.isSplitRequired */
    private static final int ATTR_IS_SPLIT_REQUIRED = 0x01010591;

    private final ZipFile zipFile;

    public ApkParser(File apk) throws IOException {
        this.zipFile = new ZipFile(apk);
    }

    public ApkMeta getApkMeta() throws IOException {
        ZipEntry entry = zipFile.getEntry("AndroidManifest.xml");
        if (entry == null) {
            throw new IOException("no AndroidManifest.xml in " + zipFile.getName());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = zipFile.getInputStream(entry)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return new ApkMeta(readSplitRequired(ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)));
    }

    /** Walks the chunks after the file header; the resource map names each attribute by its id. */
    private static boolean readSplitRequired(ByteBuffer buf) {
        int[] resourceIds = new int[0];
        int pos = buf.getShort(2) & 0xffff;
        while (pos + 8 <= buf.limit()) {
            int type = buf.getShort(pos) & 0xffff;
            int headerSize = buf.getShort(pos + 2) & 0xffff;
            int size = buf.getInt(pos + 4);
            if (size <= 0) {
                break;
            }
            if (type == CHUNK_RESOURCE_MAP) {
                resourceIds = new int[(size - headerSize) / 4];
                for (int i = 0; i < resourceIds.length; i++) {
                    resourceIds[i] = buf.getInt(pos + headerSize + i * 4);
                }
            } else if (type == CHUNK_START_ELEMENT) {
                int ext = pos + headerSize;
                int attrStart = buf.getShort(ext + 8) & 0xffff;
                int attrSize = buf.getShort(ext + 10) & 0xffff;
                int attrCount = buf.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) {
                    int attr = ext + attrStart + i * attrSize;
                    int name = buf.getInt(attr + 4);
                    int dataType = buf.get(attr + 15) & 0xff;
                    int data = buf.getInt(attr + 16);
                    if (name >= 0 && name < resourceIds.length && resourceIds[name] == ATTR_IS_SPLIT_REQUIRED) {
                        return dataType == TYPE_INT_BOOLEAN && data != 0;
                    }
                }
            }
            pos += size;
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
