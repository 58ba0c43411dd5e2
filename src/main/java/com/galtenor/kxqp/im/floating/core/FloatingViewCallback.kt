/*
 * Hooks a floating page implements: build its content view, then set it up once it sits inside the
 * wrapper.
 */
package com.galtenor.kxqp.im.floating.core

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface FloatingViewCallback {
    fun onViewCreated(bodyView: ViewGroup)

    fun onCreateView(context: Context, root:ViewGroup): View
}
