package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * First start of the app on a new device.
 */
public class BiEventDeviceNew extends AppBaseInfo {
}
