/*
 * Starts or reuses a local helper process and uses it to probe proxy nodes before acceleration,
 * returning an OnItemSelectedListener that holds the chosen nodes. startDetectServiceIfAbsent
 * either adopts a running helper, reading its port from its config file, or picks a port free for
 * both TCP and UDP, writes the config and launches the process. The fields port, serviceReady and
 * starting carry this startup state to detectNodes, which waits for the helper, then probes the
 * primary and backup nodes of each category at once over HTTP and reports the results.
 * buildProbeParams fills the same result object without probing, and the remaining getters read
 * probe settings from shared preferences.
 */
package com.galtenor.kxqp.gs.acc

import accnode.GpNodeSelector
import accnode.OnItemSelectedListener
import android.content.Context
import android.os.ConditionVariable
import android.os.SystemClock
import android.util.Log
import api.ShapeDrawableFactory
import com.zero.support.core.AppContext
import city.UserCityHelper
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.FeatureConfig
import com.galtenor.kxqp.gs.launch.DetectSwitch
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.OkHttpUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.google.gson.annotations.SerializedName
import dns.DnsResolver
import java.io.File
import java.io.IOException
import java.net.DatagramSocket
import java.net.ServerSocket
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import json.GsonProvider
import kotlinx.coroutines.*
import launcher.ProcessLauncher
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import qz.r_2
import report.EventReporter
import sys.PathUtil
import sys.ProcessUtil

/**
 * 检测服务管理
 */
object DetectNodeManager {
    private const val TAG = "DetectNodeManager"
    /**
     * HTTP port of the helper process; 0 means unknown or failed. It is written by
     * startDetectService or readRunningPort and read by detectNodes to build each probe URL.
     */
    private var port = 0
    /**
     * Closed while a start is under way and opened once it ends, whether it succeeded or failed;
     * detectNodes blocks on it for at most 2 seconds.
     */
    private val serviceReady = ConditionVariable()
    /**
     * Lets only one caller run the start sequence; callers that lose the race return at once and
     * rely on serviceReady to wait.
     */
    private val starting = AtomicBoolean(false)

    /**
     * 循环尝试找到可用的端口
     * @param maxAttempts 最大尝试次数
     * @return 可用的端口号
     */
    private fun findAvailablePort(maxAttempts: Int): Int {
        // Each attempt binds TCP port 0 so the OS picks a port, then checks that the same number
        // can also be bound for UDP. Both sockets are closed by use before the port is returned,
        // so the port is only known to be free at the moment of the check and is not reserved.
        repeat(maxAttempts) {
            try {
                // 尝试创建同时支持 TCP 和 UDP 的服务器
                ServerSocket(0).use { serverSocket ->
                    serverSocket.reuseAddress = true
                    val port = serverSocket.localPort

                    // A failed UDP bind only ends this attempt; the loop goes on with a fresh TCP
                    // port.
                    try {
                        // 尝试同时在同一端口上创建 UDP socket
                        DatagramSocket(port).use {
                            it.reuseAddress = true
                        }

                        // 如果到达这里，说明 TCP 和 UDP 都可用
                        return port
                    } catch (e: IOException) {
                        // 端口不可用，继续尝试
                    }
                }
            } catch (e: IOException) {
                // 端口不可用，继续尝试
            }
        }

        // 如果尝试次数用完仍未找到可用端口，抛出异常
        throw RuntimeException("No free port found after $maxAttempts attempts")
    }

    /**
     * 本地检测服务接口
     */
    private val serviceLazy = lazy {
        // Built once, on the first getService call, against a loopback base address with no port.
        // Every probe call is given a full URL that includes the current port, so a change of port
        // needs no rebuild.
        val retrofit = r_2.b_2()
            .c("http://127.0.0.1")
            .g(OkHttpUtil.newBuilder().build())
            .b(sz.a.a(GsonProvider.getGson()))
            .e()
        retrofit.d(ShapeDrawableFactory::class.java)
    }


