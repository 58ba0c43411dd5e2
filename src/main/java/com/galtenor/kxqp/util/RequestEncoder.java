package com.galtenor.kxqp.util;

import com.galtenor.kxqp.gs.util.AesUtil;

/**
 * Encrypts request texts and stored values with the app's AES helper and decrypts the replies
 * and stored values with the key the caller names.
 */
public class RequestEncoder {

    public static String encrypt(String text) {
        return AesUtil.encryptString(text);
    }

    public static String encode(String text) {
        return AesUtil.encryptString(text);
    }

    public static String decrypt(String data, String keyCode) {
        return AesUtil.decryptStringWithKey(data, keyCode);
    }

    public static String decodeValue(String data, String keyCode) {
        return AesUtil.decryptStringWithKey(data, keyCode);
    }
}
