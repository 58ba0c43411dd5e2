/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: a call record in a chat (an audio or video call invitation sent as IM signaling).
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;

import org.json.JSONObject;

/**
 * The call type comes from the signaling data's "call_type": 1 audio, 2 video, 0 unknown.
 */
public class CallingMessageBean extends TUIMessageBean {
    public static final int CALL_TYPE_AUDIO = 1;
    public static final int CALL_TYPE_VIDEO = 2;
    private int callType;

    /** Whether the message is a call invitation sent as signaling. */
    public static boolean isCallingMessage(V2TIMMessage message) {
        return signalingData(message) != null;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = signalingData(v2TIMMessage);
        callType = 0;
        if (data != null) {
            try {
                callType = new JSONObject(data).optInt("call_type", 0);
            } catch (Exception ignored) {
                // not JSON: the call type stays unknown
            }
        }
        setExtra(callType == CALL_TYPE_VIDEO ? "[Video call]" : "[Voice call]");
    }

    public int getCallType() {
        return callType;
    }

    private static String signalingData(V2TIMMessage message) {
        V2TIMSignalingInfo info = V2TIMManager.getSignalingManager().getSignalingInfo(message);
        return info == null ? null : info.getData();
    }
}
