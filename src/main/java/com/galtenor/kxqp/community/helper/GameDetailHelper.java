package com.galtenor.kxqp.community.helper;

import android.app.Activity;

import com.galtenor.kxqp.community.ui.AppDetailActivity;

/**
 * The screen that shows a game's detail page (it reads the game's package from the "pkg" extra).
 */
public class GameDetailHelper {

    public static Class<? extends Activity> getDetailClass() {
        return AppDetailActivity.class;
    }
}
