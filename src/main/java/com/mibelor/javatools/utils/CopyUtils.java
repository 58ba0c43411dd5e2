/*
 * Copies everything readable from a FileInputStream's channel into a target file using channel
 * transfers.
 */
package com.mibelor.javatools.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

public class CopyUtils {

    public static void copyStreamToFile(FileInputStream fis, File file) throws IOException {

        FileChannel src = fis.getChannel();
        FileOutputStream dest = new FileOutputStream(file);
        WritableByteChannel dst = Channels.newChannel( dest );
        // 单次最多传输 30MB
        long maxCount = 30 * 1024 * 1024;
        long size = src.size();
        long position = 0;
        try {
            // transferTo may move fewer bytes than asked, so the loop advances by the returned
            // count, asking at most 30 MB per call; a zero return ends the loop.
            while ( position < size ) {
                long count = size - position;

                count = count > maxCount ? maxCount : count;
                long tmp = src.transferTo( position, count, dst );
                if (tmp == 0) {
                    break;
                }
                position += tmp;
            }
        } finally {
            // Closing the wrapping channel closes the output stream; the input stream is left
            // open.
            dst.close();
        }
    }
}
