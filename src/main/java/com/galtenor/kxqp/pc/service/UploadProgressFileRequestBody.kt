/*
 * Builds an OkHttp request body that sends one transfer file from an offset and keeps the file and
 * game byte counts current as bytes go out. ProgressSink adds each written count to both beans and
 * calls progressListener, while the nested FileBody reads the file and does the copying. Cancel
 * actions from RxBus set a flag that FileBody checks between reads, and their status is reported
 * once writing stops.
 */
package com.galtenor.kxqp.pc.service

import android.net.Uri
import android.util.Log
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.pc.bean.Trans2PCFileBean
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean
import com.galtenor.kxqp.pc.bean.Trans2PCGameWithFiles
import com.galtenor.kxqp.pc.bean.TransferStatus
import com.galtenor.kxqp.pc.bean.action.CancelAction
import com.zero.support.core.AppContext
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.internal.Util
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

/**
 * Streams one file to the request starting at resumePoint and reports every written chunk on both
 * the file bean and its game bean. The cancel subscription lives from construction until writeTo
 * finishes, and is renewed when writeTo runs again.
 */
class UploadProgressFileRequestBody(
    private val gameWithFile: Trans2PCGameWithFiles,
    private val fileBean: Trans2PCFileBean,
    private val resumePoint: Long,
    private val progressListener: (group: Trans2PCGameWithFiles, fileBean: Trans2PCFileBean, transferStatus: TransferStatus) -> Unit
) : RequestBody() {
    val gameBean: Trans2PCGameBean = gameWithFile.game
    /**
     * Baselines taken at construction, before any write adds to the beans.
     */
    private val gameStartSize = gameBean.transferredSize
    private val fileStartSize = fileBean.transferredSize
    private val fileBody = FileBody(fileBean, resumePoint)

    /**
     * Reported only when the write ends cancelled; every path that sets the cancel flag also
     * overwrites this value.
     */
    private var transferStatus: TransferStatus = TransferStatus.CANCELED

    /**
     * Subscribing at construction means a cancel sent before writeTo runs still sets the flag, and
     * FileBody then writes no bytes.
     */
    private var cancelSubscription: Disposable = subscribeCancel()

    private fun subscribeCancel(): Disposable = RxBus.getInstance().toObservable(CancelAction::class.java).subscribe({
        onCancelAction(it)
    }, {
        onCancelError(it)
    })

    private fun onCancelAction(it: CancelAction) {
        // Matches on either the group or the package name; a matching action with cancel false
        // clears the flag again.
        if (it.groupId == gameBean.group || it.pkg == gameBean.packageName) {
            fileBody.isCancelled = it.cancel
            transferStatus = it.reason
        }
    }

    private fun onCancelError(it: Throwable) {
        fileBody.isCancelled = true
        transferStatus = TransferStatus.FAILED
        Log.e(TAG, "UploadProgressFileRequestBody get action exception:" + it.message)
        it.printStackTrace()
    }

    override fun contentLength(): Long {
        return fileBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return fileBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        LogUtil2.d(
            TAG, "UploadProgressFileRequestBody/gamePkg = " + gameBean.packageName + ",group = " + gameBean.group + ",fileName=" +
                    fileBean.fileName + ",filePath=" + fileBean.filePath + " "
        )
        // Progress is counted only as the buffer passes bytes down to ProgressSink, with the last
        // partial chunk pushed by the flushes.
        val wrapSink = Okio.buffer(ProgressSink(sink))
        // The finally block below disposes the subscription, so a second writeTo needs a fresh
        // one.
        if (cancelSubscription.isDisposed) {
            cancelSubscription = subscribeCancel()
        }
        //每次写入前恢复初始进度，避免重复写入时进度累加
        fileBean.transferredSize = fileStartSize
        gameBean.transferredSize = gameStartSize
        try {
            // Resuming counts the skipped bytes as done: with a game baseline of 5000 and a resume
            // point of 400, the file shows 400 and the game 5400 before any byte is sent.
            if (resumePoint > 0 && resumePoint < fileBean.fileSize) {
                fileBean.transferredSize = resumePoint
                gameBean.transferredSize += resumePoint
                progressListener(gameWithFile, fileBean, TransferStatus.TRANSFERRING)
            }
            fileBody.writeTo(wrapSink)
            // A finished upload gets no closing call here; its last report is the TRANSFERRING one
            // from ProgressSink.
            if (fileBody.isCancelled) {
                progressListener(gameWithFile, fileBean, transferStatus)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            try {
                wrapSink.flush()
                if (fileBody.isCancelled) {
                    // Closing the underlying sink on cancel stops the rest of the body from going
                    // out.
                    Util.closeQuietly(sink)
                }
            } finally {
                cancelSubscription.dispose()
            }
        }
    }

    private inner class ProgressSink(sink: BufferedSink) : ForwardingSink(sink) {
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            fileBean.transferredSize += byteCount
            gameBean.transferredSize += byteCount
            progressListener(gameWithFile, fileBean, TransferStatus.TRANSFERRING)
        }
    }

    class FileBody(private val file: Trans2PCFileBean, private val resumePoint: Long) : RequestBody() {
        /**
         * Volatile so a value set from the cancel callback is seen by the read loop.
         */
        @Volatile
        internal var isCancelled: Boolean = false

        override fun contentLength(): Long {
            // The length covers only the unsent part. A 1000-byte file resumed at 400 gives 600.
            // A resume point at or past the end sends nothing, as the "range" part says.
            return (file.fileSize - resumePoint.coerceAtLeast(0L)).coerceAtLeast(0L)
        }

        override fun contentType(): MediaType? {
            return MediaType.parse("application/octet-stream")
        }

        override fun writeTo(sink: BufferedSink) {
            try {
                val buffer = Buffer()
                // filePath must parse as a URI the content resolver can open. A resume point at or
                // past the end opens nothing and writes no bytes.
                val stream = if (resumePoint > 0 && resumePoint >= file.fileSize) null
                    else AppContext.getApplication().contentResolver.openInputStream(Uri.parse(file.filePath))
                if (stream != null) {
                    stream.use { inputStream ->
                        if (resumePoint > 0 && resumePoint < file.fileSize) {
                            // skip may move fewer bytes than asked, so it repeats until the offset
                            // is reached; if it makes no progress the loop stops there.
                            var remain = resumePoint
                            while (remain > 0) {
                                val skip = inputStream.skip(remain)
                                if (skip > 0) {
                                    remain -= skip
                                } else {
                                    break
                                }
                            }
                        }
                        val source = Okio.source(inputStream)
                        while (!isCancelled) {
                            // Reads at most 8196 bytes per pass and checks the cancel flag before
                            // each one, so cancelling ends the copy after the current chunk.
                            val read = source.read(buffer, 8196L)
                            if (read == -1L) break
                            sink.write(buffer, read)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            } finally {
                sink.flush()
            }
        }
    }

    companion object {
        private const val TAG = "UploadFileRequest"
    }
}
