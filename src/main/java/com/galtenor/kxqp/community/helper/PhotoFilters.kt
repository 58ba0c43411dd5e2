/*
 * Provides two shared photo-selector filters that reject an item by returning an IncapableCause
 * with a localized message, or accept it by returning null. Each getter returns the same instance
 * on every call.
 */
package com.galtenor.kxqp.community.helper

import android.content.Context
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.ui.photo_selector_v2.filter.Filter
import com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.utils.SizeConverter
import com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.entity.IncapableCause
import com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.entity.Item

object PhotoFilters {
    private val oversizeFilter = object : Filter() {
        override fun filter(context: Context, item: Item): IncapableCause? {
            // Only sizes strictly above 20 after conversion to megabytes are rejected, so exactly
            // 20 passes.
            if (SizeConverter.toMegaBytes(item.size) > 20) {
                return IncapableCause(context.getString(R.string.error_oversize))
            }
            return null
        }

    }

    private val durationFilter = object : Filter() {
        override fun filter(context: Context, item: Item): IncapableCause? {
            // Rejects durations up to and including 5 * 1000 = 5000, so an item of 5000 fails and
            // one of 5001 passes.
            if (item.duration <= 5 * 1000) {
                return IncapableCause(context.getString(R.string.error_video_duration))
            }
            return null
        }
    }


    @JvmStatic
    fun getOversizeFilter() = oversizeFilter
    @JvmStatic
    fun getDurationFilter() = durationFilter
}
