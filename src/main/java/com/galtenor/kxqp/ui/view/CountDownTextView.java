/*
 * A text view that counts a millisecond duration down as HH:mm:ss, one second per tick, and sends
 * message 1 to the supplied Handler when time runs out. startCountDown shows the first value and
 * schedules the tick runnable, which reposts itself until the count reaches zero or stopped is
 * set. The formatter and Date exist only while the view is attached, so counting must start after
 * attach.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 描述: 倒计时textview<br>
 */
public class CountDownTextView extends TextView {
    private long remainingMillis;
    private SimpleDateFormat timeFormat;
    private Date date;
    private Handler handler;
    //是否停止
    private boolean stopped = true;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Trace for a start of 2500: the display reads 00:00:02, then 1500 reads 00:00:01, then 500
     * reads 00:00:00, then -500 is clamped to 0 and the handler gets message 1 with no further
     * post.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                remainingMillis -= 1000;
                if (remainingMillis <= 0) {
                    remainingMillis = 0;
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    Log.d("CountDownTextView", "run: " + remainingMillis);
                    date.setTime(remainingMillis);
                    setText(timeFormat.format(date));
                    postDelayed(this, 1000);
                }
            }
        }
    };

    private void scheduleTick() {
        postDelayed(tickRunnable, 1000);
    }

    /**
     * @param remainingMillis 倒计时时间
     */
    public void startCountDown(long remainingMillis) {
        setVisibility(VISIBLE);
        stopped = false;
        this.remainingMillis = remainingMillis;
        date.setTime((remainingMillis));
        setText(timeFormat.format(date));
        // Dropping any pending tick first keeps a restart from running two chains, which would
        // subtract two seconds per second.
        removeCallbacks(tickRunnable);
        scheduleTick();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // The GMT zone makes the Date print as a plain duration, e.g. 3661000 ms becomes 01:01:01.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        date = new Date();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopped = true;
        timeFormat = null;
        date = null;
        removeCallbacks(tickRunnable);
    }

}
