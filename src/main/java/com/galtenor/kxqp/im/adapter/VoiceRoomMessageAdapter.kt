/*
 * Shows voice-room chat messages under a history header that always sits at adapter position 0, so
 * message i is drawn at position i + 1. historyState controls the header: 0 shows it and any other
 * value collapses it to zero size. When scrolling stops with the header fully visible and the
 * state is 1 or 2, the adapter sets the state to 0 and calls loadMoreListener. Older messages are
 * then added with prependMessages, and the caller sets the state again. The scroll listener exists
 * only between attach and detach.
 */
package com.galtenor.kxqp.im.adapter

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener
import com.galtenor.kxqp.community.widgets.photo.ImagePreviewHelper
import com.galtenor.kxqp.im.entity.VoiceRoomMessageEntity

class VoiceRoomMessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val messages = mutableListOf<VoiceRoomMessageEntity>()
    /**
     * 0 means the header is showing. Only 1 and 2 allow a scroll to start another load.
     */
    private var historyState = 0
    var loadMoreListener: OnLoadMoreListener? = null

    fun setHistoryState(state: Int) {
        if (historyState != state) {
            historyState = state
            // The header is always at adapter position 0, so only that row needs a rebind.
            notifyItemChanged(0)
        }
    }

    fun addMessage(message: VoiceRoomMessageEntity) {
        messages.add(message)
        // After the add, the new message's list index is size - 1, and the header offset puts it
        // at adapter position size. For example, a third message gets index 2 and position 3.
        notifyItemInserted(messages.size)
    }

    fun prependMessages(list: List<VoiceRoomMessageEntity>?) {
        if (!list.isNullOrEmpty()) {
            // Older messages go in front of the list, shifting every existing message's index by
            // list.size.
            messages.addAll(0, list)
            // Position 0 is the history header, messages start at 1
            notifyItemRangeInserted(1, list.size)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // -99 marks the header. Every other position uses the base adapter's default view type, so
        // messages all share one layout.
        if (viewType == -99) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading_group_chat_history, parent, false)
            return LoadHistoryViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_room_message, parent, false)
        return VoiceRoomMessageViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is LoadHistoryViewHolder) {
            holder.updateVisibility(historyState)
        } else if (holder is VoiceRoomMessageViewHolder){
            // The offset of 1 skips the header when reading from the list.
            holder.bind(messages[position - 1])
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header, so the count is 1 even with no messages.
        return messages.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) -99 else super.getItemViewType(position)
    }

    inner class LoadHistoryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun updateVisibility(state: Int) {
            // Setting width and height to 0 along with GONE makes the collapsed header take no
            // space. -1 and -2 are MATCH_PARENT and WRAP_CONTENT when it shows.
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            if (state == 0) {
                params.width = -1
                params.height = -2
                itemView.visibility = View.VISIBLE
            } else {
                params.width = 0
                params.height = 0
                itemView.visibility = View.GONE
            }
            itemView.layoutParams = params
        }
    }

    inner class VoiceRoomMessageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val background: View = itemView.findViewById(R.id.v_bg)
        private val content: TextView = itemView.findViewById(R.id.tv_content)
        private val image: ImageView = itemView.findViewById(R.id.iv_img)
        private var boundMessage: VoiceRoomMessageEntity? = null

        init {
            // Needed so that clickable spans in the message content respond to taps.
            content.movementMethod = LinkMovementMethod.getInstance()
            // The handler reads boundMessage at click time, so a recycled holder previews the
            // image of its current message. A blank url does nothing.
            image.setOnClickListener{ view ->
                boundMessage?.let {
                    if (!it.img.isNullOrBlank()) {
                        ImagePreviewHelper.showImage(
                            itemView.context,
                            image,
                            it.img,
                            0
                        )
                    }
                }
            }
        }

        fun bind(message: VoiceRoomMessageEntity) {
            boundMessage = message
            content.text = message.content
            content.setTextColor(message.textColor)
            content.textSize = message.textSize
            background.setBackgroundResource(message.background)
            background.backgroundTintList = message.backgroundTint
            // The image is loaded only in the non-empty branch, resized to the message's w and h,
            // and the branch then returns VISIBLE.
            image.visibility = if (message.img.isNullOrEmpty()) {
                View.GONE
            } else {
                ImageLoader.with(image.context)
                    .load(message.img)
                    .placeholder(R.drawable.default_banner_ic)    // 占位图
                    .override(message.w, message.h)
                    .into(image)
                View.VISIBLE
            }
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Checking only when scrolling settles avoids firing loads during a fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkLoadMore(recyclerView.layoutManager)
            }
        }
    }
    private fun checkLoadMore(layoutManager: RecyclerView.LayoutManager?) {
        val listener = loadMoreListener ?: return
        // Without a listener this returns at once. In state 0 a load is already under way, so no
        // second request starts.
        if (historyState == 1 || historyState == 2) {
            // The elvis binds tighter than ==, so a layout manager that is not linear yields -1
            // and never triggers a load.
            if ((layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1 == 0) {
                // The state is set to 0 before the callback, which shows the header and blocks
                // repeat triggers until the caller sets the state again.
                setHistoryState(0)
                listener.onLoadMore()
            }
        }
    }

    /**
     * Registering on attach and removing on detach keeps the one listener from being added twice
     * or outliving the RecyclerView.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
    }
}
