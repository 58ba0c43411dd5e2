package com.quick.sdk.slice.update;

/**
 * The server's answer to a plug-in update check; SliceTask only keeps it as the check's result.
 */
public class UpdateInfo {
}
