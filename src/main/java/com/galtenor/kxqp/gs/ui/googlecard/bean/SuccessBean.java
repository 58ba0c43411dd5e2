package com.galtenor.kxqp.gs.ui.googlecard.bean;

/**
 * A gift card bought: when (ms), its code, face value and name.
 */
public class SuccessBean {
    private long buyTime;
    private String cardCode;
    private double face;
    private String faceValue;
    private String name;

    public void setBuyTime(long buyTime) {
        this.buyTime = buyTime;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public void setFace(double face) {
        this.face = face;
    }

    public void setFaceValue(String faceValue) {
        this.faceValue = faceValue;
    }

    public void setName(String name) {
        this.name = name;
    }
}
