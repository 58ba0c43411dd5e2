package com.galtenor.kxqp.emoji

/**
 * Passes emoji clicks on to the pager adapter's listener and records them in the history.
 */
class ForwardingEmojiListener(private val adapter: EmojiPagerAdapter) : EmojiClickListener {
    override fun onEmojiClicked(emoji: Emoji) {
        adapter.listener?.onEmojiClicked(emoji)
        // History is updated after the pager's listener is called, and even when no listener is
        // set.
        EmojiManager.addToHistory(emoji)
    }

    override fun onDeleteClicked() {
        adapter.listener?.onDeleteClicked()
    }
}
