package com.mibelor.lysdk.app.base;

import androidx.lifecycle.ViewModel;

/**
 * Base of the SDK's view models (the stub screen's {@link com.mibelor.lysdk.engine.StubViewModel}).
 */
public class CloverViewModel extends ViewModel {
}
