package com.galtenor.kxqp.gs.newappstore.listenner;

/**
 * Callback for picking a video inside a section: the section's position comes first, then the
 * chosen item's position.
 */
public interface GamerVideoClick {
    /**
     * @param paremtPosition 主栏目内条目位置
     * @param position       选中位置
     */
    void click(int paremtPosition, int position);
}
