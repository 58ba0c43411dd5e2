/*
 * Shows the games of a PC transfer in a RecyclerView, one row per game with a blurred icon, a name
 * and status text. The list starts empty. A full bind goes through convert to bindGameItem.
 * updateItemWithPayload swaps in a new bean by id and sends it as a payload, so only the status
 * text is redrawn. updateItem triggers a full rebind instead. updateTransferStatus maps each
 * TransferStatus to a text and, on success, a green check icon.
 */
package com.galtenor.kxqp.pc.transferring

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean
import com.galtenor.kxqp.pc.bean.TransferStatus
import java.io.File

class TransProgressAdapter(
        context: Context
) : CommonBaseAdapter<Trans2PCGameBean>(context, ArrayList(), false) {
    override fun convert(holder: ViewHolder?, it: Trans2PCGameBean?, position: Int) {
        bindGameItem(holder!!, it!!, position)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_transfer_data_2_pc_progress
    }

    /**
     * The icon is loaded from the local file at iconPath and blurred. When there is no path, the
     * image is cleared so a recycled row does not keep the previous game's icon.
     */
    protected fun bindGameItem(holder: ViewHolder, data: Trans2PCGameBean, position: Int) {
        if (!StringUtils.isEmpty(data.iconPath)) {
            ImageLoader.with(mContext)
                    .load(File(data.iconPath ?: ""))
                    .blur(12)
                    .into(holder.findView<View>(R.id.game_icon) as? ImageView)
        } else {
            (holder.findView<View>(R.id.game_icon) as? ImageView)?.setImageDrawable(null)
        }

        holder.setText(R.id.game_name, data.gameName ?: "获取名称失败")
        updateTransferStatus(data, holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            // Only the last payload is used. It holds the newest bean and skips the icon and name
            // rebind.
            updateTransferStatus(payloads.last() as Trans2PCGameBean, holder as ViewHolder)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Compound drawables are cleared first because rows are recycled; otherwise the SUCCEED check
     * mark would carry over into other states. A null status is treated as IDLE.
     */
    private fun updateTransferStatus(data: Trans2PCGameBean, holder: ViewHolder) {
        val tvProgress = holder.findView<View>(R.id.transfer_progress) as TextView
        tvProgress.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        when (data.transferStatus ?: TransferStatus.IDLE) {
            TransferStatus.IDLE -> {
                tvProgress.text = mContext.getString(R.string.not_start)
            }
            TransferStatus.CHECKING -> {
                tvProgress.text = mContext.getString(R.string.native_app_crack_parse)
            }
            TransferStatus.WAITING -> {
                tvProgress.text = mContext.getString(R.string.wait_import)
            }
            TransferStatus.TRANSFERRING -> {
                // Integer percent, rounded down. For example, 250 of 1000 bytes gives 25. A size
                // of 0 gives 0.
                val progress = if (data.fileSize > 0) (100 * data.transferredSize / data.fileSize).toInt() else 0
                tvProgress.setCompoundDrawables(null, null, null, null)
                tvProgress.compoundDrawablePadding = 0
                tvProgress.text = mContext.getString(R.string.trans_data_2_pc_progress, progress)
            }
            TransferStatus.SUCCEED -> {
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_mark_green,
                        0, 0, 0)
                tvProgress.setCompoundDrawablePadding(DensityUtil.dp2px(mContext, 3f).toInt())
                tvProgress.text = mContext.getString(R.string.trans_data_2_pc_complete)
            }
            TransferStatus.FAILED -> {
                tvProgress.text = mContext.getString(R.string.state_faile)
                // The toast fires on every bind of a failed row, rebinds included.
                ToastUtil.showToast(mContext, mContext.getString(R.string.game_transfer_failed, data.gameName))
            }
            TransferStatus.PAUSED -> {
                tvProgress.text = mContext.getString(R.string.state_pause1)
            }
            TransferStatus.CANCELED -> {
                tvProgress.text = mContext.getString(R.string.already_cancel)
            }
            else -> {
            }
        }
    }

    /**
     * Replaces the first item whose id matches and refreshes it with the bean as payload. The
     * return leaves the whole function, because forEachIndexed is inline. Nothing happens when no
     * id matches.
     */
    fun updateItemWithPayload(data: Trans2PCGameBean) {
        allData.forEachIndexed { index, pcGame ->
            if (pcGame.id == data.id) {
                allData[index] = data
                notifyItemChanged(index, data)
                return
            }
        }
    }

    /**
     * Same id lookup as above, but the row is rebound in full, icon and name included.
     */
    fun updateItem(data: Trans2PCGameBean) {
        allData.forEachIndexed { index, pcGame ->
            if (pcGame.id == data.id) {
                allData[index] = data
                notifyItemChanged(index)
                return
            }
        }
    }
}
