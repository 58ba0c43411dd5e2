package com.galtenor.kxqp.gs.ui.googlecard.bean;

import java.util.List;

/**
 * The user's gift card purchases: the support QQ, the cards bought and the purchases that failed.
 */
public class MyCardBean {
    private String qq;
    private List<SuccessBean> successList;
    private List<FailureBean> failList;

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setSuccessList(List<SuccessBean> successList) {
        this.successList = successList;
    }

    public void setFailList(List<FailureBean> failList) {
        this.failList = failList;
    }
}
