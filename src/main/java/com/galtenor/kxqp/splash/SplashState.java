package com.galtenor.kxqp.splash;

/**
 * Whether the splash screen is showing; SplashActivity sets it while it lives, and the ad module
 * holds interstitials back during it.
 */
public class SplashState {
    private static final SplashState INSTANCE = new SplashState();
    private volatile boolean splashing;

    public static SplashState getInstance() {
        return INSTANCE;
    }

    public boolean isSplashing() {
        return splashing;
    }

    public void setSplashing(boolean splashing) {
        this.splashing = splashing;
    }
}
