package com.galtenor.kxqp.community.helper

import android.view.View
import android.widget.ImageView
import com.galtenor.kxqp.im.VoiceRoomHelper2

/**
 * The team (voice room) entrance on the home screen. It shows while the home page is exposed,
 * opens the team page on a click, and hides for good once the user scrolls the page.
 */
class TeamEntranceBanner(private val entrance: ImageView) {

    private var hiddenByScroll = false

    init {
        entrance.setOnClickListener { v -> VoiceRoomHelper2.openTeamPage(v.context, null) }
    }

    fun activate() {
        if (!hiddenByScroll) {
            entrance.visibility = View.VISIBLE
        }
    }

    fun deactivate() {
        entrance.visibility = View.GONE
    }

    fun show() = activate()

    fun hide() = deactivate()

    /**
     * Hides the entrance after a scroll; true once it is hidden, so the caller can stop listening.
     */
    fun checkAndHide(): Boolean {
        hiddenByScroll = true
        entrance.visibility = View.GONE
        return true
    }
}
