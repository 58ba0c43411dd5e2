package com.mibelor.lysdk.app;

import com.mibelor.lysdk.app.base.HintFragment;

/**
 * The spending-limit hint of a refused pay request: shows the
 * {@link com.mibelor.lysdk.engine.event.PayLimitedEvent} the pay engine posted.
 */
public class PayLimitedFragment extends HintFragment {
}
