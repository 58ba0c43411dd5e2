/*
 * A SwipeRefreshLayout subclass with the two view constructors; the one-argument form passes a
 * null attribute set, and no behaviour is added.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class ApSwipeRefreshLayout : SwipeRefreshLayout {


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }
}
