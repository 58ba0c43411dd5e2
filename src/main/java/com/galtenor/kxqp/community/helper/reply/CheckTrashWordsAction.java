/*
 * Chain step that checks TimedCacheHelper.isArticleFresh on the text and suffix joined together. A
 * fresh match calls SuccessCallback.onDone, shows a toast and stops; otherwise the chain proceeds.
 */
package com.galtenor.kxqp.community.helper.reply;

import android.content.Context;

import com.galtenor.kxqp.community.helper.TimedCacheHelper;
import com.galtenor.kxqp.util.ToastUtil;

public class CheckTrashWordsAction implements ReplyInterceptor {
    private final Context context;
    private final String text;
    private final String suffix;
    private final SuccessCallback callback;

    public CheckTrashWordsAction(Context context, String text, String suffix, SuccessCallback callback) {
        this.context = context;
        this.text = text;
        this.suffix = suffix;
        this.callback = callback;
    }

    @Override
    public void intercept(ReplyChain callback) {
        // The key is plain concatenation, so text "ab" with suffix "c" is checked as "abc".
        if (TimedCacheHelper.isArticleFresh(text + suffix)) {
            if (this.callback != null)
                this.callback.onDone();
            ToastUtil.showToast(context, "");
        } else {
            callback.proceed();
        }
    }
}
