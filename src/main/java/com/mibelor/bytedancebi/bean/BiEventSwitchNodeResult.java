package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * Result of switching a game's acceleration node.
 */
public class BiEventSwitchNodeResult extends AppBaseInfo {
}
