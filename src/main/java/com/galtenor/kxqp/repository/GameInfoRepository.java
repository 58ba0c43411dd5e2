package com.galtenor.kxqp.repository;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Data kept for the game whose detail page is open (for example its recommended apps under
 * "appList"). Moving to another game drops what was kept for the previous one.
 */
public class GameInfoRepository {
    private static volatile GameInfoRepository instance;

    private String gamePackage;
    private final Map<String, Object> values = new HashMap<>();

    private GameInfoRepository() {
    }

    public static GameInfoRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (GameInfoRepository.class) {
                if (instance == null) {
                    instance = new GameInfoRepository();
                }
            }
        }
        return instance;
    }

    public synchronized void setGamePackage(String packageName) {
        if (!TextUtils.equals(gamePackage, packageName)) {
            values.clear();
        }
        gamePackage = packageName;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }
}
