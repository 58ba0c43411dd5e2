package com.mibelor.lysdk.base;

import android.os.Bundle;

/**
 * A value the SDK hands back to a game in a {@link Bundle}.
 */
public interface Bundleable {
    Bundle toBundle();
}