    @JvmStatic
    fun startDetectServiceIfAbsent() {
        // Only the caller that flips false to true continues; a concurrent caller returns without
        // waiting and without touching serviceReady.
        if (!starting.compareAndSet(false, true)) return
        // Closing here makes detectNodes wait until this start ends, which happens either in the
        // branch below or in startDetectService's finally block.
        serviceReady.close()
        val context = AppContext.getApplication()
        // This path reads the port from the running service's config when this process holds
        // none, then reopens serviceReady.
        if (isDetectServiceRunning(context)) {
            // If the config file is unreadable, readRunningPort gives 0, so port stays 0 and
            // detectNodes takes its not-ready path.
            if (port == 0) port = readRunningPort(context)
            Log.d(TAG, "startDetectServiceIfAbsent: already start port: $port")
            // starting is reset before the gate opens, so a caller woken by serviceReady can start
            // the service again if needed.
            starting.compareAndSet(true, false)
            serviceReady.open()
            return
        }
        serviceReady.close()
        // startDetectService appends the config file path to this command before launching it.
        val cmd = arrayListOf("${ProcessUtil.getExecutablePath(context)}", "-c")
        // In direct mode the port search, config write, launch and 300 ms sleep all run on the
        // calling thread. Otherwise they are handed to ThreadPool.serial and the caller waits
        // later on serviceReady.
        if (FeatureConfig.isStartDetectDirectly()) {
            startDetectService(context, cmd)
        } else {
            Log.e(TAG, "startDetectServiceIfAbsent: use serial")
            ThreadPool.serial {
                startDetectService(context, cmd)
            }
        }
    }

    /**
     * The first call builds the client through serviceLazy.
     */
    private fun getService(): ShapeDrawableFactory {
        return serviceLazy.value
    }

    /**
     * Reads the same config file that startDetectService writes; a missing file, bad JSON or
     * missing key all give 0.
     */
    private fun readRunningPort(context: Context): Int {
        return try {
            val cfg = File(PathUtil.getConfigDir(context) + "detect.zs")
            JSONObject(cfg.readText()).optInt("http_server_port", 0)
        } catch (e: Exception) {
            Log.e(TAG, "readRunningPort: $e")
            0
        }
    }

    /**
     * 检测请求
     */
    data class DetectRequest(
        val detectUrl: String,
        val isGame: Boolean,
        val node: ZsNode,
        val isBackupNode: Boolean
    )

    /**
     * 检测结果
     */
    data class DetectResponse(
        @SerializedName("code")
        private val code: String,
        @SerializedName("message")
        private val message: String?,
        @Transient
        private val request: DetectRequest
    ) {
        /**
         * Codes produced in detectNodes: "200" success, "-1" timeout, "-2" exception, "-4" invalid
         * node. Otherwise a dash-joined pair made from the call result and the server's code.
         */
        fun getCode(): String {
            return code
        }

        fun getMessage(): String? {
            return message
        }

        fun getRequest(): DetectRequest {
            return request
        }
    }

