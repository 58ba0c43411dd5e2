package com.galtenor.kxqp.ui.detail;

/**
 * Receives the answer of a detail-page check, or its failure message.
 */
public interface DetailCallback {
    void onSuccess(String res);

    void onFailure(String res);

}
