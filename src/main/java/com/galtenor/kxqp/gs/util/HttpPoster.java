/*
 * Posts a string body to a URL on a new background thread and passes the outcome back through a
 * Handler. A single shared instance comes from getInstance. Its Handler is bound to the Looper of
 * the thread that first creates that instance, so callbacks run on that thread. Each post call
 * starts its own thread and delivers exactly one callback. onSuccess fires only for status 200
 * with a non-empty body; every other outcome, including exceptions, goes to onFailure.
 */
package com.galtenor.kxqp.gs.util;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
    private static HttpPoster instance = null;

    /**
     * The no-argument Handler constructor binds to the current thread's Looper. This means the
     * first caller of getInstance must be on a thread that has a Looper, usually the main thread.
     */
    Handler handler = new Handler();

    public interface ResponseCallback {
        public void onSuccess(String info);
        public void onFailure(String message);
    }

    private HttpPoster(){

    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
     * exists, and the inner check stops two racing threads from both constructing one.
     */
    public static HttpPoster getInstance(){
        if (instance == null){
            synchronized (HttpPoster.class){
                if (instance == null){
                    instance = new HttpPoster();
                }
            }
        }
        return instance;
    }

    /**
     * 在子线程中发送 POST 请求，结果在 handler 所在线程回调
     * @param url 请求地址
     * @param body 请求体
     * @param callback 结果回调
     */
    public void post(final String url, final String body, final ResponseCallback callback){

        // A new thread is started for every request, with no pooling, queueing or cancellation, so
        // concurrent calls run in parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    // Read and connect timeouts are each 30000 ms; exceeding either throws and
                    // ends in onFailure through the catch block.
                    conn.setReadTimeout(30000);
                    conn.setConnectTimeout(30000);
                    conn.setDoOutput(true);

                    String data = body;
                    OutputStream outStream = conn.getOutputStream();
                    // The body is encoded with the platform default charset. A null body throws
                    // here and is reported as an exception failure.
                    outStream.write(data.getBytes());
                    outStream.flush();
                    outStream.close();

                    int responseCode = conn.getResponseCode();
                    // Only exactly 200 counts as success, so 201 or 204 are reported as failures
                    // with their code.
                    if(responseCode==200){
                        InputStream inputStream = conn.getInputStream();
                        String info = readStream(inputStream);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // readStream returns an empty string when reading fails, so a read
                                // error after a 200 reaches the caller as the "info is null"
                                // failure.
                                if(!TextUtils.isEmpty(info)) {
                                    callback.onSuccess(info);
                                }else{
                                    callback.onFailure("info is null");
                                }
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("startSearch status is " + responseCode);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Catches every exception from URL parsing, connecting, writing or reading,
                    // and forwards its message to onFailure on the handler thread.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("Find exception " + e.getMessage());
                        }
                    });
                }finally {
                    // Runs after the callback is posted but not necessarily after it has run; the
                    // callbacks only receive strings, so they do not depend on the connection.
                    if(conn!=null) conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks until read returns -1, then decodes
     * it with the default charset. If any exception occurs before decoding, it returns an empty
     * string.
     */
    private String readStream(InputStream inputStream) {
        String result = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte [] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            inputStream.close();
            result = bos.toString();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("OkNetUtil", "getStringFromInputStream exception");
        }
        return result;
    }
}
