package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.view.View;

public class ViewFinder {
  private String packageName;
  private static volatile ViewFinder instance = null;
  
  private ViewFinder(Context context) {
    this.packageName = context.getPackageName();
  }

  /**
   * Volatile plus double-checked locking creates one instance. The application context is used
   * when available so the singleton does not hold an Activity.
   */
  public static ViewFinder getInstance(Context context) {
    if (instance == null) {
      synchronized (ViewFinder.class) {
        if (instance == null) {
          Context appContext = context.getApplicationContext();
          if (appContext == null) {
            appContext = context;
          }
          instance = new ViewFinder(appContext);
        }
      }
    }
    return instance;
  }

  /**
   * The id is resolved by name through the view's own context. Returns null when providedView is
   * null or nothing matches.
   */
  public View findViewByName(String viewName, View providedView) {
    View result = null;
    if (providedView != null) {
      result = providedView.findViewById(ResourceUtil2.getId(providedView.getContext(), viewName));
    }
    return result;
  }

  public View findViewByNameAndSetTag(View parent, String viewName, int tagInt) {
    if (parent == null) {
      return null;
    }
    View view = findViewByName(viewName, parent);
    if (view != null) {
      view.setTag(tagInt);
    }
    return view;
  }

  public static ViewFinder get(Context context) {
    return getInstance(context);
  }

  public static ViewFinder with(Context context) {
    return getInstance(context);
  }

  public static ViewFinder from(Context context) {
    return getInstance(context);
  }

  public View find(String viewName, View providedView) {
    return findViewByName(viewName, providedView);
  }

  public View findView(String viewName, View providedView) {
    return findViewByName(viewName, providedView);
  }
}
