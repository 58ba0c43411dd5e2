/*
 * Single-method hook called by CheckTrashWordsAction and TrashWordsInterceptor when they finish.
 */
package com.galtenor.kxqp.community.helper.reply;

public interface SuccessCallback {
    void onDone();
}
