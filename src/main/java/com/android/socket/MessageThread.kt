/*
 * Lazily creates one named HandlerThread and a Handler on its looper, and sends every message
 * handled there to the optional callback. getHandler builds both on first use under a lock. quit
 * stops the thread and clears both, so a later getHandler starts a fresh thread.
 */
package com.android.socket

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

/**
 * 消息处理工作线程
 */
class MessageThread(private val threadName: String, val callback: ((Message) -> Unit)? = null) {

    @Volatile
    private var _handlerThread: HandlerThread? = null
    @Volatile
    private var _handler: Handler? = null

    /**
     * 获取工作线程的 Handler
     */
    fun getHandler(): Handler {
        // This is double-checked locking. The volatile read skips the lock once a handler exists,
        // and the checks inside the lock stop two callers from creating two threads.
        var handler = _handler
        if (handler == null) {
            synchronized(this) {
                if (_handlerThread == null) {
                    _handlerThread = HandlerThread(threadName).apply { start() }
                }
                if (_handler == null) {
                    val looper = _handlerThread!!.looper
                    _handler = object : Handler(looper) {
                        override fun handleMessage(msg: Message) {
                            callback?.invoke(msg)
                        }
                    }
                }
                handler = _handler
            }
        }
        return handler!!
    }

    /**
     * 关闭工作线程
     */
    fun quit() {
        // After quit, any Handler already returned still points at the stopped looper.
        if (_handlerThread != null) {
            synchronized(this) {
                _handlerThread?.quit()
                _handlerThread = null
                _handler = null
            }
        }
    }

}
