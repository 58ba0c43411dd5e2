package com.mibelor.player

import android.content.Context
import android.os.Handler
import android.util.AttributeSet

/**
 * The texture the ExoVideoPlayer renders into, sized to the video by [NiceTextureView]. It keeps
 * the handler of the player thread that renders into it.
 */
class VideoTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NiceTextureView(context, attrs) {
    private var mediaHandler: Handler? = null

    fun setMediaHandler(handler: Handler?) {
        mediaHandler = handler
    }
}
