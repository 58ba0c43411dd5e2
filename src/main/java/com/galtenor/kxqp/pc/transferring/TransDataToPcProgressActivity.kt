/*
 * Shows the progress of a game-data transfer to a PC and ends it with a result dialog. initId
 * loads the saved transfer list, subscribes to service actions on RxBus, and binds
 * TransDataToPcService. Once bound, the activity observes two LiveData streams from the service.
 * One drives per-item progress and the overall bar. The other drives status changes, where a bean
 * with an empty package name means the whole transfer has completed. That completion path reads
 * the failed games and offers a retry, a continue, or a cancel in a ContainerDialog.
 */
package com.galtenor.kxqp.pc.transferring

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.mibelor.view.progress.UpdateProgressBar
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.base.BasePresenter
import com.galtenor.kxqp.gs.base.GSBaseActivity
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean
import com.galtenor.kxqp.pc.bean.Trans2PCGameWithFiles
import com.galtenor.kxqp.pc.bean.TransferStatus
import com.galtenor.kxqp.pc.bean.action.FromServiceAction
import com.galtenor.kxqp.pc.selectapp.TransDataToPCActivity
import com.galtenor.kxqp.pc.storage.TransferManager.GameDataSource
import com.galtenor.kxqp.repository.AppRepository
import com.zero.support.recycler.divider.GridItemDecoration
import io.reactivex.disposables.Disposable

class TransDataToPcProgressActivity : GSBaseActivity<BasePresenter>() {

    /**
     * Null until onServiceConnected, and reset to null on disconnect or unbind, so every use goes
     * through a safe call.
     */
    private var service: TransDataToPcService? = null

    /**
     * Any FromServiceAction event on this subscription unbinds the service; it is disposed in
     * onDestroy.
     */
    private var actionSubscription: Disposable? = null

    /**
     * Holds the latest result dialog so it can be dismissed before a new one is shown, when the
     * list reloads and in onStop.
     */
    private var resultDialog: ContainerDialog? = null

