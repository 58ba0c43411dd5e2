/*
 * When the horizontal strip stops scrolling, picks one app, marks it selected, redraws the adapter
 * and posts a SelectGame event on the RxBus. At the list's start it chooses between item 0 and
 * item 1 by how much of item 0 is on screen. Elsewhere it nudges the strip by the first item's
 * visible width minus half its width and selects the first fully visible item.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.ui.abtestap.SelectGame
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayoutAdapter

class AppListCardScrollListener(
    private val horizontalAdapter: CellLayoutAdapter,
    private val appListCard: AppListCard
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Only the settled state matters; the drag and fling states are ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            //滚动停止，获取当前屏幕中第一个完全可见的item position
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val itemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
            val appCount = horizontalAdapter.appCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val itemView = layoutManager.findViewByPosition(firstVisibleItemPosition)
            // Nothing can be measured when the layout has no view at that position.
            if (itemView == null) {
                return
            }
            // With the item's left edge off screen, its right edge is how many pixels of it are
            // still visible.
            val viewOffset = itemView.right
            val itemWidth = itemView.width
            var appInfo = horizontalAdapter.getAppInfo(firstVisibleItemPosition)
            //第一个可见item是第0个，滚动到边界
            if (firstVisibleItemPosition == 0 && firstVisibleItemPosition == itemPosition) {
                if (appInfo != null) {
                    horizontalAdapter.selectItem(appInfo)
                    horizontalAdapter.notifyDataSetChanged()
                    RxBus.getInstance().post(SelectGame(appInfo))
                }
                return
            } else if (firstVisibleItemPosition == 0 && viewOffset < itemWidth / 2) {
                if (horizontalAdapter.itemCount > firstVisibleItemPosition + 1) {
                    appInfo = horizontalAdapter.getAppInfo(firstVisibleItemPosition + 1)
                }
                if (appInfo != null) {
                    horizontalAdapter.selectItem(appInfo)
                    horizontalAdapter.notifyDataSetChanged()
                    RxBus.getInstance().post(SelectGame(appInfo))
                }
                return
            } else if (firstVisibleItemPosition == 0 && viewOffset >= itemWidth / 2) {
                if (appInfo != null) {
                    horizontalAdapter.selectItem(appInfo)
                    horizontalAdapter.notifyDataSetChanged()
                    RxBus.getInstance().post(SelectGame(appInfo))
                    return
                }
            }

            // Example: a 100px item with its right edge at 70 gives an offset of 20, a forward
            // scroll; a right edge at 30 gives -20, a backward scroll. canScrollHorizontally only
            // uses the sign, as a direction.
            if (viewOffset > 0) {
                val offset = viewOffset - itemWidth / 2
                if (appListCard.recyclerView!!.canScrollHorizontally(offset)) {
                    appListCard.recyclerView!!.smoothScrollBy(offset, 0)
                }
                // Selects the first fully visible item measured before the smooth scroll, not the
                // item that is first once the scroll settles.
                appInfo = horizontalAdapter.getAppInfo(itemPosition)
                horizontalAdapter.selectItem(appInfo)
                horizontalAdapter.notifyDataSetChanged()
                if (appInfo != null) RxBus.getInstance().post(SelectGame(appInfo))
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
    }
}
