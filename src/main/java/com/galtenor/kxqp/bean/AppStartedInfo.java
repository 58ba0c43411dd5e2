/*
 * Records one app launch (package, name, time, source and type), with startCount beginning at 1
 * and appFrom and appOrGame at -1.
 */
package com.galtenor.kxqp.bean;

/**
 * 用于保存app每一次启动的一些信息
 */

public class AppStartedInfo {
    public String packageName;
    public int startCount = 1;
    public long startTime;
    public String appName;
    public int appFrom = -1;
    public int appOrGame = -1;
}
