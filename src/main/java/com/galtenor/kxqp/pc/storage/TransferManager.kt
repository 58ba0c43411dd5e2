/*
 * Keeps a local record of games whose files are sent to a PC, and runs those uploads one session
 * at a time. GameDataSource loads the saved records from AppRepository, recomputes each game's
 * size and derives each game's status from its files' statuses. In TransferAction, startTransfer
 * gates the session on the shared transferStatus, runs prepareDirectories and posts file info to
 * the PC. With the server's ranges it drives a pipeline of createUploadFlow, then verifyFile, a
 * skip filter and the upload itself. Most file status changes go through uploadProgressCallback,
 * which saves the file, recomputes the game status and posts RxBus events.
 */
package com.galtenor.kxqp.pc.storage

import android.content.Context
import android.net.Uri
import android.util.Log
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager
import com.galtenor.kxqp.util.FileUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.pc.TransDataToPcViewModel
import com.galtenor.kxqp.pc.bean.RangeBean
import com.galtenor.kxqp.pc.bean.Trans2PCFileBean
import com.galtenor.kxqp.pc.bean.Trans2PCGameWithFiles
import com.galtenor.kxqp.pc.bean.Trans2PCGameWithOneFile
import com.galtenor.kxqp.pc.bean.TransferStatus
import com.galtenor.kxqp.pc.bean.action.CancelAction
import com.galtenor.kxqp.pc.bean.action.ToServiceAction
import com.galtenor.kxqp.pc.service.PcServiceClient
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.util.master.PlatSdkHelper
import com.zero.support.core.AppContext
import com.zero.support.core.api.ApiManager2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import java.io.File

/**
 * @Description: 管理文件上传
 */
object TransferManager {
    private const val TAG = "TransferManager"

    //格式化数据等
    object GameDataSource {
        /**
         * A groupId of zero or below loads the latest transfer games, and any positive value loads
         * that group. The annotation lets Java callers omit the argument.
         */
        @JvmOverloads
        fun getGames(groupId: Int = -1): List<Trans2PCGameWithFiles> {
            val data = if (groupId <= 0) {
                AppRepository.getInstance(AppContext.getApplication()).latestTransGames
            } else {
                AppRepository.getInstance(AppContext.getApplication())
                    .getTransGamesByGroup(groupId)
            }
            // Collects only the files whose status is changed below, so they can be saved in a
            // single addTransFiles call.
            val updatedFiles = arrayListOf<Trans2PCFileBean>()
            // Game size is rebuilt from its files on every load, e.g. files of 100 and 250 bytes
            // give a game fileSize of 350.
            data.forEach { gameAndFiles ->
                //实时更新文件大小
                var gameSize = 0L
                gameAndFiles.files.forEach { file ->
                    gameSize += file.fileSize
                    //处理文件中间状态
                    if (!TransferAction.isTransferring2() && file.transferStatus.isTransferring()) {
                        // A file can only be mid-transfer while a session runs. A file left
                        // transferring with no session active was interrupted, so it is turned
                        // into FAILED.
                        file.transferStatus = TransferStatus.FAILED
                        updatedFiles.add(file)
                    }
                }
                gameAndFiles.game.fileSize = gameSize
            }

            // This runs after the interrupted files are marked, so each game's status reflects
            // them before the list is returned.
            correctGamesTransferStatus(data)
            if (updatedFiles.isNotEmpty()) {
                AppRepository.getInstance(AppContext.getApplication()).addTransFiles(updatedFiles)
            }

            return data
        }

        fun getFailedGames(groupId: Int): List<Trans2PCGameWithFiles> {
            // The filter uses the corrected game status, so a game counts as failed only when some
            // file failed and none is canceled or paused.
            return getGames(groupId).filter { it.game.transferStatus == TransferStatus.FAILED }
        }

