/*
 * Keeps a replacement host for each original domain, shared through the static fetchers map and
 * persisted in the "domain_fetcher" preferences as original-to-replacement pairs. getFetcher loads
 * those pairs once and then hands out one cached fetcher per name, and DomainInterceptor reads its
 * getDomain on each request. After a connection failure the interceptor calls refresh, which
 * begins a pending update on domainValue and asks the backup-domain endpoint for a new host. If
 * that request fails, the endpoint's own host is first replaced from the service-domain file and
 * the request is sent again.
 */
package com.quick.sdk.passport.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.observable.Connectivity;
import com.zero.support.core.observable.PendingValue;
import com.zero.support.core.observable.ValueObserver;
import com.zero.support.core.task.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DomainFetcher {

    public static final Map<String, DomainFetcher> fetchers = new HashMap<>();

    /**
     * Current host for domainName; refresh calls begin on it, and each branch of the fetch
     * callbacks then either sets a host or calls end.
     */
    private final PendingValue<String> domainValue;
    private final String domainName;
    /**
     * volatile because it is written inside response callbacks and read by the interceptor; true
     * when the host came from a differing stored pair or from an answer with flag 1.
     */
    private volatile boolean fromBackup;

    /**
     * domainValue starts at the original name and a differing value is set over it, so getDomain
     * returns value.
     */
    public DomainFetcher(String domain, String value, boolean backupDomain) {
        domainValue = new PendingValue<>(domain, true);
        if (!TextUtils.equals(domain, value)) {
            domainValue.set(value);
        }
        domainName = domain;
        fromBackup = backupDomain;
    }

    public boolean isFromBackup() {
        return fromBackup;
    }

    /**
     * String.valueOf turns each stored entry into text; a stored pair X to Y yields a fetcher
     * returning Y with fromBackup true, while X to X yields X and false.
     */
    private static void loadAll() {
        SharedPreferences pref = AppContext.getApplication().getSharedPreferences("domain_fetcher", Context.MODE_PRIVATE);
        synchronized (fetchers) {
            Map<String, ?> map = pref.getAll();
            Set<String> keys = map.keySet();
            for (String domainName : keys) {
                String value = String.valueOf(map.get(domainName));
                fetchers.put(domainName, new DomainFetcher(domainName, value, !TextUtils.equals(domainName, value)));
            }
        }
    }

    private static void saveDomain(String domain, String value) {
        SharedPreferences pref = AppContext.getApplication().getSharedPreferences("domain_fetcher", Context.MODE_PRIVATE);
        pref.edit().putString(domain, value).apply();
    }

    private static void removeDomain(String value) {
        SharedPreferences pref = AppContext.getApplication().getSharedPreferences("domain_fetcher", Context.MODE_PRIVATE);
        pref.edit().remove(value).apply();
    }

    private static boolean loaded;

    /**
     * The first call loads storage under the same lock as the map. An unknown name gets a fetcher
     * mapping it to itself with fromBackup false, cached so later calls share it; the result is
     * never null.
     */
    public static DomainFetcher getFetcher(String domain) {
        synchronized (fetchers) {
            if (!loaded) {
                loadAll();
                loaded = true;
            }
            DomainFetcher fetcher = fetchers.get(domain);
            if (fetcher == null) {
                fetcher = new DomainFetcher(domain, domain, false);
                fetchers.put(domain, fetcher);
            }
            return fetcher;
        }
    }

    public String getDomain() {
        return domainValue.get();
    }

    public void setDomain(String domain) {
        domainValue.set(domain);
    }

    private void fetch(final DomainRequest request) {
        ApiManager2.create(DomainApi.class)
                .fetchBackupDomain(request)
                .subscribe(new ValueObserver<Response<BackupDomain>>() {
                    @Override
                    public void onChanged(Response<BackupDomain> response) {
                        // A usable host is applied at once, but only with flag 1 is it marked as
                        // backup-sourced and persisted, so a disabled answer lasts only until the
                        // process ends.
                        if (response.isSuccess()
                                && response.getData() != null
                                && !TextUtils.isEmpty(response.getData().backupDomain)) {
                            domainValue.set(response.getData().backupDomain);
                            if (response.getData().isEnabled()) {
                                fromBackup = true;
                                DomainFetcher.saveDomain(domainName, response.getData().backupDomain);
                            }
                        } else if (response.isSuccess() && response.getData() != null) {
                            // The service answered without a host. The original name is set if
                            // domainValue reports nothing set, and with flag 1 the stored pair is
                            // erased so the next start uses the original domain.
                            if (!domainValue.isSet()) {
                                setDomain(domainName);
                            }
                            if (response.getData().isEnabled()) {
                                fromBackup = true;
                                removeDomain(domainName);
                            }
                            domainValue.end();
                        } else {
                            // 备用域名接口请求失败时，先获取服务域名，再重新请求备用域名
                            if (Connectivity.isConnected(
                                    AppContext.getPrefs().connectivity().getValue()
                            )) {
                                // Relocates the backup-domain endpoint first; the service-domain
                                // host is trusted by DomainInterceptor, so this call is neither
                                // rewritten nor retried.
                                ApiManager2.create(DomainApi.class)
                                        .fetchServiceDomains()
                                        .subscribe(new ValueObserver<Response<ServiceDomain>>() {
                                            @Override
                                            public void onChanged(Response<ServiceDomain> response) {
                                                if (
                                                        response != null
                                                                && response.getData() != null
                                                                && !TextUtils.isEmpty(response.getData().serviceDomain)
                                                ) {
                                                    // Marked backup-domain requests are rewritten to
                                                    // this fetcher's host, so updating and persisting it
                                                    // sends the retry below, and later starts, to the
                                                    // host from the file.
                                                    DomainFetcher fetcher = DomainFetcher.getFetcher("domain.passport.example");
                                                    if (fetcher != null) {
                                                        fetcher.setDomain(response.getData().serviceDomain);
                                                    }
                                                    DomainFetcher.saveDomain("domain.passport.example", response.getData().serviceDomain);
                                                    // Retried once with the same request; a failure here
                                                    // just ends the update.
                                                    ApiManager2.create(DomainApi.class).fetchBackupDomain(request)
                                                            .subscribe(new ValueObserver<Response<BackupDomain>>() {
                                                                @Override
                                                                public void onChanged(Response<BackupDomain> response) {
                                                                    if (response.isSuccess()
                                                                            && response.getData() != null
                                                                            && !TextUtils.isEmpty(response.getData().backupDomain)
                                                                    ) {
                                                                        domainValue.set(response.getData().backupDomain);
                                                                        if (response.getData().isEnabled()) {
                                                                            fromBackup = true;
                                                                            DomainFetcher.saveDomain(domainName, response.getData().backupDomain);
                                                                        }
                                                                    } else {
                                                                        domainValue.end();
                                                                    }
                                                                }
                                                            });
                                                } else if (
                                                        response != null
                                                                && response.getData() != null
                                                                && response.getData().serviceDomain != null
                                                ) {
                                                    // The file gave an empty host: the endpoint's stored
                                                    // redirect is undone, and this fetcher's update ends
                                                    // unchanged.
                                                    DomainFetcher fetcher = DomainFetcher.getFetcher("domain.passport.example");
                                                    if (fetcher != null) {
                                                        fetcher.setDomain("domain.passport.example");
                                                    }
                                                    DomainFetcher.removeDomain("domain.passport.example");
                                                    domainValue.end();
                                                } else {
                                                    // No usable file answer: fall back to the original
                                                    // name if nothing is set.
                                                    if (!domainValue.isSet()) {
                                                        setDomain(domainName);
                                                    }
                                                    domainValue.end();
                                                }
                                            }
                                        });
                            } else {
                                // Offline, so there is no second lookup; the update ends with the
                                // host as it was.
                                domainValue.end();
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing unless peek still equals the host the caller failed on. When another caller has
     * already moved this fetcher from X to Y, a caller passing X returns at once and reads Y
     * afterwards. Synchronized so the check and begin happen together.
     */
    public synchronized void refresh(DomainRequest request, String domain) {
        if (!TextUtils.equals(domainValue.peek(), domain)) {
            return;
        }
        domainValue.begin();
        fetch(request);
    }

    /**
     * Called by DomainInterceptor when the retried request still cannot resolve a host and the
     * host isn't backup-sourced.
     */
    public synchronized void markFailed() {
        domainValue.end();
    }
}
