/*
 * Shows an author incentive entry bar whose description switches between a sign-up prompt and a
 * personal welcome depending on the bound AuthorInfo. A tap on the bar hands that same AuthorInfo
 * to the ClickCallback.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.AuthorInfo;

/**
 * @des 作者激励入口栏
 **/
public class AuthorInspireEntranceView extends FrameLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private AuthorInfo authorInfo;

    private ClickCallback clickCallback;

    public AuthorInspireEntranceView(@NonNull Context context) {
        this(context, null);
    }

    public AuthorInspireEntranceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthorInspireEntranceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates into this view, so the whole bar, not a child, is the click target registered
        // below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_author_inspire_entrance, this, true);
        iconView = view.findViewById(R.id.iv_author_inspire_icon);
        titleView = view.findViewById(R.id.tv_author_inspire_title);
        descView = view.findViewById(R.id.tv_author_inspire_desc);
        setOnClickListener(this);
    }

    public void setData(@Nullable AuthorInfo authorInfo) {
        this.authorInfo = authorInfo;
        // Null data and an author who has not signed up both show the sign-up prompt.
        if (authorInfo == null || !authorInfo.hasSignup) {
            descView.setText(R.string.sign_up_for_creative_gift_pack);
        } else {
            // Formats the welcome string with nikeName as its argument.
            descView.setText(String.format(getContext().getString(R.string.welcome_honored), authorInfo.nikeName));
        }
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The stored authorInfo is passed as is and may be null if setData got null or was never
        // called.
        if (clickCallback != null && v == this) {
            clickCallback.onEntranceClick(authorInfo);
        }
    }

    public interface ClickCallback {
        void onEntranceClick(AuthorInfo authorInfo);
    }
}
