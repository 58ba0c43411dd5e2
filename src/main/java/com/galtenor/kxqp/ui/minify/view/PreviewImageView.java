/*
 * Renders a square preview of up to nine app icons into an offscreen bitmap and draws it over the
 * view's content. Callers pass the app list and a display mode through bindApps, which records the
 * first app's uid and icon width, picks a background drawable by name and asks for a redraw.
 * onMeasure sets cellSize, the side of the offscreen bitmap. dispatchDraw reuses one shared
 * CellTransform, filling it for each icon through layoutSingleCell or layoutGridCell before
 * drawCell paints the icon and a shared front overlay. Mode 2 passes the finished bitmap through
 * blurBitmap, and mode 3 forces the grid layout even for a single icon.
 */
package com.galtenor.kxqp.ui.minify.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.minify.util.BitmapEffects;
import com.galtenor.kxqp.util.AppIconLoader;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageView extends ImageView {
    /**
     * Holds the reference passed to setmDatas, not a copy; only its first nine entries are drawn.
     */
    List<GaltenorAppInfo> appList = new ArrayList<>();
    private Context context;

    /**
     * Reused for every icon on every draw; the layout methods overwrite all of its numeric fields
     * in place, so these starting values never reach drawCell.
     */
    private CellTransform cell = new CellTransform(0, 0, 0, 0, 0);
    /**
     * Side in pixels of the offscreen bitmap and of every drawable's bounds; it stays 0 until
     * onMeasure runs, and Bitmap.createBitmap rejects a zero size, so drawing needs a measure pass
     * first.
     */
    private int cellSize = 0;
    /**
     * Scratch rect that drawCell uses to keep a drawable's own bounds while they are overridden,
     * so they can be put back.
     */
    private Rect boundsRect = new Rect();

    /**
     * Intrinsic width of the first app's icon, used as the wrap_content size in onMeasure.
     */
    private int iconWidth;
    private int mode = 0;//0 代表实体图标，1 九宫格，2 模糊九宫格，3 带间隙的九宫格
    /**
     * Taken from the first app only, yet it decides whether the front overlay is drawn on every
     * cell.
     */
    private int uid;

    public PreviewImageView(Context context) {
        super(context);
        initContext(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context1) {
        this.context = context1;
        // Loads the shared front overlay early so it is cached before the first draw.
        getFrontBitmap();
    }

    public void bindApps(List<GaltenorAppInfo> apps, int status) {
        // Mode must be set before setmDatas, because updateBackground reads it there.
        mode = status;
        setmDatas(apps);
    }


    public void setmDatas(List<GaltenorAppInfo> appList) {
        // A null list is ignored and keeps the previous state; an empty list is stored but leaves
        // uid and iconWidth at their old values.
        if (appList == null)
            return;
        this.appList = appList;
        if (appList.size() != 0) {
            final GaltenorAppInfo app = appList.get(0);
            uid = app.getUid();
            Bitmap icon = AppIconLoader.getIcon(app, context);
            Drawable draw = new AlphaBitmapDrawable(icon);
            iconWidth = draw.getIntrinsicWidth();//图标固有尺寸
        }
        // Runs after the list is replaced because it counts the new list's entries.
        updateBackground();
        invalidate();
    }

    /**
     * Static, so one decoded overlay is shared by every instance in the process.
     */
    private static Bitmap frontIcon;

    public Bitmap getFrontBitmap() {
        // If no drawable named icon_front exists, the field stays null, the lookup repeats on each
        // call and drawCell skips the overlay.
        if (frontIcon == null) {
            int imageId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
            if (imageId > 0) {
                frontIcon = BitmapFactory.decodeResource(context.getResources(), imageId);
            }
        }
        return frontIcon;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);//测量模式
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);//尺寸
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only AT_MOST axes are overridden with iconWidth; with both axes exact, the size chosen
        // by super.onMeasure stands.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            // 宽高都是wrap_content
            setMeasuredDimension(iconWidth, iconWidth);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // 宽是wrap_content
            setMeasuredDimension(iconWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // 高是wrap_content
            setMeasuredDimension(widthSize, iconWidth);
        }
        // cellSize comes from the spec width, not the measured width: with an AT_MOST width of 300
        // and an iconWidth of 144, the view measures 144 wide while the preview bitmap is 300
        // wide.
        cellSize = widthSize;

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

    }

    /**
     * 图标数量的不同而不同
     *
     * @param canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Log.d("lyl", "showStatus  :   " + mode);
        if (appList != null) {
            if (appList.size() > 0) {
                final int numberShow = Math.min(appList.size(), 9);
                // A new bitmap is made on each draw, so nothing from an earlier draw carries over.
                Bitmap bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);//创建一个cellsize*cellSize的位图
                Canvas canvasChild = new Canvas(bitmap);
                for (int i = 0; i < numberShow; i++) {
                    Bitmap icon = AppIconLoader.getIcon(appList.get(i), context);
                    Drawable draw = new AlphaBitmapDrawable(icon);
                    if (iconWidth == 0)
                        iconWidth = draw.getIntrinsicWidth();//图标固有尺寸
                    cell.drawable = draw;
                    // Modes 0, 1 and 2 show a lone icon alone; mode 3, or two or more apps, use
                    // the grid. With five apps, slots 0 to 2 fill the top row and slots 3 and 4
                    // start the middle row.
                    if (numberShow <= 1 && mode != 3) {//单个图标且不带间隙
                        this.cell = layoutSingleCell(cell);
                    } else {//3*3  mode=3，显示缝隙
                        this.cell = layoutGridCell(i, cell);
                    }
                    drawCell(canvasChild, this.cell);
                }
                if (mode == 2)//模糊后的九宫格
                    bitmap = blurBitmap(bitmap);
                // Drawn after the view's own content, so the preview sits on top of it.
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }


    /**
     * 模糊后的位图
     *
     * @param bitmap
     * @return
     */
    private Bitmap blurBitmap(Bitmap bitmap) {
        long now = System.currentTimeMillis();
        final float iconDepth = 0.5F;
        // Blurs at half resolution: with cellSize 300 the bitmap is drawn at scale 0.5 into a
        // 150x150 buffer, blurred with radius 1, then drawn at scale 2 into a new 300x300 bitmap.
        float widthOffset = cellSize * iconDepth;
        Bitmap blurBitmap = Bitmap.createBitmap((int) widthOffset, (int) widthOffset, Bitmap.Config.ARGB_8888);//创建一个cellsize*cellSize的位图
        Canvas blurCanvas = new Canvas(blurBitmap);
        blurCanvas.translate(0, 0);
        float size = 0.5F;
        blurCanvas.scale(size, size);
        blurCanvas.drawBitmap(bitmap, 0, 0, getPaint());

        final float blurWidth = 1;//模糊半径
        bitmap = BitmapEffects.blur(blurBitmap, (int) blurWidth, true);//模糊
        blurBitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);//创建一个cellsize*cellSize的位图
        blurCanvas = new Canvas(blurBitmap);
        blurCanvas.translate(0, 0);
        blurCanvas.scale(1 / size, 1 / size);
        blurCanvas.drawBitmap(bitmap, 0, 0, getPaint());
        Log.d("lyl", "draw::::::" + (System.currentTimeMillis() - now) + "ms");
        return blurBitmap;
    }

    /**
     * 将一个cell中的图标组装成9个
     *
     * @param index
     * @param orgCell
     * @return
     */
    private CellTransform layoutGridCell(int index, CellTransform orgCell) {
        // Worked example for cellSize 300: each icon is 75 wide and cellSize / 3 is integer
        // division giving 100, so scaleGap is 12.5. Columns 0, 1 and 2 start at 25, 112.5 and 200,
        // which leaves 25 at each outer edge and 12.5 between icons.
        final float scale = 0.25f;//图标尺寸占比
        float cellIconSize = cellSize * scale;
        int xIndex = index % 3;
        int yIndex = index / 3;

        final float mod = 2;
        float scaleGap = ((cellSize / 3) - cellIconSize) / 2;
        // The mod term adds two gaps before the first column, so the outer margin is twice the
        // inner gap.
        final float offsetX = xIndex * cellIconSize + scaleGap * (xIndex + mod);
        final float offsetY = yIndex * cellIconSize + scaleGap * (yIndex + mod);

        if (orgCell == null)
            orgCell = new CellTransform(offsetX, offsetY, 1f / 3f, scale, 0);
        else {
            orgCell.offsetX = offsetX;
            orgCell.offsetY = offsetY;
            // drawCell multiplies scale by (1 - inset), here 1/3 * 0.75 = 0.25, so a drawable
            // bounded to cellSize is drawn exactly cellIconSize wide.
            orgCell.scale = 1f / 3f;
            orgCell.alpha = 0;
            orgCell.inset = scale;
        }
        return orgCell;
    }

    /**
     * 之将一个图标组装在一个cell中
     *
     * @param orgCell
     * @return
     */
    private CellTransform layoutSingleCell(CellTransform orgCell) {
        // With cellSize 270 the icon is offset by 15 and drawn at 8/9 scale, 240 wide, which
        // leaves 15 on every side so it sits centred.
        final float inset = 1 / 9f;
        final float offsetX = cellSize * inset / 2;
        final float offsetY = cellSize * inset / 2;
        if (orgCell == null)
            orgCell = new CellTransform(offsetX, offsetY, 1f, inset, 0);
        else {
            orgCell.offsetX = offsetX;
            orgCell.offsetY = offsetY;
            orgCell.scale = 1f;
            orgCell.alpha = 0;
            orgCell.inset = inset;
        }
        return orgCell;
    }

    /**
     * 绘画图标
     *
     * @param canvas
     * @param cell
     */
    private void drawCell(Canvas canvas, CellTransform cell) {
        // save and restore bracket the translate and scale so the next cell starts from an
        // untransformed canvas.
        canvas.save();
        // draw cell
        canvas.translate(cell.offsetX, cell.offsetY);
        canvas.scale(cell.scale * (1 - cell.inset), cell.scale * (1 - cell.inset));
        Drawable drawable = cell.drawable;
        Bitmap bitmapFront = getFrontBitmap();
        if (drawable != null) {
            // The bounds are widened to the full cell only for this draw and restored afterwards,
            // so the drawable keeps its own bounds for other uses.
            boundsRect.set(drawable.getBounds());
            drawable.setBounds(0, 0, cellSize, cellSize);
            if (drawable instanceof AlphaBitmapDrawable) {
                AlphaBitmapDrawable alphaBitmapDrawable = ((AlphaBitmapDrawable) drawable);
                int oldAlpha = alphaBitmapDrawable.getOverlayAlpha();
                alphaBitmapDrawable.setOverlayAlpha(cell.alpha);
                drawable.draw(canvas);
                alphaBitmapDrawable.setOverlayAlpha(oldAlpha);
            } else {
                // Other drawables get a white SRC_ATOP tint whose alpha is the cell alpha; both
                // layouts set that alpha to 0, which makes the tint fully transparent.
                drawable.setColorFilter(Color.argb(cell.alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                drawable.draw(canvas);
                drawable.clearColorFilter();
            }
            drawable.setBounds(boundsRect);

            // uid 为特殊值时不绘制前置图
            if (bitmapFront != null && uid != -2147483647) {
                // The overlay is stretched to the same cellSize square under the same transform,
                // so it follows each icon's position and scale.
                canvas.drawBitmap(bitmapFront, null, new Rect(0, 0, cellSize, cellSize), getPaint());
            }
        }
        canvas.restore();
    }

    /**
     * Mode 3 gets the gap background. Every other mode gets no background for exactly one app, and
     * the plain grid background otherwise, including for an empty list.
     */
    private void updateBackground() {
        int appsSize = appList.size();
        if (mode == 3) {//3*3 且有缝隙
            setBackground(1);
        } else if (mode == 2) {
            if (appsSize == 1)
                setBackground(3);
            else
                setBackground(2);
        } else {//其余   mod=0 bitmap  mode=1 3*3
            if (appsSize == 1)
                setBackground(3);
            else
                setBackground(2);
        }
    }

    /**
     * Types 1 and 2 map to drawables looked up by name; any other type, or a name with no matching
     * resource, clears the background.
     */
    public void setBackground(int bgType) {
        String bgName = null;
        if (bgType == 1) {
            bgName = "inner_grid_gap_bg";//绘制出图标边缘的背景
        } else if (bgType == 2) {
            bgName = "inner_grid_bg";
        }
        int backGroundId;
        Drawable background = null;
        if (bgName != null) {
            backGroundId = context.getResources().getIdentifier(bgName, "drawable", context.getPackageName());
            if (backGroundId > 0) {
                background = context.getResources().getDrawable(backGroundId);
            }
        }
        setCompatBackground(background);
    }


    public void setCompatBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Passing a Drawable resolves to View.setBackground, not to the int overload above;
            // that method exists from API 16, and older releases use setBackgroundDrawable.
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }

    public Paint getPaint() {
        // Creates a new Paint on each call, with bitmap filtering and anti-aliasing so that scaled
        // icons stay smooth.
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Per-icon placement on the offscreen canvas: pixel offsets, a scale, an inset fraction that
     * shrinks the scale further, the drawable to paint and its overlay alpha.
     */
    class CellTransform {
        float offsetX;
        float offsetY;
        float scale;
        float inset;
        Drawable drawable;
        int alpha;

        CellTransform(float offsetX1, float offsetY1, float scale1, float inset1, int alpha1) {
            this.offsetX = offsetX1;
            this.offsetY = offsetY1;
            this.scale = scale1;
            this.inset = inset1;
            this.alpha = alpha1;
        }
    }
}
