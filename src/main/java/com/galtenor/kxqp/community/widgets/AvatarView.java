/*
 * Stacks an avatar image, a frame image and an indicator view from an inflated layout. Stroke
 * colour and width come from attributes and are applied to the avatar at construction, and the
 * width is also handed to AvatarStore whenever a frame is loaded. Image loading itself is left to
 * AvatarManager and AvatarStore.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * @des 用户头像控件，带勋章效果
 **/
public class AvatarView extends ConstraintLayout {

    private ShapeableImageView avatarView;
    private ImageView frameView;
    private View manitoView;

    private final ColorStateList strokeColor;
    private final int strokeWidth;

    public AvatarView(@NonNull Context context) {
        this(context, null);
    }

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
        // Null when strokeColor is not set; the width defaults to -1, which skips the padding and
        // stroke below.
        strokeColor = typedArray.getColorStateList(R.styleable.AvatarView_strokeColor);
        strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.AvatarView_strokeWidth, -1);
        typedArray.recycle();

        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_avatar, this, true);
        avatarView = view.findViewById(R.id.iv_avatar);
        frameView = view.findViewById(R.id.iv_avatar_frame);
        manitoView = view.findViewById(R.id.v_manito);

        // The layout editor preview skips AvatarManager and keeps the layout's own image.
        if (!isInEditMode()) {
            avatarView.setImageResource(AvatarManager.getDefaultAvatarRes());
        }

        if (strokeColor != null) {
            avatarView.setStrokeColor(strokeColor);
        }
        if (strokeWidth > 0) {
            // Padding by the stroke width on every side insets the image, leaving room for the
            // stroke around it.
            avatarView.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            avatarView.setStrokeWidth(strokeWidth);
        }
    }

    public void setAvatarWithFrame(String avatarUrl, String frameUrl) {
        setAvatar(avatarUrl);
        setAvatarFrame(frameUrl);
    }

    public void setAvatar(String url) {
        AvatarManager.loadAvatar(avatarView, url);
    }

    public void setAvatar(int id) {
        avatarView.setImageResource(id);
    }

    public void setAvatarFrame(String url) {
        // Receives the avatar view and the stroke width, which is -1 when the attribute was
        // absent.
        AvatarStore.loadAvatar(frameView, url, avatarView, strokeWidth);
    }

    public void setManito(boolean isManito) {
        // Uses GONE rather than INVISIBLE, so the indicator takes no space when it is off.
        manitoView.setVisibility(isManito ? VISIBLE : GONE);
    }

}
