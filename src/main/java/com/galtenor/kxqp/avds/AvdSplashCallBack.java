/*
 * Splash callback that requires a dismiss handler; the typed dismiss variant is an optional no-op.
 */
package com.galtenor.kxqp.avds;

public abstract class AvdSplashCallBack extends AvdCallBack {
    public abstract void onAdDismissed();

    public void onAdDismissed(int dismissType) {
    }
}
