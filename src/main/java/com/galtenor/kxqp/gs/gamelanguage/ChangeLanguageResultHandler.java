/*
 * Finishes one language change run from the response the interceptor chain produced. It deletes
 * the downloaded package and its unzip directory, resets the package's language record, and, when
 * parsing got as far as a manifest, reports a positive result. ResultActions holds these three
 * steps so they can also be called on their own; handle runs them in that order and returns itself
 * for chaining.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

public class ChangeLanguageResultHandler {

    private Context context;

    /**
     * The same Context is kept for reportResult and handed to ResultActions for the database
     * steps.
     */
    public ChangeLanguageResultHandler(Context context) {
        this.context = context;
        actions = new ResultActions(context);
    }

    private ResultActions actions;

    public ChangeLanguageResultHandler handle(GameLanguageChangeResponse gameLanguageChangeResponse) {
        LogUtil2.e("HandleChangeLanguageResult","handle gameLanguageChangeResponse:"+gameLanguageChangeResponse);
        // A null response, or one without its request, is ignored, so nothing is deleted or reset.
        if (gameLanguageChangeResponse != null && gameLanguageChangeResponse.request != null) {
            // Cleanup runs for failures too; unzipDirPath is null when ParseInterceptor failed
            // before parsing, and the empty check in deletePaths skips it.
            actions.deletePaths(gameLanguageChangeResponse.request.getPath(), gameLanguageChangeResponse.request.getUnzipDirPath());
            actions.resetDownloadState(gameLanguageChangeResponse.request.getPackageName());
            // Reporting needs the parsed manifest to tell a restore of the original language from
            // a Chinese install, so it only happens once parsing succeeded.
            if (gameLanguageChangeResponse.request.getLanguageParseInfo() != null) {
                actions.reportResult(context, gameLanguageChangeResponse.result,
                        gameLanguageChangeResponse.request.getLanguageParseInfo().isOriginal(),
                        gameLanguageChangeResponse.request.getPackageName());
            }
        }
        return this;
    }

    public static class ResultActions {
        private Context context;

        public ResultActions(Context context) {
            this.context = context;
        }

        public ResultActions() {
        }

        //删除相关文件
        public void deletePaths(String filePath, String unZipPath) {
            // Each path is deleted independently, and an empty or null one is skipped.
            if (!StringUtils.isEmpty(filePath)) {
                FileUtil.deleteFile(filePath);
            }

            if (!StringUtils.isEmpty(unZipPath)) {
                FileUtil.deleteFile(unZipPath);
            }
        }


        /**
         * Progress, position and size go to 0 and status to 1 in one transaction; languageVersion
         * is kept, unlike LanguageExchangeManager.resetLanguage.
         */
        public void resetDownloadState(final String packageName) {
            // Without a package name there is no record to look up, so nothing is touched.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    LanguagePackageInfo languagePackageInfo = AppRepository.getInstance(context).getLanguagePackageInfo(packageName);
                    if (languagePackageInfo != null) {
                        languagePackageInfo.downloadProgress = 0;
                        languagePackageInfo.downloadStatus = 1;
                        languagePackageInfo.currentPos = 0;
                        languagePackageInfo.size = 0;
                        AppRepository.getInstance(context).updateLanguagePackageInfo(languagePackageInfo);
                    }
                }
            });
        }

        public void reportResult(Context context, int result, boolean original, String packageName) {
            // Only results above zero are reported; every failure code ParseInterceptor returns is
            // negative.
            if (result > 0) {
                // The event sub-code is 7 with its own label when the original language was
                // restored, and 6 for the Chinese pack.
                StatisticsManager2.getInstance().reportEvent(
                        context.getApplicationContext(),
                        165000,
                        original ? 7 : 6,
                        original ? "清除汉化完成" : "汉化完成",
                        packageName
                );
                // The BiUploadHelper report needs the installed app record; for an empty or
                // unknown package only the statistics event is sent.
                if (!TextUtils.isEmpty(packageName)) {
                    GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
                    if (appInfo != null) {
                        BiUploadHelper.getInstance().reportDialogShowForApp(original ? "完成清除汉化" : "完成汉化", appInfo);
                    }
                }

            }
        }
    }
}
