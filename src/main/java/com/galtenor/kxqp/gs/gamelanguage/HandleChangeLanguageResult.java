/*
 * Cleans up after a language change, given the chain's response. It deletes the downloaded file
 * and the unzip directory named in the request, then resets the package's stored download record,
 * then reports the outcome when the request carries parse info. The outer class only unpacks the
 * response and hands each step to a ResultHandler built with the same context.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.gs.helper.BiMainJarUploadHelper;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

public class HandleChangeLanguageResult {
    private ResultHandler mResultHandler;
    private Context mContext;

    public HandleChangeLanguageResult(Context context) {
        this.mContext = context;
        this.mResultHandler = new ResultHandler(context);
    }

    public static class ResultHandler {
        private Context context;

        public ResultHandler(Context context) {
            this.context = context;
        }

        /**
         * This constructor leaves context null. updateData reads that field, while clearAllFile
         * and upload do not.
         */
        public ResultHandler() {
        }

        /**
         * Each path is skipped when StringUtils.isEmpty reports it empty, so a request without files
         * deletes nothing.
         */
        public void clearAllFile(String savePath, String dirPath) {
            if (!StringUtils.isEmpty(savePath)) {
                FileUtil.deleteFile(savePath);
            }

            if (!StringUtils.isEmpty(dirPath)) {
                FileUtil.deleteFile(dirPath);
            }
        }

        /**
         * Returns at once for an empty package name. Otherwise it reads and rewrites the package's
         * LanguagePackageInfo inside one database transaction, so the read and the write happen
         * together. A package with no stored record is left unchanged.
         */
        public void updateData(String targetAppPkg) {
            final String pkg = targetAppPkg;
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            AppRepository repository = AppRepository.getInstance(context);

            repository.getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    LanguagePackageInfo languagePackageInfo = AppRepository.getInstance(context).getLanguagePackageInfo(pkg);
                    if (languagePackageInfo != null) {
                        // Sets progress, position and size back to 0 and the status to 1 before
                        // the row is written back.
                        languagePackageInfo.downloadProgress = 0;
                        languagePackageInfo.downloadStatus = 1;
                        languagePackageInfo.currentPos = 0;
                        languagePackageInfo.size = 0;
                        AppRepository.getInstance(context).updateLanguagePackageInfo(languagePackageInfo);
                    }
                }
            });
        }

        /**
         * Reports only for a positive result, so 0 and the chain's end value of -1 send nothing.
         * isOriginal picks the action code (7 or 6) and the label for both reports. The dialog
         * event is sent only when the package resolves to a known app.
         */
        public void upload(Context context, int result, boolean isOriginal, String targetAppPkg) {
            if (result > 0) {
                StatisticsManager2.getInstance().reportUserAction(context.getApplicationContext(), 165000, isOriginal ? 7 : 6, isOriginal ? "清除汉化完成" : "汉化完成", targetAppPkg);
                if (!TextUtils.isEmpty(targetAppPkg)) {
                    GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(targetAppPkg);
                    if (app != null) {
                        BiMainJarUploadHelper.getInstance().uploadDialogShowEvent(isOriginal ? "完成清除汉化" : "完成汉化", app);
                    }
                }
            }
        }
    }


    /**
     * Logs the response, then runs cleanup, the record reset and the report in that order. It
     * returns this so calls can be chained.
     */
    public HandleChangeLanguageResult handle(GameLanguageChangeResponse gameLanguageChangeResponse) {
        LogUtil.e("HandleChangeLanguageResult", "handle gameLanguageChangeResponse:" + gameLanguageChangeResponse);
        // A null response or a null request leaves only the log line.
        if (gameLanguageChangeResponse != null && gameLanguageChangeResponse.request != null) {
            //清除所有文件和文件路径
            mResultHandler.clearAllFile(gameLanguageChangeResponse.request.getPath(), gameLanguageChangeResponse.request.getUnzipDirPath());
            //更新数据库
            mResultHandler.updateData(gameLanguageChangeResponse.request.getPackageName());

            // Without parse info there is no isOriginal flag, so reporting is skipped while
            // cleanup has still happened.
            if (gameLanguageChangeResponse.request.getLanguageParseInfo() != null) {
                //上报
                mResultHandler.upload(mContext, gameLanguageChangeResponse.result, gameLanguageChangeResponse.request.getLanguageParseInfo().isOriginal(), gameLanguageChangeResponse.request.getPackageName());
            }
        }

        return this;
    }
}
