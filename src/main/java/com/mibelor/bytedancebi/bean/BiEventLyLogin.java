package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * Result of a login through the game SDK.
 */
public class BiEventLyLogin extends AppBaseInfo {
    public String is_succeed;
    public String is_register;
}
