/*
 * Keeps a SearchResultFragment in step with three outside sources: a login broadcast, SwitchConfig
 * changes, and package added or removed items posted on RxBus. register() wires all three, and
 * unregister() removes them again, so every register call needs a matching unregister on the same
 * context. A switch change reloads the fragment's data. Package items are moved to the main thread
 * and then add or remove a native app in the fragment. The login broadcast calls launchApp, which
 * only acts once appInfo is set.
 */
package com.galtenor.kxqp.gs.ui.search.result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.gs.bean.NativeAppInfo;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.search.model.SearchModels;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SearchResultRefreshListener extends BroadcastReceiver implements SwitchConfig.SwitchChangeListener {

    private Context context;
    private SearchResultFragment fragment;
    private GaltenorAppInfo appInfo;

    public SearchResultRefreshListener(SearchResultFragment fragment) {
        this.fragment = fragment;
        // The fragment must already be attached when this is built, because its context is
        // captured once here and used by every later register and unregister call.
        this.context = fragment.getContext();
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        // The action is prefixed with the app's package name, and onReceive rebuilds the same
        // string to compare, so the two must change together.
        filter.addAction(context.getPackageName() + ".user_login_in");
        context.registerReceiver(this, filter);

        SwitchConfig.getInstance(context).addSwitchListener(this);
        // The subscription is kept so that unregister can dispose it; otherwise RxBus would keep
        // delivering items to this listener after unregister.
        disposable = RxBus.getInstance().toObservable(SearchModels.AppItem.class).subscribe(new Consumer<SearchModels.AppItem>() {
            @Override
            public void accept(SearchModels.AppItem appItem) throws Exception {
                handleItem(appItem);
            }

            public void handleItem(SearchModels.AppItem appItem) throws Exception {
                onPackageChanged(appItem);
            }
        });
    }

    public void unregister() {
        context.unregisterReceiver(this);
        SwitchConfig.getInstance(context).removeSwitchListener(this);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Compares against the stored context's package name, not the receiver parameter's, so it
        // matches the filter built in register.
        if (intentAction.equals(this.context.getPackageName() + ".user_login_in")) {
            launchApp();
        }
    }

    @Override
    public void onSwitchChanged() {
        fragment.reloadData();
    }

    private void launchApp() {
        // Does nothing until appInfo is set; after that, the launch goes through
        // SubscribeInterceptor with null and 0 as the last two arguments.
        if (appInfo == null) {
            return;
        }
        SubscribeInterceptor.subscribe(context, appInfo, null, 0);
    }

    //包安装卸载改变时通知
    private Disposable disposable;
    private void onPackageChanged(SearchModels.AppItem appItem) {
        if(appItem == null || appItem.appInfo == null) return;
        final NativeAppInfo info = appItem.appInfo;
        final String label = appItem.label;
        // The fragment list is changed on the main thread, because the RxBus item may arrive on
        // whatever thread posted it.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // Any label other than these two is ignored.
                if("added_package".equals(label)){//安装了新应用
                    fragment.addNativeApp(info);
                }else if("removed_package".equals(label)){//应用卸载
                    fragment.removeNativeApp(info);
                }
            }
        });
    }
}
