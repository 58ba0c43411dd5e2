package com.galtenor.kxqp.gs.base;

/**
 * Marks a screen whose clicks are taken one at a time (PluginRewardVideoActivity declares it; its
 * buttons live in the dialogs it opens, so no member of its own is called).
 */
public interface OnSingleClickListener {
}
