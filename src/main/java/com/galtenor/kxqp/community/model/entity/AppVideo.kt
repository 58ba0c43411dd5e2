/*
 * A list item for a cover video, identified by its video string and compared by content through
 * data-class equality over video and image.
 */
package com.galtenor.kxqp.community.model.entity

import com.galtenor.kxqp.community.adapter.base.AdapterItem
import kotlin.jvm.JvmField

/**
 * @Dec app封面视频
 */
data class AppVideo(@JvmField val video: String, @JvmField val image: String?) :
    AdapterItem {

    override fun areContentsTheSame(data: AdapterItem): Boolean {
        return this == data
    }

    override fun areItemsTheSame(data: AdapterItem): Boolean {
        if (this === data) return true
        // Checks the exact class before the cast, so an item of any other type returns false
        // instead of throwing.
        if (AppVideo::class.java != data.javaClass) return false
        return video == (data as AppVideo).video
    }

    override fun getItemViewType(): Int {
        return 45
    }

}
