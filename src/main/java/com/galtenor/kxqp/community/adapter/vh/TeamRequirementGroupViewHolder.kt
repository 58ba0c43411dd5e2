/*
 * Renders a team-requirement group as a title over a vertical list of its child entries, and
 * forwards child taps to the team requirements view model. The view model comes from the hosting
 * activity at construction, so all holders in that activity use the same instance. Each bind
 * records the group, which the click handler sends together with the tapped child. When the
 * context is not a fragment activity, the view model is never set and taps are ignored.
 */
package com.galtenor.kxqp.community.adapter.vh

import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.TeamRequirementChildAdapter
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.model.entity.TeamRequirementChild
import com.galtenor.kxqp.community.model.entity.TeamRequirementGroup
import com.galtenor.kxqp.community.vm.TeamRequirementsViewModel
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils

class TeamRequirementGroupViewHolder(itemView: View) : BaseMultiViewHolder(itemView) {
    private val titleView: TextView
    private val contentView: RecyclerView
    private val adapter: TeamRequirementChildAdapter
    private var viewModel: TeamRequirementsViewModel? = null
    private var group: TeamRequirementGroup? = null

    init {
        titleView = itemView.findViewById(R.id.tv_title)
        contentView = itemView.findViewById(R.id.rv_content)
        adapter = TeamRequirementChildAdapter()
        // The click callback reads the group field at tap time rather than capturing it here, so
        // it follows whatever group was bound most recently.
        adapter.itemClickListener = OnItemClickListener2(::onChildClick)
        ActivityUtils.toFragmentActivity(itemView.context)?.run {
            viewModel = ViewModelProviders.of(this)[TeamRequirementsViewModel::class.java]
        }
        contentView.layoutManager = object : LinearLayoutManager(itemView.context) {}
        contentView.adapter = adapter
    }

    private fun onChildClick(i: Int, child: TeamRequirementChild) {
        // The group may still be null if no bind has happened yet; it is handed over unchanged.
        viewModel?.toggleChild(group, child)
    }

    override fun bind(i: Int, item: AdapterItem?) {
        // A non-group item, or null, returns early and keeps the previously bound title, children
        // and group.
        if (item !is TeamRequirementGroup) return
        group = item
        titleView.text = item.name
        adapter.submitList(item.children)
    }
}
