package com.galtenor.kxqp.gs.ui.medal.model;

/**
 * The user's game currency after claiming a task prize, and in the mall result.
 */
public class PrizeResult {
    public int haveOcurrency;

    @Override
    public String toString() {
        return "PrizeResult{haveOcurrency=" + haveOcurrency + '}';
    }
}
