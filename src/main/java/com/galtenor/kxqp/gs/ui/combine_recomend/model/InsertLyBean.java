package com.galtenor.kxqp.gs.ui.combine_recomend.model;

/**
 * The interstitial ad answer of ApiService; no caller reads its fields.
 */
public class InsertLyBean {
}
