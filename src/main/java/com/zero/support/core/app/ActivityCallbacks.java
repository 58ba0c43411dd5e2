/*
 * Joins FragmentHost's Filter and Factory interfaces into one type, adding no members of its own.
 */
package com.zero.support.core.app;

public interface ActivityCallbacks extends FragmentHost.Filter, FragmentHost.Factory {
}
