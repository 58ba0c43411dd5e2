package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * 权限申请埋点
 */
public class BiEventPermission extends AppBaseInfo {

    /**
     * 权限分类
     */
    public String permission_classification;

    /**
     * 权限类型
     */
    public String permission_type;

    /**
     * 申请权限的结果
     */
    public String is_succeed;
}
