/*
 * Sends form-encoded POST requests and reports the outcome in a NetResponse instead of throwing.
 * post signs each body with an MD5 digest of the body plus a fixed salt, sent in a "token" header.
 * It then writes the body and reads the reply only on HTTP 200. md5 and bytes2hex02 turn that
 * digest into a lowercase 32-character hex token.
 */
package com.example.searchlibrary;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetworkUtil {
    /**
     * Result of post. httpCode stays 0 unless a status code was read or a timeout set it to -1.
     * httpResponse is null unless the status was 200. errMsg is set only when an exception was
     * caught.
     */
    public static class NetResponse {
        public int httpCode;
        public String httpResponse;
        public String errMsg;
    }

    static public NetResponse post(String strUrl, String input) {
        NetResponse response = new NetResponse();

        URL url = null;
        HttpURLConnection urlConnection = null;
        DataOutputStream dos = null;
        BufferedReader reader = null;

        try {
            url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Accept-Language", "en-US");
            // The token covers exactly the bytes written below, so the body must not change after
            // this point.
            String token = md5(input + "YOUR_TOKEN_SALT");
            urlConnection.setRequestProperty("token", token);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);

            urlConnection.connect();

            dos = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes keeps only the low 8 bits of each char, so input should be ASCII text,
            // such as already URL-encoded form data.
            dos.writeBytes(input);
            dos.flush();
            dos.close();

            // getResponseCode returns the status. Any status other than 200 leaves httpResponse
            // null without setting errMsg.
            if (200 == (response.httpCode = urlConnection.getResponseCode())) {
                StringBuffer sb = new StringBuffer();
                String line = new String();
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    // Every line, including the last, gets a trailing newline.
                    sb.append(line).append("\n");
                }
                reader.close();
                response.httpResponse = sb.toString();
            }
        } catch (MalformedURLException e) {
            response.errMsg = e.getMessage() + " " + strUrl;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            // A connect or read timeout is marked with -1, so callers can tell it apart from other
            // I/O errors. Those errors keep the last code read, or 0.
            response.httpCode = -1;
            response.errMsg = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            response.errMsg = e.getMessage();
            e.printStackTrace();
        } finally {
            // On success the streams are already closed; closing them again here covers exits that
            // skipped those calls.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }

    public static String md5(String text) {
        MessageDigest msgDigest = null;
        try {
            msgDigest = MessageDigest.getInstance("md5"); // 32位加密
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        byte[] bytes = msgDigest.digest(text.getBytes());
        return bytes2hex02(bytes);
    }

    public static String bytes2hex02(byte[] bytes){
        StringBuilder sb = new StringBuilder();

        String tmp = null;
        for( byte b: bytes){
            // 将每个字节与0xFF进行与运算
            tmp = Integer.toHexString(b & 0XFF);
            // A single digit, such as 0x0a giving "a", is padded to "0a". Each byte then yields
            // two characters, so a 16-byte MD5 digest yields 32.
            if ( tmp.length() == 1 ){
                sb.append("0" + tmp);
            }else {
                sb.append(tmp);
            }
        }
        return sb.toString();
    }
}
