/*
 * Points each outgoing request at the host DomainFetcher holds, and after a failed connection
 * refreshes that host and tries once more. Requests with a baseUrl:backupDomain header lose the
 * header and have their whole host replaced. Other untrusted requests have their root domain
 * replaced. Only unmarked, untrusted requests failing with UnknownHostException or
 * ConnectException while Connectivity reports a connection get the refresh and second attempt.
 */
package com.quick.sdk.passport.domain;

import android.text.TextUtils;
import android.util.Log;

import com.zero.support.core.AppContext;
import com.zero.support.core.observable.Connectivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DomainInterceptor implements Interceptor {
    public static final DomainInterceptor INSTANCE = new DomainInterceptor();

    /**
     * Hosts excluded from root-domain rewriting and from the retry, filled by the constructor and
     * addHost.
     */
    private final Set<String> trustedHosts = new HashSet<>();

    private DomainInterceptor() {
        addHost("domain.passport.example");//原始域名也需要加入黑名单，否则在获取第一次请求域名时会被拦截
        addHost("dm.storage.example");//原始域名也需要加入黑名单，否则在获取第一次请求域名时会被拦截
    }

    public void addHost(String host) {
        trustedHosts.add(host);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request rawRequest = chain.request();
        HttpUrl url = rawRequest.url();
        String host = url.host();
        boolean isBackupDomain = trustedHosts.contains(host);
        List<String> markList = rawRequest.headers("baseUrl");
        DomainFetcher fetcher = null;
        String rootHost = null;
        String mHost = null;
        if (markList != null && markList.size() > 0) {
            rawRequest = rawRequest.newBuilder().removeHeader("baseUrl").build();
            // A marked request is also excluded from retry, and its fetcher is keyed by the full
            // host, not the root.
            if (TextUtils.equals(markList.get(0), "backupDomain")) {
                isBackupDomain = true;
                fetcher = DomainFetcher.getFetcher(host);
                mHost = fetcher.getDomain();
                if (!TextUtils.equals(host, mHost)) {
                    rawRequest = rawRequest.newBuilder()
                            .url(url.newBuilder().host(mHost).build())
                            .build();
                }
            }
        }
        if (!isBackupDomain) {
            // Drops the first label: a.b.c gives b.c, and a host without a dot gives indexOf -1,
            // so the whole host becomes the key.
            rootHost = host.substring(host.indexOf('.') + 1);
            fetcher = DomainFetcher.getFetcher(rootHost);
            mHost = fetcher.getDomain();
            if (!TextUtils.equals(rootHost, mHost)) {
                Log.i("http", "found new domain : " + mHost + "  for " + rootHost);
                // String.replace swaps every occurrence, so a.b.c with b.c mapped to d.e becomes
                // a.d.e.
                rawRequest = rawRequest.newBuilder()
                        .url(url.newBuilder().host(host.replace(rootHost, mHost)).build())
                        .build();
            }
        }
        try {
            return chain.proceed(rawRequest);
        } catch (IOException e) {
            boolean retry = (e instanceof UnknownHostException) || (e instanceof ConnectException);
            if (!isBackupDomain && retry) {
                if (!Connectivity.isConnected(
                        AppContext.getPrefs().connectivity().getValue()
                )) {
                    throw e;
                }
                String message = com.zero.support.core.task.Response.error(-1, e).getMessage();
                // mHost is both the failed domain reported to the service and the expected current
                // host, so a fetcher another request already moved is not refreshed again.
                fetcher.refresh(new DomainRequest(
                        mHost,
                        message
                ), mHost);
                String newHost = fetcher.getDomain();
                if (!TextUtils.equals(mHost, newHost)) {
                    Log.w("http", "occur error and found new domain : " + newHost + "  for " + rootHost);
                    // Built from the original url, so the replacement applies to the original host
                    // rather than to the host just tried.
                    rawRequest = rawRequest.newBuilder()
                            .url(url.newBuilder().host(host.replace(rootHost, newHost)).build())
                            .build();
                }
                // A second failure propagates; an UnknownHostException also ends the fetcher's
                // pending update unless its host is backup-sourced.
                try {
                    return chain.proceed(rawRequest);
                } catch (UnknownHostException unknownHostException) {
                    if (!fetcher.isFromBackup()) {
                        fetcher.markFailed();
                    }
                    throw unknownHostException;
                }
            } else {
                throw e;
            }
        }
    }
}
