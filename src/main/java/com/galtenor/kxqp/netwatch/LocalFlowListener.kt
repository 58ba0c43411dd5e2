/*
 * Binds a datagram local socket once, when the singleton is built, and on the first startObserving
 * call runs a background loop. The loop decodes each datagram into a package name and three
 * counter pairs, stores the latest PkgFlow per package and notifies observers with the package
 * name. Callers subscribe through the returned Observable and read copies through getPkgFlow. The
 * listening flag is inverted: true means idle and ready to start, false means a loop is running.
 * stopListening sets it back to true when no observers remain or on error, so the loop exits after
 * its current read returns.
 */
package com.galtenor.kxqp.netwatch

import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.util.Log
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.StringUtils
import com.google.gson.annotations.SerializedName
import com.zero.support.core.api.ApiManager2
import java.nio.ByteBuffer
import java.util.Observable
import java.util.Observer
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.pow

/**
 * Receives per-package flow statistics over the local socket "stat_path" and notifies observers.
 */
class LocalFlowListener private constructor() {

    /**
     * FlowNotifier sets the changed flag itself, so every notify call reaches the observers.
     */
    private val notifier = FlowNotifier()
    @Volatile
    private var listening = true
    /**
     * Incremented each time a loop starts, so an older loop ends once a newer one exists.
     */
    @Volatile
    private var generation = 0
    /**
     * A datagram socket, so each read returns one whole message into the 1024-byte buffer.
     */
    private val socket = LocalSocket(LocalSocket.SOCKET_DGRAM)
    /**
     * A concurrent map, because the loop writes from an IO thread while getPkgFlow reads from the
     * caller's thread.
     */
    private val entries: MutableMap<String, PkgFlow> = ConcurrentHashMap()

    init {
        try {
            // A bind failure is only logged, so the singleton is still created.
            socket.bind(LocalSocketAddress("stat_path"))
            Log.e("SsLocalFlowListenHelper", "SsLocalFlowListenHelper/start server")
        } catch (e: Exception) {
            Log.e("SsLocalFlowListenHelper", "SsLocalFlowListenHelper/bindAddress ex=$e")
        }
    }

    /**
     * A loop starts only while the listener is idle. Calls made while a loop runs start nothing
     * and return the same notifier.
     */
    fun startObserving(): Observable {
        if (listening) {
            listening = false
            // The new generation is captured before the loop starts, so any older loop fails its
            // generation check on its next pass.
            val gen = ++generation
            ThreadPool.io {
                listenLoop(this, gen)
            }
        }
        return notifier
    }

    private fun listenLoop(listener: LocalFlowListener, gen: Int) {
        try {
            val input = listener.socket.inputStream
            // A null stream yields 0, which the length check below treats as too short.
            val read: (ByteArray) -> Int = { if (input != null) it.let(input::read) else 0 }
            val byteArray = ByteArray(1024)
            while (!listening && gen == listener.generation) {
                val receiveDataLen = read(byteArray)
                // 48 counter bytes plus the length byte are needed. For example, 60 bytes with a
                // length byte of 11 passes the check below, and the name is read from bytes 49 to
                // 59.
                if (receiveDataLen <= 48) {
                    LogUtil2.e("SsLocalFlowListenHelper", "startListen:receiveDataLen = $receiveDataLen,input=$input")
                    continue
                }
                // Bytes 0..47 hold three 16-byte flow pairs, byte 48 the package name length, the name follows from 49
                val pkgName = let {
                    // The byte is signed, so a length above 127 becomes negative and the name is
                    // treated as empty.
                    val pkgNameSize = byteArray[48].toInt()
                    if (pkgNameSize > 0 && pkgNameSize <= receiveDataLen - 49) {
                        String(byteArray.copyOfRange(49, 49 + pkgNameSize))
                    } else {
                        ""
                    }
                }
                if (StringUtils.isEmpty(pkgName)) {
                    LogUtil2.e("SsLocalFlowListenHelper", "startListen/parse pkg is empty")
                    continue
                }
                val pkgFlow = PkgFlow(pkgName)
                // Each 16-byte slice becomes a TrafficFlow. downFlow comes from bytes 8 to 15 of
                // the slice and upFlow from bytes 0 to 7, both read little-endian by parseFlows.
                val parseFlows = listener.parseFlows(byteArray.copyOfRange(0, 16))
                pkgFlow.totalFlow = TrafficFlow(parseFlows[0], parseFlows[1])
                val parseFlows1 = listener.parseFlows(byteArray.copyOfRange(16, 32))
                pkgFlow.gameFlow = TrafficFlow(parseFlows1[0], parseFlows1[1])
                val parseFlows2 = listener.parseFlows(byteArray.copyOfRange(32, 48))
                pkgFlow.downFlow = TrafficFlow(parseFlows2[0], parseFlows2[1])
                // The whole entry for the package is replaced, so readers always see one
                // datagram's three pairs together.
                listener.entries[pkgName] = pkgFlow
                // Observers run on the loop's thread and receive the package name. On failure they
                // receive the exception instead.
                listener.notifier.notifyObservers(pkgName)
                LogUtil2.d("SsLocalFlowListenHelper", "startListen:receiveData = $pkgFlow")
            }
        } catch (e: Exception) {
            LogUtil2.e("SsLocalFlowListenHelper", "SsLocalFlowListenHelper/exception = ${e.message}")
            e.printStackTrace()
            listener.notifier.notifyObservers(e)
            // force removes every observer even if some remain, after they have seen the
            // exception.
            listener.stopListening(true)
        }
    }

