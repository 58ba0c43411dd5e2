package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count picker: minus, the count and plus. The count stays between the min and max numbers.
 */
public class PickerView extends LinearLayout {
    private final TextView minusView;
    private final EditText numView;
    private final TextView plusView;
    private int minNum = 0;
    private int maxNum = Integer.MAX_VALUE;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        minusView = createButton(context, "-");
        numView = new EditText(context);
        numView.setInputType(InputType.TYPE_CLASS_NUMBER);
        numView.setGravity(Gravity.CENTER);
        numView.setMinWidth(size * 3 / 2);
        numView.setText(String.valueOf(minNum));
        plusView = createButton(context, "+");
        addView(minusView, new LayoutParams(size, size));
        addView(numView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(plusView, new LayoutParams(size, size));
        minusView.setOnClickListener(v -> setNum(getNumText() - 1));
        plusView.setOnClickListener(v -> setNum(getNumText() + 1));
    }

    private static TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(0xFFEEEEEE);
        return button;
    }

    public PickerView setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return setNum(getNumText());
    }

    public PickerView setMinNum(int minNum) {
        this.minNum = minNum;
        return setNum(getNumText());
    }

    /**
     * Shows num, moved into the min..max range.
     */
    public PickerView setNum(int num) {
        int clamped = Math.max(minNum, Math.min(maxNum, num));
        String text = String.valueOf(clamped);
        if (!text.equals(numView.getText().toString())) {
            numView.setText(text);
            numView.setSelection(text.length());
        }
        minusView.setEnabled(clamped > minNum);
        plusView.setEnabled(clamped < maxNum);
        return this;
    }

    /**
     * The count shown, or 0 while the field is empty.
     */
    public int getNumText() {
        String text = numView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) return 0;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setTextChangeAdapter(TextWatcher watcher) {
        numView.addTextChangedListener(watcher);
    }
}
