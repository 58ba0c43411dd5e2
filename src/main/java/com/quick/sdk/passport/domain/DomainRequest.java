/*
 * Gson body sent to the backup-domain endpoint: the host that failed and the error text.
 */
package com.quick.sdk.passport.domain;

import com.google.gson.annotations.SerializedName;

public class DomainRequest {
    @SerializedName("domain")
    public String domain;

    @SerializedName("exception")
    public String exception;

    @SerializedName("productId")
    public String productId;

    public DomainRequest(String domain, String exception) {
        this.domain = domain;
        this.exception = exception;
        // productId is fixed to the text "6000" for every request.
        this.productId = String.valueOf(6000);
    }
}
