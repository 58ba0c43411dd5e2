/*
 * Stand-in for the QR scanner library com.king.zxing (ZXingLite, in the shrunk form the app calls),
 * which no registry serves in this form. No camera is driven here: the scan screen opens, runs its
 * set-up and never reports a scanned code.
 */
package com.king.zxing.a;

/**
 * An image analyzer of the scan.
 */
public interface a {
}
