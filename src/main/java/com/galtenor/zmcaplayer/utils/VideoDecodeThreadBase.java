package com.galtenor.zmcaplayer.utils;

/**
 * A worker thread of the cloud-play video decoder: once started and resumed it calls loopOnce()
 * over and over until loopOnce() returns false or the thread is destroyed. A new thread waits
 * until resumeThread() is called.
 */
public abstract class VideoDecodeThreadBase extends Thread {
    private final Object lock = new Object();
    private boolean paused = true;
    private volatile boolean destroyed;

    /** One step of the work; false ends the thread. */
    public abstract boolean loopOnce();

    public void resumeThread() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    public void pauseThread() {
        synchronized (lock) {
            paused = true;
        }
    }

    /** Ends the loop and waits for the thread to finish its current step. */
    public void destroyThread() {
        destroyed = true;
        synchronized (lock) {
            lock.notifyAll();
        }
        interrupt();
        if (Thread.currentThread() != this) {
            try {
                join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        while (!destroyed) {
            synchronized (lock) {
                while (paused && !destroyed) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        if (destroyed) {
                            return;
                        }
                    }
                }
            }
            if (destroyed || !loopOnce()) {
                return;
            }
        }
    }
}
