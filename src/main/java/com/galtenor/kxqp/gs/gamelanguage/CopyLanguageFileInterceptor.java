/*
 * Copies a game's unpacked language files into place and ends the language-change chain without
 * calling proceed. Each file descriptor is routed by its targetPathType and by whether the game is
 * installed externally: external installs copy through the assistant calls in PlatSdkHelper, and
 * other installs use direct file I/O in this process. Each file gets its own result code, and
 * successful "vm" copies are gathered into redirect rules that are applied once through
 * AppLifecycleProxy. When every file reports 1 and the pack is not "original", the code records or
 * dispatches the package and then prunes older version directories. Response codes are 1 for
 * success, -9 when the app is not installed, -8 when there are no files, and -10 when a copy fails
 * or anything throws.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gamelib.AppLifecycleProxy;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyLanguageFileInterceptor implements Interceptor2{
    private static final String TAG = "CopyLanguageFileInterceptor";
    @Override
    public GameLanguageChangeResponse intercept(Chain chain) {
        GameLanguageChangeRequest request = chain.getRequest();
        String packageName = request.getPackageName();
        // With no extra record, or with one not in the install state, nothing is copied and -9 is
        // returned.
        AppExtraBean appExtraBean = AppRepository.getInstance(request.getContext()).getAppExtra(packageName);
        if (appExtraBean == null || !appExtraBean.isInstallState()){
            LogUtil2.e(TAG, "app not correct install");
            return new GameLanguageChangeResponse(-9, chain.getRequest());
        }
        // A parse info that is null, has a null file list, or has an empty file list gives -8. As
        // a result, copyLanguageFiles always receives at least one descriptor.
        if (request.getLanguageParseInfo() == null || request.getLanguageParseInfo().files == null || request.getLanguageParseInfo().files.size() <= 0){
            LogUtil2.e(TAG, "file list null");
            return new GameLanguageChangeResponse(-8, chain.getRequest());
        }
        // Any exception is turned into -10. This covers the copy, the result check, the preference
        // write, dispatch and cleanup.
        try {
            //文件拷贝
            List<HandleSingleLanguageFileResult> handleSingleLanguageFileResults = copyLanguageFiles(request.getPackageName(), request
                    .getContext(), request.getLanguageParseInfo(), request.getLanguageParseInfo().files,
                    request.getUnzipDirPath());
            // The merged code is 1 only when every file result is 1, and -10 otherwise. That value
            // is returned as the response code unchanged.
            int copyAllResult = checkCopyResults(handleSingleLanguageFileResults);
            // An "original" pack only reverts the redirect rules. It neither touches the auto-set
            // flag nor prunes old versions.
            if (copyAllResult == 1 && !TextUtils.equals(request.getLanguageParseInfo().type, "original")) {
                // The flag lives in "sp_total_info" under a key that ends with the package name.
                // On the first successful apply it is only set to true. Later applies call
                // dispatchPackage(0, packageName) unless the top activity's class name contains
                // "LanguageChangeActivity". An empty or null top activity also dispatches.
                boolean autoSetLanguage = SharedPrefsHelper.open(request.getContext(), "sp_total_info").getBoolean("sp_key_pkg_language_has_auto_set_" + packageName, false);
                LogUtil2.i(TAG,  "accept pkg:" + packageName + ", alreadyAutoSet = " + autoSetLanguage);
                if (!autoSetLanguage) {
                    SharedPrefsHelper.open(request.getContext(), "sp_total_info").putBoolean2("sp_key_pkg_language_has_auto_set_" + packageName, true);
                } else {
                    String topActivity = GameUtil.getTopActivityClassName(request.getContext());
                    LogUtil2.i(TAG,  "accept pkg:" + packageName + ", topActivity = " + topActivity);
                    if (TextUtils.isEmpty(topActivity) || !topActivity.contains("LanguageChangeActivity")) {
                        GameLibManager.getInstance().dispatchPackage(0, packageName);
                    }
                }
                // Pruning runs only after every file succeeded, so the directory for the current
                // verCode is already filled when the older ones are deleted.
                clearOldVersionFiles(request.getContext(), request.getPackageName(), request.getLanguageParseInfo(), request.getLanguageParseInfo().files);
            }
            return new GameLanguageChangeResponse(copyAllResult, chain.getRequest());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.e(TAG, "file copy fail e:" + e.getMessage());
            return new GameLanguageChangeResponse(-10, chain.getRequest());
        }
    }

    /**
     * 处理所有文件拷贝
     */
    public List<HandleSingleLanguageFileResult> copyLanguageFiles(final String packageName, Context mContext, LanguageParseInfo
            languageParseInfo, final
                                                                  List<LanguageParseInfo.SingleLanguageFileInfo> singleLanguageFileInfos, String languageUnzipDir) {
        // Each descriptor adds exactly one result, in input order. A result starts at -1 and keeps
        // it when targetPathType matches none of the five handled types. Source paths are
        // languageUnzipDir plus fileName joined with no separator, so the unzip directory must end
        // with one.
        List<HandleSingleLanguageFileResult> handleSingleLanguageFileResults = new ArrayList<>();
        // Successful "path_type_data_vm" copies map targetPath to the copied file. Successful
        // "path_type_dir_vm" copies store the versioned directory under the fixed key "key".
        // Because this is a HashMap, a second dir_vm entry replaces the first.
        HashMap<String, String> mUntiyRedirectRules = new HashMap<>();
        // The install position picks the branch for every file. When it is true, each copy goes
        // through the assistant and vm paths are rewritten to the process package name.
        boolean isInstallExternal = GamePluginUtils.isInstallPositionExternal(mContext, packageName, 0);
        for (LanguageParseInfo.SingleLanguageFileInfo singleLanguageFileInfo : singleLanguageFileInfos) {
            HandleSingleLanguageFileResult handleSingleLanguageFileResult = new HandleSingleLanguageFileResult();
            handleSingleLanguageFileResult.result = -1;
            handleSingleLanguageFileResult.singleLanguageFileInfo = singleLanguageFileInfo;
            // A descriptor that fails isValid, or whose paths contain a ".." segment, gets -3 and
            // no copy is attempted.
            if (!singleLanguageFileInfo.isValid() || !isContainedRelativePath(singleLanguageFileInfo)){
                handleSingleLanguageFileResult.result = -3;
            }else {
                if (isInstallExternal) {
                    if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_data_data")) {
                        String sourceFilePath = languageUnzipDir + singleLanguageFileInfo.fileName;
                        // The target is the plugin path for user 0, a separator, and the
                        // descriptor's targetPath.
                        String targetFilePath = GamePluginUtils.getPluginPath(mContext, 0, packageName) + File.separator + singleLanguageFileInfo.targetPath;
                        LogUtil2.e(TAG, "handleSingleLanguageFileInfo 1 " +
                                "  sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                                targetFilePath);
                        copyFileInAssistant(mContext, sourceFilePath, singleLanguageFileInfo, handleSingleLanguageFileResult, targetFilePath);
                    } else if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_android_data")) {
                        String sourceFilePath = languageUnzipDir + singleLanguageFileInfo.fileName;
                        String targetFilePath = GamePluginUtils.getAssistanceExternalDataDir(mContext, packageName) + singleLanguageFileInfo.targetPath;
                        LogUtil2.e(TAG, "handleSingleLanguageFileInfo 2 " +
                                "  sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                                targetFilePath);
                        copyFileInAssistant(mContext, sourceFilePath, singleLanguageFileInfo, handleSingleLanguageFileResult, targetFilePath);
                    } else if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_data_vm")) {
                        // For an "original" pack the redirect rules are cleared by passing null,
                        // and the entry counts as success without any copy.
                        if (TextUtils.equals(languageParseInfo.type, "original")) {
                            //原始语言
                            AppLifecycleProxy.getInstance().applyRedirectRules(0, packageName, null);
                            handleSingleLanguageFileResult.result = 1;
                        } else {
                            String sourceFilePath = languageUnzipDir + singleLanguageFileInfo.fileName;
                            //这个需要单独处理
                            String targetFilePath = mContext.getFilesDir().getParent() + File.separator + "shared_prefs" + File.separator + singleLanguageFileInfo.fileName;
                            // Every occurrence of this app's package name in the path is replaced
                            // by the process package name from ArchCompatManager. Note that
                            // replaceAll treats the package name as a regex.
                            targetFilePath = targetFilePath.replaceAll(mContext.getPackageName(), ArchCompatManager.getInstance(mContext).getProcessPackageName());
                            copyFileInAssistant(mContext, sourceFilePath, singleLanguageFileInfo, handleSingleLanguageFileResult, targetFilePath);
                            // A redirect rule is recorded only when the copy reported 1, so failed
                            // files are never redirected.
                            if (handleSingleLanguageFileResult.result == 1) {
                                mUntiyRedirectRules.put(singleLanguageFileInfo.targetPath, targetFilePath);
                                LogUtil2.i(TAG, "handleSingleLanguageFileInfo VM_DATA_PATH_TYPE assist "
                                        + " vmPath:" + targetFilePath);
                            }
                        }
                    } else if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_dir_vm")) {
                        if (TextUtils.equals(languageParseInfo.type, "original")) {
                            //原始语言
                            AppLifecycleProxy.getInstance().applyRedirectRules(0, packageName, null);
                            handleSingleLanguageFileResult.result = 1;
                        } else {
                            String sourceFilePath = languageUnzipDir + singleLanguageFileInfo.fileName;
                            // Each pack version gets its own subdirectory, which
                            // clearOldVersionFiles later prunes by its numeric name. For example,
                            // fileName "lang" with verCode 12 gives <filesDir>/lang/12.
                            String targetDirPath = mContext.getFilesDir() + File.separator + singleLanguageFileInfo.fileName + File.separator + languageParseInfo.verCode;
                            targetDirPath = targetDirPath.replaceAll(mContext.getPackageName(), ArchCompatManager.getInstance(mContext).getProcessPackageName());
                            LogUtil2.i(TAG, "handleSingleLanguageFileInfo assistant VM_DATA_DIR_TYPE "
                                    + " sourceFilePath = " + sourceFilePath
                                    + " vmDirPath:" + targetDirPath);
                            copyDirInAssistant(mContext, sourceFilePath, singleLanguageFileInfo, handleSingleLanguageFileResult, targetDirPath);
                            if (handleSingleLanguageFileResult.result == 1) {
                                // The whole directory is registered under the single key "key" and
                                // not under targetPath.
                                mUntiyRedirectRules.put("key", targetDirPath);
                                LogUtil2.i(TAG, "handleSingleLanguageFileInfo assistant VM_DATA_DIR_TYPE"
                                        + " targetPath = " + singleLanguageFileInfo.targetPath
                                        + " vmDirPath:" + targetDirPath);
                            }
                        }
                    } else if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_android_dir")) {
                        String sourceFilePath = languageUnzipDir + singleLanguageFileInfo.fileName;
                        // Unlike the single-file Android-data case, this one inserts a separator
                        // between the external data directory and targetPath.
                        String targetDirPath = GamePluginUtils.getAssistanceExternalDataDir(mContext, packageName) + File.separator + singleLanguageFileInfo.targetPath;
                        LogUtil2.i(TAG, "handleSingleLanguageFileInfo ANDROID_DATA_DIR_TYPE "
                                + " sourceFilePath = " + sourceFilePath
                                + ", targetPath = " + singleLanguageFileInfo.targetPath + " targetFilePath:" + targetDirPath);

                        copyDirInAssistant(mContext, sourceFilePath, singleLanguageFileInfo, handleSingleLanguageFileResult, targetDirPath);
                    }
                } else {
                    // The non-external branch mirrors the one above, but it copies directly with
                    // java.io and does not rewrite the package name.
                    if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_data_data")) {
                        String sourceFilePath = languageUnzipDir + singleLanguageFileInfo.fileName;
                        String targetFilePath = GamePluginUtils.getPluginPath(mContext, 0, packageName) + File.separator + singleLanguageFileInfo.targetPath;
                        LogUtil2.e(TAG, "handleSingleLanguageFileInfo 3 " +
                                "  sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                                targetFilePath);
                        // For this entry, copyFileInMain skips the copy when the existing target
                        // already has the descriptor's MD5.
                        copyFileInMain(sourceFilePath, singleLanguageFileInfo, handleSingleLanguageFileResult, targetFilePath);
                        LogUtil2.d(TAG, "handleSingleLanguageFileInfo main 1 " +
                                "sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                                targetFilePath + " singleLanguageFileInfo:" +
                                singleLanguageFileInfo + " handleSingleLanguageFileResult:" + handleSingleLanguageFileResult);
                    } else if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_android_data")) {
                        String sourceFilePath = languageUnzipDir + singleLanguageFileInfo.fileName;
                        // Android-data targets here resolve under the external plugin path for
                        // user 0, not under the assistant's external directory.
                        String targetFilePath = GamePluginUtils.getExternalPluginPath(mContext, 0, packageName) + File.separator + singleLanguageFileInfo.targetPath;
                        LogUtil2.e(TAG, "handleSingleLanguageFileInfo 4 " +
                                "  sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                                targetFilePath);
                        copyFileInMain(sourceFilePath, singleLanguageFileInfo, handleSingleLanguageFileResult, targetFilePath);
                        LogUtil2.d(TAG, "handleSingleLanguageFileInfo main 2 " +
                                "sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                                targetFilePath + " singleLanguageFileInfo:" +
                                singleLanguageFileInfo + " handleSingleLanguageFileResult:" + handleSingleLanguageFileResult);
                    } else if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_data_vm")) {
                        if (TextUtils.equals(languageParseInfo.type, "original")) {
                            //原始语言
                            AppLifecycleProxy.getInstance().applyRedirectRules(0, packageName, null);
                            handleSingleLanguageFileResult.result = 1;
                        } else {
                            String sourceFilePath = languageUnzipDir + singleLanguageFileInfo.fileName;
                            // As in the external branch, the file lands in shared_prefs under
                            // fileName. targetPath only becomes the redirect key.
                            String targetFilePath = mContext.getFilesDir().getParent() + File.separator + "shared_prefs" + File.separator + singleLanguageFileInfo.fileName;
                            copyFileInMain(sourceFilePath, singleLanguageFileInfo, handleSingleLanguageFileResult, targetFilePath);
                            if (handleSingleLanguageFileResult.result == 1) {
                                mUntiyRedirectRules.put(singleLanguageFileInfo.targetPath, targetFilePath);
                                LogUtil2.i(TAG, "handleSingleLanguageFileInfo VM_DATA_PATH_TYPE "
                                        + " targetPath = " + singleLanguageFileInfo.targetPath
                                        + " vmPath:" + targetFilePath);
                            }
                        }
                    } else if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_dir_vm")) {
                        if (TextUtils.equals(languageParseInfo.type, "original")) {
                            //原始语言
                            AppLifecycleProxy.getInstance().applyRedirectRules(0, packageName, null);
                            handleSingleLanguageFileResult.result = 1;
                        } else {
                            String sourceFilePath = languageUnzipDir + singleLanguageFileInfo.fileName;
                            String targetDirPath = mContext.getFilesDir() + File.separator + singleLanguageFileInfo.fileName + File.separator + languageParseInfo.verCode;
                            LogUtil2.i(TAG, "handleSingleLanguageFileInfo VM_DATA_DIR_TYPE "
                                    + " sourceFilePath = " + sourceFilePath
                                    + " vmDirPath:" + targetDirPath);
                            // With deletePrevious set to false, an existing directory for this
                            // verCode is wiped completely before the new copy.
                            copyDirInMain(sourceFilePath, singleLanguageFileInfo, handleSingleLanguageFileResult, targetDirPath, false);
                            if (handleSingleLanguageFileResult.result == 1) {
                                mUntiyRedirectRules.put("key", targetDirPath);
                                LogUtil2.i(TAG, "handleSingleLanguageFileInfo VM_DATA_DIR_TYPE "
                                        + " targetPath = " + singleLanguageFileInfo.targetPath
                                        + " vmDirPath:" + targetDirPath);
                            }
                        }
                    } else if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_android_dir")) {
                        String sourceFilePath = languageUnzipDir + singleLanguageFileInfo.fileName;
                        String targetDirPath = GamePluginUtils.getExternalPluginPath(mContext, 0, packageName) + File.separator + singleLanguageFileInfo.targetPath;
                        LogUtil2.i(TAG, "handleSingleLanguageFileInfo ANDROID_DATA_DIR_TYPE "
                                + " sourceFilePath = " + sourceFilePath
                                + ", targetPath = " + singleLanguageFileInfo.targetPath + " targetFilePath:" + targetDirPath);
                        // With deletePrevious set to true, only target files with the same
                        // relative path as a source file are deleted. Other files already in the
                        // target directory survive.
                        copyDirInMain(sourceFilePath, singleLanguageFileInfo, handleSingleLanguageFileResult, targetDirPath, true);
                    }
                }
            }
            handleSingleLanguageFileResults.add(handleSingleLanguageFileResult);
        }
        // The rules are applied once after the loop, using whatever entries succeeded, even when
        // other files failed.
        if (mUntiyRedirectRules != null && mUntiyRedirectRules.size() > 0) {
            int result = AppLifecycleProxy.getInstance().applyRedirectRules(0, packageName, mUntiyRedirectRules);
            LogUtil2.i(TAG, "handleSingleLanguageFileInfo "
                    + "VM_DATA_PATH_TYPE "
                    + "  result:" + result + ", pkg:" + packageName + ", unityRedirectRules = " + mUntiyRedirectRules);
        }
        return handleSingleLanguageFileResults;
    }

    /**
     * fileName must never contain a ".." segment. targetPath is checked only for types other than
     * "path_type_data_vm" and "path_type_dir_vm", because those two build their target from
     * fileName and not from targetPath.
     */
    private static boolean isContainedRelativePath(LanguageParseInfo.SingleLanguageFileInfo info) {
        if (hasParentSegment(info.fileName)) {
            return false;
        }
        boolean targetIsFilePath = !TextUtils.equals(info.targetPathType, "path_type_data_vm")
                && !TextUtils.equals(info.targetPathType, "path_type_dir_vm");
        return !targetIsFilePath || !hasParentSegment(info.targetPath);
    }

    /**
     * A null path counts as clean. The path is split on both '/' and '\', and only an exact ".."
     * segment matches. For example, "res/../x" returns true, while "..lang/x" returns false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 递归删除源目录中每个文件在目标目录中对应的文件
     *
     * @param srcFilePath    原始文件路径
     * @param srcPathPrefix  原始路径前缀
     * @param parentNameKey  目标文件夹路径，为空时不处理
     * @param destPathPrefix 复制过来的目标文件夹前缀
     */
    private void deleteMatchingFiles(String srcFilePath, String srcPathPrefix, String parentNameKey, String destPathPrefix) {
        // An empty parentNameKey stops the walk. Apart from this check, the value is never used.
        if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(parentNameKey)) {
            return;
        }
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            return;
        }

        if (srcFile.isFile()) {
            // String.replace swaps every literal occurrence of the source prefix. For example,
            // with srcPathPrefix "/u/lang/" and destPathPrefix "/d/t/", the file "/u/lang/a/b.txt"
            // maps to "/d/t/a/b.txt".
            String destFilePath = srcFilePath.replace(srcPathPrefix, destPathPrefix);
            LogUtil2.i(TAG, "clearDestFileOnly delete " +
                    "  srcFilePath:" + srcFilePath + ", destPath:" + destFilePath + ", srcPathPrefix = " + srcPathPrefix + ", destPathPrefix = " + destPathPrefix);
            File destFile = new File(destFilePath);
            if (destFile.exists()) {
                destFile.delete();
            }
        } else {
            // Directories are only recursed into. Only files are ever deleted on the destination
            // side, so destination directories remain even if they become empty.
            File[] list = srcFile.listFiles();
            if (list != null) {
                for (File file : list) {
                    String newPath = file.getAbsolutePath();
                    deleteMatchingFiles(newPath, srcPathPrefix, parentNameKey, destPathPrefix);
                }
            }
        }
    }

    /**
     * Neither the source's existence nor its MD5 is checked here. A positive response code maps to
     * 1, any other code to -4, and an unavailable assistant to -5.
     */
    private void copyFileInAssistant(Context mContext, String sourceFilePath, LanguageParseInfo.SingleLanguageFileInfo singleLanguageFileInfo, HandleSingleLanguageFileResult handleSingleLanguageFileResult, String targetFilePath) {
        LogUtil2.d(TAG, "copyInAssistance enter " +
                "sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                targetFilePath + " singleLanguageFileInfo:" +
                singleLanguageFileInfo + " handleSingleLanguageFileResult:" + handleSingleLanguageFileResult);
        if (PlatSdkHelper.isAssistantAvailable(mContext)) {
            ResponseData data = PlatSdkHelper.copyFileToAssistant(mContext, 0, sourceFilePath,
                    targetFilePath);
            LogUtil2.d(TAG, "copyInAssistance " +
                    "sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                    targetFilePath + " singleLanguageFileInfo:" +
                    singleLanguageFileInfo + " handleSingleLanguageFileResult:" + handleSingleLanguageFileResult + " responseData:" + data);
            if (data.code > 0) {
                handleSingleLanguageFileResult.result = 1;
            } else {
                handleSingleLanguageFileResult.result = -4;
            }
        } else {
            handleSingleLanguageFileResult.result = -5;
        }
    }

    private void copyFileInMain(String sourceFilePath, LanguageParseInfo.SingleLanguageFileInfo singleLanguageFileInfo, HandleSingleLanguageFileResult handleSingleLanguageFileResult, String targetFilePath) {
        boolean result;
        LogUtil2.d(TAG, "copyInMain enter " +
                "sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                targetFilePath + " singleLanguageFileInfo:" +
                singleLanguageFileInfo + " handleSingleLanguageFileResult:" + handleSingleLanguageFileResult);
        File sourceFile = new File(sourceFilePath);
        // A missing source gives -2, and the target is left untouched.
        if (!sourceFile.exists()) {
            handleSingleLanguageFileResult.result = -2;
            return;
        }
        File targetFile = new File(targetFilePath);
        boolean handleProcess = true;
        // When the existing target's MD5 equals the expected md5, the copy is skipped and the
        // entry is reported as 1.
        if (targetFile.exists()) {
            String targetFileMd5 = FileUtil.getFileMd5(targetFilePath);
            if (TextUtils.equals(targetFileMd5, singleLanguageFileInfo.md5)) {
                handleProcess = false;
            }
        }
        if (handleProcess) {
            // The copy is written to a sibling temp file with a timestamp suffix. This way the
            // real target is replaced only by a complete copy.
            String targetFilePathTemp = targetFilePath + "._temp_time" + System.currentTimeMillis();
            result = FileUtil.copyFile(sourceFilePath, targetFilePathTemp);
            LogUtil2.d(TAG, "copyInMain enter " +
                    "sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                    targetFilePath + " singleLanguageFileInfo:" +
                    singleLanguageFileInfo + " handleSingleLanguageFileResult:" + handleSingleLanguageFileResult
                    + " targetFilePathTemp:" + targetFilePathTemp + " result:" + result);
            // From here on, targetFile refers to the temp file, not the real target.
            targetFile = new File(targetFilePathTemp);
            if (result) {
                handleSingleLanguageFileResult.result = 1;
            } else {
                // A failed copy removes any partial temp file, so no stray "._temp_time" files are
                // left behind.
                if(targetFile.exists()){
                    targetFile.delete();
                }
                handleSingleLanguageFileResult.result = -4;
            }
            File targetFileRealPath = new File(targetFilePath);
            // The old target is deleted before the rename, because File.renameTo onto an existing
            // file is platform-dependent.
            if (result && targetFileRealPath.exists()) {
                targetFileRealPath.delete();
            }
            // The rename decides the final code, overriding the value set just above. A successful
            // copy whose rename fails still ends as -4.
            boolean copyResult = result && targetFile.renameTo(targetFileRealPath);
            LogUtil2.d(TAG, "copyInMain enter " +
                    "sourceFilePath:" + sourceFilePath + " targetFilePath:" +
                    targetFilePath + " singleLanguageFileInfo:" +
                    singleLanguageFileInfo + " handleSingleLanguageFileResult:" + handleSingleLanguageFileResult
                    + " targetFilePathTemp:" + targetFilePathTemp + " copyResult:" + copyResult);

            if (copyResult) {
                handleSingleLanguageFileResult.result = 1;
            } else {
                handleSingleLanguageFileResult.result = -4;
            }
        } else {
            handleSingleLanguageFileResult.result = 1;
        }
    }

    /**
     * 在助手中把源目录下的文件逐个拷贝到目标目录
     */
    private void copyDirInAssistant(Context mContext, String sourceFilePath,
                                    LanguageParseInfo.SingleLanguageFileInfo singleLanguageFileInfo,
                                    HandleSingleLanguageFileResult handleSingleLanguageFileResult, String targetDirPath) {
        LogUtil2.d(TAG, "copyDirInAssistance enter " +
                "sourceFilePath:" + sourceFilePath + " targetDirPath:" +
                targetDirPath + " singleLanguageFileInfo:" +
                singleLanguageFileInfo + " handleSingleLanguageFileResult:" + handleSingleLanguageFileResult);
        if (PlatSdkHelper.isAssistantAvailable(mContext)) {
            //助手环境可用处理
            File sourceFile = new File(sourceFilePath);
            // The source must be an existing directory, otherwise the result is -2.
            if (sourceFile.exists() && sourceFile.isDirectory()) {
                // Only the direct children are sent, each to targetDirPath/name. The result starts
                // at 1 and the first failing response sets -4 and stops the loop, leaving earlier
                // copies in place. An empty or unlistable directory gives 1.
                File[] files = sourceFile.listFiles();
                handleSingleLanguageFileResult.result = 1;
                if (files != null) {
                    for (File file : files) {
                        ResponseData responseData = PlatSdkHelper.copyFileToAssistant(mContext,
                                0, file.getAbsolutePath(),
                                targetDirPath + File.separator + file.getName());
                        if (responseData.code <= 0) {
                            handleSingleLanguageFileResult.result = -4;
                            LogUtil2.e(TAG, "copyDirInAssistance copy file failed");
                            break;
                        }
                    }
                }
                LogUtil2.d(TAG, "copyDirInAssistance final " +
                        "sourceFilePath:" + sourceFilePath + " targetDirPath:" +
                        targetDirPath + ",handleSingleLanguageFileResult:" + handleSingleLanguageFileResult);
            } else {
                handleSingleLanguageFileResult.result = -2;
            }
        } else {
            handleSingleLanguageFileResult.result = -5;
            LogUtil2.d(TAG, "copyDirInAssistance " +
                    "RESULT_ERROR_SINGLE_ASSISTANT_NOT_AVAILABLE " +
                    "sourceFilePath:" + sourceFilePath + " targetDirPath:" +
                    targetDirPath);
        }
    }

    private void copyDirInMain(String sourceFilePath,
                               LanguageParseInfo.SingleLanguageFileInfo singleLanguageFileInfo,
                               HandleSingleLanguageFileResult handleSingleLanguageFileResult, String targetDirPath, boolean deletePrevious) {
        LogUtil2.d(TAG, "copyDirInMain enter " +
                "sourceFilePath:" + sourceFilePath + " targetDirPath:" +
                targetDirPath + " singleLanguageFileInfo:" +
                singleLanguageFileInfo + " handleSingleLanguageFileResult:" + handleSingleLanguageFileResult);
        File sourceFile = new File(sourceFilePath);
        // A missing source gives -2 before anything in the target is removed.
        if (!sourceFile.exists()) {
            handleSingleLanguageFileResult.result = -2;
            return;
        }
        File targetFile = new File(targetDirPath);
        if (targetFile.exists()) {
            // Both prefixes are given a trailing separator so that the literal replace in
            // deleteMatchingFiles maps relative paths exactly. Without it, "/a/lang" would also
            // match inside "/a/language".
            if (deletePrevious) {
                //只删除与源目录中文件对应的目标文件，不清空整个目标目录
                deleteMatchingFiles(sourceFilePath, sourceFilePath + (sourceFilePath.endsWith(File.separator) ? "" : File.separator), targetDirPath, targetDirPath + (targetDirPath.endsWith(File.separator) ? "" : File.separator));
            }else {
                FileUtil.deleteRecursively(targetFile);
            }
        }
        // The target directory is recreated because a full delete may just have removed it.
        targetFile.mkdirs();
        try {
            LogUtil2.e(TAG, "copyDirInMain: sourceFilePath=" + sourceFilePath + ", targetDirPath = " + targetDirPath);
            // Commons IO copies the whole tree into the target, merging with anything still there.
            // Any Throwable, including errors, becomes -4.
            org.apache.commons.io.FileUtils.copyDirectory(sourceFile, targetFile);
            handleSingleLanguageFileResult.result = 1;
        } catch (Throwable e) {
            e.printStackTrace();
            handleSingleLanguageFileResult.result = -4;
            LogUtil2.e(TAG, "copyDirInMain: ex=" + e.toString());
        }
    }


    /**
     * The first entry that is not 1 makes the method return -10. An empty list yields 1.
     */
    public int checkCopyResults(List<HandleSingleLanguageFileResult> handleSingleLanguageFileResults) {
        boolean success = true;
        for (HandleSingleLanguageFileResult handleSingleLanguageFileResult : handleSingleLanguageFileResults) {
            if (handleSingleLanguageFileResult.result != 1){
                success = false;
                LogUtil2.e(TAG, "checkCopyAllFileResult success:" + success + " " +
                        "handleSingleLanguageFileResult:" + handleSingleLanguageFileResult);
                break;
            }
        }
        LogUtil2.e(TAG, "checkCopyAllFileResult success:" + success+ " " +
                "handleSingleLanguageFileResults:" + handleSingleLanguageFileResults);
        return success ? 1 : -10;
    }

    private void clearOldVersionFiles(Context mContext, String packageName, LanguageParseInfo
            parseInfo, final List<LanguageParseInfo.SingleLanguageFileInfo>
                                              singleLanguageFileInfos){
        LogUtil2.e(TAG, "clearOldFiles pkg:" + packageName);
        // Null or empty input is ignored, so nothing is deleted.
        if (parseInfo == null || singleLanguageFileInfos == null || singleLanguageFileInfos.size() == 0) {
            return;
        }
        boolean isInstallExternal = GamePluginUtils.isInstallPositionExternal(mContext, packageName, 0);
        for (LanguageParseInfo.SingleLanguageFileInfo singleLanguageFileInfo : singleLanguageFileInfos) {
            if (isInstallExternal) {
                // Only "path_type_dir_vm" entries are versioned, so they are the only ones pruned.
                // The listed parent is the directory without the verCode segment, rewritten to the
                // process package name as during the copy.
                if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_dir_vm")) {
                    String vmDirPath = mContext.getFilesDir() + File.separator + singleLanguageFileInfo.fileName;
                    vmDirPath = vmDirPath.replaceAll(mContext.getPackageName(), ArchCompatManager.getInstance(mContext).getProcessPackageName());
                    JSONArray resultJsonArray = PlatSdkHelper.listFilesFromAssistant(mContext, vmDirPath);
                    LogUtil2.e(TAG, "clearOldFiles isInAssistance pkg:" + packageName + " parentDir:" + vmDirPath);
                    LogUtil2.e(TAG, "clearOldFiles isInAssistance resultJsonArray:" + resultJsonArray);
                    if (resultJsonArray != null) {
                        for (int index = 0; index < resultJsonArray.length(); index++) {
                            JSONObject jsonChild = resultJsonArray.optJSONObject(index);
                            // Only entries whose file_type is 2 and that have a non-empty
                            // file_path are considered. A null JSON child would throw here, and
                            // intercept reports that as -10.
                            String path = jsonChild.optString("file_path");
                            int fileType = jsonChild.optInt("file_type");
                            if (fileType == 2 && !TextUtils.isEmpty(path)) {
                                int version = 0;
                                // The version is the last path segment. A name that does not parse
                                // stays 0 and is never deleted.
                                int idx = path.lastIndexOf(File.separator);
                                String strVer = null;
                                if (idx >= 0 && idx < path.length() - 1) {
                                    strVer = path.substring(idx + 1);
                                    try {
                                        version = Integer.parseInt(strVer);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                LogUtil2.e(TAG, "clearOldFiles version:" + version + ", current verCode = " + parseInfo.verCode + ", strVer = " + strVer + ", idx = " + idx + " path:" + path);
                                // Deletion requires a positive version different from verCode. For
                                // example, with verCode 12 and children "11", "12" and "tmp", only
                                // "11" is deleted.
                                if (version > 0 && version != parseInfo.verCode){
                                    //旧的资源，清理掉
                                    PlatSdkHelper.deleteFileFromAssistant(mContext,0, packageName, path, ArchCompatManager.getInstance(mContext).getProcessPackageName());
                                }
                            }
                        }
                    }
                }
            } else {
                // This is the local equivalent of the pruning above, working directly on
                // <filesDir>/fileName.
                if (TextUtils.equals(singleLanguageFileInfo.targetPathType, "path_type_dir_vm")) {
                    String vmDirPath = mContext.getFilesDir() + File.separator + singleLanguageFileInfo.fileName;
                    LogUtil2.e(TAG, "clearOldFiles pkg:" + packageName + " parentDir:" + vmDirPath);
                    File vmDirPathFile =new File(vmDirPath);
                    if (vmDirPathFile.exists() && vmDirPathFile.isDirectory()){
                        File [] files = vmDirPathFile.listFiles();
                        if (files != null){
                            for (File file : files){
                                // Only subdirectories are candidates, so loose files in the parent
                                // directory are kept.
                                if (file.isDirectory()){
                                    String path = file.getAbsolutePath();
                                    int version = 0;
                                    int idx = path.lastIndexOf(File.separator);
                                    String strVer = null;
                                    if (idx >= 0 && idx < path.length() - 1) {
                                        strVer = path.substring(idx + 1);
                                        try {
                                            version = Integer.parseInt(strVer);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    LogUtil2.e(TAG, "clearOldFiles version:" + version + ", current verCode = " + parseInfo.verCode + ", strVer = " + strVer + ", idx = " + idx + " path:" + path);
                                    // This applies the same rule as the assistant branch, deleting
                                    // the whole old version directory recursively.
                                    if (version > 0 && version != parseInfo.verCode){
                                        //旧的资源，清理掉
                                        FileUtil.deleteRecursively(file);
                                    }
                                }

                            }
                        }
                    }

                }
            }
        }
    }

}
