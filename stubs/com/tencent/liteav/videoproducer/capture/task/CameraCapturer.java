// Stand-in for the TRTC SDK's camera capturer (com.tencent.liteav.videoproducer.capture), which no registry serves:
// only the members the app's capture tasks call; there is no camera behind it.
package com.tencent.liteav.videoproducer.capture.task;

public class CameraCapturer {

    private boolean stopped;

    /** Orders two {width, height} sizes by their area. */
    public static int compareSizeByArea(int[] lhs, int[] rhs) {
        return Long.signum((long) lhs[0] * lhs[1] - (long) rhs[0] * rhs[1]);
    }

    /** Ends the capture: nothing is captured after this. */
    public void onStop() {
        stopped = true;
    }
}
