/*
 * Keeps a server-supplied set of package names, cached as a JSON file in the app's files
 * directory, and uses it to filter the device's installed packages. initialize starts a background
 * coroutine that closes the cacheReady gate, loads the local file and fetches a version config in
 * parallel, downloads and parses a new list when the versions differ, and then reopens the gate.
 * Readers wait on that gate up to a timeout and then read cachedPackages while holding a lock on
 * cacheReady, which every write also takes. A missing config or any failure hands control to a
 * retry helper whose callback calls initialize again.
 */
package com.android.gmp

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.os.ConditionVariable
import android.util.Log
import com.mibelor.androidtool.RetryOnActiveHelper
import com.galtenor.kxqp.gs.util.AccountUtils
import com.galtenor.kxqp.gs.util.InstalledPackageUtils
import com.galtenor.kxqp.gs.util.PackageQuerySwitch
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic
import com.zero.support.core.AppContext
import network.NetworkUtils
import com.galtenor.kxqp.util.GsonHolder
import service.ServiceFactory
import vip.VipService
import java.io.File
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 将服务端下发的包名列表缓存到本地，方便启动时使用
 */
@Suppress("UNCHECKED_CAST")
object ServicePackagesManager {

    /**
     * 表示缓存包列表是否提供好了
     */
    private val cacheReady = ConditionVariable()

    /**
     * 表示是否正在初始化的状态标识
     */
    private val initializing = AtomicBoolean(false)

    /**
     * In-memory copy of the list. It stays null until the file or a download has been parsed, and
     * it is read and written only while holding the cacheReady lock.
     */
    private var cachedPackages: ServicePackages? = null

    private fun getCacheFilePath(context: Context) =
        context.filesDir.toString() + File.separator + "servicePackages.json"

    /**
     * Returns null when no installed packages are found, or when the list is unloaded or empty
     * after the wait. Otherwise it keeps the installed entries whose packageName is in the set.
     * For example, installed [a, b, c] with set {b} gives [b].
     */
    @JvmStatic
    fun getServicePackageInfos(context: Context, timeout: Long): List<PackageInfo>? {
        val installed = queryInstalledPackages(context)
        if (installed.isNullOrEmpty()) return null
        // The ConditionVariable starts closed, so until initialize has finished once, this waits
        // the full timeout. block also returns on timeout, so the code below may see a null or
        // older cache.
        cacheReady.block(timeout)
        synchronized(cacheReady) {
            val services = cachedPackages?.packages ?: return null
            if (services.isEmpty()) return null
            return installed.filter { pkg -> pkg != null && services.contains(pkg.packageName) }
        }
    }

    /**
     * The primary query runs only when the user is logged in and the switch is enabled. A null or
     * empty result falls through to the fallback query.
     */
    private fun queryInstalledPackages(context: Context): List<PackageInfo>? {
        val packages = if (AccountUtils.isLoggedIn(context) && PackageQuerySwitch.isEnabled(context)) {
            InstalledPackageUtils.getPrimaryPackages(context)
        } else null

        // 获取不到时回退到普通查询
        return packages.takeUnless { it.isNullOrEmpty() } ?: InstalledPackageUtils.getFallbackPackages(context)
    }

    /**
     * Joins the matching package names with commas, so matches a and b give "a,b". When
     * getServicePackageInfos returns null, the result is an empty string.
     */
    @JvmStatic
    fun getPackagesParams(context: Context, timeout: Long): String {
        val advanceTime = System.currentTimeMillis()
        val packages =
            getServicePackageInfos(context, timeout)?.joinToString(",") { it.packageName }.orEmpty()

        StringBuilder().also { sb ->
            sb.append("getPackagesParams cost: ")
            sb.append(System.currentTimeMillis() - advanceTime)
            sb.append(" - ")
            sb.append(packages)
        }
        return packages
    }

