/*
 * Shows a list of scanned package entries, each with an icon, name, size or file count,
 * modification date and an install button, plus an optional loading footer row. Callers change the
 * shared items list through insert, replaceData and removeItem. Insert turns on a footer row that
 * stays until replaceData is called. Each bound row passes its data to the install click callback.
 * It also registers with a view tracker for exposure events, using the viewTracker, disposables
 * and exposureEnabled values the host sets before binding.
 */
package com.galtenor.kxqp.gs.ui.add.appackage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap
import com.galtenor.kxqp.gs.util.FileSizeUtil
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Date

class AddGamePackageAdapter(
    val context: Context,
    private val items: MutableList<AppPackageBean>,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Day-precision pattern, formatted with the device's default locale and time zone.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Receives the row's bean and the adapter position captured at bind time; that index stays
     * correct only until a row before it is removed, which is why removeItem rebinds every row
     * after the removed one.
     */
    var itemClickListener: ((data: AppPackageBean, index: Int) -> Unit)? = null
    /**
     * When true, getItemCount reports one extra row at the end, which is rendered as the loading
     * footer.
     */
    private var loadingMore = false
    var viewTracker: ViewTrackerRxBus? = null
    var disposables: CompositeDisposable? = null
    /**
     * Read on every bind, so a change only affects rows bound afterwards.
     */
    var exposureEnabled = false
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder made by createItemViewHolder is a VH, so the cast holds for both view
        // types.
        bindViewHolder(holder as VH, position)
    }

    /**
     * Builds the analytics record for a row; fromPageAreaPosition is the bind-time index, so row 0
     * reports position 0.
     */
    private fun buildBiEvent(data: AppPackageBean, index: Int): StoreLayoutMap.AppModel {
        return StoreLayoutMap.AppModel().apply {
            pkg = data.packageName
            fromPage = "导入页"
            fromPageArea = "导入页_安装包"
            fromPageAreaPosition = index
        }
    }
    /**
     * Appends rows without redrawing existing ones: with 3 items and 2 new ones, rows 3 and 4 are
     * announced as inserted. Setting loadingMore means the footer row is counted from now on.
     */
    fun insert(moreDatas: MutableList<AppPackageBean>) {
        loadingMore = true
        val oldSize = items.size
        items.addAll(moreDatas)
        notifyItemRangeInserted(oldSize, moreDatas.size)
    }

    /**
     * Replaces the whole list and drops the footer row; a full refresh is used because both the
     * count and the view types may change.
     */
    fun replaceData(newDatas: MutableList<AppPackageBean>) {
        items.clear()
        items.addAll(newDatas)
        loadingMore = false
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions are ignored. After a removal, the rows from that position to the end
     * are marked changed so they rebind with their new index; removing position 2 of 5 leaves 4
     * items and refreshes positions 2 and 3.
     */
    fun removeItem(position: Int) {
        if (position >= 0 && position < items.size) {
            items.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, items.size - position)
        }
    }

    /**
     * Chooses the layout by view type; both inflate without attaching, because RecyclerView adds
     * the view itself.
     */
    fun createItemViewHolder(container: ViewGroup, viewType: Int): VH {
        val vh: VH
        if (viewType == ITEM_TYPE_LOADING) {
            val root = LayoutInflater.from(context)
                .inflate(R.layout.item_footer_loading, container, false)
            vh = VH(root)
        } else {
            val root = LayoutInflater.from(context)
                .inflate(R.layout.item_add_package_game, container, false)
            vh = VH(root)
        }
        return vh
    }


    fun bindViewHolder(container: VH, position: Int) {
        // Positions past the data, which means the loading footer, are left unbound.
        if (position < items.size) {
            container.bind(items[position], position)
        }

    }

    override fun getItemCount(): Int {
        return if (loadingMore) {
            items.size + 1
        } else {
            items.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is a footer, and only while loadingMore is set; with 4 items that
        // is position 4 of a count of 5.
        return if (loadingMore && position == itemCount - 1) {
            ITEM_TYPE_LOADING
        } else {
            ITEM_TYPE_NORMAL
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up on first use and then cached in the holder.
         */
        private val icon: ImageView by lazy { itemView.findViewById(R.id.icon) }
        private val fileName: TextView by lazy { itemView.findViewById(R.id.file_name) }
        private val fileSizeOrCount: TextView by lazy { itemView.findViewById(R.id.file_size) }
        private val fileLastModifiedTime: TextView by lazy { itemView.findViewById(R.id.last_modified_time) }
        private val btnInstall: View by lazy { itemView.findViewById(R.id.btn_install) }

        fun bind(data: AppPackageBean, i: Int) {
            // Without a drawable, type 3 shows a folder icon and every other type shows an APK
            // icon.
            if (data.icon == null) {
                val iconRes = when (data.type) {
                    3 -> R.drawable.icon_folder
                    else -> R.drawable.icon_apk
                }
                icon.setImageResource(iconRes)
            } else {
                icon.setImageDrawable(data.icon)
            }
            fileName.text = data.name
            // 处理文件大小以及文件夹文件数量的显示
            when (data.type) {
                3 -> {
                    // Type 3 shows the localized label followed by the raw count; other types show
                    // the size formatted by FileSizeUtil.
                    fileSizeOrCount.text = context.getString(R.string.dir_file_count) + data.count
                }

                else -> {
                    fileSizeOrCount.text = FileSizeUtil.formatSizeInEnglish(context, data.size)
                }
            }
            // Date(Long) treats lastModified as milliseconds since the epoch.
            fileLastModifiedTime.text = dateFormat.format(Date(data.lastModified))
            // The listener is replaced on each bind, so it carries the latest bean and index.
            btnInstall.setOnClickListener {
                itemClickListener?.invoke(data, i)
            }
            // Registers this row with the tracker on each bind, using the fields the host set on
            // the adapter.
            BiUploadHelper.getInstance().bindTrackerViewStoreApp(
                itemView, true, exposureEnabled,
                viewTracker, disposables, buildBiEvent(data, i),
                0, "导入页游戏选择"
            )
        }
    }

    companion object {
        private const val ITEM_TYPE_NORMAL = 0

        private const val ITEM_TYPE_LOADING = 1
    }
}
