package com.galtenor.kxqp.gs.ui.account;

/**
 * The "log in or buy a Google account to get VIP" offer of the user: whether it shows and how far
 * its login and buy steps are (0 not done, 1 done and gift due, 2 gift taken).
 */
public class GaActionBean {
    public int showSate;
    public int loginstate;
    public int buyState;
    /**
     * Set on the client: the user still has to pass the real-name check.
     */
    public boolean loginOP;

    @Override
    public String toString() {
        return "GaActionBean{showSate=" + showSate + ", loginstate=" + loginstate + ", buyState=" + buyState
                + ", loginOP=" + loginOP + '}';
    }
}
