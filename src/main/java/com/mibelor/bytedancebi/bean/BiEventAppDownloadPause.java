package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * A paused game download: why, and after how long.
 */
public class BiEventAppDownloadPause extends AppBaseInfo {
    public String stop_reason;
    public String stop_duration;
}
