package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * A measured download speed (KB/s) and where it was measured.
 */
public class BiEventVelocityMeasurement extends AppBaseInfo {
    public String measurement_local;
    public int measurement_speed;
}
