package com.galtenor.kxqp.gs.launch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;

final class Preconditions {

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   */
  public static <T> T checkNotNull(T reference) {
    return checkNotNull(reference, "Argument must not be null");
  }

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   */
  public static <T> T checkNotNull(T reference, String message) {
    if (reference == null) {
      throw new NullPointerException(message);
    }
    return reference;
  }

  public static FragmentActivity requireFragmentActivity(Context context) {
    Activity activity = findActivity(context);
    if (activity == null) {
      throw new IllegalArgumentException("Unable to obtain a Activity for the context");
    } else if (!(activity instanceof FragmentActivity)) {
      throw new IllegalArgumentException("Must be a FragmentActivity");
    }
    return (FragmentActivity) activity;
  }

  private static Activity findActivity(Context context) {
    if (context instanceof Activity) {
      return (Activity) context;
    } else if (context instanceof ContextWrapper) {
      ContextWrapper contextWrapper = (ContextWrapper) context;
      return findActivity(contextWrapper.getBaseContext());
    }

    return null;
  }
}
