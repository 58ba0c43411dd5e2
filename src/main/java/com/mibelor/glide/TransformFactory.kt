/*
 * Hands out Bitmap transformations by name and integer parameter, creating each one once and
 * reusing it from a map keyed on both. Public methods pick the name. getOrCreate builds a key such
 * as blur-10, looks it up, and on a miss calls create and stores the result.
 */
package com.mibelor.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.mibelor.glide.transformation.BlurTransformation
import java.util.HashMap

object TransformFactory {
    /**
     * Unbounded: it gains one entry for each distinct name and parameter ever requested.
     */
    private val cache = HashMap<String, Transformation<Bitmap>>()

    fun centerCrop(): Transformation<Bitmap> {
        return getTransform("center_crop")
    }

    fun circle(): Transformation<Bitmap> {
        return getTransform("circle")
    }

    fun blur(radius: Int): Transformation<Bitmap> {
        return getOrCreate("blur", radius)
    }

    fun rounded(radius: Int): Transformation<Bitmap> {
        return getOrCreate("rounded", radius)
    }

    private fun getTransform(transform: String): Transformation<Bitmap> {
        // Transforms without a parameter share parameter 0, which gives keys like center_crop-0.
        return getOrCreate(transform, 0)
    }

    private fun getOrCreate(transform: String, parameter: Int): Transformation<Bitmap> {
        val key = key(transform, parameter)
        val transformation = cache[key]
        return if (transformation == null) {
            create(transform, parameter).also { cache[key] = it }
        } else {
            transformation
        }
    }

    private fun key(transform: String, parameter: Int): String {
        return "$transform-$parameter"
    }

    private fun create(transform: String, parameter: Int): Transformation<Bitmap> {
        // For rounded, the parameter is in dp and is converted to pixels; 8 dp at density 2 gives
        // 16 px. Unknown names fall back to CenterCrop.
        return when (transform) {
            "fit_center" -> FitCenter()
            "circle" -> CircleCrop()
            "blur" -> BlurTransformation(parameter)
            "rounded" -> RoundedCorners(DimensionUtils.dpToPx(parameter))
            "center_crop" -> CenterCrop()
            else -> CenterCrop()
        }
    }


}
