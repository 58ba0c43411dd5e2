package com.galtenor.kxqp.gs.repository;

import android.content.Context;

import com.android.spush.SPushDBHelper;

/**
 * The pushes this device has already received, as kept by the push store. The store is kept per
 * device, so every account sees the same records.
 */
public class PushRecordRepository {

    private static volatile PushRecordRepository instance;

    private final Context context;

    private PushRecordRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushRecordRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (PushRecordRepository.class) {
                if (instance == null) {
                    instance = new PushRecordRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * The largest push id received so far; 0 before any push.
     */
    public long getMaxPushId(int accountId) {
        return SPushDBHelper.getInstance(context).queryMaxId();
    }
}
