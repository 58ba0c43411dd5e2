package com.galtenor.kxqp.gs.main;

import com.galtenor.kxqp.gs.ui.mine.MineAccountManager;
import com.galtenor.kxqp.gs.util.GSUtil;

/**
 * Helpers of the main screen.
 */
public class MainHelper {

    /**
     * The Google accounts currently signed in inside the space, read from the engine.
     */
    public static MineAccountManager.AccountInfo getAccountInfo() {
        return new MineAccountManager.AccountInfo(GSUtil.getAllAccounts());
    }
}
