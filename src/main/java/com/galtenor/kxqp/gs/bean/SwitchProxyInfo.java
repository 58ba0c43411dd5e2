package com.galtenor.kxqp.gs.bean;

/**
 * What a proxy switch for a game did: the node taken, its type and area, and whether it worked
 * (with the reason when it did not). Reported with the game's analytics events.
 */
public class SwitchProxyInfo {

    public String pkg;
    public String gameId;
    public String nodeId;
    public String nodeType;
    public String nodeArea;
    public String isSucceed;
    public String failureReason;
    public int state;

    @Override
    public String toString() {
        return "SwitchProxyInfo{pkg='" + pkg + "', gameId='" + gameId + "', nodeId='" + nodeId + "', nodeType='"
                + nodeType + "', nodeArea='" + nodeArea + "', isSucceed='" + isSucceed + "', failureReason='"
                + failureReason + "', state=" + state + "}";
    }
}
