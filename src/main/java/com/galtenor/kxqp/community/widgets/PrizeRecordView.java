/*
 * Shows one prize-winning record as a name, a time and an optional action label, styled from XML
 * attributes that the constructor reads once. setData chooses the action label from the record's
 * userInformation through PrizeRecord helpers. A tap on that label goes to
 * PrizeRecordClickCallback as an add or a read action, based on the same field. Taps do nothing
 * until both a record and a callback have been set.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.PrizeRecord;

/**
 * 有奖活动的获奖记录
 */
public class PrizeRecordView extends FrameLayout implements View.OnClickListener {
    /**
     * Applied to the name and time only; defaults to #333333 when the attribute is absent.
     */
    private final int textColor;
    /**
     * Read as a plain float; the default 0 keeps the layout's own size, and other values go
     * through TextView.setTextSize(float), which treats them as sp.
     */
    private final float textSize;

    private TextView nameView;
    private TextView timeView;
    private TextView operateView;

    private PrizeRecord record;

    private PrizeRecordClickCallback clickCallback;

    public PrizeRecordView(@NonNull Context context) {
        this(context, null);
    }

    public PrizeRecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrizeRecordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PrizeRecordView);
        textColor = ta.getColor(R.styleable.PrizeRecordView_android_textColor, Color.parseColor("#333333"));
        textSize = ta.getFloat(R.styleable.PrizeRecordView_prv_textSize, 0);
        // Recycled before initViews, which needs only the two values already copied into fields.
        ta.recycle();
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_prize_record, this, true);
        nameView = root.findViewById(R.id.tv_prize_name);
        timeView = root.findViewById(R.id.tv_time);
        operateView = root.findViewById(R.id.tv_operate);
        nameView.setTextColor(textColor);
        timeView.setTextColor(textColor);
        if (textSize != 0) {
            nameView.setTextSize(textSize);
            timeView.setTextSize(textSize);
        }
        operateView.setOnClickListener(this);
    }

    public void setData(PrizeRecord record) {
        this.record = record;
        if(record == null) {
            return;
        }
        // getResId yields a string resource id, with -1 meaning the record offers no action.
        int operate = PrizeRecord.getResId(record.userInformation);
        if (operate == -1) {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            operateView.setVisibility(INVISIBLE);
        } else {
            operateView.setText(operate);
            operateView.setVisibility(VISIBLE);
        }
        nameView.setText(record.name);
        timeView.setText(record.datetime);
    }

    public void setClickCallback(PrizeRecordClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if(record == null || clickCallback == null) {
            return;
        }
        if (v == operateView) {
            // isAdd is tested first, so a record that passes both tests counts as add; a record
            // that passes neither ignores the tap.
            if(PrizeRecord.isAdd(record.userInformation)) {
                clickCallback.onAddClick(record);
            } else if(PrizeRecord.isRead(record.userInformation)) {
                clickCallback.onReadClick(record);
            }
        }
    }

    public interface PrizeRecordClickCallback {
        void onAddClick(@NonNull PrizeRecord record);
        void onReadClick(@NonNull PrizeRecord record);
    }
}
