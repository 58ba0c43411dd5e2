/*
 * Encrypts strings with AES in GCM mode into Base64 text and reverses that. The one-argument
 * methods wrap the two-argument ones and return null instead of throwing. Both directions must
 * build the same 12-byte IV and 128-bit tag length, or decryption fails its tag check.
 */
package com.mibelor.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmUtils {

    /**
     * Any exception from the keyed overload is swallowed and reported as null, such as a key
     * length AES rejects or a cipher failure, so callers must check for null.
     */
    public static String encrypt(String text) {
        try {
            return encrypt(text, "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * As with encrypt, any failure, including a tag mismatch, comes back as null.
     */
    public static String decrypt(String text) {
        try {
            return decrypt(text, "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 加密
     */
    public static String encrypt(String hexPalinText, String hexKey) throws Exception {
        //根据字节数组生成AES密钥
        byte[] raw = hexKey.getBytes();
        // The key is the string's encoded bytes in the platform charset. cipher.init only accepts
        // them if they come to 16, 24 or 32 bytes.
        SecretKey secretKey = new SecretKeySpec(raw, "AES");
        //根据指定算法AES自成密码器
        Cipher cipher = Cipher.getInstance("AES/GCM/NOPadding");

        //固定的12字节全零IV
        byte[] iv = new byte[12];
        //初始化密码器，第一个参数为加密(Encrypt_mode)或者解密(Decrypt_mode)操作，第二个参数为使用的KEY
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));

        // GCM appends the 16-byte tag to the ciphertext, so 5 plaintext bytes become 21 bytes,
        // which is 28 Base64 characters.
        byte[] result = cipher.doFinal(hexPalinText.getBytes());

        return new String(Base64.encode(result, Base64.NO_WRAP));
    }

    /**
     * 解密
     */
    public static String decrypt(String enceyptedText, String hexKey) throws Exception {
        byte[] raw = hexKey.getBytes();
        SecretKey secretKey = new SecretKeySpec(raw, "AES");

        //根据指定算法AES自成密码器
        Cipher cipher = Cipher.getInstance("AES/GCM/NOPadding");
        //固定的12字节全零IV
        byte[] iv = new byte[12];
        //初始化密码器，第一个参数为加密(Encrypt_mode)或者解密(Decrypt_mode)操作，第二个参数为使用的KEY
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
        //将加密并编码后的内容解码成字节数组
        byte[] hexBytes = Base64.decode(enceyptedText, Base64.NO_WRAP);
        //解密
        byte[] decryptBytes = cipher.doFinal(hexBytes);
        // Reaching here means the tag verified. The bytes are read back in the platform charset,
        // matching encrypt's getBytes.
        return new String(decryptBytes);
    }
}
