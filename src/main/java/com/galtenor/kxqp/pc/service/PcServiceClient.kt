/*
 * Sends game metadata and file contents to a host chosen at runtime. connect2 validates the host
 * and rebuilds the Retrofit instance with it as the base URL. postFileInfo and uploadGameFile
 * return an error Response with code -1 while the base URL still equals the initial one.
 * postFileInfo sends a JSON list of games and files, plus icon images, and returns RangeBean
 * entries. uploadGameFile sends one file from a start offset and reports progress through a
 * callback. Every call returns the Response read from future.value.
 */
package com.galtenor.kxqp.pc.service

import android.util.Log
import com.galtenor.kxqp.api.RequestParams
import com.galtenor.kxqp.api.interceptor.HeaderInterceptor
import com.galtenor.kxqp.gs.util.NetUtils
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.pc.bean.RangeBean
import com.galtenor.kxqp.pc.bean.Trans2PCFileBean
import com.galtenor.kxqp.pc.bean.Trans2PCGameWithFiles
import com.galtenor.kxqp.pc.bean.TransferStatus
import com.zero.support.core.AppContext
import com.zero.support.core.api.ObservableCallAdapterFactory
import com.zero.support.core.api.ResponseConverterFactory
import com.zero.support.core.task.Response
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import java.io.File
import java.util.concurrent.TimeUnit

object PcServiceClient {

    /**
     * Kept with a trailing slash, which Retrofit requires at the end of a base URL.
     */
    private var currentHost = ""

    /**
     * Sets 15-second connect and write timeouts. The read timeout is whatever the builder from
     * NetUtils already has. Every request passes through the header interceptor.
     */
    private val httpClient = NetUtils.newClientBuilder().run {
        connectTimeout(15000L, TimeUnit.MILLISECONDS)
        writeTimeout(15000L, TimeUnit.MILLISECONDS)
        addInterceptor(HeaderInterceptor(RequestParams.createDefault(AppContext.application)))
        build()
    }

    /**
     * The two upload methods compare the current base URL with this value to detect that connect2
     * has not set a host yet.
     */
    private val baseUrl = "http://test/"
    private var pcServiceClient: Retrofit = Retrofit.Builder()
        .addConverterFactory(ResponseConverterFactory.getInstance())
        .addCallAdapterFactory(ObservableCallAdapterFactory())
        .baseUrl(baseUrl)
        .client(httpClient)
        .build()


    fun connect2(host: String): Response<*> {
        if (!host.isHttpUrl()) return Response.error<Any>(-1, "host($host) is not http url")
        if (currentHost != host) {
            currentHost = host
            if (!host.endsWith("/")) {
                currentHost += "/"
            }
            // newBuilder keeps the converter, call adapter and OkHttp client, and changes only the
            // base URL.
            pcServiceClient = pcServiceClient.newBuilder().baseUrl(currentHost).build()
        }
        val pcServiceApi = pcServiceClient.create(PcServiceApi::class.java)
        return pcServiceApi.connect().future.value
    }

    fun postFileInfo(list: List<Trans2PCGameWithFiles>): Response<List<RangeBean>> {
        if (pcServiceClient.baseUrl().toString() == baseUrl) return Response.error<List<RangeBean>>(-1, "host is null")
        // Each game becomes an object holding packageName, gameName, version and a fileInfo array.
        // Each file in that array holds fileName, fileSize and fileId.
        val jsonInfo = JSONArray()
        for (curGame in list) {
            val json4Game = JSONObject()
            json4Game.put("packageName", curGame.game.packageName)
            json4Game.put("gameName", curGame.game.gameName)
            json4Game.put("version", curGame.game.versionCode)

            val json4File = JSONArray()
            for (curFile in curGame.files) {
                json4File.put(JSONObject().apply {
                    put("fileName", curFile.fileName)
                    put("fileSize", curFile.fileSize)
                    put("fileId", curFile.id)
                })
            }
            json4Game.put("fileInfo", json4File)
            jsonInfo.put(json4Game)
        }
        val fileInfos = jsonInfo.toString()
        Log.d("PCServiceClient", "postFileInfo: fileInfos = $fileInfos")
        val requestBody = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            // The JSON goes in one form field. An icon part, named by the package name, is added
            // only when iconPath is non-empty and the file exists.
            addFormDataPart("fileInfos", fileInfos)
            for (curGame in list) {
                if (!StringUtils.isEmpty(curGame.game.iconPath)) {
                    val curFile = File(curGame.game.iconPath!!)
                    if (curFile.exists()) {
                        addFormDataPart(
                            curGame.game.packageName, curFile.name,
                            RequestBody.create(MediaType.parse("image/*"), curFile)
                        )
                    }
                }
            }
        }.build()

        val pcServiceApi = pcServiceClient.create(PcServiceApi::class.java)
        val response = pcServiceApi.uploadRanges(requestBody).future.value
        Log.d("PCServiceClient", "postFileInfo: response = $response")
        return response
    }

    fun uploadGameFile(
        gameWithFile: Trans2PCGameWithFiles, fileBean: Trans2PCFileBean, start: Long,
        progressListener: (Trans2PCGameWithFiles, Trans2PCFileBean, TransferStatus) -> Unit
    ): Response<*> {
        if (pcServiceClient.baseUrl().toString() == baseUrl) return Response.error<Any>(-1, "host is null")
        val game = gameWithFile.game
        val requestBody = MultipartBody.Builder().run {
            setType(MultipartBody.FORM)
            addFormDataPart("packageName", game.packageName)
            // A game without a name is sent with a fixed fallback text.
            addFormDataPart("gameName", game.gameName ?: "Not found name")
            addFormDataPart("version", game.versionCode.toString())
            addFormDataPart("fileName", fileBean.fileName)
            addFormDataPart("fileMD5", fileBean.fileMd5)
            // The end of the range is the file size itself. For example, start 4096 with size
            // 10000 gives "4096-10000".
            addFormDataPart("range", "$start-${fileBean.fileSize}")
            // The content part is built by UploadProgressFileRequestBody, which receives the same
            // start offset and the progress callback. The field name is sent exactly as spelled.
            addFormDataPart("fileSteam", fileBean.fileName, UploadProgressFileRequestBody(gameWithFile, fileBean, start, progressListener))
            build()
        }
        val pcServiceApi = pcServiceClient.create(PcServiceApi::class.java)
        return pcServiceApi.uploadFile(requestBody).future.value
    }


    /**
     * The check is case-sensitive and looks only at the prefix.
     */
    private fun String.isHttpUrl(): Boolean {
        return this.startsWith("http://") || this.startsWith("https://")
    }
}
