package com.galtenor.kxqp.emoji

/**
 * Events from the emoji panel: an emoji pick or the delete key.
 */
interface EmojiClickListener {
    /**
     * 点击表情
     *
     * @param emoji
     */
    fun onEmojiClicked(emoji: Emoji)

    /**
     * 点击删除
     */
    fun onDeleteClicked()
}
