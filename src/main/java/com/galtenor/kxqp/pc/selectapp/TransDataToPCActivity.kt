/*
 * Lets the user pick up to nine games and hand them to a PC transfer, after a connection test
 * against a host taken from the launching intent or from the last one used. Each onResume clears
 * the list and runs connectPc on an IO thread. Only a passing testConnection wires the click
 * listeners and search filter and loads games through the view model, pre-checking those whose
 * transfer can continue. Tapping the begin button gathers missing permissions into a dialog and a
 * queue of actions, which onActivityResult advances one at a time before startTransfer hands the
 * checked games to the view model and starts TransDataToPcService.
 */
package com.galtenor.kxqp.pc.selectapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.util.SafHelper
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.base.BasePresenter
import com.galtenor.kxqp.gs.base.GSBaseActivity
import com.galtenor.kxqp.gs.helper.PermissionHelper as PermissionRequestHelper
import com.galtenor.kxqp.gs.launch.interceptor.VirtualDisplayInterceptor
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.add.SearchView
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.PackageManagerHelper
import com.galtenor.kxqp.gs.util.PermissionHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.pc.TransDataToPcViewModel
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean
import com.galtenor.kxqp.pc.storage.TransferManager
import com.galtenor.kxqp.pc.transferring.TransDataToPcService
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.util.ObbSavePositionControlHelper

/**
 * 这个页面
 * 二维码扫描成功后进入
 */
class TransDataToPCActivity : GSBaseActivity<BasePresenter>() {

    private val backView: View by lazy { findViewById(R.id.iv_back) }

    private val searchView: SearchView by lazy { findViewById(R.id.search_view) }
    private val appListView: RecyclerView by lazy { findViewById(R.id.app_list) }

    private val beginTransView: View by lazy { findViewById(R.id.btn_begin_trans) }
    private val connectSucceedView: View by lazy { findViewById(R.id.tv_connect_pc_succeed) }
    /**
     * Assigned in initId; the search listener, loaders and startTransfer all read it, so it must
     * be set before showConnectedState runs.
     */
    private lateinit var viewModel: TransDataToPcViewModel

    /** 跳转未知来源设置页时置 true，onResume 时据此检查安装权限 */
    private var returningFromSettings = false

    /**
     * Created once per activity instance; onResume empties it before each connection test, and
     * gamesObserver refills it.
     */
    private val adapter = TransDataToPCAppListAdapter(this)

