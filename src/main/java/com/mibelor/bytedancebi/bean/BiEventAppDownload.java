package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * describe: 应用下载
 */
public class BiEventAppDownload extends AppBaseInfo {
    /**
     * 是否启动成功
     * 可变 /
     * 启动成功-是/否
     */
    public String is_start;
    /**
     * 是否下载成功/安装成功
     * 可变 /
     * 下载失败-否/暂停/删除
     * 安装失败-否；成功-是
     */
    public String is_succeed;
    /**
     * 游戏安装失败时 不超过30字符
     */
    public String wrong_type;
    /**
     * 当前状态
     * 可变 /
     * “插件安装” “0%”到“99%”“下载”“安装”时填此项为当前展示状态
     */
    public String current_situation;
    /**
     * 可变
     */
    public String dialog_name;
    /**
     * 发起下载的应用名称
     */
    public String originating_app_name;

    /**
     * 不超过20字节
     * 下载持续时长
     */
    public long duration;

    /**
     * 不超过10字节
     * 安装持续时长
     */
    public long game_install_duration;
    /**
     * 下载文件类型
     */
    public String file_type;
    /**
     * 是否为更新
     */
    public String is_update;
    /**
     * 游戏类型
     */
    public String game_type;
}
