package com.mibelor.io.copy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

public class FileCopier {
    /**
     * Copies the stream's content into the file in chunks of at most 30 MB.
     *
     * @param src stream to read from
     * @param dst file to write to
     */
    public static void copyFile(FileInputStream src, File dst) throws IOException {
        FileChannel inputChannel = src.getChannel();
        WritableByteChannel outputChannel = Channels.newChannel(new FileOutputStream(dst));
        // The size is read once. Copying starts at byte 0 of the file whatever the stream has
        // already read, because transferTo takes an absolute position and does not move the
        // channel's position.
        long size = inputChannel.size();
        long position = 0;
        while (position < size) {
            long capacity = size - position;
            // Each call is capped at 30 * 1024 * 1024 = 31,457,280 bytes. transferTo may move
            // fewer, so position advances by the count actually returned.
            long transfered = inputChannel.transferTo(position, capacity > 30 * 1024 * 1024 ? 30 * 1024 * 1024 : capacity, outputChannel);
            // A zero count ends the loop instead of retrying forever.
            if (transfered == 0) {
                break;
            }
            position += transfered;
        }
    }
}
