/*
 * Connects a download button's click states to the shared download handler. It reads the game from
 * the voice room activity on every click instead of keeping its own copy, so each click uses the
 * game the activity holds at that moment.
 */
package com.galtenor.kxqp.im.ui

import com.mibelor.ggspace.main.databinding.ViewVoiceRoomHeaderBinding
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.helper.DownloadActionHelper
import com.galtenor.kxqp.ui.detail.DownloadProgressButton

/**
 * Every button state forwards to the same handleDownloadClick call with this button and the activity's
 * current game.
 */
class DownloadCallback(
    private val downloadBtn: DownloadProgressButton,
    private val activity: VoiceRoomActivity
) : DownloadProgressButton.DownloadClickListener {
    override fun clickDownload() {
        DownloadActionHelper.handleDownloadClick(downloadBtn, VoiceRoomActivity.getGame(activity))
    }

    override fun clickPause() {
        DownloadActionHelper.handleDownloadClick(downloadBtn, VoiceRoomActivity.getGame(activity))
    }

    override fun clickResume() {
        DownloadActionHelper.handleDownloadClick(downloadBtn, VoiceRoomActivity.getGame(activity))
    }

    override fun clickFinish() {
        val headerView: ViewVoiceRoomHeaderBinding = VoiceRoomActivity.getHeaderBinding(activity)
        // Only the finished state also records a click event. The event goes under a fixed name on
        // the header's download button view, not on downloadBtn, before the same handler runs.
        ViewTracker.trackClickByName(headerView.downloadButton, "启动游戏按钮")
        DownloadActionHelper.handleDownloadClick(downloadBtn, VoiceRoomActivity.getGame(activity))
    }
}
