package com.mibelor.glide;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point that Glide's annotation processor generates for the app's {@link GlideConfig}
 * module: requests started here use the options that module sets.
 */
public final class GlideApp {
  private GlideApp() {
  }

  /**
   * @see Glide#with(Fragment)
   */
  @NonNull
  public static RequestManager with(@NonNull Fragment fragment) {
    return Glide.with(fragment);
  }
}