    override fun initId() {
        viewModel = ViewModelProviders.of(this)
            .get(TransDataToPcViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // After openUnknownAppSettings, this resume only checks the install permission and
        // returns, without clearing the list or retesting the connection.
        if (returningFromSettings) {
            restartIfInstallAllowed()
            return
        }
        connectSucceedView.visibility = View.GONE
        // The activity keeps its launch intent across resumes, so the extra wins whenever it was
        // set; lastHost is only the fallback for a launch without a "host" extra.
        var host = intent.getStringExtra("host") ?: ""
        if (!StringUtils.isEmpty(host)) {
            lastHost = host
        } else {
            host = lastHost
        }
        // Emptied before testing so games from an earlier connection aren't shown while the new
        // test runs.
        adapter.setNewData(mutableListOf())
        connectPc(host)
    }

    private fun showErrorDialog(msg: String) {
        hideLoading()
        // The dialog's only button finishes the activity, so every error shown here ends this
        // page.
        ContainerDialog.Builder()
            .setMessage(msg)
            .setTitle(getString(R.string.tips))
            .setContentTopMargin(0)
            .setBorderHidden(true)
            .setRightText(getString(R.string.confirm))
            .setRightClickListener { dialog -> finish() }
            .build().show(supportFragmentManager, "dialogUser")
    }

    /**
     * 二维码扫描成功后的处理-开始与PC端连接
     * @param result 二维码扫描内容
     */
    private fun connectPc(result: String) {
        android.util.Log.d(TAG, "OnQrScanSucceed: result = $result")
        // An empty host (no extra and no lastHost yet) fails at once, without calling
        // testConnection.
        if (StringUtils.isEmpty(result)) {
            val lastResult = getString(R.string.connect_pc_failed)
            showErrorDialog(lastResult)
        } else {
            showLoading(getString(R.string.connecting_pc))
            // testConnection runs off the main thread, and both outcomes post back through
            // runOnUiThread because they touch views and fragments.
            ThreadPool.io {
                val connectSucceed = TransferManager.TransferAction.instance.testConnection(result)
                android.util.Log.d(TAG, "onQrScanSucceed: connectSucceed = $connectSucceed")
                if (connectSucceed) {
                    runOnUiThread {
                        showConnectedState()
                    }
                } else {
                    runOnUiThread {
                        // After the state is saved, onResume retests the connection instead.
                        if (!supportFragmentManager.isStateSaved) {
                            val lastResult = getString(R.string.connect_pc_failed)
                            showErrorDialog(lastResult)
                        }
                    }
                }
            }
        }
    }

    /**
     * Called each time a connection test passes, so the listeners, the layout manager and the game
     * load are set up again on every successful resume.
     */
    private fun showConnectedState() {
        connectSucceedView.visibility = View.VISIBLE
        backView.setOnClickListener(this)
        beginTransView.setOnClickListener(this)
        searchView.setOnSearchContentChangeListener {
            viewModel.filterGames(it)
        }
        appListView.layoutManager = LinearLayoutManager(this)
        appListView.adapter = adapter
        // An item whose sourceFileFrom is 1 and whose package getNativePackageInfo can't find is
        // never toggled: it is looked up in AppRepository and either downloaded through
        // VirtualDisplayInterceptor or reported as missing.
        adapter.setOnItemClickListener { viewHolder: ViewHolder, data: Trans2PCGameBean, index: Int ->
            if (data.sourceFileFrom == 1 && PackageManagerHelper.getInstance(context)
                    .getNativePackageInfo(data.packageName, 0) == null
            ) {
                val appInfo =
                    AppRepository.getInstance(context).getAppByPackage(data.packageName)
                if (appInfo == null) {
                    val game = getString(R.string.game_not_exist, data.gameName)
                    showErrorDialog(game)
                } else {
                    VirtualDisplayInterceptor().startDownload(context, appInfo, "", null)
                }
            } else {
                val selectedInVm = adapter.isCheckedAt(index)
                val gamePackageNames = adapter.getCheckedItems()
                // Caps checks at nine: with nine already checked, tapping an unchecked item only
                // shows a toast, while tapping a checked one still unchecks it.
                if (gamePackageNames.size >= 9 && !selectedInVm) {
                    ToastUtil.show(applicationContext, getString(R.string.select_transfer_game_to_much))
                } else {
                    adapter.toggleChecked(index)
                }
            }
        }
        loadTransferGames()
    }

    /**
     * 加载游戏列表
     */
    private fun loadTransferGames() {
        // The callback fills selectedPackages before loadGameList subscribes gamesObserver, so the
        // observer can pre-check games whose transferStatus.canContinue() is true.
        viewModel.loadGamesWithFiles {
            // Cleared on each load so packages from a previous result aren't pre-checked again.
            selectedPackages.clear()
            it.takeIf { it.isNotEmpty() }?.forEach {
                if (it.game.transferStatus.canContinue()) {
                    selectedPackages.add(it.game.packageName)
                }
            }
            loadGameList()
        }
    }

    private fun loadGameList() {
        showLoading(getString(R.string.add_game_loading))
        // Games are observed only once requestStorageAndInstalledApps runs its callback; the
        // loading message shown above is hidden by gamesObserver.
        PermissionRequestHelper.requestStorageAndInstalledApps(this) {
            viewModel.loadGames(this).observe(this, gamesObserver)
        }
    }

    /**
     * Package names to pre-check; loadTransferGames writes them and gamesObserver reads them.
     */
    private val selectedPackages = mutableSetOf<String>()

    /** 待依次执行的权限操作队列 */
    private val pendingActions = mutableListOf<Runnable>()

    /** 检查缺少的权限，都已具备时直接调用 startTransfer */
    private fun checkPermissionsAndStart() {
        // Each missing permission adds one dialog entry and, at the same position, one Runnable to
        // pendingActions, so the dialog and the queue keep the same order: OBB access, unknown-app
        // installs, battery whitelist.
        val missingPermissionList = mutableListOf<PermissionHelper.PermissionItem>()
        pendingActions.clear()

        // The OBB check applies only when isNativeObbDirEnabled is true and the device is in
        // SafHelper's Android 11 to 12 range.
        if (ObbSavePositionControlHelper.isNativeObbDirEnabled() && SafHelper.isAndroid11To12()) {
            if (!SafHelper.hasObbPermission(context)) {
                missingPermissionList.add(PermissionHelper.PermissionItem().apply {
                    name = getString(R.string.obb_dir_permission)
                    content = getString(R.string.obb_dir_permission_subtitle)
                    multiLine = true
                    key = "permission_obb_dir"
                })
                pendingActions.add(Runnable { requestObbPermission() })
            }
        }

        if (SafHelper.isAndroid13OrLater() && !packageManager.canRequestPackageInstalls()) {
            missingPermissionList.add(PermissionHelper.PermissionItem().apply {
                name = getString(R.string.authority_unknown_app_v2)
                content = getString(R.string.obb_transfer)
                key = "phone_state_v2"
            })
            pendingActions.add(Runnable { openUnknownAppSettings() })
        }

        // isIgnoringBatteryOptimizations exists only from API 23 (M), hence the version check.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && !powerManager.isIgnoringBatteryOptimizations(packageName)
        ) {
            missingPermissionList.add(PermissionHelper.PermissionItem().apply {
                name = getString(R.string.battery_whitelist)
                content = getString(R.string.ensure_data_transfer)
                key = "permission_battery_whitelist"
            })
            pendingActions.add(Runnable { requestBatteryWhitelist() })
        }

        if (missingPermissionList.isNotEmpty()) {
            // Only the first item carries the title, so with two items missing, one heading sits
            // over both entries.
            missingPermissionList[0].title = getString(R.string.need_permissions)
            // The first Runnable starts working through the queue; the second skips the remaining
            // permission steps and calls startTransfer directly.
            PermissionHelper.showPermissionDialog(this, Runnable {
                runNextPendingAction()
            }, missingPermissionList, Runnable {
                startTransfer()
            })
        } else {
            startTransfer()
        }
    }

