package com.mibelor.lysdk.app.vo;

import android.content.DialogInterface;

import com.mibelor.lysdk.LYUser;
import com.mibelor.lysdk.data.UserStateParam;
import com.mibelor.lysdk.engine.LoginEngine;
import com.mibelor.lysdk.router.EventBus;
import com.mibelor.lysdk.task.ApiResponse;

/**
 * The real-name form of a user the login engine found limited (real-name checking on, not yet
 * verified): the name and ID number typed in, the hint under them and whether the last check
 * failed. Submitting posts it on the SDK's {@link EventBus} (the login engine's onVerifyId checks
 * it); closing the form answers the login as failed.
 */
public class VerifyInfo extends CloverObject {
    private final LoginEngine engine;
    private final UserStateParam param;
    private String name;
    private String idCard;
    private CharSequence hint;
    private boolean verifyFailed;

    public VerifyInfo(LoginEngine engine, UserStateParam param) {
        this.engine = engine;
        this.param = param;
    }

    public LYUser getUser() {
        return param.getUser();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard == null ? null : idCard.trim();
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        notifyChange();
    }

    public boolean isVerifyFailed() {
        return verifyFailed;
    }

    public void setVerifyFailed(boolean verifyFailed) {
        this.verifyFailed = verifyFailed;
        notifyChange();
    }

    public void onSubmit() {
        EventBus.get().post(this);
    }

    public void onCancel(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        engine.postValue(ApiResponse.failure(param));
    }
}
