package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;

import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.newappstore.repository.NewStoreRepository;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns server app entries into the app infos download buttons work on (merged onto the local
 * entry of the same package, as the store does).
 */
public class AppInfoConverter {
    private final Context context;

    private AppInfoConverter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppInfoConverter getInstance(Context context) {
        return new AppInfoConverter(context);
    }

    /** Null or empty input gives an empty list; entries that cannot be merged are left out. */
    public List<GaltenorAppInfo> convert(List<AppInfo> list) {
        List<GaltenorAppInfo> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (AppInfo appInfo : list) {
            GaltenorAppInfo info = NewStoreRepository.getGaltenorAppInfo(context, appInfo);
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }
}