    /**
     * The loop stops only once this was the last observer.
     */
    fun removeObserver(observer: Observer) {
        notifier.deleteObserver(observer)
        stopListening(false)
    }


    private fun stopListening(force: Boolean) {
        LogUtil2.d("SsLocalFlowListenHelper", "SsLocalFlowListenHelper/stopListen,force=$force,remainingObserver=${notifier.countObservers()}")
        if (notifier.countObservers() == 0 || force) {
            listening = true
            notifier.deleteObservers()
        }
    }


    /**
     * An unknown package gets a zero-filled PkgFlow. A known one is returned as a copy, so callers
     * cannot change the stored entry.
     */
    fun getPkgFlow(pkgName: String): PkgFlow {
        if (entries[pkgName] == null) {
            return PkgFlow(pkgName)
        } else {
            return entries[pkgName]?.duplicate() ?: PkgFlow(pkgName)
        }
    }

    @Throws(IllegalArgumentException::class)
    private fun parseFlows(byteArray: ByteArray): Array<Long> {
        if (byteArray.size < 16) throw IllegalArgumentException("SsLocalFlowListenHelper/parseFlow,arraySize < 16")
        // Reversing the 16 bytes and then reading big-endian decodes each 8-byte half as
        // little-endian. The left value is bytes 8 to 15 of the input.
        val ds = byteArray.reversedArray()
        val leftLong = let {
            val leftLong = ByteBuffer.allocate(8).put(ds, 0, 8).run {
                flip()
                getLong()
            }
            if (leftLong < 0) {
                leftLong + 2.0.pow(64).toLong()
            } else {
                leftLong
            }
        }
        val rightLong = let {
            val rightLong = ByteBuffer.allocate(8).put(ds, 8, 8).run {
                flip()
                getLong()
            }
            if (rightLong < 0) {
                rightLong + 2.0.pow(64).toLong()
            } else {
                rightLong
            }
        }
        return arrayOf(leftLong, rightLong)
    }

    companion object {

        @JvmStatic
        fun getInstance(): LocalFlowListener {
            return SingletonHolder.getInstance()
        }
    }

    /**
     * A Kotlin object is initialized on first access under JVM class-initialization locking, so
     * only one listener binds the socket.
     */
    object SingletonHolder {
        private val instance: LocalFlowListener = LocalFlowListener()
        fun getInstance() = instance
    }

    class FlowNotifier : Observable() {
        /**
         * Observable.notifyObservers does nothing unless setChanged was called first.
         */
        override fun notifyObservers(result: Any) {
            setChanged()
            super.notifyObservers(result)
        }
    }

    data class TrafficFlow(
        @SerializedName("downFlow") val downFlow: Long = 0,
        @SerializedName("upFlow") val upFlow: Long = 0
    ) {
        override fun toString(): String {
            // Serialized as JSON using the SerializedName keys.
            return ApiManager2.gson().toJson(this)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TrafficFlow) return false

            if (downFlow != other.downFlow) return false
            if (upFlow != other.upFlow) return false

            return true
        }

        override fun hashCode(): Int {
            var result = downFlow.hashCode()
            result = 31 * result + upFlow.hashCode()
            return result
        }
    }

    /**
     * Equality and the hash use only pkg, so two snapshots of one package with different counters
     * compare equal.
     */
    class PkgFlow(@SerializedName("pkg") val pkg: String) {
        @SerializedName("totalFlow")
        var totalFlow: TrafficFlow = TrafficFlow()

        @SerializedName("gameFlow")
        var gameFlow: TrafficFlow = TrafficFlow()

        /**
         * DownloadPeriod reads downFlow.downFlow, the first value of this pair.
         */
        @SerializedName("downFlow")
        var downFlow: TrafficFlow = TrafficFlow()

        override fun toString(): String {
            return ApiManager2.gson().toJson(this)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PkgFlow) return false

            if (pkg != other.pkg) return false

            return true
        }

        override fun hashCode(): Int {
            return pkg.hashCode()
        }

        /**
         * A copy with fresh TrafficFlow objects, handed out by getPkgFlow.
         */
        fun duplicate(): PkgFlow {
            val pkgFlow = PkgFlow(pkg)
            pkgFlow.totalFlow = TrafficFlow(this.totalFlow.downFlow, this.totalFlow.upFlow)
            pkgFlow.gameFlow = TrafficFlow(this.gameFlow.downFlow, this.gameFlow.upFlow)
            pkgFlow.downFlow = TrafficFlow(this.downFlow.downFlow, this.downFlow.upFlow)
            return pkgFlow
        }
    }
}
