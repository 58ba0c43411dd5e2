/*
 * Shows a list of apps, each with its own nested list of data entries, and sends clicks back to
 * the owner through one callback. ClearOpAppDataAdapter binds an app row with its icon, name,
 * total size and an uninstall button. It fills the row's inner RecyclerView with a
 * ClearOpAppDataItemAdapter, which is kept per package so that later updates can reach it. Both
 * the uninstall button and each entry's delete button report an OpAppDataBean together with the
 * row position. markDataCleared and removeApp change the shared allData list in place and then
 * tell the matching adapter to redraw.
 */
package com.galtenor.kxqp.gs.ui.cleardata.op

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.widgets.DividerItemDecoration
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.FileSizeUtil
import com.galtenor.kxqp.gs.util.GlideUtil
import io.reactivex.disposables.CompositeDisposable

class ClearOpAppDataAdapter(context: Context, val itemClickListener: ((OpAppBean.OpAppDataBean, Int) -> Unit)?) :
    CommonBaseAdapter<OpAppBean>(context, ArrayList<OpAppBean>(), true) {

    var viewTrackerRxBus: ViewTrackerRxBus? = null
    var compositeDisposable: CompositeDisposable? = null

    //缓存adapter
    private val itemAdapters = mutableMapOf<String, ClearOpAppDataItemAdapter>()
    override fun convert(holder: ViewHolder, o: OpAppBean, i: Int) {
        bindItem(holder, o, i)
    }

    protected fun bindItem(holder: ViewHolder, data: OpAppBean, position: Int) {
        holder.findView<ImageView>(R.id.icon)?.let { iconIV ->
            if (TextUtils.isEmpty(data.iconPath)) {
                iconIV.setImageResource(R.drawable.default_icon)
            } else {
                // With an empty path the default icon is shown right away, so a recycled view
                // never keeps the previous app's icon.
                GlideUtil.loadIcon(mContext, data.iconPath, holder.findView<ImageView>(R.id.icon))
            }
        }
        holder.setText(R.id.app_name, data.name)
        holder.setText(R.id.app_size, FileSizeUtil.formatSizeInEnglish(mContext, data.size))

        val recycerView = holder.findView<RecyclerView>(R.id.data_list)
        // A new LinearLayoutManager is set on every bind, including when the row view is recycled
        // for another package.
        recycerView.layoutManager = LinearLayoutManager(mContext)

        // The divider decoration belongs to the row view, so it is added once per view.
        if (recycerView.itemDecorationCount == 0) {
            val dividerItemDecoration = DividerItemDecoration(mContext)
            // A plain ColorDrawable has no intrinsic height of its own, so this override gives the
            // divider a height of 1dp, converted to pixels for the screen's density.
            val dividerDrawable = object : ColorDrawable(Color.parseColor("#E5E5E5")) {
                override fun getIntrinsicHeight(): Int {
                    return DensityUtil.dpToPx(mContext, 1f)
                }
            }
            dividerItemDecoration.setDrawable(dividerDrawable)
            recycerView.addItemDecoration(dividerItemDecoration)
        }

        // Inner adapters are cached by package, so the adapter is created once per package.
        // Later binds only reattach and refresh the cached adapter.
        val adapter = itemAdapters[data.pkg]
        if (adapter == null) {
            val adapter = ClearOpAppDataItemAdapter(mContext, data.apps) {
                itemClickListener?.invoke(it, position)
            }
            recycerView.adapter = adapter
            itemAdapters[data.pkg] = adapter
        } else {
            recycerView.adapter = adapter
            // The cached adapter still holds the same apps list, so a full refresh is enough to
            // show sizes that changed in place.
            adapter?.notifyDataSetChanged()
        }

        holder.setOnClick(R.id.uninstall_app) {
            // The uninstall button sends type 1, which the click handler treats as uninstalling
            // the whole app rather than clearing one entry.
            OpAppBean.OpAppDataBean(data.pkg, data.name, 1, data.size).also {
                itemClickListener?.invoke(it, position)
            }
        }

        // Binds exposure tracking to the row view; the order is 1-based, so position 0 is reported
        // as "1".
        ViewTrackerUtil.getInstance().bindData(
            holder.getItemView(), BiEventContent().apply {
                current_page = "OurPlay游戏卸载"
                expose_banner_order = (position + 1).toString()
                game_packagename = data.pkg
                game_name = data.name
            }, true, true, viewTrackerRxBus, compositeDisposable, 0, true)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_clean_op_app_data
    }

    /**
     * Zeroes the size of the first entry with the given type in the first row whose pkg matches.
     * Only that package's cached inner adapter is refreshed, and the return ends the whole search
     * at the first hit. A size of 0 also disables that entry's delete button.
     */
    fun markDataCleared(pkg: String, type: Int) {
        allData.forEach {
            if (TextUtils.equals(it.pkg, pkg)) {
                it.apps.forEach { dataBean ->
                    if (dataBean.type == type) {
                        dataBean.size = 0
                        val itemAdapter = itemAdapters[pkg]
                        itemAdapter?.notifyDataSetChanged()
                        return
                    }
                }
            }
        }
    }

    /**
     * Removes the first row with a matching pkg. The rows after it are re-bound so that their
     * positions, which feed the tracking order and the click callbacks, move down by one. For
     * example, removing index 1 of 5 rows refreshes 3 rows starting at index 1. When the list
     * becomes empty, the whole adapter is refreshed instead.
     */
    fun removeApp(pkg: String) {
        val index = allData.indexOfFirst {
            TextUtils.equals(it.pkg, pkg)
        }
        if (index >= 0 && index < allData.size) {
            allData.removeAt(index)
            if (allData.isNotEmpty()) {
                notifyItemRemoved(index)
                notifyItemRangeChanged(index, allData.size - index)
            } else {
                notifyDataSetChanged()
            }
        }
    }


    /**
     * Lists one app's data entries; it is created once per package by the outer adapter and reused
     * from its cache.
     */
    class ClearOpAppDataItemAdapter(
        context: Context,
        data: List<OpAppBean.OpAppDataBean>,
        private val itemClickListener: ((OpAppBean.OpAppDataBean) -> Unit)?
    ) : CommonBaseAdapter<OpAppBean.OpAppDataBean>(context, data, false) {
        override fun convert(holder: ViewHolder, o: OpAppBean.OpAppDataBean, i: Int) {
            bindItem(holder, o, i)
        }


        protected fun bindItem(holder: ViewHolder, data: OpAppBean.OpAppDataBean, i: Int) {
            holder.setText(R.id.item_name, data.displayContent)
            holder.setText(R.id.item_size, FileSizeUtil.formatSizeInEnglish(mContext, data.size))
            val del = holder.findView<View>(R.id.del_data)
            // An entry that is already empty can't be cleared again.
            del.isEnabled = data.size != 0L
            holder.setOnClick(R.id.del_data) {
                itemClickListener?.invoke(data)
            }
        }

        override fun getItemLayoutId(): Int {
            return R.layout.item_clean_op_app_data_item
        }
    }

}
