// Stand-in for the TRTC SDK's camera2 capture callback (com.tencent.liteav.videoproducer.capture), which no registry
// serves: the one member the app's CaptureResultTask calls.
package com.tencent.liteav.videoproducer.capture.task;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public interface CaptureCallback {

    void onCaptureCompleted(TotalCaptureResult result, CaptureRequest request);
}
