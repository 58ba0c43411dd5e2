package com.galtenor.kxqp.gs.ui.combine_recomend.model;

/**
 * The splash ad answer of ApiService; no caller reads its fields.
 */
public class SplashLyBean {
}
