/*
 * Fills each add_item row with a blurred icon loaded from the bean's iconPath file, the game name
 * and a check box. The check state lives in the bean through isChecked(), and the activity changes
 * it through the base class's toggleChecked, isCheckedAt and getCheckedItems.
 */
package com.galtenor.kxqp.pc.selectapp

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.mibelor.glide.RequestChain
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonMultipleCheckedBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean
import java.io.File

class TransDataToPCAppListAdapter(context: Context) : CommonMultipleCheckedBaseAdapter<Trans2PCGameBean>(context, mutableListOf(), false) {
    override fun convert(holder: ViewHolder, data: Trans2PCGameBean, position: Int) {
        bindItem(holder, data, position)
    }

    protected fun bindItem(holder: ViewHolder, data: Trans2PCGameBean, position: Int) {
        val drawableIcon:RequestChain<Drawable> = ImageLoader.with(mContext).load(File(data.iconPath ?: "")).blur(12)
        drawableIcon.into(holder.findView<View>(R.id.icon) as? ImageView)
        holder.setText(R.id.game_name, data.gameName)
        // Set on every bind, so a recycled row shows this bean's state rather than the previous
        // item's.
        holder.findView<CheckBox>(R.id.check_box).isChecked = data.isChecked()
    }

    override fun getItemLayoutId(): Int {
        return R.layout.add_item
    }
}
