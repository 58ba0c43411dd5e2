/*
 * Paints a full-view backdrop in a resource color, then draws a caller-supplied list of shapes
 * over it in list order. setShapeList stores the list and schedules a redraw. onDraw then sends
 * each entry, by its runtime subclass, to one draw method, and skips nulls and plain BaseShape
 * entries. Each draw method builds a default Paint on first use and caches it in the shape's paint
 * field, so a shape whose paint was set beforehand keeps that paint. Rectangles and circle
 * interiors are drawn in CLEAR mode, which zeroes the backdrop pixels they cover; text and bitmaps
 * use SRC_ATOP.
 */
package com.galtenor.kxqp.gs.ui.novice;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.gs.util.DensityUtil;

import java.util.List;

public class NoviceView extends View {
    private Context context;
    private PorterDuffXfermode xfermode;
    /**
     * ARGB color resolved once in init from the color resource named dialog_backgroud, and painted
     * over the whole canvas at the start of every onDraw.
     */
    private int backgroundColor;
    /**
     * Held by reference, not copied, so later edits to the caller's list show on the next redraw;
     * later entries paint over earlier ones.
     */
    private List<BaseShape> shapes;

    public NoviceView(Context context) {
        this(context, null);
    }

    public NoviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        // getColorId looks the color up by name in this app's package, and getIdentifier returns 0
        // when no resource has that exact name.
        backgroundColor = getResources().getColor(getColorId("dialog_backgroud", context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        if (shapes != null && shapes.size() != 0) {
            for (BaseShape baseShape : shapes) {
                if (baseShape == null) continue;

                if (baseShape instanceof CircleShape) {
                    drawCircleShape(canvas, baseShape);
                } else if (baseShape instanceof BitmapShape) {
                    drawBitmapShape(canvas, (BitmapShape) baseShape);
                } else if (baseShape instanceof TextShape) {
                    drawTextShape(canvas, (TextShape) baseShape);
                } else if (baseShape instanceof RectShape) {
                    drawRectShape(canvas, (RectShape) baseShape);
                }
            }
        }
    }

    private void drawRectShape(Canvas canvas, RectShape shape) {
        if (shape == null) return;
        if (shape.isEmpty()) {
            log("Rectangle is empty!");
            return;
        }

        // The default paint is built only when the shape has none. CLEAR zeroes every pixel under
        // the rectangle whatever the color, which cuts a hole in the backdrop.
        if (shape.paint == null) {
            shape.paint = new Paint();
            shape.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            shape.paint.setAntiAlias(true);
            shape.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            shape.paint.setColor(Color.TRANSPARENT);
        }

        // start is taken as the top-left corner and end as the bottom-right; any radius above zero
        // selects the rounded form, with the same radius on both axes.
        RectF rect = new RectF(shape.start.x, shape.start.y, shape.end.x, shape.end.y);

        if (shape.isRounded()) {
            canvas.drawRoundRect(rect, shape.radius, shape.radius, shape.paint);
        } else canvas.drawRect(rect, shape.paint);
    }

    private void drawTextShape(Canvas canvas, TextShape shape) {
        if (shape == null) return;
        if (shape.isEmpty()) {
            log("baseShape is empty!");
            return;
        }

        // textSize is in dp and is converted to pixels only here, when the paint is first built,
        // so later changes to textSize or textColor don't reach a paint that is already cached.
        if (shape.paint == null) {
            shape.paint = new Paint();
            shape.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            shape.paint.setAntiAlias(true);
            shape.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            shape.paint.setColor(shape.textColor);
            shape.paint.setTextAlign(Paint.Align.CENTER);
            shape.paint.setTextSize(DensityUtil.dp2px(context, shape.textSize));
        }
        log("drawText:" + shape.text);
        // With CENTER alignment, x is the text's midpoint, so adding half the measured width puts
        // the left edge at start.x; for example, text 80px wide with start.x 20 is centered at 60.
        // start.y is the baseline, and end is not used.
        float textWidth = shape.paint.measureText(shape.text);
        canvas.drawText(shape.text, shape.start.x + textWidth / 2, shape.start.y, shape.paint);
    }

    private void drawBitmapShape(Canvas canvas, BitmapShape shape) {
        if (shape == null) return;
        if (shape.isEmpty()) {
            log("baseShape is empty!");
            return;
        }

        if (shape.paint == null) {
            shape.paint = new Paint();
            shape.paint.setStyle(Paint.Style.STROKE);
            shape.paint.setAntiAlias(true);
            shape.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            shape.paint.setColor(Color.WHITE);
        }

        if (TextUtils.isEmpty(shape.drawableName)) {
            log("draw arrow error,the bitmap is null!");
            return;
        }

        RectF originDst = new RectF(shape.start.x, shape.start.y, shape.end.x, shape.end.y);
        log("drawArrow:" + shape);
        // loadBitmap resolves drawableName to a drawable id in this package and decodes it again
        // on every draw.
        Bitmap bitmap = shape.loadBitmap(context);
        // Only a fixed region at the bitmap's top-left corner, 27 by 28 passed through
        // DensityUtil.dp2px, is copied and scaled to fill the start-end rectangle.
        Rect src = new Rect(0, 0, DensityUtil.dp2px(context, 27), DensityUtil.dp2px(context, 28));

        canvas.drawBitmap(bitmap, src, originDst, shape.paint);
    }

    public void setShapeList(List<BaseShape> shapeList) {
        log("setShapeList()");
        this.shapes = shapeList;
        postInvalidate();
    }

    /**
     * Draws a dashed white ring inscribed in the top-left square of the shape's box, then clears
     * the disc inside it. The cached paint is switched to CLEAR fill for that step and set back to
     * white SRC_OVER stroke at the end, so it is in its ring state on the next frame.
     */
    private void drawCircleShape(Canvas canvas, BaseShape shape) {
        if (shape == null) return;
        final int strokeWith = DensityUtil.dp2px(context, 2);
        if (shape.paint == null) {
            shape.paint = new Paint();
            shape.paint.setStyle(Paint.Style.STROKE);
            shape.paint.setAntiAlias(true);
            shape.paint.setStrokeWidth(strokeWith);
            shape.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            shape.paint.setColor(Color.WHITE);
            shape.paint.setPathEffect(new DashPathEffect(new float[]{DensityUtil.dp2px(context, 3), DensityUtil.dp2px(context, 3)}, 0));
        }

        getCenter(shape);
        PointF center = getCenter(shape);
        float circleRadius = getRadius(shape);

        if (center == null) {
            log("draw circle failure,circle of pointF is Null!");
            return;
        }
        log("drawCircle:" + shape + " center:" + center + " circleRadius:" + circleRadius);
        canvas.drawCircle(center.x, center.y, circleRadius, shape.paint);
        // punch out the inside of the dashed ring
        shape.paint.setColor(Color.TRANSPARENT);
        shape.paint.setStyle(Paint.Style.FILL);
        shape.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The cleared disc's radius is the ring radius minus one stroke width; for example, radius
        // 20 with a 4px stroke clears a disc of radius 16.
        canvas.drawCircle(center.x, center.y, circleRadius - strokeWith, shape.paint);
        shape.paint.setColor(Color.WHITE);
        shape.paint.setStyle(Paint.Style.STROKE);
        shape.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    public void log(String log) {
        Log.d("NoviceView", log);
    }

    /**
     * The diameter is the shorter side of the box, and the center sits half a diameter in from
     * start on both axes; for start (10,20) and end (110,60) the diameter is 40 and the center is
     * (30,40). Returns null for a null or empty shape.
     */
    private PointF getCenter(BaseShape shape) {
        PointF start, end;
        if (shape != null && !shape.isEmpty()) {
            start = shape.start;
            end = shape.end;
        } else return null;

        float width = end.x - start.x;
        float height = end.y - start.y;
        float circleWidth = Math.min(width, height);
        float left = start.x + circleWidth / 2;
        float top = start.y + circleWidth / 2;
        return new PointF(left, top);
    }

    /**
     * Half the shorter box side, matching getCenter: 20 for the example box there, and 0 for a
     * null or empty shape.
     */
    private float getRadius(BaseShape shape) {
        if (shape != null && !shape.isEmpty()) {
            PointF start = shape.start;
            PointF end = shape.end;
            float width = end.x - start.x;
            float height = end.y - start.y;
            float circleWidth = Math.min(width, height);
            return circleWidth / 2;
        } else return 0;

    }

    public int getColorId(String name, Context context) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, "color", context.getPackageName());
    }

