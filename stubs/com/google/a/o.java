/*
 * Stand-in for the ZXing result class (com.google.zxing.Result, in the shrunk name com.google.a.o
 * the app calls), which no registry serves under this name: a scanned code's text.
 */
package com.google.a;

public class o {
    private final String text;

    public o(String text) {
        this.text = text;
    }

    public String a() {
        return text;
    }
}
