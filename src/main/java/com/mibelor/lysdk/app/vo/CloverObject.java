package com.mibelor.lysdk.app.vo;

import androidx.databinding.BaseObservable;

/**
 * The object a screen of the SDK shows: {@link com.mibelor.lysdk.engine.StubViewModel#postNavigation}
 * keeps it for the screen it opens, and the screen's binding observes it.
 */
public class CloverObject extends BaseObservable {
}
