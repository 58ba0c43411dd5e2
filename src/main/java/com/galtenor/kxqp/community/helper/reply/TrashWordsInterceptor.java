/*
 * Chain step that asks a TrashWordsRepository to check a key and acts on the Boolean answer.
 * intercept keeps the chain, observes the repository's result and starts the check. True lets the
 * chain proceed; false opens a confirm dialog. The left button proceeds anyway. The right button
 * fetches a QR-code config from ServerApi and, when it arrives with data, opens it through
 * WeixinJumper and calls the continuation instead of proceeding. The repository-result and QR-code
 * observers are removed as soon as they deliver.
 */
package com.galtenor.kxqp.community.helper.reply;

import androidx.core.app.ComponentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.util.PopupHelper;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

public class TrashWordsInterceptor implements ReplyInterceptor, Observer<Boolean> {
    private final String key;
    private final SuccessCallback continuation;
    private final ComponentActivity activity;
    private final LifecycleOwner lifecycleOwner;
    private final TrashWordsRepository repository;
    private Observer<Response<WXconfig>> qrCodeObserver;
    /**
     * Saved by intercept so the asynchronous result and the dialog buttons can continue the chain
     * later.
     */
    private ReplyChain callback;
    /**
     * Holds the latest QR-code request so clearQrCodeObserver can detach from it.
     */
    private LiveData<Response<WXconfig>> qrCodeResult;


    public TrashWordsInterceptor(ComponentActivity activity, LifecycleOwner lifecycleOwner, TrashWordsRepository repository, String key, SuccessCallback continuation) {
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;
        this.repository = repository;
        this.key = key;
        this.continuation = continuation;
    }

    @Override
    public void intercept(ReplyChain callback) {
        this.callback = callback;
        repository.getCheckResult().observe(lifecycleOwner, this);
        repository.requestCheck(key);
    }

    @Override
    public void onChanged(Boolean ret) {
        onTrashWordsResult(ret);
    }

    public void onTrashWordsResult(Boolean result) {
        // Null is ignored without removing the observer, so a later non-null value still gets
        // handled.
        if (result == null)
            return;
        repository.getCheckResult().removeObserver(this);
        if (result) {
            if (callback != null) {
                callback.proceed();
            }
        } else {
            ConfirmDialog.show(activity, R.string.trash_words_title, R.string.trash_words_intro, R.string.trash_words_left, R.string.trash_words_right, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onLeft() {
                    // Any QR-code observer left from an earlier right tap is detached before the
                    // chain proceeds.
                    clearQrCodeObserver();
                    if (callback != null) {
                        callback.proceed();
                    }
                }

                @Override
                public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                    try {
                        qrCodeResult = ApiManager2.create(ServerApi.class).getWorkWxQrCode("siyu_download_qrcode").asLiveData();
                        qrCodeResult.observe(activity, createQrCodeObserver(buttonCallback));
                    } catch (Exception e) {
                        clearQrCodeObserver();
                        buttonCallback.onReset();
                    }
                }
            });
        }
    }

    private Observer<Response<WXconfig>> createQrCodeObserver(OneEditDialog.ButtonCallback buttonCallback) {
        // The observer is built on the first call and the same instance is returned afterwards;
        // that instance is the one clearQrCodeObserver removes.
        if (qrCodeObserver == null) {
            qrCodeObserver = new Observer<Response<WXconfig>>() {
                @Override
                public void onChanged(Response<WXconfig> response) {
                    // Detaching first means one response is handled per request.
                    clearQrCodeObserver();
                    if (response != null && response.data() != null) {
                        WXconfig body = response.data();
                        PopupHelper.PopupInfo info = new PopupHelper.PopupInfo();
                        info.buttonName = PopupHelper.getSaveButtonText(activity);
                        info.buttonFunction = PopupHelper.getActionText(activity);
                        info.dialogName = "";
                        WeixinJumper.jumpWithConfig(activity, body.appid,
                                PopupHelper.appendCommonParams(activity, body.deeplink), body, info);
                        buttonCallback.onConfirm();
                        // On success the continuation runs and the chain is not told to proceed.
                        continuation.onDone();
                    } else {
                        // A null response or null data shows the server-busy message and resets
                        // the button.
                        ToastUtil.showToast(activity, activity.getString(R.string.server_busy));
                        buttonCallback.onReset();
                    }
                }

            };

        }
        return qrCodeObserver;
    }

    private void clearQrCodeObserver() {
        if (qrCodeResult != null && qrCodeObserver != null) {
            qrCodeResult.removeObserver(qrCodeObserver);
        }
    }
}
