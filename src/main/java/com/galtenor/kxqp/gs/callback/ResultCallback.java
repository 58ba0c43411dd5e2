/*
 * Groups ItemCallback: selection by integer id, plus click, pair, show, hide and failure events
 * carrying string data.
 */
package com.galtenor.kxqp.gs.callback;

public interface ResultCallback {
    interface ItemCallback {

        void onItemSelected(int itemId);

        void onItemClick(String data);

        void onItemPair(String data, String type);

        void onItemShow(String data);

        void onItemHide(String data);

        void onItemFail(String data);
    }
}
