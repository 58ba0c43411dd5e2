/*
 * Turns an encoded response body into a typed object. The body text is read, logged,
 * Base64-decoded, XORed with a fixed key and parsed by the Gson adapter. DecryptConverterFactory
 * creates one of these for each response type.
 */
package com.galtenor.kxqp.api.converter;

import android.util.Base64;

import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class DecryptConverter<T> implements Converter<ResponseBody, T> {
    private static final String TAG = "DecryptConverter";

    private TypeAdapter<T> adapter;

    @Override
    public T convert(ResponseBody value) throws IOException {
        return convertBody(value);
    }

    public DecryptConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public T convertBody(ResponseBody value) throws IOException {
        // string() reads the whole body in one go, and the body can be consumed only once.
        String response = value.string();
        ProxyDelayService.logLong(TAG, TAG + "/convert() : responseString = " + response);
        // The decoded text must be JSON that the adapter can parse, or fromJson throws.
        String decrypt = xorDecrypt(response, "XOR_KEY_PLACEHOLDER", "utf-8");
        ProxyDelayService.logLong(TAG, TAG + "/convert() : decrypt = " + decrypt);
        return adapter.fromJson(decrypt);
    }

    /**
     * xor解密
     *
     */
    public static String xorDecrypt(String sourceData, String key, String format) throws UnsupportedEncodingException {
        byte[] keyBytes = key.getBytes("utf-8");
        byte[] dbytes = Base64.decode(sourceData, Base64.DEFAULT);
        // Each key byte is XORed into every data byte in turn. Because XOR is associative, this
        // equals one pass with the XOR of all key bytes; key bytes 0x41 and 0x42 apply 0x03 to
        // each byte.
        for (byte keyByte : keyBytes) {
            for (int j = 0; j < dbytes.length; j++) {
                dbytes[j] ^= keyByte;
            }
        }
        String ret;
        // format picks the output: utf-8 returns text, base64 re-encodes the XORed bytes, and
        // anything else throws.
        if (format.equalsIgnoreCase("utf-8")) {
            ret = new String(dbytes, "utf-8");
        } else if (format.equalsIgnoreCase("base64")) {
            ret = Base64.encodeToString(dbytes, Base64.DEFAULT);
        } else {
            throw new RuntimeException("unsupport format");
        }
        return ret;
    }
}
