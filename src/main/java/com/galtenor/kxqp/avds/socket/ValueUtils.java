/*
 * Converts between long values and 8-byte big-endian arrays, and formats byte arrays as bracketed
 * lists of unsigned hex values.
 */
package com.galtenor.kxqp.avds.socket;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ValueUtils {

    /**
     * ByteBuffer defaults to big-endian, so 1L becomes seven zero bytes followed by 1.
     */
    public static byte[] long2Bytes(long l) {
        return ByteBuffer.allocate(8).putLong(l).array();
    }

    /**
     * Only an array of exactly 8 bytes works. More than 8 overflows the buffer on put. Fewer
     * leaves the limit short after flip, so getLong throws BufferUnderflowException.
     */
    public static long bytes2Long(byte[] bytes) {
        ByteBuffer allocate = ByteBuffer.allocate(8);
        allocate.put(bytes, 0, bytes.length);
        ((Buffer) allocate).flip();
        return allocate.getLong();
    }

    /**
     * Each byte is shown unsigned and without zero padding, so {0x0A, (byte) 0xFF} gives "[a,
     * ff]". Null gives "null" and an empty array gives "[]".
     */
    public static String bytes2Hex(byte[] bytes) {
        if (bytes == null) return "null";
        int iMax = bytes.length - 1;
        if (iMax == -1) return "[]";

        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; ; i++) {
            b.append(Integer.toHexString(Byte.toUnsignedInt(bytes[i])));
            if (i == iMax)
                return b.append(']').toString();
            b.append(", ");
        }
    }
}
