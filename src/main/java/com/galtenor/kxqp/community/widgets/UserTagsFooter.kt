/*
 * Footer view for a pull-to-refresh layout. It inflates its own layout into itself, then maps each
 * state the layout reports to one of three looks: a prepare look and a release look, which both
 * show a rotating arrow, and a loading look, which swaps the arrow for a progress view.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mibelor.ggspace.main.R

class UserTagsFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs), BottomRefreshLayout.RefreshFooter {
    private var tipView: TextView? = null
    private var arrowView: View? = null
    private var progressView: View? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_tags_footer, this)
        tipView = findViewById(R.id.tv_tip)
        arrowView = findViewById(R.id.iv_arrow)
        progressView = findViewById(R.id.v_progress)
    }

    /**
     * States 0 and 1 share the prepare look, 2 gives release and 3 gives loading; any other value
     * matches no branch and leaves the views as they were.
     */
    override fun onStateChanged(state: Int) {
        when (state) {
            0, 1 -> changeToPrepareState()
            2 -> changeToReleaseState()
            3 -> changeToRefreshState()
        }
    }

    private fun changeToPrepareState() {
        tipView?.text = "上滑查看下一分类"
        progressView?.visibility = View.GONE
        arrowView?.apply {
            visibility = View.VISIBLE
            // Animating back to 0 degrees undoes the 180-degree turn made in the release state, so
            // the arrow flips each time the state moves between prepare and release.
            animate().rotation(0F)
        }
    }

    private fun changeToReleaseState() {
        tipView?.text = "释放查看下一分类"
        progressView?.visibility = View.GONE
        arrowView?.apply {
            visibility = View.VISIBLE
            animate().rotation(180F)
        }
    }

    private fun changeToRefreshState() {
        tipView?.text = "正在加载下一分类"
        // The arrow is only hidden here, so it keeps its rotation until the prepare state resets
        // it to 0.
        arrowView?.visibility = View.GONE
        progressView?.visibility = View.VISIBLE
    }
}