    /**
     * Returns null when there are no game nodes or detection is off. With probing skipped, it
     * returns buildProbeParams' result and makes no network call. Otherwise it blocks the caller
     * until every category has one successful probe or until all probes end, at up to 5 s each,
     * after a wait of up to 2 s for the service.
     */
    @JvmStatic
    fun detectNodes(
        pkgName: String,
        node: AccGameNode,
        startGame: Boolean = true,
        cityId: String? = null,
        shouldAccOn4G: Boolean = false
    ): OnItemSelectedListener? {
        // A null node list returns null here; an empty one returns null on the next line.
        val nodes4G = node.getGameNodes() ?: return null
        if (nodes4G.isEmpty() || !DetectSwitch.isDetectEnabled()) return null
        if (DetectSwitch.isSkipProbe()) return buildProbeParams(
            pkgName, cityId, node, startGame, shouldAccOn4G
        )
        val nodeList: List<DetectRequest>

        // 监测节点是否可用
        val start = SystemClock.elapsedRealtime()
        // The service is started before the requests are built, so its startup can overlap with
        // that work.
        startDetectServiceIfAbsent()

        // One key per probed category in the form "isGame-url", for example "true-" followed by
        // the game URL. The first successful probe for a category removes its key.
        val waiting = ConcurrentHashMap<String, Unit>()
        val params = OnItemSelectedListener()
        params.gameInfo = node.getGameInfo()
        params.gameExtra = node.getGameExtra()
        // Only the first pub node is set here; buildProbeParams also sets pubBackupNode.
        node.getPubNodes()?.let { pubNodes ->
            if (pubNodes.isNotEmpty()) {
                params.pubNode = pubNodes[0]
            }
        }
        nodeList = buildProbeRequests(
            pkgName, cityId, node, startGame, params, waiting,
            shouldAccOn4G
        )
        // Returns after 2000 ms even if the gate is still closed; port is checked next to tell
        // whether startup worked.
        serviceReady.block(2000)
        Log.d(
            TAG,
            "detect: wait detect service cost ${SystemClock.elapsedRealtime() - start}"
        )
        val begin = SystemClock.elapsedRealtime()
        // port is 0 when the launch threw or a running helper's port could not be read. The "-3"
        // event is sent asynchronously and params is returned holding only the primary nodes
        // pre-assigned by addProbeNodes, with detectSuccess left unset.
        if (port == 0) {
            Log.e(TAG, "detect: service not ready")
            GlobalScope.launch(Dispatchers.IO) {
                val track = TrackParams.create()
                track.put("game_node_code", "-3")
                track.gamePkgName(pkgName)
                track.addGame(pkgName)
                EventReporter.report("node_detect", track)
            }
            return params
        }
        if (nodeList.isNotEmpty()) {
            // Released by whichever comes first: the last category key is removed, or all probes
            // have finished with keys still left. The coroutine goes on to report after the caller
            // is released.
            val latch = CountDownLatch(1)
            val task = arrayListOf<Deferred<DetectResponse>>()
            // This scope is not tied to the caller; the caller thread blocks on latch.await while
            // the probes run on the IO dispatcher.
            CoroutineScope(Dispatchers.IO).launch {
                for (item: DetectRequest in nodeList) {
                    task.add(async {
                        try {
                            // Each probe has its own 5000 ms limit; going over it yields a "-1"
                            // response from the outer catch.
                            withTimeout(5000) {
                                val node = item.node
                                Log.d(TAG, "detect: s -${item.detectUrl} - $node")
                                // A node failing isValid is recorded as "-4" and the helper is
                                // never called for it.
                                if (!node.isValid()) {
                                    DetectResponse(
                                        "-4", "节点属性缺失", item
                                    )
                                } else {
                                    // The helper receives the probe URL and the node's server,
                                    // port, password and method as one JSON body.
                                    val param = JSONObject()
                                    param.put("probe_url", item.detectUrl)
                                    param.put("server", node.getServer())
                                    param.put("server_port", node.getServerPort())
                                    param.put("password", node.getPassword())
                                    param.put("method", node.getMethod())
                                    val paramStr = param.toString()
                                    try {
                                        val result = getService()
                                            .probe(
                                                "http://127.0.0.1:$port/probe",
                                                RequestBody.create(
                                                    MediaType.parse("application/json; charset=utf-8"),
                                                    paramStr
                                                )
                                            )
                                            .execute()
                                        val response = result.a()
                                        Log.d(
                                            TAG,
                                            "detect: e -${item.detectUrl} - $node - $result - $response"
                                        )
                                        val serverCode = response?.getCode()
                                        // Success needs both result.d() and a server code of "0";
                                        // anything else becomes a failure response.
                                        if (result.d() && serverCode == "0") {
                                            val probeType =
                                                item.isGame.toString() + "-" + item.detectUrl
                                            // remove is atomic, so only the first success for a
                                            // category assigns its node. The primary and backup
                                            // race: if the backup answers first, params holds the
                                            // backup for that category.
                                            val removed = waiting.remove(probeType)
                                            if (removed != null) {
                                                assignProbeNode(
                                                    item.isGame,
                                                    item.detectUrl,
                                                    item.node,
                                                    params
                                                )
                                            }
                                            // A later success that also sees an empty map counts
                                            // down again, which has no effect once the latch is at
                                            // zero.
                                            if (waiting.isEmpty()) {
                                                params.detectSuccess = true
                                                latch.countDown()
                                            }
                                            DetectResponse("200", null, item)
                                        } else {
                                            DetectResponse(
                                                "${result.b()}-${serverCode}",
                                                "${result.e()}-${response?.getMessage()}",
                                                item
                                            )
                                        }
                                    } catch (e: Exception) {
                                        Log.e(TAG, "detect: ${item.detectUrl} - $node - $e")
                                        // Any exception from the call or from reading its result
                                        // is recorded as "-2" with the exception message.
                                        DetectResponse("-2", e.message, item)
                                    }
                                }
                            }
                        } catch (te: TimeoutCancellationException) {
                            Log.e(
                                TAG,
                                "detect: ${item.detectUrl} - ${item.node} - $te"
                            )
                            DetectResponse("-1", te.message, item)
                        } catch (e: Exception) {
                            Log.e(TAG, "detect: ${item.detectUrl} - ${item.node} - $e")
                            DetectResponse("-2", e.message, item)
                        }
                    })
                }
                // Waits for all probes, including those that finish after the caller was released.
                task.awaitAll()
                // Frees the caller when some category never succeeded; detectSuccess stays false
                // in that case.
                if (waiting.isNotEmpty()) latch.countDown()
                // Runs after the caller may already have returned, reading the final value of
                // detectSuccess.
                trackDetectResults(pkgName, task, params.detectSuccess)
            }
            // No timeout here; either path through the latch releases it, because nodeList being
            // non-empty means waiting had at least one key.
            latch.await()
        }
        Log.d(TAG, "detect: cost ${SystemClock.elapsedRealtime() - begin}")
        return params
    }

