package com.galtenor.kxqp.api.response;

/**
 * The server's answer to the first-upgrade report of the vivo store channel; result 1 means it
 * was recorded.
 */
public class VIVOUpdateOfficialUploadResponse {
    public int result;
}
