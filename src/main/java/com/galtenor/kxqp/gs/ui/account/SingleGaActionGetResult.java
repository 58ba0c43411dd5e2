package com.galtenor.kxqp.gs.ui.account;

/**
 * Answer to taking the gift of one step of the Google-account offer: getState 1 means it was given;
 * giftType (0 login, 1 buy) is set on the client.
 */
public class SingleGaActionGetResult {
    public int getState;
    public int giftType;

    @Override
    public String toString() {
        return "SingleGaActionGetResult{getState=" + getState + ", giftType=" + giftType + '}';
    }
}