    /**
     * Sends one node_detect event: detect_ret is 0 on full success and 1 otherwise, followed by
     * fields for each response. The prefix depends on whether the request was a game probe (game,
     * download, login) or a gp probe (gp, gp_download, gp_login). A response whose URL matches
     * none of the three cases adds nothing. The deferreds have already finished, so await returns
     * at once.
     */
    private suspend fun trackDetectResults(
        pkgName: String,
        task: List<Deferred<DetectResponse>>,
        detectSuccess: Boolean
    ) {
        withContext(Dispatchers.IO) {
            val track = TrackParams.create()
            // An empty package name leaves out the game fields but still reports.
            if (pkgName.isNotEmpty()) {
                track.gamePkgName(pkgName)
                track.addGame(pkgName)
            }
            track.put("detect_ret", if (detectSuccess) 0 else 1)
            for (deferred in task) {
                val resp: DetectResponse = deferred.await()
                if (resp.getRequest().isGame) {
                    when (resp.getRequest().detectUrl) {
                        "http://game.detect.example/check.gif" -> {
                            putResponseParams("game", resp, track)
                        }

                        "http://download.detect.example/check.gif" -> {
                            putResponseParams("download", resp, track)
                        }

                        "http://login.detect.example/check.gif" -> {
                            putResponseParams("login", resp, track)
                        }
                    }
                } else {
                    when (resp.getRequest().detectUrl) {
                        "http://game.detect.example/check.gif" -> {
                            putResponseParams("gp", resp, track)
                        }

                        "http://download.detect.example/check.gif" -> {
                            putResponseParams("gp_download", resp, track)
                        }

                        "http://login.detect.example/check.gif" -> {
                            putResponseParams("gp_login", resp, track)
                        }
                    }
                }
            }
            EventReporter.report("node_detect", track)
        }
    }

    /**
     * The suffix is 1 for the backup node and 0 for the primary. For example, a backup gp download
     * probe writes gp_download_node_code_1.
     */
    private fun putResponseParams(prefix: String, resp: DetectResponse, track: TrackParams) {
        val suffix = if (resp.getRequest().isBackupNode) "1" else "0"
        track.put(
            "${prefix}_node_ip_$suffix", resp.getRequest().node.getAddress()
        )
        track.put(
            "${prefix}_node_isp_$suffix", resp.getRequest().node.getIsp()
        )
        track.put(
            "${prefix}_node_region_$suffix", resp.getRequest().node.getNodeRegion()
        )
        track.put("${prefix}_node_code_$suffix", resp.getCode())
        // Successful responses carry a null message, so only failures add an err field.
        if (!resp.getMessage().isNullOrEmpty()) {
            track.put("${prefix}_node_err_$suffix", resp.getMessage())
        }
    }

