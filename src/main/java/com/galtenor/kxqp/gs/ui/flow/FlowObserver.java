package com.galtenor.kxqp.gs.ui.flow;

/**
 * Told of flow changes by FlowConfigHelper: data is the helper itself after a config change, or
 * the flow totals (a Map of key to bytes) after a flow change.
 */
public interface FlowObserver {
    void update(Object data);
}
