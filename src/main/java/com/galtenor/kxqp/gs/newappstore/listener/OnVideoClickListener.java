package com.galtenor.kxqp.gs.newappstore.listener;

/**
 * A video of a horizontal video list was picked: its position in the list, then the position
 * inside it (0 for a plain video).
 */
public interface OnVideoClickListener {
    void onVideoClick(int position, int subPosition);
}