    /**
     * Picks a port, writes a config with the loopback bind address and that port, appends the
     * config path to the command and launches the process. Any exception resets port to 0. The
     * finally block always clears starting and opens serviceReady, so waiters are released even on
     * failure.
     */
    private fun startDetectService(context: Context, list: MutableList<String>) {
        try {
            val start = SystemClock.elapsedRealtime()
            // This local shadows the field; the field is assigned only after the launch call
            // returns.
            val port = findAvailablePort(100)
            Log.d(TAG, "findAvailablePort cost: ${SystemClock.elapsedRealtime() - start}")
            val json = JSONObject()
            json.put("bind_address", "127.0.0.1")
            json.put("http_server_port", port)
            val cfg = PathUtil.getConfigDir(context) + "detect.zs"
            // isDetectService later finds the helper by this file name, and readRunningPort reads
            // the port back from this file.
            File(cfg).writeText(json.toString())
            list.add(cfg)
            val pid = ProcessLauncher.getInstance()
                .startProcess(list, null, context.filesDir.absolutePath, 0, null)
            // port is published only after startProcess returns without throwing.
            this.port = port
            try {
                // Gives the new process time before serviceReady opens; an interrupt is logged and
                // startup still counts as done.
                Thread.sleep(300)
            } catch (e: InterruptedException) {
                Log.e(TAG, "startDetectService: $e")
            }
            Log.d(TAG, "startDetectService: $pid-$list")
        } catch (e: Exception) {
            Log.e(TAG, "startDetectService: $e")
            this.port = 0
        } finally {
            starting.compareAndSet(true, false)
            serviceReady.open()
        }
    }

    @JvmStatic
    fun getSniConfig(): JSONArray? {
        val context = AppContext.getApplication()
        val sp = SharedPrefsHelper.getInstance(context, "sp_config")
        val sni = sp.getString("dsni_cfg", null)
        if (sni == null || sni.isBlank()) return null
        return try {
            JSONArray(sni)
        } catch (e: Exception) {
            Log.e(TAG, "getSni: $e")
            null
        }
    }

    @JvmStatic
    fun getDetectMethod(): String {
        val context = AppContext.getApplication()
        val sp = SharedPrefsHelper.getInstance(context, "sp_config")
        val cfg = sp.getString("node_detect_cfg", null)
        if (cfg == null || cfg.isBlank()) return "HEAD"
        return try {
            val detectCfg = GsonProvider.getGson().fromJson(cfg, DetectCfg::class.java)
            val method = detectCfg.getProbeMethod().uppercase(Locale.ROOT)
            if (method.isNotBlank()) method else "HEAD"
        } catch (e: Exception) {
            Log.e(TAG, "getDetectMethod: $e")
            "HEAD"
        }
    }

    @JvmStatic
    fun getDetectUrls(): Array<String>? {
        val context = AppContext.getApplication()
        val sp = SharedPrefsHelper.getInstance(context, "sp_config")
        val cfg = sp.getString("node_detect_cfg", null)
        if (cfg == null || cfg.isBlank()) return null

        return try {
            val detectCfg = GsonProvider.getGson().fromJson(cfg, DetectCfg::class.java)
            if (detectCfg.getProbe() != 1) return null
            if (detectCfg.getProbeUrl().isEmpty()) return null
            val urls = ArrayList<String>(detectCfg.getProbeUrl().size)
            for (url in detectCfg.getProbeUrl()) {
                if (url.getUrl().isNotBlank()) {
                    urls.add(url.getUrl())
                }
            }
            urls.toTypedArray()
        } catch (e: Exception) {
            Log.e(TAG, "getAllDetectUrl: $e")
            null
        }
    }

    /**
     * Returns the URL of the first entry whose ptype equals type, even if that URL is blank. It
     * returns null when probe is not 1, when nothing matches, or on a parse error.
     */
    fun getDetectUrl(type: String): String? {
        val context = AppContext.getApplication()
        val sp = SharedPrefsHelper.getInstance(context, "sp_config")
        val cfg = sp.getString("node_detect_cfg", null)
        if (cfg == null || cfg.isBlank()) return null

        return try {
            val detectCfg = GsonProvider.getGson().fromJson(cfg, DetectCfg::class.java)
            if (detectCfg.getProbe() != 1) return null
            for (url in detectCfg.getProbeUrl()) {
                if (url.getPtype() == type) {
                    return url.getUrl()
                }
            }
            null
        } catch (e: Exception) {
            Log.e(TAG, "getDetectUrl $type: $e")
            null
        }
    }

    /**
     * These wrappers pass the ptype values "game", "login" and "download" to the lookups.
     */
    @JvmStatic
    fun getGameDetectUrl(): String? {
        return getDetectUrl("game")
    }

    @JvmStatic
    fun getLoginDetectUrl(): String? {
        return getDetectUrl("login")
    }

    @JvmStatic
    fun getDownloadDetectUrl(): String? {
        return getDetectUrl("download")
    }

