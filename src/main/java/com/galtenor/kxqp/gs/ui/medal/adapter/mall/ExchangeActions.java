package com.galtenor.kxqp.gs.ui.medal.adapter.mall;

/**
 * Results of an exchange in the game currency mall: success, refused (already exchanged or no
 * exchanges left) or failed with the server code (-1 for a local failure).
 */
public interface ExchangeActions {
    void onExchangeSuccess();

    void onExchangeRefused();

    void onExchangeFailed(int code);
}
