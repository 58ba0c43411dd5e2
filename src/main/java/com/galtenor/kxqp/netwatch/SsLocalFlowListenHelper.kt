/*
 * Receives per-package traffic counters over a local datagram socket bound when the singleton is
 * built, keeps the latest record per package and tells observers which package changed.
 * getObservable starts one reader task on ThreadPool.io only while stopped and returns the shared
 * notifier; callers add observers to it and then read a snapshot with getResult. The loop checks
 * the volatile stopped flag and generation between reads, so stopListen or a newer reader ends it
 * at its next iteration. A read failure sends the exception to observers and force-stops, which
 * also drops every observer.
 */
package com.galtenor.kxqp.netwatch

import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.util.Log
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.StringUtils
import com.google.gson.annotations.SerializedName
import com.zero.support.core.api.ApiManager2
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.Observable
import java.util.Observer
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.pow
import com.android.app.util.log.AppLogger

/**
 * @desc: 监听本地统计服务带来的流量信息
 * 通过本地socket接受该服务收集的数据
 * */
class SsLocalFlowListenHelper private constructor() {

    companion object {
        private const val TAG = "SsLocalFlowListenHelper"
        private const val STAT_PATH = "stat_path"

        @JvmStatic
        fun getInstance() = InstanceHolder.instance
    }

    private object InstanceHolder {
        val instance = SsLocalFlowListenHelper()
    }

    private val results = ConcurrentHashMap<String, SsLocalFlowResult>()
    private val notifier = ChangeNotifier()

    @Volatile
    private var stopped = true

    /**
     * Incremented each time a reader starts, so an older reader ends once a newer one exists.
     */
    @Volatile
    private var generation = 0

    /**
     * Bind errors are only logged; the socket is kept and later reads go through it anyway.
     */
    private val socket: LocalSocket =
        LocalSocket(LocalSocket.SOCKET_DGRAM).apply {
            try {
                this.bind(LocalSocketAddress(STAT_PATH))
                Log.e(TAG, "SsLocalFlowListenHelper/start server")
            } catch (ex: Exception) {
                Log.e(TAG, "SsLocalFlowListenHelper/bindAddress ex=$ex")
            }
        }

    /**
     * Returns a copy so callers cannot change the cached entry; an unknown package gives a new
     * all-zero result, and the elvis covers a null from the second lookup.
     */
    fun getResult(pkgName: String): SsLocalFlowResult {
        return if (results[pkgName] == null) {
            SsLocalFlowResult(pkgName)
        } else {
            results[pkgName]?.copy() ?: SsLocalFlowResult(pkgName)
        }
    }

    /**
     * 将字节数组解析成一个Long数组，长度为2
     * 校验长度
     * */
    private fun parseFlow(array: ByteArray): Array<Long> {
        // Callers pass exact 16-byte slices, so this check does not fire from the reader loop.
        if (array.size < 16) {
            throw IllegalArgumentException("SsLocalFlowListenHelper/parseFlow,arraySize < 16")
        }
        val bytes = array.copyOf()
        //downFlow
        var low = ByteBuffer.allocate(8).put(bytes, 0, 8)
        low.flip()
        val downFlow = low.long.let {
            if (it < 0) {
                it + 2.0.pow(64).toLong()
            } else {
                it
            }
        }

        //upFlow
        low = ByteBuffer.allocate(8).put(bytes, 8, 8)
        low.flip()
        val upFlow = low.long.let {
            if (it < 0) {
                it + 2.0.pow(64).toLong()
            } else {
                it
            }
        }
        return arrayOf(downFlow, upFlow)
    }

