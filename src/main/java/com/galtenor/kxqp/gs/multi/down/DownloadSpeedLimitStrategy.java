/*
 * Paces a download by measuring its throughput and holding it to a bytes-per-second limit, kept in
 * one lazily created shared instance. measureSpeed adds each chunk's byte count to a window
 * counter. During the first 5 s it records the peak 500 ms average. Once 5 s have passed, it turns
 * the higher of the open window's average and that peak into a first estimate, reports it in KB/s,
 * and sets the starting limit, step and byte budget. controlSpeed reads the same counter every 2 s
 * to move the limit in steps, and through limitSpeed it sleeps the caller when the budget runs out
 * or the pace is too high. All state is guarded by the instance's monitor, and applyControl zeroes
 * the counter but leaves restarting a running window to measureSpeed.
 */
package com.galtenor.kxqp.gs.multi.down;

import android.util.Log;

import com.mibelor.bytedancebi.labels.BiLabels;
import com.mibelor.bytedancebi.bean.BiEventVelocityMeasurement;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.concurrent.atomic.AtomicLong;

public class DownloadSpeedLimitStrategy {

    private final String tag = "DownloadSpeedLimitStrategy";

    /**
     * Times are in milliseconds and sizes in bytes, and every speed in the class is in bytes per
     * second.
     */
    private final long TIME_INTERVAL_5_S          = 5000;
    private final long TIME_INTERVAL_500_MS = 500;

    /**
     * For the first 45 s (40 s plus the 5 s probe), the 2 s retune keeps the step chosen from the
     * first estimate; after that it always uses MAXIMUM_SPEED_STEP.
     */
    private final long TIME_INTERVAL_40_S         = 40000;
    /**
     * Added to the 5 s probe, this gives the 25 s mark after which repeated equal limits can start
     * a hold.
     */
    private final long LOW_SPEED_TIME_INTERVAL    = 20000;
    /**
     * This is the length of a hold, and plus one second it is how long a starting limit under 2
     * MB/s is kept.
     */
    private final long TIME_INTERVAL_10_S         = 10000;

     // keep the same speed limit for 3 times continuously
    private final long CONTINUOUS_TIMES           = 3;
    /**
     * Budget window used when the starting limit is under 2 MB/s.
     */
    private final long TIME_INTERVAL_6_S          = 6000;

    /**
     * 500 KB, the step used at 12 MB/s and above and for every retune after 45 s.
     */
    private final long MAXIMUM_SPEED_STEP         = 1024 * 500;
    private final long SPEED_THRESHOLD_2_MB       = 2 * 1024 * 1024;
    /**
     * limitSpeed throttles only when the first estimate is above this.
     */
    private final long SPEED_THRESHOLD_8_MB       = 8 * 1024 * 1024;
    private final long SPEED_THRESHOLD_12_MB      = 12 * 1024 * 1024;
    private final long KILOBYTE                   = 1024;
    private final long TIME_INTERVAL_2_S          = 2000;
    private final long ONE_SECOND                 = 1000;


    /**
     * Limit computed by the latest 2 s retune; it is compared with mCurrentSpeedLimit to spot
     * repeats and then becomes the new limit.
     */
    private long mNext2SecondsSpeedLimit                 = 0;
    /**
     * Target rate, zero until the first estimate is made.
     */
    private long mCurrentSpeedLimit                      = 0;
    /**
     * Bytes still allowed in the current slot, set to the limit times the slot's whole seconds and
     * drawn down by limitSpeed; at or below zero it switches limitSpeed off until the next retune
     * refills it.
     */
    private long mCurrent2SecondsBytesMaximum            = 0;
    /**
     * Granularity of limit changes: limits are rounded to multiples of it and raised by one more
     * of it.
     */
    private long mNextSpeedStep                          = 0;
    /**
     * Bytes counted since the window start; only measureSpeed adds to it, and both methods zero it
     * when they consume a window.
     */
    private long mMeasureSpeedDownloadSize               = 0;
    /**
     * Start of the current measuring window; zero means the next call sets it.
     */
    private long mMeasureAverageSpeedStartTime           = 0;
    /**
     * Stays zero until the first estimate is made, which makes it the flag that runs that branch
     * once; a measured zero is replaced by 1 MB/s, so the branch cannot run again.
     */
    private long mFirst5SecondsSpeed                     = 0;
    /**
     * Peak 500 ms average seen during the first 5 s.
     */
    private long mSpeedMaximumFirst5s                    = 0;

