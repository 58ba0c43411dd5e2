/*
 * Binds the list footer by mapping a state code to a spinner and a text: 100 shows the loading
 * text and spinner, 101 hides both, and 102 hides the spinner and shows the no-more text. Any
 * other code leaves both views as they were, so a recycled footer keeps its last look.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.gs.ui.abtestap.account.MixAppBean
import com.zero.support.core.AppContext

import io.reactivex.disposables.CompositeDisposable

class ProgressFooterBinder : View.OnClickListener, ItemBinder {

    private var fragment: Fragment? = null
    private var itemData: MixAppBean? = null

    override fun bind(
        fragment: Fragment?,
        data: MixAppBean?,
        holder: ViewHolder,
        position: Int,
        state: Int,
        isDiAb: Boolean,
        bus: ViewTrackerRxBus?,
        disposable: CompositeDisposable?
    ) {
        this.fragment = fragment
        this.itemData = data
        val pb_loading: View = holder.findView(R.id.progressBar)
        val tv_loading: TextView = holder.findView(R.id.loading_text)
        // An item count of exactly 1 hides both views and ignores state.
        itemData?.let {
            if (it.itemCount == 1) {
                pb_loading.visibility = View.GONE
                tv_loading.visibility = View.GONE
                return
            }
        }
        when (state) {
            // loading more
            100 -> {
                val application = AppContext.getApplication()
                val text: String = application.getString(R.string.onloading)
                // Text and visibility change only when the string resource is non-empty; otherwise
                // the previous text stays.
                if (!TextUtils.isEmpty(text)) {
                    tv_loading.text = text
                    tv_loading.visibility = View.VISIBLE
                }
                // Nothing follows this check, so the early return only skips setting a spinner
                // that is already visible.
                if (pb_loading.visibility == View.VISIBLE) {
                    return
                }
                pb_loading.visibility = View.VISIBLE
            }

            // loading finished
            101 -> {
                // Visibility is written only when it differs from the target.
                if (tv_loading.visibility != View.GONE) {
                    tv_loading.visibility = View.GONE
                }
                if (pb_loading.visibility != View.GONE) {
                    pb_loading.visibility = View.GONE
                }
            }

            // nothing more to load
            102 -> {
                if (pb_loading.visibility != View.GONE) {
                    pb_loading.visibility = View.GONE
                }
                val application = AppContext.getApplication()
                val text = application.getString(R.string.no_more)
                if (!TextUtils.isEmpty(text)) {
                    tv_loading.text = text
                    tv_loading.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Clicks are only reported to the tracker, and bind attaches no listener to this footer.
     */
    override fun onClick(v: View?) {
        Tracker.onClick(v)
    }
}