    /** 执行队列中的下一个权限操作，队列为空时开始传输 */
    private fun runNextPendingAction() {
        // removeAt(0).run() yields Unit, which isn't null, so the elvis branch runs only when the
        // queue is empty. onActivityResult calls this again for the OBB and battery results, so
        // the queue advances one step per returned screen.
        pendingActions.takeIf { !it.isNullOrEmpty() }?.let {
            it.removeAt(0).run()
        } ?: startTransfer()
    }

    /**
     * Marks beans as checked in place before handing the list to the adapter; beans not in
     * selectedPackages keep whatever check state they already had.
     */
    private val gamesObserver = Observer<List<Trans2PCGameBean>> { list ->
        hideLoading()
        list.forEach {
            if (selectedPackages.contains(it.packageName)) {
                it.check(true)
            }
        }
        adapter.setNewData(list)
    }

    private fun startTransfer() {
        // Works from the isChecked flags of the beans in viewModel.currentGames().
        val list = viewModel.currentGames().filter { it.isChecked() }
        val selectCount = list.size

        LogUtil2.d(TAG, "开始传输,size:$selectCount,game=${list.joinToString { it.packageName }}")
        if (selectCount == 0) {
            ToastUtil.show(applicationContext, getString(R.string.not_select_transfer_game))
            return
        }
        // Repeats the nine-game limit because gamesObserver can pre-check any number of games
        // without going through the item-click cap.
        if (selectCount > 9) {
            ToastUtil.show(applicationContext, getString(R.string.select_transfer_game_to_much))
            return
        }
        // A transfer already in progress blocks a new one before anything is passed to the view
        // model.
        if (TransferManager.TransferAction.instance.isTransferring2()) {
            ToastUtil.show(applicationContext, getString(R.string.reject_transferring))
            return
        }
        val context = applicationContext

        // Only status 1 leaves the page, starting TransDataToPcService and finishing. Statuses 3
        // and 4 show and hide the progress message, and any value other than 1 to 4 is ignored.
        viewModel.addSelectedApps(context, list) { status ->
            when (status) {
                1 -> {
                    hideLoading()
                    startService(Intent(this, TransDataToPcService::class.java))
                    searchView.hideSoftInput()
                    finish()
                }
                2 -> ToastUtil.show(context, getString(R.string.userinfo_error))
                3 -> showLoading(getString(R.string.process_ongoing))
                4 -> hideLoading()
            }
        }
    }

