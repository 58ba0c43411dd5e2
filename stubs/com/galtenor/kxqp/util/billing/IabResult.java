/*
 * Stand-in for the Google Play in-app billing helper (IabHelper and its result, inventory, purchase and
 * SKU classes), which no registry serves and whose billing service isn't here: every call answers
 * "billing unavailable", so nothing is bought or owned.
 */
package com.galtenor.kxqp.util.billing;

/** The outcome of a billing call: the billing response code and its message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
