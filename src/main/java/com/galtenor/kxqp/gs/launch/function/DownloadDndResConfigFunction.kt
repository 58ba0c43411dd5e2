/*
 * Keeps a per-package resource config file up to date before a game launches, for packages whose
 * game type has the transmit flag. onApply works out which config version is really on disk by
 * comparing the stored md5 with the file's md5. It then asks the server for a newer config using
 * that version. On a usable reply it records the new vc and md5, deletes the old file and hands a
 * DownBean to DownManager. Every return path of onApply passes the request on, whether or not a
 * download starts.
 */
package com.galtenor.kxqp.gs.launch.function

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.annotation.ChildThreadRuntime
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.gs.bean.DNFResourceUpdateConfig
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2
import com.galtenor.kxqp.gs.multi.down.DownManager
import com.galtenor.kxqp.gs.multi.down.model.DownBean
import com.galtenor.kxqp.util.FileUtil
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.GameTypeHelper
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.zero.support.core.api.ApiManager2
import io.reactivex.Observer
import java.io.File

class DownloadDndResConfigFunction : ThreadDispatchFunction() {

    companion object {

        /**
         * Appended to the package name to form the DownBean name, e.g. package p gives
         * "p.update.res.config"; only this class can change it.
         */
        var configSuffix = ".update.res.config"
            private set

        /**
         * True only when every bit of the mask is also set in the game type's transmitvm; a
         * missing game type or a null transmitvm gives false.
         */
        fun hasTransmitFlag(pkg: String): Boolean {
            GameTypeHelper.getOrCreateGameType(pkg)?.transmitvm?.let {
                return 140737488355328 and it == 140737488355328
            }
            return false
        }

    }

    @ChildThreadRuntime
    override fun onApply(observer: Observer<in Request2>, request: Request2) {
        Log.i(tag,"DownloadDNDResConfigFunction/onApply,thread=${Thread.currentThread()},request=$request")
        val pkg = request.appInfo()?.appPackageName
        if (pkg == null || StringUtils.isEmpty(pkg)) {
            observer.onNext(request)
            return
        }
        if (!hasTransmitFlag(pkg)) {
            observer.onNext(request)
            return
        }
        Log.d(tag,"DownloadDNDResConfigFunction/checkConfigFile:pkg=${pkg}")
        val activity = request.getActivity() as FragmentActivity
        // The config sits under the app's files directory in a folder named after the package, so
        // each game keeps its own file.
        val filePath = "${activity.filesDir.absolutePath}${File.separator}$pkg${File.separator}download_files_info.dat"
        var localVc = SharedPrefsHelper.open(activity,"sp_config")
            .getInt(String.format("sp_key_local_game_resource_config_vc_%s", pkg), 0)
        // A zero vc means there is no per-package entry yet. For com.nexon.mdnf the value is
        // carried over from the older single key, copied to the per-package key, and the old key
        // is removed so this migration happens only once.
        if (0 == localVc) {
            if ("com.nexon.mdnf" == pkg) {
                localVc = SharedPrefsHelper.open(activity,"sp_config").getInt("sp_key_local_dnf_resource_config_vc", 0)
                SharedPrefsHelper.open(activity,"sp_config").putInt2(String.format("sp_key_local_game_resource_config_vc_%s", pkg), localVc)
                SharedPrefsHelper.open(activity,"sp_config").remove("sp_key_local_dnf_resource_config_vc")
            }
        }

        val md5 = SharedPrefsHelper.open(activity,"sp_config").getString(String.format("sp_key_local_game_resource_config_md5_%s", pkg), "")
        val fileMd5 = FileUtil.getFileMd5(filePath)
        Log.d(tag,"DownloadDNDResConfigFunction/localMd5=${md5},localFileMd5=${fileMd5}: ")
        // The stored vc is trusted only when the stored md5 matches the file on disk. Otherwise 0
        // is sent, so a changed or partly written file counts as holding no version and the server
        // can offer a full config.
        var actualLocalVc = 0
        if(md5 == fileMd5){
            actualLocalVc = localVc
        }
        downloadConfigFile(activity, actualLocalVc, pkg, filePath)
        observer.onNext(request)
    }

    private fun downloadConfigFile(
        activity: FragmentActivity,
        localVc: Int,
        pkg: String,
        filePath: String
    ) {
        Log.d(tag, "downloadConfigFile: localVc=$localVc,pkg=$pkg")
        // execute() returns the response directly, so this thread waits for the server before the
        // launch continues.
        val response =
            ApiManager2.create(ServerApi::class.java).getDnfResourceUrls(localVc, pkg).toTask().execute()
        if (response.isSuccess() && response.data() != null &&
            !StringUtils.isEmpty(response.data().link)
        ) {
            val newVersion = response.data().vc
            val newMd5 = response.data().md5
            //先判断本地文件是否已经更新过了 - 判断md5
            val localMd5 = FileUtil.getFileMd5(filePath)
            // The check is substring containment, so the local hash only has to include the
            // server's md5 for the download to be skipped.
            if (!StringUtils.isEmpty(localMd5) && newMd5 != null && localMd5.contains(newMd5)) {
                Log.d(tag, "downloadConfigFile/local file already satisfied")
                return
            }
            // The new vc and md5 are saved before the download has finished. If the file does not
            // hash to this md5 at the next launch, onApply falls back to vc 0.
            Log.d(tag, "downloadConfigFile: newVersion=$newVersion,newMd5=$newMd5")
            //更新版本号和md5
            SharedPrefsHelper.open(activity,"sp_config")
                .putInt2(String.format("sp_key_local_game_resource_config_vc_%s", pkg), newVersion)
            SharedPrefsHelper.open(activity,"sp_config")
                .putString3(String.format("sp_key_local_game_resource_config_md5_%s", pkg), newMd5)
            // Removing the outdated file means a later md5 check cannot match its old content.
            val file = File(filePath)
            if (file.exists()) {
                file.delete()
            }
            Log.d(tag, "downloadConfigFile/local file has expired,redownlaod")
            val downBean = buildDownBean(response.data(), pkg, filePath)
            Log.e(
                tag,
                "downloadConfigFile CHECK_DOWNLOAD  downLoad01"
            )
            DownManager.getInstance(activity).startDownload(downBean)
        } else {
            Log.d(tag, "downloadConfigFile/failed,response=$response")
        }
    }

    private fun buildDownBean(
        item: DNFResourceUpdateConfig,
        packageName: String,
        filePath: String
    ): DownBean {
        val downBean = DownBean()
        downBean.name = "$packageName${configSuffix}"
        downBean.downloadUrl = item.link
        downBean.md5 = item.md5
        downBean.filePath = filePath
        // Size and vc are widened to Long for DownBean, and splitDownloadRange runs only after
        // every field, including size, is set.
        downBean.size = item.size.toLong()
        downBean.versionCode = item.vc.toLong()
        downBean.packageName = packageName
        downBean.type = 10
        GSUtil.splitDownloadRange(downBean)
        return downBean
    }

}
