package com.galtenor.kxqp.util;

import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.Base642;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Header encryption (the app's AES scheme of {@link AesUtil}) and message digests.
 */
public class CryptoUtil {

    /** AES-encrypts the text with the app key, Base64 text out. */
    public static String encrypt(String data) {
        return AesUtil.encryptString(data);
    }

    /** Decrypts Base64 AES text with the given key. */
    public static String decrypt(String data, String key, String charset) {
        try {
            byte[] plain = AesUtil.decrypt(Base642.decode(data.getBytes()), key.getBytes(charset));
            return new String(plain, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("decrypt fail!", e);
        }
    }

    /** Lower-case hex digest of the text's bytes in charset; empty when the algorithm is unknown. */
    public static String digest(String text, String algorithm, String charset) throws UnsupportedEncodingException {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