    private val appList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.transfer_app_list) }
    private val progress: UpdateProgressBar by lazy { findViewById<UpdateProgressBar>(R.id.progress_transfer) }
    private val btnCancel: TextView by lazy { findViewById<TextView>(R.id.btn_cancel_transfer) }

    private val adapter = TransProgressAdapter(this)

    /**
     * For each progress update, the item is refreshed with a payload, and the overall percent is
     * then read from the service; the bar is left unchanged if the service is not bound.
     */
    private val uploadObserver = Observer<Trans2PCGameBean> { bean ->
        adapter.updateItemWithPayload(bean)
        service?.let {
            val percent = it.getTransferPercent()
            progress.setProgress(percent)
        }
    }

    /**
     * 游戏传输状态改变的时候回调
     * 依赖于[Trans2PCGameBean.packageName]来确定是否为“游戏”切换，非游戏的依赖修改逻辑的时候应注意确保包名的非空
     */
    private val statusObserver = Observer<Trans2PCGameBean> { bean ->
        Log.d(TAG, "statusObserver:game=${bean.packageName},status=${bean.transferStatus},id=${bean.id} ")
        // An empty package name is the completion signal; loadGames sends one when every game is
        // finished, and any such bean from the service is treated the same way.
        if (StringUtils.isEmpty(bean.packageName)) {
            ThreadPool.io {
                val transferredGames = GameDataSource.getFailedGames(bean.group)
                ThreadPool.mainThread {
                    transferredGames.forEach {
                        adapter.updateItem(it.game)
                    }
                }
                resultDialog?.dismissAllowingStateLoss()

                ThreadPool.mainThread {
                    val finishListener = ContainerDialog.DialogListener { dialog ->
                        dialog.dismissAllowingStateLoss()
                        finish()
                    }
                    val retryListener = ContainerDialog.DialogListener { dialog ->
                        dialog.dismissAllowingStateLoss()
                        retryFailedFiles(transferredGames)
                    }
                    val goonListener = ContainerDialog.DialogListener { dialog ->
                        dialog.dismissAllowingStateLoss()
                        startActivity(Intent(this, TransDataToPCActivity::class.java))
                        finish()
                    }
                    val builder = ContainerDialog.Builder()
                        .setTitle(getString(R.string.trans_data_2_pc_complete))
                        .setLeftText(getString(R.string.cancel))
                        .setLeftClickListener(finishListener)
                    // With failed games, the message names only the first game and the total count
                    // (e.g. 3 failed games gives the first game's name and 3), and the right
                    // button retries them.
                    if (transferredGames.isNotEmpty()) {
                        val gameName = transferredGames[0].game.gameName
                        builder.setMessage(getString(R.string.file_failed_count, gameName, transferredGames.size))
                            .setRightText(getString(R.string.retry))
                            .setRightClickListener(retryListener)
                    } else {
                        // With nothing failed, the bar is forced to 100 and the signal bean is
                        // marked as fully transferred before its row is refreshed.
                        progress.progress = 100
                        bean.transferredSize = bean.fileSize
                        adapter.updateItem(bean)
                        builder.setMessage(getString(R.string.transfer_complete))
                            .setRightText(getString(R.string.go_on))
                            .setRightClickListener(goonListener)
                    }

                    // build() may return null, which is why show is a safe call; the dialog is
                    // kept for later dismissal.
                    val dialog = builder.build().also {
                        resultDialog = it
                    }
                    dialog?.show(supportFragmentManager, "TransDataToPcComplete")
                }
            }
        } else {
            // A normal status change for a named game only refreshes that game's row.
            adapter.updateItem(bean)
        }
    }

    override fun initId() {
        findViewById<View>(R.id.tv_title).setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        // Three-column grid with 10dp spacing between items.
        appList.layoutManager = GridLayoutManager(this, 3)
        appList.addItemDecoration(GridItemDecoration(3, DensityUtil.dip2px(this, 10f), false))
        appList.adapter = adapter
        loadGames()
        // The error branch only logs, so a stream error leaves the service bound until onDestroy.
        actionSubscription = RxBus.getInstance()
            .toObservable(FromServiceAction::class.java)
            .subscribe(
                { unbindService() },
                {
                    Log.e(TAG, "get action from TransDataToPcService exception:${it.message} ")
                    it.printStackTrace()
                }
            )

        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(Intent(this, TransDataToPcService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }


    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // The cast to LocalBinder assumes the service runs in the same process.
            service = (binder as TransDataToPcService.LocalBinder).getService()
            onServiceReady()
        }

        // Clearing service makes uploadObserver skip the percent update until a new bind succeeds.
        override fun onServiceDisconnected(name: ComponentName) {
            Log.e(TAG, "onServiceDisconnected: 错误,与服务断开连接(-1)")
            service = null
            ToastUtil.showToast(applicationContext, "错误,与服务断开连接(-1)")
        }
    }

    /**
     * A re-delivered intent reloads the list and binds again, attaching fresh observers in
     * onServiceReady.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadGames()
        bindService(Intent(this, TransDataToPcService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 在后台线程读取传输列表并显示，全部完成时触发完成处理
     */
    private fun loadGames() {
        ThreadPool.io {
            val transAppList = GameDataSource.getGames()
            ThreadPool.mainThread {
                showGames(transAppList)
                resultDialog?.dismissAllowingStateLoss()
            }
            //检查全部是否完成
            var finishNum = 0
            // Counts games whose status is a finish status; e.g. 2 of 3 finished triggers nothing,
            // while 3 of 3 does, and an empty list also passes because 0 == 0.
            transAppList.forEach { transAppBean ->
                if (transAppBean.game.transferStatus.isFinishStatus()) {
                    finishNum++
                }
            }
            if (finishNum == transAppList.size) {
                //空的包名触发完成事项
                statusObserver.onChanged(Trans2PCGameBean(""))
            }
        }
    }

    /**
     * Resets every file of the failed games to IDLE, writes the games back through AppRepository
     * on the IO thread, then starts the service on the main thread.
     */
    private fun retryFailedFiles(failedList: List<Trans2PCGameWithFiles>) {
        ThreadPool.io {
            failedList.forEach { game ->
                game.files.forEach { file ->
                    file.transferStatus = TransferStatus.IDLE
                }
            }
            AppRepository.getInstance(this).replaceTransGames(failedList)
            ThreadPool.mainThread {
                startService(Intent(this, TransDataToPcService::class.java))
            }
        }
    }

    /**
     * 显示应用信息
     */
    private fun showGames(gameList: List<Trans2PCGameWithFiles>?) {
        // An empty list shows a parse-error toast and returns to the selection screen; a null list
        // skips this and clears the adapter with an empty list.
        if (gameList?.isEmpty() == true) {
            ToastUtil.showToast(this, getString(R.string.data_parsing_error))
            returnToSelect()
            return
        }
        val finalList = ArrayList<Trans2PCGameBean>()
        gameList?.forEach {
            finalList.add(it.game)
        }

        adapter.setNewData(finalList)
    }

    /**
     * 设置监听器，获取需要的数据
     */
    private fun onServiceReady() {
        // The bar restarts at 0. The activity is the lifecycle owner, so both observers are
        // removed when it is destroyed.
        progress.progress = 0
        service?.apply {
            progressLiveData.observe(this@TransDataToPcProgressActivity, uploadObserver)
            transferLiveData.observe(this@TransDataToPcProgressActivity, statusObserver)
        }
    }

    /**
     * Only the cancel button is handled here; it cancels the service transfer before going back to
     * selection.
     */
    override fun singleClick(v: View?) {
        if (v?.id == R.id.btn_cancel_transfer) {
            service?.cancelTransfer()
            returnToSelect()
        }
    }

    private fun returnToSelect() {
        startActivity(Intent(this, TransDataToPCActivity::class.java))
        finish()
    }

    override fun deepStatus(): Boolean {
        return true
    }

    override fun onStop() {
        super.onStop()
        // Dismissing here avoids showing a stale result dialog; loadGames dismisses it again when
        // the list is reloaded.
        resultDialog?.dismissAllowingStateLoss()
    }

    override fun getLayout(): View {
        return layoutInflater.inflate(R.layout.activity_trans_data_to_pc_progress, null)
    }

    override fun initPresenter(): BasePresenter {
        return BasePresenter {

        }
    }

    /**
     * Can run twice, once from the RxBus event and again in onDestroy; the second unbindService
     * throws because the connection is no longer bound, which the catch absorbs.
     */
    private fun unbindService() {
        try {
            unbindService(serviceConnection)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        service = null
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService()
        // Disposes only if still active, then drops the reference so this block runs at most once.
        actionSubscription?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
            actionSubscription = null
        }

    }

    override fun customAnimation(): Boolean {
        return false
    }
}
