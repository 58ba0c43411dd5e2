/*
 * Fades out the right end of a text view whose text is wider than the w_rl_app dimension. It does
 * this by setting a horizontal white-to-transparent gradient shader on the view's paint each time
 * its size changes.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class MyText extends TextView {
    private int viewWidth = 0;
    private int maxTextWidth = 0;
    private LinearGradient gradient;
    private Paint paint;

    public MyText(Context context) {
        super(context);
    }

    public MyText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint = this.getPaint();
        viewWidth = this.getMeasuredWidth();
        // The width limit is turned into pixels once and cached in the field.
        if (maxTextWidth == 0) {
            maxTextWidth = ResourceHelper.dimToPx(getContext(), "w_rl_app");
        }
        float textWidth = paint.measureText(this.getText().toString());
        // The gradient spans the view width: opaque up to 30%, 30% alpha at 80%, clear at the
        // edge; shorter text gets no shader. A text change without a size change is not
        // re-checked.
        if (textWidth > maxTextWidth) {
            gradient = new LinearGradient(0, 0, viewWidth, 0, new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0x4DFFFFFF, 0x00FFFFFF}, new float[]{0.0f, 0.3f, 0.8f, 1.0f}, Shader.TileMode.MIRROR);
            paint.setShader(gradient);
        } else {
            paint.setShader(null);
        }
    }
}
