/*
 * A plain record of a plugin or game download and install step, with file, success flag, duration,
 * progress, error type, start flag, reason and speed fields. It does not extend AppBaseInfo, so it
 * carries none of the shared page fields.
 */
package com.mibelor.bytedancebi.bean;

/**
 * describe: 插件下载安装 | 游戏下载安装
 */
public class BiEventPluginDownloadAndInstall {

    /**
     * 字符串 不超过1000字节
     */
    public String installation_file;
    /**
     * true    false
     */
    public String is_succeed;
    /**
     * 不超过10字节 毫秒  时间差
     */
    public long kit_duration;
    /**
     * 状态为未开始时为0；下载和安装状态为0%到99 %时为0-99  成功为100%，失败为-1
     * 不常变
     */
    public String current_situation;

    /**
     * 字符串 不超过20字节
     */
    public String wrong_type;
    /**
     * 是否启动
     */
    public String is_start;

    /**
     * 业务定制的安装错误类型
     */
    public static class InstallError {
        /**
         * The install error value for a plugin failure, meant for wrong_type.
         */
        public static final String ERROR_PLUGIN = "error_plugin";
    }

    @Override
    public String toString() {
        // The text starts with a name other than the class name, so searching logs needs that
        // prefix; it covers every field, including the two declared below.
        return "BiPluginDownloadAndInstall{" +
                "current_situation='" + current_situation + '\'' +
                ", installation_file='" + installation_file + '\'' +
                ", is_succeed='" + is_succeed + '\'' +
                ", kit_duration=" + kit_duration +
                ", wrong_type='" + wrong_type + '\'' +
                ", is_start='" + is_start + '\'' +
                ", specific_reason='" + specific_reason + '\'' +
                ", download_speed=" + download_speed +
                '}';
    }
    /**
     * 具体原因
     */
    public String specific_reason;
    /**
     * 下载速度
     */
    public int download_speed;
}
