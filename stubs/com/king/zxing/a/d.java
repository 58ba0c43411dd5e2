/*
 * Stand-in for the QR scanner library com.king.zxing (ZXingLite, in the shrunk form the app calls),
 * which no registry serves in this form. No camera is driven here: the scan screen opens, runs its
 * set-up and never reports a scanned code.
 */
package com.king.zxing.a;

import com.king.zxing.b_2;

/**
 * The multi-format analyzer, with its decode settings.
 */
public class d implements a {
    private final b_2 config;

    public d(b_2 config) {
        this.config = config;
    }
}
