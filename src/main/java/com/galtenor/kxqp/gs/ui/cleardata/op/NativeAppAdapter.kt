/*
 * Binds locally installed apps into a checkable list for clearing data, showing icon, name, cache
 * size and a last-used hint whose wording depends on the sort mode. setDataWithMode records the
 * previous and new mode before replacing the data, so every later bind can read both modes. Each
 * bound row also registers an exposure event with the view tracker, using the tracker and
 * disposables handed in through the setters. removeAppAndNotify drops one app by package on the
 * main thread and then runs a callback.
 */
package com.galtenor.kxqp.gs.ui.cleardata.op

import android.content.Context
import android.widget.CheckBox
import android.widget.ImageView
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.rich.RichTextUtil
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonMultipleCheckedBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.util.FileSizeUtil
import com.galtenor.kxqp.gs.util.GlideUtil
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.absoluteValue

class NativeAppAdapter(val context: Context, data: List<NativeAppBean>) : CommonMultipleCheckedBaseAdapter<NativeAppBean>(context, data, true) {

    override fun convert(holder: ViewHolder, newData: NativeAppBean, position: Int) {
        bindItem(holder, newData, position)
    }

    /**
     * Only 3 (largest first) and 1 (by time) change what a row shows; any other value gives a
     * plain size line and leaves tip2 untouched.
     */
    private var sortMode: Int = 0
    /**
     * Holds the mode that was active before the last setDataWithMode call, and is read only when
     * sortMode is 3.
     */
    private var lastSortMode: Int = 0

    //统计view埋点
    private var tracker: ViewTrackerRxBus? = null

    //统计view埋点
    private var disposables: CompositeDisposable? = null

    fun setTracker(tracker: ViewTrackerRxBus?) {
        this.tracker = tracker
    }

    fun setDisposables(disposables: CompositeDisposable?) {
        this.disposables = disposables
    }

    protected fun bindItem(holder: ViewHolder, data: NativeAppBean, position: Int) {
        GlideUtil.loadIcon(mContext, data.remark, holder.findView<ImageView>(R.id.icon))

        holder.setText(R.id.app_name, data.name)


        if (sortMode == 3) {//按文件最大排序
            // With no earlier mode, this falls back to 1 so the row still shows the plain,
            // unhighlighted last-used text next to the highlighted size.
            if (lastSortMode == 0) {
                lastSortMode = 1
            }
            holder.setSpannedText(R.id.occupied_space, RichTextUtil.highlight(
                    mContext.getString(R.string.occupied_space_high_light, FileSizeUtil.formatSizeInEnglish(mContext, data.cacheSize))
            ))

            bindLastUsed(holder, lastSortMode, data, false)
        } else {
            holder.setText(R.id.occupied_space, mContext.getString(R.string.occupied_space, FileSizeUtil.formatSizeInEnglish(mContext, data.cacheSize)))

        }

        // The last-used text is highlighted only when sortMode is 1; with sortMode 3 this call
        // changes nothing, because bindLastUsed acts on mode 1 alone.
        bindLastUsed(holder, sortMode, data, true)

        val selectDataBunch = holder.findView<CheckBox>(R.id.check_box)
        selectDataBunch.isChecked = data.isChecked()

        //埋点曝光事件
        val content = BiEventContent().apply {
            current_page = "本机应用卸载"
            // Order is 1-based, so the first row reports 1.
            expose_banner_order = (position + 1).toString()
            game_packagename = data.pkgName
            game_name = data.name
        }
        ViewTrackerUtil.getInstance().bindData(
                holder.getItemView(),
                content,
                true,
                true,
                tracker,
                disposables,
                0,
                true)
    }

    private fun bindLastUsed(holder: ViewHolder, sortMode: Int, data: NativeAppBean, highlight: Boolean) {
        if (sortMode == 1) {//按时间排序
            // dataSize is read here as a millisecond timestamp of last use; zero or a negative
            // value counts as never used.
            if (data.dataSize <= 0) {
                //还没有使用过
                holder.setText(R.id.tip2, mContext.getString(R.string.never_use))
            } else {
                val nowTime = System.currentTimeMillis()
                val dataSize = data.dataSize
                // Integer division drops partial days: a value 2.5 days before now gives
                // 216,000,000 ms, which becomes 2; anything under 86,400,000 ms gives 0 and shows
                // just_use.
                var days = (nowTime - dataSize).absoluteValue / 24 / 60 / 60 / 1000
                if (days > 0) {
                    if (highlight)
                        holder.setSpannedText(R.id.tip2, RichTextUtil.highlight(mContext.getString(R.string.days_not_use_high_light, days)))
                    else
                        holder.setText(R.id.tip2, mContext.getString(R.string.days_not_use, days))
                } else {
                    holder.setText(R.id.tip2, mContext.getString(R.string.just_use))
                }
            }
        }
    }

    /**
     * Use this instead of setNewData alone when the sort changes, so that bindItem sees the
     * previous mode in lastSortMode.
     */
    fun setDataWithMode(data: List<NativeAppBean>, mode: Int) {
        lastSortMode = sortMode
        sortMode = mode
        setNewData(data)
    }

    fun removeAppAndNotify(pkg: String, callBack:() -> Unit) {

        // The list is walked on the main thread, and adapter notifications are posted to Main.
        GlobalScope.launch(Dispatchers.Main) {
            // Only the first matching package is removed; if none matches, the list stays
            // unchanged but the callback still runs.
            val iterator = getAllData().iterator()
            var position = 0
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.pkgName == pkg) {
                    iterator.remove()
                    withContext(Dispatchers.Main) {
                        notifyItemRemoved(position)
                        // Rebinds every row after the removed one so their positions and exposure
                        // order update. Example: with five rows, removing index 1 leaves four, so
                        // rows 1 to 3 are refreshed.
                        notifyItemRangeChanged(position, getAllData().size - position)
                    }
                    break
                }
                position++
            }
            withContext(Dispatchers.Main) {
                callBack()
            }
        }
    }

    override fun getItemLayoutId(): Int = R.layout.item_clean_native_app_data
}
