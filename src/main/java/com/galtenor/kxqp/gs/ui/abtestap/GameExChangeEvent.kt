package com.galtenor.kxqp.gs.ui.abtestap

/**
 * Posted on RxBus when the game shown by the launcher changes; the launcher loads its background.
 */
class GameExChangeEvent(val gameEx: AbTestGame?)
