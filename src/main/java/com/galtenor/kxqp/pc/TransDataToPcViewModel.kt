/*
 * Builds the list of games a user can send to a PC and, for the games picked, gathers the files to
 * send: APKs, optional user-data directories and OBB files. loadGames merges this app's own game
 * list with locally installed apps. It then drops duplicates, flagged apps, plugins and web
 * packages, keeps the result in transGames and posts it to gameLiveData, which filterGames narrows
 * by name. addSelectedApps walks each picked game with collectFiles, addDirectoryFiles,
 * addAssistantFiles or collectDocumentFiles, stores the whole batch through
 * AppRepository.replaceTransGames and reports a status code. All work runs on the IO dispatcher in
 * viewModelScope, and callbacks are switched to Main.
 */
package com.galtenor.kxqp.pc

import android.content.Context
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibelor.util.SafHelper
import com.galtenor.kxqp.gs.bean.AddGameBean
import com.galtenor.kxqp.gs.content.NativeAppRepository
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager
import com.galtenor.kxqp.gs.util.ApkVersionInfo
import com.galtenor.kxqp.gs.util.GameTypeHelper
import com.galtenor.kxqp.gs.util.ListUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.PathUtil
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.pc.bean.Trans2PCFileBean
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean
import com.galtenor.kxqp.pc.bean.Trans2PCGameWithFiles
import com.galtenor.kxqp.pc.storage.TransferManager
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.util.ObbSavePositionControlHelper
import com.galtenor.kxqp.util.master.GamePluginUtils
import com.galtenor.kxqp.util.master.PlatSdkHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransDataToPcViewModel : ViewModel() {
    /**
     * Full list from the latest loadGames run and the source that filterGames searches. Both of
     * them lock on this list so a filter never sees it half refilled.
     */
    private val transGames = ArrayList<Trans2PCGameBean>()
    /**
     * Receives the full list from loadGames and the narrowed lists from filterGames. postValue is
     * used because both run off the main thread.
     */
    private val gameLiveData = MutableLiveData<List<Trans2PCGameBean>>()


    /**
     * Reports 1 when every game yielded files and the batch was stored, 2 when any exception was
     * thrown, and 5 when a game yielded no files. The loop stops at the first failure, and
     * replaceTransGames is only reached after the loop, so a failure stores nothing from the
     * batch.
     */
    fun addSelectedApps(context: Context, items: List<Trans2PCGameBean>, callBack: (Int) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            LogUtil2.d("TransDataToPcViewModel", "addSelectedApp,pkg:${items}")
            val totalInfo = mutableListOf<Trans2PCGameWithFiles>()
            try {
                for (gameBean in items) {
                    val fileInfoList = mutableListOf<Trans2PCFileBean>()
                    // Value 1 is set for every game from the native list and for own-list games
                    // whose path lies outside this app's package. Those APKs are read through
                    // PackageManager, which throws for a package that is not installed, ending in
                    // code 2.
                    if (gameBean.sourceFileFrom == 1) {//本地游戏
                        val applicationInfo = context.packageManager.getApplicationInfo(gameBean.packageName, 0)
                        Log.d("TransDataToPcViewModel","addSelectedApp: sourceDir=${applicationInfo.sourceDir},needUserData=${gameBean.needUserData}")
                        collectFiles(applicationInfo.sourceDir, "base", fileInfoList, fileNameSuffix = ".apk")
                        applicationInfo.splitSourceDirs?.forEach { splitSourceDir ->
                            collectFiles(splitSourceDir, "split", fileInfoList, "split_", ".apk")
                        }
                    } else {
                        // Games stored by this app are located through the path kept in
                        // AppRepository. A null app or path adds no APK here.
                        val gameInfo = AppRepository.getInstance(context).getAppByPackage(gameBean.packageName)
                        gameInfo?.path?.let { path ->
                            //path不以.apk结尾时，取目录下的base.apk
                            val fileToTransfer = if (!path.endsWith(".apk")) {
                                // For example, a directory path ending in "/pkg" becomes
                                // "/pkg/base.apk".
                                path + File.separator + "base.apk"
                            } else {
                                path
                            }
                            collectFiles(fileToTransfer, "base", fileInfoList, fileNameSuffix = ".apk")
                            // The parent directory is walked with the prefix "split_", so base.apk
                            // itself is skipped there and only split APKs are added, including any
                            // in subdirectories.
                            val parentFile = File(fileToTransfer).parentFile
                            parentFile?.let {
                                collectFiles(it.absolutePath, "split", fileInfoList, "split_", ".apk")
                            }
                        }
                    }

                    // User data needs a repository entry for the package, so a game known only
                    // from the native list gets none.
                    if (gameBean.needUserData) {
                        val gameInfo = AppRepository.getInstance(context).getAppByPackage(gameBean.packageName)
                        gameInfo?.let {
                            // For the external install position, data is counted through the
                            // assistant process, and only when the inner version code is above
                            // 8940. Otherwise no user-data entry is added.
                            if (GamePluginUtils.isInstallPositionExternal(context, it.appPackageName, 0)) {
                                val innerVersion = ApkVersionInfo.getInstance(context).getVersionCode(true)
                                if (innerVersion > 8940) {
                                    val gamePluginsInnerPath = PathUtil.getGamePluginsPath(context, gameBean.packageName)
                                    addAssistantFiles(context, gamePluginsInnerPath, "user_data_inner", fileInfoList)
                                    val gamePluginsExternalPath = PathUtil.getExternalGamePluginsPath(context, gameBean.packageName)
                                    addAssistantFiles(context, gamePluginsExternalPath, "user_data_external", fileInfoList)
                                }
                            } else {
                                // addDirectoryFiles always adds one summary entry, even for a
                                // missing directory. A game in this branch therefore never ends
                                // with an empty list and never reports 5.
                                val gamePluginsInnerPath = PathUtil.getGamePluginsPath(context, gameBean.packageName)
                                addDirectoryFiles(gamePluginsInnerPath, "user_data_inner", fileInfoList)
                                val gamePluginsExternalPath = PathUtil.getExternalGamePluginsPath(context, gameBean.packageName)
                                addDirectoryFiles(gamePluginsExternalPath, "user_data_external", fileInfoList)
                            }
                        }
                    }

                    val obbFilePath = PathUtil.getObbPath(context, gameBean.packageName)
                    Log.d("TransDataToPcViewModel", "addSelectedApp: obbFilePath = $obbFilePath,source=${gameBean.sourceFileFrom},needUserData = ${gameBean.needUserData}")
                    // On Android 11 to 12 with the native OBB directory enabled, OBB files are
                    // read through the granted document tree. Without that grant, OBB files are
                    // silently left out.
                    if(SafHelper.isAndroid11To12() && ObbSavePositionControlHelper.isNativeObbDirEnabled()) {//obb目录通过已授权的文档树读取
                        if (SafHelper.hasObbPermission(context)) {
                            val uri = SafHelper.buildObbUri(true, gameBean.packageName)
                            val documentFile = DocumentFile.fromTreeUri(context, uri)
                            documentFile?.let {
                                collectDocumentFiles(documentFile, "obb", fileInfoList, fileNameSuffix = ".obb")
                            }
                        }

                    }else{
                        // Elsewhere the OBB directory is walked as plain files, keeping only names
                        // that end in ".obb".
                        collectFiles(obbFilePath, "obb", fileInfoList, fileNameSuffix = ".obb")
                    }

                    // Example: a local game whose package has no matching APK files, no user data
                    // and no OBB reaches here with an empty list. The whole batch is then
                    // abandoned with code 5.
                    if (fileInfoList.isEmpty()) {
                        Log.e("TransDataToPcViewModel", "addSelectedApp: exception:fileInfoList is Empty,gameName = ${gameBean.gameName},gamePkg=${gameBean.packageName},sourceFrom=${gameBean.sourceFileFrom},needUserData=${gameBean.needUserData}")
                        withContext(Dispatchers.Main) {
                            callBack(5)
                        }
                        return@launch
                    }
                    totalInfo.add(Trans2PCGameWithFiles(gameBean, fileInfoList))
                }
            } catch (e: Exception) {
                // This catch covers every game in the loop, so one failing lookup discards all
                // games already collected.
                Log.d("TransDataToPcViewModel", "addSelectedApp: ex = ${e.message}")
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    callBack(2)
                }
                return@launch
            }
            LogUtil2.d("TransDataToPcViewModel", "addSelectedApp,after init file ,totalInfo:${totalInfo}");
            // Replaces the stored transfer list with this batch only after every game produced
            // files.
            AppRepository.getInstance(context).replaceTransGames(totalInfo)
            withContext(Dispatchers.Main) {
                callBack(1)
            }
        }
    }

    /**
     * Every occurrence of this app's package name in the path is swapped for the assistant's
     * process package name. For example, "/data/data/com.a/files/g" with assistant "com.a.b"
     * becomes "/data/data/com.a.b/files/g". PlatSdkHelper supplies the count and size, and one
     * directory entry is added only when both are above zero; a null answer adds nothing.
     */
    private fun addAssistantFiles(context: Context, gamePluginsInnerPath: String, type: String, fileInfoList: MutableList<Trans2PCFileBean>) {
        val assistantPackageName = ArchCompatManager.getInstance(context).processPackageName
        val mainPackageName = context.packageName

        val assistantPath = gamePluginsInnerPath.replace(mainPackageName, assistantPackageName)
        val fileCountInfo = PlatSdkHelper.getDataStreamFromAssistant(context, assistantPath)
        fileCountInfo?.let {
            if (fileCountInfo.fileTotalSize > 0 && fileCountInfo.fileCount > 0) {
                fileInfoList.add(Trans2PCFileBean(fileCountInfo.fileTotalSize).apply {
                    this.filePath = assistantPath + "/"
                    this.fileName = ""
                    this.fileCount = fileCountInfo.fileCount
                    this.fileType = type
                })
            }
        }
    }

    companion object FileCollector {
        @JvmStatic
        fun collectFiles(filePath: String, fileType: String, result: MutableList<Trans2PCFileBean>,
            fileNamePrefix: String = "", fileNameSuffix: String = ""): Long {

            var totalSize = 0L
            // Returns the bytes added to result. An empty path or a path that does not exist adds
            // nothing and returns 0.
            if (StringUtils.isEmpty(filePath)) return totalSize

            val file = File(filePath)
            if (!file.exists()) return totalSize

            // The prefix and suffix filters test only file names, never directory names, so
            // recursion enters every subdirectory.
            if (!file.isDirectory) {
                if (!StringUtils.isEmpty(fileNamePrefix) && !file.name.startsWith(fileNamePrefix)) {
                    return totalSize
                }

                if (!StringUtils.isEmpty(fileNameSuffix) && !file.name.endsWith(fileNameSuffix)) {
                    return totalSize
                }

                totalSize += file.length()
                result.add(Trans2PCFileBean(file.length()).apply {
                    this.fileName = file.name
                    this.filePath = "file://" + file.absolutePath
                    this.fileType = fileType
                })
                return totalSize
            }

            // A null listing, such as an unreadable directory, adds nothing. Example: a directory
            // holding base.apk of 10 bytes and split_a.apk of 4 bytes, walked with prefix
            // "split_", adds only split_a.apk and returns 4.
            file.listFiles()?.forEach { item ->
                totalSize += collectFiles(item.absolutePath, fileType, result, fileNamePrefix, fileNameSuffix)
            }

            return totalSize
        }
    }

    /**
     * Walks the whole tree with no filters into a scratch list, used only for its count and total
     * size. It then adds a single entry with an empty name and a path ending in "/". Example:
     * "/x/data" holding 3 files totalling 900 bytes adds one entry "/x/data/" with count 3 and
     * size 900.
     */
    private fun addDirectoryFiles(path: String, fileType: String, result: MutableList<Trans2PCFileBean>) {
        val allFileList = ArrayList<Trans2PCFileBean>()
        val fileSize = collectFiles(path, fileType, allFileList)
        val mainFileBean = Trans2PCFileBean(fileSize).apply {
            this.filePath = if(path.endsWith("/")) path else "$path/"
            this.fileName = ""
            this.fileCount = allFileList.size
            this.fileType = fileType
        }
        result.add(mainFileBean)
    }

    /**
     * Follows collectFiles for Storage Access Framework trees. A null name fails any non-empty
     * filter because the test compares against true.
     */
    private fun collectDocumentFiles(
        documentFile: DocumentFile,
        fileType: String,
        result: MutableList<Trans2PCFileBean>,
        fileNamePrefix: String = "",
        fileNameSuffix: String = ""
    ): Long {
        var totalSize = 0L
        if (!documentFile.exists()) return totalSize

        if (!documentFile.isDirectory) {
            if (!StringUtils.isEmpty(fileNamePrefix) &&
                documentFile.name?.startsWith(fileNamePrefix) != true) {
                return totalSize
            }

            if (!StringUtils.isEmpty(fileNameSuffix) &&
                documentFile.name?.endsWith(fileNameSuffix) != true) {
                return totalSize
            }

            totalSize += documentFile.length()
            result.add(Trans2PCFileBean(documentFile.length()).apply {
                // A null name can only get here when both filters are empty.
                this.fileName = documentFile.name ?: "not found"
                this.filePath = documentFile.uri.toString()
                this.fileType = fileType
            })
            return totalSize
        } else {
            val files = documentFile.listFiles()
            for (file in files) {
                 totalSize += collectDocumentFiles(file, fileType, result, fileNamePrefix, fileNameSuffix)
            }
            return totalSize
        }
    }

    /**
     * Apps with a null path are skipped. The value 0 marks a path containing this app's package
     * name; any other path gets 1, so addSelectedApps reads that APK through PackageManager.
     */
    private fun convertAppInfos(
        context: Context,
        list: List<GaltenorAppInfo>
    ): List<Trans2PCGameBean> {
        val result = mutableListOf<Trans2PCGameBean>()
        list.forEach {
            it.path?.let { path ->
                result.add(Trans2PCGameBean(it.appPackageName).apply {
                    this.versionCode = it.versionCode
                    this.gameName = it.appName
                    this.iconPath = it.iconPath
                    sourceFileFrom = if (path.contains(context.packageName)) {
                        0
                    } else {
                        1
                    }
                })
            }
        }
        return result
    }


    /**
     * Every native-list game is marked 1, so its files are found through PackageManager.
     */
    private fun convertAddGames(list: List<AddGameBean>): List<Trans2PCGameBean> {
        val result = mutableListOf<Trans2PCGameBean>()
        list.forEach {
            result.add(Trans2PCGameBean(it.packageName).apply {
                this.versionCode = it.versionCode
                this.gameName = it.appName
                this.iconPath = it.iconPath
                sourceFileFrom = 1
            })
        }
        return result;
    }

    /**
     * Matching is a case-insensitive substring test on gameName, and games with a null name never
     * match. An empty string matches every named game.
     */
    fun filterGames(content: String) {
        val list = synchronized(transGames) {
            transGames.filter { game ->
                game.gameName?.contains(content, ignoreCase = true) == true
            }
        }
        gameLiveData.postValue(list)
    }

    /**
     * Returns the LiveData at once; the list is posted later from the IO coroutine.
     */
    fun loadGames(context: Context): LiveData<List<Trans2PCGameBean>> {
        viewModelScope.launch(Dispatchers.IO) {
            val games = mutableListOf<Trans2PCGameBean>()

            //MyGame中的游戏
            val myGames = AppRepository.getInstance(context).allApps
            games.addAll(convertAppInfos(context, myGames))
            //本地游戏
            var localGames = NativeAppRepository.getInstance(context).addGameList2
            // An empty or null native list triggers a refresh and a second read, which may still
            // be null and is then skipped by the let below.
            if (ListUtil.isEmpty(localGames)) {
                NativeAppRepository.getInstance(context).refreshInstalledPackages()
                NativeAppRepository.getInstance(context).refresh(false)
                localGames = NativeAppRepository.getInstance(context).addGameList2
            }

            // Keyed by package name, so the duplicate check is a single lookup per native app.
            val myGamePkgs = HashMap<String, GaltenorAppInfo>()
            myGames.forEach {
                myGamePkgs[it.appPackageName] = it
            }
            localGames?.let { apps ->
                val gameTypeHelper = GameTypeHelper.getInstance()
                // Entries are removed from the list object the repository returned, not from a
                // copy made here.
                val iterator = apps.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    //OP中已经有这个包名的游戏了，去除本地游戏
                    if (myGamePkgs.containsKey(item.packageName)) {
                        iterator.remove()
                        Log.d("TransDataToPcViewModel", "iter nativate app list: pkg:${item.packageName} is in OP,remove")
                        continue
                    }
                    // Tests the lowest bit of flag, because the infix "and" binds tighter than
                    // "==".
                    val isGameApp = item.flag and 1 == 1
                    if (gameTypeHelper.isNativeFlag16384(item.packageName) || gameTypeHelper.isFlag16384(item.packageName) || isGameApp) {
                        //游戏类也去除
                        iterator.remove()
                        continue
                    }
                }
                games.addAll(convertAddGames(apps))
            }

            //去除插件类和网页类的接入游戏
            val finalList = games.filter { game ->
                !PluginUtil.isRegisteredPlugin(game.packageName) && !PluginUtil.isWebPackage(game.packageName)
            }

            // Clears and refills under the same lock filterGames takes, so a concurrent filter
            // sees either the old list or the new one.
            synchronized(transGames) {
                transGames.clear()
                transGames.addAll(finalList)
            }
            // Posts a separate list, so a later load does not change what observers hold.
            gameLiveData.postValue(finalList)
        }
        return gameLiveData
    }

    /**
     * Returns transGames itself, which the next loadGames clears and refills.
     */
    fun currentGames(): List<Trans2PCGameBean> {
        return transGames
    }

    /**
     * Reads the stored transfer games on IO and hands them to the callback on Main.
     */
    fun loadGamesWithFiles(callBack: (List<Trans2PCGameWithFiles>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val list = TransferManager.GameDataSource.getGames()
            withContext(Dispatchers.Main) {
                callBack(list)
            }
        }

    }
}
