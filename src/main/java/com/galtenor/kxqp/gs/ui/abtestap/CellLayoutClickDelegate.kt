/*
 * Wraps a LauncherListener and forwards every callback unchanged except item clicks. The first tap
 * on an unselected app marks it selected in the CellLayoutAdapter, redraws the list and posts
 * SelectGame on RxBus. A tap on the already selected app goes to the wrapped listener, and then
 * "close_app_list_dialog" is posted.
 */
package com.galtenor.kxqp.gs.ui.abtestap

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayoutAdapter
import com.galtenor.kxqp.gs.ui.component.launcher.LauncherListener
import com.galtenor.kxqp.platforms.GaltenorAppInfo

class CellLayoutClickDelegate constructor(private val mContext: Context,
                                          private val listener: LauncherListener,
                                          private val rv: CellLayout) : LauncherListener {

    /**
     * This is the same object as listener; the pass-through overrides call it, while
     * onAppItemClick calls listener directly.
     */
    private val delegate: LauncherListener = listener

    private var adapter:CellLayoutAdapter? = null

    override fun getItemCount(): Int  = delegate.getItemCount()

    override fun onLayoutMeasured(width: Int, height: Int) = delegate.onLayoutMeasured(width, height)

    override fun showGuideTip(index: Int, x: Int, y: Int) =
            delegate.showGuideTip(index, x, y)


    override fun hideGuide() = delegate.hideGuide()

    override fun getScreenBottom(): Int = delegate.getScreenBottom()

    override fun onAppItemClick(appInfo: GaltenorAppInfo, position: Int, isCOUCurrentUser: Boolean) {

        appInfo.apply {

            // isSelected is read from appInfo through the apply receiver, so selection state lives
            // on the app object and not in this class.
            if(isSelected) {

                listener.onAppItemClick(appInfo, position, isCOUCurrentUser)

                // Posted only after the wrapped listener has handled the click.
                RxBus.getInstance().post("close_app_list_dialog")

            } else {

                val layoutManager = rv.layoutManager

                val adapter = rv.adapter

                // Selection happens only for a LinearLayoutManager, GridLayoutManager included
                // since it extends it. Under any other layout manager an unselected tap does
                // nothing.
                if (layoutManager is LinearLayoutManager) {

                    if (adapter != null && adapter is CellLayoutAdapter) {
                        // selectItem must run before notifyDataSetChanged so the rebind shows the
                        // new selection; SelectGame then tells bus subscribers which app was
                        // chosen.
                        adapter.selectItem(appInfo)
                        adapter.notifyDataSetChanged()
                        RxBus.getInstance().post(SelectGame(appInfo))
                    }


                    this@CellLayoutClickDelegate.adapter?.notifyDataSetChanged()
                }

            }
        }

    }

}
