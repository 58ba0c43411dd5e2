/*
 * Declares fourteen callback and listener interfaces as nested types and holds no state or code of
 * its own. Five of them (RequestCallback, Presenter, ContextActionCallback, TextCallback,
 * ItemSelectListener) extend BasePresenter and inherit its contract. The rest stand alone. No
 * interface fixes an order of calls, so any sequencing comes from the code that invokes them.
 * Presenter and ContextActionCallback have the same onAction(Context, String) shape but are
 * distinct types and cannot be used in place of each other.
 */
package com.galtenor.user.account;

import android.content.Context;

import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.bean.request.AccountInfo;
import com.galtenor.user.account.ui.dialog.ContainerDialog;
import com.quick.sdk.passport.user.UserInfo2;

import okhttp3.FormBody;

/**
 * 账号相关回调管理
 */
public class AccountCallbacks {

    /**
     * 弹窗监听
     */
    public interface DialogListener {
        /**
         * Hands the implementer a ContainerDialog button listener instead of a button result, so
         * the implementer decides what each button does.
         */
        void onDialogAction(ContainerDialog.OnButtonClickListener listener);

        void onShow();

        void onSelect(int index);

        void onSelectWithText(int index, String text);
    }


    public interface RequestCallback extends BasePresenter {

        /**
         * Pairs the okhttp FormBody that was sent with a long time stamp, so one call carries
         * both.
         */
        void onRequestSent(FormBody formBody, long timeStamp);

    }


    /**
     * Runs an account action for the screen that created it, with the request's JSON parameters.
     */
    public interface Presenter extends BasePresenter {

        void onAction(Context context, String jsonParams);

    }


    /**
     * Both outcomes arrive as plain strings, so any parsing of the response or the error is left
     * to the implementer.
     */
    public interface StringCallback {

        void onSuccess(String response);

        void onFailure(String error);

    }

    public interface AccountEventListener {

        void onReady();

        void onFailed(String message);

        void onDismiss();

        void onRetry();

        void onReload();

        void onStatus(int code, String msg);

        void onWarning(String detail);

        void onNotice(String hint);

        void onPair(String type, String value);
        void onClose();

    }


    public interface InputListener {
        void onClick6();

        void onIndex(int position);

        void onText(String value);
    }

    public interface LoginListener {

        void onFinish();

        void onNotRegistered();

        void onError(String err);

        void onMessage(String msg);

        void onReset();

        void onResult(String key, String val);


    }

    public interface ContextActionCallback extends BasePresenter {

        void onAction(Context ctx, String action);

    }

    public interface PassportListener {

        void onRequest();

        /**
         * Mixes a typed UserInfo2 result with onCode, which receives a raw JSON string that the
         * implementer must parse.
         */
        void onPassportResult(UserInfo2 userInfo);

        void onCode(String responseJson);

    }

    public interface TextCallback extends BasePresenter {

        void onResponse(String msg);

    }

    public interface VerifyListener {
        void onInput(String phone);

        void onConfirm();

        void onVerify(String code);
    }


    public interface FlowListener {
        void onStepStart();

        void onStepEnd();

        void onProgress();

        void onStepSuccess();

    }

    public interface ItemSelectListener extends BasePresenter {

        /**
         * Receives the selected entry as an AccountInfo from the request bean package.
         */
        void onItemSelected(AccountInfo ref);

    }

    public interface StepListener {
        void onBack();

        void onSkip();

        void onAccept(String payload);

        void onComplete();

        void onNext();
    }

}