    override fun singleClick(view: View) {
        when (view.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_begin_trans -> {
                checkPermissionsAndStart()
            }
        }
    }

    /** 请求 Android/obb 目录 SAF 授权 */
    private fun requestObbPermission() {
        SafHelper.requestObbAccess(this, REQUEST_CODE_OBB_DIR)
    }

    /** 跳转系统设置页，允许安装未知来源应用 */
    private fun openUnknownAppSettings() {
        // mContext comes from the base class; the package: URI opens the settings page for this
        // app only.
        val uri = Uri.parse("package:${mContext.packageName}")
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivityForResult(intent, REQUEST_CODE_UNKNOWN_APP)
        // REQUEST_CODE_UNKNOWN_APP has no branch in onActivityResult, so this flag is what makes
        // the next onResume notice the return from settings.
        returningFromSettings = true
    }

    /** 已允许安装未知来源应用时，结束当前进程并重新打开本页面 */
    private fun restartIfInstallAllowed() {
        // Reset first, so that if the permission is still off, the next resume reconnects
        // normally.
        returningFromSettings = false
        if (SafHelper.isAndroid13OrLater() && packageManager.canRequestPackageInstalls()) {
            finish()
            val intent = Intent(this, TransDataToPCActivity::class.java)
            // killProcess below wipes the companion's lastHost, so the host travels in the new
            // intent's extra and onResume reads it from there.
            intent.putExtra("host", lastHost)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    /** 系统弹窗请求电池白名单 */
    private fun requestBatteryWhitelist() {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            data = Uri.parse("package:$packageName")
        }
        startActivityForResult(intent, REQUEST_CODE_BATTERY_WHITELIST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        android.util.Log.d(TAG, "onActivityResult:reqeustCode=1003,data=$data,uri=${data?.data} ")
        when (requestCode) {
            REQUEST_CODE_OBB_DIR -> {
                // A result without a URI, for example when no directory is chosen, doesn't call
                // runNextPendingAction, so the remaining queued actions and startTransfer wait for
                // another tap on the begin button.
                data?.data?.let {
                    grantUriPermission(
                        packageName, it,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                    )
                    // Persisting the read/write grant keeps access to the chosen tree after the
                    // app restarts.
                    contentResolver.takePersistableUriPermission(
                        it,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    runNextPendingAction()
                }
            }
            // The battery result advances the queue whatever resultCode says, so a declined
            // request still moves on to the next step.
            REQUEST_CODE_BATTERY_WHITELIST -> runNextPendingAction()
        }
    }

    override fun getLayout(): View {
        return layoutInflater.inflate(R.layout.activity_trans_data_to_pc, null)
    }

    override fun customAnimation(): Boolean {
        return false
    }

    override fun deepStatus(): Boolean {
        return true
    }

    override fun initPresenter(): BasePresenter {
        return BasePresenter { }
    }

    companion object {
        /**
         * Process-wide memory of the last non-empty host. It survives recreation of this activity
         * but not the killProcess in restartIfInstallAllowed.
         */
        private var lastHost = ""

        /** 请求 obb 目录授权的 Activity requestCode */
        private const val REQUEST_CODE_OBB_DIR = 1003
        /** 请求电池白名单的 Activity requestCode */
        private const val REQUEST_CODE_BATTERY_WHITELIST = 1005
        /** 跳转未知来源设置的 Activity requestCode */
        private const val REQUEST_CODE_UNKNOWN_APP = 1004
    }

}
