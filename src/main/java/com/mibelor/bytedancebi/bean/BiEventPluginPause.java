package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * Downloads of the plug-in were paused: why, and after how long.
 */
public class BiEventPluginPause extends AppBaseInfo {
    public String stop_reason;
    public String stop_duration;

    public static class Reason {
        public static final String REASON_DEFAULT = "自动暂停";
    }
}
