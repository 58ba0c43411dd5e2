package com.galtenor.kxqp.gs.newappstore.mvp.contract;

/**
 * Loads the pages of the store's discover tab for a {@link StoreDataCallback}.
 */
public interface StorePresenter {
    /**
     * @param firstPage whether this is the first page of a new list
     * @param offset    page of the discover list to ask for
     * @param pageIndex how many times the list was refreshed
     */
    void load(boolean firstPage, int offset, int pageIndex);

    /** Drops the callback; results still on the way are discarded. */
    void release();
}
