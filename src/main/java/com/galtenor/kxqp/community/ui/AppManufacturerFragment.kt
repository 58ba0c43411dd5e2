/*
 * Lists apps for one game, group and developer by handing those ids to AppRankAdapter, which also
 * serves as the page's RankModel, and adds paging on scroll. The ids come from the fragment
 * arguments. The scroll listener on the inherited refreshLayout asks the base CategoryListFragment
 * for the next page once the last row shows.
 */
package com.galtenor.kxqp.community.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.bitmap.ui.imp.rank.RankModel
import com.galtenor.kxqp.gs.newappstore.ui.category.list.CategoryListFragment
import com.galtenor.kxqp.gs.ui.container.refresh.NestedScrollLayout
import com.galtenor.kxqp.ui.InitialData
import manufacturer.AppRankAdapter

class AppManufacturerFragment : CategoryListFragment() {

    override fun createModel(): RankModel {
        val bundle = arguments
        // Missing arguments fall back to empty strings, and the DEVELOPER_ID argument is passed on
        // as companyId.
        val gameId = bundle?.getString("GAME_ID") ?: ""
        val groupId = bundle?.getString("GROUP_ID") ?: ""
        val companyId = bundle?.getString("DEVELOPER_ID") ?: ""

        val appList = InitialData.getInstance(requireContext()).getAppInfos()
        val adapter = AppRankAdapter(gameId, groupId, companyId, appList, this)

        return adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshLayout.setOnScrollListener(object : NestedScrollLayout.ScrollListener {
            override fun onScroll(root: ViewGroup?, target: ViewGroup?, arg: Int) {
                if (target is RecyclerView) {
                    val layoutManager = target.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        val itemCount = layoutManager.itemCount
                        // Example: with 20 items and row 19 as the last visible one, 20 == 19 + 1,
                        // so a page loads; with an empty list the position is
                        // RecyclerView.NO_POSITION (-1), so 0 == 0 also matches.
                        val lastPosition = layoutManager.findLastVisibleItemPosition()
                        // Last item visible: load the next page
                        if( itemCount == (lastPosition + 1)) {
                            // Runs on every scroll callback while the last row stays visible, so
                            // loadPageData can be called more than once for the same end of list.
                            loadPageData(true)
                        }
                    }
                }
            }

            // Inner scrolls are ignored, so paging depends only on onScroll.
            override fun onInnerScroll(target: RecyclerView?, x: Int, y: Int) {
            }
        })

    }

}