    /**
     * 初始化时会先读取本地缓存，同时从服务端拉取配置
     */
    @JvmStatic
    fun initialize(context: Context) {
        // 同一时间只允许一次初始化
        if (!initializing.compareAndSet(false, true)) return

        val application = NetworkUtils.getApplication(context) ?: return

        // Runs on the IO dispatcher in GlobalScope, so the work is not tied to the caller's
        // lifetime.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // 网络没有完成的时候，先阻塞其他线程获取包的行为
                cacheReady.close()

                // 同时完成网络请求和缓存初始化
                val init = async { initCache(application) }
                // Both tasks run concurrently. initCache is awaited before the comparison below,
                // so any version read from disk is the one checked against the server.
                val status = async { fetchConfig() }
                val config = status.await()
                init.await()

                // A config counts only when the response is non-null and carries a json URL. With
                // nothing cached, -1 is compared, so even a server version of 0 triggers a
                // download.
                val url = config?.jsonUrl
                if (config != null && url != null) {
                    // 配置有更新
                    if ((cachedPackages?.version ?: -1) != config.version) {
                        // 更新缓存
                        val saveFile = File(getCacheFilePath(application))
                        // The download runs synchronously inside this coroutine, and the result is
                        // cast to File. If anything here throws, the catch below schedules a
                        // retry.
                        val downloadFile = AppContext.get(application)
                            .downloads()
                            .load(url)
                            .sync()
                            .get() as File

                        // Moves the downloaded file onto the cache path, so a later initCache
                        // reads this list.
                        downloadFile.renameTo(saveFile)

                        // 读取缓存，设置内存缓存
                        val content = saveFile.readText()
                        val packages =
                            GsonHolder.getGson().fromJson(content, ServicePackages::class.java)
                        synchronized(cacheReady) { cachedPackages = packages }
                    }

                    // After any usable config, whether or not the list changed, the retry helper
                    // is reset.
                    retryDownload()
                } else {
                    // 没有拿到配置，等待重试
                    startDownload(application)
                }
            } catch (e: Exception) {
                // A failed download, rename, read or parse schedules a retry, the same as a
                // missing config.
                startDownload(application)
                Log.e("ServicePackagesManager", "download: $e")
            } finally {
                // This runs on every path, so initializing is cleared and waiting readers are
                // released even after an exception.
                initializing.compareAndSet(true, false)

                cacheReady.open()
            }
        }
    }

    /**
     * Returns the server Config, or null when the request or the cast throws.
     */
    private suspend fun fetchConfig() = withContext(Dispatchers.IO) {
        return@withContext try {
            val config = ServiceFactory.create(VipService::class.java)
                .getServicePackagesConfig()
                .call()
                .execute().data() as Config?
            StringBuilder().append("fetchConfig: ").append(config)
            config
        } catch (e: Exception) {
            Log.e("ServicePackagesManager", "fetchConfig: $e")
            null
        }
    }

    /**
     * Reads the file only when nothing is in memory yet. A missing file or a parse error leaves
     * cachedPackages unchanged.
     */
    private suspend fun initCache(application: Application) =
        withContext(Dispatchers.IO) {
            if (cachedPackages != null) return@withContext
            try {
                val filePath = File(getCacheFilePath(application))
                if (!filePath.exists()) return@withContext
                val content = filePath.readText()
                val packages =
                    GsonHolder.getGson().fromJson(content, ServicePackages::class.java)
                synchronized(cacheReady) { cachedPackages = packages }
            } catch (e: Exception) {
                Log.e("ServicePackagesManager", "initCache: $e")
            }
            Unit
        }

    /**
     * Server response naming the list URL and its version. Equality and hash use both fields.
     */
    class Config {
        //对应的json path
        @SerializedName("json")
        var jsonUrl: String? = null

        //包名表的版本号，
        @SerializedName("version")
        var version: Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Config) return false

            if (version != other.version) return false
            if (jsonUrl != other.jsonUrl) return false

            return true
        }

        override fun hashCode(): Int {
            var result = version
            result = 31 * result + (jsonUrl?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Config(version=$version, jsonUrl=$jsonUrl)"
        }

    }

    /**
     * Parsed form of the cache file. Its version is what the next initialize compares against the
     * server config.
     */
    class ServicePackages {
        //包名表的版本号，
        @SerializedName("version")
        var version: Int = 0

        //需要指定处理的包名列表
        @SerializedName("packages")
        var packages: HashSet<String> = HashSet()

        //更新时间
        @Suppress("unused")
        @SerializedName("create_time")
        var createTime: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ServicePackages) return false

            if (version != other.version) return false
            if (packages != other.packages) return false
            if (createTime != other.createTime) return false

            return true
        }

        override fun hashCode(): Int {
            var result = version
            result = 31 * result + packages.hashCode()
            result = 31 * result + (createTime?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ServicePackages(version=$version, packages=$packages, createTime=$createTime)"
        }

    }

    /**
     * Created on the first failure with a callback that reruns initialize. Until then it is null,
     * so the reset after a successful config does nothing.
     */
    private var retryHelper: RetryOnActiveHelper? = null

    private suspend fun startDownload(context: Application) {
        if (retryHelper == null) {
            retryHelper = RetryOnActiveHelper(context) {
                initialize(context)
            }
        }
        retryHelper?.retry()
    }

    private suspend fun retryDownload() {
        retryHelper?.reset()
    }
}
