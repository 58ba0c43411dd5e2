/*
 * Clips a RecyclerView's content to rounded corners sized by the corner_radius attribute. On
 * Lollipop and later, the view outline does the clipping. On older versions, the constructor
 * builds a rectangle, a paint and an inverse path; onLayout keeps them sized to the view, and
 * dispatchDraw erases everything outside the rounded rectangle after the children draw. Whether
 * rect is null tells the other methods which route was taken.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;

/**
 * 圆角RecyclerView
 */
public class RoundedRecyclerView extends RecyclerView {

    private float cornerRadius;
    private Paint paint;
    private Path path;
    private RectF rect;

    public RoundedRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public RoundedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedRecyclerView);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundedRecyclerView_corner_radius, 0);
        ta.recycle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0及以上，使用轮廓裁剪圆角
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Width and height are read each time the outline is queried rather than
                    // captured once.
                    outline.setRoundRect(0, 0, getWidth(), getHeight(), cornerRadius);
                }
            });
            setClipToOutline(true);
        } else {
            rect = new RectF();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            // DST_OUT erases existing pixels wherever the paint draws and leaves the rest
            // untouched.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            path = new Path();
            // Inverse fill makes the path cover everything outside the rounded rectangle, which is
            // the four corners.
            path.setFillType(Path.FillType.INVERSE_WINDING);
        }
    }

    private void updatePath() {
        path.reset();
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (rect != null) {
            // The rectangle and path are rebuilt on every layout pass so the mask matches the
            // current size.
            rect.set(0, 0, getWidth(), getHeight());
            updatePath();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (rect == null) {
            super.dispatchDraw(canvas);
        } else {
            // Drawing into an offscreen layer limits the DST_OUT erase to this view's own content;
            // restoring then composites the clipped layer onto the canvas.
            int count = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            canvas.drawPath(path, paint);
            canvas.restoreToCount(count);
        }
    }
}
