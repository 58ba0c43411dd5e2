/*
 * Check source: requestCheck starts a check and getCheckResult emits its Boolean outcome.
 */
package com.galtenor.kxqp.community.helper.reply;

import androidx.lifecycle.LiveData;

public interface TrashWordsRepository {
    LiveData<Boolean> getCheckResult();

    void requestCheck(String content);
}