    @JvmStatic
    fun getDownloadDetectHost(): String? {
        return getDetectHost("download")
    }

    @JvmStatic
    fun getLoginDetectHost(): String? {
        return getDetectHost("login")
    }

    /**
     * Gives only the host part; a missing or blank URL, or one HttpUrl.parse rejects, gives null.
     */
    fun getDetectHost(type: String): String? {
        val url = getDetectUrl(type)
        if (url.isNullOrBlank()) return null
        val httpUrl = HttpUrl.parse(url)
        return httpUrl?.host()
    }

    /**
     * A process counts as the helper when its config file path contains the same file name
     * startDetectService writes. An unknown path means false.
     */
    fun isDetectService(pid: Int): Boolean {
        val configFileName = ProcessUtil.getConfigFilePath(pid)
        if (configFileName.isNullOrBlank()) {
            Log.w(
                TAG,
                "isDetectService pid: $pid, configFilePath: $configFileName"
            )
            return false
        }
        val running = configFileName.contains("detect.zs")
        Log.d(
            TAG,
            "isDetectService pid: $pid, running: $running, configFileName: $configFileName"
        )
        return running
    }

    fun isDetectServiceRunning(context: Context): Boolean {
        // Stops at the first pid that matches; each pid is narrowed to Int before the check.
        val pids = ProcessUtil.getPids(context)
        for (pid in pids) {
            if (isDetectService(pid.toInt())) {
                return true
            }
        }
        return false
    }

    /**
     * Parsed by Gson from node_detect_cfg. A probe value of 1 enables the URL lookups, probeMethod
     * feeds getDetectMethod, and probeUrl lists typed URLs.
     */
    data class DetectCfg(
        @SerializedName("probe")
        private val probe: Int,
        @SerializedName("probeMethod")
        private val probeMethod: String,
        @SerializedName("probeUrl")
        private val probeUrl: List<DetectUrl>
    ) {
        fun getProbe() = probe
        fun getProbeMethod() = probeMethod
        fun getProbeUrl() = probeUrl
    }

    /**
     * ptype is matched against the strings passed to getDetectUrl, such as "game".
     */
    data class DetectUrl(
        @SerializedName("ptype")
        private val ptype: String,
        @SerializedName("url")
        private val url: String
    ) {
        fun getPtype() = ptype
        fun getUrl() = url
    }

    /**
     * 为代理节点赋值检测结果字段
     * @param standalone 是否为游戏节点
     * @param detectUrl 检测地址
     * @param node 节点
     * @param params 参数类
     */
    private fun assignProbeNode(
        standalone: Boolean,
        detectUrl: String,
        node: ZsNode,
        params: OnItemSelectedListener
    ) {
        // Game probes (standalone true) set game, download and login fields; gp probes set the gp
        // fields. A URL that matches none of the cases assigns nothing. It runs once with the
        // primary node before probing and again on the first success.
        if (standalone) {
            when (detectUrl) {
                "http://game.detect.example/check.gif" -> {
                    params.gameNode = node
                }

                "http://download.detect.example/check.gif" -> {
                    params.downloadNode = node
                }

                "http://login.detect.example/check.gif" -> {
                    params.loginNode = node
                }
            }
        } else {
            when (detectUrl) {
                "http://game.detect.example/check.gif" -> {
                    params.gpNode = node
                }

                "http://download.detect.example/check.gif" -> {
                    params.gpDownloadNode = node
                }

                "http://login.detect.example/check.gif" -> {
                    params.gpLoginNode = node
                }
            }
        }
    }

    /**
     * 为请求列表加入待检测节点
     * @param list 请求列表
     * @param probeNodes 待加入列表节点
     * @param detectUrl 检测地址
     * @param standalone 是否为游戏节点
     * @param params 参数类
     * @param waitingNodes 待检测节点列表
     */
    private fun addProbeNodes(
        list: ArrayList<DetectRequest>,
        probeNodes: List<ZsNode>?,
        detectUrl: String,
        standalone: Boolean,
        params: OnItemSelectedListener,
        waitingNodes: ConcurrentHashMap<String, Unit>
    ) {
        // A null or empty list adds no request and no waiting key, so that category is not waited
        // on.
        if (probeNodes.isNullOrEmpty()) return

        val node = probeNodes[0]
        // Pre-assigns the primary node, so params still holds a node when probing fails or times
        // out.
        assignProbeNode(standalone, detectUrl, node, params)

        waitingNodes[standalone.toString() + "-" + detectUrl] = Unit
        list.add(DetectRequest(detectUrl, standalone, node, false))
        // Only the first two nodes are probed; a list of three nodes yields two requests, the
        // second marked as backup.
        if (probeNodes.size > 1) {
            list.add(DetectRequest(detectUrl, standalone, probeNodes[1], true))
        }
    }

