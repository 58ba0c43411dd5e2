/*
 * Sends one text message per call to a Unix domain socket at a filesystem path: it opens a new
 * connection, writes one 1024-byte little-endian frame and closes again. The frame holds an int
 * length, two shorts set to 1, the message bytes and a zero terminator, with the rest left zero.
 */
package com.galtenor.kxqp.gs.ui.ipc;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LocalSocketClient {
    private String socketPath;

    public LocalSocketClient(String path) {
        this.socketPath = path;
    }

    /**
     * Returns null, after closing the socket, when the connection fails.
     */
    private LocalSocket connect() {
        LocalSocket localSocket = new LocalSocket();
        try {
            localSocket.connect(new LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM));
        } catch (IOException e) {
            e.printStackTrace();
            try {
                localSocket.close();
            } catch (IOException ignored) {
            }
            return null;
        }
        return localSocket;
    }

    public boolean sendMessage(String msg) {
        LocalSocket localSocket = connect();
        if (localSocket == null) return false;
        boolean isSuc = false;
        try {
            OutputStream outputStream = localSocket.getOutputStream();
            byte[] data = new byte[1024];
            // Counts the 8 header bytes, the message and one terminator, so "abc" gives 3 + 1 + 8
            // = 12. The message must encode to at most 1014 bytes to fit the buffer.
            int wrapLen = msg.getBytes().length + 1 + 8;
            ByteBuffer wrapBuf = ByteBuffer.wrap(data);
            wrapBuf.order(ByteOrder.LITTLE_ENDIAN);
            wrapBuf.putInt(wrapLen);
            wrapBuf.putShort((short) 1);
            wrapBuf.putShort((short) 1);
            wrapBuf.put(msg.getBytes());
            wrapBuf.put((byte) 0);  // 字符串结尾
            wrapBuf.put((byte) 0);
            // Writes the whole 1024-byte array, not just the counted length, so the peer always
            // receives a fixed-size frame.
            outputStream.write(wrapBuf.array());
            outputStream.flush();
            outputStream.close();
            isSuc = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            localSocket.close();
        } catch (IOException ignored) {
        }
        return isSuc;
    }

}
