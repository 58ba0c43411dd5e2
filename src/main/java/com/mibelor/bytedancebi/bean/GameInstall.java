package com.mibelor.bytedancebi.bean;

/**
 * 游戏安装扣点表
 */
public class GameInstall extends BiEventAppImport {

    /**
     * InstallSituation gives the three stages of one install. The ImportType and InstallSource
     * nested types and install_source are inherited from BiEventAppImport.
     */
    public interface InstallSituation {
        String START = "安装发起";
        String INSTALL_SUCCESS = "安装成功";
        String INSTALL_FAIL = "安装失败";
    }

    /**
     * 业务类型
     */
    public String business_type;

    /**
     * 游戏标签
     * 增：云端游戏；
     * 善：本机游戏；
     */
    public String game_tag;

    /**
     * 安装情况
     * 安装发起；
     * 安装成功；
     * 安装失败；
     */
    public String install_situation;

    /**
     * 失败原因
     * 备注：安装失败需要上报
     */
    public String failure_reason;


}
