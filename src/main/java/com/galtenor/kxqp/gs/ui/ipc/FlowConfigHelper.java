package com.galtenor.kxqp.gs.ui.ipc;

public enum FlowConfigHelper {
    INSTANCE;

    public String infoId;

    /**
     * Clears to an empty string, not null.
     */
    public static void resetInfoId() {
        INSTANCE.infoId = "";
    }

    @Override
    public String toString() {
        return "FlowConfigHelper{" +
                ", infoid='" + infoId + '\'' +
                '}';
    }
}
