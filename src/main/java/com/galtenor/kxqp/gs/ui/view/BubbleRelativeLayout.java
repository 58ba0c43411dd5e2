/*
 * Draws a translucent rounded bubble behind its children, with an optional arrow on one side. The
 * arrow is a square built once from inset, turned into a diamond. computeLegMatrix places it on
 * each draw from the side and offset given to setArrow. dispatchDraw merges it with the body path
 * before the children are drawn. radius and inset are static and are reassigned from dp in every
 * constructor, so all instances share the last values written.
 */
package com.galtenor.kxqp.gs.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galtenor.kxqp.GameUtil;

public class BubbleRelativeLayout extends RelativeLayout {

  public enum ArrowSide {
    TOP,
    LEFT,
    RIGHT,
    BOTTOM,
    NONE,
  }


  /** outer radius of round rect */
  public static float radius = 10f;

  /** inset of the bubble body and padding of the content area */
  public static int inset = 30;

  /** extra distance added to the inset to keep the arrow away from the ends */
  public static int spacing = 30;

  /** color of shadow */
  public static int shadowColor = Color.argb(100, 0, 0, 0);

  /** stroke width */
  public static float strokeWidth = 0;


  /** minimum distance of the arrow from the start of its side */
  public static float arrowReach = inset + spacing;

  private Paint strokePaint = null;
  private final Path bubblePath = new Path();
  private final Path legPath = new Path();

  private final Paint fillPaint = new Paint(Paint.DITHER_FLAG);

  private float cornerRadius;
  /**
   * Read as a pixel offset along the side: computeLegMatrix takes max(arrowPosition, arrowReach),
   * so the default 0.75 becomes 60.
   */
  private float arrowPosition = 0.75f;
  private ArrowSide arrowSide = ArrowSide.LEFT;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // cornerRadius starts at this dp radius and keeps it until onSizeChanged replaces it.
        radius = GameUtil.dip2px(getContext(), 10);
        cornerRadius = radius;
        // Must be set before init, because renderLegPrototype sizes the arrow from inset.
        inset = GameUtil.dip2px(getContext(), 6.3f);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    fillPaint.setColor(0xE5ACB6C0);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setStrokeCap(Paint.Cap.BUTT);
    fillPaint.setAntiAlias(true);
    fillPaint.setStrokeWidth(strokeWidth);
    fillPaint.setStrokeJoin(Paint.Join.MITER);
    fillPaint.setPathEffect(new CornerPathEffect(GameUtil.dip2px(getContext(), 1)));

      // setLayerType is only available from Honeycomb onward, hence the version check.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);
    }

    renderLegPrototype();
    // Padding of inset on every side keeps children inside the body rectangle, which is drawn
    // inset pixels from each edge.
    setPadding(inset, inset, inset, inset);
}

    /**
     * Only this one-argument overload widens the horizontal padding to 14dp. The other addView
     * overloads keep the padding set in init.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        int leftPadding = GameUtil.dip2px(getContext(), 14);
        setPadding(leftPadding, inset, leftPadding, inset);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void renderLegPrototype() {

    final int legInset = inset;
    legPath.reset();

    // rectangular arrow
    legPath.moveTo(0, 0);
    // A side of inset·√2 gives a diagonal of about 2·inset. For example, inset 20 gives a side of
    // 28 (truncated) and a diagonal near 40. Once rotated, the diamond reaches from the edge about
    // 2·inset inward, so half of it sits in the margin outside the body.
    int arrowLength = (int) (legInset * (Math.sqrt(2)));
    Log.d("BubbleRelativeLayout", "renderBubbleLegPrototype: " + legInset);
    legPath.addRoundRect(new RectF(0, 0, arrowLength, arrowLength), 2, 2, Path.Direction.CW);
    legPath.close();
  }

  /**
   * Nothing is invalidated here, so the new side and offset appear at the next draw.
   */
  public void setArrow(ArrowSide arrowSide, float position) {
    arrowPosition = position;
    this.arrowSide = arrowSide;
  }

  private Matrix computeLegMatrix(float w, float h) {
    float legX;
    float legY;

    // compute offset
    legX = Math.max(arrowPosition, arrowReach);
    // Keeps the offset at least arrowReach from both ends of a vertical side. With the default
    // position, legX = 60, and for h = 100, legY = min(60, 40) = 40.
    legY = Math.min(legX, h - arrowReach);

    Matrix legMatrix = new Matrix();
    // The base 315° lays the square's diagonal along the x axis, pointing right from the origin.
    // Each case adds quarter turns so the diamond points inward from its edge: TOP 45°, RIGHT
    // 135°, BOTTOM 225°.
    legMatrix.postRotate(315);

    switch (arrowSide) {
    case LEFT: {
      legX = 0f;
      break;
    }
    case TOP: {
      // Horizontal sides reuse legX as the offset along the width, capped at w − arrowReach.
      legX = Math.min(legX, w - arrowReach);
      legY = 0f;
      legMatrix.postRotate(90);
      break;
    }
    case RIGHT: {
      legY = Math.min(legX, h - arrowReach);
      legX = w;
      legMatrix.postRotate(180);
      break;
    }
    case BOTTOM: {
      legX = Math.min(legX, w - arrowReach);
      legY = h;
      legMatrix.postRotate(270);
      break;
    }
    case NONE: {
      // NONE places the leg like LEFT, but dispatchDraw does not add the leg.
      legX = 0f;
      break;
    }
    default:
    }
    // The translation is applied after the rotation, so the shape turns about its tip at the
    // origin and then moves onto the edge point.
    legMatrix.postTranslate(legX, legY);

    return legMatrix;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Uses the body height (h minus both insets) as the corner radius. For example, h = 100 with
    // inset 20 gives 60. A body height of zero or less keeps the previous radius.
    cornerRadius = (h - inset * 2) > 0 ? h - inset * 2 : cornerRadius;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // draw bubble background
    final float w = canvas.getWidth();
    final float h = canvas.getHeight();
    // rewind empties the path but keeps its storage for reuse on every draw.
    bubblePath.rewind();
    bubblePath.addRoundRect(new RectF(inset, inset, w - inset, h - inset), cornerRadius, cornerRadius, Path.Direction.CW);
    if (arrowSide != ArrowSide.NONE) {
      bubblePath.addPath(legPath, computeLegMatrix(w, h));
    }
    bubblePath.close();
    // The background is filled before super.dispatchDraw, so children paint on top of it.
    canvas.drawPath(bubblePath, fillPaint);

    // draw children
    super.dispatchDraw(canvas);
  }

}
