package com.galtenor.kxqp.gs.ui.medal.adapter.listener;

/**
 * Told how much game currency an exchange spent, so the page can lower the shown balance.
 */
public interface CurrencyConsumeListener {
    void onConsume(int count);
}