        //根据文件状态修正游戏状态
        fun correctGamesTransferStatus(games: List<Trans2PCGameWithFiles>) {
            games.forEach { gameFiles ->
                val game = gameFiles.game
                val files = gameFiles.files
                // Every status is put in at zero first, so the getValue calls below never throw
                // for a status that no file has.
                val statusCountMap = mutableMapOf<TransferStatus, Int>()
                TransferStatus.values().forEach { statusCountMap[it] = 0 }
                files.forEach { file ->
                    statusCountMap[file.transferStatus] =
                        (statusCountMap[file.transferStatus] ?: 0) + 1
                }
                val statusCountDesc = buildString {
                    statusCountMap.forEach { (status, count) ->
                        append("$status->$count,")
                    }
                }
                LogUtil2.d(
                    TAG,
                    "correctGamesTransferStatus: pkg:${game.packageName},gameName:${game.gameName},fileCount = ${files.size},statusCount:$statusCountDesc"
                )
                // The first matching status wins, in the order CANCELED, PAUSED, FAILED,
                // TRANSFERRING, CHECKING, then WAITING. For example, one FAILED file among five
                // TRANSFERRING ones makes the game FAILED.
                when {
                    statusCountMap.getValue(TransferStatus.CANCELED) > 0 -> {
                        game.transferStatus = TransferStatus.CANCELED
                    }
                    statusCountMap.getValue(TransferStatus.PAUSED) > 0 -> {
                        game.transferStatus = TransferStatus.PAUSED
                    }
                    statusCountMap.getValue(TransferStatus.FAILED) > 0 -> {
                        game.transferStatus = TransferStatus.FAILED
                    }
                    statusCountMap.getValue(TransferStatus.TRANSFERRING) > 0 -> {
                        game.transferStatus = TransferStatus.TRANSFERRING
                    }
                    statusCountMap.getValue(TransferStatus.CHECKING) > 0 -> {
                        game.transferStatus = TransferStatus.CHECKING
                    }
                    else -> {
                        game.transferStatus = TransferStatus.WAITING
                    }
                }
                // These checks override the priority result when every file shares one status. A
                // game with no files has zero SUCCEED files out of zero files, so it is set to
                // SUCCEED.
                if (statusCountMap.getValue(TransferStatus.SUCCEED) == files.size) {
                    game.transferStatus = TransferStatus.SUCCEED
                } else if (statusCountMap.getValue(TransferStatus.IDLE) == files.size) {
                    game.transferStatus = TransferStatus.IDLE
                }
            }
        }
    }

    //处理用户操作部分
    object TransferAction {
        /** Callers (Java and Kotlin) reach the object as X.instance. */
        @JvmField
        val instance = this

