/*
 * Stand-in for the vivo push SDK, which no registry serves. Push from vivo is not available here:
 * the device is never reported as supported and turning push on answers a failure state.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
