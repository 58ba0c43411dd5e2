package com.galtenor.kxqp.gs.ui.abtestap

import com.galtenor.kxqp.platforms.GaltenorAppInfo

/**
 * The game a card shows, posted on EventBus when it changes.
 */
class GameEntry(val packageName: String?, var appInfo: GaltenorAppInfo?)
