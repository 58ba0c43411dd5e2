/*
 * Events an ad screen reports to its host: ready, skipped, clicked, or a jump to rank detail.
 */
package com.galtenor.kxqp.gs.lygames;

public interface AdCallback {
    void onReady();
    void onSkip();
    void onClick();
    void onJumpRankDetail();
}
