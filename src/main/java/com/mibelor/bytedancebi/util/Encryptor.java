package com.mibelor.bytedancebi.util;

import java.util.Arrays;

/**
 * Body encryption handed to AppLog for its uploads. No report server takes the uploads here, so
 * the body passes unchanged: the first length bytes are returned.
 */
public class Encryptor {

    public static byte[] encrypt(byte[] data, int length) {
        if (data == null) {
            return null;
        }
        return Arrays.copyOf(data, Math.max(0, Math.min(length, data.length)));
    }
}
