/*
 * Sends an HTTP POST with a string body on a new background thread and hands the outcome to a
 * callback on the thread whose Handler the shared instance holds. getInstance creates that single
 * instance lazily with double-checked locking, and the Handler is bound at that moment, so the
 * first caller's thread must have a Looper. postRequest writes the body and reads the reply
 * through readStream. Only status 200 with a non-empty body counts as success, and every other
 * path, exceptions included, ends in onFailure with a short message.
 */
package com.galtenor.kxqp.util;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * new Handler() binds to the Looper of the constructing thread, and since the instance is
     * created once, callbacks from every request are posted to whichever thread first called
     * getInstance.
     */
    Handler handler = new Handler();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile HttpUtil instance;

    private HttpUtil() {

    }

    public static HttpUtil getInstance() {
        if(instance == null) {
            synchronized (HttpUtil.class) {
                if(instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    public void post(String url, String info, HttpCallback callback) {
        postRequest(url, info, callback);
    }

    /**
     * Returns at once; each call starts its own thread, with no pooling or cancellation.
     */
    public void postRequest(final String url, final String info, final HttpCallback callback) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL postUrl = new URL(url);
                    conn = (HttpURLConnection) postUrl.openConnection();
                    conn.setRequestMethod("POST");
                    // Both timeouts are 30 * 1000 = 30000 ms; hitting either throws and is
                    // reported through the catch block.
                    conn.setReadTimeout(30*1000);
                    conn.setConnectTimeout(30*1000);
                    //允许向连接写入请求体
                    conn.setDoOutput(true);
                    // Uses the platform default charset; a null info throws here, and that ends up
                    // as a "Find exception" onFailure message.
                    byte[] mByte = info.getBytes();

                    //实例化一个输出流
                    OutputStream os = conn.getOutputStream();
                    //输出数据
                    os.write(mByte);
                    os.flush();
                    os.close();
                    //获得请求的相应码
                    final int responseCode = conn.getResponseCode();
                    // Only exactly 200 counts as success; any other status, such as 201 or 204,
                    // goes to the else branch with the code in the message.
                    if(responseCode == 200){
                        //成功的操作
                        InputStream is = conn.getInputStream();
                        final String resultInfo = readStream(is);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty body, including the "" that readStream returns after a
                                // read error, is reported as a failure.
                                if(!TextUtils.isEmpty(resultInfo)) {
                                    callback.onSuccess(resultInfo);
                                } else {
                                    callback.onFailure("info is null");
                                }

                            }
                        });
                    }else {
                        //处理错误
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("response status is " + responseCode);
                            }
                        });
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("Find exception " + e.getMessage());
                        }
                    });
                } finally {
                    if(conn != null) {
                        conn.disconnect();
                    }
                }

            }
        }.start();
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then decodes it
     * with the default charset; on any exception it logs and returns the empty string.
     */
    private String readStream(InputStream is){
        String result="";
        ByteArrayOutputStream baos = null;

        try{
            baos= new  ByteArrayOutputStream();
            int len=0;
            byte[] buf = new byte[1024];

            while ((len=is.read(buf))!=-1){
                baos.write(buf,0,len);
            }

            is.close();
            result=baos.toString();
            baos.close();
        }catch(Exception e){
            e.printStackTrace();

            Log.d("OkNetUtil", "getStringFromInputStream exception");

        }

        return result;
    }

    /**
     * Both methods are invoked through the Handler, never on the worker thread.
     */
    public interface  HttpCallback{
        void onSuccess(String result);
        void onFailure(String error);
    }
}
