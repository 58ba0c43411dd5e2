/*
 * Draws a guide overlay: the whole view is filled with a background color, a circle or rounded
 * rectangle described by a BaseShape is painted over it with SRC transfer mode, and an optional
 * pointer (a dashed polyline plus a bitmap) and a wrapped caption are drawn beside it. onDraw runs
 * the steps in a fixed order that the nested classes depend on. drawBaseShape lets PointerConfig
 * turn its relative line points into absolute ones from the shape's bounds. drawExtraBitmap draws
 * them and hands the last point to ExtraText as its anchor, and drawExtraText then has ExtraText
 * size and offset the caption into an ExtraTxtBean. The computed center, bounds, pointer points,
 * bitmap rect and text layout are each kept after the first successful computation, so later
 * frames reuse them.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

public class CompassView extends View {

    /**
     * Describes the highlighted area by a start point (left, top) and an end point (right,
     * bottom); shapeType 0 means a circle inscribed in that box, and any other value a rounded
     * rectangle. center, radius and rect are filled lazily by the getters below.
     */
    public static class BaseShape {
        int shapeType;
        float radius;
        float cornerRadius;
        PointF start, end;
        float[] center;
        RectF rect;
        ExtraText extraText;
        PointerConfig pointer;


        public int getShapeType() {
            return shapeType;
        }

        public PointerConfig getPointer() {
            return pointer;
        }

        public ExtraText getExtraText() {
            return extraText;
        }

        /**
         *
         * @param type 0 : left
         *               1 : top
         *               2 : right
         *               3 : bottom
         * @return the coordinate, or -1 if the point is not set
         */
        public float getCoordinate(int type) {
            // Stays -1 when the needed point is null and for any type outside 0..3.
            float coord = -1;
            switch (type) {
                case 0:
                    if (start != null) {
                        coord = start.x;
                    }
                    break;
                case 1:
                    if (start != null) {
                        coord = start.y;
                    }
                    break;
                case 2:
                    if (end != null) {
                        coord = end.x;
                    }
                    break;
                case 3:
                    if (end != null) {
                        coord = end.y;
                    }
                    break;
            }
            return coord;
        }

        public float getCornerRadius() {
            return cornerRadius;
        }

        /**
         * Builds a new RectF from start and end on every call, with no caching and no reordering
         * of sides, so a start lying below or right of end gives left > right or top > bottom.
         */
        public RectF getRect() {
            float left = getCoordinate(0);
            float top = getCoordinate(1);
            float right = getCoordinate(2);
            float bottom = getCoordinate(3);
            RectF rectF = new RectF();
            rectF.left = left;
            rectF.top = top;
            rectF.right = right;
            rectF.bottom = bottom;
            return rectF;
        }

        /**
         * Centers a square whose side is the shorter side of the box and returns its center,
         * cached after the first call. Example: box (0,0)-(200,100) gives min 100 and radius 50,
         * so x = 0 + (200-100)/2 + 50 = 100 and y = 0 + 0 + 50 = 50.
         */
        public float[] getCenter() {
            if (center != null) {
                return center;
            }
            float left = getCoordinate(0);
            float top = getCoordinate(1);
            float right = getCoordinate(2);
            float bottom = getCoordinate(3);
            float width_ = (right - left) ;
            float height_ = (bottom - top);
            float minLength = Math.min(width_, height_);
            // Only lands on the square's center when the radius is half the shorter side; a preset
            // radius shifts the center by that value instead.
            float circleRadius = getRadius();
            float x = left + (width_ - minLength) / 2.0f + circleRadius;
            float y = top + (height_ - minLength) / 2.0f + circleRadius;
            Log.d("CompassView", "v: " + x + " v1: " + y);
            float[] p = new float[]{x, y};
            center = p;
            return p;
        }

        /**
         * Radius of circle
         */
        public float getRadius() {
            // A positive preset radius wins; otherwise half the shorter side is computed and
            // stored, so it is reused on later calls unless it came out zero or negative.
            if (radius > 0) {
                return radius;
            }
            //Only circle
            float left = getCoordinate(0);
            float top = getCoordinate(1);
            float right = getCoordinate(2);
            float bottom = getCoordinate(3);
            float width_ = (right - left);
            float height_ = (bottom - top);
            radius = Math.min(width_, height_) / 2.0f;
            Log.d("CompassView", "getRadius: " + radius);
            return radius;
        }

        /**
         * Returns null for an invalid shape; otherwise the first result is stored in rect and
         * returned on every later call, whatever shapeType is passed then. Type 0 yields the
         * square around the circle, and any other type the box from getRect.
         */
        public RectF getBounds(int shapeType) {
            if (start == null || end == null || start.x == end.x || start.y == end.y) {
                return null;
            }
            if (rect != null) {
                return rect;
            }
            if (shapeType != 0) {
                RectF bit = getRect();
                this.rect = bit;
            } else {
                float[] center = getCenter();
                float radius = getRadius();
                RectF bit = new RectF();
                bit.left = center[0] - radius;
                bit.top = center[1] - radius;
                bit.right = center[0] + radius;
                bit.bottom = center[1] + radius;
                this.rect = bit;
            }

            return rect;
        }

        /**
         * A missing point or a zero width or height makes every draw step except the background
         * skip this shape.
         */
        public boolean isInvalid() {
            return start == null || end == null || start.x == end.x || start.y == end.y;
        }
    }

    /**
     * Caption drawn next to the pointer end: initLayout turns text, gravity and padding into a
     * wrapped box size and a shifted top-left position, stored in bean for drawing.
     */
    public static class ExtraText {
        String text;
        PointF position;
        //Android:gravity
        private int gravity;
        int textSize;
        //text color
        int color;
        //Space between edge
        private int padding;
        //Fallback padding
        private int defaultPadding;
        private ExtraTxtBean bean;

        public boolean isTextEmpty() {
            return TextUtils.isEmpty(text);
        }

        /**
         * A null argument keeps the old position. The given PointF object itself is stored, so the
         * later shifts in offsetVertical and offsetHorizontal move that same object; when it comes
         * from PointerConfig.getEndPoint, that object is the pointer's last point.
         */
        public void setPosition(PointF position) {
            if (position == null) {
                return;
            }
            this.position = position;
        }

        /**
         * A zero or negative padding falls back to defaultPadding.
         */
        public int getPadding() {
            return padding <= 0 ? defaultPadding : padding;
        }

        /**
         * Result of initLayout: the text, its final top-left position and the box width and height
         * used to lay it out.
         */
        public static class ExtraTxtBean {
            PointF position;
            //Width of textview
            float width;
            //Height of textview
            float height;
            String text;

            public PointF getPosition() {
                return position;
            }

            public String getText() {
                return text;
            }

            public float getWidth() {
                return width;
            }

            public ExtraTxtBean(String text, PointF position, float height,float width) {
                this.text = text;
                this.position = position;
                this.height = height;
                this.width = width;
            }

            @Override
            public String toString() {
                return "ExtraTxtBean{" +
                        "txt='" + text + '\'' +
                        ", pointF=" + position +
                        ", height=" + height +
                        ", width=" + width +
                        '}';
            }
        }

        public ExtraTxtBean getBean() {
            return bean;
        }

        /**
         * Estimates the box from one glyph's width, picks the available width from gravity, counts
         * rows, then lets applyGravity move position and create bean. It does nothing without a
         * position, with empty text or with a negative textSize, and drawExtraText then retries on
         * the next frame.
         */
        public void initLayout(Canvas canvas, Paint paint, Context context) {
            if (position == null || TextUtils.isEmpty(text) || textSize < 0) {
                return;
            }
            float screenWidth = getScreenSize(context, 0);
            float screenHeight = getScreenSize(context, 1);
            Rect rect = new Rect();
            paint.setXfermode(null);
            paint.setStrokeWidth(1.0f);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.MONOSPACE);
            // Every character is taken to be as wide as this single glyph in a monospace face, so
            // the one-line width is the glyph width times the character count.
            paint.getTextBounds("我", 0, 1, rect);
            int length = text.length();
            int eachLength = 1;
            // The integer division by eachLength (1) happens before 0.5 is added, so a glyph 30 px
            // wide gives ceil(30.5) = 31.
            int eachWidth = (int) Math.ceil(rect.width() / eachLength + 0.50f);
            int width = eachWidth * length;
            int height = 0;
            height = rect.height() + 15;

            Log.d("CompassView", "ExtraTxtinitiate width: " + width + " height: " + height + " length: " + length + " perWidth: " + eachWidth);
            float widthRemainder = 0.0f;
            float heightRemainder = 0.0f;
            int wordsNumByEachLine = length;
            // With all characters on one line this equals eachWidth again, so oneLineWidth equals
            // width; for example, 10 characters at 31 px give 310.
            int lenByEachLetter = (int) Math.ceil(width * 1.0f / wordsNumByEachLine);
            int oneLineWidth = lenByEachLetter * wordsNumByEachLine;
            Log.d("CompassView", "initiate width: " + oneLineWidth);
            // Only an exact TOP, BOTTOM, LEFT or RIGHT matches. Any other value, including
            // combined gravities, leaves widthRemainder at 0, so no rows are counted and
            // applyGravity leaves position unchanged and builds a 0 by 0 bean.
            switch (gravity) {
                case Gravity.TOP:
                case Gravity.BOTTOM:
                    // For TOP and BOTTOM, text wider than the screen gets the screen width minus
                    // both paddings, and otherwise the one-line width plus both paddings. LEFT
                    // uses the space left of position.x and RIGHT the space to its right, each
                    // minus two paddings.
                    if (oneLineWidth > screenWidth) {
                        widthRemainder = screenWidth - getPadding() * 2;
                    } else {
                        widthRemainder = oneLineWidth + getPadding() * 2;
                    }
                    break;
                case Gravity.LEFT:
                    widthRemainder = position.x - getPadding() * 2;
                    break;
                case Gravity.RIGHT:
                    widthRemainder = (screenWidth - position.x) - getPadding() * 2;
                    break;
            }


            Log.d("CompassView", "ExtraTxtinitiate widthRemainder: " + widthRemainder + " width: " + oneLineWidth + " screenWidth: " + screenWidth);
            // Caps the width at the screen width minus 20 px.
            if (widthRemainder > screenWidth) {
                widthRemainder = screenWidth - 20;
            }


            if (widthRemainder > 0) {
                //能放的下
                Log.d("CompassView", "ExtraTxtinitiate widthRemainder: " + widthRemainder + " lenByEachLetter: " + lenByEachLetter);
                // Example: widthRemainder 350 (310 + 2 × 20) and lenByEachLetter 31 give
                // floor(11.29 + 0.5) = 11 characters per line, rows = ceil(10 / 11) = 1, and
                // heightRemainder = 1 × (glyph height + 15). A width of 0 or less leaves
                // heightRemainder at 0.
                wordsNumByEachLine = (int) Math.floor(widthRemainder * 1.0f / lenByEachLetter + 0.50f);

                Log.d("CompassView", "ExtraTxtinitiate letterNumByEachLine: " + wordsNumByEachLine);

                int rowsNum = (int) Math.ceil(length * 1.0f / wordsNumByEachLine);
                Log.d("CompassView", "ExtraTxtinitiate lines: " + rowsNum);
                heightRemainder = rowsNum * height;
            }

            applyGravity(gravity, context, heightRemainder, widthRemainder);
            Log.d("CompassView", "ExtraTxtinitiate widthRemainder: " + widthRemainder + " heightRemainder: " + heightRemainder);

        }

        /**
         * Each matched branch shifts position vertically, then horizontally; the bean is built
         * afterwards from the moved position with the box height and width passed in.
         */
        private void applyGravity(int gravity, Context context, float height, float width) {
            switch (gravity) {
                case Gravity.TOP:
                    offsetVertical(context, Gravity.TOP, height, width);
                    offsetHorizontal(context, Gravity.TOP, height, width);
                    break;
                case Gravity.BOTTOM:
                    offsetVertical(context, Gravity.BOTTOM, height, width);
                    offsetHorizontal(context, Gravity.BOTTOM, height, width);
                    break;
                case Gravity.LEFT:
                    offsetVertical(context, Gravity.LEFT, height, width);
                    offsetHorizontal(context, Gravity.LEFT, height, width);
                    break;
                case Gravity.RIGHT:
                    offsetVertical(context, Gravity.RIGHT, height, width);
                    offsetHorizontal(context, Gravity.RIGHT, height, width);
                    break;
            }
            bean = new ExtraTxtBean(text, position, height, width);
        }

        private void offsetVertical(Context context, int gravity, float height, float width) {
            if (position == null) {
                return;
            }
            switch (gravity) {
                case Gravity.TOP:
                    // TOP and BOTTOM move by defaultPadding directly, while LEFT and RIGHT use
                    // getPadding.
                    position.y = position.y - defaultPadding;
                    break;
                case Gravity.BOTTOM:
                    position.y = position.y + defaultPadding
                    ;
                    break;
                case Gravity.LEFT:
                    position.y = position.y - getPadding();
                    break;
                case Gravity.RIGHT:
                    position.y = position.y + getPadding();
                    break;
            }
        }

        private void offsetHorizontal(Context context, int gravity, float height, float width) {
            if (position == null) {
                return;
            }
            switch (gravity) {
                case Gravity.TOP:
                    // TOP and BOTTOM center the box horizontally on the screen, whatever the
                    // anchor's x. LEFT moves position left by width plus padding, so the box's
                    // right edge sits padding px left of the anchor; RIGHT moves it right by the
                    // same amount.
                    position.x = (getScreenSize(context, 0) - width) / 2.0f;
                    break;
                case Gravity.BOTTOM:
                    position.x = (getScreenSize(context, 0) - width) / 2.0f;
                    break;
                case Gravity.LEFT:
                    position.x = position.x - (width + getPadding());
                    break;
                case Gravity.RIGHT:
                    position.x = position.x + (width + getPadding());
                    break;
            }
        }

        /**
         * Type 0 returns the display width in pixels and any other type the height.
         */
        float getScreenSize(Context context, int type) {
            DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
            return type == 0 ? outMetrics.widthPixels : outMetrics.heightPixels;
        }

    }

    /**
     * Polyline with an optional bitmap at its end: linePoints are offsets from an anchor on the
     * shape's bounds chosen by the position gravity, and initPosition converts them once into
     * absolute pointPositions.
     */
    public static class PointerConfig {
        //Gravity
        int position;
        PointF[] linePoints;
        //Final pointF
        PointF[] pointPositions;
        String text;
        Bitmap bitmap;
        RectF bitmapRect;

        public PointF[] getPoints() {
            return pointPositions;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public boolean isEmpty() {
            // There is nothing to draw when there is neither a bitmap nor text, or fewer than two
            // line points.
            return (bitmap == null && TextUtils.isEmpty(text)) || linePoints == null || linePoints.length <= 1;
        }

        /**
         * The first rectangle computed is cached, so later calls return it even for a different
         * bitmap. It centers the bitmap's full pixel size on the last point, and stays null until
         * initPosition has produced at least two points or while that last point is null.
         */
        public RectF getBitmapRect(Bitmap bitmap, Context context) {
            if (bitmapRect != null) {
                return bitmapRect;
            }
            if (pointPositions == null || pointPositions.length <= 1) {
                return null;
            }
            PointF finalPoint = pointPositions[pointPositions.length - 1];
            if (finalPoint == null) {
                return null;
            }
            float bmWidth = bitmap.getWidth() / 2f;
            float bmHeight = bitmap.getHeight() / 2f;
            bitmapRect = new RectF(finalPoint.x - bmWidth, finalPoint.y - bmHeight,
                    finalPoint.x + bmWidth, finalPoint.y + bmHeight);
            return bitmapRect;
        }

        /**
         * Null before initPosition has run; drawExtraBitmap checks this before setting the caption
         * anchor.
         */
        public PointF getEndPoint() {
            if (pointPositions == null) {
                return null;
            }
            int length = pointPositions.length;
            if (length <= 0) {
                return null;
            }
            return pointPositions[length - 1];

        }


        /**
         * Runs once: it returns early as soon as pointPositions exists, and does nothing without
         * bounds or with fewer than two line points.
         */
        public void initPosition(RectF borderRect) {
            if (pointPositions != null || borderRect == null || linePoints == null || linePoints.length <= 1) {
                return;
            }
            int position = normalizePosition(this.position);
            boolean ifCenter = isCentered(this.position);
            float x = 0, y = 0;
            Log.d("CompassView", "initExtraPosition position: " + position + " ifCenter: " + ifCenter);
            // LEFT and RIGHT take that side's x with the top edge or, when centered, the vertical
            // middle; TOP and BOTTOM take that edge's y with the left edge or the horizontal
            // middle. Example: bounds (100,200)-(300,400) with LEFT|CENTER give anchor (100, 300),
            // so an offset of (-50, 0) becomes (50, 300).
            switch (position) {
                case Gravity.LEFT:
                    x = borderRect.left;
                    y = ifCenter ? borderRect.top + (borderRect.bottom - borderRect.top) / 2 : borderRect.top;
                    break;
                case Gravity.RIGHT:
                    x = borderRect.right;
                    y = ifCenter ? borderRect.top + (borderRect.bottom - borderRect.top) / 2 : borderRect.top;
                    break;
                case Gravity.TOP:
                    y = borderRect.top;
                    x = ifCenter ? borderRect.left + (borderRect.right - borderRect.left) / 2 : borderRect.left;
                    break;
                case Gravity.BOTTOM:
                    y = borderRect.bottom;
                    x = ifCenter ? borderRect.left + (borderRect.right - borderRect.left) / 2 : borderRect.left;
                    break;
            }
            Log.d("CompassView", "initExtraPosition x: " + x + " y: " + y);

            int length = linePoints.length;

            pointPositions = new PointF[length];

            for (int i = 0; i < length; i++) {
                PointF pointF = linePoints[i];
                PointF finalPoint = new PointF();
                Log.d("CompassView", "initExtraPosition pointF: " + pointF);
                // A null offset leaves a null entry, and drawPointerLinear skips the segments that
                // touch it.
                if (pointF == null) {
                    continue;
                }
                finalPoint.y = y + pointF.y;
                finalPoint.x = x + pointF.x;
                pointPositions[i] = finalPoint;
            }
        }

        /**
         * LEFT is tested first, so a value holding both the LEFT and RIGHT bits resolves to LEFT,
         * and one with none of LEFT, RIGHT or BOTTOM resolves to TOP. Example: LEFT|CENTER = 3|17
         * = 19, and 19 & 3 = 3 gives LEFT.
         */
        private int normalizePosition(int gravity) {
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                return Gravity.LEFT;
            }
            if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                return Gravity.RIGHT;
            }
            if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                return Gravity.BOTTOM;
            }
            return Gravity.TOP;
        }

        /**
         * Needs both centering bits of Gravity.CENTER, so CENTER_VERTICAL or CENTER_HORIZONTAL
         * alone counts as not centered.
         */
        private boolean isCentered(int gravity) {
            return (gravity & Gravity.CENTER) == Gravity.CENTER;
        }
    }

    private Paint paint;
    /**
     * SRC transfer mode makes the shape replace the background pixels with strokeColor instead of
     * blending over them.
     */
    private PorterDuffXfermode xfermode;
    /**
     * Null until setBaseShape is called; while it is null or invalid, only the background is
     * drawn.
     */
    private BaseShape baseShape;
    private int backgroundColor;
    private int strokeColor;
    private int textColor;
    //Total steps and current step
    private int totalStep = 5;
    private int step = 0;

    public CompassView(Context context) {
        super(context);
        initColors(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors(context);
    }

    /**
     * Colors are looked up by resource name in the app's own package when the view is constructed.
     */
    private void initColors(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

        backgroundColor = getResources().getColor(getColorId("dialog_backgroud", context));
        strokeColor = getResources().getColor(getColorId("transparent", context));
        textColor = getResources().getColor(getColorId("app_text_color_white", context));
    }

    public int getColorId(String color, Context context1) {
        return context1.getResources().getIdentifier(color, "color", context1.getPackageName());
    }

    public void setBaseShape(BaseShape baseShape) {
        this.baseShape = baseShape;
    }

    public int getStep() {
        return step;
    }

    public void setTotalStep(int step) {
        this.totalStep = step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: drawBaseShape computes pointer positions, drawExtraBitmap passes the
        // pointer end to the caption, and drawExtraText lays the caption out only once it has a
        // position.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawBaseShape(canvas);
        drawExtraBitmap(canvas);
        //draw text
        drawExtraText(canvas);

    }


    private void drawBackground(Canvas canvas) {
        canvas.drawColor(backgroundColor);
    }

    private void drawBaseShape(Canvas canvas) {
        if (baseShape == null || baseShape.isInvalid()) {
            return;
        }
        paint.setXfermode(xfermode);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        int shapeType = baseShape.getShapeType();
        switch (shapeType) {
            case 0:
                float[] center = baseShape.getCenter();
                float radius = baseShape.getRadius();
                canvas.drawCircle(center[0], center[1], radius, paint);
                break;
            // Every shapeType other than 0 draws the rounded rectangle.
            case 1:
            default:
                RectF rect = baseShape.getRect();
                float radius_ = baseShape.getCornerRadius();
                canvas.drawRoundRect(rect, radius_, radius_, paint);
                break;
        }
        PointerConfig pointer = baseShape.getPointer();
        if (pointer != null) {
            // Pointer positions are computed only after the shape is drawn, from the cached
            // bounds, and initPosition ignores repeated calls.
            pointer.initPosition(baseShape.getBounds(shapeType));
        }
    }

    private void drawExtraBitmap(Canvas canvas) {
        if (baseShape == null || baseShape.isInvalid()) {
            return;
        }
        PointerConfig pointer = baseShape.getPointer();
        if (pointer == null || pointer.isEmpty()) {
            return;
        }
        // Dashes are drawn with no transfer mode, so they blend normally, 3 px wide in textColor.
        paint.setXfermode(null);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        PointF[] linear = pointer.getPoints();

        Log.d("CompassView", "drawExtraBitmap linear: " + linear);
        //linear
        if (linear != null && linear.length > 1) {
            int length = linear.length;
            Log.d("CompassView", "drawExtraBitmap length: " + length);
            // Each pair of neighboring points forms one dashed segment, so n points give n - 1
            // segments.
            for (int i = 0; i < length; i++) {
                if (i != length - 1) {
                    PointF pointF = linear[i];
                    PointF pointF2 = linear[i + 1];
                    drawPointerLinear(canvas, pointF, pointF2);
                    Log.d("CompassView", "drawExtraBitmap length: " + length);

                }


            }
        }
        //bitmap
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        Bitmap extra = pointer.getBitmap();
        Log.d("CompassView", "drawExtraBitmap extra: " + extra);
        if (extra != null) {
            RectF rectF = pointer.getBitmapRect(extra, getContext());
            if (rectF != null) {
                canvas.drawBitmap(extra, null, rectF, paint);
            }

        }

        //set text layout start position
        PointF endPoint = pointer.getEndPoint();
        if (endPoint != null) {
            ExtraText extraText = baseShape.getExtraText();
            if (extraText != null) {
                extraText.setPosition(endPoint);
            }
        }
    }


    /**
     * Dashes only horizontal or vertical pairs: identical points draw a zero-length line, and a
     * diagonal pair draws nothing. Each dash covers 5/8 of a step of about 16 px and starts 3 px
     * past start toward end. Example: (0,0) to (100,0) gives ceil(100 / 16) = 7 steps of 14.29,
     * with dashes about 8.93 long starting at x = 3, 17.29 and so on.
     */
    private void drawPointerLinear(Canvas canvas, PointF start, PointF end) {
        final int eachLineLength = 16;
        Log.d("CompassView", "drawPointerLinear start: " + start + " end: " + end);
        if (start == null || end == null) {
            return;
        }
        if (start.y == end.y && start.x == end.x) {
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        } else if (start.y == end.y) {
            int segments = (int) Math.ceil(Math.abs(end.x - start.x) / eachLineLength);
            //Divide into segments
            float segmentLength = (end.x - start.x) / segments;
            float startX = start.x;
            startX = (end.x - start.x) > 0 ? startX + 3 : startX - 3;
            for (int i = 0; i < segments; i++) {
                canvas.drawLine(startX, start.y, startX + segmentLength * 5 / 8, end.y, paint);
                startX += segmentLength;
            }

        } else if (start.x == end.x) {
            int segments = (int) Math.ceil(Math.abs(end.y - start.y) / eachLineLength);
            float segmentLength = (end.y - start.y) / segments;
            float startY = start.y;
            startY = (end.y - start.y) > 0 ? startY + 3 : startY - 3;
            for (int i = 0; i < segments; i++) {
                canvas.drawLine(start.x, startY, end.x, startY + segmentLength * 5 / 8, paint);
                startY += segmentLength;
            }

        }

    }

    /**
     * Lays out the caption only while bean is still null, so its position and size are fixed after
     * the first success; nothing is drawn until initLayout succeeds.
     */
    private void drawExtraText(Canvas canvas) {
        if (baseShape == null || baseShape.isInvalid()) {
            return;
        }
        ExtraText extraText = baseShape.getExtraText();
        if (extraText == null || extraText.isTextEmpty()) {
            return;
        }
        ExtraText.ExtraTxtBean bean = extraText.getBean();
        if (bean == null) {
            extraText.initLayout(canvas, paint, getContext());
        }
        bean = extraText.getBean();
        if (bean == null) {
            return;
        }
        String text = bean.getText();
        PointF position = bean.getPosition();
        if (TextUtils.isEmpty(text) || position == null) {
            return;
        }
        TextPaint textPaint = createTextPaint();
        // Coordinates and width are cut to ints for StaticLayout.
        drawStaticText(canvas, textPaint, text, (int) position.x, (int) position.y, (int) bean.getWidth());
    }

    /**
     * Uses a fixed 40 px size, white and a monospace face, independent of the ExtraText textSize
     * and color that sized the box.
     */
    public TextPaint createTextPaint() {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(40.0F);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setColor(Color.WHITE);
        return textPaint;

    }

    /**
     * Wraps text to width and centers each line within it, with 1.5 times line spacing;
     * translating the canvas to (x, y) puts the layout's origin at the box's top-left corner.
     */
    public void drawStaticText(Canvas canvas, TextPaint textPaint, String text, int x, int y, int width) {
        int mLeft = Math.round(x);
        int mTop = Math.round(y);
        StaticLayout mStaticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER,
                1.5f, 0.0f, false);
        canvas.translate(mLeft, mTop);
        mStaticLayout.draw(canvas);
    }
}
