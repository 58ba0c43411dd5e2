/*
 * Chain step that gates on TimedCacheHelper.isFresh for the text and suffix. A fresh match shows a
 * toast and stops there; otherwise FailCallback.onFail runs and the chain proceeds.
 */
package com.galtenor.kxqp.community.helper.reply;

import android.content.Context;

import com.galtenor.kxqp.community.helper.TimedCacheHelper;
import com.galtenor.kxqp.util.ToastUtil;

public class CheckSensitiveWordsAction implements ReplyInterceptor {
    private final Context context;
    private final String text;
    private final String suffix;
    private final FailCallback callback;

    public CheckSensitiveWordsAction(Context context, String text, String suffix, FailCallback callback) {
        this.context = context;
        this.text = text;
        this.suffix = suffix;
        this.callback = callback;
    }

    @Override
    public void intercept(ReplyChain callback) {
        if (TimedCacheHelper.isFresh(text, suffix)) {
            ToastUtil.showToast(context, "");
        } else {
            // onFail runs before proceed, so the callback fires ahead of any later step in the
            // chain.
            if (this.callback != null)
                this.callback.onFail();
            callback.proceed();
        }
    }

}
