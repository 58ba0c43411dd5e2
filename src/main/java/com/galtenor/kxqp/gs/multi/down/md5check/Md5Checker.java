/*
 * A FileChecker singleton, held in a lazily loaded holder class, that gives a failing file a
 * second chance. It runs FileUtil.decodeFile on the path, repeats the base check and returns that
 * second result.
 */
package com.galtenor.kxqp.gs.multi.down.md5check;

import android.util.Log;

import com.android.app.network.multi.down.check.FileChecker;
import com.android.app.network.multi.down.core.DownloadInfo;
import com.galtenor.kxqp.util.FileUtil;

public class Md5Checker extends FileChecker {

    public static class InstanceHolder {
        static final Md5Checker INSTANCE = new Md5Checker();
    }

    public static Md5Checker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean check(DownloadInfo downloadInfo,String filePath){
        boolean check=super.check(downloadInfo, filePath);
        if (!check) {
            FileUtil.decodeFile(filePath);
            Log.d("Md5Check", "check: "+"Md5Check "+downloadInfo+"\t"+filePath);
            check=super.check(downloadInfo, filePath);
        }
        return check;
    }
}
