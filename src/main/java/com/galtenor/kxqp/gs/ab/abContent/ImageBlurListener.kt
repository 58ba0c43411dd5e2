/*
 * Turns a loaded icon bitmap into two blurred images, and a null bitmap is ignored. The image view
 * gets a radius 10 blur after post-processing. The other view's background gets the bitmap
 * transformed with height / 6 (100 for a 600 px icon), then blurred at 12 using the helper's
 * activity.
 */
package com.galtenor.kxqp.gs.ab.abContent

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.galtenor.kxqp.callback.ImageLoadingListener
import com.galtenor.kxqp.gs.util.BlurUtil
import com.galtenor.kxqp.gs.util.ImageUtil

class ImageBlurListener(
    private val imageView: ImageView, private val view: View, private val helper: ABIAGameHelper
) : ImageLoadingListener {

    override fun onLoadingComplete(bitmap: Bitmap?) {
        bitmap ?: return;
        val BitmapBlurs = arrayOfNulls<Bitmap>(2)
        BitmapBlurs[0] = ImageUtil.transformBitmap(bitmap, (bitmap.height * 1f / 6).toInt())
        BitmapBlurs[1] = BlurUtil.postProcess(BlurUtil.blur(bitmap, 10));
        imageView.setImageBitmap(
            BitmapBlurs[1]
        )
        view.setBackgroundDrawable(BitmapDrawable(ImageUtil.blurBitmap(helper.activity, BitmapBlurs[0], 12f)))
    }

    override fun onLoadingFailed() {

    }
}
