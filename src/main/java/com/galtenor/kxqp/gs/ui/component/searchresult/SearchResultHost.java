/*
 * Implemented by the fragment so that cards can fetch the item callback.
 */
package com.galtenor.kxqp.gs.ui.component.searchresult;

public interface SearchResultHost {
    SearchItemCallback getItemCallback();
}
