/*
 * Records the result of an APK version check: an update flag, a RESULT_* code, old and new version
 * numbers, a package and a file path. The setUpdateInfo overloads mark the result as needing an
 * update. getUpdateType compares two such results and returns one of the second group of
 * constants: NO_UPDATE, NATIVE_UPDATE, SERVER_UPDATE or FORCE_UPDATE_POSITION_ERROR.
 */
package com.galtenor.kxqp.gs.bean;

public class CheckApkVersionUpdateResult {
    // 正常
    public static final int RESULT_NORMAL = 0;
    // 强制更新
    public static final int RESULT_FORECE_UPDATE = 1;
    //普通更新，可选更新
    public static final int RESULT_NORMAL_UPDATE = 2;
    //强制更新机型未匹配
    public static final int RESULT_FORCE_UPDATE_POSITION_ERROR = 3;

    //不需要更新
    public static final int NO_UPDATE = 0;
    //本地升级
    public static final int NATIVE_UPDATE = 1;
    //服务器升级
    public static final int SERVER_UPDATE = 2;
    //强制更新机型未匹配
    public static final int FORCE_UPDATE_POSITION_ERROR = 3;

    public boolean update = false;
    public int result;
    public int new_version;
    public int old_version;
    public String pkg;
    public String file_path;

    @Override
    public String toString() {
        return "CheckApkVersionUpdateResult{" +
                "update=" + update +
                ", result=" + result +
                ", new_version=" + new_version +
                ", old_version=" + old_version +
                ", pkg='" + pkg + '\'' +
                '}';
    }

    /**
     * Both overloads set update to true. This one leaves new_version as it was (0 unless set
     * earlier), and getUpdateType compares that value.
     */
    public void setUpdateInfo(int result) {
        this.result = result;
        this.update = true;
    }

    public void setUpdateInfo(int result, int new_version) {
        this.result = result;
        this.new_version = new_version;
        this.update = true;
    }

    /**
     * 服务器和本地都需要更新的处理
     */
    public static int getUpdateType(CheckApkVersionUpdateResult apkUpdate, CheckApkVersionUpdateResult apkServerResult) {
        // The checks run in order and the first match wins, so a force or position-error result in
        // apkUpdate overrides any version in apkServerResult. Both arguments must be non-null.
        // Example: apkUpdate has update=true, result=2, new_version=5. If apkServerResult has
        // update=true and new_version=7, then 7 > 5 gives NATIVE_UPDATE. If its new_version is 5,
        // the third branch gives SERVER_UPDATE. If both update flags are false, the result is
        // NO_UPDATE.
        if (apkUpdate.update && apkUpdate.result == RESULT_FORECE_UPDATE) {
            return SERVER_UPDATE; // 当apk需要强制更新时
        }
        if (apkUpdate.update && apkUpdate.result == RESULT_FORCE_UPDATE_POSITION_ERROR) {
            return FORCE_UPDATE_POSITION_ERROR; // 当apk需要强制更新,但是手机型号不匹配
        }
        if (apkUpdate.update && apkServerResult.update && apkServerResult.new_version > apkUpdate.new_version) {
            return NATIVE_UPDATE;
        } else if (apkServerResult.update && !apkUpdate.update) { // 本地更新信息中未指定版本需要更新，使用新版
            return NATIVE_UPDATE;
        } else if (apkUpdate.update){
            return SERVER_UPDATE;
        }
        return NO_UPDATE;
    }
}
