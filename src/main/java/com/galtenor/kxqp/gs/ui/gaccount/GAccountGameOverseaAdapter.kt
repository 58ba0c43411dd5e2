/*
 * Shows a list of apps as rows with an icon and a name, and sends analytics events for each row
 * when it is shown and when it is clicked. The list diffs items by package name, so a row is
 * rebound only when one of its shown fields changes. On each bind, the adapter builds an exposure
 * event and passes it to ViewTrackerUtil along with the flag, bus and disposables that the caller
 * set. The holder then loads the icon and attaches a click handler that reports a click event and
 * opens the app's detail screen.
 */
package com.galtenor.kxqp.gs.ui.gaccount

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.ui.AppDetailActivity
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.util.BitmapUtil
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import io.reactivex.disposables.CompositeDisposable

class GAccountGameOverseaAdapter(private val context: Context) :
    ListAdapter<GaltenorAppInfo, GAccountGameOverseaAdapter.ViewHolder>(object :
        DiffUtil.ItemCallback<GaltenorAppInfo>() {
        override fun areItemsTheSame(
            oldItem: GaltenorAppInfo,
            newItem: GaltenorAppInfo
        ): Boolean {
            // Rows count as the same item when their package names match; TextUtils.equals also
            // treats two null names as equal.
            return TextUtils.equals(oldItem.appPackageName, newItem.appPackageName)
        }

        override fun areContentsTheSame(
            oldItem: GaltenorAppInfo,
            newItem: GaltenorAppInfo
        ): Boolean {
            // Contents match only if the package name, game type, name and icon path are all
            // equal, so a change to any of these rebinds the row.
            return TextUtils.equals(oldItem.getAppPackageName(), newItem.getAppPackageName()) &&
                    TextUtils.equals(oldItem.gameType, newItem.gameType) &&
                    TextUtils.equals(oldItem.appName, newItem.appName) &&
                    TextUtils.equals(oldItem.iconPath, newItem.iconPath)
        }
    }) {
    // These three values are read on every bind, so changing them affects only the rows bound
    // after the change.
    var trackingEnabled: Boolean = false
    var rxBus: ViewTrackerRxBus? = null
    var disposables: CompositeDisposable? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout is looked up by name at runtime and must contain the views iv_icon and
        // tv_name.
        val view = LayoutInflater.from(context).inflate(
            ResourceUtil2.getLayoutId(context, "item_today_recommend_v2"), parent, false
        )
        return ViewHolder(context, view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val commonContent = BiEventContent()
        commonContent.current_page = "谷歌账号购买页面"
        commonContent.game_packagename = item.appPackageName
        commonContent.set__items("game", item.appPackageName)
        commonContent.expose_banner_area = "谷歌账号购买页面"
        // The order label is 1-based, so position 0 gives "(1)".
        commonContent.expose_banner_order = "谷歌账号购买页面(" + (position + 1) + ")"
        // Attaches the exposure content to this row's view, using the tracking flag, bus and
        // disposables that the caller set.
        ViewTrackerUtil.getInstance().bindData(holder.itemView,
            commonContent, true,
            trackingEnabled, rxBus, disposables, 0, true
        )
        holder.bind(item,position)
    }

    class ViewHolder(private val context: Context, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)

        fun bind(appInfo: GaltenorAppInfo,position:Int) {

            // Clears the recycled view first, so an image from an earlier item is not left showing
            // while the new one loads.
            ImageLoader.with(context).clear(iconView)
            val iconPath = appInfo.iconPath
            if (iconPath != null) {
                // The "http" check also matches "https", so any web URL goes to the loader and
                // every other path is decoded as a local file.
                if(iconPath.startsWith("https") || iconPath.startsWith("http")) {
                    // Uses the same 12 corner radius as the local-file branch, so remote and local
                    // icons look alike.
                    ImageLoader.with(context).load(iconPath).roundedCorners(12)
                        .placeholder(R.drawable.default_icon).into(iconView)
                }else{
                    // Local file path: decode and round the corners here
                    val bitmap = BitmapFactory.decodeFile(iconPath)
                    // When the file cannot be decoded, the default icon is shown instead.
                    if (bitmap != null) {
                        iconView.setImageBitmap(BitmapUtil.toRoundCorner(bitmap, 12))
                    } else {
                        iconView.setImageResource(R.drawable.default_icon)
                    }
                }
            } else {
                // A null path shows the default icon without trying to load anything.
                iconView.setImageResource(R.drawable.default_icon)
            }

            nameView.text=appInfo.appName
            // The listener is set again on each bind so a click reports the item from the latest
            // bind and the holder's current position.
            itemView.setOnClickListener {
                val commonContent = BiEventContent()
                commonContent.current_page = "谷歌账号购买页面"
                commonContent.expose_banner_area = "谷歌账号购买页面"
                // adapterPosition is read at the time of the click; if the holder is no longer in
                // the list it is -1, and the label becomes "(0)".
                commonContent.expose_banner_order = "谷歌账号购买页面(" + (adapterPosition + 1) + ")"
                commonContent.game_packagename = appInfo.appPackageName
                commonContent.set__items(
                    "game",
                    appInfo.appPackageName
                )
                // The click is reported before the detail screen starts.
                BiUploadHelper.getInstance()
                    .reportContent(commonContent)
                AppDetailActivity.start(context,appInfo.appPackageName,"")
            }
        }
    }
}
