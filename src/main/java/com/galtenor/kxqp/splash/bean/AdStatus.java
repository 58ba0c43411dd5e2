package com.galtenor.kxqp.splash.bean;

/**
 * Where one parallel ad request stands: waiting for its turn, requested, loaded, answered with no
 * ad, or timed out.
 */
public enum AdStatus {
    WAITING,
    STARTED,
    LOAD_SUCCESS,
    NO_AD,
    OUTTIME
}
