package com.galtenor.kxqp.gs.appstore.recommend.base;

/**
 * The loader behind a nested app row (CommonRefreshAdapter): the row keeps it while it pages.
 */
public interface RefreshListener {
}
