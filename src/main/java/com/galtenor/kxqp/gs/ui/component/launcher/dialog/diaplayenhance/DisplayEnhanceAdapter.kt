/*
 * A list adapter for display-enhance options, where each row is a radio button labelled by the
 * string resource its bean's title names. A row with sub-items shows them in a nested horizontal
 * SubItemsAdapter and does not toggle when tapped. A row without sub-items toggles when tapped and
 * clears the other checked rows in its group. Changes go back to the caller through
 * checkedListener or subItemCheckedChangedListener, and refreshItem rebinds a single row found by
 * tag.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonSingleCheckedBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance.bean.DisplayEnhanceItemBean

class DisplayEnhanceAdapter(
    context: Context,
    data: MutableList<DisplayEnhanceItemBean>,
    private val checkedListener: (DisplayEnhanceItemBean) -> Unit,
    private val subItemCheckedChangedListener: (DisplayEnhanceItemBean?, DisplayEnhanceItemBean.SubItem) -> Unit
) : CommonBaseAdapter<DisplayEnhanceItemBean>(context, data, false) {

    override fun convert(holder: ViewHolder?, t: DisplayEnhanceItemBean?, position: Int) {
        val radioButton = holder?.findView<RadioButton>(R.id.radio_button)
        // The title is looked up by name as a string resource in the app's own package, so it must
        // match an existing resource name.
        radioButton?.setText(mContext.resources.getIdentifier(t?.title, "string", mContext.packageName))
        radioButton?.isChecked = t?.checked ?: false
        val subItemsRecyclerView = holder?.findView<RecyclerView>(R.id.sub_items)
        val subItemsSize = t?.subItems?.size ?: 0
        if (subItemsSize > 0) {
            subItemsRecyclerView?.visibility = View.VISIBLE
            // The nested adapter is built only the first time this row view is bound; a recycled
            // view keeps it and just receives the new row's sub-items.
            if (subItemsRecyclerView?.adapter == null) {
                val subItemsAdapter = SubItemsAdapter(mContext, t?.subItems ?: mutableListOf()).apply {
                    setOnItemClickListener { holder, bean, position ->
                        onSubItemChecked(this, bean, position)
                    }
                }
                subItemsRecyclerView?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
                subItemsRecyclerView?.adapter = subItemsAdapter
            } else {
                val subItemsAdapter = subItemsRecyclerView?.adapter as SubItemsAdapter
                subItemsAdapter.setNewData(t?.subItems ?: mutableListOf())
            }
            // Clears any toggle listener left on a recycled view by a row without sub-items, so
            // tapping this row does nothing.
            holder?.findView<View>(R.id.radio_button_parent)?.setOnClickListener(null)
        } else {
            subItemsRecyclerView?.visibility = View.GONE
            holder?.findView<View>(R.id.radio_button_parent)?.apply {
                setOnClickListener {
                    toggleChecked(t, position)
                }
            }
        }
    }

    /**
     * Example: A (group 1, checked), B (group 1), C (group 2). Tapping B checks B and calls the
     * listener while A is still checked, then unchecks A; C is untouched. Tapping a checked row
     * just unchecks it, so a group can end up with nothing checked.
     */
    private fun toggleChecked(t: DisplayEnhanceItemBean?, position: Int) {
        t?.apply {
            if (!checked) {
                checked = true
                notifyItemChanged(position)
                checkedListener(this)

                //取消同组其他项的选择状态
                mDatas.forEachIndexed { index, md ->
                    if (group == md.group) {
                        if (index != position && md.checked) {
                            md.checked = false
                            notifyItemChanged(index)
                        }
                    }
                }
            } else {
                checked = false
                notifyItemChanged(position)
                checkedListener(this)
            }
        }
    }

    private fun onSubItemChecked(
        adapter: SubItemsAdapter,
        bean: DisplayEnhanceItemBean.SubItem,
        position: Int
    ) {
        // Index of the sub-item that was checked before this tap; the range check below skips
        // clearing when it falls outside the list.
        val preWindowIndex = adapter.getCheckedPosition()

        // The parent row is the one whose tag equals the sub-item's belongTag; if none matches,
        // null goes to the listener.
        val itemBean = allData.find { it?.tag == bean.belongTag }
        if (preWindowIndex != position) {
            bean.checked = true
            adapter.notifyItemChanged(position)
            subItemCheckedChangedListener(itemBean, bean)

            if (preWindowIndex in 0 until adapter.itemCount) {
                val selectItem = adapter.getData(preWindowIndex)
                selectItem.checked = false
                adapter.notifyItemChanged(preWindowIndex)
            }
        } else {
            // Tapping the sub-item that is already checked flips it, so it can become unchecked
            // and leave the nested list with no selection.
            bean.checked = !bean.checked
            adapter.notifyItemChanged(position)
            subItemCheckedChangedListener(itemBean, bean)
        }
    }

    /**
     * Only the first row with a matching tag is refreshed; the return leaves the whole function,
     * not just the loop body.
     */
    fun refreshItem(bean: DisplayEnhanceItemBean) {
        allData.forEachIndexed { index, t ->
            if (t?.tag == bean.tag) {
                notifyItemChanged(index)
                return
            }
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_display_enhance
    }

    class SubItemsAdapter(
        context: Context,
        data: MutableList<DisplayEnhanceItemBean.SubItem>
    ) : CommonSingleCheckedBaseAdapter<DisplayEnhanceItemBean.SubItem>(context, data, false) {

        override fun convert(holder: ViewHolder, t: DisplayEnhanceItemBean.SubItem, p: Int) {
            super.convert(holder, t, p)
            holder.findView<TextView>(R.id.txt)?.apply {
                text = t.txt
            }
            // Row selection is shown through the item view's selected state, which follows the
            // sub-item's checked flag.
            holder.itemView.isSelected = t.checked
        }

        override fun getItemLayoutId(): Int {
            return R.layout.item_display_enhance_subitem
        }
    }
}
