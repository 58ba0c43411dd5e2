/*
 * Binds a list row that shows a horizontal strip of account functions taken from the bean's
 * accountFunList. On the first bind of a holder it gives the RecyclerView a horizontal
 * WrapLinearLayoutManager and a new AccFunAdapter filled with a copy of the list. On later binds
 * it reuses that adapter, replacing its items in place and refreshing. Tracking is handed to the
 * adapter only when both the disposable container and the tracker are non-null.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager
import com.galtenor.kxqp.gs.ui.abtestap.account.AccountFunctionItem
import com.galtenor.kxqp.gs.ui.abtestap.account.MixAppBean
import io.reactivex.disposables.CompositeDisposable

class AccountFunctionBinder : ItemBinder, View.OnClickListener {


    /**
     * Each bind call overwrites these two fields, so they always hold the values from the most
     * recent bind.
     */
    private var fragment: Fragment? = null
    private var functionModel: MixAppBean? = null

    override fun bind(
        fragment: Fragment?,
        bean: MixAppBean?,
        holder: ViewHolder,
        position: Int,
        itemType: Int,
        tracking: Boolean,
        tracker: ViewTrackerRxBus?,
        disposables: CompositeDisposable?
    ) {
        this.fragment = fragment
        this.functionModel = bean
        val rvAccountFunction = holder.findView<RecyclerView>(R.id.rv_account_function)
        // A null adapter marks a RecyclerView that has not been set up yet; once an adapter is
        // assigned, later binds of the same view take the reuse branch.
        if (rvAccountFunction.adapter == null){
            rvAccountFunction.layoutManager =
                WrapLinearLayoutManager(fragment?.requireContext(), LinearLayoutManager.HORIZONTAL, false)
            // With a null bean the adapter starts with an empty list.
            val mutableList : MutableList<AccountFunctionItem> = mutableListOf()
            functionModel?.let {
                mutableList.addAll(it.accountFunList)
            }
            val accFunAdapter = AccFunAdapter(this.fragment, mutableList)
            rvAccountFunction.adapter = accFunAdapter
            if (disposables != null && tracker != null) {
                accFunAdapter.setTracking(tracking, disposables, tracker)
            }
        } else if (rvAccountFunction.adapter is AccFunAdapter) {
            val accFunAdapter = rvAccountFunction.adapter as AccFunAdapter
            if (disposables != null && tracker != null) {
                accFunAdapter.setTracking(tracking, disposables, tracker)
            }
            // A null bean or null list keeps whatever items the adapter already shows.
            if (functionModel?.accountFunList != null) {
                // The adapter's own list object is cleared and refilled rather than replaced, so
                // notifyDataSetChanged redraws from the new contents.
                accFunAdapter.functionItems.clear()
                val functionItems = accFunAdapter.functionItems
                functionItems.addAll(functionModel!!.accountFunList)
                accFunAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * This only reports the click to the tracker and does nothing else.
     */
    override fun onClick(v: View?) {
        Tracker.onClick(v)
    }


}
