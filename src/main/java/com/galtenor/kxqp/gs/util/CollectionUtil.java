package com.galtenor.kxqp.gs.util;

/**
 * The null-safe emptiness checks of {@link ListUtil}, under the name some callers use.
 */
public class CollectionUtil extends ListUtil {
}
