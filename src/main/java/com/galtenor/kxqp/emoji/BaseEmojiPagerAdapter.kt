/*
 * Base emoji pager adapter that holds the click listener and has subclasses report the indexes of
 * the empty page and the history page.
 */
package com.galtenor.kxqp.emoji

import androidx.recyclerview.widget.RecyclerView

abstract class BaseEmojiPagerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var listener: EmojiClickListener? = null

    abstract fun getEmptyPosition(): Int

    abstract fun getHistoryPosition(): Int
}
