/*
 * Shows up to three medal icons from a comma-separated URL string, loading each URL into one of
 * three fixed ImageViews and hiding unused slots; with no medals the whole view is hidden.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于展示 多个勋章ICon 的排列
 */
public class MedalsView extends FrameLayout {
    /**
     * The three slots in layout order, filled by index in setData.
     */
    private final List<ImageView> medalViews = new ArrayList<>(3);

    public MedalsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public MedalsView(@NonNull Context context) {
        this(context, null);
    }

    public MedalsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_medals, this, true);
        medalViews.add(view.findViewById(R.id.iv_one));
        medalViews.add(view.findViewById(R.id.iv_two));
        medalViews.add(view.findViewById(R.id.iv_three));
    }

    public void setData(String url) {
        setData(splitMedals(url));
    }

    public void setData(String[] medals) {
        // Example: "a,b" loads a and b into the first two slots and hides the third; entries past
        // the third are ignored.
        if (medals != null && medals.length != 0) {
            int length = medals.length;
            int size = medalViews.size();
            for (int i = 0; i < size; i++) {
                if (i < length) {
                    ImageView iv = medalViews.get(i);
                    iv.setVisibility(VISIBLE);
                    ImageLoader.with(getContext()).load(medals[i]).into(iv);
                } else {
                    ImageView iv = medalViews.get(i);
                    iv.setVisibility(GONE);
                }
            }
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private String[] splitMedals(String url) {
        // A null or empty string gives null, which setData treats like an empty array and hides
        // the view.
        return TextUtils.isEmpty(url) ? null : url.split(",");
    }
}
