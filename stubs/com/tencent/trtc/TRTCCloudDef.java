// Stand-in for the TRTC real-time audio SDK's definitions class (com.tencent.trtc.TRTCCloudDef):
// the served SDK needs a screen-capture module that no registry serves. Only the volume report
// type that the voice room reads is here.
package com.tencent.trtc;

public class TRTCCloudDef {

    /** One speaker's volume in a volume report: the user and a level from 0 to 100. */
    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
