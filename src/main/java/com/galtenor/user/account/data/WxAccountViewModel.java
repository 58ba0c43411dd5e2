/*
 * Keeps the WeChat account state for one screen: open id, union id, nickname, bound flag, login
 * type and user id. setNickname, isBind and setBind are aliases that delegate to the primary
 * accessors, so both spellings read and write the same fields.
 */
package com.galtenor.user.account.data;

import androidx.lifecycle.ViewModel;

public class WxAccountViewModel extends ViewModel {
    public String openId;
    public String nickName;
    public boolean bound;
    public int loginType;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int userId;

    public void setNickname(String nickName) {
        setNickName(nickName);
    }

    public boolean isBind() {
        return isBound();
    }

    public void setBind(boolean bind) {
        setBound(bind);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isOpenIdEmpty() {
        // True for both a null open id and an empty string, so callers need only this single
        // check.
        return openId == null || openId.isEmpty();
    }

    /**
     * The WeChat union id the WeChat login check returned with the open id.
     */
    public String unionId;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
