package com.galtenor.kxqp.gs.ui.update.local;

import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;

/**
 * Clicks on a row of the local update list: its download/install switch and its ignore button.
 */
public interface LocalAppActionListener {
    void onSwitchClick(LocalAppInfo item);

    void onIgnoreClick(LocalAppInfo item);
}