    /**
     * 开始监听，如果已经开始了，则直接返回
     * */
    fun getObservable(): Observable {
        if (stopped) {
            stopped = false
            // The reader keeps its own generation, so when stop and restart happen before it loops
            // again, the older reader sees a newer value and exits.
            val gen = ++generation
            //接受流量信息
            ThreadPool.io {
                try {
                    val input: InputStream? = socket.inputStream
                    val buf = ByteArray(1024)
                    // Packet layout: bytes 0-15 total, 16-31 game and 32-47 down counters, byte 48
                    // the name length, then the UTF-8 package name from byte 49.
                    while (!stopped && gen == generation) {
                        val receiveDataLen = input?.read(buf) ?: 0
                        // 48 bytes or fewer leave no room for the length byte; a null stream gives
                        // 0 and lands here too.
                        if (receiveDataLen <= 48) {
                            AppLogger.e(TAG, "startListen:receiveDataLen = $receiveDataLen,input=$input")
                            continue
                        }
                        //获取包名
                        var pkg = ""
                        // buf[48] is a signed Byte, so a length of 128 or more reads as negative
                        // and leaves pkg empty, which the next check skips. The largest positive
                        // length, 127, ends at index 176, inside the 1024-byte buffer.
                        val pkgLen = buf[48]
                        if (pkgLen > 0) {
                            val pkgArray = buf.copyOfRange(49, 49 + pkgLen)
                            pkg = String(pkgArray, Charsets.UTF_8)
                        }
                        if (StringUtils.isEmpty(pkg)) {
                            AppLogger.e(TAG, "startListen/parse pkg is empty")
                            continue
                        }
                        //解析流量数据
                        val ssLocalFlowResult = SsLocalFlowResult(pkg)

                        val totalFlow = parseFlow(buf.copyOfRange(0, 16))
                        ssLocalFlowResult.totalFlow = SsLocalFlowData(totalFlow[0], totalFlow[1])

                        val gameFlow = parseFlow(buf.copyOfRange(16, 32))
                        ssLocalFlowResult.gameFlow = SsLocalFlowData(gameFlow[0], gameFlow[1])

                        val downFlow = parseFlow(buf.copyOfRange(32, 48))
                        ssLocalFlowResult.downFlow = SsLocalFlowData(downFlow[0], downFlow[1])

                        // Replaces the earlier entry, so each package keeps only the counters from
                        // its latest packet rather than a sum.
                        results[pkg] = ssLocalFlowResult

                        //通知调用方
                        notifier.notifyObservers(pkg)
                        AppLogger.d(TAG, "startListen:receiveData = $ssLocalFlowResult")
                    }//end of while
                } catch (e: Exception) {
                    AppLogger.e(TAG, "SsLocalFlowListenHelper/exception = ${e.message}")
                    e.printStackTrace()
                    // Observers receive either a String package name or this Exception, so update
                    // must handle both types.
                    notifier.notifyObservers(e)
                    stopListen(true)
                }
            }
        }
        return notifier
    }

    /**
     * 移除某个observer
     * 如果移除的是这个SsLocalFlowListenHelper中的最后一个observer则停止监听
     * */
    fun removeObserver(observer: Observer) {
        notifier.deleteObserver(observer)
        stopListen(false)
    }

    /**
     * 停止监听
     * 当该helper的监听者数量为0或者强制停止时
     * @param force: 是否强制停止
     * */
    fun stopListen(force: Boolean) {
        AppLogger.d(TAG, "SsLocalFlowListenHelper/stopListen,force=$force,remainingObserver=${notifier.countObservers()}")
        // Stopping also removes all observers, so after the next getObservable callers must add
        // theirs again.
        if (notifier.countObservers() == 0 || force) {
            stopped = true
            notifier.deleteObservers()
        }
    }


    data class SsLocalFlowData @JvmOverloads constructor(
        @SerializedName("downFlow")
        var downFlow: Long = 0L,
        @SerializedName("upFlow")
        var upFlow: Long = 0L
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SsLocalFlowData) return false

            if (downFlow != other.downFlow) return false
            if (upFlow != other.upFlow) return false

            return true
        }

        override fun hashCode(): Int {
            var result = downFlow.hashCode()
            result = 31 * result + upFlow.hashCode()
            return result
        }

        override fun toString(): String {
            // Prints the pair as Gson JSON, for example {"downFlow":10,"upFlow":5}.
            return ApiManager2.getGson().toJson(this)
        }
    }

    class SsLocalFlowResult constructor(
        @SerializedName("pkg")
        private val pkg: String
    ) {
        @SerializedName("totalFlow")
        var totalFlow: SsLocalFlowData = SsLocalFlowData()

        @SerializedName("gameFlow")
        var gameFlow: SsLocalFlowData = SsLocalFlowData()

        @SerializedName("downFlow")
        var downFlow: SsLocalFlowData = SsLocalFlowData()

        fun copy() = SsLocalFlowResult(pkg).apply {
            val source = this@SsLocalFlowResult
            this.totalFlow = SsLocalFlowData(source.totalFlow.downFlow, source.totalFlow.upFlow)
            this.gameFlow = SsLocalFlowData(source.gameFlow.downFlow, source.gameFlow.upFlow)
            this.downFlow = SsLocalFlowData(source.downFlow.downFlow, source.downFlow.upFlow)
        }

        /**
         * Equality and hash use only pkg, so two results for one package are equal even when their
         * counters differ.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SsLocalFlowResult) return false

            if (pkg != other.pkg) return false

            return true
        }

        override fun hashCode(): Int {
            return pkg.hashCode()
        }

        override fun toString(): String {
            return ApiManager2.getGson().toJson(this)
        }
    }

    class ChangeNotifier : Observable() {
        override fun notifyObservers(result: Any) {
            // Observable notifies nobody unless the changed flag is set and clears it after each
            // call, so every notification sets it first.
            setChanged()
            super.notifyObservers(result)
        }
    }


}
