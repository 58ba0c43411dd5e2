/*
 * Builds web-page share parameters and uses a CDN logo as the thumbnail when no usable icon is
 * given; the three-argument overload forwards a null icon.
 */
package com.galtenor.kxqp.gs.ui.share.core.helper

import com.galtenor.kxqp.gs.ui.share.core.param.WebPageShareParam
import com.galtenor.kxqp.gs.util.ServerUrls

object ShareParamsFactory {
    /**
     * This is evaluated once, when the object is first used, so a later change to
     * ServerUrls.cdnHost is not picked up.
     */
    private val DEFAULT_THUMB: String = "${ServerUrls.cdnHost}xspace/xspacelogo.png"

    @JvmStatic
    fun createWeb(title: String, desc: String, icon: String?, shareLink: String): WebPageShareParam =
            WebPageShareParam(title, desc, shareLink).apply {
                // A null, empty or whitespace-only icon falls back to DEFAULT_THUMB before it is
                // passed to generateImage.
                thumb = ShareHelper.generateImage(icon?.takeIf { it.isNotBlank() } ?: DEFAULT_THUMB)
            }

    @JvmStatic
    fun createWeb(title: String, desc: String, shareLink: String): WebPageShareParam = createWeb(title, desc, null, shareLink)
}
