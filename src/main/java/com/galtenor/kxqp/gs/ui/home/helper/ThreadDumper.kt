/*
 * Replaces RxJava's IO scheduler with one built on a scheduled thread pool whose threads are named
 * "RX_IO-" plus a counter. It also counts the current process's threads by name from /proc.
 * setupIoScheduler installs a handler that createIoScheduler answers. dumpThreads is independent
 * and returns only names shared by at least five threads.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.util.Log
import io.reactivex.Scheduler
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.JvmStatic

object ThreadDumper {

    /**
     * Shared across all created IO threads, so each name suffix is unique within the process.
     */
    private val threadCounter = AtomicLong()

    @JvmStatic
    fun setupIoScheduler() {
        RxJavaPlugins.setIoSchedulerHandler {
            createIoScheduler(it)
        }
    }

    private fun createIoScheduler(it: Scheduler): Scheduler {
        val nThreads: Int = 0
        return Schedulers.from(
            Executors.newScheduledThreadPool(
                nThreads, ::newIoThread
            )
        )
    }

    private fun newIoThread(r: Runnable): Thread {
        return Thread(r, "RX_IO-${threadCounter.incrementAndGet()}")
    }

    @JvmStatic
    fun dumpThreads(): String {
        // On Linux each entry under /proc/self/task is one thread of this process, and its comm
        // file holds the thread name.
        val dir = File("/proc/self/task")
        val files = runCatching { dir.listFiles() }.getOrNull()
        val threadNames = files?.map {
            // An unreadable comm file yields a placeholder string, which is then counted like a
            // name. A trailing newline is stripped so identical names group together.
            runCatching { File(it, "comm").readText() }.getOrElse { e -> "failed to read $e/comm" }
                .let { s ->
                    if (s.endsWith("\n")) s.substring(0, s.length - 1)
                    else s
                }
        } ?: emptyList()
        val threadCount = HashMap<String, Int>()
        threadNames.forEach {
            if (it.isNotBlank()) {
                val count = threadCount[it] ?: 0
                threadCount[it] = count + 1
            }
        }
        Log.d(
            "ThreadsPrinter", "dumpThread = \n" + threadCount.filterValues { it >= 5 }
        )
        // Only names with five or more threads are kept. For example, {a=6, b=2} gives "{a=6}",
        // and no qualifying name gives an empty string.
        return threadCount.filterValues { it >= 5 }.let { if (it.isEmpty()) "" else it.toString() }
    }

}
