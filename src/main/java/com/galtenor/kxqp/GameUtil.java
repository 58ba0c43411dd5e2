package com.galtenor.kxqp;

public class GameUtil {
    private static GameUtil sInstance;

    public static synchronized GameUtil getIntance() {
        if (sInstance == null) {
            sInstance = new GameUtil();
        }
        return sInstance;
    }
}
