/*
 * Shows the device's installed apps in a list where the user can check apps, change their order
 * and uninstall the checked ones one after another. onViewCreated builds the adapter and
 * presenter, then asks the presenter to load apps. The presenter reports back through the
 * TaskCallback methods, which switch between the loading, data and empty views. Each uninstall is
 * started through uninstallLauncher, and each result it returns asks the presenter for the next
 * queued package. A package-removed receiver is registered with each view and unregistered in
 * onDestroyView; it drops removed apps from the adapter and refreshes the count and the button.
 */
package com.galtenor.kxqp.gs.ui.cleardata.op

import android.Manifest
import android.app.AppOpsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventPageOpen
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.community.widgets.DividerItemDecoration
import com.galtenor.kxqp.gs.ui.cleardata.nativeapp.ClearNativeDataPresenter
import com.galtenor.kxqp.gs.ui.cleardata.nativeapp.NativeAppOrderMenu
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.FileSizeUtil
import com.galtenor.kxqp.gs.util.PermissionHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.task.callback.TaskCallback
import com.galtenor.kxqp.task.store.common.LazyLoadFragment

import io.reactivex.disposables.CompositeDisposable

class ClearNativeDataFragment : LazyLoadFragment(), TaskCallback<List<NativeAppBean>> {

    /**
     * Assigned in createView; every view getter below reads through it.
     */
    lateinit var mRootView: View
    /**
     * Created empty in onViewCreated and filled in onSuccess; it holds every listed app and its
     * checked state, and getAllData is the source for sorting, counts and click reports.
     */
    lateinit var adapter: NativeAppAdapter

    /**
     * Resolved from mRootView on each access, so none of these views may be read before
     * createView has run.
     */
    val appCount: TextView get() = mRootView.findViewById<TextView>(R.id.app_count)
    val orderBtn: TextView get() = mRootView.findViewById<TextView>(R.id.order_btn)
    val listView: RecyclerView get() = mRootView.findViewById<RecyclerView>(R.id.native_app_list)
    val unInstallBtn: TextView get() = mRootView.findViewById<TextView>(R.id.uninstall)
    val loading: View get() = mRootView.findViewById<View>(R.id.loading_view)
    val dataView: View get() = mRootView.findViewById<View>(R.id.data_view)
    val emptyView: View get() = mRootView.findViewById<View>(R.id.empty_view)