    /**
     * Time the current hold started, zero when no hold is active.
     */
    private long mContinuousSameSpeedStartTime           = 0;
    /**
     * Count of consecutive retunes after 25 s that produced the limit already in force.
     */
    private int  mContinuousSameSpeedCount               = 0;
    /**
     * Budget window length: 6 s for a low starting limit, 2 s normally, and 10 s during a hold.
     */
    private long mLimitTimeSlot                          = 2 * ONE_SECOND;


    /**
     * Time of the first call to measureSpeed or controlSpeed, where zero means not started; it is
     * public, so other code can read or set it.
     */
    public AtomicLong downloadStartTime = new AtomicLong(0);

    private static DownloadSpeedLimitStrategy instance;

    /**
     * Builds the single instance on the first call, checking again inside the class lock so that
     * concurrent first calls create only one.
     */
    public static DownloadSpeedLimitStrategy getInstance() {
        if (instance == null) {
            synchronized (DownloadSpeedLimitStrategy.class) {
                if (instance == null) {
                    instance = new DownloadSpeedLimitStrategy();
                }
            }
        }
        return instance;
    }

    /**
     * This is the only place bytes are counted, so controlSpeed's averages reflect only the chunks
     * passed here.
     */
    public synchronized void measureSpeed(long bytesCount) {
        // The first call of either public method marks the download start.
        if (downloadStartTime.get() == 0) {
            downloadStartTime.set(System.currentTimeMillis());
        }

        long currentTime = System.currentTimeMillis();

        // start時間點紀錄
        if (mMeasureAverageSpeedStartTime == 0) {
            mMeasureAverageSpeedStartTime = currentTime;
        }

        //根據兩個時間間隔判斷資料策略
        if ((currentTime - downloadStartTime.get()) <= TIME_INTERVAL_5_S) {
            // 以500ms為單位紀錄最大的速度
            mMeasureSpeedDownloadSize += bytesCount;
            // A window closes once 500 ms or more have passed; e.g. 614,400 bytes in 600 ms gives
            // 1,024,000 B/s, and the zeroed start makes the next call open a new window.
            long tempAverageSpeedInterval = (currentTime - mMeasureAverageSpeedStartTime);

            if (tempAverageSpeedInterval >= TIME_INTERVAL_500_MS) {
                long tempAvearageSpeed = (mMeasureSpeedDownloadSize * 1000 / (tempAverageSpeedInterval));
                LogUtil2.d(tag, "measureSpeed in first 5s TIME_INTERVAL_500_MS measure measuredSpeed = " + tempAvearageSpeed + ", mSpeedMaximumFirst5s = " + mSpeedMaximumFirst5s + ", slot = " + tempAverageSpeedInterval);

                if (tempAvearageSpeed > mSpeedMaximumFirst5s) {
                    mSpeedMaximumFirst5s = tempAvearageSpeed;
                }
                mMeasureSpeedDownloadSize = 0;
                mMeasureAverageSpeedStartTime = 0;
            }

        } else {
            // After 5 s, a zeroed counter means the last window was consumed, so a new one starts
            // here; on that call currentTime equals the start, which skips the estimate below and
            // avoids dividing by zero.
            if (mMeasureSpeedDownloadSize == 0) {
                LogUtil2.d(tag, "measureSpeed after first 5s TIME_INTERVAL_500_MS mMeasureAverageSpeedStartTime = " + mMeasureAverageSpeedStartTime + ", mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize + ", mSpeedMaximumFirst5s = " + mSpeedMaximumFirst5s);
                mMeasureAverageSpeedStartTime = currentTime;
            }

            mMeasureSpeedDownloadSize += bytesCount;

            // 在5秒的時候，將5秒內最大的
            if (mFirst5SecondsSpeed == 0 && currentTime > mMeasureAverageSpeedStartTime) {
                Log.d(tag, "measureSpeed first 5s  mSpeedMaximumFirst5s = " + mSpeedMaximumFirst5s +
                        ",mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize +
                        ", mMeasureAverageSpeedStartTime = " + mMeasureAverageSpeedStartTime +
                        ", download interval = " + (currentTime - mMeasureAverageSpeedStartTime) +
                        ", time interval = " + (currentTime - downloadStartTime.get()));

                // Average of the open window, raised to the first-5 s peak if the peak was higher.
                mFirst5SecondsSpeed = (mMeasureSpeedDownloadSize * 1000 / (currentTime - mMeasureAverageSpeedStartTime));
                if (mFirst5SecondsSpeed < mSpeedMaximumFirst5s) {
                    mFirst5SecondsSpeed = mSpeedMaximumFirst5s;
                }

                // Reports the estimate in KB/s, truncated to an int.
                BiEventVelocityMeasurement biEventVelocityMeasurement = new BiEventVelocityMeasurement();
                biEventVelocityMeasurement.measurement_local = BiLabels.MeasurementLocal.packageDownload;
                biEventVelocityMeasurement.measurement_speed = (int) (mFirst5SecondsSpeed / KILOBYTE);
                BiEventUploader.getInstance().uploadVelocityMeasurementEvent(biEventVelocityMeasurement);

                LogUtil2.d(tag, "measureSpeed first 5s mFirst5SecondsSpeed = " + mFirst5SecondsSpeed / KILOBYTE +
                        ", mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize +
                        ", time interval = " + (currentTime - downloadStartTime.get()));

                mMeasureSpeedDownloadSize = 0;

                // step1. 先暫定，5s中給予的speed limit，如果小於2M/s
                if (mFirst5SecondsSpeed < SPEED_THRESHOLD_2_MB) {
                    // A measured zero counts as 1 MB/s, which gives a 512 KB/s starting limit.
                    if (mFirst5SecondsSpeed == 0) {
                        mFirst5SecondsSpeed = 1024 * 1024;
                    }
                    mNextSpeedStep = TIME_INTERVAL_2_S * KILOBYTE / 20;  // 100 kilobytes
                    // Below 2 MB/s the starting limit is half the estimate, e.g. 1.5 MB/s gives
                    // 768 KB/s, and applyControl keeps it until 11 s.
                    mCurrentSpeedLimit = mFirst5SecondsSpeed / 2;
                } 
                else if (mFirst5SecondsSpeed >= SPEED_THRESHOLD_2_MB && mFirst5SecondsSpeed < SPEED_THRESHOLD_12_MB) {
                    // The step is a twentieth of the excess over 2 MB/s, rounded up to whole 100
                    // KB; e.g. at 6 MB/s, 4,194,304 / 20 = 209,715 bytes, 204 KB after integer
                    // division, becomes 300 KB (307,200 bytes).
                    mNextSpeedStep = (mFirst5SecondsSpeed - SPEED_THRESHOLD_2_MB) / 20;
                    mNextSpeedStep = ((mNextSpeedStep / KILOBYTE + 99) / 100 * 100) * KILOBYTE;
                    // Reached when the excess is under 20 KB/s, or exactly 2 MB/s, because the
                    // rounding then yields zero.
                    if (mNextSpeedStep == 0) {
                        mNextSpeedStep = 100 * KILOBYTE;
                    }
                    mCurrentSpeedLimit = SPEED_THRESHOLD_2_MB;
                } else {
                    // At 12 MB/s and above the step is 500 KB, and the starting limit is still 2
                    // MB/s.
                    mNextSpeedStep = MAXIMUM_SPEED_STEP;
                    mCurrentSpeedLimit = SPEED_THRESHOLD_2_MB;
                }

                if (mCurrentSpeedLimit < SPEED_THRESHOLD_2_MB) {
                    mLimitTimeSlot = TIME_INTERVAL_6_S;
                } else {
                    mLimitTimeSlot = TIME_INTERVAL_2_S;
                }
                // The limit times the slot's whole seconds: 512 KB/s over 6 s gives 3 MB, and 2
                // MB/s over 2 s gives 4 MB.
                mCurrent2SecondsBytesMaximum = mCurrentSpeedLimit * (mLimitTimeSlot / ONE_SECOND);
                LogUtil2.d(tag, "measureSpeed first 5s final = " + mFirst5SecondsSpeed + ", mCurrentSpeedLimit = " + mCurrentSpeedLimit + ", mNextSpeedStep = " + mNextSpeedStep + ", mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize + ", mCurrent2SecondsBytesMaximum = " + mCurrent2SecondsBytesMaximum);
            }           
        }
    }

    /**
     * Called per chunk to retune the limit and possibly block the caller; it does nothing during
     * the first 5 s.
     */
    public synchronized void controlSpeed(long bytesCount) {
        if (downloadStartTime.get() == 0) {
            downloadStartTime.set(System.currentTimeMillis());
        }
        applyControl(bytesCount);
    }

    /**
     * Runs under the lock already held by controlSpeed; the inner synchronized block re-enters the
     * same monitor.
     */
    private void applyControl(long bytesCount) {
        synchronized (this) {
            long currentTime = System.currentTimeMillis();
            if (mMeasureAverageSpeedStartTime == 0) {
                mMeasureAverageSpeedStartTime = currentTime;
            }

            // No control during the probe, while measureSpeed collects the peak.
            if ((currentTime - downloadStartTime.get()) <= TIME_INTERVAL_5_S) {
                return;
            }

            // When limitSpeed has slept out the rest of the slot, this call ends without retuning.
            if (limitSpeed(bytesCount)) {
                LogUtil2.d(tag, "controlSpeed limitSpeed mSpeedMaximumFirst5s = " + mSpeedMaximumFirst5s +
                        ",mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize +
                        ", mMeasureAverageSpeedStartTime = " + mMeasureAverageSpeedStartTime +
                        ", download interval = " + (currentTime - mMeasureAverageSpeedStartTime) +
                        ", time interval = " + (currentTime - downloadStartTime.get()));
                return;
            }

            // limitSpeed may have slept, so take the time again
            currentTime = System.currentTimeMillis();

            // 在5秒的時候，將5秒內最大的
            if (mFirst5SecondsSpeed == 0 && currentTime > mMeasureAverageSpeedStartTime) {
                // The same first-estimate step as in measureSpeed, run here when controlSpeed gets
                // past 5 s before measureSpeed has made the estimate.
                Log.d(tag, "controlSpeed first 5s  mSpeedMaximumFirst5s = " + mSpeedMaximumFirst5s +
                        ",mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize +
                        ", mMeasureAverageSpeedStartTime = " + mMeasureAverageSpeedStartTime +
                        ", download interval = " + (currentTime - mMeasureAverageSpeedStartTime) +
                        ", time interval = " + (currentTime - downloadStartTime.get()));

                mFirst5SecondsSpeed = (mMeasureSpeedDownloadSize * 1000 / (currentTime - mMeasureAverageSpeedStartTime));
                if (mFirst5SecondsSpeed < mSpeedMaximumFirst5s) {
                    mFirst5SecondsSpeed = mSpeedMaximumFirst5s;
                }

                BiEventVelocityMeasurement biEventVelocityMeasurement = new BiEventVelocityMeasurement();
                biEventVelocityMeasurement.measurement_local = BiLabels.MeasurementLocal.packageDownload;
                biEventVelocityMeasurement.measurement_speed = (int) (mFirst5SecondsSpeed / KILOBYTE);
                BiEventUploader.getInstance().uploadVelocityMeasurementEvent(biEventVelocityMeasurement);

                LogUtil2.d(tag, "controlSpeed first 5s mFirst5SecondsSpeed = " + mFirst5SecondsSpeed / KILOBYTE +
                        ", mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize +
                        ", time interval = " + (currentTime - downloadStartTime.get()));

                mMeasureSpeedDownloadSize = 0;

                if (mFirst5SecondsSpeed < SPEED_THRESHOLD_2_MB) {
                    if (mFirst5SecondsSpeed == 0) {
                        mFirst5SecondsSpeed = 1024 * 1024;
                    }
                    mNextSpeedStep = TIME_INTERVAL_2_S * KILOBYTE / 20;
                    mCurrentSpeedLimit = mFirst5SecondsSpeed / 2;
                } else if (mFirst5SecondsSpeed >= SPEED_THRESHOLD_2_MB && mFirst5SecondsSpeed < SPEED_THRESHOLD_12_MB) {
                    mNextSpeedStep = (mFirst5SecondsSpeed - SPEED_THRESHOLD_2_MB) / 20;
                    mNextSpeedStep = ((mNextSpeedStep / KILOBYTE + 99) / 100 * 100) * KILOBYTE;
                    if (mNextSpeedStep == 0) {
                        mNextSpeedStep = 100 * KILOBYTE;
                    }
                    mCurrentSpeedLimit = SPEED_THRESHOLD_2_MB;
                } else {
                    mNextSpeedStep = MAXIMUM_SPEED_STEP;
                    mCurrentSpeedLimit = SPEED_THRESHOLD_2_MB;
                }

                if (mCurrentSpeedLimit < SPEED_THRESHOLD_2_MB) {
                    mLimitTimeSlot = TIME_INTERVAL_6_S;
                } else {
                    mLimitTimeSlot = TIME_INTERVAL_2_S;
                }
                mCurrent2SecondsBytesMaximum = mCurrentSpeedLimit * (mLimitTimeSlot / ONE_SECOND);
                LogUtil2.d(tag, "controlSpeed first 5s final = " + mFirst5SecondsSpeed + ", mCurrentSpeedLimit = " + mCurrentSpeedLimit + ", mNextSpeedStep = " + mNextSpeedStep + ", mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize + ", mCurrent2SecondsBytesMaximum = " + mCurrent2SecondsBytesMaximum );
            } else {
                // Time since the download start, used for the 11 s and 25 s gates.
                final long downloadInterval = currentTime - downloadStartTime.get();

                // keep a low limit below 2MB/s until 11s after the download started
                if (mCurrentSpeedLimit < SPEED_THRESHOLD_2_MB && downloadInterval <= (TIME_INTERVAL_10_S + ONE_SECOND)) {
                    LogUtil2.d(tag, "controlSpeed stay LOW_SPEED_TIME_INTERVAL mCurrentSpeedLimit = " + mCurrentSpeedLimit / KILOBYTE + ", mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize + ", interval = " + downloadInterval);
                    return;
                }

                // After 11 s a low starting limit is lifted to 2 MB/s, the floor for every later
                // limit.
                if (mCurrentSpeedLimit < SPEED_THRESHOLD_2_MB) {
                    mCurrentSpeedLimit = SPEED_THRESHOLD_2_MB;
                }

                // No retune happens during a 10 s hold; once a hold has run out it is cleared and
                // the counter zeroed, so measureSpeed starts a fresh window that excludes the
                // hold's bytes.
                if (mContinuousSameSpeedStartTime != 0 &&  (currentTime - mContinuousSameSpeedStartTime) <= TIME_INTERVAL_10_S) {
                    return;
                } else if (mContinuousSameSpeedStartTime != 0) {
                    LogUtil2.d(tag, "controlSpeed reset mContinuousSameSpeedStartTime elapsed = " + (currentTime - mContinuousSameSpeedStartTime) + ", mNext2SecondsSpeedLimit = " + mNext2SecondsSpeedLimit / KILOBYTE + ", mCurrentSpeedLimit = " + mCurrentSpeedLimit / KILOBYTE + ", mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize + ", measured time = "+  (currentTime - mMeasureAverageSpeedStartTime));
                    mContinuousSameSpeedStartTime = 0;
                    mMeasureSpeedDownloadSize = 0;
                    return;
                }

                // True for the first 45 s; afterwards the else branch below forces the 500 KB
                // step.
                boolean needDecreaseSpeed = currentTime - downloadStartTime.get() <= (TIME_INTERVAL_40_S + TIME_INTERVAL_5_S);
                long tempAverageSpeedInterval = (currentTime - mMeasureAverageSpeedStartTime);
                // Retunes only once the window has lasted at least 2 s.
                if (tempAverageSpeedInterval >= TIME_INTERVAL_2_S) {
                    long tempAvearageSpeed = (mMeasureSpeedDownloadSize * 1000 / tempAverageSpeedInterval);

                    if (needDecreaseSpeed && tempAvearageSpeed <= SPEED_THRESHOLD_2_MB) {
                        // Takes the next multiple of the step strictly above the average, plus one
                        // more step; e.g. at 2,621,440 B/s with a 307,200 step, 9 × 307,200 =
                        // 2,764,800, giving 3,072,000.
                        long currentMeasuredSpeedLimit = (tempAvearageSpeed / mNextSpeedStep + 1) * mNextSpeedStep;
                        mNext2SecondsSpeedLimit = mNextSpeedStep + currentMeasuredSpeedLimit;
                        LogUtil2.d(tag, "controlSpeed within 2MB/s average mNextSpeedStep = " + mNextSpeedStep / KILOBYTE + ", measuredSpeed = " + tempAvearageSpeed / KILOBYTE + ", currentMeasuredSpeedLimit = " + currentMeasuredSpeedLimit / KILOBYTE + ", mNextSpeedStep = " + mNextSpeedStep / KILOBYTE + ", mCurrentSpeedLimit = " + mCurrentSpeedLimit / KILOBYTE);
                    } else if (needDecreaseSpeed && tempAvearageSpeed > SPEED_THRESHOLD_2_MB && tempAvearageSpeed < SPEED_THRESHOLD_12_MB) {
                        // Computed exactly as in the branch above; the two branches differ only in
                        // their log line.
                        long currentMeasuredSpeedLimit = (tempAvearageSpeed / mNextSpeedStep + 1) * mNextSpeedStep;
                        mNext2SecondsSpeedLimit = mNextSpeedStep + currentMeasuredSpeedLimit;
                        LogUtil2.d(tag, "controlSpeed in between 2MB/s and 12MB/s 2s average mNextSpeedStep = " + mNextSpeedStep / KILOBYTE + ", measuredSpeed = " + tempAvearageSpeed / KILOBYTE + ", currentMeasuredSpeedLimit = " + currentMeasuredSpeedLimit / KILOBYTE + ", mNextSpeedStep = " + mNextSpeedStep / KILOBYTE + ", mCurrentSpeedLimit = " + mCurrentSpeedLimit / KILOBYTE);
                    } else {
                        // After 45 s, or at 12 MB/s and above, the step becomes 500 KB and stays
                        // there; e.g. 13,631,488 B/s gives 27 × 512,000 = 13,824,000, then
                        // 14,336,000.
                        mNextSpeedStep = MAXIMUM_SPEED_STEP;

                        int extraCount = 1;
                        long currentMeasuredSpeedLimit = (tempAvearageSpeed / mNextSpeedStep + extraCount) * mNextSpeedStep;
                        mNext2SecondsSpeedLimit = mNextSpeedStep + currentMeasuredSpeedLimit;

                        LogUtil2.d(tag, "controlSpeed >=12MB/s, 2s average mNextSpeedStep = " + mNextSpeedStep / KILOBYTE + ", measuredSpeed = " + tempAvearageSpeed / KILOBYTE + ", currentMeasuredSpeedLimit = " + currentMeasuredSpeedLimit / KILOBYTE + ", mNext2SecondsSpeedLimit = " + mNext2SecondsSpeedLimit / KILOBYTE + ", mCurrentSpeedLimit = " + mCurrentSpeedLimit / KILOBYTE);
                    }
                    // Back to a 2 s slot unless a hold starts below.
                    mLimitTimeSlot = TIME_INTERVAL_2_S;

                    // From 25 s on, a retune that lands on the limit already in force counts as a
                    // repeat; the count starts at 2, so the second repeat in a row (three equal
                    // windows) reaches CONTINUOUS_TIMES.
                    if (downloadInterval > (LOW_SPEED_TIME_INTERVAL + TIME_INTERVAL_5_S)) {
                        if (mContinuousSameSpeedStartTime == 0 && mNext2SecondsSpeedLimit > 0 && mCurrentSpeedLimit == mNext2SecondsSpeedLimit) {
                            if (mContinuousSameSpeedCount == 0) {
                                mContinuousSameSpeedCount = 2;
                            } else {
                                mContinuousSameSpeedCount += 1;
                            }
                            if (mContinuousSameSpeedCount >= CONTINUOUS_TIMES) {
                                mContinuousSameSpeedStartTime = currentTime;
                                // A hold lowers the limit by three steps, to no less than 2 MB/s,
                                // with a 10 s budget window; e.g. 3,072,000 − 3 × 307,200 =
                                // 2,150,400 B/s.
                                mNext2SecondsSpeedLimit = mNext2SecondsSpeedLimit - mNextSpeedStep * 3;
                                if (mNext2SecondsSpeedLimit < SPEED_THRESHOLD_2_MB) {
                                    mNext2SecondsSpeedLimit = SPEED_THRESHOLD_2_MB;
                                }
                                mLimitTimeSlot = TIME_INTERVAL_10_S;
                                mContinuousSameSpeedCount = 0;
                                LogUtil2.d(tag, "controlSpeed continuous, 2s average mNextSpeedStep = " + mNextSpeedStep / KILOBYTE + ", measuredSpeed = " + tempAvearageSpeed / KILOBYTE + ", mNext2SecondsSpeedLimit = " + mNext2SecondsSpeedLimit / KILOBYTE + ", mCurrentSpeedLimit = " + mCurrentSpeedLimit / KILOBYTE);
                            }
                        } else {
                            // Any differing result ends the streak.
                            mContinuousSameSpeedCount = 0;
                            mContinuousSameSpeedStartTime = 0;
                        }
                    } 

                    if (mNext2SecondsSpeedLimit != 0) {
                        LogUtil2.d(tag, "controlSpeed 2s average final set new mCurrentSpeedLimit  = " + mCurrentSpeedLimit / KILOBYTE + ", mNext2SecondsSpeedLimit = " + mNext2SecondsSpeedLimit / KILOBYTE);
                        // The applied limit is also held at or above 2 MB/s.
                        mCurrentSpeedLimit = mNext2SecondsSpeedLimit;
                        if (mCurrentSpeedLimit < SPEED_THRESHOLD_2_MB) {
                            mCurrentSpeedLimit = SPEED_THRESHOLD_2_MB;
                        }
                    }
                    // Refills the budget for the new slot, e.g. 2,150,400 × 10 bytes during a
                    // hold.
                    mCurrent2SecondsBytesMaximum = mCurrentSpeedLimit * (mLimitTimeSlot / ONE_SECOND);
                    LogUtil2.d(tag, "controlSpeed 2s average final mCurrentSpeedLimit  = " + mCurrentSpeedLimit / KILOBYTE + ", mCurrent2SecondsBytesMaximum = " + mCurrent2SecondsBytesMaximum / KILOBYTE );

                    // Consumes the window; measureSpeed opens the next one on its next call.
                    mMeasureSpeedDownloadSize = 0;
                }
            }
       }
    }
    
    /**
     * Throttles only when the first estimate exceeded 8 MB/s and a limit and a positive budget
     * exist; it returns true only after sleeping out the rest of the slot.
     */
    private synchronized boolean limitSpeed(long bytesCount) {
        if (mFirst5SecondsSpeed > SPEED_THRESHOLD_8_MB && mCurrentSpeedLimit > 0 && mCurrent2SecondsBytesMaximum > 0) {
            // Each chunk draws down the slot's budget.
            mCurrent2SecondsBytesMaximum = mCurrent2SecondsBytesMaximum - bytesCount;
            if (mCurrent2SecondsBytesMaximum <= 0) {
                long interval = System.currentTimeMillis() - mMeasureAverageSpeedStartTime;
                LogUtil2.d(tag, "limitSpeed interval = " + interval + ", bytesCount = " + bytesCount + ", mCurrent2SecondsBytesMaximum = " + mCurrent2SecondsBytesMaximum + ", mMeasureSpeedDownloadSize = " + mMeasureSpeedDownloadSize + ", mLimitTimeSlot = " + mLimitTimeSlot);
                // If the budget runs out early, the caller sleeps until the slot ends, counted
                // from the window start; e.g. if the budget is used up 1.2 s into a 2 s slot, it
                // sleeps 800 ms. If the slot has already passed, it returns false so the caller
                // can retune.
                if (interval < mLimitTimeSlot) {
                    try {
                        long sleep = mLimitTimeSlot - interval;
                        Thread.sleep(sleep);
                        LogUtil2.d(tag, "limitSpeed after slowdown = " + sleep);
                    } catch(Exception e) {
                        // Restores the interrupt flag so the caller's thread can still see the
                        // interruption.
                        if (e instanceof InterruptedException) Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    return true;
                }
            } else {
                long interval = System.currentTimeMillis() - mMeasureAverageSpeedStartTime;
                // Between 100 ms into the slot and 100 ms before its end, checks whether the pace
                // would still exceed the limit after a 50 ms pause; e.g. 1,572,864 bytes in 500 ms
                // gives 2,859,752 B/s over 550 ms, which is above 2 MB/s, so it sleeps 50 ms.
                if (interval >= 100 && interval <= (mLimitTimeSlot - 100)) {
                    long slowDownInterval = 50;
                    long speed = mMeasureSpeedDownloadSize * 1000 / interval;
                    long estimatedSpeedWithSleep = mMeasureSpeedDownloadSize * 1000 / (interval + slowDownInterval);
                    if (estimatedSpeedWithSleep > mCurrentSpeedLimit) {
                        LogUtil2.d(tag, "limitSpeed slowdown " + slowDownInterval + "ms currentSpeed = " + speed + ",estimatedSpeedWithSleep = " + estimatedSpeedWithSleep + ", mCurrentSpeedLimit = " + mCurrentSpeedLimit + ", mLimitTimeSlot = " + mLimitTimeSlot);
                        try {
                            Thread.sleep(slowDownInterval);
                            LogUtil2.d(tag, "limitSpeed after slowdown "  + slowDownInterval + "ms ");
                        } catch(Exception e) {
                            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

}