    /**
     * 构建网络请求列表
     * @param pkgName 当前应用包名
     * @param cityId 用户所选城市编码
     * @param node 节点列表对象
     * @param startGame 是否为进入游戏状态
     * @param params 参数类
     * @param waitList 待检查节点列表
     * @param shouldAccOn4G 为 true 时不检测gp节点
     */
    private fun buildProbeRequests(
        pkgName: String,
        cityId: String?,
        node: AccGameNode,
        startGame: Boolean,
        params: OnItemSelectedListener,
        waitList: ConcurrentHashMap<String, Unit>,
        shouldAccOn4G: Boolean
    ): List<DetectRequest> {
        // Returns gp requests first, then game requests; each category adds up to two requests and
        // one waiting key.
        val nodeList = arrayListOf<DetectRequest>()
        // 准备节点列表
        val pickedNodes = node.getGpNodes()
        // gp probing is skipped when there are no gp nodes or when shouldAccOn4G is true; in both
        // cases params.region stays unset.
        if (!pickedNodes.isNullOrEmpty() && !shouldAccOn4G) {
            val userCountries = UserCityHelper.getUserCountries(pkgName, cityId)
            val testNodes = GpNodeSelector.select(pickedNodes, userCountries)
            params.region = testNodes.getCountry()?.getRegion()

            // region is recorded even for "cn", but gp probes are added only for other regions,
            // including a null region.
            if (testNodes.getCountry()?.getRegion() != "cn") {
                // 检测gp节点
                val downNodes = node.getGpPubNode()?.getGpDownNodePub()
                val loginNodes = node.getGpPubNode()?.getGpLoginNodePub()
                addProbeNodes(
                    nodeList,
                    testNodes.getNodeList(),
                    "http://game.detect.example/check.gif",
                    false,
                    params,
                    waitList
                )
                // gp下载
                addProbeNodes(
                    nodeList, downNodes, "http://download.detect.example/check.gif",
                    false, params, waitList
                )
                // gp登录
                addProbeNodes(
                    nodeList, loginNodes, "http://login.detect.example/check.gif",
                    false, params, waitList
                )
            }
        }

        // Game, download and login categories are probed only when entering a game.
        if (startGame) {
            // 游戏状态检测3个节点
            addProbeNodes(
                nodeList, node.getGameNodes(), "http://game.detect.example/check.gif",
                true, params, waitList
            )

            addProbeNodes(
                nodeList, node.getDownloadNodes(), "http://download.detect.example/check.gif",
                true, params, waitList
            )

            addProbeNodes(
                nodeList, node.getLoginNodes(), "http://login.detect.example/check.gif",
                true, params, waitList
            )
        }

        return nodeList
    }

