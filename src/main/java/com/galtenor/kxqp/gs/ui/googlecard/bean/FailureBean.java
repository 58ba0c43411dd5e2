package com.galtenor.kxqp.gs.ui.googlecard.bean;

/**
 * A gift card purchase that failed: when (ms), how many cards, face value and name.
 */
public class FailureBean {
    private long buyTime;
    private int num;
    private double face;
    private String faceValue;
    private String name;

    public void setBuyTime(long buyTime) {
        this.buyTime = buyTime;
    }

    public void setNum(int num) {
        this.num = num;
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
