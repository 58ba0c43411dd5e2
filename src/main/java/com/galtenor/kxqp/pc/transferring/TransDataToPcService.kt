/*
 * Runs a started and bindable Android service that sends the newest game transfer group to a PC
 * and mirrors its progress in notifications and in two LiveData streams. Each start command builds
 * a DataHolder from the repository's highest group, opens the progress activity and asks
 * TransferManager, on an IO thread, to start. If TransferManager rejects the start, the previous
 * holder is put back. Progress, status, completion, cancel and rejection events arrive over RxBus
 * as ToServiceAction codes and are routed through handleAction, which updates sizes, failed games
 * and notifications. Completion or cancel calls finishService, which ends the bus subscription,
 * announces the end, resets both streams and stops the service; onDestroy then releases the wake
 * and Wi-Fi locks taken in onCreate.
 */
package com.galtenor.kxqp.pc.transferring

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean
import com.galtenor.kxqp.pc.bean.TransferStatus
import com.galtenor.kxqp.pc.bean.action.FromServiceAction
import com.galtenor.kxqp.pc.bean.action.ToServiceAction
import com.galtenor.kxqp.pc.storage.TransferManager
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.util.NotificationHelper as NotificationUtil
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class TransDataToPcService : Service(), Consumer<ToServiceAction> {

    companion object {
        private const val TAG = "TransDataToPcService"
    }

    /**
     * 传输进度实时通知
     */
    val progressLiveData: UploadProgressLiveData = UploadProgressLiveData()

    /**
     * 传输状态通知
     */
    val transferLiveData: UploadProgressLiveData = UploadProgressLiveData()

    /**
     * Subscription that feeds bus events into accept. It is replaced in onCreate and disposed in
     * finishService; after that, no event reaches handleAction.
     */
    private var disposable: Disposable? = null

    /**
     * Holder for the group currently shown. It is replaced on every start command and is read from
     * ThreadPool.io tasks as well as from event handling, so writes must be visible across
     * threads.
     */
    @Volatile
    private var dataHolder: DataHolder? = null

    /**
     * Holder that was in effect before the latest start command. It is kept so that a rejected
     * start (result 1) can restore it.
     */
    @Volatile
    private var previousHolder: DataHolder? = null

    private lateinit var notificationHelper: NotificationHelper

    private val binder = LocalBinder()

    /**
     * Taken in onCreate with reference counting off, so one release frees the lock however many
     * times it was acquired.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    private var wifiLock: WifiManager.WifiLock? = null

    override fun accept(event: ToServiceAction) {
        handleAction(event)
    }

    /**
     * Percent of bytes sent across the whole group. For example, 150 of 600 bytes gives 25. With
     * no holder the sum is 0 over 1, so the result is 0.
     */
    fun getTransferPercent() = (100f * (dataHolder?.transferredSize ?: 0) / (dataHolder?.totalSize ?: 1)).toInt()

    override fun onCreate() {
        super.onCreate()
        notificationHelper = NotificationHelper(this)
        // On API 26 and above the service becomes foreground at once, showing a 0% progress
        // notification for game "-". It uses progressId, so later showProgress calls update this
        // same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationHelper.progressId, notificationHelper.buildProgressNotification(0, "-"))
        } else {
            Log.d(TAG, "${Build.VERSION.SDK_INT} < O(API 26) ")
        }
        // Drops any earlier subscription before subscribing again, so a single event is never
        // handled twice by this service.
        disposable?.dispose()

        // Every ToServiceAction posted on the bus goes to accept and then to handleAction. The
        // error consumer only logs; under RxJava rules an error also ends this subscription.
        disposable = RxBus.getInstance().toObservable(ToServiceAction::class.java)
                .subscribe(this) {
                    Log.e(TAG, "TransDataToPcService,receive event exception:${it.message}")
                    it.printStackTrace()
                }
        try {
            // Frees any locks still held before new ones are created.
            releaseLocks()
            val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The partial wake lock keeps the CPU running with the screen off. It is only taken
            // when the device supports it.
            if (pm.isWakeLockLevelSupported(PowerManager.PARTIAL_WAKE_LOCK)) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":$TAG").apply {
                    setReferenceCounted(false)
                    acquire()
                }
            }
            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // The high-performance Wi-Fi lock keeps the radio active for the transfer. Any
            // exception in setting up either lock is swallowed, and the service then runs without
            // that lock.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, ":$TAG").apply {
                setReferenceCounted(false)
                acquire()
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Dispatches on the action code: 1 is progress, 2 a status change, 3 all done, 4 cancel and 5
     * a rejected file-info post. Any other code is ignored. Codes 1 and 2 require pcGameBean to be
     * non-null, or the !! throws. cancelTransfer also calls this directly with code 4.
     */
    fun handleAction(serviceAction: ToServiceAction) {
        Log.d(TAG, "accept: action=${serviceAction.action}")
        when (serviceAction.action) {
            1 -> {
                serviceAction.pcGameBean!!.let { pcGameBean ->
                    LogUtil2.d(TAG, "ACTION_PROGRESS: gameName = ${pcGameBean.gameName},gameSize=${pcGameBean.fileSize}" +
                            ",gameTransferSize = ${pcGameBean.transferredSize}")
                    // Overall progress is recomputed by summing game.transferredSize over the
                    // holder's games, not taken from the incoming bean. For example, 100 + 50
                    // bytes of a 600-byte total gives 25%.
                    var transferredSize = 0L
                    if (dataHolder == null) {
                        Log.e(TAG, "accept: action=1,dataHolder = null")
                    }
                    dataHolder?.let {
                        it.games.forEach { trans2PCGameWithFiles ->
                            transferredSize += trans2PCGameWithFiles.game.transferredSize
                        }
                        it.transferredSize = transferredSize
                        val progress = (100f * it.transferredSize / it.totalSize).toInt()
                        notificationHelper.showProgress(progress, pcGameBean.gameName ?: "-")
                        progressLiveData.postBean(pcGameBean)
                    }
                }
            }
            2 -> {
                serviceAction.pcGameBean!!.let {
                    LogUtil2.d(TAG, "ACTION_STATUS receive:" +
                            "${it.gameName},pkg = ${it.packageName}," +
                            "status=${it.transferStatus}")

                    // A failed game is recorded under its package name, so a second failure for
                    // the same package replaces the first. The map later feeds the completion
                    // notification. Every status bean, failed or not, is then posted to
                    // transferLiveData.
                    if (it.transferStatus == TransferStatus.FAILED) {
                        if (it.transferStatus == TransferStatus.FAILED) {
                            if (dataHolder == null) {
                                Log.e(TAG, "accept: action=2,status = failed,dataHolder = null")
                            }
                            dataHolder?.failedGames?.put(it.packageName, serviceAction.pcGameBean!!)
                        }
                    }
                    transferLiveData.postBean(it)
                }
            }
            3 -> {
                Log.d(TAG, "TransDataToPcService/all task completed")
                if (dataHolder == null) {
                    Log.e(TAG, "accept: action=3,dataHolder = null")
                }
                // On completion, the notification lists the failures. A bean built from an empty
                // string, carrying only the group of the first game, is then posted as the end
                // marker.
                dataHolder?.let {
                    notificationHelper.showComplete(it.failedGames.values.toList())
                    val pcBean = Trans2PCGameBean("")
                    // games[0] throws when the group has no games; the catch turns that into group
                    // -1.
                    val group = try {
                        it.games[0].game.group
                    } catch (ignore: Exception) {
                        -1
                    }
                    pcBean.group = group
                    transferLiveData.postBean(pcBean)
                }
                // Runs even without a holder, so the service still stops.
                finishService()
            }
            4 -> {
                Log.d(TAG, "TransDataToPcService/start: cancel")
                notificationHelper.cancelNotification()
                finishService()
            }
            // Shows the rejection message as a toast and replaces the progress notification with
            // an error one under the same id. The service keeps running.
            5 -> {
                val msg = getString(R.string.reject_post_file_info_failed)
                ToastUtil.showToast(applicationContext, msg)
                Log.d(TAG, "TransDataToPcService/start: post file info failed,reject!!")
                notificationHelper.showError(msg)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // Each start command rebuilds the holder from the newest group; a rejected start restores
        // the earlier one.
        previousHolder = dataHolder
        dataHolder = DataHolder(this)

        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        val activityIntent = Intent(this, TransDataToPcProgressActivity::class.java)
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(activityIntent)

        startTransfer()

        // START_STICKY lets the system recreate the service after it is killed. The intent is
        // never read, so a null intent is handled like any other and builds a fresh holder.
        return START_STICKY
    }

    /**
     * First clears the earlier completion notification, which uses failedId. It then starts the
     * captured holder's games on an IO thread. Result 1 means a transfer is already running: the
     * previous holder, if any, is restored and a toast is shown. Result 3 means an exception, and
     * the service ends. Any other result leaves the service running to receive bus events.
     */
    private fun startTransfer() {
        notificationHelper.cancelNotification(notificationHelper.failedId)
        if (dataHolder == null) {
            Log.e(TAG, "start transfer, but dataHolder = null")
        }
        dataHolder?.let {
            ThreadPool.io {
                val startTransfer = TransferManager.TransferAction.instance.startTransfer(
                    applicationContext, it.games
                )
                when (startTransfer) {
                    1 -> {
                        previousHolder?.let { previous -> dataHolder = previous }
                        ToastUtil.showToast(applicationContext, getString(R.string.reject_transferring))
                        Log.d(TAG, "TransDataToPcService/start: during transferring,reject!!")
                    }
                    3 -> {
                        Log.d(TAG, "TransDataToPcService/start: exception")
                        notificationHelper.cancelNotification()
                        finishService()
                    }
                }
            }
        }
    }

    /**
     * Requests cancellation of the holder's group on an IO thread, then runs the code-4 path right
     * away without waiting for the cancel to complete.
     */
    fun cancelTransfer() {
        if (dataHolder == null) {
            Log.e(TAG, "cancel transfer, but dataHolder = null")
        }
        dataHolder?.let {
            ThreadPool.io {
                TransferManager.TransferAction.instance.cancelTransfer(it.gameGroup)
            }
        }
        handleAction(ToServiceAction(4))
        notificationHelper.cancelNotification()
    }

    /**
     * Disposes the subscription first, so no event is handled after this point. It posts
     * FromServiceAction(1) on the bus, then resets both streams to their placeholder on the main
     * thread before stopSelf.
     */
    fun finishService() {
        disposable?.dispose()
        RxBus.getInstance().post(FromServiceAction(1))
        ThreadPool.mainThread {
            progressLiveData.resetToPlaceholder()
            transferLiveData.resetToPlaceholder()
            stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseLocks()
    }

    /**
     * Errors thrown by release are ignored.
     */
    private fun releaseLocks() {
        try {
            wakeLock?.release()
            wifiLock?.release()
        } catch (ignore: Exception) {
        }
    }

    override fun onBind(intent: Intent): IBinder? = binder

    /**
     * Lets a client in the same process get the service instance, so it can observe its LiveData
     * and call cancelTransfer directly.
     */
    inner class LocalBinder : Binder() {
        fun getService() = this@TransDataToPcService
    }

    /**
     * Posts the service's notifications under two ids. progressId is shared by the foreground,
     * progress and error notifications, so each one replaces the last. failedId holds the
     * completion notification. Every content intent opens the progress activity through a
     * PendingIntent with request code 0 and FLAG_UPDATE_CURRENT.
     */
    class NotificationHelper(private val context: Context) {

        private val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val progressId = 1001

        val failedId = 1002

        /**
         * Progress is determinate on a 0 to 100 scale.
         */
        fun buildProgressNotification(progress: Int, gameName: String): Notification {
            val pendingIntent = PendingIntent.getActivity(context, 0,
                    Intent(context, TransDataToPcProgressActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)

            return NotificationUtil.NotificationBuilder()
                    .setContentIntent(pendingIntent)
                    .setIconName("icon")
                    .setTitle(context.getString(R.string.trans_data_2_pc_doing))
                    .setContent(context.getString(R.string.transferring_game_name, gameName))
                    .setProgress(100, progress, false)
                    .build(context)
        }

        /**
         * Names the first failed game and the failure count. For example, 3 failures give the
         * first game's name and 3. The content is empty when nothing failed.
         */
        private fun buildCompleteNotification(failedList: List<Trans2PCGameBean>): Notification {
            val content = if (failedList.isNotEmpty()) {
                context.getString(R.string.file_failed_count, failedList[0].gameName, failedList.size)
            } else {
                ""
            }
            val pendingIntent = PendingIntent.getActivity(context, 0,
                    Intent(context, TransDataToPcProgressActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
            return NotificationUtil.NotificationBuilder()
                    .setContentIntent(pendingIntent)
                    .setIconName("icon")
                    .setTitle(context.getString(R.string.trans_data_2_pc_complete))
                    .setContent(content)
                    .build(context)
        }

        private fun buildErrorNotification(msg: String): Notification {
            val pendingIntent = PendingIntent.getActivity(context, 0,
                    Intent(context, TransDataToPcProgressActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
            return NotificationUtil.NotificationBuilder()
                    .setContentIntent(pendingIntent)
                    .setIconName("icon")
                    .setTitle(context.getString(R.string.error))
                    .setContent(msg)
                    .build(context)
        }

        fun showProgress(progress: Int, gameName: String) {
            notificationManager.notify(progressId, buildProgressNotification(progress, gameName))
        }

        /**
         * With no argument, removes the progress notification.
         */
        fun cancelNotification(id: Int = progressId) {
            notificationManager.cancel(id)
        }

        fun showError(msg: String) {
            notificationManager.notify(progressId, buildErrorNotification(msg))
        }

        fun showComplete(failedList: List<Trans2PCGameBean>) {
            notificationManager.notify(failedId, buildCompleteNotification(failedList))
        }
    }

    /**
     * Snapshot of the newest transfer group, taken at construction: the group id from
     * maxTransGroup and that group's games. Property initializers run in order before init, so
     * games is set when totalSize is summed. For example, sizes 400 and 200 give 600. totalSize
     * cannot be changed from outside. transferredSize is rewritten by action 1, and failedGames is
     * filled by action 2.
     */
    internal class DataHolder(context: Context) {
        val gameGroup = AppRepository.getInstance(context).maxTransGroup
        val games = TransferManager.GameDataSource.getGames(gameGroup)
        var totalSize: Long = 0
            private set
        var transferredSize: Long = 0
        val failedGames = mutableMapOf<String, Trans2PCGameBean>()

        init {
            games.forEach {
                totalSize += it.game.fileSize
            }
        }
    }

}
