package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * Activation of the app on this device.
 */
public class BiEventDeviceActivate extends AppBaseInfo {
}
