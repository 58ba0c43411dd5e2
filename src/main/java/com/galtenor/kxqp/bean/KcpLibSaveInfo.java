package com.galtenor.kxqp.bean;

/**
 * The KCP library last downloaded: its md5, version and whether it is in use. KcpLibHelper and
 * CheckKcpToDownloadManager store it as JSON (kcp_md5, kcp_ver, kcp_enable).
 */
public class KcpLibSaveInfo {
    public String md5;
    public long ver;
    public boolean currentKcpEnable;
}
