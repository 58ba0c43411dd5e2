/*
 * Vertical letter index drawn as 28 equal rows, from * through A to Z to #. A touch maps its y
 * position to a row; on each change of row it notifies the listener, shows the letter in the
 * optional tip view and redraws with that row highlighted. Lifting the finger clears the
 * selection, restores a white background and hides the tip.
 */
package com.galtenor.kxqp.gs.ui.login.country;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

/**
 * 侧边滑动导航
 */

public class SideBar extends View {
    public static String[] LETTERS = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"};
    public OnLetterChangedListener listener;
    public TextView tipView;
    public Paint paint = new Paint();
    public int selectedIndex = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldIndex = selectedIndex;

        OnLetterChangedListener lis = listener;
        // y is a float, so this is float division and the row is the fraction of the height times
        // 28, truncated; with height 560 and y 45, 45/560*28 = 2.25, giving row 2, B. Touches well
        // outside the view give values outside 0..27, which are skipped below.
        int position = (int) (y / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP) {
            setBackgroundColor(Color.WHITE);
            selectedIndex = -1;
            invalidate();
            if (null != tipView) tipView.setVisibility(INVISIBLE);
        } else {
            setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "sidebar_background"));
            // Only a change of row fires the listener, so moving within one row does not repeat
            // the callback.
            if (oldIndex != position) {
                if (position >= 0 && position < LETTERS.length) {
                    if (null != lis) {
                        lis.onLetterChanged(LETTERS[position]);
                    }
                    if (null != tipView) {
                        tipView.setText(LETTERS[position]);
                        tipView.setVisibility(VISIBLE);
                    }
                    selectedIndex = position;
                    invalidate();
                }
            }
        }
        // Consumes every event, so the view keeps receiving the move and up events of the gesture.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float singleHeight = height * 1.0f / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(Color.rgb(23,122,126));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(20);
            if (i == selectedIndex) {
                paint.setColor(Color.BLUE);
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // Uses the bottom of each row as the text baseline, so letter i sits in the band from
            // i to i+1 row heights.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // Reset after each letter so the blue highlight and fake bold do not carry over; that
            // is why colour, typeface and size are set again at the top of each pass.
            paint.reset();
        }
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.tipView = textView;
    }


    public interface OnLetterChangedListener {
        void onLetterChanged(String s);
    }
}
