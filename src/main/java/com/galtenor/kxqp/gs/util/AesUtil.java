/*
 * Wraps AES in ECB mode with PKCS5 padding over 16-byte keys. encrypt and decrypt take raw bytes;
 * the String helpers add UTF-8 conversion and pass cipher bytes through Base642.encode and decode.
 * On each call encrypt and decrypt check their arguments and build a fresh key spec and cipher,
 * turning any cipher failure into a RuntimeException, so callers only ever see unchecked errors.
 * xorTransform is separate: it XORs Base64-decoded input with key bytes.
 */
package com.galtenor.kxqp.gs.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用AES加密与解密,可处理任意长度的字符串(包括中文)
 */

public class AesUtil {

	/**
	 * 加密
	 */
	public static byte[] encrypt(byte[] data, byte[] passwordByte) {
		DeviceCheck.checkNotNull(data, "data");
		DeviceCheck.checkNotNull(passwordByte, "key");
		// Only 16-byte keys (AES-128) pass. A 16-character ASCII string in UTF-8 qualifies, but
		// each non-ASCII character takes two or more bytes and changes the count.
		if (passwordByte.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
		try {
			SecretKeySpec key = new SecretKeySpec(passwordByte, "AES");
			byte[] enCodeFormat = key.getEncoded();
			SecretKeySpec keySpec = new SecretKeySpec(enCodeFormat, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);// 初始化
			// PKCS5 padding rounds output up to the next 16-byte block and adds a whole block when
			// the input is already a multiple of 16: 5 bytes give 16, and 16 bytes give 32.
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RuntimeException("encrypt fail!", e);
		}

	}

	/**
	 * 解密
	 */
	public static byte[] decrypt(byte[] data, byte[] passwordByte) {
		DeviceCheck.checkNotNull(data, "data");
		DeviceCheck.checkNotNull(passwordByte, "key");
		if (passwordByte.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
		try {
			SecretKeySpec key = new SecretKeySpec(passwordByte, "AES");
			byte[] enCodeFormat = key.getEncoded();
			SecretKeySpec keySpec = new SecretKeySpec(enCodeFormat, "AES");// 转换为AES专用密钥
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
			cipher.init(Cipher.DECRYPT_MODE, keySpec);// 初始化
			// doFinal fails on input whose length is not a multiple of 16, or whose padding does
			// not check out (for example after a wrong key); that surfaces as the RuntimeException
			// below.
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RuntimeException("decrypt fail!", e);
		}
	}

	private static String key = "";

	public static String encryptString(String data){
		try {
			// The cipher bytes come back as Base642 output, turned into a String with the platform
			// default charset; decryptString reverses both steps.
			byte[] encrypt = encrypt(data.getBytes("UTF-8"), key.getBytes("UTF-8"));
			encrypt = Base642.encode(encrypt);
			return new String(encrypt);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("encrypt fail!", e);
		}
	}

	public static String decryptString(String encryptData){
		try {
			byte[] decrypt = decrypt(Base642.decode(encryptData.getBytes()), key.getBytes("UTF-8"));
			return new String(decrypt,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("decrypt fail!", e);
		}
	}
	/**
	 * Same as decryptString but with a caller-given key, which must also be 16 bytes once encoded
	 * as UTF-8.
	 */
	public static String decryptStringWithKey(String encryptData , String keyCode){
		try {
			byte[] decrypt = decrypt(Base642.decode(encryptData.getBytes()), keyCode.getBytes("UTF-8"));
			return new String(decrypt,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("decrypt fail!", e);
		}
	}

	/**
	 *
	 * @param inPutString 明文String或者base64
	 * @param keyString 密钥String
	 * @param outPutMode 输出模式（“utf-8”或者“base64”）
	 */
	public static String xorTransform(String inPutString,String keyString,String outPutMode){
		try{
			byte[] key = keyString.getBytes("utf-8");
			byte[] input = Base64.decode(inPutString, Base64.DEFAULT);
			for (int i = 0; i < key.length; i++) {
				byte keyChar = key[i];
				for (int j = 0; j < input.length; j++) {
					input[j] = (byte) (input[j] ^ keyChar);
				}
			}
			// Returns null for an output mode other than "utf-8" or "base64" (case ignored), and
			// also when decoding throws.
			if(outPutMode.equalsIgnoreCase("utf-8")){
				return new String(input,"utf-8");
			}else if(outPutMode.equalsIgnoreCase("base64")){
				return 	Base64.encodeToString(input, Base64.DEFAULT);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
