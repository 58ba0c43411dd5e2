package com.galtenor.kxqp.database;

/**
 * Looks up the ID of the item at a given position.
 */
public interface IdLookup {
    /**
     * @return the ID of the item at the given position
     */
    long getIdAt(int index);
}
