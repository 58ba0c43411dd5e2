package com.android.socket

import android.content.Context
import android.os.Message
import android.util.Log
import com.google.gson.Gson
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The push socket connection. Each line is a JSON object {"type": ..., "data": ...}: incoming
 * "notification" and "command" lines go to [CallbackRelay] once each (see [DuplicateFilter]);
 * outgoing messages wait until the connection is up.
 */
internal class ConnectionManager {
    @Volatile
    var ip: String = ""
    @Volatile
    var port: Int = 0

    private val gson = Gson()
    private val pending = ArrayList<SocketMessage>()
    private val lastSent = HashMap<String, String?>()
    @Volatile
    private var socket: Socket? = null
    @Volatile
    private var writer: PrintWriter? = null

    private val sender = MessageThread("push-socket-send") { msg -> handle(msg) }

    /**
     * Sends the message unless the same type with the same data was already sent; each new
     * connection is sent again what the last one was.
     */
    fun filterMessage(message: SocketMessage) {
        synchronized(this) {
            if (lastSent.containsKey(message.type) && lastSent[message.type] == message.data) return
            pending.add(message)
        }
        sender.getHandler().sendEmptyMessage(MSG_FLUSH)
    }

    /**
     * Connects when not connected; a live connection is left as it is.
     */
    fun sync(context: Context) {
        sender.getHandler().sendEmptyMessage(MSG_CONNECT)
    }

    private fun handle(msg: Message) {
        when (msg.what) {
            MSG_CONNECT -> connect()
            MSG_FLUSH -> flush()
        }
    }

    private fun connect() {
        if (socket?.isConnected == true && socket?.isClosed == false) return
        if (ip.isBlank() || port <= 0) {
            CallbackRelay.onStatus(false, "no address")
            return
        }
        try {
            val s = Socket()
            s.connect(InetSocketAddress(ip, port), CONNECT_TIMEOUT)
            socket = s
            writer = PrintWriter(s.getOutputStream(), true)
            // what the last connection was sent (the registration among it) goes out again on this one
            synchronized(this) { pending.addAll(0, lastSent.map { SocketMessage(it.key, it.value) }.filter { it !in pending }) }
            CallbackRelay.onStatus(true, null)
            Thread({ read(s) }, "push-socket-read").start()
            flush()
        } catch (e: Exception) {
            Log.e(TAG, "connect: $e")
            close()
            CallbackRelay.onStatus(false, e.message)
        }
    }

    private fun flush() {
        val out = writer ?: return
        val toSend: List<SocketMessage>
        synchronized(this) {
            toSend = ArrayList(pending)
            pending.clear()
        }
        for (message in toSend) {
            out.println(JSONObject().put("type", message.type).put("data", message.data).toString())
            synchronized(this) { lastSent[message.type] = message.data }
        }
        if (out.checkError()) {
            synchronized(this) { pending.addAll(0, toSend) }
            close()
        }
    }

    private fun read(s: Socket) {
        try {
            val reader = BufferedReader(InputStreamReader(s.getInputStream()))
            while (true) {
                val line = reader.readLine() ?: break
                dispatch(line)
            }
        } catch (e: Exception) {
            Log.e(TAG, "read: $e")
        }
        if (socket === s) {
            close()
            CallbackRelay.onStatus(false, "disconnected")
        }
    }

    private fun dispatch(line: String) {
        try {
            val json = JSONObject(line)
            val data = json.optString("data")
            when (json.optString("type")) {
                "notification" -> {
                    val info = gson.fromJson(data, NotificationInfo::class.java)
                    if (!DuplicateFilter.isDuplicate(info.msgId.toString(), "notification")) {
                        CallbackRelay.onNotification(info)
                    }
                }
                "command" -> {
                    val command = gson.fromJson(data, Command::class.java)
                    if (!DuplicateFilter.isDuplicate(command.id, "command")) {
                        CallbackRelay.onCommand(command)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "dispatch: $e")
        }
    }

    private fun close() {
        try {
            socket?.close()
        } catch (ignored: Exception) {
        }
        socket = null
        writer = null
    }

    companion object {
        private const val TAG = "PushSocketClient"
        private const val MSG_CONNECT = 1
        private const val MSG_FLUSH = 2
        private const val CONNECT_TIMEOUT = 10_000
    }
}
