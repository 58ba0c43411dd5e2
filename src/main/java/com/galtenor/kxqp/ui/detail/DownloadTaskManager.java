package com.galtenor.kxqp.ui.detail;

/**
 * 详情页的攻略修复订阅状态：是否有修复、是否已订阅
 */
public class DownloadTaskManager {
    public boolean fixAvailable;
    public boolean subscribed;

    /** 新的初始状态：无修复、未订阅 */
    public static DownloadTaskManager getInstance() {
        return new DownloadTaskManager();
    }

    /** 有修复且未订阅时，启动前先询问是否订阅 */
    public boolean shouldConfirm() {
        return fixAvailable && !subscribed;
    }
}
