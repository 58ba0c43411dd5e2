package com.mibelor.bytedancebi.timing;

public class Stopwatch {


    public long startTime;

    public long elapsedTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * With no pending start, including a second stop in a row, elapsedTime becomes 0.
     */
    public void stop() {
        if (startTime > 0) {
            elapsedTime = System.currentTimeMillis() - startTime;
            startTime = 0;
        } else {
            elapsedTime = 0;
        }
    }

    /**
     * Starts a new measurement from now, dropping the time measured so far.
     */
    public void reset() {
        elapsedTime = 0;
        startTime = System.currentTimeMillis();
    }


}
