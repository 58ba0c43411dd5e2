package com.mibelor.lysdk.app;

import com.mibelor.lysdk.app.base.HintFragment;

/**
 * The anti-addiction hint a game asks for (a {@link com.mibelor.lysdk.engine.StubRequest#TYPE_DIALOG}
 * request): shows the {@link com.mibelor.lysdk.engine.event.IndulgenceEvent} the
 * {@link com.mibelor.lysdk.engine.IndulgenceEngine} posted.
 */
public class IndulgenceFragment extends HintFragment {
}
