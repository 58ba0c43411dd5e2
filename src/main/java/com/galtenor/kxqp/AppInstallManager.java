package com.galtenor.kxqp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zero.support.core.AppContext;
import com.zero.support.core.observable.Observable;

/**
 * Remembers the package the system installer is installing for the app and hands the system's
 * package added/replaced broadcasts to observers (InstallActivity waits on them).
 */
public class AppInstallManager {
    private static final AppInstallManager INSTANCE = new AppInstallManager();

    private final Observable<Intent> packageObservable = new Observable<>();
    private String installingPackage;
    private boolean receiverRegistered;

    public static AppInstallManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setInstallingPackage(String packageName) {
        installingPackage = packageName;
    }

    public synchronized boolean isInstallingPackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && TextUtils.equals(packageName, installingPackage);
    }

    /** Registers the package receiver on first use; each broadcast becomes the new value. */
    public Observable<Intent> getPackageObservable() {
        synchronized (this) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addDataScheme("package");
                AppContext.getApplication().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        packageObservable.publish(intent);
                    }
                }, filter);
                receiverRegistered = true;
            }
        }
        return packageObservable;
    }
}
