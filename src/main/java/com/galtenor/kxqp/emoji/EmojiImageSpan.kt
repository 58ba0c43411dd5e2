/*
 * Supplies the drawable for an inline image span, either from a Drawable handed in up front or
 * from a resource id resolved through a Context. Each secondary constructor fills only the fields
 * its source needs and chains to the alignment constructor. createDrawable, the hook the
 * CompatDynamicDrawableSpan base calls, checks the preset drawable first, then a content Uri, then
 * the resource id.
 */
package com.galtenor.kxqp.emoji

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat

class EmojiImageSpan : CompatDynamicDrawableSpan {
    private var context: Context? = null
    private var resourceId = 0
    private var drawable: Drawable? = null
    private var uri: Uri? = null
    private var source: String? = null

    constructor(verticalAlignment: Int) : super(verticalAlignment) {}

    /**
     * The drawable is returned as is, so the caller must set its bounds; source is stored but
     * createDrawable does not read it.
     */
    constructor(drawable: Drawable, source: String? = null, verticalAlignment: Int = 0) : this(verticalAlignment) {
        this.drawable = drawable
        this.source = source
    }

    constructor(context: Context, resourceId: Int, verticalAlignment: Int) : this(verticalAlignment) {
        this.context = context
        this.resourceId = resourceId
    }

    /**
     * Returns null when nothing resolves or loading throws; failures are logged, not rethrown.
     */
    override fun createDrawable(): Drawable? {
        if (drawable != null) {
            return this.drawable
        }
        if (uri != null) {
            var result: Drawable? = null
            try {
                val `is` = context?.contentResolver?.openInputStream(
                    uri!!
                )
                if (`is` != null) {
                    val bitmap = BitmapFactory.decodeStream(`is`)
                    val d: Drawable = BitmapDrawable(context?.resources, bitmap)
                    // Intrinsic sizes are -1 for drawables without a fixed size, so they are
                    // clamped: a width of -1 becomes 0.
                    d.setBounds(
                        0,
                        0,
                        d.intrinsicWidth.coerceAtLeast(0),
                        d.intrinsicHeight.coerceAtLeast(0)
                    )
                    result = d
                    `is`.close()
                }
            } catch (e: Exception) {
                Log.e("CompatImageSpan", "Failed to loaded content $uri", e)
            }
            return result
        } else {
            try {
                // Without a context, as with the drawable constructor, this yields null instead of
                // looking up the resource.
                return context?.let {
                    ContextCompat.getDrawable(it, resourceId)?.apply {
                        setBounds(
                            0,
                            0,
                            intrinsicWidth.coerceAtLeast(0),
                            intrinsicHeight.coerceAtLeast(0)
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e("ImageSpan", "Unable to find resource: $resourceId")
            }
        }
        return null
    }
}
