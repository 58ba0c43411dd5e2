package com.galtenor.kxqp.gs.newappstore.theme;

import android.content.Context;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.gs.util.LogUtil2;

/**
 * Keeps the new app store's per-user state in step with the account. The bought-app records
 * (AppRepository's purchase table) belong to the signed-in user: refresh drops them, so the
 * store and detail pages ask StoreRepository.queryAppBuy again for the next user.
 */
public class AppStoreManager {
    private static final String TAG = "AppStoreManager";

    private static volatile AppStoreManager instance;

    public static AppStoreManager getInstance() {
        if (instance == null) {
            synchronized (AppStoreManager.class) {
                if (instance == null) {
                    instance = new AppStoreManager();
                }
            }
        }
        return instance;
    }

    private AppStoreManager() {
    }

    /**
     * @param onDone  run on the worker thread when the records are dropped; may be null
     * @param reason  why the store is refreshed (2: the user logged out)
     */
    public void refresh(final Runnable onDone, final Context context, final int reason) {
        LogUtil2.d(TAG, "refresh reason " + reason);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                AppRepository.getInstance(context).clearAppBuys();
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }
}
