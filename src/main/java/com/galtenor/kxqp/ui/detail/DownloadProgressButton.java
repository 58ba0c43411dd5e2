package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

/**
 * 下载按钮：圆角背景上按进度填充，文字显示状态；点击按下载状态分发为下载、暂停、继续
 */
public class DownloadProgressButton extends AppCompatTextView {
    /** 下载中 */
    public static final int STATUS_DOWNLOADING = 2;
    /** 已暂停 */
    public static final int STATUS_PAUSED = 4;
    /** 等待下载 */
    public static final int STATUS_WAITING = 9;

    public interface DownloadClickListener {
        void clickDownload();

        void clickPause();

        /** 未单独处理继续时，继续等同于重新下载 */
        default void clickResume() {
            clickDownload();
        }

        /** 下载完成后的点击，未单独处理时等同于下载按钮点击 */
        default void clickFinish() {
            clickDownload();
        }
    }

    public interface OnDownLoadClickListener extends DownloadClickListener {
    }

    protected float progress;
    private int state;
    private boolean enablePause;
    private float buttonRadius;
    private int backgroundColor = Color.parseColor("#0F9D58");
    private int progressColor = Color.parseColor("#660F9D58");
    private int borderColor = Color.TRANSPARENT;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private DownloadClickListener downloadClickListener;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        buttonRadius = getResources().getDisplayMetrics().density * 4;
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        dispatchDownloadClick();
        return super.performClick();
    }

    private void dispatchDownloadClick() {
        if (downloadClickListener == null) {
            return;
        }
        if (state == STATUS_DOWNLOADING || state == STATUS_WAITING) {
            if (enablePause) {
                downloadClickListener.clickPause();
            }
        } else if (state == STATUS_PAUSED) {
            downloadClickListener.clickResume();
        } else {
            downloadClickListener.clickDownload();
        }
    }

    public void setOnDownLoadClickListener(DownloadClickListener listener) {
        this.downloadClickListener = listener;
    }

    public void setEnablePause(boolean enablePause) {
        this.enablePause = enablePause;
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /** 进度 0-100、状态文字与下载状态 */
    public void updateProgress(float progress, String text, int status) {
        this.state = status;
        this.progress = Math.max(0, Math.min(100, progress));
        setProgressText(text, (int) this.progress);
        invalidate();
    }

    public void updateProgress(float progress, String text, int status, int isBuy) {
        updateProgress(progress, text, status);
    }

    public void updateState(float progress, String text, int status, int isBuy) {
        updateProgress(progress, text, status);
    }

    public void setState(float progress, String text, int status, int isBuy) {
        updateProgress(progress, text, status);
    }

    public void setProgressState(float progress, String text, int status, int isBuy) {
        updateProgress(progress, text, status);
    }

    public void setProgressState(float progress, String text, int status) {
        updateProgress(progress, text, status);
    }

    public void setProgressStateWithBuy(float progress, String text, int status, int isBuy) {
        updateProgress(progress, text, status);
    }

    public void update(float progress, String text, int status, int isBuy) {
        updateProgress(progress, text, status);
    }

    protected void updateButtonState(float progress, String text, int status) {
        updateProgress(progress, text, status);
    }

    /** 子类可改写文字的显示方式 */
    protected void setProgressText(String text, int progress) {
        setCurrentText(text);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setProgress(float progress, String text, int status) {
        updateProgress(progress, text, status);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void refreshState() {
        invalidate();
    }

    public void setButtonRadius(float radius) {
        this.buttonRadius = radius;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.progressColor = (color & 0x00FFFFFF) | 0x66000000;
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    private boolean isProgressShown() {
        return state == STATUS_DOWNLOADING || state == STATUS_PAUSED || state == STATUS_WAITING;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        if (isProgressShown()) {
            // A light (white) word does not read on the colour at 40% alpha; its track is the colour darkened instead.
            paint.setColor(ColorUtils.calculateLuminance(getCurrentTextColor()) > 0.5
                    ? ColorUtils.blendARGB(backgroundColor, Color.BLACK, 0.4f) : progressColor);
            canvas.drawRoundRect(rect, buttonRadius, buttonRadius, paint);
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(rect, buttonRadius, buttonRadius, paint);
            canvas.restore();
        } else {
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(rect, buttonRadius, buttonRadius, paint);
        }
        if (borderColor != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            paint.setColor(borderColor);
            canvas.drawRoundRect(rect, buttonRadius, buttonRadius, paint);
        }
        super.onDraw(canvas);
    }
}
