/*
 * An emoji keyboard panel that combines a horizontal category strip, a pager of emoji pages and a
 * delete button, and forwards clicks to onEmojiClickListener. The two adapters are set from
 * outside and kept in sync in both directions: tapping a category pages the pager, and paging
 * marks and scrolls to the matching category. Either adapter may be set first, because the
 * category adapter reads the pager's current item when it is attached.
 */
package com.galtenor.kxqp.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.mibelor.ggspace.main.R

class FaceInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    var onEmojiClickListener: EmojiClickListener? = null

    private lateinit var categoryView: RecyclerView
    private lateinit var emojiPager: ViewPager2
    private lateinit var deleteView: View

    init {
        inflate(context, R.layout.view_face_input, this)
        categoryView = findViewById(R.id.rvCategory)
        emojiPager = findViewById(R.id.vpEmoji)
        deleteView = findViewById(R.id.vDel)

        categoryView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Treats page positions and category positions as the same index.
        emojiPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val adapter = categoryView.adapter
                if (adapter is BaseEmojiCategoryAdapter<*>) {
                    adapter.selectedPosition = position
                }
                categoryView.smoothScrollToPosition(position)

                refreshPage(position)
            }
        })
        // The listener is read at click time, so it may be assigned after construction.
        deleteView.setOnClickListener {
            onEmojiClickListener?.onDeleteClicked()
        }
    }

    /**
     * Replaces the adapter's listener with one that looks up onEmojiClickListener on each click,
     * so the outer listener can change later. It then jumps without animation to getEmptyPosition
     * when that is zero or more.
     */
    fun <T : BaseEmojiPagerAdapter<*>> setEmojiPagerAdapter(adapter: T) {
        emojiPager.adapter = adapter.apply {
            listener = object : EmojiClickListener {
                override fun onEmojiClicked(emoji: Emoji) {
                    onEmojiClickListener?.onEmojiClicked(emoji)
                }

                override fun onDeleteClicked() {
                    onEmojiClickListener?.onDeleteClicked()
                }
            }
        }
        val position = adapter.getEmptyPosition()
        if (position >= 0) {
            emojiPager.setCurrentItem(position, false)
        }
    }

    fun <T : BaseEmojiCategoryAdapter<*>> setCategoryAdapter(adapter: T) {
        categoryView.adapter = adapter.apply {
            // A category tap pages with animation, which fires onPageSelected and updates the
            // selection.
            listener = OnItemClickListener2 { position, _ ->
                emojiPager.setCurrentItem(position, true)
            }
            selectedPosition = emojiPager.currentItem
        }
    }

    /**
     * Refreshes only once laid out with a nonzero size, so a first show before layout does not
     * rebind.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE && width > 0 && height > 0) {
            refreshPage(emojiPager.currentItem)
        }
    }

    /**
     * Rebinds the page only when it is the history page, so that page's content is refreshed each
     * time it is selected or shown. Other pages are left as they are.
     */
    private fun refreshPage(position: Int) {
        val adapter = emojiPager.adapter
        if (adapter is BaseEmojiPagerAdapter<*>) {
            if (adapter.getHistoryPosition() == position) {
                adapter.notifyItemChanged(position)
            }
        }
    }
}
