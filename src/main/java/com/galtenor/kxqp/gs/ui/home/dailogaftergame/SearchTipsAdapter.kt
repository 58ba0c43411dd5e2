/*
 * Binds each Game to a single-TextView row that shows its apk name. It also registers the row with
 * ViewTrackerUtil for exposure tracking, tagged with the page, the content type and the game's
 * package.
 */
package com.galtenor.kxqp.gs.ui.home.dailogaftergame

import android.widget.TextView
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bean.Game
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import io.reactivex.disposables.CompositeDisposable

/**
 * 游戏搜索引导词
 **/
class SearchTipsAdapter protected constructor() : CommonBaseAdapter<Game>(null,null,false) {
    private var tracker : ViewTrackerRxBus? = null
    private var disposables: CompositeDisposable? = null

    /**
     * Runs for each bound row and builds a fresh BiEventContent each time, so the tracked data
     * matches the game at that position.
     */
    override fun convert(holder : ViewHolder ,data : Game, position: Int) {
        val res =  holder.findView<TextView>(R.id.txt)
        res.text = data.apkName
        val content = BiEventContent()
        content.current_page = "国内游戏询问弹窗"
        content.content_type = "类似国内游戏"
        content.game_packagename = data.apkPkg
        ViewTrackerUtil.getInstance().bindData(holder.itemView,content,true,true,tracker, disposables,0,true)
    }

    override fun getItemLayoutId() : Int {
        return R.layout.item_txt
    }
}
