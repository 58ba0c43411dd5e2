/*
 * Screen that lists apps and their data, and lets the user clear single data entries or uninstall
 * a whole app. onViewCreated must run first: it sets mRootView, which the lazy view properties
 * read, then attaches the presenter and the adapter. It starts a load only when the needed
 * permission is held. The presenter reports progress through the TaskCallback methods, which
 * switch between the loading, list and empty views. Clicks in the adapter reach onDelBtnClick,
 * which calls the presenter. clearDataByType, refreshApp and removeApp update the shown list in
 * place.
 */
package com.galtenor.kxqp.gs.ui.cleardata.op

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.util.SafHelper
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventPageOpen
import com.mibelor.ggspace.main.R
import com.mibelor.permissions.core.PermissionRequest
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.task.callback.TaskCallback
import com.galtenor.kxqp.task.store.common.LazyLoadFragment
import io.reactivex.disposables.CompositeDisposable

class ClearOpDataFragment : LazyLoadFragment(), TaskCallback<List<OpAppBean>> {

    /**
     * Set in onViewCreated; reading any of the lazy views below before that throws.
     */
    lateinit var mRootView: View

    private val recyclerView: RecyclerView by lazy {
        mRootView.findViewById(R.id.op_app_list)
    }
    private val loadingView: View by lazy {
        mRootView.findViewById<View>(R.id.loading)
    }

    private val emptyView: View by lazy {
        mRootView.findViewById<View>(R.id.empty_view)
    }

    lateinit var mPresenter: ClearOpDataPresenter<ClearOpDataFragment>

    lateinit var mAdapter: ClearOpAppDataAdapter

    private val disposables = CompositeDisposable()


    override fun loadData(): Boolean {
        return true
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_clear_op_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRootView = view
        mPresenter = ClearOpDataPresenter<ClearOpDataFragment>(view.context).apply {
            attachView(this@ClearOpDataFragment)
        }
        // Gives the adapter one callback for both the uninstall button and each entry's delete
        // button.
        mAdapter = ClearOpAppDataAdapter(view.context, ::onDelBtnClick)
        // The adapter's exposure tracking subscriptions go into this composite, which is cleared
        // in onDestroyView.
        mAdapter.compositeDisposable = disposables
        mAdapter.viewTrackerRxBus = getViewTrackerRxBus()
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        val spacing = DensityUtil.dpToPx(view.context, 12f)
        recyclerView.addItemDecoration(CellLayout.SpacesItemDecoration(spacing))
        recyclerView.adapter = mAdapter
        // On Android 11 and later, loading depends on permission to install packages; on earlier
        // versions it depends on external storage write permission. If the permission is missing,
        // nothing is loaded and the views stay as they were inflated.
        if (SafHelper.isAndroid11OrLater()) {
            if (view.context.packageManager.canRequestPackageInstalls()) {
                mPresenter.loadAppInfos()
            }
        } else {
            PermissionRequest.hasPermissions(view.context, "android.permission.WRITE_EXTERNAL_STORAGE").also {
                if (it) {
                    mPresenter.loadAppInfos()
                }
            }
        }

    }

    override fun onTaskStart() {
        loadingView.visibility = View.VISIBLE
        recyclerView.visibility = View.INVISIBLE
        emptyView.visibility = View.INVISIBLE
    }

    /**
     * The message is not used; any failure simply shows the empty view.
     */
    override fun onFailure(s: String?) {
        loadingView.visibility = View.INVISIBLE
        recyclerView.visibility = View.INVISIBLE
        emptyView.visibility = View.VISIBLE

    }

    /**
     * The empty view is left as it is here; showAppList decides whether it shows.
     */
    override fun onFinish() {
        loadingView.visibility = View.INVISIBLE
        recyclerView.visibility = View.VISIBLE
    }

    override fun onSuccess(t: List<OpAppBean>?) {
        showAppList(t)
    }

    fun showAppList(list: List<OpAppBean>?) {
        // An empty or null result shows the empty view; the list's visibility is not changed on
        // this path.
        if (list.isNullOrEmpty()) {
            emptyView.visibility = View.VISIBLE
            loadingView.visibility = View.INVISIBLE
        } else {
            emptyView.visibility = View.INVISIBLE
            loadingView.visibility = View.INVISIBLE
            recyclerView.visibility = View.VISIBLE
            mAdapter.setNewData(list)
        }
    }

    /**
     * Reports an uninstall click with a 1-based order and asks the presenter to clear the package.
     * Any other type is passed on whole so that the presenter can clear that single entry.
     */
    private fun onDelBtnClick(bean: OpAppBean.OpAppDataBean, position: Int) {
        // type 1 uninstalls the whole app, other types clear a single data entry
        if (bean.type == 1) {
            BiEventClick().apply {
                current_page = "OurPlay游戏卸载"
                button_name = "卸载"
                expose_banner_order = (position + 1).toString()
                game_name = bean.displayContent
                game_packagename = bean.pkg
            }.also {
                BiUploadHelper.getInstance().reportClick(it)
            }
            mPresenter.clearAppData(bean.pkg)
        } else {
            mPresenter.clearData(bean)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, not only the first time the page opens.
        BiEventPageOpen().apply {
            current_page = "OurPlay游戏卸载"
        }.also {
            BiUploadHelper.getInstance().reportPageOpenEvent(it)
        }
    }

    fun clearDataByType(pkg: String, type: Int) {
        mAdapter.markDataCleared(pkg, type)
    }

    /**
     * An app's files changed; sizes are measured again for the whole list, so [pkg]'s row shows
     * its new sizes.
     */
    fun refreshApp(pkg: String) {
        mPresenter.loadAppInfos()
    }

    fun removeApp(pkg: String) {
        // If this removes the last app, the empty view is shown through onFailure.
        mAdapter.removeApp(pkg)
        if (mAdapter.allData.isEmpty()) {
            onFailure("")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching stops the presenter from calling back into views that no longer exist. clear()
        // disposes the tracking subscriptions but keeps the composite usable if the view is
        // created again.
        mPresenter.detachView()
        disposables.clear()
    }
}
