/*
 * Draws rings around the view's center that grow and fade while the view is started. start sets
 * running and runs the spawner. The spawner adds two pooled VoiceWave rings and reposts itself on
 * a Handler. onDraw sizes and fades each ring from its start time, returns finished rings to
 * VoiceWavePool, and redraws every 10 ms while any ring remains. onSizeChanged supplies the center
 * and the inner and outer radii the rings grow between. stop, which also runs on detach, clears
 * the flag and returns every live ring to the pool.
 */
package com.mibelor.tuivoiceroom.widgets.voice;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.mibelor.tuivoiceroom.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoiceView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each pass adds a ring that grows from innerRadius to outerRadius over duration ms. It then
     * adds a second ring that starts 300 ms later, lasts 200 ms less and stops halfway between the
     * two radii. With the defaults (speed 900, duration 900), a pair appears every 1150 ms.
     */
    private final Runnable spawner = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (waves == null) {
                waves = new ArrayList<>();
            }
            VoiceWave wave = VoiceWavePool.obtain();
            wave.setDuration(duration);
            wave.setMaxRadius(outerRadius);
            waves.add(wave);
            wave = VoiceWavePool.obtain();
            wave.shiftStart(300L);
            wave.setDuration(duration - 200);
            wave.setMaxRadius(innerRadius + (outerRadius - innerRadius) / 2f);
            waves.add(wave);
            invalidate();
            if (handler == null) {
                handler = new Handler();
            }
            // Clearing every pending post first keeps a single repeating loop, even when start
            // runs again before the last post fires. A post that fires after stop exits at the
            // running check.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this, speed + 250);
        }
    };
    private final Interpolator interpolator = new LinearInterpolator();
    private List<VoiceWave> waves;
    private float centerX;
    private float centerY;
    private float outerRadius;
    private float innerRadius;
    private int color;
    private int duration;
    private int speed;
    private int padding;
    private Handler handler;
    private boolean running;

    public VoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public VoiceView(Context context) {
        this(context, null);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(AttributeSet attrs) {
        // Without an AttributeSet, speed, duration, padding and color all keep their zero
        // defaults.
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VoiceView);
        speed = a.getInt(R.styleable.VoiceView_vvSpeed, 900);
        duration = a.getInt(R.styleable.VoiceView_vvDuration, 900);
        padding = a.getDimensionPixelSize(R.styleable.VoiceView_vvPadding, 16);
        int color = a.getColor(R.styleable.VoiceView_vvColor, 0xFF10B8A1);
        int strokeWidth = a.getDimensionPixelSize(R.styleable.VoiceView_vvStrokeWidth, 0);
        a.recycle();
        setColor(color);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            paint.setColor(color);
        }
    }

    public void start() {
        if (!running) {
            running = true;
            spawner.run();
        }
    }

    public void stop() {
        if (running) {
            running = false;
            VoiceWavePool.recycleAll(waves);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w / 2f;
        centerY = h / 2f;
        // The outer radius fits the shorter side. For example, 200x100 px gives center (100, 50),
        // outer radius 50 and, with padding 16, inner radius 34.
        outerRadius = Math.min(centerX, centerY);
        innerRadius = outerRadius - padding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waves == null || waves.isEmpty()) {
            return;
        }
        Iterator<VoiceWave> it = waves.iterator();
        while (it.hasNext()) {
            VoiceWave wave = it.next();
            // A ring with no alpha left has run its full duration. It is removed through the
            // iterator and returned to the pool.
            int alpha = wave.computeAlpha(interpolator);
            if (alpha <= 0) {
                it.remove();
                VoiceWavePool.recycle(wave);
            } else {
                float radius = wave.computeRadius(innerRadius, interpolator);
                paint.setAlpha(alpha);
                canvas.drawCircle(centerX, centerY, radius, paint);
            }
        }
        // Redrawing loops only while rings remain. The spawner's invalidate starts it again.
        if (!waves.isEmpty()) {
            postInvalidateDelayed(10);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
