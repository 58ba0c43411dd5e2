package com.galtenor.kxqp.gs.nozzle;

/**
 * Something that holds a view or a worker and lets go of it when its screen ends.
 */
public interface Releasable {
    void release();
}
