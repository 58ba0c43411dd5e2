/*
 * Holds process-wide Application state that init sets up once: the Application, a preferences
 * directory, an ObservableStore, a FileStore loader and one toast channel. Getters return null
 * until init runs. showToast feeds appEvents from any thread, and the observer registered in init
 * turns each value into a short toast.
 */
package com.zero.support.core;

import android.app.Application;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.zero.support.core.app.ActivityHolder;
import com.zero.support.core.observable.ObservableStore;
import com.mibelor.lysdk.app.base.SingleLiveEvent;
import com.zero.support.core.store.FileStore;
import com.zero.support.core.task.ValueCache;

import java.io.File;

public class AppContext {
  private static Application appContext;
  /** Same as getApplication(); Kotlin callers read it as AppContext.application. */
  public static Application application;
  private static File preferencesDir;
  private static ValueCache<String, FileStore> fileCache;
  private static final SingleLiveEvent<Object> appEvents = new SingleLiveEvent<>();
  private static Toast toast;
  private static ObservableStore prefs;

  public static void init(Application context, boolean webViewSupport) {
    // A repeat call with the same Application stops here; a different instance runs the whole
    // setup again, including another observeForever.
    if (appContext == context) {
      return;
    }
    appContext = context;
    application = context;
    preferencesDir = new File(context.getFilesDir(), "preferences");
    prefs = new ObservableStore();
    // observeForever has no lifecycle owner, so the observer stays for the process's life;
    // cancelling first lets a burst show only the newest message, and null just hides the current
    // toast.
    appEvents.observeForever(new Observer<Object>() {
      @Override
      public void onChanged(Object o) {
        if (toast != null) {
          toast.cancel();
        }
        if (o != null) {
          toast = Toast.makeText(context, String.valueOf(o), Toast.LENGTH_SHORT);
          toast.show();
        }
      }
    });
    fileCache = new ValueCache<>(new ValueCache.Loader<String, FileStore>() {
      @Override
      public FileStore load(String key) {
        // A key starting with "/" is an absolute path used as given; any other key, such as
        // "user", resolves to preferences/user under getFilesDir().
        if (key.startsWith("/")) {
          return new FileStore(new File(key));
        }
        return new FileStore(new File(preferencesDir, key));
      }
    });
    if (webViewSupport) {
      ActivityHolder.init();
    }
  }

  public static ObservableStore getPrefs() {
    return prefs;
  }

  public static Application getApplication() {
    return appContext;
  }

  // Other names the callers use for getApplication.

  public static Application getContext() {
    return appContext;
  }

  public static Application getAppContext() {
    return appContext;
  }

  public static Application get() {
    return appContext;
  }

  public static Application currentApplication() {
    return appContext;
  }

  /**
   * LiveData.setValue may only run on the main thread; other threads use postValue, where several
   * posts before delivery collapse into the last one.
   */
  public static void showToast(Object message) {
    if (ThreadUtils.isMainThread()) {
      appEvents.setValue(message);
    } else {
      appEvents.postValue(message);
    }
  }
}
