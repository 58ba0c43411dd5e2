/*
 * Hosts the package list screen: it inflates the layout, then builds the adapter and a presenter
 * in onViewCreated. On resume it asks for all-file access before telling the presenter to scan.
 * The presenter calls back into showLoading and showPackages, which hide the spinner, replace or
 * append rows, and install a click handler that launches the installer and drops the row if the
 * launch fails. Resume and pause report page-open and browse-duration analytics events, and the
 * adapter's exposure flag follows the lazy-load base class. Detaching clears the cached context
 * and cancels the presenter.
 */
package com.galtenor.kxqp.gs.ui.add.appackage

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.bean.BiEventBrowsePage
import com.mibelor.bytedancebi.bean.BiEventPageOpen
import com.mibelor.ggspace.main.R
import com.mibelor.permissions.core.PermissionCallback
import com.galtenor.kxqp.community.widgets.DividerItemDecoration
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.helper.PermissionHelper
import com.galtenor.kxqp.task.store.common.LazyLoadFragment

class AddGamePackageFragment : LazyLoadFragment() {
    private val tag = "AddGamePackageFragment"
    /**
     * Set in createView; the lazy views below read it, so they must not be touched before the view
     * is created.
     */
    lateinit var mRootFragmentView: View
    var controller: AddGamePackagePresenter? = null
        private set
    val mPackageList by lazy {
        mRootFragmentView.findViewById<RecyclerView>(R.id.package_list)
    }
    var adapter: AddGamePackageAdapter? = null
        private set
    /**
     * Elapsed-realtime stamp of the last resume, or 0 when no duration is pending.
     */
    private var resumeTime: Long = 0L
    private var attachedContext: Context? = null
    /**
     * Blocks a second permission request while one still waits for its callback; either outcome
     * resets it, so a later resume after a grant scans again.
     */
    private var dataRequested = false

    val mLoadingView by lazy {
        mRootFragmentView.findViewById<View>(R.id.loading)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh presenter is made each time the view is created, and it is cleared in onDetach.
        controller = AddGamePackagePresenter(this)
        mPackageList.layoutManager = LinearLayoutManager(context)
        val decoration = DividerItemDecoration(context)
            decoration.setDrawable(
                ColorDividerDrawable(Color.parseColor("#eeeeee"))
            )
        mPackageList.addItemDecoration(decoration)
        // context here is attachedContext from the override below, which is null before onAttach
        // and after onDetach.
        adapter = AddGamePackageAdapter(context!!, mutableListOf())
        adapter?.viewTracker = mViewTrackerRxBus
        adapter?.disposables = mCompositeDisposable
        adapter?.exposureEnabled = true
        mPackageList.adapter = adapter


    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootFragmentView = inflater.inflate(R.layout.fragment_add_packaged, container, false)
        return mRootFragmentView
    }


    /**
     * Called with insert true to append a page of results; otherwise the list is replaced.
     */
    fun showPackages(datas: MutableList<AppPackageBean>, insert: Boolean = false) {
        mLoadingView.visibility = View.INVISIBLE
        if (insert) {
            adapter!!.insert(datas)
        } else {
            adapter!!.replaceData(datas)
        }
        // The handler is reassigned on every call; it does nothing once the presenter is cleared
        // or the activity is finishing.
        adapter!!.itemClickListener = { bean, i ->
            controller?.let {
                if (!activity!!.isFinishing) {
                    // A failed launch removes the row at the bind-time index i.
                    val success = it.launchInstaller(activity!!, bean)
                    if (!success) {
                        // 打开安装器失败删除该Item
                        adapter!!.removeItem(i)
                    }
                }
            }
        }
    }

    fun showLoading() {
        mLoadingView.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        resumeTime = SystemClock.elapsedRealtime()
        val event = BiEventPageOpen().apply {
            current_page = "导入页"
            expose_banner_area = "导入页_安装包"
        }
        BiUploadHelper.getInstance().reportPageOpenEvent(event)
        if (!dataRequested) {
            dataRequested = true
            // The scan starts only after access is granted; a denial leaves the list as it was,
            // and the next resume asks again.
            PermissionHelper.requestAllFileAccess(
                requireContext(),
                R.string.permission_manage_external_storage_desc,
                object : PermissionCallback {
                    override fun onGranted() {
                        controller?.startScan()
                        dataRequested = false
                    }

                    override fun onDenied() {
                        dataRequested = false
                    }
                })
        }
    }

    override fun onPause() {
        super.onPause()
        val browseEvent = BiEventBrowsePage().apply {
            current_page = "导入页"
            expose_banner_area = "导入页_安装包"
        }
        // The duration is in whole seconds, truncated: resumed at 10000 ms and paused at 73500 ms
        // gives 63500 / 1000 = "63". resumeTime is then cleared, so a pause without a new resume
        // sends no duration.
        if (resumeTime > 0L) {
            browseEvent.pageview_duration =
                ((SystemClock.elapsedRealtime() - resumeTime) / 1000).toString()
            resumeTime = 0L
        }
        BiUploadHelper.getInstance().reportBrowsePage(browseEvent)
    }

    override fun exposure() {
        super.exposure()
        // Copies the base class's exposure flag into the adapter, which uses it only for rows
        // bound after this point.
        adapter?.exposureEnabled = exposure
    }

    override fun disExposure() {
        super.disExposure()
        adapter?.exposureEnabled = exposure
    }

    /**
     * Returns the context cached in onAttach instead of the base value, and null after onDetach.
     */
    override fun getContext(): Context? {
        return attachedContext
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    /**
     * Both overloads store the context, so it is cached whichever of them runs.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        attachedContext = activity
    }

    override fun onDetach() {
        super.onDetach()
        attachedContext = null
        // Cancelling and clearing the presenter makes later controller?. calls, such as those in
        // the permission callback or the click handler, do nothing.
        controller?.cancel()
        controller = null
    }

    override fun loadData(): Boolean {
        return true
    }


}