    /**
     * Created per view in onViewCreated and detached in onDestroyView; the launcher callbacks
     * registered in onCreate also call it, so they rely on a view having been created.
     */
    lateinit var mPresenter: ClearNativeDataPresenter<ClearNativeDataFragment>
    lateinit var orderMenu: NativeAppOrderMenu
    /**
     * Launched from the permission dialog; its callback re-checks usage access when the settings
     * screen returns.
     */
    private var usageAccessLauncher: ActivityResultLauncher<Intent>? = null
    private var uninstallLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * One receiver per fragment instance, registered with each new view and unregistered with it,
     * so registration and unregistration stay paired.
     */
    private val uninstallListener = UninstallPackageListener(::onPackageRemoved)
    /**
     * Shared with the adapter; clear() in onDestroyView disposes current work but keeps the
     * container usable for a later view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the fragment starts; the result is ignored and the permission is checked again
        // instead.
        usageAccessLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            context?.let {
                if (hasUsageStatsPermission(it)) {
                    mPresenter.loadNativeApps(it)
                }
            }
        }
        // Any return from the uninstall screen, confirmed or cancelled, moves the queue on to the
        // next package.
        uninstallLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            mPresenter.uninstallNext(uninstallLauncher)
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching, as the fragment machinery adds the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_clear_native_data, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        adapter = NativeAppAdapter(context, mutableListOf()).apply {
            setDisposables(disposables)
            setTracker(viewTrackerRxBus)
        }
        // The view must be attached before loadNativeApps runs at the end of this method, because
        // results come back through this fragment's callbacks.
        mPresenter = ClearNativeDataPresenter<ClearNativeDataFragment>(context).apply {
            attachView(this@ClearNativeDataFragment)
        }
        listView.layoutManager = LinearLayoutManager(context)
        listView.addItemDecoration(
            DividerItemDecoration(context).apply {
                // A ColorDrawable has no intrinsic height of its own, so the override sets the
                // divider thickness to 1dp in pixels, for example 3px on a 3x-density screen.
                setDrawable(object : ColorDrawable(Color.parseColor("#F5F5F5")) {
                    override fun getIntrinsicHeight(): Int {
                        return DensityUtil.dip2px(view.context, 1f)
                    }
                })
            }
        )
        listView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            // 已安装应用列表页-勾选应用
            if (adapter.getAllData()[position].isChecked()) {
                BiEventClick().apply {
                    current_page = "本机应用卸载"
                    button_name = "勾选应用"
                    expose_banner_order = position.toString()
                    game_packagename = adapter.getAllData()[position].pkgName
                    game_name = adapter.getAllData()[position].name
                }.run { BiUploadHelper.getInstance().reportClick(this) }
            }
            // After toggling, the button's enabled state, count and total size are recomputed from
            // all checked items.
            adapter.toggleChecked(position)
            updateUninstallButton(context)
        }

        // Sort mode 1 is labelled usage frequency; any other mode is labelled occupied space.
        orderBtn.text = if (mPresenter.getSortMode() == 1) {
            context.getString(R.string.usage_frequency)
        } else {
            context.getString(R.string.occupied_space_title)
        }
        // Choosing mode 1 without usage access only opens the permission dialog, leaving the label
        // and order unchanged; once access is granted, the usageAccessLauncher callback reloads
        // the list instead of sorting it.
        orderMenu = NativeAppOrderMenu(context, mPresenter.getSortMode()) { orderMode, title ->
            orderMenu.dismiss()
            if (!hasUsageStatsPermission(context) && orderMode == 1) {
                showUsageStatePermissionDialog(context)
            } else {
                orderBtn.text = title
                mPresenter.sortAndShow(adapter.getAllData(), orderMode)
            }
        }
        // Restores the closed-state arrow however the menu was dismissed.
        orderMenu.setOnDismissListener {
            orderBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow_v2, 0)
        }
        // The isShowing check keeps a second tap from reopening a menu that is already open.
        orderBtn.setOnClickListener { v ->
            if (!orderMenu.isShowing) {
                orderBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bottom_arrow, 0)
                orderMenu.showMenu(v, mPresenter.getSortMode())
            }
        }
        unInstallBtn.setOnClickListener {
            val checked = adapter.getCheckedItems()
            // 已安装应用列表页-一键卸载
            BiEventClick().apply {
                current_page = "本机应用卸载"
                button_name = "一键卸载"
                button_to_submit_information = checked.size.toString()
            }.run { BiUploadHelper.getInstance().reportClick(this) }
            if (checked.isEmpty()) {
                ToastUtil.showToast(this@ClearNativeDataFragment.context, view.context.getString(R.string.select_apps))
            } else {
                // The presenter owns the queue and starts each uninstall through the launcher; the
                // launcher callback then continues it.
                mPresenter.queueUninstall(uninstallLauncher, checked)
            }
        }
        // Registered on the view's context, and unregistered through the fragment context in
        // onDestroyView.
        view.context.registerReceiver(uninstallListener, uninstallListener.createFilter())
        // Without the installed-apps permission no load is started, so none of the TaskCallback
        // methods change the views.
        if (PermissionHelper.hasInstalledAppsPermission(context)) {
            mPresenter.loadNativeApps(context)
        }
    }

    override fun onResume() {
        super.onResume()
        // 打开本机应用卸载页面
        BiEventPageOpen().apply {
            current_page = "本机应用卸载"
        }.run { BiUploadHelper.getInstance().reportPageOpenEvent(this) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter.detachView()
        context?.unregisterReceiver(uninstallListener)
        disposables.clear()
    }

    override fun loadData(): Boolean {
        return true
    }

    override fun onTaskStart() {
        // INVISIBLE rather than GONE keeps the layout's space while the loading view shows.
        dataView.visibility = View.INVISIBLE
        loading.visibility = View.VISIBLE
    }

    /**
     * The message is ignored; onSuccess also calls this for a null or empty list, so both cases
     * show the empty view.
     */
    override fun onFailure(msg: String?) {
        loading.visibility = View.INVISIBLE
        dataView.visibility = View.INVISIBLE
        emptyView.visibility = View.VISIBLE
    }

