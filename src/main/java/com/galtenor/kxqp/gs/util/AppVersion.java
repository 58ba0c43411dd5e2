package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.info.DataInfo;

/**
 * The channel this build was shipped in: its main channel id and sub channel id, under the names
 * the callers read them by. Read from DataInfo when the class is first used.
 */
public class AppVersion {

    public static int mainChId = DataInfo.getMainChId();
    public static int subChId = DataInfo.getSubChId();

    public static int curMainChId = mainChId;
    public static int otherMainChId = mainChId;
    public static int mainChannel = mainChId;
    public static int version = mainChId;
    public static int versionCode = mainChId;
    public static int altVersionCode = mainChId;

    public static int otherSubChId = subChId;
    public static int altSubChannel = subChId;
    public static int subChannel = subChId;
    public static int channel = subChId;
    public static int channelCode = subChId;
}