    /**
     * 构建参数对象，不发起检测请求
     * @param pkgName 当前应用包名
     * @param cityId 用户所选城市编码
     * @param node 节点列表对象
     * @param startGame 是否为进入游戏状态
     * @param shouldAccOn4G 为 true 时不处理gp节点
     */
    private fun buildProbeParams(
        pkgName: String,
        cityId: String?,
        node: AccGameNode,
        startGame: Boolean,
        shouldAccOn4G: Boolean
    ): OnItemSelectedListener {
        // Follows buildProbeRequests' selection rules but assigns primary and backup nodes
        // directly, with no probing or waiting keys. It also sets the pub backup node and
        // pre-resolves one download server.
        val params = OnItemSelectedListener()
        // 准备节点列表
        val pickedNodes = node.getGpNodes()
        if (!pickedNodes.isNullOrEmpty() && !shouldAccOn4G) {
            val userCountries = UserCityHelper.getUserCountries(pkgName, cityId)
            val testNodes = GpNodeSelector.select(pickedNodes, userCountries)
            params.region = testNodes.getCountry()?.getRegion()

            if (testNodes.getCountry()?.getRegion() != "cn") {
                // gp节点
                val downNodes = node.getGpPubNode()?.getGpDownNodePub()
                val loginNodes = node.getGpPubNode()?.getGpLoginNodePub()
                addProbeNodeList(
                    testNodes.getNodeList(),
                    "http://game.detect.example/check.gif",
                    false,
                    params
                )
                // gp下载
                addProbeNodeList(
                    downNodes, "http://download.detect.example/check.gif",
                    false, params
                )
                // gp登录
                addProbeNodeList(
                    loginNodes, "http://login.detect.example/check.gif",
                    false, params
                )
            }
        }

        if (startGame) {
            // 下载节点带插件参数时预先解析其服务器地址
            val nodeList = node.getDownloadNodes()
            if (!nodeList.isNullOrEmpty()) {
                val node = nodeList[0]
                val pluginOption = node.getPluginOptions()
                // Only the first download node is resolved, and only when it has plugin options
                // and passes isValid.
                if (!pluginOption.isNullOrBlank() && node.isValid()) {
                    val s = node.getServer()!!
                    DnsResolver.resolve(s, 5_000)
                }
            }

            addProbeNodeList(
                node.getGameNodes(), "http://game.detect.example/check.gif",
                true, params
            )

            addProbeNodeList(
                node.getDownloadNodes(), "http://download.detect.example/check.gif",
                true, params
            )

            addProbeNodeList(
                node.getLoginNodes(), "http://login.detect.example/check.gif",
                true, params
            )
        }

        params.gameInfo = node.getGameInfo()
        params.gameExtra = node.getGameExtra()
        node.getPubNodes()?.let { pubNodes ->
            if (pubNodes.isNotEmpty()) {
                params.pubNode = pubNodes[0]
                if (pubNodes.size > 1) {
                    params.pubBackupNode = pubNodes[1]
                }
            }
        }
        return params
    }

    /**
     * 为代理节点赋值检测结果字段
     * @param standalone 是否为游戏节点
     * @param detectUrl 检测地址
     * @param node 节点
     * @param params 参数类
     * @param backup 是否为备用节点
     */
    private fun assignProbeNodeList(
        standalone: Boolean,
        detectUrl: String,
        node: ZsNode,
        params: OnItemSelectedListener,
        backup: Boolean
    ) {
        // backup selects the *Backup field of the same category; the standalone and URL rules
        // match assignProbeNode.
        if (standalone) {
            when (detectUrl) {
                "http://game.detect.example/check.gif" -> {
                    if (backup) {
                        params.gameBackupNode = node
                    } else {
                        params.gameNode = node
                    }
                }

                "http://download.detect.example/check.gif" -> {
                    if (backup) {
                        params.downloadBackupNode = node
                    } else {
                        params.downloadNode = node
                    }
                }

                "http://login.detect.example/check.gif" -> {
                    if (backup) {
                        params.loginBackupNode = node
                    } else {
                        params.loginNode = node
                    }
                }
            }
        } else {
            when (detectUrl) {
                "http://game.detect.example/check.gif" -> {
                    if (backup) {
                        params.gpBackupNode = node
                    } else {
                        params.gpNode = node
                    }
                }

                "http://download.detect.example/check.gif" -> {
                    if (backup) {
                        params.gpDownloadBackupNode = node
                    } else {
                        params.gpDownloadNode = node
                    }
                }

                "http://login.detect.example/check.gif" -> {
                    if (backup) {
                        params.gpLoginBackupNode = node
                    } else {
                        params.gpLoginNode = node
                    }
                }
            }
        }
    }

    /**
     * 为代理节点列表赋值检测结果字段
     * @param probeNodes 节点列表
     * @param detectUrl 检测地址
     * @param standalone 是否为游戏节点
     * @param params 参数类
     */
    private fun addProbeNodeList(
        probeNodes: List<ZsNode>?,
        detectUrl: String,
        standalone: Boolean,
        params: OnItemSelectedListener
    ) {
        // The first node goes to the primary field and the second to the backup field; any further
        // nodes are ignored.
        if (probeNodes.isNullOrEmpty()) return
        val node = probeNodes[0]
        assignProbeNodeList(standalone, detectUrl, node, params, false)
        if (probeNodes.size > 1) {
            assignProbeNodeList(standalone, detectUrl, probeNodes[1], params, true)
        }
    }
}
