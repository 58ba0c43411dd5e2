/*
 * Stand-in for the Google Play in-app billing helper (IabHelper), which no registry serves and whose
 * billing service isn't here: setup, inventory queries and purchase flows all answer
 * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, so nothing is bought or owned.
 */
package com.galtenor.kxqp.util.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String UNAVAILABLE = "Billing service unavailable in this build";

    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Releases the helper; it may not be used afterwards. */
    public void dispose() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void startSetup(SetupFinishedListener listener) {
        checkNotDisposed();
        if (listener != null) {
            listener.onSetupFinished(unavailable());
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryListener listener) throws AsyncInProgressException {
        checkNotDisposed();
        if (listener != null) {
            listener.onQueryInventoryFinished(unavailable(), null);
        }
    }

    public void startPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener,
                                  String extraData) throws AsyncInProgressException {
        checkNotDisposed();
        if (listener != null) {
            listener.onPurchaseFinished(unavailable(), null);
        }
    }

    /** No purchase flow was started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE);
    }

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }
}
