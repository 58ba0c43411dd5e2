package com.galtenor.kxqp.ui.detail;

/**
 * Receives a value chosen on the detail page, or its clearing.
 */
public interface DetailCallback {
    void onValueSelected(String str);

    void onValueCleared(String moreCategoryName);

}