    public List<BaseShape> getShapeList() {
        return shapes;
    }

    /**
     * start and end are box corners in canvas pixels; the view fills paint on first draw when it
     * is null.
     */
    public static class BaseShape {
        public PointF start;
        public PointF end;
        public Paint paint;

        public boolean isEmpty() {
            return start == null || end == null;
        }

        @Override
        public String toString() {
            return "BaseShape{" +
                    "start=" + start +
                    ", end=" + end +
                    ", paint=" + paint +
                    '}';
        }
    }

    public static class CircleShape extends BaseShape {
        @Override
        public boolean isEmpty() {
            return super.isEmpty();
        }
    }

    public static class BitmapShape extends BaseShape {
        public String drawableName;

        public Bitmap loadBitmap(Context context) {
            if (TextUtils.isEmpty(drawableName)) return null;
            Resources resources = context.getResources();
            int id = resources.getIdentifier(drawableName, "drawable", context.getPackageName());
            return BitmapFactory.decodeResource(resources, id);
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty() || TextUtils.isEmpty(drawableName);
        }
    }

    public static class TextShape extends BaseShape {
        public String text;
        public int textColor = Color.WHITE;
        public int textSize = 14;

        @Override
        public boolean isEmpty() {
            // Text needs only a start point and non-empty text, so end may stay null.
            return start == null || TextUtils.isEmpty(text);
        }
    }

    public static class RectShape extends BaseShape {
        public int radius;

        @Override
        public boolean isEmpty() {
            return super.isEmpty();
        }

        public boolean isRounded() {
            return radius > 0;
        }
    }
}
