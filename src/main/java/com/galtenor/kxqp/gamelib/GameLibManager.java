/*
 * A lazily created singleton built on BaseAppManager that passes activity starts through
 * unchanged, prepares the file named by the extra argument before each install, and keeps a static
 * table from package name to native library file name.
 */
package com.galtenor.kxqp.gamelib;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galtenor.kxqp.util.master.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GameLibManager extends BaseAppManager {
    /**
     * 游戏包名及对应的so库名称
     */
    public static Map<String, String> gameLibMap;
    static {
        // Filled once when the class loads; each package maps to one library name, and a repeated
        // put for the same package would replace the earlier name.
        gameLibMap = new HashMap<>();
        gameLibMap.put("com.square_enix.android_googleplay.dqs", "lib__57d5__.so");
        gameLibMap.put("com.aniplex.kirarafantasia", "libil2cpp.so");
    }

    private static final String TAG = GameLibManager.class.getSimpleName();
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built manager to other
     * threads.
     */
    private static volatile GameLibManager instance = null;

    public static GameLibManager getInstance() {
        if (instance == null) {
            synchronized (GameLibManager.class) {
                if (instance == null) {
                    instance = new GameLibManager();
                }
            }
        }
        return instance;
    }

    @Override
    public int startActivity(int callFrom, Intent intent) {
        return super.startActivity(callFrom, intent);
    }

    @Override
    public int installApp(int callFrom, String packageName, String extrajson, int versionCode) {
        // extrajson is used as a file path here; null or empty skips preparation, and the install
        // still goes to the base class either way.
        if (!TextUtils.isEmpty(extrajson)) {
            File obbFile = new File(extrajson);
            FileUtil.prepareFile(obbFile);
        }
        return super.installApp(callFrom, packageName, extrajson, versionCode);
    }

    public Bundle getBundle() {
        // Always asks the base class for the extra bundle at index 0.
        return getExtraBundle(0);
    }
}
