package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-screen shortcuts of games that are gone. GameUtil.addShortCut pins them through the
 * ShortcutManager, labelled with the game's name; PackageActionsReceiver removes them when the
 * game is uninstalled.
 */
public class ShortcutUtil {

    private static final ShortcutUtil INSTANCE = new ShortcutUtil();

    public static ShortcutUtil getInstance() {
        return INSTANCE;
    }

    /** Disables the pinned shortcuts labelled label, so the launcher drops them. */
    public void removeShortcut(Context context, String label) {
        if (Build.VERSION.SDK_INT < 25 || context == null || label == null) {
            return;
        }
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        if (sm == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo info : sm.getPinnedShortcuts()) {
            if (info.getShortLabel() != null && label.contentEquals(info.getShortLabel())) {
                ids.add(info.getId());
            }
        }
        if (!ids.isEmpty()) {
            sm.disableShortcuts(ids);
        }
    }
}
