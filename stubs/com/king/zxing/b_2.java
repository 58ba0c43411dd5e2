/*
 * Stand-in for the QR scanner library com.king.zxing (ZXingLite, in the shrunk form the app calls),
 * which no registry serves in this form. No camera is driven here: the scan screen opens, runs its
 * set-up and never reports a scanned code.
 */
package com.king.zxing;

/**
 * Decode settings: the code formats, whether to try harder, the framing ratio and offsets.
 */
public class b_2 {
    private c_2 formats;
    private boolean tryHarder;
    private float areaRatio;
    private int offsetX;
    private int offsetY;

    public b_2 a(c_2 formats) {
        this.formats = formats;
        return this;
    }

    public b_2 a(boolean tryHarder) {
        this.tryHarder = tryHarder;
        return this;
    }

    public b_2 a(float areaRatio) {
        this.areaRatio = areaRatio;
        return this;
    }

    public b_2 a(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public b_2 b(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