        /**
         * Only one value is shared across all games. It holds the last percentage seen by
         * uploadProgressCallback, which uses it to decide when to post a progress event.
         */
        @Volatile
        private var lastProgress: Int = 0
        private val processedPaths = mutableSetOf<String>()
        /**
         * Holds the games of the current session once the PC has accepted their file info. It is
         * cleared when a session ends normally and kept after a cancellation, so cancelTransfer
         * can still mark those games.
         */
        private val pendingGames = mutableListOf<Trans2PCGameWithFiles>()
        /**
         * Acts as the gate for a single session. startTransfer sets it to TRANSFERRING, and the
         * end of the pipeline or a failure sets it back to IDLE.
         */
        private var transferStatus = TransferStatus.IDLE
        @Volatile
        private var currentJob: Job? = null
        /**
         * Returns false for an empty address and for any exception from connecting. Otherwise it
         * returns whether the PC's response reports success.
         */
        fun testConnection(ip: String?): Boolean {
            try {
                if (StringUtils.isEmpty(ip)) {
                    return false
                }
                val response = PcServiceClient.connect2(ip!!)
                Log.d(TAG, "testConnection: response=$response")
                return response.isSuccess()
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * getGames calls this to tell whether a file that shows as transferring is really in
         * progress.
         */
        fun isTransferring2() = transferStatus.isTransferring()

        /**
         * Builds a cold flow, so nothing happens until it is collected. It then emits the whole
         * input list once, after each unfinished game's directory entries have been settled.
         */
        suspend fun prepareDirectories(context: Context, data: List<Trans2PCGameWithFiles>): Flow<List<Trans2PCGameWithFiles>> {
            return flow {
                data.forEach { gameWithFiles ->
                    val game = gameWithFiles.game
                    if (game.transferStatus.isFinishStatus()) {
                        //task finished
                        return@forEach
                    }
                    // Without a file argument, the callback moves all of the game's files to
                    // CHECKING and then recomputes the game status.
                    if (game.transferStatus == TransferStatus.IDLE) {
                        uploadProgressCallback(gameWithFiles, reason = TransferStatus.CHECKING)
                    }
                    try {
                        // Works on a copy so that entries can be removed while iterating. The
                        // game's own list is replaced only at the end.
                        val cloneFiles = gameWithFiles.files.toMutableList()
                        val newFiles = arrayListOf<Trans2PCFileBean>()
                        val iterator = cloneFiles.iterator()
                        while (iterator.hasNext()) {
                            var file = iterator.next()
                            if (file.isDirectory()) {
                                // A directory is marked for packing into the cache only when
                                // TransferCacheHelper reports room for its file count and size.
                                // Otherwise it is sent another way below.
                                file.needZip =
                                    TransferCacheHelper.hasEnoughSpace(
                                        context,
                                        file.fileCount,
                                        file.fileSize
                                    )
                                if (file.needZip) {
                                    val cachePath = TransferCacheHelper.getCachePath(
                                        context,
                                        file.fileType,
                                        game.packageName
                                    )
                                    val targetFile = File(cachePath)
                                    // Any stale cache file at this path is removed. The directory
                                    // entry stays in the list, and createUploadFlow fills the
                                    // cache file later.
                                    if (targetFile.exists()) {
                                        targetFile.delete()
                                    }
                                    file.fileName = targetFile.name
                                } else {
                                    // A directory outside the assistant package path is expanded
                                    // into its individual files. Those files are bound to the game
                                    // in the repository and sent in place of the directory.
                                    if (!file.filePath.contains(
                                            PlatSdkHelper.getAssistantPackage(
                                                context
                                            )
                                        )
                                    ) {
                                        //非盒子路径的目录需要展开
                                        val tmp = arrayListOf<Trans2PCFileBean>()
                                        TransDataToPcViewModel.FileCollector.collectFiles(
                                            file.filePath,
                                            file.fileType,
                                            tmp
                                        )
                                        AppRepository.getInstance(context)
                                            .bindFilesToGame(game.id, file, tmp)
                                        newFiles.addAll(tmp)
                                    } else {
                                        // A directory inside the assistant package path that
                                        // cannot be packed is only saved. It is not replaced by
                                        // files.
                                        AppRepository.getInstance(context)
                                            .updateTransFile(file)
                                    }
                                    // In both branches where a directory is not packed, its entry
                                    // is dropped from the list to upload.
                                    iterator.remove()
                                }
                            }
                        }
                        if (newFiles.isNotEmpty()) {
                            // The new files are appended only after the loop, so the iterator
                            // never visits them.
                            cloneFiles.addAll(newFiles)
                        }
                        gameWithFiles.files = cloneFiles
                    } catch (e: Exception) {
                        // Any failure while settling one game marks all of that game's files
                        // FAILED. The loop then moves on to the next game.
                        uploadProgressCallback(
                            gameWithFiles,
                            reason = TransferStatus.FAILED
                        )
                    }
                }
                emit(data)
            }
        }

        suspend fun createUploadFlow(
            context: Context,
            data: List<Trans2PCGameWithFiles>
        ): Flow<Trans2PCGameWithOneFile> {
            return flow {
                // This package name decides below whether a packed directory is fetched from the
                // assistant or copied directly.
                val assistantPkg = ArchCompatManager.getInstance(context).processPackageName
                data.forEach {
                    val game = it.game
                    if (game.transferStatus == TransferStatus.IDLE) {
                        uploadProgressCallback(it, reason = TransferStatus.CHECKING)
                    }
                    try {
                        // Emits one item for each file, in list order, so the later stages can
                        // work on files one at a time.
                        it.files.toMutableList().also { cloneFiles ->
                            cloneFiles.forEach forEach2@{ file ->
                                if (game.transferStatus.isFinishStatus()) {
                                    return@forEach2
                                }
                                if (file.needZip) {
                                    val cachePath = TransferCacheHelper.getCachePath(
                                        context,
                                        file.fileType,
                                        game.packageName
                                    )
                                    val targetFile = File(cachePath)
                                    if (targetFile.exists()) {
                                        targetFile.delete()
                                    }

                                    // For paths inside the assistant package, the assistant writes
                                    // the cache file and returns its path. Other paths are copied
                                    // straight to the cache path.
                                    val newFile = if (file.filePath.contains(assistantPkg)) {
                                        File(
                                            PlatSdkHelper.requestFileFromAssistant(
                                                context,
                                                0,
                                                file.filePath,
                                                cachePath,
                                                0
                                            )
                                        )
                                    } else {
                                        TransferCacheHelper.copyFile(file.filePath, cachePath)
                                        targetFile
                                    }
                                    // When no cache file was produced, the file is logged and not
                                    // emitted. Its status is left as it was.
                                    if (!newFile.exists()) {
                                        Log.e(TAG, "zip: fileNotExist:${newFile.absolutePath}")
                                        return@forEach2
                                    }
                                    file.fileSize = newFile.length()
                                    file.fileName = newFile.name
                                    // The path is stored as a file URI because verifyFile opens it
                                    // through the content resolver with Uri.parse.
                                    file.filePath = "file://${newFile.absolutePath}"
                                    AppRepository.getInstance(context).addTransFile(file)
                                }
                                emit(Trans2PCGameWithOneFile(it, file))
                            }
                        }
                    } catch (e: Exception) {
                        // Cancellation is rethrown so that cancelling the session stops this flow.
                        // Any other exception marks the whole game FAILED.
                        if (e is CancellationException) throw e
                        //some exception may cause failed
                        uploadProgressCallback(
                            it,
                            reason = TransferStatus.FAILED
                        )
                    }
                }
            }
        }

        /**
         *  验证文件md5
         */
        fun verifyFile(
            context: Context,
            data: Trans2PCGameWithOneFile
        ): Trans2PCGameWithOneFile? {
            return try {
                // Returns null to drop the item when its game has already finished. The pipeline's
                // mapNotNull discards these nulls.
                if (data.gameWithFiles.game.transferStatus.isFinishStatus()) {
                    return null
                }
                // An MD5 is computed only when none is stored, so a file that was hashed before is
                // not read again.
                if (StringUtils.isEmpty(data.file.fileMd5)) {
                    val inputStream =
                        context.contentResolver.openInputStream(Uri.parse(data.file.filePath))
                    //耗时
                    data.file.fileMd5 = inputStream.use { FileUtil.computeMd5FromSteam(it) }
                }
                data
            } catch (e: Exception) {
                uploadProgressCallback(
                    data.gameWithFiles,
                    data.file,
                    TransferStatus.FAILED
                )
                // When the file cannot be opened or read, only this file is marked FAILED and it
                // is dropped from the pipeline.
                null
            }
        }

        /**
         *  return 0:接收数据，允许传输
         *  return 1:当前正在传输中，拒绝请求
         */
        fun startTransfer(context: Context, data: List<Trans2PCGameWithFiles>): Int {
            try {
                // Besides the codes above, an empty list returns 2 and an exception while starting
                // returns 3.
                if (data.isEmpty()) {
                    Log.d(TAG, "TransferAction/data isEmpty")
                    return 2
                }
                processedPaths.clear()
                Log.d(TAG, "TransferAction/start:get new task,size=${data.size}")
                // The check and the assignment together allow only one session at a time. A second
                // call while uploading returns 1 and does not touch the running job.
                if (transferStatus.isTransferring()) {
                    Log.e(
                        TAG,
                        "TransferAction/start: during transferring,reject!!,transferData=${
                            ApiManager2.getGson().toJson(
                                pendingGames
                            )
                        }"
                    )
                    return 1
                } else {
                    transferStatus = TransferStatus.TRANSFERRING
                }
                //文件上传范围
                val uploadRange = LinkedHashMap<Long, RangeBean>()
                // The map goes from fileId to the server's RangeBean, which gives upload state and
                // resume offset. The work runs in a coroutine kept in currentJob, and
                // startTransfer returns 0 without waiting for it.
                currentJob = GlobalScope.launch {
                    prepareDirectories(context, data)
                        .onCompletion { cause -> if (cause != null) transferStatus = TransferStatus.IDLE }
                        .collect { prepareData ->
                            val uploadFileInfoResult = PcServiceClient.postFileInfo(prepareData)
                            Log.d(
                                TAG,
                                "TransferAction/start: post fileInfo to server,response:$uploadFileInfoResult"
                            )
                            // When the PC rejects the file info, every file is marked FAILED, the
                            // gate is reopened and event 5 is posted. The upload pipeline below is
                            // then skipped.
                            if (!uploadFileInfoResult.isSuccess()) {
                                markAllFailed(prepareData)
                                transferStatus = TransferStatus.IDLE
                                RxBus.getInstance().post(ToServiceAction(5))
                            }

                            val rangeBeans = uploadFileInfoResult.data()
                            rangeBeans?.forEach {
                                uploadRange[it.fileId] = it
                            }
                            pendingGames.clear()
                            // The list that was passed in becomes the session's pendingGames, so
                            // its game objects are the ones updated by the callbacks.
                            pendingGames.addAll(data)
                            uploadFileInfoResult.takeIf { result ->
                                result.isSuccess()
                            }?.apply {
                                // The unbounded buffers let packing and hashing run ahead in their
                                // own coroutines while earlier files are still uploading, so no
                                // stage waits for the next.
                                createUploadFlow(context, prepareData)
                                    .buffer(Int.MAX_VALUE)
                                    .mapNotNull { gameWithOneFile ->
                                        verifyFile(context, gameWithOneFile)
                                    }
                                    .buffer(Int.MAX_VALUE)
                                    .filter {
                                        val range = uploadRange[it.file.id]
                                        // An upStatus of 1 from the server means the file is
                                        // already on the PC. The file is counted as fully
                                        // transferred, added to the game's transferred size,
                                        // marked SUCCEED and filtered out.
                                        if (range != null && range.upStatus == 1) {
                                            Log.d(
                                                TAG,
                                                "TransferAction/start: file already uploaded,skip it,game=${it.gameWithFiles.game.gameName},file=${it.file}"
                                            )
                                            it.file.transferredSize = it.file.fileSize
                                            it.gameWithFiles.game.transferredSize += it.file.fileSize
                                            uploadProgressCallback(
                                                it.gameWithFiles,
                                                it.file,
                                                TransferStatus.SUCCEED
                                            )
                                            false
                                        } else {
                                            uploadProgressCallback(
                                                it.gameWithFiles,
                                                it.file,
                                                TransferStatus.WAITING
                                            )
                                            true
                                        }
                                    }
                                    .catch {
                                        // Catches only exceptions from the stages above. A failed
                                        // upload in the collect block below is not caught here.
                                        Log.e(TAG, "start: ex=$it")
                                    }
                                    .onCompletion {
                                        // The gate is reopened and event 3 is posted on every
                                        // ending. pendingGames is kept after a cancellation
                                        // because cancelTransfer updates those games.
                                        if (it !is CancellationException) pendingGames.clear()
                                        transferStatus = TransferStatus.IDLE
                                        Log.d(TAG, "start:onCompletion")
                                        RxBus.getInstance().post(ToServiceAction(3))
                                    }
                                    .collect {
                                        // A game can be canceled or failed while its files wait in
                                        // the buffers, so each file is checked again before it is
                                        // uploaded.
                                        if (it.gameWithFiles.game.transferStatus.isFinishStatus()) {
                                            return@collect
                                        }
                                        val range = it.file.fileType
                                        // Files of type user_data_inner and user_data_external
                                        // always start again from offset 0. Other files resume at
                                        // the server's resumePoint, or at 0 when the server sent
                                        // no range.
                                        var resumePoint = if (range == "user_data_inner" || range == "user_data_external") {
                                            0L
                                        } else {
                                            uploadRange[it.file.id]?.resumePoint ?: 0L
                                        }
                                        val uploadFileResult = PcServiceClient.uploadGameFile(
                                            it.gameWithFiles,
                                            it.file,
                                            resumePoint,
                                            progressListener = ::uploadProgressCallback
                                        )
                                        // A success response is not enough on its own. For
                                        // example, a success with 900 of 1000 bytes transferred
                                        // still marks the file FAILED.
                                        if (uploadFileResult.isSuccess() && it.file.fileSize == it.file.transferredSize) {
                                            uploadProgressCallback(
                                                it.gameWithFiles,
                                                it.file,
                                                TransferStatus.SUCCEED
                                            )
                                        } else {
                                            uploadProgressCallback(
                                                it.gameWithFiles,
                                                it.file,
                                                TransferStatus.FAILED
                                            )
                                            Log.d(
                                                TAG,
                                                "post file failed:gameName=${it.gameWithFiles.game.gameName},fileName=${it.file.fileName},filePath = ${it.file.filePath},response=$uploadFileResult"
                                            )
                                        }
                                    }
                            }
                        }
                }
            } catch (e: Exception) {
                // Catches only exceptions raised while starting on the calling thread. Failures
                // inside the launched coroutine never reach this point.
                e.printStackTrace()
                markUnfinishedFailed(pendingGames)
                return 3
            }
            return 0
        }

        /**
         * Calls the callback once per file, so each file is saved and the game's status events are
         * posted as they change.
         */
        fun markAllFailed(data: List<Trans2PCGameWithFiles>) {
            data.forEach {
                it.files.forEach { file ->
                    uploadProgressCallback(it, file, TransferStatus.FAILED)
                }
            }
        }

        /**
         * Games that already SUCCEEDED or were CANCELED keep their status. Every file of any other
         * game is set to FAILED.
         */
        fun markUnfinishedFailed(data: List<Trans2PCGameWithFiles>) {
            data.forEach { gameFiles ->
                if (gameFiles.game.transferStatus == TransferStatus.SUCCEED
                    || gameFiles.game.transferStatus == TransferStatus.CANCELED
                ) {
                    return@forEach
                }
                gameFiles.files.forEach { file ->
                    uploadProgressCallback(gameFiles, file, TransferStatus.FAILED)
                }
            }
        }

        /**
         * Cancels the coroutine and posts a CancelAction for the group. It then marks the pending
         * games CANCELED and saves them.
         */
        fun cancelTransfer(groupId: Int) {
            currentJob?.cancel()
            currentJob = null
            CancelAction(cancel = true, groupId = groupId, pkg = "")
                .apply { reason = TransferStatus.CANCELED }
                .also {
                    RxBus.getInstance().post(it)
                }
            updateUserStatus(usrStatus = TransferStatus.CANCELED)
        }

        private fun updateUserStatus(usrStatus: TransferStatus) {
            Log.d(TAG, "handleUserStatus: userStatus=$usrStatus,dataSize=${pendingGames.size}")
            // Does nothing when no session games are held. Games that already SUCCEEDED or already
            // have this status are skipped.
            if (pendingGames.size > 0) {
                pendingGames.forEach { gameWithFiles ->
                    if (gameWithFiles.game.transferStatus == TransferStatus.SUCCEED || gameWithFiles.game.transferStatus == usrStatus) {
                        Log.d(
                            TAG,
                            "handleUserStatus: userStatus=$usrStatus,game is succeed or userStatus,skip it,gameStatus=${gameWithFiles.game.transferStatus}}"
                        )
                        return@forEach
                    }
                    gameWithFiles.game.transferStatus = usrStatus
                    // Every file of the game gets the new status, including files that had already
                    // succeeded.
                    gameWithFiles.files.forEach { file ->
                        file.transferStatus = usrStatus
                    }
                }
                AppRepository.getInstance(AppContext.getApplication())
                    .addTransGamesWithFiles(pendingGames)
            }
        }

        /**
         * Updates statuses and posts events. When a file is given, only that file changes, and
         * only when its status differs. Without a file, every file of the game takes the new
         * status.
         */
        private fun uploadProgressCallback(
            gameWithFiles: Trans2PCGameWithFiles,
            file: Trans2PCFileBean? = null,
            reason: TransferStatus
        ) {
            val game = gameWithFiles.game
            var gameStatusChange = false
            file?.also {
                if (file.transferStatus != reason) {
                    Log.d(
                        TAG,
                        "uploadProgressCallback: transferStatus:${reason},pkg = ${game.packageName},fileName:${file.fileName},transferStatus:${file.transferStatus}"
                    )
                    val originStatus = game.transferStatus
                    file.transferStatus = reason
                    // The game status is recomputed right after the file changes, so
                    // gameStatusChange compares the game status from before and after this one
                    // update.
                    GameDataSource.correctGamesTransferStatus(listOf(gameWithFiles))
                    AppRepository.getInstance(AppContext.getApplication()).addTransFile(file)
                    gameStatusChange = game.transferStatus != originStatus
                    Log.d(
                        TAG,
                        "uploadProgressCallback: gameStatusChange:$gameStatusChange,gamePkg=${game.packageName},gameName=${game.gameName},gameStatus=${game.transferStatus}"
                    )
                }
            } ?: kotlin.run {
                val originStatus = game.transferStatus
                gameWithFiles.files.forEach {
                    it.transferStatus = reason
                }
                // This branch does not save the files itself. Callers persist them through other
                // paths.
                GameDataSource.correctGamesTransferStatus(listOf(gameWithFiles))
                gameStatusChange = game.transferStatus != originStatus
            }

            // Transferred size over total size, as a whole percent, e.g. 512 of 2048 bytes gives
            // 25. A total of zero yields NaN, which becomes 0, or infinity, which becomes
            // Int.MAX_VALUE.
            val progress = (game.transferredSize * 100f / game.fileSize).toInt()
            LogUtil2.d(
                TAG,
                "uploadProgressCallback: progress:$progress,lastProgress=$lastProgress"
            )
            // Event 1 is posted only when the percentage rises above the last value seen, which
            // limits progress events to at most one per percent.
            if (progress > lastProgress) {
                lastProgress = progress
                ToServiceAction(1).apply {
                    pcGameBean = game
                }.also {
                    RxBus.getInstance().post(it)
                }
            }

            // lastProgress is overwritten even when progress drops. For example, after game A
            // reaches 80, game B reporting 10 posts nothing, but B's next 11 does post.
            lastProgress = progress

            // Event 2 is posted only when the game status actually changed. A change to FAILED
            // also posts a CancelAction for that package, with groupId -1.
            if (gameStatusChange) {
                ToServiceAction(2).apply {
                    pcGameBean = game
                }.also {
                    RxBus.getInstance().post(it)
                }
                if (game.transferStatus == TransferStatus.FAILED) {
                    CancelAction(cancel = true, groupId = -1, pkg = game.packageName)
                        .apply { this.reason = TransferStatus.FAILED }
                        .also {
                            RxBus.getInstance().post(it)
                        }
                }
            }
        }
    }
}
