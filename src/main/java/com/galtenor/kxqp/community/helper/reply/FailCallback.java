/*
 * Single-method hook; CheckSensitiveWordsAction calls onFail just before it proceeds.
 */
package com.galtenor.kxqp.community.helper.reply;

public interface FailCallback {
    void onFail();
}