    override fun onFinish() {
        loading.visibility = View.INVISIBLE
        dataView.visibility = View.VISIBLE
        emptyView.visibility = View.INVISIBLE
    }

    override fun onSuccess(data: List<NativeAppBean>?) {
        if (data.isNullOrEmpty()) {
            onFailure("")
            return
        }
        emptyView.visibility = View.INVISIBLE
        loading.visibility = View.INVISIBLE
        dataView.visibility = View.VISIBLE

        appCount.text = context?.getString(R.string.total_app_count, data.size)
        // The adapter receives the presenter's current sort mode along with the data.
        adapter.setDataWithMode(data, mPresenter.getSortMode())
        if (data.isNotEmpty()) {
            // Returns a reloaded list to its first row.
            listView.scrollToPosition(0)
        }
    }

    private fun showUsageStatePermissionDialog(context: Context) {
        ContainerDialog.Builder()
            .setTitle(context.getString(R.string.tips))
            .setContentTopMargin(0)
            .setHtmlMessage(context.getString(R.string.open_use_state_permission))
            .setLeftText(context.getString(R.string.cancel))
            .setLeftClickListener { dialog -> dialog.dismissAllowingStateLoss() }
            .setRightText(context.getString(R.string.permission_dialog_open))
            .setRightClickListener { dialog ->
                dialog.dismissAllowingStateLoss()
                // Returning from the usage access settings screen triggers the launcher callback
                // registered in onCreate.
                usageAccessLauncher?.launch(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }
            .build()
            .show(childFragmentManager, "showUseStatePermissionDialog")
    }

    private fun onPackageRemoved(packageName: String) {
        // The block runs after the adapter has removed the package, so the count reflects what
        // remains, for example 12 apps becoming 11.
        adapter.removeAppAndNotify(packageName) {
            appCount.text = context?.getString(R.string.total_app_count, adapter.getAllData().size)
            context?.let { context ->
                updateUninstallButton(context)
            }
        }
    }

    private fun updateUninstallButton(context: Context) {
        val checked = adapter.getCheckedItems()
        if (checked.isNotEmpty()) {
            unInstallBtn.isEnabled = true
            // Sums cacheSize over the checked apps; two apps of 10 MB and 5 MB give a label with
            // count 2 and a total of 15 MB.
            val totalSize = checked.sumOf { bean -> bean.cacheSize }
            unInstallBtn.text = "${context.getString(R.string.uninstall_app)}(${checked.size}个,共${FileSizeUtil.formatSizeInEnglish(context, totalSize)})"
        } else {
            unInstallBtn.text = context.getString(R.string.uninstall_app)
            unInstallBtn.isEnabled = false
        }
    }

    private fun hasUsageStatsPermission(context: Context): Boolean {
        // Below API 21 this always returns false.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                val manager: AppOpsManager = context.getSystemService(
                    Context.APP_OPS_SERVICE
                ) as AppOpsManager
                val mode: Int = manager.checkOpNoThrow(
                    "android:get_usage_stats",
                    Process.myUid(),
                    context.getPackageName()
                )
                // MODE_DEFAULT defers to whether the PACKAGE_USAGE_STATS permission is granted;
                // otherwise only MODE_ALLOWED counts, so ignored or errored modes give false.
                if (mode == AppOpsManager.MODE_DEFAULT) {
                    return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PERMISSION_GRANTED
                } else {
                    return mode == AppOpsManager.MODE_ALLOWED
                }
            } catch (th: Throwable) {
            }
        }
        return false
    }

    class UninstallPackageListener(
        private val callBack: (String) -> Unit
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == Intent.ACTION_PACKAGE_REMOVED) {
                // The broadcast data is a package URI whose scheme-specific part is the package
                // name.
                val packageName = intent.data?.schemeSpecificPart
                if (!StringUtils.isEmpty(packageName)) {
                    // A null or empty name is skipped, so the callback only ever receives a
                    // non-empty package name.
                    callBack(packageName!!)
                }
            }
        }

        fun createFilter(): IntentFilter {
            return IntentFilter(Intent.ACTION_PACKAGE_REMOVED).apply {
                // Package broadcasts carry a data URI, and an IntentFilter without a data scheme
                // matches only intents that have no data, so the scheme is needed for this
                // receiver to fire.
                addDataScheme("package")
            }
        }
    }
}
