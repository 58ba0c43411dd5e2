package com.galtenor.kxqp.task.model.request;

/**
 * Request body of the Google account purchase status and supported pay method queries.
 */
public class BuyGoogleAccountStatusData extends RequestData {
    public String merOrderId;
    public int payMethod;

    @Override
    public String toString() {
        return "BuyGoogleAccountStatusData{merOrderId='" + merOrderId + "', payMethod=" + payMethod + '}';
    }
}
