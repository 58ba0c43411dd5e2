/*
 * Base decorate for game downloads whose callbacks only delegate to DownloadDecorate. It also
 * defines GameRecord, a DownloadRecord view that keeps an index and a package name in the record's
 * JSON extra. Subclasses build a GameRecord variant from each DownloadInfo.record to read those
 * two values, and buildInfo writes them back.
 */
package com.galtenor.kxqp.gs.multi.down.decorate;

import com.android.app.network.multi.down.DownloadManager2;
import com.android.app.network.multi.down.core.DownloadDecorate;
import com.android.app.network.multi.down.core.DownloadInfo;
import com.android.app.network.multi.down.core.DownloadRecord;
import com.galtenor.kxqp.gs.multi.down.md5check.Md5Checker;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDecorate extends DownloadDecorate {
    @Override
    public void whenDownLoadChanged(DownloadInfo src, DownloadInfo modified) {
        super.whenDownLoadChanged(src, modified);
    }

    @Override
    public void whenDownLoadStart(DownloadInfo downloadInfo) {
        super.whenDownLoadStart(downloadInfo);
    }

    @Override
    public void whenDownLoadAdded(DownloadManager2 downloadManager2, DownloadInfo downloadInfo) {
        super.whenDownLoadAdded(downloadManager2, downloadInfo);
    }

    @Override
    public void notifyProgressChange(DownloadInfo downloadInfo, long currentProgress) {
        super.notifyProgressChange(downloadInfo, currentProgress);
    }

    @Override
    public void whenDownLoadPause(DownloadInfo downloadInfo) {
        super.whenDownLoadPause(downloadInfo);
    }

    @Override
    public void whenDownLoadCompleted(DownloadInfo downloadInfo) {
        super.whenDownLoadCompleted(downloadInfo);
    }

    public GameDecorate() {
    }

    @Override
    protected String getType() {
        return "game";
    }

    public static class GameRecord extends DownloadRecord {
        public String getPkgName() {
            return pkgName;
        }

        protected int index;
        protected String pkgName;

        public GameRecord() {
            this(null);
        }

        /**
         * Copies the source record's fields into this object, then fills index and pkgName from
         * the copied extra. The checker name, type and mode are set afterwards, so they replace
         * whatever was copied, and subclasses overwrite type again.
         */
        public GameRecord(DownloadRecord downloadInfo) {
            if (downloadInfo != null) {
                downloadInfo.copyTo(this);
                parseJson(extra);
            }
            checkerName = Md5Checker.getInstance().getName();
            type = "game";
            mode = 1;
        }

        /**
         * Replaces extra entirely: index 3 and pkg "a.b" give {"index":3,"pkg":"a.b"}. It returns
         * this so the call can be chained after construction.
         */
        public GameRecord buildInfo(int index, String pkgName) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("index", index);
                jsonObject.put("pkg", pkgName);
                extra = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * A missing index becomes -1 and a missing pkg becomes an empty string. Malformed JSON is
         * printed and leaves both fields unchanged.
         */
        public void parseJson(String info) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(info);
                index = jsonObject.optInt("index", -1);
                pkgName = jsonObject.optString("pkg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
