package com.android.app.util.device;

/**
 * Kinds of device the app reports: a phone, a car head unit, a PC window, a tablet, or another.
 */
public class DeviceInfo {

    public interface Type {
        int PHONE = 0;
        int CAR = 1;
        int PCW = 2;
        int PAD = 3;
        int OTHER = 4;
    }
}
