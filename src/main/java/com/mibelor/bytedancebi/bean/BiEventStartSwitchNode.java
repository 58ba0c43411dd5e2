/*
 * An event bean for a server node switch that adds the target node's ID, address and type, the
 * outcome, the dialog, the failure reason, state, process, the auto-switch flag, the duration and
 * the node's function to the fields inherited from AppBaseInfo.
 */
package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * describe:开始切换服务器
 */
public class BiEventStartSwitchNode extends AppBaseInfo {
    /**
     * 唯一标识节点的ID，在节点列表文档中规范，否则用加速服务器名称,不超过50字节
     * 切换后的区服名称
     */
    public String after_node_ID;
    /**
     * 切换后的区服地址,不超过50字节
     */
    public String after_node_app_area;
    /**
     * 加速/下载,不超过10字节
     */
    public String after_node_type;
    /**
     * 切换是否成功,不超过10字节
     */
    public String is_succeed;
    /**
     * 在启动加速器页面环节切换节点"按钮位置","在选服器页面环节切换节点"按钮位置","启动SDK启动加速器“按钮位置
     * 不超过50字节
     */
    public String dialog_name;/*swtich_api)弹窗名称*/
    /**
     * 节点切换连接失败时运用
     * 不超过20字节
     */
    public String switch_failure_reason; /*swtich_api)错误原因*/

    public String current_situation; /*nodeping)当前状态*/
    /**
     * 不超过50字节
     */
    public String process_of_node;
    /**
     * 加速自动切换服务器上报
     */
    public String is_auto_change;
    /**
     * 加速自动切换服务器上报
     */
    public int switch_duration;
    /**
     * 切换节点所属功能（下载/谷歌账号登录）
     */
    public String node_function;
}
