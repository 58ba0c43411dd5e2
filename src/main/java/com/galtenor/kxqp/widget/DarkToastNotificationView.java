/*
 * Notification banner that inflates its own layout, stays hidden until attached to a window, then
 * shows itself and counts down once a second from countdownSeconds before hiding. The close button
 * hides it early after reporting the click to the Tracker, and detaching cancels the timer.
 */
package com.galtenor.kxqp.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;

// 自定义控件
public class DarkToastNotificationView extends FrameLayout {
    private TextView messageText;
    private TextView subMessageText;
    private ImageView closeButton;
    private TextView countdownText;

    private CountDownTimer countDownTimer;
    private int countdownSeconds = 3;

    public DarkToastNotificationView(Context context) {
        super(context);
        initViews(context);
    }

    public DarkToastNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DarkToastNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root and attach true puts the layout's views inside this
        // FrameLayout, which the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.dark_toast_notification, this, true);

        messageText = findViewById(R.id.message_text);
        subMessageText = findViewById(R.id.sub_message_text);
        countdownText = findViewById(R.id.countdown_text);
        closeButton = findViewById(R.id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                hide();
            }
        });

        // Starts hidden; only show, normally reached from onAttachedToWindow, makes it visible.
        setVisibility(GONE);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setSubMessage(String subMessage) {
        subMessageText.setText(subMessage);
    }

    public void setCountdownSeconds(int seconds) {
        this.countdownSeconds = seconds;
        // Only updates the label; the new length takes effect at the next show.
        countdownText.setText(seconds + "s");
    }

    public void setOnCloseListener(OnCloseListener listener) {
    }

    public void show() {
        setVisibility(VISIBLE);
        startCountdown();
    }

    public void hide() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        setVisibility(GONE);
    }

    private void startCountdown() {
        // Cancelling first means a repeated show restarts the countdown instead of running two
        // timers that both call hide.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds: 2998 ms shows 3S and 998 ms shows
                // 1S.
                int seconds = (int) (millisUntilFinished / 1000) + 1;
                countdownText.setText(seconds + "S");
            }

            @Override
            public void onFinish() {
                countdownText.setText("0S");
                // hide cancels and clears this finished timer, leaving the view gone until the
                // next show.
                hide();
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 自动显示
        show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the timer so no tick or finish touches the views afterwards;
        // visibility stays as it was, and reattaching shows the view again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public interface OnCloseListener {
    }
}
