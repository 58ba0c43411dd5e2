/*
 * Resolves host names for OkHttp within a time limit. Each lookup runs InetAddress.getAllByName
 * inside a FutureTask handed to ThreadPool.io, and the caller waits at most timeoutMillis for the
 * answer. Every failure, including the wait running out, reaches the caller as an
 * UnknownHostException whose cause is the original exception.
 */
package com.galtenor.kxqp.api;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

public class HttpDnsResolver implements Dns {
    private final String tag = "HttpDns";
    /**
     * Default wait of 10000 ms, kept by the no-argument constructor.
     */
    private long timeoutMillis = 10000L;

    public HttpDnsResolver(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public HttpDnsResolver() {

    }

    @Override
    public List<InetAddress> lookup(String hostName) throws UnknownHostException {
        if (TextUtils.isEmpty(hostName)) {
            throw new UnknownHostException("hostName null or empty");
        }
        try {
            FutureTask<List<InetAddress>> futureTask = new FutureTask<>(new Callable<List<InetAddress>>() {
                @Override
                public List<InetAddress> call() throws Exception {
                    return Arrays.asList(InetAddress.getAllByName(hostName));
                }
            });
            ThreadPool.io(futureTask);
            // Blocks the OkHttp caller. With the default, a host that has not resolved after 10
            // seconds ends in a TimeoutException, which becomes the UnknownHostException below.
            return futureTask.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(tag, "DNS Resolution Exception " + hostName);
            UnknownHostException unknownHostEx = new UnknownHostException("java.net.UnknownHostException: Unable to resolve host " + hostName);
            unknownHostEx.initCause(exception);
            throw unknownHostEx;
        }
    }
}
