/*
 * Stand-in for the QR scanner library com.king.zxing (ZXingLite, in the shrunk form the app calls),
 * which no registry serves in this form. No camera is driven here: the scan screen opens, runs its
 * set-up and never reports a scanned code.
 */
package com.king.zxing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

public class CaptureActivity extends AppCompatActivity {
    private final CameraScan cameraScan = new CameraScan();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a();
    }

    /**
     * Sets up the scan; subclasses configure {@link #k()} here.
     */
    public void a() {
    }

    /**
     * Called with each scanned code; true when it was handled.
     */
    public boolean a(Result result) {
        return false;
    }

    public CameraScan k() {
        return cameraScan;
    }

    public static class CameraScan {
        private boolean playBeep;
        private boolean vibrate;
        private boolean analyzeImage = true;
        private com.king.zxing.a.a analyzer;

        public CameraScan c(boolean playBeep) {
            this.playBeep = playBeep;
            return this;
        }

        public CameraScan a(boolean vibrate) {
            this.vibrate = vibrate;
            return this;
        }

        public CameraScan b(boolean analyzeImage) {
            this.analyzeImage = analyzeImage;
            return this;
        }

        public CameraScan a(com.king.zxing.a.a analyzer) {
            this.analyzer = analyzer;
            return this;
        }
    }
}
